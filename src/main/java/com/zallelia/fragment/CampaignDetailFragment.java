/*
 * Shows one campaign's details and lets the user apply to it or add content once approved. Details
 * arrive either as a bundle given to setData, or, when setData gets null, from getData, which
 * fetches the campaign by the constructor's ID and feeds a bundle with the same keys back into
 * setData. The approval value in that bundle picks the apply label's text, and an approved
 * campaign also loads the user's submitted content through getContent. onClick acts on that text:
 * Apply opens the address dialog, and Add Content hands the bundle to HomeActivity. Views and the
 * disposable container are set up in initUI, so it must run before setData or either request.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.ContentAdapter;
import com.zallelia.dialog.AddressDialog;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Campaign;
import com.soldalix.bean.Content;
import com.soldalix.db.UserPreference;
import com.soldalix.service.res.CampaignRes;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Retrofit;

public class CampaignDetailFragment extends BaseFragment implements View.OnClickListener{
    private View mainView;
    private TextView title,detail,starts,ends, budget, requirement, apply, yourcontent, accept, reject;
    private ImageView image,backIcon;
    private RecyclerView contentlist;
    /**
     * The bundle last shown by setData, with "check" added; ContentAdapter and the Add Content
     * action receive this same object.
     */
    private Bundle campaignBundle;

    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);

    private CompositeDisposable disposables;
    private String campaignID;
    /**
     * Backing list for ContentAdapter, cleared and refilled on each content response.
     */
    private List<Content> contents = new ArrayList<>();

    /**
     * When true, tapping Apply does nothing; the value is also written into the bundle as "check".
     */
    private Boolean rsvp = false;

    private ContentAdapter contentAdapter;

    public CampaignDetailFragment() {
    }
    /**
     * Leaves campaignID null until setData reads it from the bundle's "id".
     */
    public CampaignDetailFragment(Boolean rsvp) {
        this.rsvp = rsvp;
    }
    /**
     * For callers that know only the ID; setData(null) then fetches the rest through getData.
     */
    public CampaignDetailFragment(String campaignID) {
        this.campaignID = campaignID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_campaign_detail, container, false);
        return mainView;
    }

    @Override
    public void initUI(Bundle bundle) {
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);

        // Created here rather than at construction, so getContent and getData must not be called
        // before initUI.
        disposables = new CompositeDisposable();
        RetrofitUtils.setContext(getContext());

        title = mainView.findViewById(R.id.title);
        detail = mainView.findViewById(R.id.detail);
        starts = mainView.findViewById(R.id.start);
        ends = mainView.findViewById(R.id.ends);
        budget = mainView.findViewById(R.id.budget);
        requirement = mainView.findViewById(R.id.requirement);
        image = mainView.findViewById(R.id.image);
        apply = mainView.findViewById(R.id.apply);
        contentlist = mainView.findViewById(R.id.contentlist);
        yourcontent = mainView.findViewById(R.id.yourcontent);

        title.setTypeface(FontUtility.setMontserratBold(mContext));
        detail.setTypeface(FontUtility.setMontserratRegular(mContext));
        starts.setTypeface(FontUtility.setMontserratRegular(mContext));
        ends.setTypeface(FontUtility.setMontserratRegular(mContext));
        budget.setTypeface(FontUtility.setMontserratRegular(mContext));
        requirement.setTypeface(FontUtility.setMontserratRegular(mContext));
        apply.setTypeface(FontUtility.setMontserratRegular(mContext));

        // The static labels only need fonts, so one local reference is reused for each.
        TextView textView = mainView.findViewById(R.id.timing);
        textView.setTypeface(FontUtility.setMontserratBold(mContext));

        textView = mainView.findViewById(R.id.bud);
        textView.setTypeface(FontUtility.setMontserratBold(mContext));

        textView = mainView.findViewById(R.id.requirement1);
        textView.setTypeface(FontUtility.setMontserratBold(mContext));

        textView = mainView.findViewById(R.id.sd);
        textView.setTypeface(FontUtility.setMontserratRegular(mContext));

        textView = mainView.findViewById(R.id.ed);
        textView.setTypeface(FontUtility.setMontserratRegular(mContext));

        textView = mainView.findViewById(R.id.bd);
        textView.setTypeface(FontUtility.setMontserratRegular(mContext));




    }

    @Override
    public void setData(Bundle bundle) {
        // A null bundle means the caller passed only an ID. The details are then fetched, and
        // getData hands them back here as a bundle.
        if (bundle == null){
            getData();
        }
        else {
            // Kept for ContentAdapter and checkPermissions; putBoolean below changes this same
            // object, which the caller also holds.
            campaignBundle = bundle;
            bundle.putBoolean("check", rsvp);

            // Replaces any ID given to the constructor; getContent and the address dialog use this
            // value.
            campaignID = bundle.getString("id");
            title.setText(bundle.getString("title"));
            detail.setText(bundle.getString("detail"));

            String startsD = bundle.getString("starts");
            String endsD = bundle.getString("ends");

            // Dates are expected as year-month-day before a "T"; that part is split on "-" and
            // shown as day then month name, so a month part of "03" parses to 3 and gives "March".
            // A missing key, or a date with fewer than two dashes, makes the split or the indexing
            // throw.
            startsD = startsD.split("T")[0];
            endsD = endsD.split("T")[0];

            String[] temp = startsD.split("-");
            String[] temp2 = endsD.split("-");

            // getMonth returns an empty string for a month outside 1 to 12, leaving only the day.
            startsD = temp[2] + " " + getMonth(Integer.parseInt(temp[1]));
            endsD = temp2[2] + " " + getMonth(Integer.parseInt(temp2[1]));


            starts.setText("Starts " + startsD);
            ends.setText("Ends "+ endsD);
            budget.setText("$" + bundle.getString("budget"));
            requirement.setText(bundle.getString("requirement"));
            CommonUtility.setImage(mContext, bundle.getString("image"), image, R.drawable.ic_null);

            // getData stores the status through String.valueOf, so a missing status arrives as the
            // text "null" and shows Apply. A bundle without an "approval" key gives a real null
            // instead, which matches none of the inner branches and leaves the label from the
            // layout.
            if (!Objects.equals(bundle.getString("approval"), "null")) {
                if (Objects.equals(bundle.getString("approval"), "reject")) {
                    apply.setText("Rejected");
                } else if (Objects.equals(bundle.getString("approval"), "approve")) {
                    apply.setText("Add Content");
                    // Only approved campaigns load the user's submitted content.
                    getContent();
                } else if (Objects.equals(bundle.getString("approval"), "pending")) {
                    apply.setText("Pending");
                }
            }
            else {
                // onClick compares the lowercased label with "apply", so this text decides what a
                // tap does.
                apply.setText("Apply");
            }
        }

    }

    @Override
    public void refreshData(Bundle bundle) {

    }

    @Override
    public void setClickListener() {
        // The back icon got its listener in initUI; this adds only the apply label.
        apply.setOnClickListener(this);
    }

    public void getContent() {
        // Asks for this user's content on campaignID; the request runs on an io thread and the
        // answer comes back on the main thread, where it can touch the views.
        Observable<CampaignRes> event = allApi.getCampaignContent(campaignID, UserPreference.getInstance().getUserID())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(event.subscribe(new Consumer<CampaignRes>() {
            @Override
            public void accept(CampaignRes campaignRes) throws Exception {
                // Only the first entry's campaign content is checked; when it has any, all entries
                // are shown. Otherwise both the heading and the list are hidden.
                if (campaignRes.getContents() != null && campaignRes.getContents().size() > 0
                && campaignRes.getContents().get(0).getCampaignContent().size() > 0) {
                    contents.clear();
                    contents.addAll(campaignRes.getContents());
                    // A new adapter is built on every response, over the shared contents list and
                    // the campaign bundle.
                    contentAdapter = new ContentAdapter(campaignBundle, mContext, contents);
                    contentlist.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                    contentlist.setAdapter(contentAdapter);
                    contentlist.setVisibility(View.VISIBLE);
                    yourcontent.setVisibility(View.VISIBLE);
                }
                else {
                    yourcontent.setVisibility(View.GONE);
                    contentlist.setVisibility(View.GONE);
                }
            }
        }, e -> {
            // Failures are only logged, so the content views keep whatever visibility they had.
            Log.e("Error!", "CampaignDetailFragment 1" + e.getLocalizedMessage());
        }));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.apply:
                // Both the label and rsvp must allow it; after a successful apply the label
                // becomes Pending, so a second tap does nothing.
                if (apply.getText().toString().toLowerCase().equals("apply") && !rsvp) {
                    AddressDialog dialog = new AddressDialog(mContext, campaignID);
                    dialog.getWindow().setBackgroundDrawableResource(R.color.real_transparent);
                    dialog.show();
                    // AddressDialog reports through its static checkDialog, and 1 on dismissal
                    // means the apply went through. It is reset to 0 after every dismissal so the
                    // next dialog starts from 0.
                    dialog.setOnDismissListener(dialog1 -> {
                        if(AddressDialog.checkDialog == 1){
                            Toast.makeText(mContext, "Applied Successfully", Toast.LENGTH_SHORT).show();
                            apply.setText("Pending");
                        }
                        AddressDialog.checkDialog = 0;
                    });
                }
                else if (apply.getText().toString().toLowerCase().equals("add content")){
                    ((HomeActivity)mContext).checkPermissions(campaignBundle);
                }
                break;

        }
    }

    /**
     * Only the first returned campaign is shown. Its fields are then written into a bundle under
     * the keys setData reads, and setData shows them in its own format.
     */
    public void getData(){
        // Needs campaignID from the ID constructor, since this runs only when setData got no
        // bundle.
        Observable<CampaignRes> event = allApi.getCampaignDetail(campaignID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

        disposables.add(event.subscribe(new Consumer<CampaignRes>() {
            @Override
            public void accept(CampaignRes campaignRes) throws Exception {
                // Only a null list is guarded; an empty one makes get(0) throw, and RxJava passes
                // that to the error handler below, where it is only logged.
                if (campaignRes.getCampaigns() != null) {
                    Campaign campaign = campaignRes.getCampaigns().get(0);
                    title.setText(campaign.getTitle());
                    detail.setText(campaign.getDescription());

                    // Both dates must contain a "T", or reading index 1 throws.
                    String[] temp = campaign.getStartdate().split("T");
                    String[] temp2 = campaign.getEnddate().split("T");
                    starts.setText("Starts: "+temp[0] + " " + temp[1]);
                    ends.setText("Ends: "+temp2[0] + " " + temp2[1]);
                    budget.setText("Budget: " + "$" + campaign.getBudget());

                    // Only the first photo is shown; with none, the image keeps what the layout
                    // gives it.
                    if (campaign.getPhotos().size() > 0) {
                        CommonUtility.setImage(mContext, campaign.getPhotos().get(0).getImage(), image, R.drawable.ic_null);
                    }
                    // The campaign goes on in the bundle keys setData reads, so the button
                    // follows the user's approval and Add Content/ContentAdapter hand it on.
                    Bundle bundle = new Bundle();
                    bundle.putString("id", campaign.getId());
                    bundle.putString("title", campaign.getTitle());
                    bundle.putString("detail", campaign.getDescription());
                    bundle.putString("starts", campaign.getStartdate());
                    bundle.putString("ends", campaign.getEnddate());
                    bundle.putString("budget", campaign.getBudget());
                    bundle.putString("requirement", campaign.getRequirement());
                    bundle.putString("image", campaign.getPhotos().size() > 0 ? campaign.getPhotos().get(0).getImage() : null);
                    bundle.putString("approval", String.valueOf(campaign.getCollaboratingStatus()));
                    setData(bundle);
                }
            }
        }, e -> {
            Log.e("Error!", "CampaignDetailFragment 1" + e.getLocalizedMessage());
        }));
    }

    /**
     * Maps 1 to 12 onto English month names; any other number gives an empty string.
     */
    public String getMonth(int month) {
        switch (month) {
            case 1:
                return "January";
            case 2:
                return "February";
            case 3:
                return "March";
            case 4:
                return "April";
            case 5:
                return "May";
            case 6:
                return "June";
            case 7:
                return "July";
            case 8:
                return "August";
            case 9:
                return "September";
            case 10:
                return "October";
            case 11:
                return "November";
            case 12:
                return "December";
            default:
                return "";
        }
    }
}
