/*
 * Binds a list of Campaign objects to recycled rows of a RecyclerView. Each row shows the
 * campaign's collaborating status as a tag, its description and the merchant profile photo, with
 * fixed fonts and a placeholder user name and image. The holder caches the row's child views once,
 * and onBindViewHolder writes into them for each position. The list can be grown or replaced from
 * outside, after which the caller must notify the adapter.
 */
package com.zallelia.ui.campaign;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Campaign;
import com.soldalix.bean.Zallelia;
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.HashMap;
import java.util.List;

import retrofit2.Retrofit;

import xyz.hanks.library.bang.SmallBangView;

public class CampaignListAdapter extends RecyclerView.Adapter<CampaignListAdapter.CampaignListViewHolder> {

    private static final String TAG = "ZalleliaAdapter";
    private final HashMap<String, Boolean> islikes = new HashMap<>();
    FragmentActivity mContext;
    Retrofit retrofitUtils = RetrofitUtils.getInstance();
    AllApi allApi = retrofitUtils.create(AllApi.class);
    /**
     * Backing list; addData appends to this same object, so the list passed to the constructor is
     * changed too.
     */
    private List<Campaign> campaigns;

    private final CompositeDisposable disposables;


    public CampaignListAdapter(Fragment fragment, List<Campaign> campaigns) {
        this.mContext = fragment.getActivity();
        this.campaigns = campaigns;
        disposables = new CompositeDisposable();
    }

    @Override
    public CampaignListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_campaign_list_item, parent, false);
        return new CampaignListViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final CampaignListViewHolder holder, final int position) {
        Campaign campaignData = campaigns.get(position);
        holder.tagtext.setText(campaignData.getCollaboratingStatus());

        // A campaign with no title hides the tag row, even though the tag text comes from the
        // collaborating status.
        if (campaignData.getTitle() == null) {
            holder.tagLayout.setVisibility(View.GONE);

        } else {
            holder.tagLayout.setVisibility(View.VISIBLE);
        }
        holder.showProduct.setVisibility(View.GONE);
        holder.mDescription.setText(campaignData.getDescription());

        holder.userName.setTypeface(FontUtility.setMontserratRegular(mContext));
        holder.mDescription.setTypeface(FontUtility.setMontserratLight(mContext));
        holder.likeCount.setTypeface(FontUtility.setMontserratRegular(mContext));
        holder.like_heart.setSelected(false);

        {
            holder.userName.setText("Unknown");
            Picasso.get().load(R.drawable.ic_empty).into(holder.userImage);
        }

        // Loads the merchant profile photo through CommonUtility.setImage, passing ic_null as the
        // drawable argument.
        CommonUtility.setImage(mContext, campaignData.getMerchantProfilePhoto(), holder.zalleliaImage, R.drawable.ic_null);

        holder.zalleliaImage.setOnClickListener(view -> {
        });


        holder.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


    }

    @Override
    public int getItemCount() {
        return campaigns.size();
    }

    /**
     * Appends the next page to the current list without notifying; the caller has to call
     * notifyDataSetChanged, as the fragment does.
     */
    public void addData(List<Campaign> nextPageData) {
        campaigns.addAll(nextPageData);
    }

    /**
     * Replaces the list reference, also without a notify, so the RecyclerView keeps its old item
     * count until one is sent.
     */
    public void setData(List<Campaign> nextPageData) {
        campaigns = nextPageData;
    }

    /**
     * Callback contract for a tap that reports an int tag.
     */
    public interface ListAdapterListener {

        public void onTapView(int tag);
    }

    /**
     * Looks up every child view of an inflated row once, so binding only sets text, images and
     * visibility.
     */
    public static class CampaignListViewHolder extends RecyclerView.ViewHolder {

        SmallBangView like_heart;
        TextView tagtext;
        private final LinearLayout tagLayout;
        TextView mDescription;
        RelativeLayout showProduct;
        ImageView like_detail;
        ImageView zalleliaImage;
        CircleImageView userImage;
        TextView userName, likeCount;
        private final ImageView shareBtn;


        public CampaignListViewHolder(View itemView) {

            super(itemView);
            tagLayout = itemView.findViewById(R.id.tag_layout);
            tagtext = itemView.findViewById(R.id.tagname);
            mDescription = itemView.findViewById(R.id.description);
            showProduct = itemView.findViewById(R.id.showProduct);
            like_heart = itemView.findViewById(R.id.like_heart);
            like_detail = itemView.findViewById(R.id.like_image_detail);
            zalleliaImage = itemView.findViewById(R.id.zalleliaImage);
            userImage = itemView.findViewById(R.id.userImage);
            userName = itemView.findViewById(R.id.userName);
            likeCount = itemView.findViewById(R.id.likeCount);
            shareBtn = itemView.findViewById(R.id.share);


        }
    }

    /**
     * Callback contract for a share tap that receives a Zallelia object.
     */
    public interface ShareClickListener {
        public void onShareClicked(Zallelia zallelia);
    }
}
