/*
 * Shows the cart as a list of rows, one for each Product2 in a list shared with the caller. Each
 * bind tags the row with its product and sends a ProductInfoAPI request for the product ID. The
 * answer fills the image, brand, name and price from the first affiliate product in the response.
 * It then reports the row's price through updatePrice and wires the delete, buy and open-product
 * taps. A confirmed delete removes the product from the shared list, rebinds every row and passes
 * the product ID and its price to onDelete. The open-product taps cast the context to
 * HomeActivity, so the adapter must be hosted by one.
 */
package com.zallelia.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.dialog.CartDeleteDialog;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.api.ProductInfoAPI;
import com.soldalix.bean.AffiliateProduct;
import com.soldalix.bean.Images;
import com.soldalix.bean.Product;
import com.soldalix.bean.Product2;
import com.soldalix.bean.Variants;
import com.soldalix.service.ServiceCallback;
import com.soldalix.service.ServiceException;
import com.soldalix.service.res.SearchRes;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.ViewHolderClass>{

    /**
     * Used for fonts, for the delete dialog and, on the open-product taps, as the HomeActivity
     * whose addFragment shows the product.
     */
    private final FragmentActivity mContext;
    private final CardGridListener listener;
    /**
     * The same list object the caller passed in. setData appends to it and a confirmed delete
     * removes from it, so the caller sees both changes.
     */
    private final List<Product2> data;

    public CartAdapter(FragmentActivity mContext,CardGridListener listener,List<Product2> data) {
        this.mContext = mContext;
        this.listener = listener;
        this.data = data;
    }

    /**
     * Appends to the current list rather than replacing it, and does not notify the adapter; the
     * caller must call a notify method for the new rows to appear.
     */
    public void setData(List<Product2> products){
        data.addAll(products);
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_cart,parent,false);
        return new ViewHolderClass(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderClass viewholder, final int position) {

        // The tag is set before the request starts, so the answer is compared by reference against
        // the product bound last; two distinct Product2 objects count as different rows even if
        // they hold the same ID.
        Product2 product = data.get(position);
        viewholder.itemView.setTag(product);

        // An exception while building or starting the request is only printed, and the holder
        // keeps whatever text, image and listeners it showed before.
        try {

            ProductInfoAPI productInfoAPI = new ProductInfoAPI(new ServiceCallback() {
                @Override
                public void handleOnSuccess(Object result) {
                    // A late answer for a holder since bound to another row is dropped.
                    if (viewholder.itemView.getTag() != product) return;
                    SearchRes searchRes = (SearchRes) result;

                    // Defaults for an answer with no affiliate product: brand and name show "NA",
                    // and price "0" parses to 0.0, is reported to updatePrice and is shown as
                    // "$0". The image URL stays this literal string, passes the null check below
                    // and is handed to Picasso.
                    String image_url = "null";
                    String brand = "NA";
                    String name = "NA";
                    String price = "0";

                    // Only the first affiliate product in the response is used, whatever else the
                    // response holds.
                    if(searchRes.getAffiliateProduct().size()>0){
                        if(searchRes.getAffiliateProduct().get(0).getImage()!=null && searchRes.getAffiliateProduct().get(0).getImage().size()>0){
                            image_url = searchRes.getAffiliateProduct().get(0).getImage().get(0).getSrc();
                        }

                        // These getters may return null; the checks further down then skip
                        // setText, so a recycled holder keeps the previous row's brand or name.
                        name = searchRes.getAffiliateProduct().get(0).getName();
                        brand = searchRes.getAffiliateProduct().get(0).getBrand();

                        // The price comes from the first variant only; with no variants the
                        // default "0" stays.
                        if(searchRes.getAffiliateProduct().get(0).getVariants()!=null && searchRes.getAffiliateProduct().get(0).getVariants().size()>0)
                            price = searchRes.getAffiliateProduct().get(0).getVariants().get(0).getPrice();

                    }


                    if(image_url!=null)
                        Picasso.get().load(image_url).placeholder(R.drawable.ic_null).resize(200,200).centerInside().into(viewholder.image);
                    if(brand!=null && brand.length()>0)
                        viewholder.brand.setText(brand);
                    // The quantity is always shown as one, whatever the cart entry holds.
                    viewholder.quantity.setText("X " + "1");
                    if(name!=null && name.length()>0){
                        viewholder.name.setText(name);
                    }

                    double price1 = 0.0;

                    if(price!=null && price.length()>0){
                        // Spaces and dollar signs are stripped before parsing, so "$ 12.50"
                        // becomes "12.50" and then 12.5. Any other character, such as a thousands
                        // comma, makes parseDouble throw.
                        price1 = Double.parseDouble(price.replaceAll(" ","").replaceAll("\\$",""));
                        listener.updatePrice(position,price1);
                        // Only spaces are removed for display; the text shown is the response
                        // price with a dollar sign put in front.
                        viewholder.price.setText("$"+price.replaceAll(" ",""));
                        viewholder.price.setTypeface(FontUtility.setMontserratBold(mContext));
                    }

                    // An effectively final copy for the lambdas below; it is 0.0 when the answer
                    // carried no price.
                    double finalPrice = price1;
                    // The delete listener is replaced on every answer, so a recycled holder
                    // deletes the product of its latest bind.
                    viewholder.delete.setOnClickListener(view -> {

                        final CartDeleteDialog cartDeleteDialog = new CartDeleteDialog(mContext);
                        cartDeleteDialog.getWindow().setBackgroundDrawableResource(R.color.real_transparent);
                        cartDeleteDialog.show();

                        TextView yes_text = cartDeleteDialog.findViewById(R.id.yes_text);
                        TextView cancel_text = cartDeleteDialog.findViewById(R.id.cancel_text);
                        TextView sure_text = cartDeleteDialog.findViewById(R.id.sure_text);

                        yes_text.setTypeface(FontUtility.setMontserratLight(mContext));
                        cancel_text.setTypeface(FontUtility.setMontserratLight(mContext));
                        sure_text.setTypeface(FontUtility.setMontserratRegular(mContext));

                        // The row's product is removed, not the position captured at this bind:
                        // after a delete the listeners stay until each rebind's answer arrives.
                        yes_text.setOnClickListener(view1 -> {
                            data.remove(product);
                            // notifyDataSetChanged rebinds every row, so each remaining row sends
                            // a new info request and reports its price again.
                            notifyDataSetChanged();
                            listener.onDelete(product.getProductID(), finalPrice);
                            cartDeleteDialog.dismiss();
                        });

                        cancel_text.setOnClickListener(view1 -> cartDeleteDialog.dismiss());

                    });

                    // Shopify products get the Buy button: the first variant, at the price shown.
                    boolean shopify = searchRes.getAffiliateProduct().size()>0 && "shopify".equals(searchRes.getAffiliateProduct().get(0).getNetwork());
                    // Visibility is set in both cases so a holder recycled from a Shopify row does
                    // not keep its Buy button.
                    viewholder.add.setVisibility(shopify ? View.VISIBLE : View.GONE);
                    if(shopify){
                        AffiliateProduct affiliateProduct = searchRes.getAffiliateProduct().get(0);
                        // The variants and shop headers are read only when the button is tapped; a
                        // Shopify product must have at least one variant and shop headers by then.
                        viewholder.add.setOnClickListener(view -> listener.onBuy(new Product(affiliateProduct.getVariants().get(0).getId(),
                                affiliateProduct.getShopHeaders().getShopname(), affiliateProduct.getShopHeaders().getToken()), finalPrice));
                    }

                    // The image, brand and name open the same product page. fromCart is true only
                    // for Shopify products.
                    viewholder.image.setOnClickListener(view -> {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("productId",product.getProductID());
                        bundle.putBoolean("fromCart", shopify);
                        ProductFragment productFragment = new ProductFragment();
                        productFragment.setArguments(bundle);
                        ((HomeActivity)mContext).addFragment(productFragment);
                    });

                    viewholder.brand.setOnClickListener(view -> {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("productId",product.getProductID());
                        bundle.putBoolean("fromCart", shopify);
                        ProductFragment productFragment = new ProductFragment();
                        productFragment.setArguments(bundle);
                        ((HomeActivity)mContext).addFragment(productFragment);
                    });

                    viewholder.name.setOnClickListener(view -> {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("productId",product.getProductID());
                        bundle.putBoolean("fromCart", shopify);
                        ProductFragment productFragment = new ProductFragment();
                        productFragment.setArguments(bundle);
                        ((HomeActivity)mContext).addFragment(productFragment);
                    });

                }

                @Override
                public void handleOnFailure(ServiceException exception, Object info) {
                }

            });

            // The request is sent only for an ID that is not null, not the string "null" and not
            // empty. Otherwise no answer arrives, and the holder keeps the views and listeners of
            // its previous bind.
            if(product.getProductID()!=null && !product.getProductID().equals("null") && !product.getProductID().equals("")){
                productInfoAPI.getProductsInfo(product.getProductID());
                productInfoAPI.execute();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * An inner class, so it can use mContext to set the fonts once per holder instead of on every
     * bind.
     */
    public class ViewHolderClass extends RecyclerView.ViewHolder
    {
        private final ImageView delete;
        private final RoundedImageView image;
        /**
         * variant only gets a typeface here; no bind step sets its text.
         */
        private final TextView quantity,price,variant,name,brand,add;

        public ViewHolderClass(View view)
        {
            super(view);
            delete = view.findViewById(R.id.delete);
            image = view.findViewById(R.id.image);
            quantity = view.findViewById(R.id.quantity);
            price = view.findViewById(R.id.price);
            variant = view.findViewById(R.id.variant);
            name = view.findViewById(R.id.name);
            brand = view.findViewById(R.id.brand);
            add = view.findViewById(R.id.add);

            brand.setTypeface(FontUtility.setMontserratBold(mContext));
            name.setTypeface(FontUtility.setMontserratRegular(mContext));
            variant.setTypeface(FontUtility.setMontserratRegular(mContext));
            add.setTypeface(FontUtility.setMontserratRegular(mContext));

        }
    }

    /**
     * This adapter calls onDelete, updatePrice and onBuy.
     */
    public interface CardGridListener {
        /**
         * Receives the ID and the price taken from the row's last answer; the price is 0.0 if that
         * answer had none.
         */
        void onDelete(String product_id,Double price);
        void onChanged(int position);
        void onBuy(Product product, Double price);
        /**
         * Called on every answer that has a price string, so the same position can be reported
         * several times as rows rebind.
         */
        void updatePrice(int position,double price);
    }

}
