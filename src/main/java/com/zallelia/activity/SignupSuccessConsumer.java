/*
 * Finishes a social signup once the server accepts the name and picture. It shows a toast, saves
 * the lowercase name and the picture link in UserPreference, and then opens HomeActivity.
 */
package com.zallelia.activity;

import android.util.Log;
import android.widget.Toast;

import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofitRes.RetrofitResponse;

import io.reactivex.functions.Consumer;

class SignupSuccessConsumer implements Consumer<RetrofitResponse> {
    final String profilePic;
    final CreateProfileActivity createProfileActivity;

    SignupSuccessConsumer(CreateProfileActivity createProfileActivity, String profilePic) {
        this.createProfileActivity = createProfileActivity;
        this.profilePic = profilePic;
    }

    @Override
    public void accept(RetrofitResponse retrofitResponse) throws Exception {
        Log.d("NETWORK", retrofitResponse.toString());
        Toast.makeText(createProfileActivity, "Signup Successful", Toast.LENGTH_SHORT).show();
        // Reads finalUsername from the activity only when the response arrives, so
        // doRegisterSocial must already have set it.
        UserPreference.getInstance().setUserName(createProfileActivity.finalUsername.toLowerCase());
        UserPreference.getInstance().setProfilePic(profilePic);
        createProfileActivity.startHome();
    }
}
