/*
 * Declares five constants; ordinal() and values() follow this declaration order.
 */
package com.galrivio.dd.dto.datasource;

public enum VariableAction {
    STORE_ALL,
    STORE_CHANGE,
    STORE_INCREMENTS,
    STORE_INCREMENTS_SIGNED,
    MONITOR;
}
