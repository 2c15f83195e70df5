/*
 * Drives a signed-in HomeActivity through the post screens and checks both the screen and, over
 * plain HTTP, what the inherited server then holds. Most tests open a post from Discover's top
 * list with open, which clicks a row's image and waits for ZalleliaDetailFragment. row supplies
 * every list item, waiting until the asked position is bound. Each action is checked twice: on
 * screen through waitFor conditions, and on the server through call and post. Several tests stop
 * the server partway through to check that a failure shows an error toast and leaves the control
 * usable for another tap.
 */
package com.zallelia;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.FeedFragment;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.UploadFragment;
import com.zallelia.fragment.ZalleliaDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostTest extends AppTest {

    /** Row i of a list once the list holds it. */
    static View row(View root, int listId, int i) {
        RecyclerView list = root.findViewById(listId);
        // All three parts must hold, checked in this order: an adapter, at least i + 1 items, and
        // a bound view holder, since an item can exist in the adapter before it is laid out. The
        // return repeats the lookup because the condition yields only a boolean.
        waitFor("row " + i, () -> list.getAdapter() != null && list.getAdapter().getItemCount() > i
                && list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    static String text(View root, int id) {
        // The cast fails with ClassCastException if the id belongs to a view that is not a
        // TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A plain call to the stand-in server as alice (user id 1); null on an HTTP error. */
    static JsonObject call(String method, String url, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setRequestMethod(method);
            // The header value is the plain user id, not a token from UserPreference as
            // ProductTest.held uses.
            c.setRequestProperty("Authorization", "1");
            // A body is sent only for non-null json; GET calls pass null and open no output
            // stream.
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Error statuses are not read, because getInputStream throws on them; post turns this
            // null into "no such post", which the delete tests wait for.
            if (c.getResponseCode() >= 400) return null;
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (java.io.IOException e) {
            // A refused connection, as after server.stop(), becomes an unchecked exception, so the
            // lambdas passed to waitFor can call this without a throws clause.
            throw new RuntimeException(e);
        }
    }

    JsonObject post(String id) {
        JsonObject o = call("GET", server.url() + "/zallelia/detail/" + id, null);
        // The detail answer wraps the post as the first element of its flatlays array.
        return o == null ? null : o.getAsJsonArray("flatlays").get(0).getAsJsonObject();
    }

    /** The centre pixel of a picture. */
    static int centre(Bitmap b) {
        // Integer division rounds down, so a 100x60 bitmap is read at (50, 30).
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** The centre pixel of the picture the stand-in server serves at url. */
    static int served(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // decodeStream returns null for data it cannot decode, and centre then throws
            // NullPointerException.
            return centre(BitmapFactory.decodeStream(in));
        }
    }

    static void waitForPicture(ImageView view, int colour) {
        waitFor("picture", () -> {
            Drawable d = view.getDrawable();
            // A placeholder, or a drawable that is not a BitmapDrawable, keeps the condition false
            // until the loaded picture is shown.
            return d instanceof BitmapDrawable && centre(((BitmapDrawable) d).getBitmap()) == colour;
        });
    }

    /** Opens post i of Discover's top list (0: alice's 101 with a tagged collection, 1: her 102 with a link). */
    static ZalleliaDetailFragment open(HomeActivity home, int i) {
        // Waits for Discover on top before clicking, and for the detail on top after, so the
        // returned fragment already has its view.
        DiscoverFragment discover = waitForTop(home, DiscoverFragment.class);
        row(discover.getView(), R.id.zalleliaListInitialRecyclerView, i).findViewById(R.id.zalleliaImage).performClick();
        return waitForTop(home, ZalleliaDetailFragment.class);
    }

    static void button(int which) {
        // Idling first lets a pending show run before the latest dialog is read. Idling after runs
        // the work the click posts before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Picks item i of the open share sheet. */
    static void share(HomeActivity home, int i) {
        // The sheet is looked up by its fragment tag each time, so a sheet re-added after a
        // rotation is found as well.
        waitFor("share sheet", () -> home.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetFragment") != null);
        Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetFragment");
        row(sheet.getView(), R.id.socialItemRecyclerView, i).performClick();
    }

    @Test
    public void openPostShowsItsDetail() throws Exception {
        HomeActivity home = home();
        View v = open(home, 0).getView();
        waitFor("comments", () -> "No comments yet".equals(text(v, R.id.commentText)));
        assertEquals("Linen for the heat #summer #ootd", text(v, R.id.description));
        // The expected colour comes from the picture the server actually serves, so the check does
        // not depend on the image file's contents.
        waitForPicture(v.findViewById(R.id.zalleliaImage), served(server.url() + "/media/post-101.jpg"));
        assertEquals("2", text(v, R.id.likeCount));
        assertEquals("Linen Camp Shirt", text(row(v, R.id.productsLayout, 0), R.id.name));
        // These row calls are there only for their wait: the test fails if either list never shows
        // a first row.
        row(v, R.id.zalleliaList, 0);
        row(v, R.id.peopleList, 0);
    }

    @Test
    public void likeInFeedThenUnlikeInDetail() throws Exception {
        HomeActivity home = home();
        View feedRow = row(waitForTop(home, DiscoverFragment.class).getView(), R.id.zalleliaListInitialRecyclerView, 0);
        feedRow.findViewById(R.id.like_heart).performClick();
        // The feed shows the count with a "Votes" suffix while the detail shows the bare number;
        // one like moves 2 to 3 on both the feed and the server.
        waitFor("liked", () -> "3 Votes".equals(text(feedRow, R.id.likeCount)));
        assertEquals("3", post("101").get("likeCount").getAsString());

        View v = open(home, 0).getView();
        waitFor("detail", () -> "3".equals(text(v, R.id.likeCount)));
        v.findViewById(R.id.likeImage).performClick();
        // The server is polled rather than the view, because the view can change before the
        // request lands.
        waitFor("unliked on the server", () -> "2".equals(post("101").get("likeCount").getAsString()));
        assertEquals("2", text(v, R.id.likeCount));

        // A like that fails in the feed leaves the heart for another tap.
        home.onBackPressed();
        View again = row(waitForTop(home, DiscoverFragment.class).getView(), R.id.zalleliaListInitialRecyclerView, 0);
        // Stopping the server before the tap makes this like request fail.
        server.stop();
        again.findViewById(R.id.like_heart).performClick();
        waitFor("heart back", () -> again.findViewById(R.id.like_heart).isEnabled() && toasted("Something went wrong. Please try again."));
    }

    @Test
    public void addComment() throws Exception {
        HomeActivity home = home();
        View v = open(home, 0).getView();
        // The comment icon opens the box that commentEditText and commentBtn belong to.
        v.findViewById(R.id.commentIcon).performClick();
        ((EditText) v.findViewById(R.id.commentEditText)).setText("Where is the shirt from?");
        v.findViewById(R.id.commentBtn).performClick();
        // The count text goes from "No comments yet" to "1 Comments".
        waitFor("comment shown", () -> "1 Comments".equals(text(v, R.id.commentText)));
        assertTrue(findText(v.findViewById(R.id.commentList), "Where is the shirt from?") != null);
        assertEquals("Where is the shirt from?", call("GET", server.url() + "/zallelia/comments/101", null)
                .getAsJsonArray("comments").get(0).getAsJsonObject().get("comment").getAsString());
    }

    @Test
    public void commentIsPostedOnlyByItsButton() throws Exception {
        // Ten comments are stored over HTTP before the activity starts, so the detail's first load
        // already shows "10 Comments".
        for (int i = 0; i < 10; i++) {
            call("POST", server.url() + "/zallelia/comment", "{\"zalleliaId\":\"101\",\"comment\":\"Love it\"}");
        }
        HomeActivity home = home();
        View v = open(home, 0).getView();
        v.findViewById(R.id.commentIcon).performClick();
        waitFor("comments", () -> "10 Comments".equals(text(v, R.id.commentText)));
        EditText box = v.findViewById(R.id.commentEditText);
        box.setText("Where is the shirt from?");
        // Scrolling the comments with text in the box posts nothing.
        v.findViewById(R.id.scroll).scrollTo(0, 50);
        v.findViewById(R.id.scroll).scrollTo(0, 100);
        v.findViewById(R.id.commentBtn).performClick();
        waitFor("comment shown", () -> "11 Comments".equals(text(v, R.id.commentText)));
        assertEquals(11, call("GET", server.url() + "/zallelia/comments/101", null).getAsJsonArray("comments").size());

        // While the server holds the reload after a post, no commenter of the emptied list is left to tap.
        box.setText("And the shorts?");
        v.findViewById(R.id.commentBtn).performClick();
        // Polls the server up to 1000 times, 20 ms apart (about 20 seconds), until the second post
        // is stored as comment 12, so the lock below is taken only after that post has landed.
        for (int i = 0; i < 1000 && call("GET", server.url() + "/zallelia/comments/101", null).getAsJsonArray("comments").size() < 12; i++) {
            Thread.sleep(20);
        }
        // The server's store object is read by reflection and used as a monitor; both checks run
        // while the test thread holds it.
        synchronized (ReflectionHelpers.getField(server, "store")) {
            waitFor("posted", () -> box.getText().length() == 0);
            assertEquals(0, ((ViewGroup) v.findViewById(R.id.commentList)).getChildCount());
        }

        // A post that fails leaves the text and the button for another tap.
        waitFor("comments reloaded", () -> "12 Comments".equals(text(v, R.id.commentText)));
        server.stop();
        box.setText("Anyone?");
        v.findViewById(R.id.commentBtn).performClick();
        // The toast alone is not enough: the button must also be enabled again.
        waitFor("error", () -> toasted("Something went wrong. Please try again.") && v.findViewById(R.id.commentBtn).isEnabled());
        assertEquals("Anyone?", box.getText().toString());
    }

    @Test
    public void deleteOwnComment() throws Exception {
        // The comment is posted through call, so it belongs to user 1, whose Authorization value
        // call sends.
        call("POST", server.url() + "/zallelia/comment", "{\"zalleliaId\":\"101\",\"comment\":\"Typo\"}");
        HomeActivity home = home();
        View v = open(home, 0).getView();
        waitFor("comment", () -> "1 Comments".equals(text(v, R.id.commentText)));
        v.findViewById(R.id.commentIcon).performClick();
        View delete = v.findViewById(R.id.deleteComment);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // This confirmation is answered through the yes_text view inside the latest dialog rather
        // than through button.
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        waitFor("comment gone", () -> "No comments yet".equals(text(v, R.id.commentText)));
        assertEquals(0, call("GET", server.url() + "/zallelia/comments/101", null).getAsJsonArray("comments").size());
    }

    /** Another user's post (ben's, from Discover's who-to-follow strip) and another user's comment offer no delete. */
    @Test
    public void othersPostAndCommentOfferNoDelete() throws Exception {
        HomeActivity home = home();
        View ben = row(waitForTop(home, DiscoverFragment.class).getView(), R.id.peopleList, 0);
        // Index 1 of the first people row's strip is the post opened here.
        row(ben, R.id.rec_view, 1).findViewById(R.id.image).performClick();
        View v = waitForTop(home, ZalleliaDetailFragment.class).getView();
        waitFor("comment", () -> "1 Comments".equals(text(v, R.id.commentText)));
        assertEquals("New desk setup is done #desk #wfh", text(v, R.id.description));
        assertEquals(View.GONE, v.findViewById(R.id.delete).getVisibility());
        assertEquals(View.GONE, v.findViewById(R.id.deleteComment).getVisibility());
        // The comment row is taken as the parent of layoutComment, and the long click goes to that
        // row.
        View comment = (View) v.findViewById(R.id.layoutComment).getParent();
        comment.performLongClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // A null latest dialog means that nothing in this test, the long click included, showed a
        // dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void openTaggedProduct() throws Exception {
        HomeActivity home = home();
        View v = open(home, 0).getView();
        row(v, R.id.productsLayout, 0).performClick();
        ProductFragment product = waitForTop(home, ProductFragment.class);
        // The page receives the product through its arguments under "productId".
        assertEquals("nt-linen-camp-shirt", product.getArguments().getString("productId"));
        waitFor("product name", () -> shows(home, "Linen Camp Shirt"));
    }

    @Test
    public void openExternalLink() throws Exception {
        HomeActivity home = home();
        View v = open(home, 1).getView();
        // The link button of post 1 only becomes visible once the detail has loaded.
        waitFor("link button", () -> v.findViewById(R.id.externalview).getVisibility() == View.VISIBLE);
        v.findViewById(R.id.externalview).performClick();
        // The click leaves the app with an ACTION_VIEW intent for the post's link instead of
        // opening an in-app screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://north-thread.example/lookbook", intent.getDataString());
    }

    @Test
    public void editOwnPostDescriptionAndTag() throws Exception {
        HomeActivity home = home();
        View v = open(home, 0).getView();
        // In these tests the delete view opens the post's options: the negative button leads to
        // UploadFragment for editing, and the positive one to a delete confirmation.
        v.findViewById(R.id.delete).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        View u = waitForTop(home, UploadFragment.class).getView();
        assertEquals("Linen for the heat #summer #ootd", text(u, R.id.description_text));
        // Picks the second collection row; the check below expects "Desk setup" to become the
        // post's only tag.
        row(u, R.id.collectionRV, 1).performClick();
        ((EditText) u.findViewById(R.id.description_text)).setText("Linen all week #linen");
        u.findViewById(R.id.post).performClick();
        waitForTop(home, ProfileFragment.class);
        // post is fetched twice inside the condition, and both answers must show one tag named
        // "Desk setup".
        waitFor("tag on the server", () -> post("101").getAsJsonArray("collectionTags").size() == 1
                && "Desk setup".equals(post("101").getAsJsonArray("collectionTags").get(0).getAsJsonObject().get("name").getAsString()));
        assertEquals("Linen all week #linen", post("101").get("description").getAsString());
        assertEquals("Post updated successfully", toast());
    }

    @Test
    public void aFailedEditIsShown() throws Exception {
        HomeActivity home = home();
        open(home, 0).getView().findViewById(R.id.delete).performClick();
        button(DialogInterface.BUTTON_NEGATIVE);
        View u = waitForTop(home, UploadFragment.class).getView();
        server.stop();
        u.findViewById(R.id.post).performClick();
        waitFor("the failure shown", () -> toasted(home.getString(R.string.invalid_response)));
        // After the failure the loading indicator must be hidden again, not left spinning.
        assertEquals(View.GONE, u.findViewById(R.id.loading).getVisibility());
    }

    @Test
    public void deleteOwnPost() throws Exception {
        HomeActivity home = home();
        DiscoverFragment before = waitForTop(home, DiscoverFragment.class);
        View v = open(home, 0).getView();
        v.findViewById(R.id.delete).performClick();
        // The first positive press chooses delete in the options dialog; the second confirms it.
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor("post deleted", () -> post("101") == null);
        // The top fragment must be a new DiscoverFragment, not the instance captured before, which
        // shows Discover was rebuilt after the delete.
        waitFor("Discover rebuilt", () -> top(home) instanceof DiscoverFragment && top(home) != before);
        assertTrue(toasted("Deleting Zallelia"));
    }

    @Test
    public void postOptionsAndDeleteConfirmationSurviveRotation() throws Exception {
        signIn("alice@example.com", "secret123");
        // Signing in before the build, and keeping the controller, lets the test recreate the
        // activity between the two dialogs.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        open(home.get(), 0).getView().findViewById(R.id.delete).performClick();
        // Each recreate comes before a press, so the options dialog and then the confirmation must
        // be shown again by the new activity.
        home.recreate();
        button(DialogInterface.BUTTON_POSITIVE);
        home.recreate();
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor("post deleted", () -> post("101") == null);
    }

    @Test
    public void shareToFacebook() throws Exception {
        HomeActivity home = home();
        // A normal permission: a device grants it at install, Robolectric only when asked
        shadowOf(home.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        View v = open(home, 0).getView();
        v.findViewById(R.id.shareMenu).performClick();
        share(home, 0);
        assertEquals("Connecting...", toast());
        // Without the Facebook app the served ShareDialog hands the feed dialog to its own activity
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The share SDK's own activity receives the feed dialog.
        assertEquals("com.facebook.FacebookActivity", intent.getComponent().getClassName());
        // The quote sits in the params bundle inside the METHOD_ARGS extra. It is the post
        // description, a newline, then the share text with the post's link.
        android.os.Bundle params = intent.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals("Linen for the heat #summer #ootd\nCheckout this post on ZALLELIA https://app.example/creator/posts/101", params.getString("quote"));
    }

    @Test
    public void copyPostLinkFromFeed() throws Exception {
        HomeActivity home = home();
        View feedRow = row(waitForTop(home, DiscoverFragment.class).getView(), R.id.zalleliaListInitialRecyclerView, 0);
        feedRow.findViewById(R.id.share).performClick();
        // Sheet item 5 copies the link: it starts a chooser wrapping a plain send intent.
        share(home, 5);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the send intent as EXTRA_INTENT, whose EXTRA_TEXT holds the share
        // text and link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Checkout this post on ZALLELIA https://new.shopfeed.example/creator/posts/101", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteOwnPostOpenedFromATagFeed() throws Exception {
        HomeActivity home = home();
        // Tapping a row's tag opens FeedFragment for that tag, and the post is then opened from
        // that feed.
        row(waitForTop(home, DiscoverFragment.class).getView(), R.id.zalleliaListInitialRecyclerView, 0).findViewById(R.id.tagname).performClick();
        FeedFragment feed = waitForTop(home, FeedFragment.class);
        row(feed.getView(), R.id.zalleliaList, 0).findViewById(R.id.zalleliaImage).performClick();
        View v = waitForTop(home, ZalleliaDetailFragment.class).getView();
        v.findViewById(R.id.delete).performClick();
        button(DialogInterface.BUTTON_POSITIVE);
        button(DialogInterface.BUTTON_POSITIVE);
        waitFor("post deleted", () -> post("101") == null);
        // The top fragment must be the same FeedFragment instance, so the delete returns to the
        // feed the post came from rather than rebuilding Discover.
        waitFor("the feed again", () -> top(home) == feed);
    }

    @Test
    public void shareSheetAfterRotation() throws Exception {
        signIn("alice@example.com", "secret123");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        View feedRow = row(waitForTop(controller.get(), DiscoverFragment.class).getView(), R.id.zalleliaListInitialRecyclerView, 0);
        feedRow.findViewById(R.id.share).performClick();
        waitFor("share sheet", () -> controller.get().getSupportFragmentManager().findFragmentByTag("ShareBottomSheetFragment") != null);
        // recreate replaces the activity; share then looks the sheet up by tag in
        // controller.get(), the new activity.
        controller.recreate();
        share(controller.get(), 5);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(controller.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void shareFromASheetOpenedWhileTheLastOneCloses() throws Exception {
        HomeActivity home = home();
        View row = row(waitForTop(home, DiscoverFragment.class).getView(), R.id.zalleliaListInitialRecyclerView, 0);
        row.findViewById(R.id.share).performClick();
        waitFor("share sheet", () -> home.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetFragment") != null);
        home.getSupportFragmentManager().findFragmentByTag("ShareBottomSheetFragment").getView().findViewById(R.id.close).performClick();
        // The second tap comes right after close, while the first sheet may still be on its way
        // out.
        row.findViewById(R.id.share).performClick();
        // Idling runs both fragment transactions, so share must find and use the newly opened
        // sheet.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        share(home, 5);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
    }
}
