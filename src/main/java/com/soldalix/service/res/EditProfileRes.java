/*
 * Adds nothing to RetrofitResponse; checkUsername and checkUsernameCall return it.
 */
package com.soldalix.service.res;

import com.soldalix.service.retrofitRes.RetrofitResponse;

public class EditProfileRes extends RetrofitResponse
{
    public EditProfileRes(String message, String exist) {
        super(message, exist);
    }
}
