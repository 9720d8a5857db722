/*
 * A settings screen that lists the available codecs and lets the user pick one. findView builds
 * the list from CodecManager and closes the screen if there is nothing to show. A tap sends the
 * chosen codec to CodecManager on a background task, with a progress dialog shown while it runs.
 * Only when that call succeeds does the list move its check mark to the tapped row.
 */
package com.jaltalin.linkus.business.setting.codec;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.ToolBarActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CollectionUtils;
import com.jaltalin.linkus.libs.utils.ToastUtils;

import java.util.List;

import app.codec.CodecItem;
import app.codec.CodecManager;

/**
 * Title and layout come from the constructor, and ToolBarActivity calls findView to set up the
 * views.
 */
public class SettingCodecActivity extends ToolBarActivity {

    private SettingCodecAdapter codecAdapter;

    public SettingCodecActivity() {
        super(R.layout.activity_setting_codec, R.string.setting_codec);
    }

    public static void start(Activity activity) {
        // Started for a result with request code 0.
        activity.startActivityForResult(new Intent(activity, SettingCodecActivity.class), 0);
    }

    @Override
    public void findView() {
        RecyclerView rvCodec = findViewById(R.id.rv_codec);
        codecAdapter = new SettingCodecAdapter(null);
        rvCodec.setLayoutManager(new LinearLayoutManager(this));
        rvCodec.setAdapter(codecAdapter);

        // Runs after the adapter is attached, so setList can fill it. If there are no codecs,
        // loadCodecs calls finish instead.
        loadCodecs();

        codecAdapter.setOnItemClickListener(this::onCodecClick);
    }

    private void loadCodecs() {
        List<CodecItem> codecItems = CodecManager.getInstance().getCodecItems();
        // A null or empty list from CodecManager counts as nothing to pick, so the screen closes
        // rather than showing an empty list.
        if (CollectionUtils.isNotEmpty(codecItems)) {
            codecAdapter.setList(codecItems);
        } else {
            finish();
        }
    }

    private void onCodecClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        applyCodec(position);
    }

    private void applyCodec(int position) {
        // The codec string is read on the main thread before the task starts, so the background
        // work gets a fixed value. The position must index an item that exists in the adapter
        // data.
        final String codec = codecAdapter.getData().get(position).getCodec();
        new BackgroundTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Runs off the main thread, and its result becomes the success flag passed to
                // onPostExecute.
                return CodecManager.getInstance().setCodec(codec);
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                closeProgressDialog();
                ToastUtils.showBottomToast(success ? R.string.public_succeed : R.string.public_failed);

                if (success) {
                    // On failure the check mark stays on the previously selected codec, so the
                    // list still matches what was applied.
                    updateCodecSelection(position);
                }
            }

            @Override
            protected void onCancelled() {
                super.onCancelled();
                closeProgressDialog();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressDialog();
            }
        }.executeParallel();
    }

    // 更新选中状态
    private void updateCodecSelection(int position) {
        // Only the tapped item ends up selected. For example, position 2 in a list of four sets
        // items 0, 1 and 3 to false and item 2 to true.
        for (int i = 0; i < codecAdapter.getData().size(); i++) {
            codecAdapter.getData().get(i).setSelected(position == i);
        }
        // The whole list is refreshed because the row that lost its mark can be anywhere.
        codecAdapter.notifyDataSetChanged();
    }
}
