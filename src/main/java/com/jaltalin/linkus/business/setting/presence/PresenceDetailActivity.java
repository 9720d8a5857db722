/*
 * Edits the settings of one P-series presence status, received as a serialized
 * PSeriesPresenceModel under the "data" extra. Sub-settings (information, ring timeout, internal
 * and external calls, ring strategy, dynamic agent) open other screens through settingLauncher
 * with the same model. Their OK results replace presenceModel and store it in PresenceManager, and
 * onResume redraws from it via refreshViews. The ring-mobile and push-notify checkboxes post a
 * single-entry presence_list to AppSdk in the background and roll the checkbox back on failure.
 * Back navigation returns the possibly edited model as RESULT_OK.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.business.user.UserPropertySettingActivity;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.ResultModel;

import app.directory.ExtensionManager;
import app.holder.FeatureManager;
import log.Logger;
import app.login.PresenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PresenceDetailActivity extends ToolBarActivity {
    private TextView presenceInfoView;
    private TextView ringTimeoutView;
    private CheckBox ringMobileBox;
    private TextView agentView;
    private CheckBox pushNotifyBox;
    private LinearLayout presenceInfoLayout;
    private RelativeLayout mobileLayout;
    private TextView mobileView;
    private TextView internalCallsView;
    private TextView externalCallsView;
    private TextView ringStrategyView;
    /**
     * The single source for what the screen shows. It is replaced by sub-screen results, changed
     * by successful toggles, and returned from onBackPressed.
     */
    private PSeriesPresenceModel presenceModel;
    /**
     * Holds the checkbox state after the user's click. Failure paths restore the opposite value,
     * and success stores it into the model as 1 or 0.
     */
    private boolean ringMobileChecked;
    private boolean pushNotifyChecked;
    /**
     * Shared by every sub-setting screen that edits presenceModel; all of their results go through
     * onPresenceInfoResult.
     */
    private ActivityResultLauncher<Intent> settingLauncher;
    private ActivityResultLauncher<Intent> mobileLauncher;
    /**
     * Remember the feature flag last applied to each row group. Because they start true, the first
     * refreshViews only touches a group's views when its flag reports disabled; later calls touch
     * them only when a flag changes.
     */
    private boolean lastPresenceEnabled = true;
    private boolean lastCallsEnabled = true;
    private boolean lastStrategyEnabled = true;
    private boolean lastRingTimeoutEnabled = true;
    private boolean lastMobileEnabled = true;

    public PresenceDetailActivity() {
        super(R.layout.activity_presence_detail, R.string.presence_available);
    }

    /**
     * Sends a JSON object holding the extension id and a presence_list with one entry:
     * client_push_notify (1 when checked, else 0) and this model's status. Unlike
     * updateRingMobile, no progress dialog is shown.
     */
    private void updatePushNotify() {
        int pushNotify = pushNotifyChecked ? 1 : 0;
        Map<Object, Object> map = new HashMap<>();
        map.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        List<Map<Object, Object>> statusMap = new ArrayList<>();
        Map<Object, Object> presence = new HashMap<>();
        presence.put("client_push_notify", pushNotify);
        presence.put("status", presenceModel.getStatus());
        statusMap.add(presence);
        map.put("presence_list", statusMap);
        String params = JSON.toJSONString(map);
        Logger.info("提交手机推送设置数据=%s", params);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(params);
                return resultModel != null ? resultModel.getCode() : 1;
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                // On failure the checkbox is flipped back and the model stays unchanged. On
                // success the model is updated, stored in PresenceManager and redrawn, so the
                // checkbox is re-derived from the model.
                if (responseCode != 0) {
                    showToast(R.string.public_failed);
                    pushNotifyBox.setChecked(!pushNotifyChecked);
                } else {
                    presenceModel.setClient_push_notify(pushNotify);
                    PresenceManager.getInstance().updateSeriesPresence(presenceModel);
                    refreshViews();
                }
            }
        }.executeParallel();
    }

    /**
     * Same request shape as updatePushNotify but with enb_ring_mobile. The saving dialog opens in
     * onPreExecute and closes on completion or cancellation.
     */
    private void updateRingMobile() {
        int ringMobile = ringMobileChecked ? 1 : 0;
        Map<Object, Object> map = new HashMap<>();
        map.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        List<Map<Object, Object>> presenceList = new ArrayList<>();
        Map<Object, Object> presence = new HashMap<>();
        presence.put("enb_ring_mobile", ringMobile);
        presence.put("status", presenceModel.getStatus());
        presenceList.add(presence);
        map.put("presence_list", presenceList);
        String params = JSON.toJSONString(map);
        Logger.info("提交手机同振数据=%s", params);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(params);
                return resultModel != null ? resultModel.getCode() : 1;
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                closeProgressDialog();
                if (responseCode != 0) {
                    showToast(R.string.public_failed);
                    ringMobileBox.setChecked(!ringMobileChecked);
                    // The mobile row is reverted along with the checkbox. For example, a failed
                    // turn-on (checked true) unchecks the box and hides the row again.
                    mobileLayout.setVisibility(!ringMobileChecked ? View.VISIBLE : View.GONE);
                } else {
                    presenceModel.setEnb_ring_mobile(ringMobile);
                    PresenceManager.getInstance().updateSeriesPresence(presenceModel);
                    refreshViews();
                }
            }
        }.executeParallel();
    }

    /**
     * Maps the dynamic agent action to a label. Calling equals on the constants lets a null or
     * unknown action fall through to the no-action label.
     */
    private String getAgentActionLabel() {
        String action = presenceModel.getDynamic_agent_action();
        if ("login".equals(action)) {
            return getString(R.string.presence_agent_action_login);
        } else if ("logout".equals(action)) {
            return getString(R.string.presence_agent_action_logout);
        } else if ("pause".equals(action)) {
            return getString(R.string.presence_agent_action_pause);
        }
        return getString(R.string.presence_agent_action_no_action);
    }

    /**
     * A null or empty mobile number shows the unset text. This is called from refreshViews and
     * again after the mobile editor returns OK.
     */
    private void refreshMobile() {
        ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
        String mobile = extensionModel.getMobile();
        if (TextUtils.isEmpty(mobile)) {
            mobileView.setText(R.string.public_unset);
        } else {
            mobileView.setText(mobile);
        }
    }

    private void registerResultLaunchers() {
        settingLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onPresenceInfoResult);
        mobileLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onMobileResult);
    }

    /**
     * Any unmatched status keeps the title given in the constructor, and the value "launch" gets
     * the lunch-break title. do_not_disturb also hides the ring strategy, ring timeout and
     * ring-mobile rows; this runs once from findView and nothing shows them again.
     */
    private void updateTitleByStatus() {
        String status = presenceModel.getStatus();

        switch (status) {
            case "away":
                setActionBarTitle(R.string.presence_away);
                break;
            case "launch":
                setActionBarTitle(R.string.presence_lunch_break);
                break;
            case "business_trip":
                setActionBarTitle(R.string.presence_business_trip);
                break;
            case "off_work":
                setActionBarTitle(R.string.settings_presence_off_work);
                break;
            case "do_not_disturb":
                setActionBarTitle(R.string.presence_dnd);
                findViewById(R.id.llRingStrategy).setVisibility(View.GONE);
                findViewById(R.id.llRingTimeout).setVisibility(View.GONE);
                findViewById(R.id.tlRingMobile).setVisibility(View.GONE);
                break;
            case "available":
                setActionBarTitle(R.string.presence_available);
                break;
            default:
                break;
        }
    }

    private void onMobileResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            refreshMobile();
        }
    }

    /**
     * Every settingLauncher screen is expected to return the updated model under "data". Views are
     * not redrawn here; onResume's refreshViews redraws them when this screen comes back to the
     * foreground.
     */
    private void onPresenceInfoResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            presenceModel = CompatUtils.getSerializableExtraCompat(result.getData(), "data",
                    PSeriesPresenceModel.class);
            PresenceManager.getInstance().updateSeriesPresence(presenceModel);
        }
    }

    private void onRingStrategyClick(View view) {
        Intent intent = new Intent(activity, RingStrategyPSeriesActivity.class);
        intent.putExtra("data", presenceModel);
        settingLauncher.launch(intent);
    }

    private void onDynamicAgentClick(View view) {
        Intent intent = new Intent(activity, PresenceDynamicAgentActivity.class);
        intent.putExtra("data", presenceModel);
        settingLauncher.launch(intent);
    }

    /**
     * By the time onClick runs, the checkbox has already toggled, so isChecked is the new value.
     * When offline, the box is reverted before the visibility change, so the mobile row keeps its
     * old state.
     */
    private void onRingMobileToggle(View view) {
        ringMobileChecked = ringMobileBox.isChecked();
        // 无网络，恢复点击前的状态
        if (!isNetworkConnected()) {
            showToast(R.string.public_failed);
            ringMobileBox.setChecked(!ringMobileChecked);
            return;
        }
        // The mobile row is shown or hidden at once, before the server replies; updateRingMobile
        // reverts it if the request fails.
        mobileLayout.setVisibility(ringMobileChecked ? View.VISIBLE : View.GONE);
        updateRingMobile();
    }

    private void onPushNotifyToggle(View view) {
        pushNotifyChecked = pushNotifyBox.isChecked();
        // 无网络，恢复点击前的状态
        if (!isNetworkConnected()) {
            showToast(R.string.public_failed);
            pushNotifyBox.setChecked(!pushNotifyChecked);
            return;
        }
        updatePushNotify();
    }

    /**
     * Redraws every row from presenceModel and the FeatureManager flags. In each group, the
     * assignment inside the inner if both records the new flag and picks the branch. Enabled rows
     * get the right-arrow drawable and disabled rows lose all compound drawables. Flag 12 covers
     * the options block, ring-mobile, mobile, push-notify and agent rows together.
     */
    private void refreshViews() {
        String information = presenceModel.getInformation();
        if (lastPresenceEnabled != FeatureManager.getInstance().isEnabled(9)) {
            if (lastPresenceEnabled = FeatureManager.getInstance().isEnabled(9)) {
                presenceInfoLayout.setEnabled(true);
                presenceInfoView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                presenceInfoLayout.setEnabled(false);
                presenceInfoView.setCompoundDrawables(null, null, null, null);
            }
        }
        // Empty or null information shows the unset text in place of a blank line.
        if (!TextUtils.isEmpty(information)) {
            presenceInfoView.setText(information);
        } else {
            presenceInfoView.setText(R.string.public_unset);
        }
        if (lastCallsEnabled != FeatureManager.getInstance().isEnabled(10)) {
            if (lastCallsEnabled = FeatureManager.getInstance().isEnabled(10)) {
                internalCallsView.setEnabled(true);
                externalCallsView.setEnabled(true);
                internalCallsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
                externalCallsView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                internalCallsView.setEnabled(false);
                externalCallsView.setEnabled(false);
                internalCallsView.setCompoundDrawables(null, null, null, null);
                externalCallsView.setCompoundDrawables(null, null, null, null);
            }
        }
        if (lastStrategyEnabled != FeatureManager.getInstance().isEnabled(11)) {
            if (lastStrategyEnabled = FeatureManager.getInstance().isEnabled(11)) {
                ringStrategyView.setEnabled(true);
                ringStrategyView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                ringStrategyView.setEnabled(false);
                ringStrategyView.setCompoundDrawables(null, null, null, null);
            }
        }
        if (lastRingTimeoutEnabled != FeatureManager.getInstance().isEnabled(13)) {
            if (lastRingTimeoutEnabled = FeatureManager.getInstance().isEnabled(13)) {
                findViewById(R.id.rlRingTimeout).setEnabled(true);
                ringTimeoutView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                findViewById(R.id.rlRingTimeout).setEnabled(false);
                ringTimeoutView.setCompoundDrawables(null, null, null, null);
            }
        }
        int ringTimeout = presenceModel.getRing_timeout();
        // Example: a ring_timeout of 30 is shown as "30s".
        ringTimeoutView.setText(String.format(Locale.getDefault(), "%ds", ringTimeout));
        if (lastMobileEnabled != FeatureManager.getInstance().isEnabled(12)) {
            if (lastMobileEnabled = FeatureManager.getInstance().isEnabled(12)) {
                findViewById(R.id.llOptions).setEnabled(true);
                ringMobileBox.setEnabled(true);
                ringMobileBox.setAlpha(1.0f);
                mobileView.setEnabled(true);
                mobileView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
                pushNotifyBox.setEnabled(true);
                pushNotifyBox.setAlpha(1.0f);
                findViewById(R.id.rlAgent).setEnabled(true);
                agentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
            } else {
                findViewById(R.id.llOptions).setEnabled(false);
                ringMobileBox.setEnabled(false);
                ringMobileBox.setAlpha(0.5f);
                mobileView.setEnabled(false);
                mobileView.setCompoundDrawables(null, null, null, null);
                pushNotifyBox.setEnabled(false);
                pushNotifyBox.setAlpha(0.5f);
                findViewById(R.id.rlAgent).setEnabled(false);
                agentView.setCompoundDrawables(null, null, null, null);
            }
        }
        // Only the value 1 counts as on; any other value unchecks the box and hides the mobile
        // row, which overrides any earlier change made before the server replied.
        int enbRingMobile = presenceModel.getEnb_ring_mobile();
        ringMobileBox.setChecked(enbRingMobile == 1);
        mobileLayout.setVisibility(enbRingMobile == 1 ? View.VISIBLE : View.GONE);
        refreshMobile();
        // Push notify follows the same rule: 1 checks the box and anything else unchecks it.
        int clientPushNotify = presenceModel.getClient_push_notify();
        pushNotifyBox.setChecked(clientPushNotify == 1);
        agentView.setText(getAgentActionLabel());
    }

    /**
     * Reads the model the caller put under "data" and logs it as JSON for debugging.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        presenceModel = CompatUtils.getSerializableExtraCompat(intent, "data",
                PSeriesPresenceModel.class);
        Logger.debug("presenceModel ==" + JSON.toJSON(presenceModel));
    }

    /**
     * getIntentData must run first because updateTitleByStatus reads the model, and views must be
     * bound before setListener attaches listeners. The first full draw comes from onResume, not
     * from here.
     */
    @Override
    public void findView() {
        getIntentData();
        presenceInfoView = findViewById(R.id.tvPresenceInfo);
        presenceInfoLayout = findViewById(R.id.ll_presence_info);
        ringTimeoutView = findViewById(R.id.tv_ring_timeout);
        ringMobileBox = findViewById(R.id.cb_ring_mobile);
        pushNotifyBox = findViewById(R.id.cb_push_notification);
        agentView = findViewById(R.id.tv_agent);
        mobileLayout = findViewById(R.id.rl_mobile);
        mobileView = findViewById(R.id.tv_mobile);
        internalCallsView = findViewById(R.id.tv_internal_calls);
        externalCallsView = findViewById(R.id.tv_external_calls);
        ringStrategyView = findViewById(R.id.tv_ring_strategy_setting);
        updateTitleByStatus();
        setListener();
        registerResultLaunchers();
    }

    /**
     * Always answers RESULT_OK with the current model, so PresenceActivity's onDetailResult
     * reloads its list even when nothing was edited.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("data", presenceModel);
        setResult(RESULT_OK, data);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshViews();
    }

    public void setListener() {
        presenceInfoLayout.setOnClickListener(view -> {
            Intent intent = new Intent(activity, PresenceInfoActivity.class);
            intent.putExtra("data", presenceModel);
            settingLauncher.launch(intent);
        });

        findViewById(R.id.rlRingTimeout).setOnClickListener(view -> {
            Intent intent = new Intent(activity, RingTimeoutActivity.class);
            intent.putExtra("data", presenceModel);
            settingLauncher.launch(intent);
        });

        // Internal and external calls open the same overview screen; the boolean "category" extra
        // (true for internal, false for external) tells it which one to edit.
        internalCallsView.setOnClickListener(view -> {
            Intent intent = new Intent(activity, PresenceOverviewPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category", true);
            settingLauncher.launch(intent);
        });
        externalCallsView.setOnClickListener(view -> {
            Intent intent = new Intent(activity, PresenceOverviewPSeriesActivity.class);
            intent.putExtra("data", presenceModel);
            intent.putExtra("category", false);
            settingLauncher.launch(intent);
        });
        ringStrategyView.setOnClickListener(this::onRingStrategyClick);
        findViewById(R.id.rlAgent).setOnClickListener(this::onDynamicAgentClick);

        ringMobileBox.setOnClickListener(this::onRingMobileToggle);
        // Edits the login extension's mobile number rather than the presence model; its OK result
        // only triggers refreshMobile.
        mobileView.setOnClickListener(view -> {
            ExtensionModel extensionModel = ExtensionManager.getInstance().getLoginExtension();
            Intent intent = new Intent(activity, UserPropertySettingActivity.class);
            intent.putExtra("data", extensionModel);
            intent.putExtra("type", "mobile");
            mobileLauncher.launch(intent);
        });
        pushNotifyBox.setOnClickListener(this::onPushNotifyToggle);
    }

}
