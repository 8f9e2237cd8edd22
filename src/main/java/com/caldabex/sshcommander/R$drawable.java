package com.caldabex.sshcommander;

/**
 * Holds one int id per drawable resource. Each value must match the resource table packaged with
 * the app, or lookups return the wrong drawable or fail. Ids follow the Android layout 0xPPTTEEEE:
 * the package byte 0x7f marks the app's own package, the type byte 0x06 is drawables in this
 * table, and the low 16 bits are the entry index. For example, 0x7f06002a splits into package
 * 0x7f, type 0x06 and entry 0x2a, which is 42.
 */
public final class R$drawable {
    /**
     * Entries are listed in name order and numbered consecutively from entry 0 with no gaps.
     * Adding or removing a name in the middle would therefore shift the id of every later entry,
     * so ids can't be kept by hand when the set of drawables changes.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 0x7f060000;
    /**
     * Each field is a static final int set to a constant, so Java copies the value into any class
     * that reads it when that class is compiled. If a value here changes, every class that reads
     * it must be rebuilt, or it keeps the old number and points at a different resource.
     */
    public static final int abc_action_bar_item_background_material = 0x7f060001;
    public static final int abc_btn_borderless_material = 0x7f060002;
    public static final int abc_btn_check_material = 0x7f060003;
    public static final int abc_btn_check_to_on_mtrl_000 = 0x7f060004;
    public static final int abc_btn_check_to_on_mtrl_015 = 0x7f060005;
    public static final int abc_btn_colored_material = 0x7f060006;
    public static final int abc_btn_default_mtrl_shape = 0x7f060007;
    public static final int abc_btn_radio_material = 0x7f060008;
    public static final int abc_btn_radio_to_on_mtrl_000 = 0x7f060009;
    public static final int abc_btn_radio_to_on_mtrl_015 = 0x7f06000a;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 0x7f06000b;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 0x7f06000c;
    public static final int abc_cab_background_internal_bg = 0x7f06000d;
    public static final int abc_cab_background_top_material = 0x7f06000e;
    public static final int abc_cab_background_top_mtrl_alpha = 0x7f06000f;
    public static final int abc_control_background_material = 0x7f060010;
    public static final int abc_dialog_material_background = 0x7f060011;
    public static final int abc_edit_text_material = 0x7f060012;
    public static final int abc_ic_ab_back_material = 0x7f060013;
    public static final int abc_ic_arrow_drop_right_black_24dp = 0x7f060014;
    public static final int abc_ic_clear_material = 0x7f060015;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 0x7f060016;
    public static final int abc_ic_go_search_api_material = 0x7f060017;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 0x7f060018;
    public static final int abc_ic_menu_cut_mtrl_alpha = 0x7f060019;
    public static final int abc_ic_menu_overflow_material = 0x7f06001a;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 0x7f06001b;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 0x7f06001c;
    public static final int abc_ic_menu_share_mtrl_alpha = 0x7f06001d;
    public static final int abc_ic_search_api_material = 0x7f06001e;
    public static final int abc_ic_star_black_16dp = 0x7f06001f;
    public static final int abc_ic_star_black_36dp = 0x7f060020;
    public static final int abc_ic_star_black_48dp = 0x7f060021;
    public static final int abc_ic_star_half_black_16dp = 0x7f060022;
    public static final int abc_ic_star_half_black_36dp = 0x7f060023;
    public static final int abc_ic_star_half_black_48dp = 0x7f060024;
    public static final int abc_ic_voice_search_api_material = 0x7f060025;
    public static final int abc_item_background_holo_dark = 0x7f060026;
    public static final int abc_item_background_holo_light = 0x7f060027;
    public static final int abc_list_divider_material = 0x7f060028;
    public static final int abc_list_divider_mtrl_alpha = 0x7f060029;
    public static final int abc_list_focused_holo = 0x7f06002a;
    public static final int abc_list_longpressed_holo = 0x7f06002b;
    public static final int abc_list_pressed_holo_dark = 0x7f06002c;
    public static final int abc_list_pressed_holo_light = 0x7f06002d;
    public static final int abc_list_selector_background_transition_holo_dark = 0x7f06002e;
    public static final int abc_list_selector_background_transition_holo_light = 0x7f06002f;
    public static final int abc_list_selector_disabled_holo_dark = 0x7f060030;
    public static final int abc_list_selector_disabled_holo_light = 0x7f060031;
    public static final int abc_list_selector_holo_dark = 0x7f060032;
    public static final int abc_list_selector_holo_light = 0x7f060033;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 0x7f060034;
    public static final int abc_popup_background_mtrl_mult = 0x7f060035;
    public static final int abc_ratingbar_indicator_material = 0x7f060036;
    public static final int abc_ratingbar_material = 0x7f060037;
    public static final int abc_ratingbar_small_material = 0x7f060038;
    public static final int abc_scrubber_control_off_mtrl_alpha = 0x7f060039;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 0x7f06003a;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 0x7f06003b;
    public static final int abc_scrubber_primary_mtrl_alpha = 0x7f06003c;
    public static final int abc_scrubber_track_mtrl_alpha = 0x7f06003d;
    public static final int abc_seekbar_thumb_material = 0x7f06003e;
    public static final int abc_seekbar_tick_mark_material = 0x7f06003f;
    public static final int abc_seekbar_track_material = 0x7f060040;
    public static final int abc_spinner_mtrl_am_alpha = 0x7f060041;
    public static final int abc_spinner_textfield_background_material = 0x7f060042;
    public static final int abc_switch_thumb_material = 0x7f060043;
    public static final int abc_switch_track_mtrl_alpha = 0x7f060044;
    public static final int abc_tab_indicator_material = 0x7f060045;
    public static final int abc_tab_indicator_mtrl_alpha = 0x7f060046;
    public static final int abc_text_cursor_material = 0x7f060047;
    public static final int abc_text_select_handle_left_mtrl_dark = 0x7f060048;
    public static final int abc_text_select_handle_left_mtrl_light = 0x7f060049;
    public static final int abc_text_select_handle_middle_mtrl_dark = 0x7f06004a;
    public static final int abc_text_select_handle_middle_mtrl_light = 0x7f06004b;
    public static final int abc_text_select_handle_right_mtrl_dark = 0x7f06004c;
    public static final int abc_text_select_handle_right_mtrl_light = 0x7f06004d;
    public static final int abc_textfield_activated_mtrl_alpha = 0x7f06004e;
    public static final int abc_textfield_default_mtrl_alpha = 0x7f06004f;
    public static final int abc_textfield_search_activated_mtrl_alpha = 0x7f060050;
    public static final int abc_textfield_search_default_mtrl_alpha = 0x7f060051;
    public static final int abc_textfield_search_material = 0x7f060052;
    /**
     * Last of the abc_ block, which takes entries 0x0000 to 0x0053, 84 ids in all. The names after
     * it continue the same count at 0x0054 because sorting places them later, not because they
     * form a separate range.
     */
    public static final int abc_vector_test = 0x7f060053;
    public static final int background_widget = 0x7f060054;
    public static final int background_widget_item_selector = 0x7f060055;
    public static final int background_widget_round = 0x7f060056;
    public static final int bottom_shadow = 0x7f060057;
    /**
     * Short names are numbered by the same sorting rule as the long ones, here between
     * bottom_shadow and button_rect_normal.
     */
    public static final int btc = 0x7f060058;
    public static final int button_rect_normal = 0x7f060059;
    public static final int card = 0x7f06005a;
    public static final int card_black = 0x7f06005b;
    public static final int carddark = 0x7f06005c;
    public static final int carddark_black = 0x7f06005d;
    public static final int cursor_white = 0x7f06005e;
    public static final int drawer_item_selector = 0x7f06005f;
    public static final int fab_bg_mini = 0x7f060060;
    public static final int fab_bg_normal = 0x7f060061;
    public static final int fab_label_background = 0x7f060062;
    public static final int fab_label_background_dark = 0x7f060063;
    public static final int gray_circle = 0x7f060064;
    public static final int ic_action_content_new = 0x7f060065;
    public static final int ic_action_delete = 0x7f060066;
    public static final int ic_action_done = 0x7f060067;
    public static final int ic_action_settings_power = 0x7f060068;
    public static final int ic_arrow_down = 0x7f060069;
    public static final int ic_arrow_left = 0x7f06006a;
    public static final int ic_arrow_right = 0x7f06006b;
    public static final int ic_arrow_up = 0x7f06006c;
    public static final int ic_av_play_arrow = 0x7f06006d;
    public static final int ic_backspace_grey600_24dp = 0x7f06006e;
    public static final int ic_content_create = 0x7f06006f;
    public static final int ic_fingerprint_error = 0x7f060070;
    public static final int ic_fingerprint_success = 0x7f060071;
    public static final int ic_fp_40px = 0x7f060072;
    public static final int ic_hardware_desktop_windows = 0x7f060073;
    public static final int ic_hardware_gamepad = 0x7f060074;
    public static final int ic_launcher = 0x7f060075;
    public static final int ic_launcher_foreground = 0x7f060076;
    public static final int ic_navigation_fullscreen = 0x7f060077;
    public static final int ic_stat_close = 0x7f060078;
    public static final int ic_status = 0x7f060079;
    public static final int item_selector = 0x7f06007a;
    public static final int ltc = 0x7f06007b;
    public static final int md_btn_selected = 0x7f06007c;
    public static final int md_btn_selected_dark = 0x7f06007d;
    public static final int md_btn_selector = 0x7f06007e;
    public static final int md_btn_selector_dark = 0x7f06007f;
    public static final int md_btn_selector_ripple = 0x7f060080;
    public static final int md_btn_selector_ripple_dark = 0x7f060081;
    public static final int md_btn_shape = 0x7f060082;
    public static final int md_item_selected = 0x7f060083;
    public static final int md_item_selected_dark = 0x7f060084;
    public static final int md_nav_back = 0x7f060085;
    public static final int md_selector = 0x7f060086;
    public static final int md_selector_dark = 0x7f060087;
    public static final int md_transparent = 0x7f060088;
    public static final int met_ic_clear = 0x7f060089;
    public static final int my_background = 0x7f06008a;
    public static final int notification_action_background = 0x7f06008b;
    public static final int notification_bg = 0x7f06008c;
    public static final int notification_bg_low = 0x7f06008d;
    public static final int notification_bg_low_normal = 0x7f06008e;
    public static final int notification_bg_low_pressed = 0x7f06008f;
    public static final int notification_bg_normal = 0x7f060090;
    public static final int notification_bg_normal_pressed = 0x7f060091;
    public static final int notification_icon_background = 0x7f060092;
    public static final int notification_template_icon_bg = 0x7f060093;
    public static final int notification_template_icon_low_bg = 0x7f060094;
    public static final int notification_tile_bg = 0x7f060095;
    public static final int notify_panel_notification_icon_bg = 0x7f060096;
    public static final int pin_code_round_empty = 0x7f060097;
    public static final int pin_code_round_empty_dark = 0x7f060098;
    public static final int pin_code_round_full = 0x7f060099;
    public static final int psts_background_tab = 0x7f06009a;
    public static final int round_blue = 0x7f06009b;
    public static final int selector_settings_item = 0x7f06009c;
    public static final int selector_start_button = 0x7f06009d;
    public static final int shape_edit_background = 0x7f06009e;
    public static final int shape_launch_background = 0x7f06009f;
    public static final int shape_rounded = 0x7f0600a0;
    public static final int shape_rounded_background = 0x7f0600a1;
    public static final int tile = 0x7f0600a2;
    public static final int tooltip_frame_dark = 0x7f0600a3;
    public static final int tooltip_frame_light = 0x7f0600a4;
    public static final int widget_with_text = 0x7f0600a5;
    /**
     * Last entry, at index 0xa6, which is 166. With numbering from 0, the class holds 167 drawable
     * ids, and every entry index stays well inside the 16-bit entry field.
     */
    public static final int widget_without_text = 0x7f0600a6;
}
