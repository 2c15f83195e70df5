package com.zallelia.utility;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zallelia.activity.HomeActivity;

/**
 * Base of the app's screens. Each subclass inflates its own view in onCreateView; once it exists,
 * initUI, setClickListener and setData (with the fragment's arguments) run in that order.
 */
public abstract class BaseFragment extends Fragment {

    protected FragmentActivity mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initUI(savedInstanceState);
        setClickListener();
        setData(getArguments());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        refreshData(outState);
    }

    public abstract void initUI(Bundle savedInstanceState);

    public abstract void setClickListener();

    public abstract void setData(Bundle data);

    public abstract void refreshData(Bundle data);

    /**
     * Pushes the fragment in the host's container: HomeActivity's frame_container, or the sign-in
     * host's baseFrameLayout.
     */
    public void addFragment(Fragment fragment) {
        if (mContext instanceof HomeActivity) {
            ((HomeActivity) mContext).addFragment(fragment);
        } else if (mContext instanceof BaseActivityWithVideo) {
            ((BaseActivityWithVideo) mContext).addFragment(fragment);
        }
    }

    public void showDataNotFound() {
        Toast.makeText(mContext, "No data found", Toast.LENGTH_SHORT).show();
    }

    public void startActivity(Class<?> activity) {
        startActivity(activity, null);
    }

    /**
     * The bundle, when given, goes into the intent as its extras.
     */
    public void startActivity(Class<?> activity, Bundle bundle) {
        Intent intent = new Intent(mContext, activity);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }
}
