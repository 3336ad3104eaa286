/*
 * Keeps an in-memory table of certificates, keyed by unique name, whose files live in
 * certificate/mqtt under the working directory. The table is persisted by archiving it to an
 * archive file in that directory. init must run first: it creates the directory, reloads the table
 * from the archive and moves files over from an older certificates directory. Loading and deleting
 * re-archive the table after they change it, and shutdown archives it once more. Uploads are
 * rejected when they duplicate a name or non-empty description, resolve outside the directory, or
 * would overwrite the archive or another entry's file.
 */
package com.galrivio.dd.certificate.service;

import com.google.common.io.Files;
import com.galrivio.ap.components.filemanager.error.FileManagerException;
import com.galrivio.ap.components.filemanager.service.FileManagerService;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.dd.certificate.exception.CertificateRetrievalException;
import com.galrivio.dd.certificate.object.CertificateDTO;
import com.galrivio.dd.certificate.utility.CertificateManagementUtility;
import com.galrivio.dd.util.DDDateTimeConverterUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileAlreadyExistsException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.management.InvalidAttributeValueException;
import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class CertificateManagementService {

	@Autowired
	FileManagerService fileManagerService;

	@Autowired
	CertificateManagementUtility certificateManagementUtility;

	@Autowired
	ServletContext context;

	@Autowired
	IApLoginCustomUserDetailsService customUserDetailsService;

	@Autowired
	DDDateTimeConverterUtil dateTimeConverter;

	private final Logger logger = LoggerFactory.getLogger(CertificateManagementService.class);

	/**
	 * Holds each certificate's file and metadata. init replaces it wholesale when an archive
	 * exists, and getCertificateMap hands out this same instance, not a copy.
	 */
	private Map<String, CertificateDTO> certificates = new HashMap<>();

	/**
	 * Appended to the working-directory path, which has no trailing separator; the trailing slash
	 * lets file names be concatenated directly.
	 */
	String certDir = "/certificate/mqtt/";

	String oldCertDir = "/certificates/";

	String pathToCertDir;

	String pathToArchive;

	@PostConstruct
	public void init() {
		String userPreferences = dateTimeConverter.getUserPreferences();

		// new File("").getAbsolutePath() resolves to the process working directory.
		pathToCertDir = new File("").getAbsolutePath() + certDir;
		try {
			if (!new File(pathToCertDir).exists()) {
				fileManagerService.actionAddFolder("/", "certificate");
			}
		} catch (FileManagerException e) {
			// A failure to create the folder is only logged, and startup carries on.
			logger.info("DIRECTORY ALREADY EXISTS: {}", e.toString());
		}
		pathToArchive = pathToCertDir + "/archive";
		if (new File(pathToArchive).exists()) {
			try {
				// If the archive cannot be read, the table stays empty but startup still
				// continues.
				certificates = certificateManagementUtility.restoreCertificateTable(pathToArchive);
			} catch (IOException e) {
				logger.error("ERROR RESTORING CERTIFICATE TABLE: {}", e.toString());
			}
		}

		try {
			String pathToOldCertDir = new File("").getAbsolutePath() + oldCertDir;
			if (new File(pathToOldCertDir).exists()) {
				// Each plain file is moved and registered under its file name, with "script" as
				// creator and modifier and the current time as both timestamps.
				Set<String> certFiles = listFilesUsingJavaIO(pathToOldCertDir);
				for (String certName : certFiles) {

					try {
						Files.move(new File(pathToOldCertDir + certName), new File(pathToCertDir + certName));
						String now = dateTimeConverter
								.convertDateTimeFromEpochMili(Long.toString(System.currentTimeMillis()), userPreferences);
						certificates.put(certName, new CertificateDTO(new File(pathToCertDir + certName),
								new File(pathToCertDir + certName).getName(), certName, certName, "script", now, "script", now));

					} catch (FileAlreadyExistsException e) {
						// Only this exception is skipped per file. Any other failure jumps to the
						// outer catch, which also skips removing the old directory.
						logger.warn("ERROR TRANSFERING OLD CERTS TO NEW DIRECTORY: {}", e.toString());
					}
				}
				// Removes the old directory recursively, including any files that were skipped
				// because they already existed.
				deleteDirectory(new File(pathToOldCertDir));
			}
		} catch (Exception e) {
			logger.error("ERROR REMOVING OLD CERT DIRECTORY {}", e.toString());
		}
	}

	// load a certificate from a machine to filesystem
	public boolean loadCertificate(MultipartFile file, String name, String description) {

		String userPreferences = dateTimeConverter.getUserPreferences();

		// Rule violations are raised as InvalidAttributeValueException and, like IO errors, turn
		// into a false return instead of propagating.
		try {

			// Check DESCRIPTION
			for (CertificateDTO dto : certificates.values()) {
				// A null or empty description is never checked, so several certificates may share
				// a blank description.
				if (description != null && !description.isEmpty() && description.equals(dto.getDescription())) {
					throw new InvalidAttributeValueException();
				}
			}

			// Check Unique Name
			for (String certName : certificates.keySet()) {
				// Names compare case-sensitively, and a null name matches no key.
				if (certName.equals(name)) {
					throw new InvalidAttributeValueException();
				}
			}

			if (!new File(pathToCertDir).exists()) {
				(new File(pathToCertDir)).mkdir();
			}
			String fileName = file.getOriginalFilename();
			String filePath = pathToCertDir + fileName;
			File cert = new File(filePath);
			String canonicalCertDir = new File(pathToCertDir).getCanonicalPath();
			// Canonical paths resolve "..": an original name such as "../x.pem" lands outside the
			// directory and is rejected. Appending the separator stops a sibling folder such as
			// mqtt2 from passing the prefix test.
			if (!cert.getCanonicalPath().startsWith(canonicalCertDir + File.separator)) {
				throw new IOException("Certificate file name is outside the certificate directory: " + fileName);
			}
			// The file must not replace the archive or a file held by another certificate.
			File canonicalCert = cert.getCanonicalFile();
			// Prevents an upload from overwriting the archive file that holds the table.
			if (canonicalCert.equals(new File(pathToArchive).getCanonicalFile())) {
				throw new InvalidAttributeValueException();
			}
			for (CertificateDTO dto : certificates.values()) {
				// Prevents an upload from overwriting a file that an existing entry still points
				// to.
				if (canonicalCert.equals(new File(pathToCertDir + dto.getCertificateName()).getCanonicalFile())) {
					throw new InvalidAttributeValueException();
				}
			}
			// The file is written before the table changes. If archiving later throws, both the
			// file and the new entry remain, yet the method returns false.
			file.transferTo(cert);

			String user = customUserDetailsService.getLoggedInUserName();
			String now = dateTimeConverter.convertDateTimeFromEpochMili(Long.toString(System.currentTimeMillis()),
					userPreferences);
			certificates.put(name, new CertificateDTO(cert, cert.getName(), name, description, user, now, user, now));

			// archive current state of cert table
			certificateManagementUtility.archiveCertificatesTable(certificates, pathToArchive);
			logger.debug("Certificate Successfully Loaded");

		} catch (IllegalStateException | IOException | InvalidAttributeValueException e) {
			logger.error("Error transferring certificate file: {}", e.toString());
			return false;
		}

		return true;
	}

	public List<CertificateDTO> getCertificates() {
		if (certificates != null && !certificates.isEmpty()) {
			logger.debug("Certificates Retrieved");
			return new ArrayList<CertificateDTO>(certificates.values());
		} else {
			return new ArrayList<>();
		}
	}

	/**
	 * Every requested name must match an entry after trimming before anything is removed. For
	 * example, ["a", "missing"] deletes nothing and returns false, while an empty list just
	 * re-archives and returns true.
	 */
	public boolean deleteCertificates(List<String> certificateUniqueNames) {
		String pathToCertDir = new File("").getAbsolutePath() + certDir;

		List<String> certsToDelete = new ArrayList<>();

		for (String certName : certificateUniqueNames) {
			boolean noCert = true;
			String trimmedName = certificateManagementUtility.trimFilePath(certName);
			for (String cert : certificates.keySet()) {
				if (cert.equals(trimmedName)) {
					noCert = false;
					certsToDelete.add(cert);
					break;
				}
			}
			if (noCert) {
				logger.error("Unable to delete certificates");
				return false;
			}
		}

		for (String certString : certsToDelete) {
			File fileToDelete = new File(pathToCertDir + "/" + certificates.get(certString).getCertificateName());
			// The boolean result of File.delete is ignored, so the entry is removed even if the
			// file stays on disk.
			fileToDelete.delete();
			certificates.remove(certString);
		}
		try {
			// An archive failure is only logged, and the method still reports success.
			certificateManagementUtility.archiveCertificatesTable(certificates, pathToArchive);
		} catch (IOException e) {
			logger.error("unable to archive certs: {}", e.toString());
		}

		logger.info("Certificate Deleted");
		return true;
	}

	@PreDestroy
	private void shutdown() {
		try {
			// Writes the table out one last time when the bean is destroyed.
			certificateManagementUtility.archiveCertificatesTable(certificates, pathToArchive);
		} catch (IOException e) {
			logger.error("unable to archive certs on shutdown: {}", e.toString());
		}
	}

	public File getCertificate(String uniqueName) throws CertificateRetrievalException {
		// Unknown names raise CertificateRetrievalException instead of returning null.
		if (certificates.keySet().contains(uniqueName)) {
			return certificates.get(uniqueName).getCertificate();
		} else {
			throw new CertificateRetrievalException("Error Retrieving Certificate");
		}
	}

	public Map<String, CertificateDTO> getCertificateMap() {
		return certificates;
	}

	public Set<String> listFilesUsingJavaIO(String dir) {
		// Subdirectories are excluded; only the names of plain files are collected, with no order.
		return Stream
				.of(new File(dir).listFiles()).filter(file -> !file.isDirectory()).map(File::getName).collect(Collectors
						.toSet());
	}

	/**
	 * Deletes depth-first, because a directory can only be removed once it is empty. The return
	 * value reflects only the deletion of the top-level entry.
	 */
	boolean deleteDirectory(File directoryToBeDeleted) {
		File[] allContents = directoryToBeDeleted.listFiles();
		if (allContents != null) {
			for (File file : allContents) {
				deleteDirectory(file);
			}
		}
		return directoryToBeDeleted.delete();

	}

}
