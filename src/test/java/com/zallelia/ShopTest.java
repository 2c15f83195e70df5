/*
 * Walks the shopping screens through their real controls and checks both what they show and what
 * the server stored. Server state is read back through call, which sends requests with the app's
 * own authorization value. The helpers chain: drawer opens a Discover drawer item, and cart waits
 * until the wishlist row is bound. buyFromCart taps Buy to reach checkout, and change swaps the
 * checkout's address or card through its list screen. Rows are found by their visible text with
 * findText and inRow, not by position. Some tests reset the authorization or stop the server to
 * check how refusals and missing answers are reported.
 */
package com.zallelia;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.AddAddressFragment;
import com.zallelia.fragment.AddPaymentFragment;
import com.zallelia.fragment.AddressFragment;
import com.zallelia.fragment.CartFragment;
import com.zallelia.fragment.CheckoutFragment;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.fragment.MyOrderFragment;
import com.zallelia.fragment.OrderPlacedFragment;
import com.zallelia.fragment.PaymentFragment;
import com.zallelia.fragment.ProductFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Wishlist/cart, checkout, addresses, cards and orders (jobs H1-H13, E3's checkout). A tall screen shows whole lists. */
@Config(qualifiers = "h2000dp")
public class ShopTest extends AppTest {

    /** A call to the stand-in server as the signed-in user; the JSON answer. */
    private JsonObject call(String method, String path, String body) throws IOException {
        // The path is appended after a slash, so callers pass it without a leading one.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        c.setRequestMethod(method);
        // Uses the app's current auth value, so calls act as the signed-in user; after a test
        // calls setAuthID, these calls change with it.
        c.setRequestProperty("Authorization", RetrofitUtils.getAuthID());
        if (body != null) {
            c.setDoOutput(true);
            // A body starting with "{" is sent as JSON; any other body, such as the card-token
            // fields, is sent as form data.
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream os = c.getOutputStream()) {
                os.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws IOException on an error status, so a refused call fails the test.
        // The body must be a JSON object.
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static View view(Fragment f, int id) {
        return f.getView().findViewById(id);
    }

    private static String text(Fragment f, int id) {
        return ((TextView) view(f, id)).getText().toString();
    }

    /** Opens a drawer item of Discover. */
    private static Fragment drawer(HomeActivity home, int id) {
        // Assumes Discover is on top, since both the drawer button and the item are looked up in
        // its view.
        Fragment discover = top(home);
        view(discover, R.id.drawerBtn).performClick();
        view(discover, id).performClick();
        return top(home);
    }

    /** The view with this id in the list row that shows the text. */
    private static View inRow(Fragment f, String text, int id) {
        // Climbs from the view showing the text until an ancestor contains the id. That first such
        // ancestor is the row itself, so the id is taken from that row and not from a neighbour.
        // The text must be shown, or findText gives nothing to climb from.
        View v = findText(f.getView(), text);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    private static void type(Fragment f, int id, String text) {
        ((EditText) view(f, id)).setText(text);
    }

    /**
     * main set to 0 makes this a non-default address, so the user's own address stays the default
     * until a test changes it.
     */
    private static final String BOB = "{\"first_name\":\"Bob\",\"last_name\":\"Stone\",\"line1\":\"9 Elm Road\",\"line2\":\"Unit 2\","
            + "\"city\":\"Austin\",\"state\":\"Texas\",\"province_code\":\"TX\",\"zip\":\"73301\",\"country\":\"United States\",\"main\":0}";

    /** The Stripe-like customer HomeActivity made for the user, with a saved Visa card. */
    private void customerWithCard() throws IOException {
        // The app fills in the customer ID after it starts; polling for a non-empty value orders
        // the card creation after that step.
        waitFor("Stripe customer", () -> !UserPreference.getInstance().getCustomerID().isEmpty());
        String customer = UserPreference.getInstance().getCustomerID();
        // A token is made for the card first and then attached to the customer as a source, in two
        // form-encoded calls.
        String token = call("POST", "v1/tokens", "card[number]=4242424242424242&card[exp_month]=12&card[exp_year]=2040&card[cvc]=123&card[name]=Alice")
                .get("id").getAsString();
        call("POST", "v1/customers/" + customer + "/sources", "source=" + token);
    }

    /** Discover's drawer "friends" → the cart, once its row is filled. */
    private static CartFragment cart(HomeActivity home) {
        drawer(home, R.id.friends);
        CartFragment cart = waitForTop(home, CartFragment.class);
        // "X 1" is the quantity text of a cart row, so its presence means the wishlist answer has
        // been bound to the list.
        waitFor("cart row", () -> findText(cart.getView(), "X 1") != null);
        return cart;
    }

    /** Cart → Buy on the row → checkout. */
    private static CheckoutFragment buyFromCart(HomeActivity home) {
        findText(cart(home).getView(), "Buy").performClick();
        return waitForTop(home, CheckoutFragment.class);
    }

    @Test
    public void cartShowsWishlistWithTotalAndRemovesItem() throws Exception {
        HomeActivity home = home();
        CartFragment cart = cart(home);
        // The user's wishlist starts with one 48.00 item, so the total equals that price.
        for (String shown : new String[]{"North Thread", "Linen Camp Shirt", "$48.00", "X 1"}) {
            assertTrue(shown, findText(cart.getView(), shown) != null);
        }
        assertEquals("Total :  $ 48.00", text(cart, R.id.total));

        // The delete button opens a confirmation, and its yes button sends the removal. The total
        // then drops to 0.00 and the server's cart reads empty.
        inRow(cart, "Linen Camp Shirt", R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        waitFor("total reduced", () -> text(cart, R.id.total).equals("Total :  $ 0.00"));
        assertEquals("No result", call("GET", "cart", null).get("message").getAsString());
    }

    @Test
    public void deletingRowsOneAfterAnotherAndARemovalTheServerRefuses() throws Exception {
        HomeActivity home = home();
        // Two more products are added on the server before the cart opens, giving three rows.
        call("POST", "cart/add", "{\"productID\":\"nt-canvas-tote\"}");
        call("POST", "cart/add", "{\"productID\":\"nt-merino-crew\"}");
        CartFragment cart = cart(home);
        waitFor("three rows", () -> findText(cart.getView(), "Merino Crew Sweater") != null);
        // The second delete comes before the rows are bound again after the first.
        for (String row : new String[]{"Linen Camp Shirt", "Canvas Tote Bag"}) {
            inRow(cart, row, R.id.delete).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        }
        RecyclerView rows = (RecyclerView) view(cart, R.id.rec_view);
        // An item count and a child count of one mean the adapter and the laid-out rows agree
        // after the two quick deletes.
        waitFor("the sweater left", () -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1
                && findText(cart.getView(), "Merino Crew Sweater") != null);

        // Removed meanwhile elsewhere: the server's answer is shown.
        call("POST", "cart/remove", "{\"productID\":\"nt-merino-crew\"}");
        inRow(cart, "Merino Crew Sweater", R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_text).performClick();
        waitFor("the refusal", () -> toasted("Not Found"));
        assertEquals("No result", call("GET", "cart", null).get("message").getAsString());
    }


    /** Checkout's Change (address or card) → tap the list row showing the text → the new checkout that shows it. */
    private static Fragment change(HomeActivity home, int edit, Class<? extends Fragment> list, String row, int shownIn) {
        // edit is the Change button in the current checkout. shownIn is the checkout field that
        // must afterwards show the chosen row's text.
        view(top(home), edit).performClick();
        Fragment rows = waitForTop(home, list);
        waitFor("row " + row, () -> findText(rows.getView(), row) != null);
        inRow(rows, row, R.id.root).performClick();
        // The checkout shown afterwards is a new fragment, so each poll re-reads top(home) instead
        // of keeping the old one.
        waitFor("checkout showing " + row, () -> top(home) instanceof CheckoutFragment && text(top(home), shownIn).equals(row));
        return top(home);
    }

    @Test
    public void buyFromCartStartsCheckoutThenShippingAndPromoCodeChangeTheTotal() throws Exception {
        HomeActivity home = home();
        CheckoutFragment checkout = buyFromCart(home);
        // The first rate, shown selected, is applied.
        waitFor("checkout total", () -> text(checkout, R.id.total_amount).equals("$53.00"));
        assertEquals("$5.00", text(checkout, R.id.shipping_amount));
        assertEquals("$0.00", text(checkout, R.id.tax_amount));
        assertEquals("Alice Moreau", text(checkout, R.id.name_text));
        Spinner spinner = (Spinner) view(checkout, R.id.spinner);
        assertEquals(2, spinner.getCount());
        // The spinner holds two rates; index 1 is the express one.
        assertEquals("$15.00 Express (1-2 days)", spinner.getItemAtPosition(1));

        spinner.setSelection(1);
        // 48.00 plus 15.00 express shipping gives 63.00.
        waitFor("express shipping", () -> text(checkout, R.id.total_amount).equals("$63.00"));
        assertEquals("$15.00", text(checkout, R.id.shipping_amount));

        type(checkout, R.id.editPromoCode, "SUMMER99");
        view(checkout, R.id.promoBtn).performClick();
        waitFor("wrong code message", () -> toasted("Please enter correct promo code."));
        // A rejected code leaves the total unchanged.
        assertEquals("$63.00", text(checkout, R.id.total_amount));

        type(checkout, R.id.editPromoCode, "WELCOME10");
        view(checkout, R.id.promoBtn).performClick();
        // 58.20 is 63.00 less 4.80, a tenth of the 48.00 item price, so the code's discount does
        // not apply to shipping.
        waitFor("discounted total", () -> text(checkout, R.id.total_amount).equals("$58.20"));
        assertEquals("Place order:  $ 58.20", text(checkout, R.id.place_order));

        // No card saved yet: the order waits for one.
        view(checkout, R.id.place_order).performClick();
        assertEquals("Please complete the process before placing the order.", toast());
    }

    @Test
    public void leavingTheCheckoutBeforeItsAnswerAndComingBackAfterRecreation() throws Exception {
        signIn("alice@example.com", "secret123");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        findText(cart(home).getView(), "Buy").performClick();
        // Shown and left at once, before any answer can arrive.
        home.getSupportFragmentManager().executePendingTransactions();
        Spinner spinner = (Spinner) view(home.getSupportFragmentManager().findFragmentByTag(HomeActivity.mFragmentStack.peek()), R.id.spinner);
        home.onBackPressed();
        // The left checkout's spinner still receives both rates, so answers arriving after the
        // screen is gone are handled without error.
        waitFor("the answers, after leaving", () -> spinner.getCount() == 2);

        // The system re-creates the activity with the checkout on top.
        findText(waitForTop(home, CartFragment.class).getView(), "Buy").performClick();
        waitForTop(home, CheckoutFragment.class);
        // recreate destroys and rebuilds the activity. The checkout restored in the new activity
        // must reload its total to the same 53.00.
        HomeActivity again = controller.recreate().get();
        waitFor("checkout again", () -> again.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof CheckoutFragment
                && f.getView() != null && text(f, R.id.total_amount).equals("$53.00")));
    }

    @Test
    public void productPageCheckoutUsesTheDefaultAddress() throws Exception {
        HomeActivity home = home();
        CartFragment cart = cart(home);
        // Tapping the product name in the cart opens its product page.
        findText(cart.getView(), "Linen Camp Shirt").performClick();
        ProductFragment product = waitForTop(home, ProductFragment.class);
        // Waiting for the suggestions ensures the page has finished loading before addCard is
        // tapped.
        waitFor("suggestions", () -> ((RecyclerView) view(product, R.id.products)).getAdapter().getItemCount() > 0);
        view(product, R.id.addCard).performClick();
        // Choosing the address option in the dialog goes straight to a checkout that uses the
        // default address.
        ShadowDialog.getLatestDialog().findViewById(R.id.addressRadioButton).performClick();

        CheckoutFragment checkout = waitForTop(home, CheckoutFragment.class);
        waitFor("checkout total", () -> text(checkout, R.id.total_amount).equals("$53.00"));
        assertEquals("Alice Moreau", text(checkout, R.id.name_text));
    }

    @Test
    public void withoutAnAddressNoCheckoutIsMadeAndTheOrderIsRefused() throws Exception {
        // The second user has no saved address, so the checkout shows an empty name, the total
        // stays at 0.00 and the order is refused.
        signIn("ben@example.com", "secret123");
        call("POST", "cart/add", "{\"productID\":\"nt-canvas-tote\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        CheckoutFragment checkout = buyFromCart(home);
        assertEquals("", text(checkout, R.id.name_text));
        view(checkout, R.id.place_order).performClick();
        assertEquals("Please complete the process before placing the order.", toast());
        assertEquals("$0.00", text(checkout, R.id.total_amount));
    }

    @Test
    public void changingTheAddressDuringCheckoutStartsItAgainWithThatAddress() throws Exception {
        HomeActivity home = home();
        call("POST", "address/add", BOB);
        buyFromCart(home);
        // The added, non-default address is picked from the list, and the checkout rebuilt for it
        // shows its name.
        Fragment again = change(home, R.id.edit_address, AddressFragment.class, "Bob Stone", R.id.name_text);
        waitFor("checkout total", () -> text(again, R.id.total_amount).equals("$53.00"));
        // The second address line shows the city, the state name and the province code.
        assertEquals("Austin, Texas TX", text(again, R.id.line2));
    }

    @Test
    public void changingTheCardThenPlacingTheOrderShowsItInMyOrders() throws Exception {
        HomeActivity home = home();
        customerWithCard();
        buyFromCart(home);
        // After customerWithCard the payment list shows the saved card by its last four digits.
        Fragment again = change(home, R.id.edit_card, PaymentFragment.class, "**** 4242", R.id.card_num);
        assertEquals("Visa", text(again, R.id.card_type));
        waitFor("shipping applied", () -> text(again, R.id.total_amount).equals("$53.00"));
        view(again, R.id.place_order).performClick();
        OrderPlacedFragment placed = waitForTop(home, OrderPlacedFragment.class);
        JsonObject order = call("GET", "user/orders", null).getAsJsonArray("orders").get(0).getAsJsonObject();
        // The stored order total matches the checkout's 53.00.
        assertEquals("53.00", order.get("total").getAsString());

        view(placed, R.id.myorder).performClick();
        MyOrderFragment orders = waitForTop(home, MyOrderFragment.class);
        waitFor("order row", () -> findText(orders.getView(), "OrderID: " + order.get("orderid").getAsString()) != null);
        assertTrue(findText(orders.getView(), order.get("date").getAsString()) != null);
        // The items text ends with a newline, one line per item.
        assertEquals("Linen Camp Shirt\n", ((TextView) inRow(orders, order.get("date").getAsString(), R.id.items)).getText().toString());
        assertEquals(1, ((RecyclerView) view(orders, R.id.rec_view)).getAdapter().getItemCount());
    }

    @Test
    public void addressesListDefaultAndDelete() throws Exception {
        HomeActivity home = home();
        call("POST", "address/add", BOB);
        drawer(home, R.id.address);
        AddressFragment addresses = waitForTop(home, AddressFragment.class);
        waitFor("address rows", () -> findText(addresses.getView(), "Bob Stone") != null);
        // At first only the user's own address carries the default mark.
        assertTrue(inRow(addresses, "Alice Moreau", R.id.default_address).isShown());
        assertFalse(inRow(addresses, "Bob Stone", R.id.default_address).isShown());

        // The main button makes the added address the default and confirms it in a toast.
        inRow(addresses, "Bob Stone", R.id.mainBtn).performClick();
        waitFor("new default", () -> inRow(addresses, "Bob Stone", R.id.default_address).isShown());
        assertEquals("Default Address Updated", toast());
        inRow(addresses, "Alice Moreau", R.id.deleteBtn).performClick();
        waitFor("row gone", () -> findText(addresses.getView(), "Alice Moreau") == null);

        JsonArray left = call("GET", "address", null).getAsJsonArray("address");
        assertEquals(1, left.size());
        // The one address left is stored with main set to 1, the default chosen above.
        assertEquals(1, left.get(0).getAsJsonObject().getAsJsonObject("address").get("main").getAsInt());

        inRow(addresses, "Bob Stone", R.id.deleteBtn).performClick();
        waitFor("last row gone", () -> ((RecyclerView) view(addresses, R.id.addresses)).getAdapter().getItemCount() == 0);

        // A refused reload shows the server's message; one with no answer, the general one.
        RetrofitUtils.setAuthID("signed-out");
        view(addresses, R.id.refresh).performClick();
        waitFor("the refusal", () -> toasted("Unauthorized"));
        server.stop();
        view(addresses, R.id.refresh).performClick();
        waitFor("no answer", () -> toasted("Something went wrong. Please try again."));
        assertFalse(view(addresses, R.id.pb).isShown());
    }

    @Test
    public void addingAnAddressNeedsEveryFieldAndAUsStateName() throws Exception {
        HomeActivity home = home();
        drawer(home, R.id.address);
        view(waitForTop(home, AddressFragment.class), R.id.add).performClick();
        AddAddressFragment form = waitForTop(home, AddAddressFragment.class);
        // fields and ids are parallel arrays. line2 is left empty and the state is given as a
        // code.
        String[] fields = {"Bob", "Stone", "5125550100", "United States", "9 Elm Road", "", "Austin", "TX", "73301"};
        int[] ids = {R.id.first_name, R.id.last_name, R.id.phone, R.id.country, R.id.line1, R.id.line2, R.id.city, R.id.state, R.id.zip};
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], fields[i]);
        }
        view(form, R.id.add).performClick();
        assertEquals("Enter Valid Information", toast());
        // With the trailing space a keyboard's suggestion leaves.
        type(form, R.id.state, "Texas ");
        // Clearing earlier toasts ensures that the check below cannot pass on the identical toast
        // from the previous click.
        ShadowToast.reset();
        view(form, R.id.add).performClick();
        assertEquals("Enter Valid Information", toast());
        // Neither attempt reached the server: only the user's existing address is stored.
        assertEquals(1, call("GET", "address", null).getAsJsonArray("address").size());

        type(form, R.id.line2, "Unit 2");
        view(form, R.id.add).performClick();
        // With line2 filled, "Texas " and its trailing space are accepted, and the address is
        // stored with province code TX.
        waitFor("saved", () -> toasted("Address Saved"));
        // A successful save clears the form.
        assertEquals("", text(form, R.id.first_name));
        // Index 1 is the newly saved address, listed after the existing one.
        JsonObject saved = call("GET", "address", null).getAsJsonArray("address").get(1).getAsJsonObject().getAsJsonObject("address");
        assertEquals("TX", saved.get("province_code").getAsString());
        assertEquals("Unit 2", saved.get("line2").getAsString());

        // A request the server refuses shows its message.
        for (int i = 0; i < ids.length; i++) {
            type(form, ids[i], fields[i]);
        }
        type(form, R.id.state, "Texas");
        type(form, R.id.line2, "Unit 3");
        // The last attempt is complete and valid, so only the rejected auth value can make it
        // fail.
        RetrofitUtils.setAuthID("signed-out");
        view(form, R.id.add).performClick();
        waitFor("the refusal", () -> toasted("Unauthorized"));
    }

    @Test
    public void savedCardsAndAddingACardThatPassesTheLuhnCheck() throws Exception {
        HomeActivity home = home();
        waitFor("Stripe customer", () -> !UserPreference.getInstance().getCustomerID().isEmpty());
        // Card sources live under the customer ID, so the path is built only after the ID exists.
        String sources = "v1/customers/" + UserPreference.getInstance().getCustomerID() + "/sources";
        drawer(home, R.id.payment);
        PaymentFragment cards = waitForTop(home, PaymentFragment.class);
        waitFor("no cards", () -> toasted("You don't have any cards saved."));
        view(cards, R.id.add).performClick();
        AddPaymentFragment form = waitForTop(home, AddPaymentFragment.class);
        type(form, R.id.card_number, "4242424242424241");
        type(form, R.id.full_name, "Alice Moreau");
        type(form, R.id.cvv, "123");
        ((Spinner) view(form, R.id.expiryMonth)).setSelection(12);
        // A month alone is no expiry.
        waitFor("month", () -> text(form, R.id.expiry_date).equals("12 / -1"));
        // With the year unset, the form rejects the details before looking at the number.
        view(form, R.id.add).performClick();
        assertEquals("Enter valid details", toast());
        ((Spinner) view(form, R.id.expiryYear)).setSelection(3);
        // Selecting year index 3 yields a four-digit year in the expiry text.
        waitFor("expiry", () -> text(form, R.id.expiry_date).matches("12 / \\d{4}"));
        view(form, R.id.add).performClick();
        // The number ending in 41 fails the Luhn check, unlike the one ending in 42 used next, so
        // the form refuses it and nothing reaches the server.
        assertEquals("Please enter a valid card", toast());
        assertEquals(0, call("GET", sources, null).getAsJsonArray("data").size());

        type(form, R.id.card_number, "4242424242424242");
        ((CheckBox) view(form, R.id.default_card)).setChecked(true);
        // The card is marked as default before it is added.
        view(form, R.id.add).performClick();
        waitFor("card added", () -> toasted("New card added"));
        assertEquals("4242", call("GET", sources, null).getAsJsonArray("data").get(0).getAsJsonObject().get("last4").getAsString());
        view(form, R.id.backIcon).performClick();
        // The list shows the new card only after its refresh button reloads it.
        view(waitForTop(home, PaymentFragment.class), R.id.refresh).performClick();
        waitFor("saved card", () -> findText(cards.getView(), "**** 4242") != null);
        assertTrue(findText(cards.getView(), "Visa") != null);

        // The default card is the one checkout shows and charges.
        home.onBackPressed();
        waitForTop(home, DiscoverFragment.class);
        // The default card saved above is already selected, so no Change step is needed.
        CheckoutFragment checkout = buyFromCart(home);
        assertEquals("**** 4242", text(checkout, R.id.card_num));
        // Placing the order waits for the shipping rates, so the charge includes shipping.
        waitFor("shipping rates", () -> ((Spinner) view(checkout, R.id.spinner)).getCount() == 2);
        view(checkout, R.id.place_order).performClick();
        waitForTop(home, OrderPlacedFragment.class);

        // Back to the paid checkout: the server refuses a second payment, and that is shown.
        home.onBackPressed();
        view(waitForTop(home, CheckoutFragment.class), R.id.place_order).performClick();
        // The second attempt for an already-paid checkout is refused, and the server's error text
        // is shown in a toast.
        waitFor("the refusal", () -> toasted("Some Error Occured: CF#2"));
    }
}
