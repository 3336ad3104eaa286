// Replacement for the maker's media-server client library: one FTP/SFTP/SAMBA client of a media server.
package com.galrivio.ap.components.mediaserver.dto.v3;

/**
 * A device that uploads media to the media server; its name is the ftpUser of its media folder.
 */
public class ClientDTO {

	private String name;
	private String deviceType;
	private String protocol;
	private boolean active;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	@Override
	public String toString() {
		return "ClientDTO [name=" + name + ", deviceType=" + deviceType + ", protocol=" + protocol + ", active="
				+ active + "]";
	}
}
