package com.galrivio.dd.service;

import com.galrivio.dd.dto.WidgetAddFilterCustUrlServiceObject;

import org.json.JSONException;

/**
 * IWidgetFilterCustUrlService
 */
public interface IWidgetFilterCustUrlService {

    /**
     * get Filter CustUrl
     * 
     * @param fetchValues
     * @return
     * @throws JSONException
     */
    WidgetAddFilterCustUrlServiceObject getFiltersCustUrl(String fetchValues) throws JSONException;

    /**
     * setServiceName matches the name of rest api and the service id
     */
    void setServiceName();

}
