/*
 * Checked exception under DDReportException, caught wherever that parent is caught; both
 * constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDReportValidationException extends DDReportException
{

    private static final long serialVersionUID = 1L;

    public DDReportValidationException()
    {

        super();
    }

    public DDReportValidationException(String message)
    {

        super(message);
    }
}
