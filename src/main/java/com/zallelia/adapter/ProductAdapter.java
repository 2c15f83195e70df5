/*
 * Binds product cards (image, name and price) to a RecyclerView from one of two product types,
 * chosen by the constructor and the isProduct1 flag. Each bind loads the image with Picasso into a
 * 250-by-250 box. It also sets a tap handler that opens ProductFragment with the product id in its
 * arguments.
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
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Product;
import com.soldalix.bean.Product1;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolderClass> {
    private List<Product> data;
    private List<Product1> data1;
    private final FragmentActivity mContext;
    /**
     * Set only by the Product1 constructor. It decides which of data and data1 is read, and the
     * list that was not passed in stays null.
     */
    private boolean isProduct1 = false;

    public ProductAdapter(FragmentActivity mContext, List<Product1> data, boolean isProduct1) {
        this.mContext = mContext;
        this.data1 = data;
        this.isProduct1 = isProduct1;
    }

    public ProductAdapter(FragmentActivity mContext, List<Product> data) {
        this.mContext = mContext;
        this.data = data;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_product, viewGroup, false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass viewHolder, int i) {
        viewHolder.name.setTypeface(FontUtility.setMontserratRegular(mContext));
        viewHolder.price.setTypeface(FontUtility.setMontserratRegular(mContext));
        // Captured by the click handler below; the two types expose the id through getters with
        // different spellings.
        final String productId;
        if (isProduct1) {
            final Product1 data = data1.get(i);
            productId = data.getProductID();
            viewHolder.name.setText(data.getName());
            viewHolder.price.setText("$" + data.getPrice());
            // Picasso rejects an empty path, so an empty image string is replaced by the text
            // "null" before loading, and the placeholder shows while loading. resize with
            // centerInside fits the image within 250×250 and keeps its ratio; for example,
            // 1000×500 becomes 250×125.
            Picasso.get()
                    .load(data.getImage().equals("") ? "null" : data.getImage())
                    .placeholder(R.drawable.ic_null)
                    .resize(250, 250)
                    .centerInside()
                    .into(viewHolder.image);

        } else {
            final Product data = this.data.get(i);
            productId = data.getProductId();
            viewHolder.name.setText(data.getName());
            viewHolder.price.setText("$" + data.getPrice());
            Picasso.get()
                    .load(data.getImage().equals("") ? "null" : data.getImage())
                    .placeholder(R.drawable.ic_null)
                    .resize(250, 250)
                    .centerInside()
                    .into(viewHolder.image);

        }
        viewHolder.root.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The arguments carry the product id, with fromTag always set to false from this list.
            bundle.putString("productId", productId);
            bundle.putBoolean("fromTag", false);
            ProductFragment fragment = new ProductFragment();
            fragment.setArguments(bundle);
            ((HomeActivity) mContext).addFragment(fragment);
        });
    }

    @Override
    public int getItemCount() {
        // Reads the same list that onBindViewHolder uses, as chosen by isProduct1.
        if (isProduct1)
            return data1.size();
        else
            return data.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        /**
         * Views are looked up once per holder and reused for every row bound to it.
         */
        RoundedImageView image;
        LinearLayout root;
        TextView name, price;

        public ViewHolderClass(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            root = itemView.findViewById(R.id.root);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
        }
    }
}
