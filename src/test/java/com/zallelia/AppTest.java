package com.zallelia;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sendbird.android.SendBird;
import com.soldalix.db.UserPreference;
import com.squareup.picasso.Picasso;
import com.soldalix.service.res.RegisterUserResponse;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseActivityWithVideo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import zallelia.server.Server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts a fresh stand-in server for each test and points the app at it; helpers to drive the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Server server;

    @Before
    public void startServer() {
        server = Server.start(0);
        System.setProperty("zallelia.server", server.url());
        HomeActivity.mFragmentStack.clear();
        RetrofitUtils.setAuthID("");
    }

    /**
     * ZalleliaApp sets Picasso's singleton, which would outlive this test's application; a chat
     * screen left open would hear the next test's chat through SendBird's channel handlers.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        ReflectionHelpers.<Map<?, ?>>getStaticField(SendBird.class, "HANDLERS").clear();
        Field singleton = Picasso.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    /** Runs the main looper until the condition holds (network answers arrive on background threads). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the app to start the activity; the other started activities (and those for a result) are drained. */
    public static Intent started(Class<?> activity) {
        Intent[] found = new Intent[1];
        waitFor(activity.getSimpleName() + " started", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) {
                    found[0] = i;
                    shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Opens a link as the system does when it is tapped: the activity whose filter takes it, with the link as data. */
    public static Activity openLink(String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        ActivityInfo to = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo;
        view.setClassName(to.packageName, to.name);
        return Robolectric.buildActivity(BaseActivityWithVideo.class, view).setup().get();
    }

    /** Signs in as LoginFragment does after a successful login, without its screen. */
    public static RegisterUserResponse signIn(String email, String password) throws Exception {
        RegisterUserResponse user = RetrofitUtils.getNoAuthInstance().create(AllApi.class)
                .login(RetrofitUtils.basicAuth(email, password)).execute().body();
        UserPreference prefs = UserPreference.getInstance();
        prefs.setFirstTime(false);
        prefs.setUserID(user.getUserID());
        prefs.setEmail(user.getEmail());
        prefs.setAccessToken(user.getId());
        prefs.setUserName(user.getUsername());
        prefs.setProfilePic(user.getProfilePic());
        prefs.setmUserAuthId(user.getId());
        RetrofitUtils.setAuthID(user.getId());
        return user;
    }

    /** Signs in as the seed user alice and opens HomeActivity (Discover). */
    public static HomeActivity home() throws Exception {
        signIn("alice@example.com", "secret123");
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The fragment on top of HomeActivity's container. */
    public static Fragment top(FragmentActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> all = activity.getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).isVisible()) return all.get(i);
        }
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    public static <T extends Fragment> T waitForTop(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName() + " on top", () -> type.isInstance(top(activity)));
        return type.cast(top(activity));
    }

    /** The first visible view in the tree whose text equals the text. */
    public static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    public static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether a toast with this text was shown in this test (a later one may already cover it). */
    public static boolean toasted(String text) {
        return ShadowToast.showedToast(text);
    }
}
