/*
 * JPA entity for the media_server_configuration table, holding how to reach one media server over
 * HTTP (address, port, TLS flags, credentials), its licensing JSON and audit fields. The full
 * constructor fills every column except the id, which the database identity column assigns on
 * insert. The no-argument constructor is the one JPA needs to load rows. Created date and created
 * user have no setters, so after construction only the updated date and user change on later
 * edits.
 */
package com.galrivio.dd.dao.entity.mediaserver;

import java.time.LocalDateTime;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A stored media server configuration. The username is kept encrypted; licensingDevices holds the
 * JSON of licensed device caps, e.g. {"MAX_ICR_USERS":"2"}.
 */
@Entity
@Table(name = "media_server_configuration")
public class MediaServerConfigurationEntity {

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(nullable = false, unique = true)
	private String name;

	/**
	 * Boxed Long, so a row loaded with no port gives null here, while the constructor takes a
	 * primitive long and always stores a value.
	 */
	private Long httpPort;

	private String ipAddress;

	// Ciphertext of the platform key, so longer than a plain name.
	@Column(length = 4096)
	private String httpUserName;

	/**
	 * Sized like the username column at 4096 characters, and left out of toString.
	 */
	@Column(length = 4096)
	private String httpPassword;

	/**
	 * Primitive booleans default to false, so an entity built with the no-argument constructor has
	 * SSL, strict SSL and HTTP authentication all off until set.
	 */
	private boolean sslEnabled;

	private boolean strictSsl;

	/**
	 * Has no getter or setter. It is written only through the full constructor, and the
	 * persistence provider reads it by field access because the mapping annotations sit on fields.
	 */
	private boolean httpAuthenticated;

	private LocalDateTime createdDate;

	private LocalDateTime updatedDate;

	private String createdUser;

	private String updatedUser;

	/**
	 * Kept as one JSON string of at most 4096 characters; nothing in this class parses it.
	 */
	@Column(length = 4096)
	private String licensingDevices;

	public MediaServerConfigurationEntity() {
	}

	/**
	 * Parameter order differs from field order: strictSsl, licensingDevices and httpAuthenticated
	 * come after the audit users. Positional calls must follow this signature, and several
	 * neighbouring parameters share a type, so a swap still compiles.
	 */
	public MediaServerConfigurationEntity(String name, long httpPort, String ipAddress, String httpUserName,
			String httpPassword, boolean sslEnabled, LocalDateTime createdDate, LocalDateTime updatedDate,
			String createdUser, String updatedUser, boolean strictSsl, String licensingDevices,
			boolean httpAuthenticated) {
		this.name = name;
		// The primitive port is autoboxed into the Long field, so this path never stores null.
		this.httpPort = httpPort;
		this.ipAddress = ipAddress;
		this.httpUserName = httpUserName;
		this.httpPassword = httpPassword;
		this.sslEnabled = sslEnabled;
		this.createdDate = createdDate;
		this.updatedDate = updatedDate;
		this.createdUser = createdUser;
		this.updatedUser = updatedUser;
		this.strictSsl = strictSsl;
		this.licensingDevices = licensingDevices;
		this.httpAuthenticated = httpAuthenticated;
	}

	public Long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(Long httpPort) {
		this.httpPort = httpPort;
	}

	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	public String getHttpUserName() {
		return httpUserName;
	}

	public void setHttpUserName(String httpUserName) {
		this.httpUserName = httpUserName;
	}

	public String getHttpPassword() {
		return httpPassword;
	}

	public void setHttpPassword(String httpPassword) {
		this.httpPassword = httpPassword;
	}

	public boolean isSslEnabled() {
		return sslEnabled;
	}

	public void setSslEnabled(boolean sslEnabled) {
		this.sslEnabled = sslEnabled;
	}

	public boolean isStrictSsl() {
		return strictSsl;
	}

	public void setStrictSsl(boolean strictSsl) {
		this.strictSsl = strictSsl;
	}

	public LocalDateTime getCreatedDate() {
		return createdDate;
	}

	public LocalDateTime getUpdatedDate() {
		return updatedDate;
	}

	public void setUpdatedDate(LocalDateTime updatedDate) {
		this.updatedDate = updatedDate;
	}

	public String getCreatedUser() {
		return createdUser;
	}

	public String getUpdatedUser() {
		return updatedUser;
	}

	public void setUpdatedUser(String updatedUser) {
		this.updatedUser = updatedUser;
	}

	public String getLicensingDevices() {
		return licensingDevices;
	}

	public void setLicensingDevices(String licensingDevices) {
		this.licensingDevices = licensingDevices;
	}

	/**
	 * Leaves out the credentials.
	 */
	@Override
	public String toString() {
		return "MediaServerConfigurationEntity [id=" + id + ", name=" + name + ", ipAddress=" + ipAddress
				+ ", httpPort=" + httpPort + ", sslEnabled=" + sslEnabled + ", strictSsl=" + strictSsl
				+ ", licensingDevices=" + licensingDevices + "]";
	}

}
