/*
 * Request payload that selects which parts of the configuration an export includes, as four
 * independent flags.
 */
package com.galrivio.dd.backuprestore.entity;

import javax.validation.constraints.NotNull;

public class DDExportDTO {

    @NotNull
    private Boolean certificateConfig;
    @NotNull
    private Boolean externalConfig;
    @NotNull
    private Boolean nodeRedFlow;
    @NotNull
    private Boolean dbConfig;


    public DDExportDTO() {
    }

    public Boolean getCertificateConfig() {
        return certificateConfig;
    }

    public void setCertificateConfig(Boolean certificateConfig) {
        this.certificateConfig = certificateConfig;
    }

    public Boolean getExternalConfig() {
        return externalConfig;
    }

    public void setExternalConfig(Boolean externalConfig) {
        this.externalConfig = externalConfig;
    }

    public Boolean getNodeRedFlow() {
        return nodeRedFlow;
    }

    public void setNodeRedFlow(Boolean nodeRedFlow) {
        this.nodeRedFlow = nodeRedFlow;
    }

    public Boolean getDbConfig() {
        return dbConfig;
    }

    public void setDbConfig(Boolean dbConfig) {
        this.dbConfig = dbConfig;
    }
}
