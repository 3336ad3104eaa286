// Replacement for the maker's pub/sub bridge client: configures the data sources of the bridge
// (the outside gateway that reads OPC UA, OPC DA and Modbus devices and publishes their values
// over MQTT).
package com.galrivio.ut.pubsub.dao;

import com.galrivio.ut.pubsub.response.model.DataIntegration;
import com.galrivio.ut.pubsub.response.model.DataSources;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;

/**
 * Add and update answer an empty list on success, otherwise one map of error texts keyed by the
 * section that failed.
 */
public interface IPubSubBridgeDataIntegration {

	/**
	 * Adds the data sources; the bridge gives ids to their servers, devices, channels, tags and
	 * data set. A non-null protocol replaces the one of the request.
	 */
	List<HashMap<String, Object>> addDataIntegration(DataIntegration dataIntegration, String protocol)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException,
			InvocationTargetException;

	/** Replaces data sources of the same names. */
	List<HashMap<String, Object>> updateDataIntegration(DataIntegration dataIntegration)
			throws KeyManagementException, NoSuchAlgorithmException, KeyStoreException, IOException,
			InvocationTargetException;

	/** The data sources of the given names; null gives all of them. */
	List<DataSources> fetchDataIntegration(List<String> names) throws KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, IOException, InvocationTargetException;

	/** Removes the data sources of the given names and answers the removed ones. */
	List<DataSources> removeDataIntegration(List<String> names) throws KeyManagementException,
			NoSuchAlgorithmException, KeyStoreException, IOException, InvocationTargetException;
}
