/*
 * Checked exception extending MediaServerConfigurationException, so a catch of that parent also
 * handles it; both constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class MediaServerConfigurationValidationException extends MediaServerConfigurationException
{

    private static final long serialVersionUID = 1L;

    public MediaServerConfigurationValidationException()
    {
        super();
    }

    public MediaServerConfigurationValidationException(String message)
    {
        super(message);
    }
}
