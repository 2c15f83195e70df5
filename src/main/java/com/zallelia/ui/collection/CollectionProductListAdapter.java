/*
 * Binds product cards from one of two lists. The three-argument constructor takes Product items;
 * the four-argument one takes AffiliateProduct search results and an addable flag.
 * onBindViewHolder picks the branch by whether data1 is null, fills name, price and image, and
 * wires the card tap to open ProductFragment. In the Product branch the remove icon asks for
 * confirmation before it reports onDelete; in the affiliate branch the add icon reports onAdd with
 * the product's meta hash. The removable and addable flags then decide which icons stay visible,
 * overriding what each branch set. ListAdapterListener is how the hosting fragment receives those
 * two events.
 */
package com.zallelia.ui.collection;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.dialog.ProductDeleteDialog;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Product;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Objects;

public class CollectionProductListAdapter extends RecyclerView.Adapter<CollectionProductListAdapter.CollectionProductListViewHolder> {
    /**
     * Each constructor sets only one of these two lists; data1 being null is what selects the
     * Product branch when binding.
     */
    private List<Product> data;
    private List<AffiliateProduct> data1;
    private final FragmentActivity mContext;
    private final ListAdapterListener listAdapterListener;
    /**
     * removable stays false until setRemoveable; addable comes only from the four-argument
     * constructor.
     */
    private boolean removable = false, addable = false;

    public CollectionProductListAdapter(final FragmentActivity mContext, List<Product> data, ListAdapterListener listAdapterListener) {
        this.mContext = mContext;
        this.listAdapterListener = listAdapterListener;
        this.data = data;

    }

    public CollectionProductListAdapter(final FragmentActivity mContext, List<AffiliateProduct> data, ListAdapterListener listAdapterListener, boolean addable) {
        this.mContext = mContext;
        this.listAdapterListener = listAdapterListener;
        this.data1 = data;
        this.addable = addable;
    }

    /**
     * Needs the Product constructor, since data is null otherwise. It does not notify, so the
     * caller must refresh the list.
     */
    public void addItem(Product product) {
        data.add(product);
    }

    /**
     * Removes only the first product with a matching ID. The break right after the removal keeps
     * the for-each loop from stepping on, which would throw ConcurrentModificationException. No
     * notify is sent here.
     */
    public void removeItem(String productId) {

        for (Product product : data) {
            if (product.getProductId().equals(productId)) {
                data.remove(product);
                break;
            }
        }
    }

    public void setRemoveable() {
        // Turns the remove icon on for every card and rebinds them all.
        removable = true;
        notifyDataSetChanged();
    }

    public void setData(List<AffiliateProduct> data1) {
        // Swaps the list reference without notifying; data is left as it was.
        this.data1 = data1;
    }

    @NonNull
    @Override
    public CollectionProductListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CollectionProductListViewHolder
                (LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collection_product_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionProductListViewHolder holder, int position) {
        holder.name.setTypeface(FontUtility.setMontserratBold(mContext));
        holder.price.setTypeface(FontUtility.setMontserratRegular(mContext));
        // A null data1 means the adapter was built with Product items.
        if (data1 == null) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.add.setVisibility(View.GONE);
            Product product = data.get(position);
            holder.name.setText(product.getName());
            holder.price.setText("$" + product.getPrice());

            String url = "null";
            // The literal fallback text stands in for an empty image string, because Picasso
            // rejects an empty path with an IllegalArgumentException.
            if (!product.getImage().equals("")) {
                url = product.getImage();
            }
            // Picasso's centerCrop only works with resize, so each image is scaled to 150 by 150
            // and then cropped to the middle.
            Picasso.get().load(url).resize(150, 150).centerCrop(Gravity.CENTER).placeholder(R.drawable.ic_null).into(holder.image);

            // Only a tap on yes_text closes the dialog and reports the delete; requireNonNull
            // throws if the dialog has no window.
            holder.remove.setOnClickListener(v -> {
                ProductDeleteDialog productDeleteDialog = new ProductDeleteDialog(mContext);
                Objects.requireNonNull(productDeleteDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                productDeleteDialog.show();
                productDeleteDialog.findViewById(R.id.yes_text).setOnClickListener(v1 -> {
                    productDeleteDialog.dismiss();
                    listAdapterListener.onDelete(product.getProductId());
                });
            });


            // Opens the product page with its ID and fromTag set to false; the cast needs mContext
            // to be a HomeActivity.
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", product.getProductId());
                    bundle.putBoolean("fromTag", false);
                    ProductFragment productFragment = new ProductFragment();
                    productFragment.setArguments(bundle);
                    ((HomeActivity) mContext).addFragment(productFragment);
                }
            });

        } else {
            holder.remove.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            AffiliateProduct product = data1.get(position);
            holder.name.setText(product.getName());
            holder.price.setText("$" + product.getPrice());

            String url = "null";
            // Affiliate images come as a list, and only the first entry's src is shown.
            if (product.getImage().size() > 0) {
                url = product.getImage().get(0).getSrc();
            }
            Picasso.get().load(url).resize(150, 150).centerCrop(Gravity.CENTER).placeholder(R.drawable.ic_null).into(holder.image);

            holder.add.setOnClickListener(v -> {
                // The meta hash serves as the product ID for affiliate cards; the same value opens
                // the product page below.
                listAdapterListener.onAdd(product.getMeta().getHash());
            });

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("productId", product.getMeta().getHash());
                    bundle.putBoolean("fromTag", false);
                    ProductFragment productFragment = new ProductFragment();
                    productFragment.setArguments(bundle);
                    ((HomeActivity) mContext).addFragment(productFragment);
                }
            });

        }

        // These flags override what the branch set. An adapter from the three-argument constructor
        // shows remove only after setRemoveable and never shows add, because addable stays false.
        if (removable) {
            holder.remove.setVisibility(View.VISIBLE);
        } else {
            holder.remove.setVisibility(View.GONE);
        }

        if (addable) {
            holder.add.setVisibility(View.VISIBLE);
        } else {
            holder.add.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // Counts whichever list the constructor filled; with the Product constructor data is set,
        // so data1 is never read here.
        if (data == null) {
            return data1.size();
        } else {
            return data.size();
        }
    }

    /**
     * Callbacks for adding or deleting a product of the list.
     */
    public interface ListAdapterListener {
        /**
         * Called only after the user confirms in the delete dialog, with the Product's ID.
         */
        void onDelete(String productId);

        /**
         * Called with the AffiliateProduct's meta hash when its add icon is tapped.
         */
        void onAdd(String productId);
    }


    /**
     * Looks up each card's views once per inflated row; the add and remove icons are shown or
     * hidden again on every bind.
     */
    public class CollectionProductListViewHolder extends RecyclerView.ViewHolder {

        ImageView add;
        RoundedImageView image;
        RelativeLayout root;
        TextView name, price;
        ImageView remove;

        public CollectionProductListViewHolder(View itemView) {
            super(itemView);
            add = itemView.findViewById(R.id.add);
            image = itemView.findViewById(R.id.image);
            root = itemView.findViewById(R.id.root);
            name = itemView.findViewById(R.id.name);
            price = itemView.findViewById(R.id.price);
            remove = itemView.findViewById(R.id.remove);
        }
    }
}
