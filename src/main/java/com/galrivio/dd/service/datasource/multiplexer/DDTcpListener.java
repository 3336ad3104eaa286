/*
 * Fetches a data source's payload through a TCP/IP socket multiplexer each time accessData runs
 * while listening, and keeps it as normalised JSON or as raw text. It then writes the per-source
 * previous-value map to config/cache and passes the response to DataStoreUtils.processResponse
 * along with the shared PropertyChangeSupport. start and resume set listen and pause clears it.
 * stop also sets finish, which nothing resets, so a stopped instance never fetches again. Health
 * is marked successful only after processResponse returns.
 */
package com.galrivio.dd.service.datasource.multiplexer;

import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.mqtt.listener.IListener;
import com.galrivio.dd.ruleengine.notification.CreateEvents;
import com.galrivio.dd.util.DDHealthStatusUtils;
import com.galrivio.dd.util.DataPersistenceObject;
import com.galrivio.dd.util.DataStoreUtils;
import com.galrivio.dd.util.TransformFunctionUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listener for Data Source
 */
public class DDTcpListener implements IListener {

    /**
     * default locale used in the application.
     */
    private static String DEFAULT_LOCALE = "en_US";

    /**
     * Listen for data from the tcp socket.
     */
    private volatile boolean listen = false;

    /**
     * stop listening data from the tcp socket.
     */
    private volatile boolean finish = false;

    /**
     * Uses this listener as the event source; listeners added here are notified only through
     * processResponse.
     */
    private PropertyChangeSupport propertyChangeSupport;

    /**
     * a data source instance variable.
     */
    private DataSourceDTO datasource;

    private CreateEvents createEvents;

    /**
     * an instance of the ITCPIPSocketServerMultiplexer.
     */
    private ITCPIPSocketServerMultiplexer multiplexer = null;

    /**
     * transform function utils.
     */
    private TransformFunctionUtils transformFunctionUtils;

    /**
     * health status utils.
     */
    private DDHealthStatusUtils healthStatusUtils;
    
    /*
     * Logger
     */
    private Logger LOG = LoggerFactory.getLogger(DDRestListener.class);
    private String lastSuccessfulResponse;


    private long startTime = System.currentTimeMillis();

    /**
     * @param tcpIPSocketServerMultiplexer an instance of the
     * {@link ITCPIPSocketServerMultiplexer}
     * @param transformFunctionUtils an instance of the
     * {@link TransformFunctionUtils}
     * @param healthStatusUtils the health status utils
     * @param dataSourceDTO an instance of the {@link DataSourceDTO}
     * @param createEvents an instance of the {@link CreateEvents}
     */
    public DDTcpListener(final ITCPIPSocketServerMultiplexer tcpIPSocketServerMultiplexer,
            final TransformFunctionUtils transformFunctionUtils,
            final DDHealthStatusUtils healthStatusUtils, final DataSourceDTO dataSourceDTO, CreateEvents createEvents) {
        this.datasource = dataSourceDTO;
        this.createEvents = createEvents;
        this.multiplexer = tcpIPSocketServerMultiplexer;
        this.transformFunctionUtils = transformFunctionUtils;
        this.healthStatusUtils = healthStatusUtils;
        this.propertyChangeSupport = new PropertyChangeSupport(this);

    }

    @Override
    public void startListening() {
        LOG.info("Data listening has been started for datasource - {}",
                this.datasource.getDataSourceValidationObject().getName());
        this.startTime = System.currentTimeMillis();
        this.listen = true;
    }

    @Override
    public void stopListening() {
        LOG.info("Data listening has been stopped for datasource - {}",
                this.datasource.getDataSourceValidationObject().getName());
        this.listen = false;
        this.finish = true;

    }

    @Override
    public void pauseListening() {
        this.listen = false;

    }

    @Override
    public void resumeListening() {
        this.listen = true;
    }

    @Override
    public void addPropertyChangeListener(final PropertyChangeListener pcl) {
        this.propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(final PropertyChangeListener pcl) {
        this.propertyChangeSupport.removePropertyChangeListener(pcl);
    }

    @Override
    public void accessData() {

        // finish is checked before listen, so after stopListening even a later resumeListening
        // produces no fetch and no log line.
        if (!this.finish) {
            try {
                if (this.listen) {
                    setResponse(getData());
                } else {
                    LOG.error("Datasource: {}  is not listening", this.datasource.getDataSourceValidationObject().getName());
                }
            } catch (DDDataSourceException e) {
                // Only DDDataSourceException is caught here; its stack trace is printed and the
                // cycle ends. Runtime exceptions from the multiplexer propagate to the caller.
                e.printStackTrace();
            }
        }

    }

    private String getData() throws DDDataSourceException {
        // A DDDataSourceException here skips persistence, processing and the health update for
        // this cycle.
        final String resp = this.multiplexer.getData(this.datasource, true, DEFAULT_LOCALE).getBody();
        Object responseObj;

        try {
            // Tries an object, then an array, then keeps the raw body. {"a": 1} and [1, 2] are
            // re-serialised compactly as {"a":1} and [1,2], while plain text such as OK passes on
            // unchanged, so processResponse can receive non-JSON input.
            responseObj = new JSONObject(resp);
        } catch (final JSONException e) {
            try {
                responseObj = new JSONArray(resp);
            } catch (final JSONException ex) {
                responseObj = resp;
            }
        }
        // Stored before processing, so it reflects the latest fetched body even if processResponse
        // then fails.
        lastSuccessfulResponse=responseObj.toString();
        // Persists before setResponse, so the file holds the map as it stood before this response
        // reaches processResponse.
        storePreviousPersistObjects();
        return lastSuccessfulResponse;
    }

    private void setResponse(String newResponse) {

        LOG.debug("Response from datasource {}", newResponse);

        try {
            DataStoreUtils.processResponse(previousPersistObjects, propertyChangeSupport, healthStatusUtils, datasource, newResponse,transformFunctionUtils,createEvents);
            // Skipped when processResponse throws; the exception is logged and the health status
            // is left as it was.
            this.healthStatusUtils
                    .updateHealthStatusForSuccessfulDataProcessing(datasource.getDataSourceValidationObject().getName());
        } catch (Exception e) {
            LOG.error("Exception thrown from DDTcpListener's property change listener", e);
        }

    }
    /**
     * @return the last successful response
     */
    public String getLastSuccessfulResponse() {
		return lastSuccessfulResponse;
	}
    /**
     * @param response the last successful response
     */
	public void setLastSuccessfulResponse(final String response) {
		this.lastSuccessfulResponse = response;
	}
	/**
	 * Mutable state handed to every processResponse call of this instance and serialised to a file
	 * named after the data source.
	 */
	private Map<String,DataPersistenceObject> previousPersistObjects=new HashMap<>();
    public void storePreviousPersistObjects() {
		try {
			FileOutputStream fos;
			LOG.info("Datasource configuration in file {} ", previousPersistObjects);
			// Creates config/cache under the working directory; the mkdirs result is ignored, so a
			// failure appears as FileNotFoundException when the stream opens.
			new File("config/cache").mkdirs();
			// cacheFile throws before any file is opened when the name is rejected, so nothing is
			// written in that case.
			fos = new FileOutputStream(cacheFile(datasource.getDataSourceValidationObject().getName()));
			ObjectOutputStream oos = new ObjectOutputStream(fos); 
			oos.writeObject(previousPersistObjects);
			// Closing the object stream writes its buffered bytes through to fos.
			oos.close();
		    fos.flush();
		    fos.close();
			LOG.info("DONE Updating SIG 200 configuration to file");
			
		} catch (FileNotFoundException e) {
			LOG.error("File not found Exception while updating previous persist objects to file config/cache/{} ",datasource.getDataSourceValidationObject().getName(),e);
		} catch (IOException e) {
			LOG.error("IOException Exception while Updating last value to file ",e);
		}
	}

	public DataSourceDTO getDatasource() {
		return datasource;
	}

	/**
	 * Resolves the name under the absolute, normalised config/cache path. Names that normalise
	 * outside it, such as ../x, or onto it, such as ., throw FileNotFoundException, which
	 * storePreviousPersistObjects logs without writing.
	 */
	private static File cacheFile(final String name) throws FileNotFoundException {
		final Path base = Paths.get("config/cache").toAbsolutePath().normalize();
		final Path target = base.resolve(name).normalize();
		if (!target.startsWith(base) || target.equals(base)) {
			throw new FileNotFoundException("config/cache/" + name);
		}
		return target.toFile();
	}

}
