/*
 * Checked root for the report exceptions here, extending Exception directly; constructors only
 * forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDReportException extends Exception
{

    private static final long serialVersionUID = 1L;

    public DDReportException()
    {
        super();
    }

    public DDReportException(String message)
    {
        super(message);
    }

}
