/*
 * Shows one product collection and lets the user name or rename it, add products to it from a
 * search, remove products and open a delete dialog. The constructor decides the mode: an existing
 * collection arrives with its products, or a single product id arrives and a new collection is
 * created for it once the user enters a name. Two grids are shown: the collection's products
 * (data, through productCollectionAdapter) and paged search results (productList, through
 * productSearchAdapter), and the add and done buttons switch between them. Collection requests are
 * Retrofit observables run on the IO scheduler, delivered on the main thread and kept in
 * disposables. Creating a collection stores the returned id, which later add and remove requests
 * use.
 */
package com.zallelia.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.ProductCollectionAdapter;
import com.zallelia.dialog.CollectionDeleteDialog;
import com.zallelia.dialog.CollectionDialog;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.api.ProductInfoAPI;
import com.soldalix.api.SearchApi;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Product;
import com.soldalix.db.UserPreference;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.AddCollectionApiRes;
import com.soldalix.service.res.SearchRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ProductRes;
import com.soldalix.service.retrofitRes.RetrofitResponse;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Retrofit;

/**
 * Handles clicks on its own views and receives onDelete and onAdd calls from the adapters, each
 * with a product id.
 */
public class CollectionFragment extends BaseFragment implements View.OnClickListener, ProductCollectionAdapter.ListAdapterListener {

    private TextView add, done, text, text1, name;
    private EditText search, edit;
    private ImageView more, backIcon;
    private RelativeLayout addProduct, showProduct;
    /**
     * lm lays out the collection grid and lm1 the search grid, two columns each; the scroll
     * listener reads lm1 to decide when to fetch the next page.
     */
    private GridLayoutManager lm = new GridLayoutManager(mContext, 2), lm1 = new GridLayoutManager(mContext, 2);
    private TextView set;
    private ProductCollectionAdapter productCollectionAdapter;
    private ProductCollectionAdapter productSearchAdapter;
    private RecyclerView products, products1;
    /**
     * Products shown in the collection grid; the first constructor uses the caller's list as
     * given.
     */
    private List<Product> data = new ArrayList<>();
    /**
     * Search results gathered over all fetched pages; a new search clears it.
     */
    private List<AffiliateProduct> productList = new ArrayList<>();
    private String collectionName = "";
    private String collectionId = "";
    private View mainView;
    /**
     * When isFeed is false, initUI hides the more and add buttons. productLoading is true while a
     * search page is in flight, and it stays true after an empty, short or failed page, which
     * stops further paging.
     */
    private Boolean isFeed = true, productLoading = false;
    private String productId = "", searchText = "";
    /**
     * One-based search page sent to SearchApi; each new search sets it to 1 and each
     * scroll-triggered fetch adds one.
     */
    private int page = 1;
    /**
     * Set only by the single-product constructor; the adapters are then built in createCollection
     * rather than initUI, because they need a collection id.
     */
    private boolean isadd = false;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private CompositeDisposable disposables;
    /**
     * Default from preferences; the first constructor overwrites it.
     */
    private String userId = UserPreference.getInstance().getUserID();
    /**
     * Called after a product is added to the collection: it turns the first hit of the product
     * lookup into a Product and appends it to the collection grid.
     */
    private ProductInfoAPI productInfoAPI = new ProductInfoAPI(new ServiceCallback() {
        @Override
        public void handleOnSuccess(Object result) {
            SearchRes searchRes = (SearchRes)result;
            // Defaults used when the first hit has no image or no variants: the string "null",
            // "NA" and "0".
            String image = "null";
            String name = "NA";
            String price = "0";

            if (searchRes.getAffiliateProduct().size() > 0) {
                if (searchRes.getAffiliateProduct().get(0).getImage() != null && searchRes.getAffiliateProduct().get(0).getImage().size() > 0)
                    image = searchRes.getAffiliateProduct().get(0).getImage().get(0).getSrc();
                name = searchRes.getAffiliateProduct().get(0).getName();
                if (searchRes.getAffiliateProduct().get(0).getVariants() != null && searchRes.getAffiliateProduct().get(0).getVariants().size() > 0)
                    price = searchRes.getAffiliateProduct().get(0).getVariants().get(0).getPrice();
            }
            // The new grid item is keyed by the first hit's meta hash.
            Product product = new Product(searchRes.getAffiliateProduct().get(0).getMeta().getHash());
            product.setImage(image);
            product.setName(name);
            product.setPrice(price);
            // In the add flow this runs only after createCollection has built the adapter, because
            // the lookup starts from addProductInCollection, which createCollection calls after
            // building it.
            productCollectionAdapter.addItem(product);
            productCollectionAdapter.notifyDataSetChanged();
        }

        @Override
        public void handleOnFailure(ServiceException error, Object result) {

        }
    });

    /**
     * Opens an existing collection with the products it already holds.
     */
    public CollectionFragment(List<Product> productList, String collectionName, String collectionId, Boolean isFeed, String userId) {
        this.data = productList;
        this.collectionId = collectionId;
        this.isFeed = isFeed;
        this.collectionName = collectionName;
        this.userId = userId;
    }

    /**
     * Add flow: collectionName and collectionId stay empty, so initUI opens the name editor and
     * the first committed name creates the collection.
     */
    public CollectionFragment(String productId) {
        this.productId = productId;
        this.data = new ArrayList<>();
        this.isadd = true;
    }

    public CollectionFragment() {
    }

    @Override
    public void setClickListener() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_collection, container, false);
        // A fresh container for each created view; every request method adds its subscription to
        // it.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        more = mainView.findViewById(R.id.more);
        backIcon = mainView.findViewById(R.id.backIcon);
        set = mainView.findViewById(R.id.set);
        edit = mainView.findViewById(R.id.edit);
        search = mainView.findViewById(R.id.search);
        name = mainView.findViewById(R.id.name);
        text = mainView.findViewById(R.id.text);
        text1 = mainView.findViewById(R.id.text1);
        add = mainView.findViewById(R.id.add);
        done = mainView.findViewById(R.id.done);
        addProduct = mainView.findViewById(R.id.addProduct);
        showProduct = mainView.findViewById(R.id.showProduct);
        products = mainView.findViewById(R.id.products);
        products.setLayoutManager(lm);
        products1 = mainView.findViewById(R.id.products1);
        products1.setLayoutManager(lm1);
        // Without a collection id yet, the add flow leaves both adapters unset here.
        if (!isadd) {
            productCollectionAdapter = new ProductCollectionAdapter(mContext, data, collectionId, collectionName, userId, this);
            products.setAdapter(productCollectionAdapter);
            productCollectionAdapter.notifyDataSetChanged();

            // The search adapter also takes isFeed, unlike the collection adapter above.
            productSearchAdapter = new ProductCollectionAdapter(mContext, productList, collectionId, collectionName, isFeed, userId, this);
            products1.setAdapter(productSearchAdapter);
            productSearchAdapter.notifyDataSetChanged();
        }

        backIcon.setOnClickListener(this);
        set.setOnClickListener(this);
        more.setOnClickListener(this);
        add.setOnClickListener(this);
        done.setOnClickListener(this);
        name.setOnClickListener(this);

        name.setTypeface(FontUtility.setMontserratBold(mContext));
        edit.setTypeface(FontUtility.setMontserratBold(mContext));
        text.setTypeface(FontUtility.setMontserratRegular(mContext));
        text1.setTypeface(FontUtility.setMontserratRegular(mContext));
        set.setTypeface(FontUtility.setMontserratRegular(mContext));
        search.setTypeface(FontUtility.setMontserratRegular(mContext));
        add.setTypeface(FontUtility.setMontserratRegular(mContext));
        done.setTypeface(FontUtility.setMontserratRegular(mContext));

        name.setText(collectionName);
        // An empty name means a new collection: the editor and set button show, the title is made
        // invisible but keeps its space, and add stays hidden until a name is set.
        if (collectionName.equals("")) {
            edit.setVisibility(View.VISIBLE);
            set.setVisibility(View.VISIBLE);
            name.setVisibility(View.INVISIBLE);
            add.setVisibility(View.GONE);
        } else {
            edit.setText(collectionName);
        }
        if (!isFeed) {
            more.setVisibility(View.GONE);
            add.setVisibility(View.GONE);
        }
    }

    @Override
    public void setData(Bundle savedInstanceState) {

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field turns the button gray and any text turns it teal.
                if (isNameEmpty())
                    set.setTextColor(getResources().getColor(R.color.fontGrayColor));
                else set.setTextColor(getResources().getColor(R.color.teal));
            }
        });
        // Enter or D-pad center commits the name. Only a non-empty, changed name reaches the
        // server, creating the collection when there is no id and renaming it otherwise. The
        // editor closes either way, and returning false lets the key event go on to default
        // handling.
        edit.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                String data = String.valueOf(edit.getText());
                if (data.length() > 0 && !data.equals(collectionName)) {
                    name.setText(data);
                    collectionName = data;
                    if (collectionId.equals(""))
                        createCollection(data);
                    else editCollection(collectionId, data);
                }
                edit.setVisibility(View.GONE);
                set.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
            }
            return false;
        });

        search.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                String data = String.valueOf(search.getText());
                if (data.length() > 0) {
                    // A new search restarts the page counter and clears the earlier results. Its
                    // results are appended to productList at the success step. In the add-product
                    // flow the adapter only exists once the collection is created.
                    page = 1;
                    searchText = data;
                    productList.clear();
                    if (productSearchAdapter != null) productSearchAdapter.notifyDataSetChanged();
                    searchProduct();
                }
            }
            return false;
        });

        // Infinite scroll for the search grid: reaching the last item fetches the next page unless
        // one is loading or paging has stopped.
        products1.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = lm1.getChildCount();
                int totalItemCount = lm1.getItemCount();
                // findFirstVisibleItemPosition returns -1 when nothing is laid out, hence the
                // check for a non-negative value below.
                int pastVisibleItems = lm1.findFirstVisibleItemPosition();
                if (!productLoading) {
                    // Example: 20 results with 4 items visible from position 16 gives 4 + 16 = 20,
                    // which is at least 20, so page goes up by one and the next page is requested.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && pastVisibleItems >= 0) {
                        page++;
                        searchProduct();
                    }
                }
            }
        });
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    /**
     * True when the name editor holds no text; used to grey out the set button.
     */
    private boolean isNameEmpty() {
        String input = edit.getText().toString();
        if (input == null || input.isEmpty()) {
            return true;
        } else return false;
    }

    private void searchProduct() {
        // Set before the request so that scroll events during the call cannot start a second
        // fetch.
        productLoading = true;
        SearchApi api = new SearchApi(new ServiceCallback() {
            @Override
            public void handleOnSuccess(Object result) {
                SearchRes res = (SearchRes) result;
                // An empty or missing page returns here with productLoading still true, so
                // scrolling requests no more pages.
                if (res.getAffiliateProduct() == null || res.getAffiliateProduct().size() <= 0)
                    return;
                // A page of ten or more hits allows paging again. Example: 10 hits gives false and
                // another page may load, while 7 hits gives true and is treated as the last page.
                productLoading = res.getAffiliateProduct().size() < 10;
                productList.addAll(res.getAffiliateProduct());
                // The adapter is handed the whole gathered list, not just the new page.
                productSearchAdapter.setData(productList);
                productSearchAdapter.notifyDataSetChanged();
            }

            @Override
            public void handleOnFailure(ServiceException error, Object result) {
                // A failed page stops paging until a later search gets a full page.
                productLoading = true;
            }
        });
        // The page number is sent as a string together with the current search text.
        api.searchProduct(searchText, String.valueOf(page));
        api.execute();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;

            // Tapping the title reopens the name editor in place of the title.
            case R.id.name:
                edit.setVisibility(View.VISIBLE);
                set.setVisibility(View.VISIBLE);
                name.setVisibility(View.INVISIBLE);
                break;

            // Done returns from the search panel to the collection grid.
            case R.id.done:
                showProduct.setVisibility(View.VISIBLE);
                addProduct.setVisibility(View.GONE);
                break;

            case R.id.more:
                // The options dialog gets a transparent window background so only its own layout
                // is drawn. Its delete entry closes it and opens a confirmation dialog for this
                // collection id.
                CollectionDialog cd = new CollectionDialog(mContext);
                Objects.requireNonNull(cd.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                cd.show();
                TextView delete = cd.findViewById(R.id.delete_text);
                delete.setTypeface(FontUtility.setMontserratLight(mContext));
                delete.setOnClickListener(v1 -> {
                    cd.dismiss();
                    CollectionDeleteDialog cd1 = new CollectionDeleteDialog(mContext, collectionId);
                    Objects.requireNonNull(cd1.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    cd1.show();
                });
                break;

            // Add swaps the collection grid for the product search panel.
            case R.id.add:
                addProduct.setVisibility(View.VISIBLE);
                showProduct.setVisibility(View.GONE);
                break;

            // Same commit rule as the Enter key in setData. It also shows the add button again
            // when it is hidden while the collection grid is visible, as after naming a new
            // collection.
            case R.id.set:
                String data = String.valueOf(edit.getText());
                if (data.length() > 0 && !data.equals(collectionName)) {
                    name.setText(data);
                    collectionName = data;
                    if (collectionId.equals(""))
                        createCollection(data);
                    else editCollection(collectionId, data);
                }
                edit.setVisibility(View.GONE);
                set.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                if (add.getVisibility() == View.GONE && showProduct.getVisibility() == View.VISIBLE)
                    add.setVisibility(View.VISIBLE);
                break;

            // Closes the editor without saving; the typed text is left in the field.
            case R.id.cancel:
                edit.setVisibility(View.GONE);
                set.setVisibility(View.GONE);
                name.setVisibility(View.VISIBLE);
                break;

        }
    }
    /**
     * Renames the collection on the server, sending the new name with a fixed "desc" description
     * as JSON. Success and failure each only show a toast; the title has already been changed by
     * the caller.
     */
    private void editCollection(String collectionId, String collectionName) {
        Map<String, String> params = new ArrayMap<>();
        params.put("description", "desc");
        params.put("collection_name", collectionName);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(params)).toString());
        Observable<RetrofitResponse> observable = allApi.renameCollection(collectionId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse retrofitResponse) throws Exception {
                AlertUtils.showToast(mContext, mContext.getString(R.string.Collection_Renamed));
            }
        }, error -> {
            Log.e("Error!", "CollectionFragment 1" + error.getLocalizedMessage());
            AlertUtils.showToast(mContext, mContext.getString(R.string.invalid_response));
        }));
    }

    /**
     * Creates the collection from the typed name. On success the server's id is stored for later
     * add and remove requests. In the add flow both adapters are built now with that id, and then
     * the pending productId is added to the new collection.
     */
    private void createCollection(String collectionName) {
        Map<String, String> params = new ArrayMap<>();
        params.put("description", "desc");
        params.put("collection_name", collectionName);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(params)).toString());
        Observable<AddCollectionApiRes> observable = allApi.addCollection(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<AddCollectionApiRes>() {
            @Override
            public void accept(AddCollectionApiRes res) throws Exception {
                // Stored before the adapters and addProductInCollection use it, since both need
                // the id.
                collectionId = res.getCollection_id();

                if (isadd) {
                    productCollectionAdapter = new ProductCollectionAdapter(mContext, data, collectionId, CollectionFragment.this.collectionName, userId, CollectionFragment.this);
                    products.setAdapter(productCollectionAdapter);
                    productCollectionAdapter.notifyDataSetChanged();

                    productSearchAdapter = new ProductCollectionAdapter(mContext, productList, collectionId, CollectionFragment.this.collectionName, isFeed, userId, CollectionFragment.this);
                    products1.setAdapter(productSearchAdapter);
                    productSearchAdapter.notifyDataSetChanged();
                }
                addProductInCollection(productId);
                // The toast is shown only while the fragment is still attached to its activity.
                if (getActivity() != null && isAdded())
                    AlertUtils.showToast(mContext, "Collection Created");
            }
        }, error -> {
            Log.e("Error!", "CollectionFragment 2" + error.getLocalizedMessage());
            // Nothing was created: the name editor opens again as for a new collection, and the
            // add button stays hidden until a name is set.
            CollectionFragment.this.collectionName = "";
            edit.setVisibility(View.VISIBLE);
            set.setVisibility(View.VISIBLE);
            name.setVisibility(View.INVISIBLE);
            add.setVisibility(View.GONE);
            AlertUtils.showToast(mContext, mContext.getString(R.string.invalid_response));
        }));
    }

    /**
     * Adds one product id to the collection held in collectionId. On success it starts the product
     * lookup, whose callback appends the product to the grid. A failure is only logged.
     */
    private void addProductInCollection(String pId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("product_id", pId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(params)).toString());
        Observable<ProductRes> observable = allApi.addProductCollection(collectionId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<ProductRes>() {
            @Override
            public void accept(ProductRes proRes) throws Exception {
                AlertUtils.showToast(mContext, "Product Added");
                // Goes through the shared productInfoAPI instance, so the item shown comes from
                // its success callback above.
                productInfoAPI.getProductsInfo(pId);
                productInfoAPI.execute();
            }
        }, error -> {
            Log.e("Error!", "CollectionFragment 3" + error.getLocalizedMessage());
        }));
    }

    /**
     * Removes one product id from the collection. Only after the server confirms is the item
     * dropped from the grid; a failure is only logged and the grid stays as it was.
     */
    private void removeProductInCollection(String pId) {
        Map<String, String> params = new ArrayMap<>();
        params.put("product_id", pId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), (new JSONObject(params)).toString());
        Observable<RetrofitResponse> observable = allApi.deleteProductCollection(collectionId, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<RetrofitResponse>() {
            @Override
            public void accept(RetrofitResponse res) throws Exception {
                AlertUtils.showToast(mContext, mContext.getString(R.string.Product_Removed));
                productCollectionAdapter.removeItem(pId);
                productCollectionAdapter.notifyDataSetChanged();
            }
        }, error -> {
            Log.e("Error!", "CollectionFragment 4" + error.getLocalizedMessage());
        }));
    }

    @Override
    public void onDelete(String productId) {
        removeProductInCollection(productId);
    }

    @Override
    public void onAdd(String productId) {
        addProductInCollection(productId);
    }
}
