/*
 * Declares dashboard management keyed by dashboard name: reading details and preferences;
 * creating, cloning, publishing and sharing dashboards; and choosing user and global defaults.
 * Most operations return a boolean outcome and declare JSONException or
 * InvalidAttributeValueException.
 */
package com.galrivio.dd.service;

import java.util.ArrayList;
import java.util.List;

import javax.management.InvalidAttributeValueException;

import org.json.JSONException;

public interface IDashboardService {
	public boolean checkRequirements()throws InvalidAttributeValueException;
	public Object getDetails(String dashboard, String [] data)throws JSONException;
	public Object getRequiredDetails(String dashboard, String key, String [] data)throws JSONException;
	public ArrayList<String> getDetailsArray(String dashboard, String[] data, boolean isBool, String key)throws JSONException;
	/**
	 * Preference ids and values come as a list and an array passed side by side, with isFromList
	 * as a flag; updatePrefs also receives the stored preference entries as a string.
	 */
	public boolean updatePrefs(String database_pref_entries, ArrayList<String> input_pref_ids, String [] input_pref_values, boolean isFromList)throws JSONException;
	public boolean deletePrefs(ArrayList<String> input_pref_ids, String [] input_pref_values, boolean isFromList)throws JSONException;
	public boolean createDashboard(String dashboardName, String custom_url, Boolean data, String imagePath)throws JSONException, InvalidAttributeValueException;
	public boolean publishDashboard(String dashboardName)throws JSONException, InvalidAttributeValueException;
	public boolean unPublishDashboard(String dashboardName)throws JSONException, InvalidAttributeValueException;
	/**
	 * Unlike the other dashboard operations, clone returns a string rather than a success flag.
	 */
	public String clone(String dashboardName)throws JSONException, InvalidAttributeValueException;
	public boolean sharePubDashboard(String dashboardName, String shareWiths)throws JSONException, InvalidAttributeValueException;
	public boolean editSharePubDashboard(String dashboardName, String shareWiths)throws JSONException, InvalidAttributeValueException;
	public boolean setDefaultDash(String dashboardName)throws JSONException, InvalidAttributeValueException;
	/**
	 * Takes no dashboard name, unlike setDefaultDash.
	 */
	public boolean unsetDefaultDash()throws JSONException, InvalidAttributeValueException;
	public boolean setGlobalDefaultDash(String dashboardName)throws JSONException, InvalidAttributeValueException;
	public Object getDefaultDash()throws JSONException, InvalidAttributeValueException;
	public boolean importDashboard(String dashboardName)throws JSONException, InvalidAttributeValueException;
	/**
	 * The only method here that declares no checked exception; it checks a list of values against
	 * the named dashboard and returns the outcome.
	 */
	public boolean validatePreference(List<Object> valuesList,String dashboardName);
}
