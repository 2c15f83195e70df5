/*
 * Shows a list of orders, each as an order id with a fixed "OrderID: " label, a date, and its
 * items written one per line into a single text view. The fonts are set once per holder, and each
 * bind rebuilds the row text from the Order at that position.
 */
package com.zallelia.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Order;

import java.util.List;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolderClass> {
    private final FragmentActivity mContext;
    private final List<Order> orders;
    private CardGridListener listener;

    public MyOrderAdapter(FragmentActivity mContext, List<Order> orders) {
        this.mContext = mContext;
        this.orders = orders;
    }

    @Override
    public ViewHolderClass onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderClass(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_my_order, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolderClass vhc, int position) {
        Order order = orders.get(position);
        // The id is shown with a fixed English label and is not taken from resources.
        vhc.order_id.setText("OrderID: " + order.getOrderid());
        vhc.date.setText(order.getDate());
        // Recycled holders still carry the previous order's items
        vhc.items.setText("");
        // Each item gets its own trailing newline. For example, items ["Shirt", "Cap"] give
        // "Shirt\nCap\n", which leaves an empty last line. An empty item list leaves the text
        // blank, because it was cleared just above.
        for (String s : order.getItems()) {
            vhc.items.append(s + "\n");
        }
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void setData() {
    }

    public class ViewHolderClass extends RecyclerView.ViewHolder {
        private final ImageView order_image;
        private final TextView order_id;
        private final TextView date;
        private final TextView items;

        public ViewHolderClass(View view) {
            super(view);
            order_image = view.findViewById(R.id.order_image);
            order_id = view.findViewById(R.id.order_id);
            date = view.findViewById(R.id.date);
            items = view.findViewById(R.id.items);

            // The fonts are applied once per holder: bold for the order id and regular for the
            // date and items.
            order_id.setTypeface(FontUtility.setMontserratBold(mContext));
            date.setTypeface(FontUtility.setMontserratRegular(mContext));
            items.setTypeface(FontUtility.setMontserratRegular(mContext));
        }
    }

    public interface CardGridListener {
        void onTapView(int position);
    }
}
