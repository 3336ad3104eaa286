package com.galrivio.dd.util;

/**
 * Supported data types.
 */
public enum DataType {

    /**
     * Reordering these constants changes their ordinal() values.
     */
    INTEGER, FLOAT, DOUBLE, STRING, JSON, XML, BLOB;
}
