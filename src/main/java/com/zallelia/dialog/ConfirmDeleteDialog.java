package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.zallelia.R;
import com.zallelia.ui.post.PostDeleteConfirmDialog;
import com.soldalix.bean.Zallelia;

/**
 * Keeps ChoosePostDialog's Dialog calls; show() hands the post to PostDeleteConfirmDialog, which
 * asks and deletes. This dialog's own window is never shown.
 */
public class ConfirmDeleteDialog extends Dialog {
    private final Context mContext;
    private final Zallelia zallelia;

    public ConfirmDeleteDialog(Context context, String zalleliaId, String userId) {
        super(context, R.style.AdvanceDialogTheme);
        mContext = context;
        zallelia = new Zallelia() {
            @Override
            public String getZalleliaID() {
                return zalleliaId;
            }
        };
        zallelia.setUserID(userId);
    }

    @Override
    public void show() {
        new PostDeleteConfirmDialog(zallelia).show(((FragmentActivity) mContext).getSupportFragmentManager(), "PostDeleteDialog");
    }
}
