/*
 * Edits one field of an ExtensionModel, chosen by the "type" extra ("name", "first_name",
 * "last_name", "mobile" or "email"), and returns the changed model to the caller with RESULT_OK
 * and a "data" extra. findView fills and limits the input. The save listener writes the trimmed
 * value into the model, builds an id-plus-field map, validates and calls saveInfo. saveInfo sends
 * the map as JSON through requestUpdate on supported servers, or the model's contact fields
 * through the SDK otherwise, then turns the status code into a toast or a finish.
 */
package com.jaltalin.linkus.business.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.ResultModel;

import app.holder.FeatureManager;

import java.util.HashMap;
import java.util.Map;

import app.directory.ExtensionManager;
import log.Logger;
import app.login.LoginManager;
import app.login.PresenceManager;

import app.blur.SimpleTextWatcher;

public class UserPropertySettingActivity extends ToolBarActivity {
    private ExtensionModel extension;
    /**
     * Property key from the "type" extra; it picks the title, input limits, validation and the
     * server key sent.
     */
    private String propertyType;
    private EditText inputField;

    public UserPropertySettingActivity() {
        super(R.layout.activity_user_property_setting);
    }

    @Override
    public void findView() {
        Intent intent = getIntent();
        inputField = (EditText) findViewById(R.id.et_property);
        if (intent != null) {
            extension = CompatUtils.getSerializableExtraCompat(intent, "data", ExtensionModel.class);
            propertyType = intent.getStringExtra("type");

            String type = propertyType != null ? propertyType : "name";
            // Requires the "data" extra. Each case sets the title and pre-fills the current value
            // only when it is non-empty; setText here runs before the watcher below is attached.
            switch (type) {
                case "name":
                    setActionBarTitle(R.string.me_name);
                    if (!TextUtils.isEmpty(extension.getName())) {
                        inputField.setText(extension.getName());
                    }
                    // Only the single name field and the email on other servers get a character
                    // pattern; the other cases pass null.
                    EditTextHelper.applyFilter(inputField, 63, RegexUtils.getSafeTextPattern(), true);
                    break;
                case "first_name":
                    setActionBarTitle(R.string.contacts_firstname);
                    if (!TextUtils.isEmpty(extension.getFirstName())) {
                        inputField.setText(extension.getFirstName());
                    }
                    EditTextHelper.applyFilter(inputField, 63, null, true);
                    break;
                case "last_name":
                    setActionBarTitle(R.string.contacts_lastname);
                    if (!TextUtils.isEmpty(extension.getLastName())) {
                        inputField.setText(extension.getLastName());
                    }
                    EditTextHelper.applyFilter(inputField, 63, null, true);
                    break;
                case "mobile":
                    setActionBarTitle(R.string.me_mobile);
                    if (!TextUtils.isEmpty(extension.getMobile())) {
                        inputField.setText(extension.getMobile());
                    }

                    // Phone keypad only on other servers; on supported servers the wider dial
                    // pattern is checked at save time instead.
                    if (!LoginManager.getInstance().isSupportedServer()) {
                        inputField.setInputType(InputType.TYPE_CLASS_PHONE);
                    }
                    EditTextHelper.applyFilter(inputField, 31,
                            null, true);
                    break;
                case "email":
                    setActionBarTitle(R.string.feedback_email);
                    if (!TextUtils.isEmpty(extension.getEmail())) {
                        inputField.setText(extension.getEmail());
                    }

                    if (LoginManager.getInstance().isSupportedServer()) {
                        EditTextHelper.applyFilter(inputField, 255, null, true);
                    } else {
                        EditTextHelper.applyFilter(inputField, 63, RegexUtils.getSafeUriPattern(), true);
                    }
                    break;
                default:
                    break;
            }

            showKeyboardDelayed(inputField);
        }

        // After any edit Save is enabled for every field except a name that is empty once trimmed;
        // e.g. spaces in the name field keep it off, while clearing the email turns it on so an
        // empty email can be saved.
        inputField.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String inputValue = s.toString().trim();
                setRightTvEnable(!"name".equalsIgnoreCase(propertyType) || !TextUtils.isEmpty(inputValue));
            }
        });

        setLeftTv(R.string.public_cancel, this::onCancelClick);
        setRightTv(R.string.public_save, saveListener);

        // Starts disabled; since pre-filling happened before the watcher was added, Save stays off
        // until the user edits.
        setRightTvEnable(false);
    }

    /**
     * Runs the update off the main thread. Supported servers get the JSON via requestUpdate; other
     * servers get the model's extension number, name, mobile and email through the SDK, so on that
     * path the edit reaches the server through the model that onClick already changed.
     */
    private void saveInfo(final String json) {
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                Logger.info("\u5f00\u59cb\u4fdd\u5b58\u7528\u6237\u5355\u9879\u4fe1\u606f");

                if (LoginManager.getInstance().isSupportedServer()) {
                    Logger.info("\u63d0\u4ea4\u7528\u6237\u5355\u9879\u4fe1\u606f\u4fee\u6539=%s", json);
                    return requestUpdate(json);
                }

                return AppSdk.setExtContactInfoBlock(extension.getExtension(),
                        extension.getName(),
                        extension.getMobile(),
                        extension.getEmail(),
                        "");
            }

            @Override
            protected void onPostExecute(Integer integer) {
                Logger.info("\u4fdd\u5b58\u7528\u6237\u5355\u9879\u4fe1\u606f \u72b6\u6001\u7801" + integer);
                closeProgressDialog();

                // 0 stores the model locally, hands it back to the caller and closes; 407 is the
                // duplicate-email code from requestUpdate and 408 an empty-email tip; any other
                // code shows a failure and leaves the screen open.
                switch (integer) {
                    case 0:
                        ExtensionManager.getInstance().updateExtension(extension);
                        showToast(R.string.public_succeed);

                        Intent intent = new Intent();
                        intent.putExtra("data", extension);
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                        break;
                    case 407:
                        showToast(R.string.me_tip_email);
                        break;
                    case 408:
                        String email = getString(R.string.feedback_email);
                        showToast(getString(R.string.me_tip_empty, email));
                        break;
                    default:
                        showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    @NonNull
    private Integer requestUpdate(String json) {
        ResultModel result = AppSdk.updatePSeriesPersonalInfo(json);
        if (result != null) {
            int code = result.getCode();
            if (code == 0) {
                return 0;
            } else if (result.getObject() != null) {
                JSONObject jsonObject = JSON.parseObject(result.getObject().toString());
                int errcode = jsonObject.getIntValue("errcode");
                if (errcode == 40003) {   //邮箱存在
                    JSONArray dupList = jsonObject.getJSONArray("duplicate_field_list");
                    JSONObject dupInfo = (JSONObject) dupList.get(0);
                    String field = dupInfo.getString("field");
                    if ("email_addr".equals(field)) {
                        return 407;
                    }
                }
            }
        }

        return -1;
    }

    /*
     * 取消
     */

    private void onCancelClick(View view) {
        finish();
    }

    private final View.OnClickListener saveListener = new View.OnClickListener() {
        // Positive button of the email confirmation: shows progress and saves directly, skipping
        // the name and feature checks that come after the confirmation branch in onClick.
        private void confirmSave(Map<String, Object> user, DialogInterface dialog, int which) {
            showProgressDialog(R.string.public_saving);

            String json = JSON.toJSONString(user);
            saveInfo(json);
        }

        @Override
        public void onClick(View v) {
            String inputValue = inputField.getText().toString().trim();

            Map<String, Object> modifyUserInfo = new HashMap<>();
            // The id is always sent; "name" changes only the model, so its map holds just the id,
            // and the name reaches the server through the SDK path in saveInfo.
            modifyUserInfo.put("id", extension.getExtId());
            switch (propertyType) {
                case "name":
                    extension.setName(inputValue);
                    break;
                case "last_name":
                    extension.setLastName(inputValue);
                    modifyUserInfo.put("last_name", inputValue);
                    break;
                case "first_name":
                    extension.setFirstName(inputValue);
                    modifyUserInfo.put("first_name", inputValue);
                    break;
                case "mobile":
                    extension.setMobile(inputValue);
                    modifyUserInfo.put("mobile_number", inputValue);
                    break;
                case "email":
                    extension.setEmail(inputValue);
                    modifyUserInfo.put("email_addr", inputValue);
                    break;
                default:
                    break;
            }

            // Read after the switch so the checks below see the value just entered.
            String firstName = extension.getFirstName();
            String lastName = extension.getLastName();
            String email = extension.getEmail();
            String phone = extension.getMobile();
            // An empty mobile passes; a non-empty one must match the dial pattern on supported
            // servers or the digits pattern elsewhere.
            if ("mobile".equals(propertyType) && !TextUtils.isEmpty(phone)) {
                if (LoginManager.getInstance().isSupportedServer()) {
                    if (!RegexUtils.matchesPattern(phone, RegexUtils.getDialPattern())) {
                        showErrorDialog(R.string.symbol_number_limit_tip_p);
                        return;
                    }
                } else if (!RegexUtils.matchesPattern(phone, RegexUtils.getDigitsPattern())) {
                    showErrorDialog(R.string.symbol_number_limit_tip_s);
                    return;
                }
            }

            if ("email".equals(propertyType) && !TextUtils.isEmpty(email)) {
                if (!RegexUtils.isValidEmail(email)) {
                    showErrorDialog(R.string.feedback_tip2_email);
                    return;
                }
            }

            // With presence support an email edit asks for confirmation first and returns; the
            // save then runs from confirmSave.
            if ("email".equals(propertyType) && PresenceManager.getInstance().isSupported()) {
                DialogUtils.showConfirmDialog(activity, "", getString(R.string.me_tip_email_tfa),
                        R.string.public_ok, R.string.call_cancel,
                        (dialog, which) -> confirmSave(modifyUserInfo, dialog, which),
                        null, true);
                return;
            }

            // A name edit that leaves both first and last name empty is refused; e.g. clearing the
            // first name while the last name is already empty.
            if ("first_name".equals(propertyType) && TextUtils.isEmpty(firstName)
                    && TextUtils.isEmpty(lastName)) {
                showErrorDialog(R.string.me_personal_first_last_name_limit);
                return;
            }

            if ("last_name".equals(propertyType) && TextUtils.isEmpty(lastName)
                    && TextUtils.isEmpty(firstName)) {
                showErrorDialog(R.string.me_personal_first_last_name_limit);
                return;
            }

            // Saving needs FeatureManager feature 8 enabled; otherwise a long toast is shown and
            // nothing is sent.
            if (!FeatureManager.getInstance().isFeatureEnabled(8)) {
                showLongToast(R.string.login_forgetpassword_error_ras);
                return;
            }

            showProgressDialog(R.string.public_saving);

            String json = JSON.toJSONString(modifyUserInfo);
            saveInfo(json);
        }
    };

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void showErrorDialog(int message) {
        // A dialog on a finishing or destroyed activity would fail to attach to its window, so it
        // is skipped.
        if (isFinishing() || isDestroyed()) return;

        new AlertDialog.Builder(this)
                .setTitle(EditTextHelper.getColoredTitle(this, R.string.public_tip, R.color.text_title))
                .setMessage(message)
                .setPositiveButton(R.string.public_ok, UserPropertySettingActivity::dismissDialog)
                .create()
                .show();
    }

    /**
     * Starts the editor for result with request code 3, which PersonalInfoActivity handles by
     * redrawing with the returned extension.
     */
    public static void launchForProperty(Activity context, ExtensionModel extension, String type) {
        Intent intent = new Intent(context, UserPropertySettingActivity.class);
        intent.putExtra("data", extension);
        intent.putExtra("type", type);
        context.startActivityForResult(intent, 3);
    }
}
