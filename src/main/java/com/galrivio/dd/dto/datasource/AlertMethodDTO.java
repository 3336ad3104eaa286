package com.galrivio.dd.dto.datasource;

/**
 * How an alert of {@link AlertDTO} is sent. Nothing reads or writes its content.
 */
public class AlertMethodDTO {
}
