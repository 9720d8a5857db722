/*
 * Builds the advanced settings screen, where the user clears cached files, toggles background
 * keep-alive, native call linking, IP defense, call waiting, auto-answer and all-busy mode, and
 * opens the ring-timeout, outbound-prefix and auto-switch pages. findView looks up the views and
 * fills each control from preferences, managers or the SDK. It picks visibility by OS version,
 * brand edition and server capability, then attaches listeners, registers with EventBus and
 * registers the ring-timeout result launcher. Checkbox handlers write changes to preferences and
 * the SDK. Call linking and all-busy go through dialogs or background tasks and put the checkbox
 * back on cancel, denial or a failed request.
 */
package com.jaltalin.linkus.business.setting;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jaltalin.linkus.App;
import com.jaltalin.linkus.business.setting.presence.RingTimeoutActivity;
import com.jaltalin.linkus.callkit.CallKitManager;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.FileUtils2;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.StringUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener;
import com.jaltalin.linkus.model.LoginResultModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.utils.service.ForegroundService;

import app.blur.BrandConfig;
import org.greenrobot.eventbus.EventBus;
import app.config.general.GeneralConfigManager;
import app.db.AppDatabase;
import app.directory.ExtensionManager;
import event.PresenceChangedEvent;
import app.holder.FeatureManager;
import log.Logger;
import app.login.LoginManager;
import app.login.PermissionManager;
import app.login.PresenceManager;
import app.login.SettingManager;
import permission.PermissionRequester;
import app.support.AppEnvironment;
import app.support.AppManager;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Advanced settings.
 */
public class SettingAdvanceOptionsActivity extends ToolBarActivity {

    /**
     * Shows the clear-cache label with the summed size of four app directories; written by
     * findView and again after clearing.
     */
    private TextView cacheTextView;
    private TextView backgroundPermissionTextView;
    private CheckBox backgroundModeCheckBox;
    private CheckBox callKitCheckBox;
    private CheckBox ipDefenseCheckBox;
    private RelativeLayout ringOutLayout;
    private TextView ringOutTextView;
    /**
     * Last value handed to SettingManager.setCallWaiting, either "enable" or "disable"; set only
     * by the call-waiting click listener.
     */
    private String callWaitingMode;
    /**
     * Stays -1 until refreshRingTimeout stores a value; openRingTimeout passes it to the child
     * page as the "number" extra.
     */
    private int ringTimeout = -1;
    private CheckBox callWaitingCheckBox;

    private CheckBox allBusyCheckBox;
    /**
     * Set to true when isSupportedServer returns true; the ring-out row is then hidden and
     * refreshRingTimeout returns without doing anything.
     */
    private boolean ringOutHidden;
    private ActivityResultLauncher<Intent> ringTimeoutLauncher;
    private TextView autoSwitchTextView;

    public SettingAdvanceOptionsActivity() {
        // Hands the layout and toolbar title to the base activity, which inflates the layout
        // before findView looks up views in it.
        super(R.layout.activity_advance_options, R.string.setting_advance);
    }

    /**
     * Displays the cache cleanup confirmation dialog.
     */
    private void clearCache() {
        // Only the positive button gets a handler; onClearCacheConfirmed does the deletion and
        // dismisses the dialog itself.
        DialogUtils.showConfirmDialog(this, 0, R.string.setting_clear_cache,
                R.string.public_ok, R.string.call_cancel,
                (dialog, which) -> onClearCacheConfirmed(dialog, which),
                null, true);
    }

    /**
     * Builds the PBX API request payload used to enable or disable all-busy mode.
     *
     * @param enabled {@code 1} to enable all-busy mode, {@code 0} to disable it.
     * @return JSON payload for updating the personal all-busy setting.
     */
    @NonNull
    private String buildAllBusyParams(int enabled) {
        // For extension id 1001 and enabled 1 this yields {"id":1001,"enb_all_busy_mode":1}, which
        // the all-busy click task sends to the PBX.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        jsonObject.put("enb_all_busy_mode", enabled);
        return jsonObject.toJSONString();
    }

    /**
     * Synchronizes the checkbox state with the current presence data.
     */
    private void syncAllBusyCheckBox() {
        // Without a P API version nothing is fetched and the checkbox keeps its current state.
        if (!LoginManager.getInstance().hasPApiVersion()) {
            return;
        }
        PSeriesUserInfo currentUserInfo = PresenceManager.getInstance().getCurrentUserInfo();
        if (currentUserInfo == null) {
            // With no cached presence data, the refresh runs off the main thread behind a progress
            // dialog, and the data is read again afterwards.
            new BackgroundTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog(R.string.public_loading);
                }

                @Override
                protected Void doInBackground(Void... params) {
                    PresenceManager.getInstance().refresh();
                    return null;
                }

                @Override
                protected void onPostExecute(Void unused) {
                    super.onPostExecute(unused);
                    closeProgressDialogDelay();
                    PSeriesUserInfo userInfo = PresenceManager.getInstance().getCurrentUserInfo();
                    // The refresh can still leave no user info, and then the checkbox is left as
                    // it was.
                    if (userInfo != null) {
                        // Only the value 1 checks the box; every other value unchecks it.
                        allBusyCheckBox.setChecked(userInfo.getEnb_all_busy_mode() == 1);
                    }
                }
            }.executeParallel();
        } else {
            PSeriesUserInfo userInfo = PresenceManager.getInstance().getCurrentUserInfo();
            // setChecked does not fire the click listener that sends all-busy updates, so syncing
            // here never sends a request back to the PBX.
            allBusyCheckBox.setChecked(userInfo.getEnb_all_busy_mode() == 1);
        }
    }

    /**
     * Initializes the auto-answer option.
     */
    private void initAutoAnswer() {
        LinearLayout autoAnswerLayout = findViewById(R.id.ll_auto_answer);
        // The auto-answer row appears only when the server reports PApi14 support; otherwise it is
        // hidden and gets no listener.
        if (LoginManager.getInstance().supportsPApi14()) {
            autoAnswerLayout.setVisibility(View.VISIBLE);
            CheckBox autoAnswerCheckBox = findViewById(R.id.cb_auto_answer);
            boolean autoAnswer = GeneralConfigManager.getInstance().isAutoAnswer();
            autoAnswerCheckBox.setChecked(autoAnswer);
            autoAnswerCheckBox.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // Flips the stored value instead of trusting the checkbox's toggled state,
                    // then mirrors it back, so the box always ends up matching
                    // GeneralConfigManager.
                    boolean current = GeneralConfigManager.getInstance().isAutoAnswer();
                    GeneralConfigManager.getInstance().setAutoAnswer(!current);
                    autoAnswerCheckBox.setChecked(!current);
                }
            });
        } else {
            autoAnswerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Updates the call waiting checkbox state.
     */
    private void updateCallWaiting() {
        callWaitingCheckBox.setChecked(SettingManager.getInstance().isCallWaitingEnabled());
        // Feature 14 decides only whether the box can be tapped; a disabled box still shows the
        // stored setting, at half opacity.
        boolean featureEnabled = FeatureManager.getInstance().isFeatureEnabled(14);
        callWaitingCheckBox.setEnabled(featureEnabled);
        callWaitingCheckBox.setAlpha(featureEnabled ? 1f : 0.5f);
    }

    /**
     * Registers the callback used after returning from the ring-timeout settings page.
     */
    private void registerRingTimeoutResult() {
        // The launcher has to exist before openRingTimeout runs, because that method launches
        // through this field.
        ringTimeoutLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> onRingTimeoutResult(result));
    }

    /**
     * Handles confirmation of the clear-cache dialog.
     *
     * @param dialog dialog
     * @param which clicked button
     */
    private void onClearCacheConfirmed(DialogInterface dialog, int which) {
        // Deletes the download and voicemail directories, but the size shown afterwards also
        // counts the blur and photo directories, which are left in place, so the label can still
        // show a non-zero size.
        FileUtils2.deletePath(AppEnvironment.getDownloadDir(), true);
        FileUtils2.deletePath(AppEnvironment.getVoicemailDir(), true);

        // Also empties the cache table in the app database, so cached records go along with the
        // files.
        AppDatabase.getInstance().getDatabase().cacheDao().deleteAll();

        // The PBX state is reset, then the SDK is given a fresh cached login built from the
        // current network info.
        LoginManager.getInstance().resetPbx(false);
        AppSdk.cacheLogin(NetworkUtils.getNetworkInfo(this));

        // The label is measured again over the same four directories shown in findView.
        String size = FileUtils2.formatFileSize(FileUtils2.getFileSize(AppEnvironment.getDownloadDir())
                + FileUtils2.getFileSize(AppEnvironment.getVoicemailDir())
                + FileUtils2.getFileSize(AppEnvironment.getBlurDir())
                + FileUtils2.getFileSize(AppEnvironment.getPhotoDir()));
        // Clearing before appending keeps the new label from being joined onto the old one.
        cacheTextView.setText("");
        cacheTextView.append(getResources().getString(R.string.setting_clear_cache) + "(" + size + ")");

        dialog.dismiss();
    }

    /**
     * Handles the result returned from the ring-timeout settings page.
     *
     * @param result activity result
     */
    private void onRingTimeoutResult(ActivityResult result) {
        // Only RESULT_OK triggers a remote re-read; backing out of the child page keeps the value
        // already shown.
        if (result.getResultCode() == Activity.RESULT_OK) {
            refreshRingTimeout(true);
        }
    }

    /**
     * Opens the auto-switch settings page.
     *
     * @param view clicked view
     */
    private void onAutoSwitchClick(View view) {
        SettingAutoSwitchActivity.start(activity);
    }

    /**
     * Handles IP defense checkbox changes.
     *
     * @param buttonView checkbox view
     * @param isChecked new checked state
     */
    private static void onIpDefenseChanged(CompoundButton buttonView, boolean isChecked) {
        // Stored as 1 or 0 under "ip_defense", the same key findView reads back, and pushed to the
        // SDK with the same value.
        PreferenceUtils.putInt("ip_defense", isChecked ? 1 : 0);
        AppSdk3.setIpDefense(isChecked ? 1 : 0);
    }

    /**
     * Handles background-mode checkbox changes.
     *
     * @param buttonView checkbox view
     * @param isChecked new checked state
     */
    private static void onBackgroundModeChanged(CompoundButton buttonView, boolean isChecked) {
        // When no login result model exists the change is dropped: neither the preference, the SDK
        // keep-alive flag nor the foreground service is touched.
        LoginResultModel model = LoginManager.getInstance().getLoginResultModel();
        if (model != null) {
            if (isChecked) {
                PreferenceUtils.putBoolean(App.getInstance().getAppContext(), "back_ground", true);
                AppSdk.setKeepAlive("yes");
                ForegroundService.startKeepAlive();
            } else {
                AppSdk.setKeepAlive("no");
                PreferenceUtils.putBoolean(App.getInstance().getAppContext(), "back_ground", false);
                ForegroundService.stopKeepAlive();
            }
            // The same model object is saved back after the keep-alive change.
            LoginManager.getInstance().saveLoginResultModel(model);
        }
    }

    /**
     * Confirms linking native calls with the app.
     *
     * @param dialog dialog
     * @param which clicked button
     */
    private void onCallKitConfirmed(DialogInterface dialog, int which) {
        // On Android 12 and above, READ_PHONE_NUMBERS is requested first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // A denial unchecks the box, which re-enters onCallKitChecked with false, so
            // CallKitManager is released and "Call_kit" is stored as false.
            PermissionManager.getInstance().requestPermissionsWithDialog(activity,
                    new PermissionRequester.PermissionListener() {
                        @Override
                        public void onFailure(List<String> permissions) {
                            callKitCheckBox.setChecked(false);
                        }

                        @Override
                        public void onSuccessful(List<String> permissions) {
                            FirebaseAnalytics.getInstance(App.getInstance().getAppContext())
                                    .logEvent("ad_enable_callkit", null);
                            CallKitManager.init(SettingAdvanceOptionsActivity.this.activity);
                            PreferenceUtils.putBoolean(SettingAdvanceOptionsActivity.this.activity, "Call_kit", true);
                        }
                    }, Manifest.permission.READ_PHONE_NUMBERS);
        } else {
            FirebaseAnalytics.getInstance(App.getInstance().getAppContext())
                    .logEvent("ad_enable_callkit", null);
            CallKitManager.init(activity);
            PreferenceUtils.putBoolean(activity, "Call_kit", true);
        }
        // The dialog is closed right away; on Android 12 and above the permission outcome arrives
        // later through the listener.
        dialog.dismiss();
    }

    /**
     * Cancels the call-linking prompt.
     *
     * @param dialog dialog
     * @param which clicked button
     */
    private void onCallKitCancelled(DialogInterface dialog, int which) {
        // Unchecking here fires onCallKitChecked(false), which releases call linking and stores
        // false.
        callKitCheckBox.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Handles cancelling the call-linking dialog.
     *
     * @param dialog dialog
     */
    private void onCallKitDialogCancelled(DialogInterface dialog) {
        // Runs when the dialog is dismissed by back press or an outside tap, not by a button, and
        // puts the box back the same way the negative button does.
        callKitCheckBox.setChecked(false);
    }

    /**
     * Handles call-linking checkbox changes.
     *
     * @param buttonView checkbox view
     * @param isChecked new checked state
     */
    private void onCallKitChecked(CompoundButton buttonView, boolean isChecked) {
        // Checking only opens the prompt; "Call_kit" becomes true after the user confirms and, on
        // Android 12 and above, after the permission is granted.
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            String tip = getString(R.string.setting_advance_tip_bluetooth, getString(R.string.app_name));
            builder.setTitle(StringUtils.getColoredText(this,
                            getString(R.string.public_tip), R.color.text_title))
                    .setMessage(tip)
                    .setPositiveButton(R.string.public_ok, (dialog, which) -> {
                        onCallKitConfirmed(dialog, which);
                    })
                    .setNegativeButton(R.string.call_cancel, (dialog, which) -> {
                        onCallKitCancelled(dialog, which);
                    });
            Dialog dialog = builder.create();
            dialog.show();
            // The cancel listener is attached after show, covering cancellations that skip both
            // buttons.
            dialog.setOnCancelListener(dialogInterface -> onCallKitDialogCancelled(dialogInterface));
        } else {
            // Also reached by the programmatic unchecks in the cancel and denial paths.
            CallKitManager.release();
            PreferenceUtils.putBoolean(this.activity, "Call_kit", false);
        }
    }

    /**
     * Opens the ring-timeout settings page.
     *
     * @param view clicked view
     */
    private void openRingTimeout(View view) {
        Intent intent = new Intent(activity, RingTimeoutActivity.class);
        // findView has already loaded a value unless the row is hidden, and a hidden row cannot be
        // clicked, so the page normally gets a real timeout.
        intent.putExtra("number", ringTimeout);
        ringTimeoutLauncher.launch(intent);
    }

    /**
     * Refreshes the displayed ring-timeout value.
     *
     * @param remote whether to fetch the value through the SDK
     */
    private void refreshRingTimeout(boolean remote) {
        // Skipped when the ring-out row is hidden, so ringTimeout can stay -1.
        if (ringOutHidden) {
            return;
        }
        if (remote) {
            // The remote path asks the SDK off the main thread and updates the label in
            // onPostExecute.
            new BackgroundTask<Void, Void, String>() {

                @Override
                protected void onCancelled(String result) {
                    super.onCancelled(result);
                }

                @Override
                protected String doInBackground(Void... params) {
                    return AppSdk.getRingTimeOutBlock();
                }

                @Override
                protected void onPostExecute(String result) {
                    Logger.info("setRingTimeout ringTimeOut ==" + result);
                    // An empty reply leaves both ringTimeout and the label unchanged; a reply of
                    // "45" sets 45 and shows "45s".
                    if (!TextUtils.isEmpty(result)) {
                        ringTimeout = Integer.parseInt(result);
                        ringOutTextView.setText(ringTimeout + "s");
                    }
                }
            }.executeParallel();
        } else {
            int ringTimeOut = SettingManager.getInstance().getRingTimeout();
            // A stored -1 becomes the default 30 and shows "30s"; a stored 20 shows "20s".
            ringTimeout = ringTimeOut == -1 ? 30 : ringTimeOut;
            ringOutTextView.setText(ringTimeout + "s");
        }
    }

    @Override
    public void findView() {
        // Sums the download, voicemail, blur and photo directory sizes before formatting, the same
        // four that onClearCacheConfirmed measures.
        String size = FileUtils2.formatFileSize(FileUtils2.getFileSize(AppEnvironment.getDownloadDir())
                + FileUtils2.getFileSize(AppEnvironment.getVoicemailDir())
                + FileUtils2.getFileSize(AppEnvironment.getBlurDir())
                + FileUtils2.getFileSize(AppEnvironment.getPhotoDir()));
        boolean backgroundKeepAlive = AppManager.isBackgroundKeepAlive();
        cacheTextView = findViewById(R.id.setting_cache_tv);
        backgroundPermissionTextView = findViewById(R.id.setting_background_permission_tv);

        cacheTextView.setText("");
        cacheTextView.append(getResources().getString(R.string.setting_clear_cache) + "(" + size + ")");
        backgroundModeCheckBox = findViewById(R.id.setting_background_mode_cb);
        // Checkbox states are set before setListener attaches handlers, so this seeding triggers
        // no dialogs, SDK calls or preference writes.
        backgroundModeCheckBox.setChecked(backgroundKeepAlive);
        callKitCheckBox = findViewById(R.id.cb_setting_call_kit);
        allBusyCheckBox = findViewById(R.id.cb_all_busy);

        LinearLayout llBackground = findViewById(R.id.ll_background);

        // The call-linking row and its divider are shown only on Android 8.0 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            findViewById(R.id.divider_call_kit).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_setting_call_kit).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.divider_call_kit).setVisibility(View.GONE);
            findViewById(R.id.rl_setting_call_kit).setVisibility(View.GONE);
        }

        // The background keep-alive section is visible only in the standard edition.
        if (BrandConfig.isStandardEdition()) {
            llBackground.setVisibility(View.VISIBLE);
        } else {
            llBackground.setVisibility(View.GONE);
        }

        ipDefenseCheckBox = findViewById(R.id.cb_setting_ip_define);
        int ipDefense = PreferenceUtils.getInt("ip_defense", 0);
        ipDefenseCheckBox.setChecked(ipDefense == 1);

        // Only ever checks the box; an unset or false preference leaves the layout default.
        if (PreferenceUtils.getBoolean(activity, "Call_kit", false)) {
            callKitCheckBox.setChecked(true);
        }
        ringOutLayout = findViewById(R.id.rl_ring_out);
        // Must be set before refreshRingTimeout(false) below, which reads it to decide whether to
        // load anything.
        ringOutHidden = LoginManager.getInstance().isSupportedServer();
        if (!ringOutHidden) {
            ringOutLayout.setVisibility(View.VISIBLE);
        } else {
            ringOutLayout.setVisibility(View.GONE);
        }
        ringOutTextView = findViewById(R.id.tv_ring_out);

        callWaitingCheckBox = findViewById(R.id.cb_call_waiting);
        updateCallWaiting();
        refreshRingTimeout(false);

        autoSwitchTextView = findViewById(R.id.setting_auto_switch_tv);
        // Visibility follows four-call support, while feature 15 separately decides whether the
        // row is tappable and shows the arrow.
        if (LoginManager.getInstance().supportsFourMultiCall()) {
            autoSwitchTextView.setVisibility(View.VISIBLE);
        } else {
            autoSwitchTextView.setVisibility(View.GONE);
        }

        if (FeatureManager.getInstance().isFeatureEnabled(15)) {
            autoSwitchTextView.setEnabled(true);
            autoSwitchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.arrows_right, 0);
        } else {
            autoSwitchTextView.setEnabled(false);
            // A disabled row also loses its right arrow, so it does not look tappable.
            autoSwitchTextView.setCompoundDrawablesRelative(null, null, null, null);
        }

        initAutoAnswer();
        syncAllBusyCheckBox();
        // Listeners go on only after every control has its initial state.
        setListener();
        // The guard avoids a second registration if findView runs again on the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Registered last, after the listeners that use the launcher have been set up.
        registerRingTimeoutResult();
    }

    /**
     * Refreshes the all-busy checkbox after a presence change.
     *
     * @param event presence change event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePresenceChangeEvent(PresenceChangedEvent event) {
        // Delivered on the main thread, so syncAllBusyCheckBox can touch views or start its
        // background task directly.
        syncAllBusyCheckBox();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in findView.
        EventBus.getDefault().unregister(this);
    }

    public void setListener() {
        cacheTextView.setOnClickListener(v -> {
            clearCache();
        });

        findViewById(R.id.tv_setting_outbound).setOnClickListener(v -> {
            startActivity(new Intent(activity, SettingPrefixActivity.class));
        });

        ipDefenseCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onIpDefenseChanged(buttonView, isChecked));

        backgroundModeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onBackgroundModeChanged(buttonView, isChecked));

        callKitCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onCallKitChecked(buttonView, isChecked));

        ringOutLayout.setOnClickListener(v -> openRingTimeout(v));

        // By the time the click listener runs the box has already toggled, so isChecked is the
        // state the user asked for.
        callWaitingCheckBox.setOnClickListener(v -> {
            if (!callWaitingCheckBox.isChecked()) {
                callWaitingCheckBox.setChecked(false);
                callWaitingMode = "disable";
            } else {
                callWaitingCheckBox.setChecked(true);
                callWaitingMode = "enable";
            }
            SettingManager.getInstance().setCallWaiting(callWaitingMode);
        });

        backgroundPermissionTextView.setOnClickListener(view -> {
            SystemUtils.openBackgroundSettings(activity);
            // Opens the system background settings for the app, then runs the whitelist helper for
            // the same activity.
            com.obtevel.hellodaemon.IntentWrapper.whiteListMatters(activity, null);
        });

        autoSwitchTextView.setOnClickListener(view -> {
            onAutoSwitchClick(view);
        });

        allBusyCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box; the task sends that new state and puts it
                // back if the server rejects it.
                new BackgroundTask<Void, Void, Integer>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        showProgressDialog(R.string.public_loading);
                    }

                    @Override
                    protected Integer doInBackground(Void... params) {
                        // The checkbox state is read on the background thread at send time, and
                        // buildAllBusyParams turns it into 1 or 0.
                        String jsonStr = buildAllBusyParams(allBusyCheckBox.isChecked() ? 1 : 0);
                        return AppSdk.updatePSeriesPersonalInfo(jsonStr).getCode();
                    }

                    @Override
                    protected void onPostExecute(Integer integer) {
                        super.onPostExecute(integer);
                        closeProgressDialog();
                        // Code 0 means success; the checked state stays as the user left it.
                        if (integer == 0) {
                            showToast(R.string.public_succeed);
                        } else {
                            // For example, checking the box sends 1; a non-zero code flips it back
                            // to unchecked, and setChecked sends no second request.
                            boolean newState = !allBusyCheckBox.isChecked();
                            allBusyCheckBox.setChecked(newState);
                            showToast(R.string.public_failed);
                        }
                    }
                }.executeParallel();
            }
        });

    }
}
