/*
 * Body for signUp, holding email and password fixed at construction, with no getters.
 */
package com.soldalix.model;

public class SignupRequest
{
    String email, password;

    public SignupRequest(String email, String password)
    {
        this.email = email;
        this.password = password;
    }
}
