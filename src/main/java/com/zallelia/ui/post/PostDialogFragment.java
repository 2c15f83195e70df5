/*
 * The dialog offers Edit, Delete and Cancel for a post. Edit opens an UploadFragment for the post
 * through HomeActivity.addFragment. Delete opens PostDeleteConfirmDialog for the same post. Cancel
 * only closes the dialog. The host has to be a HomeActivity, because onAttach casts the context to
 * that type.
 */
package com.zallelia.ui.post;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.UploadFragment;
import com.soldalix.bean.Zallelia;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;

public class PostDialogFragment extends DialogFragment {
    private Zallelia zallelia;
    /**
     * Typed as HomeActivity so that the button handlers can call addFragment and
     * getSupportFragmentManager without casting again.
     */
    private HomeActivity mContext;

    public PostDialogFragment() {
    }

    /**
     * The post is kept in the arguments too, so the dialog the system recreates with the
     * no-argument constructor gets it back in onCreate.
     */
    public PostDialogFragment(Zallelia zallelia) {
        this.zallelia = zallelia;
        Bundle args = new Bundle();
        args.putString("zallelia", new Gson().toJson(zallelia));
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the post from its JSON argument only when the one-argument constructor did not
        // already set it.
        if (zallelia == null) zallelia = new Gson().fromJson(getArguments().getString("zallelia"), Zallelia.class);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException when the host is any activity other than HomeActivity.
        mContext = (HomeActivity) context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
        builder.setTitle(getResources().getString(R.string.action_edit_post))
                .setMessage(getResources().getString(R.string.edit_post_message))
                .setNeutralButton("Cancel", (dialog, which) -> {
                    dismiss();
                })
                .setNegativeButton("Edit", (dialog, which) -> {
                    dismiss();
                    // Replaces the dialog with the upload screen. The same Zallelia object is
                    // passed on, together with the flag value true.
                    mContext.addFragment(new UploadFragment(zallelia, true));
                })
                .setPositiveButton("Delete", (dialog, which) -> {
                    dismiss();
                    // This dialog is dismissed first, and the confirmation dialog then takes over
                    // the deletion.
                    showDeletePostDialogConfirm();
                });
        return builder.create();
    }

    private void showDeletePostDialogConfirm() {
        // Shown through the activity's fragment manager, so it does not depend on this fragment
        // after it has been dismissed.
        new PostDeleteConfirmDialog(zallelia).show(mContext.getSupportFragmentManager(), "PostDeleteDialog");
    }
}
