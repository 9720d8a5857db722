/*
 * Shows, for one forwarding rule of a P-series presence (always, no answer or busy, on the in or
 * ex side), one row per name in PresenceManager's name list, with the current destination marked,
 * and lets the user change it. refreshList reads the rule's destination, prefix and display value
 * from the shared presenceModel and rebuilds the rows. A click either opens a child screen through
 * launcher, whose returned model replaces presenceModel, or sets the destination directly and
 * posts it to the server. savedDest holds the destination read on entry or last saved, so a failed
 * save can put the model back. On back, the current model goes to the caller as the result.
 */
package com.jaltalin.linkus.business.setting.presence.dest.pseries;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationAdapter;
import com.jaltalin.linkus.business.setting.presence.dest.DestinationNumberActivity;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.NetworkUtils;
import com.jaltalin.linkus.libs.utils.fastclick.NoDoubleClickListener2;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.ExtensionModel;
import com.jaltalin.linkus.model.PSeriesPresenceModel;

import app.directory.ExtensionManager;
import app.login.PresenceManager;
import log.Logger;
import list.adapter.DestinationItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Always forward、No Answer Forward、Busy Forward 界面  目的地列表
 */
public class DestinationPSeriesActivity extends ToolBarActivity {

    /**
     * Working copy of the presence settings: onResult replaces it with the child screen's result,
     * and it is sent back to the caller after a successful save and in onBackPressed.
     */
    private PSeriesPresenceModel presenceModel;
    /**
     * Shared by both child screens opened from setListener; each of their results comes back
     * through onResult.
     */
    private ActivityResultLauncher<Intent> launcher;

    // 目的地类型 0:always forward, 1:no answer forward, 2:busy forward
    private int destType;

    // true: 使用 in 前缀的字段；false: 使用 ex 前缀的字段
    private boolean category;

    private DestinationAdapter adapter;
    /**
     * Rebuilt by refreshList; the click handler indexes this same list, so it has to be the object
     * last passed to the adapter.
     */
    private List<DestinationItem> itemList;
    /**
     * Dial prefix for the current rule, kept as "" rather than null so that concatenating it never
     * inserts the text "null"; it is also passed on to the number screen.
     */
    private String prefix = "";

    /**
     * Destination name of the current rule as last read by refreshList; each name in
     * PresenceManager's name list is compared with it to mark the selected row.
     */
    private String dest;

    private String savedDest;   //保存的目的地的值，用于失败时恢复


    public DestinationPSeriesActivity() {
        super(R.layout.activity_rv_with_cardview, R.string.presence_destination);
    }

    @Override
    public void findView() {
        VerticalRecyclerView rv = findViewById(R.id.rv);
        presenceModel = CompatUtils.getSerializableExtraCompat(getIntent(), "data", PSeriesPresenceModel.class);
        // Defaults when an extra is absent: type 1 (no answer forward) and category true (the in
        // fields).
        destType = getIntent().getIntExtra("type", 1);
        category = getIntent().getBooleanExtra("category", true);

        // itemList is still null here; refreshList below builds it and hands it to the adapter
        // with setList.
        adapter = new DestinationAdapter(itemList);
        rv.setAdapter(adapter);

        // AndroidX requires registerForActivityResult to run before the activity is started, and
        // the launcher must exist before any row click can open a child screen.
        registerLauncher();

        refreshList();

        // Must follow refreshList, which is what sets dest from the model; this records the
        // destination on entry as the value to restore if a save fails.
        savedDest = dest;

        setListener();
    }

    private void registerLauncher() {
        launcher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onResult);
    }

    /**
     * Only RESULT_OK carries a model; a cancelled child screen leaves presenceModel and the list
     * untouched, and savedDest is left as it was.
     */
    private void onResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            Intent data = result.getData();
            presenceModel = CompatUtils.getSerializableExtraCompat(data, "data", PSeriesPresenceModel.class);

            // 更新界面
            refreshList();
        }
    }

    /**
     * 保存设置
     */
    private void saveToServer() {
        // Checked on the calling thread; with no network only a toast is shown and nothing is
        // sent.
        if (!NetworkUtils.isNetworkAvailable(activity)) {
            showToast(R.string.nonetworktip_error);
            return;
        }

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

            @Override
            protected Integer doInBackground(Void... voids) {
                // Request body built below: {"id": login extension id, "presence_list": [one map
                // of the model's fields plus "status"]}.
                Map<String, Object> dataMap = new HashMap<>();

                List<Map<String, Object>> presenceList = new ArrayList<>();
                Map<String, Object> pMap = presenceModel.getJsonChildMap();
                pMap.put("status", presenceModel.getStatus());
                presenceList.add(pMap);

                dataMap.put("id", ExtensionManager.getInstance().getLoginExtension().getExtId());
                dataMap.put("presence_list", presenceList);

                String json = JSON.toJSONString(dataMap);
                Logger.info("save presence= %s", json);
                // Returns the server's result code; onPostExecute treats 0 as success.
                return PresenceManager.getInstance().savePresence(json);
            }

            @Override
            protected void onPostExecute(Integer result) {
                closeProgressDialog();
                if (result == 0) {
                    // The result is set but the screen stays open, so the caller receives the
                    // saved model whenever this screen later closes.
                    setResult(RESULT_OK, new Intent().putExtra("data", presenceModel));

                    // The new destination becomes the one to fall back to on a later failure.
                    savedDest = dest;
                } else {
                    showToast(R.string.public_failed);

                    //恢复上次选项
                    presenceModel.setDest(destType, category, savedDest, null);

                    // Rebuilds the rows from the restored model so the marked row matches
                    // savedDest again; refreshList also sets dest back from the model.
                    refreshList();
                }
            }
        }.executeParallel();

    }

    /**
     * Reads the current rule's fields for destType and category, then builds one row per
     * destination name. Example: with destType 1, category false, dest "external_num", prefix "9"
     * and number "100", the ex no-answer getters give value "9100", and only the "external_num"
     * row is enabled and shows it.
     */
    private void refreshList() {
        itemList = new ArrayList<>();
        ExtensionModel curExtModel = ExtensionManager.getInstance().getLoginExtension();
        String mobileNumber = "";
        // The mobile number stays "" when there is no login extension or it has no mobile, so the
        // mobile_number value is then just the prefix.
        if (curExtModel != null && !TextUtils.isEmpty(curExtModel.getMobile())) {
            mobileNumber = curExtModel.getMobile();
        }

        String value = "";
        // The three branches have the same shape and differ only in the getters; any destType
        // other than 0 or 1 takes the busy branch.
        if (destType == 0) {//always forward
            dest = category ?
                    presenceModel.getIn_always_forward_dest()
                    : presenceModel.getEx_always_forward_dest();
            String tempPrefix = category ?
                    presenceModel.getIn_always_forward_prefix()
                    : presenceModel.getEx_always_forward_prefix();
            prefix = TextUtils.isEmpty(tempPrefix) ? "" : tempPrefix;
            // play_greeting shows the stored value, the two number kinds show prefix plus number,
            // and every other destination shows the stored text.
            if (Objects.equals(dest, "play_greeting")) {
                value = category ?
                        presenceModel.getIn_always_forward_value()
                        : presenceModel.getEx_always_forward_value();
            } else if (Objects.equals(dest, "external_num")) {
                String numberValue = category ?
                        presenceModel.getIn_always_forward_num()
                        : presenceModel.getEx_always_forward_num();
                value = prefix + numberValue;
            } else if (Objects.equals(dest, "mobile_number")) {
                value = prefix + mobileNumber;
            } else {
                value = category ?
                        presenceModel.getIn_always_forward_text()
                        : presenceModel.getEx_always_forward_text();
            }
        } else if (destType == 1) {//No answer forward
            dest = category ?
                    presenceModel.getIn_no_answer_forward_dest()
                    : presenceModel.getEx_no_answer_forward_dest();
            String tempPrefix = category ?
                    presenceModel.getIn_no_answer_forward_prefix()
                    : presenceModel.getEx_no_answer_forward_prefix();
            prefix = TextUtils.isEmpty(tempPrefix) ? "" : tempPrefix;
            if (Objects.equals(dest, "play_greeting")) {
                value = category ?
                        presenceModel.getIn_no_answer_forward_value()
                        : presenceModel.getEx_no_answer_forward_value();
            } else if (Objects.equals(dest, "external_num")) {
                String numberValue = category ?
                        presenceModel.getIn_no_answer_forward_num()
                        : presenceModel.getEx_no_answer_forward_num();
                value = prefix + numberValue;
            } else if (Objects.equals(dest, "mobile_number")) {
                value = prefix + mobileNumber;
            } else {
                value = category ?
                        presenceModel.getIn_no_answer_forward_text()
                        : presenceModel.getEx_no_answer_forward_text();
            }
        } else {//Busy forward
            dest = category ?
                    presenceModel.getIn_busy_forward_dest()
                    : presenceModel.getEx_busy_forward_dest();
            String tempPrefix = category ?
                    presenceModel.getIn_busy_forward_prefix()
                    : presenceModel.getEx_busy_forward_prefix();
            prefix = TextUtils.isEmpty(tempPrefix) ? "" : tempPrefix;
            if (Objects.equals(dest, "play_greeting")) {
                value = category ?
                        presenceModel.getIn_busy_forward_value()
                        : presenceModel.getEx_busy_forward_value();
            } else if (Objects.equals(dest, "external_num")) {
                String numberValue = category ?
                        presenceModel.getIn_busy_forward_num()
                        : presenceModel.getEx_busy_forward_num();
                value = prefix + numberValue;
            } else if (Objects.equals(dest, "mobile_number")) {
                value = prefix + mobileNumber;
            } else {
                value = category ?
                        presenceModel.getIn_busy_forward_text()
                        : presenceModel.getEx_busy_forward_text();
            }
        }

        // The name and id lists are read in parallel by index, so the id list needs at least as
        // many entries as the name list.
        int count = PresenceManager.getInstance().getNameList().size();
        for (int i = 0; i < count; i++) {
            int titleRes = PresenceManager.getInstance().getIdList().get(i);
            String from = PresenceManager.getInstance().getNameList().get(i);

            // Only the row matching dest is enabled and shows the value; every other row gets an
            // empty value, and no row is enabled when dest matches no name.
            boolean enable = Objects.equals(dest, from);
            String valueTemp = enable ? value : "";
            DestinationItem item = new DestinationItem(titleRes, from, valueTemp, enable);

            itemList.add(item);
        }

        // The adapter is given the new list object, which is the same one the click handler
        // indexes.
        adapter.setList(itemList);
        adapter.notifyDataSetChanged();
    }

    private void setListener() {
        adapter.setOnItemClickListener(new NoDoubleClickListener2() {
            @Override
            protected void onNoDoubleClick(@NonNull BaseQuickAdapter<?, ?> adapter, @NonNull View view, int position) {
                // The row's destination name decides which of three paths runs; a name that
                // matches none of the cases does nothing.
                DestinationItem item = itemList.get(position);
                String from = item.getDest();  //选择的目的地
                switch (from) {
                    case "ivr":
                    case "extension":
                    case "ring_group":
                    case "play_greeting":
                    case "queue":
                    case "group_vm":
                        // 第二级，进入选择具体内容子界面
                        Intent intent = new Intent(activity, DestinationDetailPSeriesActivity.class);
                        // The current value is passed as "number"; only the selected row has one,
                        // so other rows pass an empty string.
                        intent.putExtra("data", presenceModel);
                        intent.putExtra("type", destType);
                        intent.putExtra("number", item.getValue());
                        intent.putExtra("category", category);
                        // This equals from, since the rows were built from the name list in the
                        // same order.
                        intent.putExtra("from", PresenceManager.getInstance().getNameList().get(position));
                        launcher.launch(intent);
                        break;
                    case "mobile_number":
                    case "external_num":
                        // The number screen receives the current prefix rather than a value.
                        Intent numberIntent = new Intent(activity, DestinationNumberActivity.class);
                        numberIntent.putExtra("data", presenceModel);
                        numberIntent.putExtra("type", destType);
                        numberIntent.putExtra("category", category);
                        numberIntent.putExtra("prefix", prefix);
                        numberIntent.putExtra("from", PresenceManager.getInstance().getNameList().get(position));
                        launcher.launch(numberIntent);
                        break;
                    case "ext_vm":
                    case "end_call":
                        // 更新 model 并刷新列表
                        presenceModel.setDest(destType, category, item.getDest(), null);
                        // These two kinds need no further input: the model is changed first, the
                        // list is rebuilt to mark the new row, then saveToServer posts it and
                        // restores savedDest if the save fails.
                        refreshList();

                        // 服务器上保存设置
                        saveToServer();
                        break;
                }

            }
        });
    }

    //    点选系统返回键，带回结果后关闭
    @Override
    public void onBackPressed() {
        // Always returns RESULT_OK with the current model, so changes that came back from child
        // screens reach the caller even when nothing was saved here.
        Intent intent = new Intent();
        intent.putExtra("data", presenceModel);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
