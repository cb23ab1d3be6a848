/*
 * Holds a flat table of named int ids for colors, with no methods and no state beyond these
 * values; other code reads the fields directly. The values fall into runs that rise in the text
 * order of the names, so a dark variant is always one less than its light twin and shade 50 falls
 * between 400 and 500. Most fields are set by constant expressions and so are inlined into the
 * classes that read them when those classes compile. The eleven blank finals get their values only
 * when the static block runs during class initialization.
 */
package app.theme;

/**
 * Declared final, so it cannot be subclassed, and it declares no instance members. Every field is
 * public, static and final, and no field is ever reassigned after initialization.
 */
public final class ColorResources {
    /**
     * Begins the material_drawer run, which fills 0x7f06018b through 0x7f0601a2 in name order
     * together with the two deep_teal entries just below it. For example, deep_teal_200 is 0x188,
     * deep_teal_500 is 0x18a and drawer accent is 0x18b.
     */
    public static final int material_deep_teal_200 = 0x7f060188;
    public static final int material_deep_teal_500 = 0x7f06018a;
    /**
     * The drawer entries interleave the plain and dark families by name. dark_background through
     * dark_selected_text occupy 0x18d to 0x196, and the plain divider entry follows at 0x197.
     */
    public static final int material_drawer_accent = 0x7f06018b;
    /**
     * A blank final with no initializer here. It must be assigned exactly once in the static
     * block, or the class fails to compile. Because its value is not a constant expression,
     * readers fetch it at run time, and it cannot serve as a switch case label or an annotation
     * value.
     */
    public static final int material_drawer_background;
    public static final int material_drawer_dark_background = 0x7f06018d;
    public static final int material_drawer_dark_divider = 0x7f06018e;
    public static final int material_drawer_dark_header_selection_text = 0x7f06018f;
    public static final int material_drawer_dark_hint_text = 0x7f060190;
    public static final int material_drawer_dark_icons = 0x7f060191;
    public static final int material_drawer_dark_primary_icon = 0x7f060192;
    public static final int material_drawer_dark_primary_text = 0x7f060193;
    public static final int material_drawer_dark_secondary_text = 0x7f060194;
    public static final int material_drawer_dark_selected = 0x7f060195;
    public static final int material_drawer_dark_selected_text = 0x7f060196;
    /**
     * From divider down to selected_text, eight of the ten drawer fields are blank finals. Only
     * icons, primary and primary_light carry inline values, at 0x19a, 0x19b and 0x19e, and the
     * static block fills the gaps around them.
     */
    public static final int material_drawer_divider;
    public static final int material_drawer_header_selection_text;
    public static final int material_drawer_hint_text;
    public static final int material_drawer_icons = 0x7f06019a;
    public static final int material_drawer_primary = 0x7f06019b;
    public static final int material_drawer_primary_dark;
    public static final int material_drawer_primary_icon;
    public static final int material_drawer_primary_light = 0x7f06019e;
    public static final int material_drawer_primary_text;
    public static final int material_drawer_secondary_text;
    public static final int material_drawer_selected;
    public static final int material_drawer_selected_text;
    /**
     * These four values also follow name order. colorAccent gets 0xa6 because "colorAccent" sorts
     * before "colorPrimary" at 0xa7, then Dark at 0xa8 and Light at 0xa9.
     */
    public static final int colorPrimary = 0x7f0600a7;
    public static final int colorPrimaryDark = 0x7f0600a8;
    public static final int colorAccent = 0x7f0600a6;
    public static final int colorPrimaryLight = 0x7f0600a9;
    /**
     * The grey entries here are written in hex, and the material_grey_50 to 600 entries further
     * down are written in decimal, but they form one run. 800 is 0x1a7, 850 is 0x1a8 and 900 is
     * 0x1a9, which continue after 600 at 0x1a6.
     */
    public static final int material_grey_850 = 0x7f0601a8;
    public static final int material_grey_800 = 0x7f0601a7;
    public static final int material_grey_900 = 0x7f0601a9;
    /**
     * The blue_grey values step by two: 0x182, 0x184 and 0x186. The declaration order 800, 950,
     * 900 has no effect on the values.
     */
    public static final int material_blue_grey_800 = 0x7f060182;
    public static final int material_blue_grey_950 = 0x7f060186;
    public static final int material_blue_grey_900 = 0x7f060184;
    /**
     * A blank final assigned 0x7f060319 in the static block. That value sits directly below
     * primary_dark at 0x7f06031a, so the primary run stays in name order even though this field is
     * set late.
     */
    public static final int primary;
    /**
     * accent is 0x25, and accent_material_dark and accent_material_light further down continue the
     * run at 0x26 and 0x27.
     */
    public static final int accent = 0x7f060025;
    /**
     * The dark variant is 0x6e and the light variant is 0x6f. The same one-apart pairing holds for
     * background_material_dark at 0x44 and background_material_light at 0x45.
     */
    public static final int button_material_light = 0x7f06006f;
    public static final int button_material_dark = 0x7f06006e;
    public static final int background_material_light = 0x7f060045;
    public static final int background_material_dark = 0x7f060044;

    /**
     * Begins the abc run from 0x7f060000 to 0x7f060017. Each id there is one more than the last,
     * and each dark entry comes directly before its light twin.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 0x7f060000;

    public static final int abc_background_cache_hint_selector_material_light = 0x7f060001;

    public static final int abc_btn_colored_borderless_text_material = 0x7f060002;

    public static final int abc_btn_colored_text_material = 0x7f060003;

    public static final int abc_color_highlight_material = 0x7f060004;

    /**
     * The hint foreground pair is 0x05 for dark and 0x06 for light. input_method_navigation_guard
     * then takes 0x07 because it sorts after "hint".
     */
    public static final int abc_hint_foreground_material_dark = 0x7f060005;

    public static final int abc_hint_foreground_material_light = 0x7f060006;

    public static final int abc_input_method_navigation_guard = 0x7f060007;

    public static final int abc_primary_text_disable_only_material_dark = 0x7f060008;

    public static final int abc_primary_text_disable_only_material_light = 0x7f060009;

    public static final int abc_primary_text_material_dark = 0x7f06000a;

    public static final int abc_primary_text_material_light = 0x7f06000b;

    /**
     * The four search_url_text entries take 0x0c through 0x0f, with the bare name first and then
     * normal, pressed and selected in text order.
     */
    public static final int abc_search_url_text = 0x7f06000c;

    public static final int abc_search_url_text_normal = 0x7f06000d;

    public static final int abc_search_url_text_pressed = 0x7f06000e;

    public static final int abc_search_url_text_selected = 0x7f06000f;

    public static final int abc_secondary_text_material_dark = 0x7f060010;

    public static final int abc_secondary_text_material_light = 0x7f060011;

    /**
     * The six tint entries fill 0x12 through 0x17. switch_track at 0x17 closes the abc run.
     */
    public static final int abc_tint_btn_checkable = 0x7f060012;

    public static final int abc_tint_default = 0x7f060013;

    public static final int abc_tint_edittext = 0x7f060014;

    public static final int abc_tint_seek_thumb = 0x7f060015;

    public static final int abc_tint_spinner = 0x7f060016;

    public static final int abc_tint_switch_track = 0x7f060017;

    /**
     * This pair continues the accent run at 0x26 and 0x27, right after accent at 0x25.
     */
    public static final int accent_material_dark = 0x7f060026;

    public static final int accent_material_light = 0x7f060027;

    /**
     * background_floating is 0x42 and 0x43, and background_material takes 0x44 and 0x45 above. The
     * two runs join because "floating" sorts before "material".
     */
    public static final int background_floating_material_dark = 0x7f060042;

    public static final int background_floating_material_light = 0x7f060043;

    /**
     * The bright_foreground family covers 0x64 through 0x69 as three dark/light pairs: disabled,
     * inverse and the plain entry.
     */
    public static final int bright_foreground_disabled_material_dark = 0x7f060064;

    public static final int bright_foreground_disabled_material_light = 0x7f060065;

    public static final int bright_foreground_inverse_material_dark = 0x7f060066;

    public static final int bright_foreground_inverse_material_light = 0x7f060067;

    public static final int bright_foreground_material_dark = 0x7f060068;

    public static final int bright_foreground_material_light = 0x7f060069;

    /**
     * The dim_foreground run crosses a hex digit boundary. It holds 0xfd, 0xfe, 0xff and 0x100 in
     * name order, and divider follows at 0x101.
     */
    public static final int dim_foreground_disabled_material_dark = 0x7f0600fd;

    public static final int dim_foreground_disabled_material_light = 0x7f0600fe;

    public static final int dim_foreground_material_dark = 0x7f0600ff;

    public static final int dim_foreground_material_light = 0x7f060100;

    public static final int divider = 0x7f060101;

    /**
     * drawer_background is 0x103, two above divider at 0x101. It is a separate field from
     * material_drawer_background, which the static block sets to 0x18c.
     */
    public static final int drawer_background = 0x7f060103;

    /**
     * The error color pair is 0x105 for dark and 0x106 for light.
     */
    public static final int error_color_material_dark = 0x7f060105;

    public static final int error_color_material_light = 0x7f060106;

    public static final int foreground_material_dark = 0x7f060133;

    public static final int foreground_material_light = 0x7f060134;

    /**
     * The highlighted_text pair is 0x14d and 0x14e, and hint_text follows at 0x14f.
     */
    public static final int highlighted_text_material_dark = 0x7f06014d;

    public static final int highlighted_text_material_light = 0x7f06014e;

    public static final int hint_text = 0x7f06014f;

    public static final int icons = 0x7f060157;

    /**
     * The two notification ids are 0x311 and 0x313, two apart.
     */
    public static final int notification_action_color_filter = 0x7f060311;

    public static final int notification_icon_bg_color = 0x7f060313;

    /**
     * primary_dark through primary_text fill 0x31a to 0x320 in name order, just above primary at
     * 0x319.
     */
    public static final int primary_dark = 0x7f06031a;

    public static final int primary_dark_material_dark = 0x7f06031b;

    public static final int primary_dark_material_light = 0x7f06031c;

    public static final int primary_light = 0x7f06031d;

    public static final int primary_material_dark = 0x7f06031e;

    public static final int primary_material_light = 0x7f06031f;

    /**
     * The primary_text_default and primary_text_disabled pairs take 0x321 through 0x324, each with
     * its dark entry first.
     */
    public static final int primary_text = 0x7f060320;

    public static final int primary_text_default_material_dark = 0x7f060321;

    public static final int primary_text_default_material_light = 0x7f060322;

    public static final int primary_text_disabled_material_dark = 0x7f060323;

    public static final int primary_text_disabled_material_light = 0x7f060324;

    /**
     * The ripple pair is 0x32e and 0x32f, and secondary_text starts the next run at 0x330.
     */
    public static final int ripple_material_dark = 0x7f06032e;

    public static final int ripple_material_light = 0x7f06032f;

    public static final int secondary_text = 0x7f060330;

    public static final int secondary_text_default_material_dark = 0x7f060331;

    public static final int secondary_text_default_material_light = 0x7f060332;

    public static final int secondary_text_disabled_material_dark = 0x7f060333;

    public static final int secondary_text_disabled_material_light = 0x7f060334;

    /**
     * The six switch_thumb ids run from 0x349 to 0x34e: disabled, plain, then normal, each as a
     * dark and light pair.
     */
    public static final int switch_thumb_disabled_material_dark = 0x7f060349;

    public static final int switch_thumb_disabled_material_light = 0x7f06034a;

    public static final int switch_thumb_material_dark = 0x7f06034b;

    public static final int switch_thumb_material_light = 0x7f06034c;

    public static final int switch_thumb_normal_material_dark = 0x7f06034d;

    public static final int switch_thumb_normal_material_light = 0x7f06034e;

    /**
     * The tooltip pair is 0x366 and 0x367, and window_background sits higher at 0x391.
     */
    public static final int tooltip_background_dark = 0x7f060366;

    public static final int tooltip_background_light = 0x7f060367;

    public static final int window_background = 0x7f060391;

    /**
     * md_green_50 is 0x21d, which is 2131100189 in decimal. It falls between md_green_400 at
     * 2131100188 and md_green_500 at 2131100190, so it belongs to the decimal green run below even
     * though it is written in hex here.
     */
    public static final int md_green_50 = 0x7f06021d;

    /**
     * md_green_100 is 0x219, which is 2131100185 in decimal, one below md_green_200 at 2131100186.
     */
    public static final int md_green_100 = 0x7f060219;
    /**
     * Decimal from here on. 2131100069 minus 0x7f060000, which is 2131099648, gives 421, or 0x1a5.
     * So material_grey_50 is 0x7f0601a5 and sits between grey_300 at 0x1a4 and grey_600 at 0x1a6.
     */
    public static final int material_grey_50 = 2131100069;
    public static final int material_grey_100 = 2131100067;
    public static final int material_grey_300 = 2131100068;
    public static final int material_grey_600 = 2131100070;
    /**
     * Each hue gets fourteen ids, or ten for brown, blue_grey and grey, which have no A shades.
     * The ids rise in suffix text order: 100, 200, 300, 400, 50, 500, up to 900, then A100 to
     * A700. For pink, 100 to 400 are 2131100281 to 2131100284, 50 is 2131100285 and A700 is
     * 2131100294.
     */
    public static final int md_pink_50 = 2131100285;
    public static final int md_pink_100 = 2131100281;
    public static final int md_pink_200 = 2131100282;
    public static final int md_pink_300 = 2131100283;
    public static final int md_pink_400 = 2131100284;
    public static final int md_pink_500 = 2131100286;
    public static final int md_pink_600 = 2131100287;
    public static final int md_pink_700 = 2131100288;
    public static final int md_pink_800 = 2131100289;
    public static final int md_pink_900 = 2131100290;
    public static final int md_pink_A100 = 2131100291;
    public static final int md_pink_A200 = 2131100292;
    public static final int md_pink_A400 = 2131100293;
    public static final int md_pink_A700 = 2131100294;
    /**
     * Red follows the same fourteen-id pattern. md_red_100 is 2131100309, md_red_50 is 2131100313
     * and md_red_A700 is 2131100322, and teal starts one later at 2131100323.
     */
    public static final int md_red_50 = 2131100313;
    public static final int md_red_100 = 2131100309;
    public static final int md_red_200 = 2131100310;
    public static final int md_red_300 = 2131100311;
    public static final int md_red_400 = 2131100312;
    public static final int md_red_500 = 2131100314;
    public static final int md_red_600 = 2131100315;
    public static final int md_red_700 = 2131100316;
    public static final int md_red_800 = 2131100317;
    public static final int md_red_900 = 2131100318;
    public static final int md_red_A100 = 2131100319;
    public static final int md_red_A200 = 2131100320;
    public static final int md_red_A400 = 2131100321;
    public static final int md_red_A700 = 2131100322;
    /**
     * Orange fills 2131100267 to 2131100280, and its 50 shade is 2131100271, after 400 at
     * 2131100270.
     */
    public static final int md_orange_50 = 2131100271;
    public static final int md_orange_100 = 2131100267;
    public static final int md_orange_200 = 2131100268;
    public static final int md_orange_300 = 2131100269;
    public static final int md_orange_400 = 2131100270;
    public static final int md_orange_500 = 2131100272;
    public static final int md_orange_600 = 2131100273;
    public static final int md_orange_700 = 2131100274;
    public static final int md_orange_800 = 2131100275;
    public static final int md_orange_900 = 2131100276;
    public static final int md_orange_A100 = 2131100277;
    public static final int md_orange_A200 = 2131100278;
    public static final int md_orange_A400 = 2131100279;
    public static final int md_orange_A700 = 2131100280;
    /**
     * Yellow holds the highest palette ids, 2131100338 to 2131100351. Subtracting 2131099648 shows
     * the top one is 0x7f0602bf.
     */
    public static final int md_yellow_50 = 2131100342;
    public static final int md_yellow_100 = 2131100338;
    public static final int md_yellow_200 = 2131100339;
    public static final int md_yellow_300 = 2131100340;
    public static final int md_yellow_400 = 2131100341;
    public static final int md_yellow_500 = 2131100343;
    public static final int md_yellow_600 = 2131100344;
    public static final int md_yellow_700 = 2131100345;
    public static final int md_yellow_800 = 2131100346;
    public static final int md_yellow_900 = 2131100347;
    public static final int md_yellow_A100 = 2131100348;
    public static final int md_yellow_A200 = 2131100349;
    public static final int md_yellow_A400 = 2131100350;
    public static final int md_yellow_A700 = 2131100351;
    /**
     * Indigo fills 2131100209 to 2131100222, directly after md_grey_900 at 2131100208, in hue name
     * order.
     */
    public static final int md_indigo_50 = 2131100213;
    public static final int md_indigo_100 = 2131100209;
    public static final int md_indigo_200 = 2131100210;
    public static final int md_indigo_300 = 2131100211;
    public static final int md_indigo_400 = 2131100212;
    public static final int md_indigo_500 = 2131100214;
    public static final int md_indigo_600 = 2131100215;
    public static final int md_indigo_700 = 2131100216;
    public static final int md_indigo_800 = 2131100217;
    public static final int md_indigo_900 = 2131100218;
    public static final int md_indigo_A100 = 2131100219;
    public static final int md_indigo_A200 = 2131100220;
    public static final int md_indigo_A400 = 2131100221;
    public static final int md_indigo_A700 = 2131100222;
    /**
     * Deep orange covers 2131100154 to 2131100167, and deep purple follows at 2131100168.
     */
    public static final int md_deep_orange_50 = 2131100158;
    public static final int md_deep_orange_100 = 2131100154;
    public static final int md_deep_orange_200 = 2131100155;
    public static final int md_deep_orange_300 = 2131100156;
    public static final int md_deep_orange_400 = 2131100157;
    public static final int md_deep_orange_500 = 2131100159;
    public static final int md_deep_orange_600 = 2131100160;
    public static final int md_deep_orange_700 = 2131100161;
    public static final int md_deep_orange_800 = 2131100162;
    public static final int md_deep_orange_900 = 2131100163;
    public static final int md_deep_orange_A100 = 2131100164;
    public static final int md_deep_orange_A200 = 2131100165;
    public static final int md_deep_orange_A400 = 2131100166;
    public static final int md_deep_orange_A700 = 2131100167;
    /**
     * Lime fills 2131100251 to 2131100264, after light_green ends at 2131100250.
     */
    public static final int md_lime_50 = 2131100255;
    public static final int md_lime_100 = 2131100251;
    public static final int md_lime_200 = 2131100252;
    public static final int md_lime_300 = 2131100253;
    public static final int md_lime_400 = 2131100254;
    public static final int md_lime_500 = 2131100256;
    public static final int md_lime_600 = 2131100257;
    public static final int md_lime_700 = 2131100258;
    public static final int md_lime_800 = 2131100259;
    public static final int md_lime_900 = 2131100260;
    public static final int md_lime_A100 = 2131100261;
    public static final int md_lime_A200 = 2131100262;
    public static final int md_lime_A400 = 2131100263;
    public static final int md_lime_A700 = 2131100264;
    /**
     * Green continues from 200 at 2131100186, with 50 and 100 given in hex earlier in the class,
     * up to A700 at 2131100198. grey then begins at 2131100199.
     */
    public static final int md_green_200 = 2131100186;
    public static final int md_green_300 = 2131100187;
    public static final int md_green_400 = 2131100188;
    public static final int md_green_500 = 2131100190;
    public static final int md_green_600 = 2131100191;
    public static final int md_green_700 = 2131100192;
    public static final int md_green_800 = 2131100193;
    public static final int md_green_900 = 2131100194;
    public static final int md_green_A100 = 2131100195;
    public static final int md_green_A200 = 2131100196;
    public static final int md_green_A400 = 2131100197;
    public static final int md_green_A700 = 2131100198;
    /**
     * Amber has the lowest palette ids. md_amber_100 at 2131100089 is 0x7f0601b9, and
     * md_amber_A700 at 2131100102 is followed by md_black_1000 at 2131100103.
     */
    public static final int md_amber_50 = 2131100093;
    public static final int md_amber_100 = 2131100089;
    public static final int md_amber_200 = 2131100090;
    public static final int md_amber_300 = 2131100091;
    public static final int md_amber_400 = 2131100092;
    public static final int md_amber_500 = 2131100094;
    public static final int md_amber_600 = 2131100095;
    public static final int md_amber_700 = 2131100096;
    public static final int md_amber_800 = 2131100097;
    public static final int md_amber_900 = 2131100098;
    public static final int md_amber_A100 = 2131100099;
    public static final int md_amber_A200 = 2131100100;
    public static final int md_amber_A400 = 2131100101;
    public static final int md_amber_A700 = 2131100102;
    /**
     * Blue fills 2131100104 to 2131100117, and blue_grey follows at 2131100118.
     */
    public static final int md_blue_50 = 2131100108;
    public static final int md_blue_100 = 2131100104;
    public static final int md_blue_200 = 2131100105;
    public static final int md_blue_300 = 2131100106;
    public static final int md_blue_400 = 2131100107;
    public static final int md_blue_500 = 2131100109;
    public static final int md_blue_600 = 2131100110;
    public static final int md_blue_700 = 2131100111;
    public static final int md_blue_800 = 2131100112;
    public static final int md_blue_900 = 2131100113;
    public static final int md_blue_A100 = 2131100114;
    public static final int md_blue_A200 = 2131100115;
    public static final int md_blue_A400 = 2131100116;
    public static final int md_blue_A700 = 2131100117;
    /**
     * Brown has only the ten numbered shades, 2131100128 to 2131100137, with no A entries. Cyan
     * starts at 2131100140.
     */
    public static final int md_brown_50 = 2131100132;
    public static final int md_brown_100 = 2131100128;
    public static final int md_brown_200 = 2131100129;
    public static final int md_brown_300 = 2131100130;
    public static final int md_brown_400 = 2131100131;
    public static final int md_brown_500 = 2131100133;
    public static final int md_brown_600 = 2131100134;
    public static final int md_brown_700 = 2131100135;
    public static final int md_brown_800 = 2131100136;
    public static final int md_brown_900 = 2131100137;
    /**
     * Blue grey has ten shades from 2131100118 to 2131100127. Its 50 shade is 2131100122, between
     * 400 and 500.
     */
    public static final int md_blue_grey_50 = 2131100122;
    public static final int md_blue_grey_100 = 2131100118;
    public static final int md_blue_grey_200 = 2131100119;
    public static final int md_blue_grey_300 = 2131100120;
    public static final int md_blue_grey_400 = 2131100121;
    public static final int md_blue_grey_500 = 2131100123;
    public static final int md_blue_grey_600 = 2131100124;
    public static final int md_blue_grey_700 = 2131100125;
    public static final int md_blue_grey_800 = 2131100126;
    public static final int md_blue_grey_900 = 2131100127;
    /**
     * Grey has ten shades from 2131100199 to 2131100208. These are separate ids from the
     * material_grey fields above, which sit near 0x7f0601a5.
     */
    public static final int md_grey_50 = 2131100203;
    public static final int md_grey_100 = 2131100199;
    public static final int md_grey_200 = 2131100200;
    public static final int md_grey_300 = 2131100201;
    public static final int md_grey_400 = 2131100202;
    public static final int md_grey_500 = 2131100204;
    public static final int md_grey_600 = 2131100205;
    public static final int md_grey_700 = 2131100206;
    public static final int md_grey_800 = 2131100207;
    public static final int md_grey_900 = 2131100208;
    /**
     * Deep purple fills 2131100168 to 2131100181, with its 50 shade at 2131100172.
     */
    public static final int md_deep_purple_50 = 2131100172;
    public static final int md_deep_purple_100 = 2131100168;
    public static final int md_deep_purple_200 = 2131100169;
    public static final int md_deep_purple_300 = 2131100170;
    public static final int md_deep_purple_400 = 2131100171;
    public static final int md_deep_purple_500 = 2131100173;
    public static final int md_deep_purple_600 = 2131100174;
    public static final int md_deep_purple_700 = 2131100175;
    public static final int md_deep_purple_800 = 2131100176;
    public static final int md_deep_purple_900 = 2131100177;
    public static final int md_deep_purple_A100 = 2131100178;
    public static final int md_deep_purple_A200 = 2131100179;
    public static final int md_deep_purple_A400 = 2131100180;
    public static final int md_deep_purple_A700 = 2131100181;
    /**
     * Cyan fills 2131100140 to 2131100153, and deep_orange continues at 2131100154.
     */
    public static final int md_cyan_50 = 2131100144;
    public static final int md_cyan_100 = 2131100140;
    public static final int md_cyan_200 = 2131100141;
    public static final int md_cyan_300 = 2131100142;
    public static final int md_cyan_400 = 2131100143;
    public static final int md_cyan_500 = 2131100145;
    public static final int md_cyan_600 = 2131100146;
    public static final int md_cyan_700 = 2131100147;
    public static final int md_cyan_800 = 2131100148;
    public static final int md_cyan_900 = 2131100149;
    public static final int md_cyan_A100 = 2131100150;
    public static final int md_cyan_A200 = 2131100151;
    public static final int md_cyan_A400 = 2131100152;
    public static final int md_cyan_A700 = 2131100153;
    /**
     * Teal fills 2131100323 to 2131100336, and md_white_1000 takes the next id.
     */
    public static final int md_teal_50 = 2131100327;
    public static final int md_teal_100 = 2131100323;
    public static final int md_teal_200 = 2131100324;
    public static final int md_teal_300 = 2131100325;
    public static final int md_teal_400 = 2131100326;
    public static final int md_teal_500 = 2131100328;
    public static final int md_teal_600 = 2131100329;
    public static final int md_teal_700 = 2131100330;
    public static final int md_teal_800 = 2131100331;
    public static final int md_teal_900 = 2131100332;
    public static final int md_teal_A100 = 2131100333;
    public static final int md_teal_A200 = 2131100334;
    public static final int md_teal_A400 = 2131100335;
    public static final int md_teal_A700 = 2131100336;
    /**
     * Light blue fills 2131100223 to 2131100236, with its 50 shade at 2131100227.
     */
    public static final int md_light_blue_50 = 2131100227;
    public static final int md_light_blue_100 = 2131100223;
    public static final int md_light_blue_200 = 2131100224;
    public static final int md_light_blue_300 = 2131100225;
    public static final int md_light_blue_400 = 2131100226;
    public static final int md_light_blue_500 = 2131100228;
    public static final int md_light_blue_600 = 2131100229;
    public static final int md_light_blue_700 = 2131100230;
    public static final int md_light_blue_800 = 2131100231;
    public static final int md_light_blue_900 = 2131100232;
    public static final int md_light_blue_A100 = 2131100233;
    public static final int md_light_blue_A200 = 2131100234;
    public static final int md_light_blue_A400 = 2131100235;
    public static final int md_light_blue_A700 = 2131100236;
    /**
     * Light green fills 2131100237 to 2131100250, with its 50 shade at 2131100241.
     */
    public static final int md_light_green_50 = 2131100241;
    public static final int md_light_green_100 = 2131100237;
    public static final int md_light_green_200 = 2131100238;
    public static final int md_light_green_300 = 2131100239;
    public static final int md_light_green_400 = 2131100240;
    public static final int md_light_green_500 = 2131100242;
    public static final int md_light_green_600 = 2131100243;
    public static final int md_light_green_700 = 2131100244;
    public static final int md_light_green_800 = 2131100245;
    public static final int md_light_green_900 = 2131100246;
    public static final int md_light_green_A100 = 2131100247;
    public static final int md_light_green_A200 = 2131100248;
    public static final int md_light_green_A400 = 2131100249;
    public static final int md_light_green_A700 = 2131100250;
    /**
     * Purple fills 2131100295 to 2131100308, between pink and red.
     */
    public static final int md_purple_50 = 2131100299;
    public static final int md_purple_100 = 2131100295;
    public static final int md_purple_200 = 2131100296;
    public static final int md_purple_300 = 2131100297;
    public static final int md_purple_400 = 2131100298;
    public static final int md_purple_500 = 2131100300;
    public static final int md_purple_600 = 2131100301;
    public static final int md_purple_700 = 2131100302;
    public static final int md_purple_800 = 2131100303;
    public static final int md_purple_900 = 2131100304;
    public static final int md_purple_A100 = 2131100305;
    public static final int md_purple_A200 = 2131100306;
    public static final int md_purple_A400 = 2131100307;
    public static final int md_purple_A700 = 2131100308;
    /**
     * white is 2131100337, or 0x7f0602b1, between teal and yellow. black is 2131100103, or
     * 0x7f0601c7, between amber and blue. Each is one id, placed by its hue name.
     */
    public static final int md_white_1000 = 2131100337;
    public static final int md_black_1000 = 2131100103;

    static {
        // Runs once, when the class is initialized, after the field initializers above. It gives
        // each of the eleven blank finals its one required value. Adding a blank final without
        // assigning it here, or assigning one twice, is a compile error.
        material_drawer_background = 0x7f06018c;
        material_drawer_divider = 0x7f060197;
        material_drawer_header_selection_text = 0x7f060198;
        material_drawer_hint_text = 0x7f060199;
        // These values fill the gaps left by the inline drawer fields. primary_dark at 0x19c and
        // primary_icon at 0x19d sit between primary at 0x19b and primary_light at 0x19e.
        material_drawer_primary_dark = 0x7f06019c;
        material_drawer_primary_icon = 0x7f06019d;
        material_drawer_primary_text = 0x7f06019f;
        material_drawer_secondary_text = 0x7f0601a0;
        material_drawer_selected = 0x7f0601a1;
        material_drawer_selected_text = 0x7f0601a2;
        // Not part of the drawer run. This sets the bare primary field to 0x7f060319.
        primary = 0x7f060319;
    }
}
