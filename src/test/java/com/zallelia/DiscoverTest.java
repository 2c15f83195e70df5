/*
 * Robolectric tests that drive the home screen's Discover tab and the screens reached from it
 * against a local test server, checking both what the lists show and what the server holds
 * afterwards. The static helpers read RecyclerView adapters, bind rows by scrolling and idling the
 * main looper, fire scroll and paging listeners, and query the server's test routes for follower
 * counts and interests. Each test reaches a fragment through home() or a built HomeActivity, then
 * uses waitFor and waitForTop from AppTest to poll until asynchronous network answers have been
 * applied.
 */
package com.zallelia;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldalix.model.SignupRequest;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.AddressFragment;
import com.zallelia.fragment.CartFragment;
import com.zallelia.fragment.ChatFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.FeedFragment;
import com.zallelia.fragment.FollowTopicFragment;
import com.zallelia.fragment.FollowUserFragment;
import com.zallelia.fragment.FollowersFragment;
import com.zallelia.fragment.ImportSocialFragment;
import com.zallelia.fragment.LatestFragment;
import com.zallelia.fragment.PaymentFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.SearchFragment;
import com.zallelia.fragment.ZalleliaDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import zallelia.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Discover (feed by category, the follow banner, who-to-follow, the drawer), the tag feed, Latest, interests, suggested creators and following. */
public class DiscoverTest extends AppTest {

    /**
     * Number of items the list's adapter reports, or 0 before any adapter is attached, so waitFor
     * conditions can poll a list that is still loading without a null check.
     */
    static int count(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        return rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
    }

    /** The row at a position of a list, scrolled into view. */
    static View row(View root, int id, int position) {
        RecyclerView rv = root.findViewById(id);
        // Scrolling alone does not bind the row: idling the main looper runs the layout pass, and
        // without it findViewHolderForAdapterPosition returns null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Scrolls a NestedScrollView to its end and lets its scroll listeners run. */
    static void scrollToEnd(View root) {
        View nested = root.findViewById(R.id.nested);
        // 1 << 20 is 1048576 pixels, far past any content height, so the view settles at its
        // bottom edge.
        nested.scrollTo(0, 1 << 20);
        // A programmatic scrollTo does not reach the tree observer's listeners here, so the
        // non-public dispatch method is called by reflection to trigger the fragment's load-more
        // check.
        ReflectionHelpers.callInstanceMethod(nested.getViewTreeObserver(), "dispatchOnScrollChanged");
    }

    /** Scrolls a RecyclerView to its last row, which runs its paging listener. */
    static void scrollList(View root, int id) {
        RecyclerView rv = root.findViewById(id);
        // The last index is count - 1, for example 9 for a ten-row page, and reaching it is what
        // the list's paging listener reacts to.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the server now holds for a user (test route). */
    static JsonObject serverUser(Server server, String email) {
        // Reads the server's JSON description of the user named by the email in the query string.
        try (InputStreamReader in = new InputStreamReader(new URL(server.url() + "/test/user?email=" + email).openStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (java.io.IOException e) {
            // Wrapping the checked IOException lets this helper, and followers below, be called
            // inside waitFor lambdas.
            throw new IllegalStateException(e);
        }
    }

    static int followers(Server server, String email) {
        return serverUser(server, email).get("followers").getAsInt();
    }

    /** Taps a row's Follow toggle twice: the server's follower count of that user goes up, then back. */
    static void followThenUnfollow(Server server, View row, String email) {
        TextView follow = row.findViewById(R.id.follow_icon);
        // The count is taken before the first tap so both waits compare against it: with 3
        // followers, the first wait needs 4 and the label "Following", the second needs 3 and
        // "Follow" again.
        int before = followers(server, email);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        waitFor("followed", () -> followers(server, email) == before + 1 && "Following".contentEquals(follow.getText()));
        follow.performClick();
        waitFor("unfollowed", () -> followers(server, email) == before && "Follow".contentEquals(follow.getText()));
    }

    /** Posts n pictures tagged #tag as the signed-in user, as the upload screen sends them. */
    static void upload(Server server, String tag, int n) throws Exception {
        byte[] picture;
        // The picture bytes are fetched from the server's media route once and reused for every
        // upload in the loop.
        try (InputStream in = new URL(server.url() + "/media/post-101.jpg").openStream()) {
            picture = in.readAllBytes();
        }
        for (int i = 0; i < n; i++) {
            // blockingFirst waits for each response, so all n posts exist on the server before the
            // caller goes on; with tag "travel" each caption reads "New in #travel".
            RetrofitUtils.getInstance().create(AllApi.class).addZallelia(
                    MultipartBody.Part.createFormData("image", "new.jpg", RequestBody.create(MediaType.parse("image/jpeg"), picture)),
                    RequestBody.create(MediaType.parse("text/plain"), "New in #" + tag)).blockingFirst();
        }
    }

    static View discover(HomeActivity home) {
        // Both the post list and the category chip list must be non-empty before a test may index
        // into either.
        View v = waitForTop(home, DiscoverFragment.class).getView();
        waitFor("feed", () -> count(v, R.id.zalleliaList) > 0 && count(v, R.id.searchRecyclerView) > 0);
        return v;
    }

    @Test
    public void browseFeedByCategoryAndPage() throws Exception {
        View v = discover(home());
        // Ten category chips are expected, with "All" first, so chip index 1 is Fashion, 2
        // Technology and 3 Fitness in the tests below.
        assertEquals(10, count(v, R.id.searchRecyclerView));
        assertEquals("All", text(row(v, R.id.searchRecyclerView, 0), R.id.chipTextView));
        // The first page of ten posts is split across two lists: two rows in the top list and
        // eight in the main list.
        assertEquals(2, count(v, R.id.zalleliaListInitialRecyclerView));
        assertEquals(8, count(v, R.id.zalleliaList));
        scrollToEnd(v);
        // Scrolling the nested view to its end loads the next page of ten, so the main list grows
        // from 8 to 18.
        waitFor("page 2", () -> count(v, R.id.zalleliaList) == 18);

        row(v, R.id.searchRecyclerView, 1).performClick();
        waitFor("Fashion posts", () -> count(v, R.id.zalleliaList) == 6);
        // The top list still shows two rows after switching category, and every main-list row must
        // carry the chosen category's tag.
        assertEquals(2, count(v, R.id.zalleliaListInitialRecyclerView));
        for (int i = 0; i < 6; i++) {
            assertEquals("Fashion", text(row(v, R.id.zalleliaList, i), R.id.tagname));
        }
    }

    @Test
    public void categoryShowsItsOwnPostsOnly() throws Exception {
        // chloe deletes one of the three Fitness posts: the two left both go to the top list.
        signIn("chloe@example.com", "secret123");
        RetrofitUtils.getInstance().create(AllApi.class).deleteZalleliaCall(
                RequestBody.create(MediaType.parse("application/json"), "{\"zallelia_Id\":\"116\"}")).execute();
        View v = discover(home());
        View fashion = row(v, R.id.searchRecyclerView, 1);
        View fitness = row(v, R.id.searchRecyclerView, 3);
        fashion.performClick();
        // Fashion's answer arrives meanwhile; the looper runs it only after the Fitness tap.
        Thread.sleep(1000);
        fitness.performClick();
        waitFor("Fitness posts", () -> count(v, R.id.zalleliaListInitialRecyclerView) == 2);
        // Zero main-list rows show that the late Fashion answer was discarded; had it been
        // applied, Fashion rows would fill the list.
        assertEquals(0, count(v, R.id.zalleliaList));
        for (int i = 0; i < 2; i++) {
            assertEquals("Fitness", text(row(v, R.id.zalleliaListInitialRecyclerView, i), R.id.tagname));
        }
    }

    @Test
    public void followCategoryFromBanner() throws Exception {
        View v = discover(home());
        View banner = v.findViewById(R.id.layout_following_tag);
        row(v, R.id.searchRecyclerView, 1).performClick();
        waitFor("Fashion posts", () -> count(v, R.id.zalleliaList) == 6);
        // The banner stays hidden for a category the user already follows.
        assertFalse("alice already follows Fashion", banner.isShown());

        row(v, R.id.searchRecyclerView, 2).performClick();
        waitFor("banner", banner::isShown);
        assertEquals("Interested in #Technology", ((TextView) v.findViewById(R.id.category_to_follow)).getText().toString());
        v.findViewById(R.id.action_following).performClick();
        waitFor("banner hidden", () -> !banner.isShown());
        // The followed category is appended at the end of the stored interests list.
        assertEquals("[fashion, beauty, travel, technology]", serverUser(server, "alice@example.com").get("interests").getAsString());
    }

    @Test
    public void whoToFollowStripOpensAndFollows() throws Exception {
        HomeActivity home = home();
        View v = discover(home);
        waitFor("people", () -> count(v, R.id.peopleList) == 10);
        // Row 3 of the ten suggested people; the same row view is reused after navigating away and
        // back.
        View emma = row(v, R.id.peopleList, 3);
        assertEquals("emma.eats", text(emma, R.id.name_text));
        followThenUnfollow(server, emma, "emma@example.com");

        emma.findViewById(R.id.name_text).performClick();
        waitForTop(home, ProfileFragment.class);
        home.onBackPressed();
        waitForTop(home, DiscoverFragment.class);
        ((RecyclerView) emma.findViewById(R.id.rec_view)).getChildAt(0).findViewById(R.id.image).performClick();
        waitForTop(home, ZalleliaDetailFragment.class);
    }

    @Test
    public void drawerShortcutsOpenTheirScreens() throws Exception {
        HomeActivity home = home();
        View v = discover(home);
        // ids and screens are parallel arrays of eight entries: the drawer item at index i must
        // open the fragment type at index i, and both the name and the picture lead to the
        // profile.
        int[] ids = {R.id.fullname, R.id.profile_pic, R.id.message, R.id.achi, R.id.payment, R.id.address, R.id.friends, R.id.search};
        Class<?>[] screens = {ProfileFragment.class, ProfileFragment.class, ChatFragment.class, FollowTopicFragment.class,
                PaymentFragment.class, AddressFragment.class, CartFragment.class, SearchFragment.class};
        for (int i = 0; i < ids.length; i++) {
            // The drawer is reopened on every pass because returning with back shows Discover with
            // it closed.
            v.findViewById(R.id.drawerBtn).performClick();
            waitFor("drawer", () -> v.findViewById(R.id.drawer).isShown());
            v.findViewById(ids[i]).performClick();
            // asSubclass turns the Class<?> array element into the Fragment subtype that
            // waitForTop accepts.
            waitForTop(home, screens[i].asSubclass(Fragment.class));
            home.onBackPressed();
            waitForTop(home, DiscoverFragment.class);
        }
    }

    @Test
    public void tagChipOpensTheFeedForTheTag() throws Exception {
        HomeActivity home = home();
        View v = discover(home);
        assertEquals("Travel", text(row(v, R.id.zalleliaList, 0), R.id.tagname));
        row(v, R.id.zalleliaList, 0).findViewById(R.id.tagname).performClick();
        View feed = waitForTop(home, FeedFragment.class).getView();
        // The chip opens the feed of the category it shows: the seven Travel posts, one page.
        waitFor("tag feed", () -> count(feed, R.id.zalleliaList) == 7);
        for (int i = 0; i < 7; i++) {
            assertEquals("Travel", text(row(feed, R.id.zalleliaList, i), R.id.tagname));
        }
    }

    @Test
    public void tagFeedAsksAgainForAFailedPageAndKeepsItsTagWhenRecreated() throws Exception {
        String alice = signIn("alice@example.com", "secret123").getId();
        // Four new Travel posts plus the seven in the fixture make eleven, so at ten per page page
        // 1 holds 10 and page 2 holds 1.
        upload(server, "travel", 4);
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        row(discover(home.get()), R.id.zalleliaList, 0).findViewById(R.id.tagname).performClick();
        View feed = waitForTop(home.get(), FeedFragment.class).getView();
        waitFor("page 1 of 11 Travel posts", () -> count(feed, R.id.zalleliaList) == 10);
        // Page 2 fails once (the server refuses the session), and the next scroll asks for it again.
        RetrofitUtils.setAuthID("expired");
        scrollList(feed, R.id.zalleliaList);
        waitFor("error", () -> toasted("Something went wrong. Please try again."));
        RetrofitUtils.setAuthID(alice);
        // Scrolling back to the top first, so the second scrollList is a fresh arrival at the end
        // that fires the paging listener again.
        row(feed, R.id.zalleliaList, 0);
        scrollList(feed, R.id.zalleliaList);
        waitFor("page 2", () -> count(feed, R.id.zalleliaList) == 11);

        // Rotated: the start puts Discover on top, and back shows the recreated feed of the same tag.
        home.recreate();
        home.get().onBackPressed();
        View again = waitForTop(home.get(), FeedFragment.class).getView();
        // Page 2 may follow at once when all ten rows fit on the screen before their pictures load.
        waitFor("Travel again", () -> count(again, R.id.zalleliaList) == 10 || count(again, R.id.zalleliaList) == 11);
        for (int i = 0; i < 10; i++) {
            assertEquals("Travel", text(row(again, R.id.zalleliaList, i), R.id.tagname));
        }
    }

    @Test
    public void latestFeedPagesAndCategoryCardsOpenTheirPosts() throws Exception {
        HomeActivity home = home();
        discover(home);
        // Nothing a user taps opens Latest: HomeActivity.removeFragmentForDelete re-adds it this way.
        home.addFragment(new LatestFragment());
        View v = waitForTop(home, LatestFragment.class).getView();
        // Pages hold ten posts, so the first page gives 10 rows and the second 20.
        waitFor("latest", () -> count(v, R.id.zalleliaList) == 10);
        scrollList(v, R.id.zalleliaList);
        waitFor("page 2", () -> count(v, R.id.zalleliaList) == 20);
        v.findViewById(R.id.featuredCard6).performClick();
        // featuredCard6 selects Beauty, whose six posts fill the featured list; row 5 is therefore
        // its last row.
        waitFor("Beauty posts", () -> count(v, R.id.featuredPosts) == 6);
        assertTrue(v.findViewById(R.id.slideView).isShown());
        assertEquals("Beauty", text(row(v, R.id.featuredPosts, 5), R.id.tagname));
    }

    @Test
    public void latestListsAskForOnePageAtATime() throws Exception {
        HomeActivity home = home();
        discover(home);
        // Three new Fashion posts make Fashion eleven posts long, one more than a page, so it has
        // a page 2 that the later Fashion checks rely on.
        upload(server, "fashion", 3);
        home.addFragment(new LatestFragment());
        View v = waitForTop(home, LatestFragment.class).getView();
        waitFor("latest", () -> count(v, R.id.zalleliaList) == 10);
        // While the server holds page 2, scrolling up and to the end again asks for no other page.
        synchronized (ReflectionHelpers.getField(server, "store")) {
            scrollList(v, R.id.zalleliaList);
            row(v, R.id.zalleliaList, 0);
            scrollList(v, R.id.zalleliaList);
        }
        // The wait accepts more than 20 so that a duplicate page is not missed by waiting; the
        // pause and idle then let any late second answer land before requiring exactly 20.
        waitFor("page 2", () -> count(v, R.id.zalleliaList) >= 20);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, count(v, R.id.zalleliaList));

        // Beauty ends with an empty page 2; Fashion (11 posts) then pages on all the same.
        v.findViewById(R.id.featuredCard6).performClick();
        waitFor("Beauty posts", () -> count(v, R.id.featuredPosts) == 6);
        // Beauty's page 2 request returns nothing; the Fashion paging below shows that an empty
        // answer does not stop later paging.
        scrollList(v, R.id.featuredPosts);
        v.findViewById(R.id.featuredCard1).performClick();
        waitFor("Fashion posts", () -> count(v, R.id.featuredPosts) == 10);
        scrollList(v, R.id.featuredPosts);
        // Fashion's eleven posts give 10 rows on page 1 and 11 after page 2.
        waitFor("Fashion page 2", () -> count(v, R.id.featuredPosts) == 11);

        // Beauty's answer, arriving after Fashion was tapped, is not shown.
        row(v, R.id.featuredPosts, 0);
        v.findViewById(R.id.featuredCard6).performClick();
        // The pause lets Beauty's answer arrive before Fashion is tapped, so the looper delivers
        // it after the tap.
        Thread.sleep(1000);
        v.findViewById(R.id.featuredCard1).performClick();
        waitFor("Fashion only", () -> count(v, R.id.featuredPosts) == 10);
    }

    /** Waits for the interests and for the suggested creators that Next hands on. */
    static View ready(FollowTopicFragment topics) {
        // Nine interest rows, and ten suggested users in the fragment's private userList field,
        // read by reflection.
        waitFor("interests and suggestions", () -> count(topics.getView(), R.id.recycler_view) == 9
                && ((List<?>) ReflectionHelpers.getField(topics, "userList")).size() == 10);
        return topics.getView();
    }

    @Test
    public void editInterestsFromTheDrawer() throws Exception {
        HomeActivity home = home();
        View v = discover(home);
        v.findViewById(R.id.achi).performClick();
        View topics = ready(waitForTop(home, FollowTopicFragment.class));
        // Waits until the saved interests have been applied to the rows, not merely until the rows
        // exist.
        waitFor("saved interests ticked", () -> row(topics, R.id.recycler_view, 0).findViewById(R.id.tick).isShown());
        String[] names = {"Fashion", "Technology", "Fitness", "Photography", "Sports", "Beauty", "Food", "Occasions", "Travel"};
        for (int i = 0; i < 9; i++) {
            View r = row(topics, R.id.recycler_view, i);
            assertEquals(names[i], text(r, R.id.category));
            // Positions 0, 5 and 8 are Fashion, Beauty and Travel, the ticked set this account
            // starts with.
            assertEquals(i == 0 || i == 5 || i == 8, r.findViewById(R.id.tick).isShown());
        }
        // Tapping Food (6) ticks it and tapping Travel (8) unticks it, so Fashion, Beauty and Food
        // remain, which is the list checked after Next.
        row(topics, R.id.recycler_view, 6).findViewById(R.id.parent).performClick();
        row(topics, R.id.recycler_view, 8).findViewById(R.id.parent).performClick();
        topics.findViewById(R.id.next).performClick();

        View follow = waitForTop(home, FollowUserFragment.class).getView();
        waitFor("suggested", () -> count(follow, R.id.user_result_list) == 10);
        assertEquals("[fashion, beauty, food]", serverUser(server, "alice@example.com").get("interests").getAsString());
        follow.findViewById(R.id.next).performClick();
        waitForTop(home, DiscoverFragment.class);
    }

    @Test
    public void newUserFollowsSuggestedCreatorsThenImports() throws Exception {
        // The account is created with the no-auth client because nobody is signed in yet.
        RetrofitUtils.getNoAuthInstance().create(AllApi.class).signUp(new SignupRequest("nina@example.com", "secret123")).execute();
        signIn("nina@example.com", "secret123");
        // The newuser extra makes the activity start the onboarding flow at the interests screen
        // instead of Discover.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("newuser", true)).setup().get();
        View topics = ready(waitForTop(home, FollowTopicFragment.class));
        topics.findViewById(R.id.next).performClick();

        View v = waitForTop(home, FollowUserFragment.class).getView();
        waitFor("first page", () -> count(v, R.id.user_result_list) == 10);
        scrollList(v, R.id.user_result_list);
        // The second page adds two users, giving 12; index 11 is the last row.
        waitFor("second page", () -> count(v, R.id.user_result_list) == 12);
        View lena = row(v, R.id.user_result_list, 11);
        assertEquals("lena.home", text(lena, R.id.name_text));
        followThenUnfollow(server, lena, "lena@example.com");
        v.findViewById(R.id.next).performClick();
        waitForTop(home, ImportSocialFragment.class);
    }

    /** Next tapped before the suggestions arrived hands on an empty list: the screen fetches them; a rebuilt view keeps them. */
    @Test
    public void suggestedCreatorsFromAnEmptyStart() throws Exception {
        HomeActivity home = home();
        discover(home);
        // An empty list for the constructor stands for Next having been tapped before the
        // suggestions arrived, so the fragment must load its own first page.
        FollowUserFragment follow = new FollowUserFragment(new ArrayList<>(), false);
        home.addFragment(follow);
        View v = waitForTop(home, FollowUserFragment.class).getView();
        waitFor("first page", () -> count(v, R.id.user_result_list) == 10);
        View w = ProfileTest.rebuild(follow);
        // A positive child count means rows were laid out in the rebuilt view, not just counted by
        // the adapter.
        waitFor("kept", () -> count(w, R.id.user_result_list) == 10 && ((RecyclerView) w.findViewById(R.id.user_result_list)).getChildCount() > 0);
    }

    @Test
    public void followAndUnfollowFromFollowersList() throws Exception {
        HomeActivity home = home();
        discover(home).findViewById(R.id.profile_pic).performClick();
        View profile = waitForTop(home, ProfileFragment.class).getView();
        // The profile's follower count, 11, must be loaded before tapping it opens the followers
        // list.
        waitFor("counts", () -> "11".contentEquals(((TextView) profile.findViewById(R.id.follower_count)).getText()));
        profile.findViewById(R.id.follower_count).performClick();
        View v = waitForTop(home, FollowersFragment.class).getView();
        // The followers list shows a first page of ten; row 3 is the same person followed from the
        // Discover strip.
        waitFor("followers", () -> count(v, R.id.recycler_view) == 10);
        View emma = row(v, R.id.recycler_view, 3);
        assertEquals("emma.eats", text(emma, R.id.user_name));
        followThenUnfollow(server, emma, "emma@example.com");
    }
}
