/*
 * Builds the order history list. initUI finds the views and attaches the layout manager, then
 * getOrders requests the orders through the app-wide authenticated API client and installs a new
 * adapter with the reply. The request runs on the I/O scheduler and its result arrives on the main
 * thread, where the list view is touched; the subscription is held in a CompositeDisposable.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.util.Log;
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
import com.soldalix.service.retrofit.AllApi;
import com.soldalix.service.retrofit.RetrofitUtils;
import com.soldalix.service.retrofitRes.OrderListRes;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Order history screen with a back button. Its rows are the user's orders from the server.
 */
public class MyOrderFragment extends BaseFragment implements View.OnClickListener {
    private final LinearLayoutManager lm = new LinearLayoutManager(mContext);
    private MyOrderAdapter myOrderAdapter;
    private View mainView;
    private ImageView backIcon;
    private TextView title;
    private RecyclerView rec_view;
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * API client from the shared Retrofit instance, created once when the fragment object is
     * built.
     */
    AllApi allApi = RetrofitUtils.getInstance().create(AllApi.class);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_my_order,container,false);
        return mainView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // The back icon is the only view routed here.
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
        // Called last, after the list has its layout manager, because the reply sets the adapter
        // on rec_view.
        getOrders();
    }

    private void getOrders() {
        Observable<OrderListRes> observable = allApi.getOrders()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        // An error is only logged, so the list stays as it was, which is empty on the first load.
        disposables.add(observable.subscribe(res -> {
            // getOrders answers a plain Object when the reply has no order list.
            List<Order> orders = res.getOrders() instanceof List ? (List<Order>) res.getOrders() : new ArrayList<>();
            myOrderAdapter = new MyOrderAdapter(mContext,orders);
            rec_view.setAdapter(myOrderAdapter);
            // Each reply creates a new adapter, so every request replaces the list instead of
            // adding to it.
            myOrderAdapter.notifyDataSetChanged();
        }, e -> Log.e("Error!", "MyOrderFragment 1" + e.getLocalizedMessage())));
    }
    @Override
    public void setData(Bundle savedInstanceState) {

    }
}
