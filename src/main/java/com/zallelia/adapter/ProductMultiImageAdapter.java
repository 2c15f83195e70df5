/*
 * Pager adapter that builds one center-cropped ImageView per image URL when the pager asks for a
 * page, and removes it again when the page is dropped. Each page's view is also its key object,
 * and its image loads through CommonUtility.setImageHigh.
 */
package com.zallelia.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.zallelia.utility.CommonUtility;

import java.util.List;

/**
 * One page per product image. A tap on a page goes to the listener, which may be null. The
 * product URL is taken but not shown.
 */
public class ProductMultiImageAdapter extends PagerAdapter {
    private final FragmentActivity mContext;
    private final List<String> images;
    private final View.OnClickListener listener;

    public ProductMultiImageAdapter(FragmentActivity mContext, List<String> images, String productUrl, View.OnClickListener listener) {
        this.mContext = mContext;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own view, matching what instantiateItem returns.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The same listener serves every page and is not told the page's position.
        imageView.setOnClickListener(listener);
        CommonUtility.setImageHigh(mContext, imageView, images.get(position));
        // The view must be added here, since the pager only shows what instantiateItem puts into
        // the container.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view here keeps dropped pages from staying in the container.
        container.removeView((View) object);
    }
}
