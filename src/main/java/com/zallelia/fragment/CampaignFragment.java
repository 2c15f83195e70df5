/*
 * Lists open campaigns page by page in a list inside a NestedScrollView. setData fetches the first
 * page, and a scroll listener registered in initUI fetches the next one whenever the user nears
 * the bottom and no request is in flight. Each non-empty page is appended to campaignList and
 * handed to CampaignAdapter. The loading flag gates paging: it is set when a request starts and
 * cleared only after a non-empty page, so an empty page, an unsuccessful response or a failure
 * ends paging for the life of the fragment.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.CampaignAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Campaign;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CampaignFragment extends BaseFragment implements View.OnClickListener {

    public View mainView;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    private RecyclerView rec_view;
    private TextView title;
    private ImageView backIcon,message;
    private LinearLayoutManager lm;
    private CompositeDisposable disposables;
    private CampaignAdapter campaignAdapter;

    private List<Campaign> campaignList = new ArrayList<>();

    private List<Campaign> campaignList_p = new ArrayList<>();
    private NestedScrollView nested;
    /**
     * Page to request next; it starts at 1 and is raised just before each further request.
     */
    private int page = 1;
    private int page2 = 1;
    /**
     * Starts true so scrolling before the first page arrives cannot trigger a request.
     */
    private boolean loading = true;

    private ProgressBar pb;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_campaign, container, false);
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    private void getOpenCampaigns(){
        pb.setVisibility(View.VISIBLE);
        // Set before the call so scroll events during the request don't start a second one.
        loading = true;
        allApi.getCampaigns(page).enqueue(new Callback<List<Campaign>>() {
            @Override
            public void onResponse(Call<List<Campaign>> call, Response<List<Campaign>> response) {
                pb.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    List<Campaign> list = response.body();

                    // A null or empty body leaves loading true, so no more pages are asked for; an
                    // unsuccessful response does the same, since loading stays as set before the
                    // call.
                    if (list != null && list.size() > 0) {
                        loading = false;
                        campaignList.addAll(list);
                        // The adapter gets the same growing list each time.
                        campaignAdapter.setData(campaignList);
                        campaignAdapter.notifyDataSetChanged();
                    } else {
                        loading = true;
                    }
                }
            }
            @Override
            public void onFailure(Call<List<Campaign>> call, Throwable t) {
                pb.setVisibility(View.GONE);
                loading = true;
                Log.e("Error!", "CampaignFragment 1" + t.getLocalizedMessage());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Redraws the list each time the fragment is hidden or shown again.
        if(campaignAdapter != null)
            campaignAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.message:
                ((HomeActivity)mContext).addFragment(new ChatFragment());
                break;
        }
    }

    @Override
    public void initUI(Bundle bundle) {
        pb = mainView.findViewById(R.id.pb);
        message = mainView.findViewById(R.id.message);
        message.setOnClickListener(this);
        backIcon = mainView.findViewById(R.id.backIcon);
        title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(mContext));

        backIcon.setOnClickListener(this);
        rec_view = mainView.findViewById(R.id.rec_view);
        lm = new LinearLayoutManager(mContext);
        rec_view.setLayoutManager(lm);

        campaignAdapter = new CampaignAdapter(mContext, campaignList);
        rec_view.setAdapter(campaignAdapter);

        // With its own scrolling off, the outer NestedScrollView does the scrolling, and its
        // offsets drive paging below.
        rec_view.setNestedScrollingEnabled(false);

        nested = mainView.findViewById(R.id.nested);
        nested.getViewTreeObserver().addOnScrollChangedListener(() -> {
            // Pixels left below the visible area: the bottom of the last child minus viewport
            // height plus scroll offset. With a content bottom of 2000, a height of 800 and
            // scrollY 1150 this is 50, under 100, so the next page loads.
            int diff = (nested.getChildAt(nested.getChildCount() - 1).getBottom()
                    - (nested.getHeight() + nested.getScrollY()));

            if (!loading) {
                if (diff < 100) {
                    page++;
                    getOpenCampaigns();
                }
            }
        });
    }

    @Override
    public void setData(Bundle bundle) {
        // Starts paging from page 1; initUI must already have created pb and the adapter.
        getOpenCampaigns();
    }

    @Override
    public void refreshData(Bundle bundle) {

    }

    @Override
    public void setClickListener() {

    }
}
