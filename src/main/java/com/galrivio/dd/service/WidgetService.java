/*
 * Builds widget catalogue data for the client and saves widgets into dashboard preference
 * documents. The read methods parse a JSON array of widget definitions and pick the entry whose id
 * matches a widget type. They map it with Jackson into DTOs and rewrite URLs through the
 * server-URL service or the dataServerAddr property. getDataSettings first injects caller-supplied
 * location, table and component data, using getLocationSeries to flatten selected locations.
 * createWidget checks the license, then adds a widget to, or replaces one in, the user's
 * preferences, or the global shared-dashboard preferences when the dashboard is published or
 * shared, and saves the whole document.
 */
package com.galrivio.dd.service;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.galrivio.ap.components.license.service.ILicenseService;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.ap.services.i18nl10n.controller.service.IApI18nL10NSickI18NRetrieveService;
import com.galrivio.bip.components.el.services.ApELDatabasePublisherService;
import com.galrivio.bip.components.el.services.IApELEventLoggerService;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.controller.exception.DDInvalidDashboardAccessException;
import com.galrivio.dd.controller.exception.DDWidgetLicenseValidationException;
import com.galrivio.dd.dto.WidgetAddCustUrlServiceObject;
import com.galrivio.dd.dto.WidgetAddCustUrlValServiceObject;
import com.galrivio.dd.dto.WidgetAddDataServerServiceObject;
import com.galrivio.dd.dto.WidgetAddDataSettingServiceObject;
import com.galrivio.dd.dto.WidgetAddDataSourceTabServiceObject;
import com.galrivio.dd.dto.WidgetAddWidgetObjServiceObject;
import com.galrivio.dd.dto.WidgetAddWidgetServiceObject;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;
import com.galrivio.dd.util.GlobalConstants;

import java.net.URI;
import java.util.ArrayList;
import java.util.UUID;

import javax.management.InvalidAttributeValueException;
import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.core.env.Environment;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.client.RestOperations;
import org.springframework.web.util.UriComponentsBuilder;

@Service
public class WidgetService implements IWidgetService {
    public static final Logger LOG = LoggerFactory.getLogger(WidgetService.class);

    @Autowired
    private IApELEventLoggerService eventLogger;

    @Autowired
    private ApELDatabasePublisherService eventDbPublisher;

    @Autowired
    private IDDUserPreferencesService userPreferenceService;

    @Autowired
    private IApLoginCustomUserDetailsService customUserDetailsService;

    @Autowired
    private ILicenseService licenseService;

    @Autowired
    ApplicationContext appContext;
    
    /**
     * Spring injects a proxy that resolves to the current request, so this singleton service can
     * read the caller's remote address for debug logging.
     */
    @Autowired
    private HttpServletRequest request;
    
    @Autowired
    private IImageService imageService;
    
    @Autowired
    Environment env;
    
    @Autowired
    IServerUrlService serverUrlService;
    
    @Autowired
    @Qualifier("ddRestTemplateOperations")
    private RestOperations restOps;

    @Autowired
    private IApI18nL10NSickI18NRetrieveService i18nMessageService;

    /**
     * The colon gives an empty default when the property is absent; the value is passed as the
     * message category when localizing error messages.
     */
    @Value("${default.product.category:}")
    private String defaultProductCategoryName;

    /**
     * Maps every element of the input array to a widget DTO and replaces its url with a
     * server-resolved one, keeping input order; the label is always empty. Any failure, such as
     * input that is not a JSON array or an entry Jackson cannot map, ends the whole call with a
     * JSONException carrying the original message.
     */
    @Override
    public WidgetAddWidgetObjServiceObject getWidgets(String widgets) throws JSONException {
        try {
            JSONArray widgetsArr = new JSONArray(widgets);
            String label = "";
            ArrayList<WidgetAddWidgetServiceObject> value = new ArrayList<WidgetAddWidgetServiceObject> ();
            ObjectMapper mapper = new ObjectMapper();
            for(int i = 0;i<widgetsArr.length(); i++){
                JSONObject widget = widgetsArr.getJSONObject(i);
                WidgetAddWidgetServiceObject widgetMap = mapper.readValue(widget.toString(), WidgetAddWidgetServiceObject.class);
                // These two widget type ids ignore the url they carry and all point at the shared
                // clock data-filter path.
                if(widgetMap.getId().equals("rkUZz4EhQ") || widgetMap.getId().equals("ryICbX1nm")) {
                widgetMap.setUrl(serverUrlService.getServerUrl("/widgets/clock/dataFilters"));
                }else{
                    // Every other widget has its own url resolved through serverUrlService.
                    widgetMap.setUrl(serverUrlService.getServerUrl(widgetMap.getUrl()));
                }
                value.add(widgetMap);
            }
            WidgetAddWidgetObjServiceObject objService = new WidgetAddWidgetObjServiceObject(label,value);
            return objService;
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Scans every widget entry and keeps the servers array of the one whose trimmed id equals
     * widgetTypeId; when several match, the last one wins. Returns null when none matches, so
     * callers must handle a missing widget type.
     */
    @Override
    public WidgetAddDataSourceTabServiceObject getServers(String widgets,String widgetTypeId) throws JSONException {
        try {
            JSONArray widgetsArr = new JSONArray(widgets);
            JSONArray servers = null;
            for(int i = 0;i<widgetsArr.length(); i++){
                JSONObject widget = widgetsArr.getJSONObject(i);
                if((widget.get("id").toString().trim()).equals(widgetTypeId)) {
                    servers = widget.getJSONArray("servers");
                }
            }
            if(servers == null) {
                return null;
            }
            String label = "Servers";
            // An empty servers array still yields a result object, only with an empty label
            // instead of "Servers".
            if(servers.length() == 0) {
                label = "";
            }
            ArrayList<WidgetAddDataServerServiceObject> value = new ArrayList<WidgetAddDataServerServiceObject> ();
            ObjectMapper mapper = new ObjectMapper();
            for(int i = 0;i<servers.length(); i++){
                JSONObject server = servers.getJSONObject(i);
                WidgetAddDataServerServiceObject serverMap = mapper.readValue(server.toString(), WidgetAddDataServerServiceObject.class);
                if(serverMap.getName().equals("customUrl")) {
                	serverMap.setApiUrl(serverUrlService.getServerUrl(serverMap.getApiUrl()));
                }else {
                	serverMap.setApiUrl(env.getProperty("dataServerAddr")+serverMap.getApiUrl());
                }
                value.add(serverMap);
            }
            WidgetAddDataSourceTabServiceObject objService = new WidgetAddDataSourceTabServiceObject(label,value);
            return objService;
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Returns a single-entry list whose url embeds the widget type, e.g. "gauge" gives the
     * resolved form of "/widgets/gauge/dataFilters/customUrl", plus the fixed values true and "1"
     * and the resolved "/mock" url; label is empty and type is "text".
     */
    @Override
    public WidgetAddCustUrlServiceObject getSourcesCustomUrl(String widgetTypeId) throws JSONException {
        ArrayList<WidgetAddCustUrlValServiceObject> value = new ArrayList<WidgetAddCustUrlValServiceObject>();
        try {
            WidgetAddCustUrlValServiceObject obj = new WidgetAddCustUrlValServiceObject(serverUrlService.getServerUrl("/widgets/" + widgetTypeId + "/dataFilters/customUrl"), true, "1", serverUrlService.getServerUrl("/mock"));
            value.add(obj);
            return new WidgetAddCustUrlServiceObject("", "text", value);
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Finds the settings array of the widget whose trimmed id equals widgetTypeId, with the last
     * match winning, and returns null when none matches. Each setting is then edited in place by
     * its type or key before Jackson maps it, so the injected data reaches the returned DTOs.
     */
    @Override
    public ArrayList<WidgetAddDataSettingServiceObject> getDataSettings(String widgets,String widgetTypeId,String locationData,String tableConfig,String componentsConfig) throws JSONException {
        try {
            JSONArray widgetsArr = new JSONArray(widgets);
            JSONArray settings = null;
            for(int i = 0;i<widgetsArr.length(); i++){
                JSONObject widget = widgetsArr.getJSONObject(i);
                if((widget.get("id").toString().trim()).equals(widgetTypeId)) {
                    settings = widget.getJSONArray("settings");
                }
            }
            if(settings == null) {
                return null;
            }
            ArrayList<WidgetAddDataSettingServiceObject> res = new ArrayList<WidgetAddDataSettingServiceObject> ();
            ObjectMapper mapper = new ObjectMapper();
            String key = "";
            for(int i = 0;i<settings.length(); i++){
                // Both type and key must be present on every setting; a missing one throws and
                // turns into a JSONException for the whole call.
                String settingType = (settings.getJSONObject(i).get("type").toString().trim());
                key = (settings.getJSONObject(i).get("key").toString().trim());
                
                // locationData is parsed again for each setting inside the loop. Nothing is
                // injected when it is empty or when getLocationSeries finds no selected city and
                // returns null.
                if (!StringUtils.isEmpty(locationData)) {
                    JSONArray location = getLocationSeries(locationData);
                    if (location != null) {
                        if (settingType.equals("chartSettings")) {

                            // For chartSettings the flattened locations become the series of the
                            // first item of the setting's value array.
                            settings.getJSONObject(i).getJSONArray("value").getJSONObject(0).put("series", location);
                        }

                        // For flexChartSettings each value item keyed seriesXCoordinates or
                        // seriesYCoordinates gets the same location array as its value.
                        if( settingType.equals("flexChartSettings")) {
                                JSONArray tempArray = settings.getJSONObject(i).getJSONArray("value");
                                for(int k=0;k<tempArray.length();k++) {

                                    JSONObject tempObj = tempArray.getJSONObject(k);
                                    if(tempObj.get("key").equals("seriesXCoordinates")||tempObj.get("key").equals("seriesYCoordinates"))
                                    {
                                        tempObj.put("value", location);
                                    }
                                }

                        }
                    // Axis settings are chosen by key rather than type, and only when location
                    // data was found; their axisTickValueSettings items take the location array.
                    if("yAxisSetting".equals(key) || "xAxisSetting".equals(key) ) {

                    JSONArray tempArr = settings.getJSONObject(i).getJSONArray("value");
                    for(int k=0;k<tempArr.length();k++) {

                            JSONObject tempObj = tempArr.getJSONObject(k);
                            if(tempObj.get("key").equals("axisTickValueSettings"))
                            {
                                tempObj.put("value", location);
                            }
                        }
                    }
                    }
                }

                // A non-empty tableConfig replaces the whole value of a facilityTableSettings
                // setting with a one-element array holding the parsed config object.
                if(tableConfig != null && tableConfig.length()>0 && settingType.equals("facilityTableSettings")) {
                    JSONObject tableConfigObj = new JSONObject(tableConfig);
                    if(tableConfigObj != null) {
                        JSONArray value = new JSONArray();
                        value.put(0, tableConfigObj);
                        settings.getJSONObject(i).put("value", value);
                    }
                }

                // For schematic-settings the "value" array of componentsConfig becomes the series
                // of the first item inside the third entry (index 2) of the setting's value. That
                // fixed layout must exist, or getJSONObject throws.
                if(componentsConfig != null && componentsConfig.length() > 0 && settingType.equals("schematic-settings")) {
                    JSONObject componentsObject = new JSONObject(componentsConfig);
                    JSONArray components = componentsObject.getJSONArray("value");
                    if(components!=null && components.length()>0) {
                        JSONArray value = settings.getJSONObject(i).getJSONArray("value").getJSONObject(2).getJSONArray("value");
                        value.getJSONObject(0).put("series", components);
                    }
                }

                WidgetAddDataSettingServiceObject element = new WidgetAddDataSettingServiceObject();
                // Mapping happens after all edits above, so the DTO reflects the injected data
                // rather than the stored definition.
                element = mapper.readValue(settings.getJSONObject(i).toString(), WidgetAddDataSettingServiceObject.class);
                res.add(element);
            }
            return res;
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }

    }

    /**
     * Flattens a state/city tree into one list of selected cities. Each state carries isSelected,
     * id, name, value and a value2 array of cities with the same fields. Boolean.parseBoolean
     * treats only "true", in any case, as selected. Returns null for an empty input array and also
     * when no selected city under a selected state is found.
     */
    @Override
    public JSONArray getLocationSeries(String locationData) throws JSONException {
        try {
            JSONArray location = new JSONArray(locationData);
            if(location.length()<=0) return null;
            JSONArray res = new JSONArray();
            for(int i=0;i<location.length();i++) {
                JSONObject state = location.getJSONObject(i);
                if( Boolean.parseBoolean(state.get("isSelected").toString().trim()) == true) {
                    JSONArray cities = state.getJSONArray("value2");
                    for(int j=0;j<cities.length();j++) {
                        JSONObject city = cities.getJSONObject(j);
                        if( Boolean.parseBoolean(city.get("isSelected").toString().trim()) == true) {
                            // Example: state value "CA", name "California", id "5" with city value
                            // "LA", name "LosAngeles", id "9" gives value "CA LA", name
                            // "California#LosAngeles", id "5##9", with isSelected reset to false.
                            JSONObject facility = new JSONObject();
                            facility.put("value",state.get("value").toString().trim()+" "+city.get("value").toString().trim());
                            facility.put("name",state.get("name").toString().trim()+"#"+city.get("name").toString().trim());
                            facility.put("id",state.get("id").toString().trim()+"##"+city.get("id").toString().trim());
                            facility.put("isSelected",false);
                            res.put(facility);
                        }
                    }
                }
            }
            if(res.length() <=0) return null;
            return res;
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }

    }

    /**
     * Returns true only after a preference document is saved. It returns false when the dashboard
     * is found but the owner check fails or the widget to replace is absent. It throws
     * DDInvalidDashboardAccessException only when no dashboard in the user's preferences has the
     * widget's dashboardId.
     */
    @Override
    public boolean createWidget(String widget,String locale) throws InvalidAttributeValueException, JSONException, DDDataSourceValidationException,DDInvalidDashboardAccessException, DDWidgetLicenseValidationException {
        // The user lookup and preference load run before the try block, so their exceptions
        // propagate unwrapped.
        long loggedInUserId = customUserDetailsService.getLoggedInUserId();
        String loggedInUserName = customUserDetailsService.getLoggedInUserName();
        DDUserPreferences userPreference = userPreferenceService.getPreferences(loggedInUserId);
        JSONObject newWidget = null;
        try {
            newWidget = new JSONObject(widget);
            // The license check runs before any image is written or preference changed, so a
            // rejected widget leaves no side effects.
            validateNewWidget(newWidget, locale);
            JSONObject userPrefJSONObj = new JSONObject(userPreference.getPreferences());
            JSONArray dasharray = userPrefJSONObj.getJSONArray("dashboards");
            boolean isValidDashboardAccess =false;
            // A widget without an id is new: it gets a random UUID and is then added; one with an
            // id replaces the stored widget of that id.
            if(newWidget.isNull("id")) {

                newWidget.put("id", UUID.randomUUID());
                // For this widget type id the uploaded image bytes are written to a file under a
                // fresh random name. The bytes are then dropped from the JSON and replaced by a
                // URL to the image endpoint. If imageToFile returns false the bytes stay and
                // neither settings list is touched.
                if(newWidget.getJSONObject("widgetsTypeForm").get("widgetId").toString().trim().equals("SJtnIF35V")) {
                    JSONObject imgData = newWidget.getJSONObject("data").getJSONObject("schematicWidgetId");
                    String imgName = UUID.randomUUID().toString().trim();
                    String imgType = (imgData.get("contentType").toString().trim());
                    if (imageService.imageToFile(imgName, imgType, null, imgData.get("bytes").toString().trim())) {
                        imgData.remove("bytes");
                        String baseUrl = serverUrlService.getServerUrl("/image");
                        // build(true) marks the components as already encoded, so the UUID name
                        // and content type are placed into the query string unchanged.
                        URI builderUri = UriComponentsBuilder.fromUriString(baseUrl)
                                .queryParam("imgName",imgName)
                                .queryParam("imgType",imgType)
                                .build(true).toUri();

                        imgData.put("componentImage", builderUri.toString());
                        imgData.put("serverImgName", imgName);

                        // The first item of the fourth entry (index 3) in both dataSettings[0] and
                        // data.schematicSettings is removed and the image metadata appended, so
                        // both copies point at the saved file.
                        newWidget.getJSONArray("dataSettings").getJSONObject(0).getJSONArray("value").getJSONObject(3).getJSONArray("value").remove(0);
                        newWidget.getJSONArray("dataSettings").getJSONObject(0).getJSONArray("value").getJSONObject(3).getJSONArray("value").put(imgData);
                        newWidget.getJSONObject("data").getJSONObject("schematicSettings").getJSONArray("value").getJSONObject(3).getJSONArray("value").remove(0);
                        newWidget.getJSONObject("data").getJSONObject("schematicSettings").getJSONArray("value").getJSONObject(3).getJSONArray("value").put(imgData);
                    }
            }
                // Only the first dashboard with a matching id is considered, because every branch
                // inside returns.
                for(int i =0; i<dasharray.length();i++) {
                    if(dasharray.getJSONObject(i).get("id").toString().equals(newWidget.get("dashboardId").toString())) {

                        isValidDashboardAccess =true;
                        // A dashboard that is neither published nor shared lives only in the
                        // user's preferences; the new widget is placed first and the existing
                        // widgets follow in their old order.
                        if(Boolean.parseBoolean(dasharray.getJSONObject(i).get("isPublished").toString().trim())==false && Boolean.parseBoolean(dasharray.getJSONObject(i).get("isShared").toString().trim())==false) {
                            //userprefs
                            LOG.debug("{} | {} | POST_WIDGET_ORIGINAL_OBJECT: widget: {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), dasharray.getJSONObject(i));
                            JSONArray newWidgetsArr = new JSONArray();
                            newWidgetsArr.put(newWidget);
                            JSONArray oldWidgetsArr = dasharray.getJSONObject(i).getJSONArray("widgets");
                            for(int j =0; j<oldWidgetsArr.length();j++) {
                                newWidgetsArr.put(oldWidgetsArr.getJSONObject(j));
                            }
                            dasharray.getJSONObject(i).put("widgets", newWidgetsArr);
                            LOG.debug("{} | {} | POST_WIDGET_FINAL_OBJECT: widget: {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), dasharray.getJSONObject(i));
                            userPreferenceService.editUserPreference(userPrefJSONObj.toString(), loggedInUserId);
                            return true;
                        }
                        else {
                            //global prefs
                            JSONObject globalPrefs = new JSONObject(userPreferenceService.getGlobalPreferences().getPreferences());
                            JSONArray sharedDash = globalPrefs.getJSONArray("sharedDashboards");
                            for(int j =0 ;j<sharedDash.length(); j++) {
                                JSONObject dash = sharedDash.getJSONObject(j);
                                if(dash.get("id").toString().equals(newWidget.get("dashboardId").toString()) && dash.get("owner").toString().equals(loggedInUserName)) {

                                    JSONArray newWidgetsArr = new JSONArray();
                                    newWidgetsArr.put(newWidget);
                                    JSONArray oldWidgetsArr = dash.getJSONArray("widgets");
                                    for(int k=0;k<oldWidgetsArr.length();k++) {
                                        newWidgetsArr.put(oldWidgetsArr.getJSONObject(k));
                                    }
                                    dash.put("widgets", newWidgetsArr);
                                    userPreferenceService.editGlobalPreference(globalPrefs.toString());
                                    return true;
                                }
                            }
                        }
                        // Reached when the dashboard exists but no owned shared copy was found;
                        // this returns false rather than throwing, since access was already marked
                        // valid.
                        return false;
                    }
                }
            }
            else {
                // Existing-widget path: locate the dashboard, switch to its owned global copy when
                // it is published or shared, then replace the widget in place.
                for(int i =0; i<dasharray.length();i++) {
                    if(dasharray.getJSONObject(i).get("id").toString().equals(newWidget.get("dashboardId").toString())) {
                        LOG.debug("{} | {} | POST_WIDGET_ORIGINAL_OBJECT: widget: {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), dasharray.getJSONObject(i));
                        JSONObject dashboard = dasharray.getJSONObject(i);
                        boolean isGlobalPrefs =false;
                        JSONObject globalPrefs = null;
                        isValidDashboardAccess = true;
                        if(Boolean.parseBoolean(dashboard.get("isPublished").toString().trim())==true || Boolean.parseBoolean(dashboard.get("isShared").toString().trim())==true) {
                            //get global prefs
                            String globalPrefsStr = userPreferenceService.getGlobalPreferences().getPreferences();
                            globalPrefs = new JSONObject(globalPrefsStr);
                            JSONArray sharedDash = globalPrefs.getJSONArray("sharedDashboards");
                            for(int j =0 ;j<sharedDash.length(); j++) {
                                JSONObject dash = sharedDash.getJSONObject(j);
                                if(dash.get("id").toString().equals(newWidget.get("dashboardId").toString()) && dash.get("owner").toString().equals(loggedInUserName)) {
                                    dashboard = dash;
                                    isGlobalPrefs = true;
                                    break;
                                }
                            }
                            // A published or shared dashboard without an owned global copy ends
                            // the call with false and nothing is saved.
                            if(!isGlobalPrefs) {
                                return false;
                            }
                        }

                        JSONArray widgetsArr = dashboard.getJSONArray("widgets");
                        for(int j =0; j<widgetsArr.length();j++) {
                            if(widgetsArr.getJSONObject(j).get("id").toString().trim().equals(newWidget.get("id").toString().trim())) {
                                JSONObject widgetObj = widgetsArr.getJSONObject(j);
                                // The stored widget's type decides image handling. With new bytes,
                                // the file is rewritten under the stored serverImgName so the
                                // image URL name stays stable. Without bytes, that name is only
                                // carried into the new data.
                                if(widgetObj.getJSONObject("widgetsTypeForm").get("widgetId").toString().trim().equals("SJtnIF35V")) {
                                    JSONObject imgData = newWidget.getJSONObject("data").getJSONObject("schematicWidgetId");

                                    if(!imgData.isNull("bytes")) {
                                        String imgName = widgetObj.getJSONObject("config").getJSONObject("schematicConfig").get("serverImgName").toString().trim();
                                        String oldContentType = widgetObj.getJSONObject("config").getJSONObject("schematicConfig").get("contentType").toString().trim();
                                        String imgType = (imgData.get("contentType").toString().trim());
                                        if (imageService.imageToFile(imgName, imgType, null, imgData.get("bytes").toString().trim())) {
                                            imgData.remove("bytes");
                                            String baseUrl = serverUrlService.getServerUrl("/image");
                                            URI builderUri = UriComponentsBuilder.fromUriString(baseUrl)
                                                    .queryParam("imgName",imgName)
                                                    .queryParam("imgType",imgType)
                                                    .build(true).toUri();
                                            imgData.put("componentImage", builderUri.toString());
                                            imgData.put("serverImgName", imgName);

                                            newWidget.getJSONArray("dataSettings").getJSONObject(0).getJSONArray("value").getJSONObject(3).getJSONArray("value").remove(0);
                                            newWidget.getJSONArray("dataSettings").getJSONObject(0).getJSONArray("value").getJSONObject(3).getJSONArray("value").put(imgData);
                                            newWidget.getJSONObject("data").getJSONObject("schematicSettings").getJSONArray("value").getJSONObject(3).getJSONArray("value").remove(0);
                                            newWidget.getJSONObject("data").getJSONObject("schematicSettings").getJSONArray("value").getJSONObject(3).getJSONArray("value").put(imgData);
                                        }
                                    }
                                    else {
                                        String imgName = widgetObj.getJSONObject("config").getJSONObject("schematicConfig").get("serverImgName").toString().trim();
                                        imgData.put("serverImgName", imgName);
                                    }
                                }
                                // Replacing at index j keeps the widget's position among the
                                // dashboard's widgets.
                                widgetsArr.put(j, newWidget);
                                LOG.debug("{} | {} | POST_WIDGET_FINAL_OBJECT: widget: {}", request.getRemoteAddr(), customUserDetailsService.getLoggedInUserName(), dasharray.getJSONObject(i));
                                // The document the dashboard came from is the one saved: global
                                // preferences for shared copies, otherwise the user's preferences.
                                if(isGlobalPrefs) {
                                    userPreferenceService.editGlobalPreference(globalPrefs.toString());
                                    return true;
                                }
                                userPreferenceService.editUserPreference(userPrefJSONObj.toString(), loggedInUserId);
                                return true;
                            }
                        }
                        // The dashboard was found but holds no widget with this id, so nothing
                        // changes.
                        return false;
                    }
                }
            }
            if (!isValidDashboardAccess) {
                throw new DDInvalidDashboardAccessException(getLocalizedMessage("INVALID_DASHBOARD_ACCESS", locale, defaultProductCategoryName, "ResponseMessage"));
            }
            // Reached only when the dashboards array is empty or no dashboard matched while access
            // was already valid, which the loops above exclude by returning.
            return false;
        } catch (JSONException e) {
            throw new JSONException(e.getMessage());
        } catch (BeansException e) {
            throw new IllegalArgumentException("Invalid widget type");
        } catch (DDInvalidDashboardAccessException e) {
                throw new DDInvalidDashboardAccessException(e.getMessage());
        } catch (DDWidgetLicenseValidationException e) {
                throw new DDWidgetLicenseValidationException(e.getMessage());
        } catch (Exception e) {
            throw new InvalidAttributeValueException(e.getMessage());
        }
    }

    /**
     * Maps the widget type id through the constant table to a license feature key and requires
     * DD_WIDGETS to hold a value whose text is "true" in any case; anything else throws the
     * localized license error. An empty widget id skips the check.
     */
    private void validateNewWidget(JSONObject newWidget, String locale)
              throws DDWidgetLicenseValidationException {
              String widgetId = newWidget.getJSONObject("widgetsTypeForm").get("widgetId").toString().trim();
              if (!StringUtils.isEmpty(widgetId)) {
              JSONObject licenseFeatures = licenseService.getLicenseFeatures();
              String widgetLicenseId = GlobalConstants.WIDGET_ID_TO_LICENSE_WIDGET_ID_MAP.get(widgetId);
              if (!Boolean.valueOf(licenseFeatures.getJSONObject("DD_WIDGETS").get(widgetLicenseId).toString())) {
              throw new DDWidgetLicenseValidationException(getLocalizedMessage("INVALID_LICENSABLE_WIDGET", locale, defaultProductCategoryName, "ResponseMessage"));
       }
    }
}

    /**
     * Looks up a localized message for the key and locale; on any failure it logs at info level
     * and returns the key itself, so callers always get a non-null text.
     */
    private String getLocalizedMessage(String messageKey, String locale, String category, String subCategory, Object... args) {
        String localizedMessage = messageKey;
        try {
            localizedMessage = i18nMessageService.retrieveMessage(messageKey, locale, category, subCategory, args).getMessageValue();
        } catch (Exception ex) {
            LOG.info("Invalid localization for key {}", messageKey);
        }
        return localizedMessage;
    }

}
