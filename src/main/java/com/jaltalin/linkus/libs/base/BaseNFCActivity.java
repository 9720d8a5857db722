/*
 * Lets an activity take priority for NFC tags while it is in the foreground. onStart fetches the
 * default adapter and a mutable PendingIntent that points back to the same activity class;
 * onResume enables foreground dispatch with it and onPause disables it, and both steps are skipped
 * when the device has no adapter.
 */
package com.jaltalin.linkus.libs.base;

import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;

/**
 * 支持NFC读取的Activity
 */
public abstract class BaseNFCActivity extends ToolBarActivity {
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;

    public BaseNFCActivity(int containerId, int toolBarId) {
        super(containerId, toolBarId);
    }

    @Override
    public void onPause() {
        super.onPause();
        //结束NFC监听
        if (nfcAdapter != null)
            nfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    public void onResume() {
        // Null filters and tech lists send every discovered tag to this activity while it is
        // resumed.
        super.onResume();
        //开启NFC监听
        if (nfcAdapter != null)
            nfcAdapter.enableForegroundDispatch(this, pendingIntent, null, null);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 获取 NFC 适配器
        nfcAdapter = NfcAdapter.getDefaultAdapter(this);
        //获取pendingIntent
        pendingIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, getClass()), PendingIntent.FLAG_MUTABLE);

    }
}
