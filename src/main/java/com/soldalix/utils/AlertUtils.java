/*
 * Shows short toasts for a given context, from either a plain string or a string resource id,
 * which the int overload resolves.
 */
package com.soldalix.utils;

import android.content.Context;
import android.widget.Toast;

public class AlertUtils
{
    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
