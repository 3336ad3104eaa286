/*
 * Checked exception extending DDDataSourceException, caught by any handler of that parent;
 * constructors only forward an optional message.
 */
package com.galrivio.dd.controller.exception;

public class DDMediaNotFoundException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDMediaNotFoundException()
    {

        super();
    }

    public DDMediaNotFoundException(String message)
    {

        super(message);
    }
}
