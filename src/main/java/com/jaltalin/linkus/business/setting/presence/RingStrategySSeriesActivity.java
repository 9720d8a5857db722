/*
 * Lets the user choose which device types ring in the first and second ring stage of a presence,
 * and saves that choice. The two comma-separated priority strings of the PresenceModel from the
 * "data" extra become two lists of toggle rows. A click flips one row, rebuilds that stage's
 * string on the shared model, and locks or unlocks rows in the other stage. Saving sends the model
 * off the main thread and, on code 0, returns it under "data". findView must run getIntentData,
 * which creates both adapters, before setListener, which registers click handlers on them.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.RingStrategyModel;

import app.blur.BrandConfig;
import log.Logger;
import app.login.PresenceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Ring strategy s series activity.
 */
public class RingStrategySSeriesActivity extends ToolBarActivity {
    /**
     * Rows for the first ring stage; ringAdapter2 holds the second stage, and each click handler
     * reads and updates both.
     */
    private RingStrategyAdapter ringAdapter1;
    private RingStrategyAdapter ringAdapter2;
    /**
     * Shared with both click handlers, which write new priority strings into it in place, and sent
     * as is on save.
     */
    private PresenceModel presenceModel;

    private VerticalRecyclerView ringRecyclerView1;
    private VerticalRecyclerView ringRecyclerView2;


    /**
     * Instantiates a new Ring strategy S series activity.
     */
    public RingStrategySSeriesActivity() {
        super(R.layout.activity_presence_ring_strategy, R.string.setting_ring_strategy);
    }

    @Override
    public void findView() {
        ringRecyclerView1 = findViewById(R.id.rv_ring_strategy);
        ringRecyclerView2 = findViewById(R.id.rv_ring_strategy2);

        // Must come before setListener, because the adapters that setListener dereferences are
        // only created in bindRingStrategies.
        getIntentData();

        setListener();

    }

    public void setListener() {
        setLeftTv(R.string.public_cancel, v -> finish());

        setRightTv(R.string.public_save, v -> saveRingStrategy());

        ringAdapter1.setOnItemClickListener((adapter, view, position) -> onRingItem1Click(adapter, view, position));
        ringAdapter2.setOnItemClickListener((adapter, view, position) -> onRingItem2Click(adapter, view, position));
    }


    /**
     * Returns quietly without a network. Otherwise it saves the edited model in the background
     * with a progress dialog showing.
     */
    private void saveRingStrategy() {
        if (!isNetworkConnected()) {
            return;
        }

        Logger.info("提交响铃策略更改信息：%s", presenceModel.toString());
        if (presenceModel == null) {
            return;
        }

        showProgressDialog(R.string.public_saving);

        //同步状态信息
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return PresenceManager.getInstance().savePresence(presenceModel);
            }

            @Override
            protected void onPostExecute(Integer code) {
                closeProgressDialog();
                // Only code 0 counts as success; the caller then receives the edited model as the
                // "data" result and the screen closes, while any other code keeps the screen open
                // with a failure toast.
                if (code == 0) {
                    setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));
                    finish();
                } else {
                    showToast(R.string.public_failed);
                }
            }
        }.executeParallel();
    }


    /**
     * 绑定数据显示
     */
    private void bindRingStrategies() {
        // contains is a substring test, so "exten,pc," sets extenRing and pcRing but not
        // linkusRing. A row is selectable only when the same device is off in the other stage, and
        // its enable value is 1 or 0 from its own stage.
        String ringingpriority1 = presenceModel.getRingingpriority1();
        String ringingpriority2 =  presenceModel.getRingingpriority2();
        boolean extenRing = ringingpriority1.contains("exten");
        boolean linkusRing = ringingpriority1.contains("linkus");
        boolean pcRing = ringingpriority1.contains("pc");

        boolean extenRing2 = ringingpriority2.contains("exten");
        boolean linkusRing2 = ringingpriority2.contains("linkus");
        boolean pcRing2 = ringingpriority2.contains("pc");

        List<RingStrategyModel> ringStrategyModels = new ArrayList<>();
        // The desktop row exists only in the base edition, so each list holds two or three rows.
        if (BrandConfig.isBaseEdition()) {
            ringStrategyModels.add(new RingStrategyModel("enb_ring1_desktop_client", getString(R.string.presence_pc_client, getString(R.string.app_name)), !pcRing2, pcRing ? 1 : 0));
        }
        ringStrategyModels.add(new RingStrategyModel("enb_ring1_mobile_client", getString(R.string.presence_mobile_client, getString(R.string.app_name)), !linkusRing2, linkusRing ? 1 : 0));
        ringStrategyModels.add(new RingStrategyModel("enb_ring1_endpoints", getString(R.string.presence_ipphone), !extenRing2, extenRing ? 1 : 0));
        // Marks whichever row ends up final, the endpoints row in both editions.
        ringStrategyModels.get(ringStrategyModels.size() - 1).setLast(true);
        ringAdapter1 = new RingStrategyAdapter(ringStrategyModels);
        ringRecyclerView1.setAdapter(ringAdapter1);

        List<RingStrategyModel> ringStrategyModels2 = new ArrayList<>();
        if (BrandConfig.isBaseEdition()) {
            ringStrategyModels2.add(new RingStrategyModel("enb_ring2_desktop_client", getString(R.string.presence_pc_client, getString(R.string.app_name)), !pcRing, pcRing2 ? 1 : 0));
        }
        ringStrategyModels2.add(new RingStrategyModel("enb_ring2_mobile_client", getString(R.string.presence_mobile_client, getString(R.string.app_name)), !linkusRing, linkusRing2 ? 1 : 0));
        ringStrategyModels2.add(new RingStrategyModel("enb_ring2_endpoints", getString(R.string.presence_ipphone), !extenRing, extenRing2 ? 1 : 0));
        ringStrategyModels2.get(ringStrategyModels2.size() - 1).setLast(true);
        ringAdapter2 = new RingStrategyAdapter(ringStrategyModels2);
        ringRecyclerView2.setAdapter(ringAdapter2);
    }

    private void refreshRingAdapter1() {
        ringAdapter1.notifyDataSetChanged();
    }

    /**
     * Toggles a first-stage row, rewrites ringingpriority1 from all enabled first-stage rows, then
     * updates which second-stage rows may be picked.
     */
    private void onRingItem1Click(BaseQuickAdapter adapter, View view, int position) {

        RingStrategyModel clickItem = (RingStrategyModel) adapter.getItem(position);
        if (!clickItem.isSelectable()) {
            return;
        }

        //切换启用状态：0-不启用，1-启用
        clickItem.setEnable((clickItem.getEnable() == 0) ? 1 : 0);

        List<RingStrategyModel> ringStrategyModels1 = ringAdapter1.getData();
        StringBuilder ringing1 = new StringBuilder();
        // Endpoints, mobile and desktop entries each get a trailing comma. With mobile and
        // endpoints on, the result is "linkus,exten,".
        for (RingStrategyModel model : ringStrategyModels1) {
            // Rows are walked in list order (desktop, mobile, endpoints), so with all three on the
            // result is "pc,linkus,exten,", and with none on it is an empty string.
            if (model.getEnable() == 1) {
                if ("enb_ring1_endpoints".equals(model.getRsType())) {
                    ringing1.append("exten").append(",");
                } else if ("enb_ring1_mobile_client".equals(model.getRsType())) {
                    ringing1.append("linkus").append(",");

                } else if ("enb_ring1_desktop_client".equals(model.getRsType())) {
                    ringing1.append("pc").append(",");
                }
            }
        }
        presenceModel.setRingingpriority1(ringing1.toString());

        List<RingStrategyModel> ringStrategyModels2 = ringAdapter2.getData();
        for (RingStrategyModel model : ringStrategyModels2) {
            // Rows for which isDifferentRingStep returns true are locked while the clicked row is
            // enabled and unlocked once it is disabled.
            if (clickItem.isDifferentRingStep(model)) {
                model.setSelectable(clickItem.getEnable() != 1);
            }
        }

        // The clicked list redraws after a 300 ms delay on this thread's looper, while the other
        // list redraws at once.
        new Handler().postDelayed(this::refreshRingAdapter1, 300);
        ringAdapter2.notifyDataSetChanged();
    }

    private void refreshRingAdapter2() {
        ringAdapter2.notifyDataSetChanged();
    }

    /**
     * Mirror of onRingItem1Click with the stages swapped: rewrites ringingpriority2 and updates
     * which first-stage rows may be picked.
     */
    private void onRingItem2Click(BaseQuickAdapter adapter, View view, int position) {
        RingStrategyModel clickItem = (RingStrategyModel) adapter.getItem(position);
        if (!clickItem.isSelectable()) {
            return;
        }

        //切换启用状态：0-不启用，1-启用
        clickItem.setEnable((clickItem.getEnable() == 0) ? 1 : 0);

        List<RingStrategyModel> ringStrategyModels2 = ringAdapter2.getData();
        StringBuilder ringing2 = new StringBuilder();
        for (RingStrategyModel model : ringStrategyModels2) {
            if (model.getEnable() == 1) {
                if ("enb_ring2_endpoints".equals(model.getRsType())) {
                    ringing2.append("exten").append(",");
                } else if ("enb_ring2_mobile_client".equals(model.getRsType())) {
                    ringing2.append("linkus").append(",");

                } else if ("enb_ring2_desktop_client".equals(model.getRsType())) {
                    ringing2.append("pc").append(",");
                }
            }
        }
        presenceModel.setRingingpriority2(ringing2.toString());

        List<RingStrategyModel> ringStrategyModels1 = ringAdapter1.getData();
        for (RingStrategyModel model : ringStrategyModels1) {
            if (clickItem.isDifferentRingStep(model)) {
                model.setSelectable(clickItem.getEnable() != 1);
            }
        }

        new Handler().postDelayed(this::refreshRingAdapter2, 300);
        ringAdapter1.notifyDataSetChanged();
    }

    private void getIntentData() {
        // The "data" extra is required: bindRingStrategies reads both priority strings from this
        // model without a null check.
        presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PresenceModel.class);
        bindRingStrategies();
    }
}
