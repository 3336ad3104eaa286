/*
 * Checked exception under DDBackupConfigurationException, so a catch of that parent also handles
 * it; constructors forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDBackupValidationException extends DDBackupConfigurationException
{

    private static final long serialVersionUID = 1L;

    public DDBackupValidationException()
    {

        super();
    }

    public DDBackupValidationException(String message)
    {

        super(message);
    }
}
