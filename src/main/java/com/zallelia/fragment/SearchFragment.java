/*
 * Shows a search screen whose results come in three categories, creators, products and posts,
 * picked from a horizontal chip list, and loads each category page by page into one shared
 * RecyclerView. A text watcher keeps the trimmed query in search_text. Pressing Enter clears the
 * three result lists and calls doSearch, which finds the selected category, resets page to 1,
 * swaps in that category's layout manager and adapter, and calls its loader. A scroll listener on
 * the NestedScrollView raises page and calls the same loader again near the bottom, unless the
 * loading flag is set. Each loader sets that flag before its request, and its callback leaves it
 * set to stop paging or clears it to allow more. Featured creators fill the list before any query
 * is made.
 */
package com.zallelia.fragment;

import android.content.Context;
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

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.CategorySearchListAdapter;
import com.zallelia.adapter.ZalleliaAdapter;
import com.zallelia.adapter.ProductSearchAdapter;
import com.zallelia.ui.search.CreatorUserListAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Zallelia;
import com.soldalix.bean.User;
import com.soldalix.bean.User1;
import com.soldalix.db.UserPreference;
import com.soldalix.model.Category;
import com.soldalix.service.res.FeaturedTabApiRes;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.res.SearchRes;
import com.soldalix.service.res.SearchUserRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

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

public class SearchFragment extends BaseFragment implements View.OnClickListener, View.OnFocusChangeListener, CategorySearchListAdapter.ClickListener {
    /**
     * The three layout managers and three result lists last for the fragment's life, so switching
     * categories reuses them; doSearch puts the matching manager on recyclerView, with a
     * two-column grid for products.
     */
    private final LinearLayoutManager userlm = new LinearLayoutManager(mContext);
    private final GridLayoutManager productlm = new GridLayoutManager(mContext, 2);
    private final LinearLayoutManager postlm = new LinearLayoutManager(mContext);
    private final List<AffiliateProduct> productList = new ArrayList<>();
    private final List<Zallelia> postList = new ArrayList<>();
    private final List<User1> userList = new ArrayList<>();
    AllApi allApi;
    Retrofit retrofitUtils;
    private RelativeLayout root;
    private EditText search;
    private TextView cancel;
    private ImageView backIcon;
    private NestedScrollView nested;
    private RecyclerView recyclerView;
    private RecyclerView searchRecyclerView;
    private CreatorUserListAdapter userAdapter;
    private ProductSearchAdapter productAdapter;
    private ZalleliaAdapter postAdapter;
    private View mainView;
    private CompositeDisposable disposables;
    private String search_text;
    private ImageView noresult;
    /**
     * Pages are 1-based: doSearch and the Enter handler reset page to 1, and the scroll listener
     * increments it before it fetches the next page.
     */
    private int page = 1;
    /**
     * Starting true blocks scroll-triggered loads until a loader callback first clears it.
     */
    private boolean loading = true;
    private List<Category> categories;
    private CategorySearchListAdapter categorySearchAdapter;
    /**
     * Tells the scroll listener which loader to call for the next page; doSearch sets it. It
     * starts as CREATORS to match the featured creators that are shown first.
     */
    private SearchType searchType = SearchType.CREATORS;

    {
        // Builds the API client when the fragment object is constructed, so allApi is ready before
        // any loader runs.
        retrofitUtils = RetrofitUtils.getInstance();
        allApi = retrofitUtils.create(AllApi.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initUI looks up its views in mainView, so it depends on this inflation having run.
        mainView = inflater.inflate(R.layout.fragment_search, container, false);

        // Each RxJava loader adds its subscription here. getPosts uses a Retrofit Call instead, so
        // its request is not part of this set.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    /**
     * backIcon and cancel both go back. The search field also registers this listener but has no
     * case here, so a tap on it does nothing in this method.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIcon:
            case R.id.cancel:
                mContext.onBackPressed();
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Hides the keyboard only on focus loss, and the host must be a HomeActivity or the cast
        // throws ClassCastException.
        if (hasFocus == false) {
            ((HomeActivity) mContext).hideKeyboard(view);
        }
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        root = mainView.findViewById(R.id.root);
        noresult = mainView.findViewById(R.id.noresult);
        backIcon = mainView.findViewById(R.id.backIcon);
        search = mainView.findViewById(R.id.search);
        cancel = mainView.findViewById(R.id.cancel);
        searchRecyclerView = mainView.findViewById(R.id.searchRecyclerView);

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps search_text set to the field's trimmed text after each edit; the Enter
                // handler and the loaders read search_text, not the field.
                if (!search.getText().equals("")) {
                    search_text = search.getText().toString().trim();
                }

            }
        });
        search.setOnFocusChangeListener(this);

        // Only the key-down of Enter or D-pad centre starts a search and returns true to consume
        // it; every other key returns false, so the field handles it as usual.
        search.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
                // Puts the trimmed query back in the field, so "  shoes " shows as "shoes"; the
                // text watcher then stores the same value again.
                search.setText(search_text);
                // A new query starts from empty lists, because the loaders append each page to
                // what is already there.
                userList.clear();
                productList.clear();
                postList.clear();
                page = 1;

                doSearch();
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                // A NullPointerException from a missing input service or window token is caught
                // and logged, so the search already started is not interrupted.
                try {
                    imm.hideSoftInputFromWindow(root.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                return true;
            }
            return false;
        });


        recyclerView = mainView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(userlm);
        // The adapter starts empty. The click callback reads userList by position, so userList has
        // to be the list later passed to setData. It opens the tapped user's profile with their
        // id, name and picture.
        userAdapter = new CreatorUserListAdapter(mContext, new ArrayList<User1>(), position -> {
            String userID = userList.get(position).getId();
            String username = userList.get(position).getUsername();
            String profilePic = userList.get(position).getProfile_pic();
            ((HomeActivity) mContext).addFragment(new ProfileFragment(true, userID, username, profilePic));

        });
        recyclerView.setAdapter(userAdapter);
        // With nested scrolling off, the NestedScrollView does the scrolling, which is what the
        // scroll listener below observes.
        recyclerView.setNestedScrollingEnabled(false);

        nested = mainView.findViewById(R.id.nested);
        // diff is the distance from the last child's bottom to the visible bottom; for example, a
        // bottom of 2000, height 800 and scrollY 1150 give 50, which is under 100, so the next
        // page loads if no request is pending.
        nested.getViewTreeObserver().addOnScrollChangedListener(() -> {
            View view1 = nested.getChildAt(nested.getChildCount() - 1);

            int diff = (view1.getBottom() - (nested.getHeight() + nested
                    .getScrollY()));
            // Scroll events fire many times while a request is in flight; the loading flag keeps
            // them from asking for the same page twice.
            if (!loading && diff < 100) {
                page++;
                switch (searchType) {
                    case PRODUCTS:
                        getProduct();
                        break;

                    case POSTS:
                        getPosts();
                        break;
                    case CREATORS:
                        // Without a query, paging continues the featured creators list; with a
                        // query, it continues the people search.
                        if (search_text != null) {
                            getPeople();
                        } else {
                            getFeaturedPeople();
                        }
                        break;

                }

            }
        });

        // The chips are set up first. The featured creators then go into userAdapter, which is
        // already on recyclerView.
        setupSearchRecyclerView();
        getFeaturedPeople();

    }

    @Override
    public void setData(Bundle savedInstanceState) {
        cancel.setTypeface(FontUtility.setMontserratRegular(mContext));
        search.setTypeface(FontUtility.setMontserratRegular(mContext));

    }

    @Override
    public void refreshData(Bundle args) {

    }

    @Override
    public void setClickListener() {
        backIcon.setOnClickListener(this);
        cancel.setOnClickListener(this);
        search.setOnClickListener(this);


    }

    /**
     * Loads one page of trending users, turns each User into a User1, appends them to userList and
     * redraws the list. A null user list or an error sets loading back to true, so scrolling stops
     * asking for more.
     */
    private void getFeaturedPeople() {
        loading = true;

        // Sends the current page; the scroll listener advances it.
        Observable<FeaturedTabApiRes> observable = allApi.getUserTrends(String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<FeaturedTabApiRes>() {
            @Override
            public void accept(FeaturedTabApiRes apiRes) throws Exception {
                List<User> users = apiRes.getUsers();

                loading = false;

                if (users != null) {
                    for (User user : users) {
                        userList.add(new User1(user.getUserID(), user.getUsername(), user.getProfilePic(), user.getisFollowed(), user.getFlatlays()));

                    }


                    // Passes userList itself, so the adapter's click positions stay in step with
                    // the list the callback reads.
                    userAdapter.setData(userList);
                    userAdapter.notifyDataSetChanged();
                } else {
                    loading = true;
                }

            }
        }, throwable -> {
            Log.e("Error!", "SearchFragment 1" + throwable.getLocalizedMessage());
            loading = true;
        }));
    }

    /**
     * A missing query becomes "". Spaces are replaced by %20 before the call, so "red shoes" is
     * sent as "red%20shoes".
     */
    private void getPeople() {
        loading = true;
        if (search_text == null) search_text = "";
        Observable<SearchUserRes> observable = allApi.searchPeople(search_text.replaceAll(" ", "%20"), String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(new Consumer<SearchUserRes>() {
            @Override
            public void accept(SearchUserRes res) throws Exception {
                String message = res.getMessage();

                loading = false;
                // "Not Found" ends paging. The list is hidden only when nothing is shown yet, so
                // earlier pages stay visible.
                if ((message != null) && message.equals("Not Found")) {
                    loading = true;
                    if (userList.size() == 0)
                        recyclerView.setVisibility(View.GONE);
                } else {
                    userList.addAll(res.getResults());
                    // An empty total after appending shows the no-results image and stops paging.
                    if (userList.size() == 0) {
                        loading = true;
                        recyclerView.setVisibility(View.GONE);
                        noresult.setVisibility(View.VISIBLE);
                    }

                    userAdapter.setData(userList);
                    userAdapter.notifyDataSetChanged();

                }
            }
        }, throwable -> {
            Log.e("Error!", "SearchFragment 2" + throwable.getLocalizedMessage());
            loading = true;
        }));
    }


    /**
     * Sends a JSON body built from the map, such as {"keyword":"shoes","page":"2","subID":"<user
     * id>"}, to an absolute URL. productAdapter must already exist, and doSearch creates it before
     * the first call; the scroll listener calls this only once searchType is PRODUCTS.
     */
    private void getProduct() {
        loading = true;
        Map<String, String> postParam = new ArrayMap<>();
        postParam.put("keyword", search_text);
        postParam.put("page", String.valueOf(page));
        postParam.put("subID", UserPreference.getInstance().getUserID());

        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                (new JSONObject(postParam)).toString());

        Observable<SearchRes> observable = allApi.searchProduct("https://search-api.example/v1/search", body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(observable.subscribe(res -> {
            loading = false;

            if (res.getAffiliateProduct() != null && res.getAffiliateProduct().size() > 0) {
                productList.addAll(res.getAffiliateProduct());
                if (productList.size() == 0) {
                    loading = true;
                    recyclerView.setVisibility(View.GONE);
                    noresult.setVisibility(View.VISIBLE);
                }
                productAdapter.setData(productList);
                productAdapter.notifyDataSetChanged();
            } else {
                // An empty page stops paging. After the first page it shows a toast; on the first
                // page it hides the list.
                loading = true;
                if (page > 1)
                    Toast.makeText(mContext, "No more products found.", Toast.LENGTH_SHORT).show();
                else
                    recyclerView.setVisibility(View.GONE);
            }


        }, throwable -> {
            Log.e("Error!", "SearchFragment 3" + throwable.getLocalizedMessage());
            loading = true;
            // Failures on later pages show the same toast as an empty page; a first-page failure
            // is only logged.
            if (page > 1)
                Toast.makeText(mContext, "No more products found.", Toast.LENGTH_SHORT).show();
        }));
    }

    //get zallelia
    private void getPosts() {
        loading = true;

        // With no query the tag is a single space; otherwise it is the lowercased query, so
        // "Shoes" searches "shoes".
        String tag = " ";
        if (search_text != null) {
            tag = search_text.toLowerCase();
        }


        Call<ZalleliaFeedRes> call = allApi.searchZalleliaByTag(tag, String.valueOf(page), true);
        // Retrofit on Android runs these callbacks on the main thread, so they can touch views
        // directly.
        call.enqueue(new Callback<ZalleliaFeedRes>() {
            @Override
            public void onResponse(Call<ZalleliaFeedRes> call, Response<ZalleliaFeedRes> response) {

                // An unsuccessful response changes nothing, so loading stays true and paging
                // stops.
                if (response.isSuccessful()) {

                    ZalleliaFeedRes zalleliaRes = response.body();
                    String message1 = zalleliaRes.getMessage();

                    // This server message means no more posts, and loading is left true so paging
                    // stops.
                    if ((message1 != null) && message1.equals("there is no Zallelia list")) {
                        loading = true;

                    } else {
                        if (zalleliaRes.getFlatlays() != null) {
                            loading = !loading;
                            postList.addAll(zalleliaRes.getFlatlays());

                            if (postList.size() == 0)
                                noresult.setVisibility(View.VISIBLE);

                            else {
                                // Once posts exist, paging is allowed again and the whole list is
                                // redrawn from postList.
                                loading = false;

                                postAdapter.setData(postList);
                                postAdapter.notifyDataSetChanged();

                            }
                        }

                    }
                }
            }

            @Override
            public void onFailure(Call<ZalleliaFeedRes> call, Throwable t) {
                // On failure loading stays true, so scrolling does not retry; the user sees an
                // invalid-response toast.
                Log.e("Error!", "SearchFragment" + t.getLocalizedMessage());
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }
        });


    }


    private void setupSearchRecyclerView() {

        // The category chips scroll horizontally above the results.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);

        searchRecyclerView.setLayoutManager(layoutManager);
        setCategoriesAdapter();
    }

    private void setCategoriesAdapter() {
        categories = new ArrayList<>();
        // Creators start selected to match the featured list shown first, and these ids must match
        // the case labels in doSearch.
        categories.add(new Category("creators", "Creators", true));
        categories.add(new Category("products", "Products", false));
        categories.add(new Category("posts", "Content", false));

        categorySearchAdapter = new CategorySearchListAdapter(mContext, categories, this);
        searchRecyclerView.setAdapter(categorySearchAdapter);
    }

    @Override
    public void onItemClick(int position) {
        // Marks only the tapped category as selected, and doSearch then reads this flag.
        Category category = categories.get(position);
        for (Category categoryTemp : categories) {
            if (categoryTemp.getId() == category.getId()) {
                categoryTemp.setSelected(true);
            } else
                categoryTemp.setSelected(false);

        }

        categorySearchAdapter.notifyDataSetChanged();
        // doSearch starts again at page 1, so the lists are emptied first, as a new query does.
        userList.clear();
        productList.clear();
        postList.clear();

        doSearch();

    }

    private void doSearch() {
        // Falls back to the first category when none is selected; if several are selected, the
        // last one in the list wins.
        Category category = categories.get(0);
        for (Category categoryTemp : categories) {
            if (categoryTemp.isSelected()) {
                category = categoryTemp;
            }
        }

        page = 1;
        // The list shows again for this search's results; an empty first page hides it.
        recyclerView.setVisibility(View.VISIBLE);
        noresult.setVisibility(View.GONE);
        switch (category.getId()) {
            case "creators":
                searchType = SearchType.CREATORS;
                recyclerView.setLayoutManager(userlm);
                recyclerView.setAdapter(userAdapter);
                getPeople();
                break;


            case "products":
                searchType = SearchType.PRODUCTS;
                recyclerView.setLayoutManager(productlm);
                // Each adapter is made once and bound to its result list, so later addAll calls on
                // that list show through it.
                if (productAdapter == null)
                    productAdapter = new ProductSearchAdapter(mContext, productList, true);
                recyclerView.setAdapter(productAdapter);
                getProduct();
                break;
            case "posts":
                searchType = SearchType.POSTS;
                recyclerView.setLayoutManager(postlm);
                if (postAdapter == null)
                    postAdapter = new ZalleliaAdapter(this, postList, "Tech", R.drawable.ic_tech);
                recyclerView.setAdapter(postAdapter);
                getPosts();
                break;
        }

    }

    enum SearchType {
        CREATORS, PRODUCTS, POSTS

    }
}
