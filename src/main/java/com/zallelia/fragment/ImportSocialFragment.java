/*
 * Offers three text buttons, each of which adds a fragment to HomeActivity: an import screen for
 * one of two services, or Discover to skip. The screen holds no data, so setData and refreshData
 * do nothing, and the casts in onClick need a HomeActivity host.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;

/**
 * Last onboarding step: import posts from Instagram or TikTok, or skip to Discover.
 */
public class ImportSocialFragment extends BaseFragment implements View.OnClickListener {
    private View mainView;
    private TextView title, importInstagram, importTiktok, skip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept so initUI can find its children.
        mainView = inflater.inflate(R.layout.fragment_import_social, container, false);
        return mainView;
    }

    @Override
    public void initUI(Bundle savedInstanceState) {
        title = mainView.findViewById(R.id.title);
        importInstagram = mainView.findViewById(R.id.import_instagram);
        importTiktok = mainView.findViewById(R.id.import_tiktok);
        skip = mainView.findViewById(R.id.skip);
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        importInstagram.setTypeface(FontUtility.setMontserratRegular(mContext));
        importTiktok.setTypeface(FontUtility.setMontserratRegular(mContext));
        // The title is bold, the two import choices regular, and skip light.
        skip.setTypeface(FontUtility.setMontserratLight(mContext));
    }

    @Override
    public void setClickListener() {
        // One listener serves all three views; onClick tells them apart by view id.
        importInstagram.setOnClickListener(this);
        importTiktok.setOnClickListener(this);
        skip.setOnClickListener(this);
    }

    @Override
    public void setData(Bundle data) {

    }

    @Override
    public void refreshData(Bundle data) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.import_instagram:
                ((HomeActivity) mContext).addFragment(new ImportInstagramFragment());
                break;
            case R.id.import_tiktok:
                ((HomeActivity) mContext).addFragment(new ImportTikTokFragment());
                break;
            case R.id.skip:
                ((HomeActivity) mContext).addFragment(new DiscoverFragment());
                break;
        }
    }
}
