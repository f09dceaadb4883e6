package com.taobao.reader;

public final class R {

	public static final class string {
		static public int detail_type = 0x7f0a00c9;

		static public int detail_type_example = 0x7f0a00d6;
		static public int detail_type_local = 0x7f0a00d7;
		static public int detail_type_purchased = 0x7f0a00d8;
		static public int detail_type_online = 0x7f0a00d9;
		static public int detail_type_story = 0x7f0a0282;

		static public int detail_share_title = 0x7f0a00da;
		static public int detail_taohua_url = 0x7f0a00dc;
		static public int detail_url = 0x7f0a00db;
		static public int ebook_index_url = 0x7f0a00de;

		static public int info_sync_delete_sample = 0x7f0a00f1;
		static public int img_desc = 0x7f0a0001;
		static public int minute_in_one = 0x7f0a0002;
		/**
		 * xx分钟前
		 */
		static public int minute_ago = 0x7f0a0003;
		/**
		 * xx小时前
		 */
		static public int hour_ago = 0x7f0a0004;
		static public int login = 0x7f0a0020;
		static public int init_msp = 0x7f0a0039;
		static public int start_msp = 0x7f0a003a;
		static public int remote_call_failed = 0x7f0a003b;
		static public int login_no_user = 0x7f0a003c;
		/**
		 * 不支持此类型文件
		 */
		static public int msg_unsupport_file_format = 0x7f0a006e;
		static public int logintitle = 0x7f0a0014;

		static public int notice_logingtip = 0x7f0a0016;
		static public int notice_loadfailed = 0x7f0a0017;
		/**
		 * 缺少SIM卡
		 */
		static public int notice_absence_sim = 0x7f0a0018;
		/**
		 * 未知SIM卡
		 */
		static public int notice_unkown_sim = 0x7f0a0019;
		/**
		 * SIM卡类型提示语
		 */
		static public int sim_type_tip_title = 0x7f0a001a;
		/**
		 * SIM卡类型提示语
		 */
		static public int sim_type_tip = 0x7f0a001b;
		/**
		 * SIM卡类型移动
		 */
		static public int sim_type_chinamobile = 0x7f0a001c;
		/**
		 * SIM卡类型电信
		 */
		static public int sim_type_chinatelecom = 0x7f0a001d;
		/**
		 * SIM卡类型联通
		 */
		static public int sim_type_chinaunicom = 0x7f0a001e;
		/**
		 * 退出
		 */
		static public int exit_tbreader = 0x7f0a00a9;
		static public int first_user = 0x7f0a00b1;
		/**
		 * 菜单退出提示语
		 */
		static public int menu_exit = 0x7f0a0095;
		/**
		 * 菜单帐户提示语
		 */
		static public int menu_account = 0x7f0a0094;
		/**
		 * 我的笔记提示语
		 */
		static public int menu_booknote = 0x7f0a0096;
		/**
		 * 上传图书提示语
		 */
		static public int menu_upload_book = 0x7f0a0097;
		/**
		 * 对话框提示语
		 */
		static public int dialog_title = 0x7f0a0060;
		static public int login_loging = 0x7f0a002e;
		static public int dialog_ok = 0x7f0a0062;
		static public int dialog_cancel = 0x7f0a0061;
		static public int dialog_exit = 0x7f0a0063;
		/**
		 * 正在加载更新您的订单数据提示语
		 */
		static public int dialog_waitting_sync_order = 0x7f0a0064;
		static public int dialog_downloading_title = 0x7f0a0065;
		static public int dialog_downloading_message = 0x7f0a0066;
		static public int dialog_loading_message = 0x7f0a0067;
		static public int notdownload_prompt_large_size = 0x7f0a0068;
		static public int reader_msg_sync_data = 0x7f0a0069;
		static public int reader_msg_goto_page = 0x7f0a006a;
		static public int reader_setting_show_commments = 0x7f0a01f5;
		/**
		 * SDCard不可用
		 */
		static public int sdcard_unmounted = 0x7f0a01fb;
		static public int search_hint = 0x7f0a00b3;
		static public int not_syn_book = 0x7f0a0029;
		static public int login_empty_user_name = 0x7f0a002f;
		static public int networkerr = 0x7f0a000a;
		static public int login_empty_user_pwd = 0x7f0a0011;
		/**
		 * 不允许验证码为空
		 */
		static public int login_empty_vercode = 0x7f0a0012;
		static public int logoff_msg = 0x7f0a02ab;
		static public int register = 0x7f0a0021;
		/**
		 * 密码不符合规则
		 */
		static public int login_passward_not_standard = 0x7f0a0022;
		static public int pwd_not_null = 0x7f0a002c;
		static public int login_waiting_cansel = 0x7f0a002a;
		static public int login_select_user = 0x7f0a0035;
		static public int logoff_body_1 = 0x7f0a0031;
		static public int logoff_body_2 = 0x7f0a0032;
		static public int logoff_title = 0x7f0a0030;
		static public int logoff_footer_logoff = 0x7f0a0033;
		static public int item_detail_tmall_url_short = 0x7f0a0088;
		static public int item_detail_url_short = 0x7f0a0087;

		static public int grid_bulletin = 0x7f0a00bd;
		static public int grid_sync_btn = 0x7f0a00bc;
		static public int list_pull_top_label = 0x7f0a00b9;
		static public int list_pull_release_label = 0x7f0a00ba;
		static public int list_pull_refresh_label = 0x7f0a00bb;
		static public int recycle_bin = 0x7f0a02f5;
		static public int recycle_bin_get_back = 0x7f0a02f7;
		static public int recycle_bin_get_back_success = 0x7f0a02f8;
		static public int downloading = 0x7f0a02e9;

		static public int percent = 0x7f0a01e0;
		static public int pause = 0x7f0a01e1;
		static public int download = 0x7f0a01e2;
		static public int setting_more = 0x7f0a01e3;
		static public int setting_font = 0x7f0a01e4;
		static public int setting_font_selected = 0x7f0a01e5;
		static public int setting_simple_to_complex = 0x7f0a01e6;
		static public int setting_sync = 0x7f0a01e7;
		static public int setting_sync_data = 0x7f0a01e8;
		static public int setting_sync_data_on_device = 0x7f0a01e9;
		static public int setting_page_effect = 0x7f0a01ea;
		static public int setting_system_default = 0x7f0a01eb;
		static public int setting_opertor = 0x7f0a01ec;
		static public int setting_vloume_change_page = 0x7f0a01ed;
		static public int setting_left_click_page_down = 0x7f0a01ee;
		static public int setting_vertical_to_horizontal = 0x7f0a01ef;
		static public int setting_font_add_font = 0x7f0a01f0;
		static public int setting_font_add_font_path = 0x7f0a01f1;
		static public int setting_font_wifi_add_font = 0x7f0a01f2;
		static public int has_download = 0x7f0a02f2;
		static public int local_book_search = 0x7f0a02f3;
		static public int reader_add_mark_drop = 0x7f0a0231;
		static public int reader_add_mark_reverse = 0x7f0a0233;
		static public int reader_remove_mark_drop = 0x7f0a0232;
		static public int reader_remove_mark_reverse = 0x7f0a0234;
		static public int reader_buy_message = 0x7f0a0236;
		static public int reader_survey_message = 0x7f0a0237;
		static public int reader_audio_last = 0x7f0a01ae;
		static public int reader_audio_first = 0x7f0a01af;
		/**
		 * 视频文件无法打开
		 */
		static public int reader_video_error = 0x7f0a01b0;
		/**
		 * 分享
		 */
		static public int share = 0x7f0a01ab;
		/**
		 * 分享，预置分享内容
		 */
		static public int share_default_url = 0x7f0a01ac;
		static public int share_default_title = 0x7f0a01ad;
		static public int our_relative_str = 0x7f0a00f5;

		static public int downloaded_successful = 0x7f0a02ee;
		static public int downloaded_fail = 0x7f0a02ef;
		static public int download_cancelled = 0x7f0a02ed;
		static public int dialog_syn_title = 0x7f0a00be;
		static public int dialog_syn_ok = 0x7f0a00bf;
		static public int dialog_syn_no_show = 0x7f0a00c0;
		static public int dialog_syn_str = 0x7f0a00c1;

		static public int page_last_recommand_title = 0x7f0a025d;

		static public int lw_share_from = 0x7f0a023f;

		static public int reader_delete = 0x7f0a01a8;

		static public int reader_goto = 0x7f0a01a7;
		static public int font_size_min = 0x7f0a022e;
		static public int dialog_yes = 0x7f0a0272;
		static public int dialog_search = 0x7f0a0273;
		/**
		 * 阅读器错误提示
		 */
		static public int reader_error_info_download_key_error = 0x7f0a010d;
		static public int reader_error_info_authorize_error = 0x7f0a010e;
		static public int reader_error_info_download_error = 0x7f0a010c;

		static public int splash_book_info = 0x7f0a034d;
		static public int splash_book_date = 0x7f0a034e;
		static public int splash_book_weekday = 0x7f0a034f;
		static public int splash_year_month = 0x7f0a0350;
		static public int splash_images_no_more = 0x7f0a0351;
		static public int splash_images_save_succes = 0x7f0a0352;

		static public int detail_vip_buy_tip = 0x7f0a0280;
		static public int detail_vip_login_tip = 0x7f0a027f;
		static public int dialog_buy = 0x7f0a0235;
		static public int doing = 0x7f0a026e;
		static public int drm_bind_count_over = 0x7f0a018f;
		static public int font_size_handling = 0x7f0a0230;
		static public int font_size_max = 0x7f0a022f;
		static public int free_book_key = 0x7f0a0073;
		static public int https_cert_expired = 0x7f0a022d;
		static public int https_cert_invild = 0x7f0a022c;
		static public int huoyan_scan = 0x7f0a02f6;
		static public int info_book_notexist = 0x7f0a00e8;
		static public int info_conn_server_error = 0x7f0a007e;
		static public int info_db_error = 0x7f0a00ee;
		static public int info_download_auth_error = 0x7f0a0074;
		static public int info_download_done = 0x7f0a0075;
		static public int info_download_done1 = 0x7f0a0076;
		static public int info_download_done_used_localfile = 0x7f0a0077;
		static public int info_download_done_used_localfile1 = 0x7f0a0078;
		static public int info_download_error = 0x7f0a0070;
		static public int info_download_exception = 0x7f0a00ec;
		static public int info_download_fail = 0x7f0a00eb;
		static public int info_download_getting_key = 0x7f0a0072;
		static public int info_download_host_error = 0x7f0a006f;
		static public int info_download_no_space = 0x7f0a006b;
		static public int info_download_pause = 0x7f0a00ed;
		static public int info_download_start = 0x7f0a00ea;
		static public int info_keyword_notnull = 0x7f0a00e9;
		static public int info_login_reload = 0x7f0a007f;
		static public int info_not_login = 0x7f0a00e6;
		static public int info_page_invalid = 0x7f0a0071;
		static public int info_server_error = 0x7f0a00e7;
		static public int info_sync_delete = 0x7f0a0080;
		static public int info_sync_delete_file = 0x7f0a00ef;
		static public int info_sync_done = 0x7f0a007d;
		static public int info_sync_order_error = 0x7f0a0081;
		static public int info_text_copied = 0x7f0a00e4;
		static public int info_text_uncopied = 0x7f0a00e5;
		static public int isFirstInMall = 0x7f0a026c;
		static public int isHideAppShare = 0x7f0a0269;
		static public int isHideShortCut = 0x7f0a026b;
		static public int isPre = 0x7f0a026d;
		static public int isShowDataUsageDailog = 0x7f0a026a;
		static public int lastpage_back = 0x7f0a0254;
		static public int lastpage_commit_star_title = 0x7f0a0253;
		static public int logoff_footer_cansel = 0x7f0a0034;
		static public int magazine_toc_empty = 0x7f0a018e;
		static public int main_tips = 0x7f0a036d;
		static public int mall_book_detail = 0x7f0a0317;
		static public int mall_book_price = 0x7f0a031d;
		static public int mall_book_price2 = 0x7f0a031e;
		static public int mall_book_price_online = 0x7f0a0320;
		static public int mall_book_price_unit_default_online = 0x7f0a0321;
		static public int mall_book_tags = 0x7f0a0319;
		static public int mall_card_free_get = 0x7f0a032b;
		static public int mall_card_free_pre = 0x7f0a032c;
		static public int mall_category_boy_title = 0x7f0a0344;
		static public int mall_category_girl_title = 0x7f0a0345;
		static public int mall_category_publish_title = 0x7f0a0346;
		static public int mall_chapter_view = 0x7f0a0316;
		static public int mall_chapter_view_count = 0x7f0a0315;
		static public int mall_comment = 0x7f0a031b;
		static public int mall_comment_count = 0x7f0a031a;
		static public int mall_data_error = 0x7f0a010f;
		static public int mall_detail_author = 0x7f0a0335;
		static public int mall_detail_look_chapters = 0x7f0a02a2;
		static public int mall_empty_search_key = 0x7f0a032f;
		static public int mall_error_no_data = 0x7f0a0334;
		static public int mall_free_get = 0x7f0a0328;
		static public int mall_free_got_failed = 0x7f0a030d;
		static public int mall_free_got_has_gotted = 0x7f0a030e;
		static public int mall_free_got_success = 0x7f0a030f;
		static public int mall_free_got_title_tomorry = 0x7f0a032e;
		static public int mall_free_pre = 0x7f0a0329;
		static public int mall_free_today = 0x7f0a030c;
		static public int mall_free_tomorrow = 0x7f0a032a;
		static public int mall_guess_you_like = 0x7f0a0314;
		static public int mall_hot_books = 0x7f0a0312;
		static public int mall_hot_comment = 0x7f0a0322;
		static public int mall_hot_search = 0x7f0a0323;
		static public int mall_need_login_title = 0x7f0a02aa;
		static public int mall_price = 0x7f0a0336;
		static public int mall_promotion_price = 0x7f0a0337;
		static public int mall_promotion_vip = 0x7f0a0338;
		static public int mall_publisher = 0x7f0a031c;
		static public int mall_rank_item_comments = 0x7f0a033c;
		static public int mall_rank_item_date = 0x7f0a0340;
		static public int mall_rank_item_done = 0x7f0a033f;
		static public int mall_rank_item_grade = 0x7f0a0341;
		static public int mall_rank_item_readers = 0x7f0a033b;
		static public int mall_rank_item_serial = 0x7f0a033e;
		static public int mall_rank_item_vip = 0x7f0a033d;
		static public int mall_rank_see_all = 0x7f0a0347;
		static public int mall_rankset_orignal = 0x7f0a033a;
		static public int mall_rankset_publish = 0x7f0a0339;
		static public int mall_recommend_books = 0x7f0a0310;
		static public int mall_search_hint = 0x7f0a032d;
		static public int mall_search_list_online_complete = 0x7f0a0332;
		static public int mall_search_list_online_ing = 0x7f0a0331;
		static public int mall_search_list_online_update = 0x7f0a0333;
		static public int mall_search_result_count = 0x7f0a0330;
		static public int mall_topics = 0x7f0a0313;
		static public int mall_url_detail = 0x7f0a0318;
		static public int mook_add_shelf_hint = 0x7f0a0260;
		static public int mook_already_inshelf_hint = 0x7f0a0261;
		static public int mook_already_liked = 0x7f0a0262;
		static public int mook_category_set_title = 0x7f0a03ca;
		static public int mook_coin_bag_waiting = 0x7f0a0267;
		static public int mook_empty_author = 0x7f0a03c9;
		static public int mook_empty_name = 0x7f0a03c8;
		static public int mook_error_no_data = 0x7f0a0266;
		static public int mook_home_page_footer_mook_read_count = 0x7f0a0349;
		static public int mook_home_page_footer_mook_topic_tag = 0x7f0a034a;
		static public int mook_home_page_footer_more_mook = 0x7f0a0348;
		static public int mook_network_error = 0x7f0a03cb;
		static public int mook_recycle_no_network1 = 0x7f0a0263;
		static public int mook_recycle_no_network3 = 0x7f0a0264;
		static public int mook_selection_title = 0x7f0a03c6;
		static public int mook_server_error = 0x7f0a03cc;
		static public int mook_share_url = 0x7f0a00dd;
		static public int mook_unknown_string = 0x7f0a03c7;
		static public int mook_web_refresh = 0x7f0a0265;
		static public int more = 0x7f0a0311;
		static public int move = 0x7f0a02fa;
		static public int msg_database_update_error = 0x7f0a01f9;
		static public int msg_openbook_user_error = 0x7f0a01fa;
		static public int nobook_for_comments = 0x7f0a01cb;
		static public int our_relative = 0x7f0a00f4;
		static public int page_book_buy = 0x7f0a0177;
		static public int page_book_buy1 = 0x7f0a0178;
		static public int page_book_buy_single = 0x7f0a0179;
		static public int page_book_buy_wanben = 0x7f0a017a;
		static public int page_book_current_position = 0x7f0a0183;
		static public int page_book_download = 0x7f0a02d0;
		static public int page_book_download_cancel = 0x7f0a02d1;
		static public int page_book_error = 0x7f0a0184;
		static public int page_book_read = 0x7f0a02d2;
		static public int page_book_selector = 0x7f0a0185;
		static public int page_book_setting = 0x7f0a017b;
		static public int page_bookshelf = 0x7f0a0187;
		static public int page_buy = 0x7f0a0188;
		static public int page_note_hint = 0x7f0a0186;
		static public int password = 0x7f0a000d;
		static public int password1 = 0x7f0a000e;
		static public int password2 = 0x7f0a000f;
		static public int password_hint = 0x7f0a0111;
		static public int pay_confirm_title_text = 0x7f0a0217;
		static public int pay_shop_nick = 0x7f0a01fd;
		static public int pay_str_account_checkcode_1 = 0x7f0a020f;
		static public int pay_str_account_checkcode_hint = 0x7f0a0210;
		static public int pay_str_account_checkcode_tips = 0x7f0a0211;
		static public int pay_str_ok = 0x7f0a0216;
		static public int pay_str_order_confirm_anony = 0x7f0a0203;
		static public int pay_str_order_confirm_buy_protocol = 0x7f0a021c;
		static public int pay_str_order_confirm_buy_protocol_des = 0x7f0a0201;
		static public int pay_str_order_confirm_buy_protocol_des_clickable = 0x7f0a0202;
		static public int pay_str_order_confirm_buy_protocol_tost = 0x7f0a02d7;
		static public int pay_str_order_confirm_disexpandable_all = 0x7f0a0205;
		static public int pay_str_order_confirm_expandable_all = 0x7f0a0206;
		static public int pay_str_order_confirm_get_order = 0x7f0a0219;
		static public int pay_str_order_confirm_get_order_failed = 0x7f0a0214;
		static public int pay_str_order_confirm_good_item_desc = 0x7f0a0209;
		static public int pay_str_order_confirm_good_item_price = 0x7f0a020a;
		static public int pay_str_order_confirm_has_invalid_data = 0x7f0a0213;
		static public int pay_str_order_confirm_item_current_discount = 0x7f0a0208;
		static public int pay_str_order_confirm_item_total_count = 0x7f0a0207;
		static public int pay_str_order_confirm_list_title = 0x7f0a0218;
		static public int pay_str_order_confirm_pay_order = 0x7f0a021b;
		static public int pay_str_order_confirm_picker_delivery = 0x7f0a020e;
		static public int pay_str_order_confirm_point_desc = 0x7f0a0200;
		static public int pay_str_order_confirm_session_invalid = 0x7f0a0212;
		static public int pay_str_order_confirm_submit_order = 0x7f0a021a;
		static public int pay_str_order_confirm_submit_order_failed = 0x7f0a0215;
		static public int pay_str_order_promotion_act = 0x7f0a020d;
		static public int pay_str_order_promotion_shop = 0x7f0a020c;
		static public int pay_str_search_filter_shop_promotion_null = 0x7f0a020b;
		static public int pay_str_search_price_unit = 0x7f0a0204;
		static public int pay_str_submit_order = 0x7f0a01ff;
		static public int pay_str_total_value = 0x7f0a01fe;
		static public int permission_group_taobao_account = 0x7f0a0226;
		static public int permission_group_taobao_account_desc = 0x7f0a0227;
		static public int permission_update_taobao_account_credentials = 0x7f0a022a;
		static public int permission_update_taobao_account_credentials_desc = 0x7f0a022b;
		static public int permission_use_taobao_account_credentials = 0x7f0a0228;
		static public int permission_use_taobao_account_credentials_desc = 0x7f0a0229;
		static public int pref_about = 0x7f0a021f;
		static public int pref_item1 = 0x7f0a0220;
		static public int pref_item2 = 0x7f0a0222;
		static public int pref_value1 = 0x7f0a0221;
		static public int pref_value2 = 0x7f0a0223;
		static public int pref_version = 0x7f0a0224;
		static public int price_rmb = 0x7f0a031f;
		static public int profile_block_footer_reading_time = 0x7f0a0396;
		static public int profile_block_footer_usage_time = 0x7f0a0399;
		static public int profile_block_header_reading_time_name = 0x7f0a0394;
		static public int profile_block_header_reading_time_unit = 0x7f0a0395;
		static public int profile_block_header_usage_time_name = 0x7f0a0397;
		static public int profile_block_header_usage_time_unit = 0x7f0a0398;
		static public int profile_chart_average = 0x7f0a0392;
		static public int profile_chart_footer_finished_book = 0x7f0a0390;
		static public int profile_chart_footer_read_book = 0x7f0a038e;
		static public int profile_chart_header_finished_book = 0x7f0a038f;
		static public int profile_chart_header_read_book = 0x7f0a038d;
		static public int profile_chart_label_finished_book = 0x7f0a0393;
		static public int profile_chart_mine = 0x7f0a0391;
		static public int profile_data_unreachable = 0x7f0a039c;
		static public int profile_default_rank = 0x7f0a038c;
		static public int profile_default_value = 0x7f0a038b;
		static public int profile_header_finished_book = 0x7f0a0389;
		static public int profile_header_read_book = 0x7f0a0387;
		static public int profile_header_reading_time = 0x7f0a038a;
		static public int profile_header_usage_time = 0x7f0a0388;
		static public int profile_read_book_chart_title = 0x7f0a039a;
		static public int profile_read_book_chart_title_yesterday = 0x7f0a039b;
		static public int pull_pull_label = 0x7f0a023a;
		static public int pull_refresh_label = 0x7f0a023c;
		static public int pull_release_label = 0x7f0a023b;
		static public int pull_to_refresh_end = 0x7f0a023d;
		static public int purchase_error_get_param = 0x7f0a005e;
		static public int purchase_error_json_parser = 0x7f0a005c;
		static public int purchase_error_no_address = 0x7f0a005f;
		static public int purchase_error_pay = 0x7f0a005d;
		static public int purchase_error_unknow = 0x7f0a005b;
		static public int rank_original_weekly = 0x7f0a0355;
		static public int rank_publish_weekly = 0x7f0a0354;
		static public int rd_st_pp_switch_text = 0x7f0a0139;
		static public int read_finish = 0x7f0a01b1;
		static public int read_finish_online = 0x7f0a01b2;
		static public int read_finish_online_des = 0x7f0a01b3;
		static public int read_finish_time = 0x7f0a01b4;
		static public int reader_5_font_file = 0x7f0a0091;
		static public int reader_add_booknote_hint = 0x7f0a01b5;
		static public int reader_back = 0x7f0a0007;
		static public int reader_book_author = 0x7f0a018d;
		static public int reader_book_mark = 0x7f0a0176;
		static public int reader_book_name = 0x7f0a0189;
		static public int reader_book_note = 0x7f0a017c;
		static public int reader_buy_notice = 0x7f0a0182;
		static public int reader_charactor_mode_default = 0x7f0a0151;
		static public int reader_charactor_mode_to_complex = 0x7f0a0153;
		static public int reader_charactor_mode_to_simple = 0x7f0a0152;
		static public int reader_decoding_hint = 0x7f0a01a1;
		static public int reader_default_font_file = 0x7f0a0090;
		static public int reader_font = 0x7f0a017e;
		static public int reader_font_delete_fail = 0x7f0a0192;
		static public int reader_font_delete_not_found = 0x7f0a0193;
		static public int reader_font_error = 0x7f0a0190;
		static public int reader_font_invalid = 0x7f0a0191;
		static public int reader_head_toast_no = 0x7f0a01b8;
		static public int reader_head_toast_vip_invalid = 0x7f0a01b6;
		static public int reader_head_toast_yes = 0x7f0a01b7;
		static public int reader_last_vip_toast = 0x7f0a01bc;
		static public int reader_last_vip_toast2 = 0x7f0a01bd;
		static public int reader_lightness = 0x7f0a017f;
		static public int reader_loading_book = 0x7f0a0194;
		static public int reader_loading_fail = 0x7f0a0197;
		static public int reader_loading_fail_buyed = 0x7f0a0198;
		static public int reader_loading_paging = 0x7f0a0195;
		static public int reader_loading_paging_error = 0x7f0a0196;
		static public int reader_mark_image = 0x7f0a019b;
		static public int reader_mark_no_data = 0x7f0a0199;
		static public int reader_mark_no_data1 = 0x7f0a019a;
		static public int reader_mark_no_date = 0x7f0a02d4;
		static public int reader_mark_page = 0x7f0a019c;
		static public int reader_mark_pull_add = 0x7f0a019d;
		static public int reader_mark_pull_del = 0x7f0a019e;
		static public int reader_no_font = 0x7f0a02d3;
		static public int reader_note_no_data = 0x7f0a019f;
		static public int reader_note_no_data1 = 0x7f0a01a0;
		static public int reader_note_no_date = 0x7f0a02d5;
		static public int reader_page_failed_content = 0x7f0a01a2;
		static public int reader_page_first = 0x7f0a01a4;
		static public int reader_page_last = 0x7f0a01a5;
		static public int reader_preview_page = 0x7f0a00e3;
		static public int reader_progress = 0x7f0a017d;
		static public int reader_progress_ = 0x7f0a0181;
		static public int reader_read_buy_tip1 = 0x7f0a018a;
		static public int reader_read_buy_tip2 = 0x7f0a018b;
		static public int reader_read_buy_tip3 = 0x7f0a018c;
		static public int reader_sdk_too_old = 0x7f0a01a6;
		static public int reader_setting_mark = 0x7f0a01f8;
		static public int reader_setting_note = 0x7f0a01f7;
		static public int reader_setting_show_detail_setting = 0x7f0a01f4;
		static public int reader_setting_show_panel = 0x7f0a01f3;
		static public int reader_setting_toc = 0x7f0a01f6;
		static public int reader_share = 0x7f0a01a9;
		static public int reader_share_book = 0x7f0a00df;
		static public int reader_share_mook = 0x7f0a00e0;
		static public int reader_share_note = 0x7f0a00e1;
		static public int reader_share_splash = 0x7f0a00e2;
		static public int reader_so_load_fail = 0x7f0a02d6;
		static public int reader_so_load_failed = 0x7f0a0079;
		static public int reader_theme = 0x7f0a0180;
		static public int reader_toc = 0x7f0a0175;
		static public int reader_vip_join = 0x7f0a01ba;
		static public int reader_vip_join1 = 0x7f0a01bb;
		static public int reader_vip_title = 0x7f0a01b9;
		static public int reader_waitting_exit = 0x7f0a01a3;
		static public int reading_profile = 0x7f0a0386;
		static public int reading_profile_title = 0x7f0a0385;
		static public int redaer_content_null = 0x7f0a007b;
		static public int register_account = 0x7f0a0028;
		static public int savepassword = 0x7f0a0027;
		static public int select_share_component_args_error = 0x7f0a0109;
		static public int select_share_component_auth_error = 0x7f0a010a;
		static public int select_share_component_net_error = 0x7f0a0108;
		static public int select_share_component_storage_error = 0x7f0a0107;
		static public int select_share_component_title = 0x7f0a0106;
		static public int select_share_component_waiting = 0x7f0a010b;
		static public int select_share_component_warning = 0x7f0a0283;
		static public int share_apps_laiwang = 0x7f0a0054;
		static public int share_apps_laiwang_dynamic = 0x7f0a0055;
		static public int share_apps_none = 0x7f0a0056;
		static public int share_apps_sina = 0x7f0a0051;
		static public int share_apps_wechat = 0x7f0a0052;
		static public int share_apps_wechat_timeline = 0x7f0a0053;
		static public int share_author = 0x7f0a0239;
		static public int share_book_name = 0x7f0a0238;
		static public int splash_image_author = 0x7f0a034c;
		static public int splash_month_title = 0x7f0a034b;
		static public int sso_version_code_key = 0x7f0a008f;
		static public int storage_warning = 0x7f0a0105;

	}
}
