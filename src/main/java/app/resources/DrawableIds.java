/*
 * Holds 504 named int constants and nothing else: there are no methods, no instance state and no
 * mutable fields, so there is no call order to keep and nothing shared beyond fixed values. Each
 * field is a compile-time constant, so javac copies its literal into every class that reads it,
 * and a changed value only reaches those classes once they are recompiled too. Values start at
 * 2131230727 and rise by one from field to field, with a single jump of three between
 * fa_user_secret and fa_video_camera, ending at 2131231232. Because no two values are equal, any
 * set of these fields can serve as distinct case labels in one switch.
 */
package app.resources;

/** Drawable resource IDs. */
public final class DrawableIds {
  /**
   * First of six ab_ constants, 2131230727 to 2131230732, and the lowest value in the class. For
   * any field above fa_video_camera, its value minus this one equals the number of fields before
   * it. For example, abc_btn_check_material is 2131230736 - 2131230727 = 9 fields further down.
   */
  public static final int ab_background_textured_checklist=2131230727;

  public static final int ab_bottom_solid_checklist=2131230728;

  public static final int ab_solid_checklist=2131230729;

  public static final int ab_stacked_solid_checklist=2131230730;

  public static final int ab_texture_tile_checklist=2131230731;

  public static final int ab_transparent_checklist=2131230732;

  /**
   * Start of the abc_ run: 86 constants from 2131230733 to 2131230818. The count can be checked as
   * last - first + 1 = 2131230818 - 2131230733 + 1 = 86. That only holds because no value is
   * skipped inside the run.
   */
  public static final int abc_ab_share_pack_mtrl_alpha=2131230733;

  public static final int abc_action_bar_item_background_material=2131230734;

  public static final int abc_btn_borderless_material=2131230735;

  public static final int abc_btn_check_material=2131230736;

  public static final int abc_btn_check_material_anim=2131230737;

  /**
   * The numeric name suffixes here and in the radio and switch pairs below (000 and 015, 00001 and
   * 00012) differ by more than one, yet their values differ by exactly one. A value comes from the
   * literal written beside the field, never from its name.
   */
  public static final int abc_btn_check_to_on_mtrl_000=2131230738;

  public static final int abc_btn_check_to_on_mtrl_015=2131230739;

  public static final int abc_btn_colored_material=2131230740;

  public static final int abc_btn_default_mtrl_shape=2131230741;

  public static final int abc_btn_radio_material=2131230742;

  public static final int abc_btn_radio_material_anim=2131230743;

  public static final int abc_btn_radio_to_on_mtrl_000=2131230744;

  public static final int abc_btn_radio_to_on_mtrl_015=2131230745;

  public static final int abc_btn_switch_to_on_mtrl_00001=2131230746;

  public static final int abc_btn_switch_to_on_mtrl_00012=2131230747;

  public static final int abc_cab_background_internal_bg=2131230748;

  public static final int abc_cab_background_top_material=2131230749;

  public static final int abc_cab_background_top_mtrl_alpha=2131230750;

  public static final int abc_control_background_material=2131230751;

  public static final int abc_dialog_material_background=2131230752;

  public static final int abc_edit_text_material=2131230753;

  public static final int abc_ic_ab_back_material=2131230754;

  public static final int abc_ic_arrow_drop_right_black_24dp=2131230755;

  public static final int abc_ic_clear_material=2131230756;

  public static final int abc_ic_commit_search_api_mtrl_alpha=2131230757;

  public static final int abc_ic_go_search_api_material=2131230758;

  public static final int abc_ic_menu_copy_mtrl_am_alpha=2131230759;

  public static final int abc_ic_menu_cut_mtrl_alpha=2131230760;

  public static final int abc_ic_menu_overflow_material=2131230761;

  public static final int abc_ic_menu_paste_mtrl_am_alpha=2131230762;

  public static final int abc_ic_menu_selectall_mtrl_alpha=2131230763;

  public static final int abc_ic_menu_share_mtrl_alpha=2131230764;

  public static final int abc_ic_search_api_material=2131230765;

  /**
   * Six consecutive abc_ic_star constants, 2131230766 to 2131230771. Each is one above its
   * predecessor, so abc_ic_star_half_black_48dp at 2131230771 is five above
   * abc_ic_star_black_16dp.
   */
  public static final int abc_ic_star_black_16dp=2131230766;

  public static final int abc_ic_star_black_36dp=2131230767;

  public static final int abc_ic_star_black_48dp=2131230768;

  public static final int abc_ic_star_half_black_16dp=2131230769;

  public static final int abc_ic_star_half_black_36dp=2131230770;

  public static final int abc_ic_star_half_black_48dp=2131230771;

  public static final int abc_ic_voice_search_api_material=2131230772;

  public static final int abc_item_background_holo_dark=2131230773;

  public static final int abc_item_background_holo_light=2131230774;

  public static final int abc_list_divider_material=2131230775;

  public static final int abc_list_divider_mtrl_alpha=2131230776;

  public static final int abc_list_focused_holo=2131230777;

  public static final int abc_list_longpressed_holo=2131230778;

  public static final int abc_list_pressed_holo_dark=2131230779;

  public static final int abc_list_pressed_holo_light=2131230780;

  public static final int abc_list_selector_background_transition_holo_dark=2131230781;

  public static final int abc_list_selector_background_transition_holo_light=2131230782;

  public static final int abc_list_selector_disabled_holo_dark=2131230783;

  public static final int abc_list_selector_disabled_holo_light=2131230784;

  public static final int abc_list_selector_holo_dark=2131230785;

  public static final int abc_list_selector_holo_light=2131230786;

  public static final int abc_menu_hardkey_panel_mtrl_mult=2131230787;

  public static final int abc_popup_background_mtrl_mult=2131230788;

  /**
   * The three abc_ratingbar constants take 2131230789 to 2131230791, ending 26 values below the
   * last abc_ field at 2131230818. That matches the 26 fields after abc_ratingbar_small_material
   * in the run.
   */
  public static final int abc_ratingbar_indicator_material=2131230789;

  public static final int abc_ratingbar_material=2131230790;

  public static final int abc_ratingbar_small_material=2131230791;

  public static final int abc_scrubber_control_off_mtrl_alpha=2131230792;

  public static final int abc_scrubber_control_to_pressed_mtrl_000=2131230793;

  public static final int abc_scrubber_control_to_pressed_mtrl_005=2131230794;

  public static final int abc_scrubber_primary_mtrl_alpha=2131230795;

  public static final int abc_scrubber_track_mtrl_alpha=2131230796;

  public static final int abc_seekbar_thumb_material=2131230797;

  public static final int abc_seekbar_tick_mark_material=2131230798;

  public static final int abc_seekbar_track_material=2131230799;

  public static final int abc_spinner_mtrl_am_alpha=2131230800;

  public static final int abc_spinner_textfield_background_material=2131230801;

  public static final int abc_switch_thumb_material=2131230802;

  public static final int abc_switch_track_mtrl_alpha=2131230803;

  public static final int abc_tab_indicator_material=2131230804;

  public static final int abc_tab_indicator_mtrl_alpha=2131230805;

  /**
   * The seven abc_text_ constants that start here take 2131230806 to 2131230812. The six handle
   * fields come in dark/light pairs on adjacent values.
   */
  public static final int abc_text_cursor_material=2131230806;

  public static final int abc_text_select_handle_left_mtrl_dark=2131230807;

  public static final int abc_text_select_handle_left_mtrl_light=2131230808;

  public static final int abc_text_select_handle_middle_mtrl_dark=2131230809;

  public static final int abc_text_select_handle_middle_mtrl_light=2131230810;

  public static final int abc_text_select_handle_right_mtrl_dark=2131230811;

  public static final int abc_text_select_handle_right_mtrl_light=2131230812;

  public static final int abc_textfield_activated_mtrl_alpha=2131230813;

  public static final int abc_textfield_default_mtrl_alpha=2131230814;

  public static final int abc_textfield_search_activated_mtrl_alpha=2131230815;

  public static final int abc_textfield_search_default_mtrl_alpha=2131230816;

  public static final int abc_textfield_search_material=2131230817;

  /**
   * Last abc_ constant at 2131230818. The next field, outside the run, continues at 2131230819
   * without a gap.
   */
  public static final int abc_vector_test=2131230818;

  /**
   * Five constants with no shared prefix take 2131230819 to 2131230823. Being plain ints, they
   * carry nothing that ties them to the prefix groups around them, so grouping by name is only a
   * reading aid.
   */
  public static final int actionbar_bg=2131230819;

  public static final int add=2131230820;

  public static final int app_icon=2131230821;

  public static final int avd_hide_password=2131230822;

  public static final int avd_show_password=2131230823;

  /**
   * The btn_ run has 18 constants, 2131230824 to 2131230841. For example,
   * btn_radio_on_to_off_mtrl_animation at 2131230841 is 17 above this field, which is the number
   * of fields between them.
   */
  public static final int btn_cab_done_checklist=2131230824;

  public static final int btn_cab_done_default_checklist=2131230825;

  public static final int btn_cab_done_focused_checklist=2131230826;

  public static final int btn_cab_done_pressed_checklist=2131230827;

  public static final int btn_checkbox_checked_mtrl=2131230828;

  public static final int btn_checkbox_checked_to_unchecked_mtrl_animation=2131230829;

  public static final int btn_checkbox_unchecked_mtrl=2131230830;

  public static final int btn_checkbox_unchecked_to_checked_mtrl_animation=2131230831;

  public static final int btn_default_disabled=2131230832;

  public static final int btn_default_mtrl_shape=2131230833;

  public static final int btn_default_normal=2131230834;

  public static final int btn_default_pressed=2131230835;

  public static final int btn_default_selected=2131230836;

  public static final int btn_default_selector=2131230837;

  public static final int btn_radio_off_mtrl=2131230838;

  public static final int btn_radio_off_to_on_mtrl_animation=2131230839;

  public static final int btn_radio_on_mtrl=2131230840;

  public static final int btn_radio_on_to_off_mtrl_animation=2131230841;

  /**
   * The cab_, card_, centered_ and checkbox constants take 2131230842 to 2131230848.
   */
  public static final int cab_background_bottom_checklist=2131230842;

  public static final int cab_background_top_checklist=2131230843;

  public static final int card_foreground=2131230844;

  public static final int card_foreground_selector=2131230845;

  public static final int centered_line=2131230846;

  public static final int centered_stroke_bg=2131230847;

  public static final int checkbox=2131230848;

  /**
   * The three logo constants, 2131230849 to 2131230851, break ascending name order: by name they
   * sort after close_ripple, yet they sit between checkbox and close_ripple. Values follow field
   * position, not name order, so a search of this list cannot assume sorted names. Moving these
   * lines would change no value, because each literal is written out.
   */
  public static final int solretec_logo_hor_color=2131230849;

  public static final int solretec_logo_ver_color=2131230850;

  public static final int solretec_logo_white_check=2131230851;

  /**
   * Seven constants from close_ripple to custom_ratingbar_full_unfilled take 2131230852 to
   * 2131230858.
   */
  public static final int close_ripple=2131230852;

  public static final int cursor_edittext=2131230853;

  public static final int cursor_search=2131230854;

  public static final int custom_btn=2131230855;

  public static final int custom_rating_bar_full=2131230856;

  public static final int custom_ratingbar_full_filled=2131230857;

  public static final int custom_ratingbar_full_unfilled=2131230858;

  /**
   * The design_ run has six constants, 2131230859 to 2131230864.
   */
  public static final int design_bottom_navigation_item_background=2131230859;

  public static final int design_fab_background=2131230860;

  public static final int design_ic_visibility=2131230861;

  public static final int design_ic_visibility_off=2131230862;

  public static final int design_password_eye=2131230863;

  public static final int design_snackbar_background=2131230864;

  /**
   * Ten constants from document to edittext_selector_bg take 2131230865 to 2131230874. The five
   * edittext_ ones hold the top five of these values, 2131230870 to 2131230874.
   */
  public static final int document=2131230865;

  public static final int document_gray=2131230866;

  public static final int drawer_header_bg=2131230867;

  public static final int drawer_item_bg=2131230868;

  public static final int editor_rounded_border_tv=2131230869;

  public static final int edittext_disabled_bg=2131230870;

  public static final int edittext_enabled_bg=2131230871;

  public static final int edittext_focused_bg=2131230872;

  public static final int edittext_section_bg=2131230873;

  public static final int edittext_selector_bg=2131230874;

  /**
   * Start of the fa_ run of 116 constants. The first 113, from here through fa_user_secret, hold
   * 2131230875 to 2131230987 without a gap, so value = 2131230875 + position within that stretch.
   */
  public static final int fa_amazon=2131230875;

  public static final int fa_anchor=2131230876;

  public static final int fa_android=2131230877;

  public static final int fa_apple=2131230878;

  public static final int fa_archive=2131230879;

  public static final int fa_arrows=2131230880;

  public static final int fa_arrows_h=2131230881;

  public static final int fa_arrows_v=2131230882;

  public static final int fa_at=2131230883;

  public static final int fa_balance_scale=2131230884;

  public static final int fa_ban=2131230885;

  public static final int fa_bank=2131230886;

  public static final int fa_bar_chart=2131230887;

  public static final int fa_battery_half=2131230888;

  public static final int fa_bed=2131230889;

  public static final int fa_bicycle=2131230890;

  public static final int fa_binoculars=2131230891;

  public static final int fa_bolt=2131230892;

  public static final int fa_book=2131230893;

  public static final int fa_briefcase=2131230894;

  public static final int fa_bug=2131230895;

  public static final int fa_building=2131230896;

  public static final int fa_bullhorn=2131230897;

  public static final int fa_bus=2131230898;

  public static final int fa_camera=2131230899;

  public static final int fa_camera_white=2131230900;

  public static final int fa_car=2131230901;

  public static final int fa_chain=2131230902;

  public static final int fa_chain_broken=2131230903;

  public static final int fa_check=2131230904;

  public static final int fa_check_circle=2131230905;

  public static final int fa_chevron_left=2131230906;

  public static final int fa_chevron_right=2131230907;

  public static final int fa_cloud=2131230908;

  public static final int fa_cloud_upload=2131230909;

  public static final int fa_coffee=2131230910;

  public static final int fa_cog=2131230911;

  public static final int fa_cog_small=2131230912;

  public static final int fa_cogs=2131230913;

  public static final int fa_columns=2131230914;

  public static final int fa_comment=2131230915;

  public static final int fa_credit_card_alt=2131230916;

  public static final int fa_cube=2131230917;

  public static final int fa_cubes=2131230918;

  public static final int fa_cutlery=2131230919;

  /**
   * A check of the fa_ stretch: fa_database is 2131230920, which is 45 above fa_amazon
   * (2131230875), matching the 45 fields between them.
   */
  public static final int fa_database=2131230920;

  public static final int fa_desktop=2131230921;

  public static final int fa_diamond=2131230922;

  public static final int fa_door=2131230923;

  public static final int fa_dribbble=2131230924;

  public static final int fa_dropbox=2131230925;

  public static final int fa_envelope=2131230926;

  public static final int fa_exchange=2131230927;

  public static final int fa_exclamation=2131230928;

  public static final int fa_eye=2131230929;

  public static final int fa_eyedropper=2131230930;

  public static final int fa_female=2131230931;

  public static final int fa_file_text_o=2131230932;

  public static final int fa_folder_open_o=2131230933;

  public static final int fa_gears=2131230934;

  public static final int fa_glass=2131230935;

  public static final int fa_globe=2131230936;

  public static final int fa_google=2131230937;

  public static final int fa_group=2131230938;

  public static final int fa_industry=2131230939;

  public static final int fa_key=2131230940;

  public static final int fa_ladder=2131230941;

  public static final int fa_laptop=2131230942;

  public static final int fa_life_ring=2131230943;

  public static final int fa_lightbulb_o=2131230944;

  public static final int fa_list=2131230945;

  public static final int fa_list_alt=2131230946;

  public static final int fa_list_ol=2131230947;

  public static final int fa_list_ul=2131230948;

  /**
   * A second check: fa_male at 2131230949 is 74 fields and 74 values after fa_amazon.
   */
  public static final int fa_male=2131230949;

  public static final int fa_map_signs=2131230950;

  public static final int fa_medkit=2131230951;

  public static final int fa_minus_circle=2131230952;

  public static final int fa_mobile=2131230953;

  public static final int fa_motorcycle=2131230954;

  public static final int fa_music=2131230955;

  public static final int fa_pagelines=2131230956;

  public static final int fa_plane=2131230957;

  public static final int fa_play=2131230958;

  public static final int fa_plug=2131230959;

  public static final int fa_power_off=2131230960;

  public static final int fa_random=2131230961;

  public static final int fa_road=2131230962;

  public static final int fa_ship=2131230963;

  public static final int fa_shopping_bag=2131230964;

  public static final int fa_shopping_basket=2131230965;

  public static final int fa_signal=2131230966;

  public static final int fa_sliders=2131230967;

  public static final int fa_space_shuttle=2131230968;

  public static final int fa_subway=2131230969;

  public static final int fa_table=2131230970;

  public static final int fa_tachometer=2131230971;

  public static final int fa_taxi=2131230972;

  public static final int fa_th=2131230973;

  public static final int fa_thumbs_down=2131230974;

  public static final int fa_thumbs_up=2131230975;

  public static final int fa_times=2131230976;

  public static final int fa_times_circle=2131230977;

  public static final int fa_times_circle_o=2131230978;

  public static final int fa_tint=2131230979;

  public static final int fa_trash=2131230980;

  public static final int fa_tree=2131230981;

  public static final int fa_truck=2131230982;

  public static final int fa_tv=2131230983;

  public static final int fa_usb=2131230984;

  public static final int fa_user=2131230985;

  public static final int fa_user_md=2131230986;

  /**
   * Last field before the class's only jump. Its value 2131230987 is followed by 2131230990, so no
   * field here holds 2131230988 or 2131230989. Offsets counted across this point are off by two:
   * fa_video_camera is one field below but three values above.
   */
  public static final int fa_user_secret=2131230987;

  /**
   * From here to the end, value = 2131230990 + fields since this one. For example,
   * white_gray_selector, 242 fields later, is 2131231232. The three remaining fa_ constants,
   * 2131230990 to 2131230992, bring the fa_ group to 116 constants spread over 118 values.
   */
  public static final int fa_video_camera=2131230990;

  public static final int fa_warning=2131230991;

  public static final int fa_wrench=2131230992;

  /**
   * Sorts after fa_wrench because '_' (95) precedes 'b' (98) in character order, so name order
   * still ascends here. Its value 2131230993 continues directly from fa_wrench.
   */
  public static final int fab_background=2131230993;

  /**
   * The folder, gray and help_ constants take 2131230994 to 2131231007. The ten help_ constants
   * hold 2131230998 to 2131231007.
   */
  public static final int folder=2131230994;

  public static final int gray2_color=2131230995;

  public static final int gray3_color=2131230996;

  public static final int gray_selector=2131230997;

  public static final int help_arrow_head_bottom=2131230998;

  public static final int help_arrow_head_left=2131230999;

  public static final int help_arrow_head_right=2131231000;

  public static final int help_arrow_head_top=2131231001;

  public static final int help_arrow_middle_leftright=2131231002;

  public static final int help_arrow_middle_topbottom=2131231003;

  public static final int help_arrow_middle_topbottom_bg=2131231004;

  public static final int help_swipe_left=2131231005;

  public static final int help_swipe_left_right=2131231006;

  public static final int help_swipe_right=2131231007;

  /**
   * Start of the ic_ run: 91 constants from 2131231008 to 2131231098, the largest group after abc_
   * and fa_.
   */
  public static final int ic_add=2131231008;

  public static final int ic_arrow_back=2131231009;

  public static final int ic_arrow_down=2131231010;

  public static final int ic_arrow_down_black=2131231011;

  public static final int ic_arrow_down_right=2131231012;

  public static final int ic_arrow_right=2131231013;

  public static final int ic_arrow_up=2131231014;

  public static final int ic_arrow_up_black=2131231015;

  public static final int ic_blitz=2131231016;

  public static final int ic_brush=2131231017;

  public static final int ic_calendar=2131231018;

  /**
   * The five ic_cell_ constants take 2131231019 to 2131231023, with the _white variant last at
   * 2131231023.
   */
  public static final int ic_cell_mangel=2131231019;

  public static final int ic_cell_pruefungen=2131231020;

  public static final int ic_cell_regal=2131231021;

  public static final int ic_cell_textvorlagen=2131231022;

  public static final int ic_cell_textvorlagen_white=2131231023;

  public static final int ic_check_all=2131231024;

  public static final int ic_check_black=2131231025;

  public static final int ic_check_color=2131231026;

  public static final int ic_check_light=2131231027;

  public static final int ic_chevron_left=2131231028;

  public static final int ic_chevron_left_black=2131231029;

  public static final int ic_chevron_right=2131231030;

  public static final int ic_chevron_right_black=2131231031;

  public static final int ic_close_color=2131231032;

  public static final int ic_close_light=2131231033;

  public static final int ic_cloud=2131231034;

  public static final int ic_copy_light=2131231035;

  public static final int ic_create=2131231036;

  public static final int ic_crop=2131231037;

  public static final int ic_crop_alt=2131231038;

  public static final int ic_delete=2131231039;

  public static final int ic_drawer=2131231040;

  public static final int ic_edit=2131231041;

  public static final int ic_erase=2131231042;

  public static final int ic_expand_less=2131231043;

  public static final int ic_expand_more=2131231044;

  public static final int ic_fa_refresh=2131231045;

  public static final int ic_frist_color=2131231046;

  public static final int ic_lock_color=2131231047;

  /**
   * ic_menu and the 34 ic_menu_ constants after it take 2131231048 to 2131231082, so 35 of the 91
   * ic_ values sit in this block.
   */
  public static final int ic_menu=2131231048;

  public static final int ic_menu_buy=2131231049;

  public static final int ic_menu_cal=2131231050;

  public static final int ic_menu_clipboard=2131231051;

  public static final int ic_menu_cloud=2131231052;

  public static final int ic_menu_comment=2131231053;

  public static final int ic_menu_einfuehrung=2131231054;

  public static final int ic_menu_envelope=2131231055;

  public static final int ic_menu_export=2131231056;

  public static final int ic_menu_file_text=2131231057;

  public static final int ic_menu_filter=2131231058;

  public static final int ic_menu_guide=2131231059;

  public static final int ic_menu_hilfe=2131231060;

  public static final int ic_menu_home=2131231061;

  public static final int ic_menu_ie=2131231062;

  public static final int ic_menu_ie_black=2131231063;

  public static final int ic_menu_import=2131231064;

  public static final int ic_menu_impressum=2131231065;

  public static final int ic_menu_mangel=2131231066;

  public static final int ic_menu_medien=2131231067;

  public static final int ic_menu_profil=2131231068;

  public static final int ic_menu_pruefung=2131231069;

  public static final int ic_menu_pruefungen=2131231070;

  public static final int ic_menu_question_circle=2131231071;

  public static final int ic_menu_regal=2131231072;

  public static final int ic_menu_shop=2131231073;

  public static final int ic_menu_sitemap_dark=2131231074;

  public static final int ic_menu_sitemap_light=2131231075;

  public static final int ic_menu_sort=2131231076;

  public static final int ic_menu_sprache=2131231077;

  public static final int ic_menu_support=2131231078;

  public static final int ic_menu_tour=2131231079;

  public static final int ic_menu_verwaltung=2131231080;

  public static final int ic_menu_vorlagen_pb=2131231081;

  public static final int ic_menu_vorlagen_text=2131231082;

  public static final int ic_more_vert_dark=2131231083;

  public static final int ic_more_vert_light=2131231084;

  /**
   * The three ic_mtrl_chip_ constants take 2131231085 to 2131231087.
   */
  public static final int ic_mtrl_chip_checked_black=2131231085;

  public static final int ic_mtrl_chip_checked_circle=2131231086;

  public static final int ic_mtrl_chip_close_circle=2131231087;

  public static final int ic_paperplane=2131231088;

  public static final int ic_refresh=2131231089;

  public static final int ic_refresh_color=2131231090;

  public static final int ic_rotate_left=2131231091;

  public static final int ic_rotate_right=2131231092;

  public static final int ic_save=2131231093;

  public static final int ic_search=2131231094;

  public static final int ic_share=2131231095;

  public static final int ic_sliders=2131231096;

  public static final int ic_undo=2131231097;

  public static final int ic_undo_alt=2131231098;

  /**
   * Follows ic_undo_alt because '_' (95) sorts before 'o' (111), keeping ascending name order. It
   * takes 2131231099, right after the ic_ run ends at 2131231098.
   */
  public static final int icon_selector=2131231099;

  public static final int img_header=2131231100;

  /**
   * The 16 img_help_ constants take 2131231101 to 2131231116. Their numeric suffixes restart in
   * each subgroup, so a suffix says nothing about a value.
   */
  public static final int img_help_help_1=2131231101;

  public static final int img_help_nav_1=2131231102;

  public static final int img_help_nav_2=2131231103;

  public static final int img_help_step1_1=2131231104;

  public static final int img_help_step1_2=2131231105;

  public static final int img_help_step1_3=2131231106;

  public static final int img_help_step1_4=2131231107;

  public static final int img_help_step2_1=2131231108;

  public static final int img_help_step2_2=2131231109;

  public static final int img_help_step2_3=2131231110;

  public static final int img_help_step3_1=2131231111;

  public static final int img_help_step3_2=2131231112;

  public static final int img_help_step4_1=2131231113;

  public static final int img_help_step4_2=2131231114;

  public static final int img_help_vorlage_1=2131231115;

  public static final int img_help_vorlage_2=2131231116;

  /**
   * These two img_ constants, 2131231117 and 2131231118, sit after img_help_vorlage_2 although
   * their names sort before img_header. This is the second break in name order, after the three
   * logo constants.
   */
  public static final int img_dravanex_header=2131231117;

  public static final int img_dravanex_logo=2131231118;

  /**
   * For img_tour_n, value = 2131231118 + n; img_tour_3, for example, is 2131231121. Each literal
   * is written out on its own, so nothing in the code keeps this relation if a value is edited.
   */
  public static final int img_tour_1=2131231119;

  public static final int img_tour_2=2131231120;

  public static final int img_tour_3=2131231121;

  public static final int img_tour_4=2131231122;

  public static final int img_tour_5=2131231123;

  /**
   * Twelve constants from list_focused_checklist to no take 2131231124 to 2131231135.
   */
  public static final int list_focused_checklist=2131231124;

  public static final int list_pressed_checklist=2131231125;

  public static final int listview_separator=2131231126;

  public static final int logo_tour=2131231127;

  public static final int menu_dropdown_panel_checklist=2131231128;

  public static final int mtrl_snackbar_background=2131231129;

  public static final int mtrl_tabs_default_indicator=2131231130;

  public static final int navigation_empty_icon=2131231131;

  public static final int new_badge=2131231132;

  public static final int nfc_symbol=2131231133;

  public static final int nfc_symbol_white=2131231134;

  public static final int no=2131231135;

  /**
   * The notification_ and notify_ constants form a block of 12, 2131231136 to 2131231147.
   */
  public static final int notification_action_background=2131231136;

  public static final int notification_bg=2131231137;

  public static final int notification_bg_low=2131231138;

  public static final int notification_bg_low_normal=2131231139;

  public static final int notification_bg_low_pressed=2131231140;

  public static final int notification_bg_normal=2131231141;

  public static final int notification_bg_normal_pressed=2131231142;

  public static final int notification_icon_background=2131231143;

  public static final int notification_template_icon_bg=2131231144;

  public static final int notification_template_icon_low_bg=2131231145;

  public static final int notification_tile_bg=2131231146;

  public static final int notify_panel_notification_icon_bg=2131231147;

  /**
   * oval_ripple and the two page_indicator_ constants take 2131231148 to 2131231150.
   */
  public static final int oval_ripple=2131231148;

  public static final int page_indicator_active=2131231149;

  public static final int page_indicator_passive=2131231150;

  /**
   * Start of the photoeditor_ run: 25 constants from 2131231151 to 2131231175. The 18
   * photoeditor_ic_ ones among them take 2131231154 to 2131231171.
   */
  public static final int photoeditor_blank_image=2131231151;

  public static final int photoeditor_circle=2131231152;

  public static final int photoeditor_circle_solid=2131231153;

  public static final int photoeditor_ic_arrow_back=2131231154;

  public static final int photoeditor_ic_brush=2131231155;

  public static final int photoeditor_ic_camera=2131231156;

  public static final int photoeditor_ic_close=2131231157;

  public static final int photoeditor_ic_delete=2131231158;

  public static final int photoeditor_ic_eraser=2131231159;

  public static final int photoeditor_ic_gallery=2131231160;

  public static final int photoeditor_ic_insert_emoticon=2131231161;

  public static final int photoeditor_ic_launcher_background=2131231162;

  public static final int photoeditor_ic_launcher_foreground=2131231163;

  public static final int photoeditor_ic_photo_filter=2131231164;

  public static final int photoeditor_ic_redo=2131231165;

  public static final int photoeditor_ic_save=2131231166;

  public static final int photoeditor_ic_settings=2131231167;

  public static final int photoeditor_ic_share=2131231168;

  public static final int photoeditor_ic_sticker=2131231169;

  public static final int photoeditor_ic_text=2131231170;

  public static final int photoeditor_ic_undo=2131231171;

  public static final int photoeditor_rectangle=2131231172;

  public static final int photoeditor_rectangle_solid=2131231173;

  public static final int photoeditor_rounded_border=2131231174;

  public static final int photoeditor_rounded_border_dark=2131231175;

  /**
   * The four progress_ constants take 2131231176 to 2131231179.
   */
  public static final int progress_bg_checklist=2131231176;

  public static final int progress_horizontal_checklist=2131231177;

  public static final int progress_primary_checklist=2131231178;

  public static final int progress_secondary_checklist=2131231179;

  /**
   * Nine constants from rate_filled to sign_background_viewable take 2131231180 to 2131231188.
   */
  public static final int rate_filled=2131231180;

  public static final int rate_unfilled=2131231181;

  public static final int rating_hint=2131231182;

  public static final int ratinghint_ripple=2131231183;

  public static final int ripple=2131231184;

  public static final int selectable_background_checklist=2131231185;

  public static final int shadow_left=2131231186;

  public static final int sign_background=2131231187;

  public static final int sign_background_viewable=2131231188;

  /**
   * Five spinner_ constants at 2131231189 to 2131231193 are followed directly by seven tab_
   * constants at 2131231194 to 2131231200.
   */
  public static final int spinner_ab_default_checklist=2131231189;

  public static final int spinner_ab_disabled_checklist=2131231190;

  public static final int spinner_ab_focused_checklist=2131231191;

  public static final int spinner_ab_pressed_checklist=2131231192;

  public static final int spinner_background_ab_checklist=2131231193;

  public static final int tab_indicator_ab_checklist=2131231194;

  public static final int tab_selected_checklist=2131231195;

  public static final int tab_selected_focused_checklist=2131231196;

  public static final int tab_selected_pressed_checklist=2131231197;

  public static final int tab_unselected_checklist=2131231198;

  public static final int tab_unselected_focused_checklist=2131231199;

  public static final int tab_unselected_pressed_checklist=2131231200;

  /**
   * Nine constants from text_corners to tree_noborder take 2131231201 to 2131231209.
   */
  public static final int text_corners=2131231201;

  public static final int text_selector=2131231202;

  public static final int thin_line_bottom=2131231203;

  public static final int tick=2131231204;

  public static final int tooltip_frame_dark=2131231205;

  public static final int tooltip_frame_light=2131231206;

  public static final int transition_border=2131231207;

  public static final int tree_border=2131231208;

  public static final int tree_noborder=2131231209;

  /**
   * Start of the ucrop_ run, the last prefix group: 21 constants from 2131231210 to 2131231230.
   * The count follows as 2131231230 - 2131231210 + 1 = 21.
   */
  public static final int ucrop_crop=2131231210;

  public static final int ucrop_ic_arrow_back=2131231211;

  public static final int ucrop_ic_crop=2131231212;

  public static final int ucrop_ic_crop_unselected=2131231213;

  public static final int ucrop_ic_cross=2131231214;

  public static final int ucrop_ic_done=2131231215;

  public static final int ucrop_ic_next=2131231216;

  public static final int ucrop_ic_reset=2131231217;

  public static final int ucrop_ic_rotate=2131231218;

  public static final int ucrop_ic_rotate_left=2131231219;

  public static final int ucrop_ic_rotate_right=2131231220;

  public static final int ucrop_ic_rotate_unselected=2131231221;

  public static final int ucrop_ic_scale=2131231222;

  public static final int ucrop_ic_scale_unselected=2131231223;

  public static final int ucrop_rotate=2131231224;

  public static final int ucrop_scale=2131231225;

  public static final int ucrop_shadow_upside=2131231226;

  public static final int ucrop_vector_ic_crop=2131231227;

  public static final int ucrop_vector_loader=2131231228;

  public static final int ucrop_vector_loader_animated=2131231229;

  public static final int ucrop_wrapper_controls_shape=2131231230;

  /**
   * white_color and white_gray_selector take the final two values.
   */
  public static final int white_color=2131231231;

  /**
   * Highest value in the class, 2131231232. It is 16252415 below Integer.MAX_VALUE (2147483647),
   * and every value here is positive, so each one passes a check such as id > 0 and none equals 0.
   */
  public static final int white_gray_selector=2131231232;
}
