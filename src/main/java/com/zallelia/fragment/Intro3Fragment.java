/*
 * Shows one static intro screen from the fragment_third layout and sets its title to bold
 * Montserrat and its description to regular Montserrat. onCreateView saves the inflated view in
 * mainView, initUI finds the title and description in it, and setData sets their fonts, so those
 * calls depend on that order; clicks and refresh are left empty.
 */
package com.zallelia.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zallelia.R;
import com.zallelia.utility.BaseFragment;
import com.zallelia.utility.FontUtility;

public class Intro3Fragment extends BaseFragment
{
    private TextView title, description;
    private View mainView;


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mainView = inflater.inflate(R.layout.fragment_third, container, false);
        return mainView;
    }

    @Override
    public void setClickListener()
    {

    }

    @Override
    public void initUI(Bundle bundle)
    {

        // mainView is null until onCreateView returns, so this must come after it.
        title = mainView.findViewById(R.id.title);
        description = mainView.findViewById(R.id.description);
    }

    @Override
    public void setData(Bundle bundle)
    {

        // title and description come from initUI; calling this before initUI would hit null
        // references.
        title.setTypeface(FontUtility.setMontserratBold(mContext));
        description.setTypeface(FontUtility.setMontserratRegular(mContext));
    }

    @Override
    public void refreshData(Bundle bundle)
    {

    }
}
