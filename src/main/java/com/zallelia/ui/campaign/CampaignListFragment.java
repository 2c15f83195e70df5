/*
 * Shows campaigns page by page in a vertical RecyclerView, asking the API for the next page as the
 * user scrolls to the end. initUI wires the views and the scroll listener and requests page 1.
 * getCampaigns runs each request asynchronously, and its callbacks update the shared paging state:
 * page, isLoading and isLastPage. Each successful non-empty page goes to setCampaignListAdapter,
 * which builds the adapter on the first page and appends later pages to it. A failed or
 * unsuccessful request rolls page back so the same page is retried.
 */
package com.zallelia.ui.campaign;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Campaign;
import com.soldalix.db.UserPreference;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.utils.AlertUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CampaignListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shared by the RecyclerView and the scroll listener, which reads visible positions from it to
     * decide when to load more.
     */
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private final AllApi api = RetrofitUtils.getInstance().create(AllApi.class);
    private final String userId = UserPreference.getInstance().getUserID();
    /**
     * Page number sent to the API; incremented before a scroll-triggered request and decremented
     * again if that request does not succeed.
     */
    private Integer page = 1;
    /**
     * True while a request is in flight, so scroll events during it start no second request.
     */
    private boolean isLoading = false;
    /**
     * Set once a later page comes back empty: there are no more campaigns to ask for.
     */
    private boolean isLastPage = false;
    private CampaignListAdapter adapter;
    private View mainView;
    private TextView title;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Kept in a field because initUI looks up the title, progress bar and list inside it.
        mainView = inflater.inflate(R.layout.fragment_campaign_list, container, false);
        Log.e("BaseFragment", "onCreateView: CampaignListFragment");
        RetrofitUtils.setContext(getContext());
        return mainView;
    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        title = mainView.findViewById(R.id.title);
        progressBar = mainView.findViewById(R.id.progressBar);
        recyclerView = mainView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(lm);

        title.setTypeface(FontUtility.setMontserratBold(mContext));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

            }

            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                super.onScrolled(view, dx, dy);

                // childCount plus firstChild reaching totalItemCount means the last item is on
                // screen. With 10 items, 4 visible children and the first visible at 6, 4 + 6 = 10
                // triggers page 2. firstChild is -1 while nothing is laid out, which the last
                // check excludes.
                final int childCount = lm.getChildCount();
                final int totalItemCount = lm.getItemCount();
                final int firstChild = lm.findFirstVisibleItemPosition();

                // Load the next page once the end of the list is visible
                if (!isLoading && !isLastPage && (childCount + firstChild) >= totalItemCount && firstChild >= 0) {
                    page++;
                    getCampaigns();
                }
            }
        });
        getCampaigns();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }

    }

    @Override
    public void setClickListener() {

    }

    @Override
    public void setData(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("BaseFragment", "onCreateView: Resume");
    }

    private void getCampaigns() {
        // isLoading is set before the call is enqueued, so the scroll listener cannot start a
        // duplicate while this one runs. Retrofit delivers both callbacks on the main thread,
        // where the views can be touched.
        progressBar.setVisibility(View.VISIBLE);
        isLoading = true;
        Call<List<Campaign>> call = api.getCampaigns(page);
        call.enqueue(new Callback<List<Campaign>>() {
            @Override
            public void onResponse(Call<List<Campaign>> call, Response<List<Campaign>> response) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;

                // A non-successful HTTP response only hides the progress bar and gives the page
                // back, so the next scroll asks for it again. Unlike onFailure, it shows no toast.
                if (response.isSuccessful()) {
                    List<Campaign> campaigns = response.body();
                    // Only an empty first page hides the list. An empty later page ends the
                    // paging; the others go to the adapter.
                    if (page == 1 && (campaigns == null || campaigns.size() == 0)) {
                        recyclerView.setVisibility(View.GONE);

                    } else if (campaigns == null || campaigns.size() == 0) {
                        isLastPage = true;
                    } else {
                        recyclerView.setVisibility(View.VISIBLE);
                        setCampaignListAdapter(campaigns);
                    }
                } else if (page > 1) {
                    // Undoes the scroll listener's increment; page 1 stays at 1.
                    page--;
                }
            }

            @Override
            public void onFailure(Call<List<Campaign>> call, Throwable t) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
                // The failed page is asked for again on the next scroll.
                if (page > 1)
                    page--;

                Log.e("Error!", "ProfileFragment 2" + t.getLocalizedMessage());
                AlertUtils.showToast(mContext, R.string.invalid_response);
            }
        });
    }

    /**
     * The first non-empty page creates the adapter around that list. Later pages are appended, and
     * notifyDataSetChanged redraws every row because addData itself sends no notification.
     */
    private void setCampaignListAdapter(List<Campaign> campaigns) {
        if (adapter != null) {
            adapter.addData(campaigns);
            adapter.notifyDataSetChanged();
        } else if (campaigns.size() > 0) {
            adapter = new CampaignListAdapter(this, campaigns);
            recyclerView.setAdapter(adapter);
        }

    }
}
