/*
 * Lists the user's saved cards and edits two payout account fields. Cards come from getCardList,
 * which asks the unauthenticated API client for the stored customer ID's cards and feeds them to
 * PaymentAdapter; the refresh button repeats that request. When built with a product, address and
 * total, the screen runs in cart mode: choosing a card closes two screens and opens checkout with
 * those values plus the card. The PayPal and Amazon fields are filled from the user preferences
 * and written back to them on each edit.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.PaymentAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Address;
import com.soldalix.bean.Product;
import com.soldalix.bean.StripeCard;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.StripeRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PaymentFragment extends BaseFragment implements View.OnClickListener {
    private final LinearLayoutManager lmCard = new LinearLayoutManager(mContext);
    /**
     * Authenticated client behind allApi; each constructor also creates the no-auth client,
     * because card listing goes through allApiNoAuth.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    Retrofit retrofitUtilsNoAuth;
    AllApi allApiNoAuth;
    AllApi allApi;
    private View mainView;
    private PaymentAdapter paymentAdapter;
    private ImageView refresh;
    private ImageView backIcon;
    private ProgressBar pb;
    private CompositeDisposable disposables;
    private TextView payment;
    private RecyclerView cards;
    private TextView add;
    private TextView account, card;
    private TextView fn, an;
    private EditText paypal;
    private EditText amazon;
    private CardView noCard;
    /**
     * True only through the four-argument constructor; it is passed to PaymentAdapter along with
     * the checkout callback.
     */
    private boolean isCart = false;
    private Product product;
    private Address address1;
    private double total_price;

    /**
     * Plain constructor for the non-cart case; product and address stay null and total_price stays
     * 0, which are the values a card callback would pass to checkout.
     */
    public PaymentFragment() {
        retrofitUtilsNoAuth = RetrofitUtils.getNoAuthInstance();
        allApiNoAuth = retrofitUtilsNoAuth.create(AllApi.class);
        allApi = retrofitUtils.create(AllApi.class);
    }

    /**
     * Cart mode: the order details are kept only so that the card-selection callback can hand them
     * to CheckoutFragment.
     */
    public PaymentFragment(Product product, Address address1, double total_price) {
        this.isCart = true;
        this.product = product;
        this.address1 = address1;
        this.total_price = total_price;
        retrofitUtilsNoAuth = RetrofitUtils.getNoAuthInstance();
        allApiNoAuth = retrofitUtilsNoAuth.create(AllApi.class);
        allApi = retrofitUtils.create(AllApi.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_payment, container, false);
        disposables = new CompositeDisposable();
        // Gives RetrofitUtils the context before initUI starts the first card request.
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.refresh: {
                getCardList();
            }
            break;
            case R.id.backIcon: {
                mContext.onBackPressed();
            }
            break;
            case R.id.add: {
                ((HomeActivity) mContext).addFragment(new AddPaymentFragment());
            }
            break;
        }
    }

    @Override
    public void setClickListener() {

    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        refresh = mainView.findViewById(R.id.refresh);
        backIcon = mainView.findViewById(R.id.backIcon);
        pb = mainView.findViewById(R.id.pb);
        refresh.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        payment = mainView.findViewById(R.id.payment);
        payment.setTypeface(FontUtility.setMontserratBold(mContext));
        cards = mainView.findViewById(R.id.cards);
        cards.setLayoutManager(lmCard);
        // Starts with an empty card list that getCardList fills later. Selecting a card backs out
        // twice, closing this screen and the one beneath it, and then adds checkout, so the screen
        // expects to be opened two levels above where checkout should sit.
        paymentAdapter = new PaymentAdapter(isCart, mContext, new ArrayList<StripeCard>(), card -> {
            mContext.onBackPressed();
            mContext.onBackPressed();
            ((HomeActivity) mContext).addFragment(new CheckoutFragment(product, address1, total_price, card));
        });
        cards.setAdapter(paymentAdapter);
        add = mainView.findViewById(R.id.add);
        add.setOnClickListener(this);
        add.setTypeface(FontUtility.setMontserratRegular(mContext));

        account = mainView.findViewById(R.id.account);
        card = mainView.findViewById(R.id.card);
        fn = mainView.findViewById(R.id.fn);
        an = mainView.findViewById(R.id.an);
        paypal = mainView.findViewById(R.id.paypal);
        amazon = mainView.findViewById(R.id.amazon);
        noCard = mainView.findViewById(R.id.no_entry);
        fn.setTypeface(FontUtility.setMontserratLight(mContext));
        an.setTypeface(FontUtility.setMontserratLight(mContext));
        paypal.setTypeface(FontUtility.setMontserratRegular(mContext));
        amazon.setTypeface(FontUtility.setMontserratRegular(mContext));
        // An empty stored value leaves the field as the layout defines it.
        if (!UserPreference.getInstance().getPaypal().equals("")) {
            paypal.setText(UserPreference.getInstance().getPaypal());
        }
        if (!UserPreference.getInstance().getAmazon().equals("")) {
            amazon.setText(UserPreference.getInstance().getAmazon());
        }
        paypal.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Saves on every keystroke, so the preference always matches the field, even when
                // the field is cleared.
                UserPreference.getInstance().setPaypal(String.valueOf(editable));
            }
        });
        amazon.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                UserPreference.getInstance().setAmazon(String.valueOf(editable));
            }
        });
        // Called last so the progress bar, adapter and no-card view already exist when the reply
        // arrives.
        getCardList();
    }

    @Override
    public void setData(Bundle savedInstanceState) {

    }

    /**
     * Fetches the customer's cards and shows either the list or the no-card view with a toast.
     * Without a stored customer ID it shows only the toast and makes no request.
     */
    private void getCardList() {
        pb.setVisibility(View.VISIBLE);
        if (!UserPreference.getInstance().getCustomerID().equals("")) {
            // Goes through the unauthenticated client, passing the customer ID stored in the
            // preferences.
            allApiNoAuth.getCardList(UserPreference.getInstance().getCustomerID()).enqueue(new Callback<StripeRes>() {
                                                                                                @Override
                                                                                                public void onResponse(Call<StripeRes> call, Response<StripeRes> response) {
                                                                                                    // The bar is hidden first, so every response path,
                                                                                                    // success or error, ends with it gone.
                                                                                                    pb.setVisibility(View.GONE);
                                                                                                    if (response.isSuccessful()) {
                                                                                                        StripeRes resp = response.body();
                                                                                                        // A null list and an empty list are handled alike:
                                                                                                        // the no-card view and a toast are shown and the
                                                                                                        // adapter is left as it was.
                                                                                                        if (resp.getData() != null && resp.getData().size() > 0) {
                                                                                                            List<StripeCard> cardList = resp.getData();
                                                                                                            paymentAdapter.setData(cardList);
                                                                                                            paymentAdapter.notifyDataSetChanged();
                                                                                                        } else {
                                                                                                            noCard.setVisibility(View.VISIBLE);
                                                                                                            Toast.makeText(mContext, "You don't have any cards saved.", Toast.LENGTH_SHORT).show();
                                                                                                        }
                                                                                                    } else {
                                                                                                        // A non-success HTTP status only shows a generic
                                                                                                        // toast; the existing list is kept.
                                                                                                        Toast.makeText(mContext, "Error occurred in the process.", Toast.LENGTH_SHORT).show();
                                                                                                    }
                                                                                                }

                                                                                                @Override
                                                                                                public void onFailure(Call<StripeRes> call, Throwable t) {
                                                                                                    // A network failure is logged and the bar is hidden,
                                                                                                    // with no message shown to the user.
                                                                                                    Log.e("Error!", "PaymentFragment 1" + t.getLocalizedMessage());
                                                                                                    pb.setVisibility(View.GONE);
                                                                                                }
                                                                                            }

            );
        } else {
            Toast.makeText(mContext, "You don't have any cards saved.", Toast.LENGTH_SHORT).show();
        }
    }
}
