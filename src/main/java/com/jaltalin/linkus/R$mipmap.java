/*
 * Lists the resource IDs of the app's mipmap images, usable wherever a drawable resource ID is
 * accepted, for example ImageView.setImageResource. All 120 values share the upper bytes 0x7f10,
 * and the low 16 bits run from 0x0000 for ic_launcher to 0x0077 for icon_zoom_out, following the
 * alphabetical order of the names. Related states of one control, such as a base, _disable and
 * _pressed form, are separate IDs; nothing here links them, so a selector or the calling code must
 * choose between them. As compile-time constants, the values are copied into callers when those
 * are compiled.
 */
package com.jaltalin.linkus;

/**
 * Final and not instantiable, so it serves only as a namespace for the constants below.
 */
public final class R$mipmap {
  /**
   * ic_launcher sorts first and so takes index 0; because it is a mipmap, the platform picks the
   * density-specific image behind this single ID.
   */
  public static final int ic_launcher = 0x7f100000;

  public static final int ic_toolbar_im_add = 0x7f100001;

  public static final int ic_toolbar_message_add = 0x7f100002;

  public static final int icon_add = 0x7f100003;

  public static final int icon_add_disable = 0x7f100004;

  public static final int icon_add_pressed = 0x7f100005;

  public static final int icon_affair_checked = 0x7f100006;

  public static final int icon_affair_normal = 0x7f100007;

  public static final int icon_arrow_down = 0x7f100008;

  public static final int icon_arrow_up = 0x7f100009;

  public static final int icon_arrow_vertical = 0x7f10000a;

  /**
   * Worked example of a state triple: icon_attend is 0x7f10000b, icon_attend_disable is 0x7f10000c
   * and icon_attend_pressed is 0x7f10000d; the three are adjacent only because the suffixes sort
   * right after the base name.
   */
  public static final int icon_attend = 0x7f10000b;

  public static final int icon_attend_disable = 0x7f10000c;

  public static final int icon_attend_pressed = 0x7f10000d;

  public static final int icon_blind = 0x7f10000e;

  public static final int icon_blind_disable = 0x7f10000f;

  public static final int icon_blind_pressed = 0x7f100010;

  public static final int icon_bluetooth = 0x7f100011;

  public static final int icon_boss_cdr = 0x7f100012;

  public static final int icon_call = 0x7f100013;

  public static final int icon_call_remove = 0x7f100014;

  public static final int icon_calls_manager = 0x7f100015;

  public static final int icon_camera = 0x7f100016;

  public static final int icon_camera_accept = 0x7f100017;

  public static final int icon_camera_disable = 0x7f100018;

  public static final int icon_camera_pressed = 0x7f100019;

  public static final int icon_cancel = 0x7f10001a;

  public static final int icon_cdr = 0x7f10001b;

  public static final int icon_cdr_video = 0x7f10001c;

  public static final int icon_chat_archive = 0x7f10001d;

  public static final int icon_chat_mute = 0x7f10001e;

  public static final int icon_chat_status_fail = 0x7f10001f;

  public static final int icon_chat_status_sending = 0x7f100020;

  public static final int icon_chat_type_facebook = 0x7f100021;

  public static final int icon_chat_type_sms = 0x7f100022;

  public static final int icon_chat_type_sms_big = 0x7f100023;

  public static final int icon_chat_type_whatapp = 0x7f100024;

  public static final int icon_contacts = 0x7f100025;

  public static final int icon_default_message = 0x7f100026;

  public static final int icon_delete = 0x7f100027;

  public static final int icon_dial_pad = 0x7f100028;

  public static final int icon_dial_pad_disable = 0x7f100029;

  public static final int icon_dial_pad_pressed = 0x7f10002a;

  public static final int icon_download_cancel = 0x7f10002b;

  public static final int icon_download_pause = 0x7f10002c;

  public static final int icon_download_start = 0x7f10002d;

  public static final int icon_earpiece = 0x7f10002e;

  public static final int icon_end_accept = 0x7f10002f;

  public static final int icon_end_call = 0x7f100030;

  /**
   * File-type icons come in small and _big pairs with adjacent IDs, for example icon_file_pdf
   * 0x7f10003d and icon_file_pdf_big 0x7f10003e; the ID sequence gives no file-type mapping, so
   * code that picks an icon per file type must name each constant.
   */
  public static final int icon_file_excel = 0x7f100031;

  public static final int icon_file_excel_big = 0x7f100032;

  public static final int icon_file_expired = 0x7f100033;

  public static final int icon_file_expired_big = 0x7f100034;

  public static final int icon_file_gif = 0x7f100035;

  public static final int icon_file_gif_big = 0x7f100036;

  public static final int icon_file_html = 0x7f100037;

  public static final int icon_file_html_big = 0x7f100038;

  public static final int icon_file_mp3 = 0x7f100039;

  public static final int icon_file_mp3_big = 0x7f10003a;

  public static final int icon_file_mp4 = 0x7f10003b;

  public static final int icon_file_mp4_big = 0x7f10003c;

  public static final int icon_file_pdf = 0x7f10003d;

  public static final int icon_file_pdf_big = 0x7f10003e;

  public static final int icon_file_ppt = 0x7f10003f;

  public static final int icon_file_ppt_big = 0x7f100040;

  public static final int icon_file_rar = 0x7f100041;

  public static final int icon_file_rar_big = 0x7f100042;

  public static final int icon_file_txt = 0x7f100043;

  public static final int icon_file_txt_big = 0x7f100044;

  public static final int icon_file_unknow_big = 0x7f100045;

  public static final int icon_file_unknown = 0x7f100046;

  public static final int icon_file_word = 0x7f100047;

  public static final int icon_file_word_big = 0x7f100048;

  public static final int icon_file_zip = 0x7f100049;

  public static final int icon_file_zip_big = 0x7f10004a;

  public static final int icon_flip = 0x7f10004b;

  public static final int icon_flip_disable = 0x7f10004c;

  public static final int icon_flip_pressed = 0x7f10004d;

  public static final int icon_hangup_answer = 0x7f10004e;

  public static final int icon_headset = 0x7f10004f;

  /**
   * The hold icon has five forms, from icon_hold 0x7f100050 to icon_hold_pressed 0x7f100054;
   * _accept and _answer sort between the base and _disable, so the gap from base to _pressed is 4
   * here but 2 for the three-form icons.
   */
  public static final int icon_hold = 0x7f100050;

  public static final int icon_hold_accept = 0x7f100051;

  public static final int icon_hold_answer = 0x7f100052;

  public static final int icon_hold_disable = 0x7f100053;

  public static final int icon_hold_pressed = 0x7f100054;

  public static final int icon_im_album = 0x7f100055;

  public static final int icon_im_camera = 0x7f100056;

  public static final int icon_im_file = 0x7f100057;

  public static final int icon_im_video_call = 0x7f100058;

  public static final int icon_im_voice_call = 0x7f100059;

  public static final int icon_jitter = 0x7f10005a;

  public static final int icon_latecy = 0x7f10005b;

  public static final int icon_lock = 0x7f10005c;

  public static final int icon_loss = 0x7f10005d;

  public static final int icon_msg_failed = 0x7f10005e;

  public static final int icon_msg_image_default = 0x7f10005f;

  public static final int icon_msg_image_error = 0x7f100060;

  public static final int icon_msg_image_error_big = 0x7f100061;

  public static final int icon_mute = 0x7f100062;

  public static final int icon_mute_disable = 0x7f100063;

  public static final int icon_mute_pressed = 0x7f100064;

  public static final int icon_mute_small = 0x7f100065;

  public static final int icon_no_permission = 0x7f100066;

  public static final int icon_overturn = 0x7f100067;

  public static final int icon_preview = 0x7f100068;

  /**
   * Quality icons follow name order (bad, good, poor) at 0x7f100069 to 0x7f10006b, so their
   * numeric order does not rank quality; compare by constant, not by ID value.
   */
  public static final int icon_quality_bad = 0x7f100069;

  public static final int icon_quality_good = 0x7f10006a;

  public static final int icon_quality_poor = 0x7f10006b;

  /**
   * icon_record has a fourth form, icon_record_pressed_disable at 0x7f10006f, after the usual
   * three.
   */
  public static final int icon_record = 0x7f10006c;

  public static final int icon_record_disable = 0x7f10006d;

  public static final int icon_record_pressed = 0x7f10006e;

  public static final int icon_record_pressed_disable = 0x7f10006f;

  public static final int icon_speaker = 0x7f100070;

  public static final int icon_speaker_disable = 0x7f100071;

  public static final int icon_speaker_pressed = 0x7f100072;

  public static final int icon_umute = 0x7f100073;

  public static final int icon_unmute_small = 0x7f100074;

  public static final int icon_video_call_im_small = 0x7f100075;

  public static final int icon_voice_call_im_small = 0x7f100076;

  /**
   * Last entry at index 0x77 = 119, which closes the run of 120 IDs.
   */
  public static final int icon_zoom_out = 0x7f100077;

  /**
   * Private constructor; the class is never instantiated.
   */
  private R$mipmap() {}
}
