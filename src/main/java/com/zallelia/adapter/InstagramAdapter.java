/*
 * Shows Instagram posts as a gallery of thumbnails loaded from their media urls, and passes a
 * post's url to the listener when its thumbnail is tapped.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.fragment.InstagramFragment;
import com.zallelia.utility.CommonUtility;
import com.soldalix.bean.SocialMedia;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

public class InstagramAdapter extends RecyclerView.Adapter<InstagramAdapter.MyViewHolder> {
    private final FragmentActivity mContext;
    private final InstagramListener instagramListener;
    private final InstagramFragment instagramFragment;
    private final List<SocialMedia> list;

    public InstagramAdapter(InstagramFragment instagramFragment, FragmentActivity mContext, List<SocialMedia> list, InstagramListener instagramListener) {
        this.mContext = mContext;
        this.instagramListener = instagramListener;
        this.instagramFragment = instagramFragment;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each cell is inflated from the gallery layout, and the cell's thumbnail view is looked
        // up once in the holder.
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        SocialMedia socialMedia = list.get(position);
        CommonUtility.setImageHigh(mContext, holder.thumbnail, socialMedia.getMedia_url());
        // A new click listener is set on every bind, so a reused holder reports the url of the
        // post it shows now, not the one it held before.
        holder.thumbnail.setOnClickListener(view -> instagramListener.onClicked(socialMedia.getMedia_url()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the slot in the list and not the post.
        return position;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView thumbnail;

        public MyViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
        }
    }

    /**
     * Receives only the media url; the caption and id on SocialMedia are not passed on.
     */
    public interface InstagramListener {
        void onClicked(String url);
    }
}
