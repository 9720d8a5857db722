/*
 * Lets the user edit a prefix and a forwarding number for one presence destination and save them
 * to the server. findView reads the intent extras. A "category" extra selects the P-series model,
 * otherwise the older PresenceModel is used. The "from" value decides whether the number is a
 * typed custom number or the logged-in extension's mobile. The "type" value picks one of three
 * forwarding slots. validateAndSave checks the network and the input patterns, then runs one of
 * two background saves. On success either save returns the updated model under "data" with
 * RESULT_OK and closes the screen.
 */
package com.jaltalin.linkus.business.setting.presence.dest;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.libs.widget.CleanAbleEditText;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.ResultModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import app.blur.SimpleTextWatcher;
import app.directory.ExtensionManager;
import log.Logger;
import app.login.PresenceManager;

public class DestinationNumberActivity extends ToolBarActivity {
    /**
     * Read from the "data" extra; used only when isPSeries is true.
     */
    private PSeriesPresenceModel pSeriesPresenceModel;
    /**
     * 0, 1 or any other value selects one of three forwarding slots, which the P-series getters
     * name always, no answer and busy. It defaults to 1 when the "type" extra is missing.
     */
    private int destType;
    private CleanAbleEditText prefixEditText;
    private CleanAbleEditText numberEditText;
    /**
     * Read from the "data" extra; used only when isPSeries is false.
     */
    private PresenceModel presenceModel;
    /**
     * The "from" extra. It is compared with "external_num" or "customnumber" to set isCustom, and
     * non-P-series saves store it as the slot's transfer-to value.
     */
    private String sourceFrom;
    /**
     * True when the screen saves a typed custom number. False means the number field edits the
     * login extension's mobile.
     */
    private boolean isCustom;
    /**
     * From the "category" extra, defaulting to true; it picks the in_ or the ex_ fields of the
     * P-series model.
     */
    private boolean isInbound;

    /**
     * True whenever the intent carries a "category" extra, whatever its value.
     */
    private boolean isPSeries;
    /**
     * The logged-in extension. It may be null; saveExtensionMobile then refuses to save.
     */
    private ExtensionModel extension;
    /**
     * Initial field values. findView turns null into "" before showing them.
     */
    private String prefix;
    private String number;

    public DestinationNumberActivity() {
        super(R.layout.activity_dest_number);
    }

    private void loadPSeriesData() {
        // For P-series, a custom number is signalled by "external_num".
        isCustom = Objects.equals(sourceFrom, "external_num");
        pSeriesPresenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PSeriesPresenceModel.class);
        // The P-series prefix comes only from the "prefix" extra, never from the model.
        if (getIntent().hasExtra("prefix")) {
            prefix = getIntent().getStringExtra("prefix");
        }
        isInbound = getIntent().getBooleanExtra("category", true);
        // Example: destType 1 with isInbound false reads getEx_no_answer_forward_num.
        if (isCustom) {
            if (destType == 0) {
                number = isInbound ? pSeriesPresenceModel.getIn_always_forward_num() : pSeriesPresenceModel.getEx_always_forward_num();
            } else if (destType == 1) {
                number = isInbound ? pSeriesPresenceModel.getIn_no_answer_forward_num() : pSeriesPresenceModel.getEx_no_answer_forward_num();
            } else {
                number = isInbound ? pSeriesPresenceModel.getIn_busy_forward_num() : pSeriesPresenceModel.getEx_busy_forward_num();
            }
        } else {
            // When not custom and there is no mobile, number stays null and findView shows "".
            if (extension != null && !TextUtils.isEmpty(extension.getMobile())) {
                number = extension.getMobile();
            }
        }
    }

    private void loadPresenceData() {
        // For the older model, a custom number is signalled by "customnumber".
        isCustom = Objects.equals(sourceFrom, "customnumber");
        presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PresenceModel.class);
        // The A, N and B field groups match destType 0, 1 and anything else. The prefix read here
        // is kept even when the number is replaced below.
        if (destType == 0) {
            prefix = presenceModel.getAtransferprefix();
            number = presenceModel.getAtransfernum();
        } else if (destType == 1) {
            prefix = presenceModel.getNtransferprefix();
            number = presenceModel.getNtransfernum();
        } else {
            prefix = presenceModel.getBtransferprefix();
            number = presenceModel.getBtransfernum();
        }

        if (!isCustom) {
            if (extension != null && !TextUtils.isEmpty(extension.getMobile())) {
                number = extension.getMobile();
            } else {
                number = "";
            }
        } else {
            // numberEditText is already assigned because findView finds the views before loading
            // data. The 15-character limit applies only to custom numbers.
            EditTextHelper.limitInput(numberEditText, 15, null, true);
        }
    }

    private boolean isNumberNotEmpty() {
        // Uses the untrimmed text, so spaces alone count as non-empty and enable Save. Trimming
        // happens only in validateAndSave.
        return !TextUtils.isEmpty(numberEditText.getText().toString());
    }

    private void onSaveClicked(View v) {
        validateAndSave();
    }

    private static void dismissDialog(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    // ==================== Validator and UI Interaction ====================
    private void validateAndSave() {
        // Checked before the fields are read, so nothing is validated while offline.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        // These locals shadow the prefix and number fields, which keep the values loaded at start.
        String prefix = prefixEditText.getText().toString().trim();
        String number = numberEditText.getText().toString().trim();

        // The prefix is checked first; a failure shows a tip dialog and stops before the number is
        // checked.
        if (!RegexUtils.matchesPattern(prefix, RegexUtils.getPrefixPattern())) {
            showTipDialog(R.string.symbol_prefix_limit_tip);
            return;
        }
        // P-series and other systems use different number patterns and different tip messages.
        if (isPSeries) {
            if (!RegexUtils.matchesPattern(number, RegexUtils.getPSeriesNumberPattern())) {
                showTipDialog(R.string.symbol_number_limit_tip_p);
                return;
            }
        } else {
            if (!RegexUtils.matchesPattern(number, RegexUtils.getSSeriesNumberPattern())) {
                showTipDialog(R.string.symbol_number_limit_tip_s);
                return;
            }
        }

        // Custom numbers only update presence. Otherwise the extension's mobile is updated first
        // and presence after it.
        if (isCustom) {
            savePresenceNumber(prefix, number);
        } else {
            saveExtensionMobile(prefix, number);
        }
    }

    // ==================== Data Save Operations ====================
    private void savePresenceNumber(String prefix, String number) {
        // Rechecked because this method can also be reached on its own, not only through
        // validateAndSave.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        // onPreExecute shows a progress dialog, doInBackground writes and saves the model, and
        // onPostExecute closes the dialog and reports the result.
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected void onCancelled(Integer integer) {
                // Closes the progress dialog on cancel so it is not left on screen.
                super.onCancelled(integer);
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                if (isPSeries) {
                    // The destination kind is recorded as "external_num" together with the typed
                    // number for the chosen slot and direction.
                    pSeriesPresenceModel.setDest(destType, isInbound, "external_num", number);
                    pSeriesPresenceModel.setPrefix(destType, isInbound, prefix);
                    return savePresenceJson();
                } else {
                    // The slot's transfer-to, prefix and number are all set from this screen.
                    if (destType == 0) {
                        presenceModel.setAtransferto(sourceFrom);
                        presenceModel.setAtransferprefix(prefix);
                        presenceModel.setAtransfernum(number);
                    } else if (destType == 1) {
                        presenceModel.setNtransferto(sourceFrom);
                        presenceModel.setNtransferprefix(prefix);
                        presenceModel.setNtransfernum(number);
                    } else {
                        presenceModel.setBtransferto(sourceFrom);
                        presenceModel.setBtransferprefix(prefix);
                        presenceModel.setBtransfernum(number);
                    }
                    return PresenceManager.getInstance().savePresence(presenceModel);
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                closeProgressDialog();
                // 0 means success. Any other code shows a failure toast and keeps the screen open
                // so the user can retry.
                if (result == 0) {
                    showToast(R.string.public_succeed);
                    // The result carries the modified model so the caller can show the new
                    // destination without reloading.
                    Intent intent = new Intent();
                    if (isPSeries) {
                        intent.putExtra("data", pSeriesPresenceModel);
                    } else {
                        intent.putExtra("data", presenceModel);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    /**
     * Sends one presence entry as JSON shaped like {"id": extId, "presence_list": [childMap plus
     * "status"]} and returns PresenceManager's result code.
     */
    private int savePresenceJson() {
        Map<String, Object> map = new HashMap<>();
        List<HashMap<String, Object>> list = new ArrayList<>();
        HashMap<String, Object> presence = pSeriesPresenceModel.getJsonChildMap();
        // The current status is added to the child map so it is sent along with the changed
        // destination.
        presence.put("status", pSeriesPresenceModel.getStatus());
        list.add(presence);
        // The id comes from the login extension, the same source findView used for extension.
        map.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        map.put("presence_list", list);
        String jsonStr = JSON.toJSONString(map);
        Logger.info("save presence= %s", jsonStr);
        return PresenceManager.getInstance().savePresence(jsonStr);
    }

    private void saveExtensionMobile(String prefix, String number) {
        // A missing login extension also stops here, with the same no-network toast.
        if (!NetworkUtils.isNetworkAvailable(activity) || extension == null) {
            showToast(R.string.nonetworktip_error);
            return;
        }
        // Set on the UI thread before the task starts, so getMobile in doInBackground already
        // returns the new number.
        extension.setMobile(number);

        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected void onCancelled(Integer integer) {
                super.onCancelled(integer);
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                int result;
                if (isPSeries) {
                    // The P-series mobile update sends {"id", "mobile_number"}. A null result or
                    // any nonzero code becomes -1.
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", extension.getExtId());
                    map.put("mobile_number", extension.getMobile());
                    String json = JSON.toJSONString(map);
                    Logger.info("提交用户单项信息修改=%s", json);
                    ResultModel info = AppSdk.updatePSeriesPersonalInfo(json);
                    if (info != null && info.getCode() == 0) {
                        result = info.getCode();
                    } else {
                        result = -1;
                    }
                } else {
                    // Other systems resend the extension's whole contact block with its current
                    // name and email, plus an empty final argument.
                    result = AppSdk.setExtContactInfoBlock(extension.getExtension(), extension.getName(), extension.getMobile(), extension.getEmail(), "");
                }
                // Presence is saved only after the mobile update succeeds. The cached extension is
                // refreshed first so other screens see the new mobile.
                if (result == 0) {
                    ExtensionManager.getInstance().updateExtension(extension);
                    if (isPSeries) {
                        // The destination kind is "mobile_number", since the number now lives on
                        // the extension.
                        pSeriesPresenceModel.setDest(destType, isInbound, "mobile_number", number);
                        pSeriesPresenceModel.setPrefix(destType, isInbound, prefix);
                        result = savePresenceJson();
                    } else {
                        // Only transfer-to and prefix are set here; the number is not written into
                        // the older model on this path.
                        if (destType == 0) {
                            presenceModel.setAtransferto(sourceFrom);
                            presenceModel.setAtransferprefix(prefix);
                        } else if (destType == 1) {
                            presenceModel.setNtransferto(sourceFrom);
                            presenceModel.setNtransferprefix(prefix);
                        } else {
                            presenceModel.setBtransferto(sourceFrom);
                            presenceModel.setBtransferprefix(prefix);
                        }
                        result = PresenceManager.getInstance().savePresence(presenceModel);
                    }
                }
                // This is the mobile update's failure code, or else the presence save's result
                // code.
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                closeProgressDialog();
                if (result == 0) {
                    showToast(R.string.public_succeed);
                    Intent intent = new Intent();
                    if (isPSeries) {
                        intent.putExtra("data", pSeriesPresenceModel);
                    } else {
                        intent.putExtra("data", presenceModel);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    // ========================= Common =========================

    private void showTipDialog(int resId) {
        // Skips the dialog once the activity is finishing or destroyed, because a dialog cannot be
        // shown on a window that is going away.
        if (!isFinishing() && !isDestroyed()) {
            new AlertDialog.Builder(this)
                    .setTitle(com.jaltalin.linkus.libs.utils.EditTextHelper.getColoredText(this, R.string.public_tip, R.color.text_title))
                    .setMessage(resId)
                    .setPositiveButton(R.string.public_ok, (di, i) -> dismissDialog(di, i)).create().show();
        }
    }

    @Override
    public void findView() {
        // Views are found before any data is loaded, because loadPresenceData may limit
        // numberEditText.
        prefixEditText = findViewById(R.id.et_prefix);
        numberEditText = findViewById(R.id.et_number);

        isPSeries = getIntent().hasExtra("category");
        sourceFrom = getIntent().getStringExtra("from");
        destType = getIntent().getIntExtra("type", 1);
        extension = ExtensionManager.getInstance().getLoginExtension();

        if (isPSeries) {
            loadPSeriesData();
        } else {
            loadPresenceData();
        }

        // Both values are normalised to "" so setText never receives null.
        if (prefix == null) {
            prefix = "";
        }
        if (number == null) {
            number = "";
        }
        prefixEditText.setText(prefix);
        numberEditText.setText(number);
        // The custom mode and the mobile mode differ only in title and hint here.
        if (isCustom) {
            setActionBarTitle(R.string.presence_custom_number);
        } else {
            setActionBarTitle(R.string.presence_mobile);
            numberEditText.setHint(R.string.me_mobile);
        }
        // Re-enables Save on every edit, so Save is active only while the number field has text.
        numberEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                setRightTvEnable(isNumberNotEmpty());
            }
        });
        // Sets the initial Save state from the text just loaded.
        setRightTvEnable(isNumberNotEmpty());
        setRightTv(R.string.public_save, this::onSaveClicked);
        // Cancel finishes without setting a result.
        setLeftTv(R.string.public_cancel, v -> finish());
    }
}
