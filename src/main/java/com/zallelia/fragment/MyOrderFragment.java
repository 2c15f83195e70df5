package com.zallelia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zallelia.R;
import com.zallelia.adapter.MyOrderAdapter;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * Order history screen with a back button. Its rows are built locally, not fetched.
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener {
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private MyOrderAdapter myOrderAdapter;
    private View mainView;
    private ImageView backIcon;
    private TextView title;
    private RecyclerView rec_view;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_my_order,container,false);
        return mainView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.backIcon:{
                mContext.onBackPressed();
            }
            break;
        }
    }
    @Override
    public void setClickListener() {

    }

    @Override
    public void refreshData(Bundle savedInstanceState) {

    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        backIcon = mainView.findViewById(R.id.backIcon);
        backIcon.setOnClickListener(this);
        title = mainView.findViewById(R.id.title);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        rec_view = mainView.findViewById(R.id.rec_view);
        rec_view.setLayoutManager(lm);
        getOrders();
    }

    private void getOrders() {
        // Four orders with identical fields are added, all sharing one orderSubItem list instance.
        // A change to that list shows in every order.
        List<Order> orders = new ArrayList<>();
        List<String> orderSubItem = new ArrayList<>();
        orderSubItem.add("Item 1");
        orderSubItem.add("Item 2");
        orderSubItem.add("Item 3");
        orderSubItem.add("Item 4");
        orders.add(new Order("124","February 24, 2020",orderSubItem));
        orders.add(new Order("124","February 24, 2020",orderSubItem));
        orders.add(new Order("124","February 24, 2020",orderSubItem));
        orders.add(new Order("124","February 24, 2020",orderSubItem));
        // The adapter is attached before notifyDataSetChanged, so the notification reaches the
        // RecyclerView.
        myOrderAdapter = new MyOrderAdapter(mContext,orders);
        rec_view.setAdapter(myOrderAdapter);
        myOrderAdapter.notifyDataSetChanged();
    }
    @Override
    public void setData(Bundle savedInstanceState) {

    }
}
