/*
 * Imports dashboard project files, each a JSON bundle of dashboards, data sources, reports and
 * optional media servers whose entries may be encrypted, either from uploaded files or, for a
 * reset, from a configured folder. Files are parsed on a thread pool, and their entries are
 * decrypted with a per-file AES key and IV taken from encryptionDetails, or with platform keys,
 * then gathered into lists shared by the tasks. Data sources, reports and media servers are always
 * created or updated first. Dashboards are then written into stored JSON preferences: full shared
 * or published dashboards go to the global record under GUEST_USER_ID, and private dashboards or
 * reference entries go to each owner's record. Upload imports check licence limits and duplicate
 * ids before writing, checkImportDashboard only lists what a set of files contains, and a reset
 * rebuilds every user's preferences from the global template before importing.
 */
package com.galrivio.dd.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.loginmodule.model.ApLoginUserProfileEntity;
import com.galrivio.ap.components.loginmodule.repository.IApLoginUserProfileRepository;
import com.galrivio.ap.components.loginmodule.service.IApLoginUserProfileService;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.services.decryption.service.IDecryptionService;
import com.galrivio.ap.services.loginmodule.controller.service.ILocalizedMessageConverter;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.controller.exception.MediaServerTrustedLicenseException;
import com.galrivio.dd.dto.DashboardProjectDTO;
import com.galrivio.dd.dto.DataSourceWithStorageFields;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.dto.datasource.VariableAction;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.dto.report.ReportDTO;
import com.galrivio.dd.preference.model.DDUserPreferencesEntity;
import com.galrivio.dd.preference.repository.IDDUserPreferencesRepository;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.service.datasource.IDDDataSourceService;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.dd.service.report.IDDReportService;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CountDownLatch;

import javax.management.InvalidAttributeValueException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.stereotype.Service;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.RestClientException;
import org.springframework.web.multipart.MultipartFile;

/**
 * Instance fields hold only configuration and collaborators; all import state lives in the locals
 * of each call and in executors created per call.
 */
@Service
public class DashboardImportService implements IDashboardImportService {
	
	public static final Logger LOG = LoggerFactory.getLogger(DashboardImportService.class);

	 /**
	  * Directory scanned by resetDashboard for .json files; files it processes are renamed with a
	  * .done suffix so a later reset does not read them again.
	  */
	 @Value("${dd.reset.import-folder}")
	 private String importFolder;

	/**
	 * Passed as the isEncrypted argument of the reset-mode updateDashboard; defaults to true when
	 * the property is absent.
	 */
	@Value("${dd.reset.dashboards.isEncrypted:true}")
	private boolean isEncrypted;
	 
	 /**
	  * When false, which is the default, every imported dashboard and each of its widgets gets a
	  * fresh random UUID; when true the exported ids are kept and the import methods compare them
	  * with stored dashboards, throwing or replacing according to overwrite.
	  */
	 @Value("${dd.reset.retain-dashboard-name:false}")
	 private boolean retainDashboardName;
	 
	 /**
	  * Its negation is passed as the second argument of createDataSource when importDataSource
	  * creates a new data source.
	  */
	 @Value("${dd.reset.dashboards:false}")
	 private boolean resetDashboards;
	 
	 /**
	  * Fallback owner used during a reset when a dashboard's own owner has no user profile; it is
	  * tried before DEFAULT_DASHBOARD_OWNER.
	  */
	 @Value("${dd.reset.dashboard-owner}")
	 private String dashboardOwner;
    
    
	 @Autowired
	 private IDDUserPreferencesService userPreferenceService;

	@Autowired
	private IApLoginCustomUserDetailsService customUserDetailsService;

    @Autowired
    IApLoginUserProfileService apLoginUserProfileService;

    @Autowired
    IDecryptionService decryptionService;

    @Autowired
	IDashboardService dashboardService;
    
    @Autowired
	private IDDDataSourceService dataSourceService;
    
    @Autowired
   	private IDDReportService reportService;

	@Autowired
	private ILocalizedMessageConverter localizedMessageConverter;

	@Autowired
	private IDDMediaServerConfigurationService mediaServerConfigurationService;


	/**
	 * User id of the preferences record read as the global preferences; its sharedDashboards array
	 * holds the full JSON of every shared or published dashboard, and createUserPreference uses
	 * the record as the template for user records.
	 */
	private static final Long GUEST_USER_ID = -99L;
	/**
	 * Key in the reset accumulator map under which all shared and published dashboards are
	 * collected before being written to the global record.
	 */
	private static final String GUEST_USER_NAME = "guest";
	private static final Long SICK_SERVICE_USER_ID = -2L;
	/**
	 * Principal name placed in the security context, with empty credentials, while resetDashboard
	 * runs.
	 */
	private static final String SICK_SERVICE_USER_NAME = "sickservice";
	/**
	 * Last fallback owner for a reset, tried after the dashboard's own owner and the configured
	 * dashboardOwner.
	 */
	private static final String DEFAULT_DASHBOARD_OWNER = "administrator";
	/**
	 * Jackson mapper shared by all conversions in convertStringToObject.
	 */
	private ObjectMapper mapper = new ObjectMapper();

	@Autowired
	private IDDUserPreferencesRepository userPreferenceRepository;
	@Autowired
	private IApLoginUserProfileRepository userProfileRepository;

    /**
     * Returns an empty string when every file imported cleanly, and otherwise a comma-joined list
     * of localized messages about the files that were skipped. Licence violations stop the import
     * and are returned the same way. The call throws DDDataSourceValidationException when every
     * file fails or when dashboard ids repeat across files. The overwrite and reset flags choose
     * the licence rule and whether existing items are replaced or kept.
     */
    @Override
    public String importDashboard(final MultipartFile[] files, boolean encrypt,boolean overwrite,boolean reset,String locale)
            throws InvalidAttributeValueException, IOException, DDDataSourceException, JSONException, DDReportException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException
    {
    	// Fails before any file is read when the dashboard service reports that its requirements
    	// are not met, with GLOBAL_PREFERENCES_NOT_FOUND as the message key.
    	boolean check = dashboardService.checkRequirements();
    	if (!check) throw new InvalidAttributeValueException("GLOBAL_PREFERENCES_NOT_FOUND");
    	
    	// Error lists collect file names by kind of failure; they feed generateFileFormatErrors
    	// and the check for all files failing below.
    	List<String> invalidFileFormatError = new ArrayList<>();
    	List<String> invalidJsonFileError = new ArrayList<>();
    	List<String> duplicateDashboardError = new ArrayList<>();
    	List<String> invalidLicensingError = new ArrayList<>();
    	// Worker tasks merge the entries of all files into these lists; the order between files
    	// depends on which task finishes first.
    	List<JSONObject> dashboards = new ArrayList<>();
		List<JSONObject> dataSources = new ArrayList<>();
		List<JSONObject> reports = new ArrayList<>();
		List<JSONObject> mediaServers = new ArrayList<>();
		// A new executor is made for each call, with ten core threads, so up to ten files are
		// parsed at the same time.
		ThreadPoolTaskExecutor importTaskExecutor = getTaskExecutor("filesThread-");
		
		
	    for (MultipartFile file : files) {
			// A file is submitted only while the executor queue has room; with the default
			// unbounded queue this holds for every file.
			if(importTaskExecutor.getThreadPoolExecutor().getQueue().remainingCapacity()>0) {
				importTaskExecutor.execute(() -> {
					// Both the declared content type and the .json extension must match; any other
					// file is reported as an unsupported format and is not parsed.
					if(file.getContentType().equalsIgnoreCase("application/json") && file.getOriginalFilename().endsWith(".json")){

						try {
							String content =new String(file.getBytes());
							JSONObject importDashboardsObject =new JSONObject(content);
							String secretKey=null;
							String initialVector=null;
							// A file with encryptionDetails carries its own AES key and IV,
							// encrypted with product keys; without it, secretKey and initialVector
							// stay null and getDecryptedMessage falls back to platform keys.
							if(importDashboardsObject.has("encryptionDetails")) {
								JSONObject encryptionDetails=new JSONObject(decryptionService.decryptTextUsingProductKeys(importDashboardsObject.getString("encryptionDetails")));
								secretKey=encryptionDetails.getString("secretKey");
								initialVector=encryptionDetails.getString("initialVector");
							}
							// The export field of each dashboard is decrypted before the
							// comparison, because duplicate ids are read from inside that export
							// JSON.
							List<JSONObject> decryptedDashboards = decryptAllForDashboards(importDashboardsObject.getJSONArray("dashboards"),secretKey,initialVector);
							// The duplicate check runs only without overwrite, and only once
							// earlier files have added dashboards, so ids repeated within a single
							// file are not compared.
							if(dashboards.size()>0 && !overwrite) {
								validateDuplicateDashboardsinFiles(dashboards,decryptedDashboards,duplicateDashboardError);
							}
							dashboards.addAll(decryptedDashboards);
							
							// The datasources and reports arrays are required and mediaserver is
							// optional; a missing required array throws and the file is recorded
							// as invalid JSON, while dashboards already added from that file stay
							// in the list.
							dataSources.addAll(decryptAll(importDashboardsObject.getJSONArray("datasources"),secretKey,initialVector));
							if(importDashboardsObject.has("mediaserver")) {
								mediaServers.addAll(decryptAll(importDashboardsObject.getJSONArray("mediaserver"),secretKey,initialVector));
							}
							reports.addAll(decryptAll(importDashboardsObject.getJSONArray("reports"),secretKey,initialVector));
						} catch (Exception e) {
							LOG.error(" Exception reading the file {} {}", file.getName(), e);
							invalidJsonFileError.add(file.getOriginalFilename());
						}
					}else{
						LOG.error("Importing dashboard with unsupported file format.{}", file.getOriginalFilename());
						invalidFileFormatError.add(file.getOriginalFilename());
					}
				});
			}
			
		}
		try {  
			// Polls every 100 ms until the completed task count of the executor equals the number
			// of files, which is when every submitted parse task has ended, whether it succeeded
			// or not.
			do {
				Thread.sleep(100);
			}while(importTaskExecutor.getThreadPoolExecutor().getCompletedTaskCount()!=files.length);
        } catch(InterruptedException e) {
			throw new DDDataSourceValidationException("Thread execution error");
		}
		// Licence limits are checked against the merged data sources before anything is written.
		validateDataSourceWithLicense(dataSources,invalidJsonFileError,invalidLicensingError,files,overwrite,reset);
		// Licence errors end the call without importing anything; the returned string also
		// includes any format and JSON errors collected so far.
		if (!invalidLicensingError.isEmpty()) {
			return generateFileFormatErrors(invalidFileFormatError, invalidJsonFileError,invalidLicensingError,locale);
		}

		// Example: with three uploaded files, one in the wrong format and two unreadable, 1 + 2 =
		// 3 and the call throws UNSUPPORTED_FILES; if one of them parses, the import goes ahead
		// and the other two are reported in the returned string.
		if (invalidFileFormatError.size() + invalidJsonFileError.size() == files.length) {
			LOG.error("Unsupported file format exception.");
			throw new DDDataSourceValidationException("UNSUPPORTED_FILES");

		}
		// Only the first duplicate message is put into the exception, although every match was
		// recorded.
		if(duplicateDashboardError.size()>0) {
			LOG.error("Duplicate dahboards present in imported files");
			throw new DDDataSourceValidationException(duplicateDashboardError.get(0));
		}
		// All writes happen here, in one pass over the merged content of every valid file.
		importDashboard(dashboards, dataSources,reports,mediaServers,overwrite,reset,locale);
		return generateFileFormatErrors(invalidFileFormatError, invalidJsonFileError,invalidLicensingError,locale);

    }

	/**
	 * Compares the dashboards collected from earlier files with those of the current file, using
	 * the id inside each decrypted export, case-insensitively. One message is added for each
	 * earlier dashboard whose id appears again. Example: earlier files hold ids A and B and the
	 * current file holds b and C; only B matches, so one message is added.
	 */
	private void validateDuplicateDashboardsinFiles(List<JSONObject> dashboards, List<JSONObject> decryptedDashboards, List<String> duplicateDashboardError) {
		for ( JSONObject existing : dashboards) {
			boolean found=false;
			// Both export strings are parsed again for every comparison, so the cost grows with
			// the product of the two list sizes.
			JSONObject dash = new  JSONObject(existing.getString("export"));
			for ( JSONObject tgtdash : decryptedDashboards) {
				JSONObject currentDash = new  JSONObject(tgtdash.getString("export"));
				if(currentDash.get("id").toString().equalsIgnoreCase(dash.get("id").toString()) ) {
					found=true;
					duplicateDashboardError.add("Duplicate Dashboard \'"+dash.get("id").toString() +" present in imported files. ");
					break;
				}
			}
		}
	}

	/**
	 * Counts distinct data source names and distinct persisted key field names across all files
	 * and compares them with the licensed maxima from the data source service; each limit that is
	 * exceeded adds one message to invalidLicensingError. The rule depends on the mode: a plain
	 * import adds all incoming counts to what is already configured, overwrite adds only names and
	 * keys not yet configured, and reset compares the incoming counts alone.
	 */
	private void validateDataSourceWithLicense(List<JSONObject> dataSources, List<String> invalidJsonFileError,
											   List<String> invalidLicensingError, MultipartFile[] file, boolean overwrite, boolean reset) {
		// HashSets make a repeat across files count once: two files that both hold data source X
		// count as one source.
		HashSet<String> keys = new HashSet<>();
		HashSet<String> sources = new HashSet<>();
		try {
			for(JSONObject datasource : dataSources) {
				String dataSourceName = datasource.getJSONObject("dataSourceValidationObject").get("name").toString();
				sources.add(dataSourceName);
				DataSourceDTO dataSourceDTO = (DataSourceDTO) convertStringToObject(datasource.toString(), DataSourceDTO.class);
				for(PersistFieldDTO key : dataSourceDTO.getPersistDataKeyObject().getDataKey()) {
					keys.add(key.getFieldName());
				}
			}
		} catch (JSONException | JsonProcessingException e) {
			// A JSON error stops the counting at that entry, and its text is added to
			// invalidJsonFileError, where it also counts toward the check in importDashboard for
			// all files failing.
			invalidJsonFileError.add(e.toString());
		}
		try {
			// Plain import example: with a licence for 10 sources and 8 configured, three distinct
			// incoming names give 8 + 3 = 11, which exceeds 10, so the limit message is added even
			// if some of those names already exist.
			if(!overwrite && !reset) {
			if (dataSourceService.getMaxAllowedDataSource() < dataSourceService.getAlreadyConfiguredDataSourceCount()+sources.size())
				invalidLicensingError.add("Data Sources Exceed Licensed Limit");
			if (dataSourceService.getMaxAllowedDataVariablesStored() < dataSourceService.getAlreadyConfiguredDataStoreCount(null)+keys.size())
				invalidLicensingError.add("Data Store Keys Exceed Licensed Limit");
			}else if(overwrite) {
				// In overwrite mode only names not yet configured count as new. Example: limit 10,
				// 8 configured, incoming {A, B, C} with A and B already configured gives 8 + 1 =
				// 9, which is within the limit.
				int existingDataSourceCount = dataSourceService.getAlreadyConfiguredDataSourceCount();
				int existingDataStoreKeysCount = dataSourceService.getAlreadyConfiguredDataStoreCount(null);
				
				List<String> alreadyConfiguredStoreDataKey = new ArrayList<>();
				
				try {
					List<String> alreadyConfiguredDataSources =dataSourceService.listAllDataSourceNames();
					// Stored key names are gathered from every configured data source so that
					// incoming keys already stored are not counted twice; data sources with a null
					// storage field list are skipped.
					List<DataSourceWithStorageFields> dataSourceWithStorageFields =dataSourceService.listAllDataSourceNamesWithStorageFields();
					for(DataSourceWithStorageFields dataSourceStorage : dataSourceWithStorageFields) {
						if(dataSourceStorage.getStorageFields()!=null)
							alreadyConfiguredStoreDataKey.addAll(dataSourceStorage.getStorageFields());
					}

					int newDataSourceCount = (int)sources.stream().filter(s -> !alreadyConfiguredDataSources.contains(s)).count();
					int newStoreDataKeyCount = (int)keys.stream().filter(k -> !alreadyConfiguredStoreDataKey.contains(k)).count();
						
					if (dataSourceService.getMaxAllowedDataSource() < existingDataSourceCount+newDataSourceCount)
						invalidLicensingError.add("Data Sources Exceed Licensed Limit");
					if (dataSourceService.getMaxAllowedDataVariablesStored() < existingDataStoreKeysCount+newStoreDataKeyCount)
						invalidLicensingError.add("Data Store Keys Exceed Licensed Limit");
				} catch (DDDataSourceException e) {
					// If the configured names cannot be listed, both overwrite checks are skipped
					// and no licence error is added.
					LOG.error("Error Datasource exception: ",e);
				}
				
				
			}else if(reset) {
				// A reset replaces the configuration, so only the incoming counts are compared
				// with the limits.
				int dashboardSourceCount = sources.size();
				int dashboardKeysCount = keys.size();
				if (dataSourceService.getMaxAllowedDataSource() < dashboardSourceCount)
					invalidLicensingError.add("Data Sources Exceed Licensed Limit");
				if (dataSourceService.getMaxAllowedDataVariablesStored() < dashboardKeysCount)
					invalidLicensingError.add("Data Store Keys Exceed Licensed Limit");
			}
		} catch(DDDataSourceValidationException e) {
			// A validation error from the service is only logged and leaves invalidLicensingError
			// unchanged, so it does not block the import.
			LOG.error("Error Validating Datasource: ",e);
		}
		
	}

	/**
	 * Imports data sources, reports and media servers before the dashboards, then merges the
	 * dashboards into the logged-in user's preferences and into the global record. With reset, the
	 * user's stored preferences are ignored and replaced by a copy derived from the global
	 * template, and the stored shared list is dropped. Afterwards only the imported dashboards
	 * remain in both lists.
	 */
	private void importDashboard(List<JSONObject> dashboards, List<JSONObject> dataSources, List<JSONObject> reports, List<JSONObject> mediaServer, boolean overwrite, boolean reset, String locale)
			throws InvalidAttributeValueException, DDDataSourceException, DDReportException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException {
    	importDataSource(dataSources,overwrite,locale);
    	importReport(reports,overwrite);
    	importMediaServers(mediaServer,overwrite,locale);
		
		// Imported dashboards become owned by the caller, whatever owner the export carried.
		long loggedInUserId = customUserDetailsService.getLoggedInUserId();
		String loggedInUserName = customUserDetailsService.getLoggedInUserName();
		// Get User Preferences and its String format
		String userPrefStr = userPreferenceService.getPreferences(loggedInUserId).getPreferences();
		// Get Global Preferences
		DDUserPreferencesEntity existingGlobalPreference = userPreferenceRepository.findByUserId(GUEST_USER_ID);
		if(reset) {
			// With isNewRecord false the derived entity is not saved; only its preferences text is
			// used as the starting user JSON.
			DDUserPreferencesEntity resetPreferenceEntity = createUserPreference(existingGlobalPreference,loggedInUserName,loggedInUserId,false);
			userPrefStr = new String( resetPreferenceEntity.getPreferences(), StandardCharsets.UTF_8);
		}
		// updateDashboard writes the new shared list into existingGlobalPreference in memory and
		// returns the user JSON; both are saved just below, the global record first.
		String userPrefs = updateDashboard(dashboards,existingGlobalPreference,userPrefStr,loggedInUserName,overwrite,reset);
		//save guest user preference with edited shared dashboard
		userPreferenceRepository.save(existingGlobalPreference);
		//save tgt user preference
		userPreferenceService.editUserPreference(userPrefs, loggedInUserId);
	}
	
	/**
	 * Builds new shared and user dashboard arrays. Imported dashboards are added first; then,
	 * unless this is a reset, every stored entry that importDashboard left in the on-disk arrays
	 * is added after them. Example: a user list [X, Y] plus an imported Z gives [Z, X, Y], with X
	 * and Y marked inactive. The global entity is changed in place but not saved, and the updated
	 * user JSON is returned for the caller to save.
	 */
	private String updateDashboard(List<JSONObject> importDashboardObjects, DDUserPreferencesEntity existingGlobalPreference, String existingUserPreference, String loggedInUserName, boolean overwrite, boolean isReset)
			throws InvalidAttributeValueException, JSONException {
		String globalPreference = new String(existingGlobalPreference.getPreferences(), StandardCharsets.UTF_8);
		JSONObject globalPrefs = new JSONObject(globalPreference);
		JSONArray onDiskSharedArr = globalPrefs.getJSONArray("sharedDashboards");
		JSONArray onDiskSharedArrNew = new JSONArray();
		
		JSONObject userPrefs = new JSONObject(existingUserPreference);
		JSONArray onDiskDashboards = userPrefs.getJSONArray("dashboards");
		JSONArray onDiskDashboardsNew = new JSONArray();
		
		for(JSONObject dashbordToImport :importDashboardObjects) {
			// Each call may deactivate, rename against or remove entries in the on-disk arrays, so
			// later dashboards in the list see the effects of earlier ones.
			importDashboard(onDiskSharedArrNew,onDiskSharedArr,onDiskDashboardsNew,onDiskDashboards,dashbordToImport,loggedInUserName,true,overwrite,isReset);
		}
		
		//keep existing shared and normal dashboards that were not removed during import
		if(!isReset) {
			for (int j = 0; j < onDiskDashboards.length(); j++) {
				onDiskDashboardsNew.put(onDiskDashboards.getJSONObject(j));
			}
			for (int j = 0; j < onDiskSharedArr.length(); j++) {
				onDiskSharedArrNew.put(onDiskSharedArr.getJSONObject(j));
			}
		}
		// put shared dashboard to global preference json
		globalPrefs.put("sharedDashboards", onDiskSharedArrNew);
		// Only the bytes of the entity are replaced here; saving it is left to the caller.
		existingGlobalPreference.setPreferences(globalPrefs.toString().getBytes(StandardCharsets.UTF_8));
		// put normal dashboard to user preference json
		userPrefs.put("dashboards", onDiskDashboardsNew);

		return userPrefs.toString();

	}

	/**
	 * Adjusts one imported dashboard for the current owner and places it. The full JSON goes to
	 * the new shared array when the dashboard is published or shared. The user's new array gets
	 * either the full JSON, for a private dashboard, or a reference holding the id and the three
	 * flags. Throws InvalidAttributeValueException when the id is already used by another user or,
	 * with retainDashboardName, already stored for this user without overwrite.
	 */
	private void importDashboard(JSONArray onDiskSharedArrNew, JSONArray onDiskSharedArr, JSONArray onDiskDashboardsNew,
			JSONArray onDiskDashboards, JSONObject dashBoardObj, String loggedInUserName,boolean encrypt,  boolean overwrite, boolean isReset) throws InvalidAttributeValueException, JSONException {
		// share-with-all sits on the wrapper object next to the export, not inside the dashboard
		// JSON.
		boolean shareWithAll = dashBoardObj.getBoolean("share-with-all");
		boolean isShared = false;
		JSONObject dash = new JSONObject(dashBoardObj.getString("export"));
		isShared = dash.getBoolean("isShared");
		UUID dashID = UUID.randomUUID();
		// set global flag
		dash.put("isPublished", shareWithAll);
		// Published takes precedence over shared: a dashboard exported as both becomes published
		// only, and its shared users are cleared.
		dash.put("isShared", !shareWithAll && isShared);
		dash.put("owner", loggedInUserName);
		if(!shareWithAll && isShared)
			dash.put("sharedUsers", dash.get("sharedUsers"));
		else 
			dash.put("sharedUsers", new JSONObject());
		dash.put("isActive", true);
		// This reference entry is what the user's list keeps for a shared or published dashboard;
		// its id is replaced below when ids are regenerated.
		JSONObject dashRef = new JSONObject();
		dashRef.put("id", dash.get("id").toString());
		dashRef.put("isPublished", dash.get("isPublished"));
		dashRef.put("isShared", dash.get("isShared"));
		dashRef.put("isActive", dash.get("isActive"));
		// dashboard id
		if (!retainDashboardName) {
			dash.put("id", dashID);
			dashRef.put("id", dashID);
			// widget dashbord id
			for (int k = 0; k < dash.getJSONArray("widgets").length(); k++) {
				JSONObject tempWidget = dash.getJSONArray("widgets").getJSONObject(k);
				tempWidget.put("dashboardId", dashID);
				tempWidget.put("id", UUID.randomUUID());
			}
		}
		
		// Runs after any id regeneration, so with fresh UUIDs the new id is checked; the dashboard
		// lists of other users, including their reference entries, are searched.
		if(checkDashboardExists(loggedInUserName,dash.get("id").toString())) {
			throw new InvalidAttributeValueException("The Dashboard \'" + dash.get("name").toString()	+"\' - "+ dash.get("id").toString() + " already exists ");
		}

		// check name already exist
		if(!isReset) {
			boolean nameExist = false;
			int sharedArrayIndex = -1;
			// With retained ids, a clash with any shared dashboard is refused here, whether or not
			// overwrite is set.
			for(int m = 0; m<onDiskSharedArr.length();m++) {
				JSONObject tempDash = onDiskSharedArr.getJSONObject(m);
				if(retainDashboardName && tempDash.get("id").toString().equalsIgnoreCase(dash.get("id").toString())){
					throw new InvalidAttributeValueException("The Dashboard '" + tempDash.get("name").toString()	+"' - "+ tempDash.get("id").toString() + " already exists");
				}
			}
			for (int j = 0; j < onDiskDashboards.length(); j++) {
				JSONObject tempDash = onDiskDashboards.getJSONObject(j);
				// For a shared or published entry the user list holds only a reference, so the
				// full entry is looked up in the shared array to read its name and to deactivate
				// it; sharedArrayIndex records its position for removal.
				if(tempDash.getBoolean("isPublished") || tempDash.getBoolean("isShared")) {
					for(int k = 0;k<onDiskSharedArr.length(); k++) {
						if(onDiskSharedArr.getJSONObject(k).get("id").toString().equalsIgnoreCase(tempDash.get("id").toString())  ) {
							tempDash = onDiskSharedArr.getJSONObject(k);
							sharedArrayIndex = k;
							break;
						}
					}
				}
				// Every stored dashboard is made inactive, so the imported one, set active above,
				// becomes the active dashboard.
				tempDash.put("isActive", false);
				if (!nameExist
						&& tempDash.get("name").toString().equalsIgnoreCase(dash.get("name").toString())) {
					nameExist = true;
				}
				// With overwrite, a matching retained id removes the stored entry so that the
				// imported copy replaces it; for a shared entry it is also removed from the shared
				// array.
				if(retainDashboardName && tempDash.get("id").toString().equalsIgnoreCase(dash.get("id").toString())){
					if(!overwrite) {
						throw new InvalidAttributeValueException("The Dashboard \'" + tempDash.get("name").toString()	+"\' - "+ tempDash.get("id").toString() + " already exists");
					}else {
						if(!tempDash.getBoolean("isPublished") && !tempDash.getBoolean("isShared")) {
							onDiskDashboards.remove(j);
						}else {
							onDiskSharedArr.remove(sharedArrayIndex);
							onDiskDashboards.remove(j);
						}	
					}
				}
			}
			if (nameExist)
				dash.put("name", dash.get("name") + " "+"(import)");
			
		}
		// if dashboard is shared it will be pushed into Shared Arr else in user arr
		if (shareWithAll || isShared)
			onDiskSharedArrNew.put(dash);
		// A private dashboard is stored in full in the user's list; a shared or published one
		// appears there only as its reference entry.
		onDiskDashboardsNew.put(!shareWithAll && !isShared ? dash : dashRef);
	}

	/**
	 * Creates each report whose name is not yet known and, with overwrite, updates each existing
	 * one; without overwrite, existing reports are left unchanged. Only an explicit FALSE from
	 * reportExists leads to creation, so a null answer is handled as an existing report. A failure
	 * for one report is logged and the loop moves on to the next.
	 */
	private void importReport(List<JSONObject> importReportObject, boolean overwrite) throws JsonProcessingException, DDReportException {
		for(JSONObject reportObject : importReportObject) {
			String reportName = reportObject.get("name").toString();
			try {
				if (Boolean.FALSE.equals(reportService.reportExists(reportName))) {
					ReportDTO reportDTO = (ReportDTO) convertStringToObject(reportObject.toString(), ReportDTO.class);
					if(reportService.createReport(reportDTO)) 
						LOG.info("Report Created Successfully {}",reportName);
					else
						LOG.info("Report Creation failed {}",reportName);
				}else if(overwrite) {
					ReportDTO reportDTO = (ReportDTO) convertStringToObject(reportObject.toString(), ReportDTO.class);
					reportService.updateReport(reportDTO);
					LOG.info("Report already exist and it's updated with new report configuration {}",reportName);
				}
			} catch (JsonProcessingException | DDReportException e) {
				LOG.error("Report import failed {}",reportName);
			}
		}
	}

	/**
	 * Follows the same create-or-update rule as importReport, keyed by the name inside
	 * dataSourceValidationObject. Each DTO passes through detectAndFixRDKExports before it is
	 * stored, so legacy exports are migrated on both paths. Creation passes en_US as its locale
	 * argument, while updates use the caller's locale.
	 */
	private void importDataSource(List<JSONObject> importDataSourceObjects,boolean overwrite, String locale) throws DDDataSourceException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException {
		for(JSONObject dataSourceObject : importDataSourceObjects) {
			// The name is read outside the try, so an entry without dataSourceValidationObject
			// throws out of the whole loop.
			String dataSourceName = dataSourceObject.getJSONObject("dataSourceValidationObject").get("name").toString();
			try {
				if (Boolean.FALSE.equals(dataSourceService.datasourceExists(dataSourceName))) {
					DataSourceDTO dataSourceDTO = (DataSourceDTO) convertStringToObject(dataSourceObject.toString(), DataSourceDTO.class);
					this.detectAndFixRDKExports(dataSourceDTO);
					// The second argument is the negation of the dd.reset.dashboards property.
					if(dataSourceService.createDataSource(dataSourceDTO,!resetDashboards, "en_US", true)) {
						LOG.info("Datasource Created Successfully {}",dataSourceName);
					}else
						LOG.info("Datasource Creation failed {}",dataSourceName);
				}else if(overwrite){
					DataSourceDTO dataSourceDTO = (DataSourceDTO) convertStringToObject(dataSourceObject.toString(), DataSourceDTO.class);
					this.detectAndFixRDKExports(dataSourceDTO);	
					dataSourceService.updateDataSource(dataSourceDTO,locale);
					LOG.info("Datasource already exist and it's updated with new datasource configuration {}",dataSourceName);
				}
			} catch (JsonProcessingException | DDDataSourceException e) {
				LOG.error("Datasource import failed {}",dataSourceName);
			}
		}
	}
	
	/**
	 * Detecting and fixing the instance that is generated by old export method that is not backward compatible:
	 * sets the polling frequency and the per-key type fields.
	 */
	private void detectAndFixRDKExports(DataSourceDTO datasource) {
		// Only exports that checkIfLegacyRDKDataSource recognises are changed; all others are left
		// as they are.
		if (this.checkIfLegacyRDKDataSource(datasource)) {
			LOG.warn("Importing a datasource export conforming to legacy RDK export, i.e. an export from FA 0.5 DD. Trying to migrate the DTO");
			LOG.info("Datasource Definition before change {}",datasource);
			LOG.info("Processing Data Source with Name {}",datasource.getDataSourceValidationObject().getName());
			LOG.info("Setting Polling frequency to 1 second");
			datasource.getPersistDataKeyObject().setPollingFrequencyInMilliseconds(1000);
			
			final String type = "DATA";
			// Example: a polling method of onlyChanges, in any case, sets storeOnlyChanges to true
			// and the action STORE_CHANGE on every key; any other method sets false and a null
			// action.
			boolean storeChanges = datasource.getPersistDataKeyObject().getPollingMethod().equalsIgnoreCase("onlyChanges");
			VariableAction variableAction = null;
			if (storeChanges) {
				variableAction = VariableAction.STORE_CHANGE;
			} 
			// Every key gets the data source's own name as its subtype and the fixed type DATA.
			final String subType = datasource.getDataSourceValidationObject().getName();
			
			LOG.info("Found {} persist key value pairs",datasource.getPersistDataKeyObject().getDataKey().size());
			for (PersistFieldDTO entry: datasource.getPersistDataKeyObject().getDataKey()) {
				entry.setIsSubTypeValuePath(false);
				LOG.info("Setting IsSubTypeValuePath as false");
				entry.setIsTypeValuePath(false);
				LOG.info("Setting IsTypeValuePath as false");
				entry.setStoreOnlyChanges(storeChanges);
				LOG.info("Setting StoreOnlyChanges as {}",storeChanges);
				entry.setVariableAction(variableAction);
				LOG.info("Setting VariableAction as {}",variableAction);
				entry.setTypeValue(type);
				LOG.info("Setting TypeValue as {}",type);
				entry.setSubTypeValue(subType);
				LOG.info("Setting SubTypeValue as {}",subType);
				entry.setStoreOnlyPositiveIncrements(false);
			}
			LOG.info("Datasource Definition after change {}",datasource);
		}
		
		
	}

	/**
	 * @return True if the datasource persists keys but has no polling frequency and none of its keys
	 * has the type fields set, False otherwise
	 */
	private boolean checkIfLegacyRDKDataSource(DataSourceDTO datasource) {
		// Also requires persistence to be enabled, a validation object to be present and a polling
		// method to be set.
		boolean rdkExport = datasource!=null 
				&& datasource.getDataSourceValidationObject()!=null 
				&& datasource.getIsPersistEnabled()!=null  && datasource.getIsPersistEnabled() 
				&& datasource.getPersistDataKeyObject()!=null 
				&& datasource.getPersistDataKeyObject().getDataKey()!=null
				&& !datasource.getPersistDataKeyObject().getDataKey().isEmpty()
				&& datasource.getPersistDataKeyObject().getPollingFrequencyInMilliseconds()==null
				&& datasource.getPersistDataKeyObject().getPollingMethod()!=null;
		
		// One key that carries any of these newer fields marks the export as current, even when
		// every other condition held.
		for (PersistFieldDTO entry: datasource.getPersistDataKeyObject().getDataKey()) {
			if(entry.getIsSubTypeValuePath()!=null ||
					entry.getIsTypeValuePath()!=null ||
					entry.getTypeValue()!=null ||
					entry.getSubTypeValue()!=null ||
					entry.getStoreOnlyChanges()!=null) {
				rdkExport=false;
				break;
			}
		}
		
		return rdkExport ;
	}
	  
	/**
	 * Runs the reset import on content read from the folder. Data sources, reports and media
	 * servers are imported with overwrite on, every user's preferences are rebuilt from the global
	 * template, and each dashboard is then placed under its exported owner. userDashboards
	 * accumulates one JSON array per owner, plus the guest key for shared dashboards. Each
	 * updateDashboard call writes the whole accumulated array, so after the last call each record
	 * holds every dashboard imported for it.
	 */
	private void resetDashboard(Map<String,List<JSONObject>> dashboardMap, List<JSONObject> dataSources, List<JSONObject> reports, List<JSONObject> mediaServers, String locale) throws DDDataSourceException, DDReportException, InvalidAttributeValueException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException {
    	importDataSource(dataSources, true, locale);
    	importReport(reports,true);
    	importMediaServers(mediaServers,true,locale);
		Map<String, JSONArray> userDashboards = new HashMap<>();//key = usr, value = dashboard
		userDashboards.put(GUEST_USER_NAME, new JSONArray());
		// Get Global Preferences
		DDUserPreferencesEntity existingGlobalPreference = userPreferenceRepository.findByUserId(GUEST_USER_ID);
		// reset userpreferences
		List<DDUserPreferencesEntity> userPreferencesEntities = userPreferenceRepository.findAllUserPreferences();
		// Users whose profile no longer exists keep their stored preferences unchanged.
		for (DDUserPreferencesEntity preferencesEntity : userPreferencesEntities) {
			ApLoginUserProfileEntity  userProfileEntity = userProfileRepository.findByUserId(preferencesEntity.getUserId());
			if (userProfileEntity!=null ) {

				// Built with isNewRecord false, so only the derived bytes are taken; they are
				// saved through the existing entity.
				preferencesEntity.setPreferences(createUserPreference(existingGlobalPreference,
						userProfileEntity.getUsername(), preferencesEntity.getUserId(), false).getPreferences());
				userPreferenceRepository.save(preferencesEntity);
			}
		}
		for(Map.Entry<String, List<JSONObject>> entry :dashboardMap.entrySet()) {
			
			for(JSONObject dashbordToImport :entry.getValue()) {
				// The owner is resolved from the export's owner, then from the configured
				// dashboardOwner, then from the administrator user. Example: an owner without a
				// profile and a configured owner that exists place the dashboard with the
				// configured owner.
				String owner = dashbordToImport.get("owner").toString();
				ApLoginUserProfileEntity  userProfile = userProfileRepository.findByUsername(owner);
				if(userProfile==null) {
					userProfile = userProfileRepository.findByUsername(dashboardOwner);	
				}
				if(userProfile==null) {
					userProfile = userProfileRepository.findByUsername(DEFAULT_DASHBOARD_OWNER);	
				}
				long loggedInUserId =0;
				String dashboardowner =null;
				if(userProfile !=null) {
					loggedInUserId = userProfile.getId();
					dashboardowner = userProfile.getUsername();
				}
				if(userProfile==null) {
					LOG.error("user not found owner {}| default_owner {}| dashboardOwner {}",owner,DEFAULT_DASHBOARD_OWNER,dashboardOwner);
					throw new InvalidAttributeValueException("user not found owner "+ owner+" | "+ DEFAULT_DASHBOARD_OWNER+" | "+ dashboardOwner);
				}
				// Both records are read again for every dashboard, because the previous
				// updateDashboard call saved new versions of them.
				DDUserPreferencesEntity existingUserPreferences = userPreferenceRepository.findByUserId(loggedInUserId);
				existingGlobalPreference = userPreferenceRepository.findByUserId(GUEST_USER_ID);
				if(!userDashboards.containsKey(dashboardowner))
					userDashboards.put(dashboardowner, new JSONArray());
				
				//create user preference
				if(existingUserPreferences==null ) {
					DDUserPreferencesEntity newlyCreatedPrefrence = createUserPreference(existingGlobalPreference, dashboardowner,loggedInUserId,true);
					if(newlyCreatedPrefrence==null) {
						LOG.error("Not able to create userprefrence for the user {}",dashboardowner);
						throw new InvalidAttributeValueException("Not able to create userprefrence for the user "+ dashboardowner);
					}
					else {
						existingUserPreferences = newlyCreatedPrefrence;
					}
				}
				updateDashboard(dashbordToImport,existingGlobalPreference,new String(existingGlobalPreference.getPreferences(), StandardCharsets.UTF_8),existingUserPreferences,new String(existingUserPreferences.getPreferences(), StandardCharsets.UTF_8),dashboardowner,isEncrypted,true,userDashboards);
				
			}
		}
		
    }	
	
	/**
	 * Places one dashboard and saves both preference records itself. With isReset, the new arrays
	 * are the accumulators from userDashboards, so entries from earlier calls are kept, and stored
	 * entries are neither checked nor added again. Whether to overwrite comes from the dashboard's
	 * own overwrite field rather than from a parameter.
	 */
	private void updateDashboard(JSONObject dashboardObj,DDUserPreferencesEntity existingGlobalPreference, String existingGlobalPrefs, DDUserPreferencesEntity existingUserPreferences,String existingUserPrefs,String loggedInUserName,boolean isEncrypted,boolean isReset, Map<String, JSONArray> userDashboards) throws InvalidAttributeValueException, JSONException {		
		// for reset operation the guest user array collects all the shared dashboards
		
		JSONObject globalPrefs = new JSONObject(existingGlobalPrefs);
		JSONArray onDiskSharedArr = globalPrefs.getJSONArray("sharedDashboards");
		JSONArray onDiskSharedArrNew = isReset? userDashboards.get(GUEST_USER_NAME):new JSONArray();
		
		JSONObject userPrefs = new JSONObject(existingUserPrefs);
		JSONArray onDiskDashboards = userPrefs.getJSONArray("dashboards");
		JSONArray onDiskDashboardsNew = isReset? userDashboards.get(loggedInUserName):new JSONArray(); // for reset the array collected for this user
		boolean shareWithAll = dashboardObj.getBoolean("share-with-all");
		// Read with getBoolean, so the wrapper must carry an overwrite field or a JSONException is
		// thrown.
		boolean overwrite = dashboardObj.getBoolean("overwrite");
		boolean isShared = false;
		JSONObject dash = new JSONObject(dashboardObj.getString("export"));
		isShared = dash.getBoolean("isShared");
		UUID dashID = UUID.randomUUID();
		// set global flag
		dash.put("isPublished", shareWithAll);
		dash.put("isShared", !shareWithAll && isShared);
		dash.put("owner", loggedInUserName);
		// Shared users without a profile are dropped; if none remain, the dashboard stops being
		// shared and is stored in full in the owner's list. Example: sharedUsers {a, b} with only
		// a known keeps {a}, and isShared stays true.
		if(!shareWithAll && isShared) {
			//filter non existing user for reset 
			JSONObject obj = dash.getJSONObject("sharedUsers"); 
			Set<String> keys = obj.keySet();
			JSONObject sharedUsersObj = new JSONObject();
			for (String usr : keys) {
				//check if exist
				if(userProfileRepository.findByUsername(usr)!=null)
					sharedUsersObj.put(usr, obj.get(usr));
				else
					LOG.error("Shared User Not found {}",usr);
			}
			dash.put("sharedUsers", sharedUsersObj);
			isShared = !sharedUsersObj.keySet().isEmpty();
			dash.put("isShared",isShared);
		}
		else 
			dash.put("sharedUsers", new JSONObject());
		
		
		dash.put("isActive", true);
		// Built after the shared users are filtered, so the reference carries the final isShared
		// flag.
		JSONObject dashRef = new JSONObject();
		dashRef.put("id", dash.get("id").toString());
		dashRef.put("isPublished", dash.get("isPublished"));
		dashRef.put("isShared", dash.get("isShared"));
		dashRef.put("isActive", dash.get("isActive"));
		// dashboard id
		if (!retainDashboardName) {
			dash.put("id", dashID);
			dashRef.put("id", dashID);
			// widget dashbord id
			for (int k = 0; k < dash.getJSONArray("widgets").length(); k++) {
				JSONObject tempWidget = dash.getJSONArray("widgets").getJSONObject(k);
				tempWidget.put("dashboardId", dashID);
				tempWidget.put("id", UUID.randomUUID());
			}
		}
		
		// The checks mirror importDashboard with two differences: a retained id found in the
		// shared array is refused only without overwrite, and the (import) suffix is added only
		// without overwrite.
		if(!isReset) {
			boolean nameExist = false;
			int sharedArrayIndex = -1;
			for (int j = 0; j < onDiskDashboards.length(); j++) {
				JSONObject tempDash = onDiskDashboards.getJSONObject(j);
				if(tempDash.getBoolean("isPublished") || tempDash.getBoolean("isShared")) {
					for(int k = 0;k<onDiskSharedArr.length(); k++) {
						if(onDiskSharedArr.getJSONObject(k).get("id").toString().equalsIgnoreCase(tempDash.get("id").toString())  ) {
							tempDash = onDiskSharedArr.getJSONObject(k);
							sharedArrayIndex = k;
							break;
						}
					}
				}
				tempDash.put("isActive", false);
				if (!nameExist
						&& tempDash.get("name").toString().equalsIgnoreCase(dash.get("name").toString())) {
					nameExist = true;
				}
				if(retainDashboardName && tempDash.get("id").toString().equalsIgnoreCase(dash.get("id").toString())){
					if(!overwrite) {
						throw new InvalidAttributeValueException("The Dashboard \'" + tempDash.get("name").toString()	+"\' - "+ tempDash.get("id").toString() + " already exists");
					}else {
						if(!tempDash.getBoolean("isPublished") && !tempDash.getBoolean("isShared")) {
							onDiskDashboards.remove(j);
						}else {
							onDiskSharedArr.remove(sharedArrayIndex);
							onDiskDashboards.remove(j);
						}	
					}
				}
			}
			
			for(int k = 0; k<onDiskSharedArr.length();k++) {
				JSONObject tempDash = onDiskSharedArr.getJSONObject(k);
				if(retainDashboardName && !overwrite && tempDash.get("id").toString().equalsIgnoreCase(dash.get("id").toString())){
					throw new InvalidAttributeValueException("The Dashboard \'" + tempDash.get("name").toString()	+"\' - "+ tempDash.get("id").toString() + " already exists");
				}
			}
			// set name
			if (nameExist && !overwrite)
				dash.put("name", dash.get("name") + " "+"(import)");
			
		}
		// if dashboard is shared it will be pushed into Shared Arr else in user arr
		if (shareWithAll || isShared)
			onDiskSharedArrNew.put(dash);
		onDiskDashboardsNew.put(!shareWithAll && !isShared ? dash : dashRef);
		
		
		// Stored entries are added after the imported one and keep their order; a reset skips this
		// because the accumulators already hold everything for the record.
		if(!isReset) {
			//keep existing shared and normal dashboards that were not removed during import
			for (int j = 0; j < onDiskDashboards.length(); j++) {
				onDiskDashboardsNew.put(onDiskDashboards.getJSONObject(j));
			}
			for (int j = 0; j < onDiskSharedArr.length(); j++) {
				onDiskSharedArrNew.put(onDiskSharedArr.getJSONObject(j));
			}
		}
		// put shared dashboard to global preference json
		globalPrefs.put("sharedDashboards", onDiskSharedArrNew);
		existingGlobalPreference.setPreferences(globalPrefs.toString().getBytes(StandardCharsets.UTF_8));
		// put normal dashboard to user preference json
		userPrefs.put("dashboards", onDiskDashboardsNew);
		// Unlike the list-based updateDashboard, this method writes both entities and saves them,
		// the global record first.
		existingUserPreferences.setPreferences(userPrefs.toString().getBytes(StandardCharsets.UTF_8));
		//save guest user preference with edited shared dashboard
		userPreferenceRepository.save(existingGlobalPreference);
		//save tgt user preference
		userPreferenceRepository.save(existingUserPreferences);
	}
	

	
	/**
	 * Entry point for a reset: reads every .json file in importFolder, merges their content,
	 * passes it to the map-based resetDashboard and then renames the processed files. Returns
	 * false when the folder is empty or missing, or when any step throws; the error is logged, not
	 * rethrown.
	 */
	@Override
	@SuppressWarnings("resource")
	public boolean resetDashboard(String locale) throws InvalidAttributeValueException, IOException, JSONException, DDDataSourceException, DDReportException {
		File[] files = getFilesInFolder(importFolder);
		if(files==null || files.length ==0) {
			LOG.warn("resetDashboard called, but file is not present in the importFolder {}", importFolder);
			return false;
		}
		// Sets the service user as the principal with empty credentials so that the services
		// called below see an authenticated context; it is cleared once the reset succeeds.
		SecurityContextHolder.getContext().setAuthentication(new UsernamePasswordAuthenticationToken(SICK_SERVICE_USER_NAME, ""));
		// Only files whose content was read in full are renamed; files that failed stay as .json
		// and are read again on the next reset.
		ConcurrentMap<String, File> filesToRename = new ConcurrentHashMap<>();

		Map<String,List<JSONObject>> dashboards = new HashMap<>();
    	List<JSONObject> dataSources = new ArrayList<>();
    	List<JSONObject> reports = new ArrayList<>();
    	List<JSONObject> mediaServers = new ArrayList<>();
    	ThreadPoolTaskExecutor importTaskExecutor = getTaskExecutor("filesThread-");
		// One count per file; every path, including a file that could not be submitted, counts
		// down, so await returns once each file is done or skipped.
		CountDownLatch latch = new CountDownLatch(files.length);
		try {
			for(File file: files) {
				if(importTaskExecutor.getThreadPoolExecutor().getQueue().remainingCapacity()>0) {
					importTaskExecutor.execute(() -> {
						try {
							String content = new String(Files.readAllBytes(Paths.get(file.toURI())));
							JSONObject importDashboardsObject =new JSONObject(content);
							String secretKey=null;
							String initialVector=null;
							if(importDashboardsObject.has("encryptionDetails")) {
								JSONObject encryptionDetails=new JSONObject(decryptionService.decryptTextUsingProductKeys(importDashboardsObject.getString("encryptionDetails")));
								secretKey=encryptionDetails.getString("secretKey");
								initialVector=encryptionDetails.getString("initialVector");
							}
							
							// Dashboards are keyed by the file's export_id, so when two files
							// share an export_id only one of their dashboard lists is kept.
							dashboards.put(importDashboardsObject.getString("export_id"),decryptAllForDashboards(importDashboardsObject.getJSONArray("dashboards"),secretKey,initialVector));
							dataSources.addAll(decryptAll(importDashboardsObject.getJSONArray("datasources"),secretKey,initialVector));
							if(importDashboardsObject.has("mediaserver")) {
								mediaServers.addAll(decryptAll(importDashboardsObject.getJSONArray("mediaserver"),secretKey,initialVector));
							}
							reports.addAll(decryptAll(importDashboardsObject.getJSONArray("reports"),secretKey,initialVector));
							filesToRename.put(file.getName(), file);
						} catch (Exception e) {
							LOG.error("Exception reading the file {} {}", file.getName(), e);
						} finally {
							latch.countDown();
						}
					});
				}else {
					LOG.warn("Thread pool is full, unable to process file {}",file.getName());
					latch.countDown();
				}				
			}
			latch.await();
			resetDashboard(dashboards,dataSources,reports,mediaServers,locale);
			SecurityContextHolder.getContext().setAuthentication(null);
			for(File file : filesToRename.values()){
				// Example: reset.json becomes reset.json_<epoch millis>.done, which the .json
				// filter of getFilesInFolder no longer matches.
				File doneFile = new File(file.getAbsolutePath() + "_" + Instant.now().toEpochMilli() + ".done");
				boolean result  = file.renameTo(doneFile);
				if(result)	
					LOG.info("File renamed successfully {}", doneFile.getName());
				else
					LOG.error("Failed to rename file {}", file.getName());
			}
			return true;
		}catch(Exception e) {
			LOG.error("resetDashboard failed",e);
		}		
		return false;
	}
    
    /**
     * File.listFiles returns null when the path is not a readable directory, and resetDashboard
     * treats that the same as an empty folder; the suffix match is case-sensitive.
     */
    private File[] getFilesInFolder(String path) {
        final File directoryPath = new File(path);
        return directoryPath.listFiles((File dir, String name) -> name.endsWith(".json"));
    }
	
	/**
	 * Jackson conversion used for data source, report and media server DTOs. Parse errors are
	 * caught as IOException, logged, and return null instead of throwing, so callers receive null
	 * for entries that cannot be mapped.
	 */
	private Object convertStringToObject(String datasourceJson,  Class clazz) throws JsonProcessingException {
		LOG.debug("Converting DataSourceDTO to JSON string");
		Object datasource = null;
		try {
			datasource = mapper.readValue(datasourceJson, clazz);
		} catch (IOException e) {
			LOG.error("Exception while reading JSON");
		}
		LOG.debug("{} got converted to {}", datasourceJson, datasource);
		return datasource;
	}

	/**
	 * Derives a user preferences entity from the global record. sharedDashboards, widgets and tabs
	 * are removed, and the first template dashboard gets this user as owner and a new random id.
	 * Returns null when the global record is missing or blank, or has no dashboards array. With
	 * isNewRecord the entity is saved and the repository's result is returned; otherwise it is
	 * returned unsaved.
	 */
	private DDUserPreferencesEntity createUserPreference(DDUserPreferencesEntity globalPreference,String loggedInUserName,long loggedInUserId, boolean isNewRecord) {
		String globalPrefsJSONString = null;
		JSONObject globalPrefsJSONObj = null;
		if ( globalPreference != null && globalPreference.getPreferences()!=null
				&& !new String(globalPreference.getPreferences(), StandardCharsets.UTF_8) .trim().isEmpty()) {
			globalPrefsJSONString = new String(globalPreference.getPreferences(),
					StandardCharsets.UTF_8);
			globalPrefsJSONObj = new JSONObject(globalPrefsJSONString);
			
			// verify dashboard array is exists on the global preference object
			if (globalPrefsJSONObj.isNull("dashboards"))
				return null;
			// Clean sharedDashboards from global pref
			if(!globalPrefsJSONObj.isNull("sharedDashboards"))
			globalPrefsJSONObj.remove("sharedDashboards");

			// Clean global widgets from global pref
			if(!globalPrefsJSONObj.isNull("widgets"))
			globalPrefsJSONObj.remove("widgets");
			
			if(!globalPrefsJSONObj.isNull("tabs"))
			globalPrefsJSONObj.remove("tabs");

			// An empty dashboards array is kept as it is; only the first entry is personalised,
			// and later entries keep their template owner and id.
			if (globalPrefsJSONObj.getJSONArray("dashboards").length() > 0) {
				globalPrefsJSONObj.getJSONArray("dashboards").getJSONObject(0).put("owner", loggedInUserName);
				globalPrefsJSONObj.getJSONArray("dashboards").getJSONObject(0).put("id", UUID.randomUUID());
			}

			DDUserPreferencesEntity preference = new DDUserPreferencesEntity();
			preference.setUserId(loggedInUserId);
			preference.setCreatedBy(loggedInUserName);
			preference.setPreferences(globalPrefsJSONObj.toString().getBytes(StandardCharsets.UTF_8));
			if(isNewRecord)
				return userPreferenceRepository.save(preference);
			else 
				return preference;
		}else
			return null;
		
	}
	/**
	 * Builds up to three localized messages, one for each non-empty list, each listing its entries
	 * separated by commas, and joins the messages with commas; returns an empty string when all
	 * three lists are empty.
	 */
	private String generateFileFormatErrors(List<String> invalidFileFormat, List<String> invalidJsonFile,List<String> licenseRestricted, String locale) {
		List<String> errors = new ArrayList<>();
		if (!invalidFileFormat.isEmpty())
			errors.add(localizedMessageConverter.getLocalizedMessage(locale, "UNSUPPORTED_FILE_FORMAT_EXCEPTION",
					new Object[] { String.join(", ", invalidFileFormat) }));
		if (!invalidJsonFile.isEmpty())
			errors.add(localizedMessageConverter.getLocalizedMessage(locale, "INVALID_JSON_FILE",
					new Object[] { String.join(", ", invalidJsonFile) }));
		if (!licenseRestricted.isEmpty())
			errors.add(localizedMessageConverter.getLocalizedMessage(locale, "INVALID_DATASOURCE_LICENSE",
					new Object[] { String.join(", ", licenseRestricted) }));
		return String.join(", ", errors);
	}
	/**
	 * Follows the same create-or-update rule as importReport, keyed by the media server name, and
	 * each DTO is flagged as part of a project import before the service call. A null result from
	 * creation is only logged. Failures for a single server, including a trusted licence error,
	 * are logged and skipped.
	 */
	private void importMediaServers(List<JSONObject> importMediaServerObjects, boolean overwrite, String locale) throws JsonProcessingException, MediaServerConfigurationException, DDDataSourceException {
		for(JSONObject mediaServerObject : importMediaServerObjects) {
			String mediaServerName = mediaServerObject.get("name").toString();
			try {
				if (Boolean.FALSE.equals(mediaServerConfigurationService.mediaServerRecordExists(mediaServerName))) {
					MediaServerDTO mediaServerDTO = (MediaServerDTO) convertStringToObject(mediaServerObject.toString(), MediaServerDTO.class);
					mediaServerDTO.setImportProject(Boolean.TRUE);
					if(mediaServerConfigurationService.createMediaServerConfiguration(mediaServerDTO, locale)!=null) { 
						LOG.info("Media Server configuration Created Successfully {}",mediaServerName);
					} else {
						LOG.info("Media Server configuration {}",mediaServerName);
					}
				}else if(overwrite){
					MediaServerDTO mediaServerDTO = (MediaServerDTO) convertStringToObject(mediaServerObject.toString(), MediaServerDTO.class);
					mediaServerDTO.setImportProject(Boolean.TRUE);
					mediaServerConfigurationService.updateMediaServerConfiguration(mediaServerDTO,mediaServerName,locale);
					LOG.info("Media Server configuration already exist and it's updated with new configuration {}",mediaServerName);
				}
			} catch (JsonProcessingException | MediaServerConfigurationException | MediaServerTrustedLicenseException e) {
				LOG.error("Mediaserver import failed {}",mediaServerName);
			}
		}
	}
	/**
	 * Each call creates and starts a separate pool with ten core threads; with Spring's default
	 * unbounded queue, tasks beyond ten wait in the queue instead of starting more threads.
	 */
	private ThreadPoolTaskExecutor getTaskExecutor(String threadPrefix) {
		ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
		executor.setCorePoolSize(10);
		executor.setThreadNamePrefix(threadPrefix);
        executor.initialize();
        return executor;
	}
	
	/**
	 * Decrypts every element of the array in parallel and parses each as JSON. Completion is found
	 * by polling the completed task count every 100 ms until it equals the array length, so an
	 * empty array returns an empty list after one sleep. Results are added as tasks finish, so
	 * their order can differ from the array order.
	 */
	private List<JSONObject> decryptAll(JSONArray jsonArray,String secretKey,String initialVector) throws InterruptedException {
		ThreadPoolTaskExecutor decryptionExecutor=getTaskExecutor("decryptionExecutor-");
		List<JSONObject> jsonList = Collections.synchronizedList(new ArrayList<>()); // filled by the pool's threads
		for(int i=0;i<jsonArray.length();i++) {
			String cipherText= jsonArray.get(i).toString();
			decryptionExecutor.execute(() -> jsonList.add(getDecryptedMessage(cipherText, secretKey, initialVector)));
		}
		do {
			Thread.sleep(100);
		}while(decryptionExecutor.getThreadPoolExecutor().getCompletedTaskCount()!=jsonArray.length());
		return jsonList;
	}
	
	/**
	 * Decrypts only the export field of each dashboard wrapper, so share-with-all and overwrite
	 * stay readable, and stores the plaintext back into the same wrapper object. A task that
	 * throws still counts as completed, so a dashboard whose export cannot be decrypted or parsed
	 * is left out of the result and does not hold up the wait.
	 */
	private List<JSONObject> decryptAllForDashboards(JSONArray jsonArray,String secretKey,String initialVector) throws InterruptedException {
		ThreadPoolTaskExecutor decryptionExecutor=getTaskExecutor("decryptionExecutor-");
		List<JSONObject> jsonList = Collections.synchronizedList(new ArrayList<>()); // filled by the pool's threads
		for(int i=0;i<jsonArray.length();i++) {
			JSONObject jsonObj = jsonArray.getJSONObject(i);
			decryptionExecutor.execute(() -> {
				String export = getDecryptedMessage(jsonObj.get("export").toString(), secretKey, initialVector).toString();
				// ensures the decrypted export is valid JSON
				new JSONObject(export);
				jsonObj.put("export", export);
				jsonList.add(jsonObj);
			});
		}
		do {
			Thread.sleep(100);
		}while(decryptionExecutor.getThreadPoolExecutor().getCompletedTaskCount()!=jsonArray.length());
		return jsonList;
	}
	
	/**
	 * Uses the file's AES key and IV when both are present, and platform keys otherwise. If
	 * decryption or parsing fails, the input is parsed as plain JSON, which lets unencrypted
	 * exports load; if that also fails, the JSONException reaches the caller.
	 */
	private JSONObject getDecryptedMessage(String cipherText,String secretKey,String initialVector) {
		try {
			if (ObjectUtils.isEmpty(secretKey) || ObjectUtils.isEmpty(initialVector))
				return new JSONObject(decryptionService.decryptTextUsingPlatformKeys(cipherText));
			else
				return new JSONObject(decryptionService.decryptTextUsingAES(cipherText, secretKey, initialVector));
		} catch (Exception e) {
			LOG.error(" content decryption is failed may be it is not a encrypted");
			return new JSONObject(cipherText);
		}
	}
	
	/**
	 * Searches the stored dashboard lists of every user other than currentUser for an id that
	 * matches, ignoring case; preference records without a user profile are skipped. Each record
	 * that is searched must have a dashboards array, or a JSONException is thrown.
	 */
	private boolean checkDashboardExists(String currentUser, String dashboardID) {
		List<DDUserPreferencesEntity> userPreferencesEntities = userPreferenceRepository.findAllUserPreferences();
		for (DDUserPreferencesEntity preferencesEntity : userPreferencesEntities) {
			ApLoginUserProfileEntity userProfileEntity = userProfileRepository
					.findByUserId(preferencesEntity.getUserId());
			if (userProfileEntity !=null && ( userProfileEntity == null || !userProfileEntity.getUsername().equals(currentUser))) {
				String existingUserPrefs = new String(preferencesEntity.getPreferences(), StandardCharsets.UTF_8);
				JSONObject userPrefs = new JSONObject(existingUserPrefs);
				JSONArray usrDashArr = userPrefs.getJSONArray("dashboards");
				for (int i = 0; i < usrDashArr.length(); i++) {
					JSONObject usrDash = usrDashArr.getJSONObject(i);
					if (usrDash.get("id").toString().equalsIgnoreCase(dashboardID))
						return true;
				}

			}

		}
		return false;
	}
	/**
	 * Dry run of importDashboard: parses and decrypts the uploaded files in the same way but makes
	 * no licence or duplicate checks and writes nothing. It returns the data source names,
	 * dashboard ids, report names and media server names it found, and throws UNSUPPORTED_FILES
	 * when no file could be read.
	 */
	@Override
	public DashboardProjectDTO checkImportDashboard(MultipartFile[] files, String locale)
			throws InvalidAttributeValueException, IOException, DDDataSourceException, JSONException,	DDReportException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException {
		boolean check = dashboardService.checkRequirements();
		if (!check)
			throw new InvalidAttributeValueException("GLOBAL_PREFERENCES_NOT_FOUND");
		List<String> invalidFileFormatError = new ArrayList<>();
		List<String> invalidJsonFileError = new ArrayList<>();
		List<JSONObject> dashboards = new ArrayList<>();
		List<JSONObject> dataSources = new ArrayList<>();
		List<JSONObject> reports = new ArrayList<>();
		List<JSONObject> mediaServers = new ArrayList<>();
		ThreadPoolTaskExecutor importTaskExecutor = getTaskExecutor("filesThread-");
		for (MultipartFile file : files) {
			if (importTaskExecutor.getThreadPoolExecutor().getQueue().remainingCapacity() > 0) {
				importTaskExecutor.execute(() -> {
					if (file.getContentType().equalsIgnoreCase("application/json")
							&& file.getOriginalFilename().endsWith(".json")) {
						try {
							String content = new String(file.getBytes());
							JSONObject importDashboardsObject = new JSONObject(content);
							String secretKey = null;
							String initialVector = null;
							if (importDashboardsObject.has("encryptionDetails")) {
								JSONObject encryptionDetails = new JSONObject(decryptionService
										.decryptTextUsingProductKeys(importDashboardsObject.getString("encryptionDetails")));
								secretKey = encryptionDetails.getString("secretKey");
								initialVector = encryptionDetails.getString("initialVector");
							}
							List<JSONObject> decryptedDashboards = decryptAllForDashboards(
									importDashboardsObject.getJSONArray("dashboards"), secretKey, initialVector);
							
							dashboards.addAll(decryptedDashboards);
							dataSources.addAll(decryptAll(importDashboardsObject.getJSONArray("datasources"), secretKey, initialVector));
							if (importDashboardsObject.has("mediaserver")) {
								mediaServers.addAll(decryptAll(importDashboardsObject.getJSONArray("mediaserver"), secretKey, initialVector));
							}
							reports.addAll(decryptAll(importDashboardsObject.getJSONArray("reports"), secretKey, initialVector));
						} catch (Exception e) {
							LOG.error(" Exception reading the file {} {}", file.getName(), e);
							invalidJsonFileError.add(file.getOriginalFilename());
						}
					} else {
						LOG.error("Importing dashboard with unsupported file format.{}", file.getOriginalFilename());
						invalidFileFormatError.add(file.getOriginalFilename());
					}

				});
			}

		}
		try {
			do {
				Thread.sleep(100);
			} while (importTaskExecutor.getThreadPoolExecutor().getCompletedTaskCount() != files.length);
		} catch (InterruptedException e) {
			throw new DDDataSourceValidationException("Thread execution error");
		}
		if (invalidFileFormatError.size() + invalidJsonFileError.size() == files.length) {
			LOG.error("Unsupported file format exception.");
			throw new DDDataSourceValidationException("UNSUPPORTED_FILES");
			
		}
		return listProjectDetails(dataSources, dashboards, reports, mediaServers);
	}
	
	/**
	 * Dashboard ids are read from the decrypted export JSON inside each wrapper, and data source
	 * names from dataSourceValidationObject; reports and media servers use their top-level name.
	 */
	private DashboardProjectDTO listProjectDetails(List<JSONObject> datasources, List<JSONObject> dashboards, List<JSONObject> reports, List<JSONObject> mediaServers) {
		DashboardProjectDTO dto = new DashboardProjectDTO();
		for (JSONObject dataSourceObject : datasources) {
			dto.getDatasources().add(dataSourceObject.getJSONObject("dataSourceValidationObject").get("name").toString());
		}
		for (JSONObject dashboardObject : dashboards) {
			JSONObject currentDash = new JSONObject(dashboardObject.getString("export"));
			dto.getDashboards().add(currentDash.get("id").toString());
		}
		for (JSONObject reportObject : reports) {
			dto.getReports().add(reportObject.get("name").toString());
		}
		for (JSONObject mediaServerObject : mediaServers) {
			dto.getMediaServers().add(mediaServerObject.get("name").toString());
		}
		return dto;
	}
}
