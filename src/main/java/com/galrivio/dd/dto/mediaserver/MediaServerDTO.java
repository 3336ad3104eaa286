/*
 * Holds the inputs and bookkeeping for one media server configuration: address, port, credentials,
 * SSL flags, audit names and dates, and a licensing text. Jackson reads and writes most fields.
 * httpAuthenticated, importProject and the two nested client and login objects carry @JsonIgnore,
 * so they are set only from Java code. The nested objects are created along with the instance, so
 * a bean built by the no-argument constructor or by Jackson starts with empty ones rather than
 * null. clone copies every field through the all-field constructor and shares the nested objects
 * with the original.
 */
package com.galrivio.dd.dto.mediaserver;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.galrivio.ap.components.mediaserver.dto.v3.MediaServerClientsDTO;
import com.galrivio.ap.components.mediaserver.dto.v3.MediaServerLoginDTO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

/**
 * Bean to hold media server inputs
 */
@ApiModel
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MediaServerDTO {

    private String name;
    /**
     * A primitive, so it reads as 0 when the key is missing. It is always written, since NON_NULL
     * only skips null references.
     */
    private long httpPort;
    private String ipAddress;
    private String httpUserName;
    private String httpPassword;
    @JsonIgnore
    private boolean httpAuthenticated;
    private boolean strictSsl;
    private boolean sslEnabled;
    private String createdDate;
    private String lastUpdatedDate;
    private String updatedUser;
    private String createdUser;
    private String licensingDevices;
    @JsonIgnore
    private boolean importProject;
    /**
     * Built eagerly so the getter returns an object even before any setter runs; a setter or
     * constructor can still replace it with null.
     */
    @JsonIgnore
    private MediaServerClientsDTO mediaServerClientsDTO = new MediaServerClientsDTO();
    @JsonIgnore
    private MediaServerLoginDTO mediaServerLoginDTO = new MediaServerLoginDTO();

    /**
     * Jackson needs this constructor to create the bean before it calls the setters, since every
     * other constructor takes arguments.
     */
    public MediaServerDTO() {
        // no-parmater
    }

    /**
     * Sets only the name, port, address and credentials. The flags stay false, the audit fields
     * stay null, and the nested objects keep their eager defaults.
     */
    public MediaServerDTO(String name, long httpPort, String ipAddress, String httpUserName, String httpPassword,
            String protocol) {
        super();
        this.name = name;
        this.httpPort = httpPort;
        this.ipAddress = ipAddress;
        this.httpUserName = httpUserName;
        this.httpPassword = httpPassword;
    }

    /**
     * Constructor used to copy all fields
     */
    public MediaServerDTO(String name, long httpPort, String ipAddress, String httpUserName, String httpPassword,
            boolean httpAuthenticated, boolean strictSsl, boolean sslEnabled, String createdDate,
            String lastUpdatedDate, String updatedUser, String createdUser, String licensingDevices,
            MediaServerClientsDTO mediaServerClientsDTO, MediaServerLoginDTO mediaServerLoginDTO, boolean importProject) {
        // Each argument is stored as passed, including the nested objects, so a null for either
        // one overrides the eager default.
        super();
        this.name = name;
        this.httpPort = httpPort;
        this.ipAddress = ipAddress;
        this.httpUserName = httpUserName;
        this.httpPassword = httpPassword;
        this.httpAuthenticated = httpAuthenticated;
        this.strictSsl = strictSsl;
        this.sslEnabled = sslEnabled;
        this.createdDate = createdDate;
        this.lastUpdatedDate = lastUpdatedDate;
        this.updatedUser = updatedUser;
        this.createdUser = createdUser;
        this.licensingDevices = licensingDevices;
        this.mediaServerClientsDTO = mediaServerClientsDTO;
        this.mediaServerLoginDTO = mediaServerLoginDTO;
        this.importProject = importProject;
    }

    /**
     * position sets the order of properties in the generated API docs. required is documentation
     * only; nothing in this class rejects a missing name.
     */
    @ApiModelProperty(position = 1, required = true, value = "Media Server Configuration Name to be saved")
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @ApiModelProperty(position = 2, required = true, value = "HTTP(S) port where Media server resides on")
    public long getHttpPort() {
        return httpPort;
    }

    public void setHttpPort(long httpPort) {
        this.httpPort = httpPort;
    }

    @ApiModelProperty(position = 3, required = true, value = "Media server Ip address")
    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    @ApiModelProperty(position = 4, required = true, value = "Media server Username")
    public String getHttpUserName() {
        return httpUserName;
    }

    public void setHttpUserName(String httpUserName) {
        this.httpUserName = httpUserName;
    }

    @ApiModelProperty(position = 5, required = true, value = "Media server Password")
    public String getHttpPassword() {
        return httpPassword;
    }

    public void setHttpPassword(String httpPassword) {
        this.httpPassword = httpPassword;
    }

    @ApiModelProperty(required = false, value = "Returns media server FTP/SFTP/SAMBA clients")
    public MediaServerClientsDTO getMediaServerClientsDTO() {
        return mediaServerClientsDTO;
    }

    public void setMediaServerClientsDTO(MediaServerClientsDTO mediaServerClientsDTO) {
        this.mediaServerClientsDTO = mediaServerClientsDTO;
    }

    public boolean isHttpAuthenticated() {
        return httpAuthenticated;
    }

    public void setHttpAuthenticated(boolean httpAuthenticated) {
        this.httpAuthenticated = httpAuthenticated;
    }

    @ApiModelProperty(required = false, value = "Returns media server auth info")
    public MediaServerLoginDTO getMediaServerLoginDTO() {
        return mediaServerLoginDTO;
    }

    public void setMediaServerLoginDTO(MediaServerLoginDTO mediaServerLoginDTO) {
        this.mediaServerLoginDTO = mediaServerLoginDTO;
    }

    /**
     * strictSsl and sslEnabled are independent flags here. No code in this class stops both from
     * being true or makes one follow the other.
     */
    @ApiModelProperty(position = 6, required = true, value = "indicates that communication with Media server should happen on HTTPS only")
    public boolean isStrictSsl() {
        return strictSsl;
    }

    public void setStrictSsl(boolean strictSsl) {
        this.strictSsl = strictSsl;
    }

    @ApiModelProperty(position = 7, required = true, value = "indicates that communication with Media server should happen on HTTPS and can fallback to HTTP if required")
    public boolean isSslEnabled() {
        return sslEnabled;
    }

    public void setSslEnabled(boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getUpdatedUser() {
        return updatedUser;
    }

    public void setUpdatedUser(String updatedUser) {
        this.updatedUser = updatedUser;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    /**
     * Held as one string; this class does not parse it into separate counts.
     */
    @ApiModelProperty(position = 8, required = true, value = "Has the list of licensing devices, currently servicing icrCount, ipCamCount, lectorCount")
    public String getLicensingDevices() {
        return licensingDevices;
    }

    public void setLicensingDevices(String licensingDevices) {
        this.licensingDevices = licensingDevices;
    }

    /**
     * Includes every field, and the nested objects appear through their own toString output.
     */
    @Override
    public String toString() {
        return "MediaServerDTO [name=" + name + ", httpPort=" + httpPort + ", ipAddress=" + ipAddress
                + ", httpUserName=" + httpUserName + ", httpPassword=" + httpPassword + ", httpAuthenticated="
                + httpAuthenticated
                + ", strictSsl=" + strictSsl + ", sslEnabled=" + sslEnabled + ", createdDate=" + createdDate
                + ", lastUpdatedDate=" + lastUpdatedDate + ", updatedUser=" + updatedUser + ", createdUser="
                + createdUser + ", licensingDevices=" + licensingDevices + ", importProject=" + importProject
                + ", mediaServerClientsDTO=" + mediaServerClientsDTO + ", mediaServerLoginDTO="
                + mediaServerLoginDTO + "]";
    }

    /**
     * Makes a shallow copy. Strings are shared but immutable, and primitives are copied by value.
     * The clone and the original share the same clients and login objects, so a change made
     * through either one shows in both. The copy is built with a constructor and never calls
     * Object.clone, so no CloneNotSupportedException can arise.
     */
    @Override
    public MediaServerDTO clone() {
        return new MediaServerDTO(this.name, this.httpPort, this.ipAddress, this.httpUserName, this.httpPassword, this.httpAuthenticated,
                this.strictSsl, this.sslEnabled, this.createdDate, this.lastUpdatedDate, this.updatedUser,
                this.createdUser, this.licensingDevices, this.mediaServerClientsDTO, this.mediaServerLoginDTO,
                this.importProject);
    }

    public boolean isImportProject() {
        return importProject;
    }

    public void setImportProject(boolean importProject) {
        this.importProject = importProject;
    }

}
