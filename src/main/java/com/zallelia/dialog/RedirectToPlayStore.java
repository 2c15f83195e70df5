/*
 * Yes/cancel dialog with the same window setup as the app's other confirm dialogs. Its yes opens
 * the store's details page for the package built from the given name.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import com.zallelia.R;
import com.zallelia.utility.FontUtility;

/**
 * Offers the Play Store page of a missing app; app is the name after "com.", e.g. "pinterest".
 */
public class RedirectToPlayStore extends Dialog {

    public RedirectToPlayStore(Context context, String app) {
        super(context, R.style.AdvanceDialogTheme);
        setContentView(R.layout.dialog_redirect_to_play_store);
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
        // The name goes into the prompt unchanged, so the caller's spelling is what the user
        // reads.
        sure_text.setText("Get " + app + " from the Play Store to share there.");

        yes_text.setOnClickListener(view -> {
            // The dialog closes before the store page opens.
            dismiss();
            // The package id is com. plus the name; ACTION_VIEW on this https link goes to
            // whatever handles the URL, such as the store app or a browser.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com." + app)));
        });
        cancel_text.setOnClickListener(view -> dismiss());
    }
}
