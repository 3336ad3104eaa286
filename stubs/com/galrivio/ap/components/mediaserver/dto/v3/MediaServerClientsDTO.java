// Replacement for the maker's media-server client library: the clients list of a media server.
package com.galrivio.ap.components.mediaserver.dto.v3;

import java.util.ArrayList;
import java.util.List;

/**
 * The clients of a media server with the device types and protocols in use. validated is false
 * when the list could not be read.
 */
public class MediaServerClientsDTO {

	private boolean validated;
	private List<ClientDTO> clients = new ArrayList<>();
	private List<String> deviceTypes = new ArrayList<>();
	private List<String> protocols = new ArrayList<>();

	public MediaServerClientsDTO() {
	}

	public boolean isValidated() {
		return validated;
	}

	public void setValidated(boolean validated) {
		this.validated = validated;
	}

	public List<ClientDTO> getClients() {
		return clients;
	}

	public void setClients(List<ClientDTO> clients) {
		this.clients = clients;
	}

	public List<String> getDeviceTypes() {
		return deviceTypes;
	}

	public void setDeviceTypes(List<String> deviceTypes) {
		this.deviceTypes = deviceTypes;
	}

	public List<String> getProtocols() {
		return protocols;
	}

	public void setProtocols(List<String> protocols) {
		this.protocols = protocols;
	}

	@Override
	public String toString() {
		return "MediaServerClientsDTO [validated=" + validated + ", clients=" + clients + ", deviceTypes="
				+ deviceTypes + ", protocols=" + protocols + "]";
	}
}
