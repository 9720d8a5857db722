/*
 * Keeps item labels and their actions in two parallel lists that addItem fills together, then
 * builds a system AlertDialog from them in show, where the tapped index selects the matching
 * action. Items must be added before show, and the title is optional.
 */
package com.jaltalin.linkus.im.common.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/** A dialog listing items; tapping one runs its action and closes the dialog. */
public class CustomAlertDialog {
    private final Activity activity;
    private CharSequence title;
    private final List<String> items = new ArrayList<>();
    private final List<onSeparateItemClickListener> actions = new ArrayList<>();

    /** The action of one item. */
    public interface onSeparateItemClickListener {
        void onClick();
    }

    public CustomAlertDialog(Activity activity) {
        this.activity = activity;
    }

    public void setTitle(int titleRes) {
        this.title = activity.getString(titleRes);
    }

    public void addItem(String item, onSeparateItemClickListener listener) {
        items.add(item);
        actions.add(listener);
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        // The dialog is dismissed first, so the action runs after the list has closed; the index
        // is valid for actions because both lists grow in step.
        builder.setItems(items.toArray(new String[0]), (dialog, which) -> {
            dialog.dismiss();
            actions.get(which).onClick();
        });
        builder.show();
    }
}
