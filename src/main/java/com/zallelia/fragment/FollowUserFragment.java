/*
 * Shows a paged list of suggested users to follow, and moves on when Next is tapped. It starts
 * from the list handed to the constructor; an empty list makes initUI fetch page 1 itself.
 * Scrolling to the end raises page and calls displayAllPeopleResult, which appends the new users
 * to interestList and creates or refreshes featuredAdapter. isLoading keeps the scroll listener
 * from asking for a page while one is pending, and it stays true once a page comes back empty.
 * Next opens ImportSocialFragment for a new user and DiscoverFragment otherwise.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.FeaturedAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.User;
import com.soldalix.service.res.FeaturedTabApiRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

public class FollowUserFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    public static final String TAG = "FragmentOnboardingFollo";
    private View mainView;
    private FeaturedAdapter featuredAdapter;
    private RecyclerView user_result_list;
    private TextView title, description ,nextText;
    private CardView next;

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi =  retrofitUtils.create(AllApi.class);
    private CompositeDisposable disposables;

    private boolean isLoading = false;
    private int page = 1;
    /**
     * Holds the users on screen; the list given to the constructor is the one that grows, not a
     * copy of it.
     */
    private List<User> interestList = new ArrayList<>();
    private LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private boolean newuser;

    public FollowUserFragment() {
    }

    public FollowUserFragment(List<User> interestList, boolean newuser) {
        this.interestList = interestList;
        this.newuser = newuser;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView =  inflater.inflate(R.layout.fragment_onboarding_follow, container, false);
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        // Both are set here, before the first request that initUI may start below.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());

        title=mainView.findViewById(R.id.title);
        description=mainView.findViewById(R.id.description);
        nextText=mainView.findViewById(R.id.nextText);
        next=mainView.findViewById(R.id.next);
        user_result_list = mainView.findViewById(R.id.user_result_list);
        // A new layout manager for each new view: one serves a single RecyclerView only.
        lm = new LinearLayoutManager(mContext);
        user_result_list.setLayoutManager(lm);


        // A null list skips both the first fetch and the adapter setup.
        if (interestList != null) {

            if (interestList.size() == 0) {
                // An empty starting list fetches the first page, and the flag stays true until it
                // answers.
                displayAllPeopleResult();
                isLoading = true;
            }
            // featuredAdapter is a field, so when the view is built again for the same fragment
            // object, the old adapter gets the list and is attached to the new RecyclerView;
            // otherwise an adapter is made only for a non-empty list, and an empty one waits for
            // the first response.
            if (featuredAdapter != null) {
                featuredAdapter.setData(interestList);
                featuredAdapter.notifyDataSetChanged();
                user_result_list.setAdapter(featuredAdapter);
            } else {
                if (interestList.size() > 0) {
                    featuredAdapter = new FeaturedAdapter(mContext, interestList, false,false,null);
                    user_result_list.setAdapter(featuredAdapter);
                }
            }
        }

        user_result_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = lm.getChildCount(); // Number of items in view
                int totalItemCount = lm.getItemCount(); // Total number of items
                int firstVisibleItemPosition = lm.findFirstVisibleItemPosition(); // The adapter position of the first visible item

                // With 5 rows on screen, the first at position 15 and 20 items in all, 5 + 15 >=
                // 20 asks for the next page; firstVisibleItemPosition is -1 while nothing is laid
                // out, which the second test rules out.
                if (!isLoading) {
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount
                            && firstVisibleItemPosition >= 0) {
                        page++;
                        displayAllPeopleResult();
                    }
                }
            }
        });
    }


    /**
     * Fetches the current page of suggested users and appends them. Each branch flips isLoading, so
     * its value stays meaningful only while every flip pairs with an earlier one: true on start,
     * false again on response or error.
     */
    private void displayAllPeopleResult() {
        isLoading = !isLoading;
        Observable<FeaturedTabApiRes> request = allApi.getUserTrends(String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        disposables.add(request.subscribe(
                response -> {
                    isLoading = !isLoading;

                    List<User> users = response.getUsers();
                    if(users != null)
                    {
                        // An empty page marks the end: isLoading is set to true and no later
                        // scroll asks again. A null users list leaves isLoading false, so the next
                        // scroll asks for the page after it.
                        if(users.size() == 0)
                        {
                            isLoading = true;
                        }
                        interestList.addAll(users);
                        if (featuredAdapter != null) {
                            featuredAdapter.setData(interestList);
                            featuredAdapter.notifyDataSetChanged();
                        } else {
                            // When the starting list was empty, the adapter is first created here,
                            // once users arrive.
                            if (interestList.size() > 0) {
                                featuredAdapter = new FeaturedAdapter(mContext, interestList, false,false,null);
                                user_result_list.setAdapter(featuredAdapter);
                            }
                        }
                    }

                },
                throwable -> {
                    Log.e("Error!", "FollowUserFragment 1" + throwable.getLocalizedMessage());
                    // page is not stepped back on an error, so the next scroll asks for the page
                    // after the one that failed.
                    isLoading = !isLoading;

                }
        ));
    }


    @Override
    public void setClickListener() {
        next.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle savedInstanceState) {

        title.setTypeface(FontUtility.setMontserratBold(mContext));
        description.setTypeface(FontUtility.setMontserratRegular(mContext));
        nextText.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.next:
                // newuser comes from FollowTopicFragment; Next sends nothing to the server here.
                if(newuser)
                {
                    ((HomeActivity) mContext).addFragment(new ImportSocialFragment());
                }
                else {
                    ((HomeActivity) mContext).addFragment(new DiscoverFragment());
                }

                break;


        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
    }


}
