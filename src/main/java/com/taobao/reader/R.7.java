package com.taobao.reader;

public final class R {

	public static final class dimen {
		public static int user_guide_bookshelf_top = 0x7f0800ae;
		public static int user_guide_bookshelf_left = 0x7f0800af;
		public static int user_guide_bookshelf_right = 0x7f0800b0;
		public static int user_guide_rankset_left = 0x7f0800b1;
		public static int user_guide_rankset_top = 0x7f0800b2;
		public static int user_guide_rankset_height = 0x7f0800b3;
		public static int user_guide_main_left = 0x7f0800b4;
		public static int user_guide_main_top = 0x7f0800b5;
		
		public static int user_guide_mall_main_top = 0x7f0800ad;
		
		public static int usermsg_replymsg_margin_left1 = 0x7f0800c2;
		public static int usermsg_replymsg_margin_left = 0x7f0800c3;
		public static int usermsg_replymsg_margin_top = 0x7f0800c4;
		public static int usermsg_replymsg_margin_right = 0x7f0800c5;
		public static int user_vip_tab_cursor_height = 0x7f0800c7;
		public static int user_assignment_tip_right = 0x7f0800c6;
		public static int mook_selection_grid_horizontal_spacing = 0x7f0800c8;
		public static int mook_selection_grid_horizontal_padding = 0x7f0800c9;
		public static int mook_home_page_padding = 0x7f0800ca;
		public static int profile_stick_chart_stick_width = 0x7f0800b8;
		public static int profile_stick_chart_max_span = 0x7f0800b7;
		public static int profile_stick_chart_y_title_width = 0x7f0800bc;

		public static int profile_line_chart_node_radius = 0x7f0800bd;
		public static int profile_line_chart_line_width = 0x7f0800be;
		
		public static int profile_chart_bg_band_height = 0x7f0800b6;
		
		public static int profile_line_chart_x_title_right_extra_width = 0x7f0800bb;
		public static int profile_line_chart_y_title_width = 0x7f0800ba;
		public static int profile_line_chart_start_node_x_offset = 0x7f0800bf;
		public static int profile_line_chart_start_node_y_offset = 0x7f0800c0;
		
		
		public static int usermsg_viewpager_margin = 0x7f0800c1;
		public static int profile_chart_title_height = 0x7f0800b9;

		public static int title_indicator_height = 0x7f0800ac;
		public static int textsize_48 = 0x7f0800ab;
		public static int category_line_width = 0x7f08009c;
		public static int textsize_42 = 0x7f0800aa;
		public static int textsize_40 = 0x7f0800a9;
		public static int textsize_36 = 0x7f0800a8;
		public static int textsize_34 = 0x7f0800a7;
		public static int textsize_32 = 0x7f0800a6;
		public static int textsize_30 = 0x7f0800a5;
		public static int textsize_28 = 0x7f0800a4;
		public static int textsize_26 = 0x7f0800a3;
		public static int textsize_24 = 0x7f0800a2;
		public static int textsize_22 = 0x7f0800a1;
		public static int textsize_20 = 0x7f0800a0;
		public static int textsize_18 = 0x7f08009f;
		public static int textsize_16 = 0x7f08009e;
		public static int textsize_11 = 0x7f08009d;
		public static int fragment_viewpager_margin = 0x7f08009b;
		public static int activity_vertical_margin = 0x7f08009a;
		public static int activity_horizontal_margin = 0x7f080099;
		public static int bookshelf_update_flag_margin_top = 0x7f080097;
		public static int bookshelf_update_flag_margin_right = 0x7f080098;
		public static int bookshelf_yunos_content_marging_right = 0x7f08007a;
		public static int bookshelf_yunos_content_marging_left_and_right = 0x7f08007b;
		public static int bookshelf_yunos_content_marging_top_and_bottom = 0x7f08007c;

		public static int bookmall_cover_width = 0x7f080095; // 书城列表封面宽度
		public static int bookmall_cover_height = 0x7f080096; // 书城列表封面高度
		public static int mook_menu_header_max_height = 0x7f080049;

		public static int uc_fu_list_item_icon_marging_right = 0x7f080086;
		public static int uc_fu_list_item_file_size_marging_left = 0x7f080085;
		public static int uc_fu_list_item_file_ext_marging_top = 0x7f080084;
		public static int uc_fu_list_item_margin_top = 0x7f080083;
		public static int uc_fu_list_item_padding_right = 0x7f080082;
		public static int uc_fu_list_item_padding_left = 0x7f080081;

		public static int uc_fu_bottom_line_height = 0x7f080080;
		public static int uc_fu_file_path_padding_right = 0x7f08007e;
		public static int uc_fu_file_path_padding_left = 0x7f08007d;
		public static int uc_fu_path_back_margin_top = 0x7f08007f;
		public static int uc_fu_title_font_size = 0x7f080028;
		public static int uc_fu_list_item_second_txt_size = 0x7f08008e;
		public static int uc_fu_scaing_font_size = 0x7f08008f;
		public static int uc_fu_scaing_result_font_size = 0x7f080090;
		public static int uc_fu_bottom_font_size = 0x7f08008d;
		public static int uc_fu_txt_size = 0x7f08008c;

		public static int uc_fu_scaning_bottom_cansel_txt_height = 0x7f08008b;
		public static int uc_fu_scaning_bottom_third_marging_top = 0x7f08008a;
		public static int uc_fu_scaning_bottom_first_panding_bottom = 0x7f080089;
		public static int uc_fu_scaning_bottom_first_panding_top = 0x7f080088;
		public static int uc_fu_scaning_bottom_first_height = 0x7f080087;

		public static int uc_login_box_marging_left = 0x7f080022;
		public static int uc_login_box_height = 0x7f080023;
		public static int uc_login_login_button_marging_top = 0x7f080020;
		public static int uc_login_login_button_height = 0x7f080021;
		public static int uc_login_pasword_marging_top = 0x7f08001f;
		public static int uc_login_name_marging_top = 0x7f08001e;
		public static int uc_login_label_font_size = 0x7f080026;
		public static int uc_login_button_font_size = 0x7f080027;
		public static int title_height = 0x7f08001d;
		public static int uc_login_register_marging_top = 0x7f080025;
		public static int uc_login_box_txt_marging_left = 0x7f080024;
		public static int title_bar_height = 0x7f080000; // title_bar 高

		public static int mook_menu_list_left_space = 0x7f08004b;
		public static int mook_menu_actionbar_height = 0x7f08004a;
		public static int last_page_main_padding = 0x7f08004c;
		public static int gridview_min_spacing = 0x7f080048;

		public static int reader_setting_lightness_small_button_width = 0x7f08004d;
		public static int page_spacing = 0x7f08004e; // 页间距
		public static int page_margin_right = 0x7f080050;
		public static int page_margin_left = 0x7f08004f;
		public static int page_chaptername_size = 0x7f080054;
		public static int page_pull_mark_hint_size = 0x7f080055;
		public static int page_decoding_hint_size = 0x7f080056;
		public static int pop_operator_btn_font_size = 0x7f080057;
		public static int note_padding_left = 0x7f080059;
		public static int page_setting_moresetting_btn_size = 0x7f08005b;
		public static int page_setting_progress_panel_chapter_size = 0x7f08005c;
		public static int page_setting_progress_panel_percent_size = 0x7f08005d;
		public static int panel_title_size = 0x7f08005e;
		public static int panel_toc_content_size = 0x7f08005f;
		public static int panel_toc_pagenum_size = 0x7f080060;
		public static int panel_marknote_chapter_size = 0x7f080061;
		public static int panel_marknote_content_size = 0x7f080062;
		public static int panel_marknote_des_size = 0x7f080063;
		public static int panel_marknote_pagenum_size = 0x7f080064;

		public static int reader_setting_more_margin_right = 0x7f080071;
		public static int reader_setting_more_padding_bottom = 0x7f080072;
		public static int reader_setting_more_margin_right_space = 0x7f080073;
		public static int reader_setting_more_switchMinWidth = 0x7f080074;
		public static int reader_setting_more_divider_padding_left = 0x7f080075;

		public static int tab_indicator_width = 0x7f080038;
		public static int tab_marsk_height = 0x7f080039;

		public static int title_bar_back_left_padding = 0x7f080037;

		public static int indicator_corner_radius = 0x7f080033;
		public static int indicator_internal_padding = 0x7f080034;
		public static int indicator_right_padding = 0x7f080032;

		public static int header_footer_top_bottom_padding = 0x7f080036;
		public static int header_footer_left_right_padding = 0x7f080035;

		public static int reader_setting_actionbar_margin_bottom_space = 0x7f080076;

		public static int reader_setting_margin_left = 0x7f080077;
		public static int reader_setting_margin_right = 0x7f080078;
		public static int reader_setting_arrow_margin_right = 0x7f080079;

		public static int reader_setting_more_main_text_size = 0x7f08006d;
		public static int reader_setting_more_sub_text_size = 0x7f08006e;
		public static int reader_setting_more_note_text_size = 0x7f08006f;

		public static int reader_setting_more_padding_left = 0x7f080070;

		public static int reader_add_mark_tip_margin_top = 0x7f08006a;
		public static int reader_add_mark_tip_margin_right = 0x7f08006b;
		public static int reader_survey_button_hight = 0x7f08006c;

		public static int checkout_input_view_width = 0x7f08000c;

		public static int checkout_input_view_padding_top = 0x7f08000d;

		public static int checkout_input_view_padding_bottom = 0x7f08000e;

		public static int checkout_input_view_margin_left = 0x7f08000f;

		public static int checkout_input_view_tips_size = 0x7f080011;

		public static int checkcode_input_view_height = 0x7f080018;
		public static int checkcode_input_view_width = 0x7f080017;
		public static int checkcode_refresh_code_width = 0x7f080016;
		public static int checkcode_code_show_margin_left = 0x7f080014;
		public static int checkcode_code_refresh_margin_left = 0x7f080015;

		public static int default_text_size_large = 0x7f080008;
		public static int default_text_size_xlarge = 0x7f080007;
		public static int default_text_size_middle = 0x7f080006;
		public static int default_text_size_middle_small = 0x7f080009;
		public static int default_text_size_middle_small_ex = 0x7f08000b;
		public static int default_text_size_big = 0x7f08000a;

		public static int actionbar_height = 0x7f080029;
		public static int actionbar_item_height = 0x7f08002a;
		public static int actionbar_item_width = 0x7f08002b;
		public static int actionbar_progress_width = 0x7f08002d;
		public static int actionbar_button_item_width = 0x7f08002c;

		public static int actionbar_more_padding = 0x7f08002e;
		public static int actionbar_more_item_height = 0x7f08002f;
		public static int actionbar_more_textsize = 0x7f080030;
		public static int actionbar_more_item_width = 0x7f080031;

		public static int booknote_line_v_offset = 0x7f080058;

		public static int note_padding_right = 0x7f08005a;
		public static int note_des_margin_top = 0x7f080065;
		public static int note_time_margin_top = 0x7f080066;
		public static int read_finish_margin_top = 0x7f080067;
		public static int reader_toc_list_margin_left = 0x7f080068;

		public static int reader_toc_list_margin_right = 0x7f080069;

		public static int reader_time_margin_bottom = 0x7f080046;
		public static int reader_time_text_size = 0x7f080047;
		public static int reader_bottom_bar_margin_left = 0x7f080043;
		public static int reader_bottom_bar_margin_right = 0x7f080044;
		public static int reader_battery_margin_bottom = 0x7f080045;
		public static int reader_battery_height = 0x7f080041;
		public static int reader_battery_width = 0x7f080042;
		public static int font_donwload_progress_height = 0x7f080053;

		public static int page_margin_bottom = 0x7f080052;

		public static int page_margin_top = 0x7f080051;
		public static int reader_panel_top_line_height = 0x7f08003c;
		public static int reader_panel_mid_line_margin_top = 0x7f08003b;
		public static int reader_panel_top_line_margin_bottom = 0x7f08003e;
		public static int reader_panel_mid_line_width = 0x7f08003d;
		public static int reader_panel_operator_txt_size = 0x7f08003f;
		public static int reader_panel_operator_drawable_padding = 0x7f080040;
		public static int reader_setting_txt_for_btn_margin_top = 0x7f08003a;

		public static int login_auto_login_margin_left = 0x7f080004;
		public static int login_auto_text_padding_left = 0x7f080005;
		public static int login_code_width = 0x7f080019;
		public static int login_code_height = 0x7f08001a;

		public static int order_detail_list_margin = 0x7f080001;
		public static int order_bottom_bar_height = 0x7f080002;
		public static int order_detail_subtitle_width = 0x7f080003;

		public static int order_confirm_item_pic_width = 0x7f08001b;
		public static int order_confirm_item_pic_height = 0x7f08001c;
		public static int checkout_code_view_margin_left = 0x7f080010;
		public static int checkout_code_view_padding_top = 0x7f080012;
		public static int checkout_code_view_padding_bottom = 0x7f080013;

		public static int drag_item_padding = 0x7f080093;
		public static int drag_place_height = 0x7f080092;
		public static int titalbar_max_width = 0x7f080094;
		public static int umeng_grid_vertical_space = 0x7f080091;

	}
}
