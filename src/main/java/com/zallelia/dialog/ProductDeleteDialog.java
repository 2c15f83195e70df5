/*
 * Shows a centered, full-width confirmation dialog built from the delete product layout, dimming
 * the screen behind it by half. It closes on back, on a touch outside, or on a tap on the cancel
 * text. Fonts are applied to the yes, cancel and question texts, and no listener is set on the yes
 * text here.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;

public class ProductDeleteDialog extends Dialog {
    public ProductDeleteDialog(Context context) {
        super(context, R.style.AdvanceDialogTheme);
        init();
    }

    private void init() {
        setContentView(R.layout.delete_product_dialog);
        setCancelable(true);
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.dimAmount = (float) 0.5;
        getWindow().setAttributes(wlmp);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        TextView yes_text = findViewById(R.id.yes_text);
        TextView cancel_text = findViewById(R.id.cancel_text);
        TextView sure_text = findViewById(R.id.sure_text);
        yes_text.setTypeface(FontUtility.setMontserratLight(getContext()));
        cancel_text.setTypeface(FontUtility.setMontserratLight(getContext()));
        sure_text.setTypeface(FontUtility.setMontserratRegular(getContext()));
        cancel_text.setOnClickListener(view -> dismiss());
    }
}
