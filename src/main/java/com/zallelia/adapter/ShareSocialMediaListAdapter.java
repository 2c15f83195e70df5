/*
 * Turns an array of action keys such as "facebook" or "copy_link" into rows, each showing a
 * localized label and an icon. bind maps each key to its label and icon with a switch on the exact
 * string. A tap reports the raw key of the tapped row to ClickListener, so the caller works with
 * keys rather than display text. Rows appear in the array's order.
 */
package com.zallelia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;

public class ShareSocialMediaListAdapter extends RecyclerView.Adapter<ShareSocialMediaListAdapter.ShareSocialMediaListViewHolder> {
    /**
     * Must be an Activity at runtime, because the view holder casts it when setting the font.
     */
    Context context;
    String title;
    /**
     * Each entry is one row, and its key selects that row's label and icon in bind.
     */
    String[] shareItems;
    ClickListener clickListener;

    public ShareSocialMediaListAdapter(Context context, String title, String[] dataSet, ClickListener clickListener) {
        this.context = context;
        this.title = title;
        shareItems = dataSet;
        this.clickListener = clickListener;
    }

    @Override
    public ShareSocialMediaListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.share_social_media_list_item, parent, false);

        return new ShareSocialMediaListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShareSocialMediaListViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public int getItemCount() {
        // One row per key; an empty array shows no rows.
        return shareItems.length;
    }

    public interface ClickListener {
        void onItemClick(String s);
    }

    class ShareSocialMediaListViewHolder extends RecyclerView.ViewHolder {
        TextView textView;
        ImageView imageView;

        public ShareSocialMediaListViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.itemTextView);
            // Throws ClassCastException if the adapter was built with a Context that is not an
            // Activity, such as the application context.
            textView.setTypeface(FontUtility.setMontserratLight((Activity) context));
            imageView = itemView.findViewById(R.id.itemImageView);
            // Attached once per holder at creation rather than on each bind, so it reads the
            // position at click time instead of capturing one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getLayoutPosition is the holder's current place in the laid-out list and is
                    // used to index shareItems. The listener gets the key, e.g. "copy_link", not
                    // the translated text.
                    int itemClicked = getLayoutPosition();
                    clickListener.onItemClick(shareItems[itemClicked]);
                }
            });
        }

        private void bind(int position) {
            String item = shareItems[position];
            // Keeps the raw key on the label as its tag, so the key can be read back from the
            // view.
            textView.setTag(item);
            // Matching is exact and case-sensitive, as with "myWishlist"; a key outside these
            // cases sets no text or icon.
            switch (item) {
                case "facebook":
                    textView.setText(context.getResources().getString(R.string.action_share_facebook));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_fb));
                    break;

                case "instagram":
                    textView.setText(context.getResources().getString(R.string.action_share_insta));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_insta1));
                    break;

                case "pinterest":
                    textView.setText(context.getResources().getString(R.string.action_share_pinterest));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_pinterest));
                    break;

                case "youtube":
                    textView.setText(context.getResources().getString(R.string.action_share_youtube));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_youtube));
                    break;

                case "snapchat":
                    textView.setText(context.getResources().getString(R.string.action_share_snapchat));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_share_snapchat));
                    break;

                case "copy_link":
                    textView.setText(context.getResources().getString(R.string.action_share_copy_link));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_share_copy_link));
                    break;

                case "report":
                    textView.setText(context.getResources().getString(R.string.action_share_report));
                    // Only the report row gets a background behind its icon; the 25-pixel padding
                    // keeps the icon inside that background.
                    imageView.setBackground(context.getResources().getDrawable(R.drawable.ic_share_ellipse));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_share_report));
                    imageView.setPadding(25, 25, 25, 25);
                    break;

                case "myWishlist":
                    textView.setText(context.getResources().getString(R.string.action_my_wishlist));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_favorite));
                    break;

                case "settings":
                    textView.setText(context.getResources().getString(R.string.action_settings));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile_settings));
                    break;

                case "changeProfilePicture":
                    textView.setText(context.getResources().getString(R.string.action_change_profile_picture));
                    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_account));
                    break;
            }
        }
    }
}
