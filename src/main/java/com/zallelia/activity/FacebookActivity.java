/*
 * Starts a Facebook login with the profile and email read permissions as soon as it is created,
 * then asks the Graph API for the signed-in user's fields and returns them to the caller as
 * extras. Login results come back through onActivityResult into the callback manager, which calls
 * the registered callback. Success starts the Graph request, while a cancel, an error or an empty
 * Graph reply each end the activity through cancel().
 */
package com.zallelia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

import java.util.Arrays;

/**
 * Signs in with Facebook and returns the profile fields as extras. Cancel or error returns
 * RESULT_CANCELED. The login leaves the SDK's current AccessToken set.
 */
public class FacebookActivity extends AppCompatActivity {
    private static final String TAG = "FacebookActivity";
    private CallbackManager callbackManager;
    private boolean getProfilePic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to true, so callers that pass no flag get the picture URL back.
        getProfilePic = getIntent().getBooleanExtra("getProfilePic", true);
        // Must exist before the login starts, since onActivityResult forwards every result to it.
        callbackManager = CallbackManager.Factory.create();
        // Registered before logInWithReadPermissions, so the result of that login reaches this
        // callback.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                getUserData(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "Login cancelled");
                cancel();
            }

            @Override
            public void onError(FacebookException e) {
                Log.e(TAG, "Login error " + e.getLocalizedMessage());
                cancel();
            }
        });
        // Opens the login flow at once; the activity sets no layout of its own.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    private void getUserData(AccessToken accessToken) {
        // The reply arrives asynchronously; a null object ends the activity with RESULT_CANCELED
        // and no extras.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, (object, response) -> {
            if (object == null) {
                cancel();
                return;
            }
            // Names of both callers: fname/lname for LoginFragment, name for CreateProfileActivity.
            Intent data = new Intent();
            // optString yields an empty string for a field the reply lacks, so each of these
            // extras is set even then.
            data.putExtra("id", object.optString("id"));
            data.putExtra("email", object.optString("email"));
            data.putExtra("gender", object.optString("gender"));
            data.putExtra("fname", object.optString("first_name"));
            data.putExtra("lname", object.optString("last_name"));
            data.putExtra("name", object.optString("name"));
            data.putExtra("birthday", object.optString("birthday"));
            data.putExtra("profile_link", object.optString("link"));
            JSONObject location = object.optJSONObject("location");
            // Location is a nested object; only its name is returned, or an empty string when it
            // is absent.
            data.putExtra("location", location != null ? location.optString("name") : "");
            if (getProfilePic) {
                JSONObject picture = object.optJSONObject("picture");
                // The URL sits under picture.data.url, and the fields list below asks for the
                // large size.
                data.putExtra("profile_pic", picture != null ? picture.optJSONObject("data").optString("url") : "");
            }
            // The raw token string goes back alongside the profile fields, under access_Token.
            data.putExtra("access_Token", accessToken.getToken());
            setResult(RESULT_OK, data);
            finish();
        });
        Bundle parameters = new Bundle();
        // The Graph request returns only these fields; each maps to an extra above, with link sent
        // back as profile_link.
        parameters.putString("fields", "id,email,gender,first_name,last_name,name,birthday,link,location,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The login flow needs this forwarding; without it the callback registered in onCreate
        // never fires.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
