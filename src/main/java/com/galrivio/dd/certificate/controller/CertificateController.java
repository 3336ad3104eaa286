/*
 * Exposes REST endpoints under /api/v1/dd/certificates to upload, list and delete certificates,
 * each guarded by a PreAuthorize access check. Upload runs a fixed chain of checks through
 * CertificateManagementUtility against the map returned by CertificateManagementService, and it
 * stores the file only when all of them pass. Listing and deleting delegate straight to the
 * service. Messages returned to the caller pass through DDLocalizationUtils with the request
 * locale, which defaults to en-US. Upload and delete bodies carry their own numeric status, which
 * matches the HTTP status of the response.
 */
package com.galrivio.dd.certificate.controller;

import com.galrivio.dd.certificate.object.CertificateDTO;
import com.galrivio.dd.certificate.object.CertificateResponseDTO;
import com.galrivio.dd.certificate.service.CertificateManagementService;
import com.galrivio.dd.certificate.utility.CertificateManagementUtility;
import com.galrivio.dd.util.DDDateTimeConverterUtil;
import com.galrivio.dd.util.DDLocalizationUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "Dynamic Dashboard Certificate Management API")
@RestController
@RequestMapping("/api/v1/dd/certificates")
public class CertificateController {

	/**
	 * Spring field injection supplies these collaborators; apart from the logger, the controller
	 * keeps no state of its own.
	 */
	@Autowired
	CertificateManagementService certificateManagementService;
	@Autowired
	DDLocalizationUtils localizationUtil;
	@Autowired
	DDDateTimeConverterUtil dateTimeConverter;
	@Autowired
	CertificateManagementUtility certificateManagementUtility;

	private final Logger logger = LoggerFactory.getLogger(CertificateController.class);

	/**
	 * 
	 * @param authorization
	 * @param file
	 * @param uniqueName
	 * @param description
	 *            an optional description to associate
	 * @param locale
	 * @return HTTP status
	 */
	@ApiOperation(value = "Creates a new certificate via file for use in connections", tags = { "Dynamic Dashboard Certificate Management API" }, notes = "Uploads a certificate file to be used in Dynamic Dashboard")
	@RequestMapping(value = "/upload/file", method = RequestMethod.POST, produces = "application/json")
	@PreAuthorize("hasAnyAccess('ADD_CERTIFICATE')")
	public ResponseEntity<CertificateResponseDTO> uploadCertificateFile(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@RequestParam(value = "file", required = true) MultipartFile file,
			@RequestParam(value = "Unique Name", required = true) String uniqueName,
			@RequestParam(value = "Description", required = false) String description,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) {
		// Stays null only until a branch below assigns it; every path that reaches the end of the
		// method has set it.
		CertificateResponseDTO response = null;
		// An empty upload (size zero or less) fails fast with 400. A null file skips this test and
		// goes on to the extension check.
		if (file != null && (file.getSize() <= 0)) {
			response = new CertificateResponseDTO(
					this.localizationUtil.getLocalizedMessage("Error Loading Certificate", locale),
					HttpStatus.BAD_REQUEST.value());
		} else if (this.certificateManagementUtility.validateCertificateFileExtension(file,
				this.certificateManagementService.getCertificateMap(), uniqueName)) {
			// The checks run in this order, and each reads the service's certificate map anew:
			// extension (412 Invalid File Type on failure), then unique name (409 Duplicate
			// Certificate), then stored file name (409 Certificate File Already Exists).
			if (this.certificateManagementUtility.validateCertificateName(
					this.certificateManagementService.getCertificateMap(), file, uniqueName)) {
				if (this.certificateManagementUtility.validateCertificateFileName(
						this.certificateManagementService.getCertificateMap(), file)) {
					// The file is handed to the service only after all checks pass. A false result
					// is reported as 400 with the same message as an empty file.
					if (this.certificateManagementService.loadCertificate(file, uniqueName, description)) {
						response = new CertificateResponseDTO(
								this.localizationUtil.getLocalizedMessage("Certificate Loaded", locale),
								HttpStatus.OK.value());
						this.logger.info("Certificate Loaded");
						// The only success exit returns early, so the error log below is not
						// written.
						return new ResponseEntity<>(response, HttpStatus.OK);
					}
					response = new CertificateResponseDTO(
							this.localizationUtil.getLocalizedMessage("Error Loading Certificate", locale),
							HttpStatus.BAD_REQUEST.value());
				} else {
					response = new CertificateResponseDTO(
							this.localizationUtil.getLocalizedMessage("Certificate File Already Exists", locale),
							HttpStatus.CONFLICT.value());
				}
			} else {
				response = new CertificateResponseDTO(
						this.localizationUtil.getLocalizedMessage("Duplicate Certificate", locale),
						HttpStatus.CONFLICT.value());
			}
		} else {
			response = new CertificateResponseDTO(
					this.localizationUtil.getLocalizedMessage("Invalid File Type", locale),
					HttpStatus.PRECONDITION_FAILED.value());
		}
		// Every failure branch reaches this line, so each rejected upload logs the same generic
		// error whichever check failed.
		this.logger.error("Error Loading Certificate");
		// The HTTP status is read back from the DTO, keeping body and header in step. For example,
		// 409 stored by the duplicate-name branch resolves to HttpStatus.CONFLICT.
		return new ResponseEntity<>(response, HttpStatus.resolve(response.getStatus()));

	}

	/**
	 * 
	 * @param authorization
	 * @return the uploaded certificates, or an empty list
	 */
	@ApiOperation(value = "List uploaded certificates", tags = { "Dynamic Dashboard Certificate Management API" }, notes = "Provies a list of uploaded certificates by name")
	@RequestMapping(value = "/retrieve/all", method = RequestMethod.GET, produces = "application/json")
	@PreAuthorize("hasAnyAccess('SHOW_CERTIFICATE')")
	public ResponseEntity<List<CertificateDTO>> getCertificatesList(
			@RequestHeader(value = "Authorization", required = true) String authorization) {
		// isEmpty is called on this result without a null check, so the service must return a
		// list, possibly empty.
		List<CertificateDTO> certificates = this.certificateManagementService.getCertificates();
		this.dateTimeConverter.getUserPreferences();

		// Both branches answer 200. An empty result is replaced by a new empty list and differs
		// only in the debug message logged.
		if (!certificates.isEmpty()) {
			this.logger.debug("Certificates Retrieved");
			return new ResponseEntity<>(certificates, HttpStatus.OK);
		}
		this.logger.debug("Error Retrieving Certificate");
		return new ResponseEntity<>(new ArrayList<CertificateDTO>(), HttpStatus.OK);
	}

	public void editCertificate() {

	}

	/**
	 * 
	 * @param authorization
	 * @param fileNames
	 * @param locale
	 * @return HTTP status
	 */
	@ApiOperation(value = "Delete Certificates in provided list", tags = {
			"Dynamic Dashboard Certificate Management API" }, notes = "deletes an uploaded certificate by name from Dynamic Dashboard")
	@RequestMapping(value = "/delete", method = RequestMethod.DELETE, produces = "application/json")
	@PreAuthorize("hasAnyAccess('DELETE_CERTIFICATE')")
	public ResponseEntity<CertificateResponseDTO> deleteCertificates(
			@RequestHeader(value = "Authorization", required = true) String authorization,
			@RequestParam(value = "filePathList", required = true) List<String> fileNames,
			@RequestParam(value = "locale", required = false, defaultValue = "en-US") String locale) {

		// The service's boolean decides the reply: true gives 200 Certificate Deleted, and false
		// gives 404 with a not-found message, whatever the cause. The names arrive through the
		// repeated filePathList request parameter.
		if (this.certificateManagementService.deleteCertificates(fileNames)) {
			this.logger.info("Certificate Deleted");
			return new ResponseEntity<>(new CertificateResponseDTO(
					this.localizationUtil.getLocalizedMessage("Certificate Deleted", locale), HttpStatus.OK.value()),
					HttpStatus.OK);
		}
		this.logger.error("Unable to delete certificates");
		return new ResponseEntity<>(
				new CertificateResponseDTO(this.localizationUtil
						.getLocalizedMessage("The provided name does not match any certificate.", locale),
						HttpStatus.NOT_FOUND.value()),
				HttpStatus.NOT_FOUND);
	}

}
