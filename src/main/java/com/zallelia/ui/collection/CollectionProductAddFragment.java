/*
 * Searches products by keyword and shows them in a two-column grid in which every card has an add
 * action. That action posts the product into the collection passed to the constructor. initUI
 * wires the search box: a text watcher keeps search_text up to date, and Enter clears the results,
 * resets page and calls doSearch. It also adds a scroll listener on the NestedScrollView that
 * loads the next page near the bottom, then makes a first getProduct call. getProduct posts
 * keyword, page and user ID as JSON and appends results to productList, a list the adapter shares.
 * The loading flag both blocks overlapping requests and, once a page comes back empty or fails,
 * stops paging until a request returns items again. Every Rx subscription goes into disposables.
 */
package com.zallelia.ui.collection;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.CategorySearchListAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Collection1;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.SearchRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ProductRes;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

public class CollectionProductAddFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, CategorySearchListAdapter.ClickListener, CollectionProductListAdapter.ListAdapterListener {
    private View mainView;
    private ImageView noresult, backIcon;
    private TextView cancel;
    private CollectionProductListAdapter productAdapter;
    private RecyclerView recyclerView;
    private EditText search;
    private String search_text;  //entered search string
    Retrofit retrofitUtils;
    AllApi allApi;
    @NonNull
    private final GridLayoutManager productlm = new GridLayoutManager(mContext, 2);
    /**
     * The adapter is given this same list, so clearing or appending here changes what it shows
     * once it is notified.
     */
    private final List<AffiliateProduct> productList = new ArrayList<>();
    private int page = 1;
    /**
     * Only a response that has items sets this to false, and only then can the scroll listener ask
     * for the next page. An empty page or an error sets it back to true, so paging stays stopped
     * after that.
     */
    private boolean loading = true;
    /**
     * Created in onCreateView; getProduct and addProductInCollection add to it, so both need
     * onCreateView to have run first.
     */
    private CompositeDisposable disposables;
    NestedScrollView nested;
    private RelativeLayout root;
    Collection1 collection;


    /**
     * The collection's ID is the target of every add request; the API object is built here, before
     * any view exists.
     */
    public CollectionProductAddFragment(Collection1 collection) {
        this.collection = collection;
        retrofitUtils = RetrofitUtils.getInstance();
        allApi = retrofitUtils.create(AllApi.class);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_collection_product_add, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }


    @Override
    public void initUI(Bundle savedInstanceState) {
        root = mainView.findViewById(R.id.root);
        noresult = mainView.findViewById(R.id.noresult);
        backIcon = mainView.findViewById(R.id.backIcon);
        search = mainView.findViewById(R.id.search);
        cancel = mainView.findViewById(R.id.cancel);


        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!search.getText().equals("")) {
                    // getProduct reads this field, so a scroll-triggered page also carries the
                    // last typed text, even before Enter is pressed.
                    search_text = search.getText().toString().trim();
                }
            }
        });

        search.setOnFocusChangeListener(this);

        search.setOnKeyListener((v, keyCode, event) -> {
            // Only the down event is handled, so one press of Enter starts one search and not two.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // EditText key event goes here
                        search.setText(search_text);
                        // Clearing the shared list and going back to page 1 makes the new search
                        // replace the old results instead of appending to them.
                        productList.clear();
                        page = 1;
                        doSearch();
                        InputMethodManager inputMethodManager = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
                        try {
                            // A NullPointerException while hiding the keyboard is only printed;
                            // the key still counts as handled.
                            inputMethodManager.hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                        // Consuming Enter keeps the EditText from also handling the key itself.
                        return true;
                }
            }
            return false;
        });

        recyclerView = mainView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(productlm);
        // The four-argument constructor stores the list as affiliate data and sets addable, so
        // every card binds the affiliate branch and shows the add button.
        productAdapter = new CollectionProductListAdapter(mContext, productList, this, true);
        recyclerView.setAdapter(productAdapter);
        // With nested scrolling off, the outer NestedScrollView does the scrolling, which is why
        // paging listens to it and not to the RecyclerView.
        recyclerView.setNestedScrollingEnabled(false);


        nested = mainView.findViewById(R.id.nested);
        nested.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // diff is the distance between the bottom of the content and the bottom of the visible
            // area: with the child's bottom at 2000, a height of 800 and scrollY 1150, diff is 50
            // < 100, so the next page loads.
            View view = nested.getChildAt(nested.getChildCount() - 1);
            int diff = (view.getBottom() - (nested.getHeight() + nested
                    .getScrollY()));
            if (!loading) {
                if (diff < 100) {
                    page++;
                    getProduct();
                }
            }
        });
        // Loads page 1; before anything is typed, search_text is still null, so this request
        // carries no entered keyword.
        getProduct();
    }


    @Override
    public void setData(Bundle data) {
        // cancel and search are bound in initUI, so this needs initUI to have run first.
        cancel.setTypeface(FontUtility.setMontserratRegular(mContext));
        search.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    @Override
    public void setClickListener() {
        // The search box also gets this listener, but its ID matches neither branch in onClick, so
        // a tap there does nothing.
        backIcon.setOnClickListener(this);
        cancel.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void onClick(@NonNull View view) {
        int id = view.getId();
        if (id == R.id.backIcon || id == R.id.cancel) {
            ((HomeActivity) mContext).addFragment(new CollectionListFragment());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            ((HomeActivity) mContext).hideKeyboard(v);
        }
    }


    private void getProduct() {
        // Set before the request so the scroll listener cannot start another page while this one
        // is in flight.
        loading = true;
        Map<String, String> params = new ArrayMap<>();
        params.put("keyword", search_text);
        params.put("page", String.valueOf(page));
        // subID carries the logged-in user's ID, read fresh on each request.
        params.put("subID", UserPreference.getInstance().getUserID());
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(params)).toString());
        String url = "https://search-api.example/v1/search";
        // The request runs on an I/O thread and its result comes back on the main thread, where
        // the handlers change views and the shared list.
        Observable<SearchRes> observable = allApi.searchProduct(url, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(res -> {
            loading = false;
            if (res.getAffiliateProduct() != null && res.getAffiliateProduct().size() > 0) {
                // Appends, so results from page 1 onward build up in one list until Enter clears
                // it.
                productList.addAll(res.getAffiliateProduct());
                if (productList.size() == 0) {
                 loading = true;
                    recyclerView.setVisibility(View.GONE);
                    noresult.setVisibility(View.VISIBLE);
                }
                // setData hands over the same list the adapter already holds; notifyDataSetChanged
                // then rebinds every card.
                productAdapter.setData(productList);
                productAdapter.notifyDataSetChanged();
            } else {
                // An empty page stops paging. page is not lowered, so it stays at the number that
                // came back empty. Only page 1 switches to the no-result image; later pages show a
                // toast instead.
                loading = true;
                if (page > 1) {
                    Toast.makeText(mContext, "No more products found.", Toast.LENGTH_SHORT).show();
                } else {
                    recyclerView.setVisibility(View.GONE);
                    noresult.setVisibility(View.VISIBLE);
                }
            }
        }, e -> {
            // An error stops paging like an empty page does, but on page 1 nothing is shown to the
            // user apart from this log line.
            Log.e("Error!", "SearchFragment 3" + e.getLocalizedMessage());
            loading = true;
            if (page > 1) {
                Toast.makeText(mContext, "No more products found.", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public void onItemClick(int position) {
        // Searches again without clearing productList or resetting page, so these results are
        // added after those already shown.
        doSearch();
    }

    private void doSearch() {
        // Reattaches the grid and the adapter; a new adapter is made only if none exists, so the
        // shared list stays the data source.
        recyclerView.setLayoutManager(productlm);
        if (productAdapter == null) {
            productAdapter = new CollectionProductListAdapter(mContext, productList, this, true);
        }
        recyclerView.setAdapter(productAdapter);
        // The grid shows again for this search's results; an empty first page hides it.
        recyclerView.setVisibility(View.VISIBLE);
        noresult.setVisibility(View.GONE);
        getProduct();
    }

    @Override
    public void onDelete(String productId) {

    }

    @Override
    public void onAdd(String productId) {
        addProductInCollection(productId);
    }

    /**
     * Posts {"product_id": id} to the collection chosen in the constructor. Success shows a toast;
     * an error is only logged and the user sees no message.
     */
    private void addProductInCollection(String productId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("product_id", productId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(params)).toString());
        Observable<ProductRes> observable = allApi.addProductCollection(collection.getCollectionId(), body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(res -> {
            AlertUtils.showToast(mContext, "Product Added");
        }, e -> {
            Log.e("Error!", "CollectionFragment 3" + e.getLocalizedMessage());
        }));
    }

    @Override
    public void refreshData(@NonNull Bundle data) {
    }
}
