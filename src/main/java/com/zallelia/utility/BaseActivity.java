package com.zallelia.utility;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's plain activities. Once the subclass sets its content view, the hooks run in
 * this order: headerView, initLayout (finds the views), setUpTextType, setClickListener, setupData.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Activity context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        headerView();
        initLayout();
        setUpTextType();
        setClickListener();
        setupData();
    }

    public void hideHeader() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    public abstract void headerView();

    public abstract void initLayout();

    public abstract void setUpTextType();

    public abstract void setClickListener();

    public abstract void setupData();
}
