/*
 * Checked exception under DDDataSourceException, caught by handlers of that parent type; both
 * constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDDataSourceNotConfiguredException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDDataSourceNotConfiguredException()
    {

        super();
    }

    public DDDataSourceNotConfiguredException(String message)
    {

        super(message);
    }
}
