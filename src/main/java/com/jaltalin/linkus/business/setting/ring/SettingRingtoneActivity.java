/*
 * Shows the available ringtones and lets the user pick and preview one. findView sets up the list
 * and starts a background load behind a progress dialog. When the list arrives it is kept in
 * ringtones and shown, and only then is the click handler attached. A click saves the choice,
 * reloads the list so selection marks update, and plays the clicked tone, which onPause stops.
 */
package com.jaltalin.linkus.business.setting.ring;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.widget.SpacesItemDecoration;
import com.jaltalin.linkus.libs.widget.VerticalRecyclerView;
import com.jaltalin.linkus.model.RingModel;

import java.util.List;

import app.login.RingtoneHelper;

public class SettingRingtoneActivity extends ToolBarActivity {

    private VerticalRecyclerView ringtoneList;
    private SettingRingtoneAdapter ringtoneAdapter;

    /**
     * Same list the adapter shows, so a click position indexes it directly; null until the
     * background load finishes.
     */
    private List<RingModel> ringtones;

    public SettingRingtoneActivity() {
        super(R.layout.activity_setting_ringtone, R.string.setting_ringtone);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingRingtoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void findView() {
        ringtoneList = findViewById(R.id.vrv_ringtone);

        ringtoneAdapter = new SettingRingtoneAdapter(null);
        ringtoneList.setAdapter(ringtoneAdapter);

        ringtoneList.addItemDecoration(createItemDecoration());

        loadRingtones();
    }

    private SpacesItemDecoration createItemDecoration() {
        SpacesItemDecoration itemDecoration = new SpacesItemDecoration(this, LinearLayoutManager.VERTICAL);
        itemDecoration.setDivider(R.color.separator, 1, 16, 0);
        return itemDecoration;
    }

    private void loadRingtones() {
        new BackgroundTask<Void, Void, List<RingModel>>() {
            @Override
            protected List<RingModel> doInBackground(Void... voids) {
                return RingtoneHelper.getInstance().getRingList(activity, "");
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }

            @Override
            protected void onPostExecute(List<RingModel> ringModels) {
                super.onPostExecute(ringModels);
                ringtones = ringModels;

                closeProgressDialog();
                ringtoneAdapter.setList(ringModels);
                // Attached only after ringtones is set, so a click can never index a null list.
                ringtoneAdapter.setOnItemClickListener((adapter, view, position) -> {
                    onRingtoneClick(adapter, view, position);
                });
            }
        }.executeParallel();
    }

    /**
     * ringModel is read before the reload, so the path played is the clicked item's even after
     * ringtones is replaced.
     */
    private void onRingtoneClick(BaseQuickAdapter adapter, View view, int position) {
        RingModel ringModel = ringtones.get(position);

        // Position 0 is the default entry; saving null selects it instead of storing that model.
        if (position == 0) {
            // 默认铃声
            RingtoneHelper.getInstance().saveRingtone(null);
        } else {
            RingtoneHelper.getInstance().saveRingtone(ringModel);
        }
        // Reloaded on the calling thread, so the refreshed selection flags reach the adapter
        // below.
        ringtones = RingtoneHelper.getInstance().getRingList(activity, null);

        // 立刻播放铃声
        RingtoneHelper.getInstance().playRingtone(activity, ringModel.getPath());

        ringtoneAdapter.setList(ringtones);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any preview started by a click.
        RingtoneHelper.getInstance().stopRingtone();
    }
}
