/*
 * Drives a REST endpoint on timers, sharing two fields across its scheduled methods: nowZoned, the
 * moment of the last counter reset, and runTimeSeconds, the accumulated run time. A cron job
 * resets both and posts a reset body, and two fixed-rate jobs post the seconds since the reset
 * day's midnight and the run time. A one-second poll reads the run status and adds its value to
 * runTimeSeconds. init restores runTimeSeconds from the last stored event, and each request body
 * is the configured template with its "123" and "999" substrings replaced.
 */
package com.galrivio.dd.oee;

import com.galrivio.bip.components.el.services.IApELEventRetrievalService;
import com.galrivio.dd.util.GlobalConstants;

import java.time.Duration;
import java.time.Instant;
import java.time.ZonedDateTime;
import java.util.Random;

import javax.annotation.PostConstruct;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.web.client.RestClientException;
import org.springframework.web.client.RestOperations;

public class OEEDataService {
    @Autowired
    @Qualifier("ddRestTemplateOperations")
    private RestOperations restOps;

    @Autowired
    private IApELEventRetrievalService eventRetrievalService;

    @Value("${oee.rest-in-url}")
    private String oeeRestInUrl;

    @Value("${oee.rest-out-url}")
    private String oeeRestOutUrl;

    @Value("${oee.sig-rest-body}")
    private String oeeSigRestBody;

    private Random random = new Random();
    private static final Logger log = LoggerFactory.getLogger(OEEDataService.class);

    /**
     * Set at construction and again on each reset; its local date fixes the midnight from which
     * value A is counted.
     */
    private ZonedDateTime nowZoned = ZonedDateTime.now();

    private long runTimeSeconds = 0;

    @Scheduled(cron = "${oee.counter-reset-cron-expression}")
    public void resetCounters() {
        nowZoned = ZonedDateTime.now();
        runTimeSeconds = 0;
        try {
            // Replaces 123 with 0 and 999 with a random number from 0 to 9999.
            restOps.postForEntity(oeeRestInUrl, 
                    oeeSigRestBody.replace("123", "0").replace("999", "" + random.nextInt(10_000)), 
                    String.class);
        } catch (RestClientException e) {
            log.error("RestClientException while resetting SIG200 counters: " + e.getMessage());
        }
        
        if (runTimeSeconds % 10 == 0) {
            log.info("****************** API fired to reset SI200 counters.***********************");
        }

    }

    @Scheduled(fixedRateString = "${oee.availability-set-interval-millis}")
    public void setAvailabilityVariableA() {
        String responseBody = "";
        // Counts seconds since midnight of the reset day in that day's zone, so the value keeps
        // growing past 86400 until the next reset; e.g. after a reset today, at 08:00 it is 28800.
        Instant midnight = nowZoned.toLocalDate().atStartOfDay(nowZoned.getZone()).toInstant();
        Duration duration = Duration.between(midnight, Instant.now()); 
        long seconds = duration.getSeconds(); 

        String body = oeeSigRestBody.replace("123", "1").replace("999", "" + seconds);
        try {
            responseBody = restOps.postForEntity(oeeRestInUrl, body, String.class).getBody();
        } catch (RestClientException e) {
            log.error("RestClientException while setting availability variable A: " + e.getMessage());
        }

        // Logging is gated on the runtime counter, not on how often this job has run.
        if (runTimeSeconds % 30 == 0) {
            log.debug("****************** API fired to set A = {} & response {}", seconds, responseBody);
        }
    }

    @Scheduled(fixedRateString = "${oee.availability-set-interval-millis}")
    public void setRuntimeVariableB() {
        String responseBody = "";
        String body = oeeSigRestBody.replace("123", "2").replace("999", "" + runTimeSeconds);
        try {
            responseBody = restOps.postForEntity(oeeRestInUrl, body, String.class).getBody();
        } catch (RestClientException e) {
            log.error("RestClientException while setting runtime varible B: " + e.getMessage());
        }

        if (runTimeSeconds % 30 == 0) {
            log.debug("****************** API fired to set B = {} & response {}", runTimeSeconds, responseBody);
        }
    }

    @Scheduled(fixedRate = 1000)
    public void getMachineRunStatus() {
        String body = oeeSigRestBody.replace("123", "10");
        String response = "";
        try {
            response = restOps.postForEntity(oeeRestOutUrl, body, String.class).getBody();
        } catch (RestClientException e1) {
            log.error("RestClientException while getting machine run status: " + e1.getMessage());
        }
        // A failed request leaves the response empty, so no time is added; only a body containing
        // Ok is parsed.
        if (response.contains("Ok")) {
            try {
                JSONObject respJson = new JSONObject(response);
                float upStatus = respJson.getJSONObject("data").getFloat("Value");
                // The float is added and the sum truncated: 100 plus 1.0 gives 101, while 100 plus
                // 0.0 stays 100.
                runTimeSeconds = (long) (runTimeSeconds + upStatus);
            } catch (Exception e) {
                log.error("Error getting RunStatus from Request - {} & response - {} & exception {}", body, response,
                        e.getMessage());
                // An Ok response that cannot be parsed still counts as one running second.
                runTimeSeconds = runTimeSeconds + 1;
            }
        }

        if (runTimeSeconds % 10 == 0) {
            log.debug("RunStatus API fired with Request - {} & response - {}***********************", body, response);
        }

    }

    @PostConstruct
    public void init() {
        try {
            String lastValue = eventRetrievalService.getLastEventValue(
                    GlobalConstants.EventType.DATA.toString(), "runtimeSeconds", "runtimeSeconds").getAttributeValue();
            runTimeSeconds = Long.parseLong(lastValue);
        } catch (Exception e) {
            log.error("Error reading last B value from database: {}", e.getMessage());
        }

    }

}
