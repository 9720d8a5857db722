/*
 * Shows the presence choices of the logged-in extension in one list, using one of two backends.
 * When LoginManager reports a supported server, a P-series adapter is filled from
 * PresenceManager's series list plus a synthetic "temporarily" row. Otherwise an S-series adapter
 * is filled from the plain presence list. Row clicks run background tasks that call AppSdk, then
 * update adapter state and PresenceManager on the UI thread. Child clicks open detail screens
 * through detailLauncher, and RESULT_OK results reload whichever list is active.
 */
package com.jaltalin.linkus.business.setting.presence;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.jni.AppSdk;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.PSeriesPresenceModel;
import com.jaltalin.linkus.model.PSeriesUserInfo;
import com.jaltalin.linkus.model.PresenceModel;
import com.jaltalin.linkus.model.ResultModel;

import app.directory.ExtensionManager;
import app.holder.FeatureManager;
import log.Logger;
import app.login.LoginManager;
import app.login.PresenceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PresenceActivity extends ToolBarActivity {
    /**
     * Both adapters are always created so setListener can wire them unconditionally, but only the
     * one chosen in findView is attached to the RecyclerView.
     */
    private SSeriesPresenceAdapter sSeriesAdapter;
    private PSeriesPresenceAdapter pSeriesAdapter;
    /**
     * Starts true and is re-read from FeatureManager flag 9 in findView and after each successful
     * status update; while false, every P-series row click is ignored.
     */
    private boolean presenceEnabled = true;

    /**
     * Shared by the S-series overview and P-series detail screens; both results go to
     * onDetailResult, while temporaryLauncher's result goes to onTemporaryResult.
     */
    private ActivityResultLauncher<Intent> detailLauncher;
    private ActivityResultLauncher<Intent> temporaryLauncher;

    public PresenceActivity() {
        super(R.layout.activity_presence, R.string.presence_presence);
    }

    /**
     * Posts the chosen status for the login extension, then on the UI thread either commits it to
     * the adapter or shows a failure toast; the progress dialog is closed in both cases.
     */
    private void updatePresenceStatus(final String status) {
        showProgressDialog(R.string.public_saving);
        // The extension id is read on the UI thread before the task starts, so the background work
        // only serializes and sends it.
        int extId = ExtensionManager.getInstance().getLoginExtension().getExtId();
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                String params = buildPresenceParams(extId, status);
                Logger.info("切换presence状态传递值：%s", params);
                ResultModel resultModel = AppSdk.updatePSeriesPersonalInfo(params);
                // A null result maps to 1, so onPostExecute treats it like any non-zero code, as a
                // failure.
                return resultModel != null ? resultModel.getCode() : 1;
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                if (responseCode == 0) {
                    updateProgressDialog(getString(R.string.public_succeed));
                    presenceEnabled = FeatureManager.getInstance().isEnabled(9);
                    // Clearing the temporary duration on success means the next pick in
                    // confirmChangePresence goes straight to the update, without the end-temporary
                    // dialog.
                    pSeriesAdapter.setTemporaryDuration(0);
                    pSeriesAdapter.setCurrentStatus(status);
                    pSeriesAdapter.notifyDataSetChanged();
                } else {
                    showToast(R.string.public_failed);
                }
                closeProgressDialogDelay();
            }
        }.executeParallel();
    }

    /**
     * S-series path: selects the presence by id, and on code 0 stamps that id as current on every
     * model in the adapter and hands the same list to PresenceManager so both agree; a non-zero
     * code closes the dialog without a toast.
     */
    private void setCurrentPresence(String presenceId) {
        showProgressDialog(R.string.public_saving);
        new BackgroundTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return AppSdk.selectPresence("xxx", presenceId);
            }

            @Override
            protected void onPostExecute(Integer responseCode) {
                if (responseCode == 0) {
                    List<PresenceModel> presenceModels = sSeriesAdapter.getData();
                    for (int i = 0; i < presenceModels.size(); i++) {
                        presenceModels.get(i).setCurrentid(presenceId);
                    }
                    PresenceManager.getInstance().replacePresences(presenceModels);
                    sSeriesAdapter.notifyDataSetChanged();
                }
                closeProgressDialogDelay();
            }
        }.executeParallel();
    }

    @NonNull
    private String buildPresenceParams(int extId, final String status) {
        Map<Object, Object> params = new HashMap<>();
        params.put("id", extId);
        params.put("presence_status", status);
        return JSON.toJSONString(params);
    }

    /**
     * isAfterChange is true only after the temporary-status screen returns OK; it shows the
     * success text and forces a server refresh instead of trusting cached user info.
     */
    private void loadPSeriesList(boolean isAfterChange) {
        if (isAfterChange) {
            showProgressDialog(R.string.public_succeed);
        } else {
            showProgressDialog(R.string.public_loading);
        }
        // Without a login extension nothing is loaded and the list keeps whatever it showed
        // before.
        if (ExtensionManager.getInstance().getLoginExtension() == null) {
            closeProgressDialogDelay();
            return;
        }
        new BackgroundTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... voids) {
                PSeriesUserInfo seriesUserInfo = PresenceManager.getInstance().getCurrentUserInfo();
                // -1 is a sentinel meaning a refresh ran in the background; the expire time is
                // then read again on the UI thread after the refresh.
                if (seriesUserInfo == null || isAfterChange) {
                    PresenceManager.getInstance().refresh();
                    return -1;
                }
                return seriesUserInfo.getTemporary_presence_expire_time();
            }

            @Override
            protected void onPostExecute(Integer temporaryTime) {
                closeProgressDialogDelay();
                List<PSeriesPresenceModel> presenceModelList = PresenceManager.getInstance().getSeriesPresenceList();
                // extra entry that opens the temporary status screen
                PSeriesPresenceModel temporarily = new PSeriesPresenceModel();
                temporarily.setStatus("temporarily");
                // The synthetic row is appended to the list PresenceManager returned, and that
                // list is given to the adapter as is.
                presenceModelList.add(temporarily);
                // -1 means the data was refreshed, so read the expire time again
                if (temporaryTime == -1) {
                    PSeriesUserInfo seriesUserInfo = PresenceManager.getInstance().getCurrentUserInfo();
                    // If user info is still missing after the refresh, the duration falls back to
                    // 0, which disables the end-temporary confirmation.
                    temporaryTime = seriesUserInfo != null ? seriesUserInfo.getTemporary_presence_expire_time() : 0;
                }
                Logger.info("临时状态到期时间为：%d, 当前时间为%d, presencelist size = %d", temporaryTime, System.currentTimeMillis(), presenceModelList.size());
                pSeriesAdapter.setCurrentStatus(null);
                // confirmChangePresence later tests this value for > 0; for example, an expire
                // time of 0 goes straight to the update, while any positive value asks first.
                pSeriesAdapter.setTemporaryDuration(temporaryTime);
                pSeriesAdapter.setList(presenceModelList);
            }
        }.executeParallel();
    }

    /**
     * S-series data comes synchronously from PresenceManager's cache and is copied into a new
     * list; a null or empty cache gives an empty adapter.
     */
    private void loadSSeriesList() {
        showProgressDialog(R.string.public_loading);

        List<PresenceModel> tempList = new ArrayList<>();
        List<PresenceModel> presenceList = PresenceManager.getInstance().getPresenceList();
        if (CollectionUtils.isNotEmpty(presenceList)) {
            tempList.addAll(presenceList);
        }
        sSeriesAdapter.setList(tempList);
        closeProgressDialogDelay();
    }

    private void registerResultLaunchers() {
        detailLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onDetailResult);
        temporaryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onTemporaryResult);
    }

    /**
     * Does nothing when isNetworkConnected returns false. With a positive temporary duration, OK
     * runs onConfirmChange and Cancel leaves everything unchanged.
     */
    private void confirmChangePresence(String status) {
        if (!isNetworkConnected()) return;
        if (pSeriesAdapter.getTemporaryDuration() > 0) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.settings_presence_end_temporary_status)
                    .setPositiveButton(R.string.public_ok, (dialogInterface, which) -> onConfirmChange(status, dialogInterface, which))
                    .setNegativeButton(R.string.public_cancel, null)
                    .create()
                    .show();
        } else {
            updatePresenceStatus(status);
        }
    }

    /**
     * Reloads the same backend that findView chose; the P-series reload uses cached user info
     * rather than forcing a refresh.
     */
    private void onDetailResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            if (LoginManager.getInstance().isSupportedServer()) {
                loadPSeriesList(false);
            } else {
                loadSSeriesList();
            }
        }
    }

    private void onTemporaryResult(ActivityResult result) {
        if (result.getResultCode() == RESULT_OK) {
            loadPSeriesList(true);
        }
    }

    /**
     * The dialog and button arguments are unused; it only forwards the status captured by the
     * lambda.
     */
    private void onConfirmChange(String status, DialogInterface dialogInterface, int which) {
        updatePresenceStatus(status);
    }

    /**
     * The position indexes the adapter's current data, so the clicked model's presence id is what
     * gets selected.
     */
    private void onSSeriesItemClick(BaseQuickAdapter adapter, View view, int position) {
        if (!isNetworkConnected()) return;
        List<PresenceModel> dataList = adapter.getData();
        PresenceModel item = dataList.get(position);
        String presenceid = item.getPresenceid();
        setCurrentPresence(presenceid);
    }

    /**
     * A child view click opens the S-series overview with the row's model as the "data" extra; an
     * OK result reloads the list.
     */
    private void onSSeriesItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        List<PresenceModel> dataList = adapter.getData();
        PresenceModel item = dataList.get(position);

        Intent intent = new Intent(activity, PresenceOverviewSSeriesActivity.class);
        intent.putExtra("data", item);
        detailLauncher.launch(intent);
    }

    private void onPSeriesItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        List<PSeriesPresenceModel> dataList = adapter.getData();
        PSeriesPresenceModel item = dataList.get(position);

        Intent intent = new Intent(activity, PresenceDetailActivity.class);
        intent.putExtra("data", item);
        detailLauncher.launch(intent);
    }

    public static void startPresenceActivity(Context context) {
        Intent intent = new Intent(context, PresenceActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        VerticalRecyclerView mRecyclerView = findViewById(R.id.rv);
        pSeriesAdapter = new PSeriesPresenceAdapter(null);
        sSeriesAdapter = new SSeriesPresenceAdapter(null);
        // The backend is decided once here; every later reload branches on the same server check.
        if (LoginManager.getInstance().isSupportedServer()) {
            presenceEnabled = FeatureManager.getInstance().isEnabled(9);
            mRecyclerView.setAdapter(pSeriesAdapter);
            loadPSeriesList(false);
        } else {
            mRecyclerView.setAdapter(sSeriesAdapter);
            loadSSeriesList();
        }
        // setListener needs both adapters to exist, and launchers are registered before any click
        // can reach them.
        setListener();
        registerResultLaunchers();
    }

    public void setListener() {
        sSeriesAdapter.setOnItemClickListener(this::onSSeriesItemClick);
        sSeriesAdapter.setOnItemChildClickListener(this::onSSeriesItemChildClick);
        // The "temporarily" row is the synthetic entry added by loadPSeriesList. It opens the
        // temporary screen, whose OK result triggers loadPSeriesList(true); every other row goes
        // through confirmChangePresence.
        pSeriesAdapter.setOnItemClickListener((adapter, view, position) -> {
            if (!presenceEnabled) return;
            List<PSeriesPresenceModel> dataList = pSeriesAdapter.getData();
            PSeriesPresenceModel item = dataList.get(position);
            String status = item.getStatus();
            if ("temporarily".equals(status)) {
                Intent intent = new Intent(activity, PresenceTemporarilyActivity.class);
                temporaryLauncher.launch(intent);
            } else {
                confirmChangePresence(status);
            }
        });
        pSeriesAdapter.setOnItemChildClickListener(this::onPSeriesItemChildClick);
    }

}
