/*
 * Holds one selectable call device for the switch/flip popup. It carries the device type string,
 * the extension and type names for display, a CTI flag, and the CallDeviceVo that is returned when
 * the row is chosen. Its item type tells SwitchAndFlipAdapter which layout to inflate.
 */
package com.jaltalin.linkus.widget.popup.call.switch_flip;

import com.jaltalin.linkus.vo.CallDeviceVo;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class SwitchAndFlipItem implements MultiItemEntity {

    private String deviceType;
    private String extName;
    private String typeName;
    /**
     * compact matters only for linkusdesktop and linkusweb. Every other device type gets type 1
     * either way, so a compact "sip" item still uses the double-line row.
     */
    private boolean compact;
    private boolean ctiEnabled;
    private CallDeviceVo device;

    public SwitchAndFlipItem(String deviceType, String extName, String typeName, boolean compact,
                             boolean ctiEnabled, CallDeviceVo device) {
        this.deviceType = deviceType;
        this.extName = extName;
        this.typeName = typeName;
        this.compact = compact;
        this.ctiEnabled = ctiEnabled;
        this.device = device;
    }

    public String getTypeName() {
        return typeName;
    }

    public CallDeviceVo getDevice() {
        return device;
    }

    public String getExtName() {
        return extName;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public boolean isCtiEnabled() {
        return ctiEnabled;
    }

    // compact Linkus desktop/web entries use the single-line layout (type 0)
    @Override
    public int getItemType() {
        return compact && ("linkusdesktop".equals(deviceType) || "linkusweb".equals(deviceType)) ? 0 : 1;
    }
}
