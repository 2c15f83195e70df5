/*
 * Supplies a grid with a fixed set of four drawables from mThumbIds. Each cell is an 85 by 85
 * pixel ImageView, center-cropped with 8 pixels of padding, reused when the grid passes back a
 * convertView.
 */
package com.zallelia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zallelia.R;

public class FollowingImagesSet extends BaseAdapter {
    public Integer[] mThumbIds = {
            R.drawable.ic_null, R.drawable.ic_null, R.drawable.ic_null,
            R.drawable.ic_null
    };

    private final Context mContext;

    public FollowingImagesSet(final Context _context) {
        this.mContext = _context;
    }

    @Override
    public int getCount() {
        // The cell count is the array length, so adding or removing entries changes the grid size.
        return mThumbIds.length;
    }

    @Override
    public Object getItem(final int arg0) {

        // No item object is exposed; callers get null for every position.
        return null;
    }

    @Override
    public long getItemId(final int arg0) {

        // Every position reports id 0.
        return 0;
    }

    // This Method Used To Set Image In Gridview.
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        ImageView imageView;

        // A new view is built and styled only when there is nothing to recycle; a reused view
        // keeps its size, scale type and padding.
        if (convertView == null) {
            imageView = new ImageView(mContext);
            // AbsListView.LayoutParams takes raw pixels, so the cell size does not scale with
            // screen density.
            imageView.setLayoutParams(new AbsListView.LayoutParams(85, 85));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setPadding(8, 8, 8, 8);
        } else {
            imageView = (ImageView) convertView;
        }

        imageView.setImageResource(mThumbIds[position]);
        return imageView;
    }
}
