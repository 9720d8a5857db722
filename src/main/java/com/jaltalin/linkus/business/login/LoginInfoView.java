/*
 * Bottom sheet that lists the details of an account about to be used for login (name, local and
 * IPv6 addresses, public address, SN) and asks the user to confirm or cancel. onCreate fills the
 * views once from the account passed in. The user's choice reaches LoginInfoListener only after
 * the sheet's dismissal completes, through dismissWith.
 */
package com.jaltalin.linkus.business.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.daren.ring.R;
import com.lxj.xpopup.core.BottomPopupView;
import com.jaltalin.linkus.libs.utils.ScreenUtils;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

import app.blur.BrandConfig;

public class LoginInfoView extends BottomPopupView {

    /**
     * Kept for the screen-height lookup in getMaxHeight.
     */
    private Context context;
    private AccountModel account;
    private LoginInfoListener listener;

    public LoginInfoView(@NonNull Context context, AccountModel account, LoginInfoListener listener) {
        super(context);
        this.account = account;
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_login_info;
    }

    @Override
    protected int getMaxHeight() {
        // Caps the sheet at 70% of screen height. On a 2000-pixel screen that is 1400; fractions
        // are dropped by the int cast.
        return (int) (ScreenUtils.getScreenHeight(context) * 0.7f);
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        TextView tvAccount = findViewById(R.id.tv_username);
        LinearLayout layoutLocalIP = findViewById(R.id.layout_locale_ip);
        LinearLayout layoutPublicIP = findViewById(R.id.layout_public_ip);
        TextView tvLocalIP = findViewById(R.id.tv_local_ip);
        TextView tvIPV6 = findViewById(R.id.tv_ipv6);
        TextView tvRemoteIP = findViewById(R.id.tv_remote_ip);
        LinearLayout layout_sn_code = findViewById(R.id.layout_sn);
        TextView tv_sn_code = findViewById(R.id.tv_sn);
        RoundCornerButton btnConfirm = findViewById(R.id.btn_confirm);
        RoundCornerButton btnCancel = findViewById(R.id.btn_cancel);

        tvAccount.setText(account.getLoginName());
        // Each section is made visible only when its value is non-empty. The IPv6 line sits inside
        // the local-IP branch, so it appears only when a local IP exists too.
        if (!TextUtils.isEmpty(account.getLocalIP())) {
            layoutLocalIP.setVisibility(View.VISIBLE);
            tvLocalIP.setText(account.getLocalIP());
            if (!TextUtils.isEmpty(account.getIpV6())) {
                tvIPV6.setVisibility(View.VISIBLE);
                tvIPV6.setText(account.getIpV6());
            }
        }
        if (!TextUtils.isEmpty(account.getPublicIP())) {
            layoutPublicIP.setVisibility(View.VISIBLE);
            tvRemoteIP.setText(account.getPublicIP());
        }
        // The SN row is skipped in the extended edition, where LoginActivity puts the public IP
        // into its SN field instead.
        if (!TextUtils.isEmpty(account.getPbxidentify()) && !BrandConfig.isExtendedEdition()) {
            layout_sn_code.setVisibility(View.VISIBLE);
            tv_sn_code.setText(account.getPbxidentify());
        }
        btnConfirm.setOnClickListener(this::onConfirmButtonClick);
        btnCancel.setOnClickListener(this::onCancelButtonClick);
    }

    private void onCancelButtonClick(View view) {
        // The listener runs after the dismissal finishes, so any follow-up dialog or login starts
        // with this sheet already gone.
        dismissWith(this::notifyCancel);
    }
    private void notifyCancel() {
        // A null listener is allowed; the sheet then just closes.
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onConfirmButtonClick(View view) {
        dismissWith(this::notifyConfirm);
    }
    private void notifyConfirm() {
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * onConfirm is called on the confirm button and onCancel on the cancel button, each once,
     * after the sheet closes.
     */
    public interface LoginInfoListener {
        void onConfirm();
        void onCancel();
    }
}
