/*
 * Resource IDs for raw files, each opened by passing its ID to Resources.openRawResource; the 25
 * values run from 0x7f120000 to 0x7f120018 in name order.
 */
package com.jaltalin.linkus;

public final class R$raw {
  public static final int audio_end_tip = 0x7f120000;

  public static final int auth_config_single_account = 0x7f120001;

  public static final int busy = 0x7f120002;

  public static final int call_waiting = 0x7f120003;

  public static final int colour = 0x7f120004;

  /**
   * The dtmf_00 to dtmf_09 IDs are consecutive, 0x7f120005 to 0x7f12000e, so dtmf_05 is
   * 0x7f12000a; pound and star come after the digits, not beside dtmf_00.
   */
  public static final int dtmf_00 = 0x7f120005;

  public static final int dtmf_01 = 0x7f120006;

  public static final int dtmf_02 = 0x7f120007;

  public static final int dtmf_03 = 0x7f120008;

  public static final int dtmf_04 = 0x7f120009;

  public static final int dtmf_05 = 0x7f12000a;

  public static final int dtmf_06 = 0x7f12000b;

  public static final int dtmf_07 = 0x7f12000c;

  public static final int dtmf_08 = 0x7f12000d;

  public static final int dtmf_09 = 0x7f12000e;

  public static final int dtmf_pound = 0x7f12000f;

  public static final int dtmf_star = 0x7f120010;

  public static final int du = 0x7f120011;

  public static final int firebase_common_keep = 0x7f120012;

  public static final int keep = 0x7f120013;

  public static final int msal_default_config = 0x7f120014;

  public static final int msal_ppe_default_config = 0x7f120015;

  public static final int qrcode_found = 0x7f120016;

  public static final int ring = 0x7f120017;

  public static final int wave = 0x7f120018;

  private R$raw() {}
}
