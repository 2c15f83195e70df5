/*
 * LoginRes plus an isRegisterDevice flag; the login, fbLogin, addUser, signUp and forgotPassword
 * routes reply with it.
 */
package com.soldalix.service.res;

import com.soldalix.service.retrofitRes.LoginRes;

public class RegisterUserResponse extends LoginRes
{
    boolean isRegisterDevice;

    public RegisterUserResponse() {
        // Passes null for every parent constructor argument, so all LoginRes fields start null
        // until the reply fills them.
        super(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
    }

    public boolean isRegisterDevice() {
        return isRegisterDevice;
    }
}
