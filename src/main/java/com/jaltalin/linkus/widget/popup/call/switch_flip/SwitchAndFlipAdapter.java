/*
 * Renders call devices in two row layouts, chosen by each SwitchAndFlipItem's item type. Type 0 is
 * a single-line row with only the extension name. Type 1 is a double-line row that also shows the
 * type name and a CTI tag, hidden unless CTI is enabled. Both layouts get an icon chosen from the
 * device type string.
 */
package com.jaltalin.linkus.widget.popup.call.switch_flip;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.daren.ring.R;

import java.util.List;

public class SwitchAndFlipAdapter extends BaseMultiItemQuickAdapter<SwitchAndFlipItem, BaseViewHolder> {

    public SwitchAndFlipAdapter(@Nullable List<SwitchAndFlipItem> data) {
        super(data);

        // These keys must match the values SwitchAndFlipItem.getItemType returns, which are only 0
        // and 1.
        addItemType(0, R.layout.item_popup_call_device_single);
        addItemType(1, R.layout.item_popup_call_device_double);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, SwitchAndFlipItem item) {
        if (holder.getItemViewType() == 1) {
            holder.setText(R.id.tv_ext_name, item.getExtName());
            holder.setText(R.id.tv_type_name, item.getTypeName());
            holder.setGone(R.id.tv_cti_tag, !item.isCtiEnabled());
        } else {
            holder.setText(R.id.tv_ext_name, item.getExtName());
        }
        String deviceType = item.getDeviceType();
        // Unmatched device types leave iv_type as the layout or an earlier binding set it. A null
        // device type would throw in this string switch.
        switch (deviceType) {
            case "linkusweb":
                holder.setImageResource(R.id.iv_type, R.drawable.icon_call_device_web);
                break;
            case "linkusdesktop":
                holder.setImageResource(R.id.iv_type, R.drawable.icon_call_device_desktop);
                break;
            case "fxs":
                holder.setImageResource(R.id.iv_type, R.drawable.icon_call_device_fxs);
                break;
            case "sip":
                holder.setImageResource(R.id.iv_type, R.drawable.icon_call_device_sip);
                break;
            default:
                break;
        }
    }
}
