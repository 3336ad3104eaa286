/*
 * Checked exception extending DDReportException, so a catch of the report root also handles it;
 * constructors forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDReportNameAlreadyExistsException extends DDReportException
{

    private static final long serialVersionUID = 1L;

    public DDReportNameAlreadyExistsException()
    {
        
        super();
    }
    
    public DDReportNameAlreadyExistsException(String message)
    {
        
        super(message);
    }
}
