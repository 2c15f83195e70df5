/*
 * Error reply type: a RetrofitResponse built from the same message and exist values.
 */
package com.soldalix.service.retrofitRes;

public class ErrorRes extends RetrofitResponse
{
    public ErrorRes(String message, String exist) {
        super(message, exist);
    }
}
