/*
 * Checked root for many exceptions in this package, so one catch of it covers them; constructors
 * forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDDataSourceException extends Exception
{

    private static final long serialVersionUID = 1L;

    public DDDataSourceException()
    {
        super();

    }

    public DDDataSourceException(String message)
    {
        super(message);
    }

}
