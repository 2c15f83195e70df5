/*
 * Lists the user's saved addresses from the server, lets the user refresh the list or add an
 * address, and in cart mode lets them pick an address for checkout. A constructor builds the API
 * client. onCreateView inflates the layout and creates the disposable container. initUI wires the
 * views and the adapter and triggers the first load. getAddressList is the only loading path, used
 * by the refresh button and by the adapter's delete callback, and it pushes each server reply into
 * the adapter on the main thread.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.AddressAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.sendbird.android.shadow.com.google.gson.Gson;
import com.soldalix.bean.Address;
import com.soldalix.bean.Product;
import com.soldalix.bean.StripeCard;
import com.soldalix.service.res.AddressRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class AddressFragment extends BaseFragment implements View.OnClickListener {
    private ImageView backIcon, refresh;
    private TextView address, add;
    private View mainView;
    private CompositeDisposable disposables;
    private ProgressBar pb;
    private RecyclerView addresses;
    private AddressAdapter addressAdapter;
    Retrofit retrofitUtils;
    AllApi allApi;
    /**
     * Only the four-argument constructor sets this to true. It is passed to the adapter, and
     * product, total_price and stripeCard are read only when a tapped address opens
     * CheckoutFragment.
     */
    private boolean isCart = false;
    private Product product;
    private double total_price;
    private StripeCard stripeCard;

    /**
     * Both constructors build the AllApi proxy from the shared Retrofit instance, so any instance
     * can request addresses once its views exist.
     */
    public AddressFragment(){
        retrofitUtils=RetrofitUtils.getInstance();
        allApi = retrofitUtils.create(AllApi.class);
    }

    /**
     * Cart mode carries the product, total and card through to checkout unchanged.
     */
    public AddressFragment(Product product, double total_price, StripeCard stripeCard) {
        isCart = true;
        this.product = product;
        this.total_price = total_price;
        this.stripeCard = stripeCard;
        retrofitUtils=RetrofitUtils.getInstance();
        allApi = retrofitUtils.create(AllApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_address, container, false);
        // The disposable container is created here, so getAddressList must not run before
        // onCreateView, because it adds its subscription to this container.
        disposables = new CompositeDisposable();
        // Hands the current context to RetrofitUtils before any request is made from this screen.
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void refreshData(Bundle data) {

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        refresh = mainView.findViewById(R.id.refresh);
        backIcon = mainView.findViewById(R.id.backIcon);
        pb = mainView.findViewById(R.id.pb);
        refresh.setOnClickListener(this);

        add = mainView.findViewById(R.id.add);
        add.setOnClickListener(this);
        add.setTypeface(FontUtility.setMontserratRegular(mContext));

        address = mainView.findViewById(R.id.address);
        address.setTypeface(FontUtility.setMontserratBold(mContext));

        addresses = mainView.findViewById(R.id.addresses);
        // The adapter starts with an empty list and is filled only by getAddressList. It also
        // receives this fragment as its click listener and the cart flag.
        addressAdapter = new AddressAdapter(isCart, mContext, new ArrayList<>(), this, new AddressAdapter.ListAdapterListener() {
            @Override
            public void onTapView(Address address) {
                    // Two back presses are issued before CheckoutFragment is added, so two entries
                    // are popped first and the checkout screen is placed above what remains.
                    mContext.onBackPressed();
                    mContext.onBackPressed();
                    ((HomeActivity) mContext).addFragment(new CheckoutFragment(product, address, total_price, stripeCard));

            }

            @Override
            public void onDelete() {
                // After a deletion the whole list is fetched again rather than removing the row
                // locally, so the rows follow the server's reply.
                getAddressList();
            }
        });
        addresses.setAdapter(addressAdapter);
        addresses.setLayoutManager(new LinearLayoutManager(mContext));
        // The first load needs pb and addressAdapter, which are assigned above.
        getAddressList();
    }

    @Override
    public void setClickListener() {
        // Only the back icon is wired here, because refresh and add already got this listener in
        // initUI.
        backIcon.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.refresh:
                getAddressList();
                break;
            case R.id.add:
                ((HomeActivity) mContext).addFragment(new AddAddressFragment());
                break;
        }
    }

    public void getAddressList() {
        // The progress bar is shown before the request and hidden again by the handlers below.
        pb.setVisibility(View.VISIBLE);
        // The request runs on the IO scheduler and its result is delivered on the main thread,
        // because both handlers touch views and the adapter.
        Observable<AddressRes> observable = allApi.getAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(observable.subscribe(new Consumer<AddressRes>() {
                                                 @Override
                                                 public void accept(AddressRes addressRes) throws Exception {
                                                     if (addressRes != null) {
                                                         String msg = addressRes.getMessage();
                                                         pb.setVisibility(View.GONE);
                                                         // The server signals an empty list only through this
                                                         // exact message. In that case the adapter is emptied,
                                                         // so a deleted last address is no longer shown.
                                                         if (msg != null && msg.equals("there is no Address list")) {
                                                             addressAdapter.setData(new ArrayList<>());
                                                             addressAdapter.notifyDataSetChanged();
                                                         } else {
                                                             // Any other message, including null, is treated as
                                                             // success, and the list from the reply replaces the
                                                             // adapter's data.
                                                             addressAdapter.setData(addressRes.getAddress());
                                                             addressAdapter.notifyDataSetChanged();
                                                         }
                                                     } else {
                                                         AlertUtils.showToast(mContext, R.string.invalid_response);
                                                     }
                                                 }
                                             }, throwable -> {
                    Log.e("Error!", "AddressFragment 1"+throwable.getLocalizedMessage());
                    // Only HTTP errors carry a body to read. Other failures leave error null and
                    // fall through to the generic toast.
                    HttpException error = throwable instanceof HttpException ? (HttpException) throwable : null;
                    ResponseBody responseBody = error != null ? error.response().errorBody() : null;
                    pb.setVisibility(View.GONE);
                    if (responseBody != null) {
                        // The error body is parsed with the same AddressRes shape as a success
                        // reply, so that its message can be shown.
                        AddressRes errorRes = new Gson().fromJson(responseBody.string(), AddressRes.class);
                        AlertUtils.showToast(mContext, errorRes.getMessage());
                    } else {
                        AlertUtils.showToast(mContext, R.string.invalid_response);
                    }
                }

        ));
    }
}
