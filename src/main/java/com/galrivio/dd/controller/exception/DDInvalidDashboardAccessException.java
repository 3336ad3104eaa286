/*
 * Checked exception under DDDataSourceException, so handlers for the data source root also catch
 * it; constructors forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDInvalidDashboardAccessException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDInvalidDashboardAccessException()
    {

        super();
    }

    public DDInvalidDashboardAccessException(String message)
    {

        super(message);
    }
}
