/*
 * Lets the user pick a ring timeout in seconds, from seven fixed values or a custom wheel, and
 * saves each pick immediately. With a "data" extra it edits one status of a PSeriesPresenceModel
 * and sends JSON through AppSdk.updatePSeriesPersonalInfo. Without it, it starts from the "number"
 * extra (default 30), calls AppSdk.setRingTimeOut, and stores the value in SettingManager.
 * populateTags rebuilds tagList for RingTimeoutAdapter, and saveTimeout reads the adapter's
 * selected row. ringTimeout tracks the last saved value and is used to skip unchanged saves and to
 * restore the list after a failure.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.TagModel;

import com.lxj.xpopup.XPopup;
import app.directory.ExtensionManager;
import log.Logger;
import app.login.SettingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RingTimeoutActivity extends ToolBarActivity {
    private final List<TagModel> tagList = new ArrayList<>();
    private RingTimeoutAdapter timeoutAdapter;
    /**
     * Last successfully saved timeout; stays 0 in presence mode when the model extra is null.
     */
    private int ringTimeout;
    private PSeriesPresenceModel presenceModel;
    private String status;
    private boolean presenceMode;


    public RingTimeoutActivity() {
        super(R.layout.activity_rv_with_cardview,R.string.setting_ring_timeout);
    }

    @Override
    public void findView() {

        // Presence mode is decided only by whether the "data" extra is present.
        presenceMode = getIntent().hasExtra("data");
        if (presenceMode) {
            //状态对应的响铃超时设置
            presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PSeriesPresenceModel.class);
            if (presenceModel != null) {
                ringTimeout = presenceModel.getRing_timeout();
                status = presenceModel.getStatus();
            }
        } else {
            ringTimeout = getIntent().getIntExtra("number", 30);
        }

        RecyclerView recyclerView = findViewById(R.id.rv);
        timeoutAdapter = new RingTimeoutAdapter();
        recyclerView.setAdapter(timeoutAdapter);

        populateTags(ringTimeout);

        timeoutAdapter.setOnItemClickListener((adapter, view, position) -> onTagClick(adapter, view, position));

    }


    /**
     * 超时时间设置
     */
    private void saveTimeout() {
        // Reads the selected row's value; an unchanged value makes no request at all.
        int timeout = timeoutAdapter.getSelectedTimeout();
        if (timeout == ringTimeout) {
            Logger.info("超时时间无改动，不需要保存");
            return;
        }

        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected void onCancelled() {
                super.onCancelled();
                //恢复显示原超时时间
                populateTags(ringTimeout);
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog(R.string.public_saving);
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                if (presenceMode) {
                    String result = buildPresenceJson(timeout);
                    Logger.info("提交响铃超时配置：%s", result);
                    ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(result);
                    // A null result is treated as failure code 1.
                    return resultModel != null ? resultModel.getCode() : 1;
                }
                return AppSdk.setRingTimeOut(timeout + "");
            }

            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                // The baseline and the stored setting change only on code 0; in presence mode the
                // model is updated so onBackPressed returns the new value.
                if (code == 0) {
                    if (presenceMode) {
                        presenceModel.setRing_timeout(timeout);
                    } else {
                        SettingManager.getInstance().setRingTimeout(timeout);
                    }
                    ringTimeout = timeout;
                } else {
                    //恢复显示原超时时间
                    populateTags(ringTimeout);
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    @NonNull
    private String buildPresenceJson(int timeout) {
        // Builds {"id": login extension id, "presence_list": [{"status": status, "ring_timeout":
        // timeout}]}; for example, a timeout of 60 puts "ring_timeout":60 in the single list
        // entry.
        Map<String, Object> presenceParams = new HashMap<>();
        List<Map<String, Object>> mapList = new ArrayList<>();
        Map<String, Object> presenceData = new HashMap<>();
        presenceData.put("status", status); // 状态标识
        presenceData.put("ring_timeout", timeout); // 超时时间

        // 将映射添加到列表中
        mapList.add(presenceData);

        // 将列表添加到主映射表中
        presenceParams.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        presenceParams.put("presence_list", mapList);
        // 将映射表转换为 JSON 字符串
        String result = JSON.toJSONString(presenceParams);
        return result;
    }

    private boolean hasSelectedTag(List<TagModel> tagList) {
        for (TagModel tagModel : tagList) {
            if (tagModel.isSelect()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Always yields eight rows: 10, 15, 20, 30, 60, 120 and 300 at indexes 0–6, then the custom
     * row (tag 0) at index 7. For 30 the "30" row is selected and the custom row is empty. For 45
     * no fixed row matches, so the custom row holds "45" and is selected.
     */
    private void populateTags(int ringTimeout) {
        tagList.clear();
        tagList.add(new TagModel(10, "10", ringTimeout == 10));
        tagList.add(new TagModel(15, "15", ringTimeout == 15));
        tagList.add(new TagModel(20, "20", ringTimeout == 20));
        tagList.add(new TagModel(30, "30", ringTimeout == 30));
        tagList.add(new TagModel(60, "60", ringTimeout == 60));
        tagList.add(new TagModel(120, "120", ringTimeout == 120));
        tagList.add(new TagModel(300, "300", ringTimeout == 300));
        if (!hasSelectedTag(tagList)) {
            tagList.add(new TagModel(0, String.valueOf(ringTimeout), true));
        } else {
            tagList.add(new TagModel(0, "", false));
        }

        timeoutAdapter.setList(tagList);
        timeoutAdapter.notifyDataSetChanged();
    }

    private void onTagClick(BaseQuickAdapter adapter, View view, int position) {
        if (!isNetworkConnected()) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        TagModel tagModel = timeoutAdapter.getItem(position);
        // Index 7 is the custom row, which opens the wheel. Any other row is shown as selected
        // before the server answers, and a failed save restores the list.
        if (position != 7) {
            populateTags(tagModel.getTag());
            saveTimeout();
        } else {
            showCustomTimeoutPicker();
        }
    }

    private void onCustomTimeoutSelected(int value) {
        // Writes the wheel value into the custom row and selects only that row, so saveTimeout
        // parses it from there.
        TagModel tagModel = timeoutAdapter.getData().get(7);
        tagModel.setValue(value + "");
        clearCustomSelection();

        saveTimeout();
    }

    /**
     * Despite its name, this selects the custom row at index 7 and deselects all the others.
     */
    private void clearCustomSelection() {
        for (int i = 0; i < timeoutAdapter.getData().size(); i++) {
            TagModel tagModel = timeoutAdapter.getData().get(i);
            tagModel.setSelect(7 == i);
        }
        timeoutAdapter.notifyDataSetChanged();
    }

    private void showCustomTimeoutPicker() {
        // The wheel starts at the last saved timeout; outside touches and dragging do not close
        // it.
        new XPopup.Builder(this.activity)
                .dismissOnTouchOutside(Boolean.FALSE)
                .enableDrag(false)
                .isDestroyOnDismiss(true)
                .asCustom(new TimeoutSelectPopupView(this.activity, ringTimeout, timeout -> onCustomTimeoutSelected(timeout)))
                .show();
    }

    @Override
    public void onBackPressed() {
        // Presence mode returns the model, with its timeout updated only by saves that succeeded.
        if (presenceMode) {
            setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
        } else {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

}
