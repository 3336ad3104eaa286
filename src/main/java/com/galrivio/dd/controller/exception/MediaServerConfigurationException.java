/*
 * Checked root extending Exception directly, parent of the media server configuration exceptions
 * here; constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class MediaServerConfigurationException extends Exception
{

    private static final long serialVersionUID = 1L;

    public MediaServerConfigurationException()
    {
        super();
    }

    public MediaServerConfigurationException(String message)
    {
        super(message);
    }
}
