/*
 * Maps each color resource name to the integer ID that Android's resource lookup needs to fetch
 * that color at runtime. The class has no methods and no mutable state: callers read a field and
 * pass its value to a lookup such as Resources.getColor or ContextCompat.getColor, so no call
 * order matters. Every field is a static final int set from a literal, which makes it a
 * compile-time constant that javac copies into each class that reads it. The IDs follow the
 * platform layout of package byte, type byte and 16-bit entry index. They rise by one per field in
 * the byte order of the names.
 */
package com.qk.right;

/**
 * All 483 constants share the high half 0x7f06 and differ only in the low 16 bits, which run from
 * 0x0000 to 0x01e2 without gaps; 0x1e2 is 482, so the last index is one less than the field count.
 * Because the values are inlined at compile time, changing one here has no effect on already
 * compiled callers until they are rebuilt. Any value must also match the packaged resource table,
 * or a lookup will find a different color or none. As long as indices follow sorted position, as
 * this table shows, adding one name shifts the index of every later name.
 */
public final class R$color {
	/**
	 * Gets index 0 because byte order puts uppercase C (0x43) ahead of every lowercase letter, so
	 * this name sorts before the ab_ names that follow it.
	 */
	public static final int C_white = 0x7f060000;
	/**
	 * Index 1: the low half of 0x7f060001 is this name's position in the sorted list, and each
	 * following field adds exactly one.
	 */
	public static final int ab_face_color_alpha40white = 0x7f060001;
	public static final int ab_face_color_c_white = 0x7f060002;
	public static final int ab_face_color_red = 0x7f060003;
	public static final int ab_face_color_white = 0x7f060004;
	public static final int ab_face_dialog_content = 0x7f060005;
	public static final int ab_face_dialog_negative = 0x7f060006;
	public static final int ab_face_dialog_positive = 0x7f060007;
	/**
	 * Prefix blocks such as this abc_ run are contiguous only because their names share a prefix
	 * and sort together. The IDs carry no grouping of their own, so an ID range is no test of
	 * which block a color belongs to.
	 */
	public static final int abc_background_cache_hint_selector_material_dark = 0x7f060008;
	public static final int abc_background_cache_hint_selector_material_light = 0x7f060009;
	/**
	 * An ID does not say whether the resource behind it is one color or a state list. A lookup
	 * that returns a single int yields one color, so a caller that needs per-state colors must
	 * resolve the ID as a state list instead.
	 */
	public static final int abc_btn_colored_borderless_text_material = 0x7f06000a;
	public static final int abc_btn_colored_text_material = 0x7f06000b;
	public static final int abc_color_highlight_material = 0x7f06000c;
	public static final int abc_hint_foreground_material_dark = 0x7f06000d;
	public static final int abc_hint_foreground_material_light = 0x7f06000e;
	/**
	 * 0x7f06000f is index 15, the last index whose low byte fits in one hex digit; the next field
	 * moves to 0x10, so the index counts in plain hexadecimal.
	 */
	public static final int abc_input_method_navigation_guard = 0x7f06000f;
	public static final int abc_primary_text_disable_only_material_dark = 0x7f060010;
	public static final int abc_primary_text_disable_only_material_light = 0x7f060011;
	public static final int abc_primary_text_material_dark = 0x7f060012;
	public static final int abc_primary_text_material_light = 0x7f060013;
	public static final int abc_search_url_text = 0x7f060014;
	public static final int abc_search_url_text_normal = 0x7f060015;
	public static final int abc_search_url_text_pressed = 0x7f060016;
	public static final int abc_search_url_text_selected = 0x7f060017;
	public static final int abc_secondary_text_material_dark = 0x7f060018;
	public static final int abc_secondary_text_material_light = 0x7f060019;
	public static final int abc_tint_btn_checkable = 0x7f06001a;
	public static final int abc_tint_default = 0x7f06001b;
	public static final int abc_tint_edittext = 0x7f06001c;
	public static final int abc_tint_seek_thumb = 0x7f06001d;
	public static final int abc_tint_spinner = 0x7f06001e;
	public static final int abc_tint_switch_track = 0x7f06001f;
	public static final int accent_material_dark = 0x7f060020;
	public static final int accent_material_light = 0x7f060021;
	/**
	 * From here on, plain color names are interleaved with prefixed names purely by spelling, so
	 * neighbours in this list need not be related in use.
	 */
	public static final int aliceblue = 0x7f060022;
	public static final int alpha40white = 0x7f060023;
	public static final int antiquewhite = 0x7f060024;
	public static final int aqua = 0x7f060025;
	public static final int aquamarine = 0x7f060026;
	public static final int audio_progress = 0x7f060027;
	public static final int azure = 0x7f060028;
	public static final int background_floating_material_dark = 0x7f060029;
	public static final int background_floating_material_light = 0x7f06002a;
	public static final int background_material_dark = 0x7f06002b;
	public static final int background_material_light = 0x7f06002c;
	public static final int bdp_dark_gray = 0x7f06002d;
	public static final int bdp_deep_gray = 0x7f06002e;
	public static final int bdp_white = 0x7f06002f;
	public static final int beige = 0x7f060030;
	public static final int bg_short_audio_tool = 0x7f060031;
	public static final int bg_short_audio_tool_menu = 0x7f060032;
	/**
	 * A name that is a prefix of another sorts first, so the bare waveform entry at 0x33 comes
	 * before its _group, _long_press and _selected variants at 0x34 to 0x36, and long_press
	 * precedes selected because l is below s.
	 */
	public static final int bg_short_audio_tool_waveform = 0x7f060033;
	public static final int bg_short_audio_tool_waveform_group = 0x7f060034;
	public static final int bg_short_audio_tool_waveform_long_press = 0x7f060035;
	public static final int bg_short_audio_tool_waveform_selected = 0x7f060036;
	public static final int bisque = 0x7f060037;
	/**
	 * The black_ variants order by suffix character, digits before letters, so black_0 through
	 * black_9 take 0x39 to 0x3d and black_b follows at 0x3e.
	 */
	public static final int black = 0x7f060038;
	public static final int black_0 = 0x7f060039;
	public static final int black_3 = 0x7f06003a;
	public static final int black_4 = 0x7f06003b;
	public static final int black_6 = 0x7f06003c;
	public static final int black_9 = 0x7f06003d;
	public static final int black_b = 0x7f06003e;
	public static final int blanchedalmond = 0x7f06003f;
	public static final int blue = 0x7f060040;
	public static final int blueviolet = 0x7f060041;
	public static final int bright_foreground_disabled_material_dark = 0x7f060042;
	public static final int bright_foreground_disabled_material_light = 0x7f060043;
	public static final int bright_foreground_inverse_material_dark = 0x7f060044;
	public static final int bright_foreground_inverse_material_light = 0x7f060045;
	public static final int bright_foreground_material_dark = 0x7f060046;
	public static final int bright_foreground_material_light = 0x7f060047;
	public static final int brown = 0x7f060048;
	public static final int btg_global_black = 0x7f060049;
	public static final int btg_global_black_content = 0x7f06004a;
	public static final int btg_global_black_title = 0x7f06004b;
	public static final int btg_global_gray = 0x7f06004c;
	public static final int btg_global_light_white = 0x7f06004d;
	public static final int btg_global_text_blue = 0x7f06004e;
	public static final int btg_global_translucent_white = 0x7f06004f;
	/**
	 * This entry, identity_transparent, transparent and ysf_transparent each get their own ID.
	 * Equal or different IDs say nothing about whether the colors they resolve to are the same.
	 */
	public static final int btg_global_transparent = 0x7f060050;
	public static final int btn_red_n = 0x7f060051;
	public static final int btn_red_p = 0x7f060052;
	public static final int burlywood = 0x7f060053;
	public static final int button_material_dark = 0x7f060054;
	public static final int button_material_light = 0x7f060055;
	public static final int cadetblue = 0x7f060056;
	public static final int cardview_dark_background = 0x7f060057;
	public static final int cardview_light_background = 0x7f060058;
	public static final int cardview_shadow_end_color = 0x7f060059;
	public static final int cardview_shadow_start_color = 0x7f06005a;
	public static final int chartreuse = 0x7f06005b;
	public static final int chocolate = 0x7f06005c;
	public static final int common_bg_grey_n = 0x7f06005d;
	public static final int common_bg_grey_p = 0x7f06005e;
	/**
	 * The one-letter suffixes order as d, n, p by byte value, so the three theme backgrounds take
	 * 0x5f, 0x60 and 0x61, the index crossing from 0x5f into 0x60 between the first two.
	 */
	public static final int common_bg_theme_d = 0x7f06005f;
	public static final int common_bg_theme_n = 0x7f060060;
	public static final int common_bg_theme_p = 0x7f060061;
	public static final int common_edit_hint = 0x7f060062;
	public static final int common_grey = 0x7f060063;
	public static final int common_grey_bg = 0x7f060064;
	public static final int common_line = 0x7f060065;
	public static final int common_line_dialog = 0x7f060066;
	public static final int common_main_bg = 0x7f060067;
	public static final int common_province_background = 0x7f060068;
	public static final int common_red = 0x7f060069;
	public static final int common_selection_item_bar = 0x7f06006a;
	public static final int common_sex_f = 0x7f06006b;
	public static final int common_sex_m = 0x7f06006c;
	public static final int common_text_grey_n = 0x7f06006d;
	public static final int common_text_light_dark_color = 0x7f06006e;
	public static final int common_text_main = 0x7f06006f;
	public static final int common_text_theme_d = 0x7f060070;
	public static final int common_text_theme_n = 0x7f060071;
	public static final int common_theme = 0x7f060072;
	public static final int common_theme_line = 0x7f060073;
	public static final int common_top_bg = 0x7f060074;
	public static final int common_transparent_half = 0x7f060075;
	public static final int common_white_button_pressed = 0x7f060076;
	public static final int common_white_color = 0x7f060077;
	public static final int common_white_d = 0x7f060078;
	public static final int common_white_p = 0x7f060079;
	public static final int coral = 0x7f06007a;
	public static final int cornflowerblue = 0x7f06007b;
	public static final int cornsilk = 0x7f06007c;
	public static final int crimson = 0x7f06007d;
	public static final int cyan = 0x7f06007e;
	public static final int darkblue = 0x7f06007f;
	public static final int darkcyan = 0x7f060080;
	public static final int darkgoldenrod = 0x7f060081;
	public static final int darkgray = 0x7f060082;
	public static final int darkgreen = 0x7f060083;
	/**
	 * The two spellings are separate entries at 0x82 and 0x84, with darkgreen between them because
	 * green sorts before grey at the n versus y position. A caller using one spelling never reads
	 * the other.
	 */
	public static final int darkgrey = 0x7f060084;
	public static final int darkkhaki = 0x7f060085;
	public static final int darkmagenta = 0x7f060086;
	public static final int darkolivegreen = 0x7f060087;
	public static final int darkorange = 0x7f060088;
	public static final int darkorchid = 0x7f060089;
	public static final int darkred = 0x7f06008a;
	public static final int darksalmon = 0x7f06008b;
	public static final int darkseagreen = 0x7f06008c;
	public static final int darkslateblue = 0x7f06008d;
	public static final int darkslategray = 0x7f06008e;
	public static final int darkslategrey = 0x7f06008f;
	public static final int darkturquoise = 0x7f060090;
	public static final int darkviolet = 0x7f060091;
	public static final int deeppink = 0x7f060092;
	public static final int deepskyblue = 0x7f060093;
	/**
	 * The design_ run from 0x94 to 0xa0 has IDs like any other name; being in one sorted run gives
	 * these colors no shared lookup behaviour.
	 */
	public static final int design_bottom_navigation_shadow_color = 0x7f060094;
	public static final int design_default_color_primary = 0x7f060095;
	public static final int design_default_color_primary_dark = 0x7f060096;
	public static final int design_error = 0x7f060097;
	public static final int design_fab_shadow_end_color = 0x7f060098;
	public static final int design_fab_shadow_mid_color = 0x7f060099;
	public static final int design_fab_shadow_start_color = 0x7f06009a;
	public static final int design_fab_stroke_end_inner_color = 0x7f06009b;
	public static final int design_fab_stroke_end_outer_color = 0x7f06009c;
	public static final int design_fab_stroke_top_inner_color = 0x7f06009d;
	public static final int design_fab_stroke_top_outer_color = 0x7f06009e;
	public static final int design_snackbar_background_color = 0x7f06009f;
	public static final int design_tint_password_toggle = 0x7f0600a0;
	public static final int detile_parent_normalbg = 0x7f0600a1;
	public static final int detile_parent_rp_upperbodybg = 0x7f0600a2;
	public static final int dim_foreground_disabled_material_dark = 0x7f0600a3;
	public static final int dim_foreground_disabled_material_light = 0x7f0600a4;
	public static final int dim_foreground_material_dark = 0x7f0600a5;
	public static final int dim_foreground_material_light = 0x7f0600a6;
	public static final int dimgray = 0x7f0600a7;
	public static final int dimgrey = 0x7f0600a8;
	public static final int dodgerblue = 0x7f0600a9;
	/**
	 * First of the 23 album and toolbar entries that run from 0xaa to 0xc0; the same suffixes
	 * recur later under another prefix, where the count differs.
	 */
	public static final int dracula_album_dropdown_count_text = 0x7f0600aa;
	public static final int dracula_album_dropdown_thumbnail_placeholder = 0x7f0600ab;
	public static final int dracula_album_dropdown_title_text = 0x7f0600ac;
	public static final int dracula_album_empty_view = 0x7f0600ad;
	public static final int dracula_album_popup_bg = 0x7f0600ae;
	public static final int dracula_bottom_toolbar_apply = 0x7f0600af;
	public static final int dracula_bottom_toolbar_apply_text = 0x7f0600b0;
	public static final int dracula_bottom_toolbar_apply_text_disable = 0x7f0600b1;
	public static final int dracula_bottom_toolbar_bg = 0x7f0600b2;
	public static final int dracula_bottom_toolbar_preview = 0x7f0600b3;
	public static final int dracula_bottom_toolbar_preview_text = 0x7f0600b4;
	public static final int dracula_bottom_toolbar_preview_text_disable = 0x7f0600b5;
	public static final int dracula_capture = 0x7f0600b6;
	public static final int dracula_item_checkCircle_backgroundColor = 0x7f0600b7;
	public static final int dracula_item_checkCircle_borderColor = 0x7f0600b8;
	public static final int dracula_item_placeholder = 0x7f0600b9;
	public static final int dracula_page_bg = 0x7f0600ba;
	public static final int dracula_preview_bottom_toolbar_apply = 0x7f0600bb;
	public static final int dracula_preview_bottom_toolbar_apply_text = 0x7f0600bc;
	public static final int dracula_preview_bottom_toolbar_apply_text_disable = 0x7f0600bd;
	public static final int dracula_preview_bottom_toolbar_back_text = 0x7f0600be;
	public static final int dracula_primary = 0x7f0600bf;
	public static final int dracula_primary_dark = 0x7f0600c0;
	public static final int effect_bg = 0x7f0600c1;
	public static final int emui_color_gray_1 = 0x7f0600c2;
	/**
	 * gray_10 comes before gray_7 because names compare character by character: '1' (0x31) is
	 * below '7' (0x37), so the numeric value of a suffix does not set the order.
	 */
	public static final int emui_color_gray_10 = 0x7f0600c3;
	public static final int emui_color_gray_7 = 0x7f0600c4;
	public static final int error_color_material_dark = 0x7f0600c5;
	public static final int error_color_material_light = 0x7f0600c6;
	/**
	 * Follows error_color_material_light and precedes firebrick because the names first differ at
	 * the second character, a versus i; the camel-case capitals later in the name play no part in
	 * that comparison.
	 */
	public static final int faceCaptchaTip = 0x7f0600c7;
	public static final int faceCaptchaTipSuccess = 0x7f0600c8;
	public static final int firebrick = 0x7f0600c9;
	public static final int floralwhite = 0x7f0600ca;
	public static final int foreground_material_dark = 0x7f0600cb;
	public static final int foreground_material_light = 0x7f0600cc;
	public static final int forestgreen = 0x7f0600cd;
	public static final int fuchsia = 0x7f0600ce;
	public static final int gainsboro = 0x7f0600cf;
	public static final int ghostwhite = 0x7f0600d0;
	public static final int gold = 0x7f0600d1;
	public static final int goldenrod = 0x7f0600d2;
	public static final int gray = 0x7f0600d3;
	public static final int gray_a30 = 0x7f0600d4;
	public static final int green = 0x7f0600d5;
	public static final int greenyellow = 0x7f0600d6;
	public static final int grey = 0x7f0600d7;
	public static final int highlighted_text_material_dark = 0x7f0600d8;
	public static final int highlighted_text_material_light = 0x7f0600d9;
	public static final int honeydew = 0x7f0600da;
	public static final int hotpink = 0x7f0600db;
	public static final int identity_transparent = 0x7f0600dc;
	public static final int identity_white = 0x7f0600dd;
	public static final int indianred = 0x7f0600de;
	public static final int indigo = 0x7f0600df;
	public static final int ivory = 0x7f0600e0;
	public static final int khaki = 0x7f0600e1;
	public static final int lavender = 0x7f0600e2;
	public static final int lavenderblush = 0x7f0600e3;
	public static final int lawngreen = 0x7f0600e4;
	public static final int lemonchiffon = 0x7f0600e5;
	public static final int lightblue = 0x7f0600e6;
	public static final int lightcoral = 0x7f0600e7;
	public static final int lightcyan = 0x7f0600e8;
	public static final int lightgoldenrodyellow = 0x7f0600e9;
	public static final int lightgray = 0x7f0600ea;
	public static final int lightgreen = 0x7f0600eb;
	public static final int lightgrey = 0x7f0600ec;
	public static final int lightpink = 0x7f0600ed;
	public static final int lightsalmon = 0x7f0600ee;
	public static final int lightseagreen = 0x7f0600ef;
	public static final int lightskyblue = 0x7f0600f0;
	public static final int lightslategray = 0x7f0600f1;
	public static final int lightslategrey = 0x7f0600f2;
	public static final int lightsteelblue = 0x7f0600f3;
	public static final int lightyellow = 0x7f0600f4;
	public static final int lime = 0x7f0600f5;
	public static final int limegreen = 0x7f0600f6;
	public static final int linen = 0x7f0600f7;
	/**
	 * Precedes magenta because its second character, uppercase I (0x49), is below lowercase a
	 * (0x61). The L and R variants then differ only in their last letter and take consecutive
	 * indices 0xf8 and 0xf9.
	 */
	public static final int mIndicatorColorL = 0x7f0600f8;
	public static final int mIndicatorColorR = 0x7f0600f9;
	public static final int magenta = 0x7f0600fa;
	public static final int main_bg = 0x7f0600fb;
	public static final int maroon = 0x7f0600fc;
	public static final int material_blue_grey_800 = 0x7f0600fd;
	public static final int material_blue_grey_900 = 0x7f0600fe;
	/**
	 * 0x7f0600ff is index 255, the last entry whose index fits in a single byte.
	 */
	public static final int material_blue_grey_950 = 0x7f0600ff;
	/**
	 * Index 256: the low 16 bits step from 0x00ff to 0x0100, so the third hex digit of the ID
	 * carries over. Any table keyed on the index needs more than one byte, since the list goes on
	 * to 0x1e2.
	 */
	public static final int material_deep_teal_200 = 0x7f060100;
	public static final int material_deep_teal_500 = 0x7f060101;
	public static final int material_grey_100 = 0x7f060102;
	public static final int material_grey_300 = 0x7f060103;
	/**
	 * Lands at 0x104, after grey_300, for the same character-wise reason: '5' sorts after '3', so
	 * 50 follows 300 even though it is the smaller number.
	 */
	public static final int material_grey_50 = 0x7f060104;
	public static final int material_grey_600 = 0x7f060105;
	public static final int material_grey_800 = 0x7f060106;
	public static final int material_grey_850 = 0x7f060107;
	public static final int material_grey_900 = 0x7f060108;
	public static final int me_item_bg = 0x7f060109;
	public static final int mediumaquamarine = 0x7f06010a;
	public static final int mediumblue = 0x7f06010b;
	public static final int mediumorchid = 0x7f06010c;
	public static final int mediumpurple = 0x7f06010d;
	public static final int mediumseagreen = 0x7f06010e;
	public static final int mediumslateblue = 0x7f06010f;
	public static final int mediumspringgreen = 0x7f060110;
	public static final int mediumturquoise = 0x7f060111;
	public static final int mediumvioletred = 0x7f060112;
	public static final int midnightblue = 0x7f060113;
	public static final int mintcream = 0x7f060114;
	public static final int mistyrose = 0x7f060115;
	public static final int moccasin = 0x7f060116;
	/**
	 * The mtrl_ run from 0x117 to 0x130 includes ripple, tint and selector names, but every field
	 * here is just an ID, and how each one resolves depends on the resource it points to.
	 */
	public static final int mtrl_bottom_nav_colored_item_tint = 0x7f060117;
	public static final int mtrl_bottom_nav_item_tint = 0x7f060118;
	public static final int mtrl_btn_bg_color_disabled = 0x7f060119;
	public static final int mtrl_btn_bg_color_selector = 0x7f06011a;
	public static final int mtrl_btn_ripple_color = 0x7f06011b;
	public static final int mtrl_btn_stroke_color_selector = 0x7f06011c;
	public static final int mtrl_btn_text_btn_ripple_color = 0x7f06011d;
	public static final int mtrl_btn_text_color_disabled = 0x7f06011e;
	public static final int mtrl_btn_text_color_selector = 0x7f06011f;
	public static final int mtrl_btn_transparent_bg_color = 0x7f060120;
	public static final int mtrl_chip_background_color = 0x7f060121;
	public static final int mtrl_chip_close_icon_tint = 0x7f060122;
	public static final int mtrl_chip_ripple_color = 0x7f060123;
	public static final int mtrl_chip_text_color = 0x7f060124;
	public static final int mtrl_fab_ripple_color = 0x7f060125;
	public static final int mtrl_scrim_color = 0x7f060126;
	public static final int mtrl_tabs_colored_ripple_color = 0x7f060127;
	public static final int mtrl_tabs_icon_color_selector = 0x7f060128;
	public static final int mtrl_tabs_icon_color_selector_colored = 0x7f060129;
	public static final int mtrl_tabs_legacy_text_color_selector = 0x7f06012a;
	public static final int mtrl_tabs_ripple_color = 0x7f06012b;
	public static final int mtrl_text_btn_text_color_selector = 0x7f06012c;
	public static final int mtrl_textinput_default_box_stroke_color = 0x7f06012d;
	public static final int mtrl_textinput_disabled_color = 0x7f06012e;
	public static final int mtrl_textinput_filled_box_default_background_color = 0x7f06012f;
	public static final int mtrl_textinput_hovered_box_stroke_color = 0x7f060130;
	public static final int navajowhite = 0x7f060131;
	public static final int navy = 0x7f060132;
	public static final int notification_action_color_filter = 0x7f060133;
	public static final int notification_icon_bg_color = 0x7f060134;
	public static final int notification_material_background_media_default_color = 0x7f060135;
	public static final int oldlace = 0x7f060136;
	public static final int olive = 0x7f060137;
	public static final int olivedrab = 0x7f060138;
	public static final int orange = 0x7f060139;
	public static final int orangered = 0x7f06013a;
	public static final int orchid = 0x7f06013b;
	public static final int palegoldenrod = 0x7f06013c;
	public static final int palegreen = 0x7f06013d;
	public static final int paleturquoise = 0x7f06013e;
	public static final int palevioletred = 0x7f06013f;
	public static final int papayawhip = 0x7f060140;
	public static final int peachpuff = 0x7f060141;
	public static final int peru = 0x7f060142;
	public static final int pink = 0x7f060143;
	public static final int plum = 0x7f060144;
	public static final int pns_action_bar_background = 0x7f060145;
	public static final int powderblue = 0x7f060146;
	/**
	 * Although its name reads like a size, its ID carries the same type byte 0x06 as every other
	 * field here, so it is looked up through the same color lookup.
	 */
	public static final int preview_bottom_size = 0x7f060147;
	public static final int preview_bottom_toolbar_bg = 0x7f060148;
	public static final int primary_dark_material_dark = 0x7f060149;
	public static final int primary_dark_material_light = 0x7f06014a;
	public static final int primary_material_dark = 0x7f06014b;
	public static final int primary_material_light = 0x7f06014c;
	public static final int primary_text_default_material_dark = 0x7f06014d;
	public static final int primary_text_default_material_light = 0x7f06014e;
	public static final int primary_text_disabled_material_dark = 0x7f06014f;
	public static final int primary_text_disabled_material_light = 0x7f060150;
	public static final int profile_hint = 0x7f060151;
	public static final int purple = 0x7f060152;
	public static final int red = 0x7f060153;
	public static final int ripple_material_dark = 0x7f060154;
	public static final int ripple_material_light = 0x7f060155;
	public static final int rosybrown = 0x7f060156;
	public static final int royalblue = 0x7f060157;
	public static final int saddlebrown = 0x7f060158;
	public static final int salmon = 0x7f060159;
	public static final int sandybrown = 0x7f06015a;
	public static final int seagreen = 0x7f06015b;
	public static final int seashell = 0x7f06015c;
	public static final int secondary_text_default_material_dark = 0x7f06015d;
	public static final int secondary_text_default_material_light = 0x7f06015e;
	public static final int secondary_text_disabled_material_dark = 0x7f06015f;
	public static final int secondary_text_disabled_material_light = 0x7f060160;
	public static final int short_audio_tool_blue = 0x7f060161;
	public static final int sienna = 0x7f060162;
	public static final int silver = 0x7f060163;
	public static final int skyblue = 0x7f060164;
	public static final int slateblue = 0x7f060165;
	public static final int slategray = 0x7f060166;
	public static final int slategrey = 0x7f060167;
	public static final int snow = 0x7f060168;
	public static final int sound_line_bg = 0x7f060169;
	public static final int springgreen = 0x7f06016a;
	public static final int srt_line_bg = 0x7f06016b;
	public static final int steelblue = 0x7f06016c;
	public static final int subtransparent = 0x7f06016d;
	public static final int switch_thumb_disabled_material_dark = 0x7f06016e;
	public static final int switch_thumb_disabled_material_light = 0x7f06016f;
	public static final int switch_thumb_material_dark = 0x7f060170;
	public static final int switch_thumb_material_light = 0x7f060171;
	public static final int switch_thumb_normal_material_dark = 0x7f060172;
	public static final int switch_thumb_normal_material_light = 0x7f060173;
	public static final int tan = 0x7f060174;
	public static final int teal = 0x7f060175;
	public static final int theme = 0x7f060176;
	public static final int thistle = 0x7f060177;
	public static final int tomato = 0x7f060178;
	public static final int tooltip_background_dark = 0x7f060179;
	public static final int tooltip_background_light = 0x7f06017a;
	/**
	 * Precedes transparent because the names first differ at c versus t, not because of the
	 * numeric suffix.
	 */
	public static final int transparency_65 = 0x7f06017b;
	public static final int transparent = 0x7f06017c;
	public static final int turquoise = 0x7f06017d;
	/**
	 * The hex digits in the name are part of the name only. The field's value, 0x7f06017e, is a
	 * resource ID and not an ARGB color.
	 */
	public static final int upsdk_blue_text_007dff = 0x7f06017e;
	public static final int upsdk_category_button_select_pressed = 0x7f06017f;
	public static final int upsdk_white = 0x7f060180;
	public static final int violet = 0x7f060181;
	public static final int wheat = 0x7f060182;
	public static final int white = 0x7f060183;
	public static final int whitesmoke = 0x7f060184;
	public static final int yellow = 0x7f060185;
	/**
	 * Opens the ysf_ run, which continues to ysf_window_background at 0x1ca, 69 entries in all.
	 * Many of these names embed color-like hex text, which does not affect the ID values.
	 */
	public static final int ysf_black = 0x7f060186;
	public static final int ysf_black_222222 = 0x7f060187;
	public static final int ysf_black_2b2b2b = 0x7f060188;
	/**
	 * Passing this ID straight to a setter that expects a color int, such as a paint or text
	 * color, draws with the ID's own bits as the color. Resolve it through the resource lookup
	 * first, whatever hex appears in the name.
	 */
	public static final int ysf_black_30000000 = 0x7f060189;
	public static final int ysf_black_333333 = 0x7f06018a;
	public static final int ysf_black_80000000 = 0x7f06018b;
	public static final int ysf_black_b3000000 = 0x7f06018c;
	/**
	 * Precedes ysf_blue_5092e1 because '4' sorts before '5'. Letter case inside a suffix changes
	 * the order only where two names first differ at a letter.
	 */
	public static final int ysf_blue_4F82AE = 0x7f06018d;
	public static final int ysf_blue_5092e1 = 0x7f06018e;
	public static final int ysf_blue_529DF9 = 0x7f06018f;
	public static final int ysf_blue_5e94e2 = 0x7f060190;
	public static final int ysf_blue_61a7ea = 0x7f060191;
	public static final int ysf_blue_81d4fa = 0x7f060192;
	public static final int ysf_blue_bbd6f5 = 0x7f060193;
	public static final int ysf_blue_cbe0ff = 0x7f060194;
	public static final int ysf_bot_logistic_text_color_selector = 0x7f060195;
	public static final int ysf_bot_logistic_time_color_selector = 0x7f060196;
	public static final int ysf_btn_common_text_color_selector = 0x7f060197;
	public static final int ysf_button_color_state_list = 0x7f060198;
	public static final int ysf_edit_text_border_default = 0x7f060199;
	public static final int ysf_evaluation_dialog_select_text_selector = 0x7f06019a;
	public static final int ysf_grey_555555 = 0x7f06019b;
	public static final int ysf_grey_666666 = 0x7f06019c;
	public static final int ysf_grey_76838F = 0x7f06019d;
	/**
	 * Sorts after ysf_grey_76838F because the first differing character, '9', is above '7'. Name
	 * length plays no part in the order.
	 */
	public static final int ysf_grey_9976838F = 0x7f06019e;
	public static final int ysf_grey_999999 = 0x7f06019f;
	/**
	 * The uppercase suffixes DDDDDD through F9F9F9 come before b1b1b1 and the other lowercase ones
	 * because every uppercase letter is below every lowercase letter in byte order. Changing the
	 * case of one suffix would move that name within this run and shift every index between its
	 * old and new place.
	 */
	public static final int ysf_grey_DDDDDD = 0x7f0601a0;
	public static final int ysf_grey_E1E3E6 = 0x7f0601a1;
	public static final int ysf_grey_EFEFEF = 0x7f0601a2;
	public static final int ysf_grey_F5F6F7 = 0x7f0601a3;
	public static final int ysf_grey_F9F9F9 = 0x7f0601a4;
	public static final int ysf_grey_b1b1b1 = 0x7f0601a5;
	public static final int ysf_grey_b3b3b3 = 0x7f0601a6;
	public static final int ysf_grey_c5c4c4 = 0x7f0601a7;
	public static final int ysf_grey_cccccc = 0x7f0601a8;
	public static final int ysf_grey_d9d9d9 = 0x7f0601a9;
	public static final int ysf_grey_dbdbdb = 0x7f0601aa;
	public static final int ysf_grey_e0e0e0 = 0x7f0601ab;
	public static final int ysf_grey_e4e4e4 = 0x7f0601ac;
	public static final int ysf_grey_e6e6e6 = 0x7f0601ad;
	public static final int ysf_grey_eaeaea = 0x7f0601ae;
	public static final int ysf_grey_f1f1f1 = 0x7f0601af;
	public static final int ysf_grey_f3f3f3 = 0x7f0601b0;
	public static final int ysf_grey_f7f7f7 = 0x7f0601b1;
	public static final int ysf_grey_fafafa = 0x7f0601b2;
	/**
	 * ysf_grey_pressed follows the hex-suffixed greys because p is above every digit and the
	 * letters a to f, so a word suffix lands after all of them.
	 */
	public static final int ysf_grey_pressed = 0x7f0601b3;
	public static final int ysf_input_panel_text_757572 = 0x7f0601b4;
	public static final int ysf_notification_bg = 0x7f0601b5;
	public static final int ysf_notification_text = 0x7f0601b6;
	public static final int ysf_picker_unselected_color = 0x7f0601b7;
	public static final int ysf_play_audio_mode_background = 0x7f0601b8;
	public static final int ysf_recording_background_color = 0x7f0601b9;
	public static final int ysf_red_9d3b39 = 0x7f0601ba;
	public static final int ysf_red_e64340 = 0x7f0601bb;
	public static final int ysf_red_f25058 = 0x7f0601bc;
	public static final int ysf_robot_evaluate_text_selector = 0x7f0601bd;
	public static final int ysf_text_link_color_blue = 0x7f0601be;
	public static final int ysf_theme_color_disabled = 0x7f0601bf;
	public static final int ysf_theme_color_normal = 0x7f0601c0;
	public static final int ysf_theme_color_pressed = 0x7f0601c1;
	public static final int ysf_tips_background_fff9e2 = 0x7f0601c2;
	public static final int ysf_tips_text_c08722 = 0x7f0601c3;
	public static final int ysf_title_bar_text_color_dark_selector = 0x7f0601c4;
	public static final int ysf_title_bar_text_color_light_selector = 0x7f0601c5;
	public static final int ysf_title_bar_title_color = 0x7f0601c6;
	public static final int ysf_transparent = 0x7f0601c7;
	public static final int ysf_white = 0x7f0601c8;
	public static final int ysf_white_99FFFFFF = 0x7f0601c9;
	public static final int ysf_window_background = 0x7f0601ca;
	/**
	 * Repeats the suffixes of the album and toolbar run at 0xaa to 0xc0 under another prefix. Each
	 * name has its own ID, so moving a caller between the two runs means swapping the field, not
	 * adding a fixed offset.
	 */
	public static final int zhihu_album_dropdown_count_text = 0x7f0601cb;
	public static final int zhihu_album_dropdown_thumbnail_placeholder = 0x7f0601cc;
	public static final int zhihu_album_dropdown_title_text = 0x7f0601cd;
	public static final int zhihu_album_empty_view = 0x7f0601ce;
	public static final int zhihu_album_popup_bg = 0x7f0601cf;
	public static final int zhihu_bottom_toolbar_apply = 0x7f0601d0;
	public static final int zhihu_bottom_toolbar_apply_text = 0x7f0601d1;
	public static final int zhihu_bottom_toolbar_apply_text_disable = 0x7f0601d2;
	public static final int zhihu_bottom_toolbar_bg = 0x7f0601d3;
	public static final int zhihu_bottom_toolbar_preview = 0x7f0601d4;
	public static final int zhihu_bottom_toolbar_preview_text = 0x7f0601d5;
	public static final int zhihu_bottom_toolbar_preview_text_disable = 0x7f0601d6;
	public static final int zhihu_capture = 0x7f0601d7;
	/**
	 * Has no counterpart in the earlier run, so each later name in this run sits one index further
	 * from its twin. Capture is 0xb6 versus 0x1d7, a gap of 0x121, while
	 * item_checkCircle_backgroundColor is 0xb7 versus 0x1d9, a gap of 0x122.
	 */
	public static final int zhihu_check_original_radio_disable = 0x7f0601d8;
	public static final int zhihu_item_checkCircle_backgroundColor = 0x7f0601d9;
	public static final int zhihu_item_checkCircle_borderColor = 0x7f0601da;
	public static final int zhihu_item_placeholder = 0x7f0601db;
	public static final int zhihu_page_bg = 0x7f0601dc;
	public static final int zhihu_preview_bottom_toolbar_apply = 0x7f0601dd;
	public static final int zhihu_preview_bottom_toolbar_apply_text = 0x7f0601de;
	public static final int zhihu_preview_bottom_toolbar_apply_text_disable = 0x7f0601df;
	public static final int zhihu_preview_bottom_toolbar_back_text = 0x7f0601e0;
	public static final int zhihu_primary = 0x7f0601e1;
	/**
	 * Last entry, index 0x1e2 = 482, closing the gap-free range that began at 0x7f060000.
	 */
	public static final int zhihu_primary_dark = 0x7f0601e2;
}
