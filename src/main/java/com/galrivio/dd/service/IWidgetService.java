package com.galrivio.dd.service;

import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.controller.exception.DDInvalidDashboardAccessException;
import com.galrivio.dd.controller.exception.DDWidgetLicenseValidationException;
import com.galrivio.dd.dto.WidgetAddCustUrlServiceObject;
import com.galrivio.dd.dto.WidgetAddDataSettingServiceObject;
import com.galrivio.dd.dto.WidgetAddDataSourceTabServiceObject;
import com.galrivio.dd.dto.WidgetAddWidgetObjServiceObject;

import java.util.ArrayList;

import javax.management.InvalidAttributeValueException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * IWidgetService
 */
public interface IWidgetService {

    /**
     * return list of widgets
     * 
     * @param lang
     * @return WidgetAddWidgetObjServiceObject
     */
    WidgetAddWidgetObjServiceObject getWidgets(String lang) throws JSONException;

    /**
     * return list of datasources
     * 
     * @param widget_id
     * @param dashName
     * @return
     * @throws JSONException
     */
    WidgetAddDataSourceTabServiceObject getServers(String widget_id, String dashName) throws JSONException;

    /**
     * return a list of custom urls from datasources
     * 
     * @param widget_path
     * @return
     * @throws JSONException
     */
    WidgetAddCustUrlServiceObject getSourcesCustomUrl(String widget_path) throws JSONException;

    /**
     * return a list of data settings from widget, datasources, dashboard, custom url and chart engine
     * 
     * @param dash_name
     * @param widget_id
     * @param chart_engine
     * @param widget_json_path
     * @param lang
     * @return
     * @throws JSONException
     */
    ArrayList<WidgetAddDataSettingServiceObject> getDataSettings(String dash_name,
        String widget_id,
        String chart_engine,
        String widget_json_path,
        String lang
        ) throws JSONException;

    /**
     * return an object for js map chart
     * 
     * @param dash_name
     * @return
     * @throws JSONException
     */
    JSONArray getLocationSeries(String dash_name) throws JSONException;
    
    /**
     * This Services use to create the widget
     * @param newWidget
     * @param dashboardName
     * @return
     * @throws InvalidAttributeValueException
     * @throws JSONException
     * @throws DDDataSourceValidationException 
     * @throws DDInvalidDashboardAccessException 
     * @throws DDWidgetLicenseValidationException 
     */
    boolean createWidget(String newWidget, String dashboardName) throws InvalidAttributeValueException, JSONException, DDDataSourceValidationException, DDInvalidDashboardAccessException, DDWidgetLicenseValidationException;

}
