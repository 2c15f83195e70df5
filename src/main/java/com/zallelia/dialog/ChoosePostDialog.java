/*
 * Offers three actions for one post: edit, delete and cancel, each of which first dismisses this
 * dialog. Edit adds an UploadFragment built from the post with true as its second argument. Delete
 * opens a ConfirmDeleteDialog carrying the post's Zallelia and user IDs. Both handlers cast the
 * context to HomeActivity, so the dialog must be created with that activity.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.UploadFragment;
import com.zallelia.utility.FontUtility;
import com.soldalix.bean.Zallelia;

public class ChoosePostDialog extends Dialog {
    private final Context mContext;
    private final Zallelia zallelia;
    private TextView edit_text, delete_text, cancel_text;

    public ChoosePostDialog(Context context, Zallelia zallelia) {
        super(context, R.style.AdvanceDialogTheme);
        mContext = context;
        this.zallelia = zallelia;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_choose_post);

        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        edit_text = findViewById(R.id.edit_text);
        delete_text = findViewById(R.id.delete_text);
        cancel_text = findViewById(R.id.cancel_text);

        edit_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        delete_text.setTypeface(FontUtility.setMontserratRegular(mContext));
        // Cancel uses the light weight, while the two actions use regular.
        cancel_text.setTypeface(FontUtility.setMontserratLight(mContext));

        // Dismissing before the fragment change keeps this dialog from staying over the new
        // screen.
        edit_text.setOnClickListener(view -> {
            dismiss();
            ((HomeActivity) mContext).addFragment(new UploadFragment(zallelia, true));
        });
        delete_text.setOnClickListener(view -> {
            dismiss();
            ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(mContext, zallelia.getZalleliaID(), zallelia.getUserID());
            // Clearing the window background to transparent lets only the confirm layout's own
            // shapes show.
            confirmDeleteDialog.getWindow().setBackgroundDrawableResource(R.color.real_transparent);
            confirmDeleteDialog.show();
            confirmDeleteDialog.setOnDismissListener(dialogInterface -> {
            });
        });
        cancel_text.setOnClickListener(view -> {
            dismiss();
        });

    }
}
