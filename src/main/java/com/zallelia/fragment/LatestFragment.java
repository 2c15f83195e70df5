/*
 * Shows a main feed of posts that loads further pages as it is scrolled, plus nine category cards
 * that open a slide-up panel listing posts of the chosen category. getHotZallelia fetches
 * main-feed pages into currentList, and the list's scroll listener asks for the next page at the
 * last item while isLoading is false. A card tap resets the category state and calls getFeatured,
 * whose pages fill featuredList, paged by the panel's own scroll listener under featured_loading.
 * Requests run on the io scheduler, answer on the main thread and are held in disposables; initUI
 * must run before setData, which needs flatlaylist.
 */
package com.zallelia.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.ZalleliaAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Zallelia;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.ZalleliaFeedRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;
import com.mancj.slideup.SlideUp;
import com.mancj.slideup.SlideUpBuilder;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Retrofit;

/**
 * As a ServiceCallback it also handles feed responses through handleOnSuccess and handleOnFailure,
 * in the same way as the Rx consumer in getHotZallelia.
 */
public class LatestFragment extends BaseFragment implements View.OnClickListener, ServiceCallback
{
    public View mainView;
    private RecyclerView flatlaylist, featuredPosts;
    /**
     * True means the main list must not request another page. It is set while a page is requested,
     * after a short last page and after any failure.
     */
    private boolean isLoading;
    /**
     * Busy flag for the category list: set while a page is requested, cleared by a non-empty page.
     */
    private boolean featured_loading;
    private TextView title, slideText;
    private ImageView message, search, slideImage;
    private RelativeLayout root;
    private CardView featuredCard1,featuredCard2, featuredCard3, featuredCard4, featuredCard5, featuredCard6, featuredCard7, featuredCard8, featuredCard9;
    private TextView featured1, featured2, featured3, featured4, featured5, featured6, featured7, featured8, featured9;
    /**
     * Holds every request subscription made here; it is created in onCreateView, so no request may
     * start before that.
     */
    private CompositeDisposable disposables;
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    /**
     * Every item of every main-feed page received so far, in arrival order; this class only
     * appends to it, and the adapter is handed this same list.
     */
    private final List<Zallelia> currentList = new ArrayList<>();
    /**
     * Items of the chosen category; a card tap clears it before the first page of the new category
     * arrives.
     */
    private final List<Zallelia> featuredList = new ArrayList<>();
    private final int page1 = 1;
    /**
     * Next category page to request: getFeatured sends it and then advances it, and a card tap
     * resets it to 1.
     */
    private int featuredPage = 1;
    /**
     * The latest category page request; a card tap drops the answer of the one before.
     */
    private Disposable featuredRequest;
    private final int page3 = 1;
    private final LinearLayoutManager lmfeatured = new LinearLayoutManager(mContext);
    private final String f1 = "Fashion";
    private final String f2 = "Technology";
    private final String f3 = "Fitness";
    private final String f4 = "Photography";
    private final String f5 = "Sports";
    private final String f6 = "Beauty";
    private final String f7 = "Food";
    private final String f8 = "Occasions";
    private final String f9 = "Travel";

    private static final String TAG = "LatestFragment";
    /**
     * Built when the fragment object is constructed, from RetrofitUtils.getInstance(); allApi is
     * then created from it.
     */
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);

    /**
     * Number of the main-feed page getHotZallelia sends; the scroll listener raises it by one
     * before each further request.
     */
    private int page = 1;
    private SlideUp slideUp;
    private LinearLayout slideView;
    /**
     * Category name of the open panel, set by a card tap and resent by the panel's scroll listener
     * for each further page; null until the first tap.
     */
    private String current;

    /**
     * zalleliaAdapter is made when the first main-feed page arrives, while featuredAdapter is made
     * in initUI with the still empty featuredList.
     */
    private ZalleliaAdapter zalleliaAdapter, featuredAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_latest, container, false);
        // Created here, not in initUI, because getHotZallelia and getFeatured add their
        // subscriptions to it.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    /**
     * Requests main-feed page number page, appends its items to currentList and decides from the
     * page size whether paging goes on.
     */
    private void getHotZallelia()
    {
        // Set before the request, so the scroll listener asks for no other page while it runs.
        isLoading = true;

        // The call runs on the io scheduler and its result is delivered on the main thread, so the
        // consumer may touch the list and adapter directly.
        Observable<ZalleliaFeedRes> result = allApi.getZalleliaList(String.valueOf(page)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        disposables.add(result.subscribe(
                new Consumer<ZalleliaFeedRes>()
                {
                    @Override
                    public void accept(ZalleliaFeedRes dailySnaps) throws Exception
                    {
                        // Stays true if the response has no item list, which stops any further
                        // main-feed paging.
                        isLoading = true;

                        if(dailySnaps.getFlatlays() != null)
                        {
                            // Items are appended before isLoading is decided: with a page of 10
                            // items isLoading becomes false and reaching the end asks for the next
                            // page, while a page of 7 leaves it true and paging stops.
                            currentList.addAll(dailySnaps.getFlatlays());

                            // fewer than 10 items means the last page was reached
                            isLoading = dailySnaps.getFlatlays().size() >= 10 ? false : true;

                            // Later pages only refresh the existing adapter with the grown list
                            // instead of replacing it.
                            if (zalleliaAdapter != null)
                            {
                                zalleliaAdapter.setData(currentList);
                                zalleliaAdapter.notifyDataSetChanged();
                            } else
                            {
                                zalleliaAdapter = new ZalleliaAdapter(LatestFragment.this, currentList,"Latest", 0);
                                flatlaylist.setAdapter(zalleliaAdapter);
                                zalleliaAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                },
                throwable ->
                {
                    Log.e("Error!", TAG +" 1"+ throwable.getLocalizedMessage());
                    // Any error also blocks the main feed from requesting more pages; the scroll
                    // listener does not retry.
                    isLoading = true;
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }
        ));
    }

    @Override
    public void setClickListener()
    {
        // message and search are found in initUI, so initUI must run before this.
        message.setOnClickListener(this);
        search.setOnClickListener(this);
    }

    @Override
    public void initUI(Bundle bundle)
    {
        featuredPosts = mainView.findViewById(R.id.featuredPosts);
        // Bound to featuredList up front, so later category pages only need setData and a refresh.
        featuredAdapter = new ZalleliaAdapter(LatestFragment.this, featuredList,"Trending", R.drawable.ic_tech);
        featuredPosts.setAdapter(featuredAdapter);
        featuredPosts.setLayoutManager(lmfeatured);
        featuredAdapter.notifyDataSetChanged();


        flatlaylist = mainView.findViewById(R.id.zalleliaList);
        flatlaylist.setLayoutManager(lm);
        title = mainView.findViewById(R.id.title);
        message = mainView.findViewById(R.id.message);
        search = mainView.findViewById(R.id.search);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        root = mainView.findViewById(R.id.root);
        slideView = mainView.findViewById(R.id.slideView);
        // setClipToOutline exists only from Lollipop on, so older versions skip it and draw the
        // panel unclipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            slideView.setClipToOutline(true);
        }
        slideText = mainView.findViewById(R.id.slideText);
        slideImage = mainView.findViewById(R.id.slideImage);




        featuredCard1 = mainView.findViewById(R.id.featuredCard1);
        featuredCard2 = mainView.findViewById(R.id.featuredCard2);
        featuredCard3 = mainView.findViewById(R.id.featuredCard3);
        featuredCard4 = mainView.findViewById(R.id.featuredCard4);
        featuredCard5 = mainView.findViewById(R.id.featuredCard5);
        featuredCard6 = mainView.findViewById(R.id.featuredCard6);
        featuredCard7 = mainView.findViewById(R.id.featuredCard7);
        featuredCard8 = mainView.findViewById(R.id.featuredCard8);
        featuredCard9 = mainView.findViewById(R.id.featuredCard9);

        featured1 = mainView.findViewById(R.id.featured1);

        featured2 = mainView.findViewById(R.id.featured2);
        featured3 = mainView.findViewById(R.id.featured3);
        featured4 = mainView.findViewById(R.id.featured4);
        featured5 = mainView.findViewById(R.id.featured5);
        featured6 = mainView.findViewById(R.id.featured6);
        featured7 = mainView.findViewById(R.id.featured7);
        featured8 = mainView.findViewById(R.id.featured8);
        featured9 = mainView.findViewById(R.id.featured9);

        featured1.setText("Fashion");
        featured2.setText("Technology");
        featured3.setText("Fitness");
        featured4.setText("Photography");
        featured5.setText("Sports");
        featured6.setText("Beauty");
        featured7.setText("Food");
        featured8.setText("Occasions");
        featured9.setText("Travel");

        slideText.setTypeface(FontUtility.setMontserratBold(mContext));
        featured1.setTypeface(FontUtility.setMontserratBold(mContext));
        featured2.setTypeface(FontUtility.setMontserratBold(mContext));
        featured3.setTypeface(FontUtility.setMontserratBold(mContext));
        featured4.setTypeface(FontUtility.setMontserratBold(mContext));
        featured5.setTypeface(FontUtility.setMontserratBold(mContext));
        featured6.setTypeface(FontUtility.setMontserratBold(mContext));
        featured7.setTypeface(FontUtility.setMontserratBold(mContext));
        featured8.setTypeface(FontUtility.setMontserratBold(mContext));
        featured9.setTypeface(FontUtility.setMontserratBold(mContext));

        // The panel starts hidden at the bottom edge and is shown by a card tap;
        // withSlideFromOtherView(root) lets drags on root move it.
        slideUp = new SlideUpBuilder(slideView)
                .withStartGravity(Gravity.BOTTOM)
                .withLoggingEnabled(true)
                .withStartState(SlideUp.State.HIDDEN)
                .withSlideFromOtherView(root)
                .build();


        // Pages the category panel: it asks for the next page of current when the last item is
        // visible and featured_loading is false.
        featuredPosts.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = lmfeatured.getChildCount();
                int totalItemCount = lmfeatured.getItemCount();
                int firstVisibleItemPosition = lmfeatured.findFirstVisibleItemPosition();

                // With 4 children visible, first visible position 6 and 10 items, 4 + 6 >= 10
                // requests the next page; while the list is empty the first visible position is
                // RecyclerView.NO_POSITION (-1), so nothing is requested before a card is tapped.
                if(!featured_loading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0){
                    // getFeatured advances featuredPage itself
                    getFeatured(current);
                }
            }

        });

        featuredCard1.setOnClickListener(this);
        featuredCard2.setOnClickListener(this);
        featuredCard3.setOnClickListener(this);
        featuredCard4.setOnClickListener(this);
        featuredCard5.setOnClickListener(this);
        featuredCard6.setOnClickListener(this);
        featuredCard7.setOnClickListener(this);
        featuredCard8.setOnClickListener(this);
        featuredCard9.setOnClickListener(this);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // The feed adapter exists only after the first page arrives, hence the null check before
        // the refresh.
        if(zalleliaAdapter != null)
            zalleliaAdapter.notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void setData(Bundle bundle)
    {
        // Page 1 is requested before the listener is attached, and isLoading is already true by
        // then, so page 2 cannot be asked for until that answer arrives.
        getHotZallelia();

        flatlaylist.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState)
            {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = lm.getChildCount();
                int totalItemCount = lm.getItemCount();
                int firstVisibleItemPosition = lm.findFirstVisibleItemPosition();

                // With 5 children visible, first visible position 15 and 20 items, 5 + 15 >= 20
                // passes, so page goes from 1 to 2 and getHotZallelia sets isLoading again at
                // once, which stops repeat calls during further scroll events.
                if(!isLoading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0){
                    // Advanced before the call because getHotZallelia sends the current value.
                    page++;
                    getHotZallelia();
                }
            }
        });
    }

    @Override
    public void refreshData(Bundle bundle)
    {

    }

    @Override
    public void handleOnSuccess(Object result)
    {
        // Same handling as the Rx consumer in getHotZallelia: isLoading stays true unless the page
        // held at least 10 items.
        isLoading = true;
        // The cast assumes the service answered with a feed response; any other type throws here.
        ZalleliaFeedRes dailySnaps = (ZalleliaFeedRes) result;

        if(dailySnaps.getFlatlays() != null)
        {
            currentList.addAll(dailySnaps.getFlatlays());

            isLoading = dailySnaps.getFlatlays().size() >= 10 ? false : true;

            if (zalleliaAdapter != null)
            {
                zalleliaAdapter.setData(currentList);
                zalleliaAdapter.notifyDataSetChanged();
            } else
            {
                zalleliaAdapter = new ZalleliaAdapter(this, currentList, "Latest", 0);
                flatlaylist.setAdapter(zalleliaAdapter);
                zalleliaAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleOnFailure(ServiceException error, Object request)
    {
        // Leaves the main feed unable to load more pages, as the Rx error path does.
        isLoading = true;
        AlertUtils.showToast(mContext, R.string.invalid_response);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v)
    {
        // The message and search icons push new fragments through HomeActivity, so mContext must
        // be that activity; each category card sets the panel title, image and current, resets
        // featuredPage and featuredList, fetches page 1 and then shows the panel.
        switch (v.getId())
        {
            case R.id.message:
                ((HomeActivity) mContext).addFragment(new ChatFragment());
                break;
            case R.id.search:
                ((HomeActivity) mContext).addFragment(new SearchFragment());
                break;
            case R.id.featuredCard1:
                slideText.setText("Fashion");
                current = "Fashion";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_red_abstract));
                // Reset before getFeatured so it sends page 1 and leaves featuredPage at 2 for the
                // panel's scroll listener.
                featuredPage = 1;
                // The list is emptied here, but the adapter is only refreshed when the new page
                // arrives.
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard2:
                slideText.setText("Technology");
                current = "Technology";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_blue_abstract));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard3:
                slideText.setText("Fitness");
                current = "Fitness";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_black_abstract));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard4:
                slideText.setText("Photography");
                current = "Photography";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_abstract1));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard5:
                slideText.setText("Sports");
                current = "Sports";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_abstract2));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard6:
                slideText.setText("Beauty");
                current = "Beauty";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_abstract3));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard7:
                slideText.setText("Food");
                current = "Food";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_abstract5));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard8:
                slideText.setText("Occasions");
                current = "Occasions";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_abstract6));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
            case R.id.featuredCard9:
                slideText.setText("Travel");
                current = "Travel";
                slideImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_abstract7));
                featuredPage = 1;
                featuredList.clear();
                getFeatured(current);
                slideUp.show();
                break;
        }
    }

    /**
     * Requests page featuredPage of category and appends its items to featuredList, refreshing
     * featuredAdapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void getFeatured(String category) {
        // Set on every call, also after a category ended with an empty page or an error, and
        // cleared by a non-empty response.
        featured_loading = true;
        // Disposing the older request keeps a late answer for the previous category out of the
        // freshly cleared list.
        if (featuredRequest != null) featuredRequest.dispose();
        // featuredPage++ sends the current page, then advances for the next call.
        Observable<ZalleliaFeedRes> result = allApi.searchZalleliaByCategory(category, String.valueOf(featuredPage++)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());

        // The disposable is kept in featuredRequest so the next call can drop it, and in
        // disposables with the other requests.
        disposables.add(featuredRequest = result.subscribe(
                new Consumer<ZalleliaFeedRes>()
                {
                    @Override
                    public void accept(ZalleliaFeedRes dailySnaps) throws Exception
                    {
                        // A response that carries a message adds nothing and leaves
                        // featured_loading true, so the panel stops paging for this category.
                        if(dailySnaps.getMessage() == null){
                            List<Zallelia> flatlays = dailySnaps.getFlatlays();
                            // an empty page leaves loading switched on, so no more pages are requested
                            if(flatlays.size() > 0){
                                featured_loading = false;
                            }
                            // Pages accumulate, so page 2 of a category is shown after page 1
                            // rather than in its place.
                            featuredList.addAll(flatlays);

                            featuredAdapter.setData(featuredList);
                            featuredAdapter.notifyDataSetChanged();
                        }

                    }
                },
                throwable ->
                {
                    // featured_loading stays true and featuredPage has already moved past the
                    // failed page, so this category loads no more pages until a card is tapped
                    // again.
                    Log.e("Error!", TAG +" 1"+ throwable.getLocalizedMessage());
                    AlertUtils.showToast(mContext, R.string.invalid_response);
                }
        ));
    }

}
