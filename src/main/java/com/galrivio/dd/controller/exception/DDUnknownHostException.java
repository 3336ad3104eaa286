/*
 * Checked exception extending DDDataSourceException, so the data source root's handlers catch it;
 * constructors forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDUnknownHostException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDUnknownHostException()
    {
        super();
    }

    public DDUnknownHostException(String message)
    {
        super(message);
    }
}
