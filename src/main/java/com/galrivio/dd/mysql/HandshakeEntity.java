/*
 * A JPA entity mapped to the handshake table that keeps, per device address and port, the user
 * name and password an OAuth2 token was obtained with, the access and refresh token, the token
 * type and expiry, and who created or last updated the row and when. The password, token and
 * expiry fields can be changed through setters after creation. The user name, address, port and
 * audit fields are set in this class only by the constructor, or directly by JPA through field
 * access.
 */
package com.galrivio.dd.mysql;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * The OAuth2 token obtained from a device (ip address and port), with the credentials it was
 * obtained with; the password is stored encrypted.
 */
@Entity(name = "HandshakeEntity")
@Table(name = "handshake")
public class HandshakeEntity {

	/**
	 * Assigned by the database's identity column on insert, so it is null on a new instance until
	 * it is persisted; the constructor never sets it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String userName;

	private String passWord;

	private String refreshToken;

	private String tokenType;

	private String tokenValue;

	/**
	 * TIMESTAMP keeps both date and time, which the expiry check needs.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date tokenExpiration;

	private String createdBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date createdAt;

	private String updatedBy;

	@Temporal(TemporalType.TIMESTAMP)
	private Date updatedAt;

	private String ipAddress;

	/**
	 * Boxed so a row with no port column value loads as null instead of failing.
	 */
	private Integer faPort;

	public HandshakeEntity() {
	}

	/**
	 * The port arrives as a primitive int and is boxed into faPort, so rows built here always have
	 * a port.
	 */
	public HandshakeEntity(String userName, String passWord, String refreshToken, String tokenType, String tokenValue,
			Date tokenExpiration, String createdBy, Date createdAt, String updatedBy, Date updatedAt, String ipAddress,
			int faPort) {
		this.userName = userName;
		this.passWord = passWord;
		this.refreshToken = refreshToken;
		this.tokenType = tokenType;
		this.tokenValue = tokenValue;
		this.tokenExpiration = tokenExpiration;
		this.createdBy = createdBy;
		this.createdAt = createdAt;
		this.updatedBy = updatedBy;
		this.updatedAt = updatedAt;
		this.ipAddress = ipAddress;
		this.faPort = faPort;
	}

	public Long getId() {
		return id;
	}

	public String getUsername() {
		return userName;
	}

	/**
	 * @return the encrypted password
	 */
	public String getPassword() {
		return passWord;
	}

	public void setPassword(String passWord) {
		this.passWord = passWord;
	}

	public String getIpaddress() {
		return ipAddress;
	}

	/**
	 * Maps a null port to 0, so callers comparing with an int never unbox null; a row without a
	 * port matches only port 0.
	 */
	public int getport() {
		return faPort == null ? 0 : faPort;
	}

	/**
	 * @return when the access token expires
	 */
	public Date getExpiration() {
		return tokenExpiration;
	}

	public void setExpiration(Date tokenExpiration) {
		this.tokenExpiration = tokenExpiration;
	}

	/**
	 * @return the access token
	 */
	public String getValue() {
		return tokenValue;
	}

	public void setValue(String tokenValue) {
		this.tokenValue = tokenValue;
	}

	public String getRefreshToken() {
		return refreshToken;
	}

	public void setRefreshToken(String refreshToken) {
		this.refreshToken = refreshToken;
	}

	public String getTokenType() {
		return tokenType;
	}

	public void setTokenType(String tokenType) {
		this.tokenType = tokenType;
	}
}
