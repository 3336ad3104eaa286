/*
 * Backs up the application's MySQL databases and configuration directories into dated ZIP files,
 * either on a daily or weekly schedule or on request. On startup, init creates a properties file
 * of blank backup keys if none exists; otherwise it reads the schedule from that file and passes
 * it to scheduleBackups. scheduleBackups runs backupAppData on a single-thread executor.
 * backupAppData chooses the target directory and feature list from the request DTO or the
 * properties file, checks drive space, and runs mysqldump through backupDatabase. It then zips the
 * dump alone or with a configuration directory, or zips only the configuration directories, and
 * records last.backup.datetime. The fields backupDir, mysqlDumpFile, scheduler and future carry
 * state from one call to the next, so createBackUpDirectories must run before validateDriveSpace
 * and backupDatabase must run before the dump is zipped.
 */
package com.galrivio.dd.scheduled;

import com.galrivio.ap.fileutils.APFileUtils;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.ap.services.encryption.service.IEncryptionService;
import com.galrivio.dd.backuprestore.entity.DDBackupDTO;
import com.galrivio.dd.controller.exception.DDBackupConfigurationException;
import com.galrivio.dd.controller.exception.DDBackupValidationException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;

import org.apache.commons.configuration2.PropertiesConfiguration;
import org.apache.commons.configuration2.ex.ConfigurationException;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;

/**
 * As a singleton Spring bean, its fields are shared by the scheduler thread and by any callers
 * that request a backup directly.
 */
@Service
public class DDBackupScheduler implements IDDBackupScheduler {

	
	@Value("${backup.skip}")
	List<String> doNotBackupFolder;

	/**
	 * Decrypts the configured database password just before the dump process is started.
	 */
	@Autowired
	IDecryptionService decryption;
	
	/**
	 * Supplies the AES key and IV, the AES encryption of the dump and the platform-key wrapping of
	 * those details in backupConfiguration.
	 */
	@Autowired
	IEncryptionService encryption;
	
	/**
	 * Host passed to mysqldump as -h, defaulting to the local loopback address.
	 */
	@Value("${database.endpoint:127.0.0.1}")
    private String databaseEndpoint;
	
	@Value("${database.url}")
    private String databaseUrl;
	
	/**
	 * Port passed to mysqldump as -P.
	 */
	@Value("${database.port:8406}")
    private String databasePort;
	
	@Value("${database.username}")
    private String databaseUsername;
	
	/**
	 * Holds the password in encrypted form; backupDatabase decrypts it and passes it through the
	 * MYSQL_PWD environment variable, not as an argument.
	 */
	@Value("${database.password}")
    private String databasePassword;
	
	@Value("${eventLogging.db.url}")
    private String eventLogginDatabaseUrl;
	
	/**
	 * Database names separated by commas; backupDatabase turns each comma into a space, so every
	 * name becomes its own argument after --databases.
	 */
	@Value("${backup.databases:dd_sick_dd_application,dd_sick_ap_rule_engine,dd_sick_ap_login,dd_sick_ap_i18n}")
	private String dbProp;
	
	/**
	 * Set by createBackUpDirectories and read later by backupAppData and validateDriveSpace, so a
	 * run that supplies no directory reuses the one an earlier run set.
	 */
	File backupDir=null;
	
	private static final String SEP = File.separator;

	/**
	 * Replaced on each scheduleBackups call; disableScheduler can only shut down the executor held
	 * here.
	 */
	ScheduledExecutorService scheduler = null;

	/**
	 * Written by backupDatabase as FA-data.sql, relative to the working directory, then zipped and
	 * deleted by backupAppData.
	 */
	File mysqlDumpFile;

	/**
	 * Read again on every backup, so edits to the file take effect at the next run without a
	 * restart.
	 */
	private String propertyFileLocation = "./config/backupconfiguration.properties";

	private static final String FA_DATA_FILE_NAME = "FA-data.sql";

	private static final String FA_CONFIGURATION_FILE_NAME = "FA-Configuration-";

	private static final String FA_CONFIGURATION_DATA_FILE_NAME = "FA-Configuration-data-";

	/**
	 * Folder name under which backupConfiguration stores the encrypted dump inside the archive.
	 */
	private static final String DATABASE = "database";

	public static final Logger LOG = LoggerFactory.getLogger(DDBackupScheduler.class);
	
	/**
	 * Assigned only by the daily branch of scheduleBackups and read by schedulerCurrentStatus.
	 */
	ScheduledFuture<?> future=null;
	
	@Autowired
    @Qualifier("elEntityManager")
    private EntityManager em;
	
	/**
	 * Runs once after injection. If the properties file is missing, it writes the blank keys and
	 * schedules nothing; otherwise it schedules from the stored values.
	 */
	@PostConstruct
	public void init() {
		File file = null;
		try {
			// The same path as propertyFileLocation, resolved against the working directory.
			String fileName = "./config/backupconfiguration.properties";
			file = new File(fileName);
			if (!file.exists()) {
				try {
					FileWriter writer = new FileWriter(file);
					writer.write("backup.frequency=\n");
					writer.write("backup.day=" + "\n");
					writer.write("backup.timeOfDay=" + "\n");
					writer.write("backup.features=" + "\n");
					writer.write("backup.directory=" + "\n");
					writer.write("backup.config.location=./config \n");
					writer.flush();
					writer.close();

				} catch (IOException exception) {
					LOG.error("Backup properties file creation Failed with exception " + exception.fillInStackTrace());
				}

			} else {
				String frequency = null;
				String startTime = null;
				String day = null;
				String features = null;
				boolean isBackupScheduled=false;
				PropertiesConfiguration propertiesConfiguration = APFileUtils.readProperties(propertyFileLocation);

				// Each key is taken only when present and non-blank, so blank entries stay null
				// for the check below.
				if (propertiesConfiguration.containsKey("backup.frequency")
						&& StringUtils.isNotBlank(propertiesConfiguration.getString("backup.frequency"))) {
					frequency = propertiesConfiguration.getString("backup.frequency");
				}
				if (propertiesConfiguration.containsKey("backup.timeOfDay")
						&& StringUtils.isNotBlank(propertiesConfiguration.getString("backup.timeOfDay"))) {
					startTime = propertiesConfiguration.getString("backup.timeOfDay");
				}

				if (propertiesConfiguration.containsKey("backup.day")
						&& StringUtils.isNotBlank(propertiesConfiguration.getString("backup.day"))) {
					day = propertiesConfiguration.getString("backup.day");
				}

				if (propertiesConfiguration.containsKey("backup.features")
						&& StringUtils.isNotBlank(propertiesConfiguration.getString("backup.features"))) {
					features = propertiesConfiguration.getString("backup.features");
				}
				//Scheduling backup if any of the properties values are set
				if (!StringUtils.isAllBlank(frequency, startTime, day,features) && !"null".equals(startTime)) {
					isBackupScheduled=scheduleBackups(null, frequency, startTime, day);
				}
				//Setting last backup date if backup is scheduled
				if(isBackupScheduled) {
				// Records the startup scheduling time in the loaded configuration object.
				propertiesConfiguration.setProperty("last.backup.datetime", ZonedDateTime.now().toLocalDateTime());
				LOG.info("Backup Schedule after application startup at " + ZonedDateTime.now().toLocalDateTime());
				}
			}

		} catch (Exception exception) {
			// Any failure, including a bad time or day rejected by scheduleBackups, is logged so
			// that application startup continues.
			LOG.error("exception during application startup" + exception.fillInStackTrace());
		}

	}
	
	/*
	 * Schedules the backup task daily or weekly at the given time of day
	 */
	@Override
	public boolean scheduleBackups(DDBackupDTO ddBackupDTO, String frequency, String startTime,String day) throws DDBackupConfigurationException {
		// Works out the delay until the first run from the current local clock, then repeats at a
		// fixed rate of one day or seven days.
		long initialDelay = 0L;
		// Because this field is overwritten, disableScheduler must be called before rescheduling
		// to stop the executor created by an earlier call.
		scheduler = Executors.newSingleThreadScheduledExecutor();

		// startTime must be "HH:mm"; for example, "02:30" splits into ["02","30"] and gives 02:30.
		// A value with no colon or with non-digits throws, and the exception propagates to the
		// caller.
		String[] arr = startTime.split(":");
		LocalTime scheduledTime = LocalTime.of(Integer.valueOf(arr[0]), arr[1]!="00"?Integer.valueOf(arr[1]):0) ;
		

		// The task captures ddBackupDTO, which is null when called from init, so each scheduled
		// run reads its directory and features from the properties file. Checked exceptions are
		// caught so a failed run does not end the schedule, because scheduleAtFixedRate stops
		// repeating once a run throws.
		Runnable task = () -> {
			//Logging backup time
			LOG.info("Scheduled at " + LocalDateTime.now());
			try {
				backupAppData(ddBackupDTO);
			} catch (DDBackupConfigurationException | IOException | ConfigurationException exception) {
				exception.printStackTrace();
			}
		};
		
		//Backup scheduled daily at the time provided by user
		if (frequency.equalsIgnoreCase("daily")) {
			LocalTime currentTime = LocalTime.now();
			// Example: at 23:00 with a scheduled time of 02:30, the difference is -20.5 hours;
			// adding 24 hours gives a first delay of 3.5 hours.
			initialDelay  = scheduledTime.toNanoOfDay() - currentTime.toNanoOfDay();
			if (initialDelay < 0) {
				initialDelay += TimeUnit.DAYS.toNanos(1);
			}
			future=scheduler.scheduleAtFixedRate(task, initialDelay, TimeUnit.DAYS.toNanos(1), TimeUnit.NANOSECONDS);
		} 
		
		//Backup is scheduled weekly  on the day and time of the day provided by user 
		else if (frequency.equalsIgnoreCase("weekly")) {
			// The day must be an exact upper-case enum name such as MONDAY; any other value throws
			// IllegalArgumentException.
			DayOfWeek scheduledDay = DayOfWeek.valueOf(day);
			// nextOrSame keeps today when today is the scheduled day, even if the time has already
			// passed.
			ZonedDateTime scheduledDateTime = ZonedDateTime.now()
					.with(TemporalAdjusters.nextOrSame(scheduledDay))
					.with(scheduledTime);
			initialDelay = scheduledDateTime.toEpochSecond() - ZonedDateTime.now().toEpochSecond();
			// Example: on Monday at 10:00 with MONDAY 09:00, the delay is -3600 s; adding 604800 s
			// gives 601200 s, so the first run is next Monday.
			if (initialDelay < 0) {
				initialDelay += TimeUnit.DAYS.toSeconds(7);
			}
			scheduler.scheduleAtFixedRate(task, initialDelay, TimeUnit.DAYS.toSeconds(7), TimeUnit.SECONDS);
		}
		// Also returns true when frequency is neither daily nor weekly, in which case no task is
		// submitted.
		return true;
		
		
	}
	/*
	 *  
	 *  Composite backup (Database as well as Configuration files)or creating a separate database dump or configuration file depending 
	 *  upon the parameter value
	 */

	@Override
	public void backupAppData(DDBackupDTO ddBackupDTO)
			throws DDBackupConfigurationException, IOException, ConfigurationException {
		boolean backupSuccess = false;
		PropertiesConfiguration propertiesConfiguration=null;
		try {
			 // A file that cannot be read ends the backup before any directory or dump is created.
			 propertiesConfiguration = APFileUtils.readProperties(propertyFileLocation);
		} catch (ConfigurationException exception1) {
			LOG.error("BackupFailed",exception1.fillInStackTrace());
			throw new DDBackupConfigurationException(exception1.getMessage());
			
		}
		// Stays empty when a request gives no features, which sends the run to the
		// configuration-only branch below.
		List<String> backupFeatures = new ArrayList<>();
		/*
		 * Performing the backup under two scenarios : 
		 * a: Backup is requested with a request object
		 * b: When scheduler internally calls the backup as per the configured parameters
		 */
		if (!ObjectUtils.isEmpty(ddBackupDTO)) {
			/*
			 * User can change the configured backup directory while requesting for a backup .Hence check for a directory is made
			 * If the current backup value is same as existing backup directory, then no directory is created and the files are placed in existing directory
			 * If user changes the backup location, then new directory is created and files are backed up there
			 */
			if (StringUtils.isNotBlank(ddBackupDTO.getBackupDirectory())) {

			// A blank request directory leaves backupDir as an earlier run left it.
			createBackUpDirectories(ddBackupDTO.getBackupDirectory());
			}
			/*
			 * Backup features are fetched from the Request object and stored in List
			 * Since Request object contains backup features as comma separated string, it is later converted 
			 * into ArrayList and stored in {@link backupFeatures}
			 * which will decide the files that will be backed up
			 * 
			 */
			if (StringUtils.isNotBlank(ddBackupDTO.getBackupFeatures())) {
			// The values are split on commas without trimming, so "data, configuration" gives "
			// configuration", which matches neither feature name.
			backupFeatures = Arrays.asList(ddBackupDTO.getBackupFeatures().split(","));
			}
		} else {
			createBackUpDirectories(propertiesConfiguration.getString("backup.directory"));
			backupFeatures = Arrays.asList(propertiesConfiguration.getStringArray("backup.features"));
		}
	/*
	 * Checking whether the drive location has enough space to store backup files
	 */
		validateDriveSpace(ddBackupDTO);
		//Array containing all feature types
		List<String> allFeatures = Arrays.asList("configuration", "data");
		// validateDriveSpace has already run, so backupDir must have been set by this call or by
		// an earlier one.
		String backupLocation=backupDir.getAbsolutePath();
		// The lists ["configuration","data"] (or larger lists containing both) produce dump plus
		// configuration; exactly ["data"] produces the dump alone; any other list, including an
		// empty one or ["configuration"], goes to the configuration-only branch.
		if ((backupFeatures.size() > 1 && backupFeatures.containsAll(allFeatures)) ||  (backupFeatures.size() == 1	&& backupFeatures.contains("data"))) {
				backupSuccess = backupDatabase(propertiesConfiguration, backupLocation);
				if (backupSuccess) {
					String fileName=null;
					//Taking MySql dumpFile as data
					if((backupFeatures.size()==1 && backupFeatures.contains("data"))) {
						// FA-data.sql becomes FA-data- plus the ISO date plus .zip, for example
						// backupLocation/FA-data-<yyyy-MM-dd>.zip.
						fileName=backupLocation+SEP+ FA_DATA_FILE_NAME.replace(".sql", "-")+LocalDate.now().toString()+".zip";
						//Back up for data
						zipDirectory(null,fileName, mysqlDumpFile,null);
					}
					//Back up for configuration and data
					else {
						// Reads a single location with getString, whereas the configuration-only
						// branch zips every value returned by getStringArray.
						File sourceDir=new File(propertiesConfiguration.getString("backup.config.location"));
						fileName=backupLocation+SEP+ FA_CONFIGURATION_DATA_FILE_NAME+LocalDate.now().toString()+".zip";
						zipDirectory(sourceDir,fileName,mysqlDumpFile,null);
					}
					// Deletes the dump by its bare name, which matches where createFile wrote it;
					// if deletion fails, the exception skips the last-backup update.
					if (mysqlDumpFile != null) {
						File dumpFile = new File(mysqlDumpFile.getName().toString());
						try {
							Files.delete(dumpFile.toPath());
						} catch (IOException exception) {
							LOG.error("unable to delete file " + exception);
							throw new DDBackupConfigurationException(exception.getMessage());
						}
					}
			}
		} else {
			backupSuccess = backupConfigurationDirectory(propertiesConfiguration, backupLocation);

		}
		/*
		 * After each back up, system should update the last backup date time in backupconfiguration Property file
		 */
		if (backupSuccess) {
			// Reloads the file through a builder so that writing it persists the new timestamp.
			PropertiesConfiguration config=APFileUtils.getPropertiesConfigurationBuilder(propertyFileLocation);
			// Forces the seconds to 59 and keeps the nanoseconds; for example, 14:05:12.345 is
			// stored as 14:05:59.345.
			config.setProperty("last.backup.datetime",ZonedDateTime.now().toLocalDateTime().withSecond(59).toString());
			APFileUtils.writeProperties(config);
			LOG.info("last backup of "+backupFeatures+"completed at" +ZonedDateTime.now().toLocalDateTime().toString() );
		}
	}

	// Calls Mysqldump command to backup
	public boolean backupDatabase(PropertiesConfiguration propertiesConfiguration, String backupLocation)
			throws DDBackupConfigurationException {
		try {
			// --single-transaction dumps InnoDB tables from one consistent snapshot without
			// locking, --quick streams rows instead of buffering them, and --databases adds CREATE
			// DATABASE and USE statements for each name.
			String mysqlDumpCommand = "mysqldump --default-character-set=utf8mb4 -u%s -h%s -P%s --single-transaction --quick --databases %s";
			String cmd = String.format(mysqlDumpCommand, databaseUsername, databaseEndpoint, databasePort, dbProp.replace(',', ' '));
			// Splitting on whitespace runs mysqldump directly without a shell, so a value
			// containing spaces would become several arguments.
			ProcessBuilder processBuilder = new ProcessBuilder(cmd.split("\\s+"));
			processBuilder.environment().put("MYSQL_PWD", decryption.decryptTextUsingPlatformKeys(databasePassword));
			Process process = processBuilder.start();
			InputStream is = process.getInputStream();
			
			// Standard output is read fully before waitFor, so a large dump cannot block on a full
			// pipe; the whole dump is held in memory and written to FA-data.sql.
			mysqlDumpFile = createFile(is.readAllBytes(), FA_DATA_FILE_NAME);

			is.close();
			int status=process.waitFor();
			// On a non-zero exit, the error stream is logged and false is returned, leaving the
			// file written above on disk.
			if (status != 0) {
				List<String> errorString = saveCommandOutput(process);
				LOG.error("Database Backup Failed due to " + errorString + ZonedDateTime.now().toLocalDate());
				return false;
			}
		} catch (Exception exception) {
			LOG.error("Database Backup Failed due to ", exception);
			// Any failure, including an interrupted wait, is wrapped in
			// DDBackupConfigurationException.
			throw new DDBackupConfigurationException(exception.getMessage());
		}
		return true;
	}
	/*
	*Create a new file
	*/

	public static File createFile(byte[] response, String filename) {
		// Overwrites any existing file at the given path relative to the working directory. A
		// write error is only logged and the File is still returned, so callers may receive a
		// missing or partial file.
		File file = new File(filename);
		try (FileOutputStream writer = new FileOutputStream(file, false);) {
			writer.write(response);
			writer.close();
		} catch (IOException e) {
			LOG.error("Unable to create the zip file for media" + e);
		}
		return file;

	}
	//Creates directories if not already created
	private void  createBackUpDirectories(String backupDirName) {
		backupDir = new File(backupDirName);
		if (!backupDir.exists()) {
			// mkdirs also creates missing parents; its result is not checked.
			backupDir.mkdirs();
		}
	}
	/*
	 * backups the files within directories which are configured in Backup configuration property file
	 */
	private boolean backupConfigurationDirectory(PropertiesConfiguration propertiesConfiguration, String backupLocation)	throws DDBackupConfigurationException {
		// Zips each configured location into its own archive; for example, ./config gives
		// FA-Configuration-config-<yyyy-MM-dd>.zip.
		File destDir=null;
		String[] values=propertiesConfiguration.getStringArray("backup.config.location");
		List<String> configurationDirectories=Arrays.asList(values);
		for (String dir : configurationDirectories) {
			File sourceDir = new File(dir);
			// A missing directory is only logged at info level before zipDirectory is called.
			if(!sourceDir.exists()){
				String message="Directory "+sourceDir.getAbsolutePath()+" does not exist";
				LOG.info(message);
			}
			 destDir=new File(backupLocation+SEP+dir);
			 zipDirectory(sourceDir,backupLocation+SEP+FA_CONFIGURATION_FILE_NAME+sourceDir.getName()+"-"+LocalDate.now().toString()+".zip",null,null);
		}
      // Returns true whenever the loop finishes without an exception.
      return true;
	}
	//Writes the configuration directories and the encrypted database dump to the ZIP output stream
	public void backupConfiguration(List<String> sourceDirectories, OutputStream outputStream, File mysqlFile) throws DDBackupConfigurationException {
	    // Every file is written under an entry named "<directory name>/<relative path>". For a
	    // directory named .node-red, only files called flows.json are included. If a dump is
	    // given, it is encrypted and added last under the database folder.
	    try (ZipOutputStream zipOut = new ZipOutputStream(outputStream)) {
	    	
	        for (String sourceDirectory : sourceDirectories) {
	            File sourceDir = new File(sourceDirectory);
	            
	            // Sources that are missing or are not directories are logged and skipped, and the
	            // remaining ones are still written.
	            if (sourceDir.exists() && sourceDir.isDirectory()) {
                    String sourceDirName = sourceDir.getName();
                    String subFolderPath = sourceDirName + File.separator;
	                
	                List<String> filesList = populateFilesList(sourceDir);
	                for (String filePath : filesList) {
	                	File fileToAdd = new File(filePath);
	                	if (fileToAdd.exists() ) { 
	                		if(!(sourceDir.getName().equalsIgnoreCase(".node-red"))) {
			                    // Example: source /opt/app/config and file
			                    // /opt/app/config/a/b.properties give "a/b.properties", so the
			                    // entry is "config/a/b.properties"; the separator is
			                    // File.separator.
			                    String relativePath = filePath.substring(sourceDir.getAbsolutePath().length() + 1);
			                    String entryName = subFolderPath + relativePath;
			                    ZipEntry ze = new ZipEntry(entryName);
			                    // putNextEntry closes the previous entry, so none of the entries
			                    // in this loop need an explicit closeEntry.
			                    zipOut.putNextEntry(ze);
			                    
			                    FileInputStream fis = new FileInputStream(fileToAdd);
			                    writeInZip(zipOut, fis);
			                    fis.close();
	                		}
	                    }
		                if (fileToAdd.exists() && fileToAdd.getName().equals("flows.json") ) { 
	                		if((sourceDir.getName().equalsIgnoreCase(".node-red"))) {
			                    String relativePath = filePath.substring(sourceDir.getAbsolutePath().length() + 1);
			                    String entryName = subFolderPath + relativePath;
			                    ZipEntry ze = new ZipEntry(entryName);
			                    zipOut.putNextEntry(ze);
			                    
			                    FileInputStream fis = new FileInputStream(fileToAdd);
			                    writeInZip(zipOut, fis);
			                    fis.close();
	                		}
	                    }
	                }
	            } else {
	                LOG.error("Source directory does not exist or is not a directory: " + sourceDirectory);
	            }
	        }
		    
		    if (mysqlFile != null && mysqlFile.exists()) {
		    	String mysqlZipFileName = DATABASE + File.separator + mysqlFile.getName();
		    	JSONObject encryptionDetails = new JSONObject();
		      	String secretKey = "";
		      	String initialVector = "";
		      	// The generated details are expected as JSON holding secretKey and initialVector;
		      	// if either is missing, the error is logged and the empty strings are passed to
		      	// the encryption call.
		      	encryptionDetails = new JSONObject(encryption.generateAESEncryptionDetails());

	            try {
	            	secretKey = encryptionDetails.getString("secretKey");
                    initialVector = encryptionDetails.getString("initialVector");
                } catch (JSONException ex) { 
                    LOG.error("Could not get encryption details");
                }

	            // Reads the whole dump into memory as UTF-8 text before encrypting it.
	            String encryptedData = encryption.encryptDataUsingAESAlgorithm(readFileToString(mysqlFile.getAbsolutePath()), secretKey, initialVector);

	           

	            JSONObject encryptedJsonData = new JSONObject();
	            // The AES key and IV are themselves encrypted with the platform key, so a restore
	            // needs the platform key to unwrap them before it can decrypt encryptedDatabase.
	            encryptedJsonData.put("encryptionDetails", encryption.encryptTextUsingPlatformKey(encryptionDetails.toString())); // Encryption details will be stored in the json object.
	            encryptedJsonData.put("encryptedDatabase", encryptedData);

	            ZipEntry mysqlZipEntry = new ZipEntry(mysqlZipFileName);
	            zipOut.putNextEntry(mysqlZipEntry);
			      		
      		    // The dump file on disk is replaced with the JSON ciphertext before it is reopened
      		    // for reading, so the archive, and the file afterwards, never hold plain SQL.
      		    try (FileOutputStream fileOutputStream = new FileOutputStream(mysqlFile)) {
                    fileOutputStream.write(encryptedJsonData.toString().getBytes("UTF-8"));
                    LOG.info("Encrypted data has been successfully overwritten in mysqlDumpFile.");
                } catch (IOException e) {
                	LOG.error("Encryption failed " + e);
                }
		       
		        FileInputStream mysqlFileInputStream = new FileInputStream(mysqlFile);
		        writeInZip(zipOut, mysqlFileInputStream); 
		        zipOut.closeEntry();
		        mysqlFileInputStream.close();
		    }
		    
	    } catch (Exception e) {
	    	// try-with-resources has already closed zipOut, and with it the caller's stream,
	    	// before this wrapping exception is thrown.
	    	LOG.error("Backup failed " + e);
	        throw new DDBackupConfigurationException(e.getMessage());
	    }
	}
	
	public static String readFileToString(String filePath) throws IOException {
        
		// Copies the file in 1024-character chunks, decoding it as UTF-8.
		try(BufferedReader reader = new BufferedReader(new FileReader(filePath, StandardCharsets.UTF_8))) {

            StringWriter stringWriter = new StringWriter();
            char[] buffer = new char[1024];
            int length;
            while ((length = reader.read(buffer)) != -1) {
                stringWriter.write(buffer, 0, length);
            }

            return stringWriter.toString();
        }
    }
	/**
	* Copies the content of the input stream into the current zip entry
	*/
	public static void writeInZip(ZipOutputStream zipOut, FileInputStream fileInputStream)throws DDBackupConfigurationException {
		// Copies until read returns -1. Neither stream is closed here, and the caller must already
		// have opened an entry.
		byte[] buffer = new byte[1024];
		
		try {
			int len;
		    while ((len = fileInputStream.read(buffer)) > 0) {
		        zipOut.write(buffer, 0, len);
			}
		} catch (IOException e) {
			LOG.error("backup failed " +e);
			throw new DDBackupConfigurationException(e.getMessage());
		}
	}
	// Zip files in the folder
	public void zipDirectory(File dir, String zipDirName, File mysqlFile, OutputStream outputStream)throws DDBackupConfigurationException 
	{
		// Writes to the given stream, or to a new file named zipDirName when none is given. The
		// dump is placed at the archive root first, followed by each file under dir.
		List<String> filesList = null;
		try {
			if(dir!=null) {
			 filesList = populateFilesList(dir);
			}
			// without a given stream the zip is written to the file zipDirName
			ZipOutputStream zos = new ZipOutputStream(outputStream != null ? outputStream : new FileOutputStream(zipDirName));
			byte[] buf = new byte[1024];
			
			
			if(mysqlFile!=null)
			{
				// The dump is opened by its bare name, so it must be in the working directory, as
				// backupDatabase leaves it.
				try (FileInputStream in = new FileInputStream(mysqlFile.getName());)
				{
					
					zos.putNextEntry(new ZipEntry(mysqlFile.getName()));
					int len;
					while ((len = in.read(buf)) > 0) {
					    zos.write(buf, 0, len);
					}
					zos.closeEntry();
					in.close();
					
				}
			}
			if(dir!=null && filesList!=null) {
			for (String filePath : filesList) {

				// for ZipEntry we need to keep only relative file path, so we used substring
				// on absolute path
				ZipEntry ze = new ZipEntry(filePath.substring(dir.getAbsolutePath().length() + 1, filePath.length()));
				zos.putNextEntry(ze);
				// read the file and write to ZipOutputStream
				
					FileInputStream fis = new FileInputStream(filePath);
				byte[] buffer = new byte[1024];
				int len;
				while ((len = fis.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				zos.closeEntry();
				fis.close();
				}
			}
			zos.close();
		} catch (IOException e) {
			LOG.error("Failed to created Zip file", e);
			throw new DDBackupConfigurationException(e.getMessage());
		}
	}
	/**
	 * Walks the tree depth first and collects absolute paths of regular files only. dir must be an
	 * existing, readable directory, because listFiles returns null otherwise.
	 */
	private static List<String> populateFilesList(File dir) throws IOException {
		List<String> filesListInDir = new ArrayList<>();
		File[] files = dir.listFiles();
		for (File file : files) {
			if (file.isFile()) {
				filesListInDir.add(file.getAbsolutePath());
			} else {
				filesListInDir.addAll(populateFilesList(file));
			}
		}
		return filesListInDir;
	}
	/**
	 * Called only after the process has exited, and collects every line written to standard error.
	 */
	private List<String> saveCommandOutput(Process p) throws IOException {

		List<String> list = new ArrayList<>();

		// read the error output from the command
		BufferedReader stdError = new BufferedReader(new InputStreamReader(p.getErrorStream()));
		String s = null;
		while ((s = stdError.readLine()) != null) {
			list.add(s);
		}
		return list;
	}
	/**
	 * shutdownNow cancels pending runs and interrupts a running backup; returns false when
	 * scheduleBackups has never been called.
	 */
	@Override
	public boolean disableScheduler() {
		if(!ObjectUtils.isEmpty(scheduler)) {
			scheduler.shutdownNow();
			return true;
		}
		return false;
	}
	/*
	 * Checks that the free space on the drive is not less than the size of the files already in the backup directory
	 */
	private void validateDriveSpace(DDBackupDTO ddBackupDTO) throws DDBackupValidationException {
		// Uses the request directory when one is given, otherwise backupDir, so with no request
		// backupDir must already be set.
		File file = !ObjectUtils.isEmpty(ddBackupDTO) && StringUtils.isNotBlank(ddBackupDTO.getBackupDirectory())
				? new File(ddBackupDTO.getBackupDirectory()) : backupDir;
		List<Long> fileMemory = new ArrayList<>();
		File[] files = file.listFiles();
		// Only direct files are counted; files inside subdirectories are not included in the sum.
		for (File backup : files) {
			if (backup.isFile()) {

				long backUplength = backup.length();
				fileMemory.add(backUplength);
			}
		}

		long usedSpace = fileMemory.stream().reduce(0l, Long::sum);

		// Example: existing archives of 100 MB, 200 MB and 50 MB sum to 350 MB, so 300 MB of free
		// space throws and the backup does not start.
		if (file.getFreeSpace() < usedSpace) {
			throw new DDBackupValidationException("Drive not have enough space to download");
		}
	}
	@Override
	public boolean schedulerCurrentStatus() {
		// isDone becomes true only after the daily task is cancelled or a run throws; returns
		// false when no daily schedule exists.
		return future!=null?future.isDone():false;
	}
}
