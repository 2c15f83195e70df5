/*
 * Lists affiliate product search results as cards showing name, price and first image. Tapping a
 * card opens ProductFragment through HomeActivity, passing the product's hash and the whole
 * product object. A constructor flag either keeps each card at its layout width or forces it to a
 * fixed width.
 */
package com.zallelia.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.utility.CommonUtility;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.AffiliateProduct;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductSearchAdapter extends RecyclerView.Adapter<ProductSearchAdapter.ViewHolderClass> {
    private final FragmentActivity mContext;
    private List<AffiliateProduct> data;
    /**
     * Set from isTagView; when false, every bound card is forced to 410 pixels wide.
     */
    private boolean isFullWidth = false;

    public ProductSearchAdapter(FragmentActivity mContext, List<AffiliateProduct> data, boolean isTagView) {
        this.mContext = mContext;
        this.data = data;
        this.isFullWidth = isTagView;
    }

    /**
     * Swaps the list reference only; RecyclerView redraws once the caller sends a notify call.
     */
    public void setData(List<AffiliateProduct> listData) {
        data = listData;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_search_product, parent, false);
        return new ViewHolderClass(view1);
    }

    @Override
    public void onBindViewHolder(ViewHolderClass holder, int position) {
        AffiliateProduct data = this.data.get(position);
        holder.name.setTypeface(FontUtility.setMontserratRegular(mContext));
        holder.price.setTypeface(FontUtility.setMontserratRegular(mContext));
        holder.name.setText(data.getName());
        holder.price.setText("$" + data.getPrice());
        // A null or empty image list falls to CommonUtility with "null". An empty src is also
        // turned into "null" because Picasso rejects an empty path. centerInside scales the image
        // to fit within 250x250 without cropping.
        if (data.getImage() != null && data.getImage().size() > 0) {
            Picasso.get().load((!data.getImage().get(0).getSrc().equals("")) ? data.getImage().get(0).getSrc() : "null").placeholder(R.drawable.ic_null).resize(250, 250).centerInside().into(holder.image);
        } else {
            CommonUtility.setImageHigh(mContext, holder.image, "null");
        }
        if (!isFullWidth) {
            ViewGroup.LayoutParams lp = holder.root.getLayoutParams();
            // LayoutParams width is in raw pixels, so 410 gives different physical widths on
            // screens of different density.
            lp.width = 410;
            holder.root.setLayoutParams(lp);
            holder.root.requestLayout();
        }
        holder.root.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("productId", data.getMeta().getHash());
            // fromTag is true, and the full product goes along as productData. putSerializable
            // compiles here only because AffiliateProduct is Serializable.
            bundle.putBoolean("fromTag", true);
            bundle.putSerializable("productData", data);
            ProductFragment fragment = new ProductFragment();
            fragment.setArguments(bundle);
            ((HomeActivity) mContext).addFragment(fragment);
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        RoundedImageView image;
        LinearLayout root;
        TextView name, price;

        public ViewHolderClass(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            root = view.findViewById(R.id.root);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
        }
    }
}
