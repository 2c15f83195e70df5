/*
 * Loads the Montserrat typefaces from the fonts folder of assets and caches each one by file name,
 * so every view shares one Typeface per weight.
 */
package com.zallelia.utility;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Montserrat typefaces, read once from assets/fonts.
 */
public class FontUtility {

    private static final Map<String, Typeface> fonts = new HashMap<>();

    public static Typeface setMontserratBold(Context context) {
        return font(context, "Montserrat-Bold.otf");
    }

    public static Typeface setMontserratLight(Context context) {
        return font(context, "Montserrat-Light.otf");
    }

    public static Typeface setMontserratRegular(Context context) {
        return font(context, "Montserrat-Regular.otf");
    }

    /**
     * A null context gets the default typeface.
     */
    private static Typeface font(Context context, String name) {
        // Nothing is cached on this path, so a later call with a context still loads the real
        // font.
        if (context == null) {
            return Typeface.DEFAULT;
        }
        // Only the first call for a name reads the asset; for example, two setMontserratBold calls
        // do one createFromAsset and return the same object.
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            fonts.put(name, typeface);
        }
        return typeface;
    }
}
