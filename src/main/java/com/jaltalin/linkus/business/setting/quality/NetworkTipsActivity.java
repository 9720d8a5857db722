/*
 * Lists two sound-quality options and stores the picked one in QualitySetting. findView builds the
 * adapter, fills it with the stored type marked, then attaches the click handler. A click saves
 * its list position as the quality type and redraws the checkmarks.
 */
package com.jaltalin.linkus.business.setting.quality;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.viewbinding.ViewBinding;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.business.setting.codec.SettingCodecAdapter;
import com.jaltalin.linkus.databinding.ActivityNetworkTipsBinding;
import com.jaltalin.linkus.libs.base.ToolBarBindingActivity;

import java.util.ArrayList;
import java.util.List;

import app.codec.CodecItem;

public class NetworkTipsActivity extends ToolBarBindingActivity<ActivityNetworkTipsBinding> {

    private SettingCodecAdapter codecAdapter;

    public NetworkTipsActivity() {
        super(R.string.setting_tone_quality);
    }


    public static void start(Context context) {
        Intent intent = new Intent(context, NetworkTipsActivity.class);
        context.startActivity(intent);
    }

    private void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        selectCodec(position);
    }

    /**
     * The position doubles as the quality type, so position 0 saves type 0 and position 1 saves
     * type 1; every item is then re-marked so only the clicked one stays selected.
     */
    private void selectCodec(int qualityType) {
        QualitySetting.getInstance().setQualityType(qualityType);

        for (int i = 0; i < codecAdapter.getData().size(); i++) {
            codecAdapter.getData().get(i).setSelected(qualityType == i);
        }
        codecAdapter.notifyDataSetChanged();
    }

    private void loadCodecOptions() {
        List<CodecItem> codecList = new ArrayList<>();

        // Order matters: the first item must stand for type 0 and the second for type 1, matching
        // the position-to-type mapping in selectCodec.
        CodecItem codecItem1 = new CodecItem(getString(R.string.setting_quality_toast), null, QualitySetting.getInstance().getQualityType() == 0);
        CodecItem codecItem2 = new CodecItem(getString(R.string.setting_quality_toastsound), null, QualitySetting.getInstance().getQualityType() == 1);

        codecList.add(codecItem1);
        codecList.add(codecItem2);

        codecAdapter.setList(codecList);
    }

    @Override
    public ViewBinding createBinding() {
        return ActivityNetworkTipsBinding.inflate(getLayoutInflater());
    }

    @Override
    public void findView() {
        codecAdapter = new SettingCodecAdapter(null);
        getBinding().rvNetworkTip.setLayoutManager(new LinearLayoutManager(this));
        getBinding().rvNetworkTip.setAdapter(codecAdapter);

        loadCodecOptions();
        codecAdapter.setOnItemClickListener((adapter, view, position) -> onItemClick(adapter, view, position));
    }
}
