/*
 * Manages each user's dashboards, which are stored as JSON preference strings, together with one
 * global document that holds published and shared dashboards. Each operation takes the logged-in
 * user's id and name, loads the user or global JSON through userPreferenceServiceDD, edits it with
 * org.json, and writes the whole string back with editUserPreference or editGlobalPreference.
 * Path-based access forms a pipeline. getDetailsArray records every level of a key path,
 * updatePrefs rebuilds the document from the innermost level back to the root, and deletePrefs
 * removes the last level and passes the rest to updatePrefs. Almost every method rethrows any
 * failure as a JSONException that carries only the original message.
 */
package com.galrivio.dd.service;

import com.galrivio.ap.components.loginmodule.service.IApLoginUserPreferencesService;
import com.galrivio.ap.components.loginmodule.service.IApLoginUserProfileService;
import com.galrivio.ap.components.loginmodule.service.object.ApLoginUserPreferences;
import com.galrivio.ap.components.loginmodule.settings.security.IApLoginCustomUserDetailsService;
import com.galrivio.dd.preference.service.IDDUserPreferencesService;
import com.galrivio.dd.preference.service.object.DDUserPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.InvalidAttributeValueException;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * A dashboard is a JSON object with id, name, owner, isActive, isPublished, isShared, sharedUsers
 * (an object keyed by user name), widgets and config. A user's own dashboards live in the
 * dashboards array of the user document. Once a dashboard is published or shared, the full object
 * moves to the global sharedDashboards array, and the user keeps only a reference holding id,
 * isPublished, isShared and isActive. Another user's shared entry is visible when it is published,
 * or when it is shared and sharedUsers has a non-null entry for the logged-in name.
 */
@Service
public class DashboardService implements IDashboardService {

    /**
     * Holds the dashboard JSON for each user and the single global document. Every dashboard read
     * and write in this class goes through it, always as whole strings.
     */
    @Autowired
    private IDDUserPreferencesService userPreferenceServiceDD;

    /**
     * Login-module preferences, used only by checkRequirements to seed the user's copy from the
     * global one.
     */
    @Autowired
    private IApLoginUserPreferencesService userPreferenceService;

    /**
     * Supplies the logged-in user's id, which keys the user documents, and the user's name, which
     * is compared with owner fields and sharedUsers keys.
     */
    @Autowired
    private IApLoginCustomUserDetailsService customUserDetailsService;

    @Autowired
    IApLoginUserProfileService apLoginUserProfileService;

    /**
     * getLicensedDashboards returns the dashboard ids the license allows. Null means no
     * restriction and an empty set allows none, as applied in getRequiredDetails and
     * getDefaultDash.
     */
    @Autowired
    ILicensePermissionService licensePermissionService;

    /**
     * Prepares the logged-in user's preferences before dashboards are used and reports whether a
     * global dashboard configuration exists. It returns false when the global DD document is
     * missing, blank or has no dashboards key. It returns true once the user document exists with
     * dashboards seeded from the global ones. Any failure, including malformed JSON, is rethrown
     * as InvalidAttributeValueException with the original message.
     */
    @Override
    public boolean checkRequirements() throws InvalidAttributeValueException {
        try {

            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();

            DDUserPreferences userPreferenceDD = userPreferenceServiceDD.getPreferences(loggedInUserId);
            DDUserPreferences globalPreferenceDD = null;
            ApLoginUserPreferences globalPreference = null;
            String globalPrefsJSONString = null;
            JSONObject globalPrefsJSONObj = null;

            globalPreferenceDD = userPreferenceServiceDD.getGlobalPreferences();

            globalPreference = userPreferenceService.getGlobalPreferences();

            // Login-module preferences are seeded first and independently of the dashboard
            // preferences, so the user gets a copy of the global login preferences even when this
            // method later returns false.
            if (globalPreference != null) {
                ApLoginUserPreferences userPreference = userPreferenceService.getPreferences(loggedInUserId);
                // A stored row whose preference string is null counts as missing, so the global
                // string is written through createUserPreferences instead of being edited.
                if (userPreference == null || userPreference.getPreferences() == null) {
                    String initalUserPreference = globalPreference.getPreferences();
                    userPreferenceService.createUserPreferences(initalUserPreference, loggedInUserId);
                }
            }

            // Whitespace-only global JSON is treated like no configuration. Without this check,
            // the JSONObject parse below would throw and reach the caller as an exception instead
            // of false.
            if (globalPreferenceDD == null || globalPreferenceDD.getPreferences() == null || globalPreferenceDD.getPreferences().trim().isEmpty()) {
                return false;
            }

            // Check for the dashboard configuration in the global preferences.
            globalPrefsJSONString = globalPreferenceDD.getPreferences();
            globalPrefsJSONObj = new JSONObject(globalPrefsJSONString);
            // isNull is true both for a missing key and for an explicit JSON null.
            if (globalPrefsJSONObj.isNull("dashboards")) {
                return false;
            } //Check for user preference. We are gonna make changes to User preference.
            else if (userPreferenceDD == null ) {

                // Only the dashboards of the global preferences are copied to the user.
                if (!globalPrefsJSONObj.isNull("sharedDashboards")) {
                    globalPrefsJSONObj.remove("sharedDashboards");
                }
                if (!globalPrefsJSONObj.isNull("widgets")) {
                    globalPrefsJSONObj.remove("widgets");
                }
                if (!globalPrefsJSONObj.isNull("tabs")) {
                    globalPrefsJSONObj.remove("tabs");
                }

                //No user preferences yet, so they are created from the global preferences.
                int arraySize = globalPrefsJSONObj.getJSONArray("dashboards").length();
                // The first global dashboard is claimed for the user: its owner becomes the
                // logged-in name and it gets a fresh random id, so the copy does not reuse the
                // template's id. The other global dashboards are copied unchanged, and an empty
                // array is copied as it is.
                if (arraySize > 0) {
                    globalPrefsJSONObj.getJSONArray("dashboards").getJSONObject(0).put("owner", loggedInUserName);
                    globalPrefsJSONObj.getJSONArray("dashboards").getJSONObject(0).put("id", UUID.randomUUID());
                }
                // globalPrefsJSONObj was parsed from the string locally, so the removed keys and
                // the claimed first entry only affect the string written for this user, not the
                // stored global document.
                userPreferenceDD = userPreferenceServiceDD.createUserPreferences(globalPrefsJSONObj.toString(),loggedInUserId);

            } else {
                //Make changes to the User Preference. If value is null, copy the global dashboards array to the user preference.
                String userPreferenceJSONString = userPreferenceDD.getPreferences();
                JSONObject userPrefJSONObj = new JSONObject(userPreferenceJSONString);
                // An existing user document is changed only when its dashboards key is missing or
                // null. A present but empty array is left alone, and no other key of the user
                // document changes.
                if (userPrefJSONObj.isNull("dashboards")) {

                    // Taking the first dashboard from global preference.
                    if (globalPrefsJSONObj.getJSONArray("dashboards").length() > 0) {
                        globalPrefsJSONObj.getJSONArray("dashboards").getJSONObject(0).put("owner", loggedInUserName);
                        globalPrefsJSONObj.getJSONArray("dashboards").getJSONObject(0).put("id", UUID.randomUUID());
                    }

                    // The whole global dashboards array, including the claimed first entry, is
                    // stored under the user's dashboards key.
                    userPrefJSONObj.put("dashboards", globalPrefsJSONObj.getJSONArray("dashboards"));
                    userPreferenceJSONString = userPrefJSONObj.toString();

                    userPreferenceDD = userPreferenceServiceDD.editUserPreference(userPreferenceJSONString,
                            loggedInUserId);

                }
            }
            return true;
        } catch (Exception e) {
            throw new InvalidAttributeValueException(e.getMessage());
        }

    }

    /**
     * Reads part of a dashboards array passed in as a string. With no path keys, it returns the
     * user's array merged with the shared dashboards the user can see. With keys, it walks the
     * path one key at a time and returns the value reached as a string, or null when an array
     * selector matches nothing.
     */
    @Override
    public Object getDetails(String userPrefs, String[] preferenceKeyArr) throws JSONException {
        try {
            // The merge needs global sharedDashboards to be present and non-empty; otherwise the
            // input string is returned exactly as given.
            if (preferenceKeyArr == null || preferenceKeyArr.length == 0) {
                String loggedInUserName = customUserDetailsService.getLoggedInUserName();
                JSONObject globalPreference = new JSONObject(userPreferenceServiceDD.getGlobalPreferences().getPreferences());
                if (!globalPreference.isNull("sharedDashboards") && globalPreference.getJSONArray("sharedDashboards").length() != 0) {
                    JSONArray sharedDashboards = globalPreference.getJSONArray("sharedDashboards");
                    JSONArray userDashboards = new JSONArray(userPrefs);
                    JSONObject dash;
                    // Replace the user's own published or shared dashboards with their global version.
                    for (int i=0; i<userDashboards.length(); i++) {
                        dash = userDashboards.getJSONObject(i);
                        // References in the user array still carry isPublished and isShared, so
                        // those flags pick the entries to swap for the full global object. The
                        // owner check stops a global entry with the same id but another owner from
                        // replacing the user's entry. Flags are read through toString and
                        // parseBoolean, so JSON booleans and the strings "true" and "false" both
                        // work, and any other value counts as false.
                        if (Boolean.parseBoolean(dash.get("isPublished").toString().trim()) || Boolean.parseBoolean(dash.get("isShared").toString().trim())) {
                            for (int j=0; j<sharedDashboards.length(); j++) {
                                JSONObject sharedDash = sharedDashboards.getJSONObject(j);
                                if (dash.get("id").toString().equals(sharedDash.get("id").toString()) && sharedDash.get("owner").toString().equals(loggedInUserName)) {
                                    userDashboards.put(i,sharedDash);
                                    break;
                                }
                            }
                        }
                    }

                    /*Here we are pushing the dashboards of other users from the global prefs
                        which are published or shared with the logged in user.
                    */
                    JSONObject dashboard;
                    // Appending happens after the swap loop, so the swap only scanned the user's
                    // own entries. Example: another user's published dashboard is added at the
                    // end, and one shared only with other names is skipped.
                    for (int i=0; i<sharedDashboards.length(); i++) {
                        dashboard = sharedDashboards.getJSONObject(i);

                        //Dashboards owned by the logged in user are already in the user prefs.
                        if (dashboard.get("owner").toString().equals(loggedInUserName)) {
                            continue;
                        }

                        JSONObject temp = null;
                        if (Boolean.parseBoolean(dashboard.get("isPublished").toString())) {
                            //Condition to push the dashboard if it is published.
                            temp = dashboard;
                        }
                        else if (Boolean.parseBoolean(dashboard.get("isShared").toString()) &&
                                !dashboard.getJSONObject("sharedUsers").isNull(loggedInUserName)) {
                            //Condition to push the dashboard if it is shared with logged in user.
                            temp = dashboard;
                        }
                        if (temp != null) {
                            userDashboards.put(temp);
                        }
                    }
                    return userDashboards.toString();
                }

                return userPrefs;

            }

            // Path mode. Each key is either a key:value selector applied to an array, which
            // matches the first element whose key field stringifies to value, or a plain property
            // name applied to an object. Example: keys ["id:abc", "widgets", "id:w1"] select
            // dashboard abc, then its widgets array, then widget w1, and the method returns that
            // widget's JSON.
            for(int i=0; i<preferenceKeyArr.length; i++){
                if(userPrefs.charAt(0) == '[') {
                    // A key with no colon splits into one element, so keywords[1] throws and the
                    // call fails with a JSONException. A value containing more colons is cut at
                    // the second colon, e.g. "a:b:c" gives value b.
                    String[] keywords = preferenceKeyArr[i].split(":");
                    String key = keywords[0];
                    String value = keywords[1];
                    JSONArray userPrefsJSON = new JSONArray(userPrefs);
                    String temp = null;
                    for(int j=0; j<userPrefsJSON.length(); j++){

                        //At the first level, published or shared dashboards are taken from the global preferences.
                        if (i == 0 &&
                        (Boolean.parseBoolean(userPrefsJSON.getJSONObject(j).get("isPublished").toString().trim()) ||
                        Boolean.parseBoolean(userPrefsJSON.getJSONObject(j).get("isShared").toString().trim()))) {
                            continue;
                        }

                        // get(key) throws for an entry that lacks the selector key, so every entry
                        // scanned before a match must carry it.
                        if(userPrefsJSON.getJSONObject(j).get(key).toString().equals(value)){
                            temp = userPrefsJSON.getJSONObject(j).toString();
                            break;
                        }
                    }
                    if(temp == null) {

                        //Search the shared dashboards visible to the logged in user.
                        if (i == 0) {
                            String loggedInUserName = customUserDetailsService.getLoggedInUserName();
                            JSONObject globalPreference = new JSONObject((userPreferenceServiceDD.getGlobalPreferences()).getPreferences());
                            JSONArray sharedDashboards = globalPreference.getJSONArray("sharedDashboards");

                            for (int j = 0; j < sharedDashboards.length(); j++) {
                                JSONObject dash = sharedDashboards.getJSONObject(j);
                                // Java precedence groups this test as owner, or published, or
                                // (shared and listed in sharedUsers). The user's own published or
                                // shared entries are therefore found here, matching the references
                                // skipped in the user array above.
                                if(dash.get("owner").toString().equals(loggedInUserName)
                                    || Boolean.parseBoolean(dash.get("isPublished").toString().trim())
                                    || Boolean.parseBoolean(dash.get("isShared").toString().trim()) && !dash.getJSONObject("sharedUsers").isNull(loggedInUserName)){
                                    if(dash.get(key).toString().equals(value)){
                                        temp = dash.toString();
                                        break;
                                    }
                                }
                            }
                        }

                        // A selector that matches nothing ends the walk with null instead of an
                        // exception, so deeper levels never receive a null string.
                        if(temp == null)
                            return temp;
                    }

                    userPrefs = temp;
                }
                else {
                    JSONObject userPrefsJSON = new JSONObject(userPrefs);
                    // A plain key reads the property and returns its trimmed text. A missing
                    // property throws, and a scalar result such as a name cannot be walked
                    // further, because the next key would parse it as an object.
                    userPrefs = (userPrefsJSON.get(preferenceKeyArr[i])).toString().trim();
                }
            }
            return userPrefs;
        } catch(Exception e) {
            // Every failure, including index and parse errors from a malformed path, reaches the
            // caller as a JSONException with only the message kept.
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Projects the value returned by getDetails down to the requested keys and applies the license
     * filter. An array gives an array of projected objects, an object gives one projected object,
     * and any other text is wrapped as {preferenceKeyArr: text}, where preferenceKeyArr is a
     * single key name. With no required keys, the input is returned unfiltered and the license set
     * is not fetched.
     */
    @Override
    public Object getRequiredDetails(String userPrefs, String preferenceKeyArr, String[] requiredKeysArr) throws JSONException {

        if(requiredKeysArr == null || requiredKeysArr.length == 0) {
            return userPrefs;
        }
        // Example of the license rule: with the set {a, b}, dashboards a and c project to [a]; a
        // null set keeps both, and an empty set keeps neither.
        Set<String> licensedRdkDashboardIDSet = licensePermissionService.getLicensedDashboards();
        try {
            if (userPrefs.charAt(0) == '[') {
                JSONArray userPrefsJSON = new JSONArray(userPrefs);
                JSONArray res = new JSONArray();
                for (int i = 0; i < userPrefsJSON.length(); i++) {
                    JSONObject temp = new JSONObject();
                    for (int j = 0; j < requiredKeysArr.length; j++) {
                        try {
                            temp.put(requiredKeysArr[j], userPrefsJSON.getJSONObject(i).get(requiredKeysArr[j]));
                        }
                        catch (Exception ex){
                            // A missing key is skipped, except config, which is filled with an
                            // empty object and triggers updatePreferences on the DD service. This
                            // can happen once for each dashboard that lacks config in a single
                            // call.
                            if(requiredKeysArr[j].equals("config")){
                                temp.put(requiredKeysArr[j], new JSONObject("{}"));
                                userPreferenceServiceDD.updatePreferences();
                            }
                        }
                    }
                    //Only licensed dashboards are returned.
                    if(licensedRdkDashboardIDSet == null || (!licensedRdkDashboardIDSet.isEmpty() && licensedRdkDashboardIDSet.contains(temp.get("id").toString()))) {
                        res.put(temp);
                    }
                }
                return res.toString();
            }
            else if (userPrefs.charAt(0) == '{') {
                JSONObject userPrefsJSON = new JSONObject(userPrefs);
                JSONObject res = new JSONObject();
                for (int i = 0; i < requiredKeysArr.length; i++) {
                    try {
                        res.put(requiredKeysArr[i], userPrefsJSON.get(requiredKeysArr[i]));
                    }
                    catch (Exception ex){
                        if(requiredKeysArr[i].equals("config")){
                            res.put(requiredKeysArr[i], new JSONObject("{}"));
                            userPreferenceServiceDD.updatePreferences();
                        }
                    }
                }
                // For a single object, the id is read from the full input, so it need not be a
                // required key. An object that fails the license rule is answered with an empty
                // JSONObject.
                if(licensedRdkDashboardIDSet != null && (licensedRdkDashboardIDSet.isEmpty() || !licensedRdkDashboardIDSet.contains(userPrefsJSON.get("id").toString()))) {
                    return new JSONObject();
                }
                return res.toString();
            }
            else {
                JSONObject res = new JSONObject();
                // For a scalar such as a name string, the result maps the path key to the raw
                // text.
                res.put(preferenceKeyArr,userPrefs);
                return res.toString();
            }
        } catch(Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Builds the ancestry list that updatePrefs and deletePrefs consume. Element 0 is the whole
     * document and element 1 is the dashboards array (sharedDashboards for the global document);
     * each further element is the value before the next key is applied, and the final value itself
     * is not stored. Returns null when a selector finds nothing, and also for the global document
     * when no keys are given.
     */
    @Override
    public ArrayList<String> getDetailsArray(String userPrefs, String[] preferenceKeyArr, boolean isGlobalPrefs, String operation) throws JSONException {
        ArrayList<String> res = new ArrayList<String>();
        try {
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();

            res.add(userPrefs);
            if(!isGlobalPrefs) {
                userPrefs = new JSONObject(userPrefs).get("dashboards").toString().trim();
            }
            else {
                userPrefs = new JSONObject(userPrefs).get("sharedDashboards").toString().trim();
            }
            
            // With no keys, a user call returns just [whole document], which updatePrefs treats as
            // replacing the entire array.
            if(preferenceKeyArr == null || preferenceKeyArr.length == 0) {
                
                if(isGlobalPrefs) {
                    return null;
                }
                
                return res;

            }

            for(int i=0; i<preferenceKeyArr.length; i++){
                // Each level is recorded before its key is applied. Example: keys
                // ["id:abc","name"] give [document, dashboards array, dashboard abc]; the name
                // value itself is never added.
                res.add(userPrefs);
                // For the update operation, the walk stops right after recording the second level.
                // The list therefore holds at most three elements and ends at the dashboard chosen
                // by the first selector.
                if(i==1 && operation.equalsIgnoreCase("update")) {
                    break;
                }
                if(userPrefs.charAt(0) == '[') {
                    String[] keywords = preferenceKeyArr[i].split(":");
                    String key = keywords[0];
                    String value = keywords[1];
                    JSONArray userPrefsJSON = new JSONArray(userPrefs);
                    String temporary = null;
                    for(int j=0; j<userPrefsJSON.length(); j++){
                      if(userPrefsJSON.getJSONObject(j).get(key).toString().equals(value)){
                        //In the global preferences only the logged in user's dashboards are taken.
                        if(isGlobalPrefs && i == 0 && !userPrefsJSON.getJSONObject(j).get("owner").toString().equals(loggedInUserName)) {
                            // Using continue lets the scan reach a later entry with the same field
                            // value that the user owns, for example when two owners have
                            // dashboards with the same name.
                            continue;
                        }
                        temporary = userPrefsJSON.getJSONObject(j).toString();
                        break;
                      }
                    }

                    // An unmatched selector returns null instead of a partial list, so callers
                    // must check for null before updating or deleting.
                    if(temporary == null) {
                        return null;
                    }
                    userPrefs = temporary;
                }
                else {
                    JSONObject userPrefsJSON = new JSONObject(userPrefs);
                    userPrefs = (userPrefsJSON.get(preferenceKeyArr[i])).toString().trim();
                }
            }
            return res;            
        } catch(Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Writes updatedValue from the updatedPrefs JSON into the document captured by
     * getDetailsArray. oldPrefs must be that ancestry list and preferenceKeyArr the same path. The
     * method works from the last recorded level back to element 0, replaces the changed child at
     * each step, and saves the rebuilt document to the user or global store. When a dashboard's
     * isActive is set to true, it also clears isActive on the other dashboards and mirrors that
     * state between the user and global documents.
     */
    @Override
    public boolean updatePrefs(String updatedPrefs, ArrayList<String> oldPrefs, String[] preferenceKeyArr, boolean isGlobalPrefs) throws JSONException {
        try {
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();
            JSONObject updatedPrefsObj = new JSONObject(updatedPrefs);

            // A one-element list or an empty path replaces the whole dashboards array
            // (sharedDashboards for the global document) with updatedValue.
            if(oldPrefs.size() == 1 || preferenceKeyArr == null || preferenceKeyArr.length == 0) {
                if(isGlobalPrefs) {
                    JSONObject prefs = new JSONObject(oldPrefs.get(0));
                    prefs.put("sharedDashboards", updatedPrefsObj.get("updatedValue"));
                    userPreferenceServiceDD.editGlobalPreference(prefs.toString());
                }
                else {
                    JSONObject userPrefs = new JSONObject(oldPrefs.get(0));
                    userPrefs.put("dashboards", updatedPrefsObj.get("updatedValue"));
                    userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                }
                return true;
            }
            // updatedValue is stringified and trimmed so that its first character can tell an
            // array, an object and a scalar apart at each level.
            String modifiedPrefs = updatedPrefsObj.get("updatedValue").toString().trim();

            // Rebuild the preferences from the innermost changed level up to the root.
            String oldPref = oldPrefs.get(oldPrefs.size()-1);
            // Index i pairs oldPrefs[i] with preferenceKeyArr[i-1], the key that was applied to
            // that level when the list was built. Example: keys ["id:abc","name"], list [doc,
            // array, dashboard] and value "New". At i=2 the dashboard gets name New, and at i=1
            // the array element with id abc becomes that dashboard. After the loop, oldPref is the
            // document.
            for(int i= oldPrefs.size()-1; i>0; i--) {
                if(oldPref.charAt(0) == '[') {
                    String[] keywords = preferenceKeyArr[i-1].split(":");
                    JSONArray temp = new JSONArray(oldPref);
                    // syncIndex is 0, or 1 when element 0 is the target. The cross-document sync
                    // below therefore runs at most once per level, and only on an element that is
                    // not the target. Example: ids [abc, def] with target abc give syncIndex 1, so
                    // def triggers the sync.
                    int syncIndex = temp.length() > 0 && temp.getJSONObject(0).get(keywords[0]).toString().equals(keywords[1]) ? 1 : 0;
                    for(int j=0; j<temp.length(); j++) {
                        if(temp.getJSONObject(j).get(keywords[0]).toString().equals(keywords[1])) {
                            //In the global preferences only the logged in user's dashboards are updated.
                            if(isGlobalPrefs && i == 1 && !temp.getJSONObject(j).get("owner").toString().equals(loggedInUserName)) {
                                continue;
                            }
                            // The replacement keeps the JSON type of the new value. Arrays and
                            // objects are parsed, and anything else is stored as a string,
                            // including "true" and numbers.
                            if(modifiedPrefs.charAt(0) == '[') {
                                temp.put(j, new JSONArray(modifiedPrefs));
                            }
                            else if(modifiedPrefs.charAt(0) == '{') {
                                temp.put(j, new JSONObject(modifiedPrefs));
                            }
                            else {
                                temp.put(j,modifiedPrefs);
                            }
                        }

                        // Runs only when the path ends in isActive and the new value is "true".
                        // Every non-target element is switched off so the chosen dashboard is the
                        // only active one in this array. In the global array, only the user's own
                        // entries are changed.
                        if (preferenceKeyArr[preferenceKeyArr.length - 1].equals("isActive") &&
                                !temp.getJSONObject(j).get(keywords[0]).toString().equals(keywords[1]) &&
                                updatedPrefsObj.get("updatedValue").toString().trim().equals("true")) {
                            if(!isGlobalPrefs || i != 1 ||
                                    temp.getJSONObject(j).get("owner").toString().equals(loggedInUserName)) {
                                temp.getJSONObject(j).put("isActive", false);
                            }

                            //deactivate the logged in user's dashboards in the global prefs
                            if(!isGlobalPrefs && j==syncIndex) {
                                String globalPrefsStr = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
                                JSONObject globalPrefs = new JSONObject(globalPrefsStr);
                                if (!globalPrefs.isNull("sharedDashboards") && globalPrefs.getJSONArray("sharedDashboards").length() !=0) {
                                    JSONArray sharedDash = globalPrefs.getJSONArray("sharedDashboards");
                                    for (int k = 0; k < sharedDash.length(); k++) {
                                        JSONObject dash = sharedDash.getJSONObject(k);
                                        if (dash.get("owner").toString().equals(loggedInUserName)) {
                                            dash.put("isActive", false);
                                        }
                                    }
                                    userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                                }
                            }

                            //sync the active dashboard in the user prefs
                            if(isGlobalPrefs && j==syncIndex) {
                                String userPreferences = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
                                JSONObject userPreferencesObj = new JSONObject(userPreferences);
                                JSONArray dashboards = userPreferencesObj.getJSONArray("dashboards");
                                for(int k = 0; k< dashboards.length(); k++) {
                                    if(dashboards.getJSONObject(k).get(keywords[0]).toString().equals(keywords[1])){
                                        dashboards.getJSONObject(k).put("isActive", true);
                                    }
                                    else {
                                        dashboards.getJSONObject(k).put("isActive", false);
                                    }
                                }
                                userPreferenceServiceDD.editUserPreference(userPreferencesObj.toString(), loggedInUserId);
                            }
                        }

                    }
                    modifiedPrefs = temp.toString();
                    oldPref = oldPrefs.get(i-1);
                }
                else if(oldPref.charAt(0) == '{') {
                    JSONObject temp = new JSONObject(oldPref);

                    // An array value written into an object level. With a path of three or four
                    // keys, linkUrl and name (and config when there are four keys) are copied from
                    // the array's first element into the keys at i, i-1 and i+1. Other path
                    // lengths store the whole array under key i-1.
                    if(modifiedPrefs.charAt(0) == '[') {
                        if(preferenceKeyArr.length == 3 || preferenceKeyArr.length == 4 )
                        {
                            temp.put(preferenceKeyArr[i], new JSONArray(modifiedPrefs).getJSONObject(0).get("linkUrl"));
                            temp.put(preferenceKeyArr[i-1], new JSONArray(modifiedPrefs).getJSONObject(0).get("name"));
                            if(preferenceKeyArr.length == 4)
                                temp.put(preferenceKeyArr[i+1], new JSONArray(modifiedPrefs).getJSONObject(0).get("config"));
                        }
                        else {
                            temp.put(preferenceKeyArr[i-1], new JSONArray(modifiedPrefs));
                        }
                    }
                    else if(modifiedPrefs.charAt(0) == '{') {
                        temp.put(preferenceKeyArr[i-1], new JSONObject(modifiedPrefs));
                    }
                    else {
                        // An isActive scalar is stored as a real boolean, so "true" becomes true;
                        // any other scalar stays a string.
                        if(preferenceKeyArr[i-1].equals("isActive")){
                            temp.put("isActive", Boolean.parseBoolean(modifiedPrefs));
                        }
                        else{
                            temp.put(preferenceKeyArr[i-1],modifiedPrefs);
                        }
                    }

                    modifiedPrefs = temp.toString().trim();
                    oldPref = oldPrefs.get(i-1);
                }

            }
            // After the loop, oldPref is element 0 (the whole document) and modifiedPrefs is the
            // rebuilt array that replaces dashboards or sharedDashboards.
            if(!isGlobalPrefs) {
                JSONObject updatedObj = new JSONObject(oldPref).put("dashboards", new JSONArray(modifiedPrefs));
                userPreferenceServiceDD.editUserPreference(updatedObj.toString(), loggedInUserId);
            }
            else {
                JSONObject updatedObj = new JSONObject(oldPref).put("sharedDashboards", new JSONArray(modifiedPrefs));
                userPreferenceServiceDD.editGlobalPreference(updatedObj.toString());
            }
            return true;
        } catch(Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Removes the value at the end of a key path, then reuses updatePrefs to write the shortened
     * parent back. oldPrefs must come from getDetailsArray for the same path and is changed by
     * this call, because its last element is dropped before the hand-off. Returns false for a
     * global call without a path, for a last level that is neither an array nor an object, and
     * when a needed global array is missing.
     */
    @Override
    public boolean deletePrefs(ArrayList<String> oldPrefs, String[] preferenceKeyArr, boolean isGlobalPrefs) throws JSONException {
        try {
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();
            // Without a path, the user's whole dashboards key is removed; global documents refuse
            // this.
            if(oldPrefs.size() == 1 || preferenceKeyArr == null || preferenceKeyArr.length == 0) {
                if(isGlobalPrefs) {
                    return false;
                }
                else {
                    JSONObject userPrefs = new JSONObject(oldPrefs.get(0));
                    userPrefs.remove("dashboards");
                    userPreferenceServiceDD.editUserPreference(userPrefs.toString(),loggedInUserId);
                    return true;
                }
            }
            String oldUserPrefs =  oldPrefs.get(oldPrefs.size()-1);
            String updatedPrefs = null;
            if(oldUserPrefs.charAt(0) == '[') {
                // The last key selects the array element to remove. Only the first match is
                // handled, because of the break after the update value is built.
                String[] keywords = preferenceKeyArr[preferenceKeyArr.length - 1].split(":");
                JSONArray temp = new JSONArray(oldUserPrefs);
                for(int i=0; i<temp.length(); i++) {
                    JSONObject tempDash = temp.getJSONObject(i);
                    if(tempDash.get(keywords[0]).toString().equals(keywords[1])) {
                        // In the global array, a top-level delete removes only the user's own
                        // entry. With a longer path, for example when removing a widget, the match
                        // is removed whatever its owner.
                        if(!isGlobalPrefs || (preferenceKeyArr.length != 1 || tempDash.get("owner").toString().equals(loggedInUserName))) {
                            temp.remove(i);
                        }

                        //A dashboard was deleted, so another one is made active.
                        if(preferenceKeyArr.length == 1) {
                            // Deleting from the global array also drops the user's reference with
                            // the same id, then activates the user's first remaining dashboard. If
                            // that dashboard is published or shared, its global copy, still held
                            // in temp, is marked active too. The user document is saved here and
                            // the global one later through updatePrefs.
                            if (isGlobalPrefs) {
                                String userPrefsStr = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
                                JSONObject userPrefsObj = new JSONObject(userPrefsStr);
                                JSONArray dashboards = userPrefsObj.getJSONArray("dashboards");
                                for (int j = 0; j < dashboards.length(); j++) {
                                    JSONObject dash = dashboards.getJSONObject(j);
                                    if (dash.get("id").toString().equals(tempDash.get("id").toString())) {
                                        dashboards.remove(j);
                                        break;
                                    }
                                }
                                if(dashboards.length() > 0){
                                    // Activate the first user dashboard, also in the global prefs if it is shared.
                                    dashboards.getJSONObject(0).put("isActive",true);
                                    if(Boolean.parseBoolean(dashboards.getJSONObject(0).get("isPublished").toString().trim()) || Boolean.parseBoolean(dashboards.getJSONObject(0).get("isShared").toString().trim())){
                                        for(int j=0; j<temp.length(); j++){
                                            JSONObject dash = temp.getJSONObject(j);
                                            if(dash.get("id").toString().equals(dashboards.getJSONObject(0).get("id").toString()) && dash.get("owner").toString().equals(loggedInUserName)){
                                                dash.put("isActive",true);
                                            }
                                        }
                                    }
                                }
                                userPreferenceServiceDD.editUserPreference(userPrefsObj.toString(), loggedInUserId);
                            }
                            else if(temp.length() > 0){
                                // Activate the first user dashboard, also in the global prefs if it is shared.
                                temp.getJSONObject(0).put("isActive",true);
                                if(Boolean.parseBoolean(temp.getJSONObject(0).get("isPublished").toString().trim()) || Boolean.parseBoolean(temp.getJSONObject(0).get("isShared").toString().trim())){
                                    String globalPrefsStr = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
                                    JSONObject globalPrefs = new JSONObject(globalPrefsStr);
                                    // If the first dashboard is published or shared but the global
                                    // document has no shared dashboards, the method returns false
                                    // and neither document is saved.
                                    if (!globalPrefs.isNull("sharedDashboards") && globalPrefs.getJSONArray("sharedDashboards").length() > 0) {
                                        JSONArray sharedDash = globalPrefs.getJSONArray("sharedDashboards");
                                        for(int k=0; k< sharedDash.length(); k++){
                                            JSONObject dash = sharedDash.getJSONObject(k);
                                            if(temp.getJSONObject(0).get("id").toString().equals(dash.get("id").toString()) && dash.get("owner").toString().equals(loggedInUserName)){
                                                dash.put("isActive",true);
                                            }
                                        }
                                        userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                                    }else{
                                        return false;
                                    }
                                }
                            }

                        }

                        JSONObject updatedPrefsObj = new JSONObject();
                        updatedPrefsObj.put("updatedValue",temp);
                        updatedPrefs =  updatedPrefsObj.toString();
                        break;
                    }
                }
            }
            else if(oldUserPrefs.charAt(0) == '{'){
                JSONObject temp = new JSONObject(oldUserPrefs);
                // At an object level the last key is a property name, and it is removed outright.
                temp.remove(preferenceKeyArr[preferenceKeyArr.length - 1]);

                JSONObject updatedPrefsObj = new JSONObject();
                updatedPrefsObj.put("updatedValue",temp);
                updatedPrefs =  updatedPrefsObj.toString();
            }
            else {
                // A scalar at the last level has nothing to remove from, so the call reports
                // false.
                return false;
            }
            // Dropping the last list element and the last key keeps the pairing that updatePrefs
            // expects: the new last element is the parent into which the shortened value is
            // written.
            oldPrefs.remove(oldPrefs.size() - 1);
            String [] prefArray = new String[preferenceKeyArr.length - 1];
            for(int i = 0; i < prefArray.length; i++) {
                prefArray[i] = preferenceKeyArr[i];
            }
            return updatePrefs(updatedPrefs,oldPrefs,prefArray,isGlobalPrefs);
        } catch(Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /**
     * Creates a personal dashboard at the front of the user's array and makes it the only active
     * one. The user prefs are read before the try block, so a failure there is not rewrapped. A
     * blank name returns false without touching any document.
     */
    @Override
    public boolean createDashboard(String name, String linkUrl, Boolean isLinked, String config) throws JSONException, InvalidAttributeValueException{

        long loggedInUserId = customUserDetailsService.getLoggedInUserId();
        String loggedInUserName = customUserDetailsService.getLoggedInUserName();

        DDUserPreferences userPreference = userPreferenceServiceDD.getPreferences(loggedInUserId);
        String userPrefsJSONString = userPreference.getPreferences();
        try {

            // The name must not be blank.
            Pattern p = Pattern.compile("^(?!\\s*$).+");
            Matcher m = p.matcher(name);
            if(m.matches()){
                JSONObject newDashboard = new JSONObject();
                newDashboard.put("id", UUID.randomUUID());
                newDashboard.put("name", name);
                newDashboard.put("isActive", true);
                newDashboard.put("delete", true);
                newDashboard.put("rename", true);
                newDashboard.put("widgets", new JSONArray());
                newDashboard.put("isPublished",false);
                newDashboard.put("isShared",false);
                newDashboard.put("linkUrl", linkUrl);
                newDashboard.put("isLinked", isLinked);
                // config must be a JSON object string; anything else throws before any document is
                // changed.
                newDashboard.put("config", new JSONObject(config));
                newDashboard.put("owner", loggedInUserName);
                newDashboard.put("sharedUsers", new JSONObject());

                JSONObject userPrefJSONObj = new JSONObject(userPrefsJSONString);
                JSONArray oldDashArray = userPrefJSONObj.getJSONArray("dashboards");
                JSONArray newDashArray = new JSONArray();
                //Adding new dashboards to the first index of user pref dashboard array, var : newDashArray.
                newDashArray.put(newDashboard);
                for(int i=0; i< oldDashArray.length(); i++) {
                    JSONObject dashboard = oldDashArray.getJSONObject(i);
                    dashboard.put("isActive", false);
                    newDashArray.put(dashboard);
                }
                userPrefJSONObj.put("dashboards", newDashArray);
                // The user document is saved before the global one is read. If the global document
                // lacks sharedDashboards, the new dashboard is kept but the call still ends in a
                // JSONException.
                userPreference = userPreferenceServiceDD.editUserPreference(userPrefJSONObj.toString(), loggedInUserId);

                //if active dash is present in global profile, then we have to make it inactive.
                String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
                JSONObject globalPrefs = new JSONObject(globalPreference);
                JSONArray sharedDashboards = globalPrefs.getJSONArray("sharedDashboards");

                boolean isGlobalModified = false;
                // All of the user's global entries are switched off because the new dashboard is
                // now the active one. The global document is written only if the user owns at
                // least one entry there.
                for(int i=0; i<sharedDashboards.length(); i++){
                    JSONObject dashboard = sharedDashboards.getJSONObject(i);

                    //We must deactive all the active dasboards belonging to loggedIn user.
                    if(dashboard.get("owner").toString().trim().equals(loggedInUserName)) {
                        isGlobalModified = true;
                        dashboard.put("isActive", false);
                    }
                }
                if(isGlobalModified) {
                    userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                }
                return true;
            }
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    /**
     * Publishes one of the user's personal dashboards. The full object is put first in global
     * sharedDashboards with isPublished true, and the user's entry becomes a reference. Only a
     * dashboard the user owns that is neither published nor shared qualifies; otherwise false is
     * returned and nothing is saved.
     */
    @Override
    public boolean publishDashboard(String id) throws JSONException, InvalidAttributeValueException {
        try {
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();

            String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPreference);

            String userPrefsJSONString = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
            JSONObject userPrefs = new JSONObject(userPrefsJSONString);
            JSONArray dashboards = userPrefs.getJSONArray("dashboards");
            for(int i = 0; i< dashboards.length(); i++){

                if(dashboards.getJSONObject(i).get("id").toString().equals(id)
                        && !(Boolean.parseBoolean(dashboards.getJSONObject(i).get("isPublished").toString().trim()))
                        && !(Boolean.parseBoolean(dashboards.getJSONObject(i).get("isShared").toString().trim()))
                        && dashboards.getJSONObject(i).get("owner").equals(loggedInUserName)){
                    JSONObject dashboard =  dashboards.getJSONObject(i);
                    dashboard.put("isPublished",true);

                    JSONArray oldSharedArray = globalPrefs.getJSONArray("sharedDashboards");
                    JSONArray newSharedArray = new JSONArray();
                    // Prepending keeps the most recently shared dashboards first in the global
                    // array.
                    newSharedArray.put(dashboard);
                    for(int j =0 ; j< oldSharedArray.length(); j++) {
                        newSharedArray.put(oldSharedArray.getJSONObject(j));
                    }
                    globalPrefs.put("sharedDashboards", newSharedArray);

                    // The user prefs only keep a reference to the published dashboard.
                    JSONObject dashRef = new JSONObject();
                    dashRef.put("id",dashboard.get("id").toString());
                    dashRef.put("isPublished", dashboard.get("isPublished"));
                    dashRef.put("isShared", dashboard.get("isShared"));
                    dashRef.put("isActive", dashboard.get("isActive"));
                    dashboards.put(i, dashRef);

                    // The global document is saved before the user document. The reference stores
                    // the id in string form, so later toString comparisons match.
                    userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                    userPreferenceServiceDD.editUserPreference(userPrefs.toString(),loggedInUserId);
                    return true;
                }
            }
        }
        catch (Exception e){
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    @Override
    public boolean unPublishDashboard(String id) throws JSONException, InvalidAttributeValueException {
        try {
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();

            String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPreference);
            JSONArray sharedDash = globalPrefs.getJSONArray("sharedDashboards");
            for(int i = 0; i< sharedDash.length(); i++){
                // dash is a parsed copy, so removing the original from sharedDash does not affect
                // the object later placed in the user array.
                JSONObject dash = new JSONObject(sharedDash.getJSONObject(i).toString());
                if(dash.get("id").toString().equals((id)) && dash.get("owner").toString().equals(loggedInUserName)){
                    if(Boolean.parseBoolean(dash.get("isPublished").toString().trim())) {
                        sharedDash.remove(i);
                        String userPrefStr = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
                        JSONObject userPrefs = new JSONObject(userPrefStr);
                        JSONArray dashboards = userPrefs.getJSONArray("dashboards");
                        for (int j = 0; j < dashboards.length(); j++) {
                            JSONObject dashboard = dashboards.getJSONObject(j);
                            if(dashboard.get("id").toString().equals(id)){
                                dash.put("isPublished", false);
                                dashboards.put(j,dash);

                                userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                                userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                                return true;
                            }
                        }
                    }
                }
            }
        }catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    @Override
    public String clone(String id) throws JSONException, InvalidAttributeValueException {
        boolean isValidDashboardID;
        try {

            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();
            boolean cloned = false, isGlobalModified = false;

            String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPreference);
            JSONArray sharedDash = globalPrefs.getJSONArray("sharedDashboards");

            String userPrefStr = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
            JSONObject userPrefs = new JSONObject(userPrefStr);

            isValidDashboardID = false;
            // This loop does not stop at a match, so every visible global entry with the id is
            // cloned.
            for (int i = 0; i < sharedDash.length(); i++) {
                // Working on a parsed copy leaves the global entry unchanged when the copy's
                // fields are reset.
                JSONObject dash = new JSONObject(sharedDash.getJSONObject(i).toString());
                if (dash.get("id").toString().equals(id)
                        && (dash.get("owner").toString().equals(loggedInUserName)
                        || Boolean.parseBoolean(dash.get("isPublished").toString().trim())
                        || (Boolean.parseBoolean(dash.get("isShared").toString().trim()) && !dash.getJSONObject("sharedUsers").isNull(loggedInUserName)))) {
                    isValidDashboardID = true;
                    UUID dashID = UUID.randomUUID();
                    dash.put("isPublished", false);
                    dash.put("name", dash.get("name") + " (clone)");
                    dash.put("isShared", false);
                    dash.put("id", dashID);
                    dash.put("owner",loggedInUserName);
                    dash.put("sharedUsers", new JSONObject());

                    dash.put("isActive",true);

                    for (int k = 0; k < dash.getJSONArray("widgets").length(); k++) {
                        JSONObject tempWidget = dash.getJSONArray("widgets").getJSONObject(k);
                        // Each widget is pointed at the new dashboard id and given a new random id
                        // of its own.
                        tempWidget.put("dashboardId", dashID);
                        tempWidget.put("id", UUID.randomUUID());
                    }

                    JSONArray oldDashArr = userPrefs.getJSONArray("dashboards");
                    JSONArray newDashArr = new JSONArray();
                    newDashArr.put(dash);
                    // Existing dashboards keep their order behind the clone and are all set
                    // inactive.
                    for(int j=0; j< oldDashArr.length(); j++) {
                        JSONObject tempDash = oldDashArr.getJSONObject(j);
                        tempDash.put("isActive",false);
                        newDashArr.put(oldDashArr.getJSONObject(j));
                    }

                    userPrefs.put("dashboards", newDashArr);

                    cloned = true;

                }
            }

            // The fallback matches only full entries that the user owns, and it stops at the first
            // match.
            if (!cloned) {
                JSONArray myDashboareds = userPrefs.getJSONArray("dashboards");
                for (int i = 0; i < myDashboareds.length(); i++) {
                    JSONObject dash = new JSONObject(myDashboareds.getJSONObject(i).toString());
                    if (dash.get("id").toString().equals(id) && dash.get("owner").toString().equals(loggedInUserName)) {
                        isValidDashboardID = true;

                        UUID dashID = UUID.randomUUID();

                        dash.put("isPublished", false);
                        dash.put("name", dash.get("name") + " (clone)");
                        dash.put("isShared", false);
                        dash.put("id", dashID);
                        dash.put("owner", loggedInUserName);
                        dash.put("sharedUsers", new JSONObject());

                        dash.put("isActive", true);

                        for(int k = 0 ; k < dash.getJSONArray("widgets").length(); k++) {
                            JSONObject tempWidget = dash.getJSONArray("widgets").getJSONObject(k);
                            tempWidget.put("dashboardId", dashID);
                            tempWidget.put("id", UUID.randomUUID());
                        }

                        JSONArray oldDashArr = userPrefs.getJSONArray("dashboards");
                        JSONArray newDashArr = new JSONArray();
                        newDashArr.put(dash);
                        for(int j=0; j< oldDashArr.length(); j++) {
                            JSONObject tempDash = oldDashArr.getJSONObject(j);
                            tempDash.put("isActive",false);
                            newDashArr.put(oldDashArr.getJSONObject(j));
                        }

                        userPrefs.put("dashboards", newDashArr);

                        cloned = true;

                        break;
                    }
                }
            }

            if(cloned){

                if(isGlobalModified){
                    userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                }

                userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                return "SUCCESSFULLY_CLONED_DASHBOARD";
            }
        }
        catch(Exception e) {
            throw new JSONException(e.getMessage());
        }
        // Ids that are unknown or not visible to the user end here with DASHBOARD_NOT_FOUND.
        return !isValidDashboardID ? "DASHBOARD_NOT_FOUND" : "FAILED_TO_CLONE_DASHBOARD";
    }

    @Override
    public boolean sharePubDashboard(String id, String sharedUsers) throws JSONException, InvalidAttributeValueException {
        try {
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();

            String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPreference);

            String userPrefsJSONString = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
            JSONObject userPrefs = new JSONObject(userPrefsJSONString);
            JSONArray dashboards = userPrefs.getJSONArray("dashboards");
            for(int i = 0; i< dashboards.length(); i++){
                if(dashboards.getJSONObject(i).get("id").toString().equals(id)
                        && !(Boolean.parseBoolean(dashboards.getJSONObject(i).get("isPublished").toString().trim()))
                        && !(Boolean.parseBoolean(dashboards.getJSONObject(i).get("isShared").toString().trim()))){
                    JSONObject dashboard =  dashboards.getJSONObject(i);

                    JSONArray users = new JSONArray(sharedUsers);
                    // Sharing with "ALL" publishes the dashboard.
                    if(users.length() == 1 && users.getJSONObject(0).get("value").equals("ALL")) {
                        dashboard.put("isPublished",true);
                    }
                    else {

                        if(Boolean.parseBoolean(dashboard.get("isPublished").toString().trim())) {
                            return false;
                        }

                        JSONObject shared = new JSONObject();
                        boolean isShared = false;
                        // A later item with the same value overwrites the earlier label. An empty
                        // array leaves isShared false, so the method returns false without saving.
                        for (int j = 0; j < users.length(); j++) {
                            JSONObject user = users.getJSONObject(j);
                            shared.put(user.get("value").toString(), user.get("label").toString());
                            isShared = true;
                        }

                        if(!isShared){
                            return false;
                        }

                        dashboard.put("sharedUsers",shared);
                        dashboard.put("isShared", true);
                    }

                    JSONArray oldSharedArray = globalPrefs.getJSONArray("sharedDashboards");
                    JSONArray newSharedArray = new JSONArray();
                    newSharedArray.put(dashboard);
                    for(int j =0 ; j< oldSharedArray.length(); j++) {
                        newSharedArray.put(oldSharedArray.getJSONObject(j));
                    }
                    globalPrefs.put("sharedDashboards", newSharedArray);

                    JSONObject dashRef = new JSONObject();
                    dashRef.put("id",dashboard.get("id").toString());
                    dashRef.put("isPublished", dashboard.get("isPublished"));
                    dashRef.put("isShared", dashboard.get("isShared"));
                    dashRef.put("isActive", dashboard.get("isActive"));
                    dashboards.put(i, dashRef);

                    userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                    userPreferenceServiceDD.editUserPreference(userPrefs.toString(),loggedInUserId);
                    return true;
                }
            }
        }
        catch (Exception e){
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    @Override
    public boolean editSharePubDashboard(String id, String sharedUsers) throws JSONException, InvalidAttributeValueException {
        try{
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();

            String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPreference);

            JSONArray sharedDashboards = globalPrefs.getJSONArray("sharedDashboards");
            for(int i=0; i<sharedDashboards.length(); i++){
                JSONObject sharedDash = sharedDashboards.getJSONObject(i);

                // Only the owner can edit the sharing of a dashboard.
                if(sharedDash.get("id").equals(id) && sharedDash.get("owner").toString().equals(loggedInUserName)){

                    //No shared users: the dashboard is removed from sharing and moved back to the user prefs.
                    if (sharedUsers.equals("")){
                        sharedDash.put("isPublished",false);
                        sharedDash.put("isShared", false);
                        sharedDash.put("sharedUsers", new JSONObject("{}"));

                        String userPrefsStr = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
                        JSONObject userPrefs = new JSONObject(userPrefsStr);
                        JSONArray dashboards = userPrefs.getJSONArray("dashboards");
                        for (int j = 0; j< dashboards.length(); j++){
                            JSONObject dash = dashboards.getJSONObject(j);
                            if(dash.get("id").toString().equals(id)
                                    && ((Boolean.parseBoolean(dash.get("isPublished").toString().trim()))
                                    || (Boolean.parseBoolean(dash.get("isShared").toString().trim())))) {
                                // The reference is swapped for a parsed copy before the global
                                // entry is removed, and both documents are saved only after the
                                // swap. Without a matching reference, false is returned and
                                // nothing is saved.
                                dashboards.put(j, new JSONObject(sharedDash.toString()));
                                sharedDashboards.remove(i);
                                userPrefs.put("dashboards", dashboards);
                                globalPrefs.put("sharedDashboards", sharedDashboards);
                                userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                                userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                                return true;
                            }
                        }
                        return false;
                    }
                    else{

                        // "[]" is rejected up front, and other empty lists are rejected by the
                        // isShared flag. Published entries cannot get a user list, because they
                        // are already visible to every user.
                        if(sharedUsers.equals("[]")){
                            return false;
                        }

                        if((Boolean.parseBoolean(sharedDash.get("isPublished").toString().trim()))) {
                            return false;
                        }

                        JSONArray users = new JSONArray(sharedUsers);

                        JSONObject sharedUsersObj = new JSONObject();
                        boolean isShared = false;

                        for (int j = 0; j < users.length(); j++) {
                            JSONObject user = users.getJSONObject(j);
                            sharedUsersObj.put(user.get("value").toString(), user.get("label").toString());
                            isShared = true;
                        }

                        if (!isShared) {
                            return false;
                        }
                        sharedDash.put("sharedUsers",sharedUsersObj);
                        userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                        return true;
                    }
                }

            }

        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    @Override
    public boolean setDefaultDash(String id) throws JSONException, InvalidAttributeValueException {
        try {
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();

            String userPrefsJSONString = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
            JSONObject userPrefs = new JSONObject(userPrefsJSONString);

            //Check for personal dashboards.
            JSONArray dashboards = userPrefs.getJSONArray("dashboards");
            for (int i = 0; i < dashboards.length(); i++) {
                JSONObject dashboard = dashboards.getJSONObject(i);
                if (dashboard.get("id").toString().equals(id)) {

                    JSONObject dashRef = new JSONObject();
                    dashRef.put("id", dashboard.get("id").toString());
                    dashRef.put("isPublished", dashboard.get("isPublished"));
                    dashRef.put("isShared", dashboard.get("isShared"));
                    dashRef.put("isActive", dashboard.get("isActive"));

                    userPrefs.put("defaultDashboard", dashRef);
                    userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                    return true;
                }
            }

            //Check for shared dashboards.
            String globalPrefsJSONString = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPrefsJSONString);

            JSONArray sharedDashboards = globalPrefs.getJSONArray("sharedDashboards");
            for (int i = 0; i < sharedDashboards.length(); i++) {
                JSONObject dash = sharedDashboards.getJSONObject(i);
                if (dash.get("id").toString().equals(id)) {

                    // A global entry owned by the user that reaches this point has no reference in
                    // the user's array, so it is refused instead of set.
                    if(dash.get("owner").toString().equals(loggedInUserName)){
                        return false;
                    }
                    else if (Boolean.parseBoolean(dash.get("isPublished").toString().trim()) || (Boolean.parseBoolean(dash.get("isShared").toString().trim()) && !dash.getJSONObject("sharedUsers").isNull(loggedInUserName)) ) {
                        JSONObject dashRef = new JSONObject();
                        dashRef.put("id", dash.get("id").toString());
                        dashRef.put("isPublished", dash.get("isPublished"));
                        dashRef.put("isShared", dash.get("isShared"));
                        dashRef.put("isActive", dash.get("isActive"));

                        userPrefs.put("defaultDashboard", dashRef);
                        userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    @Override
    public boolean unsetDefaultDash() throws JSONException, InvalidAttributeValueException {
        try {
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();

            String userPrefsJSONString = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
            JSONObject userPrefs = new JSONObject(userPrefsJSONString);
            JSONArray dashboards = userPrefs.getJSONArray("dashboards");
            JSONObject defaultDashboard = userPrefs.getJSONObject("defaultDashboard");

            if (!dashboards.isEmpty() && defaultDashboard.get("id").equals(dashboards.getJSONObject(0).get("id"))) {
                throw new InvalidAttributeValueException("UNSET_PERSONAL_HOMEPAGE_FAILED");
            } else {
                userPrefs.put("defaultDashboard", new JSONObject("{}"));
                userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                return true;

            }
        }
        catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }


    @Override
    public boolean setGlobalDefaultDash(String id) throws JSONException, InvalidAttributeValueException {
        try {
            String globalPrefsJSONString = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPrefsJSONString);

            // Only published dashboards can be the global default.
            JSONArray sharedDash = globalPrefs.getJSONArray("sharedDashboards");
            for(int i=0; i< sharedDash.length(); i++) {
                JSONObject dash = sharedDash.getJSONObject(i);
                if(dash.get("id").toString().equals(id) && Boolean.parseBoolean(dash.get("isPublished").toString().trim())) {

                    JSONObject dashRef = new JSONObject();
                    dashRef.put("id",dash.get("id").toString());
                    dashRef.put("isPublished", dash.get("isPublished"));
                    dashRef.put("isShared", dash.get("isShared"));
                    dashRef.put("isActive", dash.get("isActive"));

                    globalPrefs.put("globalDefaultDash", dashRef);

                    userPreferenceServiceDD.editGlobalPreference(globalPrefs.toString());
                    return true;
                }
            }
        }
        catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    @Override
    public Object getDefaultDash() throws JSONException, InvalidAttributeValueException{
        try {
            Set<String> licensedRdkDashboardIDSet = licensePermissionService.getLicensedDashboards();
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();
            JSONArray dashboards;

            String userPrefsJSONString = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
            JSONObject userPrefs = new JSONObject(userPrefsJSONString);
            dashboards = userPrefs.getJSONArray("dashboards");

            String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPreference);

            // The personal default dashboard comes first.
            if (!userPrefs.isNull("defaultDashboard") && !userPrefs.get("defaultDashboard").toString().equals("{}")) {
                JSONObject defaultDash = userPrefs.getJSONObject("defaultDashboard");
                int i = 0;
                for (i = 0; i < dashboards.length(); i++) {
                    JSONObject dashboard = dashboards.getJSONObject(i);
                    if (dashboard.get("id").toString().equals(defaultDash.get("id"))) {
                        JSONObject dash = new JSONObject();
                        dash.put("id", (dashboard.get("id")));
                        dash.put("personal", true);
                        dash.put("globalDefault", false);
                        // A personal default that is not licensed does not end the search; the
                        // method goes on to the next candidate.
                        if(licensedRdkDashboardIDSet == null || (!licensedRdkDashboardIDSet.isEmpty() && licensedRdkDashboardIDSet.contains(dash.get("id").toString()))) {
                            return dash;
                        }
                    }
                }
                JSONArray sharedDashboards = globalPrefs.getJSONArray("sharedDashboards");
                for (i = 0; i < sharedDashboards.length(); i++) {
                    JSONObject dash = sharedDashboards.getJSONObject(i);
                    // The personal default may also name another user's visible dashboard set
                    // through setDefaultDash, and it is still reported with personal true.
                    if (dash.get("id").toString().equals(defaultDash.get("id").toString())
                            && !(dash.get("owner").toString().equals(loggedInUserName))
                            && ((Boolean.parseBoolean(dash.get("isPublished").toString().trim()))
                            || (Boolean.parseBoolean(dash.get("isShared").toString().trim()) && !dash.getJSONObject("sharedUsers").isNull(loggedInUserName)))
                            ) {
                        JSONObject dashId = new JSONObject();
                        dashId.put("id", dash.get("id"));
                        dashId.put("personal", true);
                        dashId.put("globalDefault", false);
                        if(licensedRdkDashboardIDSet == null || (!licensedRdkDashboardIDSet.isEmpty() && licensedRdkDashboardIDSet.contains(dash.get("id").toString()))) {
                            return dashId;
                        }
                    }
                }
            }
            // Then the global default dashboard.
            if (!globalPrefs.isNull("globalDefaultDash") && !globalPrefs.get("globalDefaultDash").toString().equals("{}")) {
                JSONObject defaultDash = globalPrefs.getJSONObject("globalDefaultDash");

                int i = 0;
                JSONArray sharedDashboards = globalPrefs.getJSONArray("sharedDashboards");
                for (i = 0; i < sharedDashboards.length(); i++) {
                    JSONObject sharedDash = sharedDashboards.getJSONObject(i);
                    // The global default counts only while its shared entry is still published;
                    // after unpublishing, the stored reference is ignored.
                    if (sharedDash.get("id").toString().equals(defaultDash.get("id").toString())
                            && (Boolean.parseBoolean(sharedDash.get("isPublished").toString().trim()))) {
                        JSONObject dash = new JSONObject();
                        dash.put("id", sharedDash.get("id"));
                        dash.put("personal", false);
                        dash.put("globalDefault", true);
                        if(licensedRdkDashboardIDSet == null || (!licensedRdkDashboardIDSet.isEmpty() && licensedRdkDashboardIDSet.contains(dash.get("id").toString()))) {
                            return dash;
                        }
                    }
                }
            }
            // Otherwise the first personal dashboard becomes the default.
            if (dashboards.length() != 0) {
                JSONObject defDash = new JSONObject();
                defDash.put("id", dashboards.getJSONObject(0).get("id"));
                defDash.put("personal", true);
                defDash.put("globalDefault", false);

                JSONObject dashRef = new JSONObject();
                dashRef.put("id", dashboards.getJSONObject(0).get("id").toString());
                dashRef.put("isPublished", dashboards.getJSONObject(0).get("isPublished"));
                dashRef.put("isShared", dashboards.getJSONObject(0).get("isShared"));
                dashRef.put("isActive", dashboards.getJSONObject(0).get("isActive"));

                userPrefs.put("defaultDashboard", dashRef);
                userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                if(licensedRdkDashboardIDSet == null || (!licensedRdkDashboardIDSet.isEmpty() && licensedRdkDashboardIDSet.contains(dashRef.get("id").toString()))) {
                    return defDash;
                }
            }

            //Otherwise the first dashboard of another user that is published or shared with the logged in user is picked.
            JSONArray sharedDashboards = globalPrefs.getJSONArray("sharedDashboards");
            for (int i = 0; i < sharedDashboards.length(); i++) {
                JSONObject dash = sharedDashboards.getJSONObject(i);
                if (!(dash.get("owner").toString().equals(loggedInUserName))
                        && ((Boolean.parseBoolean(dash.get("isPublished").toString().trim()))
                        || (Boolean.parseBoolean(dash.get("isShared").toString().trim()) && !dash.getJSONObject("sharedUsers").isNull(loggedInUserName)))
                        ) {
                    JSONObject defDash = new JSONObject();
                    defDash.put("id", dash.get("id"));
                    // A dashboard of another user chosen here is reported with personal true, like
                    // a stored personal default.
                    defDash.put("personal", true);
                    defDash.put("globalDefault", false);

                    JSONObject dashRef = new JSONObject();
                    dashRef.put("id", dash.get("id").toString());
                    dashRef.put("isPublished", dash.get("isPublished"));
                    dashRef.put("isShared", dash.get("isShared"));
                    dashRef.put("isActive", dash.get("isActive"));

                    userPrefs.put("defaultDashboard", dashRef);
                    userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                    return defDash;
                }
            }
        }
        catch(Exception e) {
            throw new JSONException(e.getMessage());
        }
        // An empty JSONObject means no dashboard was found or allowed.
        return new JSONObject();
    }

    /**
     * Returns the global default as {id, personal false, globalDefault true} while its shared
     * entry is still published, otherwise an empty object. Unlike getDefaultDash, it applies no
     * license filter and does not look up the logged-in user.
     */
    public Object getGlobalDefaultDash() throws JSONException, InvalidAttributeValueException {
        try {
            String globalPreference = userPreferenceServiceDD.getGlobalPreferences().getPreferences();
            JSONObject globalPrefs = new JSONObject(globalPreference);

            if (!globalPrefs.isNull("globalDefaultDash") && !globalPrefs.get("globalDefaultDash").toString().equals("{}")) {
                JSONObject defaultDash = globalPrefs.getJSONObject("globalDefaultDash");
                int i = 0;
                JSONArray sharedDashboards = globalPrefs.getJSONArray("sharedDashboards");
                for (i = 0; i < sharedDashboards.length(); i++) {
                    JSONObject sharedDash = sharedDashboards.getJSONObject(i);
                    if (sharedDash.get("id").toString().equals(defaultDash.get("id").toString())
                            && (Boolean.parseBoolean(sharedDash.get("isPublished").toString().trim()))) {
                        JSONObject dash = new JSONObject();
                        dash.put("id", sharedDash.get("id"));
                        dash.put("personal", false);
                        dash.put("globalDefault", true);
                        return dash;
                    }
                }
            }
            return new JSONObject();
        }
        catch (Exception e) {
            throw new JSONException(e.getMessage());
        }
    }

    /*
        This is to import the dashboard json.
    */

    @Override
    public boolean importDashboard(String importDash) throws JSONException, InvalidAttributeValueException {
        // Accepts one dashboard object or an array of them, and adds each as a new personal
        // dashboard. Each gets " (import)" appended to its name, a fresh id, cleared sharing, the
        // user as owner and new widget ids. Each import is prepended and made active while all
        // earlier entries go inactive, so importing [A, B] gives B, A, then the old dashboards,
        // with only B active. An empty array returns false and saves nothing.
        try{
            long loggedInUserId = customUserDetailsService.getLoggedInUserId();
            String loggedInUserName = customUserDetailsService.getLoggedInUserName();

            String userPrefStr = userPreferenceServiceDD.getPreferences(loggedInUserId).getPreferences();
            JSONObject userPrefs = new JSONObject(userPrefStr);
            JSONArray importDashboardArray;
            boolean imported = false;
            // Only the first character decides the shape. An object preceded by whitespace is
            // parsed as an array and fails, and an empty string throws.
            if(importDash.charAt(0) == '{'){
                importDashboardArray = new JSONArray();
                importDashboardArray.put(new JSONObject(importDash));
            }
            else{
                importDashboardArray = new JSONArray(importDash);
            }
            for(int i=0; i<importDashboardArray.length(); i++) {
                JSONObject dash = new JSONObject(importDashboardArray.getJSONObject(i).toString());
                UUID dashID = UUID.randomUUID();
                dash.put("isPublished", false);
                dash.put("name", dash.get("name") + " (import)");
                dash.put("isShared", false);
                dash.put("id", dashID);
                dash.put("owner",loggedInUserName);
                dash.put("sharedUsers", new JSONObject());
                dash.put("isActive",true);

                // Every imported dashboard must have a widgets array; otherwise getJSONArray
                // throws and none of the imports is saved.
                for (int k = 0; k < dash.getJSONArray("widgets").length(); k++) {
                    JSONObject tempWidget = dash.getJSONArray("widgets").getJSONObject(k);
                    tempWidget.put("dashboardId", dashID);
                    tempWidget.put("id", UUID.randomUUID());
                }

                JSONArray oldDashArr = userPrefs.getJSONArray("dashboards");
                JSONArray newDashArr = new JSONArray();
                newDashArr.put(dash);
                for(int j=0; j< oldDashArr.length(); j++) {
                    JSONObject tempDash = oldDashArr.getJSONObject(j);
                    tempDash.put("isActive",false);
                    newDashArr.put(oldDashArr.getJSONObject(j));
                }

                userPrefs.put("dashboards", newDashArr);

                imported = true;
            }
            if(imported){
                userPreferenceServiceDD.editUserPreference(userPrefs.toString(), loggedInUserId);
                return true;
            }
        }
        catch(Exception e) {
            throw new JSONException(e.getMessage());
        }
        return false;
    }

    @Override
    public boolean validatePreference(List<Object> preferenceKeyArr,String isGlobalPrefs){

        if(StringUtils.isNotBlank(isGlobalPrefs) && isGlobalPrefs.equals("false")
                && preferenceKeyArr != null && !preferenceKeyArr.isEmpty()
                && !preferenceKeyArr.contains("widgets")
                                && (!preferenceKeyArr.contains("name") || !preferenceKeyArr.contains("linkUrl")) ){
            return true;
        }
        else
            return false;
    }
}
