/*
 * Lists collections, each row showing a name and a horizontal strip of product previews. On bind
 * the row's product ids are joined into one string and fetched through ProductInfoAPI. The answer
 * fills in the name, image and price of each Product in place, then a ProductAdapter is built for
 * the strip and View all is set to open CollectionDetailFragment. Rows without product ids show
 * the empty layout, whose Search now opens CollectionProductAddFragment. setData and addData only
 * change the list, so the caller must notify the adapter afterwards.
 */
package com.zallelia.ui.collection;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.adapter.ProductAdapter;
import com.zallelia.fragment.CollectionFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.api.ProductInfoAPI;
import com.soldalix.bean.Collection1;
import com.soldalix.bean.Product;
import com.soldalix.db.UserPreference;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.SearchRes;

import java.util.List;

public class CollectionListAdapter  extends RecyclerView.Adapter<CollectionListAdapter.CollectionListViewHolder> {

    private static final String TAG = "CollectionListAdapter";
    private final FragmentActivity mContext;
    /**
     * user_id is the owner of the listed collections and is compared with the signed-in user when
     * View all is wired.
     */
    private final String user_id,product_id="";
    private List<Collection1> data;

    public CollectionListAdapter(FragmentActivity mContext, List<Collection1> data, String user_id) {
        this.mContext = mContext;
        this.data = data;
        this.user_id = user_id;
    }

    /**
     * Only the reference is swapped; no notify call is made here.
     */
    public void setData(List<Collection1> data) {
        this.data = data;
    }

    public void addData(List<Collection1> nextData) {
        // addAll appends to the list object given earlier, so the caller's own list grows as well.
        this.data.addAll(nextData);
    }

    @NonNull
    @Override
    public CollectionListAdapter.CollectionListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collection_list, parent, false);
        return new CollectionListAdapter.CollectionListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CollectionListAdapter.CollectionListViewHolder holder, int position) {
        Collection1 collection = data.get(position);
        List<Product> productList = collection.getProducts();

        // The add label is hidden on every bind, so a recycled row never keeps it visible.
        holder.add.setVisibility(View.GONE);

        holder.collection_name.setTypeface(FontUtility.setMontserratBold(mContext));
        holder.view_text.setTypeface(FontUtility.setMontserratLight(mContext));
        holder.add.setTypeface(FontUtility.setMontserratLight(mContext));
        holder.searchNow.setTypeface(FontUtility.setMontserratLight(mContext));
        holder.emptyDesc1.setTypeface(FontUtility.setMontserratLight(mContext));
        holder.emptyDesc2.setTypeface(FontUtility.setMontserratLight(mContext));

        holder.collection_name.setText(collection.getCollection().getName());
        // Search now opens the product search for this row's collection, so picked products are
        // added to it.
        holder.searchNow.setOnClickListener(v -> {
            CollectionProductAddFragment fragment = new CollectionProductAddFragment(collection);
            ((HomeActivity) mContext).addFragment(fragment);
        });

        // The ids are joined with quote-comma-quote between them. For example, ids a, b and c give
        // a","b","c, with no quotes added at the two ends.
        StringBuilder productIds = new StringBuilder();

        int size = productList.size();
        for (int i = 0; i < size; i++) {
            if (i != size - 1) {
                productIds.append(productList.get(i).getProductId());
                productIds.append("\",\"");
            } else
                productIds.append(productList.get(i).getProductId());
            // An empty product id makes View all visible and keeps the add label hidden for this
            // row.
            if ("".equals(productList.get(i).getProductId())) {
                holder.view_text.setVisibility(View.VISIBLE);
                holder.add.setVisibility(View.GONE);
            }
        }

        // A new callback and request are made on every bind, so scrolling a row back into view
        // fetches its products again.
        ProductInfoAPI api = new ProductInfoAPI(new ServiceCallback() {
            @Override
            public void handleOnSuccess(Object response) {
                SearchRes searchResponse = (SearchRes) response;
                // A late answer for a row that was meanwhile rebound to another collection is
                // dropped.
                if (holder.getAdapterPosition() != position) return;

                // Answers are copied by index, so the i-th returned product fills the i-th
                // Product. The answer needs at least size entries, each with at least one image,
                // or get throws.
                for (int i = 0; i < size; i++) {
                    productList.get(i).setName(searchResponse.getAffiliateProduct().get(i).getName());
                    productList.get(i).setImage(searchResponse.getAffiliateProduct().get(i).getImage().get(0).getSrc());
                    productList.get(i).setPrice(searchResponse.getAffiliateProduct().get(i).getPrice());
                }
                // A new ProductAdapter replaces the strip's previous one, which may belong to a
                // collection this holder showed earlier.
                ProductAdapter productAdapter = new ProductAdapter(mContext, productList);
                holder.products.setAdapter(productAdapter);
                productAdapter.notifyDataSetChanged();

                holder.view_text.setOnClickListener(v -> {
                    new CollectionFragment(
                            productList,
                            data.get(position).getCollection().getName(),
                            data.get(position).getCollectionId(),
                            user_id.equals(UserPreference.getInstance().getUserID()),
                            UserPreference.getInstance().getUserID());
                    // View all opens the detail screen with the same productList objects, now
                    // holding the fetched names, images and prices.
                    CollectionDetailFragment fragment = new CollectionDetailFragment(collection, productList);
                    ((HomeActivity) mContext).addFragment(fragment);

                });
            }

            @Override
            public void handleOnFailure(ServiceException e, Object context) {
            }
        });
        // An empty list joins to "" and a single null id joins to "null"; both count as having no
        // ids and show the empty layout.
        boolean hasProductIds = !productIds.toString().equals("null") && !productIds.toString().equals("");
        // The request is made only when there are ids. Otherwise the empty layout replaces both
        // the product strip and View all, which a recycled row shows again.
        if (hasProductIds) {
            api.getProductsInfo(productIds.toString());
            api.execute();
            holder.emptyLayout.setVisibility(View.GONE);
            holder.view_text.setVisibility(View.VISIBLE);
            holder.products.setVisibility(View.VISIBLE);
        } else {
            holder.emptyLayout.setVisibility(View.VISIBLE);
            holder.view_text.setVisibility(View.GONE);
            holder.products.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class CollectionListViewHolder extends RecyclerView.ViewHolder {
        private final RecyclerView products;
        private final TextView collection_name, view_text;
        private final TextView add, searchNow;
        private final TextView emptyDesc1, emptyDesc2;
        private final LinearLayout emptyLayout;

        public CollectionListViewHolder(@NonNull View itemView) {
            super(itemView);
            this.products = itemView.findViewById(R.id.productsLayout);
            // The horizontal layout manager is attached once per holder, and each bind only
            // replaces the strip's adapter.
            this.products.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            this.collection_name = itemView.findViewById(R.id.collection_name);
            this.view_text = itemView.findViewById(R.id.viewAll);
            this.add = itemView.findViewById(R.id.add);
            this.emptyLayout = itemView.findViewById(R.id.empty_layout);
            this.searchNow = itemView.findViewById(R.id.search_now);
            this.emptyDesc1 = itemView.findViewById(R.id.empty_desc1);
            this.emptyDesc2 = itemView.findViewById(R.id.empty_desc2);
        }
    }
}
