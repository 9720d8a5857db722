/*
 * Resource IDs of four XML resources, numbered 0x7f160000 to 0x7f160003 in name order.
 */
package com.jaltalin.linkus;

public final class R$xml {
  public static final int fragment_dial_scene = 0x7f160000;

  public static final int nfc_tech_filter = 0x7f160001;

  public static final int provider_path = 0x7f160002;

  public static final int provider_paths = 0x7f160003;

  private R$xml() {}
}
