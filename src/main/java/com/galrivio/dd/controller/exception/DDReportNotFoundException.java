/*
 * Checked exception extending DDReportException, so report-level handlers catch it too;
 * constructors pass an optional message upward.
 */
package com.galrivio.dd.controller.exception;

public class DDReportNotFoundException extends DDReportException
{

    private static final long serialVersionUID = 1L;

    public DDReportNotFoundException()
    {

        super();
    }

    public DDReportNotFoundException(String message)
    {

        super(message);
    }
}
