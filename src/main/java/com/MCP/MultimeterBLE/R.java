package com.MCP.MultimeterBLE;

public final class R {
    public static final class attr {
        public static final int coordinatorLayoutStyle = 0x7f010000;
        public static final int font = 0x7f010001;
        public static final int fontProviderAuthority = 0x7f010002;
        public static final int fontProviderCerts = 0x7f010003;
        public static final int fontProviderFetchStrategy = 0x7f010004;
        public static final int fontProviderFetchTimeout = 0x7f010005;
        public static final int fontProviderPackage = 0x7f010006;
        public static final int fontProviderQuery = 0x7f010007;
        public static final int fontStyle = 0x7f010008;
        public static final int fontWeight = 0x7f010009;
        public static final int keylines = 0x7f01000a;
        public static final int layout_anchor = 0x7f01000b;
        public static final int layout_anchorGravity = 0x7f01000c;
        public static final int layout_behavior = 0x7f01000d;
        public static final int layout_dodgeInsetEdges = 0x7f01000e;
        public static final int layout_insetEdge = 0x7f01000f;
        public static final int layout_keyline = 0x7f010010;
        public static final int statusBarBackground = 0x7f010011;
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs = 0x7f020000;
    }
    public static final class color {
        public static final int about_copyright = 0x7f030000;
        public static final int about_info = 0x7f030001;
        public static final int about_link = 0x7f030002;
        public static final int about_transparent = 0x7f030003;
        public static final int about_version = 0x7f030004;
        public static final int background_transparent = 0x7f030005;
        public static final int blue = 0x7f030006;
        public static final int notification_action_color_filter = 0x7f030007;
        public static final int notification_icon_bg_color = 0x7f030008;
        public static final int notification_material_background_media_default_color = 0x7f030009;
        public static final int primary_text_default_material_dark = 0x7f03000a;
        public static final int ripple_material_light = 0x7f03000b;
        public static final int secondary_text_default_material_dark = 0x7f03000c;
        public static final int secondary_text_default_material_light = 0x7f03000d;
        public static final int violet = 0x7f03000e;
        public static final int white = 0x7f03000f;
    }
    public static final class dimen {
        public static final int compat_button_inset_horizontal_material = 0x7f040000;
        public static final int compat_button_inset_vertical_material = 0x7f040001;
        public static final int compat_button_padding_horizontal_material = 0x7f040002;
        public static final int compat_button_padding_vertical_material = 0x7f040003;
        public static final int compat_control_corner_material = 0x7f040004;
        public static final int notification_action_icon_size = 0x7f040005;
        public static final int notification_action_text_size = 0x7f040006;
        public static final int notification_big_circle_margin = 0x7f040007;
        public static final int notification_content_margin_start = 0x7f040008;
        public static final int notification_large_icon_height = 0x7f040009;
        public static final int notification_large_icon_width = 0x7f04000a;
        public static final int notification_main_column_padding_top = 0x7f04000b;
        public static final int notification_media_narrow_margin = 0x7f04000c;
        public static final int notification_right_icon_size = 0x7f04000d;
        public static final int notification_right_side_padding_top = 0x7f04000e;
        public static final int notification_small_icon_background_padding = 0x7f04000f;
        public static final int notification_small_icon_size_as_large = 0x7f040010;
        public static final int notification_subtext_size = 0x7f040011;
        public static final int notification_top_pad = 0x7f040012;
        public static final int notification_top_pad_large_text = 0x7f040013;
    }
    public static final class drawable {
        public static final int about_dot = 0x7f050000;
        public static final int about_logo_elit = 0x7f050001;
        public static final int about_logo_ezt = 0x7f050002;
        public static final int about_logo_mcp = 0x7f050003;
        public static final int about_logo_neutral = 0x7f050004;
        public static final int about_logo_ntl = 0x7f050005;
        public static final int about_logo_owon = 0x7f050006;
        public static final int about_logo_promax = 0x7f050007;
        public static final int about_logo_retlux = 0x7f050008;
        public static final int about_logo_sainsmart = 0x7f050009;
        public static final int about_new = 0x7f05000a;
        public static final int about_upgrade = 0x7f05000b;
        public static final int app_icon_ble4_0 = 0x7f05000c;
        public static final int app_icon_elit = 0x7f05000d;
        public static final int app_icon_ezt = 0x7f05000e;
        public static final int app_icon_mcp = 0x7f05000f;
        public static final int app_icon_minipa = 0x7f050010;
        public static final int app_icon_ntl = 0x7f050011;
        public static final int app_icon_owon = 0x7f050012;
        public static final int app_icon_promax = 0x7f050013;
        public static final int app_icon_retlux = 0x7f050014;
        public static final int app_icon_sainsmart = 0x7f050015;
        public static final int bg_about = 0x7f050016;
        public static final int bg_chart = 0x7f050017;
        public static final int bg_chartlist_select = 0x7f050018;
        public static final int bg_fullscreen_channel = 0x7f050019;
        public static final int bg_multi_channel = 0x7f05001a;
        public static final int bg_single_channel = 0x7f05001b;
        public static final int guage = 0x7f05001c;
        public static final int ic_bt_cellphone = 0x7f05001d;
        public static final int ic_bt_headphones_a2dp = 0x7f05001e;
        public static final int ic_bt_headset_hfp = 0x7f05001f;
        public static final int ic_bt_imaging = 0x7f050020;
        public static final int ic_bt_keyboard_hid = 0x7f050021;
        public static final int ic_bt_laptop = 0x7f050022;
        public static final int ic_bt_misc_hid = 0x7f050023;
        public static final int ic_bt_pointing_hid = 0x7f050024;
        public static final int ic_btn_offline = 0x7f050025;
        public static final int ic_config = 0x7f050026;
        public static final int ic_connected = 0x7f050027;
        public static final int ic_disconnected = 0x7f050028;
        public static final int ic_graphics = 0x7f050029;
        public static final int ic_launcher = 0x7f05002a;
        public static final int ic_storage_phone = 0x7f05002b;
        public static final int ic_storage_sdcard = 0x7f05002c;
        public static final int ic_tts_disabled = 0x7f05002d;
        public static final int ic_tts_off = 0x7f05002e;
        public static final int ic_tts_on = 0x7f05002f;
        public static final int menu_chart = 0x7f050030;
        public static final int menu_exit = 0x7f050031;
        public static final int menu_multi = 0x7f050032;
        public static final int menu_next = 0x7f050033;
        public static final int menu_previous = 0x7f050034;
        public static final int menu_single = 0x7f050035;
        public static final int menu_turn = 0x7f050036;
        public static final int negative = 0x7f050037;
        public static final int notification_action_background = 0x7f050038;
        public static final int notification_bg = 0x7f050039;
        public static final int notification_bg_low = 0x7f05003a;
        public static final int notification_bg_low_normal = 0x7f05003b;
        public static final int notification_bg_low_pressed = 0x7f05003c;
        public static final int notification_bg_normal = 0x7f05003d;
        public static final int notification_bg_normal_pressed = 0x7f05003e;
        public static final int notification_icon_background = 0x7f05003f;
        public static final int notification_template_icon_bg = 0x7f050040;
        public static final int notification_template_icon_low_bg = 0x7f050041;
        public static final int notification_tile_bg = 0x7f050042;
        public static final int notify_panel_notification_icon_bg = 0x7f050043;
        public static final int panel = 0x7f050044;
        public static final int single_btn = 0x7f050045;
        public static final int single_btn_enlarge = 0x7f050046;
        public static final int single_btn_pressed = 0x7f050047;
        public static final int single_btn_shrink = 0x7f050048;
        public static final int single_btn_view = 0x7f050049;
        public static final int single_circle_cut = 0x7f05004a;
        public static final int tabwidget_divider = 0x7f05004b;
        public static final int tabwidget_divider1 = 0x7f05004c;
        public static final int updateimg = 0x7f05004d;
        public static final int x_btn_selector = 0x7f05004e;
        public static final int x_roundbtn_def = 0x7f05004f;
        public static final int x_textview_selector = 0x7f050050;
    }
    public static final class id {
        public static final int AboutInfoCopyRight_Cn = 0x7f060000;
        public static final int AboutInfoCopyRight_En = 0x7f060001;
        public static final int EmailText = 0x7f060002;
        public static final int HardWareVersionText = 0x7f060003;
        public static final int LinearLayout1 = 0x7f060004;
        public static final int Range = 0x7f060005;
        public static final int Real = 0x7f060006;
        public static final int TelephoneText = 0x7f060007;
        public static final int VersionText = 0x7f060008;
        public static final int WebSiteText = 0x7f060009;
        public static final int WeiboText = 0x7f06000a;
        public static final int about = 0x7f06000b;
        public static final int about_icon = 0x7f06000c;
        public static final int about_update = 0x7f06000d;
        public static final int action0 = 0x7f06000e;
        public static final int action_container = 0x7f06000f;
        public static final int action_divider = 0x7f060010;
        public static final int action_forgot_password = 0x7f060011;
        public static final int action_image = 0x7f060012;
        public static final int action_text = 0x7f060013;
        public static final int actions = 0x7f060014;
        public static final int all = 0x7f060015;
        public static final int async = 0x7f060016;
        public static final int battary = 0x7f060017;
        public static final int blocking = 0x7f060018;
        public static final int bluetooth_device_picker_fragment = 0x7f060019;
        public static final int bottom = 0x7f06001a;
        public static final int btnsGp = 0x7f06001b;
        public static final int button = 0x7f06001c;
        public static final int cancel_action = 0x7f06001d;
        public static final int center = 0x7f06001e;
        public static final int center_horizontal = 0x7f06001f;
        public static final int center_vertical = 0x7f060020;
        public static final int channel_left = 0x7f060021;
        public static final int channel_right = 0x7f060022;
        public static final int chart = 0x7f060023;
        public static final int chart_menu_exit = 0x7f060024;
        public static final int chart_page = 0x7f060025;
        public static final int checkPogress = 0x7f060026;
        public static final int chronometer = 0x7f060027;
        public static final int clear_data = 0x7f060028;
        public static final int clip_horizontal = 0x7f060029;
        public static final int clip_vertical = 0x7f06002a;
        public static final int connect_device = 0x7f06002b;
        public static final int connection_state = 0x7f06002c;
        public static final int content = 0x7f06002d;
        public static final int copyright_layout = 0x7f06002e;
        public static final int data = 0x7f06002f;
        public static final int data_value = 0x7f060030;
        public static final int datalist = 0x7f060031;
        public static final int devInfotv = 0x7f060032;
        public static final int device_address = 0x7f060033;
        public static final int device_name = 0x7f060034;
        public static final int disconnect = 0x7f060035;
        public static final int email = 0x7f060036;
        public static final int email_layout = 0x7f060037;
        public static final int end = 0x7f060038;
        public static final int end_padder = 0x7f060039;
        public static final int enlarge = 0x7f06003a;
        public static final int exit = 0x7f06003b;
        public static final int file_chooser_fragment = 0x7f06003c;
        public static final int filename = 0x7f06003d;
        public static final int filenameTv = 0x7f06003e;
        public static final int fill = 0x7f06003f;
        public static final int fill_horizontal = 0x7f060040;
        public static final int fill_vertical = 0x7f060041;
        public static final int forecastTimeTv = 0x7f060042;
        public static final int forever = 0x7f060043;
        public static final int func = 0x7f060044;
        public static final int function = 0x7f060045;
        public static final int gatt_services_list = 0x7f060046;
        public static final int holdbtn = 0x7f060047;
        public static final int hz = 0x7f060048;
        public static final int icon = 0x7f060049;
        public static final int icon_group = 0x7f06004a;
        public static final int index = 0x7f06004b;
        public static final int info = 0x7f06004c;
        public static final int italic = 0x7f06004d;
        public static final int left = 0x7f06004e;
        public static final int line1 = 0x7f06004f;
        public static final int line3 = 0x7f060050;
        public static final int login = 0x7f060051;
        public static final int login_form = 0x7f060052;
        public static final int login_status = 0x7f060053;
        public static final int login_status_message = 0x7f060054;
        public static final int max_min = 0x7f060055;
        public static final int media_actions = 0x7f060056;
        public static final int menu_exit = 0x7f060057;
        public static final int menu_refresh = 0x7f060058;
        public static final int menu_scan = 0x7f060059;
        public static final int menu_stop = 0x7f06005a;
        public static final int mode = 0x7f06005b;
        public static final int mode_show = 0x7f06005c;
        public static final int multi_page = 0x7f06005d;
        public static final int multimeter_activity = 0x7f06005e;
        public static final int multimeter_chart_activity = 0x7f06005f;
        public static final int multimeter_full_screen_activity = 0x7f060060;
        public static final int multimeter_setting_fragment = 0x7f060061;
        public static final int multimeter_single_channel_activity = 0x7f060062;
        public static final int next_dev = 0x7f060063;
        public static final int nextdev = 0x7f060064;
        public static final int none = 0x7f060065;
        public static final int normal = 0x7f060066;
        public static final int notification_background = 0x7f060067;
        public static final int notification_main_column = 0x7f060068;
        public static final int notification_main_column_container = 0x7f060069;
        public static final int open_file = 0x7f06006a;
        public static final int open_record_read = 0x7f06006b;
        public static final int open_record_setting = 0x7f06006c;
        public static final int password = 0x7f06006d;
        public static final int predev = 0x7f06006e;
        public static final int progressBarInnerReadPage = 0x7f06006f;
        public static final int qqText = 0x7f060070;
        public static final int qq_layout = 0x7f060071;
        public static final int readDeviceInfo = 0x7f060072;
        public static final int readDeviceInfoTv = 0x7f060073;
        public static final int readProgress = 0x7f060074;
        public static final int recordDisplayData = 0x7f060075;
        public static final int recordSetting = 0x7f060076;
        public static final int recordSettingHint = 0x7f060077;
        public static final int recordreadstart = 0x7f060078;
        public static final int recordsettingStart = 0x7f060079;
        public static final int right = 0x7f06007a;
        public static final int right_icon = 0x7f06007b;
        public static final int right_side = 0x7f06007c;
        public static final int save_data = 0x7f06007d;
        public static final int scale = 0x7f06007e;
        public static final int scanning_progress = 0x7f06007f;
        public static final int scrollView1 = 0x7f060080;
        public static final int select = 0x7f060081;
        public static final int select_show = 0x7f060082;
        public static final int settingInterval = 0x7f060083;
        public static final int settingRecLen = 0x7f060084;
        public static final int settings = 0x7f060085;
        public static final int share_file = 0x7f060086;
        public static final int shrink = 0x7f060087;
        public static final int sign_in_button = 0x7f060088;
        public static final int sina_layout = 0x7f060089;
        public static final int single_chart_page = 0x7f06008a;
        public static final int single_exit = 0x7f06008b;
        public static final int single_multi_page = 0x7f06008c;
        public static final int single_page = 0x7f06008d;
        public static final int start = 0x7f06008e;
        public static final int status_bar_latest_event_content = 0x7f06008f;
        public static final int tabs_container = 0x7f060090;
        public static final int tag_transition_group = 0x7f060091;
        public static final int telphone_layout = 0x7f060092;
        public static final int text = 0x7f060093;
        public static final int text2 = 0x7f060094;
        public static final int time = 0x7f060095;
        public static final int title = 0x7f060096;
        public static final int title_bar = 0x7f060097;
        public static final int title_edit = 0x7f060098;
        public static final int top = 0x7f060099;
        public static final int tts = 0x7f06009a;
        public static final int unit = 0x7f06009b;
        public static final int value = 0x7f06009c;
        public static final int version_layout = 0x7f06009d;
        public static final int website_layout = 0x7f06009e;
    }
    public static final class integer {
        public static final int cancel_button_image_alpha = 0x7f070000;
        public static final int status_bar_notification_info_maxnum = 0x7f070001;
    }
    public static final class layout {
        public static final int about_activity = 0x7f080000;
        public static final int actionbar_indeterminate_progress = 0x7f080001;
        public static final int activity_log_info = 0x7f080002;
        public static final int activity_login_log = 0x7f080003;
        public static final int bluetooth_device_picker = 0x7f080004;
        public static final int channel = 0x7f080005;
        public static final int chart_data_list = 0x7f080006;
        public static final int chart_list_row_item = 0x7f080007;
        public static final int gatt_services_characteristics = 0x7f080008;
        public static final int listitem_device = 0x7f080009;
        public static final int multimeter_activity = 0x7f08000a;
        public static final int multimeter_chart_activity = 0x7f08000b;
        public static final int multimeter_file_chooser_activity = 0x7f08000c;
        public static final int multimeter_full_screen_activity = 0x7f08000d;
        public static final int multimeter_setting_activity = 0x7f08000e;
        public static final int multimeter_single_channel_activity = 0x7f08000f;
        public static final int notification_action = 0x7f080010;
        public static final int notification_action_tombstone = 0x7f080011;
        public static final int notification_media_action = 0x7f080012;
        public static final int notification_media_cancel_action = 0x7f080013;
        public static final int notification_template_big_media = 0x7f080014;
        public static final int notification_template_big_media_custom = 0x7f080015;
        public static final int notification_template_big_media_narrow = 0x7f080016;
        public static final int notification_template_big_media_narrow_custom = 0x7f080017;
        public static final int notification_template_custom_big = 0x7f080018;
        public static final int notification_template_icon_group = 0x7f080019;
        public static final int notification_template_lines_media = 0x7f08001a;
        public static final int notification_template_media = 0x7f08001b;
        public static final int notification_template_media_custom = 0x7f08001c;
        public static final int notification_template_part_chronometer = 0x7f08001d;
        public static final int notification_template_part_time = 0x7f08001e;
        public static final int preference_bluetooth = 0x7f08001f;
        public static final int preference_empty_list = 0x7f080020;
        public static final int preference_progress_category = 0x7f080021;
        public static final int record_read = 0x7f080022;
        public static final int record_setting = 0x7f080023;
        public static final int title_edit = 0x7f080024;
        public static final int update_check = 0x7f080025;
        public static final int update_progress = 0x7f080026;
    }
    public static final class menu {
        public static final int chart_menu = 0x7f090000;
        public static final int chart_popup_menu = 0x7f090001;
        public static final int flash_record_menu = 0x7f090002;
        public static final int log_login = 0x7f090003;
        public static final int main = 0x7f090004;
        public static final int option_menu = 0x7f090005;
    }
    public static final class string {
        public static final int about = 0x7f0a0000;
        public static final int about_AboutInfoCopyRight_Cn = 0x7f0a0001;
        public static final int about_AboutInfoCopyRight_En = 0x7f0a0002;
        public static final int about_email = 0x7f0a0003;
        public static final int about_hardwareversion = 0x7f0a0004;
        public static final int about_qqgroup = 0x7f0a0005;
        public static final int about_telephone = 0x7f0a0006;
        public static final int about_unsupport = 0x7f0a0007;
        public static final int about_update = 0x7f0a0008;
        public static final int about_update_now = 0x7f0a0009;
        public static final int about_version = 0x7f0a000a;
        public static final int about_website = 0x7f0a000b;
        public static final int about_weibo = 0x7f0a000c;
        public static final int action_forgot_password = 0x7f0a000d;
        public static final int action_sign_in_register = 0x7f0a000e;
        public static final int action_sign_in_short = 0x7f0a000f;
        public static final int app_name = 0x7f0a0010;
        public static final int backremind = 0x7f0a0011;
        public static final int ble_not_supported = 0x7f0a0012;
        public static final int bluetooth_no_devices_found = 0x7f0a0013;
        public static final int bluetooth_preference_connected_devices = 0x7f0a0014;
        public static final int bluetooth_preference_found_devices = 0x7f0a0015;
        public static final int bluetooth_preference_scan_title = 0x7f0a0016;
        public static final int channel_1_title = 0x7f0a0017;
        public static final int channel_2_title = 0x7f0a0018;
        public static final int channel_3_title = 0x7f0a0019;
        public static final int connected = 0x7f0a001a;
        public static final int device_picker = 0x7f0a001b;
        public static final int devname_other_edit = 0x7f0a001c;
        public static final int devname_vender_edit = 0x7f0a001d;
        public static final int dialog_btn_back = 0x7f0a001e;
        public static final int dialog_btn_keep_record = 0x7f0a001f;
        public static final int dialog_btn_stop_record = 0x7f0a0020;
        public static final int dialog_cancel = 0x7f0a0021;
        public static final int dialog_message_confirm_disconnect = 0x7f0a0022;
        public static final int dialog_message_confirm_enable = 0x7f0a0023;
        public static final int dialog_message_disconn_Bt = 0x7f0a0024;
        public static final int dialog_message_enabling_bluetooth = 0x7f0a0025;
        public static final int dialog_message_exit = 0x7f0a0026;
        public static final int dialog_msg_is_go_on_record = 0x7f0a0027;
        public static final int dialog_no = 0x7f0a0028;
        public static final int dialog_ok = 0x7f0a0029;
        public static final int dialog_yes = 0x7f0a002a;
        public static final int disconnected = 0x7f0a002b;
        public static final int error_bluetooth_not_supported = 0x7f0a002c;
        public static final int error_field_required = 0x7f0a002d;
        public static final int error_incorrect_password = 0x7f0a002e;
        public static final int error_invalid_email = 0x7f0a002f;
        public static final int error_invalid_password = 0x7f0a0030;
        public static final int file_chooser_noAvailableExternal = 0x7f0a0031;
        public static final int file_chooser_noFiles = 0x7f0a0032;
        public static final int file_chooser_title = 0x7f0a0033;
        public static final int hint_no_input = 0x7f0a0034;
        public static final int label_data = 0x7f0a0035;
        public static final int label_device_address = 0x7f0a0036;
        public static final int label_state = 0x7f0a0037;
        public static final int lable_list_title_func = 0x7f0a0038;
        public static final int lable_list_title_id = 0x7f0a0039;
        public static final int lable_list_title_time = 0x7f0a003a;
        public static final int lable_list_title_unit = 0x7f0a003b;
        public static final int lable_list_title_value = 0x7f0a003c;
        public static final int lable_toast_save_at = 0x7f0a003d;
        public static final int login_progress_signing_in = 0x7f0a003e;
        public static final int menu_connect = 0x7f0a003f;
        public static final int menu_disconnect = 0x7f0a0040;
        public static final int menu_record_read = 0x7f0a0041;
        public static final int menu_record_setting = 0x7f0a0042;
        public static final int menu_scan = 0x7f0a0043;
        public static final int menu_stop = 0x7f0a0044;
        public static final int no_data = 0x7f0a0045;
        public static final int no_device = 0x7f0a0046;
        public static final int option_lowVerNotSupport = 0x7f0a0047;
        public static final int option_menu_about = 0x7f0a0048;
        public static final int option_menu_clear_data = 0x7f0a0049;
        public static final int option_menu_delete = 0x7f0a004a;
        public static final int option_menu_exit = 0x7f0a004b;
        public static final int option_menu_open_file = 0x7f0a004c;
        public static final int option_menu_rename = 0x7f0a004d;
        public static final int option_menu_save_data = 0x7f0a004e;
        public static final int option_menu_setting = 0x7f0a004f;
        public static final int option_menu_share_file = 0x7f0a0050;
        public static final int option_menu_swtich_to_chartview = 0x7f0a0051;
        public static final int option_menu_update = 0x7f0a0052;
        public static final int permission_failed_bluetooth_connect = 0x7f0a0053;
        public static final int permission_failed_open_file = 0x7f0a0054;
        public static final int permission_failed_open_file_manually = 0x7f0a0055;
        public static final int permission_failed_save_date = 0x7f0a0056;
        public static final int permission_failed_save_date_manually = 0x7f0a0057;
        public static final int progress_scanning = 0x7f0a0058;
        public static final int prompt_email = 0x7f0a0059;
        public static final int prompt_password = 0x7f0a005a;
        public static final int record_read_deviceinfo = 0x7f0a005b;
        public static final int record_read_displaybtn = 0x7f0a005c;
        public static final int record_read_file_lost = 0x7f0a005d;
        public static final int record_read_illegal_char = 0x7f0a005e;
        public static final int record_read_progressdialog_abort = 0x7f0a005f;
        public static final int record_read_progressdialog_msg = 0x7f0a0060;
        public static final int record_read_readbtn = 0x7f0a0061;
        public static final int record_read_saveas = 0x7f0a0062;
        public static final int record_setting_hint = 0x7f0a0063;
        public static final int record_setting_hint_canot_zero = 0x7f0a0064;
        public static final int record_setting_hint_connect_closed = 0x7f0a0065;
        public static final int record_setting_hint_cost_sec = 0x7f0a0066;
        public static final int record_setting_interval = 0x7f0a0067;
        public static final int record_setting_interval_unit = 0x7f0a0068;
        public static final int record_setting_rec_cell = 0x7f0a0069;
        public static final int record_setting_reclen_limit = 0x7f0a006a;
        public static final int record_setting_start = 0x7f0a006b;
        public static final int record_setting_toast_start = 0x7f0a006c;
        public static final int remind = 0x7f0a006d;
        public static final int setting_decimal_symbol = 0x7f0a006e;
        public static final int setting_decimal_symbol_comma_text = 0x7f0a006f;
        public static final int setting_decimal_symbol_dialog_title = 0x7f0a0070;
        public static final int setting_decimal_symbol_point_text = 0x7f0a0071;
        public static final int setting_fill = 0x7f0a0072;
        public static final int setting_hilimit = 0x7f0a0073;
        public static final int setting_lowlimit = 0x7f0a0074;
        public static final int setting_recordnumber = 0x7f0a0075;
        public static final int setting_recordon = 0x7f0a0076;
        public static final int setting_samplingdefault = 0x7f0a0077;
        public static final int setting_samplinginterval = 0x7f0a0078;
        public static final int setting_title = 0x7f0a0079;
        public static final int setting_unit_symbol = 0x7f0a007a;
        public static final int setting_unit_symbol_abbr_text = 0x7f0a007b;
        public static final int setting_unit_symbol_dialog_title = 0x7f0a007c;
        public static final int setting_unit_symbol_standard_text = 0x7f0a007d;
        public static final int status_bar_notification_info_overflow = 0x7f0a007e;
        public static final int title_activity_log = 0x7f0a007f;
        public static final int title_activity_log_info = 0x7f0a0080;
        public static final int title_activity_multimeter_fullscreen = 0x7f0a0081;
        public static final int title_devices = 0x7f0a0082;
        public static final int titleditremind = 0x7f0a0083;
        public static final int toast_already_connected = 0x7f0a0084;
        public static final int toast_confirm_delete = 0x7f0a0085;
        public static final int toast_connect_fail = 0x7f0a0086;
        public static final int toast_connect_success = 0x7f0a0087;
        public static final int toast_connecting = 0x7f0a0088;
        public static final int toast_connection_lost = 0x7f0a0089;
        public static final int toast_init_TTS_fail = 0x7f0a008a;
        public static final int toast_unauthorize_device = 0x7f0a008b;
        public static final int toast_unauthorize_series = 0x7f0a008c;
        public static final int tts_dot = 0x7f0a008d;
        public static final int tts_func_AC = 0x7f0a008e;
        public static final int tts_func_Continuity = 0x7f0a008f;
        public static final int tts_func_DC = 0x7f0a0090;
        public static final int tts_func_Diode = 0x7f0a0091;
        public static final int tts_func_hFE = 0x7f0a0092;
        public static final int tts_sign_negative = 0x7f0a0093;
        public static final int tts_sign_positive = 0x7f0a0094;
        public static final int tts_unit_Hz = 0x7f0a0095;
        public static final int tts_unit_ampere = 0x7f0a0096;
        public static final int tts_unit_billion = 0x7f0a0097;
        public static final int tts_unit_centigrade = 0x7f0a0098;
        public static final int tts_unit_fahrenheit = 0x7f0a0099;
        public static final int tts_unit_farad = 0x7f0a009a;
        public static final int tts_unit_kilo = 0x7f0a009b;
        public static final int tts_unit_micro = 0x7f0a009c;
        public static final int tts_unit_milli = 0x7f0a009d;
        public static final int tts_unit_million = 0x7f0a009e;
        public static final int tts_unit_nano = 0x7f0a009f;
        public static final int tts_unit_ohm = 0x7f0a00a0;
        public static final int tts_unit_percent = 0x7f0a00a1;
        public static final int tts_unit_pico = 0x7f0a00a2;
        public static final int tts_unit_volt = 0x7f0a00a3;
        public static final int unit_Hz = 0x7f0a00a4;
        public static final int unit_ampere = 0x7f0a00a5;
        public static final int unit_centigrade = 0x7f0a00a6;
        public static final int unit_centigrade_abbr = 0x7f0a00a7;
        public static final int unit_fahrenheit = 0x7f0a00a8;
        public static final int unit_fahrenheit_abbr = 0x7f0a00a9;
        public static final int unit_farad = 0x7f0a00aa;
        public static final int unit_hFE = 0x7f0a00ab;
        public static final int unit_kilo = 0x7f0a00ac;
        public static final int unit_micro = 0x7f0a00ad;
        public static final int unit_milli = 0x7f0a00ae;
        public static final int unit_million = 0x7f0a00af;
        public static final int unit_nano = 0x7f0a00b0;
        public static final int unit_ohm = 0x7f0a00b1;
        public static final int unit_ohm_abbr = 0x7f0a00b2;
        public static final int unit_percent = 0x7f0a00b3;
        public static final int unit_pico = 0x7f0a00b4;
        public static final int unit_volt = 0x7f0a00b5;
        public static final int unknown_characteristic = 0x7f0a00b6;
        public static final int unknown_device = 0x7f0a00b7;
        public static final int unknown_service = 0x7f0a00b8;
        public static final int update_btn_cancle = 0x7f0a00b9;
        public static final int update_btn_download = 0x7f0a00ba;
        public static final int update_msg_getInfoFail = 0x7f0a00bb;
        public static final int update_msg_versionNewest = 0x7f0a00bc;
        public static final int update_msg_version_Old = 0x7f0a00bd;
        public static final int update_title_checkDlg = 0x7f0a00be;
        public static final int update_title_finish = 0x7f0a00bf;
        public static final int update_title_updateDlg = 0x7f0a00c0;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0b0000;
        /**  Application theme. 
        */
        public static final int AppTheme = 0x7f0b0001;
        /**  Custom dialog theme. 
        */
        public static final int DialogTheme = 0x7f0b0002;
        public static final int LoginFormContainer = 0x7f0b0003;
        public static final int TextAppearance_Compat_Notification = 0x7f0b0004;
        public static final int TextAppearance_Compat_Notification_Info = 0x7f0b0005;
        public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0b0006;
        public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0b0007;
        public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0b0008;
        public static final int TextAppearance_Compat_Notification_Media = 0x7f0b0009;
        public static final int TextAppearance_Compat_Notification_Time = 0x7f0b000a;
        public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0b000b;
        public static final int TextAppearance_Compat_Notification_Title = 0x7f0b000c;
        public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0b000d;
        public static final int Widget_Compat_NotificationActionContainer = 0x7f0b000e;
        public static final int Widget_Compat_NotificationActionText = 0x7f0b000f;
        public static final int Widget_Support_CoordinatorLayout = 0x7f0b0010;
    }
    public static final class styleable {
        /**  Attrs for CoordinatorLayout
         */
        public static final int[] CoordinatorLayout = {
            0x7f01000a, 0x7f010011
        };
        /**  Attrs for children of CoordinatorLayout
         */
        public static final int[] CoordinatorLayout_Layout = {
            0x010100b3, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#layout_gravity}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.


          @attr name android:layout_gravity
        */
        public static final int CoordinatorLayout_Layout_android_layout_gravity = 0;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#layout_anchor}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.


          @attr name com.brinodex.MultimeterBLE:layout_anchor
        */
        public static final int CoordinatorLayout_Layout_layout_anchor = 1;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#layout_anchorGravity}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.


          @attr name com.brinodex.MultimeterBLE:layout_anchorGravity
        */
        public static final int CoordinatorLayout_Layout_layout_anchorGravity = 2;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#layout_behavior}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.


          @attr name com.brinodex.MultimeterBLE:layout_behavior
        */
        public static final int CoordinatorLayout_Layout_layout_behavior = 3;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#layout_dodgeInsetEdges}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.


          @attr name com.brinodex.MultimeterBLE:layout_dodgeInsetEdges
        */
        public static final int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#layout_insetEdge}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.


          @attr name com.brinodex.MultimeterBLE:layout_insetEdge
        */
        public static final int CoordinatorLayout_Layout_layout_insetEdge = 5;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#layout_keyline}
          attribute's value can be found in the {@link #CoordinatorLayout_Layout} array.


          @attr name com.brinodex.MultimeterBLE:layout_keyline
        */
        public static final int CoordinatorLayout_Layout_layout_keyline = 6;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#keylines}
          attribute's value can be found in the {@link #CoordinatorLayout} array.


          @attr name com.brinodex.MultimeterBLE:keylines
        */
        public static final int CoordinatorLayout_keylines = 0;
        /**
 <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#statusBarBackground}
          attribute's value can be found in the {@link #CoordinatorLayout} array.


          @attr name com.brinodex.MultimeterBLE:statusBarBackground
        */
        public static final int CoordinatorLayout_statusBarBackground = 1;
        /**  Attrs for FontFamily
*/
        public static final int[] FontFamily = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007
        };
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontProviderAuthority}
          attribute's value can be found in the {@link #FontFamily} array.


          @attr name com.brinodex.MultimeterBLE:fontProviderAuthority
        */
        public static final int FontFamily_fontProviderAuthority = 0;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontProviderCerts}
          attribute's value can be found in the {@link #FontFamily} array.


          @attr name com.brinodex.MultimeterBLE:fontProviderCerts
        */
        public static final int FontFamily_fontProviderCerts = 1;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontProviderFetchStrategy}
          attribute's value can be found in the {@link #FontFamily} array.


          @attr name com.brinodex.MultimeterBLE:fontProviderFetchStrategy
        */
        public static final int FontFamily_fontProviderFetchStrategy = 2;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontProviderFetchTimeout}
          attribute's value can be found in the {@link #FontFamily} array.


          @attr name com.brinodex.MultimeterBLE:fontProviderFetchTimeout
        */
        public static final int FontFamily_fontProviderFetchTimeout = 3;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontProviderPackage}
          attribute's value can be found in the {@link #FontFamily} array.


          @attr name com.brinodex.MultimeterBLE:fontProviderPackage
        */
        public static final int FontFamily_fontProviderPackage = 4;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontProviderQuery}
          attribute's value can be found in the {@link #FontFamily} array.


          @attr name com.brinodex.MultimeterBLE:fontProviderQuery
        */
        public static final int FontFamily_fontProviderQuery = 5;
        /**  Attrs for FontFamilyFont
        */
        public static final int[] FontFamilyFont = {
            0x01010532, 0x01010533, 0x0101053f, 0x7f010001,
            0x7f010008, 0x7f010009
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#font}
          attribute's value can be found in the {@link #FontFamilyFont} array.


          @attr name android:font
        */
        public static final int FontFamilyFont_android_font = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#fontWeight}
          attribute's value can be found in the {@link #FontFamilyFont} array.


          @attr name android:fontWeight
        */
        public static final int FontFamilyFont_android_fontWeight = 1;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#fontStyle}
          attribute's value can be found in the {@link #FontFamilyFont} array.


          @attr name android:fontStyle
        */
        public static final int FontFamilyFont_android_fontStyle = 2;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#font}
          attribute's value can be found in the {@link #FontFamilyFont} array.


          @attr name com.brinodex.MultimeterBLE:font
        */
        public static final int FontFamilyFont_font = 3;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontStyle}
          attribute's value can be found in the {@link #FontFamilyFont} array.


          @attr name com.brinodex.MultimeterBLE:fontStyle
        */
        public static final int FontFamilyFont_fontStyle = 4;
        /**
          <p>This symbol is the offset where the {@link com.brinodex.MultimeterBLE.R.attr#fontWeight}
          attribute's value can be found in the {@link #FontFamilyFont} array.


          @attr name com.brinodex.MultimeterBLE:fontWeight
        */
        public static final int FontFamilyFont_fontWeight = 5;
    };
    public static final class xml {
        public static final int device_picker = 0x7f0d0000;
        public static final int file_chooser = 0x7f0d0001;
        public static final int multimeter_setting = 0x7f0d0002;
        public static final int provider_paths = 0x7f0d0003;
    }
}
