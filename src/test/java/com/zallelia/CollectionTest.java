/*
 * Exercises the collection screens of the home activity under Robolectric. These are the
 * collection tab's list, a collection's detail screen with its action sheet, and the collection
 * screen reached from a profile. The static helpers chain the navigation steps (tab, list row,
 * View all, action sheet) and hand views on, so each test starts from the screen it needs. Results
 * are checked twice: on screen, and on the server's stored state through collections(server, id).
 * That call is read as a map from collection name to its list of product ids.
 */
package com.zallelia;

import android.graphics.Typeface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CollectionFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.ProfileFragment;
import com.zallelia.fragment.SearchFragment;
import com.zallelia.ui.collection.ActionBottomSheetFragment;
import com.zallelia.ui.collection.CollectionAddFragment;
import com.zallelia.ui.collection.CollectionDetailFragment;
import com.zallelia.ui.collection.CollectionListFragment;
import com.zallelia.ui.collection.CollectionProductAddFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static com.zallelia.ProductTest.addCollections;
import static com.zallelia.ProductTest.collections;
import static com.zallelia.ProductTest.enter;
import static com.zallelia.ProductTest.row;
import static com.zallelia.ProductTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

public class CollectionTest extends AppTest {

    /**
     * Switches to the collection tab and returns the list fragment's view once that fragment is on
     * top.
     */
    static View list(HomeActivity home) {
        tab(home, R.id.navigation_collection);
        return waitForTop(home, CollectionListFragment.class).getView();
    }

    /** A row's View all, once its products have arrived. */
    static void viewAll(View row) {
        View viewAll = row.findViewById(R.id.viewAll);
        // A click listener, not visibility, shows the button is ready; a click before the listener
        // is set would do nothing.
        waitFor("View all", viewAll::hasOnClickListeners);
        viewAll.performClick();
    }

    /** The collection tab, then the collection's View all. */
    static View detail(HomeActivity home, String name) {
        // Finds the named row on the collection list and opens its detail screen.
        viewAll(row(list(home).findViewById(R.id.recyclerView), name));
        return waitForTop(home, CollectionDetailFragment.class).getView();
    }

    /** The detail screen's action sheet, then the action. */
    static void action(HomeActivity home, View detail, String action) {
        detail.findViewById(R.id.more_action).performClick();
        // findFragmentByTag returns null until the sheet's transaction commits, so the lookup is
        // repeated after the wait.
        waitFor("sheet", () -> home.getSupportFragmentManager().findFragmentByTag(ActionBottomSheetFragment.TAG) != null);
        View sheet = ((ActionBottomSheetFragment) home.getSupportFragmentManager().findFragmentByTag(ActionBottomSheetFragment.TAG)).getView();
        // The action is chosen by the text of its row in the sheet's list.
        row(sheet.findViewById(R.id.recyclerView), action).performClick();
    }

    /** A profile's collection tab, then the collection's View all: CollectionFragment. */
    static View browse(HomeActivity home, ProfileFragment profile, String name) {
        // The collection card is clicked before the row is looked for in the profile's
        // collectionList.
        profile.getView().findViewById(R.id.collection_card).performClick();
        viewAll(row(profile.getView().findViewById(R.id.collectionList), name));
        return waitForTop(home, CollectionFragment.class).getView();
    }

    @Test
    public void listMyCollectionsWithTheirProducts() throws Exception {
        HomeActivity home = home();
        View summer = row(list(home).findViewById(R.id.recyclerView), "Summer edit");
        RecyclerView strip = summer.findViewById(R.id.productsLayout);
        // Finding this product by name waits for the strip to load before its count is checked.
        row(strip, "Linen Camp Shirt");
        // The strip should hold exactly three products.
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    @Test
    public void aPageThatFailedLoadsOnTheNextScrollAndRowsScrolledBackShowTheirProducts() throws Exception {
        HomeActivity home = home();
        // Besides its two collections (Summer edit and Desk setup), the user gets nine more. That
        // makes 11, more than the first page holds.
        addCollections(server, 9);
        RecyclerView list = list(home).findViewById(R.id.recyclerView);
        row(list, "Summer edit");
        // With a bad auth id, the server refuses the page request that 30 scrolls of 200 pixels
        // trigger near the list's end.
        RetrofitUtils.setAuthID("expired");
        for (int i = 0; i < 30; i++) list.scrollBy(0, 200);
        long asked = System.currentTimeMillis();
        // A second of wall-clock time lets the refusal arrive before the valid id is restored.
        waitFor("the second page to be refused", () -> System.currentTimeMillis() > asked + 1000);
        RetrofitUtils.setAuthID(UserPreference.getInstance().getmUserAuthId());
        // Scrolling back up rebinds the first row, whose product strip and View all must still
        // show after the failed page.
        for (int i = 0; i < 30; i++) list.scrollBy(0, -200);
        View summer = row(list, "Summer edit");
        assertTrue(summer.findViewById(R.id.productsLayout).isShown());
        assertTrue(summer.findViewById(R.id.viewAll).isShown());
        // Scrolling down again with a valid id must ask for the page once more, bringing the count
        // to 11.
        for (int i = 0; i < 30; i++) list.scrollBy(0, 200);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 11);
    }

    @Test
    public void emptyListThenCreateTheFirstCollection() throws Exception {
        // This account has no collections, so the empty layout shows instead of rows.
        signIn("chloe@example.com", "secret123");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View list = list(home);
        waitFor("empty layout", () -> list.findViewById(R.id.empty_collection_layout).isShown());
        list.findViewById(R.id.add_first_collection).performClick();
        View add = waitForTop(home, CollectionAddFragment.class).getView();
        ((EditText) add.findViewById(R.id.name_edit)).setText("Gifts");
        add.findViewById(R.id.save_toolbar).performClick();
        View gifts = row(waitForTop(home, CollectionListFragment.class).getView().findViewById(R.id.recyclerView), "Gifts");
        // A collection with no products offers the search-now prompt in its row, and the server
        // stores it under id 3 with an empty list.
        assertTrue(gifts.findViewById(R.id.search_now).isShown());
        assertEquals(List.of(), collections(server, "3").get("Gifts"));
    }

    @Test
    public void viewOne() throws Exception {
        HomeActivity home = home();
        View detail = detail(home, "Desk setup");
        assertTrue(shows(home, "Desk setup"));
        RecyclerView grid = detail.findViewById(R.id.recyclerView);
        row(grid, "LED Desk Lamp");
        row(grid, "Mechanical Keyboard");
        // Desk setup holds exactly these two products.
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void renameFromTheDetailScreen() throws Exception {
        HomeActivity home = home();
        View detail = detail(home, "Desk setup");
        // Left at once, the rename's answer no longer moves the user on.
        action(home, detail, "Rename collection");
        View left = waitForTop(home, CollectionAddFragment.class).getView();
        ((EditText) left.findViewById(R.id.name_edit)).setText("Home office");
        left.findViewById(R.id.save_toolbar).performClick();
        // Back right after Save leaves the rename screen before the server's answer arrives.
        home.onBackPressed();
        long back = System.currentTimeMillis();
        // One second of wall-clock time lets that answer come back. The detail screen must still
        // be on top, not replaced by the list.
        waitFor("the rename's answer", () -> System.currentTimeMillis() > back + 1000);
        assertTrue(top(home) instanceof CollectionDetailFragment);

        action(home, detail, "Rename collection");
        View rename = waitForTop(home, CollectionAddFragment.class).getView();
        EditText name = rename.findViewById(R.id.name_edit);
        // The second rename starts from a field holding the current name.
        assertEquals("Desk setup", name.getText().toString());
        name.setText("Home office");
        rename.findViewById(R.id.save_toolbar).performClick();
        // This time the answer is waited for: a toast appears and the collection list is shown.
        waitFor("toast", () -> toasted("Collection renamed"));
        row(waitForTop(home, CollectionListFragment.class).getView().findViewById(R.id.recyclerView), "Home office");
        // The renamed collection keeps both its product ids on the server.
        assertEquals(List.of("ll-desk-lamp", "ll-mech-keyboard"), collections(server, "1").get("Home office"));
    }

    @Test
    public void renameInlineOnTheCollectionScreen() throws Exception {
        HomeActivity home = home();
        tab(home, R.id.navigation_profile);
        View screen = browse(home, waitForTop(home, ProfileFragment.class), "Desk setup");
        // Tapping the name comes first, then the new name is entered in the edit field.
        screen.findViewById(R.id.name).performClick();
        enter(screen.findViewById(R.id.edit), "Home office");
        waitFor("toast", () -> toasted("Collection renamed"));
        assertTrue(shows(home, "Home office"));
        assertTrue(collections(server, "1").containsKey("Home office"));
    }

    @Test
    public void addProductsBySearch() throws Exception {
        HomeActivity home = home();
        action(home, detail(home, "Desk setup"), "Add product to collection");
        View add = waitForTop(home, CollectionProductAddFragment.class).getView();
        enter(add.findViewById(R.id.search), "zzqx");
        // A query with no match must hide the result list and show the no-result view.
        waitFor("no match", () -> !add.findViewById(R.id.recyclerView).isShown());
        assertTrue(add.findViewById(R.id.noresult).isShown());
        enter(add.findViewById(R.id.search), "webcam");
        // The product is found in the results by name and added with its own add button.
        row(add.findViewById(R.id.recyclerView), "4K Webcam").findViewById(R.id.add).performClick();
        waitFor("toast", () -> toasted("Product Added"));
        // The added product's id follows the two already stored.
        assertEquals(List.of("ll-desk-lamp", "ll-mech-keyboard", "ll-webcam"), collections(server, "1").get("Desk setup"));
    }

    @Test
    public void removeAProduct() throws Exception {
        HomeActivity home = home();
        View detail = detail(home, "Desk setup");
        action(home, detail, "Remove product from collection");
        RecyclerView grid = detail.findViewById(R.id.recyclerView);
        // After the remove action, a row's remove button is clicked and confirmed in the latest
        // dialog.
        row(grid, "LED Desk Lamp").findViewById(R.id.remove).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        // The grid shrinks from two products to one.
        waitFor("removed", () -> grid.getAdapter().getItemCount() == 1);
        assertEquals(List.of("ll-mech-keyboard"), collections(server, "1").get("Desk setup"));
    }

    @Test
    public void deleteACollection() throws Exception {
        HomeActivity home = home();
        action(home, detail(home, "Desk setup"), "Delete collection");
        // The dialog's texts take the app's font.
        assertNotSame(Typeface.DEFAULT, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.sure_text)).getTypeface());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        waitFor("toast", () -> toasted("Collection removed"));
        // The server no longer holds the collection under id 1.
        assertFalse(collections(server, "1").containsKey("Desk setup"));
        // The list the user is back on is the server's.
        row(waitForTop(home, CollectionListFragment.class).getView().findViewById(R.id.recyclerView), "Summer edit");
        // The deleted name must not appear anywhere on screen.
        assertFalse(shows(home, "Desk setup"));

        // The last one, deleted from the profile, leaves the profile's list empty.
        tab(home, R.id.navigation_profile);
        ProfileFragment profile = waitForTop(home, ProfileFragment.class);
        // The collection screen's more button leads to a dialog with delete and then a second
        // dialog to confirm; each is fetched as the latest dialog.
        browse(home, profile, "Summer edit").findViewById(R.id.more).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_text).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        // The profile fragment obtained before browsing is checked, and its list must reach zero
        // items.
        RecyclerView mine = profile.getView().findViewById(R.id.collectionList);
        waitFor("no collection on the profile", () -> mine.getAdapter().getItemCount() == 0);
    }

    @Test
    public void browseMyCollectionAndAddByItsSearch() throws Exception {
        HomeActivity home = home();
        tab(home, R.id.navigation_profile);
        View screen = browse(home, waitForTop(home, ProfileFragment.class), "Desk setup");
        // The collection's own products are in products, and search results are in products1.
        row(screen.findViewById(R.id.products), "LED Desk Lamp");
        screen.findViewById(R.id.add).performClick();
        enter(screen.findViewById(R.id.search), "webcam");
        row(screen.findViewById(R.id.products1), "4K Webcam").findViewById(R.id.add).performClick();
        // Another search shows only its own results.
        enter(screen.findViewById(R.id.search), "hub");
        RecyclerView found = screen.findViewById(R.id.products1);
        row(found, "USB-C Hub");
        // Only one item is in the results, so the earlier search's rows are gone.
        assertEquals(1, found.getAdapter().getItemCount());
        // After done, the added product must appear in the collection's own list.
        screen.findViewById(R.id.done).performClick();
        row(screen.findViewById(R.id.products), "4K Webcam");
        assertEquals(List.of("ll-desk-lamp", "ll-mech-keyboard", "ll-webcam"), collections(server, "1").get("Desk setup"));
    }

    @Test
    public void anotherUsersCollectionCannotBeEdited() throws Exception {
        HomeActivity home = home();
        // The other user's profile is reached through Discover's search by name.
        waitForTop(home, DiscoverFragment.class).getView().findViewById(R.id.search).performClick();
        View search = waitForTop(home, SearchFragment.class).getView();
        enter(search.findViewById(R.id.search), "ben");
        row(search.findViewById(R.id.recyclerView), "ben.shoots").findViewById(R.id.name_text).performClick();
        View screen = browse(home, waitForTop(home, ProfileFragment.class), "Camera bag");
        row(screen.findViewById(R.id.products), "35mm Film Camera");
        // On a collection that belongs to another user, both the more and the add buttons must be
        // hidden.
        assertFalse(screen.findViewById(R.id.more).isShown());
        assertFalse(screen.findViewById(R.id.add).isShown());
    }
}
