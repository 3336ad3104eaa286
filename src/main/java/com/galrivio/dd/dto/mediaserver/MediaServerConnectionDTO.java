/*
 * Carries one media server's connection status as text fields, plus a timestamp and a health
 * value. The six-argument constructor fills the name, state, error details and auth cookie, and
 * leaves lastUpdateTime and healthStatus for their setters. Jackson drops null fields when it
 * writes the object, so a state with no error details produces no error keys at all.
 */
package com.galrivio.dd.dto.mediaserver;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.time.LocalDateTime;

/**
 * Holds media server connection state
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MediaServerConnectionDTO {

    private String name;
    /**
     * Free text; nothing in this class limits it to a fixed set of states.
     */
    private String connectionState;
    private String errorMessage;
    private String authCookie;
    private String errorDescription;
    private String errorResolution;
    /**
     * LocalDateTime has no zone or offset, so callers must agree on which clock fills it.
     */
    private LocalDateTime lastUpdateTime;
    private String healthStatus;
    
    /**
     * Jackson needs this no-argument constructor to build the object when reading JSON, because
     * the other constructor takes arguments.
     */
    public MediaServerConnectionDTO() {
    }

    /**
     * Any argument passed as null stays null, and that field is then left out of the JSON output.
     */
    public MediaServerConnectionDTO(String name, String connectionState, String errorMessage, String authCookie,
            String errorDescription, String errorResolution) {
        super();
        this.name = name;
        this.connectionState = connectionState;
        this.errorMessage = errorMessage;
        this.authCookie = authCookie;
        this.errorDescription = errorDescription;
        this.errorResolution = errorResolution;
    }
    
    
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getConnectionState() {
        return connectionState;
    }
    public void setConnectionState(String connectionState) {
        this.connectionState = connectionState;
    }
    public String getErrorMessage() {
        return errorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
    public String getAuthCookie() {
        return authCookie;
    }
    public void setAuthCookie(String authCookie) {
        this.authCookie = authCookie;
    }
    public String getErrorDescription() {
        return errorDescription;
    }
    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
    public String getErrorResolution() {
        return errorResolution;
    }
    public void setErrorResolution(String errorResolution) {
        this.errorResolution = errorResolution;
    }

    @Override
    public String toString() {
        return "MediaServerConnectionDTO [name=" + name + ", connectionState=" + connectionState + ", errorMessage="
                + errorMessage + ", authCookie=" + authCookie + ", errorDescription=" + errorDescription
                + ", errorResolution=" + errorResolution + "]";
    }

    public LocalDateTime getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(LocalDateTime lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public String getHealthStatus() {
        return healthStatus;
    }

    public void setHealthStatus(String healthStatus) {
        this.healthStatus = healthStatus;
    }
    
    
}
