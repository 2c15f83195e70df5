/*
 * Robolectric tests for importing Instagram and TikTok media into the signed-in user's posts, and
 * for sharing a feed post to Instagram. Helpers open an import screen from the profile grid's
 * header row, tick media rows and read the user's posts back from the test server, so each test
 * checks both the toast the app shows and what the server stored. Onboarding is driven through
 * interests and suggested creators to the import choice, and sharing uses a Robolectric package
 * manager shadow to control whether Instagram's share activity resolves.
 */
package com.zallelia;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.FollowTopicFragment;
import com.zallelia.fragment.FollowUserFragment;
import com.zallelia.fragment.ImportInstagramFragment;
import com.zallelia.fragment.ImportSocialFragment;
import com.zallelia.fragment.ImportTikTokFragment;
import com.zallelia.fragment.ProfileFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImportTest extends AppTest {

    /** Profile tab, then the grid header's Instagram or TikTok import. */
    private static <F extends ImportInstagramFragment> RecyclerView importFromProfile(HomeActivity home, int button, Class<F> type) {
        home.findViewById(R.id.navigation_profile).performClick();
        RecyclerView grid = waitForTop(home, ProfileFragment.class).getView().findViewById(R.id.imagesList);
        // Position 0 of the profile grid is the header row that carries both import buttons, so it
        // must be bound before its button can be tapped.
        waitFor("import header", () -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(button).performClick();
        return mediaList(waitForTop(home, type));
    }

    private static RecyclerView mediaList(ImportInstagramFragment screen) {
        RecyclerView list = screen.getView().findViewById(R.id.import_list);
        // Waits until the media are loaded and the first row is bound, so tick can reach positions
        // from 0 onward.
        waitFor("media list", () -> list.getAdapter().getItemCount() > 0 && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    private static void tick(RecyclerView list, int position) {
        // Tapping a row's post view toggles its selection: a second tap on the same row unticks
        // it.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.post).performClick();
    }

    /** alice's posts on the server, newest first. */
    private JsonArray posts() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/zallelia/user/1").openConnection();
        // The route is read with an Authorization header set directly, outside the app's Retrofit
        // client.
        c.setRequestProperty("Authorization", "1");
        try (InputStream in = c.getInputStream()) {
            // Posts are read from the response object's "flatlays" array.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("flatlays");
        }
    }

    private static int status(String url) throws Exception {
        // Only the HTTP status is read, to check that a stored image URL is served.
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    @Test
    public void importTickedInstagramPostsFromProfile() throws Exception {
        HomeActivity home = home();
        RecyclerView list = importFromProfile(home, R.id.import_instagram, ImportInstagramFragment.class);
        // The Instagram fixture offers six media.
        assertEquals(6, list.getAdapter().getItemCount());
        View importButton = top(home).getView().findViewById(R.id.import_button);
        importButton.performClick();
        // Tapping Import with nothing ticked shows the no-selection alert and stays on the screen.
        assertEquals(home.getString(R.string.alert_no_image_selected), toast());

        tick(list, 0);
        tick(list, 1);
        tick(list, 2);
        // Row 1 is tapped twice and ends unticked, leaving rows 0 and 2, hence two imported posts.
        tick(list, 1);
        importButton.performClick();
        waitForTop(home, ProfileFragment.class);
        assertTrue(toasted("2 posts imported"));
        JsonArray posts = posts();
        // A set is compared because the two newest posts may come back in either order.
        Set<String> captions = new HashSet<>();
        for (int i = 0; i < 2; i++) {
            captions.add(posts.get(i).getAsJsonObject().get("description").getAsString());
            assertEquals(200, status(posts.get(i).getAsJsonObject().get("zalleliaImage").getAsString()));
        }
        assertEquals(Set.of("Beach day", "Linen season"), captions);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aRecycledRowShowsItsOwnPostsTick() throws Exception {
        HomeActivity home = home();
        RecyclerView list = importFromProfile(home, R.id.import_instagram, ImportInstagramFragment.class);
        tick(list, 0);
        // The ticked row's holder, bound to another post as a recycled row is, shows it unticked; a tap ticks it.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).bindViewHolder(row, 3);
        // The tick mark follows the post, not the holder, so post 3 shows unticked here.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.select).getVisibility());
        row.itemView.findViewById(R.id.post).performClick();
        top(home).getView().findViewById(R.id.import_button).performClick();
        waitForTop(home, ProfileFragment.class);
        // Post 0 stays ticked from before and post 3 is ticked by the tap, so two posts are
        // imported.
        assertTrue(toasted("2 posts imported"));
    }

    @Test
    public void importTikTokPostFromProfile() throws Exception {
        HomeActivity home = home();
        RecyclerView list = importFromProfile(home, R.id.import_tiktok, ImportTikTokFragment.class);
        assertEquals("TikTok", ((TextView) top(home).getView().findViewById(R.id.title)).getText().toString());
        // The TikTok fixture offers four media; the imported one must become the newest post, at
        // index 0.
        assertEquals(4, list.getAdapter().getItemCount());
        tick(list, 0);
        top(home).getView().findViewById(R.id.import_button).performClick();
        waitForTop(home, ProfileFragment.class);
        assertEquals("Outfit transition", posts().get(0).getAsJsonObject().get("description").getAsString());
    }

    @Test
    public void onboardingEndsWithImportOrSkip() throws Exception {
        signIn("alice@example.com", "secret123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("newuser", true)).setup().get();
        View topics = waitForTop(home, FollowTopicFragment.class).getView();
        topics.findViewById(R.id.next).performClick();
        waitForTop(home, FollowUserFragment.class).getView().findViewById(R.id.next).performClick();
        View last = waitForTop(home, ImportSocialFragment.class).getView();

        last.findViewById(R.id.import_instagram).performClick();
        ImportInstagramFragment instagram = waitForTop(home, ImportInstagramFragment.class);
        assertEquals(6, mediaList(instagram).getAdapter().getItemCount());
        // Back from the import screen returns to the onboarding choice, whose view is still usable
        // for the Skip tap.
        instagram.getView().findViewById(R.id.backIcon).performClick();
        waitForTop(home, ImportSocialFragment.class);
        last.findViewById(R.id.skip).performClick();
        waitForTop(home, DiscoverFragment.class);
    }

    @Test
    public void sharePostToInstagram() throws Exception {
        HomeActivity home = home();
        RecyclerView feed = waitForTop(home, DiscoverFragment.class).getView().findViewById(R.id.zalleliaListInitialRecyclerView);
        waitFor("a post", () -> feed.findViewHolderForAdapterPosition(0) != null);
        shareToInstagram(home, feed);
        // With no activity resolving Instagram's share intent, the app reports it as not
        // installed.
        waitFor("no Instagram here", () -> toasted("Instagram is not installed"));

        ResolveInfo instagram = new ResolveInfo();
        instagram.activityInfo = new ActivityInfo();
        instagram.activityInfo.packageName = "com.instagram.android";
        instagram.activityInfo.name = "com.instagram.share.ShareHandlerActivity";
        // Registers an activity for an image SEND intent aimed at Instagram's package, so the
        // second share finds a target.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("image/*").setPackage("com.instagram.android"), instagram);
        shareToInstagram(home, feed);
        waitFor("Instagram's share screen", () -> shadowOf(home).peekNextStartedActivity() != null);
        Intent shared = shadowOf(home).getNextStartedActivity();
        assertEquals("com.instagram.android", shared.getPackage());
        // The shared stream must be a written, non-empty image file.
        assertTrue(new File(((Uri) shared.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length() > 0);
    }

    private static void shareToInstagram(HomeActivity home, RecyclerView feed) {
        feed.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.share).performClick();
        // Sharing opens a dialog sheet; the latest dialog is taken once it is showing.
        waitFor("share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        View item = findText(sheet.getWindow().getDecorView(), home.getString(R.string.action_share_insta));
        // The matching view is the label text; the loop climbs to the nearest ancestor that has a
        // click listener, since that is the view whose click runs the share.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }
}
