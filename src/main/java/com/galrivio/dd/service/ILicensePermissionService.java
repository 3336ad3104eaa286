/*
 * Declares license queries: permissions and instance data as JSON objects, and the set of licensed
 * dashboards.
 */
package com.galrivio.dd.service;

import java.util.Set;

import org.json.JSONObject;

/**
 * ILicensePermissionService
 */
public interface ILicensePermissionService {

    /**
     * This method return the licence's permission
     * @return
     */
    public JSONObject getLicensePermissions();

    /**
     * Get licenced dashboards(drilldown) based on license.xml
     * 
     * @return
     */
    public Set<String> getLicensedDashboards();

    /**
     * Every license setting is passed as a string, and any exception may be thrown.
     */
    public String generateXmlLicense(String days, String expirationDate, String storageType, String allowedDashboards,
            String limitService, String turnOffDns) throws Exception;

    public JSONObject getLincenseInstance();
}
