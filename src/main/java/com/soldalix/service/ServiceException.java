/*
 * Checked exception that wraps a failure, keeping its message and original cause.
 */
package com.soldalix.service;

public class ServiceException extends Exception
{
    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
