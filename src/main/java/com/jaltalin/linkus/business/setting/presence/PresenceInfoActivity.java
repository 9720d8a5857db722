/*
 * Edits the presence information text of the model passed in the "data" extra. Saving sends JSON
 * when isSupportedServer holds and a PresenceModel otherwise. The save button stays disabled until
 * the text changes. saveInfo checks the network, feature 9 and whether the text changed, then
 * saves in the background. On success it returns the updated model with RESULT_OK and finishes; on
 * failure the screen stays open.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.EditTextHelper;
import com.jaltalin.linkus.libs.utils.RegexUtils;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PresenceModel;

import app.blur.SimpleTextWatcher;
import app.directory.ExtensionManager;
import app.holder.FeatureManager;
import log.Logger;
import app.login.LoginManager;
import app.login.PresenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * description 编辑个性签名
 */
public class PresenceInfoActivity extends ToolBarActivity {

    private EditText etPresenceInfo;
    private PSeriesPresenceModel presenceModel;
    private PresenceModel p8Model;
    /**
     * Baseline for the unchanged check; null when the extra is missing.
     */
    private String originalInfo;
    /**
     * Sent unchanged next to the new text, and only on the JSON path.
     */
    private String status;
    /**
     * Set once in findView; it decides which model is read and which request format is used.
     */
    private boolean isPSeries;


    public PresenceInfoActivity() {
        super(R.layout.activity_presence_info, R.string.presence_presence_information);
    }

    /**
     * 保存人员状态个人签名。
     */
    private void saveInfo() {
        // 网络未连接时直接返回
        if (!isNetworkConnected()) {
            // Returns without any message when offline.
            return;
        }

        // 功能权限校验
        if (!FeatureManager.getInstance().hasFeature(9)) {
            showLongToast(R.string.login_forgetpassword_error_ras);
            return;
        }

        String newInfo = etPresenceInfo.getText().toString();

        // 判断输入是否有变更
        if (Objects.equals(originalInfo, newInfo)) {
            Logger.info("信息无改动，不需要调用接口保存");
            finish();
            return;
        }

        showProgressDialog(R.string.public_saving);

        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                if (isPSeries) {
                    // P系列协议
                    String jsonData = buildRequestJson(newInfo);
                    return PresenceManager.getInstance().savePresence(jsonData);
                } else {
                    // 非P系列协议
                    p8Model.setStateinfo(newInfo);
                    return PresenceManager.getInstance().savePresence(p8Model);
                }
            }

            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                if (code == 0) {
                    // 保存成功，回传结果
                    if (isPSeries) {
                        presenceModel.setInformation(newInfo);
                        setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
                    } else {
                        p8Model.setStateinfo(newInfo);
                        setResult(RESULT_OK, new Intent().putExtra("data", p8Model));
                    }
                    showToast(R.string.public_succeed);
                    finish();
                } else {
                    // 保存失败，toast提示
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    @NonNull
    private String buildRequestJson(String information) {
        // Produces {"id": extId, "presence_list": [{"status", "information"}]} with one entry.
        Map<String, Object> jsonMap = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();

        Map<String, Object> presence = new HashMap<>();
        presence.put("status", status);
        presence.put("information", information);
        list.add(presence);

        jsonMap.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        jsonMap.put("presence_list", list);

        return JSON.toJSONString(jsonMap);
    }

    private void onCancelClick(View view) {
        finish();
    }

    @Override
    public void findView() {

        etPresenceInfo = findViewById(R.id.etPresenceInfo);

        // The assignment stores the server check that saveInfo later uses to pick the request
        // format.
        if (isPSeries = LoginManager.getInstance().isSupportedServer()) {
            presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PSeriesPresenceModel.class);
            if (presenceModel != null) {
                originalInfo = presenceModel.getInformation();
                status = presenceModel.getStatus();
            }
        } else {
            p8Model = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PresenceModel.class);
            if (null != p8Model) {
                originalInfo = p8Model.getStateinfo();
            }
            // The 255-character limit and the input pattern apply only on the PresenceModel path.
            EditTextHelper.setInputLimit(etPresenceInfo, 255, RegexUtils.getSafeParamPattern(), true);
        }

        if (!TextUtils.isEmpty(originalInfo)) {
            etPresenceInfo.setText(originalInfo);
        }


        // Any edit enables saving, even one that restores the original; saveInfo then sees no
        // change and just finishes.
        setRightTvEnable(false);

        etPresenceInfo.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                setRightTvEnable(true);
            }
        });

        showKeyboardDelayed(etPresenceInfo);

        setLeftTv(R.string.public_cancel, view -> onCancelClick(view));
        setRightTv(R.string.public_save, view -> saveInfo());
    }
}
