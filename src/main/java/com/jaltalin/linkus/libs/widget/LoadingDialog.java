package com.jaltalin.linkus.libs.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaltalin.linkus.libs.R;

/**
 * A modal spinner over the screen while work runs, optionally with a message under it.
 */
public class LoadingDialog extends Dialog {
    private String message;
    private boolean showMessage;
    private TextView messageView;

    /**
     * @param showMessage whether the message is shown under the spinner
     */
    public LoadingDialog(Activity activity, String message, boolean showMessage) {
        super(activity, R.style.WidgetLoadingDialog);
        this.message = message;
        this.showMessage = showMessage;
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    public LoadingDialog(Activity activity, int messageRes, boolean showMessage) {
        this(activity, messageRes > 0 ? activity.getString(messageRes) : "", showMessage);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_loading_dialog);
        messageView = findViewById(R.id.widget_loading_message);
        showMessageView();
    }

    /**
     * Replaces the message under the spinner (shown from now on), also while the dialog is up.
     */
    public void setMessage(String message) {
        this.message = message;
        this.showMessage = true;
        if (messageView != null) {
            showMessageView();
        }
    }

    private void showMessageView() {
        if (showMessage && !TextUtils.isEmpty(message)) {
            messageView.setText(message);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }
}
