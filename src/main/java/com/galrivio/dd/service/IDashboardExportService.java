/*
 * Declares the export of the named dashboards, optionally with their data, returning a string.
 */
package com.galrivio.dd.service;

import javax.management.InvalidAttributeValueException;

public interface IDashboardExportService {
	
	String export(String[] dashboards, boolean exportData, String name) throws InvalidAttributeValueException ;
}
