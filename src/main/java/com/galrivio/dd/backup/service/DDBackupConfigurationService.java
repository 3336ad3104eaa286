package com.galrivio.dd.backup.service;

import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.dd.backuprestore.entity.DDBackupDTO;
import com.galrivio.dd.backuprestore.entity.DDBackupResponseDTO;
import com.galrivio.dd.backuprestore.entity.DDExportDTO;
import com.galrivio.dd.backuprestore.entity.RestoreStatus;
import com.galrivio.dd.controller.exception.DDBackupConfigurationException;
import com.galrivio.dd.controller.exception.DDBackupValidationException;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.scheduled.DDBackupScheduler;
import com.galrivio.dd.scheduled.IDDBackupScheduler;
import com.galrivio.dd.service.IDDOPCUAConfigurationService;
import com.galrivio.dd.service.datasource.DDDataSourceService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.DDMediaServerConfigurationService;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.directory.api.util.FileUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Service implementation for managing and handling backups. This service is
 * responsible for backing up configuration, certificates, external configuration
 * or database configuration. It also restores a given uploaded backup zip into
 * system and updates the cache.
 */
@Service
public class DDBackupConfigurationService implements IDDBackupConfigurationService {

	/** The backup scheduler. */
	@Autowired
	IDDBackupScheduler backupScheduler;

	/** The decryption service */
	@Autowired
	IDecryptionService decryption;

	/** The backup scheduler. */
	@Autowired
	DDBackupScheduler backupSchedulerImpl;

	/** Data source cache manager */
	@Autowired
	private DDCacheManager dataSourceCacheManger;

	/** The data source service */
	@Autowired
	DDDataSourceService ddDataSourceService;

	/** The media server config service */
	@Autowired
	DDMediaServerConfigurationService mediaServerConfigurationService;

	/**
	 * Used after a restore to re-register OPC and Modbus data sources with the pubsub bridge.
	 */
	@Autowired
	IDDOPCUAConfigurationService ddOPCUAConfigurationService;

	/** The database endpoint */
	@Value("${database.endpoint:127.0.0.1}")
	private String databaseEndpoint;

	/** The database URL */
	@Value("${database.url}")
	private String databaseUrl;

	/** The database port */
	@Value("${database.port:8406}")
	private String databasePort;

	/** The database username */
	@Value("${database.username}")
	private String databaseUsername;

	/** The database password */
	@Value("${database.password}")
	private String databasePassword;

	/** The configuration restore location */
	@Value("${restore.config.location}")
	private String configurationRestoreLocation;

	/** The database to be backed up and restored */
	@Value("${backup.databases:dd_sick_dd_application,dd_sick_ap_rule_engine,dd_sick_ap_login,dd_sick_ap_i18n}")
	private String dbProp;

	/* Property file location */
	private String propertyFileLocation = "./config/backupconfiguration.properties";

	/* Database dump file name */
	private static final String FA_DATA_FILE_NAME = "FA-data.sql";

	/** The logger for this class */
	public static final Logger LOG = LoggerFactory.getLogger(DDBackupConfigurationService.class);

	/** Backup file */
	File mysqlDumpFile;

	/** Pubsub health status topic */
	@Value("${health.topic:PubSubHealthStatus}")
	private String pubsubTopicHealthStatus;

	/** OS name */
	private static final String OS_NAME = System.getProperty("os.name").toLowerCase();

	/** List of OPCUA, OPCDA, MODBUSRTU and MODBUSTCP */
	private static final List<String> OPC_MODBUS = new ArrayList<String>() {
		{
			add("OPCUA");
			add("OPCDA");
			add("MODBUSRTU");
			add("MODBUSTCP");
		}
	};

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean postBackupConfiguration(DDBackupDTO ddBackupDTO)
			throws ConfigurationException, DDBackupConfigurationException, IOException, JSONException {
		validateBackupConfiguration(ddBackupDTO);
		// Only the exact lowercase value "now" starts an immediate backup; every other value is
		// treated as a JSON schedule.
		if (ddBackupDTO.getBackupFrequency().equals("now")) {

			// Explicitly invoke the backup.
			backupScheduler.backupAppData(ddBackupDTO);
			return true;
		} else {

			PropertiesConfiguration config = APFileUtils.getPropertiesConfigurationBuilder(propertyFileLocation);
			if (config != null) {
				if (StringUtils.isNotBlank(ddBackupDTO.getBackupFrequency())) {
					// The expected shapes are {"daily":{"timeOfDay":"HH:mm"}} or
					// {"weekly":{"day":...,"timeOfDay":"HH:mm"}}. With neither key, the stored
					// frequency, day and time stay as they were, while features and directory are
					// still overwritten.
					JSONObject jsonObject = new JSONObject(ddBackupDTO.getBackupFrequency());
					if (jsonObject.has("daily")) {
						config.setProperty("backup.frequency", "daily");
						config.setProperty("backup.timeOfDay",
								jsonObject.getJSONObject("daily").getString("timeOfDay"));
					} else if (jsonObject.has("weekly")) {
						config.setProperty("backup.frequency", "weekly");
						config.setProperty("backup.day", jsonObject.getJSONObject("weekly").get("day"));
						config.setProperty("backup.timeOfDay",
								jsonObject.getJSONObject("weekly").get("timeOfDay"));
					}
				}
				config.setProperty("backup.features", ddBackupDTO.getBackupFeatures());
				config.setProperty("backup.directory", ddBackupDTO.getBackupDirectory());
				APFileUtils.writeProperties(config);
				try {
					// The schedule is read back from the written file, so the scheduler gets the
					// values as persisted, including an older frequency left in place above. Any
					// failure here surfaces as DDBackupConfigurationException without a message.
					PropertiesConfiguration propertiesConfiguration = APFileUtils
							.getPropertiesConfigurationBuilder(propertyFileLocation);
					String frequency = propertiesConfiguration.getString("backup.frequency");
					String startTime = propertiesConfiguration.getString("backup.timeOfDay");
					String day = propertiesConfiguration.getString("backup.day");

					backupScheduler.scheduleBackups(ddBackupDTO, frequency, startTime, day);

					return true;
				} catch (Exception e) {
					throw new DDBackupConfigurationException();
				}
			}
		}
		// Reached only when the properties file could not be loaded.
		return false;
	}

	@Override
	public synchronized void ddBackupConfiguration(DDExportDTO ddExportDTO, OutputStream outputStream)
			throws DDBackupConfigurationException {
		validateDDBackupConfiguration(ddExportDTO);
		PropertiesConfiguration propertiesConfiguration = null;
		List<String> sourceDirectories = new ArrayList<>();
		try {
			propertiesConfiguration = APFileUtils.readProperties(propertyFileLocation);
		} catch (ConfigurationException exception) {
			LOG.error("Backup Failed : ", exception.fillInStackTrace());
			throw new DDBackupConfigurationException(exception.getMessage());
		}
		if (ddExportDTO != null) {
			if (Boolean.TRUE.equals(ddExportDTO.getCertificateConfig())) {
				sourceDirectories.add(propertiesConfiguration.getString("certificate.directory"));
				String mqttCertficatePath = propertiesConfiguration.getString("certificate.mqtt.directory");
				if (mqttCertficatePath != null && !mqttCertficatePath.trim().isEmpty()) {
					// Backslashes become slashes so a Windows-style path in the properties also
					// resolves on Unix, where a backslash is an ordinary file-name character.
					String normalizedPath = mqttCertficatePath.replace("\\", "/");
					Path mqttFolder = Paths.get(normalizedPath).toAbsolutePath();
					if (Files.exists(mqttFolder) && Files.isDirectory(mqttFolder)) {
						sourceDirectories.add(mqttFolder.toString());
					} else {
						LOG.warn("The 'mqtt' folder within 'certificate' does not exist. Path : {} ",
								mqttFolder.toAbsolutePath());
					}
				} else {
					LOG.warn("Certificate MQTT directory path is null.");
				}
			}
			if (Boolean.TRUE.equals(ddExportDTO.getExternalConfig())) {
				sourceDirectories.add(propertiesConfiguration.getString("config.directory"));
			}
			if (Boolean.TRUE.equals(ddExportDTO.getNodeRedFlow())) {
				// Node-RED lives next to the working directory. With user.dir /opt/app/dd this
				// adds /opt/app/node-red/certs and /opt/app/node-red/runtime/.node-red.
				String currentDirectory = System.getProperty("user.dir");
				Path currentPath = Paths.get(currentDirectory);
				Path parentPath = currentPath.getParent();
				Path nodeRedPath = parentPath.resolve("node-red");
				sourceDirectories.add(nodeRedPath.resolve("certs").toString());
				sourceDirectories.add(nodeRedPath.resolve("runtime").resolve(".node-red").toString());
			}
			mysqlDumpFile = null;
			if (Boolean.TRUE.equals(ddExportDTO.getDbConfig())) {
				// backupDatabase hands the dump over through the mysqlDumpFile field, not through
				// its return value, so it has to run before backupConfiguration reads that field.
				backupDatabase(propertiesConfiguration);
			}
			backupSchedulerImpl.backupConfiguration(sourceDirectories, outputStream, mysqlDumpFile);
			if (mysqlDumpFile != null && Boolean.TRUE.equals(ddExportDTO.getDbConfig())) {
				File dumpFile = new File(mysqlDumpFile.getName());
				try {
					// The dump is deleted by its bare file name, resolved against the working
					// directory. A failed delete fails the export even though the archive has
					// already been written.
					Files.delete(dumpFile.toPath());
				} catch (IOException exception) {
					LOG.error("unable to delete file " + exception);
					throw new DDBackupConfigurationException(exception.getMessage());
				}
			}
			LOG.info("Backup file created: FA_Backup_" + LocalDate.now().toString() + ".zip");
		} else {
			LOG.error("Backup Failed ");
		}
	}

	private void validateDDBackupConfiguration(DDExportDTO ddExportDTO) throws DDBackupValidationException {
		if (ObjectUtils.isEmpty(ddExportDTO)) {
			LOG.error("Backup Failed due to invalid dto ");
			throw new DDBackupValidationException("Please specify features to be backed up");

		}
	}

	/**
	 * Back up database
	 * 
	 * @param propertiesConfiguration
	 * @return {@code true} if successfully backed up database, {@code false}
	 *         otherwise
	 * @throws DDBackupConfigurationException
	 */
	public boolean backupDatabase(PropertiesConfiguration propertiesConfiguration)
			throws DDBackupConfigurationException {

		List<String> list;
		try {
			int status;
			List<String> cmd = new ArrayList<>();
			cmd.add("mysqldump");
			cmd.add("--default-character-set=utf8mb4");
			cmd.add("-u" + databaseUsername);
			cmd.add("-h" + databaseEndpoint);
			cmd.add("-P" + databasePort);
			// --single-transaction dumps from one consistent snapshot without locking tables, and
			// --quick streams rows instead of buffering each table.
			cmd.add("--single-transaction");
			cmd.add("--quick");
			// --databases makes the dump contain CREATE DATABASE and USE statements, which is why
			// the restore runs mysql without naming a target database.
			cmd.add("--databases");
			// Database names are split on commas and whitespace, and empty tokens are skipped.
			for (String database : dbProp.trim().split("[,\\s]+")) {
				if (!database.isEmpty()) {
					cmd.add(database);
				}
			}
			String ignoreTablesProperty = propertiesConfiguration.getString("ignore.tables");
			// ignore.tables must be present, since split is called on it directly. It is
			// comma-separated; each name is trimmed and qualified with dd_sick_ap_login, so "a, b"
			// adds --ignore-table=dd_sick_ap_login.a and --ignore-table=dd_sick_ap_login.b.
			String[] ignoreTables = ignoreTablesProperty.split(",");
			for (String table : ignoreTables) {
				String tableName = table.trim();
				if (!tableName.isEmpty()) {
					cmd.add("--ignore-table=dd_sick_ap_login." + tableName);
				}
			}
			ProcessBuilder processBuilder;
			if (OS_NAME.contains("win")) {
				processBuilder = new ProcessBuilder(cmd);
			} else if (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("mac")) {
				processBuilder = new ProcessBuilder(cmd);
			} else {
				// An OS that is neither Windows nor Unix-like returns false before any process
				// starts; both supported branches build the same command.
				LOG.error("Unsupported operating system: {}", OS_NAME);
				return false;
			}
			processBuilder.environment().put("MYSQL_PWD", decryption.decryptTextUsingPlatformKeys(databasePassword));
			// Error output is merged into standard output, so any mysqldump messages also end up
			// in the dump file.
			processBuilder.redirectErrorStream(true);
			Process process = processBuilder.start();
			InputStream input = process.getInputStream();
			// readAllBytes returns only once mysqldump closes its output, so the whole dump is
			// held in memory. The file is written before the exit status is known, so
			// mysqlDumpFile is set even when the dump fails.
			mysqlDumpFile = DDBackupScheduler.createFile(input.readAllBytes(), FA_DATA_FILE_NAME);
			input.close();
			// Reading all output before waiting matters: if waitFor came first, a dump larger than
			// the pipe buffer would block mysqldump on its write and this thread with it.
			status = process.waitFor();

			if (status == 0) {
				return true;
			} else {
				list = saveCommandOutput(process);
				LOG.error("Database Backup Failed due to " + list + ZonedDateTime.now().toLocalDate());
				return false;
			}

		} catch (Exception exception) {
			LOG.error("Database Backup Failed due to ", exception);
			throw new DDBackupConfigurationException(exception.getMessage());
		}
	}

	private void validateBackupConfiguration(DDBackupDTO ddBackupDTO)
			throws DDBackupConfigurationException, IOException {
		if (StringUtils.isBlank(ddBackupDTO.getBackupFeatures())) {
			throw new DDBackupValidationException("Please specify features to be backed up");
		}
		if (StringUtils.isBlank(ddBackupDTO.getBackupFrequency())) {
			throw new DDBackupValidationException("Please specify Backup frequency");
		}
		if (StringUtils.isNotBlank(ddBackupDTO.getBackupFrequency())
				&& !ddBackupDTO.getBackupFrequency().equalsIgnoreCase("now")) {
			// A daily schedule needs timeOfDay, and a weekly one needs day and timeOfDay. JSON
			// with neither key passes, and text that is not JSON throws JSONException.
			JSONObject jsonObject = new JSONObject(ddBackupDTO.getBackupFrequency());
			if (jsonObject.has("daily")) {
				if (!jsonObject.getJSONObject("daily").has("timeOfDay")) {
					throw new DDBackupValidationException("Please specify time for backup to happen");
				}
			} else if (jsonObject.has("weekly")) {
				if (!jsonObject.getJSONObject("weekly").has("day")) {
					throw new DDBackupValidationException("Please specify day for backup to happen");
				}
				if (!jsonObject.getJSONObject("weekly").has("timeOfDay")) {
					throw new DDBackupValidationException("Please specify time for backup to happen");
				}
			}
		} else if (ddBackupDTO.getBackupFrequency().equalsIgnoreCase("now")) {
			// An immediate backup is also checked against the current schedule.
			schedulerCurrentStatus();
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public RestoreStatus restoreBackup(MultipartFile file) throws DDBackupConfigurationException {
		// The upload is read twice: once here for validation and once for the restore.
		if (!isValidBackup(file)) {
			LOG.error("Wrong backup zip file uploaded.");
			return RestoreStatus.FAILURE;
		}

		LOG.info("Restore started at {} ", LocalDateTime.now());
		File tempDirectory = null;
		try {
			// Holds the decrypted SQL; the finally block removes it even when the restore fails.
			tempDirectory = Files.createTempDirectory("restore").toFile();
			String currentWorkingDirectory = System.getProperty("user.dir");
			Path currentWorkingPath = Paths.get(currentWorkingDirectory);
			File destDirPath = currentWorkingPath.toFile();
			try (ZipInputStream zipInputStream = new ZipInputStream(file.getInputStream())) {
				ZipEntry entry;

				while ((entry = zipInputStream.getNextEntry()) != null) {
					processBackupFile(entry, zipInputStream, tempDirectory, currentWorkingPath, destDirPath);
				}
			}
			// The cache is reloaded once, after every entry has been written. A
			// DDBackupConfigurationException from an entry skips this step and propagates, but the
			// temporary directory is still removed.
			return updateCache();
		} catch (IOException e) {
			LOG.error("Restoration failed: {}", e.getMessage(), e);
			return RestoreStatus.FAILURE;
		} finally {
			cleanup(tempDirectory);
		}
	}

	/**
	 * Process a backup file entry in a ZIP archive and perform the corresponding
	 * restoration operation.
	 * <p>
	 * This method processes a backup file entry in a ZIP archive and restores the
	 * data to its original location. It handles different file types, such as
	 * database backups, configuration files and certificates. If the entry
	 * represents a database backup, it decrypts the content and restores it to the
	 * database. Other entries are copied to their restore locations.
	 * <p>
	 *
	 * @param entry            The current ZipEntry being processed.
	 * @param zipInputStream   The ZipInputStream containing the compressed data.
	 * @param tempDirectory    A temporary directory for storing intermediate files.
	 * @param currentWorkingPath The current working directory path.
	 * @param destDirPath The destination directory for restored files.
	 *
	 * @throws IOException                     If there is an error during file
	 *                                         operations or restoration.
	 * @throws DDBackupConfigurationException If there is an error during backup
	 *                                         configuration handling.
	 */

	private void processBackupFile(ZipEntry entry, ZipInputStream zipInputStream, File tempDirectory,
			Path currentWorkingPath, File destDirPath) throws IOException, DDBackupConfigurationException {
		File sqlFile = null;
		String entryName = entry.getName();
		// Directory entries are skipped; the folders a file entry is written into are created
		// when the file is restored.
		if (!entry.isDirectory()) {
			// Only the dump entry, such as "database/FA-data.sql", is decrypted and fed to mysql;
			// other entries under database are ignored.
			if (entryName.startsWith("database") && entryName.endsWith(FA_DATA_FILE_NAME)) {
				ByteArrayOutputStream contentStream = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int bytesRead;
				while ((bytesRead = zipInputStream.read(buffer)) != -1) {
					contentStream.write(buffer, 0, bytesRead);
				}

				// The entry is JSON text with encryptionDetails and encryptedDatabase, and it is
				// read into memory in full.
				String encryptedDbContent = new String(contentStream.toByteArray(), StandardCharsets.UTF_8);
				String decryptedData = decryptDbContent(encryptedDbContent);
				// A fixed name is enough because the file is deleted right after the restore and
				// the directory belongs to this restore alone.
				String uniqueFileName = "temp";
				String sqlFileName = tempDirectory + File.separator + uniqueFileName + ".sql";
				try (FileOutputStream fileOutputStream = new FileOutputStream(sqlFileName)) {
					fileOutputStream.write(decryptedData.getBytes(StandardCharsets.UTF_8));
				}
				sqlFile = new File(sqlFileName);
				restoreDatabase(sqlFileName, zipInputStream, entry, sqlFile);
				if (sqlFile != null) {
					try {
						Files.delete(sqlFile.toPath());
						LOG.info("Temporary file deleted successfully.");
					} catch (IOException e) {
						LOG.error("Error deleting temporary file: {}", e.getMessage(), e);
					}
				}
			} else if (entryName.startsWith("config")) {
				restoreConfiguration(destDirPath, entry, zipInputStream);
			} else if (entryName.startsWith("certificate")) {
				restoreConfiguration(destDirPath, entry, zipInputStream);
			} else if (entryName.startsWith("mqtt")) {
				// mqtt entries are restored under the certificate folder of the working directory,
				// so "mqtt/ca.pem" goes to certificate/mqtt/ca.pem.
				Path sourceDirectory = currentWorkingPath.resolve("certificate");
				File destPath = sourceDirectory.toFile();
				restoreConfiguration(destPath, entry, zipInputStream);
			} else if (entryName.startsWith("certs")) {
				// certs entries go to the node-red folder beside the working directory, so
				// "certs/a.pem" goes to ../node-red/certs/a.pem.
				Path parentPath = currentWorkingPath.getParent();
				Path sourceDirectory = parentPath.resolve("node-red");
				File destPath = sourceDirectory.toFile();
				restoreConfiguration(destPath, entry, zipInputStream);
			} else if (entryName.startsWith(".node-red")) {
				Path parentPath = currentWorkingPath.getParent();
				Path sourceDirectory = parentPath.resolve("node-red");
				Path flowParentPath = sourceDirectory.resolve("runtime");
				File destPath = flowParentPath.toFile();
				restoreConfiguration(destPath, entry, zipInputStream);
				// This runs after every restored .node-red file, so a backup with several such
				// files restarts the service once per file.
				restartNodeRedServices();
			}
		}
	}

	/**
	 * Stops the Node-RED service, waits until it has left the stop-pending state
	 * and starts it again.
	 */
	private void restartNodeRedServices() {
		try {
			Process stopProcess;

			if (OS_NAME.contains("win")) {
				stopProcess = Runtime.getRuntime().exec("sc stop sick-nodered");
			} else if (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("mac")) {
				// Requires the service user to be allowed to run systemctl through sudo.
				stopProcess = Runtime.getRuntime().exec("sudo systemctl stop sick-nodered");
			} else {
				throw new UnsupportedOperationException("Unsupported operating system: " + OS_NAME);
			}

			int stopExitCode = stopProcess.waitFor();
			// Polls once a second while the service reports STOP_PENDING, so the start below is
			// not issued while the stop is still in progress. STOP_PENDING is an sc query state;
			// systemctl is-active prints states such as "active" or "inactive", so on Unix the
			// loop ends on its first check.
			while (getServiceState().contains("STOP_PENDING")) {
				Thread.sleep(1000);
			}

			Process startProcess;
			if (OS_NAME.contains("win")) {
				startProcess = Runtime.getRuntime().exec("sc start sick-nodered");
			} else if (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("mac")) {
				startProcess = Runtime.getRuntime().exec("sudo systemctl start sick-nodered");
			} else {
				throw new UnsupportedOperationException("Unsupported operating system: " + OS_NAME);
			}

			int startExitCode = startProcess.waitFor();

			// Exit codes are only logged; the restore result does not depend on them.
			if (stopExitCode == 0 && startExitCode == 0) {
				LOG.info("Node-RED service restarted successfully");
			} else {
				LOG.error("Error restarting Node-RED service. Stop exit code {} , Start exit code {}",
						stopExitCode, startExitCode);
			}

		} catch (IOException | InterruptedException e) {
			LOG.error(e.getMessage());
		}
	}

	/**
	 * Queries the current state of the Node-RED service.
	 */
	private static String getServiceState() throws IOException {
		if (OS_NAME.contains("win")) {
			Process process = Runtime.getRuntime().exec("sc query sick-nodered");
			return readStream(process.getInputStream());
		} else if (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("mac")) {
			Process process = Runtime.getRuntime().exec("systemctl is-active sick-nodered");
			return readStream(process.getInputStream());
		}
		return "Unsupported OS";
	}

	private static String readStream(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder result = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			result.append(line).append('\n');
		}
		return result.toString();
	}

	/**
	 * cleanup of temporary directory should call after creating one
	 * 
	 * @param tempDirectory
	 */
	private void cleanup(File tempDirectory) {
		// tempDirectory is null when creating it failed.
		if (tempDirectory != null) {
			try {
				FileUtils.deleteDirectory(tempDirectory);
				LOG.info("Temporary directory deleted successfully.");
			} catch (IOException e) {
				LOG.error("Error deleting temporary directory: {}", e.getMessage(), e);
			}
		}

	}

	/**
	 * Checks if a backup file is valid based on its directory structure.
	 * <p>
	 * This method validates a backup file (a ZIP archive) by examining its
	 * directory structure. It checks whether the directory structure is as
	 * expected, containing a set of predefined directories. If any unexpected
	 * directories are found or the directory structure is incorrect, the backup
	 * file is considered invalid.
	 * <p>
	 * 
	 * @param file The MultipartFile representing the backup file to be validated.
	 * 
	 * @return {@code true} if the backup file is valid, {@code false} otherwise.
	 */
	public boolean isValidBackup(MultipartFile file) {
		try {

			try (ZipInputStream zipInputStream = new ZipInputStream(file.getInputStream())) {
				Set<String> expectedDirectories = Set.of(".node-red", "certificate", "certs", "config", "database",
						"mqtt");
				Set<String> actualDirectories = new HashSet<>();
				ZipEntry entry;

				while ((entry = zipInputStream.getNextEntry()) != null) {
					String entryName = entry.getName();
					if (entry.isDirectory()) {
						// Directory entry names end with "/", which is stripped here. Only
						// top-level names are accepted: "config/" becomes "config" and passes,
						// while "config/sub/" becomes "config/sub" and makes the archive invalid.
						String directoryName = entryName.substring(0, entryName.length() - 1);
						actualDirectories.add(directoryName);
					}
				}
				// Whatever is left after removing the expected names is an unexpected directory.
				actualDirectories.removeAll(expectedDirectories);

				if (!actualDirectories.isEmpty()) {
					LOG.error("Invalid directory structure in the zip file. Unexpected directories: {}",
							actualDirectories);
					return false;
				}
				return actualDirectories.size() < expectedDirectories.size();
			}
		} catch (IOException e) {
			LOG.error("Error validating the backup file: {}", e.getMessage(), e);
			return false;
		}
	}

	/**
	 * Reloads the cache after the restore operation.
	 * <p>
	 * This method is responsible for reloading the cache to reflect the changes
	 * made during the restore operation. It clears the existing cache, reloads it
	 * with the latest data and performs additional operations if necessary.
	 * </p>
	 * 
	 * @return The status of the cache update operation (RestoreStatus).
	 */
	private RestoreStatus updateCache() {
		try {
			dataSourceCacheManger.clearAndReloadCache(ddDataSourceService, mediaServerConfigurationService);

			// Keeps only OPCUA, OPCDA, MODBUSRTU and MODBUSTCP data sources, matched
			// case-sensitively. It drops the data source whose name equals the health status
			// topic, ignoring case.
			List<DataSourceDTO> datasourceList = dataSourceCacheManger.getDataSourceCache().values().stream()
					.filter(dataSource -> !dataSource.getDataSourceValidationObject().getName()
							.equalsIgnoreCase(pubsubTopicHealthStatus) && OPC_MODBUS
									.contains(dataSource.getDataSourceValidationObject().getCommunicationProtocol()))
					.collect(Collectors.toList());

			if (datasourceList != null && !datasourceList.isEmpty() && datasourceList.size() > 0) {
				try {
					// Existing bridge registrations are removed before the reloaded OPC and Modbus
					// data sources are stored again. Failures here are only logged, and the
					// restore is still reported as SUCCESS.
					ddOPCUAConfigurationService.removeDataSource(null);
					for (DataSourceDTO dataSourceDTO : datasourceList) {
						ddOPCUAConfigurationService.storeDataSourceIntoPubsubBridge(dataSourceDTO, null);
					}
				} catch (DDDataSourceValidationException | NoSuchAlgorithmException | RuntimeException
						| KeyStoreException | IOException | KeyManagementException | InvocationTargetException exception) {
					LOG.error(
							"Error during cache reload of OPCMODBUS protocols " + exception.getMessage(),
							exception);
				}
			}

			LOG.info("Restore is complete at {} ", LocalDateTime.now());
			return RestoreStatus.SUCCESS;
		} catch (DDDataSourceException | MediaServerConfigurationException e) {
			LOG.error("Error during cache reload: " + e.getMessage(), e);
			return RestoreStatus.ERROR;
		}
	}

	/**
	 * Decrypts the database content using AES decryption.
	 *
	 * @param encryptedDbContent The encrypted database content to be decrypted.
	 * @return The decrypted database content.
	 */

	private String decryptDbContent(String encryptedDbContent) {
		JSONObject encryptedDataObject = new JSONObject(encryptedDbContent);
		String secretKey = StringUtils.EMPTY;
		String initialVector = StringUtils.EMPTY;
		// encryptionDetails is itself encrypted with the platform keys and decrypts to JSON
		// holding the AES secretKey and initialVector.
		JSONObject encryptionDetails = new JSONObject(
				decryption.decryptTextUsingPlatformKeys(encryptedDataObject.getString("encryptionDetails")));
		try {
			secretKey = encryptionDetails.getString("secretKey");
			initialVector = encryptionDetails.getString("initialVector");
		} catch (JSONException ex) {
			LOG.error("Could not get encryption details");
		}
		String encryptedData = encryptedDataObject.getString("encryptedDatabase");
		return decryption.decryptTextUsingAES(encryptedData, secretKey, initialVector);

	}

	/**
	 * Returns the lines written to the error stream of an executed command.
	 * 
	 * @param p The process that executed the command
	 * @return List of the command's error output lines
	 * @throws IOException
	 */
	private List<String> saveCommandOutput(Process p) throws IOException {
		List<String> list = new ArrayList<>();
		BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String s = null;

		while ((s = stdError.readLine()) != null) {
			list.add(s);
		}
		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DDBackupResponseDTO getBackupConfiguration() throws IOException {
		DDBackupResponseDTO ddBackupResponseDTO = new DDBackupResponseDTO();
		try {
			PropertiesConfiguration propertiesConfiguration = APFileUtils
					.getPropertiesConfigurationBuilder(propertyFileLocation);
			ddBackupResponseDTO.setFeatures(propertiesConfiguration.getString("backup.features"));
			ddBackupResponseDTO.setFrequency(propertiesConfiguration.getString("backup.frequency"));
			ddBackupResponseDTO.setLastBackedUpTime(propertiesConfiguration.getString("last.backup.datetime"));
			ddBackupResponseDTO.setBackupLocation(propertiesConfiguration.getString("backup.directory"));
		} catch (ConfigurationException exception) {
			// On a load error the DTO is returned with all fields unset.
			LOG.error(exception.getMessage(), exception);
		}
		return ddBackupResponseDTO;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean disableBackupScheduler() {
		if (backupScheduler.disableScheduler()) {
			try {
				PropertiesConfiguration propertiesConfiguration = APFileUtils
						.getPropertiesConfigurationBuilder(propertyFileLocation);
				// The literal text "null" is stored. backup.directory and last.backup.datetime are
				// left unchanged.
				propertiesConfiguration.setProperty("backup.features", "null");
				propertiesConfiguration.setProperty("backup.frequency", "null");
				propertiesConfiguration.setProperty("backup.timeOfDay", "null");
				propertiesConfiguration.setProperty("backup.day", "null");
				APFileUtils.writeProperties(propertiesConfiguration);
			} catch (ConfigurationException | IOException exception) {
				LOG.error(exception.getMessage(), exception);
			}
			// true is returned once the scheduler is disabled, even if updating the properties
			// failed.
			return true;
		}
		return false;
	}

	/**
	 * Rejects an immediate backup when a backup is already scheduled, or when the
	 * configured backup time of today is less than an hour ago or still ahead.
	 * 
	 * @throws DDBackupConfigurationException
	 * @throws IOException
	 */
	private void schedulerCurrentStatus() throws DDBackupConfigurationException, IOException {
		if (backupScheduler.schedulerCurrentStatus()) {
			throw new DDBackupValidationException("Back is already Scheduled");
		} else {
			try {
				PropertiesConfiguration propertiesConfiguration = APFileUtils
						.getPropertiesConfigurationBuilder(propertyFileLocation);
				String frequency = propertiesConfiguration.getString("backup.frequency");
				String day = propertiesConfiguration.getString("backup.day");
				String timeOfday = propertiesConfiguration.getString("backup.timeOfDay");
				// Continues when any of the three values is set and timeOfDay is not the text
				// "null". timeOfDay must then be "H:mm" with hour 0-23 and minute 0-59.
				if (!StringUtils.isAllBlank(frequency, day, timeOfday) && !"null".equals(timeOfday)) {
					String[] time = timeOfday.split(":");
					LocalDateTime ScheduleTime = LocalDateTime.of(LocalDateTime.now().getYear(),
							LocalDateTime.now().getMonthValue(), LocalDateTime.now().getDayOfMonth(),
							Integer.valueOf(time[0]), Integer.valueOf(time[1]));
					LocalDateTime currentTime = LocalDateTime.of(LocalDateTime.now().getYear(),
							LocalDateTime.now().getMonthValue(), LocalDateTime.now().getDayOfMonth(),
							LocalDateTime.now().getHour(), LocalDateTime.now().getMinute());
					Duration duration = Duration.between(ScheduleTime, currentTime);
					// The duration is now minus today's scheduled time, both cut to whole minutes.
					// With a schedule of 14:00, now 14:30 gives 30 minutes and now 10:00 gives
					// minus 4 hours, and both are rejected. From 15:00 on (exactly one hour) an
					// immediate backup is allowed.
					if (duration.compareTo(Duration.ofHours(1)) < 0) {
						throw new DDBackupValidationException("Back is Scheduled at " + ScheduleTime);
					}
				}
			} catch (ConfigurationException exception) {
				// A load error is only logged, and the immediate backup is allowed.
				LOG.error(exception.getMessage(), exception);
			}
		}
	}

	/**
	 * Run database restore.
	 * 
	 * @param sqlFileName
	 * @param zipIn
	 * @param entry
	 * @param sqlFile
	 * @throws DDBackupConfigurationException
	 * @throws IOException
	 */
	private void restoreDatabase(String sqlFileName, ZipInputStream zipIn, ZipEntry entry, File sqlFile)
			throws DDBackupConfigurationException, IOException {
		LOG.info("database restore process started at {} ", LocalDateTime.now());
		List<String> list;
		Process processs = null;
		FileOutputStream outputStream = null;
		try {
			// Append mode keeps the decrypted SQL already written to this file; any bytes still
			// left in the current zip entry are added after it.
			outputStream = new FileOutputStream(sqlFile, true);
		} catch (FileNotFoundException exception) {
			throw new DDBackupConfigurationException(exception.getMessage());
		}
		// write contents to file
		byte[] buffer = new byte[1024];
		int length;
		while ((length = zipIn.read(buffer)) > 0) {
			outputStream.write(buffer, 0, length);
		}

		String decryptedPassword = decryption.decryptTextUsingPlatformKeys(databasePassword);
		char[] userPasswordChars = decryptedPassword.toCharArray();

		try {
			List<String> cmd = new ArrayList<>();
			cmd.add("mysql");
			cmd.add("-u" + databaseUsername);
			// --password= takes the password in the same argument; a bare -p (empty password)
			// would make mysql prompt and read the password from its input, the SQL file.
			cmd.add("--password=" + String.valueOf(userPasswordChars));
			cmd.add("-h" + databaseEndpoint);
			cmd.add("-P" + databasePort);
			// --force makes mysql carry on after an SQL error instead of stopping at the first
			// failing statement.
			cmd.add("--force");

			ProcessBuilder processBuilder;
			if (OS_NAME.contains("win")) {
				processBuilder = new ProcessBuilder(cmd);
			} else if (OS_NAME.contains("nix") || OS_NAME.contains("nux") || OS_NAME.contains("mac")) {
				processBuilder = new ProcessBuilder(cmd);
			} else {
				LOG.error("Unsupported operating system: {}", OS_NAME);
				return;
			}

			processBuilder.redirectErrorStream(true);
			processBuilder.redirectInput(new File(sqlFile.getAbsolutePath()));

			processs = processBuilder.start();
			// The merged output is read to its end before waiting, so mysql never blocks on a
			// full pipe.
			String output = readStream(processs.getInputStream());
			int status = processs.waitFor();
			if (status != 0) {
				// A non-zero exit is logged and fails the restore.
				list = saveCommandOutput(processs);
				String message = "Restore unsuccessful, status of process: " + status + " " + list + " " + output;
				LOG.error(message);
				throw new DDBackupConfigurationException(message);
			} else {
				zipIn.closeEntry();
			}

		} catch (Exception e) {
			String message = "Failed to run database restore";
			throw new DDBackupConfigurationException(message);
		} finally {
			outputStream.close();
		}
		LOG.info("database restore process ended at {} ", LocalDateTime.now());
	}

	/**
	 * Method to restore the configuration file.
	 * 
	 * @param destDirPath Restored directory
	 * @param entry       zip entry
	 * @param zipIn       zip input stream
	 * 
	 */
	private void restoreConfiguration(File destDirPath, ZipEntry entry, ZipInputStream zipIn) {
		String entryName = entry.getName();
		Path destPath = Paths.get(destDirPath.getAbsolutePath(), entryName);
		// Entries must not resolve outside the destination directory
		Path basePath = destDirPath.toPath().toAbsolutePath().normalize();
		// Both sides are normalized before the comparison, so an entry such as "config/../../x"
		// resolves above the destination and is skipped.
		if (!destPath.normalize().startsWith(basePath)) {
			LOG.error("Skipping entry outside of the restore directory: {}", entryName);
			return;
		}
		try {
			if (entry.isDirectory()) {
				Files.createDirectories(destPath);
			} else {
				// Existing files are overwritten.
				Files.createDirectories(destPath.getParent());
				try (OutputStream outputStream = new FileOutputStream(destPath.toFile())) {
					byte[] buffer = new byte[1024];
					int bytesRead;
					while ((bytesRead = zipIn.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
				}
			}
			LOG.info("Restored: {}", destPath);
		} catch (IOException e) {
			// Errors are logged per entry, and the restore goes on with the next entry.
			LOG.error("Error restoring configuration for entry '{}': {}", entryName, e.getMessage(), e);
		}
	}
}
