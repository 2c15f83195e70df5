/*
 * Exercises the search screen opened from Discover's search button. Each test submits a query with
 * type, which sets the field text and sends an Enter key press, then polls the shared result list
 * with DiscoverTest's count, row and scrollToEnd helpers. tab switches between creators, products
 * and posts by clicking a row of the tab strip. The fixture data fixes every count, so the
 * assertions pin the page size of ten and where the last page stops. The tests also cover what the
 * screen shows when nothing matches and when a later query matches again.
 */
package com.zallelia;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.SearchFragment;
import com.zallelia.fragment.ZalleliaDetailFragment;

import org.junit.Test;

import static com.zallelia.DiscoverTest.count;
import static com.zallelia.DiscoverTest.discover;
import static com.zallelia.DiscoverTest.followThenUnfollow;
import static com.zallelia.DiscoverTest.row;
import static com.zallelia.DiscoverTest.scrollToEnd;
import static com.zallelia.DiscoverTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** SearchFragment's three tabs: creators, products and posts, with their paging and empty results. */
public class SearchTest extends AppTest {

    /**
     * Returns the search screen's root view once SearchFragment is on top.
     */
    static View search(HomeActivity home) {
        discover(home).findViewById(R.id.search).performClick();
        return waitForTop(home, SearchFragment.class).getView();
    }

    static void tab(View v, int position) {
        // The tab strip is itself a RecyclerView. The tests below use position 0 for creators, 1
        // for products and 2 for posts.
        row(v, R.id.searchRecyclerView, position).performClick();
    }

    static void type(View v, String query) {
        EditText search = v.findViewById(R.id.search);
        search.setText(query);
        // Only the key-down event is sent, and it alone submits the query.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void searchCreatorsPagesFollowsAndOpensProfile() throws Exception {
        HomeActivity home = home();
        View v = search(home);
        // Before any query the creators tab shows trending creators: 11 across two pages, so row
        // index 10 is the one that arrives on page two.
        waitFor("trending creators", () -> count(v, R.id.recyclerView) == 10);
        scrollToEnd(v);
        waitFor("trending page 2", () -> count(v, R.id.recyclerView) == 11);
        assertEquals("lena.home", text(row(v, R.id.recyclerView, 10), R.id.name_text));

        // Every username holds a dot: 11 creators on two pages.
        type(v, ".");
        waitFor("results", () -> count(v, R.id.recyclerView) == 10);
        scrollToEnd(v);
        waitFor("page 2", () -> count(v, R.id.recyclerView) == 11);
        // Back from another tab, the creators start again at page 1, without the rows shown before.
        tab(v, 1);
        tab(v, 0);
        waitFor("page 1 again", () -> count(v, R.id.recyclerView) == 10);

        // A two-word query narrows the list to a single row, whose username is checked next.
        type(v, "emma rossi");
        waitFor("emma", () -> count(v, R.id.recyclerView) == 1);
        View emma = row(v, R.id.recyclerView, 0);
        assertEquals("emma.eats", text(emma, R.id.name_text));
        // DiscoverTest's followThenUnfollow taps follow on the row and checks the result on the
        // server for that creator's account.
        followThenUnfollow(server, emma, "emma@example.com");
        emma.findViewById(R.id.name_text).performClick();
        waitForTop(home, ProfileFragment.class);
    }

    @Test
    public void searchProductsPagesAndOpensProduct() throws Exception {
        HomeActivity home = home();
        View v = search(home);
        tab(v, 1);
        waitFor("all products", () -> count(v, R.id.recyclerView) == 10);
        // Every catalog description reads "... by <brand>": 24 products, three pages.
        type(v, "by");
        waitFor("products", () -> count(v, R.id.recyclerView) == 10);
        scrollToEnd(v);
        // Pages of ten: 10, then 20, then the last page adds only four, for 24.
        waitFor("page 2", () -> count(v, R.id.recyclerView) == 20);
        scrollToEnd(v);
        waitFor("page 3", () -> count(v, R.id.recyclerView) == 24);
        scrollToEnd(v);
        // A fourth scroll finds no further page and reports it in a toast.
        waitFor("end", () -> toasted("No more products found."));
        type(v, "lamp");
        waitFor("lamp", () -> count(v, R.id.recyclerView) == 1);
        View lamp = row(v, R.id.recyclerView, 0);
        assertEquals("LED Desk Lamp", text(lamp, R.id.name));
        // Tapping the product row opens the product page.
        lamp.performClick();
        waitForTop(home, ProductFragment.class);
    }

    @Test
    public void searchPostsPagesAndOpensPost() throws Exception {
        HomeActivity home = home();
        View v = search(home);
        tab(v, 2);
        waitFor("all posts", () -> count(v, R.id.recyclerView) == 10);
        // 18 posts say "the": two pages.
        type(v, "the");
        waitFor("posts", () -> count(v, R.id.recyclerView) == 10);
        for (int i = 0; i < 10; i++) {
            // Lower-casing first lets a description that writes "The" count as a match.
            assertTrue(text(row(v, R.id.recyclerView, i), R.id.description).toLowerCase().contains("the"));
        }
        scrollToEnd(v);
        // Eighteen posts arrive as ten, then eight.
        waitFor("page 2", () -> count(v, R.id.recyclerView) == 18);
        // The tap goes to the post's image view, which opens the post detail.
        row(v, R.id.recyclerView, 0).findViewById(R.id.zalleliaImage).performClick();
        waitForTop(home, ZalleliaDetailFragment.class);
    }

    @Test
    public void noMatchingCreatorsOrPosts() throws Exception {
        View v = search(home());
        waitFor("trending creators", () -> count(v, R.id.recyclerView) == 10);
        type(v, "zzqq");
        // With no match the list itself is hidden rather than shown empty.
        waitFor("no creators", () -> !v.findViewById(R.id.recyclerView).isShown());
        // A later search with a match shows its results again.
        type(v, "kim");
        waitFor("a creator", () -> v.findViewById(R.id.recyclerView).isShown() && count(v, R.id.recyclerView) == 1);
        type(v, "zzqq");
        waitFor("no creators again", () -> !v.findViewById(R.id.recyclerView).isShown());
        tab(v, 2);
        // On the posts tab, no match shows the noresult view instead; the later match below hides
        // it again.
        waitFor("no posts", () -> v.findViewById(R.id.noresult).isShown());
        type(v, "the");
        waitFor("posts", () -> v.findViewById(R.id.recyclerView).isShown() && count(v, R.id.recyclerView) == 10);
        assertFalse(v.findViewById(R.id.noresult).isShown());
    }
}
