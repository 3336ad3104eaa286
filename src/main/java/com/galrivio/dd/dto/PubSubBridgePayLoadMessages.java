/*
 * Jackson-bound message record that maps capitalized JSON keys such as DataSetWriterId onto
 * camel-case fields. MetaDataVersion binds to its own nested type, while Payload stays an unparsed
 * string.
 */
package com.galrivio.dd.dto;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PubSubBridgePayLoadMessages
{
    @JsonProperty("DataSetWriterId")
    private String dataSetWriterId;

    /**
     * A primitive int, so a message without SequenceNumber leaves it at 0 rather than null.
     */
    @JsonProperty("SequenceNumber")
    private int sequenceNumber;

    @JsonProperty("MetaDataVersion")
    private PubSubBridgePayLoadMetaDataVersion metaDataVersion;

    /**
     * Kept as text, and any structure inside it is not parsed by this class.
     */
    @JsonProperty("Payload")
    private String payload;

    public String getDataSetWriterId() {
        return dataSetWriterId;
    }

    public void setDataSetWriterId(String dataSetWriterId) {
        this.dataSetWriterId = dataSetWriterId;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public PubSubBridgePayLoadMetaDataVersion getMetaDataVersion() {
        return metaDataVersion;
    }

    public void setMetaDataVersion(PubSubBridgePayLoadMetaDataVersion metaDataVersion) {
        this.metaDataVersion = metaDataVersion;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }


    /**
     * Uses the JSON key names as labels, and the nested version prints through its own toString.
     */
    @Override public String toString() {
        return String.format("PubSubBridgePayLoadMessages [DataSetWriterId=%s, SequenceNumber=%s, MetaDataVersion=%s, Payload=%s]",
                dataSetWriterId, sequenceNumber, metaDataVersion, payload);
    }
}
