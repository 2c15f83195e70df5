/*
 * Shows campaigns as cards with a cover image, a title, an optional description and a start line.
 * Tapping a card opens the campaign's web page in an in-app FinestWebView. The list is held by
 * reference and can be swapped with setData, and getMonth turns the month number from the start
 * date into its English name.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Campaign;
import com.thefinestartist.finestwebview.FinestWebView;
import com.thefinestartist.finestwebview.listeners.WebViewListener;

import java.util.List;

public class CampaignAdapter extends RecyclerView.Adapter<CampaignAdapter.ViewHolderClass> {


    private final FragmentActivity mContext;
    private List<Campaign> campaigns;

    public CampaignAdapter(FragmentActivity context, List<Campaign> campaigns) {

        this.mContext = context;
        this.campaigns = campaigns;
    }

    /**
     * Replaces only the reference; changes appear after a notify call on the adapter.
     */
    public void setData(List<Campaign> campaigns) {

        this.campaigns = campaigns;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_campaign, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass holder, int position) {
        final Campaign campaign = campaigns.get(position);

        // Fonts are applied on every bind rather than once in the holder.
        holder.title.setTypeface(FontUtility.setMontserratRegular(mContext));
        holder.detail.setTypeface(FontUtility.setMontserratLight(mContext));
        holder.starts.setTypeface(FontUtility.setMontserratLight(mContext));

        // The first photo is the cover; when there are no photos, the string "null" is passed
        // together with the ic_null drawable.
        if (campaign.getPhotos().size() > 0) {
            CommonUtility.setImage(mContext, campaign.getPhotos().get(0).getImage(), holder.image, R.drawable.ic_null);
        } else {
            CommonUtility.setImage(mContext, "null", holder.image, R.drawable.ic_null);
        }
        holder.title.setText(campaign.getTitle());
        holder.detail.setText(campaign.getDescription());
        // Hidden when empty so the card shows no blank line, and shown again otherwise because a
        // recycled card may have hidden it.
        if (campaign.getDescription().isEmpty()) {
            holder.detail.setVisibility(View.GONE);
        } else {
            holder.detail.setVisibility(View.VISIBLE);
        }

        // Start date is "yyyy-MM-ddT...": show day and month name
        String[] startDate = campaign.getStartdate().split("T")[0].split("-");
        // Splitting on T keeps the date part, and splitting on - gives year, month and day. Month
        // "03" and day "05" give "Starts 05 March": the day keeps its leading zero while the month
        // is parsed to 3. With fewer than three parts the starts view keeps whatever text it had.
        if (startDate.length > 2) {
            holder.starts.setText("Starts " + startDate[2] + " " + getMonth(Integer.parseInt(startDate[1])));
        }


        holder.root.setOnClickListener(v -> {
            // JavaScript is enabled for the page, and the page is chosen by appending the campaign
            // id to the campaigns path. The listener overrides only call through to the base
            // class.
            new FinestWebView.Builder(mContext)
                    .titleFont("Montserrat-Regular.otf")
                    .urlFont("Montserrat-Regular.otf")
                    .menuTextFont("Montserrat-Regular.otf")

                    .webViewJavaScriptEnabled(true)
                    .setWebViewListener(new WebViewListener() {
                        @Override
                        public void onPageStarted(String url) {
                            super.onPageStarted(url);
                        }

                        @Override
                        public void onPageFinished(String url) {
                            super.onPageFinished(url);
                        }
                    })
                    .show("https://app.example/creator/campaigns/" + campaign.getId());
        });
    }

    @Override
    public int getItemCount() {
        return campaigns.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        ImageView image;
        CardView root;
        TextView title;
        TextView detail;
        TextView starts;

        public ViewHolderClass(View itemView) {
            super(itemView);

            root = itemView.findViewById(R.id.root);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            detail = itemView.findViewById(R.id.detail);
            starts = itemView.findViewById(R.id.starts);
        }
    }

    /**
     * Maps 1 to 12 onto English month names. Any other value returns an empty string, so a month
     * of 13 would show as "Starts 05 ".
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
