/*
 * Checked exception under DDDataSourceException, caught by handlers of that parent type; both
 * constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDUnknownHttpStatusCodeException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDUnknownHttpStatusCodeException()
    {

        super();
    }

    public DDUnknownHttpStatusCodeException(String message)
    {

        super(message);
    }
}
