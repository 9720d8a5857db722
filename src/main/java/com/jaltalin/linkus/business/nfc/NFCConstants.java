package com.jaltalin.linkus.business.nfc;

/**
 * Keys and coded values of the PBX's NFC tag. The tag carries two JSON objects: the device's basic
 * data (keys "0" to "9") and its network settings (keys "10" to "27"). Modes, port and IP types are
 * small integer codes, read back as strings.
 */
public final class NFCConstants {
    private NFCConstants() {
    }

    // ---- basic data ----
    /** Epoch second the device booted at. */
    public static final String KEY_BOOT_TIME = "7";
    /** MAC address of the LAN port. */
    public static final String KEY_LAN_BASIC = "8";
    /** MAC address of the WAN port. */
    public static final String KEY_WAN_BASIC = "9";

    // ---- network settings ----
    public static final String KEY_ETHERNET_MODE = "10";
    /** The port the device is reached on by default (LAN or WAN). */
    public static final String KEY_DEFAULT_PORT = "11";
    public static final String KEY_PORT_TYPE = KEY_DEFAULT_PORT;
    /** How the LAN port gets its address (DHCP, static, PPPoE). */
    public static final String KEY_LAN_NET_MODE = "12";
    public static final String KEY_LAN_IP_TYPE = KEY_LAN_NET_MODE;
    public static final String KEY_LAN_IP_ADDRESS = "13";
    public static final String KEY_LAN_OPTIONAL_PRIMARY = "14";
    public static final String KEY_LAN_NETMASK = "15";
    public static final String KEY_LAN_OPTIONAL_SECONDARY = "16";
    public static final String KEY_LAN_GATEWAY = "17";
    public static final String KEY_LAN_PRIMARY_DNS = "18";
    public static final String KEY_LAN_SECONDARY_DNS = "19";
    /** How the WAN port gets its address (DHCP, static, PPPoE). */
    public static final String KEY_WAN_NET_MODE = "20";
    public static final String KEY_WAN_TYPE = KEY_WAN_NET_MODE;
    public static final String KEY_WAN_MODE = KEY_WAN_NET_MODE;
    public static final String KEY_WAN_IP_ADDRESS = "21";
    public static final String KEY_WAN_NETMASK = "22";
    public static final String KEY_WAN_GATEWAY = "23";
    public static final String KEY_WAN_PRIMARY_DNS = "24";
    public static final String KEY_WAN_SECONDARY_DNS = "25";
    public static final String KEY_PPPOE_USERNAME = "26";
    public static final String KEY_PPPOE_PASSWORD = "27";
    /** The free-text fields: the PPPoE account. */
    public static final String KEY_USERNAME = KEY_PPPOE_USERNAME;
    public static final String KEY_PASSWORD = KEY_PPPOE_PASSWORD;
    public static final String KEY_FIRST_TEXT_FIELD = KEY_PPPOE_USERNAME;
    public static final String KEY_SECOND_TEXT_FIELD = KEY_PPPOE_PASSWORD;

    // ---- ethernet modes ----
    public static final String ETHERNET_MODE_SINGLE = "0";
    public static final String ETHERNET_MODE_DUAL = "1";
    public static final String ETHERNET_MODE_BRIDGE = "2";

    // ---- ports ----
    public static final String PORT_LAN = "0";
    public static final String PORT_WAN = "1";

    // ---- address types ----
    public static final String TYPE_DHCP = "0";
    public static final String TYPE_STATIC_IP = "1";
    public static final String TYPE_PPPOE = "2";
    public static final String NET_MODE_STATIC = TYPE_STATIC_IP;
    public static final String NET_MODE_PPPOE = TYPE_PPPOE;
    public static final String WAN_MODE_STATIC_IP = TYPE_STATIC_IP;
    public static final String WAN_MODE_PPPOE = TYPE_PPPOE;
}
