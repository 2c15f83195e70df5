/*
 * Static helpers that hide the keyboard, check an email, remove the title bar and load pictures
 * into ImageViews. The three image setters differ only in their placeholder and error handling,
 * and each builds its request through load.
 */
package com.zallelia.utility;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

/**
 * Keyboard, window and picture helpers shared by the screens. Pictures load through Picasso, at
 * the server setting when it is set.
 */
public class CommonUtility {

    public static void hideSoftKeyboard(Activity activity) {
        // A null activity, or one with no focused view, leaves the keyboard alone.
        View focus = activity == null ? null : activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static boolean isEmailValid(String email) {
        return StringUtils.isEmailValid(email);
    }

    /**
     * Must run before setContentView.
     */
    public static void noTitleActivity(Activity activity) {
        // AppCompatActivity takes the feature through its support call; other activities take it
        // through the window's.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
    }

    public static void setImage(Context context, String url, ImageView imageView, int placeholder) {
        load(url).placeholder(placeholder).into(imageView);
    }

    public static void setImageHigh(Context context, ImageView imageView, String url) {
        load(url).into(imageView);
    }

    /**
     * The placeholder also stands in when the picture fails to load.
     */
    public static void setImagePlaceholder(Context context, ImageView imageView, String url, int placeholder) {
        load(url).placeholder(placeholder).error(placeholder).into(imageView);
    }

    private static RequestCreator load(String url) {
        // A null or empty URL becomes a null path, which Picasso treats as no picture; an empty
        // string passed on would make Picasso throw.
        return Picasso.get().load(url == null || url.isEmpty() ? null : RetrofitUtils.serverUrl(url));
    }
}
