/*
 * Shows a bottom-anchored, full-width dialog that hosts a ProductVariant view built from the given
 * variant list, activity and product fragment. The constructor stores all three before calling
 * init, because init passes them into ProductVariant. The dialog dims the screen behind it and
 * closes on back or on a touch outside.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.zallelia.R;
import com.zallelia.fragment.ProductFragment;
import com.zallelia.ui.ProductVariant;
import com.soldalix.bean.Variants;

import java.util.List;

public class VariantsDialog extends Dialog{
    private final FragmentActivity mContext;
    List<Variants> data;
    ProductFragment productFragment;
    public VariantsDialog(List<Variants> variantData, FragmentActivity context, ProductFragment productFragment) {
        super(context, R.style.AdvanceDialogTheme);
        this.mContext=context;
        this.data=variantData;
        this.productFragment=productFragment;
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_variants);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        setCancelable(true);
        WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        wlmp.dimAmount = (float) 0.5;
        getWindow().setAttributes(wlmp);
        setCanceledOnTouchOutside(true);
        LinearLayout linearLayout = findViewById(R.id.variant_layout);
        // Clears the container first, so the layout holds only the one variant view added below.
        linearLayout.removeAllViews();
        ProductVariant productVariant = new ProductVariant(mContext,data,productFragment);
        linearLayout.addView(productVariant.getView());

    }
}
