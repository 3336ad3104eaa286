/*
 * Builds a JSON export of the dashboards in the logged-in user's preferences, together with the
 * data sources, reports and media server configurations those dashboards reference. export checks
 * the global preferences and prepares the output arrays. When encryption is requested it also
 * creates one AES key and IV, then hands off to getDetails, which picks dashboards and runs
 * updateDashboardData, updateDataSources and updateReports on each one. References are sourceId
 * values prefixed "datasource." or "historian." in workflow nodes and widget dataSourcesForm
 * entries, and each report can pull in further data sources by type, field name or subtype tag.
 * Two name sets passed through every call limit each data source and report to one lookup per
 * export.
 */
package com.galrivio.dd.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.services.encryption.service.IEncryptionService;
import com.galrivio.bip.components.el.repository.IEventLogging;
import com.galrivio.bip.components.el.services.IApELEventRetrievalService;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.dto.datasource.PersistDataKeyDTO;
import com.galrivio.dd.dto.datasource.PersistFieldDTO;
import com.galrivio.dd.dto.mediaserver.MediaServerDTO;
import com.galrivio.dd.dto.report.ReportDTO;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;
import com.galrivio.dd.service.datasource.IDDDataSourceService;
import com.galrivio.dd.service.datasource.cache.DDCacheManager;
import com.galrivio.dd.service.mediaserver.IDDMediaServerConfigurationService;
import com.galrivio.dd.service.report.IDDReportService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.InvalidAttributeValueException;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.openssl.EncryptionException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Per-export state lives in local variables, not fields: export creates the output arrays and the
 * dedupe sets and passes them down as parameters, so concurrent exports never share them.
 */
@Service
public class DashboardExportService implements IDashboardExportService {

    public static final Logger LOG = LoggerFactory.getLogger(DashboardExportService.class);

    @Autowired
    private IDDUserPreferencesService userPreferenceService;

    @Autowired
    private IApLoginCustomUserDetailsService customUserDetailsService;

    @Autowired
    IEncryptionService encryptionService;

    @Autowired
    IDashboardService dashboardService;

    @Autowired
    private IDDDataSourceService dataSourceService;

    @Autowired
    private IDDReportService reportService;

    @Autowired
    private IApELEventRetrievalService eventRetrievalService;

    @Autowired
    private IDDMediaServerConfigurationService mediaServerConfigurationService;

    @Autowired
    private DDCacheManager ddCacheManager;

    /**
     * Bucket name passed to eventLogging.getTags when a report selects data sources by subtype; it
     * falls back to Historian when the property is unset.
     */
    @Value("${influxdb.bucket:Historian}")
    private String bucketString;
    
    /**
     * Written into every export as default_owner; the property has a default, so the key is always
     * present.
     */
    @Value("${dd.reset.dashboard-owner:sickservice}")
    private String dashboardOwner;

    /**
     * One Jackson mapper is used both to serialize DTOs to JSON strings and to read
     * persistDataKeyObject back into PersistDataKeyDTO.
     */
    private ObjectMapper mapper = new ObjectMapper();

    @Autowired
    IEventLogging eventLogging;
    
    /**
     * Tag key whose values getReport compares with a report's subType list.
     */
    private static final String TAG = "subtype";

    /**
     * This method takes the extractNames whose data needs to be extracted along with the
     * key value pairs, actions to be performed from the request
     * by calling getDetails method, returns the required data
     *
     * @param id
     * @return
     * @throws InvalidAttributeValueException
     */
    @Override
    public String export(String[] id, boolean encrypt, String export_id) throws InvalidAttributeValueException {

        // throw exception if global preference documents are not available.
        boolean check = dashboardService.checkRequirements();
        // Fails before any user preference is read when the global preference documents are
        // missing; the exception message doubles as the error code.
        if(!check) {
            throw new InvalidAttributeValueException("GLOBAL_PREFERENCES_NOT_FOUND");
        }

        // Preferences are loaded only for the caller, and their dashboards key must exist,
        // otherwise get below throws JSONException.
        long loggedInUserId = customUserDetailsService.getLoggedInUserId();
        DDUserPreferences userPreference = userPreferenceService.getPreferences(loggedInUserId);
        String userPrefsJSONString = userPreference.getPreferences();
        JSONObject userPrefsJSONObj = new JSONObject(userPrefsJSONString);
        JSONObject dashboardExportData = new JSONObject();
        dashboardExportData.put("export_id", export_id);
        dashboardExportData.put("default_owner", dashboardOwner);
        JSONArray dashBoards = new JSONArray();
        JSONArray dataSources = new JSONArray();
        JSONArray reports = new JSONArray();
        JSONArray mediaServerConfigurations = new JSONArray();
        JSONObject encryptionDetails = new JSONObject();
        Set<String> existingDataSources = new HashSet<>();
        Set<String> existingReports = new HashSet<>();
        String secretKey = "";
        String initialVector = "";
        // The arrays are attached while still empty. JSONObject.put keeps the reference, so the
        // entries getDetails adds later appear in the final string.
        dashboardExportData.put("dashboards", dashBoards);
        dashboardExportData.put("datasources", dataSources);
        dashboardExportData.put("reports", reports);
        dashboardExportData.put("mediaserver", mediaServerConfigurations);
        // One AES key and IV are generated per export and reused for every dashboard, data source,
        // report and media server entry, so a single pair decrypts the whole file.
        if(encrypt) {
            encryptionDetails = new JSONObject(encryptionService.generateAESEncryptionDetails()); 
            try {
                secretKey = encryptionDetails.getString("secretKey");
                initialVector = encryptionDetails.getString("initialVector");
            } catch (JSONException ex) {
                // If either value cannot be read, the error is only logged and the empty-string
                // defaults stay in use, so the export goes on.
                LOG.error("Could not get encryption details");
            }
            // The key and IV appear in the file only as text encrypted with the platform key.
            dashboardExportData.put("encryptionDetails", encryptionService.encryptTextUsingPlatformKey(encryptionDetails.toString()));
        }
        // The dashboards value is passed as text; getDetails checks its first character to tell an
        // array from an object.
        getDetails(userPrefsJSONObj.get("dashboards").toString(), id, dashBoards, dataSources, reports, mediaServerConfigurations, secretKey, initialVector, encrypt, existingDataSources, existingReports);
        // A filter that matched nothing and an account with nothing exportable both end here as
        // USER_PREFERENCES_NOT_FOUND.
        if(dashBoards.length() == 0) {
            throw new InvalidAttributeValueException("USER_PREFERENCES_NOT_FOUND");
        }
        // An indent factor of 4 pretty-prints the result.
        return dashboardExportData.toString(4);
    }

    /**
     * This method: gives the required data through the extractNames
     * if user has dashboards
     *
     * @param userPrefs
     * @param preferenceKeyArr
     * @throws JSONException
     */
    public void getDetails(String userPrefs, String[] preferenceKeyArr, JSONArray dasboardArray, JSONArray dataSourceArray, JSONArray reportArray, JSONArray mediaServerConfigurationArray, String secretKey, String initialVector, boolean encrypt, Set<String> existingDataSources, Set<String> existingReports) throws JSONException {
        // Every failure inside the selection is rethrown as a JSONException that carries only the
        // original message. This includes checked exceptions from the services and index errors on
        // malformed filters.
        try {
            // if extractName is null or empty
            // Choose only shared dashBoards and published dashboards.
            if (preferenceKeyArr == null || preferenceKeyArr.length == 0) {
                // get the current logged in user's name
                String loggedInUserName = customUserDetailsService.getLoggedInUserName();
                // The global preferences hold the sharedDashboards list, whose entries carry id,
                // owner, isPublished, isShared and sharedUsers.
                JSONObject globalPreference = new JSONObject(userPreferenceService.getGlobalPreferences().getPreferences());
                // if user has any shared dashboards
                if (!globalPreference.isNull("sharedDashboards") && globalPreference.getJSONArray("sharedDashboards").length() != 0) {
                    // When shared dashboards exist, this branch exports only published or shared
                    // dashboards; private entries in the user's own list are skipped, unlike in
                    // the else branch below.
                    JSONArray sharedDashboards = globalPreference.getJSONArray("sharedDashboards");
                    JSONArray userDashboards = new JSONArray(userPrefs);
                    for (int i = 0; i < userDashboards.length(); i++) {
                        // check if user dashboard is either published or shared.
                        JSONObject dash = userDashboards.getJSONObject(i);
                        // Flags are read as text and trimmed, so true stored as a boolean, as
                        // "true" or as " TRUE " all count, because parseBoolean ignores case. A
                        // missing flag makes get throw.
                        if (Boolean.parseBoolean(dash.get("isPublished").toString().trim()) || Boolean.parseBoolean(dash.get("isShared").toString().trim())) {
                            // check if user dashboard is shared type and also present in the sharedDashboards.
                            for (int j = 0; j < sharedDashboards.length(); j++) {
                                JSONObject sharedDash = sharedDashboards.getJSONObject(j);
                                // For the user's own published or shared dashboard, the global
                                // entry with the same id and this user as owner is exported
                                // instead of the preference copy; the first match wins.
                                if (dash.get("id").toString().equals(sharedDash.get("id").toString()) && sharedDash.get("owner").toString().equals(loggedInUserName)) {
                                    // This replaces the entry only in the array parsed from the
                                    // userPrefs text, not in the stored preferences.
                                    userDashboards.put(i, sharedDash);
                                    dasboardArray.put(updateDashboardData(sharedDash, secretKey, initialVector, encrypt));
                                    updateDataSources(sharedDash, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources);
                                    updateReports(sharedDash, reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources, existingReports);
                                    break;
                                }
                            }
                        }
                    }

                    // The second pass adds dashboards owned by other users that this user may see.
                    for (int i = 0; i < sharedDashboards.length(); i++) {
                        JSONObject dashboard = sharedDashboards.getJSONObject(i);
                        if (!dashboard.get("owner").toString().equals(loggedInUserName)) {
                            JSONObject temp = null;
                            // && binds tighter than ||, so this reads: published, OR shared AND
                            // this user has a non-null entry in sharedUsers. A published dashboard
                            // is taken without looking at sharedUsers.
                            if (Boolean.parseBoolean(dashboard.get("isPublished").toString()) || Boolean.parseBoolean(dashboard.get("isShared").toString()) && !dashboard.getJSONObject("sharedUsers").isNull(loggedInUserName)) {
                                temp = dashboard;
                            }
                            if (temp != null) {
                                userDashboards.put(temp);
                                dasboardArray.put(updateDashboardData(temp, secretKey, initialVector, encrypt));
                                updateDataSources(temp, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources);
                                updateReports(temp, reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources, existingReports);
                            }
                        }
                    }

                } else {
                    // With no shared dashboards at all, every entry of the user's list is
                    // exported, whatever its flags.
                    JSONArray userDashboards = new JSONArray(userPrefs);
                    for (int i = 0; i < userDashboards.length(); i++) {
                        JSONObject userPrefsJSON = userDashboards.getJSONObject(i);
                        dasboardArray.put(updateDashboardData(userPrefsJSON, secretKey, initialVector, encrypt));
                        updateDataSources(userPrefsJSON, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources);
                        updateReports(userPrefsJSON, reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources, existingReports);
                    }
                }
            } else {
                // Each request is resolved on its own, so two requests naming the same dashboard
                // put it into dasboardArray twice. Its data sources and reports are still
                // deduplicated through the shared sets.
                for (int i = 0; i < preferenceKeyArr.length; i++) {
                    // An empty userPrefs string makes charAt throw, and the outer catch turns that
                    // into a JSONException.
                    if (userPrefs.charAt(0) == '[') {
                        // Each request has the form "key:value". For example, "id:42" gives key id
                        // and value "42", and the comparison is on string forms, so a numeric id
                        // 42 matches. Text after a second colon is dropped, so "name:a:b" filters
                        // on "a". An entry with no colon fails on keywords[1].
                        String keywords[] = preferenceKeyArr[i].split(":");
                        String key = keywords[0];
                        String value = keywords[1];
                        JSONArray userPrefsJSON = new JSONArray(userPrefs);
                        String temp = null;
                        for (int j = 0; j < userPrefsJSON.length(); j++) {
                            // The user's own copies of published or shared dashboards are skipped
                            // here, so those dashboards come only from the global sharedDashboards
                            // list below.
                            if (Boolean.parseBoolean(userPrefsJSON.getJSONObject(j).get("isPublished").toString().trim())
                                    || Boolean.parseBoolean(userPrefsJSON.getJSONObject(j).get("isShared").toString().trim())) {
                                continue;
                            }
                            // the data is only updated if the key and expected value matches with the keys of the dashboard
                            if (userPrefsJSON.getJSONObject(j).get(key).toString().equals(value)) {
                                // Setting temp records that a private dashboard matched, which
                                // skips the global lookup below for this request.
                                temp = userPrefsJSON.getJSONObject(j).toString();
                                JSONObject dash = userPrefsJSON.getJSONObject(j);
                                dasboardArray.put(updateDashboardData(dash, secretKey, initialVector, encrypt));
                                updateDataSources(dash, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources);
                                updateReports(dash, reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources, existingReports);
                                break;
                            }
                        }
                        // The fallback reloads the global preferences for each unmatched request,
                        // and a missing sharedDashboards key throws here.
                        if (temp == null) {
                            // get the current logged in user's name
                            String loggedInUserName = customUserDetailsService.getLoggedInUserName();
                            JSONObject globalPreference = new JSONObject(userPreferenceService.getGlobalPreferences().getPreferences());
                            JSONArray sharedDashboards = globalPreference.getJSONArray("sharedDashboards");
                            for (int j = 0; j < sharedDashboards.length(); j++) {
                                JSONObject dash = sharedDashboards.getJSONObject(j);
                                // An entry qualifies if this user owns it, if it is published, or
                                // if it is shared with this user, and its key value must also
                                // equal the requested value. The first qualifying entry is
                                // exported.
                                if ((dash.get("owner").toString().equals(loggedInUserName)
                                        || Boolean.parseBoolean(dash.get("isPublished").toString().trim())
                                        || Boolean.parseBoolean(dash.get("isShared").toString().trim()) && !dash.getJSONObject("sharedUsers").isNull(loggedInUserName)) && dash.get(key).toString().equals(value)) {
                                    dasboardArray.put(updateDashboardData(dash, secretKey, initialVector, encrypt));
                                    updateDataSources(dash, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources);
                                    updateReports(dash, reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources, existingReports);
                                    break;
                                }
                            }
                        }
                    } else {
                        // When the dashboards value is an object, each request is a plain key
                        // naming one dashboard in it; a missing key throws.
                        JSONObject userPrefsJSON = new JSONObject(userPrefs);
                        // userPrefs is reassigned to the selected value, so the next request is
                        // parsed from that value rather than from the original preferences; with a
                        // single request this has no effect.
                        userPrefs = userPrefsJSON.get(preferenceKeyArr[i]).toString().trim();
                        JSONObject dash = userPrefsJSON.getJSONObject(preferenceKeyArr[i]);
                        dasboardArray.put(updateDashboardData(dash, secretKey, initialVector, encrypt));
                        updateDataSources(dash, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources);
                        updateReports(dash, reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources, existingReports);
                    }
                }
            }
            return;
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Wraps one dashboard as an import record. owner and share-with-all come from the dashboard's
     * owner and isPublished fields, overwrite is always "false", and export holds either the
     * dashboard object or its AES ciphertext string.
     */
    private JSONObject updateDashboardData(JSONObject dash, String secretKey, String initialVector, boolean encrypt) throws JSONException, EncryptionException {
        JSONObject dasboard = new JSONObject();
        dasboard.put("owner", dash.get("owner").toString());
        dasboard.put("share-with-all", dash.get("isPublished").toString());
        dasboard.put("overwrite", "false");
        dasboard.put("export", encrypt ? encryptionService.encryptDataUsingAESAlgorithm(dash.toString(), secretKey, initialVector) : dash);
        return dasboard;
    }

    /**
     * Looks for report references in the same two places updateDataSources uses, workflow
     * datasource nodes and each widget's dataSourcesForm, and exports every historian report it
     * finds.
     */
    private void updateReports(JSONObject dashboard, JSONArray reportArray, JSONArray dataSourceArray, String secretKey, String initialVector, boolean encrypt, JSONArray mediaServerConfigurationArray, Set<String> existingDataSources, Set<String> existingReports) throws JSONException, DDReportException, DDDataSourceException, IOException {
        JSONArray dataSourceArrayForReports = null;
        JSONArray dataSourcesArrayFromContext = new JSONArray();
        dataSourcesArrayFromContext = getDataSourceArrayfromContext(dashboard, dataSourcesArrayFromContext);
        if(ObjectUtils.isNotEmpty(dataSourcesArrayFromContext)) {
            for(int i=0; i< dataSourcesArrayFromContext.length(); i++) {
                JSONObject json = dataSourcesArrayFromContext.getJSONObject(i);
                String sourceId = null;
                try {
                    // Any exception for a workflow entry is swallowed, including failures while
                    // reading the report, so one bad node does not stop the others.
                    sourceId = json.getString("sourceId");
                    addDataSourceFromReportToExport(reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, sourceId, existingDataSources, existingReports);
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
        // A dashboard without a widgets array throws here, and getDetails turns that into a failed
        // export.
        for (int k = 0; k < dashboard.getJSONArray("widgets").length(); k++) {
            JSONObject tempWidget = dashboard.getJSONArray("widgets").getJSONObject(k);
            dataSourceArrayForReports = getDataSourceArray(tempWidget);
            if (dataSourceArrayForReports != null) {
                for (int i = 0; i < dataSourceArrayForReports.length(); i++) {
                    JSONObject datasourceForm = dataSourceArrayForReports.getJSONObject(i);
                    String sourceID = null;
                    try {
                        // Only JSONException is caught here. DDReportException,
                        // DDDataSourceException or IOException from the report lookup leave the
                        // method and abort the export through getDetails.
                        sourceID = datasourceForm.get("sourceId").toString();
                        addDataSourceFromReportToExport(reportArray, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, sourceID, existingDataSources, existingReports);
                    } catch (JSONException e) {
                    }
                }
            }
        }
    }

    /**
     * Ids without "historian." are ignored; "historian.pumpReport" yields the name "pumpReport".
     * existingReports.add returns false for a name seen before, so each report is looked up once
     * per export, even when the lookup found nothing.
     */
    private void addDataSourceFromReportToExport(JSONArray reportArray, JSONArray dataSourceArray, String secretKey, String initialVector, boolean encrypt, JSONArray mediaServerConfigurationArray, String sourceID, Set<String> existingDataSources, Set<String> existingReports) throws DDReportException, DDDataSourceException, IOException {
        if (sourceID != null && sourceID.contains("historian.")) {
            String reportName = sourceID.split("\\.")[1];
            if (existingReports.add(reportName)) {
                String report = getReport(reportName, dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray, existingDataSources);
                if (report != null) {
                    reportArray.put(encrypt ? encryptionService.encryptDataUsingAESAlgorithm(new JSONObject(report).toString(), secretKey, initialVector) : new JSONObject(report));
                }
            }
        }

    }

    /**
     * Adds the dataSourcesForm object of each workflow node typed datasource to the array passed
     * in and returns that same array. A dashboard without config.workflow.value.nodes leaves the
     * array unchanged.
     */
    private JSONArray getDataSourceArrayfromContext(JSONObject dashboard, JSONArray dataSourcesArray) {
        if (dashboard.has("config") && dashboard.getJSONObject("config").has("workflow")
                && dashboard.getJSONObject("config").getJSONObject("workflow").has("value")
                && dashboard.getJSONObject("config").getJSONObject("workflow").getJSONObject("value").has("nodes")) {

            JSONArray nodes = dashboard.getJSONObject("config").getJSONObject("workflow").getJSONObject("value")
                    .getJSONArray("nodes");

            for (int i = 0; i < nodes.length(); i++) {
                JSONObject node = nodes.getJSONObject(i);
                try {
                    if (node.has("data") && node.has("type")) {
                        String name = node.getString("type");
                        // A node's dataSourcesForm must be a single object here; an array or a
                        // missing form makes getJSONObject throw, and the catch below skips that
                        // node.
                        if (StringUtils.isNotBlank(name) && name.equals("datasource") && node.getJSONObject("data").has("ui")) {
                            dataSourcesArray.put(node.getJSONObject("data").getJSONObject("ui").getJSONObject("dataSourcesForm"));
                        }
                    }
                } catch (Exception e) {
                    // Failures are handled per node and logged only at debug level, so a malformed
                    // node drops its data source from the export without an error entry.
                    LOG.debug("Exception while getting datasource from context"+e);
                }
            }
        }

        return dataSourcesArray;
    }

    /**
     * Exports the data sources referenced by workflow nodes first, then those of each widget in
     * order. Both passes share existingDataSources, so a source used by several widgets is added
     * once.
     */
    private void updateDataSources(JSONObject dashboard, JSONArray dataSourceArray, String secretKey, String initialVector, boolean encrypt, JSONArray mediaServerConfigurationArray, Set<String> existingDataSources) throws JSONException, JsonProcessingException, DDDataSourceException {
        JSONArray dataSourcesArray = null;
        JSONArray dataSourcesArrayFromContext = new JSONArray();
        dataSourcesArrayFromContext = getDataSourceArrayfromContext(dashboard, dataSourcesArrayFromContext);
        addDataSourceToExport(dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray,
                dataSourcesArrayFromContext, existingDataSources);

        // As in updateReports, a missing widgets array throws JSONException out to getDetails.
        for (int k = 0; k < dashboard.getJSONArray("widgets").length(); k++) {
            JSONObject tempWidget = dashboard.getJSONArray("widgets").getJSONObject(k);
            dataSourcesArray = getDataSourceArray(tempWidget);
            addDataSourceToExport(dataSourceArray, secretKey, initialVector, encrypt, mediaServerConfigurationArray,
                    dataSourcesArray, existingDataSources);
        }
    }

    /**
     * For each form whose sourceId has the "datasource." prefix, exports the data source once per
     * export, followed by the media servers its persisted fields name. A null array does nothing.
     */
    private void addDataSourceToExport(JSONArray dataSourceArray, String secretKey, String initialVector, boolean encrypt,
                               JSONArray mediaServerConfigurationArray, JSONArray dataSourcesArray, Set<String> existingDataSources) {
        if (dataSourcesArray != null) {
            for (int i = 0; i < dataSourcesArray.length(); i++) {

                JSONObject datasourceForm = dataSourcesArray.getJSONObject(i);
                String sourceID = null;
                try {
                    // A form without sourceId leaves sourceID null, and the check below skips it.
                    sourceID = datasourceForm.get("sourceId").toString();
                } catch (JSONException e) {
                }
                try {
                    if (sourceID != null && sourceID.contains("datasource.")) {
                        // "datasource.line1" gives "line1"; only the segment between the first and
                        // second dot is used.
                        String dataSourceName = sourceID.split("\\.")[1];
                        // The name is claimed before the lookup, so a data source that is missing
                        // or fails is not retried by a later reference in the same export.
                        if (!existingDataSources.add(dataSourceName)) {
                            continue;
                        }
                        String dataSource = getDataSource(dataSourceName);
                        List<String> mediaServers = new ArrayList<>();

                        if(StringUtils.isNotBlank(dataSource)) {
                            // optJSONObject returns null when the data source has no
                            // persistDataKeyObject, and such a source is exported without media
                            // servers.
                            JSONObject persistDataKeyObject = (new JSONObject(dataSource)).optJSONObject("persistDataKeyObject");
                            if(persistDataKeyObject != null) {
                                PersistDataKeyDTO persistDataKeyDTO = mapper.readValue(persistDataKeyObject.toString(), PersistDataKeyDTO.class);
                                if(persistDataKeyDTO != null && persistDataKeyDTO.getDataKey() != null
                                        && persistDataKeyDTO.getDataKey().size() >= 1) {
                                    List<PersistFieldDTO> persistDto = persistDataKeyDTO.getDataKey();
                                    for (PersistFieldDTO persist : persistDto) {
                                        // Each persisted field with mediaServerInfo contributes
                                        // its server, and servers are not deduplicated, so two
                                        // fields naming one server list it twice. A failed lookup
                                        // adds null, which the blank check below drops.
                                        if(persist.getMediaServerInfo() != null) {
                                            mediaServers.add(getMediaServerConfiguration(persist.getMediaServerInfo().getMediaServerName()));
                                        } else {
                                            LOG.info("Media server Object is null for datasource" + dataSource);
                                        }
                                    }
                                }
                            }
                        }
                        // The data source goes in before its media servers; with encrypt set, each
                        // entry becomes its own ciphertext string.
                        if(dataSource != null) {
                            dataSourceArray.put(encrypt ? encryptionService.encryptDataUsingAESAlgorithm(new JSONObject(dataSource).toString(), secretKey, initialVector) : new JSONObject(dataSource));
                        }
                        for (String mediaServer : mediaServers) {
                            if(StringUtils.isNotBlank(mediaServer)) {
                                mediaServerConfigurationArray.put(encrypt ? encryptionService.encryptDataUsingAESAlgorithm(new JSONObject(mediaServer).toString(), secretKey, initialVector) : new JSONObject(mediaServer));
                            }
                        }
                    }
                } catch (Exception e) {
                    // Errors are logged per form and the loop moves on, so one unreadable data
                    // source does not abort the dashboard.
                    LOG.error("Exception while updating datasource" + e);
                }
            }
        }
    }

    /**
     * Returns the data source serialized by Jackson, or null when the existence check returns
     * anything other than TRUE.
     */
    private String getDataSource(String dataSourceName) throws JSONException, JsonProcessingException, DDDataSourceException {
        if(Boolean.TRUE.equals(dataSourceService.datasourceExists(dataSourceName))) {
            DataSourceDTO dataSourceDTO = dataSourceService.readDataSource(dataSourceName);
            return convertObjectToJson(dataSourceDTO);
        }
        return null;
    }

    /**
     * Reads a report, exports the data sources it depends on, and returns the report itself as
     * JSON, or null if it does not exist. Data sources are chosen from the type list, then, only
     * if that list is empty, by persisted field names, then, only if both are empty, by subtype
     * tags.
     */
    private String getReport(String reportName, JSONArray dataSourceArray, String secretKey, String initialVector, boolean encrypt, JSONArray mediaServerConfigurationArray, Set<String> existingDataSources) throws JSONException, DDReportException, DDDataSourceException, IOException {
        if(Boolean.TRUE.equals(reportService.reportExists(reportName))) {
            ReportDTO reportDTO = reportService.readReport(reportName);
            JSONObject jsonObject = new JSONObject(reportDTO.getConfiguration());
            // Each selector comes from dataFilter when that object contains it, and otherwise from
            // the top level of the configuration, where a missing key throws JSONException.
            JSONObject dataFilter = jsonObject.has("dataFilter") ? jsonObject.getJSONObject("dataFilter") : null;
            JSONArray typeArray = new JSONArray();
            JSONArray nameArray = new JSONArray();
            JSONArray subTypeArray = new JSONArray();

            if(dataFilter != null && dataFilter.has("type")) {
                typeArray = dataFilter.getJSONArray("type");
            } else {
                typeArray = jsonObject.getJSONArray("type");
            }

            if(dataFilter != null && dataFilter.has("name")) {
                nameArray = dataFilter.getJSONArray("name");
            } else {
                nameArray = jsonObject.getJSONArray("name");
            }
            
            if(dataFilter != null && dataFilter.has("subType")) {
                subTypeArray = dataFilter.getJSONArray("subType");
            } else {
                subTypeArray = jsonObject.getJSONArray("subType");
            }

            // Type entries are data source names. They share existingDataSources with widget
            // references, so a source already exported for a dashboard is skipped here.
            for(int i = 0; i < typeArray.length(); i++) {
                String dataSourceName = typeArray.get(i).toString();
                if (!existingDataSources.add(dataSourceName)) {
                    continue;
                }
                String dataSource = getDataSource(dataSourceName);

                if(StringUtils.isNotBlank(dataSource)) {
                    // getJSONObject throws JSONException when the data source has no
                    // persistDataKeyObject, and that exception leaves getReport.
                    JSONObject persistDataKeyObject = (new JSONObject(dataSource)).getJSONObject("persistDataKeyObject");
                    if(persistDataKeyObject != null) {
                        PersistDataKeyDTO persistDataKeyDTO = mapper.readValue(persistDataKeyObject.toString(), PersistDataKeyDTO.class);
                        if(persistDataKeyDTO != null && persistDataKeyDTO.getDataKey() != null
                                && persistDataKeyDTO.getDataKey().size() >= 1) {
                            List<PersistFieldDTO> persistDto = persistDataKeyDTO.getDataKey();
                            for (PersistFieldDTO persist : persistDto) {
                                // A media server is added only for fields whose dataSourceBinding
                                // equals mediaServerDataBinding, ignoring case; all other fields
                                // are just logged.
                                if (persist.getMediaServerInfo() != null
                                        && StringUtils.isNotBlank(persist.getDataSourceBinding())
                                        && persist.getDataSourceBinding().equalsIgnoreCase("mediaServerDataBinding")) {
                                    String mediaServerConfig = getMediaServerConfiguration(persist.getMediaServerInfo().getMediaServerName());
                                    if(StringUtils.isNotBlank(mediaServerConfig)) {
                                        mediaServerConfigurationArray.put(encrypt ? encryptionService.encryptDataUsingAESAlgorithm(new JSONObject(mediaServerConfig).toString(), secretKey, initialVector) : new JSONObject(mediaServerConfig));
                                    }
                                } else {
                                    LOG.info("Media server Object is null for datasource" + dataSource + persist.getFieldName());
                                }
                            }
                        }
                    }
                }

                if(dataSource != null) {
                    dataSourceArray.put(encrypt ? encryptionService.encryptDataUsingAESAlgorithm(new JSONObject(dataSource).toString(), secretKey, initialVector) : new JSONObject(dataSource));
                }
            }

            // Field-name selection picks a cached, persist-enabled data source when any of its
            // persisted field names is in the report's name list, adding each cache key at most
            // once. For example, names ["temp"] and cached "boiler" with field "temp" select
            // "boiler".
            if(typeArray.length() == 0 && nameArray.length() > 0) {

                List<String> names = new ArrayList<>();
                for (int j = 0; j < nameArray.length(); j++) {
                    names.add(nameArray.get(j).toString());
                }

                List<String> dsNames = new ArrayList<>();

                // The scan covers only the in-memory cache from DDCacheManager, so a data source
                // missing from that cache cannot be selected.
                for (Map.Entry<String, DataSourceDTO> entry : ddCacheManager.getDataSourceCache().entrySet()) {
                    if (ObjectUtils.isNotEmpty(entry.getValue()) && entry.getValue().getIsPersistEnabled()) {
                        List<PersistFieldDTO> persistDto = entry.getValue().getPersistDataKeyObject().getDataKey();
                        if (ObjectUtils.isNotEmpty(persistDto)) {
                            for (PersistFieldDTO persist : persistDto) {
                                if (names.contains(persist.getFieldName()) && !dsNames.contains(entry.getKey())) {
                                    dsNames.add(entry.getKey());
                                }
                            }
                        }
                    }

                }
                addDataSourceByTypes(dsNames, dataSourceArray, secretKey, initialVector, encrypt);
            }
            
            // Subtype selection asks the event log for each cached measurement's subtype tag
            // values in the configured bucket and keeps every measurement that has any tag in the
            // report's list. This runs one tag query per cache entry.
            if(typeArray.length() == 0 && nameArray.length() == 0 && subTypeArray.length() > 0) {

                List<String> subtypes = new ArrayList<>();
                for (int k = 0; k < subTypeArray.length(); k++) {
                    subtypes.add(subTypeArray.get(k).toString());
                }

                List<String> subTypes = new ArrayList<>();

                for (String measurement : ddCacheManager.getDataSourceCache().keySet()) {
                    List<String> tags = eventLogging.getTags(measurement, bucketString, TAG);
                    for(String tag : tags) {
                        if(subtypes.contains(tag)) {
                            subTypes.add(measurement);
                        }
                    }
                }

                addDataSourceByTypes(subTypes, dataSourceArray, secretKey, initialVector, encrypt);
            }

            // The report is returned unencrypted; addDataSourceFromReportToExport encrypts it when
            // needed.
            return convertObjectToJson(reportDTO);
        }
        return null;
    }

    /**
     * Exports the named data sources without their media servers. Repeats are filtered with
     * isExists against the output array rather than with existingDataSources, and no names are
     * recorded in that set.
     */
    private void addDataSourceByTypes(List<String> types, JSONArray dataSourceArray, String secretKey, String initialVector, boolean encrypt) throws JSONException, JsonProcessingException, DDDataSourceException, EncryptionException {
        for (int i = 0; i < types.size(); i++) {
            String dataSourceName = types.get(i);
            if(!isExists(dataSourceArray, dataSourceName)) {
                String dataSource = getDataSource(dataSourceName);
                if (dataSource != null) {
                    dataSourceArray.put(encrypt ? encryptionService.encryptDataUsingAESAlgorithm(new JSONObject(dataSource).toString(), secretKey, initialVector) : new JSONObject(dataSource));
                }
            }
        }
    }

    /**
     * A plain substring test on the compact text org.json produces. For "boiler" it looks for
     * "name":"boiler" anywhere in the array, nested objects included.
     */
    private boolean isExists(JSONArray jsonArray, String dataSourceName) {
        return jsonArray.toString().contains("\"name\":\""+dataSourceName+"\"");
    }


    /**
     * Serializes any DTO with the shared mapper; both debug lines run on every call, the second
     * one formatting the object with toString.
     */
    private String convertObjectToJson(Object object) throws JsonProcessingException {
        LOG.debug("Converting DataSourceDTO to JSON string");
        String toJson = mapper.writeValueAsString(object);
        LOG.debug("{} got converted to {}", object, toJson);
        return toJson;
    }

    /**
     * Returns a media server configuration as JSON for the export, or null when the service throws
     * MediaServerConfigurationException, which is only logged.
     */
    private String getMediaServerConfiguration(String mediaServerName) throws JsonProcessingException {
        try {
            MediaServerDTO msDto = mediaServerConfigurationService.getMediaServer(mediaServerName, true);
            // The creation and update dates are cleared before serialization, so the export
            // carries null in their place instead of the stored timestamps.
            msDto.setCreatedDate(null);
            msDto.setLastUpdatedDate(null);
            return convertObjectToJson(msDto);
        } catch (MediaServerConfigurationException e) {
            LOG.error("Failed to retrieve information from media server for " + mediaServerName + e);
        }
        return null;

    }

    private JSONArray getDataSourceArray(JSONObject tempWidget) {
        JSONArray dataSourcesArray = null;
        try {
            // dataSourcesForm may be a single object or an array; a single object is wrapped in a
            // one-element array. If the key is missing, the fallback below returns null.
            JSONObject dataSourceJsonObjctForReports = tempWidget.getJSONObject("dataSourcesForm");
            dataSourcesArray = new JSONArray();
            dataSourcesArray.put(dataSourceJsonObjctForReports);
        } catch (JSONException e) {
            LOG.error("Not a json object, converting to JSON Array");
            // optJSONArray yields null when dataSourcesForm is absent or is neither an object nor
            // an array, and both callers test for null. The error log above fires for every widget
            // whose form is an array or missing.
            dataSourcesArray = tempWidget.optJSONArray("dataSourcesForm");
        }
        return dataSourcesArray;
    }
}
