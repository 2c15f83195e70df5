/*
 * Shows a paged list of the user's followers, or of the accounts the user follows, and switches
 * between them with two tab cards on one screen. The base fragment's lifecycle drives it:
 * onCreateView inflates the layout and makes a new CompositeDisposable, initUI binds the views and
 * the scroll listener, setData loads page 1, and setClickListener wires the cards. getFollowers
 * and getFollowing share page, isLoading and one adapter field. isFollower therefore decides which
 * request both the first load and later pages send. A tab switch resets page to 1 and disposes
 * pending requests before it loads.
 */
package com.zallelia.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class FollowersFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The API proxy is built when the fragment object is constructed, before onCreateView passes
     * the context to RetrofitUtils.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private View mainView;
    private ImageView backIcon;
    private RecyclerView recyclerView;
    private FollowerAdapter adapter;
    private CompositeDisposable disposables;
    /**
     * Page to request next. Each scroll to the end adds one before the request, and a new view or
     * a tab switch sets it back to 1.
     */
    private int page = 1;
    /**
     * While true, the scroll listener sends no further request.
     */
    private boolean isLoading = false;
    private LinearLayoutManager lm;
    /**
     * true selects the followers endpoint and list, and false selects the following ones, for both
     * the first load and later pages.
     */
    private boolean isFollower;
    private LinearLayout followerCard, followingCard;
    private TextView followerTitle, follower, following;

    /**
     * The system re-creates the fragment with this one; it opens on the followers tab.
     */
    public FollowersFragment() {
        this(true);
    }

    /**
     * true opens on the followers tab and false on the following tab. lm is built here, and again
     * for each new view in initUI, since a layout manager serves one RecyclerView only.
     */
    public FollowersFragment(boolean follower) {
        isFollower = follower;
        lm = new LinearLayoutManager(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_followers, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void onClick(View v) {
        // The two cards switch tabs, and the back icon hands control to the activity's back
        // handling.
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.follower_card:
                viewFollowers();
                break;
            case R.id.following_card:
                viewFollowing();
                break;
        }
    }

    @SuppressLint("ResourceType")
    @Override
    public void initUI(Bundle savedInstanceState) {
        followerCard = mainView.findViewById(R.id.follower_card);
        followingCard = mainView.findViewById(R.id.following_card);
        followerTitle = mainView.findViewById(R.id.following_title);
        followerTitle.setTypeface(FontUtility.setMontserratBold(mContext));

        follower = mainView.findViewById(R.id.follower);
        following = mainView.findViewById(R.id.following);
        // The selected tab's label is black on a white card and the other is white on a dark grey
        // card. Below API 21 only the text colors change, because setBackgroundTintList is not
        // available there.
        if (isFollower) {
            follower.setTextColor(Color.BLACK);
            following.setTextColor(Color.WHITE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                followerCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.white));
                followingCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.dark_grey));
            }
        } else {
            follower.setTextColor(Color.WHITE);
            following.setTextColor(Color.BLACK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                followerCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.dark_grey));
                followingCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.white));
            }
        }
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);

        recyclerView = mainView.findViewById(R.id.recycler_view);
        lm = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(lm);

        //register scroll listener for page (enable Loading)
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleCount = lm.getChildCount();
                int total = lm.getItemCount();
                int firstVisibleItem = lm.findFirstVisibleItemPosition();
                if (!isLoading) {
                    // Loads the next page once the last item is on screen. Example:
                    // firstVisibleItem 25 with 10 visible rows and 35 items gives 35 >= 35, so
                    // page goes up and a request is sent. The firstVisibleItem >= 0 test skips the
                    // case where no rows are laid out, since the position is then NO_POSITION
                    // (-1).
                    if ((visibleCount + firstVisibleItem) >= total && firstVisibleItem >= 0) {
                        // page is raised before the request, so the response sees page > 1 and
                        // hands the list to the existing adapter instead of building a new one.
                        page++;
                        if (isFollower)
                            getFollowers();
                        else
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
    public void refreshData(Bundle data) {

    }

    @Override
    public void setData(Bundle state) {
        // Each new view loads from page 1, so the response builds the adapter of the new list.
        page = 1;
        if (isFollower)
            getFollowers();
        else
            getFollowing();
    }

    @Override
    public void setClickListener() {
        // Both cards route to onClick. The back icon already got its listener in initUI.
        followerCard.setOnClickListener(this);
        followingCard.setOnClickListener(this);
    }

    /**
     * Switches to the followers tab. page is reset so the response builds a new adapter instead of
     * adding to the other tab's list, and requests still running for the other tab are dropped.
     */
    @SuppressLint("ResourceAsColor")
    public void viewFollowers() {
        isFollower = true;
        follower.setTextColor(Color.BLACK);
        following.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            followerCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.white));
            followingCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.dark_grey));
        }
        page = 1;
        disposables.clear();
        getFollowers();
    }

    @SuppressLint("ResourceAsColor")
    public void viewFollowing() {
        // Mirrors viewFollowers for the following tab: the colors swap the other way, page returns
        // to 1, and pending requests are disposed so a late followers response cannot reach the
        // shared adapter. Then page 1 of following is loaded.
        isFollower = false;
        follower.setTextColor(Color.WHITE);
        following.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            followerCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.dark_grey));
            followingCard.setBackgroundTintList(mContext.getResources().getColorStateList(R.color.white));
        }
        page = 1;
        disposables.clear();
        getFollowing();
    }


    private void getFollowers() {
        // isLoading is set while the request runs. Success or error clears it, and a message
        // (the end of the list) keeps it set.
        isLoading = true;

        // The page number goes to the API as a string. subscribeOn runs the call on the io
        // scheduler, and observeOn brings the result back to the main thread, where the views and
        // the adapter are changed.
        Observable<FollowUserRes> followObservable = allApi.getFollowers(String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        // Each subscription is kept in disposables so that a tab switch can cancel it with
        // clear().
        disposables.add(followObservable.subscribe(new Consumer<FollowUserRes>() {
            @Override
            public void accept(FollowUserRes res) throws Exception {
                if (res.getMessage() == null) {
                    // A size is never negative, so this branch runs for every list, including an
                    // empty one. An empty page 1 still installs an adapter that shows no rows.
                    if (res.getFollowers().size() >= 0) {
                        isLoading = false;
                        // With page 1, or with no adapter yet, a new FollowerAdapter replaces any
                        // previous one on the RecyclerView, and that is how a tab switch discards
                        // the old list.
                        if (adapter != null && page > 1) {
                            adapter.setData(res.getFollowers(), 1);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (res.getFollowers().size() >= 0) {
                                adapter = new FollowerAdapter(mContext, res.getFollowers(), true);
                                recyclerView.setAdapter(adapter);
                            }
                        }
                    }
                } else {
                    isLoading = true;
                }

            }
        }, e -> {
            // Clearing isLoading lets the next scroll to the end send another request.
            Log.e("Error!", "FollowersFragment 1" + e.getLocalizedMessage());
            isLoading = false;
        }));
    }

    /**
     * Follows the same flow as getFollowers, but against the following endpoint and the
     * getFollowing() list. It shares page, isLoading and the adapter, so the two requests must not
     * both be pending; viewFollowers and viewFollowing clear disposables before they switch.
     */
    private void getFollowing() {
        isLoading = true;

        Observable<FollowUserRes> followingObservable = allApi.getUserFollowing(String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(followingObservable.subscribe(new Consumer<FollowUserRes>() {
            @Override
            public void accept(FollowUserRes res) throws Exception {
                if (res.getMessage() == null) {
                    if (res.getFollowing().size() >= 0) {
                        isLoading = false;
                        if (adapter != null && page > 1) {
                            adapter.setData(res.getFollowing(), 1);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (res.getFollowing().size() >= 0) {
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
