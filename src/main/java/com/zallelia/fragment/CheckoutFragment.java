/*
 * Shows a checkout screen for a single product with the shipping address, the saved card and the
 * totals, and places the order through the app's backend API. After the views are bound, setData
 * creates a checkout for the product's variant at quantity one, but only when an address is
 * present. It then loads shipping rates for the returned checkout token and fills the spinner with
 * them. Picking a rate or applying a promo code sends an update carrying the current token,
 * shipping handle and discount code, and the response refreshes the token and the displayed total.
 * Placing the order needs loaded rates, a checkout token and a stored default card, and on success
 * it moves to the order-placed screen.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.MySpinnerAdapter;
import com.soldalix.bean.Address;
import com.soldalix.bean.Product;
import com.soldalix.bean.ShopifyShipping;
import com.soldalix.bean.StripeCard;
import com.soldalix.db.UserPreference;
import com.soldalix.model.CreateCheckoutResponse;
import com.soldalix.model.ShippingRateResult;
import com.soldalix.model.ShippingRatesRequest;
import com.soldalix.service.res.ShopifyRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;
import com.makeramen.roundedimageview.RoundedImageView;

import io.reactivex.disposables.CompositeDisposable;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * Retrofit callbacks write to the views and string fields directly, so the views found in initUI
 * must exist by the time any response arrives.
 */
public class CheckoutFragment extends BaseFragment implements View.OnClickListener {

    private TextView title, edit_address, edit_card, selectShippingLabel, promocode, promoBtn,
            tax_text, shipping_text, total_text, name_text, line0, line1, line2, line3,
            shipping_amount, tax_amount, total_amount, place_order;

    private TextView card_num, card_type;
    private RoundedImageView card_image;

    private EditText editPromoCode;
    private ImageView backIcon;
    private View mainView;

    private ProgressBar pb;
    private Spinner spinner;


    private StripeCard stripeCard;
    private Product product;
    private CompositeDisposable disposables;
    private Address address;

    /**
     * price is not used in the totals here; it is only passed on to AddressFragment and
     * PaymentFragment when the user edits the address or the card.
     */
    private double price;

    MySpinnerAdapter spinnerAdapter;

    /**
     * Both are built when the fragment object is constructed, so every request below goes through
     * the instance returned by getStripeInstance, while setContext is only called later in
     * onCreateView.
     */
    Retrofit retrofitUtils = RetrofitUtils.getStripeInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);

    /**
     * Stays null until the rates call succeeds; its order matches the labels in shipping, so one
     * spinner position indexes both lists.
     */
    private List<ShopifyShipping> shipping_rates;

    /**
     * checkoutId and checkout_token both start as the token from createCheckout; later updates
     * replace checkout_token only, and checkoutId keeps the first value.
     */
    String checkoutId = "", acc_id = "";
    /**
     * total_price is kept as the server's string, not a number; the token field is overwritten in
     * setData with the product's shop token, while every request uses a local access token
     * instead.
     */
    String total_price = "0.0", token = "", checkout_token = "", card_token = "";
    /**
     * shipping_price is the chosen rate's price as a string, and it is shown behind "$" only after
     * updateCheckout succeeds.
     */
    String shipping_price = "", shipping_handle = "", variantid = "", shopname = "";


    /**
     * Nothing in this class changes TAX, so the tax line is formatted from 0 and reads $0.00; with
     * "#,##0.00", a value of 1234.5 would read $1,234.50.
     */
    private double TAX = 0;

    /**
     * The spinner adapter is built on this list, and it is told of changes with
     * notifyDataSetChanged after the list is refilled.
     */
    ArrayList<String> shipping = new ArrayList<>();


    /**
     * Product is required by setData; address and card may be null and only skip their sections of
     * the screen. All four are kept in the arguments too, for the empty constructor the system uses
     * when it re-creates this screen.
     */
    public CheckoutFragment(Product product, Address address, double price, StripeCard stripeCard) {
        this.product = product;
        this.address = address;
        this.price = price;
        this.stripeCard = stripeCard;
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putSerializable("address", address);
        args.putDouble("price", price);
        args.putSerializable("stripeCard", stripeCard);
        setArguments(args);
    }

    /**
     * Used when the system re-creates this screen; the fields stay null until onCreateView reads
     * them back from the arguments.
     */
    public CheckoutFragment() {

    }


    @Override
    public void refreshData(Bundle savedInstanceState) {
    }

    @Override
    public void setClickListener() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        disposables = new CompositeDisposable();
        // Re-created by the system with the empty constructor: the values come from the arguments.
        if (product == null) {
            product = (Product) getArguments().getSerializable("product");
            address = (Address) getArguments().getSerializable("address");
            price = getArguments().getDouble("price");
            stripeCard = (StripeCard) getArguments().getSerializable("stripeCard");
        }
        RetrofitUtils.setContext(getContext());
        // attachToRoot is false, so the container attaches the returned view itself.
        mainView = inflater.inflate(R.layout.fragment_checkout, container, false);

        return mainView;
    }

    /**
     * Back defers to the host's back handling; the two edit buttons push AddressFragment or
     * PaymentFragment with the current product, price and card or address, and the cast needs
     * mContext to be a HomeActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.edit_address:
                ((HomeActivity) mContext).addFragment(new AddressFragment(product, price, stripeCard));
                break;
            // The promo button only sends a checkout update, which reads the code from
            // editPromoCode at that moment.
            case R.id.promoBtn:
                applyPromoCode();
                break;
            case R.id.edit_card:
                ((HomeActivity) mContext).addFragment(new PaymentFragment(product,address,price));
                break;
            case R.id.place_order:
                createPayment();
                break;
        }
    }


    @Override
    public void initUI(Bundle savedInstanceState) {

        // Each view is looked up in mainView, so onCreateView must have inflated it first; the
        // title and the totals use the bold font, and the two edit links use the light one.
        title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(mContext));

        edit_address = mainView.findViewById(R.id.edit_address);
        edit_address.setOnClickListener(this);
        edit_address.setTypeface(FontUtility.setMontserratLight(mContext));

        edit_card = mainView.findViewById(R.id.edit_card);
        edit_card.setOnClickListener(this);
        edit_card.setTypeface(FontUtility.setMontserratLight(mContext));

        selectShippingLabel = mainView.findViewById(R.id.selectShippingLabel);
        selectShippingLabel.setTypeface(FontUtility.setMontserratRegular(mContext));

        promocode = mainView.findViewById(R.id.promocode);
        promocode.setTypeface(FontUtility.setMontserratRegular(mContext));

        editPromoCode = mainView.findViewById(R.id.editPromoCode);
        editPromoCode.setTypeface(FontUtility.setMontserratRegular(mContext));

        promoBtn = mainView.findViewById(R.id.promoBtn);
        promoBtn.setTypeface(FontUtility.setMontserratRegular(mContext));
        promoBtn.setOnClickListener(this);

        card_type = mainView.findViewById(R.id.card_type);
        card_type.setTypeface(FontUtility.setMontserratRegular(mContext));

        card_num = mainView.findViewById(R.id.card_num);
        card_num.setTypeface(FontUtility.setMontserratRegular(mContext));

        card_image = mainView.findViewById(R.id.cardImage);

        pb = mainView.findViewById(R.id.pb);

        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);

        place_order = mainView.findViewById(R.id.place_order);
        place_order.setTypeface(FontUtility.setMontserratRegular(mContext));
        place_order.setOnClickListener(this);

        name_text = mainView.findViewById(R.id.name_text);
        name_text.setTypeface(FontUtility.setMontserratRegular(mContext));

        line0 = mainView.findViewById(R.id.line0);
        line0.setTypeface(FontUtility.setMontserratRegular(mContext));


        line1 = mainView.findViewById(R.id.line1);
        line1.setTypeface(FontUtility.setMontserratRegular(mContext));

        line2 = mainView.findViewById(R.id.line2);
        line2.setTypeface(FontUtility.setMontserratRegular(mContext));

        line3 = mainView.findViewById(R.id.line3);
        line3.setTypeface(FontUtility.setMontserratRegular(mContext));

        tax_text = mainView.findViewById(R.id.tax_text);
        tax_text.setTypeface(FontUtility.setMontserratRegular(mContext));

        tax_amount = mainView.findViewById(R.id.tax_amount);
        tax_amount.setTypeface(FontUtility.setMontserratRegular(mContext));

        shipping_text = mainView.findViewById(R.id.shipping_text);
        shipping_text.setTypeface(FontUtility.setMontserratRegular(mContext));

        shipping_amount = mainView.findViewById(R.id.shipping_amount);
        shipping_amount.setTypeface(FontUtility.setMontserratRegular(mContext));

        total_text = mainView.findViewById(R.id.total_text);
        total_text.setTypeface(FontUtility.setMontserratBold(mContext));

        total_amount = mainView.findViewById(R.id.total_amount);
        total_amount.setTypeface(FontUtility.setMontserratBold(mContext));

        // With no address the labels keep their layout text, and setData also creates no checkout,
        // so the order cannot be placed from this state.
        if (address != null) {
            name_text.setText(address.getAddress().getFirst_name() + " " + address.getAddress().getLast_name());

            line0.setText(address.getAddress().getPhone());

            line1.setText(address.getAddress().getLine1() + ", " + address.getAddress().getLine2());

            line2.setText(address.getAddress().getCity() + ", " + address.getAddress().getState() + " "
                    + address.getAddress().getProvince_code());

            line3.setText(address.getAddress().getCountry() + " " + address.getAddress().getCountry_code() + ", "
                    + address.getAddress().getZip());
        }

        if (stripeCard != null) {
            card_num.setText("**** " + stripeCard.getLast4());
            card_type.setText(stripeCard.getBrand());

            // The brand is lowercased before matching, so "Visa" and "VISA" both pick the visa
            // icon; "amex" and "american express" share one icon, and any unlisted brand falls to
            // the unknown-card image.
            switch (stripeCard.getBrand().toLowerCase()) {
                case "visa":
                    card_image.setImageResource(R.drawable.ic_visa);
                    break;
                case "amex":
                case "american express":
                    card_image.setImageResource(R.drawable.ic_american);
                    break;
                case "mastercard":
                    card_image.setImageResource(R.drawable.n_master);
                    break;
                case "discover":
                    card_image.setImageResource(R.drawable.ic_discover);
                    break;
                case "jcb":
                    card_image.setImageResource(R.drawable.ic_jcb);
                    break;
                case "diners club":
                    card_image.setImageResource(R.drawable.ic_dinner);
                    break;
                case "unionpay":
                    card_image.setImageResource(R.drawable.ic_unionpay);
                    break;
                default:
                    card_image.setImageResource(R.drawable.ic_connect_card_unknown);
                    break;
            }
        }

        spinner = mainView.findViewById(R.id.spinner);
        // Until rates load, the spinner shows a single "No Options" entry, so it is never empty.
        shipping.add("No Options");
        spinnerAdapter = new MySpinnerAdapter(mContext, R.layout.layout_spinner_text2, shipping);
        spinnerAdapter.setDropDownViewResource(R.layout.layout_spinner_text3);

        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder check stops this from indexing shipping_rates while it is still
                // null; real labels start with "$", so they never equal the placeholder. For
                // example, position 1 after loading picks the second rate's handle and price.
                if (shipping != null && !shipping.get(position).equals("No Options")) {
                    shipping_handle = shipping_rates.get(position).getHandle();
                    shipping_price = shipping_rates.get(position).getPrice();
                    updateCheckout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void setData(Bundle savedInstanceState) {

        // Requires product to be set; after the no-argument constructor onCreateView sets it from
        // the arguments.
        variantid = product.getProductId();
        shopname = product.getShopname();
        token = product.getShoptoken();

        // Without an address no checkout is created, so checkout_token stays empty and
        // createPayment refuses to go on.
        if (address != null) {

            Map request = new ArrayMap();
            Map checkoutItem = new ArrayMap();
            Map checkout = new ArrayMap();
            Map shippingAddress = new ArrayMap();

            // One line item holds the product's variant at quantity one; the same address map is
            // sent as both the shipping and the billing address, and only line1 of the street goes
            // in.
            Map[] lineItems = new Map[1];
            lineItems[0] = new ArrayMap();

            lineItems[0].put("variant_id", variantid);
            lineItems[0].put("quantity", 1);

            shippingAddress.put("address1", address.getAddress().getLine1());
            shippingAddress.put("city", address.getAddress().getCity());
            shippingAddress.put("country", address.getAddress().getCountry());
            shippingAddress.put("first_name", address.getAddress().getFirst_name());
            shippingAddress.put("last_name", address.getAddress().getLast_name());
            shippingAddress.put("province", address.getAddress().getState());
            shippingAddress.put("zip", address.getAddress().getZip());

            checkout.put("email", UserPreference.getInstance().getEmail());
            checkout.put("line_items", lineItems);
            checkout.put("shipping_address", shippingAddress);
            checkout.put("billing_address", shippingAddress);

            checkoutItem.put("checkout", checkout);
            // The body nests as shopName plus checkoutItem, which holds checkout with email,
            // line_items and both addresses; it is serialized through JSONObject.
            request.put("shopName", shopname);
            request.put("checkoutItem", checkoutItem);

            RequestBody body1 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(request).toString());
            // This local token is the user's access token, and it hides the shop-token field for
            // both calls below.
            String token = UserPreference.getInstance().getAccessToken();

            allApi.createCheckout(token, body1).enqueue(new Callback<CreateCheckoutResponse>() {
                @Override
                public void onResponse(Call<CreateCheckoutResponse> call, Response<CreateCheckoutResponse> response) {
                    // A non-success response is dropped with no message, unlike a failed call,
                    // which shows a toast.
                    if (response.isSuccessful()) {
                        CreateCheckoutResponse res = response.body();

                        // The rates call below needs this token, so it is made only inside this
                        // success branch.
                        total_price = res.getCheckout().getTotal_price();
                        checkout_token = res.getCheckout().getToken();
                        checkoutId = res.getCheckout().getToken();
                        // The total is a string from the server and is shown as received behind
                        // "$"; the tax shown is TAX, with two decimals.
                        tax_amount.setText("$" + new DecimalFormat("#,##0.00").format(TAX));
                        total_amount.setText("$" + total_price);
                        place_order.setText(mContext.getString(R.string.Place_Order) + ":  $ " + total_price);

                        ShippingRatesRequest shippingRatesRequest = new ShippingRatesRequest(shopname, checkout_token);
                        allApi.getShippingRates(token, shippingRatesRequest).enqueue(new Callback<ShippingRateResult>() {
                            @Override
                            public void onResponse(Call<ShippingRateResult> call, Response<ShippingRateResult> response) {
                                if (response.isSuccessful()) {
                                    ShippingRateResult shippingRateResult = response.body();
                                    shipping_rates = shippingRateResult.getShipping_rates();

                                    // Clearing first drops the placeholder, so the labels line up
                                    // one to one with shipping_rates by index; a rate priced
                                    // "5.00" with the title "Standard" shows as "$5.00 Standard".
                                    shipping.clear();

                                    for (ShopifyShipping shopifyShipping : shipping_rates) {
                                        shipping.add("$" + shopifyShipping.getPrice() + " " + shopifyShipping.getTitle());
                                    }

                                    spinnerAdapter.notifyDataSetChanged();

                                    // The spinner shows the first rate selected but reports no new
                                    // selection for it, so that rate is applied here.
                                    if (!shipping_rates.isEmpty()) {
                                        shipping_handle = shipping_rates.get(0).getHandle();
                                        shipping_price = shipping_rates.get(0).getPrice();
                                        updateCheckout();
                                    }

                                }
                            }

                            @Override
                            public void onFailure(Call<ShippingRateResult> call, Throwable t) {
                                Log.e("Error!", "CheckoutFragment 3.1" + t.getLocalizedMessage());
                                AlertUtils.showToast(mContext, "Some Error Occured: CF#3");
                            }
                        });
                    }
                }

                @Override
                public void onFailure(Call<CreateCheckoutResponse> call, Throwable t) {
                    Log.e("Error!", "CheckoutFragment 2" + t.getLocalizedMessage());
                    AlertUtils.showToast(mContext, "Some Error Occured: CF#2");
                }
            });
        }
    }

    /**
     * A promo code is applied only through a full checkout update, which also resends the current
     * shipping handle.
     */
    private void applyPromoCode() {
        updateCheckout();
    }

    /**
     * Sends the current shipping handle, discount code and checkout token, addressed by
     * checkoutId; on a good response it stores the new token and the payments account id and shows
     * the shipping and the total. If it runs before any rate is chosen, the handle sent is the
     * empty string.
     */
    private void updateCheckout() {
        Map request = new ArrayMap();
        Map checkoutItem = new ArrayMap();
        Map checkout = new ArrayMap();
        Map shippingLine = new ArrayMap();

        shippingLine.put("handle", shipping_handle);

        // An empty field puts a null discount_code in the map instead of the text.
        if (editPromoCode.getText() != null && !editPromoCode.getText().toString().isEmpty())
            checkout.put("discount_code", editPromoCode.getText().toString());
        else
            checkout.put("discount_code", null);

        checkout.put("token", checkout_token);
        checkout.put("shipping_line", shippingLine);

        checkoutItem.put("checkout", checkout);
        request.put("shopName", shopname);
        request.put("checkoutId", checkoutId);
        request.put("checkoutItem", checkoutItem);

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(request).toString());
        String token = UserPreference.getInstance().getAccessToken();

        allApi.updateCheckout(token, body).enqueue(new Callback<ShopifyRes>() {
            @Override
            public void onResponse(Call<ShopifyRes> call, Response<ShopifyRes> response) {
                if (response.isSuccessful()) {
                    ShopifyRes shopifyRes = response.body();

                    // A success response without a checkout is treated as a rejected promo code: a
                    // toast appears, and the token, total and labels keep their old values.
                    if (shopifyRes.getCheckout() == null) {
                        Toast.makeText(mContext, "Please enter correct promo code.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    acc_id = shopifyRes.getCheckout().getShopify_payments_account_id();
                    total_price = shopifyRes.getCheckout().getTotal_price();
                    total_price = shopifyRes.getCheckout().getTotal_price();
                    // The next update and the payment check use this newer token.
                    checkout_token = shopifyRes.getCheckout().getToken();
                    // The shipping line is filled only here, after the server accepts the update,
                    // so picking a rate alone does not change it.
                    shipping_amount.setText("$" + shipping_price);
                    total_amount.setText("$" + total_price);
                    place_order.setText(mContext.getString(R.string.Place_Order) + ":  $ " + total_price);
                }
            }

            @Override
            public void onFailure(Call<ShopifyRes> call, Throwable t) {
                Log.e("Error!", "CheckoutFragment 5" + t.getLocalizedMessage());
                AlertUtils.showToast(mContext, "Some Error Occured: CF#5");
            }
        });
    }

    /**
     * Charges the checkout with the stored default card read here, not the stripeCard field shown
     * on screen.
     */
    private void createPayment() {
        StripeCard stripeCard = UserPreference.getInstance().getDefaultCard();

        // Shipping rates are only loaded once the checkout has been created
        if (shipping_rates == null || shipping_rates.isEmpty() || checkout_token.isEmpty() || stripeCard == null) {
            Toast.makeText(mContext, "Please complete the process before placing the order.", Toast.LENGTH_SHORT).show();
            return;
        }

        String token = UserPreference.getInstance().getAccessToken();

        // The body is shopName, checkoutId, customerId and cardId; no amount is sent, and the
        // checkout id identifies what is paid.
        Map createMap = new ArrayMap();
        createMap.put("shopName", shopname);
        createMap.put("checkoutId", checkoutId);
        createMap.put("customerId", UserPreference.getInstance().getCustomerID());
        createMap.put("cardId", stripeCard.getId());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new JSONObject(createMap).toString());

        allApi.createPayment(token, body).enqueue(new Callback<ShopifyRes>() {
            @Override
            public void onResponse(Call<ShopifyRes> call, Response<ShopifyRes> response) {
                // A non-success response gets the same toast as a failed call, and no navigation.
                if (response.isSuccessful()) {
                    ((HomeActivity)mContext).addFragment(new OrderPlacedFragment());
                } else {
                    AlertUtils.showToast(mContext, "Some Error Occured: CF#2");
                }
            }

            @Override
            public void onFailure(Call<ShopifyRes> call, Throwable t) {
                Log.e("Error!", "CheckoutFragment 2" + t.getLocalizedMessage());
                AlertUtils.showToast(mContext, "Some Error Occured: CF#2");
            }
        });
    }

}
