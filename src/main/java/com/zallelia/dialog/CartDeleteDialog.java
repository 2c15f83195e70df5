/*
 * Shows the delete-confirmation layout as a centred, full-width, cancellable dialog with the
 * background dimmed by half. It attaches no listeners, so anything its views should do is set up
 * by the caller.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.zallelia.R;

public class CartDeleteDialog extends Dialog {

    public CartDeleteDialog(Context context) {
        super(context, R.style.AdvanceDialogTheme);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_cart_delete);
        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }
}
