/*
 * Checked exception under DDDataSourceException, not the media server configuration branch;
 * constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class MediaServerRetrivalException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public MediaServerRetrivalException()
    {
        super();
    }

    public MediaServerRetrivalException(String message)
    {
        super(message);
    }
}
