/*
 * Edits a device's network settings and writes them to a MIFARE Ultralight tag. fillInitView
 * builds two lists from the NfcReadResult passed in the intent and seeds their values from JSON
 * saved in preferences under the tag's serial number. The common list holds the ethernet mode, a
 * port type row in dual mode, and the LAN fields; the WAN list holds the WAN type and the fields
 * that type needs. Choice rows open action sheets whose handlers insert, remove or replace rows.
 * Saving validates the rows and builds a map; after the user confirms, the map is stored as JSON
 * in nfcData and marked matched. A later tag intent then starts the background write, and its
 * result code picks the next screen or toast.
 */
package com.jaltalin.linkus.business.nfc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.nfc.MifareUltralightHelper;
import app.nfc.NfcReadResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseNFCActivity;
import com.jaltalin.linkus.libs.utils.BackgroundTask;
import com.jaltalin.linkus.libs.utils.CompatUtils;
import com.jaltalin.linkus.libs.utils.DialogUtils;
import com.jaltalin.linkus.libs.utils.PreferenceUtils;
import com.jaltalin.linkus.libs.utils.RegexUtils;

import actionsheet.ActionSheetDialog;

import log.Logger;

import com.jaltalin.linkus.model.NFCWriteItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NFCWritePageActivity extends BaseNFCActivity {

    private RecyclerView rvCommon;
    private RecyclerView rvWAN;
    private NFCWriteCommonItemAdapter commonItemAdapter;
    private NFCWriteWANItemAdapter wanItemAdapter;
    /**
     * Shared by the save flow and the tag write: it carries the serial number, the pending network
     * JSON and the matched flag that permits writing.
     */
    private NfcReadResult nfcData;
    /**
     * Sheet shown while waiting for a tag and during the write; a new one is created whenever the
     * current one is not visible.
     */
    private NFCBottomFragment bottomFragment;

    public NFCWritePageActivity() {
        super(R.layout.activity_nfc_write_page, R.string.nfc_page_network);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleTagIntent(intent);
    }

    /**
     * Intents without a tag are ignored. The tech list is joined into one string and searched for
     * "MifareUltralight"; any other tag gets a failure toast. Writing goes ahead only after
     * commitData has set the matched flag, so a tag tapped before the dialog is confirmed shows a
     * tip instead.
     */
    public void handleTagIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Tag tagFromIntent = CompatUtils.getParcelableExtraCompat(intent, NfcAdapter.EXTRA_TAG, Tag.class);

        if (tagFromIntent == null) {
            return;
        }

        String[] techList = tagFromIntent.getTechList();

        if (Arrays.toString(techList).contains("MifareUltralight")) {
            MifareUltralight mfu = MifareUltralight.get(tagFromIntent);

            // With no nfcData there is no serial number or payload to write, so the tap is dropped
            // silently.
            if (nfcData == null) {
                return;
            }

            if (!nfcData.isSerialMatched()) {
                Logger.info("未点击确认对话框，不能进行写入！");
                showToast(R.string.nfc_write_failed_before_configure_tip);
                return;
            }

            String serialNo = nfcData.getSerialNo();
            Logger.info("正在写入数据为：%s", nfcData.getNetworkData());
            writeTag(mfu, serialNo);
        } else {
            showToast(R.string.nfc_write_failed_tip);
        }
    }

    /**
     * Treats the row at position 1 as the port-type row; an unchanged value skips the refresh.
     */
    private void updateSectionType(String lan) {
        NFCWriteItem commonItem1 = commonItemAdapter.getData().get(1);
        if (lan.equals(commonItem1.getValue())) return;
        commonItem1.setValue(lan);
        commonItemAdapter.notifyItemChanged(1);
    }

    private void updateEthernetMode(String eth) {
        rvWAN.setVisibility(NFCConstants.TYPE_STATIC_IP.equals(eth) ? View.VISIBLE : View.GONE);
        NFCWriteItem commonItem0 = commonItemAdapter.getData().get(0);
        if (eth.equals(commonItem0.getKey())) return;
        commonItem0.setValue(eth);
        commonItemAdapter.notifyItemChanged(0);
        // Dual mode needs the port item at position 1, other modes drop it
        NFCWriteItem commonItem1 = commonItemAdapter.getData().get(1);
        if (NFCConstants.ETHERNET_MODE_DUAL.equals(eth)) {
            if (!NFCConstants.KEY_PORT_TYPE.equals(commonItem1.getKey())) {
                // The new port row starts at PORT_LAN, so it shows LAN until the user picks
                // otherwise; the LAN rows shift down by one.
                NFCWriteItem item = new NFCWriteItem(NFCConstants.KEY_PORT_TYPE, NFCConstants.PORT_LAN);
                commonItemAdapter.getData().add(1, item);
                commonItemAdapter.notifyItemInserted(1);
            }
        } else {
            if (NFCConstants.KEY_PORT_TYPE.equals(commonItem1.getKey())) {
                // notifyItemRemoved keeps the RecyclerView in step with the list, so the LAN rows
                // move back up to start at index 1.
                commonItemAdapter.getData().remove(1);
                commonItemAdapter.notifyItemRemoved(1);
            }
        }
    }

    /**
     * Shows or reuses the bottom sheet and stops if it is not visible. Otherwise it puts the sheet
     * in its loading state and runs MifareUltralightHelper.writeTag off the main thread with the
     * pending network JSON and the serial number.
     */
    private void writeTag(MifareUltralight mfu, String serialNo) {
        showBottomFragment();
        if (bottomFragment == null || !bottomFragment.isVisible()) {
            return;
        }
        bottomFragment.setLoadingState(true);
        new BackgroundTask<Void, Boolean, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                // Progress callbacks arrive on the worker thread, so they are posted to the UI
                // thread and dropped once the sheet is gone.
                return MifareUltralightHelper.writeTag(mfu, nfcData.getNetworkData(), serialNo, progress->{
                    // 同步到主线程
                    runOnUiThread(()->{
                        if (bottomFragment != null && bottomFragment.isVisible()) {
                            bottomFragment.updateWriteProgress(progress);
                        }
                    });
                });
            }

            @Override
            protected void onPostExecute(Integer result) {
                super.onPostExecute(result);
                // The sheet is dismissed before the result is examined, whatever the outcome.
                if (bottomFragment != null) {
                    bottomFragment.dismiss();
                }
                Logger.info("write result=%d(0：成功 -1：sn不同 -2：密码校验失败 -3:无写入权限 -4:写入失败)", result);

                // A result of 0 shows success, opens the read page with the same nfcData and
                // closes this screen. A result of -1 shows the device-error toast, and any other
                // value shows the generic failure toast.
                if (result == 0) {
                    showToast(R.string.nfc_write_success_tip);
                    NFCReadPageActivity.start(activity, nfcData);
                    finish();
                } else if (result == -1) {
                    showToast(R.string.nfc_device_error_tip);
                } else {
                    showToast(R.string.nfc_write_failed_tip);
                }
            }
        }.executeParallel();
    }

    @Override
    public void findView() {
        rvCommon = findViewById(R.id.rvCommon);
        rvWAN = findViewById(R.id.rvWANType);
        fillInitView();
        setListener();
    }

    private void fillInitView() {
        // The payload comes from the "data" extra that start() puts in; when it is missing, the
        // user is sent to NFCActivity and this activity is finished.
        nfcData = CompatUtils.getSerializableExtraCompat(getIntent(), "data", NfcReadResult.class);
        if (nfcData == null) {
            Logger.info("nfc数据为空直接进入到填写页面的情况");
            NFCActivity.start(this);
            finish();
        }
        Logger.info("nfcData fillInitView: %s", JSON.toJSONString(nfcData));

        List<NFCWriteItem> commonItemList = new ArrayList<>();
        String value = getValueByKey(NFCConstants.KEY_ETHERNET_MODE);
        commonItemList.add(new NFCWriteItem(NFCConstants.KEY_ETHERNET_MODE, value));
        // The port-type row is added only in dual mode, so the LAN rows start at index 1 normally
        // and at index 2 in dual mode.
        if (NFCConstants.ETHERNET_MODE_DUAL.equals(value)) {
            commonItemList.add(new NFCWriteItem(NFCConstants.KEY_PORT_TYPE, getValueByKey(NFCConstants.KEY_PORT_TYPE)));
        }
        commonItemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_IP_ADDRESS, getValueByKey(NFCConstants.KEY_LAN_IP_ADDRESS)));
        commonItemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_NETMASK, getValueByKey(NFCConstants.KEY_LAN_NETMASK)));
        commonItemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_GATEWAY, getValueByKey(NFCConstants.KEY_LAN_GATEWAY)));
        commonItemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_PRIMARY_DNS, getValueByKey(NFCConstants.KEY_LAN_PRIMARY_DNS)));
        commonItemList.add(new NFCWriteItem(false, NFCConstants.KEY_LAN_SECONDARY_DNS, getValueByKey(NFCConstants.KEY_LAN_SECONDARY_DNS)));
        rvCommon.setLayoutManager(new LinearLayoutManager(activity));
        commonItemAdapter = new NFCWriteCommonItemAdapter(commonItemList);
        rvCommon.setAdapter(commonItemAdapter);

        // The WAN list is visible only when the saved mode is dual.
        if (NFCConstants.ETHERNET_MODE_DUAL.equals(value)) {
            rvWAN.setVisibility(View.VISIBLE);
        } else {
            rvWAN.setVisibility(View.GONE);
        }
        List<NFCWriteItem> wanTypeList = new ArrayList<>();
        String wanType = getValueByKey(NFCConstants.KEY_WAN_TYPE);
        wanTypeList.add(new NFCWriteItem(NFCConstants.KEY_WAN_TYPE, wanType, true));
        // The WAN rows depend on the saved type. PPPoE adds username and password, static IP adds
        // five address rows, and any other value, including DHCP or empty, leaves only the type
        // row.
        if (NFCConstants.TYPE_PPPOE.equals(wanType)) {
            wanTypeList.add(new NFCWriteItem(NFCConstants.KEY_PPPOE_USERNAME, getValueByKey(NFCConstants.KEY_PPPOE_USERNAME)));
            wanTypeList.add(new NFCWriteItem(NFCConstants.KEY_PPPOE_PASSWORD, getValueByKey(NFCConstants.KEY_PPPOE_PASSWORD)));
        } else if (NFCConstants.TYPE_STATIC_IP.equals(wanType)) {
            wanTypeList.add(new NFCWriteItem(NFCConstants.KEY_WAN_IP_ADDRESS, getValueByKey(NFCConstants.KEY_WAN_IP_ADDRESS)));
            wanTypeList.add(new NFCWriteItem(NFCConstants.KEY_WAN_NETMASK, getValueByKey(NFCConstants.KEY_WAN_NETMASK)));
            wanTypeList.add(new NFCWriteItem(NFCConstants.KEY_WAN_GATEWAY, getValueByKey(NFCConstants.KEY_WAN_GATEWAY)));
            wanTypeList.add(new NFCWriteItem(NFCConstants.KEY_WAN_PRIMARY_DNS, getValueByKey(NFCConstants.KEY_WAN_PRIMARY_DNS)));
            wanTypeList.add(new NFCWriteItem(false, NFCConstants.KEY_WAN_SECONDARY_DNS, getValueByKey(NFCConstants.KEY_WAN_SECONDARY_DNS)));
        }
        rvWAN.setLayoutManager(new LinearLayoutManager(activity));
        wanItemAdapter = new NFCWriteWANItemAdapter(wanTypeList);
        rvWAN.setAdapter(wanItemAdapter);

    }

    /**
     * Reads the JSON saved under the serial number, with "-1" as the marker for no entry. It
     * returns "" when there is no nfcData, no saved entry or no such key, so a tag seen for the
     * first time shows empty fields, which the adapter labels as single mode and LAN.
     */
    private String getValueByKey(String key) {
        if (nfcData != null  && PreferenceUtils.contains(nfcData.getSerialNo())){
            String networkInfo = PreferenceUtils.getString(this, nfcData.getSerialNo(), "-1");
            Logger.info("getValueByKey networkInfo=%s", networkInfo);
            if (!"-1".equals(networkInfo)){
                JSONObject object = JSON.parseObject(networkInfo);
                if (object.containsKey(key)){
                    return object.getString(key);
                }
            }
        }
        return "";
    }

    private void setListener() {
        findViewById(R.id.btnSave).setOnClickListener(v -> onSaveClick());
        // Common rows pass their raw position: 0 is the ethernet mode and 1 is the port type. A
        // tvValue click at 1 can occur only when row 1 is the port row, because the adapter hides
        // tvValue on every other editable row.
        commonItemAdapter.setOnItemChildClickListener((adapter, view, position) -> onCommonItemChildClick(adapter, view, position));
        // WAN row positions are offset by 100 so that showSelectMenu can tell them from common
        // rows; only the WAN type row (100) has a menu, and the other WAN rows open nothing.
        wanItemAdapter.setOnItemClickListener((adapter, view, position) -> showSelectMenu(100 + position));
    }

    private boolean isValidIpAddress(String text) {
        String regex = "^((25[0-5]|2[0-4]\\d|[01]?\\d\\d?)($|(?!\\.$)\\.)){4}$";
        return RegexUtils.matchesRegex(text, regex);
    }

    private boolean isValidMask(String text) {
        String regex = "^(254|252|248|240|224|192|128|0)\\.0\\.0\\.0|255\\.(254|252|248|240|224|192|128|0)\\.0\\.0|255\\.255\\.(254|252|248|240|224|192|128|0)\\.0|255\\.255\\.255\\.(255|254|252|248|240|224|192|128|0)$";
        return RegexUtils.matchesRegex(text, regex);
    }

    private void onCommonItemChildClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        showSelectMenu(position);
    }

    /**
     * Each sheet item's handler ignores the sheet index it receives and applies a fixed constant.
     */
    private void showSelectMenu(int position) {
        if (position == 0) {
            new ActionSheetDialog(activity).createDialog()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItemRes(R.string.nfc_ethernet_mode_single, ActionSheetDialog.SheetTextColor.Black, this::onEthernetSingleSelected)
                    .addItemRes(R.string.nfc_ethernet_mode_dual, ActionSheetDialog.SheetTextColor.Black, this::onEthernetDualSelected)
                    .addItemRes(R.string.nfc_ethernet_mode_bridge, ActionSheetDialog.SheetTextColor.Black, this::onEthernetBridgeSelected)
                    .show();
        } else if (position == 1) {
            new ActionSheetDialog(activity).createDialog()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItemRes(R.string.nfc_tag_lan, ActionSheetDialog.SheetTextColor.Black, this::onLanSelected)
                    .addItemRes(R.string.nfc_tag_wan, ActionSheetDialog.SheetTextColor.Black, this::onWanSelected)
                    .show();
        } else if (position == 100) {
            new ActionSheetDialog(activity).createDialog()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addItemRes(R.string.nfc_wan_dhcp, ActionSheetDialog.SheetTextColor.Black, this::onDhcpSelected)
                    .addItemRes(R.string.nfc_wan_static_ip_address, ActionSheetDialog.SheetTextColor.Black, this::onStaticIpSelected)
                    .addItemRes(R.string.nfc_wan_pppoe, ActionSheetDialog.SheetTextColor.Black, this::onPppoeSelected)
                    .show();
        }
    }

    private void onEthernetSingleSelected(int position) {
        updateEthernetMode(NFCConstants.ETHERNET_MODE_SINGLE);
    }

    private void onEthernetDualSelected(int position) {
        updateEthernetMode(NFCConstants.ETHERNET_MODE_DUAL);
    }

    private void onEthernetBridgeSelected(int position) {
        updateEthernetMode(NFCConstants.ETHERNET_MODE_BRIDGE);
    }

    private void onLanSelected(int position) {
        updateSectionType(NFCConstants.PORT_LAN);
    }

    private void onWanSelected(int position) {
        updateSectionType(NFCConstants.PORT_WAN);
    }

    private void onDhcpSelected(int position) {
        changeWanItemDisplay(NFCConstants.TYPE_DHCP);
    }

    private void onStaticIpSelected(int position) {
        changeWanItemDisplay(NFCConstants.TYPE_STATIC_IP);
    }

    private void onPppoeSelected(int position) {
        changeWanItemDisplay(NFCConstants.TYPE_PPPOE);
    }

    /**
     * Rebuilds the WAN list from scratch with empty values, so anything typed under another type
     * is discarded. Any value other than DHCP or static IP gets the PPPoE rows.
     */
    private void changeWanItemDisplay(String value) {
        Logger.info("changeRvWANItemDisplay value=%s", value);
        List<NFCWriteItem> data = new ArrayList<>();
        data.add(new NFCWriteItem(NFCConstants.KEY_WAN_TYPE, value, true));
        if (NFCConstants.TYPE_DHCP.equals(value)) {
            wanItemAdapter.setList(data);
        } else if (NFCConstants.TYPE_STATIC_IP.equals(value)) {
            data.add(new NFCWriteItem(NFCConstants.KEY_WAN_IP_ADDRESS, ""));
            data.add(new NFCWriteItem(NFCConstants.KEY_WAN_NETMASK, ""));
            data.add(new NFCWriteItem(NFCConstants.KEY_WAN_GATEWAY, ""));
            data.add(new NFCWriteItem(NFCConstants.KEY_WAN_PRIMARY_DNS, ""));
            data.add(new NFCWriteItem(false, NFCConstants.KEY_WAN_SECONDARY_DNS, ""));
            wanItemAdapter.setList(data);
        } else {
            data.add(new NFCWriteItem(NFCConstants.KEY_PPPOE_USERNAME, ""));
            data.add(new NFCWriteItem(NFCConstants.KEY_PPPOE_PASSWORD, ""));
            wanItemAdapter.setList(data);
        }
    }

    private void onSaveClick() {
        // Validate & Construct Data
        Map<String, Object> dataMap = new HashMap<>();
        List<NFCWriteItem> items = commonItemAdapter.getData();
        Logger.info("basicAndLANData = %s", JSON.toJSONString(items));
        // The first failing row shows a toast that names "LAN" and the row's title, and then stops
        // without confirming or saving anything.
        for (int index = 0; index < items.size(); index++) {
            NFCWriteItem item = items.get(index);
            String key = item.getKey();
            String value = item.getValue();
            // The IP address, netmask, gateway and primary DNS are required; the secondary DNS may
            // stay empty.
            if (TextUtils.isEmpty(value) && (NFCConstants.KEY_LAN_IP_ADDRESS.equals(key) || NFCConstants.KEY_LAN_NETMASK.equals(key) || NFCConstants.KEY_LAN_GATEWAY.equals(key) || NFCConstants.KEY_LAN_PRIMARY_DNS.equals(key))) {
                String msg = getString(R.string.nfc_write_invalid_tip, "LAN " + getString(item.getTitleRes()));
                showToast(msg);
                return;
            }
            // The secondary DNS is checked against the address pattern only when it is filled in.
            if (NFCConstants.KEY_LAN_IP_ADDRESS.equals(key) || NFCConstants.KEY_LAN_GATEWAY.equals(key) || NFCConstants.KEY_LAN_PRIMARY_DNS.equals(key) || (!TextUtils.isEmpty(value) && NFCConstants.KEY_LAN_SECONDARY_DNS.equals(key))) {
                if (!isValidIpAddress(value)) {
                    String msg = getString(R.string.nfc_write_invalid_tip, "LAN " + getString(item.getTitleRes()));
                    showToast(msg);
                    return;
                }
            } else if (NFCConstants.KEY_LAN_NETMASK.equals(key)) {
                if (!isValidMask(value)) {
                    String msg = getString(R.string.nfc_write_invalid_tip, "LAN " + getString(item.getTitleRes()));
                    showToast(msg);
                    return;
                }
            }

            // The ethernet mode is parsed into an integer, with PORT_LAN used when it is empty.
            // Outside dual mode there is no port row, so a LAN port type and a static LAN IP type
            // are added here instead.
            if (NFCConstants.KEY_ETHERNET_MODE.equals(key)) {
                dataMap.put(item.getKey(), Integer.parseInt(TextUtils.isEmpty(item.getValue()) ? NFCConstants.PORT_LAN : item.getValue()));
                if (!NFCConstants.ETHERNET_MODE_DUAL.equals(value)) {
                    dataMap.put(NFCConstants.KEY_PORT_TYPE, Integer.parseInt(NFCConstants.PORT_LAN));
                    dataMap.put(NFCConstants.KEY_LAN_IP_TYPE, Integer.parseInt(NFCConstants.TYPE_STATIC_IP));
                }
            } else if (NFCConstants.KEY_PORT_TYPE.equals(key)) {
                // In dual mode, the port row adds its parsed value together with a static LAN IP
                // type.
                dataMap.put(item.getKey(), Integer.parseInt(TextUtils.isEmpty(item.getValue()) ? NFCConstants.PORT_LAN : item.getValue()));
                dataMap.put(NFCConstants.KEY_LAN_IP_TYPE, Integer.parseInt(NFCConstants.TYPE_STATIC_IP));
            } else {
                dataMap.put(item.getKey(), item.getValue());
            }
        }
        // WAN settings are included only when row 0 holds dual mode; an empty WAN type is saved as
        // DHCP.
        NFCWriteItem eth = items.get(0);
        if (NFCConstants.ETHERNET_MODE_DUAL.equals(eth.getValue())) {
            items = wanItemAdapter.getData();
            NFCWriteItem wanType = items.get(0);
            if (TextUtils.isEmpty(wanType.getValue())) {
                dataMap.put(NFCConstants.KEY_WAN_TYPE, Integer.valueOf(NFCConstants.TYPE_DHCP));
            } else {
                dataMap.put(NFCConstants.KEY_WAN_TYPE, Integer.parseInt(wanType.getValue()));
            }
            // For static IP, the WAN rows are checked with the same rules as the LAN rows; the
            // type row is parsed again and the other rows are stored as text. With DHCP, only the
            // type is written.
            if (NFCConstants.TYPE_STATIC_IP.equals(wanType.getValue())) {
                for (int index = 0; index < items.size(); index++) {
                    NFCWriteItem item = items.get(index);
                    String key = item.getKey();
                    String value = item.getValue();
                    if (TextUtils.isEmpty(value) && (NFCConstants.KEY_WAN_IP_ADDRESS.equals(key) || NFCConstants.KEY_WAN_NETMASK.equals(key) || NFCConstants.KEY_WAN_GATEWAY.equals(key) || NFCConstants.KEY_WAN_PRIMARY_DNS.equals(key))) {
                        String msg = getString(R.string.nfc_write_invalid_tip, "WAN " + getString(item.getTitleRes()));
                        showToast(msg);
                        return;
                    }
                    if (NFCConstants.KEY_WAN_IP_ADDRESS.equals(key) || NFCConstants.KEY_WAN_GATEWAY.equals(key) || NFCConstants.KEY_WAN_PRIMARY_DNS.equals(key) || (!TextUtils.isEmpty(value) && NFCConstants.KEY_WAN_SECONDARY_DNS.equals(key))) {
                        if (!isValidIpAddress(value)) {
                            String msg = getString(R.string.nfc_write_invalid_tip, "WAN " + getString(item.getTitleRes()));
                            showToast(msg);
                            return;
                        }
                    } else if (NFCConstants.KEY_WAN_NETMASK.equals(key)) {
                        if (!isValidMask(value)) {
                            String msg = getString(R.string.nfc_write_invalid_tip, "WAN " + getString(item.getTitleRes()));
                            showToast(msg);
                            return;
                        }
                    }

                    if (NFCConstants.KEY_WAN_TYPE.equals(key)) {
                        dataMap.put(item.getKey(), Integer.parseInt(TextUtils.isEmpty(item.getValue()) ? NFCConstants.TYPE_DHCP : item.getValue()));
                    } else {
                        dataMap.put(item.getKey(), item.getValue());
                    }
                }
            } else if (NFCConstants.TYPE_PPPOE.equals(wanType.getValue())) {
                // For PPPoE, both the username and the password must be filled in; the type row is
                // stored as an integer.
                for (int index = 0; index < items.size(); index++) {
                    NFCWriteItem item = items.get(index);
                    if (TextUtils.isEmpty(item.getValue())) {
                        if (NFCConstants.KEY_PPPOE_USERNAME.equals(item.getKey())) {
                            String msg = getString(R.string.nfc_write_invalid_tip, "WAN" + getString(item.getTitleRes()));
                            showToast(msg);
                            return;
                        }
                        if (NFCConstants.KEY_PPPOE_PASSWORD.equals(item.getKey())) {
                            String msg = getString(R.string.nfc_write_invalid_tip, "WAN" + getString(item.getTitleRes()));
                            showToast(msg);
                            return;
                        }
                    }
                    if (NFCConstants.KEY_WAN_TYPE.equals(item.getKey())) {
                        dataMap.put(item.getKey(), Integer.valueOf(item.getValue()));
                    } else {
                        dataMap.put(item.getKey(), item.getValue());
                    }
                }
            }
        }

        // Nothing is written here; confirming hands the map to commitData, which prepares the next
        // tag tap.
        DialogUtils.showConfirmDialog(this, R.string.nfc_write_dialog_title, R.string.nfc_write_dialog_msg,
                R.string.setting_confirm, R.string.public_cancel, (dialog, which) -> {
                    commitData(dataMap, dialog, which);
                }, null, false);
    }

    /**
     * Serializes the map, stores it in nfcData, sets the matched flag that handleTagIntent checks,
     * and shows the sheet that asks for a tag. If nfcData is null, nothing happens.
     */
    private void commitData(Map<String, Object> dataMap, DialogInterface dialog, int which) {
        String networkData = JSON.toJSONString(dataMap);
        Logger.info("待写入NFC数据：%s", networkData);
        Logger.info("nfcData commitData: %s", JSON.toJSONString(nfcData));

        if (nfcData != null) {
            nfcData.setNetworkData(networkData);
            nfcData.setSerialMatched(true);
            showBottomFragment();
        }
    }

    private void showBottomFragment() {
        // A sheet that is already visible is reused, so commitData followed by writeTag does not
        // stack two sheets.
        if (bottomFragment == null || !bottomFragment.isVisible()) {
            bottomFragment = NFCBottomFragment.newInstance();
            bottomFragment.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an activity start this screen. The
     * NfcReadResult travels as the serializable "data" extra that fillInitView reads back.
     */
    public static void start(Context context, NfcReadResult nfcReadResult) {
        Intent intent = new Intent(context, NFCWritePageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data", nfcReadResult);
        context.startActivity(intent);
    }

}
