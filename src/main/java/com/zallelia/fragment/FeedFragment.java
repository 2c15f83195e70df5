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
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.ZalleliaAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Zallelia;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * Paged feed of Zallelia items for one category. Each new page is appended to currentList as the
 * list is scrolled to its end.
 */
public class FeedFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = "FeedFragment";
    public View mainView;
    private RecyclerView flatlaylist;
    private TextView title;
    private ImageView  backIcon, search;
    private final List<Zallelia> currentList = new ArrayList<>();
    private ZalleliaAdapter zalleliaAdapter;
    private CompositeDisposable disposables;
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi =  retrofitUtils.create(AllApi.class);
    private int page =1;
    private boolean isLoading=false;
    private String category="";

    public FeedFragment() {
        // Required empty public constructor
    }

    /**
     * The category is kept in the arguments too: when the system recreates the fragment with the
     * no-arg constructor, onCreateView reads it back from there.
     */
    public FeedFragment( String category) {
       this.category = category;
       Bundle args = new Bundle();
       args.putString("category", category);
       setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView =  inflater.inflate(R.layout.fragment_feed, container, false);
        if (getArguments() != null) category = getArguments().getString("category");
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }



    /**
     * Requests the current page for the category and appends its items. disposables and
     * zalleliaAdapter must be set first. isLoading is cleared when a response with a null message
     * arrives. A response carrying a message leaves it true, and the scroll listener then asks for
     * no more pages. An error clears it and steps page back, so the next scroll asks for the
     * failed page again.
     */
    private void getZallelia(String category) {

        isLoading = true;
        Observable<ZalleliaFeedRes> request = allApi.searchZalleliaByCategory(category,
                String.valueOf(page))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(request.subscribe(
                response -> {
                    if (response.getMessage() == null) {
                        List<Zallelia> zalleliaList = response.getFlatlays();
                        isLoading=false;
                        // Items are appended, never replaced, so currentList holds every page
                        // fetched so far. The adapter was built on this same list.
                        currentList.addAll(zalleliaList);
                        zalleliaAdapter.setData(currentList);
                        zalleliaAdapter.notifyDataSetChanged();

                    }
                },
                throwable -> {
                    Log.e("Error!", TAG+" 1" + throwable.getLocalizedMessage());
                    isLoading = false;
                    page--;
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }
        ));

    }



    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (null != zalleliaAdapter)
            zalleliaAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both cases cast mContext, so the host must be a HomeActivity.
            case R.id.backIcon:
                ((HomeActivity) mContext).onBackPressed();
                break;
            case R.id.search:
                ((HomeActivity) mContext).addFragment(new SearchFragment());
                break;

        }
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        flatlaylist = mainView.findViewById(R.id.zalleliaList);
        // The adapter is set before the first request, so the response callback finds
        // zalleliaAdapter non-null.
        zalleliaAdapter = new ZalleliaAdapter(this, currentList,category,R.drawable.ic_tech);
        flatlaylist.setAdapter(zalleliaAdapter);
        flatlaylist.setLayoutManager(lm);
        zalleliaAdapter.notifyDataSetChanged();
        getZallelia(category);

        title = mainView.findViewById(R.id.title);
        backIcon = mainView.findViewById(R.id.backIcon);
        search = mainView.findViewById(R.id.search);
        title.setTypeface(FontUtility.setMontserratBold(mContext));

    }

    @Override
    public void setClickListener() {
        backIcon.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle savedInstanceState) {
        flatlaylist.setOnScrollListener(new RecyclerView.OnScrollListener() {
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

                if (!isLoading) {
                    // Fires once the last item is in view. For example, 5 visible from position 15
                    // of 20 gives 20 >= 20. The >= 0 check skips the -1 reported when nothing is
                    // laid out.
                    if ((visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition >= 0) {
                        // page starts at 1 and is raised before the request, so the first scroll
                        // load asks for page 2.
                        page++;
                        getZallelia(category);
                    }
                }
            }
        });
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {
    }



}
