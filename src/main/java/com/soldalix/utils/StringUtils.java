/*
 * Email check: null fails; otherwise the whole string must match the platform email pattern.
 */
package com.soldalix.utils;

import android.util.Patterns;

public class StringUtils
{
    public static boolean isEmailValid(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
