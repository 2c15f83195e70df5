/*
 * Shows the paged list of accounts the user follows, reusing the followers layout with its heading
 * text set to "Following". onCreateView makes the CompositeDisposable, initUI binds the views and
 * the scroll listener, and setData loads page 1. Later pages come only from the scroll listener,
 * which isLoading guards and page counts. Every response goes to one adapter field.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.FollowerAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.service.res.FollowUserRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;

public class FollowingFragment extends BaseFragment implements View.OnClickListener {

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private View mainView;
    private ImageView backIcon;
    private RecyclerView recyclerView;
    private TextView follower;
    private FollowerAdapter adapter;
    private CompositeDisposable disposables;
    /**
     * Page to request next. The scroll listener adds one before each request after the first.
     */
    private int page = 1;
    private boolean isLoading = false;
    private LinearLayoutManager lm;

    public FollowingFragment() {
        // lm is created in the constructor, before any view exists, and again for each new view in
        // initUI, since a layout manager serves one RecyclerView only.
        lm = new LinearLayoutManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the same layout as the followers screen, but its tab cards get no listeners here,
        // and onClick handles only the back icon.
        mainView = inflater.inflate(R.layout.fragment_followers, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void refreshData(Bundle data) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
        }
    }

    @Override
    public void initUI(Bundle savedInstanceState) {

        follower = mainView.findViewById(R.id.follower);
        follower.setText("Following");
        follower.setTypeface(FontUtility.setMontserratBold(mContext));
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);

        recyclerView = mainView.findViewById(R.id.recycler_view);
        lm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(lm);

        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleCount = lm.getChildCount();
                int total = lm.getItemCount();
                int firstVisibleItem = lm.findFirstVisibleItemPosition();
                if (!isLoading) {
                    // Fires when the last item is visible. Example: firstVisibleItem 40 with 10
                    // visible rows and 50 items gives 50 >= 50, so the next page is requested.
                    // firstVisibleItem is -1 when no rows are laid out, and the >= 0 test excludes
                    // that case.
                    if ((visibleCount + firstVisibleItem) >= total && firstVisibleItem >= 0) {
                        page++;
                        getFollowing();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    @Override
    public void setClickListener() {
        // do nothing
    }

    @Override
    public void setData(Bundle state) {
        // The first load of each new view requests page 1.
        page = 1;
        getFollowing();
    }


    private void getFollowing() {
        // isLoading is set here and cleared on success or error, so at most one request is in
        // flight while it is true.
        isLoading = true;

        // The page goes to the API as a string. The call runs on the io scheduler, and its result
        // is handled on the main thread, where the adapter and the RecyclerView are changed.
        Observable<FollowUserRes> followingObservable = allApi.getUserFollowing(String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(followingObservable.subscribe(new Consumer<FollowUserRes>() {
            @Override
            public void accept(FollowUserRes res) throws Exception {
                if (res.getMessage() == null) {
                    // Unlike the tabbed followers screen, this one ignores an empty list.
                    // isLoading stays true, so scrolling asks for no more pages, and an empty page
                    // 1 leaves the RecyclerView with no adapter at all.
                    if (res.getFollowing().size() > 0) {
                        isLoading = false;
                        // Pages after the first go to the existing adapter through setData(...,
                        // 1). A non-empty page 1 builds the adapter of the current view.
                        if (adapter != null && page > 1) {
                            adapter.setData(res.getFollowing(), 1);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (res.getFollowing().size() > 0) {
                                adapter = new FollowerAdapter(mContext, res.getFollowing(), true);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    }
                } else isLoading = true;

            }
        }, e -> {
            Log.e("Error!", "FollowingFragment 1" + e.getLocalizedMessage());
            isLoading = false;
        }));
    }
}
