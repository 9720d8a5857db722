/*
 * A settings screen for message notifications, with a master on/off checkbox, a two-choice list
 * for notifications while the web client is online, and a link to the system notification
 * settings. When IM is shown and multi-device is enabled, both values are read from the NIM SDK.
 * If the matching local preference equals the SDK value, it is overwritten with the opposite,
 * because locally these flags are stored as the inverse of the SDK state. Otherwise the values
 * come from ConversationManager. Changes are sent through FeatureCheck.
 */
package com.jaltalin.linkus.business.setting.messagenotification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.daren.ring.R;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.mixpush.MixPushService;
import com.netease.nimlib.sdk.settings.SettingsService;
import com.netease.nimlib.sdk.settings.model.NoDisturbConfig;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.im.ImCache;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.MsgNotifyOptionModel;

import log.Logger;

import java.util.ArrayList;

import me.jessyan.autosize.internal.CancelAdapt;

import app.blur.BrandConfig;
import app.login.ConversationManager;
import msgnotify.FeatureCheck;
import msgnotify.MsgNotifyListener;
import ui.notifyoption.MsgNotifyOptionAdapter;

/**
 * CancelAdapt is the AndroidAutoSize marker that leaves this activity out of automatic screen-size
 * adaptation.
 */
public class SettingMessageNotificationActivity extends ToolBarActivity implements CancelAdapt {
    private TextView soundTextView;
    private CheckBox notifyCheckBox;
    private ListView optionListView;
    private MsgNotifyOptionAdapter optionAdapter;
    /**
     * loadOptions appends to this list without clearing it, so it must fill the list once per
     * findView. It is also the list that option taps change in place.
     */
    private final ArrayList<MsgNotifyOptionModel> optionList = new ArrayList<>();

    public SettingMessageNotificationActivity() {
        super(R.layout.activity_setting_message_notification, R.string.setting_imnotify);
    }

    private void loadOptions() {
        boolean hasWebOnline;
        if (ImCache.isShowIm()
                && App.getInstance().isImMultiEnabled()) {
            // The SDK's multiport-push flag is the inverse of the local web-online notify flag.
            // The preference is rewritten only when the two disagree with that rule, that is, when
            // they are equal.
            hasWebOnline = NIMClient.getService(SettingsService.class).isMultiportPushOpen();
            if (hasWebOnline == ConversationManager.getInstance().isWebOnlineNotifyEnabled()) {
                PreferenceUtils.putBoolean("msg_notify_webonline", !hasWebOnline);
            }

        } else {
            // Without the IM SDK, the local flag is inverted to get the same meaning as the SDK
            // flag.
            hasWebOnline = !ConversationManager.getInstance().isWebOnlineNotifyEnabled();
        }

        // Option "1" is checked when multiport push is on, and option "0" is checked otherwise.
        // Each load produces exactly one checked entry.
        if (hasWebOnline) {
            optionList.add(new MsgNotifyOptionModel("0", false));
            optionList.add(new MsgNotifyOptionModel("1", true));
        } else {
            optionList.add(new MsgNotifyOptionModel("0", true));
            optionList.add(new MsgNotifyOptionModel("1", false));
        }
    }

    private void setupOptionAdapter() {
        optionAdapter = new MsgNotifyOptionAdapter(this, optionList);
        optionListView.setAdapter(optionAdapter);
        optionAdapter.notifyDataSetChanged();
    }

    private void loadNotifyState() {
        boolean checked;
        if (ImCache.isShowIm() && App.getInstance().isImMultiEnabled()) {
            NoDisturbConfig config = NIMClient.getService(MixPushService.class).getPushNoDisturbConfig();
            // A null config is treated as no-disturb being off.
            boolean imOn = config != null && config.isOpen();
            // Same inverse storage as the web-online flag. The preference "msg_notify" is made the
            // opposite of the SDK no-disturb state.
            if (ConversationManager.getInstance().isMsgNotifyEnabled() == imOn) {
                PreferenceUtils.putBoolean("msg_notify", !imOn);
            }
            // For example, if no-disturb is open, imOn is true and the checkbox shows unchecked.
            checked = !imOn;
        } else {
            checked = ConversationManager.getInstance().isMsgNotifyEnabled();
        }
        notifyCheckBox.setChecked(checked);
    }

    private void onOptionSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 turns web-online notify on, matching option "0", which loadOptions checks
        // when multiport push is off.
        FeatureCheck.getInstance().setWebOnlineNotify(position == 0);
        // Leaves exactly one option checked, then hands the same list back to the adapter and
        // redraws it.
        for (int i = 0; i < optionList.size(); i++) {
            optionList.get(i).setChecked(position == i);
        }
        optionAdapter.setModels(optionList);
        optionAdapter.notifyDataSetChanged();
    }

    /**
     * 打开当前界面
     *
     * @param fromActivity 来源界面
     */
    public static void start(Context fromActivity) {
        Intent intent = new Intent(fromActivity, SettingMessageNotificationActivity.class);
        fromActivity.startActivity(intent);
    }

    private void setListener() {
        notifyCheckBox.setOnClickListener(view -> {
            // By the time this click listener runs, the CheckBox has already toggled itself. When
            // offline, the toggle is reversed so the box shows the old state again.
            if (!NetworkUtils.isNetworkConnected(activity)) {
                Logger.info("MessageNotification isNetworkConnected :" + false);
                showToast(R.string.nonetworktip_error);
                notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
                return;
            }
            // The new state is captured so that a failure can put the box back to the opposite
            // value. On success the toggled state stays as it is.
            final boolean checked = notifyCheckBox.isChecked();
            showProgressDialog();
            FeatureCheck.getInstance().setMsgNotify(checked, new MsgNotifyListener() {
                @Override
                public void onFailure() {
                    closeProgressDialog();
                    notifyCheckBox.setChecked(!checked);
                    showToast(R.string.public_failed);
                }

                @Override
                public void onSuccess() {
                    closeProgressDialog();
                }
            });
        });

        soundTextView.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                Intent intent = new Intent();
                // From Android 8.0 on, the package is passed as EXTRA_APP_PACKAGE. Older versions
                // use the same action with "app_package" and "app_uid" extras.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    //8.0及以上版本可以直接获取该应用的通知权限
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else {
                    //8.0以下版本通过app_package和app_uid指定应用
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                }
                // startActivity throws ActivityNotFoundException when no settings screen handles
                // the intent. Catching it keeps the tap from crashing the app.
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        optionListView.setOnItemClickListener(this::onOptionSelected);
    }


    @Override
    public void findView() {
        notifyCheckBox = findViewById(R.id.cb_msg_notification);
        soundTextView = findViewById(R.id.msnotification_tv_msg_sound);
        optionListView = findViewById(R.id.lv_msg_notification);
        TextView messageContent = findViewById(R.id.msnotification_tv_msg_content);
        CardView optionLayout = findViewById(R.id.cv_msg_notification);
        // Under this brand configuration, the web-online tip and option card are hidden. They are
        // still filled in below, so the later steps run the same way either way.
        if (BrandConfig.isSpecialLoginRequired()) {
            messageContent.setVisibility(View.GONE);
            optionLayout.setVisibility(View.GONE);
        }
        // The app name is inserted into the tip's format string.
        messageContent.setText(getString(R.string.setting_imnotify_pclogin_tip, getString(R.string.app_name)));
        // notifyCheckBox must be found before this runs. Also, loadOptions must fill optionList
        // before setupOptionAdapter, and setListener comes last because onOptionSelected uses
        // optionAdapter.
        loadNotifyState();

        loadOptions();
        setupOptionAdapter();
        setListener();
    }
}
