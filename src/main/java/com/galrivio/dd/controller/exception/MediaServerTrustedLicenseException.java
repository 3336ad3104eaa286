/*
 * Checked exception extending Exception directly, outside every other hierarchy here; constructors
 * only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class MediaServerTrustedLicenseException extends Exception
{

    private static final long serialVersionUID = 1L;

    public MediaServerTrustedLicenseException()
    {
        super();
    }

    public MediaServerTrustedLicenseException(String message)
    {
        super(message);
    }
}
