/*
 * Changes the login password, either from settings, where the old password is required, or as a
 * forced change after login, where fromType is 409, the old-password views are hidden, back is
 * blocked and an empty old password is sent. findView reads the mode and the strong-password flags
 * from the login result, shows a matching tip and wires Save. The save listener checks network and
 * hasPermission(16), runs checkInput, then calls AppSdk.modifyPasswordBlock in the background and
 * maps error codes to dialogs. Validation is a chain, checkInput then checkNewPassword then
 * checkPasswordLength then checkConfirmPassword, each showing one error dialog and stopping at the
 * first failure.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.daren.ring.R;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.GdPrActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.widget.ErrorEditText;
import com.jaltalin.linkus.model.LoginResultModel;

import app.blur.BrandConfig;
import app.holder.FeatureManager;
import app.login.LoginManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.EventBus;

import event.ImStatusUpdateEvent;

/**
 * SettingPasswordActivity 用于密码修改
 */
public class SettingPasswordActivity extends ToolBarActivity {
    private ErrorEditText oldPasswordEt = null;
    private ErrorEditText newPasswordEt = null;
    private ErrorEditText confirmPasswordEt = null;
    private TextView currentPasswordLabel = null;
    private View currentPasswordLine = null;
    /**
     * 409 selects the forced-change mode opened through start; 0, when the extra is absent, is the
     * normal settings mode.
     */
    private int fromType;
    private String oldPassword = null;
    private String newPassword = null;
    private String confirmPassword;
    /**
     * Raw flag from the login result or from a sticky status event; only the case-insensitive
     * value "yes" counts as strong.
     */
    private String strongPwdLevel;
    // 是否需要强密码
    private boolean strongPasswordRequired = false;
    /**
     * Changes only which tip and 412 message are shown, not the length checks.
     */
    private boolean isInitialPassword = false;
    private final View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                showToast(R.string.nonetworktip_error);
                return;
            }
            if (!FeatureManager.getInstance().hasPermission(16)) {
                showToast(R.string.login_forgetpassword_error_ras);
                return;
            }
            if (checkInput()) {
                showProgressDialog(R.string.public_saving);
                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected Integer doInBackground(Void... voids) {
                        // In forced mode an empty old password is sent, since the old field is
                        // hidden and never checked.
                        if (fromType == 409) {
                            return AppSdk.modifyPasswordBlock("", newPassword);
                        } else {
                            return AppSdk.modifyPasswordBlock(oldPassword, newPassword);
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer resultCode) {
                        closeProgressDialog();
                        switch (resultCode) {
                            case 0:
                                break;
                            case 401:
                                // old pwd is wrong
                                showError(getString(R.string.setting_password_old1));
                                break;
                            case 405:
                                // must diff from current
                                showError(getString(R.string.setting_new_old_same));
                                break;
                            case 406:
                                showError(getString(R.string.setting_new_intial_same));
                                break;
                            case 412:
                                // 412 picks its message in the same order as the tip in findView:
                                // initial password first, then the strong level;
                                // strongPasswordRequired is not read here.
                                if (isInitialPassword) {
                                    showError(getString(R.string.setting_password_tip3));
                                } else if ("yes".equalsIgnoreCase(strongPwdLevel)) {
                                    showError(getString(R.string.setting_password_new1));
                                } else {
                                    showError(getString(R.string.setting_password_new2));
                                }
                                break;
                            case 413:
                                showError(getString(R.string.settings_password_password_tip3));
                                break;
                            default:
                                showError(getString(R.string.setting_password_change_failed));
                                break;
                        }
                    }
                }.executeParallel();
            }
        }
    };

    public SettingPasswordActivity() {
        super(R.layout.activity_setting_password, R.string.setting_password_management);
    }

    /**
     * Reads and trims all three fields into the members the later checks use, so it must run
     * before any of them; in normal mode an empty old password stops validation with its own
     * message.
     */
    private boolean checkInput() {
        boolean valid = false;

        oldPassword = oldPasswordEt.getText().toString().trim();
        newPassword = newPasswordEt.getText().toString().trim();
        confirmPassword = confirmPasswordEt.getText().toString().trim();

        // forced change after login: no old password is asked
        if (fromType == 409) {
            return checkNewPassword();
        }
        if (!TextUtils.isEmpty(oldPassword)) {
            valid = checkNewPassword();
        }
        else  {
            showError(getString(R.string.setting_tip_old_empty));
        }
        return valid;
    }

    private boolean checkNewPassword() {
        if (TextUtils.isEmpty(newPassword)) {
            showError(getString(R.string.setting_tip_new_empty));
            return false;
        }

        // Minimum length is 10 when either strong flag is set, otherwise 6; e.g. an 8-character
        // password passes the 6 rule but fails the 10 rule, with the limit message formatted with
        // 10.
        if (strongPasswordRequired || "yes".equalsIgnoreCase(strongPwdLevel)) {
            return checkPasswordLength(10);
        } else {
            return checkPasswordLength(6);
        }
    }

    /**
     * Runs only after the length checks pass, testing in order: empty confirmation, new equal to
     * old, then new different from confirmation.
     */
    private boolean checkConfirmPassword() {
        if (TextUtils.isEmpty(confirmPassword)) {
            showError(getString(R.string.setting_confirm_empty));
            return false;
        }
        if (oldPassword.equals(newPassword)) {
            showError(getString(R.string.setting_new_old_same));
            return false;
        }

        if (!newPassword.equals(confirmPassword)) {
            showError(getString(R.string.setting_password_confirm));
            return false;
        }

        return true;
    }

    @NonNull
    private static Intent createGdPrIntent(Activity activity, LoginResultModel data) {
        Intent intent = new Intent(activity, GdPrActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("IS409", true);
        intent.putExtra("data", data);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Valid length runs from the minimum up to 63; 64 or more is rejected. With a minimum of 10
     * the regex is skipped and the confirmation checks follow directly; with 6,
     * RegexUtils.isValidPassword must also pass, and the messages below are reached only when it
     * rejects.
     */
    private boolean checkPasswordLength(int passwordLength) {
        if (newPassword.length() < passwordLength) {
            String text = getString(R.string.setting_password_limit1, passwordLength);
            showError(text);
            return false;
        } else if (newPassword.length() >= 64) {
            showError(getString(R.string.setting_password_limit12));
            return false;
        } else if (passwordLength == 10 || RegexUtils.isValidPassword(newPassword, passwordLength)) {
            return checkConfirmPassword();
        }
        if (strongPasswordRequired) {
            showError(getString(R.string.settings_password_password_tip3));
        } else if (passwordLength == 6) {
            showError(getString(R.string.setting_password_new2));
        } else {
            showError(getString(R.string.setting_password_new1));
        }

        return false;
    }

    private void onCancel(View view) {
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    @NonNull
    private static Intent createPasswordIntent(Activity activity, LoginResultModel data) {
        Intent intent;
        intent = new Intent(activity, SettingPasswordActivity.class);
        intent.putExtra("from", 409);
        intent.putExtra("data", data);
        return intent;
    }

    /**
     * Shows or hides the three old-password views together and moves focus to the first visible
     * input; either way the soft keyboard is asked to stay visible.
     */
    private void setInputVisibility(int visibility) {
        currentPasswordLabel.setVisibility(visibility);
        oldPasswordEt.setVisibility(visibility);
        currentPasswordLine.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            oldPasswordEt.setFocusable(true);
            oldPasswordEt.setFocusableInTouchMode(true);
            oldPasswordEt.requestFocus();
        } else {
            newPasswordEt.setFocusable(true);
            newPasswordEt.setFocusableInTouchMode(true);
            newPasswordEt.requestFocus();
        }
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    private void showError(String message) {
        // The background result can arrive after the screen is finishing or destroyed, so no
        // dialog is built then.
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this)
                    .setTitle(EditTextHelper.getColoredText(this, R.string.public_tip, R.color.text_title))
                    .setMessage(message)
                    .setPositiveButton(R.string.public_ok, (dialog, which) -> dismissDialog(dialog, which))
                    .create()
                    .show();
        }
    }

    public static void start(Activity activity, LoginResultModel data) {
        // 记录登录类型
        PreferenceUtils.putString(activity, "login_passwd", "password");
        boolean canShowGDPR = LoginManager.getInstance().isPrivacyPolicyAgreed(data.getShowPrivacyPolicy());
        if (BrandConfig.isLoginAllowed(data) && canShowGDPR) {
            activity.startActivities(new Intent[] {
                    createPasswordIntent(activity, data),
                    createGdPrIntent(activity, data)
            });
        } else {
            activity.startActivity(createPasswordIntent(activity, data));
        }
        activity.finish();
    }


    @Override
    public void findView() {
        // EventBus throws on a duplicate registration, hence the check; registering also delivers
        // any pending sticky ImStatusUpdateEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        StringBuilder tips = new StringBuilder();

        // Marks the app as changing the password until onDestroy clears the flag.
        App.getInstance().setChangingPassword(true);
        currentPasswordLabel = findViewById(R.id.setting_current_password);
        currentPasswordLine = findViewById(R.id.setting_current_line);
        oldPasswordEt = findViewById(R.id.setting_current_password_et);
        newPasswordEt = findViewById(R.id.setting_new_password_et);
        confirmPasswordEt = findViewById(R.id.setting_confirm_password_et);
        TextView pwdTipTextView = findViewById(R.id.tv_pwd_tip);

        Intent intent = getIntent();
        LoginResultModel data;
        fromType = intent.getIntExtra("from", 0);

        // forced change after login
        if (fromType == 409) {
            data = CompatUtils.getSerializableExtraCompat(intent, "data", LoginResultModel.class);
            setInputVisibility(View.GONE);
            setActionBarTitle(R.string.setting_password_change);
            showBack(false);
            tips.append(getString(R.string.login_tip_changepassword));
        } else {
            // Normal mode takes the login result from LoginManager instead of the intent.
            data = LoginManager.getInstance().getLoginResultModel();
            setInputVisibility(View.VISIBLE);
            setLeftTv(R.string.public_cancel, this::onCancel);
        }

        // Without a login result the flags keep their defaults, so the 6-character rule applies
        // unless a sticky event already set strongPwdLevel.
        if (null != data) {
            // Overwrites any value a sticky event delivered during the registration above.
            strongPwdLevel = data.getStrongPwd();
            strongPasswordRequired = LoginManager.getInstance().isStrongPasswordRequired(data);
            isInitialPassword = LoginManager.getInstance().isInitialPassword(data);
        }

        // Tip order is initial password, then strongPasswordRequired, then strong level "yes",
        // else the default tip; in forced mode it follows the forced-change notice.
        if (isInitialPassword) {
            tips.append(getString(R.string.setting_password_tip3));
        } else if (strongPasswordRequired) {
            tips.append(getString(R.string.settings_password_password_tip3));
        } else if ("yes".equalsIgnoreCase(strongPwdLevel)) {
            tips.append(getString(R.string.setting_password_tip1));
        } else {
            tips.append(getString(R.string.setting_password_tip2));
        }

        pwdTipTextView.setText(tips.toString());
        setRightTv(R.string.public_save, saveClickListener);

        EditTextHelper.setInputFilter(oldPasswordEt, 63, null, true);
        // Each field is capped at 63 characters, matching the rejection at 64; the new and
        // confirmation fields get the password pattern only when strong passwords are not
        // required.
        EditTextHelper.setInputFilter(newPasswordEt, 63, strongPasswordRequired ? null : RegexUtils.getPasswordPattern(), true);
        EditTextHelper.setInputFilter(confirmPasswordEt, 63, !strongPasswordRequired ? RegexUtils.getPasswordPattern() : null, true);
        EditTextHelper.setupPasswordField(newPasswordEt);
        EditTextHelper.setupPasswordField(confirmPasswordEt);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void handleImStatusChanged(ImStatusUpdateEvent event) {
        strongPwdLevel = event.getStrongPwd();
        // Removes the consumed sticky event so a later registration does not receive it again.
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (fromType != 409) { // back is blocked during the forced change
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration and the changing-password flag set in findView.
        EventBus.getDefault().unregister(this);
        App.getInstance().setChangingPassword(false);
    }
}
