/*
 * Declares the data source operations: creating, reading, listing, updating and deleting data
 * source definitions, rebuilding the data source cache from the database, and reporting configured
 * counts against allowed limits. Create, update and delete also declare Spring's
 * RestClientException plus key store and key management exceptions. Callers must therefore handle
 * remote-call failures on those paths as well as DDDataSourceException.
 */
package com.galrivio.dd.service.datasource;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.controller.exception.DDDataSourceValidationException;
import com.galrivio.dd.dto.DataSourceWithStorageFields;
import com.galrivio.dd.dto.datasource.DataFilterDTO;
import com.galrivio.dd.dto.datasource.DataSourceDTO;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.springframework.web.client.RestClientException;

public interface IDDDataSourceService {

    boolean createDataSource(DataSourceDTO deviceDriverData, boolean isCreated,String dataSourceName,boolean isCreate) throws DDDataSourceException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException, DDDataSourceValidationException;

    List<DataSourceDTO> readAllDataSource() throws DDDataSourceException;
    
    List<DataFilterDTO> getAllDataFilterDTO(List<String> dataSourceName) throws DDDataSourceException;
    
    List<String> listAllDataSourceNames() throws DDDataSourceException;
    
    List<DataSourceWithStorageFields> listAllDataSourceNamesWithStorageFields() throws DDDataSourceException;

    DataSourceDTO readDataSource(String dataSourceName) throws DDDataSourceException;

    Boolean datasourceExists(String dataSourceName) throws DDDataSourceException;
    
    boolean updateDataSource(DataSourceDTO deviceDriverData, String dataSourceName)
            throws DDDataSourceException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException;

    boolean deleteDataSource(String dataSourceName) throws DDDataSourceException, RestClientException, KeyManagementException, NoSuchAlgorithmException, KeyStoreException, InvocationTargetException, IOException;

    /**
     * Unlike the other write operations, this declares no checked exceptions and returns nothing,
     * so it reports no outcome per data source.
     */
    void deleteAllDataSources();
    
    boolean buildDataSourceCachefromDB() throws DDDataSourceException;

    /**
     * The two limit getters declare DDDataSourceValidationException rather than
     * DDDataSourceException.
     */
    int getMaxAllowedDataSource() throws DDDataSourceValidationException;

    int getMaxAllowedDataVariablesStored() throws DDDataSourceValidationException;

	/**
	 * These two counts declare no exceptions; the data store count takes a data source name, while
	 * the data source count takes no argument.
	 */
	int getAlreadyConfiguredDataStoreCount(String dataSource);

	int getAlreadyConfiguredDataSourceCount();
	
	String removeBracket(List<String> data);
	
}
