/*
 * Shows and edits the audio settings screen: dial tone, vibration, WebRTC processing, manual gain
 * with two stepped gain sliders, ICE, and local recording for debugging, plus links to the
 * ringtone, codec and network-tip screens. findView looks up the views and clones the bottom
 * constraint layout. It then loads stored preferences into the controls, and only after that
 * attaches listeners, so the initial setChecked calls do not fire any handler. Each handler writes
 * its choice through PreferenceUtils and, for audio engine options, passes it to AppSdk3 or
 * AppSdk2 at once. onResume refreshes the labels that other screens can change.
 */
package com.jaltalin.linkus.business.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.transition.TransitionManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.daren.ring.R;
import com.warkiz.tickseekbar.OnSeekChangeListener;
import com.warkiz.tickseekbar.TickSeekBar;
import com.jaltalin.linkus.business.setting.codec.SettingCodecActivity;
import com.jaltalin.linkus.business.setting.quality.NetworkTipsActivity;
import com.jaltalin.linkus.business.setting.quality.QualitySetting;
import com.jaltalin.linkus.business.setting.ring.SettingRingtoneActivity;
import com.jaltalin.linkus.jni.AppSdk2;
import com.jaltalin.linkus.jni.AppSdk3;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.StringUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;

import java.util.Arrays;
import java.util.Objects;

import app.codec.CodecManager;

import app.config.general.GeneralConfigManager;

import log.Logger;

import app.login.LoginManager;
import app.login.RingtoneHelper;
import app.login.FloatWindowManager;

/**
 * 音频设置
 */

public class SettingAudioOptionsActivity extends ToolBarActivity {

    private CheckBox dialToneCheckBox, webrtcCheckBox, agcCheckBox;
    private TickSeekBar speakerGainSeekBar, microphoneGainSeekBar;
    /**
     * Gain steps indexed by slider position: step i maps to progress i*20, so the six steps span
     * progress 0 to 100.
     */
    private final Float[] gainValues = new Float[]{0.5f, 1f, 2f, 4f, 6f, 8f};
    /**
     * Tick labels shown under both sliders, one per entry in gainValues and in the same order.
     */
    private final String[] gainDbLabels = new String[]{"-25", "0", "25", "50", "100", "200"};
    private CheckBox vibrationCheckBox;
    private ConstraintLayout bottomLayout;
    private TextView ringtoneText;
    /**
     * Copy of bottomLayout's constraints; visibility changes are made on this copy and then
     * applied to bottomLayout in one step.
     */
    private ConstraintSet mConstraintSet;
    private TextView codecText;
    private LinearLayout codecLayout;
    private CheckBox debugCheckBox;
    private CheckBox iceCheckBox;
    private TextView networkTipText;

    public SettingAudioOptionsActivity() {
        super(R.layout.activity_audio_options, R.string.setting_audio_option);
    }

    /**
     * Refreshes values that the codec, ringtone and network-tip screens may have changed while
     * this screen was in the background. The codec row and its divider are shown only when
     * CodecManager reports multi-call support.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (CodecManager.getInstance().supportsMultiCall()) {
            findViewById(R.id.line_divider3).setVisibility(View.VISIBLE);
            codecLayout.setVisibility(View.VISIBLE);
            codecText.setText(CodecManager.getInstance().getSelectedCodecLabel());
        } else {
            findViewById(R.id.line_divider3).setVisibility(View.GONE);
            codecLayout.setVisibility(View.GONE);
        }
        ringtoneText.setText(RingtoneHelper.getInstance().getSavedRingtoneName());
        //网络质量
        if (QualitySetting.getInstance().isFeatureEnabled()) {
            networkTipText.setText(QualitySetting.getInstance().getToastResId());
        }
    }

    /**
     * Sets the ICE box from the general config, where only the exact string "yes" counts as on.
     * The ICE row is shown only when the login result's LCS flag is "yes" and the stored
     * server_support_ice value is above zero; the default of -1 keeps the row hidden when nothing
     * was stored.
     */
    private void initIceOption() {
        TextView tvNameIce = findViewById(R.id.tv_name_ice);
        iceCheckBox = findViewById(R.id.cb_ice);
        int serverSupportIce = PreferenceUtils.getIntOrDefault("server_support_ice", -1);
        String enbIce = GeneralConfigManager.getInstance().getEnbIce();
        iceCheckBox.setChecked(Objects.equals(enbIce, "yes"));
        boolean supportIce = LoginManager.getInstance().getLoginResultModel().getLcsLogin().equals("yes") && serverSupportIce > 0;
        if (!supportIce) {
            findViewById(R.id.tv_ice_description).setVisibility(View.GONE);
            findViewById(R.id.line_divider4).setVisibility(View.GONE);
            tvNameIce.setVisibility(View.GONE);
            iceCheckBox.setVisibility(View.GONE);
        } else {
            findViewById(R.id.tv_ice_description).setVisibility(View.VISIBLE);
            findViewById(R.id.line_divider4).setVisibility(View.VISIBLE);
            tvNameIce.setVisibility(View.VISIBLE);
            iceCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the network tip card and wires its click only when the quality feature is enabled;
     * otherwise the card keeps its layout visibility and gets no handler.
     */
    private void initNetworkTip() {
        if (QualitySetting.getInstance().isFeatureEnabled()) {
            findViewById(R.id.cv_network_tip).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_network_tip_description).setVisibility(View.VISIBLE);
            networkTipText.setText(QualitySetting.getInstance().getToastResId());
            findViewById(R.id.ll_network_tip).setOnClickListener(this::onNetworkTipClick);
        }
    }

    /**
     * Always shows the debug recording row and checks it when the stored local_record value is
     * "yes"; any other or missing value leaves the box in its layout state. This runs before
     * setListener, so checking the box here does not open the confirmation dialog.
     */
    private void initAudioDebug() {
        TextView tvNameAudioDebug = findViewById(R.id.tv_name_audio_debug);
        View lineDivider5 = findViewById(R.id.line_divider5);

        tvNameAudioDebug.setVisibility(View.VISIBLE);
        debugCheckBox.setVisibility(View.VISIBLE);
        lineDivider5.setVisibility(View.VISIBLE);

        String localRecord = PreferenceUtils.getString(activity, "local_record", "no");
        if ("yes".equals(localRecord)) {
            debugCheckBox.setChecked(true);
        }
    }

    // 填充五个刻度的颜色
    private boolean fillSpeakerTickColors(int[] tickColors) {
        // Every filled section uses the divider color, so sections 0 to 4 of the speaker track are
        // drawn in one color.
        tickColors[0] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[1] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[2] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[3] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[4] = ContextCompat.getColor(activity, R.color.divider_line_color);
        return true;
    }

    /**
     * Same single-color fill as the speaker slider, applied to the microphone slider's sections.
     */
    private boolean fillMicrophoneTickColors(int[] tickColors) {
        tickColors[0] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[1] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[2] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[3] = ContextCompat.getColor(activity, R.color.divider_line_color);
        tickColors[4] = ContextCompat.getColor(activity, R.color.divider_line_color);
        return true;
    }

    /**
     * Opens the ringtone picker unless the floating call window is showing; in that case it shows
     * a toast and logs instead.
     */
    private void onRingtoneClick(View view) {
        if (FloatWindowManager.getInstance().isFloatWindowShown()) {
            ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
            Logger.info("悬浮窗不支持该操作");
            return;
        }
        SettingRingtoneActivity.start(activity);
    }

    private void onNetworkTipClick(View view) {
        NetworkTipsActivity.start(activity);
    }

    /**
     * Runs when the user confirms the debugging tip: starts local recording with 1 and stores
     * "yes", so initAudioDebug checks the box again on the next load.
     */
    private void onDebugConfirm(DialogInterface dialog, int which) {
        AppSdk2.startLocalRecord(1);
        PreferenceUtils.putString(activity, "local_record", "yes");
        dialog.dismiss();
    }

    /**
     * Unchecking here fires onDebugToggled with false, which calls startLocalRecord(0) and stores
     * "no".
     */
    private void onDebugCancel(DialogInterface dialog, int which) {
        debugCheckBox.setChecked(false);
        dialog.dismiss();
    }

    /**
     * Handles a back press or outside tap on the dialog the same way as cancel: the box is
     * unchecked and the off path in onDebugToggled runs.
     */
    private void onDebugDismiss(DialogInterface dialog) {
        debugCheckBox.setChecked(false);
    }

    /**
     * Checking does not start recording directly; it only opens a confirmation dialog, and the
     * confirm or cancel handler decides the final state. Unchecking stops recording and stores
     * "no" at once.
     */
    private void onDebugToggled(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(StringUtils.getColoredText(this, getString(R.string.public_tip), R.color.text_title))
                    .setMessage(R.string.setting_audio_debugging_tip)
                    .setPositiveButton(R.string.public_ok, (dialog, which) -> onDebugConfirm(dialog, which))
                    .setNegativeButton(R.string.call_cancel, (dialog, which) -> onDebugCancel(dialog, which));
            Dialog dialog = builder.create();
            dialog.show();
            // The cancel listener is set on the shown Dialog, so a back press or outside tap also
            // resets the box.
            dialog.setOnCancelListener(dialog1 -> onDebugDismiss(dialog1));
            return;
        }

        AppSdk2.startLocalRecord(0);
        PreferenceUtils.putString(activity, "local_record", "no");
    }

    private void onVibrationToggled(CompoundButton buttonView, boolean isChecked) {
        PreferenceUtils.putBoolean(activity, "vibration", isChecked);
    }

    /**
     * Stores 100 when on and 101 when off; initData treats every value except 101 as on.
     */
    private void onDialToneToggled(CompoundButton buttonView, boolean isChecked) {
        int dialPadTone = isChecked ? 100 : 101;
        PreferenceUtils.putInt(activity, "dialpadtones", dialPadTone);
    }

    private void onCodecClick(View view) {
        SettingCodecActivity.start(activity);
    }

    /**
     * Uses a click listener rather than a check listener, so the setChecked revert below does not
     * call this method again. The box has already toggled when this runs: checked sends 3 and
     * unchecked sends 0, both with 20.
     */
    private void onWebrtcClick(View view) {
        boolean isChecked = webrtcCheckBox.isChecked();
        int webrtcValue = isChecked ? 3 : 0;
        int result;
        if (webrtcValue == 0) {
            result = AppSdk3.setWebrtcValue(0, 20);
            PreferenceUtils.putBoolean(activity, "webrtc", false);
        } else {
            result = AppSdk3.setWebrtcValue(3, 20);
            PreferenceUtils.putBoolean(activity, "webrtc", true);
        }
        // 设置失败时恢复勾选状态
        if (result != 0) {
            // A non-zero result counts as failure: the box flips back and the stored flag is set
            // to the previous state. For example, a failed attempt to turn the option off (0)
            // stores true.
            webrtcCheckBox.setChecked(!webrtcCheckBox.isChecked());
            PreferenceUtils.putBoolean(activity, "webrtc", webrtcValue == 0);
        }
    }

    /**
     * A checked box means manual gain: agcSetting(0) is called, the saved speaker and microphone
     * gains (default 1) are applied again, and the sliders are shown. Unchecking resets both gains
     * to 1 before agcSetting(1) and hides the sliders. The stored agc flag is the inverse of the
     * box, so agc true means the box is off.
     */
    private void onAgcToggled(CompoundButton buttonView, boolean isChecked) {
        // Must start before applyTo so the visibility change is animated.
        TransitionManager.beginDelayedTransition(bottomLayout);
        if (isChecked) {
            AppSdk3.agcSetting(0);
            float speakerGain = PreferenceUtils.getFloat(activity, "speaker_gain", 1f);
            float microphoneGain = PreferenceUtils.getFloat(activity, "microphone_gain", 1f);
            AppSdk3.adjustSpeakerGain(speakerGain);
            AppSdk3.adjustMicrophoneGain(microphoneGain);
            mConstraintSet.setVisibility(R.id.seekbar_gain_setting, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.seekbar_output_setting, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.line_divider6, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.tv_gain_desc, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.tv_output_desc, View.VISIBLE);
        } else {
            AppSdk3.adjustSpeakerGain(1);
            AppSdk3.adjustMicrophoneGain(1);

            AppSdk3.agcSetting(1);
            mConstraintSet.setVisibility(R.id.seekbar_gain_setting, View.GONE);
            mConstraintSet.setVisibility(R.id.seekbar_output_setting, View.GONE);
            mConstraintSet.setVisibility(R.id.line_divider6, View.GONE);
            mConstraintSet.setVisibility(R.id.tv_gain_desc, View.GONE);
            mConstraintSet.setVisibility(R.id.tv_output_desc, View.GONE);
        }
        mConstraintSet.applyTo(bottomLayout);
        PreferenceUtils.putBoolean(activity, "agc", !isChecked);
    }

    /**
     * Called from a click with the box's new state. If the floating call window is showing, the
     * box is reverted and nothing is sent; otherwise the config update runs in the background
     * behind a progress dialog.
     */
    private void setIceEnabled(boolean enabled) {
        if (FloatWindowManager.getInstance().isFloatWindowShown()) {
            iceCheckBox.setChecked(!enabled);
            ToastUtils.showCenterToast(R.string.call_floatboard_notAllowed);
            Logger.info("悬浮窗不支持该操作");
            return;
        }

        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                return GeneralConfigManager.getInstance().updateEnbIce(enabled ? "yes" : "no");
            }

            @Override
            protected void onPostExecute(Boolean result) {
                super.onPostExecute(result);
                closeProgressDialog();
                ToastUtils.showBottomMessage(result ? R.string.public_succeed : R.string.public_failed);
                if (!result) {
                    // On failure the box returns to the state it had before the click.
                    iceCheckBox.setChecked(!enabled);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }
        }.executeParallel();
    }

    /**
     * Loads stored values into the controls. It also passes the stored WebRTC value to AppSdk3 on
     * every load, so the engine matches the stored flag.
     */
    private void initData() {
        // 初始化拨号音
        int dialPadTones = PreferenceUtils.getInt(activity, "dialpadtones");
        dialToneCheckBox.setChecked(dialPadTones != 101);

        // 初始化震动设置
        boolean vibrationEnabled = PreferenceUtils.getBoolean(activity, "vibration");
        vibrationCheckBox.setChecked(vibrationEnabled);

        // 初始化WebRTC设置
        boolean isWebrtcEnabled = PreferenceUtils.getBoolean(activity, "webrtc");
        if (isWebrtcEnabled) {
            webrtcCheckBox.setChecked(true);
            AppSdk3.setWebrtcValue(3, 20);
        } else {
            webrtcCheckBox.setChecked(false);
            AppSdk3.setWebrtcValue(0, 20);
        }

        // 初始化自动增益（AGC）设置
        boolean isAgcEnabled = PreferenceUtils.getBooleanOrDefault(activity, "agc", true);
        if (isAgcEnabled) {
            agcCheckBox.setChecked(false);
            mConstraintSet.setVisibility(R.id.seekbar_gain_setting, View.GONE);
            mConstraintSet.setVisibility(R.id.seekbar_output_setting, View.GONE);
            mConstraintSet.setVisibility(R.id.line_divider6, View.GONE);
            mConstraintSet.setVisibility(R.id.tv_gain_desc, View.GONE);
            mConstraintSet.setVisibility(R.id.tv_output_desc, View.GONE);
        } else {
            agcCheckBox.setChecked(true);
            mConstraintSet.setVisibility(R.id.seekbar_gain_setting, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.seekbar_output_setting, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.line_divider6, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.tv_gain_desc, View.VISIBLE);
            mConstraintSet.setVisibility(R.id.tv_output_desc, View.VISIBLE);
        }
        mConstraintSet.applyTo(bottomLayout);

        // 初始化扬声器音量增益
        float speakerGain = PreferenceUtils.getFloat(activity, "speaker_gain", 1f);
        // Maps the stored gain back to a slider step: for example, 4f is index 3, so progress is
        // 60. A gain not in gainValues falls back to step 0 (progress 0), and a gain of 0 or less
        // leaves the slider unchanged.
        if (speakerGain > 0) {
            int speakerPercentage = 0;
            int indexOf = Arrays.asList(gainValues).indexOf(speakerGain);
            if (indexOf > -1) {
                speakerPercentage = indexOf;
            }
            speakerGainSeekBar.setProgress(speakerPercentage * 20); // 档位转换为进度
        }

        // 初始化麦克风音量增益 (micGain)
        float micGain = PreferenceUtils.getFloat(activity, "microphone_gain", 1.0f);
        // Same mapping for the microphone; the default 1.0f is index 1, giving progress 20.
        if (micGain > 0) {
            int microphonePercentage = 0;
            int indexOf = Arrays.asList(gainValues).indexOf(micGain);
            if (indexOf > -1) {
                microphonePercentage = indexOf;
            }
            microphoneGainSeekBar.setProgress(microphonePercentage * 20); // 档位转换为进度
        }
    }

    /**
     * Runs last in findView, after the initial states are set, so none of these handlers fire
     * during setup.
     */
    private void setListener() {
        vibrationCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onVibrationToggled(buttonView, isChecked));
        dialToneCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDialToneToggled(buttonView, isChecked));
        codecLayout.setOnClickListener(view -> onCodecClick(view));
        // ICE and WebRTC use click listeners, so only user taps reach their handlers and the
        // programmatic reverts inside them do not.
        iceCheckBox.setOnClickListener(view -> setIceEnabled(iceCheckBox.isChecked()));
        webrtcCheckBox.setOnClickListener(view -> onWebrtcClick(view));
        agcCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onAgcToggled(buttonView, isChecked));

        speakerGainSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(com.warkiz.tickseekbar.SeekParams seekParams) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {
                int result = seekBar.getProgress();
                // Integer division turns progress into a step: progress 60 gives 80/20 - 1 = 3,
                // which selects gainValues[3] = 4f, and progress 100 gives step 5, which selects
                // 8f.
                result = (result + 20) / 20 - 1;
                float newSpeakerGain = gainValues[result];
                // The stored value is read back by initData and by onAgcToggled when manual gain
                // is turned on.
                PreferenceUtils.putFloat(activity, "speaker_gain", newSpeakerGain);
                AppSdk3.adjustSpeakerGain(newSpeakerGain);
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }
        });

        microphoneGainSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(com.warkiz.tickseekbar.SeekParams seekParams) {

            }

            @Override
            public void onStopTrackingTouch(TickSeekBar seekBar) {
                int result = seekBar.getProgress();
                // Same progress-to-step mapping as the speaker slider.
                result = (result + 20) / 20 - 1;
                float newMicGain = gainValues[result];
                PreferenceUtils.putFloat(activity, "microphone_gain", newMicGain);
                AppSdk3.adjustMicrophoneGain(newMicGain);
            }

            @Override
            public void onStartTrackingTouch(TickSeekBar seekBar) {

            }
        });

        debugCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onDebugToggled(buttonView, isChecked));

    }

    @Override
    public void findView() {
        dialToneCheckBox = findViewById(R.id.cb_setting_dial_tone);
        webrtcCheckBox = findViewById(R.id.cb_webrtc_setting);
        agcCheckBox = findViewById(R.id.cb_agc_setting);
        speakerGainSeekBar = findViewById(R.id.seekbar_gain_setting);
        microphoneGainSeekBar = findViewById(R.id.seekbar_output_setting);
        LinearLayout ringtoneLayout = findViewById(R.id.ll_ringtone);
        ringtoneText = findViewById(R.id.tv_ringtone);
        vibrationCheckBox = findViewById(R.id.cb_vibration);
        codecText = findViewById(R.id.tv_setting_codec);
        codecLayout = findViewById(R.id.ll_codec);
        debugCheckBox = findViewById(R.id.cb_setting_sound_quality);

        // Both sliders get the same section colors and, below, the same tick labels from
        // gainDbLabels.
        speakerGainSeekBar.customSectionTrackColor(tickColors -> fillSpeakerTickColors(tickColors));
        microphoneGainSeekBar.customSectionTrackColor(tickColors -> fillMicrophoneTickColors(tickColors));
        ringtoneLayout.setOnClickListener(view -> onRingtoneClick(view));
        speakerGainSeekBar.customTickTexts(gainDbLabels);
        microphoneGainSeekBar.customTickTexts(gainDbLabels);
        bottomLayout = findViewById(R.id.cl_bottom);
        // The clone must be taken before initData, which edits and applies this set.
        mConstraintSet = new ConstraintSet();
        mConstraintSet.clone(bottomLayout);

        networkTipText = findViewById(R.id.tv_network_tip);
        // Order matters: the init methods set stored states before setListener attaches the
        // handlers.
        initIceOption();
        initData();
        initAudioDebug();
        initNetworkTip();
        setListener();
    }
}
