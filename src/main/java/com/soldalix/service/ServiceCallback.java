package com.soldalix.service;

/**
 * Answer of a background job (ProductInfoAPI, SearchApi), given on the main thread.
 */
public interface ServiceCallback
{
    void handleOnSuccess(Object result);

    void handleOnFailure(ServiceException e, Object request);
}
