package com.zallelia.utility;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.soldalix.db.UserPreference;
import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.activity.IntroActivity;
import com.zallelia.fragment.LoginFragment;

import java.util.Stack;

/**
 * Launcher and sign-in host. A password-reset link goes to HomeActivity's reset screen, the first
 * run to the intro, a signed-in user to HomeActivity (with a campaign link's id); anyone else gets
 * the login screen in baseFrameLayout, where login swaps signup and forgot
 * password.
 */
public class BaseActivityWithVideo extends AppCompatActivity {

    public static final String TAG = "BaseActivityWithVideo";
    public static boolean nishantTag;

    private Fragment mContent;
    public FragmentTransaction transaction;
    public Stack<String> mFragmentStack = new Stack<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tapped link: the reset link as a whole, a campaign page by its id.
        Uri link = getIntent().getData();
        String campaignID = link != null && link.getPath().startsWith("/creator/campaigns/") ? link.getLastPathSegment() : null;
        // Kept for after the intro and the login: LoginFragment hands it on to HomeActivity.
        if (campaignID != null) UserPreference.getInstance().setDeepLink(campaignID);
        if (link != null && link.getPath().equals("/reset")) {
            startActivity(new Intent(this, HomeActivity.class).putExtra("resetUrl", link.toString()));
            finish();
        } else if (UserPreference.getInstance().getFirstTime()) {
            startActivity(new Intent(this, IntroActivity.class));
            finish();
        } else if (!UserPreference.getInstance().getUserID().equals("")) {
            startActivity(new Intent(this, HomeActivity.class).putExtra("campaignID", campaignID));
            finish();
        } else {
            setContentView(R.layout.activity_base);
            loadFragment(new LoginFragment());
        }
    }

    public void loadFragment(Fragment fr) {
        if (fr != null) {
            hideAllFragment();
            addFragment(fr);
        } else {
            Log.e(TAG, "Error in creating fragment.");
        }
    }

    public void hideAllFragment() {
        try {
            for (int i = 0; i < mFragmentStack.size(); i++) {
                transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
                if (fragment != null)
                    transaction.remove(fragment);
                transaction.commit();
            }
            mFragmentStack.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The fragment's toString() is its tag, its back-stack name and its entry on mFragmentStack.
     */
    public void addFragment(Fragment mContent) {
        try {
            this.mContent = mContent;
            transaction = getSupportFragmentManager().beginTransaction();
            mFragmentStack.add(this.mContent.toString());
            transaction.replace(R.id.baseFrameLayout, mContent, this.mContent.toString());
            transaction.addToBackStack(this.mContent.toString());
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
