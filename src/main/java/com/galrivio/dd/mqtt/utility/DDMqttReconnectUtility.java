/*
 * Runs a one-shot background retry loop that restores the MQTT connection for a single data
 * source. reconnect starts the thread created in the constructor, so calling it twice on one
 * instance throws IllegalThreadStateException. Each pass takes the client cached under the source
 * name, or tries to build and cache a new one through DDMqttUtility. It then asks DDMqttUtility to
 * reconnect and resubscribe that client. On success it re-creates the data collector and health
 * status and leaves the loop; on failure it sleeps and tries again until the attempt limit is
 * reached.
 */
package com.galrivio.dd.mqtt.utility;

import com.galrivio.bip.components.mqtt.client.object.MqttClientObject;
import com.galrivio.dd.dto.datasource.DataSourceDTO;
import com.galrivio.dd.mqtt.service.DDMqttClientCacheService;
import com.galrivio.dd.service.datasource.multiplexer.IDataCollectionManager;
import com.galrivio.dd.util.DDHealthStatusUtils;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DDMqttReconnectUtility implements Runnable{
    private Logger LOG = LoggerFactory.getLogger(DDMqttReconnectUtility.class);
    private DataSourceDTO ds;
    private DDMqttClientCacheService clientCache;

    private DDMqttUtility mqttUtil;
    private DDHealthStatusUtils healthstatusUtility;
    private IDataCollectionManager dcm;
    private Thread thread;

    /**
     * Only this flag ends the loop on success; the interrupt calls leave the loop running.
     */
    private final AtomicBoolean reconnected = new AtomicBoolean(false);

    public DDMqttReconnectUtility(DataSourceDTO datasourceDTO,DDMqttUtility mqttutil,DDMqttClientCacheService clientCache,
                                  DDHealthStatusUtils healthstatusUtil, IDataCollectionManager dataManger){
        this.ds = datasourceDTO;
        this.clientCache = clientCache;
        this.healthstatusUtility = healthstatusUtil;
        this.dcm = dataManger;
        this.mqttUtil = mqttutil;
        this.thread = new Thread(this);
    }

    public void reconnect(){
        this.thread.start();
    }



    @Override
    public void run() {
        int retryCount =0;
        // Attempts are 30 seconds apart, so 8640 failures add up to 8640 × 30 = 259200 seconds of
        // sleep, about three days, before the thread gives up.
        int masterReconnectInterval = 30;
        int retryThreshold = 8640;

        try{
            reconnected.set(false);
            while(!reconnected.get()){
                if(retryCount>=retryThreshold){
                    LOG.error("Unable to read from device after {} attempts. Shutting down the thread",retryCount);
                    reconnected.set(false);
                    // This interrupt only sets the thread's flag; the break is what ends the loop.
                    Thread.currentThread().interrupt();
                    break;
                }
                MqttClientObject clientObject = clientCache.getMqttObjectCache().get(ds.getDataSourceValidationObject().getName());
                // ObjectUtils.isEmpty is true for null, so a missing cache entry triggers creation
                // of a new client.
                if(ObjectUtils.isEmpty(clientObject)){
                    try{
                        // createMqttClient returns false rather than throwing. In that case
                        // clientObject stays null, attemptReconnect returns false, and the pass
                        // counts as one failed attempt.
                        boolean createClient = mqttUtil.createMqttClient(ds);
                        if(createClient){
                            clientObject = clientCache.getMqttObjectCache().get(ds.getDataSourceValidationObject().getName());
                        }
                    }
                    catch(Exception e){
                        LOG.error("error creating mqtt client: "+e);
                    }
                }
                reconnected.set(mqttUtil.attemptReconnect(clientObject));
                if(reconnected.get()){
                    LOG.info("Successfully Reconnected to mqtt");
                    // The collector and the health status are rebuilt only after a successful
                    // reconnect and resubscribe.
                    dcm.createDataCollector(ds);
                    healthstatusUtility.initializeHealthStatusOnDataSourceCreation(ds.getDataSourceValidationObject().getName(),ds);
                    Thread.currentThread().interrupt();
                }
                else{
                    try {
                        retryCount++;
                        TimeUnit.SECONDS.sleep(masterReconnectInterval);
                    } catch (InterruptedException e) {
                        reconnected.set(false);
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }
        catch(Exception e){
            // Exceptions not caught inside the loop end the thread after being logged, and no
            // further retries happen.
            LOG.error("error reconnecting mqtt: "+e);
            Thread.currentThread().interrupt();
        }
    }
}
