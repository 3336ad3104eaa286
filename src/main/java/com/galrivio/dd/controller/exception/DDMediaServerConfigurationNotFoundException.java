/*
 * Checked exception under MediaServerConfigurationException rather than DDDataSourceException, so
 * only handlers of that branch catch it; constructors forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDMediaServerConfigurationNotFoundException extends MediaServerConfigurationException {

    private static final long serialVersionUID = 1L;

    public DDMediaServerConfigurationNotFoundException() {
        super();
    }

    public DDMediaServerConfigurationNotFoundException(String message) {
        super(message);
    }
}
