/*
 * Shows featured zallelia images in a RecyclerView and nothing else. Binding loads each image
 * through CommonUtility.setImageHigh, and a tap passes the row position to the ListAdapterListener
 * from the constructor. The caller uses that position to find the item in its own list. The list
 * is held by reference, so the caller's changes show up once it notifies the adapter.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.CommonUtility;
import com.soldalix.bean.Zallelia;

import java.util.List;

/**
 * Shows featured zallelia images only; taps are reported to the listener by position.
 */
public class ZalleliaFeaturedAdapter extends RecyclerView.Adapter<ZalleliaFeaturedAdapter.ViewHolderClass> {


    /**
     * The caller's list, read by position at bind time and for the item count.
     */
    private final List<Zallelia> feed;
    private final FragmentActivity mContext;
    /**
     * Called without a null check, so a listener must be supplied.
     */
    private final ListAdapterListener mListener;

    public ZalleliaFeaturedAdapter(FragmentActivity mContext, List<Zallelia> feed, ListAdapterListener mListener) {
        this.mContext = mContext;
        this.feed = feed;
        this.mListener = mListener;
    }


    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so the row's layout parameters apply.
        return new ViewHolderClass(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_featured_zallelia, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass holder, final int position) {
        CommonUtility.setImageHigh(mContext, holder.image, feed.get(position).getZalleliaImage());
        holder.image.setOnClickListener(v -> {
            // Reports the position captured at bind time, so it stays correct only while the list
            // is unchanged after binding.
            mListener.onTapView(position);
        });
    }

    @Override
    public int getItemCount() {
        return feed.size();
    }

    /**
     * Holds the single image view of adapter_featured_zallelia.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolderClass(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);

        }
    }

    public interface ListAdapterListener {
        void onTapView(int position);
    }
}
