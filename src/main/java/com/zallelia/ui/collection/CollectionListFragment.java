/*
 * Shows the current user's collections in a vertical list, one page per request, and asks for the
 * next page when the user scrolls to the end. initUI binds the views and listeners, attaches the
 * scroll listener and loads page 1 through getCollections. getCollections raises isLoading and the
 * progress bar and enqueues the request. Its callback either shows the empty layout (page 1 only)
 * or hands the items to setCollectionListAdapter, which creates the adapter once and appends to it
 * afterwards. The scroll listener and both callbacks share the page and isLoading fields, and a
 * failed request moves page back. Both add buttons open CollectionAddFragment.
 */
package com.zallelia.ui.collection;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Collection1;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.CollectionApiRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionListFragment extends BaseFragment implements View.OnClickListener {
    private View mainView;
    private ProgressBar progressBar;
    private LinearLayout emptyCollectionLayout;
    private TextView addCollection, addFirstCollection, title, description1, description2;
    private CollectionListAdapter adapter;
    private RecyclerView recyclerView;
    /**
     * Built during construction, so it captures whatever mContext holds at that moment; the scroll
     * listener reads positions from this same instance.
     */
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private final AllApi api = RetrofitUtils.getInstance().create(AllApi.class);
    /**
     * Read once when the fragment is constructed, so a later change to the stored user ID is not
     * seen by this fragment.
     */
    private final String userId = UserPreference.getInstance().getUserID();
    /**
     * 1-based page number, sent as a string; raised before each next-page request and lowered
     * again when that request fails.
     */
    private Integer page = 1;
    /**
     * True from the enqueue in getCollections until either callback runs, so scrolling cannot
     * start a second request for the same page.
     */
    private boolean isLoading = false;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_collection_list, container, false);
        Log.e("BaseFragment", "onCreateView: CollectionListFragment");
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void refreshData(@NonNull Bundle data) {

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        emptyCollectionLayout = mainView.findViewById(R.id.empty_collection_layout);
        title = mainView.findViewById(R.id.title);
        addCollection = mainView.findViewById(R.id.add_collection);
        addFirstCollection = mainView.findViewById(R.id.add_first_collection);
        description1 = mainView.findViewById(R.id.description1);
        description2 = mainView.findViewById(R.id.description2);
        progressBar = mainView.findViewById(R.id.progressBar);
        recyclerView=mainView.findViewById(R.id.recyclerView);
        // The scroll listener measures through lm, so lm must be this RecyclerView's layout
        // manager for the end-of-list test to be right.
        recyclerView.setLayoutManager(lm);

        title.setTypeface(FontUtility.setMontserratBold(mContext));
        addCollection.setTypeface(FontUtility.setMontserratRegular(mContext));
        description1.setTypeface(FontUtility.setMontserratRegular(mContext));
        description2.setTypeface(FontUtility.setMontserratLight(mContext));
        addFirstCollection.setTypeface(FontUtility.setMontserratBold(mContext));

        addCollection.setOnClickListener(this);
        addFirstCollection.setOnClickListener(this);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = lm.getChildCount();
                int totalItemCount = lm.getItemCount();
                int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();

                // Fires when the last visible row reaches the end: with 10 rows, 4 on screen and
                // the first at position 6, 4 + 6 = 10 >= 10, so page 2 is requested. The >= 0 test
                // skips the case where no row is laid out and findFirstVisibleItemPosition reports
                // no position.
                if (!isLoading && (visibleItemCount + firstVisibleItemPosition >= totalItemCount)
                        && firstVisibleItemPosition >= 0) {
                    page++;
                    getCollections();
                }
            }
        });
        // First load, with page still 1.
        getCollections();

    }

    @Override
    public void setData(Bundle data) {

    }

    @Override
    public void setClickListener() {

    }



    @Override
    public void onResume() {
        super.onResume();
        Log.e("BaseFragment", "onCreateView: Resume");
    }

    private void getCollections() {
        progressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        api.getCollectionListCall(userId, String.valueOf(page)).enqueue(new Callback<CollectionApiRes>() {
            @Override
            public void onResponse(@NonNull Call<CollectionApiRes> call, @NonNull Response<CollectionApiRes> response) {
                progressBar.setVisibility(View.GONE);
                // Cleared before the result is handled so the next scroll can ask for another
                // page.
                isLoading = false;
                // An unsuccessful HTTP response only hides the progress bar and leaves the views
                // as they were; the failed page is asked for again by the next scroll.
                if (!response.isSuccessful() && page > 1) page--;
                if (response.isSuccessful()) {
                    CollectionApiRes res = response.body();
                    // The empty layout is only for an empty first page; a later page goes to the
                    // adapter branch and leaves the shown list in place.
                    if (page == 1 && (res.getCollections() == null || res.getCollections().size() == 0)) {
                        recyclerView.setVisibility(View.GONE);
                        emptyCollectionLayout.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        emptyCollectionLayout.setVisibility(View.GONE);
                        setCollectionListAdapter(res.getCollections());
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<CollectionApiRes> call, @NonNull Throwable t) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                // Undoes the increment made in onScrolled, so the next scroll asks for the same
                // page again; page 1 is never lowered.
                if (page > 1) page--;
                Log.e("Error!", "ProfileFragment 2" + t.getLocalizedMessage());
                //Something bad happened
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }
        });
    }

    /**
     * The first non-empty list creates the adapter. Later lists are appended with addData and
     * followed by a full refresh. If page 1 came back empty, no adapter exists yet, and a later
     * non-empty page becomes the adapter's starting data.
     */
    private void setCollectionListAdapter(List<Collection1> collectionList) {
        if (adapter != null) {
            adapter.addData(collectionList);
            adapter.notifyDataSetChanged();
        } else {
            if (collectionList.size() > 0) {
                adapter = new CollectionListAdapter(mContext, collectionList, userId);
                recyclerView.setAdapter(adapter);
            }
        }

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the header button and the empty-state button lead to the same add screen.
        if (id == R.id.add_collection || id == R.id.add_first_collection) {
            ((HomeActivity) mContext).addFragment(new CollectionAddFragment());
        }
    }
}
