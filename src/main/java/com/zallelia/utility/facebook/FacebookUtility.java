package com.zallelia.utility.facebook;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.widget.LoginButton;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.soldalix.db.UserPreference;

/**
 * Facebook sign-in state, the callback manager of the screens' login buttons and photo sharing.
 */
public class FacebookUtility {

    private static FacebookUtility instance;
    private CallbackManager callbackManager;

    public static FacebookUtility getInstance() {
        if (instance == null) {
            instance = new FacebookUtility();
        }
        return instance;
    }

    /**
     * Gives the fragment about to register its login button a new callback manager; the fragment
     * forwards its activity results to getCallbackManager().
     */
    public void initializeFBFragment(Fragment fragment) {
        callbackManager = CallbackManager.Factory.create();
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    /**
     * True while the SDK holds an unexpired access token.
     */
    public boolean checkLoginStatus() {
        return AccessToken.isCurrentAccessTokenActive();
    }

    /**
     * Signed in: opens Facebook's share dialog with the picture and keeps Facebook as a share
     * choice. Otherwise the switch goes off for this post and the login button starts the sign-in.
     */
    public void postImageFB(Context context, LoginButton loginButton, SwitchCompat fbSwitch, Uri imageUri) {
        if (!checkLoginStatus()) {
            fbSwitch.setChecked(false);
            loginButton.performClick();
            return;
        }
        SharePhoto photo = new SharePhoto.Builder().setImageUrl(imageUri).build();
        ShareDialog.show((Activity) context, new SharePhotoContent.Builder().addPhoto(photo).build());
        UserPreference.getInstance().setmIsFacebookPreferred(true);
    }
}
