/*
 * Checked exception extending DDDataSourceException, so a catch of that parent handles it;
 * constructors pass an optional message upward.
 */
package com.galrivio.dd.controller.exception;

public class DDDataSourceNotFoundException extends DDDataSourceException
{

    private static final long serialVersionUID = 1L;

    public DDDataSourceNotFoundException()
    {

        super();
    }

    public DDDataSourceNotFoundException(String message)
    {

        super(message);
    }
}
