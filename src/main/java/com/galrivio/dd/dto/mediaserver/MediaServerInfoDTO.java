/*
 * Names one media server, one of its clients and a list of media names, read and written by
 * Jackson with null fields left out and unknown keys skipped.
 */
package com.galrivio.dd.dto.mediaserver;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class MediaServerInfoDTO {

    private String mediaServerName;
    private String mediaServerClientName;
    /**
     * The getter and setter pass this list by reference, so changes made through either one reach
     * the same list; a null list is left out of the JSON.
     */
    private List<String> mediaNames;
    public String getMediaServerName() {
        return mediaServerName;
    }
    
    public String getMediaServerClientName() {
        return mediaServerClientName;
    }
    public void setMediaServerName(String mediaServerName) {
        this.mediaServerName = mediaServerName;
    }
    public void setMediaServerClientName(String mediaServerClientName) {
        this.mediaServerClientName = mediaServerClientName;
    }

    public List<String> getMediaNames() {
        return mediaNames;
    }

    public void setMediaNames(List<String> mediaNames) {
        this.mediaNames = mediaNames;
    }

    @Override
    public String toString() {
        return "MediaServerInfoDTO [mediaServerName=" + mediaServerName + ", mediaServerClientName="
                + mediaServerClientName + ", mediaNames=" + mediaNames + "]";
    }
 
    
}
