/*
 * Shows the filter-exit confirmation layout as a centred, full-width, cancellable dialog with the
 * background dimmed by half. No click listeners are attached here, so the layout's controls are
 * handled by whoever creates it.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.zallelia.R;

public class ConfirmFilterExitDialog extends Dialog {

    private final Context mContext;

    public ConfirmFilterExitDialog(Context context) {
        super(context, R.style.AdvanceDialogTheme);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.confirm_filter_exit_dialog);
        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        // A touch outside the window closes it, just as back does.
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
