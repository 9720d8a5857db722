/*
 * Shows a dialog where the user picks either the "lcs" login mode or a custom server setup made of
 * a local and a remote address/port pair. The AccountModel passed in through the arguments fills
 * the fields, and the checkbox turns editing of all four fields on or off. Confirming writes the
 * choice back into that model and, unless the dialog was opened with the "from" flag, into
 * preferences too. Every dismissal then hands the model to the listener.
 */
package com.jaltalin.linkus.business.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.KeyboardUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.libs.widget.RoundCornerButton;
import com.jaltalin.linkus.model.AccountModel;

import app.login.LoginManager;

import app.blur.BrandConfig;

public class LoginServerConfigFragment extends DialogFragment {

    /**
     * Read from the arguments in onCreate, changed only by the confirm handlers, and passed to the
     * listener on dismiss.
     */
    private AccountModel accountModel;
    /**
     * When true, confirming changes only the model and writes nothing to PreferenceUtils.
     */
    private boolean fromLogin;
    /**
     * Set by newInstance for this instance only, so it is null when the system recreates the
     * fragment.
     */
    private ConfigListener listener;

    /**
     * The listener is set on the instance directly because a callback cannot go into the Bundle;
     * the model and flag go into the arguments instead.
     */
    public static LoginServerConfigFragment newInstance(AccountModel data, boolean from, ConfigListener configListener) {
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        args.putBoolean("from", from);
        LoginServerConfigFragment fragment = new LoginServerConfigFragment();
        fragment.setArguments(args);
        fragment.listener = configListener;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialogStyle);
        // fillServerFields uses accountModel without a null check, so the "data" argument must be
        // present.
        accountModel = CompatUtils.getSerializableCompat(getArguments(), "data", AccountModel.class);
        // Defaults to false when there are no arguments, which means preferences are written on
        // confirm.
        fromLogin = getArguments() != null ? getArguments().getBoolean("from") : false;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Dialog dialog = getDialog();
        // The no-title feature must be requested before the dialog's content is set, and the
        // dialog sets its content only after this view is returned.
        setupDialogWindow(dialog);
        View view = inflater.inflate(R.layout.fragment_login_server_config, null);
        LinearLayout layout = view.findViewById(R.id.login_configure_server_linearlayout);
        // Moves focus to the container so that no edit field starts out focused.
        layout.setFocusable(true);
        layout.requestFocus();
        layout.setFocusableInTouchMode(true);
        layout.requestFocusFromTouch();

        CleanAbleEditText mLocalIp= view.findViewById(R.id.login_local_address_et);
        CleanAbleEditText mLocalPort= view.findViewById(R.id.login_local_port_et);
        CleanAbleEditText mRemoteIp= view.findViewById(R.id.login_remote_address_et);
        CleanAbleEditText mRemotePort= view.findViewById(R.id.login_remote_port_et);
        CheckBox cbSettingCustom = view.findViewById(R.id.custom_setting_cb);
        final RoundCornerButton tvOk = view.findViewById(R.id.ok_tv);
        fillServerFields(dialog, mLocalIp, mLocalPort, mRemoteIp, mRemotePort, cbSettingCustom, tvOk);

        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Null after the system recreates the fragment, and then nothing is reported. Otherwise
        // this runs on every dismissal, including the back key, so the listener gets the model
        // even when confirm never ran.
        if (listener != null) {
            listener.onAccountChanged(accountModel);
        }
    }


    private void fillServerFields(final Dialog dialog, final CleanAbleEditText mLocalIp,
                                  final CleanAbleEditText mLocalPort, final CleanAbleEditText mRemoteIp,
                                  final CleanAbleEditText mRemotePort, final CheckBox cbSettingCustom,
                                  final View tvOk) {
        // Only the exact mode "custom" enables the fields. Any other value, null included, shows
        // them disabled, and the constant-first equals avoids a null dereference.
        if ("custom".equals(accountModel.getLoginMode())) {
            cbSettingCustom.setChecked(true);
            setEditTextsEnabled(mLocalIp, mLocalPort, mRemoteIp, mRemotePort, true);
        } else {
            cbSettingCustom.setChecked(false);
            setEditTextsEnabled(mLocalIp, mLocalPort, mRemoteIp, mRemotePort, false);
        }
        mLocalIp.setText(accountModel.getLocalIP());
        // "-1" marks an unset port, shown as an empty field
        String localPort = TextUtils.isEmpty(accountModel.getLocalPort()) ? "-1" : accountModel.getLocalPort();
        // Worked values: a stored "" becomes "-1" and shows an empty field, "8080" shows as is,
        // and "0" shows as "0" because only values of -1 or less are hidden.
        mLocalPort.setText(Integer.parseInt(localPort) <= -1 ? "" : localPort);
        mRemoteIp.setText(accountModel.getPublicIP());
        String remotePort = TextUtils.isEmpty(accountModel.getPublicPort()) ? "-1" : accountModel.getPublicPort();
        mRemotePort.setText(Integer.parseInt(remotePort) <= -1 ? "" : remotePort);
        bindListeners(dialog, mLocalIp, mLocalPort, mRemoteIp, mRemotePort, cbSettingCustom, tvOk);
    }

    /**
     * Centres the dialog and makes it closable by the back key but not by a touch outside it. A
     * ColorDrawable with no colour is transparent, so the layout draws its own background.
     */
    private void setupDialogWindow(final Dialog dialog) {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.windowAnimations = R.style.BottomDialogAnimation;
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable());
    }

    private void setEditTextsEnabled(CleanAbleEditText mLocalIp,
                                        CleanAbleEditText mLocalPort,
                                        CleanAbleEditText mRemoteIp,
                                        CleanAbleEditText mRemotePort,
                                        boolean enabled) {
        LoginManager.getInstance().setEditTextEnabled(mLocalIp, enabled);
        LoginManager.getInstance().setEditTextEnabled(mLocalPort, enabled);
        LoginManager.getInstance().setEditTextEnabled(mRemoteIp, enabled);
        LoginManager.getInstance().setEditTextEnabled(mRemotePort, enabled);
    }

    /**
     * Falls back to the default on any NumberFormatException. For example, "abc" and "99999999999"
     * (beyond int range) both yield defaultPort, while "-5" parses and is returned as -5.
     */
    private static int parsePort(String portStr, int defaultPort) {
        try {
            return Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            return defaultPort;
        }
    }

    private boolean checkServerInput(String localIp, String localPort, String remoteIp, String remotePort) {
        boolean isLocalError = TextUtils.isEmpty(localIp) || TextUtils.isEmpty(localPort);
        boolean isRemoteError = TextUtils.isEmpty(remoteIp) || TextUtils.isEmpty(remotePort);
        if (isLocalError && isRemoteError) {
            ToastUtils.showBottomToast(R.string.login_tip_server_ip);
            return false;
        }
        return true;
    }

    private void bindListeners(final Dialog dialog,
                                  final CleanAbleEditText mLocalIp,
                                  final CleanAbleEditText mLocalPort,
                                  final CleanAbleEditText mRemoteIp,
                                  final CleanAbleEditText mRemotePort,
                                  final CheckBox cbSettingCustom,
                                  final View tvOk) {
        // The lambdas capture the views passed in here, so these handlers work on the same field
        // instances that fillServerFields filled.
        cbSettingCustom.setOnCheckedChangeListener((btn, isChecked) -> onCustomSettingToggled(mLocalIp, mLocalPort, mRemoteIp, mRemotePort, btn, isChecked));
        tvOk.setOnClickListener((v) -> onConfirmClicked(cbSettingCustom, dialog, mLocalIp, mLocalPort, mRemoteIp, mRemotePort, v));
    }

    private void onCustomSettingToggled(final CleanAbleEditText mLocalIp,
                                        final CleanAbleEditText mLocalPort,
                                        final CleanAbleEditText mRemoteIp,
                                        final CleanAbleEditText mRemotePort,
                                        final CompoundButton btn,
                                        final boolean isChecked) {
        // Keeps the fields' editability in step with the checkbox. The keyboard is hidden only
        // when unchecking, because the fields then become read-only.
        setEditTextsEnabled(mLocalIp, mLocalPort, mRemoteIp, mRemotePort, isChecked);
        if (!isChecked) {
            KeyboardUtils.hideSoftInput(App.getInstance().getAppContext(), mRemotePort);
        }
    }

    private void onConfirmClicked(final CheckBox cbSettingCustom, final Dialog dialog, final CleanAbleEditText mLocalIp,
                                  final CleanAbleEditText mLocalPort, final CleanAbleEditText mRemoteIp,
                                  final CleanAbleEditText mRemotePort, final View v) {
        // With the box unchecked, the fields are not validated or saved. Only the mode changes to
        // "lcs", and the addresses already in the model stay as they were.
        if (cbSettingCustom.isChecked()) {
            // The keyboard is hidden before validation, so it also closes when validation fails
            // and the dialog stays open.
            KeyboardUtils.hideKeyboard(getActivity());
            saveCustomSettings(dialog, mLocalIp, mLocalPort, mRemoteIp, mRemotePort);
        } else {
            if (!fromLogin) {
                PreferenceUtils.putString("login_mode", "lcs");
            }
            accountModel.setLoginMode("lcs");
            dialog.dismiss();
        }
    }

    private void saveCustomSettings(final Dialog dialog, final CleanAbleEditText mLocalIp,
                                    final CleanAbleEditText mLocalPort, final CleanAbleEditText mRemoteIp,
                                    final CleanAbleEditText mRemotePort) {
        // Values are trimmed, so a field holding only spaces counts as empty, both for the default
        // port and for validation.
        String port1Str = mLocalPort.getText().toString().trim();
        String port2Str = mRemotePort.getText().toString().trim();
        String localIp = mLocalIp.getText().toString().trim();
        String remoteIp = mRemoteIp.getText().toString().trim();

        // Empty port fields, and ports too large for an int, fall back to the brand default port.
        // A side with an address but no port is therefore saved with the default port.
        int localPort = BrandConfig.getDefaultPort();
        int remotePort = BrandConfig.getDefaultPort();

        if (!TextUtils.isEmpty(port1Str)) {
            localPort = parsePort(port1Str, localPort);
        }
        if (!TextUtils.isEmpty(port2Str)) {
            remotePort = parsePort(port2Str, remotePort);
        }

        // Validation checks the raw trimmed strings, not the parsed ports, so a non-numeric port
        // such as "abc" passes here and is saved as the default port. On failure, neither the
        // model nor preferences change.
        if (!checkServerInput(localIp, port1Str, remoteIp, port2Str)) {
            return;
        }
        accountModel.setLocalIP(localIp);
        // The int is turned back into a string for the model, while preferences below store the
        // same port as an int.
        accountModel.setLocalPort("" + localPort);
        accountModel.setPublicIP(remoteIp);
        accountModel.setPublicPort("" + remotePort);
        accountModel.setLoginMode("custom");

        // Only opens made without the "from" flag persist the choice. The keys are fixed strings
        // that other code must read with the same spelling.
        if (!fromLogin) {
            PreferenceUtils.putString("localeIp", localIp);
            PreferenceUtils.putInt("localePort", localPort);
            PreferenceUtils.putString("remoteIp", remoteIp);
            PreferenceUtils.putInt("remotePort", remotePort);
            PreferenceUtils.putString("login_mode", "custom");
        }

        // Dismissing triggers onDismiss, which reports the updated model to the listener.
        dialog.dismiss();
    }

    /**
     * Called once per dismissal with the fragment's model, whether or not the user confirmed.
     */
    public interface ConfigListener {
        void onAccountChanged(AccountModel accountModel);
    }

}
