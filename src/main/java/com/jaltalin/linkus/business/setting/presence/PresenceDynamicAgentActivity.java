/*
 * Lets the user pick a dynamic agent action for the presence status passed in the "data" extra,
 * and saves it to the server on every tap. findView reads the model, builds the action tags and,
 * when supportsPApi8 holds, loads pause reasons in the background. Each tap on an action or a
 * pause reason updates the selection and calls saveDynamicAgentState. That method compares the
 * selection with savedAction and pauseReasonCode, then posts JSON. On success it moves those
 * baselines and the result intent to the new values; on failure it rebuilds both lists from the
 * old ones. The pause reason section is visible only while the action is "pause", and never after
 * access was denied.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.ResultModel;
import com.jaltalin.linkus.model.TagModel;
import com.jaltalin.linkus.vo.PauseReasonVo;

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

public class PresenceDynamicAgentActivity extends ToolBarActivity {


    private DynamicAgentActionAdapter actionAdapter;
    /**
     * Backing list for actionAdapter; refreshActionList clears and refills it in place on each
     * call.
     */
    private final List<TagModel> actionTags = new ArrayList<>();

    private TextView pauseReasonText;
    private CardView pauseReasonCard;
    private PauseReasonAdapter pauseReasonAdapter;
    /**
     * Assigned on a background thread by loadPauseReasons. refreshPauseReasonList keeps an
     * empty-code "none" entry at index 0 and replaces it on each call.
     */
    private List<PauseReasonVo> pauseReasons;

    /**
     * Last pause reason code the server accepted; empty means "none". findView may overwrite it
     * with null from the model.
     */
    private String pauseReasonCode = "";
    /**
     * Sent back unchanged in every request; the value "available" picks the login-only action set.
     */
    private String currentStatus;
    /**
     * Last action the server accepted; it is the baseline for change detection and the value
     * restored after a failed save.
     */
    private String savedAction;
    private PSeriesPresenceModel presenceModel;

    /**
     * Set when loading returns -1000101, after which updatePauseReasonVisibility no longer shows
     * the pause reason section.
     */
    private boolean accessDenied = false;

    /**
     * Non-null while a load is running, so loadPauseReasons ignores repeat calls.
     */
    private BackgroundTask<Void, Void, Integer> loadTask;


    public PresenceDynamicAgentActivity() {
        super(R.layout.activity_presence_dynamic_agent, R.string.setting_presence_agent_switch);
    }


    /**
     * 保存动态坐席状态
     * 包含网络检查、协议构造、接口调用、本地数据更新及回显
     */
    private void saveDynamicAgentState() {
        // 网络不可用时提示
        if (!isNetworkConnected()) {
            showToast(R.string.nonetworktip_error);
            return;
        }

        String action = actionAdapter.getSelectedValue();
        boolean pauseSelected = Objects.equals(action, "pause");
        // A pause reason only takes part when the action is "pause" and the server passes the
        // supportsPApi8 check.
        boolean shouldShowPauseReason = pauseSelected && LoginManager.getInstance().supportsPApi8();
        // 暂停时只有"选中项"和"已保存项"都一致才认为无改动
        String selectedPauseReasonCode = shouldShowPauseReason
                ? pauseReasonAdapter.getSelectedCode()
                : pauseReasonCode;

        // For actions other than pause, only a change of action counts.
        boolean unchanged = shouldShowPauseReason
                ? Objects.equals(action, savedAction) && Objects.equals(selectedPauseReasonCode, pauseReasonCode)
                : Objects.equals(action, savedAction);

        if (unchanged) {
            Logger.info("坐席状态无改动，不需要保存");
            return;
        }

        // action and selectedPauseReasonCode are captured locals, so a later tap does not alter
        // this request or what onPostExecute stores.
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

            /**
             * 构造并发送动态坐席状态更新请求
             */
            @Override
            protected Integer doInBackground(Void... voids) {
                String jsonData = buildDynamicAgentJson(action, selectedPauseReasonCode);
                Logger.info("提交动态坐席状态配置：%s", jsonData);
                // 请求接口
                ResultModel result = AppSdk.updatePSeriesPersonalInfo(jsonData);
                // A null result is treated as failure through code 1.
                return result != null ? result.getCode() : 1;
            }

            /**
             * 更新本地数据和UI状态
             */
            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                if (code == 0) {
                    // presenceModel is updated in place so the RESULT_OK intent hands the new
                    // values back to the caller.
                    presenceModel.setDynamic_agent_action(action);
                    savedAction = action;
                    // The code is stored only under the same check that makes
                    // buildDynamicAgentJson send it.
                    if (LoginManager.getInstance().supportsPApi8()) {
                        pauseReasonCode = selectedPauseReasonCode;
                        presenceModel.setPause_reason_code(selectedPauseReasonCode);
                    }
                    updatePauseReasonVisibility(Objects.equals(action, "pause"));
                    setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
                } else {
                    // 保存失败，回显原值
                    refreshActionList("available".equals(currentStatus), savedAction);
                    // Restores the saved code's selection and, from savedAction, the section's
                    // visibility.
                    refreshPauseReasonList(pauseReasonCode, savedAction);
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    /**
     * 构造动态坐席状态更新所需的 JSON 数据。
     */
    @NonNull
    private String buildDynamicAgentJson(String action, String pauseReasonCode) {
        // Produces {"id": extId, "presence_list": [{"status", "dynamic_agent_action", optional
        // "pause_reason_code"}]} with exactly one list entry.
        Map<String, Object> jsonMap = new HashMap<>();
        List<Map<String, Object>> list = new ArrayList<>();

        Map<String, Object> item = new HashMap<>();
        item.put("status", currentStatus);
        item.put("dynamic_agent_action", action);

        if (LoginManager.getInstance().supportsPApi8()) {
            item.put("pause_reason_code", pauseReasonCode);
        }

        list.add(item);
        jsonMap.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        jsonMap.put("presence_list", list);

        return JSON.toJSONString(jsonMap);
    }


    /**
     * 初始化第一级状态动作标签（动态坐席动作）数据。
     */
    private void refreshActionList(boolean allowLogin, String selectedAction) {
        // A tag is selected only when its value equals selectedAction, so a null or unknown action
        // leaves none selected. Example: status "busy" and action "pause" give no_action, logout
        // and pause, with pause selected.
        actionTags.clear();
        actionTags.add(new TagModel(0, "no_action", "no_action".equals(selectedAction)));

        if (allowLogin) {
            actionTags.add(new TagModel(1, "login", "login".equals(selectedAction)));
        } else {
            actionTags.add(new TagModel(2, "logout", "logout".equals(selectedAction)));
            actionTags.add(new TagModel(3, "pause", "pause".equals(selectedAction)));
        }

        actionAdapter.setList(actionTags);
        actionAdapter.notifyDataSetChanged();
    }

    /**
     * 加载暂停原因列表。
     */
    private void loadPauseReasons() {
        // Without support nothing loads, and the pause reason views keep their layout visibility.
        if (!LoginManager.getInstance().supportsPApi8()) {
            return;
        }
        if (loadTask != null) {
            return;
        }

        (loadTask = new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected void onCancelled() {
                super.onCancelled();
                loadTask = null;
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingView();
            }

            @Override
            protected Integer doInBackground(Void... voids) {
                ResultModel result = PresenceManager.getInstance().getPauseReasons();
                if (result.getCode() == 0 && result.getObject() != null) {
                    // The list is stored here and read on the UI thread in onPostExecute.
                    pauseReasons = (List<PauseReasonVo>) result.getObject();
                }
                return result.getCode();
            }

            @Override
            protected void onPostExecute(Integer code) {
                if (code == 0) {
                    showDataView();
                    // Rebuilt from the saved values, so the stored code appears selected.
                    refreshPauseReasonList(pauseReasonCode, savedAction);
                    updatePauseReasonVisibility(Objects.equals(savedAction, "pause"));


                } else if (code == -1000101) {
                    accessDenied = true;
                    showDataView();
                    pauseReasonCard.setVisibility(View.GONE);
                    pauseReasonText.setVisibility(View.GONE);
                } else {
                    // For any other code, the retry button reloads; loadTask is already null by
                    // then, so the guard lets the call through.
                    setReTryStateView(R.drawable.default_page_error, R.string.contacts_data_error,
                            R.string.public_reload, R.drawable.selector_button_blue, view -> {
                                showLoadingView();
                                loadPauseReasons();
                            });
                }
                // Cleared on every outcome so a later load can start.
                loadTask = null;
            }
        }).executeParallel();
    }

    /**
     * 刷新暂停原因列表内容及选中状态。
     */
    private void refreshPauseReasonList(String selectedCode, String action) {
        if (!LoginManager.getInstance().supportsPApi8()) {
            Logger.info("Do not support Pause Reason!");
            return;
        }
        boolean isPauseAction = Objects.equals(action, "pause");
        updatePauseReasonVisibility(isPauseAction);
        if (pauseReasons != null) {
            // 去掉上次添加的首项“无”
            if (!pauseReasons.isEmpty() && TextUtils.isEmpty(pauseReasons.get(0).getCode())) {
                pauseReasons.remove(0);
            }
            // 同步选中状态
            for (PauseReasonVo reason : pauseReasons) {
                // An empty code clears every reason, leaving only "none" selected below.
                if (TextUtils.isEmpty(selectedCode)) {
                    reason.setSelect(false);
                } else {
                    reason.setSelect(Objects.equals(reason.getCode(), selectedCode));
                }
            }
        } else {
            pauseReasons = new ArrayList<>();
        }
        // 添加首项“无”
        PauseReasonVo none = new PauseReasonVo();
        none.setCode("");
        none.setReason(getString(R.string.setting_none));
        none.setSelect(TextUtils.isEmpty(selectedCode));
        // "none" always sits at index 0 with an empty code.
        pauseReasons.add(0, none);

        pauseReasonAdapter.setList(pauseReasons);
        pauseReasonAdapter.notifyDataSetChanged();
    }


    private void onActionItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Without feature 12, taps are ignored and the selection does not change.
        if (!FeatureManager.getInstance().hasFeature(12)) {
            return;
        }
        // The selection changes before saving, because saveDynamicAgentState reads the choice from
        // the adapter.
        selectActionTag(position);
        saveDynamicAgentState();
    }

    private void onPauseReasonItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        if (!FeatureManager.getInstance().hasFeature(12)) {
            return;
        }
        selectPauseReason(position);
        saveDynamicAgentState();
    }


    private void selectActionTag(int selectedPosition) {
        for (int i = 0; i < actionAdapter.getData().size(); i++) {
            TagModel tag = actionAdapter.getData().get(i);
            // Only the tapped position stays selected; all others are cleared.
            tag.setSelect(selectedPosition == i);
        }
        actionAdapter.notifyDataSetChanged();
    }


    private void selectPauseReason(int selectedPosition) {
        for (int i = 0; i < pauseReasonAdapter.getData().size(); i++) {
            PauseReasonVo reason = pauseReasonAdapter.getData().get(i);
            reason.setSelect(selectedPosition == i);
        }
        pauseReasonAdapter.notifyDataSetChanged();
    }

    /**
     * 更新暂停原因区域的可见性（由“是否暂停动作”和当前支持的状态决定）
     */
    private void updatePauseReasonVisibility(boolean isPauseAction) {
        if (!LoginManager.getInstance().supportsPApi8()) {
            return;
        }
        // After access is denied the section stays hidden, whatever the action.
        if (accessDenied) {
            return;
        }
        pauseReasonText.setVisibility(isPauseAction ? View.VISIBLE : View.GONE);
        pauseReasonCard.setVisibility(isPauseAction ? View.VISIBLE : View.GONE);
    }

    @Override
    public void findView() {

        // If the extra is absent, status and action stay null, so the list shows no_action, logout
        // and pause with none selected.
        presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PSeriesPresenceModel.class);
        // 状态动作列表
        RecyclerView rv = findViewById(R.id.rv);
        rv.setAdapter(actionAdapter = new DynamicAgentActionAdapter(null));

        if (presenceModel != null) {
            currentStatus = presenceModel.getStatus();
            savedAction = presenceModel.getDynamic_agent_action();
            pauseReasonCode = presenceModel.getPause_reason_code();
        }

        refreshActionList("available".equals(currentStatus), savedAction);
        // The pause reason views and adapter used by the load's onPostExecute are assigned further
        // down in this method.
        loadPauseReasons();

        actionAdapter.setOnItemClickListener(this::onActionItemClick);

        pauseReasonText = findViewById(R.id.tv_presence_pause_reason);
        pauseReasonCard = findViewById(R.id.cv_pause_reason);
        VerticalRecyclerView rv_pause_reason = findViewById(R.id.rv_pause_reason);
        rv_pause_reason.setAdapter(pauseReasonAdapter = new PauseReasonAdapter(null));
        pauseReasonAdapter.setOnItemClickListener(this::onPauseReasonItemClick);
    }

}
