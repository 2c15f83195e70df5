/*
 * Shows collections as selectable tiles, each with the collection name and a thumbnail taken from
 * its first product. Thumbnails come from a ProductInfoAPI lookup per collection, and their URLs
 * are cached by collection id so later binds reuse them. At most one tile is selected at a time,
 * held in `selected` and reported to the listener on each tap. The selected tile is tinted white
 * and the others black, but only on Lollipop and later.
 */
package com.zallelia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.CommonUtility;
import com.soldalix.api.ProductInfoAPI;
import com.soldalix.bean.Collection1;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.SearchRes;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionUploadAdapter extends RecyclerView.Adapter<CollectionUploadAdapter.MyViewHolder> {
    private List<Collection1> collectionLists;
    Activity activity;
    /**
     * Maps collection id to thumbnail URL, filled only by successful lookups; it lives as long as
     * the adapter, so entries survive setData.
     */
    private final Map<String,String> pics = new HashMap<>();
    ListAdapterListner mListner;
    /**
     * Position of the selected tile, or -1 when none is selected.
     */
    private int selected = -1;
    @SuppressLint("NotifyDataSetChanged")
    public CollectionUploadAdapter(Activity activity, List<Collection1> zalleliaModelList, ListAdapterListner mListner) {
        this.activity = activity;
        this.collectionLists = zalleliaModelList;
        this.mListner = mListner;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView image;
        RelativeLayout root;
        TextView collec;

        public MyViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            root = itemView.findViewById(R.id.root);
            collec = itemView.findViewById(R.id.collec);
        }
    }
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_upload_collection, parent, false);
        return new MyViewHolder(itemView);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        Collection1 collection = collectionLists.get(position);

        // Below Lollipop no tint is set, so selection shows no colour there.
        if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
            if(selected == position)
                holder.root.setBackgroundTintList(activity.getResources().getColorStateList(R.color.white));
            else
                holder.root.setBackgroundTintList(activity.getResources().getColorStateList(R.color.black));

        }
        holder.root.setOnClickListener(view ->
        {
            // Selecting tints this row at once, records it, tells the listener, then rebinds every
            // row so the old selection turns black; e.g. selected 2, tap 5 gives selected 5,
            // onTap(5), row 2 rebound black.
            if(selected != position){
                if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
                    holder.root.setBackgroundTintList(activity.getResources().getColorStateList(R.color.white));
                selected = position;
                mListner.onTap(position);
                notifyDataSetChanged();
            }
            else {
                // Tapping the selected tile clears the selection and reports -1; only this row is
                // recoloured, because no other row is white.
                if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP)
                    holder.root.setBackgroundTintList(activity.getResources().getColorStateList(R.color.black));
                selected = -1;
                mListner.onTap(-1);
            }
        });
        holder.collec.setText(collection.getCollection().getName());
        // A recycled row first drops the thumbnail it showed (and any load into it) for the
        // placeholder.
        CommonUtility.setImage(activity, null, holder.image, R.drawable.ic_null);
        // A cached URL means a rebind during scrolling skips the network call, and an empty
        // collection has no thumbnail to fetch.
        if(pics.containsKey(collection.getCollectionId())){
            CommonUtility.setImage(activity,pics.get(collection.getCollectionId()),holder.image, R.drawable.ic_null);
        }
        else if(!collection.getProducts().isEmpty()){
            ProductInfoAPI api = new ProductInfoAPI(new ServiceCallback() {
                @Override
                public void handleOnSuccess(Object object) {
                    SearchRes res = (SearchRes) object;
                    // Uses the first image of the first affiliate product; if either list is
                    // empty, the placeholder stays and nothing is cached, so the next bind asks
                    // again.
                    if( res.getAffiliateProduct().size() > 0 &&  res.getAffiliateProduct().get(0).getImage() != null && res.getAffiliateProduct().get(0).getImage().size() > 0) {
                        // The row shows it only while it still shows this collection.
                        if (holder.getAdapterPosition() == position)
                            CommonUtility.setImage(activity, res.getAffiliateProduct().get(0).getImage().get(0).getSrc(), holder.image, R.drawable.ic_null);
                        // The URL is cached even if the row has moved on, so the next bind of this
                        // collection uses it without a request.
                        pics.put(collection.getCollectionId(),res.getAffiliateProduct().get(0).getImage().get(0).getSrc());
                    }

                }

                // On failure the placeholder stays and no cache entry is made, so the next bind
                // retries.
                @Override
                public void handleOnFailure(ServiceException exception, Object object) {

                }
            });
            Log.d("NETWORK", collection.getProducts().toString());
            // The thumbnail is the collection's first product.
            api.getProductsInfo(collection.getProducts().get(0).getProductId());
            // Until a URL is cached, each bind of the same collection starts another request.
            api.execute();

        }
    }

    @Override
    public int getItemCount() {
        return collectionLists.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void setData(List<Collection1> collections) {
        // Only swaps the list reference; no notify call is made here, so the caller must trigger
        // the redraw.
        this.collectionLists = collections;
    }

    /**
     * Receives the tapped position, or -1 when the selection is cleared.
     */
    public interface ListAdapterListner {
        void onTap(int position);
    }

}
