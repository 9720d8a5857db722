package com.jaltalin.linkus.im.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/** The one progress dialog of the IM screens. */
public class DialogMaker {
    private static ProgressDialog progressDialog;

    /** Shows a progress dialog with the message (replacing one still shown). */
    public static ProgressDialog showProgressDialog(Context context, String message, boolean cancelable) {
        dismissProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.show();
        return progressDialog;
    }

    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException e) {
                    // its window is gone with its activity
                }
            }
            progressDialog = null;
        }
    }
}
