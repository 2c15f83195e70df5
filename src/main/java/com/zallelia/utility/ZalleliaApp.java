package com.zallelia.utility;

import android.app.Application;

import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;
import com.google.android.gms.analytics.Tracker;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.RetrofitUtils;

/**
 * The application: sets up the stored preferences, the Retrofit context and the Facebook SDK
 * (which the login buttons and AccessToken need), Firebase and Picasso before any
 * screen opens.
 */
public class ZalleliaApp extends Application {

    public enum TrackerName {
        APP_TRACKER
    }

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        UserPreference.init(this);
        RetrofitUtils.setContext(this);
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(this);
        FirebaseApp.initializeApp(this);
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }

    public synchronized Tracker getTracker(TrackerName trackerId) {
        if (tracker == null) {
            tracker = new Tracker("YOUR_GA_TRACKING_ID");
        }
        return tracker;
    }
}
