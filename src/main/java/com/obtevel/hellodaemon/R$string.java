/*
 * Publishes one fixed int identifier under each name, as public static final fields that other
 * code reads instead of writing the numbers out. Most fields get their value where they are
 * declared, which makes them constant variables under Java rules. A smaller group is declared
 * blank and assigned in the static block near the end. That choice changes how reads of them
 * compile and when the class initializes. The class holds no other state and cannot be
 * instantiated or subclassed, and nearby values are not guaranteed to be related.
 */
package com.obtevel.hellodaemon;

/**
 * Final with only a private constructor, so the class serves purely as a namespace; callers use it
 * as R$string.NAME and never need an instance.
 */
public final class R$string {

	/**
	 * A field with an inline constant initializer like this is a constant variable: Java copies
	 * 2131951616 into each class that reads Phonesetting_notification_bar when that class is
	 * compiled. Such a read neither loads this class nor runs its static block. A later change to
	 * the number reaches those readers only after they are recompiled too.
	 */
	public static final int Phonesetting_notification_bar = 2131951616;

	public static final int Phonesetting_notification_callinfo = 2131951617;

	public static final int Phonesetting_notification_push = 2131951618;

	/**
	 * The abc_ entries run from 2131951619 to 2131951645 with no number skipped: 27 fields for 27
	 * values. Even so, no caller should compute one ID by adding to another, because other groups
	 * in this class do have gaps.
	 */
	public static final int abc_action_bar_home_description = 2131951619;

	public static final int abc_action_bar_up_description = 2131951620;

	public static final int abc_action_menu_overflow_description = 2131951621;

	public static final int abc_action_mode_done = 2131951622;

	public static final int abc_activity_chooser_view_see_all = 2131951623;

	public static final int abc_activitychooserview_choose_application = 2131951624;

	public static final int abc_capital_off = 2131951625;

	public static final int abc_capital_on = 2131951626;

	public static final int abc_menu_alt_shortcut_label = 2131951627;

	public static final int abc_menu_ctrl_shortcut_label = 2131951628;

	public static final int abc_menu_delete_shortcut_label = 2131951629;

	public static final int abc_menu_enter_shortcut_label = 2131951630;

	public static final int abc_menu_function_shortcut_label = 2131951631;

	public static final int abc_menu_meta_shortcut_label = 2131951632;

	public static final int abc_menu_shift_shortcut_label = 2131951633;

	public static final int abc_menu_space_shortcut_label = 2131951634;

	public static final int abc_menu_sym_shortcut_label = 2131951635;

	public static final int abc_prepend_shortcut_label = 2131951636;

	public static final int abc_search_hint = 2131951637;

	public static final int abc_searchview_description_clear = 2131951638;

	public static final int abc_searchview_description_query = 2131951639;

	public static final int abc_searchview_description_search = 2131951640;

	public static final int abc_searchview_description_submit = 2131951641;

	public static final int abc_searchview_description_voice = 2131951642;

	public static final int abc_shareactionprovider_share_with = 2131951643;

	public static final int abc_shareactionprovider_share_with_application = 2131951644;

	public static final int abc_toolbar_collapse_description = 2131951645;

	/**
	 * app_name is 2131951661, sixteen above the previous field's 2131951645, so no field here
	 * takes 2131951646 through 2131951660. Checking that an ID lies between two known fields does
	 * not prove it equals any field.
	 */
	public static final int app_name = 2131951661;

	public static final int appbar_scrolling_view_behavior = 2131951662;

	public static final int bottom_sheet_behavior = 2131951663;

	public static final int bottomsheet_action_collapse = 2131951664;

	public static final int bottomsheet_action_expand = 2131951665;

	public static final int bottomsheet_action_expand_halfway = 2131951666;

	public static final int bottomsheet_drag_handle_clicked = 2131951667;

	public static final int bottomsheet_drag_handle_content_description = 2131951668;

	public static final int brvah_load_complete = 2131951675;

	public static final int brvah_load_end = 2131951676;

	public static final int brvah_load_failed = 2131951677;

	public static final int brvah_loading = 2131951678;

	public static final int call_cancel = 2131951688;

	public static final int character_counter_content_description = 2131951797;

	public static final int character_counter_overflowed_content_description = 2131951798;

	public static final int character_counter_pattern = 2131951799;

	public static final int clear_text_end_icon_content_description = 2131951803;

	/**
	 * Declared with no initializer, coolpad_desc is a blank final that the static block assigns
	 * 2131951957. It is not a constant variable, so each read loads the field at run time, and the
	 * first such read triggers class initialization. It also cannot serve as a switch case label
	 * or an annotation element value, which the inline fields can.
	 */
	public static final int coolpad_desc;

	public static final int coolpad_title;

	/**
	 * contacts_tip_email is 2131951942, lower than the 2131951957 of coolpad_desc declared above
	 * it. Declaration order here therefore does not follow numeric order, so anything that needs
	 * IDs sorted must sort by value.
	 */
	public static final int contacts_tip_email = 2131951942;

	public static final int error_a11y_label = 2131952012;

	public static final int error_icon_content_description = 2131952013;

	public static final int exposed_dropdown_menu_content_description = 2131952014;

	public static final int fab_transformation_scrim_behavior = 2131952015;

	public static final int fab_transformation_sheet_behavior = 2131952016;

	/**
	 * Like the coolpad pair, gionee_desc and gionee_title are blank finals, assigned 2131952053
	 * and 2131952054 in the static block. The title being the description plus one is a fact of
	 * these two values, not a rule code may rely on.
	 */
	public static final int gionee_desc;

	public static final int gionee_title;

	public static final int hide_bottom_view_on_scroll_behavior = 2131952059;

	/**
	 * The four hw_ blank finals get values only in the static block. Java requires each blank
	 * static final to be definitely assigned exactly once by the end of class initialization, so
	 * deleting one assignment below, or adding a second, stops the class from compiling.
	 */
	public static final int hw_auto_start_desc;

	public static final int hw_auto_start_title;

	public static final int hw_network_desc;

	public static final int hw_network_title;

	public static final int icon_content_description = 2131952073;

	public static final int im_notfound_app = 2131952156;

	public static final int item_view_role_description = 2131952250;

	public static final int lenovo_desc;

	public static final int lenovo_god_desc;

	public static final int lenovo_god_title;

	public static final int lenovo_title;

	public static final int letv_god_desc;

	public static final int letv_god_title;

	/**
	 * The m3_ and material_ fields form one unbroken run from 2131952399 to 2131952435, all with
	 * inline initializers and so all usable as compile-time constants.
	 */
	public static final int m3_ref_typeface_brand_medium = 2131952399;

	public static final int m3_ref_typeface_brand_regular = 2131952400;

	public static final int m3_ref_typeface_plain_medium = 2131952401;

	public static final int m3_ref_typeface_plain_regular = 2131952402;

	public static final int m3_sys_motion_easing_emphasized = 2131952403;

	public static final int m3_sys_motion_easing_emphasized_accelerate = 2131952404;

	public static final int m3_sys_motion_easing_emphasized_decelerate = 2131952405;

	public static final int m3_sys_motion_easing_emphasized_path_data = 2131952406;

	public static final int m3_sys_motion_easing_legacy = 2131952407;

	public static final int m3_sys_motion_easing_legacy_accelerate = 2131952408;

	public static final int m3_sys_motion_easing_legacy_decelerate = 2131952409;

	public static final int m3_sys_motion_easing_linear = 2131952410;

	public static final int m3_sys_motion_easing_standard = 2131952411;

	public static final int m3_sys_motion_easing_standard_accelerate = 2131952412;

	public static final int m3_sys_motion_easing_standard_decelerate = 2131952413;

	public static final int material_clock_display_divider = 2131952414;

	public static final int material_clock_toggle_content_description = 2131952415;

	public static final int material_hour_24h_suffix = 2131952416;

	public static final int material_hour_selection = 2131952417;

	public static final int material_hour_suffix = 2131952418;

	public static final int material_minute_selection = 2131952419;

	public static final int material_minute_suffix = 2131952420;

	public static final int material_motion_easing_accelerated = 2131952421;

	public static final int material_motion_easing_decelerated = 2131952422;

	public static final int material_motion_easing_emphasized = 2131952423;

	public static final int material_motion_easing_linear = 2131952424;

	public static final int material_motion_easing_standard = 2131952425;

	public static final int material_slider_range_end = 2131952426;

	public static final int material_slider_range_start = 2131952427;

	public static final int material_slider_value = 2131952428;

	public static final int material_timepicker_am = 2131952429;

	public static final int material_timepicker_clock_mode_description = 2131952430;

	public static final int material_timepicker_hour = 2131952431;

	public static final int material_timepicker_minute = 2131952432;

	public static final int material_timepicker_pm = 2131952433;

	public static final int material_timepicker_select_time = 2131952434;

	public static final int material_timepicker_text_input_mode_description = 2131952435;

	/**
	 * The mtrl_ fields cover 2131952573 to 2131952634 with no number skipped: 62 fields, each a
	 * constant variable.
	 */
	public static final int mtrl_badge_numberless_content_description = 2131952573;

	public static final int mtrl_checkbox_button_icon_path_checked = 2131952574;

	public static final int mtrl_checkbox_button_icon_path_group_name = 2131952575;

	public static final int mtrl_checkbox_button_icon_path_indeterminate = 2131952576;

	public static final int mtrl_checkbox_button_icon_path_name = 2131952577;

	public static final int mtrl_checkbox_button_path_checked = 2131952578;

	public static final int mtrl_checkbox_button_path_group_name = 2131952579;

	public static final int mtrl_checkbox_button_path_name = 2131952580;

	public static final int mtrl_checkbox_button_path_unchecked = 2131952581;

	public static final int mtrl_checkbox_state_description_checked = 2131952582;

	public static final int mtrl_checkbox_state_description_indeterminate = 2131952583;

	public static final int mtrl_checkbox_state_description_unchecked = 2131952584;

	public static final int mtrl_chip_close_icon_content_description = 2131952585;

	public static final int mtrl_exceed_max_badge_number_content_description = 2131952586;

	public static final int mtrl_exceed_max_badge_number_suffix = 2131952587;

	public static final int mtrl_picker_a11y_next_month = 2131952588;

	public static final int mtrl_picker_a11y_prev_month = 2131952589;

	public static final int mtrl_picker_announce_current_range_selection = 2131952590;

	public static final int mtrl_picker_announce_current_selection = 2131952591;

	public static final int mtrl_picker_announce_current_selection_none = 2131952592;

	public static final int mtrl_picker_cancel = 2131952593;

	public static final int mtrl_picker_confirm = 2131952594;

	public static final int mtrl_picker_date_header_selected = 2131952595;

	public static final int mtrl_picker_date_header_title = 2131952596;

	public static final int mtrl_picker_date_header_unselected = 2131952597;

	public static final int mtrl_picker_day_of_week_column_header = 2131952598;

	public static final int mtrl_picker_end_date_description = 2131952599;

	public static final int mtrl_picker_invalid_format = 2131952600;

	public static final int mtrl_picker_invalid_format_example = 2131952601;

	public static final int mtrl_picker_invalid_format_use = 2131952602;

	public static final int mtrl_picker_invalid_range = 2131952603;

	public static final int mtrl_picker_navigate_to_current_year_description = 2131952604;

	public static final int mtrl_picker_navigate_to_year_description = 2131952605;

	public static final int mtrl_picker_out_of_range = 2131952606;

	public static final int mtrl_picker_range_header_only_end_selected = 2131952607;

	public static final int mtrl_picker_range_header_only_start_selected = 2131952608;

	public static final int mtrl_picker_range_header_selected = 2131952609;

	public static final int mtrl_picker_range_header_title = 2131952610;

	public static final int mtrl_picker_range_header_unselected = 2131952611;

	public static final int mtrl_picker_save = 2131952612;

	public static final int mtrl_picker_start_date_description = 2131952613;

	public static final int mtrl_picker_text_input_date_hint = 2131952614;

	public static final int mtrl_picker_text_input_date_range_end_hint = 2131952615;

	public static final int mtrl_picker_text_input_date_range_start_hint = 2131952616;

	public static final int mtrl_picker_text_input_day_abbr = 2131952617;

	public static final int mtrl_picker_text_input_month_abbr = 2131952618;

	public static final int mtrl_picker_text_input_year_abbr = 2131952619;

	public static final int mtrl_picker_today_description = 2131952620;

	public static final int mtrl_picker_toggle_to_calendar_input_mode = 2131952621;

	public static final int mtrl_picker_toggle_to_day_selection = 2131952622;

	public static final int mtrl_picker_toggle_to_text_input_mode = 2131952623;

	public static final int mtrl_picker_toggle_to_year_selection = 2131952624;

	public static final int mtrl_switch_thumb_group_name = 2131952625;

	public static final int mtrl_switch_thumb_path_checked = 2131952626;

	public static final int mtrl_switch_thumb_path_morphing = 2131952627;

	public static final int mtrl_switch_thumb_path_name = 2131952628;

	public static final int mtrl_switch_thumb_path_pressed = 2131952629;

	public static final int mtrl_switch_thumb_path_unchecked = 2131952630;

	public static final int mtrl_switch_track_decoration_path = 2131952631;

	public static final int mtrl_switch_track_path = 2131952632;

	public static final int mtrl_timepicker_cancel = 2131952633;

	public static final int mtrl_timepicker_confirm = 2131952634;

	/**
	 * The mz_ blank finals receive 2131952635 to 2131952638, directly after
	 * mtrl_timepicker_confirm's 2131952634. Both declaration styles share one numbering; only how
	 * and when the value is bound differs.
	 */
	public static final int mz_auto_start_desc;

	public static final int mz_auto_start_title;

	public static final int mz_god_desc;

	public static final int mz_god_title;

	public static final int nonetworktip_error = 2131952694;

	public static final int nubia_desc;

	public static final int nubia_god_desc;

	public static final int nubia_god_title;

	public static final int nubia_title;

	/**
	 * The six oppo_ blank finals take the consecutive values 2131952707 to 2131952712 in the
	 * static block, and password_toggle_content_description continues at 2131952713 as an inline
	 * constant.
	 */
	public static final int oppo_god_desc;

	public static final int oppo_god_old_desc;

	public static final int oppo_god_old_title;

	public static final int oppo_god_title;

	public static final int oppo_old_desc;

	public static final int oppo_old_title;

	public static final int password_toggle_content_description = 2131952713;

	public static final int path_password_eye = 2131952714;

	public static final int path_password_eye_mask_strike_through = 2131952715;

	public static final int path_password_eye_mask_visible = 2131952716;

	public static final int path_password_strike_through = 2131952717;

	public static final int permission_denied = 2131952722;

	public static final int permission_failed = 2131952723;

	public static final int permission_grant = 2131952724;

	public static final int permission_grant_failed = 2131952725;

	/**
	 * permission_hw_auto_start_desc is a blank final set to 2131952726, while its partner title
	 * just below is an inline 2131952727. A switch could use the title as a case label but not the
	 * description, even though they belong together by name.
	 */
	public static final int permission_hw_auto_start_desc;

	public static final int permission_hw_auto_start_title = 2131952727;

	public static final int permission_refuse = 2131952730;

	public static final int permissionx_access_background_location = 2131952733;

	public static final int permissionx_manage_external_storage = 2131952734;

	public static final int permissionx_system_alert_window = 2131952735;

	public static final int permissionx_write_settings = 2131952736;

	public static final int please_input_the_phone_numbers = 2131952737;

	/**
	 * The public_ entries are spaced irregularly: public_am is 2131952796 and public_cancel is
	 * 2131952799, three higher. Values between two listed fields may belong to none of them.
	 */
	public static final int public_am = 2131952796;

	public static final int public_cancel = 2131952799;

	public static final int public_connected = 2131952804;

	public static final int public_disconnected = 2131952810;

	public static final int public_fri = 2131952817;

	public static final int public_mon = 2131952839;

	public static final int public_ok = 2131952844;

	public static final int public_pm = 2131952847;

	public static final int public_reload = 2131952848;

	public static final int public_sat = 2131952850;

	public static final int public_search = 2131952854;

	public static final int public_sun = 2131952862;

	public static final int public_thu = 2131952863;

	public static final int public_tip = 2131952864;

	public static final int public_tue = 2131952870;

	public static final int public_wed = 2131952876;

	public static final int public_yesterday = 2131952880;

	/**
	 * reason is a single blank final, assigned 2131952881, one above public_yesterday's
	 * 2131952880, so reading it initializes the class like the grouped blank finals do.
	 */
	public static final int reason;

	public static final int search_menu_title = 2131952900;

	public static final int searchbar_scrolling_view_behavior = 2131952901;

	public static final int searchview_clear_text_content_description = 2131952902;

	public static final int searchview_navigation_content_description = 2131952903;

	public static final int setting = 2131952904;

	/**
	 * The lock-screen pair are blank finals assigned 2131953003 and 2131953004. The inline setting
	 * (2131952904) and setting_show_again (2131953070) sit well apart from them numerically.
	 */
	public static final int setting_lock_screen_permission;

	public static final int setting_lock_screen_permission_tip;

	public static final int setting_show_again = 2131953070;

	public static final int side_sheet_accessibility_pane_title = 2131953134;

	public static final int side_sheet_behavior = 2131953135;

	/**
	 * The sr_ fields run unbroken from 2131953183 to 2131953199: 17 inline constants.
	 */
	public static final int sr_hours_ago = 2131953183;

	public static final int sr_last_update = 2131953184;

	public static final int sr_load_complete = 2131953185;

	public static final int sr_load_failed = 2131953186;

	public static final int sr_loading = 2131953187;

	public static final int sr_minutes_ago = 2131953188;

	public static final int sr_no_more_data = 2131953189;

	public static final int sr_pull_down = 2131953190;

	public static final int sr_pull_down_to_refresh = 2131953191;

	public static final int sr_pull_up = 2131953192;

	public static final int sr_pull_up_to_load = 2131953193;

	public static final int sr_refresh_complete = 2131953194;

	public static final int sr_refresh_failed = 2131953195;

	public static final int sr_refreshing = 2131953196;

	public static final int sr_release_to_load = 2131953197;

	public static final int sr_release_to_refresh = 2131953198;

	public static final int sr_seconds_ago = 2131953199;

	/**
	 * The ss_ blank finals continue that run from 2131953200 to 2131953205, directly after
	 * sr_seconds_ago. They differ from the sr_ group only in being bound at class initialization.
	 */
	public static final int ss_l_desc;

	public static final int ss_l_title;

	public static final int ss_m_desc;

	public static final int ss_m_title;

	public static final int ss_n_desc;

	public static final int ss_n_title;

	public static final int status_bar_notification_info_overflow = 2131953206;

	/**
	 * sure is a blank final set to 2131953207. That value lies between
	 * status_bar_notification_info_overflow's 2131953206 and text_empty's 2131953211.
	 */
	public static final int sure;

	public static final int text_empty = 2131953211;

	public static final int text_retry = 2131953212;

	public static final int vivo_god_desc;

	public static final int vivo_god_title;

	public static final int voicemail_continue = 2131953221;

	public static final int voicemail_loading = 2131953227;

	/**
	 * The xm_ pair, assigned 2131953243 and 2131953244, ends the static block, and xm_god_title
	 * holds the largest value in the class.
	 */
	public static final int xm_god_desc;

	public static final int xm_god_title;

	static {
		// Runs once, when the class initializes, which happens on the first read of any blank
		// final above; reading an inline constant does not start it. These 43 assignments match,
		// one for one, the 43 fields declared without an initializer. Each stores a literal and
		// none depends on another, so their order does not change any result.
		coolpad_desc = 2131951957;
		coolpad_title = 2131951958;
		gionee_desc = 2131952053;
		gionee_title = 2131952054;
		hw_auto_start_desc = 2131952065;
		hw_auto_start_title = 2131952066;
		hw_network_desc = 2131952070;
		hw_network_title = 2131952071;
		lenovo_desc = 2131952251;
		lenovo_god_desc = 2131952252;
		lenovo_god_title = 2131952253;
		lenovo_title = 2131952254;
		letv_god_desc = 2131952255;
		letv_god_title = 2131952256;
		mz_auto_start_desc = 2131952635;
		mz_auto_start_title = 2131952636;
		mz_god_desc = 2131952637;
		mz_god_title = 2131952638;
		nubia_desc = 2131952703;
		nubia_god_desc = 2131952704;
		nubia_god_title = 2131952705;
		nubia_title = 2131952706;
		oppo_god_desc = 2131952707;
		oppo_god_old_desc = 2131952708;
		oppo_god_old_title = 2131952709;
		oppo_god_title = 2131952710;
		oppo_old_desc = 2131952711;
		oppo_old_title = 2131952712;
		permission_hw_auto_start_desc = 2131952726;
		reason = 2131952881;
		setting_lock_screen_permission = 2131953003;
		setting_lock_screen_permission_tip = 2131953004;
		ss_l_desc = 2131953200;
		ss_l_title = 2131953201;
		ss_m_desc = 2131953202;
		ss_m_title = 2131953203;
		ss_n_desc = 2131953204;
		ss_n_title = 2131953205;
		sure = 2131953207;
		vivo_god_desc = 2131953218;
		vivo_god_title = 2131953219;
		xm_god_desc = 2131953243;
		xm_god_title = 2131953244;
	}

	/**
	 * Private and empty, so no code outside this class can create an instance; the static fields
	 * are the only members that matter.
	 */
	private R$string() {
	}
}
