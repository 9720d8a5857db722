/*
 * Maps layout resource names to int identifiers held as static constants, so other code can name a
 * layout through a field instead of a literal number. The class holds no state beyond these
 * constants and has no methods. Callers read a field and pass the int to whatever API expects a
 * layout resource id.
 */
package com.bumptech.glide;

/**
 * Being final, the class cannot be subclassed, so no other type can add or shadow entries under
 * this name.
 */
public final class R$layout {
    /**
     * Each field is a static final int with a constant initializer, so Java inlines the value into
     * every class that reads it. A changed value only reaches those callers once they are
     * recompiled.
     */
    public static final int abc_action_bar_title_item = 0x7f0d0011;
    public static final int abc_action_bar_up_container = 0x7f0d0012;
    public static final int abc_action_menu_item_layout = 0x7f0d0013;
    public static final int abc_action_menu_layout = 0x7f0d0014;
    public static final int abc_action_mode_bar = 0x7f0d0015;
    public static final int abc_action_mode_close_item_material = 0x7f0d0016;
    public static final int abc_activity_chooser_view = 0x7f0d0017;
    public static final int abc_activity_chooser_view_list_item = 0x7f0d0018;
    public static final int abc_alert_dialog_button_bar_material = 0x7f0d0019;
    public static final int abc_alert_dialog_material = 0x7f0d001a;
    public static final int abc_alert_dialog_title_material = 0x7f0d001b;
    public static final int abc_cascading_menu_item_layout = 0x7f0d001c;
    public static final int abc_dialog_title_material = 0x7f0d001d;
    public static final int abc_expanded_menu_layout = 0x7f0d001e;
    public static final int abc_list_menu_item_checkbox = 0x7f0d001f;
    public static final int abc_list_menu_item_icon = 0x7f0d0020;
    public static final int abc_list_menu_item_layout = 0x7f0d0021;
    public static final int abc_list_menu_item_radio = 0x7f0d0022;
    public static final int abc_popup_menu_header_item_layout = 0x7f0d0023;
    public static final int abc_popup_menu_item_layout = 0x7f0d0024;
    public static final int abc_screen_content_include = 0x7f0d0025;
    public static final int abc_screen_simple = 0x7f0d0026;
    public static final int abc_screen_simple_overlay_action_mode = 0x7f0d0027;
    public static final int abc_screen_toolbar = 0x7f0d0028;
    public static final int abc_search_dropdown_item_icons_2line = 0x7f0d0029;
    public static final int abc_search_view = 0x7f0d002a;
    public static final int abc_select_dialog_material = 0x7f0d002b;
    public static final int abc_tooltip = 0x7f0d002c;
    /**
     * Values rise with declaration order and no two fields share one, but the sequence skips
     * numbers. For example, abc_tooltip is followed by custom_dialog far above it, so an id cannot
     * be worked out from its neighbour's by adding one.
     */
    public static final int custom_dialog = 0x7f0d007e;
    public static final int notification_action = 0x7f0d01ea;
    public static final int notification_action_tombstone = 0x7f0d01eb;
    public static final int notification_template_custom_big = 0x7f0d01f2;
    public static final int notification_template_icon_group = 0x7f0d01f3;
    public static final int notification_template_part_chronometer = 0x7f0d01f7;
    public static final int notification_template_part_time = 0x7f0d01f8;
    public static final int select_dialog_item_material = 0x7f0d0200;
    public static final int select_dialog_multichoice_material = 0x7f0d0201;
    public static final int select_dialog_singlechoice_material = 0x7f0d0202;
    public static final int support_simple_spinner_dropdown_item = 0x7f0d0204;
    /**
     * The private constructor stops instantiation, so the fields are reached only through the
     * class name.
     */
    private R$layout() {
    }
}
