package com.galrivio.dd.controller.exception;

/**
 * The exception handler answers this with 412 Precondition Failed, ahead of the 500 for its base
 * class.
 */
public class DDDataSourceValidationException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDDataSourceValidationException()
    {

        super();
    }

    public DDDataSourceValidationException(String message)
    {

        super(message);
    }

    // The given object is not kept as the message.
    public DDDataSourceValidationException(Object message)
    {
    }
}
