/*
 * Carries a media-server response body: an HTTP status code stored as an integer, a message, and
 * any of a server list, a server URL and a clients DTO. Callers fill only the parts they need, and
 * Jackson leaves out the empty ones.
 */
package com.galrivio.dd.dto.mediaserver;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.galrivio.ap.components.mediaserver.dto.v3.MediaServerClientsDTO;

import java.util.List;

import org.springframework.http.HttpStatus;

/**
 * Jackson omits every field left null, so a response built with the three-argument constructor
 * sends no mediaServerUrl or mediaServerClientsDTO keys.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MediaServerResponseDTO {

    private Integer status;
    private String responseMessage;
    private List<MediaServerDTO> mediaServerList;
    private String mediaServerUrl;
    private MediaServerClientsDTO mediaServerClientsDTO;

    public String getMediaServerUrl() {
        return mediaServerUrl;
    }

    public void setMediaServerUrl(String mediaServerUrl) {
        this.mediaServerUrl = mediaServerUrl;
    }

    public MediaServerResponseDTO() {
        super();
    }

    /**
     * Keeps only the numeric code of status, so HttpStatus.OK becomes 200. Status must not be
     * null, because value() is called on it.
     */
    public MediaServerResponseDTO(HttpStatus status, String responseMessage, List<MediaServerDTO> mediaServerList) {
        this.status = status.value();
        this.responseMessage = responseMessage;
        this.mediaServerList = mediaServerList;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public List<MediaServerDTO> getMediaServerList() {
        return mediaServerList;
    }

    public void setMediaServerList(List<MediaServerDTO> mediaServerList) {
        this.mediaServerList = mediaServerList;
    }

    public MediaServerClientsDTO getMediaServerClientsDTO() {
        return mediaServerClientsDTO;
    }

    public void setMediaServerClientsDTO(MediaServerClientsDTO mediaServerClientsDTO) {
        this.mediaServerClientsDTO = mediaServerClientsDTO;
    }
}
