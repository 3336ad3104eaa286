/*
 * Declares the operations for handing data source definitions to a pub/sub bridge. They cover
 * validating a DataSourceDTO, turning it into a JSON payload, and creating, updating, checking,
 * removing and listing data sources there. Most methods declare Spring's RestClientException along
 * with key store, key management and algorithm exceptions, so callers must handle both remote-call
 * failures and key setup failures.
 */
package com.galrivio.dd.service;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.ut.pubsub.response.model.DataIntegration;
import com.galrivio.ut.pubsub.response.model.DataSources;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;

import org.springframework.web.client.RestClientException;

public interface IDDOPCUAConfigurationService {
    /**
     * Unlike the bridge calls below, this declares only JSON serialisation and data source
     * validation failures among its checked exceptions.
     */
    public String formingExpectPayloadIntoJson(DataSourceDTO dataSourceDto) throws JsonProcessingException, DDDataSourceValidationException;

    boolean creatDataSourceInPubsubbridge(DataIntegration dataintegration) throws RestClientException, KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, IOException, InvocationTargetException,
            DDDataSourceValidationException;

    boolean updateDataSourceInPubsubbridge(DataIntegration dataintegration) throws RestClientException, KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, IOException, InvocationTargetException, DDDataSourceValidationException;
   
    public boolean getDataSource(String dataSourceName) throws RestClientException, KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, IOException, InvocationTargetException;

    boolean removeDataSource(String dataSourceName) throws RestClientException, KeyManagementException,
            NoSuchAlgorithmException, KeyStoreException, IOException, InvocationTargetException;
    /**
     * Returns nothing, so a failed check is reported only by throwing
     * DDDataSourceValidationException; the isUpdate flag and locale are the only inputs besides
     * the DTO.
     */
    void pubsubBridgeValidations(DataSourceDTO deviceDriverDto, boolean isUpdate, String locale)
            throws DDDataSourceValidationException;
    
    /**
     * This and the next method take the DTO plus a locale, whereas the two InPubsubbridge methods
     * above take the already-built DataIntegration model; all four return a boolean outcome.
     */
    public boolean storeDataSourceIntoPubsubBridge(DataSourceDTO deviceDriverDto, String locale)
            throws RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
            IOException, InvocationTargetException, DDDataSourceValidationException;

    public boolean updateDataSourceIntoPubsubBridge(DataSourceDTO deviceDriverDto, String locale)
            throws RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException,
            IOException, InvocationTargetException, DDDataSourceValidationException;

    public DataSourceDTO setTheValues(DataSourceDTO dto);

    DataSourceDTO getHealthStatusMqttTopic();



	/**
	 * Returns the bridge's DataSources response model for the given name rather than a DTO.
	 */
	public DataSources getAllOpcModbusDatasources(String datasource)
			throws NoSuchAlgorithmException, KeyStoreException, IOException, KeyManagementException,
			InvocationTargetException;
}
