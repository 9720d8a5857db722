/*
 * Settings menu. findView binds the rows, enables or disables the password row by a feature flag,
 * loads the avatar, marks the About row when an update exists and shows the message-notification
 * row only in one case. Every row's click is routed through onClick, which opens the matching
 * screen. onResume reloads the avatar, so a change made on another screen shows on return.
 */
package com.jaltalin.linkus.business.setting;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daren.ring.R;
import com.jaltalin.linkus.business.main.update.AppUpdateHelper;
import com.jaltalin.linkus.business.setting.account.AccountManagerActivity;
import com.jaltalin.linkus.business.setting.messagenotification.SettingMessageNotificationActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.widget.BadgeView;
import com.jaltalin.linkus.widget.AvatarImageView;

import app.holder.FeatureManager;

import app.login.LoginManager;
import app.login.FloatWindowManager;

import msgnotify.FeatureCheck;

import app.directory.ExtensionManager;

import app.support.AppManager;

import log.Logger;

public class SettingActivity extends ToolBarActivity implements View.OnClickListener {

    private TextView audioOptionsTv, advanceOptionsTv, passwordTv, msgNotificationTv;
    private AvatarImageView avatarView;
    private RelativeLayout aboutRl, accountManagerRl;

    public SettingActivity() {
        super(R.layout.activity_setting, R.string.setting_setting);
    }

    private void refreshAvatar() {
        // Loads the avatar from the photo JSON of the logged-in extension.
        String photoJson = AppManager.getExtensionPhotoJson(ExtensionManager.getInstance().getLoginExtension());
        avatarView.loadAvatar(photoJson);
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingActivity.class));
    }

    @Override
    public void findView() {
        audioOptionsTv = findViewById(R.id.setting_AudioOptions_tv);
        advanceOptionsTv = findViewById(R.id.setting_AdvanceOptions_tv);
        passwordTv = findViewById(R.id.setting_password_tv);
        aboutRl = findViewById(R.id.setting_about_rl);
        msgNotificationTv = findViewById(R.id.setting_msg_notification_tv);
        accountManagerRl = findViewById(R.id.setting_account_manager_rl);
        avatarView = findViewById(R.id.iv_photo);

        // A disabled TextView receives no clicks, so when the flag is off the password branch in
        // onClick is never reached and the arrow is removed.
        if (FeatureManager.getInstance().isEnabled(16)) {
            passwordTv.setEnabled(true);
            passwordTv.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
        } else {
            passwordTv.setEnabled(false);
            passwordTv.setCompoundDrawablesRelative(null, null, null, null);
        }
        refreshAvatar();
        updateAboutBadge();
        updateMsgNotificationVisibility();
        setListener();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id. An id not listed here does nothing.
        if (v.getId() == R.id.setting_account_manager_rl) {
            AccountManagerActivity.start(activity);
        } else if (v.getId() == R.id.setting_AudioOptions_tv) {
            startActivity(new Intent(activity, SettingAudioOptionsActivity.class));
        } else if (v.getId() == R.id.setting_AdvanceOptions_tv) {
            startActivity(new Intent(activity, SettingAdvanceOptionsActivity.class));
        } else if (v.getId() == R.id.setting_msg_notification_tv) {
            SettingMessageNotificationActivity.start(activity);
        } else if (v.getId() == R.id.setting_password_tv) {
            // While the float window is shown, the password screen is not opened. A centered toast
            // explains why and the event is logged.
            if (FloatWindowManager.getInstance().isFloatWindowShown()){
                ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
                Logger.log("悬浮窗不支持该操作");
                return;
            }
            startActivity(new Intent(activity, SettingPasswordActivity.class));
        } else if (v.getId() == R.id.setting_about_rl) {
            startActivity(new Intent(activity, AboutActivity.class));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAvatar();
    }

    public void setListener() {
        accountManagerRl.setOnClickListener(this);
        audioOptionsTv.setOnClickListener(this);
        advanceOptionsTv.setOnClickListener(this);
        passwordTv.setOnClickListener(this);
        aboutRl.setOnClickListener(this);
        msgNotificationTv.setOnClickListener(this);
    }

    private void updateMsgNotificationVisibility() {
        // Shown only when the feature check is enabled and privacy has not been accepted. Every
        // other combination hides the row.
        if (FeatureCheck.getInstance().isEnabled() && !LoginManager.getInstance().isPrivacyAccepted()) {
            msgNotificationTv.setVisibility(View.VISIBLE);
        } else {
            msgNotificationTv.setVisibility(View.GONE);
        }
    }

    private void updateAboutBadge() {
        BadgeView aboutBv = findViewById(R.id.setting_about_new);
        boolean hasUpdate = AppUpdateHelper.hasUpdate(this);
        // The dot is set only once, in findView, and is not refreshed on resume.
        aboutBv.showDotView(hasUpdate);
    }
}
