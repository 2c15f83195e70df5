/*
 * RetrofitResponse under another name, the reply type of editDescription, with nothing added.
 */
package com.soldalix.service.res;

import com.soldalix.service.retrofitRes.RetrofitResponse;

public class CommonRes extends RetrofitResponse
{
    public CommonRes(String message, String exist) {
        super(message, exist);
    }
}
