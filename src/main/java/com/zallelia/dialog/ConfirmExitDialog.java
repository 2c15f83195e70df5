/*
 * Asks for yes or cancel. Yes closes the dialog, calls HomeActivity's hideAllFragment and then
 * adds a fresh DiscoverFragment, while cancel only closes the dialog. The context passed in must
 * be a HomeActivity, because the yes handler casts it.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.activity.HomeActivity;
import com.zallelia.fragment.DiscoverFragment;
import com.zallelia.utility.FontUtility;

public class ConfirmExitDialog extends Dialog {
    private final Context mContext;
    private String zallelia_id, user_id;
    private TextView yes_text, cancel_text, sure_text;

    public ConfirmExitDialog(Context context) {
        super(context, R.style.AdvanceDialogTheme);
        mContext = context;
        init();
    }

    private void init() {
        setContentView(R.layout.confirm_exit_dialog);
        setCancelable(true);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.5f;
        getWindow().setAttributes(lp);
        setCanceledOnTouchOutside(true);
        getWindow().setGravity(Gravity.CENTER);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        yes_text = findViewById(R.id.yes_text);
        cancel_text = findViewById(R.id.cancel_text);
        sure_text = findViewById(R.id.sure_text);

        // Both choices use the light weight, and the question uses the regular one.
        yes_text.setTypeface(FontUtility.setMontserratLight(mContext));
        cancel_text.setTypeface(FontUtility.setMontserratLight(mContext));
        sure_text.setTypeface(FontUtility.setMontserratRegular(mContext));


        // Because hideAllFragment is called first, it acts only on the fragments present before
        // the new DiscoverFragment is added.
        yes_text.setOnClickListener(view -> {
            dismiss();
            ((HomeActivity) mContext).hideAllFragment();

            ((HomeActivity) mContext).addFragment(new DiscoverFragment());
        });
        cancel_text.setOnClickListener(view -> {
            dismiss();
        });

    }

}
