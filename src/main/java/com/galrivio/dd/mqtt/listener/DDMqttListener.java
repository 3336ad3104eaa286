/*
 * Fetches data from an MQTT data source through the multiplexer each time accessData is called,
 * but only while listening is on. Each body is normalized as JSON when possible and then handed to
 * DataStoreUtils. DataStoreUtils persists it and notifies the registered property change
 * listeners. The volatile listen and finish flags set the state: startListening or resumeListening
 * must run before accessData fetches anything, and stopListening ends fetching for good. The map
 * of previously persisted objects is kept across calls.
 */
package com.galrivio.dd.mqtt.listener;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.ruleengine.notification.CreateEvents;
import com.galrivio.dd.service.datasource.multiplexer.IMQTTMultiplexer;
import com.galrivio.dd.util.DDHealthStatusUtils;
import com.galrivio.dd.util.DataPersistenceObject;
import com.galrivio.dd.util.DataStoreUtils;
import com.galrivio.dd.util.TransformFunctionUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class DDMqttListener. Class which will access the data from Mqtt Device
 */
public class DDMqttListener implements IListener {
	/**
	 * property change support
	 */
	private PropertyChangeSupport propertyChangeSupport;

	private Logger LOG = LoggerFactory.getLogger(DDMqttListener.class);

	/**
	 * data transformer Instance
	 */
	private TransformFunctionUtils transformFunctionUtils;

	/**
	 * Health monitoring utils instance
	 */
	private DDHealthStatusUtils healthStatusUtils;

	
	/**
	 * Event handler Object
	 */
	private CreateEvents createEvents;

	/**
	 * flag to listen data from the device
	 */
	private volatile boolean listen = false;

	/**
	 * flag to terminate listener
	 */
	private volatile boolean finish = false;

	/**
	 * date & time when the task has started
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * DataSourceDTO
	 */
	private DataSourceDTO datasource;

	/**
	 * MQTT Multiplexer
	 */
	private IMQTTMultiplexer multiplexer = null;

	/**
	 * MQTTClient URL
	 */
	private String url = "";

	/**
	 * Set by getData before processing starts, so it is updated even when processing then fails.
	 */
	private String lastSuccessfulResponse;
	/**
	 * The same map is passed to DataStoreUtils.processResponse on every call for the listener's
	 * whole lifetime.
	 */
	private Map<String, DataPersistenceObject> previousPersistObjects = new HashMap<>();

	/**
	 * Method that initiates the instance of DDMqttListener.
	 * 
	 * @param multiplexer            multiplexer
	 * @param transformFunctionUtils transformFunctionUtils
	 * @param healthStatusUtils      healthStatusUtils
	 * @param dataSourceDTO          dataSourceDTO
	 * @param createEvents           createEvents
	 */
	public DDMqttListener(IMQTTMultiplexer multiplexer, TransformFunctionUtils transformFunctionUtils,
			DDHealthStatusUtils healthStatusUtils, DataSourceDTO dataSourceDTO, CreateEvents createEvents) {
		this.datasource = dataSourceDTO;
		this.createEvents = createEvents;
		this.multiplexer = multiplexer;
		this.transformFunctionUtils = transformFunctionUtils;
		this.healthStatusUtils = healthStatusUtils;
		// The URL is read once here, so replacing the DTO's URL later does not change this field.
		this.url = dataSourceDTO.getDataSourceValidationObject().getUrl();
		this.propertyChangeSupport = new PropertyChangeSupport(this);
	}

	/**
	 * This method is used to start the data collection.
	 */
	@Override
	public void startListening() {
		LOG.info("Data listening has been started for datasource - {}",
				this.datasource.getDataSourceValidationObject().getName());
		// Each start resets startTime.
		this.startTime = System.currentTimeMillis();
		this.listen = true;
	}

	/**
	 * This method is used to listening pause.
	 */
	@Override
	public void pauseListening() {
		this.listen = false;
	}

	/**
	 * This method is used to resume data.
	 */
	@Override
	public void resumeListening() {
		this.listen = true;
	}

	/**
	 * This method is used to stop data.
	 */
	@Override
	public void stopListening() {
		LOG.info("Data listening has been stopped for datasource - {}",
				this.datasource.getDataSourceValidationObject().getName());
		this.listen = false;
		// Nothing shown ever clears finish, so after this call accessData does nothing even if
		// listen is set true again.
		finish = true;
	}

	/**
	 * This method is used to register a property change listener.
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener pcl) {
		propertyChangeSupport.addPropertyChangeListener(pcl);
	}

	/**
	 * This method is used to remove a property change listener.
	 */
	@Override
	public void removePropertyChangeListener(PropertyChangeListener pcl) {
		propertyChangeSupport.removePropertyChangeListener(pcl);
	}

	/**
	 * Method that will run to access the data from the MQTT datasource
	 */
	@Override
	public void accessData() {
		// Once finished, calls return silently with no log.
		if (!finish) {
			try {
				if (this.listen) {
					String resp = getData();
					this.setResponse(resp);
				} else {
					// A paused or never-started listener logs an error on every call instead of
					// fetching.
					LOG.error("Datasource: {}  is not listening",
							this.datasource.getDataSourceValidationObject().getName());
				}
			} catch (DDDataSourceException e) {
				// Only fetch failures reach this handler, because processing failures are caught
				// inside setResponse.
				LOG.error("Exception getting MQTT Data");
			}
		}
	}

	/**
	 * Method that will update the datapointmap with the received response
	 * 
	 * @param newResponse
	 */
	private void setResponse(String newResponse) {

		LOG.debug("Response from datasource {}", newResponse);
		try {

			DataStoreUtils.processResponse(previousPersistObjects, propertyChangeSupport, healthStatusUtils, datasource,
					newResponse, transformFunctionUtils, createEvents);
			// Success is recorded only when processResponse returns normally; if it throws, this
			// step is skipped and the error is logged below.
			healthStatusUtils.updateHealthStatusForSuccessfulDataProcessing(
					datasource.getDataSourceValidationObject().getName());

		} catch (Exception e) {
			LOG.error("Exception thrown from DDMqttListener property change listener", e);
		}
	}

	/**
	 * Method that will retrieve the data from the Multiplexer.
	 * 
	 * @throws DDDataSourceException
	 */
	private String getData() throws DDDataSourceException {
		String str;
		String resp = multiplexer.getData(datasource).getBody();
		try {
			// The body is tried as an object, then as an array. For example, "[1, 2]" is rewritten
			// compactly as "[1,2]", while plain text such as "ok" fails both parses and passes
			// through unchanged.
			JSONObject responseObject = new JSONObject(resp);
			str = responseObject.toString();
		} catch (JSONException err) {
			JSONArray responseArray;
			try {
				responseArray = new JSONArray(resp);
				str = responseArray.toString();
			} catch (JSONException ex) {
				str = resp;
			}
		}
		// Assigned for any body, including text that is not JSON.
		lastSuccessfulResponse=str;
		return str;
	}

	public String getLastSuccessfulResponse() {
		return lastSuccessfulResponse;
	}

	/**
	 * Lets outside code replace the stored value until the next getData call overwrites it.
	 */
	public void setLastSuccessfulResponse(String response) {
		this.lastSuccessfulResponse = response;
	}
}
