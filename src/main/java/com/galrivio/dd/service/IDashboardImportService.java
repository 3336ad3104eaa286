/*
 * Declares dashboard import: a check of uploaded files, the import itself, and a reset of a
 * dashboard by name.
 */
package com.galrivio.dd.service;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDReportException;
import com.galrivio.dd.controller.exception.MediaServerConfigurationException;
import com.galrivio.dd.dto.DashboardProjectDTO;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import javax.management.InvalidAttributeValueException;

import org.json.JSONException;
import org.springframework.web.client.RestClientException;
import org.springframework.web.multipart.MultipartFile;

public interface IDashboardImportService {
	
	/**
	 * Returns a success flag for the dashboard of the given name.
	 */
	boolean resetDashboard(String name) throws InvalidAttributeValueException, IOException, JSONException, DDDataSourceException, DDReportException;
	
	/**
	 * Takes the uploaded files with three flags (import data, replace an existing dashboard,
	 * overwrite configurations) plus a dashboard name, and returns a string. The long throws list
	 * makes callers handle file, JSON, data source, report, media server, REST and key store
	 * failures.
	 */
	String importDashboard(MultipartFile[] files, boolean import_Data, boolean replace_existing, boolean overwriteConfigurations, String _dashboardName) throws InvalidAttributeValueException, IOException, DDDataSourceException, JSONException, DDReportException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException;

	/**
	 * Inspects the same kind of upload with an option string and returns a DashboardProjectDTO,
	 * declaring the same failures as importDashboard.
	 */
	DashboardProjectDTO checkImportDashboard(MultipartFile[] files, String option) throws InvalidAttributeValueException, IOException, DDDataSourceException, JSONException, DDReportException, MediaServerConfigurationException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException;
}
