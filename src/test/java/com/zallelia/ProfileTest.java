/*
 * Drives the profile screens under Robolectric against the test server. It covers the own profile
 * with its counts, post grid and paged collections, another user's read-only profile, and the
 * followers and following lists. It also covers the profile menu's wishlist, settings and picture
 * change, the share links and the drawer's web links. Tests reach each screen by clicking its real
 * controls and then poll with waitFor until the asynchronously loaded state appears. The static
 * helpers ownProfile, rebuild and menu chain together and can be reused by other tests. rebuild
 * checks that a screen restores or reloads its lists when its view is created again.
 */
package com.zallelia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.soldalix.db.UserPreference;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CartFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.FollowersFragment;
import com.zallelia.fragment.FollowingFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.SettingsFragment;
import com.zallelia.utility.crop.ImageCropActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import static com.zallelia.DiscoverTest.scrollList;
import static com.zallelia.DiscoverTest.scrollToEnd;
import static com.zallelia.PostTest.call;
import static com.zallelia.PostTest.row;
import static com.zallelia.PostTest.served;
import static com.zallelia.PostTest.share;
import static com.zallelia.PostTest.text;
import static com.zallelia.PostTest.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode gives real pixels to the Bitmap that changeProfilePicture creates, fills
 * and compresses into a PNG.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    /**
     * Waits for Discover, the start screen, before tapping the profile tab, so the tap lands on a
     * settled home screen. It returns the profile fragment only once it is on top.
     */
    static ProfileFragment ownProfile(HomeActivity home) {
        waitForTop(home, DiscoverFragment.class);
        home.findViewById(R.id.navigation_profile).performClick();
        return waitForTop(home, ProfileFragment.class);
    }

    /** Builds the fragment's view anew, as the system does when it detaches and attaches the fragment. */
    static View rebuild(Fragment f) {
        // commitNow runs each transaction synchronously, so the old view is destroyed before the
        // attach creates a new one, and getView returns that new view at once.
        f.getParentFragmentManager().beginTransaction().detach(f).commitNow();
        f.getParentFragmentManager().beginTransaction().attach(f).commitNow();
        return f.getView();
    }

    /** Picks item i of the own profile's menu (0 wishlist, 1 settings, 2 change picture). */
    static void menu(HomeActivity home, int i) {
        // Each call shows the own profile again before opening its menu, then hands the index to
        // PostTest.share to choose that entry.
        ownProfile(home).getView().findViewById(R.id.setting).performClick();
        share(home, i);
    }

    @Test
    public void ownProfileShowsNamePictureCountsPostsAndCollections() throws Exception {
        // Ten extra collections are created on the server before the screen opens. With the two
        // the user already has, that makes twelve, which arrive as a page of ten and then a page
        // of two.
        for (int i = 0; i < 10; i++) {
            call("POST", server.url() + "/collection/add", "{\"collection_name\":\"Edit " + i + "\"}");
        }
        HomeActivity home = home();
        ProfileFragment profile = ownProfile(home);
        View first = profile.getView();
        // Polls until both counts have arrived; the full name below is shown on two lines, first
        // then last.
        waitFor("counts", () -> "11".equals(text(first, R.id.follower_count)) && "3".equals(text(first, R.id.following_count)));
        assertEquals("Alice\nMoreau", text(first, R.id.fullname));
        waitForPicture(first.findViewById(R.id.profile_pic), served(server.url() + "/media/avatar-alice.png"));
        waitFor("first page", () -> ((RecyclerView) first.findViewById(R.id.imagesList)).getAdapter().getItemCount() == 11);
        // A rebuilt view shows the posts already loaded, without their page a second time
        View v = rebuild(profile);
        RecyclerView grid = v.findViewById(R.id.imagesList);
        // Requiring laid-out children makes sure the content has height, which the scroll to the
        // bottom below depends on.
        waitFor("kept posts", () -> grid.getAdapter().getItemCount() == 11 && grid.getChildCount() > 0);
        NestedScrollView nested = v.findViewById(R.id.nested);
        // Scrolling by the full height of the content reaches the end of the grid, where the next
        // page is expected: 11 rows become 13.
        nested.scrollTo(0, nested.getChildAt(0).getHeight());
        // A device's next frame tells the tree observer of the scroll; Robolectric draws no frames
        java.lang.reflect.Method frame = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        // getDeclaredMethod finds the non-public dispatchOnScrollChanged, and setAccessible allows
        // the call. Invoking it on the view's own observer runs the scroll listeners the screen
        // registered.
        frame.setAccessible(true);
        frame.invoke(nested.getViewTreeObserver());
        waitFor("second page", () -> grid.getAdapter().getItemCount() == 13);

        // The collections card switches the screen from posts to collections, and the two
        // collections that existed before the test come first.
        v.findViewById(R.id.collection_card).performClick();
        assertEquals("Summer edit", text(row(v, R.id.collectionList, 0), R.id.collection_name));
        assertEquals("Desk setup", text(row(v, R.id.collectionList, 1), R.id.collection_name));
        // The second page of collections is added after the first
        RecyclerView collections = v.findViewById(R.id.collectionList);
        waitFor("first collections", () -> collections.getAdapter().getItemCount() == 10);
        scrollToEnd(v);
        waitFor("second collections", () -> collections.getAdapter().getItemCount() == 12);
        // The first row is unchanged after the second page, so that page was appended rather than
        // replacing the first.
        assertEquals("Summer edit", text(row(v, R.id.collectionList, 0), R.id.collection_name));
        // A rebuilt view starts the collections again from the first page
        RecyclerView again = rebuild(profile).findViewById(R.id.collectionList);
        // The adapter can be unset just after the rebuild, hence the null check. Ten rows rather
        // than twelve shows that paging restarted.
        waitFor("first collections again", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 10);
    }

    /** Another user's profile (ben, from Discover's who-to-follow strip): no menu, no lists, his link; the stored birthday stays alice's. */
    @Test
    public void otherProfileIsReadOnly() throws Exception {
        HomeActivity home = home();
        // Waiting until the app has stored its own user's data ensures that the birthday set next
        // is not overwritten by that store.
        waitFor("own profile stored", () -> "Alice".equals(UserPreference.getInstance().getFirstName()));
        UserPreference.getInstance().setBirthday("07/04/1990");
        // Opens the other profile by tapping the first name in Discover's people strip.
        row(waitForTop(home, DiscoverFragment.class).getView(), R.id.peopleList, 0).findViewById(R.id.name_text).performClick();
        ProfileFragment profile = waitForTop(home, ProfileFragment.class);
        View v = profile.getView();
        waitFor("ben", () -> "Ben\nOkafor".equals(text(v, R.id.fullname)) && "2".equals(text(v, R.id.follower_count)));
        RecyclerView grid = v.findViewById(R.id.imagesList);
        waitFor("his posts", () -> grid.getAdapter().getItemCount() == 4);
        // The month read back is the one set above, so loading another user's profile left the
        // signed-in user's stored data alone.
        assertEquals("07", UserPreference.getInstance().getMM());
        assertEquals(View.GONE, v.findViewById(R.id.setting).getVisibility());
        v.findViewById(R.id.follower_count).performClick();
        // Tapping the follower count opens no list: the same profile fragment stays on top.
        assertTrue(top(home) == profile);
        v.findViewById(R.id.share).performClick();
        // The share button starts a chooser; the text, with the viewed user's link, is carried by
        // the intent wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Checkout this user on ZALLELIA https://profiles.example/ben.shoots", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Requests run one at a time here, so each answer lands in the order the taps sent them. */
    @Test
    public void followersAndFollowingLists() throws Exception {
        // With the io scheduler replaced by trampoline, work scheduled on Schedulers.io() runs
        // immediately on the subscribing thread instead of a thread pool.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        try {
            signIn("alice@example.com", "secret123");
            // The test keeps its own controller instead of calling home() because it recreates the
            // activity at the end.
            ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
            HomeActivity home = controller.get();
            View p = ownProfile(home).getView();
            waitFor("counts", () -> "11".equals(text(p, R.id.follower_count)));
            p.findViewById(R.id.follower_count).performClick();
            FollowersFragment followers = waitForTop(home, FollowersFragment.class);
            View v = followers.getView();
            RecyclerView list = v.findViewById(R.id.recycler_view);
            waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
            // Scrolling to index 9, the last of the ten loaded rows, triggers the second page,
            // which holds the eleventh follower.
            list.scrollToPosition(9);
            waitFor("second page", () -> list.getAdapter().getItemCount() == 11);
            // The end of the list ("Not Found"), then both tabs: the followers still page
            scrollList(v, R.id.recycler_view);
            v.findViewById(R.id.following_card).performClick();
            // Switching tabs replaces the list's contents: three followed users, then the
            // followers again from their first page of ten.
            waitFor("following", () -> list.getAdapter().getItemCount() == 3);
            v.findViewById(R.id.follower_card).performClick();
            waitFor("followers again", () -> list.getAdapter().getItemCount() == 10);
            list.scrollToPosition(9);
            waitFor("their second page", () -> list.getAdapter().getItemCount() == 11);

            // A rebuilt view loads its list again from the first page; it is back at its end, so the second follows
            View w = rebuild(followers);
            RecyclerView rebuilt = w.findViewById(R.id.recycler_view);
            waitFor("rebuilt list", () -> rebuilt.getAdapter() != null && rebuilt.getAdapter().getItemCount() == 11);
            w.findViewById(R.id.following_card).performClick();
            waitFor("following", () -> rebuilt.getAdapter().getItemCount() == 3);
            assertEquals("ben.shoots", text(row(w, R.id.recycler_view, 0), R.id.user_name));
            // Tapping a username in the following tab opens that user's profile.
            row(w, R.id.recycler_view, 0).findViewById(R.id.user_name).performClick();
            View ben = waitForTop(home, ProfileFragment.class).getView();
            waitFor("ben", () -> "Ben\nOkafor".equals(text(ben, R.id.fullname)));

            // A re-created activity re-creates the screens it held, the followers screen too
            controller.recreate();
            // The identity check against the old fragment proves that a new followers fragment was
            // created, not the old one kept.
            assertTrue(controller.get().getSupportFragmentManager().getFragments().stream()
                    .anyMatch(f -> f instanceof FollowersFragment && f != followers));
        } finally {
            // Restores the default io scheduler even when an assertion fails, so later tests run
            // with normal threading.
            RxJavaPlugins.setIoSchedulerHandler(null);
        }
    }

    /** Nothing opens the standalone following list: it is added as HomeActivity adds a screen. A rebuilt view shows it again. */
    @Test
    public void followingListInARebuiltView() throws Exception {
        HomeActivity home = home();
        waitForTop(home, DiscoverFragment.class);
        FollowingFragment following = new FollowingFragment();
        home.addFragment(following);
        RecyclerView list = waitForTop(home, FollowingFragment.class).getView().findViewById(R.id.recycler_view);
        waitFor("following", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // The rebuilt view must show all three rows again, loaded anew for its fresh RecyclerView.
        RecyclerView rebuilt = rebuild(following).findViewById(R.id.recycler_view);
        waitFor("rebuilt list", () -> rebuilt.getAdapter() != null && rebuilt.getAdapter().getItemCount() == 3);
    }

    @Test
    public void profileMenuOpensWishlist() throws Exception {
        HomeActivity home = home();
        // Menu entry 0 opens the cart screen, where the wishlist product must appear.
        menu(home, 0);
        waitForTop(home, CartFragment.class);
        waitFor("wishlist item", () -> shows(home, "Linen Camp Shirt"));
    }

    @Test
    public void changeProfilePicture() throws Exception {
        HomeActivity home = home();
        // Entry 2 opens a dialog of picture sources; its item 1 starts an ACTION_GET_CONTENT
        // request for a result.
        menu(home, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        // A 60 by 40 single-colour PNG written to the app's cache directory is the picked image,
        // and its file URI is returned as the gallery's result.
        Bitmap picked = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(200, 30, 30));
        File file = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // The app answers the pick by starting the crop screen for a result. The test builds that
        // activity from the same intent, presses done, and feeds its result code and data back to
        // the home activity.
        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitFor("uploaded", () -> toasted("Profile Picture Added!"));
        // The server's user record now points to an uploaded file, and the profile must show that
        // same picture.
        String pic = call("GET", server.url() + "/test/user?email=alice@example.com", null).get("profilePic").getAsString();
        assertTrue(pic.contains("/uploads/"));
        View shown = waitForTop(home, ProfileFragment.class).getView();
        waitForPicture(shown.findViewById(R.id.profile_pic), served(pic));
    }

    @Test
    public void shareOwnProfileLink() throws Exception {
        HomeActivity home = home();
        // On the own profile the share text names the signed-in user's own link.
        ownProfile(home).getView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Checkout my profile on ZALLELIA https://profiles.example/alice.style", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowAndKeepTheShareChoices() throws Exception {
        HomeActivity home = home();
        // Set before the settings screen opens, so the switches start from the stored values: the
        // first switch on, the second off.
        UserPreference.getInstance().setmIsFacebookPreferred(true);
        menu(home, 1);
        View v = waitForTop(home, SettingsFragment.class).getView();
        SwitchCompat fb = v.findViewById(R.id.fb_switch), ins = v.findViewById(R.id.ins_switch);
        assertTrue(fb.isChecked() && !ins.isChecked());
        // Each click toggles a switch, and the preference changes at once with no separate save
        // step.
        ins.performClick();
        fb.performClick();
        assertTrue(UserPreference.getInstance().getIsInstaPreferred());
        assertTrue(!UserPreference.getInstance().getmIsFacebookPreferred());
    }

    @Test
    public void drawerLinksOpenInTheInAppWebView() throws Exception {
        HomeActivity home = home();
        View v = waitForTop(home, DiscoverFragment.class).getView();
        // ids and urls are parallel arrays: the expected address for each drawer item sits at the
        // same index.
        int[] ids = {R.id.faq, R.id.tnc, R.id.privacy, R.id.rate, R.id.feedback};
        String[] urls = {"https://shopfeed.example/", "https://shopfeed.example/terms", "https://shopfeed.example/privacy",
                "https://play.google.com/store/apps/details?id=com.zallelia", "mailto:support@shopfeed.example"};
        for (int i = 0; i < ids.length; i++) {
            // The drawer is opened again before every link.
            v.findViewById(R.id.drawerBtn).performClick();
            v.findViewById(ids[i]).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // intent its own tap started.
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
            // The web view activity receives its address in the "url" extra; the store and mailto
            // links go through it as well.
            assertEquals(urls[i], web.getStringExtra("url"));
        }
    }
}
