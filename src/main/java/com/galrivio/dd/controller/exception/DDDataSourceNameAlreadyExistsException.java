/*
 * Checked exception extending DDDataSourceException, so callers catching the data source root also
 * receive it; constructors forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDDataSourceNameAlreadyExistsException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDDataSourceNameAlreadyExistsException()
    {

        super();
    }

    public DDDataSourceNameAlreadyExistsException(String message)
    {

        super(message);
    }
}
