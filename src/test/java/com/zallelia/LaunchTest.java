/*
 * Checks what a fresh start from the launcher shows. The launch intent is resolved for the app's
 * own package and hosted by BaseActivityWithVideo, which starts IntroActivity on a first run.
 * Skipping the intro, or paging to its end, finishes it and leads back to BaseActivityWithVideo,
 * where LoginFragment appears. Once the intro has been skipped, a later launch starts no other
 * activity.
 */
package com.zallelia;

import android.app.Activity;
import android.content.Intent;

import com.zallelia.activity.IntroActivity;
import com.zallelia.fragment.LoginFragment;
import com.zallelia.utility.BaseActivityWithVideo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTest {

    private static Activity launch() {
        // Asks the package manager for the app's own launch intent, so the built activity gets the
        // intent a tap on the home-screen icon would deliver.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(BaseActivityWithVideo.class, launcher).setup().get();
    }

    @Test
    public void firstLaunchShowsIntroAndSkipLeadsToLogin() {
        Activity launcher = launch();
        Intent intro = shadowOf(launcher).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        activity.findViewById(R.id.appintro_skip).performClick();
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseActivityWithVideo.class.getName(), next.getComponent().getClassName());
        // A second IntroActivity from the same intent checks the other exit: four Next taps page
        // to the end and also finish it.
        IntroActivity done = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        for (int i = 0; i < 4; i++) done.findViewById(R.id.appintro_next).performClick();
        assertTrue(done.isFinishing());

        BaseActivityWithVideo host = Robolectric.buildActivity(BaseActivityWithVideo.class, next).setup().get();
        assertTrue(waitForTop(host, LoginFragment.class) != null);
    }

    @Test
    public void secondLaunchShowsNoIntro() {
        launch();
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.appintro_skip).performClick();
        while (shadowOf(intro).getNextStartedActivity() != null) ;

        Activity again = launch();
        // null means the relaunch queued no activity start, so the intro did not come back.
        assertNull(shadowOf(again).getNextStartedActivity());
        waitForTop((BaseActivityWithVideo) again, LoginFragment.class);
    }
}
