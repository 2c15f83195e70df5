/*
 * Shows one product's detail page: a pager of images, name, price, a description group, suggested
 * products and the user's collections. The product comes either as an object in the bundle or from
 * a lookup by product ID, and both paths fill the same fields: images, link, variants and shop
 * name and token. Network calls go through Retrofit observables that run on an IO thread and
 * deliver on the main thread, all held in one CompositeDisposable. onCreateView must run first
 * because it creates that container and the root view, and initUI finds the views that setData
 * writes to. Picking a variant opens checkout with the default address found at start.
 */
package com.zallelia.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.CollectionAdapter;
import com.zallelia.adapter.CustomExpandableListAdapter;
import com.zallelia.adapter.ProductMultiImageAdapter;
import com.zallelia.adapter.ProductSearchAdapter;
import com.zallelia.dialog.VariantsDialog;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.api.ProductInfoAPI;
import com.soldalix.bean.Address;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Collection1;
import com.soldalix.bean.Product;
import com.soldalix.bean.Product2;
import com.soldalix.bean.Variants;
import com.soldalix.db.UserPreference;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.AddressRes;
import com.soldalix.service.res.CartRes;
import com.soldalix.service.res.CollectionApiRes;
import com.soldalix.service.res.SearchRes;
import com.soldalix.service.res.WishlistRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.ProductRes;
import com.soldalix.utils.AlertUtils;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.HttpException;
import retrofit2.Retrofit;

/**
 * Serves as its own click listener for each tappable view and dispatches by view ID in onClick;
 * each VariantsDialog is also given this instance.
 */
public class ProductFragment extends BaseFragment implements View.OnClickListener {

    private TextView brand, price;
    private TextView website, addCard, title, retail, addCollec, youmakelike, add_to_collection_text;
    private SlideUp slideup, slideup1;
    private String productID;
    private ImageView cancel, cart, backIcon;
    private RecyclerView products;

    private RecyclerView collections;
    private WebView webView;
    /**
     * Horizontal manager for the suggested products row. The vertical one below serves the paged
     * collections list, and the scroll listener reads it to decide when to load the next page.
     */
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false);
    private final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
    private ProductSearchAdapter productAdapter;
    private CollectionAdapter collectionAdapter;
    /**
     * Image URLs for the pager. setData appends to this list and the pager adapter is built over
     * the same list.
     */
    private final List<String> productMultipleImages = new ArrayList<>();
    /**
     * Collects suggested products across searches, and the adapter is handed this whole list each
     * time.
     */
    private final List<AffiliateProduct> productList = new ArrayList<>();
    private ViewPager image;
    private ProductMultiImageAdapter mAdapter;
    private static final String TAG = "ProductFragment";
    private String proURL;
    /**
     * Main address chosen by getDefaultAddress. It stays null until a reply holds an address whose
     * main flag is 1, and it is passed to checkout as is.
     */
    Address address;
    /**
     * One-based page number for the collections request. The scroll listener raises it and a
     * failed later page lowers it again.
     */
    int collectionPage = 1;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    LinearLayout collectionLayout;
    LinearLayout wishlistLayout;
    ImageView wishlistImage;
    ImageView collectionImage;
    TextView collectionText;
    TextView wishlistText;
    /**
     * Collections on screen: the first page's reply replaces it and later pages are appended to
     * it.
     */
    private List<Collection1> collection1List;
    /**
     * True while a page request is pending or after a short page, which stops the scroll listener
     * from asking for more.
     */
    private boolean coll_loading = false;
    private String productImage;
    private View mainView;
    private VariantsDialog variantsDialog;
    /**
     * Variants of the loaded product, passed to each VariantsDialog; empty until setData fills it.
     */
    private List<Variants> variantsList=new ArrayList<>();
    private String productJson;
    private CompositeDisposable disposables;
    /**
     * Shop name and token from the product's shop headers. They stay empty strings when the
     * product has none and go into the Product built for checkout.
     */
    private String shoptoken="";
    private String shopname="";

    /**
     * Builds the static content for the expandable list: one group titled Description with a
     * single placeholder child, used by initUI.
     */
    public static HashMap<String, List<String>> getData() {
        HashMap<String, List<String>> expandableListDetail = new HashMap<String, List<String>>();
        List<String> details = new ArrayList<String>();
        details.add("Everything you need know about the this product, it could be in any languages, at any length.");
        expandableListDetail.put("Description", details);
        return expandableListDetail;
    }

    private CustomExpandableListAdapter expandableListAdapter;
    private ExpandableListView expandableListView;

    /**
     * Fills the screen for the bundle's productId. With fromTag set, the product object travels in
     * the bundle and is shown at once; otherwise it is fetched by ID and shown in the callback.
     * Either way, fromCart opens the variant picker once the variants are known. Writes to views
     * found in initUI, so it relies on that having run.
     */
    @Override
    public void setData(Bundle data) {
        productID = data.getString("productId");
        if (data.getBoolean("fromTag", false)) {
            AffiliateProduct affiliateProduct = (AffiliateProduct) data.getSerializable("productData");
            if (affiliateProduct != null) {
                // Only shopify products get the in-app add button. Others show the website button,
                // which opens the product page in the sliding web view.
                if (affiliateProduct.getNetwork().equals("shopify")) {
                    website.setVisibility(View.GONE);
                    addCard.setVisibility(View.VISIBLE);
                } else {
                    website.setVisibility(View.VISIBLE);
                    addCard.setVisibility(View.GONE);
                }
                productJson=affiliateProduct.toString();
                // The first image also serves as the product image, and each image URL is appended
                // to the pager list.
                productImage= affiliateProduct.getImage().get(0).getSrc();
                for (int i = 0; i < affiliateProduct.getImage().size(); i++) {
                    productMultipleImages.add(affiliateProduct.getImage().get(i).getSrc());
                }
                proURL = affiliateProduct.getUrl();
                brand.setText(affiliateProduct.getName());
                // The first variant's price is used when present: dollar signs are stripped, it is
                // parsed as a double and formatted with grouping and two decimals, so "$1234.5"
                // becomes "1,234.50" and shows as "$1,234.50". Otherwise the product's own price
                // is shown after a dollar sign, unformatted.
                if (affiliateProduct.getVariants().get(0) != null && affiliateProduct.getVariants().get(0).getPrice() != null) {
                    price.setText("$" + new DecimalFormat("#,##0.00").format(new Double(affiliateProduct.getVariants().get(0).getPrice().replaceAll("\\$", ""))));
                } else {
                    price.setText("$" + affiliateProduct.getPrice());
                }

                // Suggestions are searched by this product's name.
                suggestedProducts(affiliateProduct.getName());
                mAdapter = new ProductMultiImageAdapter(mContext, productMultipleImages, affiliateProduct.getUrl(), null);
                image.setAdapter(mAdapter);
                variantsList=affiliateProduct.getVariants();
                if(affiliateProduct.getShopHeaders()!=null){
                    this.shopname=affiliateProduct.getShopHeaders().getShopname();
                    this.shoptoken=affiliateProduct.getShopHeaders().getToken();
                }

                // Arriving from the cart opens the variant picker straight away.
                if (data.getBoolean("fromCart", false)) {
                    variantsDialog = new VariantsDialog(variantsList, mContext, this);
                    variantsDialog.show();
                }
            } else
                Toast.makeText(mContext, "Product Details Missing. Please report.", Toast.LENGTH_SHORT).show();
        } else {
            // Looks the product up by ID, and the success handler repeats the bundle path on the
            // first result.
            ProductInfoAPI afp = new ProductInfoAPI(new ServiceCallback() {
                @Override
                public void handleOnSuccess(Object response) {
                    SearchRes searchRes = (SearchRes) response;

                    // Only the first affiliate product of the reply is used. A missing or empty
                    // list ends in the same toast as a missing bundle object.
                    if (searchRes.getAffiliateProduct() != null && searchRes.getAffiliateProduct().size() > 0) {
                        if (searchRes.getAffiliateProduct().get(0).getNetwork().equals("shopify")) {
                            website.setVisibility(View.GONE);
                            addCard.setVisibility(View.VISIBLE);
                        } else {
                            website.setVisibility(View.VISIBLE);
                            addCard.setVisibility(View.GONE);
                        }
                        productJson=searchRes.getAffiliateProduct().get(0).toString();
                        productImage= searchRes.getAffiliateProduct().get(0).getImage().get(0).getSrc();
                        for (int i = 0; i < searchRes.getAffiliateProduct().get(0).getImage().size(); i++) {
                            productMultipleImages.add(searchRes.getAffiliateProduct().get(0).getImage().get(i).getSrc());
                        }
                        proURL = searchRes.getAffiliateProduct().get(0).getUrl();
                        brand.setText(searchRes.getAffiliateProduct().get(0).getName());
                        if (searchRes.getAffiliateProduct().get(0).getVariants().get(0) != null && searchRes.getAffiliateProduct().get(0).getVariants().get(0).getPrice() != null) {
                            price.setText("$" + new DecimalFormat("#,##0.00").format(new Double(searchRes.getAffiliateProduct().get(0).getVariants().get(0).getPrice().replaceAll("\\$", ""))));
                        } else {
                            price.setText("$" + searchRes.getAffiliateProduct().get(0).getPrice());
                        }

                        suggestedProducts(searchRes.getAffiliateProduct().get(0).getName());
                        mAdapter = new ProductMultiImageAdapter(mContext, productMultipleImages, searchRes.getAffiliateProduct().get(0).getUrl(), null);
                        image.setAdapter(mAdapter);
                        variantsList=searchRes.getAffiliateProduct().get(0).getVariants();
                        if(searchRes.getAffiliateProduct().get(0).getShopHeaders()!=null){
                            shopname=searchRes.getAffiliateProduct().get(0).getShopHeaders().getShopname();
                            shoptoken=searchRes.getAffiliateProduct().get(0).getShopHeaders().getToken();
                        }
                        if (data.getBoolean("fromCart", false)) {
                            variantsDialog = new VariantsDialog(variantsList, mContext, ProductFragment.this);
                            variantsDialog.show();
                        }
                    } else
                        Toast.makeText(mContext, "Product Details Missing. Please report.", Toast.LENGTH_SHORT).show();
                }

                // A failed lookup leaves the views as laid out and shows no message.
                @Override
                public void handleOnFailure(ServiceException exception, Object response) {

                }
            });
            // The ID is set before execute starts the request.
            afp.getProductsInfo(productID);
            afp.execute();
        }

        // Fetches the cart list, passing the argument "1", to decide which heart icon to show for
        // this product.
        Observable<CartRes> observable = allApi.getCartList("1");
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeRes -> {
                    // The reply can arrive after the fragment is detached, and getResources would
                    // then throw, so the handler stops here.
                    if (getActivity() == null || !isAdded()) {
                        return;
                    }
                    String strMsg = homeRes.getMessage();
                    // A "No result" message leaves the icon as it is.
                    if (strMsg != null && strMsg.equals("No result")) {
                    } else {
                        List<Product2> product2s = homeRes.getProducts();
                        if (product2s != null) {
                            // IDs are compared with all spaces removed. Each non-matching entry
                            // sets the outline heart, and a match sets the filled heart and stops
                            // the loop, so the icon ends filled exactly when some entry matches;
                            // an empty list changes nothing.
                            for (int i = 0; i < product2s.size(); i++) {
                                System.out.println(product2s.get(i).getProductID());
                                if (product2s.get(i).getProductID().replaceAll(" ", "").equals(productID.replaceAll(" ", ""))) {
                                    wishlistImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_24));
                                    break;
                                } else {
                                    wishlistImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border_24));
                                }
                            }
                        }
                    }
                }, e -> {
                    // Errors are only logged, and the icon keeps its layout default.
                    Log.e("Error!", "ProductFragment 1" + e.getLocalizedMessage());
                    if (e instanceof HttpException) {
                        HttpException error = (HttpException) e;
                        error.response().errorBody();
                    }
                }));
    }

    /**
     * Creates the disposable container here, before setData, initUI or the click handlers add
     * requests to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_product, container, false);
        disposables=new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    /**
     * Opens the variant picker for the current variants. setVariant later dismisses this same
     * dialog instance.
     */
    public void showDialog() {
        variantsDialog = new VariantsDialog(variantsList, mContext, this);
        variantsDialog.show();
    }

    /**
     * Both add buttons open the variant picker, which leads on to setVariant and checkout. The
     * website button opens the first sliding sheet and loads the product URL, and cancel hides
     * that sheet.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add:
                variantsDialog = new VariantsDialog(variantsList, mContext, ProductFragment.this);
                variantsDialog.show();

                break;
            case R.id.addCard:
                variantsDialog = new VariantsDialog(variantsList, mContext, ProductFragment.this);
                variantsDialog.show();
                break;
            case R.id.add_to_collection_text:
                CollectionFragment collectionFragment=new CollectionFragment(productID);
                ((HomeActivity) mContext).addFragment(collectionFragment);
            case R.id.cancel:
                slideup.hide();
                break;
            case R.id.backIcon:
               mContext.onBackPressed();
                break;
            case R.id.cart:
                ((HomeActivity) mContext).addFragment(new CartFragment());
                break;
            case R.id.collection_layout:
                slideup1.show();
                break;
            case R.id.website:
                slideup.show();
                webView.loadUrl(proURL);
                break;
            // The heart layout calls addProductToCart, whose reply fills the heart and reports the
            // wishlist addition.
            case R.id.wishlist_layout:
                addProductToCart();
                break;
            default:
                break;
        }
    }

    /**
     * Finds the views, sets fonts and listeners, and configures the web view and both sliding
     * sheets. It then requests the first collections page and the default address. addCard is
     * found early but gets its listener only further down, after website.
     */
    @Override
    public void initUI(Bundle view) {

        add_to_collection_text = mainView.findViewById(R.id.add_to_collection_text);
        add_to_collection_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        add_to_collection_text.setOnClickListener(this);
        title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(mContext));

        retail = mainView.findViewById(R.id.retail);
        retail.setTypeface(FontUtility.setMontserratRegular(mContext));
        cancel = mainView.findViewById(R.id.cancel);
        cancel.setOnClickListener(this);

        youmakelike = mainView.findViewById(R.id.youmakelike);
        youmakelike.setTypeface(FontUtility.setMontserratBold(mContext));
        cart=mainView.findViewById(R.id.cart);
        cart.setOnClickListener(this);
        addCard = mainView.findViewById(R.id.addCard);
        wishlistLayout = mainView.findViewById(R.id.wishlist_layout);
        wishlistLayout.setOnClickListener(this);
        wishlistText = mainView.findViewById(R.id.wishlist_text);
        wishlistText.setTypeface(FontUtility.setMontserratRegular(mContext));
        wishlistImage = mainView.findViewById(R.id.wishlist_image);

        webView = mainView.findViewById(R.id.webView);

        // The client set here keeps link navigation inside this web view.
        setUpWebViewDefaults(webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MyWebViewClient());
        View v = mainView.findViewById(R.id.slideView);

        View v1 = mainView.findViewById(R.id.slideView1);
        // Both sheets start hidden, enter from the bottom and slide relative to the root view.
        // slideup is shown with the web page and slideup1 by the collection layout.
        slideup = new SlideUpBuilder(v)
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .withSlideFromOtherView(mainView.findViewById(R.id.root))
                .build();

        slideup1 = new SlideUpBuilder(v1)
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .withSlideFromOtherView(mainView.findViewById(R.id.root))
                .build();
        // Suggested products start empty and are filled by suggestedProducts once a product is
        // known.
        products = mainView.findViewById(R.id.products);
        products.setLayoutManager(lm);
        productAdapter = new ProductSearchAdapter(mContext, new ArrayList<>(), false);
        products.setAdapter(productAdapter);
        collections = mainView.findViewById(R.id.collections);
        collections.setLayoutManager(linearLayoutManager);
        collectionLayout = mainView.findViewById(R.id.collection_layout);
        collectionLayout.setOnClickListener(this);
        collectionText = mainView.findViewById(R.id.collection_text);
        collectionText.setTypeface(FontUtility.setMontserratRegular(mContext));
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        image = mainView.findViewById(R.id.image);
        WindowManager.LayoutParams winParams = mContext.getWindow().getAttributes();
        mContext.getWindow().setAttributes(winParams);


        website = mainView.findViewById(R.id.website);
        website.setOnClickListener(this);
        addCard.setOnClickListener(this);
        brand = mainView.findViewById(R.id.brand);
        brand.setTypeface(FontUtility.setMontserratBold(mContext));

        price = mainView.findViewById(R.id.price);
        price.setTypeface(FontUtility.setMontserratLight(mContext));

        // Group titles are taken from the key set of the map built by getData, so the adapter's
        // group order is the map's iteration order.
        HashMap<String, List<String>> expandableListDetail = getData();
        List<String> expandableListTitle = new ArrayList<>(expandableListDetail.keySet());
        expandableListView = mainView.findViewById(R.id.expandableListView);
        expandableListAdapter = new CustomExpandableListAdapter(mContext, expandableListTitle, expandableListDetail);
        expandableListView.setAdapter(expandableListAdapter);
        // Resizes the list before the default handling runs. A group that is expanded now is about
        // to collapse, so the height drops to 150 px; otherwise it grows to 370 px. Returning
        // false lets the list expand or collapse the group as usual.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, int groupPosition, final long id) {
                final ViewGroup.LayoutParams listParam = expandableListView.getLayoutParams();
                if (expandableListView.isGroupExpanded(groupPosition)) {
                    listParam.height = 150;
                } else {
                    listParam.height = 370;
                }
                expandableListView.setLayoutParams(listParam);
                expandableListView.requestLayout();
                return false;
            }
        });


        collections.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Example: with 10 collections, the first visible at position 6 and 4 on screen, 6
                // + 4 >= 10, so page 2 is requested. findFirstVisibleItemPosition returns -1 on an
                // empty list, and the inner check skips that case.
                int visibleItemCount = linearLayoutManager.getChildCount();
                int totalItemCount = linearLayoutManager.getItemCount();
                int pastVisiblesItems = linearLayoutManager.findFirstVisibleItemPosition();

                // load the next page once the end of the list is visible
                if (!coll_loading && (visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                    if (pastVisiblesItems >= 0) {
                        collectionPage = collectionPage + 1;
                        getCollectionList();
                    }
                }
            }
        });
        // First collections page; this call turns coll_loading from false to true.
        getCollectionList();
        // The default address goes to checkout when a variant is picked.
        getDefaultAddress();
    }

    /**
     * Sets the same listener initUI already gave website; setting it again only replaces it.
     */
    @Override
    public void setClickListener() {
        website.setOnClickListener(this);
    }

    /**
     * Nothing is reloaded here.
     */
    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    /**
     * Sends the product ID as a JSON body keyed productID. Success fills the heart icon and shows
     * a wishlist toast, and failure logs and shows the invalid-response message. No local state
     * changes before the reply.
     */
    private void addProductToCart() {
        Map<String, String> params = new ArrayMap<>();
        params.put("productID", productID);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                String.valueOf(new JSONObject(params)));
        Observable<WishlistRes> observable = allApi.addProductToCart(body);
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(jsonObject -> {
                    // A null reply does nothing, and the detach check comes before any use of
                    // resources.
                    if (jsonObject != null) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        wishlistImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_24));
                        AlertUtils.showToast(mContext, "Added to Wishlist!");
                    }
                }, throwable -> {
                    Log.e("Error!", "ProductFragment 2" + throwable.getLocalizedMessage());
                    if (throwable instanceof HttpException) {
                        HttpException error = (HttpException) throwable;
                        error.response().errorBody();
                    }
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));
    }

    /**
     * Wide viewport plus overview mode lay the page out at full width and zoom out to fit the
     * screen. Built-in zoom allows pinching, and the on-screen zoom buttons are hidden on versions
     * after Honeycomb.
     */
    private void setUpWebViewDefaults(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false);
        }

        // Enable remote debugging via chrome://inspect in debuggable builds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }

    /**
     * Keeps navigation in this web view: each requested URL is loaded here, and returning true
     * tells the WebView the app handled it, so no other app is started. The page start and finish
     * overrides only call the defaults.
     */
    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            view.loadUrl(url);
            return true;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {

            // pages with an invalid certificate are not loaded; tell the user why
            super.onReceivedSslError(view, handler, error);
            Toast.makeText(mContext, R.string.notification_error_ssl_cert_invalid, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the address list and keeps the first address whose main flag is 1. If none has it,
     * address keeps its earlier value, and the "there is no Address list" message skips the scan.
     * Errors are only logged.
     */
    public void getDefaultAddress() {
        Observable<AddressRes> observable = allApi.getAddressList();
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeRes -> {
                    if (homeRes != null) {
                        String strMsg = homeRes.getMessage();
                        if (strMsg != null && strMsg.equals("there is no Address list")) {
                        } else {
                            for (Address address : homeRes.getAddress()) {
                                if (address.getAddress().getMain() == 1) {
                                    this.address = address;
                                    break;
                                }
                            }
                        }
                    }
                }, e -> Log.e("Error!", "CartFragment 1" + e.getLocalizedMessage())));
    }


    /**
     * Takes the chosen variant, dismisses the dialog and opens checkout. Checkout gets a Product
     * built from the variant ID and the shop name and token, the default address (null if none was
     * found yet), 0.00 and the user's default card. variantsDialog must already exist from one of
     * the show paths.
     */
    public void setVariant(Variants variants) {
        variantsDialog.dismiss();
        System.out.println(shopname+" "+shoptoken);
        Product product1=new Product(variants.getId(),shopname,shoptoken);
        ((HomeActivity) mContext).addFragment(new CheckoutFragment(product1, address, 0.00, UserPreference.getInstance().getDefaultCard()));
    }

    /**
     * Searches page 1 for the product's name, with the user's ID as subID, by posting to a fixed
     * search URL. Non-empty results are appended to productList, so repeated calls add to what is
     * shown; empty results and errors leave the row unchanged.
     */
    private void suggestedProducts(String product_name) {
        Map<String, String> params = new ArrayMap<String, String>();
        params.put("keyword", product_name);
        params.put("page", String.valueOf(1));
        params.put("subID", UserPreference.getInstance().getUserID());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                String.valueOf(new JSONObject(params)));
        Observable<SearchRes> observable = allApi.searchProduct("https://search-api.example/v1/search", body);
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchRes>() {
                    @Override
                    public void accept(SearchRes homeRes) throws Exception {
                        if (homeRes.getAffiliateProduct() != null && homeRes.getAffiliateProduct().size() > 0) {
                            productList.addAll(homeRes.getAffiliateProduct());
                            productAdapter.setData(productList);
                            productAdapter.notifyDataSetChanged();
                        }
                    }
                }, e -> {
                    Log.e("Error!", "ProductFragment 3" + e.getLocalizedMessage());
                    if (e instanceof HttpException) {
                        HttpException error = (HttpException) e;
                        error.response().errorBody();
                    }
                }));
    }

    /**
     * A non-empty page builds a new adapter over collection1List, with a callback that adds this
     * product to the tapped collection row. An empty page goes to an existing adapter, if there is
     * one. Example: a first page of 7 sets coll_loading, so scrolling asks for nothing more; a
     * page of 10 leaves it false.
     */
    public void displayCollectionList() {
        // Each call handles one page that has just replaced collection1List.
        // a short page means there is nothing more to load
        if (collection1List.size() < 10) {
            coll_loading = true;
        }
        if (collection1List.size() > 0) {
            collectionAdapter = new CollectionAdapter(mContext, collection1List, UserPreference.getInstance().getUserID(), productID,(s, s1,i) -> {
                addProductInCollection(s, s1,i);
            });
            collections.setAdapter(collectionAdapter);
        } else {
            if (collectionAdapter != null) {
                collectionAdapter.setData(collection1List);
                collectionAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Index i is the row in collection1List. The local add and its undo both use it, and the undo
     * removes that row's last product, the one appended here.
     */
    private void addProductInCollection(String collectionID, String productIDToAdd,int i) {
        // The collection row is updated before the request is sent, so it shows the product right
        // away. A failed request undoes the local change and says so.
        collection1List.get(i).getProducts().add(new Product(productID));
        collectionAdapter.notifyItemChanged(i);
        AlertUtils.showToast(mContext,"Updating Collection...");
        Map<String, String> params = new ArrayMap<String, String>();
        // The body carries productIDToAdd as product_id, while the local row gets a Product built
        // from this fragment's productID.
        params.put("product_id", productIDToAdd);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                String.valueOf(new JSONObject(params)));
        Observable<ProductRes> observable = allApi.addProductCollection(collectionID, body);
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ProductRes>() {
                    @Override
                    public void accept(ProductRes homeRes) throws Exception {
                        AlertUtils.showToast(mContext, "Product Added.");
                    }
                }, throwable -> {
                    Log.e("Error!", "ProductFragment 4" + throwable.getLocalizedMessage());
                    List<Product> held = collection1List.get(i).getProducts();
                    held.remove(held.size() - 1);
                    collectionAdapter.notifyItemChanged(i);
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));
    }

    public void getCollectionList() {
        // Toggled, not set. When called while false it becomes true, which keeps the scroll
        // listener from requesting another page while this one is pending; a reply clears it (a
        // short page sets it again) and the error path flips it back so scrolling can request again.
        coll_loading = !coll_loading;
        // Requests the current page of the user's collections, with the page number sent as a
        // string, such as "2" after one scroll load.
        Observable<CollectionApiRes> observable = allApi.getCollectionList(UserPreference.getInstance().getUserID(), String.valueOf(collectionPage));
        disposables.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(homeRes -> {
                    // A later page is added after the collections shown (the adapter's own list).
                    if (collectionPage > 1) {
                        // For later pages, a null list leaves coll_loading true, so no further
                        // pages are requested. A page of fewer than 10 sets it true and a full
                        // page clears it.
                        if (homeRes.getCollections() != null) {
                            coll_loading = homeRes.getCollections().size() < 10;
                            collection1List.addAll(homeRes.getCollections());
                            collectionAdapter.notifyDataSetChanged();
                        }
                        return;
                    }
                    // The first page replaces the list. A null list keeps the true value set by
                    // the toggle, so nothing more loads.
                    collection1List = homeRes.getCollections();
                    if (collection1List != null) {
                        coll_loading = false;
                        displayCollectionList();
                    }
                }, e -> {
                    // Example: page 3 failing turns coll_loading from true back to false and sets
                    // collectionPage back to 2.
                    Log.e("Error!", "ProductFragment 5" + e.getLocalizedMessage());
                    coll_loading = !coll_loading;
                    // The failed page is asked for again by the next scroll.
                    if (collectionPage > 1) collectionPage--;
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }));
    }
}
