/*
 * Shows imported social media posts as thumbnails that the user can tick or untick, and reports
 * each change to a listener. Selection lives in a set of media urls owned by the adapter, so each
 * bind restores a row's ticked state from that set, and each click updates the set, flips the
 * overlays and then calls the listener. Each constructor stores only one of the two listener
 * kinds; the TikTok callbacks also receive the post id. Both kinds share one row layout.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.CommonUtility;
import com.soldalix.bean.SocialMedia;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ImportAdapter extends RecyclerView.Adapter<ImportAdapter.MyViewHolder> {
    private final FragmentActivity mContext;
    private final List<SocialMedia> list;
    /**
     * Each constructor assigns just one of these two fields. The click handler calls Instagram
     * when instagramListener is non-null and TikTok otherwise.
     */
    private InstagramListener instagramListener = null;
    private TiktokListener tiktokListener = null;
    /**
     * Media urls of the ticked posts, so a recycled holder shows its own post's selection.
     */
    private final Set<String> ticked = new HashSet<>();

    public ImportAdapter(FragmentActivity mContext, List<SocialMedia> list, InstagramListener instagramListener) {
        this.mContext = mContext;
        this.instagramListener = instagramListener;
        this.list = list;
    }

    public ImportAdapter(FragmentActivity mContext, List<SocialMedia> list, TiktokListener tiktokListener) {
        this.mContext = mContext;
        this.tiktokListener = tiktokListener;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row, for either platform, is inflated from the same
        // layout.
        return new MyViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_import_instagram, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SocialMedia socialMedia = list.get(position);
        CommonUtility.setImageHigh(mContext, holder.thumbnail, socialMedia.getMedia_url());
        // Both overlays are set from ticked on every bind, not only on click, because a reused
        // holder still shows the overlays of its previous post. For example, a ticked post scrolls
        // away, its holder is bound to an unticked post, and without these lines select would stay
        // visible.
        holder.select.setVisibility(ticked.contains(socialMedia.getMedia_url()) ? View.VISIBLE : View.GONE);
        holder.unselect.setVisibility(ticked.contains(socialMedia.getMedia_url()) ? View.GONE : View.VISIBLE);
        holder.post.setOnClickListener(view -> {
            // Selection is kept in ticked, by media url, and shown by the visibility of select and
            // unselect. Showing the select overlay reports onTicked, and hiding it reports
            // onUnticked.
            if (holder.select.getVisibility() == View.GONE) {
                // Posts with the same media url share one entry in the set, so ticking one also
                // shows the other as ticked the next time it is bound.
                ticked.add(socialMedia.getMedia_url());
                holder.select.setVisibility(View.VISIBLE);
                holder.unselect.setVisibility(View.GONE);
                // The set and the overlays are already updated when the listener runs, so the
                // callback sees the new state.
                if (instagramListener != null)
                    instagramListener.onTicked(socialMedia.getMedia_url(), socialMedia.getCaption());
                else
                    tiktokListener.onTicked(socialMedia.getMedia_url(), socialMedia.getCaption(), socialMedia.getId());
            } else {
                ticked.remove(socialMedia.getMedia_url());
                holder.select.setVisibility(View.GONE);
                holder.unselect.setVisibility(View.VISIBLE);
                if (instagramListener != null)
                    instagramListener.onUnticked(socialMedia.getMedia_url(), socialMedia.getCaption());
                else
                    tiktokListener.onUnticked(socialMedia.getMedia_url(), socialMedia.getCaption(), socialMedia.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it identifies a slot in the list rather than a
        // particular post.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        CardView post;
        ImageView thumbnail;
        RelativeLayout select;
        RelativeLayout unselect;

        public MyViewHolder(View view) {
            super(view);
            post = view.findViewById(R.id.post);
            thumbnail = view.findViewById(R.id.thumbnail);
            select = view.findViewById(R.id.select);
            unselect = view.findViewById(R.id.unselect);
        }
    }

    public interface InstagramListener {
        void onUnticked(String url, String caption);

        void onTicked(String url, String caption);
    }

    public interface TiktokListener {
        void onUnticked(String url, String caption, String id);

        void onTicked(String url, String caption, String id);
    }
}
