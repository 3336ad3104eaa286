/*
 * Checked exception extending Exception directly; both constructors only forward an optional
 * message to the superclass.
 */
package com.galrivio.dd.controller.exception;

public class DDBackupConfigurationException extends Exception
{

    private static final long serialVersionUID = 1L;

    public DDBackupConfigurationException()
    {
        super();
    }

    public DDBackupConfigurationException(String message)
    {

        super(message);
    }
}
