/*
 * Holds one key and its value for a tag row; key, required and editable are fixed at construction
 * and only the value can change. The three public constructors all go through the private one and
 * default whichever flag they do not take to true. getTitleRes maps the key to a string resource,
 * and getTitle and getLabel return that same resource id.
 */
package com.jaltalin.linkus.model;

import com.daren.ring.R;
import com.jaltalin.linkus.business.nfc.NFCConstants;

/**
 * One row of the NFC read and write pages: a tag key, its value, and the title shown for the key.
 * A required row must be filled before writing; an editable row's picker can be opened.
 */
public class NFCWriteItem {
    private final String key;
    private String value;
    private final boolean required;
    private final boolean editable;

    /**
     * Both flags default to true, so the row is required and editable.
     */
    public NFCWriteItem(String key, String value) {
        this(true, key, value, true);
    }

    /**
     * Sets only required; editable stays true.
     */
    public NFCWriteItem(boolean required, String key, String value) {
        this(required, key, value, true);
    }

    /**
     * Sets only editable; required stays true, so no public constructor makes a row that is both
     * optional and not editable.
     */
    public NFCWriteItem(String key, String value, boolean editable) {
        this(true, key, value, editable);
    }

    /**
     * Private so every instance gets one of the three flag combinations chosen by the public
     * constructors.
     */
    private NFCWriteItem(boolean required, String key, String value, boolean editable) {
        this.required = required;
        this.key = key;
        this.value = value;
        this.editable = editable;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    /**
     * The only mutator; the key never changes, so the title of a row stays the same after its
     * value is edited.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Returns the editable flag, the same value as isEditable; there is no separate enabled state.
     */
    public boolean isEnabled() {
        return editable;
    }

    /**
     * Same resource id as getLabel and getTitleRes.
     */
    public int getTitle() {
        return getTitleRes();
    }

    public int getLabel() {
        return getTitleRes();
    }

    /** The string resource naming the key; LAN and WAN fields share their titles. */
    public int getTitleRes() {
        // A switch on a String compares with equals and throws NullPointerException when key is
        // null; every case label must be a compile-time constant, so two NFCConstants keys with
        // the same value would not compile here.
        switch (key) {
            case "0":
                return R.string.nfc_tag_model;
            case "1":
                return R.string.nfc_tag_serial_number;
            case "2":
                return R.string.nfc_tag_firmware_version;
            case "3":
                return R.string.nfc_tag_hardware_version;
            case "4":
                return R.string.nfc_tag_pbx_name;
            case "5":
                return R.string.nfc_tag_storage;
            case "6":
                return R.string.nfc_tag_time_zone;
            case NFCConstants.KEY_BOOT_TIME:
                return R.string.nfc_tag_uptime;
            case NFCConstants.KEY_LAN_BASIC:
            case NFCConstants.KEY_WAN_BASIC:
                return R.string.nfc_tag_mac_address;
            case NFCConstants.KEY_ETHERNET_MODE:
                return R.string.nfc_tag_ethernet_mode;
            case NFCConstants.KEY_DEFAULT_PORT:
                return R.string.nfc_tag_default_port;
            case NFCConstants.KEY_LAN_NET_MODE:
            case NFCConstants.KEY_WAN_NET_MODE:
                return R.string.nfc_tag_ip_type;
            case NFCConstants.KEY_LAN_IP_ADDRESS:
            case NFCConstants.KEY_WAN_IP_ADDRESS:
                return R.string.nfc_tag_ip_addtess;
            case NFCConstants.KEY_LAN_OPTIONAL_PRIMARY:
                return R.string.nfc_tag_optional_ip_address;
            case NFCConstants.KEY_LAN_NETMASK:
            case NFCConstants.KEY_WAN_NETMASK:
                return R.string.nfc_tag_netmask;
            case NFCConstants.KEY_LAN_OPTIONAL_SECONDARY:
                return R.string.nfc_tag_optional_netmask;
            case NFCConstants.KEY_LAN_GATEWAY:
            case NFCConstants.KEY_WAN_GATEWAY:
                return R.string.nfc_tag_gateway;
            case NFCConstants.KEY_LAN_PRIMARY_DNS:
            case NFCConstants.KEY_WAN_PRIMARY_DNS:
                return R.string.nfc_tag_primary_dns;
            case NFCConstants.KEY_LAN_SECONDARY_DNS:
            case NFCConstants.KEY_WAN_SECONDARY_DNS:
                return R.string.nfc_tag_secondary_dns;
            case NFCConstants.KEY_PPPOE_USERNAME:
                return R.string.nfc_tag_username;
            case NFCConstants.KEY_PPPOE_PASSWORD:
                return R.string.nfc_tag_password;
            // Any other key gets the generic unknown title instead of failing.
            default:
                return R.string.nfc_tag_unknown;
        }
    }
}
