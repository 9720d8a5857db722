/*
 * Edits which targets ring in the first and second ringing steps for one presence status, then
 * saves the changes. The targets are the IP phone, the mobile client, and optionally the desktop
 * and web clients. getIntentData reads the model from the intent and builds both lists. Each tap
 * toggles an item, records the new value in the changes map, mirrors it in the model, and updates
 * which rows of the other list stay selectable. A first-step change that would leave nothing
 * ringing in that step is switched back. Saving sends status plus the touched fields as the only
 * entry of presence_list and returns the updated model.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.RingStrategyModel;

import app.holder.FeatureManager;

import app.directory.ExtensionManager;

import log.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.login.PresenceManager;

import app.blur.BrandConfig;

public class RingStrategyPSeriesActivity extends ToolBarActivity {

    /**
     * This holds status plus each field the user toggled, and the last value per key is what gets
     * sent.
     */
    private final HashMap<String, Object> changes = new HashMap<>();
    private VerticalRecyclerView ringRecyclerView1;
    private VerticalRecyclerView ringRecyclerView2;
    private RingStrategyAdapter adapter1;
    private RingStrategyAdapter adapter2;
    private PSeriesPresenceModel presenceModel;
    /**
     * These two fields stay 0 when PresenceManager has no current user info.
     */
    private int desktopEnabled;
    private int webEnabled;

    public RingStrategyPSeriesActivity() {
        super(R.layout.activity_presence_ring_strategy, R.string.setting_ring_strategy);
    }

    /**
     * Steps run in order: network check, then FeatureManager.isAllowed(11), then building the
     * body, which may show a toast and yield null. Only after that do the progress dialog and
     * background save start.
     */
    private void save() {
        if (!isNetworkConnected()) {
            return;
        }

        if (!FeatureManager.getInstance().isAllowed(11)) {
            showLongToast(R.string.login_forgetpassword_error_ras);
            return;
        }

        String saveStr = buildSaveParams();
        Logger.info("提交响铃策略更改信息：%s", saveStr);
        if (saveStr == null) return;

        showProgressDialog(R.string.public_saving);
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(final Void... voids) {
                return PresenceManager.getInstance().savePresence(saveStr);
            }

            @Override
            protected void onPostExecute(final Integer integer) {
                closeProgressDialog();
                if (integer == 0) {
                    // Returns the model with every toggle applied, so the caller gets the edited
                    // values back.
                    setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }

    /**
     * The request carries the login extension id and a one-element presence_list holding the
     * changes map. It returns null when no first-step target is on.
     */
    private String buildSaveParams() {
        HashMap<String, Object> request = new HashMap<>();
        request.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
        List<Object> list = new ArrayList<>();

        if (hasRingEnabled()) {
            list.add(changes);
            request.put("presence_list", list);
            return JSON.toJSONString(request);
        } else {
            showToast(R.string.presence_tip_ring_first);
            return null;
        }
    }

    /**
     * Reads the first step from the model. Endpoint and mobile always count, desktop only when
     * desktopEnabled is 1, and web only when isFeatureEnabledFor(webEnabled) holds. Example:
     * endpoint 0, mobile 0 and desktop 1 with desktopEnabled 0 gives [0, 0] and returns false.
     */
    private boolean hasRingEnabled() {
        List<Object> data = new ArrayList<>();
        int ring1Client = presenceModel.getEnb_ring1_desktop_client();
        int ring1Endpoint = presenceModel.getEnb_ring1_endpoints();
        int ring1Mobile = presenceModel.getEnb_ring1_mobile_client();
        int ring1Web = presenceModel.getEnb_ring1_web_client();

        data.add(ring1Endpoint);
        data.add(ring1Mobile);
        if (desktopEnabled == 1) {
            data.add(ring1Client);
        }
        if (BrandConfig.isFeatureEnabledFor(webEnabled)) {
            data.add(ring1Web);
        }
        // The 1 is boxed to an Integer and compared with equals, so this finds any counted value
        // equal to 1.
        return data.indexOf(1) != -1;
    }

    private void refreshAdapter1() {
        adapter1.notifyDataSetChanged();
    }

    /**
     * Toggling turns 0 into 1 and any other value into 0.
     */
    private void onRing1ItemClick(BaseQuickAdapter adapter, View view, int position) {
        RingStrategyModel ringStep = (RingStrategyModel) adapter.getItem(position);
        if (!ringStep.isSelectable()) return;
        ringStep.setEnable(ringStep.getEnable() == 0 ? 1 : 0);

        switch (ringStep.getRsType()) {
            case "enb_ring1_web_client":
                changes.put("enb_ring1_web_client", ringStep.getEnable());
                presenceModel.setEnb_ring1_web_client(ringStep.getEnable());
                // This runs after the model is updated, so hasRingEnabled sees the new value and
                // can restore it.
                revertRing1Item(ringStep, "enb_ring1_web_client");
                break;
            case "enb_ring1_endpoints":
                changes.put("enb_ring1_endpoints", ringStep.getEnable());
                presenceModel.setEnb_ring1_endpoints(ringStep.getEnable());
                revertRing1Item(ringStep, "enb_ring1_endpoints");
                break;
            case "enb_ring1_desktop_client":
                changes.put("enb_ring1_desktop_client", ringStep.getEnable());
                presenceModel.setEnb_ring1_desktop_client(ringStep.getEnable());
                revertRing1Item(ringStep, "enb_ring1_desktop_client");
                break;
            case "enb_ring1_mobile_client":
                changes.put("enb_ring1_mobile_client", ringStep.getEnable());
                presenceModel.setEnb_ring1_mobile_client(ringStep.getEnable());
                revertRing1Item(ringStep, "enb_ring1_mobile_client");
                break;
        }

        // For each second-step item for which isDifferentRingStep returns true, selectable becomes
        // the opposite of this item's final enable value, including a value restored by
        // revertRing1Item.
        List<RingStrategyModel> adapter2Data = adapter2.getData();
        for (RingStrategyModel ringStrategyModel : adapter2Data) {
            if (ringStep.isDifferentRingStep(ringStrategyModel)) {
                ringStrategyModel.setSelectable(ringStep.getEnable() == 1 ? false : true);
            }
        }

        // The tapped list is redrawn after a 300 ms delay, while the other list is redrawn at
        // once.
        new Handler().postDelayed(this::refreshAdapter1, 300);
        adapter2.notifyDataSetChanged();
    }

    private void refreshAdapter2() {
        adapter2.notifyDataSetChanged();
    }

    /**
     * Unlike the first step, the second step has no revert, so all of its targets may be switched
     * off.
     */
    private void onRing2ItemClick(BaseQuickAdapter adapter, View view, int position) {
        RingStrategyModel ringStep = (RingStrategyModel) adapter.getItem(position);
        if (!ringStep.isSelectable()) return;
        ringStep.setEnable(ringStep.getEnable() == 0 ? 1 : 0);
        switch (ringStep.getRsType()) {
            case "enb_ring2_endpoints":
                changes.put("enb_ring2_endpoints", ringStep.getEnable());
                presenceModel.setEnb_ring2_endpoints(ringStep.getEnable());
                break;
            case "enb_ring2_mobile_client":
                changes.put("enb_ring2_mobile_client", ringStep.getEnable());
                presenceModel.setEnb_ring2_mobile_client(ringStep.getEnable());
                break;
            case "enb_ring2_desktop_client":
                changes.put("enb_ring2_desktop_client", ringStep.getEnable());
                presenceModel.setEnb_ring2_desktop_client(ringStep.getEnable());
                break;
            case "enb_ring2_web_client":
                changes.put("enb_ring2_web_client", ringStep.getEnable());
                presenceModel.setEnb_ring2_web_client(ringStep.getEnable());
                break;
        }

        List<RingStrategyModel> adapter1Data = adapter1.getData();
        for (RingStrategyModel ringStrategyModel : adapter1Data) {
            if (ringStep.isDifferentRingStep(ringStrategyModel)) {
                ringStrategyModel.setSelectable(ringStep.getEnable() == 1 ? false : true);
            }
        }

        new Handler().postDelayed(this::refreshAdapter2, 300);
        adapter1.notifyDataSetChanged();
    }

    // Switches the first-step item back on when no first-step target would be left ringing.
    private void revertRing1Item(RingStrategyModel ringStrategyModel, String fieldName) {
        // The only callers run after a toggle, so the item just set to 0 is the one restored to 1.
        if (!hasRingEnabled()) {
            showToast(R.string.presence_tip_ring_first);
            ringStrategyModel.setEnable(1);
            // The item is back at 1, so 1 is sent for this field.
            changes.put(fieldName, 1);

            // The model is updated too, so later hasRingEnabled checks and the model returned on
            // save agree with the changes map.
            if ("enb_ring1_endpoints".equals(fieldName)) {
                presenceModel.setEnb_ring1_endpoints(1);
            } else if ("enb_ring1_mobile_client".equals(fieldName)) {
                presenceModel.setEnb_ring1_mobile_client(1);
            } else if ("enb_ring1_desktop_client".equals(fieldName)) {
                presenceModel.setEnb_ring1_desktop_client(1);
            } else if ("enb_ring1_web_client".equals(fieldName)) {
                presenceModel.setEnb_ring1_web_client(1);
            }
        }
    }

    /**
     * Needs the recycler views already found because it attaches the adapters. Returns before
     * building the lists when the intent carries no model.
     */
    private void getIntentData() {
        presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PSeriesPresenceModel.class);

        PSeriesUserInfo pSeriesUserInfo = PresenceManager.getInstance().getCurrentUserInfo();
        if (pSeriesUserInfo != null) {
            desktopEnabled = pSeriesUserInfo.getEnb_desktop_client();
            webEnabled = pSeriesUserInfo.getEnb_web_client();
        }

        if (presenceModel == null) return;
        // status is recorded first and goes out with every save, even when nothing was toggled.
        changes.put("status", presenceModel.getStatus());

        int ring1Endpoint = presenceModel.getEnb_ring1_endpoints();
        int ring1Mobile = presenceModel.getEnb_ring1_mobile_client();
        int ring1Client = presenceModel.getEnb_ring1_desktop_client();
        int ring1Web = presenceModel.getEnb_ring1_web_client();

        int ring2Endpoint = presenceModel.getEnb_ring2_endpoints();
        int ring2Mobile = presenceModel.getEnb_ring2_mobile_client();
        int ring2Client = presenceModel.getEnb_ring2_desktop_client();
        int ring2Web = presenceModel.getEnb_ring2_web_client();

        List<RingStrategyModel> data1 = new ArrayList<>();
        // Each first-step row receives whether the same target is off in the second step, along
        // with its current first-step value. The second list mirrors this using the first-step
        // values.
        data1.add(new RingStrategyModel("enb_ring1_endpoints",
                getString(R.string.presence_ipphone), ring2Endpoint == 0, ring1Endpoint));
        data1.add(new RingStrategyModel("enb_ring1_mobile_client",
                getString(R.string.presence_mobile_client, getString(R.string.app_name)), ring2Mobile == 0, ring1Mobile));

        // The desktop row is added when isPlainEditionMode(desktopEnabled) holds, and the web row
        // when isFeatureEnabledFor(webEnabled) holds.
        if (BrandConfig.isPlainEditionMode(desktopEnabled))
            data1.add(new RingStrategyModel("enb_ring1_desktop_client",
                    getString(R.string.presence_pc_client, getString(R.string.app_name)), ring2Client == 0, ring1Client));

        if (BrandConfig.isFeatureEnabledFor(webEnabled))
            data1.add(new RingStrategyModel("enb_ring1_web_client",
                    getString(R.string.presence_web_client, getString(R.string.app_name)), ring2Web == 0, ring1Web));

        // Each list holds at least the two fixed rows, so there is always a last row to flag for
        // the hidden divider.
        data1.get(data1.size() - 1).setLast(true);
        adapter1 = new RingStrategyAdapter(data1);
        ringRecyclerView1.setAdapter(adapter1);

        List<RingStrategyModel> data2 = new ArrayList<>();
        data2.add(new RingStrategyModel("enb_ring2_endpoints",
                getString(R.string.presence_ipphone), ring1Endpoint == 0, ring2Endpoint));
        data2.add(new RingStrategyModel("enb_ring2_mobile_client",
                getString(R.string.presence_mobile_client, getString(R.string.app_name)), ring1Mobile == 0, ring2Mobile));

        if (BrandConfig.isPlainEditionMode(desktopEnabled))
            data2.add(new RingStrategyModel("enb_ring2_desktop_client",
                    getString(R.string.presence_pc_client, getString(R.string.app_name)), ring1Client == 0, ring2Client));

        if (BrandConfig.isFeatureEnabledFor(webEnabled))
            data2.add(new RingStrategyModel("enb_ring2_web_client",
                    getString(R.string.presence_web_client, getString(R.string.app_name)), ring1Web == 0, ring2Web));

        data2.get(data2.size() - 1).setLast(true);
        adapter2 = new RingStrategyAdapter(data2);
        ringRecyclerView2.setAdapter(adapter2);

    }

    @Override
    public void findView() {
        ringRecyclerView1 = findViewById(R.id.rv_ring_strategy);
        ringRecyclerView2 = findViewById(R.id.rv_ring_strategy2);

        // Order matters: the recycler views must exist before getIntentData attaches adapters, and
        // the adapters must exist before setListener.
        getIntentData();

        setListener();
    }


    public void setListener() {
        setLeftTv(R.string.public_cancel, v -> finish());
        setRightTv(R.string.public_save, v -> save());

        // The ring-1 handler redraws list 2 at once and list 1 after a delay, and the ring-2
        // handler does the reverse.
        adapter1.setOnItemClickListener(this::onRing1ItemClick);
        adapter2.setOnItemClickListener(this::onRing2ItemClick);
    }
}
