/*
 * Confirmation screen shown once an order is placed. It styles a success title, a message and two
 * links, and the links open either the discover screen or the order history. Click listeners are
 * attached in setData rather than initUI, so setData must run after initUI has looked up shop and
 * myorder.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;

public class OrderPlacedFragment extends BaseFragment implements View.OnClickListener {
    private View mainView;
    private TextView success,message,shop,myorder;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_order_placed,container,false);
        return mainView;
    }

    @Override
    public void onClick(View view) {
        // Both targets are added through HomeActivity, so this screen only works inside that
        // activity; under any other host the cast throws.
        switch (view.getId()){
            case R.id.shop:{
                ((HomeActivity)mContext).addFragment(new DiscoverFragment());
            }
            break;
            case R.id.myorder:{
                ((HomeActivity)mContext).addFragment(new MyOrderFragment());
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
        message = mainView.findViewById(R.id.message);
        success = mainView.findViewById(R.id.success);
        shop = mainView.findViewById(R.id.shop);
        myorder = mainView.findViewById(R.id.myorder);
        success.setTypeface(FontUtility.setMontserratBold(mContext));
        message.setTypeface(FontUtility.setMontserratRegular(mContext));
        shop.setTypeface(FontUtility.setMontserratRegular(mContext));
        myorder.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    @Override
    public void setData(Bundle savedInstanceState) {
        shop.setOnClickListener(this);
        myorder.setOnClickListener(this);
    }
}
