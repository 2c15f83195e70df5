/*
 * Shows one thumbnail per photo filter with its name and marks the chosen one. A tap hands that
 * item's Filter to ThumbnailsAdapterListener and stores its position as selectedIndex. It then
 * rebinds every row, so only the chosen name is teal and the rest are white.
 */
package com.zallelia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.utils.ThumbnailItem;

import java.util.List;

public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.MyViewHolder> {
    private final List<ThumbnailItem> thumbnailItemList;
    private final ThumbnailsAdapterListener listener;
    private final Activity mContext;
    /**
     * Starts at 0, so the first thumbnail shows as selected before any tap.
     */
    private int selectedIndex = 0;

    public ThumbnailsAdapter(Activity mContext, List<ThumbnailItem> thumbnailItems, ThumbnailsAdapterListener listener) {
        this.mContext = mContext;
        this.thumbnailItemList = thumbnailItems;
        this.listener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView filterName;

        public MyViewHolder(@NonNull View view) {
            super(view);
            thumbnail = view.findViewById(R.id.thumbnail);
            filterName = view.findViewById(R.id.filter_name);
        }
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ThumbnailsAdapter.MyViewHolder holder, int position) {
        ThumbnailItem thumbnailItem = thumbnailItemList.get(position);
        holder.thumbnail.setImageBitmap(thumbnailItem.image);
        // The position is captured when the row is bound. Calling notifyDataSetChanged rebinds all
        // rows, which refreshes every captured position and recolors both the old and the new
        // selection.
        holder.thumbnail.setOnClickListener(view -> {
            listener.onFilterSelected(thumbnailItem.filter);
            selectedIndex = position;
            notifyDataSetChanged();
        });

        holder.filterName.setTypeface(FontUtility.setMontserratRegular(mContext));
        holder.filterName.setText(thumbnailItem.filterName);

        // Both colors are set on each bind because a recycled holder may still carry teal from an
        // earlier row.
        if (selectedIndex == position) {
            holder.filterName.setTextColor(ContextCompat.getColor(mContext, R.color.teal));
        } else {
            holder.filterName.setTextColor(ContextCompat.getColor(mContext, R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return thumbnailItemList.size();
    }

    public interface ThumbnailsAdapterListener {
        void onFilterSelected(Filter filter);
    }
}
