/*
 * Builds a centered, full-width confirm dialog over a half-dimmed screen. A tap outside it, back
 * or cancel dismisses it with no other effect.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.fragment.ZalleliaDetailFragment;
import com.zallelia.utility.FontUtility;

/**
 * Asks before deleting a comment; yes hands the comment id to the detail screen's removeComment.
 */
public class DeleteCommentDialog extends Dialog {

    public DeleteCommentDialog(Context context, ZalleliaDetailFragment zalleliaDetailFragment, String commentId) {
        super(context, R.style.AdvanceDialogTheme);
        // The content is set first, so the findViewById calls below find the dialog's views; the
        // layout must hold yes_text, cancel_text and sure_text.
        setContentView(R.layout.dialog_delete_comment);
        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 0.5 dims the screen behind the dialog halfway.
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        // Full screen width, with the height following the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        TextView yes_text = findViewById(R.id.yes_text);
        TextView cancel_text = findViewById(R.id.cancel_text);
        TextView sure_text = findViewById(R.id.sure_text);
        yes_text.setTypeface(FontUtility.setMontserratLight(context));
        cancel_text.setTypeface(FontUtility.setMontserratLight(context));
        sure_text.setTypeface(FontUtility.setMontserratRegular(context));

        yes_text.setOnClickListener(view -> {
            // The dialog closes first, then the fragment removes the comment with the id given at
            // construction.
            dismiss();
            zalleliaDetailFragment.removeComment(commentId);
        });
        cancel_text.setOnClickListener(view -> dismiss());
    }
}
