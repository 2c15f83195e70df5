/*
 * Tests the product page, ProductFragment, as reached from Discover's search, from a collection
 * and from the cart's rows. It checks price, images, description, the retailer web view, variant
 * picking that leads to checkout, wishlisting and adding to collections. held and collections read
 * server state with the app's own access token, so they see what the signed-in user sees. Several
 * tests set RetrofitUtils' auth id to "expired" to make the app's requests fail, then restore it
 * from UserPreference so the next step succeeds. Rows are matched by their text, and only among
 * laid-out children.
 */
package com.zallelia;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.zallelia.activity.HomeActivity;
import com.zallelia.dialog.VariantsDialog;
import com.zallelia.fragment.CartFragment;
import com.zallelia.fragment.CheckoutFragment;
import com.zallelia.fragment.CollectionFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.fragment.SearchFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import zallelia.server.Server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProductTest extends AppTest {

    static void enter(View field, String text) {
        ((EditText) field).setText(text);
        // Only a key-down is sent, with no key-up; the search field must act on that down event
        // alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The laid-out row of the list that shows the text. */
    static View row(RecyclerView list, String text) {
        // The one-element array lets the lambda record its match, since a local captured by a
        // lambda must be effectively final.
        View[] hit = new View[1];
        waitFor("row " + text, () -> {
            // Only attached children are searched, so a row scrolled off screen is not found until
            // it is laid out again. The first match stays in hit across polls.
            for (int i = 0; i < list.getChildCount() && hit[0] == null; i++) {
                if (findText(list.getChildAt(i), text) != null) hit[0] = list.getChildAt(i);
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    /** What the server answers to a GET with the signed-in user's authorization. */
    static String held(Server server, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setRequestProperty("Authorization", UserPreference.getInstance().getAccessToken());
        // getInputStream throws on an error status, which fails the calling test instead of
        // returning an error body.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Adds collections C1 ... Cn for the signed-in user on the server. */
    static void addCollections(Server server, int n) throws Exception {
        for (int i = 1; i <= n; i++) {
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/collection/add").openConnection();
            c.setRequestProperty("Authorization", UserPreference.getInstance().getAccessToken());
            // setDoOutput turns the HttpURLConnection request into a POST; with n = 9 the names
            // run C1 to C9.
            c.setDoOutput(true);
            c.getOutputStream().write(("{\"collection_name\":\"C" + i + "\"}").getBytes(StandardCharsets.UTF_8));
            // Opening the input stream sends the request and waits for its answer, and closing it
            // releases the connection.
            c.getInputStream().close();
        }
    }

    /** The user's collections on the server: name to product ids. */
    static Map<String, List<String>> collections(Server server, String userId) throws Exception {
        Map<String, List<String>> all = new LinkedHashMap<>();
        // Keys follow the server's order because LinkedHashMap keeps insertion order; a repeated
        // collection name would replace the earlier entry.
        for (JsonElement c : JsonParser.parseString(held(server, "collection/user/" + userId)).getAsJsonObject().getAsJsonArray("collections")) {
            List<String> ids = new ArrayList<>();
            c.getAsJsonObject().getAsJsonArray("products").forEach(p -> ids.add(p.getAsJsonObject().get("productId").getAsString()));
            all.put(c.getAsJsonObject().getAsJsonObject("collection").get("name").getAsString(), ids);
        }
        return all;
    }

    static void tab(HomeActivity home, int item) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation_view)).setSelectedItemId(item);
    }

    /** Discover's search, Products tab, the result with the name. */
    static ProductFragment fromSearch(HomeActivity home, String words, String name) {
        waitForTop(home, DiscoverFragment.class).getView().findViewById(R.id.search).performClick();
        View search = waitForTop(home, SearchFragment.class).getView();
        // The "Products" row switches the search to products before the words are entered.
        row(search.findViewById(R.id.searchRecyclerView), "Products").performClick();
        enter(search.findViewById(R.id.search), words);
        row(search.findViewById(R.id.recyclerView), name).performClick();
        return waitForTop(home, ProductFragment.class);
    }

    /** A product tile of one of my collections: ProductFragment by id. */
    static ProductFragment fromCollection(HomeActivity home, String collection, String name) {
        row(CollectionTest.detail(home, collection).findViewById(R.id.recyclerView), name).performClick();
        return waitForTop(home, ProductFragment.class);
    }

    static int heart(View page) {
        // The wishlist icon's drawable is traced back to the resource it was built from, so tests
        // compare it with R.drawable ids.
        return shadowOf(((ImageView) page.findViewById(R.id.wishlist_image)).getDrawable()).getCreatedFromResId();
    }

    /** Taps the page's heart; the server then holds the suitcase in alice's wishlist. */
    void wishlistCarryOn(View page) throws Exception {
        long opened = System.currentTimeMillis();
        // Half a second of wall time gives the page's own wishlist request time to answer before
        // the tap, so its reply does not land after the tap's.
        waitFor("the page's own wishlist check to answer", () -> System.currentTimeMillis() > opened + 500);
        page.findViewById(R.id.wishlist_layout).performClick();
        waitFor("toast", () -> toasted("Added to Wishlist!"));
        // The server's user record must now list the suitcase's product id.
        assertTrue(held(server, "test/user?email=alice@example.com").contains("af-carry-on"));
    }

    @Test
    public void viewFromSearch() throws Exception {
        HomeActivity home = home();
        View page = fromSearch(home, "carry-on", "Carry-on Suitcase").getView();
        waitFor("name", () -> shows(home, "Carry-on Suitcase"));
        assertEquals("$189.00", ((TextView) page.findViewById(R.id.price)).getText().toString());
        // The pager holds two images for this product.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.image)).getAdapter().getCount());
        assertTrue(page.findViewById(R.id.website).isShown());
        // The add-to-cart view is hidden for this product, unlike the linen shirt, whose page
        // shows it and leads to variants.
        assertTrue(!page.findViewById(R.id.addCard).isShown());
        ExpandableListView description = page.findViewById(R.id.expandableListView);
        // Clicking group 0 expands the description text.
        description.performItemClick(description.getChildAt(0), 0, 0);
        waitFor("description", () -> shows(home, "Everything you need know about the this product, it could be in any languages, at any length."));
        RecyclerView suggestions = page.findViewById(R.id.products);
        waitFor("suggestions", () -> suggestions.getAdapter().getItemCount() > 0);
        assertEquals(R.drawable.ic_favorite_border_24, heart(page));
    }

    @Test
    public void viewByIdShowsTheHeartFilledForAWishlistedProduct() throws Exception {
        HomeActivity home = home();
        View page = fromCollection(home, "Summer edit", "Linen Camp Shirt").getView();
        waitFor("name", () -> shows(home, "Linen Camp Shirt") && shows(home, "$48.00"));
        assertEquals(2, ((ViewPager) page.findViewById(R.id.image)).getAdapter().getCount());
        assertTrue(page.findViewById(R.id.addCard).isShown());
        // The heart fills only once the page's wishlist check has answered.
        waitFor("filled heart", () -> heart(page) == R.drawable.ic_favorite_24);
    }

    @Test
    public void retailerSiteOpensInTheSlideUpWebView() throws Exception {
        HomeActivity home = home();
        View page = fromSearch(home, "carry-on", "Carry-on Suitcase").getView();
        page.findViewById(R.id.website).performClick();
        // The website button shows the slide-up panel and loads the retailer link into its
        // WebView.
        assertTrue(page.findViewById(R.id.slideView).isShown());
        assertEquals("https://partners.affiliates.example/products/carry-on",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void pickingAShopifyVariantOpensCheckout() throws Exception {
        HomeActivity home = home();
        View page = fromCollection(home, "Summer edit", "Linen Camp Shirt").getView();
        waitFor("name", () -> shows(home, "Linen Camp Shirt"));
        page.findViewById(R.id.addCard).performClick();
        Dialog variants = ShadowDialog.getLatestDialog();
        assertTrue(variants instanceof VariantsDialog);
        ((View) findText(variants.getWindow().getDecorView(), "M").getParent().getParent()).findViewById(R.id.addressRadioButton).performClick();
        View checkout = waitForTop(home, CheckoutFragment.class).getView();
        waitFor("checkout", () -> shows(home, "Alice Moreau") && shows(home, "$53.00"));
    }

    @Test
    public void aWishlistRowOpensTheProductWithItsVariantsAndBackLeavesTheFirstProduct() throws Exception {
        HomeActivity home = home();
        ProductFragment first = fromSearch(home, "carry-on", "Carry-on Suitcase");
        first.getView().findViewById(R.id.cart).performClick();
        row(waitForTop(home, CartFragment.class).getView().findViewById(R.id.rec_view), "Linen Camp Shirt")
                .findViewById(R.id.name).performClick();
        waitForTop(home, ProductFragment.class);
        // Opening a shirt row also brings up VariantsDialog, which shows the price.
        waitFor("variants", () -> ShadowDialog.getLatestDialog() instanceof VariantsDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Price: $ 48.00") != null);
        ShadowDialog.getLatestDialog().dismiss();
        home.onBackPressed();
        // The first back returns to the cart and the second to the first product page, which must
        // be the same fragment instance.
        home.onBackPressed();
        assertEquals(first, waitForTop(home, ProductFragment.class));
        // Wishlisting the suitcase here gives the cart the row that the second half opens.
        wishlistCarryOn(first.getView());

        // A row of a product not sold through Shopify opens its page without the variants.
        first.getView().findViewById(R.id.cart).performClick();
        row(waitForTop(home, CartFragment.class).getView().findViewById(R.id.rec_view), "Carry-on Suitcase")
                .findViewById(R.id.name).performClick();
        View page = waitForTop(home, ProductFragment.class).getView();
        waitFor("price", () -> ((TextView) page.findViewById(R.id.price)).getText().toString().equals("$189.00"));
        assertTrue(page.findViewById(R.id.website).isShown());
        // The latest dialog is still the dismissed variants dialog, so false here means no new
        // dialog was shown.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void addToWishlist() throws Exception {
        HomeActivity home = home();
        View page = fromSearch(home, "carry-on", "Carry-on Suitcase").getView();
        // A refused add says so and leaves the heart empty.
        long opened = System.currentTimeMillis();
        waitFor("the page's own requests to answer", () -> System.currentTimeMillis() > opened + 500);
        // Requests now carry the auth id "expired", which the server refuses, so the add fails.
        RetrofitUtils.setAuthID("expired");
        page.findViewById(R.id.wishlist_layout).performClick();
        waitFor("refused", () -> toasted(home.getString(R.string.invalid_response)));
        assertFalse(toasted("Added to Wishlist!"));
        assertEquals(R.drawable.ic_favorite_border_24, heart(page));
        // Restores the real auth id from UserPreference so the retry is accepted.
        RetrofitUtils.setAuthID(UserPreference.getInstance().getmUserAuthId());
        wishlistCarryOn(page);
        assertEquals(R.drawable.ic_favorite_24, heart(page));
    }

    @Test
    public void addToAnExistingCollection() throws Exception {
        HomeActivity home = home();
        // Nine more collections make the sheet span more than its first page.
        addCollections(server, 9);
        View page = fromSearch(home, "carry-on", "Carry-on Suitcase").getView();
        page.findViewById(R.id.collection_layout).performClick();
        row(page.findViewById(R.id.collections), "Summer edit").findViewById(R.id.add).performClick();
        waitFor("toast", () -> toasted("Product Added."));
        assertTrue(collections(server, "1").get("Summer edit").contains("af-carry-on"));

        // A full first page: scrolled to its end, the sheet adds the next page after it, also
        // when the first request for it failed.
        RecyclerView sheet = page.findViewById(R.id.collections);
        RetrofitUtils.setAuthID("expired");
        // Thirty scrolls of 200 px reach the end of the sheet and ask for the next page, which
        // fails while the auth id is expired.
        for (int i = 0; i < 30; i++) sheet.scrollBy(0, 200);
        waitFor("refused", () -> toasted(home.getString(R.string.invalid_response)));
        RetrofitUtils.setAuthID(UserPreference.getInstance().getmUserAuthId());
        for (int i = 0; i < 30; i++) sheet.scrollBy(0, -200);
        // Scrolling up and back down again asks for the page once more, now with a valid auth id.
        for (int i = 0; i < 30; i++) sheet.scrollBy(0, 200);
        waitFor("second page", () -> sheet.getAdapter().getItemCount() == 11);
        // Position 10 is the last of the 11 items, which brings C9's row into the layout.
        sheet.scrollToPosition(10);
        row(sheet, "C9");

        // A refused add shows the row's Add again.
        RetrofitUtils.setAuthID("expired");
        // The auth id is expired again, so this add is refused.
        row(sheet, "C9").findViewById(R.id.add).performClick();
        waitFor("Add again", () -> row(sheet, "C9").findViewById(R.id.add).isShown());
        // The rows of the empty collections, recycled from others, show no products.
        for (int i = 0; i < sheet.getChildCount(); i++) {
            // Every laid-out row's product strip must be empty or have no adapter.
            RecyclerView strip = sheet.getChildAt(i).findViewById(R.id.productsLayout);
            assertTrue(strip.getAdapter() == null || strip.getAdapter().getItemCount() == 0);
        }
    }

    @Test
    public void createACollectionWithTheProduct() throws Exception {
        HomeActivity home = home();
        View page = fromSearch(home, "carry-on", "Carry-on Suitcase").getView();
        page.findViewById(R.id.collection_layout).performClick();
        page.findViewById(R.id.add_to_collection_text).performClick();
        View created = waitForTop(home, CollectionFragment.class).getView();
        // A name the server refuses says so and opens the editor again.
        EditText name = created.findViewById(R.id.edit);
        // A blank name must be refused, with the editor shown again.
        name.setText(" ");
        created.findViewById(R.id.set).performClick();
        waitFor("refused", () -> toasted(home.getString(R.string.invalid_response)) && name.isShown());
        name.setText("Trips");
        created.findViewById(R.id.set).performClick();
        row(created.findViewById(R.id.products), "Carry-on Suitcase");
        // The new collection holds exactly the suitcase, and nothing else.
        assertEquals(List.of("af-carry-on"), collections(server, "1").get("Trips"));
    }
}
