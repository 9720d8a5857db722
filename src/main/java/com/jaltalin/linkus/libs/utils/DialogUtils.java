/*
 * Every public method ends in the private show, which builds, shows and returns one AlertDialog.
 * The resource-id forms first turn title and message into text through text(), while the String
 * forms pass them on as they are. showAlert and its four same-signature aliases pass 0 as the
 * negative button. showResDialog and showTextDialog back the two-button aliases. The overloads of
 * showDialog and showConfirmDialog differ by argument count and by int or String title and
 * message, and the class keeps no state.
 */
package com.jaltalin.linkus.libs.utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows the app's alert dialogs. A title of 0 (or an empty text) shows no title. The
 * one-button forms show only the positive button; the two-button forms add the negative one.
 * A null listener just closes the dialog. The dialog is not shown when the activity is already
 * finishing, and null is returned then.
 */
public class DialogUtils {

    /**
     * A null context returns null before anything is built. The finishing check applies only when
     * context is itself an Activity instance, and any other context goes straight to the builder.
     */
    private static AlertDialog show(Context context, CharSequence title, CharSequence message,
                                    int positiveRes, int negativeRes,
                                    DialogInterface.OnClickListener positive,
                                    DialogInterface.OnClickListener negative, boolean cancelable) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return null;
        }
        // message is null when the caller's messageRes was 0, since text() maps 0 to null.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable);
        // TextUtils.isEmpty is true for both null and "", so the null text() returns for a 0
        // resource and an empty String title both leave the title off.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        // A button whose resource id is 0 is left out. A one-button form called with okRes 0
        // therefore has no buttons at all, and with cancelable false the user then has no way to
        // close it.
        if (positiveRes != 0) {
            builder.setPositiveButton(positiveRes, positive);
        }
        if (negativeRes != 0) {
            builder.setNegativeButton(negativeRes, negative);
        }
        AlertDialog dialog = builder.create();
        // The builder only sets back-key cancelling, so this line ties outside touches to the same
        // flag: with cancelable false the dialog stays open until a button closes it.
        dialog.setCanceledOnTouchOutside(cancelable);
        dialog.show();
        return dialog;
    }

    /**
     * Unlike getString, getText keeps any styling in the string resource. A 0 id or a null context
     * gives null, which show reads as no title or no message.
     */
    private static CharSequence text(Context context, int res) {
        return res == 0 || context == null ? null : context.getText(res);
    }

    // ---- one button

    public static AlertDialog showAlert(Context context, int titleRes, int messageRes, int okRes,
                                        DialogInterface.OnClickListener ok, boolean cancelable) {
        return show(context, text(context, titleRes), text(context, messageRes), okRes, 0, ok, null, cancelable);
    }

    /**
     * Same as showAlert, as are showTipDialog, showConfirmDialog and the one-button showDialog
     * below.
     */
    public static AlertDialog showAlertDialog(Context context, int titleRes, int messageRes, int okRes,
                                              DialogInterface.OnClickListener ok, boolean cancelable) {
        return showAlert(context, titleRes, messageRes, okRes, ok, cancelable);
    }

    public static AlertDialog showTipDialog(Context context, int titleRes, int messageRes, int okRes,
                                            DialogInterface.OnClickListener ok, boolean cancelable) {
        return showAlert(context, titleRes, messageRes, okRes, ok, cancelable);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int okRes,
                                                DialogInterface.OnClickListener ok, boolean cancelable) {
        return showAlert(context, titleRes, messageRes, okRes, ok, cancelable);
    }

    public static AlertDialog showDialog(Context context, int titleRes, int messageRes, int okRes,
                                         DialogInterface.OnClickListener ok, boolean cancelable) {
        return showAlert(context, titleRes, messageRes, okRes, ok, cancelable);
    }

    // ---- two buttons

    public static AlertDialog showResDialog(Context context, int titleRes, int messageRes, int okRes, int cancelRes,
                                            DialogInterface.OnClickListener ok,
                                            DialogInterface.OnClickListener cancel, boolean cancelable) {
        return show(context, text(context, titleRes), text(context, messageRes), okRes, cancelRes, ok, cancel, cancelable);
    }

    /**
     * Same as showResDialog, as is the two-button resource showConfirmDialog below.
     */
    public static AlertDialog showDialog(Context context, int titleRes, int messageRes, int okRes, int cancelRes,
                                         DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel, boolean cancelable) {
        return showResDialog(context, titleRes, messageRes, okRes, cancelRes, ok, cancel, cancelable);
    }

    public static AlertDialog showConfirmDialog(Context context, int titleRes, int messageRes, int okRes, int cancelRes,
                                                DialogInterface.OnClickListener ok,
                                                DialogInterface.OnClickListener cancel, boolean cancelable) {
        return showResDialog(context, titleRes, messageRes, okRes, cancelRes, ok, cancel, cancelable);
    }

    /**
     * Title and message reach show unchanged, so a null or empty title shows none; the buttons are
     * still resource ids.
     */
    public static AlertDialog showTextDialog(Context context, String title, String message, int okRes, int cancelRes,
                                             DialogInterface.OnClickListener ok,
                                             DialogInterface.OnClickListener cancel, boolean cancelable) {
        return show(context, title, message, okRes, cancelRes, ok, cancel, cancelable);
    }

    /**
     * Same as showTextDialog, as is the String showConfirmDialog below.
     */
    public static AlertDialog showDialog(Context context, String title, String message, int okRes, int cancelRes,
                                         DialogInterface.OnClickListener ok,
                                         DialogInterface.OnClickListener cancel, boolean cancelable) {
        return showTextDialog(context, title, message, okRes, cancelRes, ok, cancel, cancelable);
    }

    public static AlertDialog showConfirmDialog(Context context, String title, String message, int okRes, int cancelRes,
                                                DialogInterface.OnClickListener ok,
                                                DialogInterface.OnClickListener cancel, boolean cancelable) {
        return showTextDialog(context, title, message, okRes, cancelRes, ok, cancel, cancelable);
    }
}
