/*
 * Binds tag key/value items to list rows. Each row shows the item's label and a readable value,
 * and a section header appears before the ethernet mode, LAN mode and WAN mode rows. Mode codes
 * are mapped to string resources, and the boot-time value is shown as the time elapsed since then.
 */
package com.jaltalin.linkus.business.nfc;

import androidx.annotation.NonNull;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;
import com.jaltalin.linkus.libs.utils.DateTimeUtils;

import com.jaltalin.linkus.model.NFCWriteItem;

import java.util.List;

public class NFCReadItemAdapter extends BaseQuickAdapter<NFCWriteItem, BaseViewHolder> {
    public NFCReadItemAdapter(List<NFCWriteItem> data) {
        super(R.layout.item_nfc_read, data);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, NFCWriteItem item) {
        // The header must be hidden explicitly for every other key. Recycled rows would otherwise
        // keep a header from an earlier binding.
        if (NFCConstants.KEY_ETHERNET_MODE.equals(item.getKey())) {
            helper.setText(R.id.tvSection, R.string.nfc_tag_basic);
            helper.setGone(R.id.tvSection, false);
        } else if (NFCConstants.KEY_LAN_NET_MODE.equals(item.getKey())) {
            helper.setText(R.id.tvSection, R.string.nfc_tag_lan);
            helper.setGone(R.id.tvSection, false);
        } else if (NFCConstants.KEY_WAN_NET_MODE.equals(item.getKey())) {
            helper.setText(R.id.tvSection, R.string.nfc_tag_wan);
            helper.setGone(R.id.tvSection, false);
        } else {
            helper.setGone(R.id.tvSection, true);
        }

        if (NFCConstants.KEY_ETHERNET_MODE.equals(item.getKey())) { //网卡连接方式
            // Any value that matches neither dual nor bridge, including null, shows single mode.
            int labelValue = NFCConstants.ETHERNET_MODE_DUAL.equals(item.getValue()) ? R.string.nfc_ethernet_mode_dual : NFCConstants.ETHERNET_MODE_BRIDGE.equals(item.getValue()) ? R.string.nfc_ethernet_mode_bridge : R.string.nfc_ethernet_mode_single;
            helper.setText(R.id.tvValue, labelValue);
        } else if (NFCConstants.KEY_DEFAULT_PORT.equals(item.getKey())) {
            // Any value other than PORT_WAN shows LAN.
            helper.setText(R.id.tvValue, NFCConstants.PORT_WAN.equals(item.getValue()) ? R.string.nfc_tag_wan : R.string.nfc_tag_lan);
        } else if (NFCConstants.KEY_LAN_NET_MODE.equals(item.getKey())) { //LAN口网络模式
            // Values that are neither PPPoE nor static, including null, fall back to DHCP. The WAN
            // branch below uses the same rule.
            int labelValue = NFCConstants.NET_MODE_PPPOE.equals(item.getValue()) ? R.string.nfc_wan_pppoe : NFCConstants.NET_MODE_STATIC.equals(item.getValue()) ? R.string.nfc_wan_static_ip_address : R.string.nfc_wan_dhcp;
            helper.setText(R.id.tvValue, labelValue);
        } else if (NFCConstants.KEY_WAN_NET_MODE.equals(item.getKey())) { //WAN口网络模式
            int labelValue = NFCConstants.NET_MODE_PPPOE.equals(item.getValue()) ? R.string.nfc_wan_pppoe : NFCConstants.NET_MODE_STATIC.equals(item.getValue()) ? R.string.nfc_wan_static_ip_address : R.string.nfc_wan_dhcp;
            helper.setText(R.id.tvValue, labelValue);
        } else if (NFCConstants.KEY_BOOT_TIME.equals(item.getKey())) {
            try {
                // The value is read as epoch seconds and reg is the number of seconds since then.
                // For example, reg = 90000 is over 86400, so the day count comes from
                // DateTimeUtils.daysSinceEpoch(90000) and the remaining 3600 s goes to
                // formatDurationFull.
                long sec = Long.parseLong(item.getValue());
                long now = System.currentTimeMillis() / 1000;
                long reg = now - sec;
                String value;
                if (reg > 24 * 60 * 60) {
                    String dayCountStr = DateTimeUtils.daysSinceEpoch(reg);
                    String dayStr = DateTimeUtils.formatDurationFull((int) (reg % (24 * 60 * 60)));
                    value = dayCountStr + getContext().getString(R.string.nfc_day) + dayStr;
                } else {
                    value = DateTimeUtils.formatDurationFull((int) reg);
                }
                helper.setText(R.id.tvValue, value);
                // A value of 0 blanks the row. A value that is not a number throws
                // NumberFormatException, which is caught below and also blanks the row.
                if (sec == 0) {
                    helper.setText(R.id.tvValue, "");
                }
            } catch (Exception e) {
                e.printStackTrace();
                helper.setText(R.id.tvValue, "");
            }


        } else {
            helper.setText(R.id.tvValue, item.getValue());
        }

        helper.setText(R.id.tvTag, item.getLabel());
    }

}
