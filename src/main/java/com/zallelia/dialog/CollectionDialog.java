/*
 * Shows the collection layout as a centred, full-width dialog that dims the background by half and
 * closes on back, on a tap outside, or on its cancel text.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;

public class CollectionDialog extends Dialog {

    public CollectionDialog(Context context) {
        super(context, R.style.AdvanceDialogTheme);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_collection);

        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);

        TextView cancelTv = findViewById(R.id.cancel_text);
        // The font is loaded through getContext() because this dialog keeps no context field of
        // its own.
        cancelTv.setTypeface(FontUtility.setMontserratLight(getContext()));
        cancelTv.setOnClickListener(view -> {
            dismiss();
        });
    }
}
