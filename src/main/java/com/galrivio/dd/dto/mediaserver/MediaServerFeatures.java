/*
 * Maps a media server's feature report, a JSON object keyed by upper-case names, onto feature
 * booleans, long MAX_ limits and a string array of media types. Every field carries @JsonProperty,
 * so Jackson reads and writes the upper-case keys rather than the Java names. Unknown keys are
 * skipped, so extra keys do not fail parsing. A missing key leaves the default: false, 0 or null.
 * For example, {"CONFIG_IPCAM":true,"MAX_IPCAM_USERS":4,"NEW_KEY":1} gives configIpCam true and
 * maxIpcamUsers 4, drops NEW_KEY, and leaves every other flag false, every other limit 0 and
 * supportedMediaTypes null.
 */
package com.galrivio.dd.dto.mediaserver;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Arrays;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class MediaServerFeatures {
    /**
     * Each key must match the server's spelling exactly, including case and underscores. A key
     * sent as config_license would be treated as unknown and ignored, leaving this field false.
     */
    @JsonProperty(value = "CONFIG_LICENSE")
    private boolean configLicense;
    @JsonProperty(value = "CONFIG_IPCAM")
    private boolean configIpCam;
    @JsonProperty(value = "CONFIG_ICR")
    private boolean configIcr;
    @JsonProperty(value = "CONFIG_LECTOR")
    private boolean configLector;
    @JsonProperty(value = "CONFIG_OTHER_FTP_USER")
    private boolean configOtherFtpUser;
    @JsonProperty(value = "CONFIG_EVENT_CAM")
    private boolean configEventCam;
    @JsonProperty(value = "CONFIG_INSPECTORP")
    private boolean configInspectorP;
    @JsonProperty(value = "CONFIG_THIRD_PARTY")
    private boolean configThirdParty;
    /**
     * Also a primitive, so an absent key reads as 0, the same as an explicit limit of 0; callers
     * cannot tell the two apart.
     */
    @JsonProperty(value = "MAX_IPCAM_USERS")
    private long maxIpcamUsers;
    @JsonProperty(value = "MAX_ICR_USERS")
    private long maxIcrUsers;
    @JsonProperty(value = "MAX_LECTOR_USERS")
    private long maxLectorUsers;
    @JsonProperty(value = "MAX_OTHER_FTP_USER")
    private long maxOtherFtpUser;
    /**
     * These three IPCAM mode flags are independent booleans; nothing here keeps only one of them
     * true.
     */
    @JsonProperty(value = "CONFIG_IPCAM_1TXTFILEMODE")
    private boolean configIpcam1TxtFilemode;
    @JsonProperty(value = "CONFIG_IPCAM_2TXTFILEMODE")
    private boolean configIpcam2TxtFilemode;
    @JsonProperty(value = "CONFIG_IPCAM_UDSMODE")
    private boolean configIpcamUdsmode;
    /**
     * The only reference field, and so the only one NON_NULL can leave out. A missing key keeps it
     * null, and the written JSON then has no SUPPORTED_MEDIA_TYPES entry.
     */
    @JsonProperty(value = "SUPPORTED_MEDIA_TYPES")
    private String[] supportedMediaTypes;
    /**
     * The transport flags are separate booleans; the class does not check that at least one of
     * them is true.
     */
    @JsonProperty(value = "FTPS")
    private boolean ftps;
    @JsonProperty(value = "SFTP")
    private boolean sftp;
    @JsonProperty(value = "HTTP")
    private boolean http;
    @JsonProperty(value = "HTTPS")
    private boolean https;
    @JsonProperty(value = "FTP")
    private boolean ftp;
    @JsonProperty(value = "FILE_SYNC")
    private boolean fileSync;
    @JsonProperty(value = "HEARTBEAT")
    private boolean heartbeat;
    @JsonProperty(value = "AUTHENTICATE_API")
    private boolean authenticateApi;
    /**
     * The limits are long, so values beyond int range still parse. A value that cannot be read as
     * a number fails the whole read.
     */
    @JsonProperty(value = "MAX_EVENT_CAM_USERS")
    private long maxEventCamUsers;
    @JsonProperty(value = "MAX_INSPECTORP_USERS")
    private long maxInspectorPUsers;
    @JsonProperty(value = "MAX_THIRD_PARTY_USERS")
    private long maxThirdPartyUsers;

    /**
     * The getter and setter names match the field names, so Jackson ties them to the annotated
     * field, and the upper-case key applies to both reading and writing.
     */
    public boolean isConfigLicense() {
        return configLicense;
    }

    public void setConfigLicense(boolean configLicense) {
        this.configLicense = configLicense;
    }

    public boolean isConfigIpCam() {
        return configIpCam;
    }

    public void setConfigIpCam(boolean configIpCam) {
        this.configIpCam = configIpCam;
    }

    public boolean isConfigIcr() {
        return configIcr;
    }

    public void setConfigIcr(boolean configIcr) {
        this.configIcr = configIcr;
    }

    public boolean isConfigLector() {
        return configLector;
    }

    public void setConfigLector(boolean configLector) {
        this.configLector = configLector;
    }

    public boolean isConfigOtherFtpUser() {
        return configOtherFtpUser;
    }

    public void setConfigOtherFtpUser(boolean configOtherFtpUser) {
        this.configOtherFtpUser = configOtherFtpUser;
    }

    public long getMaxIpcamUsers() {
        return maxIpcamUsers;
    }

    public void setMaxIpcamUsers(long maxIpcamUsers) {
        this.maxIpcamUsers = maxIpcamUsers;
    }

    public long getMaxIcrUsers() {
        return maxIcrUsers;
    }

    public void setMaxIcrUsers(long maxIcrUsers) {
        this.maxIcrUsers = maxIcrUsers;
    }

    public long getMaxLectorUsers() {
        return maxLectorUsers;
    }

    public void setMaxLectorUsers(long maxLectorUsers) {
        this.maxLectorUsers = maxLectorUsers;
    }

    public long getMaxOtherFtpUser() {
        return maxOtherFtpUser;
    }

    public void setMaxOtherFtpUser(long maxOtherFtpUser) {
        this.maxOtherFtpUser = maxOtherFtpUser;
    }

    public boolean isConfigIpcam1TxtFilemode() {
        return configIpcam1TxtFilemode;
    }

    public void setConfigIpcam1TxtFilemode(boolean configIpcam1TxtFilemode) {
        this.configIpcam1TxtFilemode = configIpcam1TxtFilemode;
    }

    public boolean isConfigIpcam2TxtFilemode() {
        return configIpcam2TxtFilemode;
    }

    public void setConfigIpcam2TxtFilemode(boolean configIpcam2TxtFilemode) {
        this.configIpcam2TxtFilemode = configIpcam2TxtFilemode;
    }

    public boolean isConfigIpcamUdsmode() {
        return configIpcamUdsmode;
    }

    public void setConfigIpcamUdsmode(boolean configIpcamUdsmode) {
        this.configIpcamUdsmode = configIpcamUdsmode;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object's contents.
     */
    public String[] getSupportedMediaTypes() {
        return supportedMediaTypes;
    }

    /**
     * Keeps the caller's array rather than a copy, so later changes to that array show up here.
     * Null is accepted and removes the entry from the output.
     */
    public void setSupportedMediaTypes(String[] supportedMediaTypes) {
        this.supportedMediaTypes = supportedMediaTypes;
    }

    public boolean isFtps() {
        return ftps;
    }

    public void setFtps(boolean ftps) {
        this.ftps = ftps;
    }

    public boolean isSftp() {
        return sftp;
    }

    public void setSftp(boolean sftp) {
        this.sftp = sftp;
    }

    public boolean isHttp() {
        return http;
    }

    public void setHttp(boolean http) {
        this.http = http;
    }

    public boolean isHttps() {
        return https;
    }

    public void setHttps(boolean https) {
        this.https = https;
    }

    public boolean isFtp() {
        return ftp;
    }

    public void setFtp(boolean ftp) {
        this.ftp = ftp;
    }

    public boolean isFileSync() {
        return fileSync;
    }

    public void setFileSync(boolean fileSync) {
        this.fileSync = fileSync;
    }

    public boolean isHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(boolean heartbeat) {
        this.heartbeat = heartbeat;
    }

    public boolean isAuthenticateApi() {
        return authenticateApi;
    }

    public void setAuthenticateApi(boolean authenticateApi) {
        this.authenticateApi = authenticateApi;
    }

    public long getMaxEventCamUsers() {
        return maxEventCamUsers;
    }

    public void setMaxEventCamUsers(long maxEventCamUsers) {
        this.maxEventCamUsers = maxEventCamUsers;
    }

    public long getMaxInspectorPUsers() {
        return maxInspectorPUsers;
    }

    public void setMaxInspectorPUsers(long maxInspectorPUsers) {
        this.maxInspectorPUsers = maxInspectorPUsers;
    }

    public long getMaxThirdPartyUsers() {
        return maxThirdPartyUsers;
    }

    public void setMaxThirdPartyUsers(long maxThirdPartyUsers) {
        this.maxThirdPartyUsers = maxThirdPartyUsers;
    }

    public boolean isConfigEventCam() {
        return configEventCam;
    }

    public void setConfigEventCam(boolean configEventCam) {
        this.configEventCam = configEventCam;
    }

    public boolean isConfigInspectorP() {
        return configInspectorP;
    }

    public void setConfigInspectorP(boolean configInspectorP) {
        this.configInspectorP = configInspectorP;
    }

    public boolean isConfigThirdParty() {
        return configThirdParty;
    }

    public void setConfigThirdParty(boolean configThirdParty) {
        this.configThirdParty = configThirdParty;
    }

    /**
     * Uses Arrays.toString because an array's own toString prints only its type and hash.
     * Arrays.toString also prints null for a null array instead of failing.
     */
    @Override
    public String toString() {
        return "MediaServerFeatures [configLicense=" + configLicense + ", configIpCam=" + configIpCam + ", configIcr="
                + configIcr + ", configLector=" + configLector + ", configOtherFtpUser=" + configOtherFtpUser
                + ", configEventCam=" + configEventCam + ", configInspectorP=" + configInspectorP
                + ", configThirdParty=" + configThirdParty + ", maxIpcamUsers=" + maxIpcamUsers + ", maxIcrUsers="
                + maxIcrUsers + ", maxLectorUsers=" + maxLectorUsers + ", maxOtherFtpUser=" + maxOtherFtpUser
                + ", configIpcam1TxtFilemode=" + configIpcam1TxtFilemode + ", configIpcam2TxtFilemode="
                + configIpcam2TxtFilemode + ", configIpcamUdsmode=" + configIpcamUdsmode + ", supportedMediaTypes="
                + Arrays.toString(supportedMediaTypes) + ", ftps=" + ftps + ", sftp=" + sftp + ", http=" + http + ", https=" + https
                + ", ftp=" + ftp + ", fileSync=" + fileSync + ", heartbeat=" + heartbeat + ", authenticateApi="
                + authenticateApi + ", maxEventCamUsers=" + maxEventCamUsers + ", maxInspectorPUsers="
                + maxInspectorPUsers + ", maxThirdPartyUsers=" + maxThirdPartyUsers + "]";
    }
    
    
}
