/*
 * Fetches a data source's payload through an HTTPS multiplexer each time accessData runs and
 * normalises it as JSON. It then writes the per-source map of previous values to disk and hands
 * the response to DataStoreUtils.processResponse, which does the transformation, events and change
 * notification. Two flags gate each fetch: start and resume set listen, pause clears it, and stop
 * clears listen and sets finish. Registered PropertyChangeListeners are reached only through the
 * PropertyChangeSupport passed to processResponse, and the same previousPersistObjects map goes
 * with every call, so state carries over between cycles of one instance.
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
public class DDRestListener implements IListener {

    /**
	 * default locale used in the application.
	 */
	private static final String DEFAULT_LOCALE = "en_US";

	/**
	 * Listen for data from rest api.
	 */
	private volatile boolean listen = false;

	/**
	 * stop listening data from the rest api.
	 */
	private volatile boolean finish = false;

	/**
	 * Uses this listener as the event source; listeners added through addPropertyChangeListener
	 * receive whatever processResponse fires.
	 */
	private final PropertyChangeSupport propertyChangeSupport;

	/**
	 * a data source instance variable.
	 */
	private final DataSourceDTO datasource;

	/**
	 * an instance of the IHTTPSServerMultiplexer.
	 */
	private final IHTTPSServerMultiplexer multiplexer;


	/**
	 * transform function utils.
	 */
	private final TransformFunctionUtils transformFunctionUtils;

	/**
	 * health status utils.
	 */
	private final DDHealthStatusUtils healthStatusUtils;

	private final CreateEvents createEvents;

	private static final Logger LOG = LoggerFactory.getLogger(DDRestListener.class);
	
	/**
	 * Holds the re-serialised form of the latest parsed body; it is set before processing, so it
	 * changes even when processResponse then fails.
	 */
	private String lastSuccessfulResponse;

	public DDRestListener(IHTTPSServerMultiplexer multiplexer, TransformFunctionUtils transformFunctionUtils,
			DDHealthStatusUtils healthStatusUtils, DataSourceDTO dataSourceDTO, CreateEvents createEvents) {
		this.datasource = dataSourceDTO;
		this.createEvents = createEvents;
		this.multiplexer = multiplexer;
		this.transformFunctionUtils = transformFunctionUtils;
		this.healthStatusUtils = healthStatusUtils;
		this.propertyChangeSupport = new PropertyChangeSupport(this);

	}
	/**
	 * Keyed state passed to every processResponse call of this instance and serialised to
	 * config/cache under the data source name.
	 */
	private final Map<String, DataPersistenceObject> previousPersistObjects = new HashMap<>();

    @Override
    public void startListening() {
        LOG.info("Data listening has been started for datasource - {}",
                this.datasource.getDataSourceValidationObject().getName());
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

	/**
	 * Once stopListening has set finish, no method resets it, so this listener never fetches data
	 * again. Health is updated only when getData returns. setResponse swallows its own exceptions,
	 * and reports successful health only when processing completes.
	 */
	@Override
	public void accessData() {
		if (!this.finish) {
			try {
				if (this.listen) {
					setResponse(getData());
				} else {
					LOG.error("Datasource: {}  is not listening", this.datasource.getDataSourceValidationObject().getName());
				}
			} catch (DDDataSourceException e) {
				LOG.error(e.getMessage(), e);
			}
		}
	}

	private String getData() throws DDDataSourceException {
		// The flag and locale are passed straight to the multiplexer; a DDDataSourceException here
		// skips persistence, processing and the health update for this cycle.
		final String resp = this.multiplexer.getData(this.datasource, true, DEFAULT_LOCALE).getBody();
		Object responseObj;
		try {
			// Parsing as an object first, then as an array, normalises formatting, e.g. { "a" : 1
			// } is stored as {"a":1}. A body that is neither raises JSONException from the array
			// parse, which is not a DDDataSourceException and so passes out of accessData.
			responseObj = new JSONObject(resp);
		} catch (final JSONException e) {
			responseObj = new JSONArray(resp);
		}
		lastSuccessfulResponse=responseObj.toString();
		// Runs before setResponse, so the file captures the map as it stood before this response
		// reaches processResponse.
		storePreviousPersistObjects();
        return lastSuccessfulResponse;
    }
	
	
	private void setResponse(String newResponse) {
		LOG.debug("Response from datasource {}", newResponse);
		try {
			DataStoreUtils.processResponse(previousPersistObjects, propertyChangeSupport, healthStatusUtils, datasource, newResponse,transformFunctionUtils,createEvents);
			// Reached only when processResponse returns normally; any exception skips it and is
			// logged instead.
			this.healthStatusUtils
					.updateHealthStatusForSuccessfulDataProcessing(datasource.getDataSourceValidationObject().getName());
		} catch (final Exception e) {
			LOG.error("Exception thrown from DDRestPoller's property change listener: {}", e.getMessage(),e);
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
        lastSuccessfulResponse = response;
    }
    public void storePreviousPersistObjects() {
		
		// Creates config/cache under the working directory if it is absent; the mkdirs result is
		// ignored, so a failure shows up as the FileNotFoundException below.
		new File("config/cache").mkdirs();
		// try-with-resources closes both streams even when writeObject throws, and each run
		// overwrites the whole file.
		try (FileOutputStream fos=new FileOutputStream(cacheFile(datasource.getDataSourceValidationObject().getName()));
				ObjectOutputStream oos = new ObjectOutputStream(fos); ){
			LOG.info("Datasource configuration in file {} ", previousPersistObjects);
			oos.writeObject(previousPersistObjects);
			fos.flush();
			LOG.info("DONE Updating SIG 200 configuration to file");
			
		} catch (FileNotFoundException e) {
			LOG.error("File not found Exception while updating previous persist objects to file config/cache/{} ",datasource.getDataSourceValidationObject().getName(),e);
		} catch (IOException e) {
			LOG.error("IOException Exception while Updating last value to file ",e);
		}
	}

	/**
	 * Resolves the name under the absolute, normalised config/cache directory. A name such as ../x
	 * normalises outside the base and . equals it; both are rejected with FileNotFoundException,
	 * which the caller logs without writing.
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
