/*
 * Shows a collection's products as cards in one of two modes, chosen by the constructor used:
 * Product items get a remove button, and AffiliateProduct items get an add button.
 * onBindViewHolder picks the mode by testing whether data1 is null, and getItemCount by testing
 * whether data is null. Tapping a card opens ProductFragment through HomeActivity. Remove and add
 * taps only pass a product id to ListAdapterListener, so the adapter does not change its own lists
 * in response.
 */
package com.zallelia.adapter;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.dialog.ProductDeleteDialog;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Product;
import com.soldalix.db.UserPreference;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;
import java.util.Objects;

public class ProductCollectionAdapter extends RecyclerView.Adapter<ProductCollectionAdapter.ViewHolderClass> {
    private final FragmentActivity mContext;
    private List<Product> data;
    /**
     * Set only in affiliate mode; when it is non-null, onBindViewHolder takes the affiliate
     * branch.
     */
    private List<AffiliateProduct> data1;
    private final ListAdapterListener listAdapterListener;
    private final String collectionId;
    private final String collectionName;
    /**
     * Compared with the logged-in user's id on every bind to decide whether the remove control is
     * hidden.
     */
    private final String userId;

    public ProductCollectionAdapter(FragmentActivity mContext, List<Product> data, String collectionId, String collectionName, String userId, ListAdapterListener listAdapterListener) {
        this.collectionName = collectionName;
        this.collectionId = collectionId;
        this.mContext = mContext;
        this.listAdapterListener = listAdapterListener;
        this.data = data;
        this.userId = userId;
    }

    /**
     * Affiliate mode leaves data null, which makes getItemCount count data1.
     */
    public ProductCollectionAdapter(FragmentActivity mContext, List<AffiliateProduct> data, String collectionId, String collectionName, boolean fromCustom, String userId, ListAdapterListener listAdapterListener) {
        this.collectionName = collectionName;
        this.listAdapterListener = listAdapterListener;
        this.collectionId = collectionId;
        this.mContext = mContext;
        this.data1 = data;
        this.userId = userId;
    }

    public void addItem(Product item) {
        data.add(item);
    }

    /**
     * Removes only the first product whose id matches. Breaking right after the removal stops the
     * for-each loop before its iterator touches the changed list, which would otherwise throw
     * ConcurrentModificationException. RecyclerView is not notified here.
     */
    public void removeItem(String productId) {
        for (Product product : data) {
            if (product.getProductId().equals(productId)) {
                data.remove(product);
                break;
            }
        }
    }
    /**
     * Only the reference changes; rows redraw once the caller notifies the adapter.
     */
    public void setData(List<AffiliateProduct> listData) {
        data1 = listData;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_collection, parent, false);
        return new ViewHolderClass(view1);
    }

    @Override
    public void onBindViewHolder(ViewHolderClass holder, int position) {
        holder.name.setTypeface(FontUtility.setMontserratBold(mContext));
        holder.price.setTypeface(FontUtility.setMontserratRegular(mContext));

        if (data1 == null) {
            holder.remove.setVisibility(View.VISIBLE);
            holder.add.setVisibility(View.GONE);
            Product data = this.data.get(position);
            holder.name.setText(data.getName());
            holder.price.setText("$" + data.getPrice());
            // An empty image string is swapped for "null" because Picasso rejects an empty path.
            // Images are cropped to 150x150, and ic_null shows while loading.
            Picasso.get().load((!data.getImage().equals("")) ? data.getImage() : "null").resize(150, 150).centerCrop(Gravity.CENTER).placeholder(R.drawable.ic_null).into(holder.image);
            holder.remove.setOnClickListener(v -> {
                ProductDeleteDialog customDialog = new ProductDeleteDialog(mContext);
                // A transparent window background leaves only the dialog's own layout visible.
                // requireNonNull fails at once if the dialog has no window.
                Objects.requireNonNull(customDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                customDialog.show();
                customDialog.findViewById(R.id.yes_text).setOnClickListener(view -> {
                    customDialog.dismiss();
                    // Confirming only informs the listener; this adapter's list keeps the row.
                    listAdapterListener.onDelete(data.getProductId());
                });
            });
            // The tap handler casts mContext to HomeActivity, so building the adapter with any
            // other FragmentActivity throws ClassCastException on tap.
            holder.root.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("productId", data.getProductId());
                bundle.putBoolean("fromTag", false);
                ProductFragment fragment = new ProductFragment();
                fragment.setArguments(bundle);
                ((HomeActivity) mContext).addFragment(fragment);
            });
        } else {
            holder.remove.setVisibility(View.GONE);
            holder.add.setVisibility(View.VISIBLE);
            AffiliateProduct data = data1.get(position);
            holder.name.setText(data.getName());
            holder.price.setText("$" + data.getPrice());
            // The first entry of the image list supplies the URL; an empty list falls back to
            // "null".
            Picasso.get().load((data.getImage().size() > 0) ? data.getImage().get(0).getSrc() : "null").resize(150, 150).centerCrop(Gravity.CENTER).placeholder(R.drawable.ic_null).into(holder.image);
            // Affiliate items are identified by their meta hash, which is what both onAdd and
            // ProductFragment receive as productId.
            holder.add.setOnClickListener(v -> listAdapterListener.onAdd(data.getMeta().getHash()));
            holder.root.setOnClickListener(v -> {
                Bundle bundle = new Bundle();
                bundle.putString("productId", data.getMeta().getHash());
                bundle.putBoolean("fromTag", false);
                ProductFragment fragment = new ProductFragment();
                fragment.setArguments(bundle);
                ((HomeActivity) mContext).addFragment(fragment);
            });
        }
        // Runs after either branch. When the collection's user is the logged-in user, the remove
        // button and its circular backdrop are hidden, overriding the VISIBLE set in product mode.
        if (userId.equals(UserPreference.getInstance().getUserID())) {
            holder.removeBack.setVisibility(View.GONE);
            holder.remove.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Each constructor leaves one list null, so this counts whichever list that constructor
        // set.
        return (data == null) ? data1.size() : data.size();
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        TextView remove, add;
        RoundedImageView image;
        RelativeLayout root;
        TextView name, price;
        CircleImageView removeBack;

        public ViewHolderClass(View view) {
            super(view);
            remove = view.findViewById(R.id.remove);
            add = view.findViewById(R.id.add);
            image = view.findViewById(R.id.image);
            root = view.findViewById(R.id.root);
            name = view.findViewById(R.id.name);
            price = view.findViewById(R.id.price);
            removeBack = view.findViewById(R.id.remove_back);
        }
    }

    /**
     * onAdd receives an affiliate meta hash, and onDelete a Product's productId.
     */
    public interface ListAdapterListener {
        void onAdd(String productId);

        void onDelete(String productId);
    }
}
