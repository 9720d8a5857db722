/*
 * Lets the user set a temporary presence made of a status, a duration and a free-text message,
 * sent as one JSON object. The params map collects ext_id, temporary_presence_status and
 * temporary_seconds, with findView seeding "away" and 3600 seconds. Picking a status goes through
 * PresenceTempSelectActivity via the registered launcher, and its result updates the row and the
 * message field. Picking a duration opens a time popup whose callback updates the seconds and
 * expireTime. Saving adds the message, runs the SDK call in the background, and finishes with
 * RESULT_OK when it returns 0.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.im.common.util.sys.TimeUtil;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import app.holder.FeatureManager;

import com.lxj.xpopup.XPopup;

import app.login.PresenceManager;

import app.directory.ExtensionManager;

import log.Logger;

import java.util.HashMap;

public class PresenceTemporarilyActivity extends ToolBarActivity {

    /**
     * This is the request body shared by the pickers and by submit. Keys are added or overwritten,
     * never removed.
     */
    private final HashMap<String, Object> params = new HashMap<>();
    private ActivityResultLauncher<Intent> resultLauncher;
    private ImageView presenceIcon;
    private TextView presenceText;
    private TextView expireTimeText;
    private EditText statusEdit;
    /**
     * The time popup uses this as its starting value. Each valid pick replaces it with TimeUtil's
     * rendering of the chosen duration.
     */
    private String expireTime = "01:00";
    /**
     * This holds the type last loaded and is sent to the selector so it can mark the current row.
     * params holds its own copy of the status.
     */
    private String presenceStatus = "away";

    public PresenceTemporarilyActivity() {
        super(R.layout.activity_presence_temporarily, R.string.settings_presence_temporary_setting);
    }

    /**
     * Returns without saving when offline or when FeatureManager.isAllowed(9) is false. Only the
     * second case shows a toast here.
     */
    private void submitTemporaryPresence() {
        if (!isNetworkConnected()) {
            return;
        }

        if (!FeatureManager.getInstance().isAllowed(9)) {
            showToast(R.string.login_forgetpassword_error_ras);
            return;
        }

        showProgressDialog(R.string.public_saving);
        String temporaryStatus = statusEdit.getText().toString();

        // The message is read at save time, so edits made after picking a status are included.
        params.put("temporary_presence_information", temporaryStatus);
        String jsonData = JSON.toJSONString(params);
        Logger.info("提交临时presence状态设置=%s", jsonData);
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(final Void... voids) {
                // A return of 0 means success in onPostExecute. Any other value shows the failure
                // toast and keeps the screen open.
                int ret = AppSdk.setTemporaryPresence(jsonData);
                try {
                    // Holds the result for 300 ms after the SDK call, so the progress dialog stays
                    // up at least that long.
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                return ret;
            }

            @Override
            protected void onPostExecute(final Integer integer) {
                closeProgressDialog();
                if (integer == 0) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    /**
     * Records the type and fills the message box with the information stored for that type. The
     * box is cleared when nothing is stored or the stored text is empty. params is not touched
     * here.
     */
    private void loadPresence(String type) {
        presenceStatus = type;
        PSeriesPresenceModel presence = PresenceManager.getInstance().getPresence(type);
        if (presence != null) {
            String information = presence.getInformation();
            statusEdit.setText(TextUtils.isEmpty(information) ? "" : information);
        } else {
            statusEdit.setText("");
        }
    }

    /**
     * Uses the singular unit for exactly 1 and the plural above 1, and adds a space only when an
     * hour part exists. Example: 1 and 30 gives "1 " + public_hour2 + " 30 " + public_mins, and 0
     * and 0 gives "".
     */
    private String formatDuration(int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        if (hour > 1) {
            sb.append(hour).append(" ").append(getString(R.string.public_hours));
        } else if (hour > 0) {
            sb.append(hour).append(" ").append(getString(R.string.public_hour2));
        }
        if (minute > 1) {
            sb.append(sb.length() > 0 ? " " : "").append(minute).append(" ").append(getString(R.string.public_mins));
        } else if (minute > 0) {
            sb.append(sb.length() > 0 ? " " : "").append(minute).append(" ").append(getString(R.string.public_min));
        }

        return sb.toString();
    }

    /**
     * findView calls this, so the launcher is registered before the activity starts, which the
     * AndroidX result API requires.
     */
    private void registerResultLauncher() {
        resultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), this::onSelectResult);
    }

    private void openPresenceSelect() {
        Intent intent = new Intent(activity, PresenceTempSelectActivity.class);
        intent.putExtra("data", presenceStatus);
        resultLauncher.launch(intent);
    }

    private void onPresenceClick(View view) {
        openPresenceSelect();
    }

    private void onSaveClick(View view) {
        submitTemporaryPresence();
    }

    /**
     * A cancelled selection changes nothing. An accepted one updates params, the icon, the label
     * and, through loadPresence, presenceStatus and the message box.
     */
    private void onSelectResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            PresenceStatusItem item = CompatUtils.getSerializableExtraCompat(data, "data", PresenceStatusItem.class);
            params.put("temporary_presence_status", item.getType());
            presenceIcon.setImageResource(item.getIconResId());
            presenceText.setText(item.getNameResId());
            loadPresence(item.getType());
        }
    }

    /**
     * An all-zero pick leaves an empty label, shows a toast, and keeps the previous duration.
     * Example: "2" and "15" gives 2*3600 + 15*60 = 8100 seconds, and expireTime becomes
     * TimeUtil.getTimeString(8100000).
     */
    private void onDurationPicked(String hour, String minute) {
        String duration = formatDuration(Integer.parseInt(hour), Integer.parseInt(minute));

        if (TextUtils.isEmpty(duration)) {
            showToast(R.string.settings_presence_temporary_time);
            return;
        }

        // The L suffixes make the arithmetic long before the later multiply by 1000.
        long timeSeconds = Integer.parseInt(hour) * 3600L + Integer.parseInt(minute) * 60L;
        expireTime = TimeUtil.getTimeString(timeSeconds * 1000L);

        expireTimeText.setText(duration);
        params.put("temporary_seconds", timeSeconds);
    }

    private void showTimePicker() {
        XPopup.Builder builder = new XPopup.Builder(activity)
                .hasShadowBg(false)
                .dismissOnBackPressed(false)
                .moveUpToKeyboard(true);

        TimeTempSelectorPopupView view = new TimeTempSelectorPopupView(activity, expireTime, (h, m) -> {
            onDurationPicked(h, m);
        });
        builder.asCustom(view).show();
    }

    @Override
    public void findView() {
        params.put("ext_id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        params.put("temporary_presence_status", "away");
        // This default matches the "1 hour" label set below and the initial expireTime of "01:00".
        params.put("temporary_seconds", 1 * 3600);

        presenceIcon = findViewById(R.id.ivPresence);
        presenceText = findViewById(R.id.tvPresence);
        expireTimeText = findViewById(R.id.tvExpireTime);
        String duration = String.format("1 %s", getString(R.string.public_hour2));
        expireTimeText.setText(duration);

        statusEdit = findViewById(R.id.etTemporaryStatus);
        // Limits the message to 255 characters and filters it with the default regex.
        EditTextHelper.applyInputFilter(statusEdit, 255, RegexUtils.getDefaultRegex(), true);

        // Only the message box is filled here. The icon and label for "away" come from the layout.
        loadPresence("away");
        TextView tvDesc = findViewById(R.id.tvDesc);
        tvDesc.setText(getString(R.string.settings_presence_temporary_status_desc, getString(R.string.app_name)));

        findViewById(R.id.etTemporaryStatus);

        findViewById(R.id.rlPresence).setOnClickListener(this::onPresenceClick);
        findViewById(R.id.rlExpireTime).setOnClickListener(v -> {
            showTimePicker();
        });
        setRightTv(R.string.public_save, this::onSaveClick);

        // This runs last in findView, which is still before the activity starts.
        registerResultLauncher();
    }
}
