/*
 * Presents a message, passed in through the fragment arguments, in a Material alert dialog with a
 * fixed title, two buttons and a right-to-left layout. The text is read in onCreate, before
 * onCreateDialog builds the dialog from it.
 */
package com.zallelia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.LayoutDirection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.zallelia.R;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MessageDialog extends DialogFragment {
    /**
     * Key for the message in the arguments. It must be set on a Bundle passed to setArguments
     * before showing, since onCreate reads it without a null check.
     */
    public static final String Message_Key = "Message";
    private String message;
    private Context mContext;

    public MessageDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        message = getArguments().getString(Message_Key);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(getActivity());
        // The inflated layout is shown alongside the builder's title and message. The parent is
        // null because the dialog supplies its own container.
        alertDialogBuilder.setView(getActivity().getLayoutInflater().inflate(R.layout.dialog_message, null));
        alertDialogBuilder
                .setTitle("انتخاب مانع")
                .setMessage(message)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton("انصراف", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface arg0) {
                try {
                    // The direction is set once the dialog is showing, when its window and decor
                    // view are in place. Any failure is printed rather than stopping the dialog.
                    alertDialog.getWindow().getDecorView().setLayoutDirection(LayoutDirection.RTL);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        return alertDialog;
    }
}
