/*
 * Builds the rows for one tab of the tag detail page from the NfcReadResult passed in its
 * arguments. findView reads the tab type and the device and network JSON strings, then buildItems
 * turns them into an ordered list of NFCWriteItem for the adapter. Both JSON strings are parsed
 * for either tab. The info tab reads only the device data, and the network tab reads both.
 */
package com.jaltalin.linkus.business.nfc;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.nfc.NfcReadResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.base.BaseFragment;
import com.jaltalin.linkus.libs.utils.CompatUtils;

import com.jaltalin.linkus.model.NFCWriteItem;

import java.util.ArrayList;

public class NFCReadListFragment extends BaseFragment {
    /**
     * These are public, static and not final. buildItems compares type against their current
     * values.
     */
    public static int TYPE_INFO = 0;
    public static int TYPE_NETWORK = 1;

    private int type;
    /**
     * Set only in findView, and only when the arguments hold a non-null result. buildItems runs
     * right after that assignment.
     */
    private String basicJson, networkJson;

    public NFCReadListFragment() {
        super(R.layout.fragment_nfc_read_list);
        type = 0;
    }

    private ArrayList<NFCWriteItem> buildItems() {
        ArrayList<NFCWriteItem> itemList = new ArrayList<>();
        JSONObject basicData = JSON.parseObject(basicJson);
        JSONObject networkData = JSON.parseObject(networkJson);

        if (type == TYPE_INFO) {
            // Keys "0" to "6" are added in numeric order. Boot time is then inserted at index 5,
            // or at the end when fewer rows are present.
            for (int i = 0; i < 7; i++) {
                String key = String.valueOf(i);
                if (basicData.containsKey(key)) {
                    itemList.add(new NFCWriteItem(key, basicData.getString(key)));
                }
            }
            if (basicData.containsKey(NFCConstants.KEY_BOOT_TIME)) {
                // With keys "0" to "6" all present the list holds 7 rows, and boot time becomes
                // the sixth row at index 5. With only 3 rows it is appended at index 3.
                itemList.add(Math.min(5, itemList.size()), new NFCWriteItem(NFCConstants.KEY_BOOT_TIME, basicData.getString(NFCConstants.KEY_BOOT_TIME)));
            }
        } else if (type == TYPE_NETWORK) {
            // Keys "10" to "12" in order. Key 12 is read as the LAN net mode and key 10 as the
            // connect mode.
            for (int i = 10; i < 13; i++) {
                String key = String.valueOf(i);
                if (networkData.containsKey(key)) {
                    itemList.add(new NFCWriteItem(key, networkData.getString(key)));
                }
            }
            // Null when key 12 is absent. The equals call on the constant below handles that.
            String netMode = networkData.getString(String.valueOf(12));
            // The LAN basic row comes from the device data, not the network data. It sits after
            // the mode rows and before any static-address rows.
            if (basicData.containsKey(NFCConstants.KEY_LAN_BASIC)) {
                itemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_BASIC, basicData.getString(NFCConstants.KEY_LAN_BASIC)));
            }

            if (NFCConstants.NET_MODE_STATIC.equals(netMode)) {
                // Adds keys 13, 15, 17, 18 and 19 when present. Keys 14 and 16 are skipped.
                for (int i = 13; i < 20; i++) {
                    if (i == 14 || i == 16) {
                        continue;
                    }
                    String key = String.valueOf(i);
                    if (networkData.containsKey(key)) {
                        itemList.add(new NFCWriteItem(key, networkData.getString(key)));
                    }
                }
                // Both optional rows are always added in static mode, with an empty value when the
                // key is absent, so the rows show even without data.
                if (networkData.containsKey(NFCConstants.KEY_LAN_OPTIONAL_PRIMARY)) {
                    itemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_OPTIONAL_PRIMARY, networkData.getString(NFCConstants.KEY_LAN_OPTIONAL_PRIMARY)));
                } else {
                    itemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_OPTIONAL_PRIMARY, ""));
                }
                if (networkData.containsKey(NFCConstants.KEY_LAN_OPTIONAL_SECONDARY)) {
                    itemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_OPTIONAL_SECONDARY, networkData.getString(NFCConstants.KEY_LAN_OPTIONAL_SECONDARY)));
                } else {
                    itemList.add(new NFCWriteItem(NFCConstants.KEY_LAN_OPTIONAL_SECONDARY, ""));
                }
            }

            String connectMode = networkData.getString(String.valueOf(10));
            // WAN rows appear only in dual mode and only when the WAN net-mode key exists. A
            // static WAN mode then adds keys 21 to 25 when present.
            if (NFCConstants.ETHERNET_MODE_DUAL.equals(connectMode)) {
                boolean containsWanMode = networkData.containsKey(NFCConstants.KEY_WAN_NET_MODE);
                if (containsWanMode) {
                    String wanNetMode = networkData.getString(NFCConstants.KEY_WAN_NET_MODE);
                    itemList.add(new NFCWriteItem(NFCConstants.KEY_WAN_NET_MODE, wanNetMode));
                    if (basicData.containsKey(NFCConstants.KEY_WAN_BASIC)) {
                        itemList.add(new NFCWriteItem(NFCConstants.KEY_WAN_BASIC, basicData.getString(NFCConstants.KEY_WAN_BASIC)));
                    }
                    if (NFCConstants.NET_MODE_STATIC.equals(wanNetMode)) {
                        for (int i = 21; i < 26; i++) {
                            String key = String.valueOf(i);
                            if (networkData.containsKey(key)) {
                                itemList.add(new NFCWriteItem(key, networkData.getString(key)));
                            }
                        }
                    }
                }
            }
        }
        return itemList;
    }

    public static NFCReadListFragment newInstance(int type, NfcReadResult nfcData) {
        NFCReadListFragment fragment = new NFCReadListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        // Both values travel in the arguments bundle, so a recreated fragment can rebuild its list
        // in findView.
        args.putSerializable("data", nfcData);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void findView(View parentView) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing "type" reads as 0, which is the info tab.
            type = arguments.getInt("type");
            NfcReadResult nfcData = CompatUtils.getSerializableCompat(arguments, "data", NfcReadResult.class);
            if (nfcData != null) {
                basicJson = nfcData.getDeviceData();
                networkJson = nfcData.getNetworkData();
            }
        }

        RecyclerView rv = (RecyclerView) parentView.findViewById(R.id.rv);

        rv.setLayoutManager(new LinearLayoutManager(activity));
        ArrayList<NFCWriteItem> nfcWriteItemList = buildItems();

        NFCReadItemAdapter adapter = new NFCReadItemAdapter(nfcWriteItemList);

        rv.setAdapter(adapter);

    }
}
