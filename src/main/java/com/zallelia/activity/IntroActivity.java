/*
 * Runs a four-slide first-launch introduction built on the AppIntro library. When the user taps
 * skip or done, it clears the first-time flag in UserPreference and opens BaseActivityWithVideo in
 * its place. Back presses are swallowed, so those two buttons are the only way out. Separate
 * helpers swap fragments into R.id.baseFrameLayout and keep the tag of each added fragment in a
 * stack so those fragments can be removed later.
 */
package com.zallelia.activity;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.TextureView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.zallelia.R;
import com.zallelia.fragment.Intro1Fragment;
import com.zallelia.fragment.Intro2Fragment;
import com.zallelia.fragment.Intro3Fragment;
import com.zallelia.fragment.Intro4Fragment;
import com.zallelia.utility.BaseActivityWithVideo;
import com.soldalix.db.UserPreference;
import com.github.paolorotolo.appintro.AppIntro;

import java.util.Stack;

public class IntroActivity extends AppIntro{

    private Fragment mContent;
    private FragmentManager manager;

    /**
     * Each helper replaces this with a fresh transaction before using it, because a transaction
     * can be committed only once.
     */
    public FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    /**
     * Holds the tags of fragments added by addFragment, in insertion order; hideAllFragment
     * empties it.
     */
    public Stack<String> mFragmentStack;

    public static final String TAG = "BaseActivityWithVideo";
    protected TextureView vedio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager = getFragmentManager();
        mFragmentStack = new Stack<>();

        // Slides appear in the order they are added, so Intro1Fragment is the first page shown.
        addSlide(new Intro1Fragment());
        addSlide(new Intro2Fragment());
        addSlide(new Intro3Fragment());
        addSlide(new Intro4Fragment());

        setBarColor(Color.parseColor("#000000"));
        setSeparatorColor(Color.parseColor("#000000"));

        // Show or hide the skip button
        showSkipButton(true);


        // Turn vibration on and set intensity.
        setProgressButtonEnabled(true);
        setVibrate(true);
        setVibrateIntensity(100);

    }

    /**
     * Marks the intro as seen before leaving, and finish removes this activity so that back from
     * the next screen does not return here; onDonePressed runs the same three steps.
     */
    @Override
    public void onSkipPressed(Fragment currentFragment) {
        // Do something when users tap on Skip button.
        UserPreference.getInstance().setFirstTime(false);
        Intent in = new Intent(IntroActivity.this, BaseActivityWithVideo.class);
        startActivity(in);
        finish();
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        // Do something when users tap on Done button.
        UserPreference.getInstance().setFirstTime(false);
        Intent in = new Intent(IntroActivity.this, BaseActivityWithVideo.class);
        startActivity(in);
        finish();
    }


    /**
     * Left empty so that the system back key does nothing during the intro.
     */
    @Override
    public void onBackPressed() {

        //Empty for disable back press.
    }

    /**
     * Removes the fragments tracked in the stack and then adds fr; a null fr is only logged and
     * leaves the current fragments in place.
     */
    public void loadFragment(Fragment fr){
        if (fr != null) {
            hideAllFragment();
            // Insert the fragment by replacing any existing fragment
            addFragment(fr);
        }
        else
        {
            Log.e(TAG,"Error in creating fragment.");
        }
    }

    /**
     * Runs one transaction per tracked tag, and each one looks up the fragment for the tag at the
     * top of the stack. The tag is peeked rather than popped, so only the clear after the loop
     * empties the stack. Any exception is printed and ends the method before the clear, leaving
     * the stack as it was.
     */
    public void hideAllFragment(){
        try{
            for(int i = 0; i < mFragmentStack.size(); i++){
                transaction = getSupportFragmentManager().beginTransaction();
                Fragment fragment = getSupportFragmentManager().findFragmentByTag(mFragmentStack.peek());
                if (fragment != null)
                    transaction.remove(fragment);
                transaction.commit();
            }
            mFragmentStack.clear();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Uses the fragment's toString as its tag, the same string pushed on the stack and used as the
     * back stack name, so hideAllFragment can find it again by that tag. Failures are printed
     * rather than thrown.
     */
    public void addFragment(Fragment mContent)
    {
        try{
            this.mContent = mContent;
            transaction = getSupportFragmentManager().beginTransaction();
            mFragmentStack.add(this.mContent.toString());
            transaction.replace(R.id.baseFrameLayout, mContent, this.mContent.toString());
            transaction.addToBackStack(this.mContent.toString());
            transaction.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onSlideChanged(Fragment oldFragment, Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
    }
}
