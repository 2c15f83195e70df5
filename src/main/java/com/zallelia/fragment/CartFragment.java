/*
 * Shows the user's cart and its running total, and on buy opens checkout with the default address.
 * initUI starts two requests: getDefaultAddress keeps the first address marked main, and
 * getCartList fetches cart pages one after another, each non-empty page triggering the next until
 * an empty page, a "No result" message, a null product list or an error. The first page creates
 * CartAdapter with a listener whose callbacks keep total_price and call removeFromCart; later
 * pages go to the adapter's setData. All requests are held in disposables, which onDestroyView
 * clears.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.ArrayMap;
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
import com.zallelia.adapter.CartAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.sendbird.android.shadow.com.google.gson.Gson;
import com.soldalix.bean.Address;
import com.soldalix.bean.Product;
import com.soldalix.bean.Product2;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.AddressRes;
import com.soldalix.service.res.CartRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;

public class CartFragment extends BaseFragment implements View.OnClickListener {

    private View mainView;
    private RecyclerView rec_view;
    private TextView title;
    private ImageView backIcon,order;
    private TextView total;
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private final boolean cart_loading = true;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private CompositeDisposable disposables;
    private CartAdapter cartAdapter;
    /**
     * Running total shown in the total view; updatePrice rebuilds it and a successful removal
     * lowers it.
     */
    private double total_price = 0.00d;
    private List<Product2> my_productLists = new ArrayList<>();
    private ProgressBar pb;
    /**
     * Next cart page to request, advanced as each request is built.
     */
    private int page = 1;
    /**
     * Stays null until an address marked main arrives, and is passed as it is to CheckoutFragment.
     */
    Address address;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_cart, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.order:
                ((HomeActivity)mContext).addFragment(new MyOrderFragment());
                break;

        }
    }

    @Override
    public void initUI(Bundle bundle) {
        pb = mainView.findViewById(R.id.pb);
        order = mainView.findViewById(R.id.order);
        order.setOnClickListener(this);
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        rec_view = mainView.findViewById(R.id.rec_view);
        rec_view.setLayoutManager(lm);
        // Both answers are delivered later on the main thread, so title and total below are found
        // before any callback uses them.
        getDefaultAddress();
        getCartList();
        title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        total = mainView.findViewById(R.id.total);
        total.setTypeface(FontUtility.setMontserratRegular(mContext));

    }


    public void getDefaultAddress() {
        Observable<AddressRes> event = allApi.getAddressList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(event.subscribe(addressRes -> {
            // This answer hides the progress bar too, even if cart pages are still loading.
            pb.setVisibility(View.GONE);

            if(addressRes != null) {

                String message = addressRes.getMessage();
                // That exact message means the user has no addresses, so the loop is skipped;
                // otherwise the first entry with main set to 1 wins.
                if(message == null || !message.equals("there is no Address list")) {
                    for (Address add : addressRes.getAddress()) {
                        if(add.getAddress().getMain() == 1){
                            address = add;
                            break;
                        }
                    }
                }
            }

        }, e -> {
            Log.e("Error!", "CartFragment 1" + e.getLocalizedMessage());
        }));
    }

    private void getCartList(){

        // Post-increment: the first call sends "1", the next "2", and so on.
        Observable<CartRes> event = allApi.getCartList(String.valueOf(page++))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(event.subscribe(cartRes -> {
            String message = cartRes.getMessage();
            if(message != null && message.equals("No result")){
                pb.setVisibility(View.GONE);
            }else {
                List<Product2> products = cartRes.getProducts();
                // A null list stops the chain here and leaves the progress bar as it is.
                if (products == null) {
                    return;
                }
                // Each page is appended to the adapter's data (setData adds to the first page's
                // list); only my_productLists is replaced by the latest page.
                my_productLists = products;
                pb.setVisibility(View.GONE);

                if (cartAdapter != null) {
                    cartAdapter.setData(products);
                    cartAdapter.notifyDataSetChanged();

                } else {
                    // Built once, on the first page that has a product list; its callbacks use
                    // this fragment's state.
                    cartAdapter = new CartAdapter(mContext, new CartAdapter.CardGridListener() {

                        @Override
                        public void onChanged(int pos) {

                        }

                        @Override
                        public void onDelete(String id, Double price) {
                            // Deletion goes through removeFromCart, which lowers the total only
                            // after the server accepts it.
                            removeFromCart(id, price);
                        }

                        @Override
                        public void updatePrice(int pos, double price) {
                            // Position 0 restarts the sum and other positions add to it, so a full
                            // pass over the rows from the top gives the total. With rows of 10 and
                            // 5.5 the view reads "Total :  $ 15.50"; the pattern groups thousands,
                            // so 1234.5 shows as 1,234.50.
                            if(pos == 0)
                                total_price = price;
                            else
                                total_price += price;
                            total.setText("Total :  $ " + new DecimalFormat("#,##0.00").format(total_price));
                        }

                        // Checkout gets the address found by getDefaultAddress, which is null if
                        // none was found or it has not arrived yet, and the stored default card.
                        @Override
                        public void onBuy(Product product, Double total) {
                            ((HomeActivity) mContext).addFragment(new CheckoutFragment(product,address, total, UserPreference.getInstance().getDefaultCard()));
                        }
                    }, products);
                    rec_view.setAdapter(cartAdapter);
                    cartAdapter.notifyDataSetChanged();
                }

                // Each non-empty page asks for the next; a page of zero products, "No result" or
                // an error ends the chain.
                if(products.size() > 0 ) {
                    getCartList();
                }
            }
        }, e -> {
            Log.e("Error!", "CartFragment 2" + e.getLocalizedMessage());
            if (e instanceof HttpException) {
                ((HttpException) e).response().errorBody();
            }
        }));
    }

    private void removeFromCart(String id, double price) {
        Map<String, String> data = new ArrayMap<>();
        data.put("productID", id);
        // Sends {"productID": id} as a JSON body.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(data)).toString());
        Observable<CartRes> event = allApi.removeFromCart(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(event.subscribe(cartRes -> {
            // Subtracts the price passed by the adapter's onDelete from the running total.
            total_price -= price;
            total.setText("Total :  $ " + new DecimalFormat("#,##0.00").format(total_price));
            AlertUtils.showToast(mContext, getString(R.string.Product_removed_successfully));
        }, e -> {
            Log.e("Error!", "CartFragment 2" + e.getLocalizedMessage());
            if (e instanceof HttpException) {
                ResponseBody errorBody = ((HttpException) e).response().errorBody();

                if(errorBody != null) {
                    // An error body is read as a CartRes so its message can be shown; with no body
                    // a fixed message is shown, and non-HTTP errors are only logged.
                    CartRes cartRes = new Gson().fromJson(errorBody.string(), CartRes.class);
                    AlertUtils.showToast(mContext, cartRes.getMessage());
                }
                else{
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }
            }
        }));

    }

    @Override
    public void onDestroyView() {
        // The page, address and remove requests end with the view, so their answers no longer
        // touch it or look up strings once the fragment is detached.
        disposables.clear();
        super.onDestroyView();
    }

    @Override
    public void refreshData(Bundle bundle) {

    }

    @Override
    public void setClickListener() {

    }

    @Override
    public void setData(Bundle bundle) {

    }
}
