// Stand-in for XPopup (com.github.li-xiaojun:XPopup), class com.lxj.xpopup.impl.ConfirmPopupView:
// the centred title / text / cancel / confirm popup XPopup.Builder.asConfirm builds.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView extends CenterPopupView {
    private CharSequence title;
    private CharSequence content;
    private CharSequence cancelText;
    private CharSequence confirmText;
    private OnConfirmListener confirmListener;
    private OnCancelListener cancelListener;
    private boolean isHideCancel;

    public ConfirmPopupView(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.xpopup_center_impl_confirm;
    }

    public ConfirmPopupView setTitleContent(CharSequence title, CharSequence content) {
        this.title = title;
        this.content = content;
        return this;
    }

    public ConfirmPopupView setCancelText(CharSequence cancelText) {
        this.cancelText = cancelText;
        return this;
    }

    public ConfirmPopupView setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        return this;
    }

    public ConfirmPopupView setListener(OnConfirmListener confirmListener, OnCancelListener cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        return this;
    }

    public ConfirmPopupView setHideCancel(boolean isHideCancel) {
        this.isHideCancel = isHideCancel;
        return this;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView titleView = findViewById(R.id.xpopup_tv_title);
        TextView contentView = findViewById(R.id.xpopup_tv_content);
        TextView cancelView = findViewById(R.id.xpopup_tv_cancel);
        TextView confirmView = findViewById(R.id.xpopup_tv_confirm);

        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        if (!TextUtils.isEmpty(cancelText)) {
            cancelView.setText(cancelText);
        }
        if (!TextUtils.isEmpty(confirmText)) {
            confirmView.setText(confirmText);
        }
        cancelView.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);

        boolean dark = popupInfo != null && popupInfo.isDarkTheme;
        findViewById(R.id.xpopup_confirm_root).setBackgroundColor(dark ? Color.rgb(0x33, 0x33, 0x33) : Color.WHITE);
        int textColor = dark ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33);
        titleView.setTextColor(textColor);
        contentView.setTextColor(textColor);
        cancelView.setTextColor(Color.GRAY);
        // The confirm button gets one fixed text colour here, while XPopup's own ConfirmPopupView
        // colours it with the primary colour set through XPopup.setPrimaryColor.
        confirmView.setTextColor(Color.rgb(0x1E, 0x88, 0xE5));

        cancelView.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.onCancel();
            }
            dismiss();
        });
        confirmView.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
            if (popupInfo == null || Boolean.TRUE.equals(popupInfo.autoDismiss)) {
                dismiss();
            }
        });
    }
}
