/*
 * Drives the chat screens of the home activity under Robolectric against a local test server,
 * playing both sides of a chat: the signed-in creator through the views, and a brand through raw
 * HTTP calls to the server's chat routes. Tests reach the conversation list through Discover's
 * drawer, and a conversation through the list's single row or a notification intent. They then
 * post or read messages over HTTP and wait for the views and the server's unread counts to agree.
 * The before-method's extra connect has to run ahead of each test's own sign-in.
 */
package com.zallelia;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonParser;
import com.sendbird.android.SendBird;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.ChatFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.MessageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChatTest extends AppTest {

    /**
     * URL of the channel that the list's one row opens. Both the HTTP message routes and the
     * assertions on that row use it.
     */
    private static final String NORTH = "sendbird_group_channel_north_alice";

    /**
     * The SendBird stand-in keeps its connected user, its channel handlers and its polling thread across tests. A
     * handler left by an earlier test's screen still reloads that screen (and marks its channel read) when news
     * arrives. Connecting someone else first makes the sign-in's own connect take news from now on, so the fresh
     * server's seed messages are not news.
     */
    @Before
    public void connectSomeoneElse() {
        // This is a one-element array because the lambda may only capture effectively final
        // locals. The callback sets done whether or not it gets an error, so a failed connect does
        // not stall the setup.
        boolean[] done = {false};
        SendBird.connect("creator__nobody", (user, e) -> done[0] = true);
        waitFor("the chat connect", () -> done[0]);
    }

    /** A plain call to the chat routes of the stand-in server, as the other party (a brand) makes them. */
    private String http(String method, String path, String json) throws Exception {
        // The path is joined to the server's base URL after a slash, so callers pass it without a
        // leading one; for example, chat/channels becomes the base followed by /chat/channels.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setRequestMethod(method);
        // GET calls pass null and send no body. Output and the JSON content type are set only when
        // a body is written.
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Reading the input stream completes the request. HttpURLConnection throws an IOException
        // here for an error status, so a refused call fails the test rather than returning an
        // error body.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Discover's drawer → Messages. */
    private static RecyclerView openChats(HomeActivity home) {
        // The drawer belongs to Discover, so this first waits for Discover to be on top. The
        // Messages item is clicked right after the drawer button.
        View discover = waitForTop(home, DiscoverFragment.class).getView();
        discover.findViewById(R.id.drawerBtn).performClick();
        discover.findViewById(R.id.message).performClick();
        return waitForTop(home, ChatFragment.class).getView().findViewById(R.id.chats);
    }

    /**
     * Reads a row's label as a String so it can be compared with equals or matches.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls the conversation to its end, as the user does, and looks for the last message. */
    private static boolean showsLast(HomeActivity home, RecyclerView messages, String text, int count) {
        // The count is checked first: three loaded messages plus the new one gives 4, and only
        // then is position count - 1, here 3, scrolled to.
        if (messages.getAdapter().getItemCount() != count) return false;
        // RecyclerView lays out only rows in view, so the last message may have no view until it
        // is scrolled into place.
        messages.scrollToPosition(count - 1);
        return shows(home, text);
    }

    private static RecyclerView openNorth(HomeActivity home) {
        RecyclerView chats = openChats(home);
        // Waiting for exactly one row makes the click land on the NORTH channel.
        waitFor("the channel", () -> chats.getChildCount() == 1);
        chats.getChildAt(0).performClick();
        RecyclerView messages = waitForTop(home, MessageFragment.class).getView().findViewById(R.id.messages);
        // getAdapter is null-checked because the adapter may still be unset when the fragment
        // first shows.
        waitFor("the messages", () -> messages.getAdapter() != null && messages.getAdapter().getItemCount() == 3);
        return messages;
    }

    @Test
    public void chatListShowsTheChannelsOfTheSignedInUser() throws Exception {
        HomeActivity home = home();
        RecyclerView chats = openChats(home);
        waitFor("the channel", () -> chats.getChildCount() == 1);
        View row = chats.getChildAt(0);
        assertEquals("North Thread", text(row, R.id.groupname));
        assertEquals("We'll send the campaign brief this week.", text(row, R.id.message));
        // The time is relative to now, so either form passes, for example Just Now or 12 secs ago.
        assertTrue(text(row, R.id.time).matches("Just Now|\\d+ secs ago"));
        assertEquals("1", text(row, R.id.unread));
        // The badge must be visible, not just filled in with the count.
        assertTrue(row.findViewById(R.id.unread).isShown());
        ImageView picture = row.findViewById(R.id.image);
        // Picasso hands pictures over in 200 ms batches, on Robolectric's clock.
        waitFor("the brand's picture", () -> {
            // Each poll advances the paused main looper by 200 ms. It then checks for a decoded
            // bitmap 64 pixels wide, not merely any drawable.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 64;
        });
    }

    @Test
    public void emptyChatList() throws Exception {
        // This account's chat list should be empty. It is signed in directly instead of through
        // home().
        signIn("ben@example.com", "secret123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        RecyclerView chats = openChats(home);
        // Zero rows is also the state before the query answers, so the test lets two seconds of
        // wall-clock time pass before checking.
        long end = System.currentTimeMillis() + 2000;
        waitFor("the query", () -> System.currentTimeMillis() > end);
        assertEquals(0, chats.getChildCount());
        // An empty result must not raise any toast.
        assertNull(toast());
    }

    @Test
    public void readAConversationAndReceiveANewMessage() throws Exception {
        HomeActivity home = home();
        RecyclerView messages = openNorth(home);
        assertTrue(shows(home, "Hi Alice! We loved your summer looks."));
        assertTrue(shows(home, "Thank you! Happy to hear more."));
        assertEquals("North Thread", ((TextView) top(home).getView().findViewById(R.id.username)).getText().toString());
        // Opening the conversation should mark it read on the server, so the channel list is
        // polled until it reports 0 unread. The lambda cannot throw checked exceptions, so http's
        // are wrapped.
        waitFor("marked as read", () -> {
            try {
                return http("GET", "chat/channels?userId=creator__alice@example.com", null).contains("\"unreadMessageCount\":0");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The brand posts over HTTP, and the open screen is expected to append the post as the
        // fourth message.
        http("POST", "chat/channels/" + NORTH + "/messages", "{\"userId\":\"brand__north-thread\",\"message\":\"Are you free on Friday?\"}");
        waitFor("the new message", () -> showsLast(home, messages, "Are you free on Friday?", 4));
    }

    @Test
    public void sendAMessage() throws Exception {
        HomeActivity home = home();
        RecyclerView messages = openNorth(home);
        EditText input = top(home).getView().findViewById(R.id.editText);
        input.setText("Friday works for me");
        top(home).getView().findViewById(R.id.sendBtn).performClick();

        // Sending must add the message as the fourth row, clear the input and store the message on
        // the server.
        waitFor("the sent message", () -> showsLast(home, messages, "Friday works for me", 4));
        assertEquals("", input.getText().toString());
        assertTrue(http("GET", "chat/channels/" + NORTH + "/messages", null).contains("\"message\":\"Friday works for me\""));

        // Back on the list, the channel's row should show the sent text as its latest message.
        home.onBackPressed();
        RecyclerView chats = waitForTop(home, ChatFragment.class).getView().findViewById(R.id.chats);
        waitFor("the list", () -> chats.getChildCount() == 1 && text(chats.getChildAt(0), R.id.message).equals("Friday works for me"));
    }

    @Test
    public void pushOpensTheConversation() throws Exception {
        // Creates a second channel from the brand's side with an empty cover and reads its url
        // field from the JSON answer.
        String channel = http("POST", "chat/channels", "{\"inviterId\":\"brand__lumen-labs\",\"name\":\"Lumen Labs\","
                + "\"coverUrl\":\"\",\"memberIds\":[\"creator__alice@example.com\"]}");
        String url = JsonParser.parseString(channel).getAsJsonObject().get("url").getAsString();
        http("POST", "chat/channels/" + url + "/messages", "{\"userId\":\"brand__lumen-labs\",\"message\":\"Welcome aboard!\"}");

        signIn("alice@example.com", "secret123");
        // The extras mimic a tapped push notification carrying the channel url. The activity
        // should open straight to that conversation, titled with the channel's name.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent().putExtra("notification", "sendbird").putExtra("channel_url", url)).setup().get();
        View conversation = waitForTop(home, MessageFragment.class).getView();
        waitFor("the message", () -> shows(home, "Welcome aboard!"));
        assertEquals("Lumen Labs", ((TextView) conversation.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void emptyChannelsAndTheUnreadBadgeOnAReusedRow() throws Exception {
        // Ten brands without a cover open a channel without writing: newer than North, so listed above it.
        for (int i = 0; i < 10; i++) {
            // Each inviter id and name carries its index, so Brand 9, created last, is the newest.
            http("POST", "chat/channels", "{\"inviterId\":\"brand__b" + i + "\",\"name\":\"Brand " + i + "\",\"coverUrl\":\"\",\"memberIds\":[\"creator__alice@example.com\"]}");
        }
        HomeActivity home = home();
        RecyclerView chats = openChats(home);
        // The adapter count is checked rather than the child count, since only rows in view have
        // views. Eleven is the ten new channels plus NORTH.
        waitFor("the channels", () -> chats.getAdapter() != null && chats.getAdapter().getItemCount() == 11);
        assertEquals("Brand 9", text(chats.getChildAt(0), R.id.groupname));
        // A channel with no message shows an empty preview and a hidden badge.
        assertEquals("", text(chats.getChildAt(0), R.id.message));
        assertFalse(chats.getChildAt(0).findViewById(R.id.unread).isShown());
        // The user drags the list up: North's row reuses the view of a channel without unread messages.
        waitFor("North's row", () -> {
            // Scrolls 100 pixels per poll until position 10, the NORTH row, has a bound holder.
            // Because that view is recycled from a row with a hidden badge, the badge must be
            // shown again on bind.
            chats.scrollBy(0, 100);
            return chats.findViewHolderForAdapterPosition(10) != null;
        });
        View north = chats.findViewHolderForAdapterPosition(10).itemView;
        assertEquals("North Thread", text(north, R.id.groupname));
        assertTrue(north.findViewById(R.id.unread).isShown());
    }

    @Test
    public void aClosedConversationLeavesNewsUnread() throws Exception {
        HomeActivity home = home();
        openNorth(home);
        // Leaving the conversation means its screen should stop marking new messages as read.
        home.onBackPressed();
        RecyclerView chats = waitForTop(home, ChatFragment.class).getView().findViewById(R.id.chats);
        http("POST", "chat/channels/" + NORTH + "/messages", "{\"userId\":\"brand__north-thread\",\"message\":\"Are you free on Friday?\"}");
        waitFor("the news in the list", () -> chats.getChildCount() == 1 && text(chats.getChildAt(0), R.id.message).equals("Are you free on Friday?"));
        // The two seconds give a closed screen's handler time to mark the channel read, if it
        // still did. The unread count must still be 1 afterwards.
        long end = System.currentTimeMillis() + 2000;
        waitFor("the closed screen's time to answer", () -> System.currentTimeMillis() > end);
        assertTrue(http("GET", "chat/channels?userId=creator__alice@example.com", null).contains("\"unreadMessageCount\":1"));
    }

    @Test
    public void aConversationComesBackWhenTheScreenIsRecreated() throws Exception {
        signIn("alice@example.com", "secret123");
        // The controller is kept so the same activity can be recreated, as on a configuration
        // change.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        openNorth(controller.get());
        controller.recreate();
        // After recreate, controller.get() returns the new activity. Its fragments are searched
        // for a MessageFragment whose list again holds the 3 messages.
        waitFor("the messages again", () -> controller.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof MessageFragment
                && ((RecyclerView) f.getView().findViewById(R.id.messages)).getAdapter() != null
                && ((RecyclerView) f.getView().findViewById(R.id.messages)).getAdapter().getItemCount() == 3));
    }
}
