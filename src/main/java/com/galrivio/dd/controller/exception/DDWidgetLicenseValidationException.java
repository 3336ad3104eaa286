package com.galrivio.dd.controller.exception;

/**
 * The exception handler answers this with 403 Forbidden, the same as data source license failures.
 */
public class DDWidgetLicenseValidationException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDWidgetLicenseValidationException()
    {

        super();
    }

    public DDWidgetLicenseValidationException(String message)
    {

        super(message);
    }

    // The given object is not kept as the message.
    public DDWidgetLicenseValidationException(Object message)
    {
    }
}
