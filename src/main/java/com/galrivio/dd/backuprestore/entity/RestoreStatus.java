/*
 * Three possible outcomes of a restore operation, each with a fixed human-readable description
 * that getDescription returns.
 */
package com.galrivio.dd.backuprestore.entity;

public enum RestoreStatus{

    SUCCESS("Restore operation completed successfully"),
    FAILURE("Restore operation failed"),
    ERROR("Error during restoration");

    private final String description;

    RestoreStatus(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

}
