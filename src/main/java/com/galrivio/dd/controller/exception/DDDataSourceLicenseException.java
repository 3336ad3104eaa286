/*
 * Checked exception under DDDataSourceException, caught by any handler for that parent;
 * constructors only pass an optional message upward.
 */
package com.galrivio.dd.controller.exception;

public class DDDataSourceLicenseException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDDataSourceLicenseException()
    {
        super();
    }

    public DDDataSourceLicenseException(String message)
    {
        super(message);
    }

}
