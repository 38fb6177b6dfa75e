package com.telvodex.domino;

public final class R {

	public static final class array {

		public static final int array_create = 0x7f070000;

		public static final int array_max_point = 0x7f070002;

		public static final int array_num_player = 0x7f070003;

		public static final int array_suite = 0x7f070001;

		public static final int tile_size = 0x7f070004;

		public static final int tile_size_values = 0x7f070005;

	}

	public static final class attr {

	}

	public static final class drawable {

		public static final int alert_dialog_icon = 0x7f020000;

		public static final int banner = 0x7f020001;

		public static final int banner_simple = 0x7f020002;

		public static final int telvodex = 0x7f020003;

		public static final int bone_table_mask = 0x7f020004;

		public static final int bones_banner = 0x7f020005;

		public static final int bones_banner_simple = 0x7f020006;

		public static final int button_bones_0 = 0x7f020007;

		public static final int button_bones_1 = 0x7f020008;

		public static final int button_bones_2 = 0x7f020009;

		public static final int button_bones_3 = 0x7f02000a;

		public static final int button_bones_4 = 0x7f02000b;

		public static final int button_bones_5 = 0x7f02000c;

		public static final int button_bones_6 = 0x7f02000d;

		public static final int button_chat = 0x7f02000e;

		public static final int button_chat_focused = 0x7f02000f;

		public static final int button_chat_normal = 0x7f020010;

		public static final int button_chat_pressed = 0x7f020011;

		public static final int button_chat_text = 0x7f020012;

		public static final int button_chat_text_focused = 0x7f020013;

		public static final int button_chat_text_normal = 0x7f020014;

		public static final int button_chat_text_pressed = 0x7f020015;

		public static final int button_create = 0x7f020016;

		public static final int button_create_focused = 0x7f020017;

		public static final int button_create_normal = 0x7f020018;

		public static final int button_create_pressed = 0x7f020019;

		public static final int button_cuban_0 = 0x7f02001a;

		public static final int button_cuban_1 = 0x7f02001b;

		public static final int button_cuban_2 = 0x7f02001c;

		public static final int button_cuban_3 = 0x7f02001d;

		public static final int button_cuban_4 = 0x7f02001e;

		public static final int button_cuban_5 = 0x7f02001f;

		public static final int button_cuban_6 = 0x7f020020;

		public static final int button_draw = 0x7f020021;

		public static final int button_draw_disabled = 0x7f020022;

		public static final int button_draw_focused = 0x7f020023;

		public static final int button_draw_normal = 0x7f020024;

		public static final int button_draw_pressed = 0x7f020025;

		public static final int button_email_us = 0x7f020026;

		public static final int button_howto = 0x7f020027;

		public static final int button_howto_focused = 0x7f020028;

		public static final int button_howto_normal = 0x7f020029;

		public static final int button_howto_pressed = 0x7f02002a;

		public static final int button_join = 0x7f02002b;

		public static final int button_join_focused = 0x7f02002c;

		public static final int button_join_normal = 0x7f02002d;

		public static final int button_join_pressed = 0x7f02002e;

		public static final int button_main_join = 0x7f02002f;

		public static final int button_main_join_focused = 0x7f020030;

		public static final int button_main_join_normal = 0x7f020031;

		public static final int button_main_join_pressed = 0x7f020032;

		public static final int button_move_left = 0x7f020033;

		public static final int button_move_left_focused = 0x7f020034;

		public static final int button_move_left_normal = 0x7f020035;

		public static final int button_move_left_pressed = 0x7f020036;

		public static final int button_move_right = 0x7f020037;

		public static final int button_move_right_focused = 0x7f020038;

		public static final int button_move_right_normal = 0x7f020039;

		public static final int button_move_right_pressed = 0x7f02003a;

		public static final int button_move_rotate = 0x7f02003b;

		public static final int button_move_rotate_focused = 0x7f02003c;

		public static final int button_move_rotate_normal = 0x7f02003d;

		public static final int button_move_rotate_pressed = 0x7f02003e;

		public static final int button_organize = 0x7f02003f;

		public static final int button_organize_normal = 0x7f020040;

		public static final int button_organize_pressed = 0x7f020041;

		public static final int button_pass_turn = 0x7f020042;

		public static final int button_pass_turn_focused = 0x7f020043;

		public static final int button_pass_turn_normal = 0x7f020044;

		public static final int button_pass_turn_pressed = 0x7f020045;

		public static final int button_rate_it = 0x7f020046;

		public static final int button_resign = 0x7f020047;

		public static final int button_resign_disabled = 0x7f020048;

		public static final int button_resign_focused = 0x7f020049;

		public static final int button_resign_normal = 0x7f02004a;

		public static final int button_resign_pressed = 0x7f02004b;

		public static final int button_rules = 0x7f02004c;

		public static final int button_rules_focused = 0x7f02004d;

		public static final int button_rules_normal = 0x7f02004e;

		public static final int button_rules_pressed = 0x7f02004f;

		public static final int button_settings = 0x7f020050;

		public static final int button_settings_focused = 0x7f020051;

		public static final int button_settings_normal = 0x7f020052;

		public static final int button_settings_pressed = 0x7f020053;

		public static final int chat_patch1 = 0x7f020054;

		public static final int chat_patch2 = 0x7f020055;

		public static final int chat_patch3 = 0x7f020056;

		public static final int chat_patch4 = 0x7f020057;

		public static final int create_table = 0x7f020058;

		public static final int cubandominoes = 0x7f020059;

		public static final int dash = 0x7f02005a;

		public static final int howbones2 = 0x7f02005b;

		public static final int howbones3 = 0x7f02005c;

		public static final int howcuban1 = 0x7f02005d;

		public static final int howcuban2 = 0x7f02005e;

		public static final int howcuban3 = 0x7f02005f;

		public static final int ic_chat = 0x7f020060;

		public static final int ic_menu_duel = 0x7f020061;

		public static final int ic_menu_preferences = 0x7f020062;

		public static final int ic_menu_quit = 0x7f020063;

		public static final int ic_menu_refresh = 0x7f020064;

		public static final int ic_menu_score = 0x7f020065;

		public static final int ic_menu_search = 0x7f020066;

		public static final int ic_menu_user = 0x7f020067;

		public static final int icon = 0x7f020068;

		public static final int left_arrow = 0x7f020069;

		public static final int password = 0x7f02006a;

		public static final int patch1 = 0x7f02006b;

		public static final int patch2 = 0x7f02006c;

		public static final int patch3 = 0x7f02006d;

		public static final int patch4 = 0x7f02006e;

		public static final int right_arrow = 0x7f02006f;

		public static final int sc_telvodex = 0x7f020070;

		public static final int sc_chat = 0x7f020071;

		public static final int sc_lobby = 0x7f020072;

		public static final int sc_login = 0x7f020073;

		public static final int sc_loser = 0x7f020074;

		public static final int sc_main = 0x7f020075;

		public static final int sc_splash = 0x7f020076;

		public static final int sc_winner = 0x7f020077;

		public static final int seal1 = 0x7f020078;

		public static final int seal2 = 0x7f020079;

		public static final int seal3 = 0x7f02007a;

		public static final int side = 0x7f02007b;

		public static final int side_gray = 0x7f02007c;

		public static final int square = 0x7f02007d;

		public static final int stat = 0x7f02007e;

		public static final int tab_gameover = 0x7f02007f;

		public static final int tab_theirturn = 0x7f020080;

		public static final int tab_yourturn = 0x7f020081;

		public static final int table_dot = 0x7f020082;

		public static final int table_ficha = 0x7f020083;

		public static final int table_mask = 0x7f020084;

		public static final int table_side_left = 0x7f020085;

		public static final int table_side_left_alt = 0x7f020086;

		public static final int table_side_right = 0x7f020087;

		public static final int table_side_right_alt = 0x7f020088;

		public static final int table_side_top = 0x7f020089;

		public static final int table_side_top_alt = 0x7f02008a;

		public static final int table_tile_dot_l = 0x7f02008b;

		public static final int table_tile_dot_left_l = 0x7f02008c;

		public static final int table_tile_dot_left_m = 0x7f02008d;

		public static final int table_tile_dot_left_s = 0x7f02008e;

		public static final int table_tile_dot_left_xl = 0x7f02008f;

		public static final int table_tile_dot_m = 0x7f020090;

		public static final int table_tile_dot_right_l = 0x7f020091;

		public static final int table_tile_dot_right_m = 0x7f020092;

		public static final int table_tile_dot_right_s = 0x7f020093;

		public static final int table_tile_dot_right_xl = 0x7f020094;

		public static final int table_tile_dot_s = 0x7f020095;

		public static final int table_tile_dot_top_l = 0x7f020096;

		public static final int table_tile_dot_top_m = 0x7f020097;

		public static final int table_tile_dot_top_s = 0x7f020098;

		public static final int table_tile_dot_top_xl = 0x7f020099;

		public static final int table_tile_dot_xl = 0x7f02009a;

		public static final int table_tile_ghost_horizontal_l = 0x7f02009b;

		public static final int table_tile_ghost_horizontal_m = 0x7f02009c;

		public static final int table_tile_ghost_horizontal_s = 0x7f02009d;

		public static final int table_tile_ghost_horizontal_xl = 0x7f02009e;

		public static final int table_tile_ghost_vertical_l = 0x7f02009f;

		public static final int table_tile_ghost_vertical_m = 0x7f0200a0;

		public static final int table_tile_ghost_vertical_s = 0x7f0200a1;

		public static final int table_tile_ghost_vertical_xl = 0x7f0200a2;

		public static final int table_tile_horizontal_l = 0x7f0200a3;

		public static final int table_tile_horizontal_m = 0x7f0200a4;

		public static final int table_tile_horizontal_s = 0x7f0200a5;

		public static final int table_tile_horizontal_xl = 0x7f0200a6;

		public static final int table_tile_vertical_l = 0x7f0200a7;

		public static final int table_tile_vertical_m = 0x7f0200a8;

		public static final int table_tile_vertical_s = 0x7f0200a9;

		public static final int table_tile_vertical_xl = 0x7f0200aa;

		public static final int username = 0x7f0200ab;

	}

	public static final class id {

		public static final int ScrollView01 = 0x7f0a004c;

		public static final int TableLayout01 = 0x7f0a004d;

		public static final int View01 = 0x7f0a002c;

		public static final int adView = 0x7f0a0011;

		public static final int btnPanel = 0x7f0a003a;

		public static final int buttonGameOverClose = 0x7f0a0026;

		public static final int button_bone = 0x7f0a0037;

		public static final int button_chat = 0x7f0a0005;

		public static final int button_chat_text = 0x7f0a0006;

		public static final int button_create = 0x7f0a000e;

		public static final int button_cuban = 0x7f0a0036;

		public static final int button_draw = 0x7f0a000c;

		public static final int button_email_us = 0x7f0a0035;

		public static final int button_howto = 0x7f0a000f;

		public static final int button_instruction = 0x7f0a0010;

		public static final int button_join = 0x7f0a003d;

		public static final int button_organize = 0x7f0a0009;

		public static final int button_organize_left = 0x7f0a003e;

		public static final int button_organize_right = 0x7f0a0040;

		public static final int button_organize_rotate = 0x7f0a003f;

		public static final int button_pass_turn = 0x7f0a0041;

		public static final int button_player2 = 0x7f0a0022;

		public static final int button_player3 = 0x7f0a0020;

		public static final int button_player4 = 0x7f0a0021;

		public static final int button_rate_it = 0x7f0a0034;

		public static final int button_resign = 0x7f0a0007;

		public static final int button_send = 0x7f0a0019;

		public static final int button_settings = 0x7f0a0008;

		public static final int cb_quit = 0x7f0a0000;

		public static final int chat_text = 0x7f0a0018;

		public static final int chat_view = 0x7f0a0016;

		public static final int control = 0x7f0a0017;

		public static final int coupleCheck = 0x7f0a001f;

		public static final int createButton = 0x7f0a0023;

		public static final int dialog_join = 0x7f0a0027;

		public static final int domv = 0x7f0a0001;

		public static final int duel_id = 0x7f0a0052;

		public static final int imgSplash = 0x7f0a004e;

		public static final int img_chat = 0x7f0a0048;

		public static final int join_row = 0x7f0a0030;

		public static final int labelBottomPlayer = 0x7f0a002f;

		public static final int labelLeftPlayer = 0x7f0a002a;

		public static final int labelReason = 0x7f0a0025;

		public static final int labelRightPlayer = 0x7f0a002d;

		public static final int labelTop = 0x7f0a0024;

		public static final int labelTopPlayer = 0x7f0a0028;

		public static final int loginButton = 0x7f0a003b;

		public static final int mainLayout = 0x7f0a000d;

		public static final int maxPointSpinner = 0x7f0a001d;

		public static final int numPlayerSpinner = 0x7f0a001e;

		public static final int organize_export = 0x7f0a000b;

		public static final int organize_import = 0x7f0a000a;

		public static final int pass_export = 0x7f0a0003;

		public static final int pass_import = 0x7f0a0002;

		public static final int passwordEditText = 0x7f0a0039;

		public static final int preference_id = 0x7f0a0055;

		public static final int progressBar = 0x7f0a0004;

		public static final int quit_id = 0x7f0a0054;

		public static final int refresh_id = 0x7f0a0050;

		public static final int registerButton = 0x7f0a003c;

		public static final int row1 = 0x7f0a0043;

		public static final int row_count = 0x7f0a0047;

		public static final int row_join_button = 0x7f0a0033;

		public static final int row_join_count = 0x7f0a0031;

		public static final int row_side = 0x7f0a0044;

		public static final int row_text = 0x7f0a0032;

		public static final int row_text1 = 0x7f0a0049;

		public static final int row_text2 = 0x7f0a004a;

		public static final int row_text3 = 0x7f0a004b;

		public static final int row_text4 = 0x7f0a0045;

		public static final int row_text5 = 0x7f0a0046;

		public static final int score_id = 0x7f0a0051;

		public static final int scroll_control = 0x7f0a001a;

		public static final int searchButton = 0x7f0a0015;

		public static final int searchText = 0x7f0a0014;

		public static final int seatButton2 = 0x7f0a002e;

		public static final int seatButton3 = 0x7f0a0029;

		public static final int seatButton4 = 0x7f0a002b;

		public static final int suiteSpinner = 0x7f0a001c;

		public static final int switch_id = 0x7f0a0053;

		public static final int tableChat = 0x7f0a001b;

		public static final int tableGames = 0x7f0a0012;

		public static final int tableJoin = 0x7f0a0042;

		public static final int tableSearch = 0x7f0a0013;

		public static final int textSplash = 0x7f0a004f;

		public static final int usernameEditText = 0x7f0a0038;

	}

	public static final class layout {

		public static final int alert_invite = 0x7f030000;

		public static final int board = 0x7f030001;

		public static final int bone_board = 0x7f030002;

		public static final int bone_howto = 0x7f030003;

		public static final int bone_rule = 0x7f030004;

		public static final int bones_main = 0x7f030005;

		public static final int bones_search = 0x7f030006;

		public static final int chat = 0x7f030007;

		public static final int create = 0x7f030008;

		public static final int create_rule = 0x7f030009;

		public static final int cuban_create = 0x7f03000a;

		public static final int cuban_search = 0x7f03000b;

		public static final int gameover = 0x7f03000c;

		public static final int howto = 0x7f03000d;

		public static final int join = 0x7f03000e;

		public static final int join_row = 0x7f03000f;

		public static final int lobby = 0x7f030010;

		public static final int login = 0x7f030011;

		public static final int main = 0x7f030012;

		public static final int organize = 0x7f030013;

		public static final int pass_turn = 0x7f030014;

		public static final int prejoin = 0x7f030015;

		public static final int quit = 0x7f030016;

		public static final int row1 = 0x7f030017;

		public static final int row2 = 0x7f030018;

		public static final int row3 = 0x7f030019;

		public static final int row4 = 0x7f03001a;

		public static final int row_header1 = 0x7f03001b;

		public static final int row_header2 = 0x7f03001c;

		public static final int row_header3 = 0x7f03001d;

		public static final int rule = 0x7f03001e;

		public static final int score = 0x7f03001f;

		public static final int splash = 0x7f030020;

	}

	public static final class menu {

		public static final int board_menu = 0x7f090000;

		public static final int bone_menu = 0x7f090001;

		public static final int lobby_menu = 0x7f090002;

		public static final int main_menu = 0x7f090003;

	}

	public static final class raw {

		public static final int ring = 0x7f050000;

	}

	public static final class string {

		public static final int activity_chat = 0x7f060007;

		public static final int activity_instruction = 0x7f060003;

		public static final int activity_join = 0x7f060005;

		public static final int activity_login = 0x7f060006;

		public static final int activity_new = 0x7f060004;

		public static final int activity_score = 0x7f060002;

		public static final int app_name = 0x7f060000;

		public static final int bone_join = 0x7f060009;

		public static final int bone_new = 0x7f060008;

		public static final int bone_rules = 0x7f06002a;

		public static final int button_cancel = 0x7f06001e;

		public static final int button_close = 0x7f060021;

		public static final int button_continue = 0x7f060020;

		public static final int button_create = 0x7f06001d;

		public static final int button_join = 0x7f060026;

		public static final int button_seat = 0x7f06001f;

		public static final int button_send = 0x7f060022;

		public static final int comment_hint = 0x7f06001c;

		public static final int create_rules = 0x7f06002b;

		public static final int label_couple = 0x7f060017;

		public static final int label_idgame = 0x7f06001a;

		public static final int label_max_point = 0x7f060015;

		public static final int label_num_player = 0x7f060016;

		public static final int label_opengames = 0x7f06001b;

		public static final int label_password = 0x7f060014;

		public static final int label_password_opt = 0x7f060013;

		public static final int label_suite = 0x7f060012;

		public static final int label_username = 0x7f060018;

		public static final int label_userpass = 0x7f060019;

		public static final int menu_duel = 0x7f06000c;

		public static final int menu_exit = 0x7f06000f;

		public static final int menu_preference = 0x7f06000d;

		public static final int menu_quit = 0x7f06000b;

		public static final int menu_refresh = 0x7f060010;

		public static final int menu_score = 0x7f06000e;

		public static final int menu_switch = 0x7f060011;

		public static final int pref_color = 0x7f060024;

		public static final int pref_size = 0x7f060025;

		public static final int pref_vibrate = 0x7f060023;

		public static final int quit_msg = 0x7f06002c;

		public static final int rules = 0x7f060029;

		public static final int service_label = 0x7f060028;

		public static final int service_started = 0x7f060027;

		public static final int signature = 0x7f06000a;

		public static final int version = 0x7f060001;

	}

	public static final class style {

		public static final int CodeFont = 0x7f080001;

		public static final int RecentFont = 0x7f080002;

		public static final int ScoreFont = 0x7f080000;

	}

	public static final class xml {

		public static final int preferences = 0x7f040000;

	}

}
