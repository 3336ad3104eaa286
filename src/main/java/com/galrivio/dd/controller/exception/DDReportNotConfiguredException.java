/*
 * Checked exception under DDReportException, caught by handlers of that parent type; both
 * constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDReportNotConfiguredException extends DDReportException
{

    private static final long serialVersionUID = 1L;

    public DDReportNotConfiguredException()
    {

        super();
    }

    public DDReportNotConfiguredException(String message)
    {

        super(message);
    }
}
