/*
 * Shows a list of collections. Each row holds the collection's name, a horizontal strip of its
 * products, and either a view-all link or an add button. The adapter works in two modes. Built
 * with a ListAdapterListener, it offers add for product_id on every collection that lacks it.
 * Without one, it shows only view-all. Each bind joins the collection's product IDs and sends one
 * ProductInfoAPI request. The answer copies name, image and price into the Product objects and
 * fills the strip. It also wires view-all to open a CollectionFragment through HomeActivity.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.CollectionFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.api.ProductInfoAPI;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Collection1;
import com.soldalix.bean.Images;
import com.soldalix.bean.Product;
import com.soldalix.db.UserPreference;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.SearchRes;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<CollectionAdapter.ViewHolderClass>{

    private final FragmentActivity mContext;
    /**
     * setData replaces this reference and addData extends the list it points to; neither notifies
     * the adapter.
     */
    private List<Collection1> collectionData;
    private static final String TAG = "CollectionAdapter";
    /**
     * Compared with the logged-in user's ID when a collection is opened, to tell the fragment
     * whether the viewer owns it.
     */
    private final String user_id;
    private ListAdapterListener listAdapterListener;
    /**
     * Stays empty with the first constructor, so the contains check in onBindViewHolder matches
     * only a product whose ID is also empty.
     */
    private String product_id = "";

    public CollectionAdapter(FragmentActivity mContext, List<Collection1> collectionData,String user_id) {
        this.mContext = mContext;
        this.collectionData = collectionData;
        this.user_id = user_id;
    }

    public CollectionAdapter(FragmentActivity mContext, List<Collection1> collectionData, String user_id, String product_id, ListAdapterListener listAdapterListener) {
        this.mContext = mContext;
        this.listAdapterListener = listAdapterListener;
        this.collectionData = collectionData;
        this.product_id = product_id;
        this.user_id = user_id;
    }

    public void setData(List<Collection1>user_collection_data){
        collectionData = user_collection_data;
    }


    /**
     * Adds into the current list object, which after the first constructor is the caller's own
     * list.
     */
    public void addData(List<Collection1>user_collection_data){
        collectionData.addAll(user_collection_data);
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_collection,parent,false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderClass viewHolder, final int position) {

        Collection1 collection = collectionData.get(position);

        final List<Product> product_data = collection.getProducts();

        // The listener decides the mode: picker mode shows add, browse mode shows view-all.
        if(listAdapterListener != null) {
            viewHolder.add.setVisibility(View.VISIBLE);
            viewHolder.view_text.setVisibility(View.GONE);
        }
        else {
            viewHolder.view_text.setVisibility(View.VISIBLE);
            viewHolder.add.setVisibility(View.GONE);
        }

        viewHolder.collection_name.setTypeface(FontUtility.setMontserratBold(mContext));
        viewHolder.view_text.setTypeface(FontUtility.setMontserratLight(mContext));
        viewHolder.add.setTypeface(FontUtility.setMontserratLight(mContext));

        viewHolder.collection_name.setText(collection.getCollection().getName());

        // In browse mode the add button is hidden and this listener is never reached, so the null
        // listener is not called. After a tap the row switches to view-all, but only the answer to
        // the bind's request gives view-all a click action.
        viewHolder.add.setOnClickListener(view -> {
            listAdapterListener.onTapView(collection.getCollectionId(),product_id, position);
            viewHolder.view_text.setVisibility(View.VISIBLE);
            viewHolder.add.setVisibility(View.GONE);
        });

        // IDs are joined with quote-comma-quote separators and no outer quotes; IDs a, b, c give
        // a","b","c, and one ID gives just that ID.
        StringBuilder productIds = new StringBuilder();
        final int count = product_data.size();
        for (int i = 0; i < count; i++) {
            if (i != (count -1))
            {
                productIds.append(product_data.get(i).getProductId());
                productIds.append("\",\"");
            }
            else
                productIds.append(product_data.get(i).getProductId());

            // A collection that already holds product_id shows view-all instead of add, overriding
            // the mode set above. Each product ID must be non-null for this check.
            if(product_data.get(i).getProductId().equals(product_id)){
                viewHolder.view_text.setVisibility(View.VISIBLE);
                viewHolder.add.setVisibility(View.GONE);
            }
        }

        ProductInfoAPI productInfoAPI = new ProductInfoAPI(new ServiceCallback() {
            @Override
            public void handleOnSuccess(Object result) {
                SearchRes searchRes = (SearchRes) result;
                // A late answer for a row that was meanwhile rebound to another collection is
                // dropped.
                if (viewHolder.getAdapterPosition() != position) return;

                for(int i=0;i<count;i++){
                    // The response values are written into the Product objects held by the
                    // collection, so they stay filled for later binds and for the
                    // CollectionFragment.
                    product_data.get(i).setName(searchRes.getAffiliateProduct().get(i).getName());
                    product_data.get(i).setImage(searchRes.getAffiliateProduct().get(i).getImage().get(0).getSrc());
                    product_data.get(i).setPrice(searchRes.getAffiliateProduct().get(i).getPrice());
                }

                // A new ProductAdapter is made for each answer, holding the same product list.
                ProductAdapter productAdapter = new ProductAdapter(mContext,product_data);
                viewHolder.products.setAdapter(productAdapter);
                productAdapter.notifyDataSetChanged();

                viewHolder.view_text.setOnClickListener(view -> {
                    // The collection is looked up at tap time by the position captured at bind.
                    // The fragment gets the products, the name, the ID, whether the viewed user is
                    // the logged-in user, and the logged-in user's ID.
                    CollectionFragment collectionFragment = new CollectionFragment(product_data,
                            collectionData.get(position).getCollection().getName(),
                            collectionData.get(position).getCollectionId(),user_id.equals(UserPreference.getInstance().getUserID()),UserPreference.getInstance().getUserID());
                    ((HomeActivity)mContext).addFragment(collectionFragment);
                });

            }

            @Override
            public void handleOnFailure(ServiceException exception, Object info) {
            }

        });

        // A recycled row drops the product list and view click of the collection it showed. No
        // request is sent for an empty collection, so they stay unset for that bind.
        viewHolder.products.setAdapter(null);
        viewHolder.view_text.setOnClickListener(null);
        // An empty collection joins to an empty string, so no request is sent and the strip stays
        // empty.
        if(!productIds.toString().equals("null") && !productIds.toString().equals("")){
            productInfoAPI.getProductsInfo(productIds.toString());
            productInfoAPI.execute();
        }

    }

    @Override
    public int getItemCount() {
        // The count follows whichever list setData or the constructor supplied last.
        return collectionData.size();
    }

    /**
     * Implemented by the picker screen. It gets the collection ID, the product being added, and
     * the tapped row's position from bind time.
     */
    public interface ListAdapterListener{
        public void onTapView(String id, String product_id, int pos);
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder
    {
        private final RecyclerView products;
        private final TextView collection_name, view_text, add;

        public ViewHolderClass(View view)
        {
            super(view);
            products = view.findViewById(R.id.productsLayout);
            // The horizontal layout manager is set once per holder, so each answer only swaps the
            // adapter.
            products.setLayoutManager(new LinearLayoutManager(mContext,LinearLayoutManager.HORIZONTAL,false));
            collection_name = view.findViewById(R.id.collection_name);
            view_text = view.findViewById(R.id.viewAll);
            add = view.findViewById(R.id.add);

        }
    }
}
