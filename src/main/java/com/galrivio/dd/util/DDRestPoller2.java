/*
 * Polls one REST datasource from run() and passes each response into the persistence pipeline.
 * run() first restores this datasource's cache of previously persisted objects and then loops.
 * While poll is set, it fetches through the REST multiplexer, normalizes the body to JSON,
 * rewrites the cache file and hands the text to DataStoreUtils.processResponse; while poll is
 * clear, it only sleeps. Other threads flip the volatile poll and finish flags through
 * pausePolling, resumePolling, startPolling and stopPolling, and the loop reads them once per
 * pass. previousPersistObjects is shared between the cache file methods and processResponse.
 */
package com.galrivio.dd.util;

import com.galrivio.ap.components.connection.utils.IPoller;
import com.galrivio.dd.controller.exception.DDDataSourceException;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.ruleengine.notification.CreateEvents;
import com.galrivio.dd.service.datasource.multiplexer.IRESTMultiplexer;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class reads data from a device/source for which a REST call is configured
 */
public class DDRestPoller2 implements IPoller {

    /** The log. */
	private Logger LOG = LoggerFactory.getLogger(DDRestPoller2.class);
    
    /** Transform function domain service. */
    private TransformFunctionUtils transformFunctionUtils;

    /** Notifies the listener when data is received. */
    private PropertyChangeSupport propertyChangeSupport;
    
    /** Domain service for health status. */
    private DDHealthStatusUtils healthStatusUtils;

    /** Reference to REST Connection Pool Multiplexer. */
    private IRESTMultiplexer restMultiplexer ;

    /** Indicates if data is to be polled. */
    private volatile boolean poll;

    /** Indicates if the thread should be stopped. */
    private volatile boolean finish;

    /** The polling interval. */
    private long delayBetweenRequests = 1000;

    /** Interval to check state of polling. */
    private int pollSwitchCheckInterval = 2000;

    /** Full URL to request data. */
    private String url;

    /** The response. */
    private String response;
    
    /** English US as default Locale. */
    private static String DEFAULT_LOCALE = "en_US";
    
    /** Time at which polling was started. */
    private long startTime = System.currentTimeMillis();
    
    /** Maximum time gap without any data received by the device. */
    private int maxGapWithoutData = 50000;
    
    /**
     * Set <code>storeDuplicateValues</code> to <code>true</code> to store the duplicate values 
     * that are same as previously retrieved value segment-wise.
     */
    @Deprecated
	private boolean storeDuplicateValues = false;
	
	private DataSourceDTO datasource;
	
	/**
	 * Passed to DataStoreUtils.processResponse on every response. It starts empty, is replaced
	 * whole by restorePreviousPersistObjects when a readable cache file exists, and is serialized
	 * whole by storePreviousPersistObjects.
	 */
	private Map <String, DataPersistenceObject> previousPersistObjects = new HashMap<String, DataPersistenceObject>();
	
	/**
	 * Holds the normalized JSON text of the last fetched body. It stays null if the constructor's
	 * try block throws before it is set to an empty string.
	 */
	private String lastSuccessfulResponse;
	
    private CreateEvents createEvent;

    /** Classes that may appear in a cache file of previously persisted objects. */
    private static final ObjectInputFilter CACHE_FILTER = ObjectInputFilter.Config.createFilter(
            "java.util.HashMap;java.util.Map$Entry;com.galrivio.dd.util.DataPersistenceObject;com.galrivio.dd.dto.datasource.VariableAction;"
            + "java.lang.*;java.time.*;!*");

    public DDRestPoller2(IRESTMultiplexer restMultiplexer, TransformFunctionUtils transformFunctionUtils, DDHealthStatusUtils healthStatusUtils,
			DataSourceDTO datasource, CreateEvents createEvent) {
    	this.poll = false;
    	this.finish = false;
    	this.response = "";
    	
    	this.datasource = datasource;
    	this.restMultiplexer = restMultiplexer;
        this.transformFunctionUtils = transformFunctionUtils;
        this.healthStatusUtils = healthStatusUtils;
        this.url = datasource.getDataSourceValidationObject().getUrl();
        this.createEvent = createEvent;
    	
        // The configured polling frequency is used only when persistence is enabled and a persist
        // key object exists; otherwise the delay is 50000 ms. If anything in that expression
        // throws, the assignment is skipped and delayBetweenRequests keeps its initial 1000 ms.
        try {
            this.delayBetweenRequests = 
            		(datasource.getIsPersistEnabled() && datasource.getPersistDataKeyObject() != null) ? datasource
        			.getPersistDataKeyObject().getPollingFrequencyInMilliseconds() : maxGapWithoutData;
            lastSuccessfulResponse = "";
            }
        catch (Exception e) {
            LOG.error("Error reading PollingFrequencyInMilliseconds. setting default polling to {} milliseconds", maxGapWithoutData,  e);
        }
        
        // Uses this poller as the event source; the same support object is handed to
        // processResponse on each response.
        this.propertyChangeSupport = new PropertyChangeSupport(this);
	}

    @Override
    public synchronized void pausePolling() {
        this.poll = false;
    }

    @Override
    public synchronized void resumePolling() {
        this.poll = true;
    }

    @Override
    public synchronized void stopPolling() {
    	// finish is only read at the end of a loop pass and nothing interrupts the thread, so
    	// run() exits after its current sleep: the polling delay, the switch interval or the 30 s
    	// retry wait.
    	LOG.info("Data polling has been stopped for datasource - {}", datasource.getDataSourceValidationObject().getName());
        this.poll = false;
        this.finish = true;
    }

    @Override
    public synchronized void startPolling() {
    	LOG.info("Data polling has been started for datasource - {}", datasource.getDataSourceValidationObject().getName());
    	this.poll = true;
    	
        startTime = System.currentTimeMillis();
    }

    public synchronized Boolean isFinished() {
        return this.finish;
    }

    private void setResponse(String newResponse) {
        LOG.debug("Response from datasource {}", newResponse);
        // Any exception from processing is logged and swallowed, so a bad payload neither stops
        // the loop nor counts toward run()'s retry limit. The health status is marked successful
        // only when processResponse returns normally.
        try {
        	DataStoreUtils.processResponse(this.previousPersistObjects, this.propertyChangeSupport, this.healthStatusUtils, this.datasource, newResponse, this.transformFunctionUtils, createEvent);
        	healthStatusUtils.updateHealthStatusForSuccessfulDataProcessing(this.datasource.getDataSourceValidationObject().getName());
        } catch (Exception e) {
            LOG.error("Exception thrown from DDRestPoller's property change listener", e);
            // Doesn't matter if the client does not process the data correctly. The poller must continue securely.
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        propertyChangeSupport.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        propertyChangeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Gets the poll switch check interval.
     * 
     * @return the poll switch checkk interval
     */
    public int getPollSwitchCheckInterval() {
        return pollSwitchCheckInterval;
    }

    /**
     * Sets the poll switch check interval.
     * 
     * @param pollSwitchCheckInterval
     *            the poll switch check interval
     */
    public void setPollSwitchCheckInterval(int pollSwitchCheckInterval) {
        this.pollSwitchCheckInterval = pollSwitchCheckInterval;
    }

    @Override
    public void run() {
    	Thread.currentThread().setName("DataSource-"+ datasource.getDataSourceValidationObject().getName() + "-Poller");
    	
    	// Runs before the first fetch so that processResponse sees the objects saved by an earlier
    	// run; a missing or unreadable cache leaves the map empty.
    	restorePreviousPersistObjects();
    	// retryCount counts consecutive failed passes, and each failure waits
    	// masterReconnectInterval seconds. With a threshold of 8640, that is 8640 × 30 s = 259200
    	// s, or 72 hours of continuous failure before the thread gives up.
    	int retryCount = 0;
        int masterReconnectInterval = 30;
        int retryThreshold = 8640;
        boolean logExceptionTrace = true;
        String lastExceptionMessage = "";
        
        do {
            try {
                if (this.poll) {
                    // getData runs before setResponse, so the cache file it writes holds the map
                    // as the previous response left it, not this one. Only getData's exceptions
                    // and interrupted sleeps reach the catch below.
                    setResponse(getData());
                    // The counters reset only after this sleep completes.
                    TimeUnit.MILLISECONDS.sleep(this.delayBetweenRequests);
                    retryCount = 0;
                    logExceptionTrace = true;
                }
                else {
                    Thread.sleep(pollSwitchCheckInterval);
                }
            } catch (Exception e) {
                // The check comes before the increment. Failures 1 through 8640 each wait 30 s,
                // and the next failure, with retryCount already at 8640, sets finish and returns.
                if(retryCount >= retryThreshold){
                    LOG.error("Unable to read from device after {} attempts. Shutting down the thread", retryCount);
                    this.finish = true;
                    return;
                }
                try{
                	retryCount++;
                    TimeUnit.SECONDS.sleep(masterReconnectInterval);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag that the failed sleep cleared; the next pass
                    // then fails at once and enters this catch again.
                    Thread.currentThread().interrupt();
                }
                
 				// A full stack trace is logged for the first failure in a run of failures, or when
 				// the message changes. Repeats of the same message get a one-line log.
 				// logExceptionTrace becomes true again only after a successful pass.
 				if (logExceptionTrace == false && Objects.equals(e.getMessage(), lastExceptionMessage)) {
 					LOG.error("Unable to read data from device. Trying {} more times", (retryThreshold - retryCount));
 				} else {
 					logExceptionTrace = false;
 					lastExceptionMessage = e.getMessage();
 					LOG.error("Unable to read data from device. Trying " + (retryThreshold - retryCount) + " more times", e);
 				}
 				LOG.trace(e.getMessage(), e);
            }
        } while (!this.finish);
    }

    private String getData() throws DDDataSourceException {
        // The request always uses the fixed en_US locale. An empty body is replaced with "{}" so
        // that it parses as an empty JSON object.
        String resp = restMultiplexer.getData(this.datasource, true, DEFAULT_LOCALE).getBody();
		if(resp.isEmpty() && resp!=null){
			resp = "{}";
		}
		Object responseObj;
		// The body is tried as a JSON object first, then as an array. If it is neither, the
		// JSONArray constructor throws JSONException, an unchecked exception that propagates to
		// run() as a failed pass.
		try{
			 responseObj = new JSONObject(resp);
		}catch(JSONException e){
			responseObj = new JSONArray(resp);
		}
		// Stored as re-serialized JSON, so whitespace and key order may differ from the raw body.
		lastSuccessfulResponse = responseObj.toString();
		storePreviousPersistObjects();
		
        return lastSuccessfulResponse;
    }

	public String getLastSuccessfulResponse() {
		return lastSuccessfulResponse;
	}	
	
	/**
	 * This method is used to store the previously processed value.
	 */
	public void storePreviousPersistObjects() {
		// Creates config/cache relative to the working directory before each write. The result is
		// not checked here; a missing directory surfaces as FileNotFoundException when the stream
		// opens.
		new File("config", "cache").mkdirs();
		try (FileOutputStream fos = new FileOutputStream(cacheFile());
				ObjectOutputStream oos = new ObjectOutputStream(fos);) {

			LOG.info("Updating Datasource configuration in file {} ", previousPersistObjects);

			// Overwrites the file with the full map on every successful fetch. Errors are only
			// logged, so polling continues with a stale or missing cache file.
			oos.writeObject(previousPersistObjects);
			fos.flush();

			LOG.info("DONE Updating Datasource configuration to file");
		} catch (FileNotFoundException e) {
			LOG.error("File not found Exception while updating previous persist objects to file config/cache/{} ",
					datasource.getDataSourceValidationObject().getName(), e);
		} catch (IOException e) {
			LOG.error("IOException Exception while Updating last value to file ", e);
		}
	}
	
	/**
	 * This method is used to restore previous stored value of data point 
	 * that was previously in persistence in cache folder
	 */
	public void restorePreviousPersistObjects() {

		// cacheFile throws FileNotFoundException for rejected names too, so those land in the same
		// branch as a missing file.
		try (FileInputStream fis = new FileInputStream(cacheFile());
				ObjectInputStream ois = new ObjectInputStream(fis)) {
			
			// Must be set before readObject so that every class in the stream is checked against
			// CACHE_FILTER. A rejected class raises InvalidClassException, an IOException, which
			// is handled by the IOException branch.
			ois.setObjectInputFilter(CACHE_FILTER);
			// The cast checks only that the object is a HashMap; its key and value types are not
			// verified at this point.
			previousPersistObjects = (HashMap <String, DataPersistenceObject>) ois.readObject();

		} catch (FileNotFoundException e) {
			
			LOG.warn("No config/cache/{} file found or file is corrupt in cache folder. ",
					datasource.getDataSourceValidationObject().getName(), e);
			
		} catch (IOException e) {
			LOG.error("IO Exception while reading config/cache/{} file is corrupt. ",
					datasource.getDataSourceValidationObject().getName(), e);
			
		} catch (ClassNotFoundException | ClassCastException e) {
				
			LOG.error("Class cast exception while reading config/cache/{} file is corrupt. ",
					datasource.getDataSourceValidationObject().getName(), e);
		}
	}

	/**
	 * Resolves the cache file of this datasource inside the config/cache folder.
	 */
	private File cacheFile() throws FileNotFoundException {
		String name = datasource.getDataSourceValidationObject().getName();
		try {
			// The name is resolved against the absolute, normalized config/cache directory, and
			// the result must lie strictly inside it. "../other" normalizes to config/other, an
			// absolute name replaces the base entirely, and "." normalizes to the base itself, so
			// all three are rejected.
			Path base = Paths.get("config", "cache").toAbsolutePath().normalize();
			Path file = base.resolve(name).normalize();
			if (!file.startsWith(base) || file.equals(base)) {
				throw new FileNotFoundException("config/cache/" + name);
			}
			return file.toFile();
		} catch (InvalidPathException e) {
			throw new FileNotFoundException("config/cache/" + name);
		}
	}
}
