/*
 * Drives campaign browsing, the campaign detail screen and content posting through HomeActivity
 * and its fragments, with the local server answering. openCampaign signs in, sets the approval
 * through the server's test route when given, follows a campaign link and waits until the detail
 * has loaded. addContent and post then walk the camera, crop, filter and upload screens by hand,
 * passing each finished activity's result back to HomeActivity's shadow. http and upload call the
 * server directly with the signed-in access token, so assertions check the server's state and not
 * only the screen.
 */
package com.zallelia;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldalix.bean.Campaign;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.thefinestartist.finestwebview.FinestWebViewActivity;
import com.zallelia.activity.FilterActivity;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CameraFragment;
import com.zallelia.fragment.CampaignDetailFragment;
import com.zallelia.fragment.CampaignFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.UploadFragment;
import com.zallelia.ui.campaign.CampaignListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

import zallelia.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CampaignTest extends AppTest {

    /** A plain call to the stand-in server as the signed-in user. */
    private String http(String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setRequestMethod(method);
        // Sends the stored access token as it is, so a user must already be signed in.
        c.setRequestProperty("Authorization", UserPreference.getInstance().getAccessToken());
        // A POST has its output opened and closed at once, sending an empty body.
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        // getInputStream throws for an error status, so a refused call fails the test here.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Alice signed in (her approval set first when a status is given), HomeActivity opened from the campaign's link. */
    private HomeActivity openCampaign(String id, String status) throws Exception {
        String userID = signIn("alice@example.com", "secret123").getUserID();
        if (status != null) {
            // The approval is set before the link is opened, so the detail shows that state on its
            // first load.
            http("POST", "test/campaign/approve?campaignID=" + id + "&userID=" + userID + "&status=" + status);
        }
        // Cleared because theButtonFollowsTheApproval opens several campaigns in one test, and
        // earlier fragments must not stay on the stack.
        HomeActivity.mFragmentStack.clear();
        openLink("http://app.example/creator/campaigns/" + id);
        // HomeActivity is built from the intent that the link's activity started, so it gets the
        // campaign id from the link.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, started(HomeActivity.class)).setup().get();
        CampaignDetailFragment detail = waitForTop(home, CampaignDetailFragment.class);
        // The budget text is empty until the campaign answer is bound, so a non-empty budget marks
        // the detail as loaded.
        waitFor("the campaign", () -> ((TextView) detail.getView().findViewById(R.id.budget)).length() > 0);
        return home;
    }

    private static TextView apply(HomeActivity home) {
        // Reads from the fragment on top, so the campaign detail must be on top when it is called.
        return top(home).getView().findViewById(R.id.apply);
    }

    private static RecyclerView contents(HomeActivity home) {
        return top(home).getView().findViewById(R.id.contentlist);
    }

    @Test
    public void browseOpenCampaignsPagesAndARowOpensItsPage() throws Exception {
        HomeActivity home = home();
        home.findViewById(R.id.navigation_campaign).performClick();
        CampaignFragment campaigns = waitForTop(home, CampaignFragment.class);
        RecyclerView rows = campaigns.getView().findViewById(R.id.rec_view);
        // The first page fills 10 rows and shows a known campaign title.
        waitFor("the first page", () -> rows.getAdapter().getItemCount() == 10 && shows(home, "Summer linen lookbook"));

        View nested = campaigns.getView().findViewById(R.id.nested);
        // Scrolling far past the end reaches the bottom of the scroll view, which is where the
        // next page is asked for.
        nested.scrollTo(0, 100000);
        // Robolectric draws no frames, so the scroll-changed call a frame would make is made here.
        ReflectionHelpers.callInstanceMethod(nested.getViewTreeObserver(), "dispatchOnScrollChanged");
        // The second page brings the total to 12 rows.
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 12);

        // The tab again keeps the same list.
        home.findViewById(R.id.navigation_campaign).performClick();
        // Tapping the tab that is already shown keeps the same fragment instance rather than
        // building and loading a new one.
        assertSame(campaigns, top(home));

        // A card bound again after a campaign with no description shows its own description.
        List<Campaign> shown = ReflectionHelpers.getField(campaigns, "campaignList");
        // Row 11 gets an empty description; binding the same holder to 11 and then 0 checks that
        // row 0 shows its detail again.
        ReflectionHelpers.setField(shown.get(11), "description", "");
        assertEquals(View.VISIBLE, rebound(rows, 11, 0).findViewById(R.id.detail).getVisibility());

        // Tapping a row opens the campaign's web page with its link as the url extra.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://app.example/creator/campaigns/301", page.getStringExtra("url"));
    }

    /** A new holder of the list bound to each position in turn, as a recycled row is; its view. */
    @SuppressWarnings("unchecked")
    private static View rebound(RecyclerView list, int... positions) {
        // The cast lets a holder be bound to any position; view type 0 is used for every position.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        for (int position : positions) adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void campaignListAsksAgainForAFailedPageAndStopsAtTheEnd() throws Exception {
        HomeActivity home = home();
        // CampaignListFragment is pushed onto HomeActivity here, since no navigation step opens
        // it.
        home.addFragment(new CampaignListFragment());
        View screen = waitForTop(home, CampaignListFragment.class).getView();
        RecyclerView rows = screen.findViewById(R.id.recyclerView);
        View spinner = screen.findViewById(R.id.progressBar);
        waitFor("the first page", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 10);
        // A row bound again after an untitled campaign shows its tag.
        List<Campaign> shown = ReflectionHelpers.getField(rows.getAdapter(), "campaigns");
        // Row 9's title is cleared; binding 9 and then 0 in one holder checks that row 0 shows its
        // tag again.
        ReflectionHelpers.setField(shown.get(9), "title", null);
        assertEquals(View.VISIBLE, rebound(rows, 9, 0).findViewById(R.id.tag_layout).getVisibility());

        // The next page fails offline; the next scroll asks for that page again.
        String url = server.url();
        server.stop();
        rows.scrollBy(0, 100000);
        // The spinner hides once the failed request has been handled.
        waitFor("the failed page", () -> spinner.getVisibility() == View.GONE);
        server = Server.start(Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        // A small scroll fires the scroll listener again, which asks for the page that failed.
        rows.scrollBy(0, -1);
        waitFor("the second page", () -> rows.getAdapter().getItemCount() == 12);
        // An empty page ends the paging: scrolling at the end asks for nothing more.
        rows.scrollBy(0, 100000);
        // The third page comes back empty, after which the spinner hides.
        waitFor("the empty third page", () -> spinner.getVisibility() == View.GONE);
        rows.scrollBy(0, -1);
        // Scrolling at the end again shows no spinner, so no further page is asked for.
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void deepLinkOpensTheCampaign() throws Exception {
        HomeActivity home = openCampaign("302", null);
        // Each field of the campaign's detail, from title and dates to budget and deliverables,
        // must show in its formatted text.
        assertTrue(shows(home, "Desk setup stories"));
        assertTrue(shows(home, "Starts 01 February"));
        assertTrue(shows(home, "Ends 28 February"));
        assertTrue(shows(home, "$400"));
        assertTrue(shows(home, "1 feed post and 2 stories"));
        assertTrue(shows(home, "Apply"));
        ImageView photo = top(home).getView().findViewById(R.id.image);
        // Picasso hands pictures over in 200 ms batches, on Robolectric's clock.
        waitFor("the photo", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Only a BitmapDrawable of the loaded width counts, so a placeholder drawable does not
            // end the wait.
            return photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 64;
        });
    }

    @Test
    public void applyWithAnAddressGoesPending() throws Exception {
        HomeActivity home = openCampaign("301", null);
        apply(home).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView addresses = dialog.findViewById(R.id.addresses);
        // Both counts are needed: the adapter has addresses and rows have been laid out, so the
        // first row's view exists.
        waitFor("the addresses", () -> addresses.getAdapter().getItemCount() > 0 && addresses.getChildCount() > 0);
        // Choosing an address applies to the campaign.
        addresses.getChildAt(0).findViewById(R.id.root).performClick();

        waitFor("Pending", () -> "Pending".contentEquals(apply(home).getText()));
        assertEquals("Applied Successfully", toast());
        // The server's detail for the user now shows the pending status.
        assertTrue(http("GET", "campaign/detail/301").contains("\"collaboratingStatus\":\"pending\""));
    }

    @Test
    public void theAddressListThatFailsToLoadSaysWhy() throws Exception {
        HomeActivity home = openCampaign("303", null);
        // HomeActivity's card customer is made and kept first: its own requests would show their failures.
        String profile = "user/profile/" + UserPreference.getInstance().getUserID();
        waitFor("the card customer", () -> {
            try {
                // http throws checked exceptions, so the call is wrapped to fit in a waitFor
                // condition.
                return http("GET", profile).contains("cus_");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // An access token the server does not accept makes the address request answer
        // Unauthorized.
        RetrofitUtils.setAuthID("signed-out");
        apply(home).performClick();
        waitFor("the server's refusal", () -> toasted("Unauthorized"));
        // With the server stopped, the address request gets no answer and the generic message is
        // shown.
        server.stop();
        apply(home).performClick();
        waitFor("no answer", () -> toasted("Something went wrong. Please try again."));
    }

    @Test
    public void theButtonFollowsTheApproval() throws Exception {
        // none: Apply opens the address dialog
        HomeActivity home = openCampaign("303", null);
        assertEquals("Apply", apply(home).getText().toString());
        apply(home).performClick();
        assertNotNull(ShadowDialog.getLatestDialog());
        // Resetting drops the earlier dialog, so the null check below sees only a dialog opened by
        // the pending button.
        ShadowDialog.reset();

        // pending: the button does nothing
        home = openCampaign("304", "pending");
        assertEquals("Pending", apply(home).getText().toString());
        apply(home).performClick();
        assertNull(ShadowDialog.getLatestDialog());

        // approved, no content yet: Add Content, no content list
        home = openCampaign("305", "approve");
        assertEquals("Add Content", apply(home).getText().toString());
        // With no content yet the content list stays hidden.
        assertEquals(View.GONE, contents(home).getVisibility());
    }

    /** Alice approved for campaign 301 with one content picture on the server; the detail open, showing it. */
    private HomeActivity openWithContent() throws Exception {
        signIn("alice@example.com", "secret123");
        // Approves without a status parameter, leaving the status to the server.
        http("POST", "test/campaign/approve?campaignID=301&userID=" + UserPreference.getInstance().getUserID());
        // The content picture is added over HTTP before the detail opens, so its first load
        // already includes it.
        upload("301");
        HomeActivity home = openCampaign("301", null);
        // The list must be shown and hold exactly one row, the uploaded picture.
        waitFor("the content", () -> contents(home).isShown() && contents(home).getChildCount() == 1);
        return home;
    }

    @Test
    public void approvedCampaignShowsOnesContent() throws Exception {
        assertTrue(shows(openWithContent(), "Your Content"));
    }

    @Test
    public void removeAContentItem() throws Exception {
        HomeActivity home = openWithContent();
        // Kept to tell the old detail from the one shown after removal.
        CampaignDetailFragment before = (CampaignDetailFragment) top(home);

        contents(home).getChildAt(0).findViewById(R.id.remove).performClick();
        // Removal replaces the detail with a new instance, so the wait is for a different
        // CampaignDetailFragment on top.
        waitFor("the detail again", () -> top(home) != before && top(home) instanceof CampaignDetailFragment);
        assertEquals("Content Deleted", toast());
        // The server's content list for this campaign and user is now empty.
        assertTrue(http("GET", "campaign/content/301/" + UserPreference.getInstance().getUserID()).contains("\"campaignContent\":[]"));
    }

    /** Alice approved for campaign 301, its Add Content tapped with the permissions granted: the camera on top. */
    private HomeActivity addContent() throws Exception {
        HomeActivity home = openCampaign("301", "approve");
        // Granted before the tap, so the camera opens without a permission prompt.
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        apply(home).performClick();
        return home;
    }

    @Test
    public void addContentThroughCameraCropFilterAndUpload() throws Exception {
        HomeActivity home = addContent();
        post(home, "My linen look");

        waitFor("the detail with the content", () -> top(home) instanceof CampaignDetailFragment
                && contents(home).isShown() && contents(home).getChildCount() == 1);
        // After the upload the button is still Add Content, so more content can follow.
        assertEquals("Add Content", apply(home).getText().toString());
        assertTrue(http("GET", "campaign/content/301/" + UserPreference.getInstance().getUserID()).contains("campaignContentID"));

        // A post from the Create tab afterwards is a plain post, not campaign content.
        home.findViewById(R.id.navigation_create).performClick();
        post(home, "Just a post");
        // A plain post ends on ProfileFragment and appears in the user's posts on the server.
        waitForTop(home, ProfileFragment.class);
        assertTrue(http("GET", "zallelia/user/" + UserPreference.getInstance().getUserID()).contains("Just a post"));
    }

    @Test
    public void aFailedContentUploadIsShown() throws Exception {
        HomeActivity home = addContent();
        // The server is stopped before posting, so the upload request fails.
        server.stop();
        post(home, "My linen look");
        View loading = top(home).getView().findViewById(R.id.loading);
        // Both the invalid_response toast and a hidden loading view are needed.
        waitFor("the failure shown", () -> toasted(home.getString(R.string.invalid_response)) && loading.getVisibility() == View.GONE);
    }

    /** The camera on top: capture, crop, filter, then the upload screen posts the description. */
    private static void post(HomeActivity home, String description) {
        CameraFragment camera = waitForTop(home, CameraFragment.class);
        camera.getView().findViewById(R.id.capture).performClick();
        // Capture starts the crop screen for a result; the wait polls until it has been asked for.
        waitFor("the crop screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        // The crop screen is built from the requested intent and its button tapped, so it has set
        // its result and finished.
        Activity crop = finish(CropImageActivity.class, shadowOf(home).getNextStartedActivityForResult().intent, R.id.crop_image_button);
        // The crop's own intent is the one requested, so the result reaches HomeActivity as an
        // answer to that request, which then starts the filter screen.
        shadowOf(home).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitFor("the filter screen", () -> shadowOf(home).peekNextStartedActivityForResult() != null);
        Intent filterIntent = shadowOf(home).getNextStartedActivityForResult().intent;
        Activity filter = finish(FilterActivity.class, filterIntent, R.id.filter_next);
        // The filter's result is passed back the same way, which brings UploadFragment on top.
        shadowOf(home).receiveResult(filterIntent, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());

        UploadFragment upload = waitForTop(home, UploadFragment.class);
        ((EditText) upload.getView().findViewById(R.id.description_text)).setText(description);
        // Posting sends the description with the filtered picture.
        upload.getView().findViewById(R.id.post).performClick();
    }

    /** Opens the activity with the intent, taps the button and returns it once it has finished. */
    private static <T extends Activity> T finish(Class<T> type, Intent intent, int button) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activity.findViewById(button).performClick();
        // Checks that the button set the result and finished the activity, so its result code and
        // intent are final.
        assertTrue(activity.isFinishing());
        return activity;
    }

    /** Adds a content picture to the campaign as the signed-in user, through the server's route. */
    private void upload(String campaignID) throws Exception {
        // A hand-built multipart body with one part named "image"; the boundary text must not
        // appear in the content.
        String boundary = "b0undary";
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/campaign/content/" + campaignID).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", UserPreference.getInstance().getAccessToken());
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"image\"; filename=\"c.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        // Four content bytes are enough for the server to store a picture.
        body.write(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The closing boundary ends with "--", which ends the multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toByteArray());
        }
        // The server must accept the picture with 200 before the test goes on.
        assertEquals(200, c.getResponseCode());
    }
}
