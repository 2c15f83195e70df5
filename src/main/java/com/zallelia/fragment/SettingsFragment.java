/*
 * Shows the profile-picture action and two switches that store whether Facebook and Instagram are
 * preferred as share targets. BaseFragment's order matters here: initUI finds the views,
 * setClickListener wires the back icon and the picture link, and setData fills the switches and
 * then wires them.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zallelia.R;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;
import com.zallelia.utility.PictureUtils;
import com.soldalix.db.UserPreference;

/**
 * The profile picture and the default share targets of new posts (the switches UploadFragment
 * starts from).
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private View mainView;
    private TextView title, changePicture;
    /**
     * Each switch writes its own preference as soon as it is toggled; there is no separate save
     * step.
     */
    private SwitchCompat fbSwitch, insSwitch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_settings, container, false);
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        title = mainView.findViewById(R.id.title);
        changePicture = mainView.findViewById(R.id.change_picture);
        fbSwitch = mainView.findViewById(R.id.fb_switch);
        insSwitch = mainView.findViewById(R.id.ins_switch);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        changePicture.setTypeface(FontUtility.setMontserratRegular(mContext));
        fbSwitch.setTypeface(FontUtility.setMontserratRegular(mContext));
        insSwitch.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    @Override
    public void setClickListener() {
        mainView.findViewById(R.id.backIcon).setOnClickListener(this);
        changePicture.setOnClickListener(this);
    }

    /**
     * The switches show the stored preferences before their listeners are attached.
     */
    @Override
    public void setData(Bundle data) {
        // Because the state is set first, this initial setChecked fires no listener and writes
        // nothing back to UserPreference.
        fbSwitch.setChecked(UserPreference.getInstance().getmIsFacebookPreferred());
        insSwitch.setChecked(UserPreference.getInstance().getIsInstaPreferred());
        fbSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> UserPreference.getInstance().setmIsFacebookPreferred(isChecked));
        insSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> UserPreference.getInstance().setmIsInstagramPreferred(isChecked));
    }

    /**
     * Called from onSaveInstanceState; the switches' state is kept in UserPreference, so nothing
     * goes into the bundle.
     */
    @Override
    public void refreshData(Bundle data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backIcon:
                mContext.onBackPressed();
                break;
            case R.id.change_picture:
                // Null sends the camera or gallery result to mContext, the host activity, as
                // request 1 or 2; this fragment does not receive it.
                PictureUtils.showAddPictureAlert(mContext, null);
                break;
        }
    }
}
