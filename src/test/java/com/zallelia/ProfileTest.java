package com.zallelia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.soldalix.db.UserPreference;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CartFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.FollowersFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.SettingsFragment;
import com.zallelia.utility.crop.ImageCropActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static com.zallelia.PostTest.call;
import static com.zallelia.PostTest.row;
import static com.zallelia.PostTest.served;
import static com.zallelia.PostTest.share;
import static com.zallelia.PostTest.text;
import static com.zallelia.PostTest.waitForPicture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTest {

    static ProfileFragment ownProfile(HomeActivity home) {
        waitForTop(home, DiscoverFragment.class);
        home.findViewById(R.id.navigation_profile).performClick();
        return waitForTop(home, ProfileFragment.class);
    }

    /** Picks item i of the own profile's menu (0 wishlist, 1 settings, 2 change picture). */
    static void menu(HomeActivity home, int i) {
        ownProfile(home).getView().findViewById(R.id.setting).performClick();
        share(home, i);
    }

    @Test
    public void ownProfileShowsNamePictureCountsPostsAndCollections() throws Exception {
        HomeActivity home = home();
        View v = ownProfile(home).getView();
        waitFor("counts", () -> "11".equals(text(v, R.id.follower_count)) && "3".equals(text(v, R.id.following_count)));
        assertEquals("Alice\nMoreau", text(v, R.id.fullname));
        waitForPicture(v.findViewById(R.id.profile_pic), served(server.url() + "/media/avatar-alice.png"));
        RecyclerView grid = v.findViewById(R.id.imagesList);
        waitFor("first page", () -> grid.getAdapter().getItemCount() == 11);
        NestedScrollView nested = v.findViewById(R.id.nested);
        nested.scrollTo(0, nested.getChildAt(0).getHeight());
        // A device's next frame tells the tree observer of the scroll; Robolectric draws no frames
        java.lang.reflect.Method frame = android.view.ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
        frame.setAccessible(true);
        frame.invoke(nested.getViewTreeObserver());
        waitFor("second page", () -> grid.getAdapter().getItemCount() == 13);

        v.findViewById(R.id.collection_card).performClick();
        assertEquals("Summer edit", text(row(v, R.id.collectionList, 0), R.id.collection_name));
        assertEquals("Desk setup", text(row(v, R.id.collectionList, 1), R.id.collection_name));
    }

    /** Another user's profile (ben, from Discover's who-to-follow strip): no menu, no lists, his link. */
    @Test
    public void otherProfileIsReadOnly() throws Exception {
        HomeActivity home = home();
        row(waitForTop(home, DiscoverFragment.class).getView(), R.id.peopleList, 0).findViewById(R.id.name_text).performClick();
        ProfileFragment profile = waitForTop(home, ProfileFragment.class);
        View v = profile.getView();
        waitFor("ben", () -> "Ben\nOkafor".equals(text(v, R.id.fullname)) && "2".equals(text(v, R.id.follower_count)));
        RecyclerView grid = v.findViewById(R.id.imagesList);
        waitFor("his posts", () -> grid.getAdapter().getItemCount() == 4);
        assertEquals(View.GONE, v.findViewById(R.id.setting).getVisibility());
        v.findViewById(R.id.follower_count).performClick();
        assertTrue(top(home) == profile);
        v.findViewById(R.id.share).performClick();
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Checkout this user on ZALLELIA https://profiles.example/ben.shoots", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void followersAndFollowingLists() throws Exception {
        HomeActivity home = home();
        View p = ownProfile(home).getView();
        waitFor("counts", () -> "11".equals(text(p, R.id.follower_count)));
        p.findViewById(R.id.follower_count).performClick();
        View v = waitForTop(home, FollowersFragment.class).getView();
        RecyclerView list = v.findViewById(R.id.recycler_view);
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        list.scrollToPosition(9);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 11);

        v.findViewById(R.id.following_card).performClick();
        waitFor("following", () -> list.getAdapter().getItemCount() == 3);
        assertEquals("ben.shoots", text(row(v, R.id.recycler_view, 0), R.id.user_name));
        row(v, R.id.recycler_view, 0).findViewById(R.id.user_name).performClick();
        View ben = waitForTop(home, ProfileFragment.class).getView();
        waitFor("ben", () -> "Ben\nOkafor".equals(text(ben, R.id.fullname)));
    }

    @Test
    public void profileMenuOpensWishlist() throws Exception {
        HomeActivity home = home();
        menu(home, 0);
        waitForTop(home, CartFragment.class);
        waitFor("wishlist item", () -> shows(home, "Linen Camp Shirt"));
    }

    @Test
    public void changeProfilePicture() throws Exception {
        HomeActivity home = home();
        menu(home, 2);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());

        Bitmap picked = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.rgb(200, 30, 30));
        File file = new File(home.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(home).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        Intent cropIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
        crop.findViewById(R.id.crop_done).performClick();
        shadowOf(home).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitFor("uploaded", () -> toasted("Profile Picture Added!"));
        String pic = call("GET", server.url() + "/test/user?email=alice@example.com", null).get("profilePic").getAsString();
        assertTrue(pic.contains("/uploads/"));
        View shown = waitForTop(home, ProfileFragment.class).getView();
        waitForPicture(shown.findViewById(R.id.profile_pic), served(pic));
    }

    @Test
    public void shareOwnProfileLink() throws Exception {
        HomeActivity home = home();
        ownProfile(home).getView().findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Checkout my profile on ZALLELIA https://profiles.example/alice.style", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void settingsShowAndKeepTheShareChoices() throws Exception {
        HomeActivity home = home();
        UserPreference.getInstance().setmIsFacebookPreferred(true);
        menu(home, 1);
        View v = waitForTop(home, SettingsFragment.class).getView();
        SwitchCompat fb = v.findViewById(R.id.fb_switch), ins = v.findViewById(R.id.ins_switch);
        assertTrue(fb.isChecked() && !ins.isChecked());
        ins.performClick();
        fb.performClick();
        assertTrue(UserPreference.getInstance().getIsInstaPreferred());
        assertTrue(!UserPreference.getInstance().getmIsFacebookPreferred());
    }

    @Test
    public void drawerLinksOpenInTheInAppWebView() throws Exception {
        HomeActivity home = home();
        View v = waitForTop(home, DiscoverFragment.class).getView();
        int[] ids = {R.id.faq, R.id.tnc, R.id.privacy, R.id.rate, R.id.feedback};
        String[] urls = {"https://shopfeed.example/", "https://shopfeed.example/terms", "https://shopfeed.example/privacy",
                "https://play.google.com/store/apps/details?id=com.zallelia", "mailto:support@shopfeed.example"};
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(R.id.drawerBtn).performClick();
            v.findViewById(ids[i]).performClick();
            Intent web = shadowOf(home).getNextStartedActivity();
            assertEquals(FinestWebViewActivity.class.getName(), web.getComponent().getClassName());
            assertEquals(urls[i], web.getStringExtra("url"));
        }
    }
}
