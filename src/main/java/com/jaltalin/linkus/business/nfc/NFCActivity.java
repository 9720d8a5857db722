/*
 * Reads a MIFARE Ultralight tag from the launch intent or from any later intent delivered to
 * onNewIntent. It authenticates and reads the tag through MifareUltralightHelper, then hands the
 * result to the bottom sheet NFCBottomFragment. A failed check, an unsuccessful read or an
 * exception all show the sheet with null data, which the sheet shows as a failure. The next button
 * opens the sheet in debug mode when NFC is enabled, or offers the NFC settings screen when it is
 * not.
 */
package com.jaltalin.linkus.business.nfc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.os.Handler;
import android.provider.Settings;
import android.widget.TextView;

import app.blur.BrandConfig;
import app.nfc.MifareUltralightHelper;
import app.nfc.NfcReadResult;

import com.alibaba.fastjson.JSON;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseNFCActivity;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.SystemUtils;

import log.Logger;

import java.io.IOException;
import java.util.Arrays;

public class NFCActivity extends BaseNFCActivity {
    public NFCActivity() {
        super(R.layout.activity_nfc, R.string.nfc_title);
    }

    private NFCBottomFragment bottomFragment;

    /**
     * Its signature matches DialogInterface.OnClickListener, so it can be passed as a method
     * reference to the confirm dialog. Both parameters are ignored.
     */
    private void openNfcSettings(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
        startActivity(intent);
    }

    /**
     * Progress callback handed to readTag. It only logs the value.
     */
    private static void logProgress(int progress) {
        Logger.debug("read doProgressChange %d", progress);
    }


    private void pushDataToFragment(NfcReadResult nfcData, boolean debug) {
        bottomFragment.setData(nfcData, debug);
    }

    /**
     * A sheet that is still visible is reused, so repeated reads do not stack dialogs. show()
     * commits its transaction asynchronously, and the sheet's views are only assigned in
     * onCreateView. The data is therefore pushed through a main-thread Handler 1000 ms later
     * instead of straight after show().
     */
    private void showBottomFragment(NfcReadResult nfcData, boolean debug) {
        if (bottomFragment == null || !bottomFragment.isVisible()) {
            bottomFragment = NFCBottomFragment.newInstance();
            bottomFragment.show(getSupportFragmentManager(), "");
        }
        new Handler().postDelayed(() -> pushDataToFragment(nfcData, debug), 1000);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, NFCActivity.class);
        context.startActivity(intent);
    }

    public void readNfcTag(Intent intent) {
        if (intent == null) {
            return;
        }
        Tag nfcTag = CompatUtils.getParcelableExtraCompat(intent, NfcAdapter.EXTRA_TAG, Tag.class);
        if (nfcTag == null) {
            return;
        }
        String[] techList = nfcTag.getTechList();
        String techListString = Arrays.toString(techList);
        // Matches a substring of the joined tech list, for example "[android.nfc.tech.NfcA,
        // android.nfc.tech.MifareUltralight]". Any other tag type only gets a toast.
        if (techListString.contains("MifareUltralight")) {
            MifareUltralight mfu = MifareUltralight.get(nfcTag);
            try {
                mfu.connect();
                // If connect returns but isConnected is false, no sheet is shown at all.
                if (mfu.isConnected()) {
                    Logger.info("开始读nfc数据");
                    boolean auth = MifareUltralightHelper.authenticate(mfu);
                    if (auth) {
                        final NfcReadResult nfcReadResult = MifareUltralightHelper.readTag(mfu, NFCActivity::logProgress);
                        Logger.info("当前nfc信息：%s", JSON.toJSONString(nfcReadResult));
                        if (nfcReadResult.isSuccess()) {
                            showBottomFragment(nfcReadResult, false);
                        } else {
                            showBottomFragment(null, false);
                        }
                    } else {
                        Logger.info("密码校验失败1");
                        showBottomFragment(null, false);
                    }
                }
            } catch (Exception e) {
                Logger.error("gtd readMifareUltralightTag:%s", e.toString());
                showBottomFragment(null, false);
            } finally {
                try {
                    mfu.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            showToast(R.string.nfc_read_failed_tip);
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void findView() {
        // Handles a tag that launched this activity. Tags that arrive later come through
        // onNewIntent.
        readNfcTag(getIntent());

        findViewById(R.id.btnNext).setOnClickListener(v -> {
            if (MifareUltralightHelper.isNfcEnabled(activity)) {
                // With debug set to true, setData returns before storing anything, so the sheet
                // keeps its initial tip and never navigates.
                showBottomFragment(null, true); //直接显示读写界面，不初始化值
            } else {
                DialogUtils.showConfirmDialog(activity, R.string.public_tip, R.string.nfc_open_tip, R.string.public_ok, this::openNfcSettings, true);
            }
        });

        String brandName = BrandConfig.isStandardEdition() ? "Northwind" : getString(R.string.app_name);
        // The neutral version uses the tip without a brand argument. Other versions format the
        // brand name into it.
        String readTip = SystemUtils.isNeutralVersion() ? getString(R.string.nfc_close_tip) : getString(R.string.nfc_close_tip, brandName);

        TextView tvDesc = findViewById(R.id.tvDesc);
        tvDesc.setText(readTip);

    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readNfcTag(intent);
    }
}
