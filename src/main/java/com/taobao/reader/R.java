package com.taobao.reader;

public final class R {
	public static final class xml {
		public static int account_preferences=0x7f050000;
		public static int authenticator=0x7f050001;
	}
	public static final class style {
        public static int AppBaseTheme=2131427328;
		public static int AppTheme=2131427329;
		public static int B2_Font=2131427394;
		public static int B7_Font=2131427330;
        public static int TextShadow=2131427331;
		
        public static int pay_order_desc=2131427332;
        public static int pay_order_value_desc_txt=2131427333;
        public static int pay_order_currency=2131427334;
        public static int pay_order_bottom_btn_txt=2131427335;
        public static int pay_order_confirm_address_txt=2131427336;
        public static int pay_order_confirm_address_annoy=2131427337;
        public static int pay_order_list_item_title=2131427338;
        public static int pay_order_confirm_item_desc=2131427339;
        
        public static int BtnTitleTextShadow=2131427341;
        
        public static int TANCStyle=2131427342;
        public static int normal_white_btn=2131427343;
        
        public static int Animation_BottomDialog=2131427344;
        public static int Dialog_BottomPop=2131427345;
        public static int Dialog_BottomPopDimed=2131427346;
        
        public static int Dialog_UserGuide=2131427395;
        public static int Dialog_Bottom=2131427396;
        
        public static int dropDownProgress=2131427397;
        
        public static int TextView_SpinnerNormal=2131427347;
        public static int TextView_SettingsSectionTitle=2131427348;

        public static int DownInAnimation=2131427349;
        
        public static int text=2131427350;
        public static int text_title=2131427351;
        public static int text_title_with_back=2131427352;
        public static int text_title_with_back_in_shelf=2131427353;
        
        public static int Theme_NoOverlay=2131427340;
        public static int ActionBar=2131427354;
        public static int ActionBarNoBg=2131427355;
        public static int ActionBarItem=2131427356;
        public static int ActionProgressBarItem=2131427357;
        public static int ActionBarButtonItem=2131427358;
        public static int ActionBarHomeItem=2131427359;
        public static int ActionBarHomeLogo=2131427360;
        public static int ActionBarProgressBar=2131427361;
        
        public static int PopupAnimation=2131427362;
        public static int note_chapter_name=2131427363;
        public static int note_content=2131427364;
        public static int BtnSyncTextShadow=2131427365;
        public static int NotdownloadCoverShadow=2131427366;
        public static int Theme_Transparent=2131427367;
        public static int Theme_BookShelfMenu=2131427368;
        public static int Theme_PageEndDialog=2131427369;
		
        public static int Theme_NoBackgroundAndTitle=2131427371;
        public static int Animation_MenuAnim=2131427370;
        public static int uc_scroll_logout=2131427372;
        public static int uc_scroll_default=2131427373;
        public static int List_Normal=2131427374;
        public static int List_Nav=2131427375;
        public static int List_Transparent=2131427376;
        public static int NoTitleBar_MainActivity=2131427377;
        public static int fullscreen_dialog=2131427378;
        public static int no_ovelay=2131427379;
        public static int ContentOverlay=2131427380;
        
        public static int reader_progress_progressbar=2131427381;
        public static int reader_download_font_progressbar=2131427382;
        public static int reader_progress_seekbar=2131427383;
        public static int reader_media_seekbar=2131427384;
        public static int reader_media_seekbar_white=2131427385;
        public static int reader_setting_more1 = 2131427386;
        public static int MediaButton=2131427387;  
        public static int MediaButton_Previous=2131427388;
        public static int MediaButton_Next=2131427389;
        public static int MediaButton_Play=2131427390;
        public static int MediaButton_Ffwd=2131427391;
        public static int MediaButton_Rew=2131427392;
        public static int MediaButton_Pause=2131427393;
        
        public static int RighttoLeftActivity=2131427400;
        public static int Theme_AnimationRightIn=2131427398;
        public static int AnimationRighttoLeft=2131427399;
        
        public static int text_uc_h1 = 2131427401;
        public static int text_uc_item = 2131427402;
        public static int text_uc_item_des = 2131427403;
        public static int text_uc_item_history = 2131427404;
        public static int text_uc_item_btn =2131427405;
        
        public static int text_mall_home_btn =2131427406;
        public static int text_mall_card_title=2131427407;
        public static int text_mall_price1=2131427408;
        public static int text_mall_price2=2131427409;
        
        public static int general__shared__list_view_style = 2131427410;
        public static int Translucent_activity = 2131427411;
        public static int ProgressBar_Wave=2131427412;
        public static int ProgressBar_WaveLarge=2131427413;
        public static int Theme_CategoryTabIndicator=2131427414;
        public static int TextAppearance_CategoryTab=2131427416;
        
        public static int TransparentTheme = 2131427417;
        public static int TransparentTheme_NoTitlebar = 2131427418;
        
        public static int MagWidget = 2131427415;
        
        public static int MookTheme = 2131427419;

	}
	
	public static final class string {

        public static int app_name=2131361792;
        public static int billboard_default_text1=2131361962;
        public static int billboard_default_text2=2131361963;
        public static int billboard_default_text3=2131361964;
        public static int billboard_default_url1=2131361965;
        public static int billboard_default_url2=2131361966;
        public static int billboard_default_url3=2131361967;
        public static int common_activity_title_filetrans=2131361863;
        public static int bookshelf_footer_view=2131361923;
        public static int bookshelf_header_view=2131361922;
        public static int bookshelf_local_not_exist=2131361925;
        public static int bottom_cat1=2131361975;
        public static int bottom_cat2=2131361976;
        public static int app_name_en=2131361938;
        
        public static int actionbar_activity_not_found=2131361924;
        
        public static int Ensure = 2131361846;
        
        public static int booksort_dialog_title = 2131361956;
        public static int booksort_by_readtime = 2131361957;
        public static int detail_btn_note = 2131361996;
        public static int detail_btn_read = 2131361995;
        
        public static int bookshelf_search_result_operation_open = 2131362445;
        
        public static int bookshelf_web_refresh = 2131362455;
        public static int bookshelf_recycle_no_network1 = 2131362453;
        public static int bookshelf_recycle_no_network3 = 2131362454;
        public static int bookshelf_recycle_not_login = 2131362520;
        public static int bookshelf_recycle_no_network = 2131362521;
        public static int bookshelf_recycle_sync_fail = 2131362522;
        public static int bookshelf_recycle_notifaction = 2131362523;
        public static int bookshelf_nav_download = 2131362565;
        public static int bookshelf_no_group = 2131362559;
        public static int bookshelf_select_count =2131362557;
        public static int bookshelf_recycle_no_data1 = 2131362459;
        
        public static int bookshelf_book_deleted = 2131362032;
        public static int bookshelf_category_name_exist = 2131362046;
        public static int bookshelf_category_item_name_all = 2131362047;
        public static int bookshelf_category_edittext_hint = 2131362049;
        public static int bookshelf_category_delete_message = 2131362050;
        
        public static int bookshelf_alert_title = 2131362439;
        public static int bookshelf_new_user_guid_name = 2131362438;
        public static int bookshelf_search_result_operation_donwload = 2131362446;
        public static int bookshelf_search_result_reade_info_date_format = 2131362449;
        public static int bookshelf_read_progress_txt = 2131362461;
        public static int bookshelf_read_progress_txt_none = 2131362463;
        public static int bookshelf_gift_name = 2131362464;
        public static int bookshelf_read_progress_txt1 = 2131362462;
        public static int bookshelf_note_count = 2131362467;
        public static int bookshelf_gift_got_title = 2131362465;
        public static int detail_btn_read_example = 2131362427;
        public static int detail_already_inshelf_hint = 2131362430;
        
        public static int bookshelf_recycle_no_login1 = 2131362456;
        public static int bookshelf_recycle_no_login3 = 2131362458;
        
        public static int bookshelf_emptyview_not_vip_line1 = 2131362470;
        public static int bookshelf_emptyview_not_vip_line2 = 2131362471;
        public static int bookshelf_emptyview_not_vip_line3 = 2131362472;
        
        public static int about_version_number = 2131362151;
        
        public static int book_deleted_name = 2131362745;
        
        public static int account_label = 2131362334;
        public static int add_bookshelf_hint = 2131362368;
        public static int add_bookshelf_hint_vip = 2131362369;
        public static int add_bookshelf_hint_vip_nologin = 2131362370;
        public static int add_bookshelf_no = 2131362373;
        public static int add_bookshelf_no_jie = 2131362374;
        public static int add_bookshelf_yes = 2131362371;
        public static int add_bookshelf_yes_jie = 2131362372;
        public static int auto = 2131362366;
        public static int auto_login_fail = 2131361829;
        public static int autologin = 2131361803;
        public static int autologin_timeout = 2131361800;
        public static int autologin_token_err = 2131361801;
        public static int book_comments = 2131362238;
        public static int book_comments_count = 2131362243;
        public static int book_comments_empty = 2131362247;
        public static int book_comments_hint = 2131362244;
        public static int book_comments_hint_reply = 2131362245;
        public static int book_comments_load_failed = 2131362253;
        public static int book_comments_loading = 2131362248;
        public static int book_comments_loading_error = 2131362242;
        public static int book_comments_not_more = 2131362252;
        public static int book_comments_not_supported = 2131362250;
        public static int book_comments_publish_failed1 = 2131362255;
        public static int book_comments_publish_failed10 = 2131362264;
        public static int book_comments_publish_failed11 = 2131362265;
        public static int book_comments_publish_failed12 = 2131362266;
        public static int book_comments_publish_failed13 = 2131362267;
        public static int book_comments_publish_failed14 = 2131362268;
        public static int book_comments_publish_failed15 = 2131362269;
        public static int book_comments_publish_failed16 = 2131362270;
        public static int book_comments_publish_failed17 = 2131362271;
        public static int book_comments_publish_failed2 = 2131362256;
        public static int book_comments_publish_failed3 = 2131362257;
        public static int book_comments_publish_failed4 = 2131362258;
        public static int book_comments_publish_failed5 = 2131362259;
        public static int book_comments_publish_failed6 = 2131362260;
        public static int book_comments_publish_failed7 = 2131362261;
        public static int book_comments_publish_failed8 = 2131362262;
        public static int book_comments_publish_failed9 = 2131362263;
        public static int book_comments_reply = 2131362249;
        public static int book_comments_share = 2131362240;
        public static int book_comments_text_residue = 2131362246;
        public static int book_comments_title_count = 2131362239;
        public static int book_comments_waiting = 2131362254;
        public static int book_deleted_warning = 2131362742;
        public static int book_off_shelve_warning = 2131362743;
        public static int book_pc_only_warning = 2131362744;
        public static int book_read_time_latest = 2131361882;
        public static int book_read_time_today = 2131361879;
        public static int book_read_time_yesterday = 2131361880;
        public static int book_read_time_yesterday_before = 2131361881;
        public static int book_rearrangement = 2131362548;
        public static int book_share = 2131362241;
        public static int bookshelf_add_shortcut = 2131362570;
        public static int bookshelf_add_shortcut_failed = 2131362571;
        public static int bookshelf_alert_button1 = 2131362441;
        public static int bookshelf_alert_button2 = 2131362442;
        public static int bookshelf_alert_button3 = 2131362443;
        public static int bookshelf_alert_content = 2131362440;
        public static int bookshelf_category_done = 2131362042;
        public static int bookshelf_category_dont_mv_to_all = 2131362051;
        public static int bookshelf_category_edit = 2131362044;
        public static int bookshelf_category_name_max = 2131362052;
        public static int bookshelf_category_name_name_no_category = 2131362048;
        public static int bookshelf_category_name_not_empty = 2131362045;
        public static int bookshelf_category_new = 2131362043;
        public static int bookshelf_category_title = 2131362041;
        public static int bookshelf_delete_book = 2131362597;
        public static int bookshelf_delete_cancel = 2131362599;
        public static int bookshelf_delete_category_title = 2131362596;
        public static int bookshelf_delete_tost_1 = 2131362375;
        public static int bookshelf_delete_tost_2 = 2131362376;
        public static int bookshelf_delete_tost_3 = 2131362377;
        public static int bookshelf_dont_delete_book = 2131362598;
        public static int bookshelf_drawer_login_tip = 2131362451;
        public static int bookshelf_emptyview_line1 = 2131362473;
        public static int bookshelf_group_enmty_name = 2131362560;
        public static int bookshelf_hide_recent_hint = 2131362626;
        public static int bookshelf_nav_all = 2131362563;
        public static int bookshelf_nav_not_download = 2131362564;
        public static int bookshelf_nav_vip = 2131362566;
        public static int bookshelf_nav_vip_tost1 = 2131362567;
        public static int bookshelf_nav_vip_tost2 = 2131362568;
        public static int bookshelf_nav_vip_tost3 = 2131362569;
        public static int bookshelf_network_error = 2131362561;
        public static int bookshelf_new_category = 2131362555;
        public static int bookshelf_new_group = 2131362562;
        public static int bookshelf_recycle = 2131362452;
        public static int bookshelf_recycle_no_data2 = 2131362460;
        public static int bookshelf_recycle_no_login2 = 2131362457;
        public static int bookshelf_search_hint = 2131361968;
        public static int bookshelf_search_online_txt = 2131362450;
        public static int bookshelf_search_result_author = 2131362444;
        public static int bookshelf_search_result_reade_info = 2131362447;
        public static int bookshelf_search_result_reade_info_not_read = 2131362448;
        public static int bookshelf_searchbar_hint = 2131362556;
        public static int bookshelf_vip_got_failed = 2131362469;
        public static int bookshelf_vip_got_success = 2131362468;
        public static int booksort_by_author = 2131361960;
        public static int booksort_by_buytime = 2131361958;
        public static int booksort_by_name = 2131361959;
        public static int bs_list_file_notexist = 2131362039;
        public static int bs_title_usercenter = 2131362040;
        public static int cancel_download = 2131362539;
        public static int cancel_download_or_not = 2131362538;
        public static int cant_find_app = 2131362300;
        public static int changeverificationcode = 2131361811;
        public static int check_code_not_null = 2131361837;
        public static int click_to_download_again = 2131362545;
        public static int click_to_install = 2131362544;
        public static int comment_like_error = 2131362398;
        public static int comment_like_no_net = 2131361926;
        public static int comment_like_no_user = 2131362399;
        public static int commit_star_commit_tip = 2131362390;
        public static int commit_star_edit_tip = 2131362389;
        public static int commit_star_level_0 = 2131362391;
        public static int commit_star_level_1 = 2131362392;
        public static int commit_star_level_2 = 2131362393;
        public static int commit_star_level_3 = 2131362394;
        public static int commit_star_level_4 = 2131362395;
        public static int commit_star_level_5 = 2131362396;
        public static int commit_star_no_login = 2131362384;
        public static int commit_star_no_network = 2131362383;
        public static int commit_star_success = 2131362385;
        public static int commit_star_title = 2131362386;
        public static int confirm_install = 2131361848;
        public static int confirm_install_hint = 2131361847;
        public static int continue_download = 2131362540;
        public static int day_ago = 2131361797;
        public static int default_account_name = 2131362341;
        public static int delete = 2131362553;
        public static int detail_add_shelf_hint = 2131362428;
        public static int detail_author = 2131361987;
        public static int detail_borrow_hint = 2131362429;
        public static int detail_btn_buy = 2131361999;
        public static int detail_btn_copy = 2131361997;
        public static int detail_btn_delete = 2131362003;
        public static int detail_btn_download = 2131362001;
        public static int detail_btn_move = 2131362005;
        public static int detail_btn_pause = 2131362000;
        public static int detail_btn_refresh = 2131362004;
        public static int detail_btn_remove_by_server = 2131362433;
        public static int detail_btn_share = 2131362002;
        public static int detail_btn_shortcut = 2131361998;
        public static int detail_filesize = 2131361989;
        public static int detail_filesize_m = 2131361990;
        public static int detail_filesize_new = 2131362420;
        public static int detail_filesize_null = 2131361991;
        public static int detail_gmtread = 2131361994;
        public static int detail_head = 2131361986;
        public static int detail_lastupdate_charpter = 2131362425;
        public static int detail_online_complete = 2131362422;
        public static int detail_online_ing = 2131362421;
        public static int detail_online_update_time = 2131362423;
        public static int detail_progress = 2131361988;
        public static int detail_progress_dont_read = 2131361992;
        public static int detail_recommend = 2131362424;
        public static int detail_recommend_refresh = 2131362426;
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
	public static final class styleable {
		 public static final int[] TBGridView = {
            2130771968, 2130771969, 2130771970
    };
    public static int TBGridView_lineBackground = 0;
    public static int TBGridView_columnMask = 1;
    public static int TBGridView_widthPadding = 2;
    public static final int[] BounceLinearLayout = {
            2130771972
    };
    public static int BounceLinearLayout_headerBacground = 0;
    public static final int[] FixedSizedImageView = {
            2130771971
    };
    public static int FixedSizedImageView_maskImage = 0;
    public static final int[] ReaderPopPanel = {
            2130771973, 2130771974
    };
    public static int ReaderPopPanel_upIcon = 0;
    public static int ReaderPopPanel_downIcon = 1;
    public static final int[] FixedSizeLayout = {
            2130771975, 2130771976
    };
    public static int FixedSizeLayout_widthReference = 0;
    public static int FixedSizeLayout_heightReference = 1;
    public static final int[] ActionBar = {
            2130771977
    };
    public static int ActionBar_title = 0;
    
    public static final int[] ReadPageImageView = {
    	 2130771987, 2130771988, 2130771989, 2130771990,
         2130771991, 2130771992, 2130771993, 2130771994
    };
    public static int ReadPageImageView_noteMark=0;
    public static int ReadPageImageView_noteMarkPush=1;
    public static int ReadPageImageView_trimStart=2;
    public static int ReadPageImageView_trimEnd=3;
    public static int ReadPageImageView_noteLineHeight=4;
    public static int ReadPageImageView_noteLineOffset=5;
    public static int ReadPageImageView_minTouchWidth=6;
    public static int ReadPageImageView_minTouchHeight=7;
    
    public static final int[] TabIndicatorWidget = {
        2130771985, 2130771986};
		public static int TabIndicatorWidget_tabNum=0;
		public static int TabIndicatorWidget_widthPercentage=1;
		
    public static final int[] IndeterminateProgressBar = {
        2130771980, 2130771981, 2130771982, 2130771983,
        2130771984};
		public static int IndeterminateProgressBar_duration=0;
		public static int IndeterminateProgressBar_pivotX=1;
		public static int IndeterminateProgressBar_pivotY=2;
		public static int IndeterminateProgressBar_fromDegree=3;
		public static int IndeterminateProgressBar_toDegree=4;
		
	public static final int[] AutoLineFeedLayout = {2130771978,2130771979};
	public static int AutoLineFeedLayout_lineHeight=0;
	public static int AutoLineFeedLayout_lineSpace=1;
	
	public static final int[] JazzyViewPager = {2130771995,2130771996,2130771997,2130771998};
	public static int JazzyViewPager_style=0;
	public static int JazzyViewPager_fadeEnabled=1;
	public static int JazzyViewPager_outlineEnabled=2;
	public static int JazzyViewPager_outlineColor=3;
    
	public static final int[] DropDownView = { 16843087, 16843126,
            16843131, 16843362, 16843436, 16843437 };
    public static int DropDownView_android_text = 0;
    public static int DropDownView_android_popupBackground = 1;
    public static int DropDownView_android_prompt = 2;
    public static int DropDownView_android_dropDownWidth = 3;
    public static int DropDownView_android_dropDownHorizontalOffset = 4;
    public static int DropDownView_android_dropDownVerticalOffset = 5;
    
    /** Customizable attributes for a Switch. */
    public static final int[] Switch = {
        // Standard Android theme attributes
        16842901, 16842904,
        // Switch specific attributes
        2130771999, 2130772000, 2130772001, 2130772002,
        2130772003, 2130772004, 2130772005,
        2130772006
    };
    public static int Switch_android_textSize = 0;
    public static int Switch_android_textColor = 1;
    public static int Switch_thumb = 2;
    public static int Switch_track = 3;
    public static int Switch_textOn = 4;
    public static int Switch_textOff = 5;
    public static int Switch_thumbTextPadding = 6;
    public static int Switch_switchTextAppearance = 7;
    public static int Switch_switchMinWidth = 8;
    public static int Switch_switchPadding = 9;
    public static final int[] PullToRefresh = { 2130772008, 2130772009,
            2130772010, 2130772011, 2130772012, 2130772013, 2130772014,
            2130772015, 2130772016, 2130772017, 2130772018, 2130772019,
            2130772020, 2130772021, 2130772022, 2130772023, 2130772024,
            2130772025, 2130772026, 2130772027, 2130772028, 2130772029,
            2130772030 };
    public static int PullToRefresh_ptrRefreshableViewBackground = 0;
    public static int PullToRefresh_ptrHeaderBackground = 1;
    public static int PullToRefresh_ptrHeaderTextColor = 2;
    public static int PullToRefresh_ptrHeaderSubTextColor = 3;
    public static int PullToRefresh_ptrMode = 4;
    public static int PullToRefresh_ptrShowIndicator = 5;
    public static int PullToRefresh_ptrDrawable = 6;
    public static int PullToRefresh_ptrDrawableStart = 7;
    public static int PullToRefresh_ptrDrawableEnd = 8;
    public static int PullToRefresh_ptrOverScroll = 9;
    public static int PullToRefresh_ptrHeaderTextAppearance = 10;
    public static int PullToRefresh_ptrSubHeaderTextAppearance = 11;
    public static int PullToRefresh_ptrAnimationStyle = 12;
    public static int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 13;
    public static int PullToRefresh_ptrListViewExtrasEnabled = 14;
    public static int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    public static int PullToRefresh_ptrAdapterViewBackground = 16;
    public static int PullToRefresh_ptrDrawableTop = 17;
    public static int PullToRefresh_ptrDrawableBottom = 18;
    public static int PullToRefresh_ptrHeaderPullingLabel = 19;
    public static int PullToRefresh_ptrHeaderRefreshingLabel = 20;
    public static int PullToRefresh_ptrHeaderReleasingLabel = 21;
    public static int PullToRefresh_ptrFooterLoadingLabel = 22;
    public static final int[] TitlePageIndicator = { 2130772032, 2130772033,
            2130772034, 2130772035, 2130772036 };
    public static int TitlePageIndicator_titleTextStyle = 0;
    public static int TitlePageIndicator_titleTopPadding = 1;
    public static int TitlePageIndicator_footerLineColor = 2;
    public static int TitlePageIndicator_footerLineHeight = 3;
    public static int TitlePageIndicator_minTitleGap = 4;
    public static final int[] title_indicator = { 2130772031 };
    public static int title_indicator_cursorImg = 0;
    }
	public static final class integer {
      public static int default_font_size=0x7f0d0001;
      public static int sso_version_code=0x7f0d0000;
	}
	public static final class layout {
      public static int ab__actionbar=0x7f030000;
      public static int ab__actionbar_image_item=0x7f030001;
      public static int ab__actionbar_more=0x7f030002;
      public static int ab__actionbar_more_item=0x7f030003;
      public static int ab__actionbar_progress=0x7f030004;
      public static int ab_actionbar_view_item=0x7f030005;
      public static int actionbar_more_item_textview=0x7f030006;
      public static int app_setting=0x7f030007;
      public static int assignment_list_item=0x7f030008;
      public static int assignment_list_item1=0x7f030009;
      public static int assignment_tip=0x7f03000a;
      public static int base_web_fragment=0x7f03000b;
      public static int book_comments=0x7f03000c;
      public static int book_comments_listitem=0x7f03000d;
      public static int book_comments_popup=0x7f03000e;
      public static int book_recommanded_item=0x7f03000f;
      public static int bookmall_banner_indicator_item=0x7f030010;
      public static int bookmall_banner_item=0x7f030011;
      public static int bookmall_book_info_item=0x7f030012;
      public static int bookmall_book_item=0x7f030013;
      public static int bookmall_book_search_item=0x7f030014;
      public static int bookmall_category=0x7f030015;
      public static int bookmall_category_content=0x7f030016;
      public static int bookmall_category_item=0x7f030017;
      public static int bookmall_category_second_item=0x7f030018;
      public static int bookmall_category_set=0x7f030019;
      public static int bookmall_category_set_fragment=0x7f03001a;
      public static int bookmall_comment_item=0x7f03001b;
      public static int bookmall_detail=0x7f03001c;
      public static int bookmall_detail_card=0x7f03001d;
      public static int bookmall_detail_tag=0x7f03001e;
      public static int bookmall_error_list_empty=0x7f03001f;
      public static int bookmall_error_network=0x7f030020;
      public static int bookmall_error_no_data=0x7f030021;
      public static int bookmall_error_server=0x7f030022;
      public static int bookmall_free_fragment=0x7f030023;
      public static int bookmall_free_header=0x7f030024;
      public static int bookmall_home=0x7f030025;
      public static int bookmall_marketcard=0x7f030026;
      public static int bookmall_marketcard_books=0x7f030027;
      public static int bookmall_marketcard_limit_free=0x7f030028;
      public static int bookmall_marketcard_limit_free2=0x7f030029;
      public static int bookmall_marketcard_topic=0x7f03002a;
      public static int bookmall_rank=0x7f03002b;
      public static int bookmall_rank_item=0x7f03002c;
      public static int bookmall_rank_set_fragment=0x7f03002d;
      public static int bookmall_rank_set_navigate=0x7f03002e;
      public static int bookmall_rankset_bottom=0x7f03002f;
      public static int bookmall_rankset_header=0x7f030030;
      public static int bookmall_search=0x7f030031;
      public static int bookmall_search_list_header=0x7f030032;
      public static int bookmall_search_recommend_item=0x7f030033;
      public static int bookmall_tagbooks=0x7f030034;
      public static int bookmall_topic=0x7f030035;
      public static int bookmall_topic_fragment=0x7f030036;
      public static int bookmall_topic_header=0x7f030037;
      public static int bookmall_topic_item=0x7f030038;
      public static int bookmall_topic_recommend_banner=0x7f030039;
      public static int bookmall_topic_set=0x7f03003a;
      public static int bookmall_topic_set_item=0x7f03003b;
      public static int bookmall_vip_list=0x7f03003c;
      public static int bookshelf_activity=0x7f03003d;
      public static int bookshelf_add_dialog=0x7f03003e;
      public static int bookshelf_category_expand_view=0x7f03003f;
      public static int bookshelf_delete_category_dialog=0x7f030040;
      public static int bookshelf_fragment_layout=0x7f030041;
      public static int bookshelf_grid_add_category_item=0x7f030042;
      public static int bookshelf_grid_add_shortcut_item=0x7f030043;
      public static int bookshelf_griditem=0x7f030044;
      public static int bookshelf_guide=0x7f030045;
      public static int bookshelf_hide_recent_dialog=0x7f030046;
      public static int bookshelf_new_category_dialog=0x7f030047;
      public static int bookshelf_notify_drawer=0x7f030048;
      public static int bookshelf_recently_indicator=0x7f030049;
      public static int bookshelf_recently_indicator_statistic=0x7f03004a;
      public static int bookshelf_recently_read_statistic=0x7f03004b;
      public static int bookshelf_recently_reading_item=0x7f03004c;
      public static int bookshelf_recycle_activity=0x7f03004d;
      public static int bookshelf_recycle_list_item=0x7f03004e;
      public static int bookshelf_search_activity=0x7f03004f;
      public static int bookshelf_search_griditem=0x7f030050;
      public static int bookshelf_search_list_footer=0x7f030051;
      public static int bookshelf_select_category=0x7f030052;
      public static int bookshelf_toolbar=0x7f030053;
      public static int bookshelf_user_guide=0x7f030054;
      public static int bookshelf_yunos_dialog=0x7f030055;
      public static int commit_star_popupwindow=0x7f030056;
      public static int common_activity_browser=0x7f030057;
      public static int common_activity_wifiexplorer=0x7f030058;
      public static int common_dialog_show_waiting=0x7f030059;
      public static int common_message_dialog=0x7f03005a;
      public static int common_web_activity=0x7f03005b;
      public static int fragment_container_layout=0x7f03005c;
      public static int listitem_time_to_vip=0x7f03005d;
      public static int login_logoff=0x7f03005e;
      public static int magazine_activity=0x7f03005f;
      public static int magazine_activity_actionbar=0x7f030060;
      public static int magazine_likeit_rl=0x7f030061;
      public static int magazine_toc_list=0x7f030062;
      public static int magazine_toc_listitem=0x7f030063;
      public static int magazine_viewpager_book_comments=0x7f030064;
      public static int magazine_viewpager_down_frame=0x7f030065;
      public static int magazine_viewpager_item=0x7f030066;
      public static int magazine_viewpager_scroll_webview_item=0x7f030067;
      public static int main_activity=0x7f030068;
      public static int mall_booklist_item=0x7f030069;
      public static int mall_rankset_booklist_item=0x7f03006a;
      public static int mall_tab_item=0x7f03006b;
      public static int mook_article_item=0x7f03006c;
      public static int mook_category_fragment=0x7f03006d;
      public static int mook_category_set=0x7f03006e;
      public static int mook_coin_bag=0x7f03006f;
      public static int mook_error_network=0x7f030070;
      public static int mook_error_no_data=0x7f030071;
      public static int mook_error_server=0x7f030072;
      public static int mook_home_page_article_item=0x7f030073;
      public static int mook_home_page_footer=0x7f030074;
      public static int mook_home_page_footer_mook=0x7f030075;
      public static int mook_home_page_fragment=0x7f030076;
      public static int mook_home_page_header=0x7f030077;
      public static int mook_home_page_header_single=0x7f030078;
      public static int mook_home_page_middle_banner=0x7f030079;
      public static int mook_magazine_item=0x7f03007a;
      public static int mook_menu=0x7f03007b;
      public static int mook_menu_error_network=0x7f03007c;
      public static int mook_menu_error_no_data=0x7f03007d;
      public static int mook_menu_error_server=0x7f03007e;
      public static int mook_menu_list_header=0x7f03007f;
      public static int mook_menu_list_header_compat=0x7f030080;
      public static int mook_menu_list_item=0x7f030081;
      public static int mook_selection_fragment=0x7f030082;
      public static int mook_selection_item=0x7f030083;
      public static int mook_topic=0x7f030084;
      public static int mook_topic_fragment=0x7f030085;
      public static int mook_topic_header=0x7f030086;
      public static int mook_user_guide=0x7f030087;
      public static int pull_to_refresh_footer=0x7f030088;
      public static int pull_to_refresh_header_horizontal=0x7f030089;
      public static int pull_to_refresh_header_vertical=0x7f03008a;
      public static int purchase_activity=0x7f03008b;
      public static int purchase_address=0x7f03008c;
      public static int reader_activity_charactor_change=0x7f03008d;
      public static int reader_activity_font=0x7f03008e;
      public static int reader_activity_font_item=0x7f03008f;
      public static int reader_activity_page_effect=0x7f030090;
      public static int reader_activity_readbook=0x7f030091;
      public static int reader_activity_setting=0x7f030092;
      public static int reader_bookmark_list=0x7f030093;
      public static int reader_bookmark_listitem=0x7f030094;
      public static int reader_booknote_list=0x7f030095;
      public static int reader_booknote_listitem=0x7f030096;
      public static int reader_dialog_listitem=0x7f030097;
      public static int reader_head_toast_dialog=0x7f030098;
      public static int reader_home=0x7f030099;
      public static int reader_home_dropdown_item=0x7f03009a;
      public static int reader_home_tab_account=0x7f03009b;
      public static int reader_home_tab_mall=0x7f03009c;
      public static int reader_home_tab_shelf=0x7f03009d;
      public static int reader_note_dialog=0x7f03009e;
      public static int reader_page_audioview=0x7f03009f;
      public static int reader_page_controller_audio=0x7f0300a0;
      public static int reader_page_controller_media=0x7f0300a1;
      public static int reader_page_last=0x7f0300a2;
      public static int reader_page_last_horizontal=0x7f0300a3;
      public static int reader_page_loading=0x7f0300a4;
      public static int reader_page_pinch_imageview=0x7f0300a5;
      public static int reader_page_videoview=0x7f0300a6;
      public static int reader_panel=0x7f0300a7;
      public static int reader_readbook_viewpager_item=0x7f0300a8;
      public static int reader_setting=0x7f0300a9;
      public static int reader_share_view=0x7f0300aa;
      public static int reader_toc_list=0x7f0300ab;
      public static int reader_toc_listitem=0x7f0300ac;
      public static int reader_user_guide=0x7f0300ad;
      public static int reading_profile=0x7f0300ae;
      public static int share_manager_select_share_component=0x7f0300af;
      public static int share_mananger_select_share_component_listitem=0x7f0300b0;
      public static int single_choice_dialog=0x7f0300b1;
      public static int splash=0x7f0300b2;
      public static int splash_day_page=0x7f0300b3;
      public static int splash_day_page_item=0x7f0300b4;
      public static int splash_guide=0x7f0300b5;
      public static int splash_month_page=0x7f0300b6;
      public static int splash_month_page_grid_item=0x7f0300b7;
      public static int splash_month_page_item=0x7f0300b8;
      public static int time_to_vip=0x7f0300b9;
      public static int title_bar=0x7f0300ba;
      public static int title_bar_with_back=0x7f0300bb;
      public static int title_bar_with_back_and_message_and_setting=0x7f0300bc;
      public static int title_bar_with_back_and_vipfilter=0x7f0300bd;
      public static int title_bar_with_back_no_breakline=0x7f0300be;
      public static int title_bar_with_back_transparent=0x7f0300bf;
      public static int title_bar_with_back_with_history=0x7f0300c0;
      public static int topbar_fragment_layout=0x7f0300c1;
      public static int translation=0x7f0300c2;
      public static int uc_login_user_list_item=0x7f0300c3;
      public static int user_activity_about=0x7f0300c4;
      public static int user_activity_assignment=0x7f0300c5;
      public static int user_activity_assignmentlist=0x7f0300c6;
      public static int user_activity_history=0x7f0300c7;
      public static int user_activity_license=0x7f0300c8;
      public static int user_activity_localbook_scan=0x7f0300c9;
      public static int user_activity_login=0x7f0300ca;
      public static int user_activity_use_help=0x7f0300cb;
      public static int user_activity_vip=0x7f0300cc;
      public static int user_assignment_error_network=0x7f0300cd;
      public static int user_assignment_item_footer=0x7f0300ce;
      public static int user_assignment_item_header=0x7f0300cf;
      public static int user_book_note_activity=0x7f0300d0;
      public static int user_book_note_header=0x7f0300d1;
      public static int user_comment_item=0x7f0300d2;
      public static int user_comments_activity=0x7f0300d3;
      public static int user_comments_empty=0x7f0300d4;
      public static int user_fragment_assignment=0x7f0300d5;
      public static int user_fragment_assignmentlist=0x7f0300d6;
      public static int user_guide=0x7f0300d7;
      public static int user_history_booknote_listitem=0x7f0300d8;
      public static int user_history_footprint_listitem=0x7f0300d9;
      public static int user_localbook_scan_listitem=0x7f0300da;
      public static int user_login_dialog_select_user_listitem=0x7f0300db;
      public static int user_message=0x7f0300dc;
      public static int user_message_commentreply_listitem=0x7f0300dd;
      public static int user_message_listitem=0x7f0300de;
      public static int user_message_pager0=0x7f0300df;
      public static int user_message_pager1=0x7f0300e0;
      public static int user_msg_commentreply_empty=0x7f0300e1;
      public static int user_msg_notify_empty=0x7f0300e2;
      public static int user_msg_tab_item0=0x7f0300e3;
      public static int user_msg_tab_item1=0x7f0300e4;
      public static int user_note_item=0x7f0300e5;
      public static int user_note_summary_activity=0x7f0300e6;
      public static int user_note_summary_item=0x7f0300e7;
      public static int user_notes_empty=0x7f0300e8;
      public static int user_show_awards_dialog=0x7f0300e9;
      public static int user_tab_item=0x7f0300ea;
      public static int user_vip_get_history_activity=0x7f0300eb;
      public static int user_vip_get_history_empty=0x7f0300ec;
      public static int user_vip_get_history_header=0x7f0300ed;
      public static int user_vip_get_history_item=0x7f0300ee;
	}
	public static final class id {
      public static int accordion=0x7f090075;
      public static int action_more=0x7f09000d;
      public static int action_more_item=0x7f090095;
      public static int actionbar=0x7f09000c;
      public static int actionbar_actions=0x7f090093;
      public static int actionbar_home=0x7f09008b;
      public static int actionbar_home_is_back=0x7f090090;
      public static int actionbar_home_left=0x7f09008f;
      public static int actionbar_item=0x7f090094;
      public static int actionbar_no_bg=0x7f09031c;
      public static int actionbar_plus=0x7f090092;
      public static int actionbar_progress=0x7f090096;
      public static int actionbar_title=0x7f09008d;
      public static int actionbar_title_indicator=0x7f09008e;
      public static int actionbar_title_view=0x7f09008c;
      public static int actionbar_view_plus=0x7f090091;
      public static int add_bookshelf_no=0x7f0901bd;
      public static int add_bookshelf_yes=0x7f0901be;
      public static int add_to_vip_no=0x7f090359;
      public static int add_to_vip_yes=0x7f09035a;
      public static int af_mall_tags=0x7f090131;
      public static int anchor=0x7f0902c5;
      public static int audiomediacontrollercustom_audio=0x7f090367;
      public static int audioviewcustom_audio=0x7f090366;
      public static int author=0x7f0903ce;
      public static int back=0x7f090004;
      public static int battery_level=0x7f090300;
      public static int body=0x7f0901c3;
      public static int book_buy_btn=0x7f09039e;
      public static int book_buy_btn_single=0x7f0903a0;
      public static int book_buy_btn_wanben=0x7f0903a1;
      public static int book_comment=0x7f0900d7;
      public static int book_comment_edit=0x7f0900cf;
      public static int book_comment_input=0x7f0900ce;
      public static int book_comment_input_mask=0x7f0900cc;
      public static int book_comment_line=0x7f09010a;
      public static int book_comment_text_count=0x7f0900d1;
      public static int book_comments_share=0x7f090376;
      public static int book_name=0x7f0903cd;
      public static int book_no_authorization_tip1=0x7f09039c;
      public static int book_no_authorization_tip2=0x7f09039d;
      public static int book_recommand_outter_title=0x7f09037a;
      public static int book_recommanded_container=0x7f09037c;
      public static int book_recommanded_cover=0x7f0900e1;
      public static int book_recommanded_item=0x7f0900e0;
      public static int book_recommanded_name=0x7f0900e2;
      public static int book_recommanded_outter_container=0x7f090379;
      public static int book_share=0x7f090377;
      public static int bookshelf__search_book_view__back=0x7f090214;
      public static int bookshelf__search_book_view__edit=0x7f090215;
      public static int bookshelf__search_book_view__header=0x7f09018f;
      public static int bookshelf__search_list_footer_view__search_online=0x7f09021c;
      public static int bookshelf_category_rename_layout=0x7f0901bf;
      public static int bookshelf_editor_selected=0x7f0901e4;
      public static int bookshelf_empty_view=0x7f0901cd;
      public static int bookshelf_notify_content=0x7f0901f7;
      public static int bookshelf_notify_drawer=0x7f0901f4;
      public static int bookshelf_notify_drawer_close=0x7f0901f6;
      public static int bookshelf_select_count=0x7f0901e3;
      public static int both=0x7f090081;
      public static int bottom_bar=0x7f090032;
      public static int bottom_cat1_icon=0x7f090033;
      public static int bottom_cat1_name=0x7f090035;
      public static int bottom_cat2_icon=0x7f090034;
      public static int bottom_cat2_name=0x7f090036;
      public static int bottom_operations=0x7f090005;
      public static int bouncerelativelayout_book=0x7f0901b4;
      public static int bouncerelativelayout_bookcontent=0x7f090394;
      public static int bouncerelativelayout_mook=0x7f090270;
      public static int btnCancel=0x7f0901f2;
      public static int btnSure=0x7f0901f3;
      public static int btn_add_bookshelf=0x7f0900e6;
      public static int btn_assignment_awards=0x7f0900bc;
      public static int btn_bookshelf=0x7f09041a;
      public static int btn_cancel=0x7f0901c7;
      public static int btn_close_panel=0x7f090387;
      public static int btn_delete=0x7f0901b2;
      public static int btn_delete_book=0x7f0901c5;
      public static int btn_dont_delete_book=0x7f0901c6;
      public static int btn_edit=0x7f0901b0;
      public static int btn_follow_sys=0x7f0903b8;
      public static int btn_font_size_dec=0x7f0903ba;
      public static int btn_font_size_inc=0x7f0903bc;
      public static int btn_free_get=0x7f090155;
      public static int btn_free_get_vip=0x7f0904a5;
      public static int btn_mall=0x7f09041b;
      public static int btn_mall_add_or_read_book=0x7f0900f1;
      public static int btn_mall_rank_addbook=0x7f09015c;
      public static int btn_mall_rank_category_all=0x7f09016e;
      public static int btn_mall_rank_category_left=0x7f090171;
      public static int btn_mall_rank_category_middle=0x7f090172;
      public static int btn_mall_rank_category_right=0x7f090173;
      public static int btn_message=0x7f090316;
      public static int btn_move=0x7f0901b3;
      public static int btn_progress_back=0x7f0903c5;
      public static int btn_progress_loading=0x7f0903c6;
      public static int btn_publish_comment=0x7f0900d0;
      public static int btn_reader_setting_bg_blue=0x7f0903c1;
      public static int btn_reader_setting_bg_green=0x7f0903c0;
      public static int btn_reader_setting_bg_white=0x7f0903be;
      public static int btn_reader_setting_bg_yellow=0x7f0903bf;
      public static int btn_search=0x7f0901b1;
      public static int btn_setting_daynight=0x7f0903ab;
      public static int btn_setting_more=0x7f0903c2;
      public static int btn_title_show_all=0x7f090417;
      public static int btn_title_show_vip_only=0x7f090416;
      public static int btn_usercenter=0x7f09041e;
      public static int bulletin_bar=0x7f090015;
      public static int bulletin_icon=0x7f090016;
      public static int bulletin_text=0x7f090017;
      public static int button_cancel=0x7f090363;
      public static int button_layout=0x7f090361;
      public static int button_login=0x7f090456;
      public static int button_ok=0x7f090362;
      public static int category_root=0x7f090100;
      public static int check_image=0x7f090454;
      public static int checkbox_yunos=0x7f090223;
      public static int comment_like=0x7f0900d4;
      public static int comment_like_add1=0x7f0900d5;
      public static int comment_like_container=0x7f0900d3;
      public static int comment_like_count=0x7f0900d6;
      public static int comment_rec=0x7f0900d8;
      public static int comment_rec_content=0x7f0900dc;
      public static int comment_rec_nick=0x7f0900da;
      public static int comment_rec_nick_outer_1=0x7f0900d9;
      public static int comment_rec_nick_outer_2=0x7f0900db;
      public static int comment_replay=0x7f0900de;
      public static int commit_star_close=0x7f090232;
      public static int commit_star_panel=0x7f09022a;
      public static int common_web_fragment=0x7f090243;
      public static int context=0x7f0903cf;
      public static int cpb_download_progress=0x7f0901e1;
      public static int cubein=0x7f090076;
      public static int cubeout=0x7f090077;
      public static int delivery_frame=0x7f0902c9;
      public static int detail_author=0x7f090042;
      public static int detail_author_bar=0x7f090040;
      public static int detail_author_label=0x7f090041;
      public static int detail_body=0x7f09003e;
      public static int detail_btn_bar=0x7f09004f;
      public static int detail_buy_bar=0x7f090050;
      public static int detail_buy_icon=0x7f090051;
      public static int detail_buy_label=0x7f090052;
      public static int detail_delete_bar=0x7f09005c;
      public static int detail_delete_icon=0x7f09005d;
      public static int detail_delete_label=0x7f09005e;
      public static int detail_download_bar=0x7f090056;
      public static int detail_download_icon=0x7f090057;
      public static int detail_download_label=0x7f090058;
      public static int detail_filesize=0x7f090048;
      public static int detail_filesize_bar=0x7f090046;
      public static int detail_filesize_label=0x7f090047;
      public static int detail_gmtread=0x7f09004e;
      public static int detail_gmtread_bar=0x7f09004c;
      public static int detail_gmtread_label=0x7f09004d;
      public static int detail_head=0x7f09003d;
      public static int detail_pause_bar=0x7f090053;
      public static int detail_pause_icon=0x7f090054;
      public static int detail_pause_label=0x7f090055;
      public static int detail_progress=0x7f090045;
      public static int detail_progress_bar=0x7f090043;
      public static int detail_progress_label=0x7f090044;
      public static int detail_share_bar=0x7f090059;
      public static int detail_share_icon=0x7f09005a;
      public static int detail_share_label=0x7f09005b;
      public static int detail_title=0x7f09003f;
      public static int detail_type=0x7f09004b;
      public static int detail_type_bar=0x7f090049;
      public static int detail_type_label=0x7f09004a;
      public static int dialog_bg=0x7f09049e;
      public static int dialog_content=0x7f09049f;
      public static int dialog_footer=0x7f0904a0;
      public static int dialog_no=0x7f0904a1;
      public static int dialog_yes=0x7f0904a2;
      public static int disabled=0x7f090082;
      public static int divider=0x7f090204;
      public static int down_frame=0x7f09026e;
      public static int drop_down_list_header_default_text_layout=0x7f0902bd;
      public static int edit_text_input=0x7f0901f1;
      public static int edit_text_note=0x7f090365;
      public static int edittext_password=0x7f09044f;
      public static int edittext_username=0x7f090449;
      public static int edittext_verify_chars=0x7f090453;
      public static int et_bookshelf_category_rename=0x7f0901c1;
      public static int et_mall_search=0x7f090193;
      public static int exception_container=0x7f0900c7;
      public static int fee_content=0x7f0902c4;
      public static int ffwd=0x7f090370;
      public static int fl_inner=0x7f0902ba;
      public static int fl_mook_menu_edit_header=0x7f0902a2;
      public static int flip=0x7f090088;
      public static int fliphorizontal=0x7f090078;
      public static int flipvertical=0x7f090079;
      public static int fm_topbar=0x7f09027b;
      public static int forward=0x7f090003;
      public static int fragment_container=0x7f090244;
      public static int fragment_mall_category=0x7f0900ff;
      public static int free_container=0x7f090143;
      public static int fullscreen=0x7f09036c;
      public static int fullscreen_custom_content=0x7f09006f;
      public static int fullscreen_webview_content=0x7f090009;
      public static int grid_bar=0x7f090025;
      public static int grid_bar_bg=0x7f090026;
      public static int grid_bulletin=0x7f090027;
      public static int grid_grid=0x7f090029;
      public static int grid_grid_author=0x7f09002d;
      public static int grid_grid_cover=0x7f09002b;
      public static int grid_grid_fg=0x7f090031;
      public static int grid_grid_layout=0x7f09002a;
      public static int grid_grid_movie=0x7f09002e;
      public static int grid_grid_status=0x7f09002f;
      public static int grid_grid_status_bg=0x7f090030;
      public static int grid_grid_title=0x7f09002c;
      public static int grid_sync=0x7f090028;
      public static int grid_view=0x7f090024;
        public static int tv_tiem_hint=0x7f09040e;
        public static int tv_title=0x7f090247;
        public static int tv_topic_title=0x7f090273;
        public static int tv_user_vip_get_history_get_amount=0x7f0904a9;
        public static int tv_user_vip_get_history_get_from=0x7f0904a8;
        public static int tv_user_vip_get_history_get_time=0x7f0904a7;
        public static int tv_user_vip_get_history_header=0x7f0904a6;
        public static int tv_usermsg_aciton=0x7f090491;
        public static int tv_usermsg_content=0x7f09048d;
        public static int tv_usermsg_content_title=0x7f09048c;
        public static int tv_usermsg_name=0x7f090495;
        public static int tv_usermsg_reply_content=0x7f09048a;
        public static int tv_usermsg_time=0x7f090492;
        public static int tv_vip_get_history_from=0x7f0904ab;
        public static int tv_vip_get_history_get=0x7f0904ac;
        public static int tv_vip_get_history_time=0x7f0904aa;
        public static int tv_wifi_download_des=0x7f0900a5;
        public static int txt_show_comments=0x7f0903cc;
        public static int txt_show_panel=0x7f0903c8;
        public static int txt_show_setting=0x7f0903ca;
        public static int uc_font_scroll_bar=0x7f0902d9;
        public static int uc_fu_we_failed_set=0x7f09023d;
        public static int uc_fu_we_failed_tost=0x7f09023c;
        public static int uc_fu_we_scroll_content=0x7f090235;
        public static int uc_fu_we_scroll_content_failed=0x7f09023b;
        public static int uc_fu_we_scroll_content_starting=0x7f09023e;
        public static int uc_fu_we_scroll_content_success=0x7f090237;
        public static int uc_fu_we_scroll_icon=0x7f090236;
        public static int uc_fu_we_starting=0x7f09023f;
        public static int uc_fu_we_tost1=0x7f090238;
        public static int uc_fu_we_tost2=0x7f09023a;
        public static int uc_fu_we_wifi_url=0x7f090239;
        public static int uc_st_scroll_bar=0x7f090098;
        public static int user_guide_layout=0x7f09047d;
        public static int user_tab_name=0x7f0904a3;
        public static int user_vip_title_indicator=0x7f090459;
        public static int usermsg_tabs=0x7f090487;
        public static int usermsg_viewpager=0x7f090488;
        public static int vPager=0x7f09027d;
        public static int v_assignment_divider1=0x7f09042a;
        public static int v_assignment_item_divider=0x7f0900c2;
        public static int v_mall_category_hline=0x7f0900fd;
        public static int v_mall_item_bottom_line=0x7f0901a1;
        public static int v_mall_rankset_bottom_line2=0x7f09016f;
        public static int v_mall_rankset_bottom_line3=0x7f090170;
        public static int v_mall_rankset_line=0x7f090176;
        public static int v_mall_rankset_line1=0x7f090175;
        public static int v_mall_rankset_navigate_line=0x7f090169;
        public static int v_mall_rankset_navigate_line1=0x7f090168;
        public static int v_mall_topic_line=0x7f0901a0;
        public static int v_mall_topic_line1=0x7f09019f;
        public static int v_usermsg_line=0x7f09048f;
        public static int videoviewcustom_temp=0x7f090319;
        public static int videoviewcustom_video=0x7f090383;
        public static int view_bookpage_background=0x7f090396;
        public static int view_reader_background=0x7f0902fd;
        public static int view_statusbar_placeholder=0x7f090315;
        public static int viewpager_bookpage=0x7f0902fe;
        public static int viewpager_guider=0x7f09021f;
        public static int viewpager_guider_help2=0x7f090405;
        public static int viewpager_guider_help3=0x7f090406;
        public static int viewpager_magazine=0x7f09024e;
        public static int vp_UserVip=0x7f09045a;
        public static int vp_mall_home_banners=0x7f090147;
        public static int vp_recent_read=0x7f0901b6;
        public static int vp_splash_day_background=0x7f0903f5;
        public static int vp_top_banner=0x7f090298;
        public static int vs_notify_dawer=0x7f0901b9;
        public static int web_base_root=0x7f0900c5;
        public static int web_container=0x7f0900c6;
        public static int webbrowser_bar=0x7f09000b;
        public static int webbrowser_progress=0x7f090065;
        public static int webbrowser_search_bar=0x7f090067;
        public static int webbrowser_search_btn=0x7f090068;
        public static int webbrowser_search_text=0x7f090069;
        public static int webbrowser_tab_bar=0x7f09006a;
        public static int webbrowser_tab_gridicon=0x7f09006d;
        public static int webbrowser_tab_griditem=0x7f09006c;
        public static int webbrowser_tab_gridname=0x7f09006e;
        public static int webbrowser_tab_view=0x7f09006b;
        public static int webbrowser_title_bar=0x7f090066;
        public static int webbrowser_title_name=0x7f090063;
        public static int webbrowser_to_back=0x7f090060;
        public static int webbrowser_to_bookcity=0x7f090061;
        public static int webbrowser_to_bookshelf=0x7f09005f;
        public static int webbrowser_to_search=0x7f090062;
        public static int webbrowser_view=0x7f090064;
        public static int webview=0x7f090007;
        public static int webview_help=0x7f090458;
        public static int webview_license=0x7f090431;
        public static int webview_wrapper=0x7f090008;
        public static int zoomin=0x7f09007f;
        public static int zoomout=0x7f090080;
	}
	public static final class drawable {
        public static int aaa=0x7f020000;
        public static int account_btn=0x7f020001;
        public static int account_btn_n=0x7f020002;
        public static int account_btn_p=0x7f020003;
        public static int actionbar_bg=0x7f020004;
        public static int actionbar_btn_back_black_nor=0x7f020005;
        public static int actionbar_btn_back_black_pressed=0x7f020006;
        public static int actionbar_btn_back_black_selector=0x7f020007;
        public static int actionbar_btn_back_nor=0x7f020008;
        public static int actionbar_btn_back_pressed=0x7f020009;
        public static int actionbar_btn_back_selector=0x7f02000a;
        public static int actionbar_btn_buy_black_normal=0x7f02000b;
        public static int actionbar_btn_buy_black_pressed=0x7f02000c;
        public static int actionbar_btn_buy_black_selector=0x7f02000d;
        public static int actionbar_btn_buy_normal=0x7f02000e;
        public static int actionbar_btn_buy_pressed=0x7f02000f;
        public static int actionbar_btn_buy_selector=0x7f020010;
        public static int actionbar_icon_option_more=0x7f020011;
        public static int actionbar_loading=0x7f020012;
        public static int ad_message=0x7f020013;
        public static int arr_down=0x7f020014;
        public static int arr_up=0x7f020015;
        public static int arrow_category_ic=0x7f020016;
        public static int assignment_awards_btn=0x7f020017;
        public static int assignment_awards_btn_nor=0x7f020018;
        public static int assignment_divider_line=0x7f020019;
        public static int assignment_divider_line1=0x7f02001a;
        public static int assignment_point=0x7f02001b;
        public static int assignment_tip=0x7f02001c;
        public static int audio_controller_background=0x7f02001d;
        public static int back=0x7f02001e;
        public static int back_01=0x7f02001f;
        public static int back_02=0x7f020020;
        public static int back_btn_n=0x7f020021;
        public static int back_btn_p=0x7f020022;
        public static int back_in_shelf=0x7f020023;
        public static int back_nor=0x7f020024;
        public static int back_pressed=0x7f020025;
        public static int back_sub=0x7f020026;
        public static int banner_colse_icon=0x7f020027;
        public static int battery_icon_day=0x7f020028;
        public static int battery_icon_night=0x7f020029;
        public static int book_comment_publish=0x7f02002a;
        public static int book_comment_publish_d=0x7f02002b;
        public static int book_comment_publish_n=0x7f02002c;
        public static int book_comment_publish_p=0x7f02002d;
        public static int book_comments_empty=0x7f02002e;
        public static int book_cover_shadow=0x7f02002f;
        public static int book_deleted_warning_bg=0x7f020030;
        public static int book_deleted_warning_icon=0x7f020031;
        public static int book_mall_btn=0x7f020032;
        public static int book_mall_btn_n=0x7f020033;
        public static int book_mall_btn_p=0x7f020034;
        public static int book_mall_rank_navigate_bg=0x7f020035;
        public static int book_mall_rank_navigate_line=0x7f020036;
        public static int book_mall_rank_top3_bg=0x7f020037;
        public static int book_mall_rankset_btn_all=0x7f020038;
        public static int book_mall_rankset_btn_special_rank=0x7f020039;
        public static int book_nav_bg_selector=0x7f02003a;
        public static int book_nav_btn=0x7f02003b;
        public static int book_nav_btn_bg=0x7f02003c;
        public static int book_nav_btn_bg_disable=0x7f02003d;
        public static int book_nav_btn_left_selector=0x7f02003e;
        public static int book_nav_btn_middle_selector=0x7f02003f;
        public static int book_nav_btn_right_selector=0x7f020040;
        public static int book_shelf_btn=0x7f020041;
        public static int book_shelf_btn_n=0x7f020042;
        public static int book_shelf_btn_p=0x7f020043;
        public static int bookdetail_tag_bg=0x7f020044;
        public static int bookheadview_sort_normal=0x7f020045;
        public static int bookheadview_sort_pressed=0x7f020046;
        public static int bookmall_text_delete=0x7f020047;
        public static int bookmall_text_delete_highlight=0x7f020048;
        public static int booknote_mark=0x7f020049;
        public static int booknote_mark_push=0x7f02004a;
        public static int bookshel_motto_1=0x7f02004b;
        public static int bookshel_motto_2=0x7f02004c;
        public static int bookshel_motto_3=0x7f02004d;
        public static int bookshel_motto_default=0x7f02004e;
        public static int bookshelf_banner_icon=0x7f02004f;
        public static int bookshelf_cate_select_count=0x7f020050;
        public static int bookshelf_category_cover_bg=0x7f020051;
        public static int bookshelf_cateogry_item_ungroup=0x7f020052;
        public static int bookshelf_cover_corner_mall_mask=0x7f020053;
        public static int bookshelf_cover_corner_mask=0x7f020054;
        public static int bookshelf_cover_corner_recent_mask=0x7f020055;
        public static int bookshelf_cover_mook_mark=0x7f020056;
        public static int bookshelf_cover_shadow=0x7f020057;
        public static int bookshelf_cover_shadow_recent=0x7f020058;
        public static int bookshelf_delete_category_normal=0x7f020059;
        public static int bookshelf_delete_category_pressed=0x7f02005a;
        public static int bookshelf_delete_category_selector=0x7f02005b;
        public static int bookshelf_delete_group_icon=0x7f02005c;
        public static int bookshelf_download_progress_bg=0x7f02005d;
        public static int bookshelf_download_progress_fg=0x7f02005e;
        public static int bookshelf_download_stop=0x7f02005f;
        public static int bookshelf_editicon=0x7f020060;
        public static int bookshelf_editicon_nor=0x7f020061;
        public static int bookshelf_editicon_press=0x7f020062;
        public static int bookshelf_editor_selected=0x7f020063;
        public static int bookshelf_expand_bg=0x7f020064;
        public static int bookshelf_gift_icon=0x7f020065;
        public static int bookshelf_grid_add_book_item=0x7f020066;
        public static int bookshelf_grid_add_category_item=0x7f020067;
        public static int bookshelf_grid_add_category_item_nor=0x7f020068;
        public static int bookshelf_grid_add_category_press=0x7f020069;
        public static int bookshelf_grid_add_shortcut_item=0x7f02006a;
        public static int bookshelf_grid_add_shortcut_norm=0x7f02006b;
        public static int bookshelf_grid_add_shortcut_press=0x7f02006c;
        public static int bookshelf_grid_lineheight2=0x7f02006d;
        public static int bookshelf_griditem_size_ref=0x7f02006e;
        public static int bookshelf_item_mask=0x7f02006f;
        public static int bookshelf_nav_btn_left1=0x7f020070;
        public static int bookshelf_nav_btn_left2=0x7f020071;
        public static int bookshelf_nav_btn_middle1=0x7f020072;
        public static int bookshelf_nav_btn_middle2=0x7f020073;
        public static int bookshelf_nav_btn_right1=0x7f020074;
        public static int bookshelf_nav_btn_right2=0x7f020075;
        public static int bookshelf_new_gide_1=0x7f020076;
        public static int bookshelf_new_gide_2=0x7f020077;
        public static int bookshelf_new_gide_3=0x7f020078;
        public static int bookshelf_new_gide_4=0x7f020079;
        public static int bookshelf_no_data_icon=0x7f02007a;
        public static int bookshelf_not_vip_icon=0x7f02007b;
        public static int bookshelf_notdownload_icon=0x7f02007c;
        public static int bookshelf_notify_bg=0x7f02007d;
        public static int bookshelf_notify_handler_bg=0x7f02007e;
        public static int bookshelf_recently_indicator=0x7f02007f;
        public static int bookshelf_recently_indicator_n=0x7f020080;
        public static int bookshelf_recently_indicator_s=0x7f020081;
        public static int bookshelf_recently_indicator_statistic=0x7f020082;
        public static int bookshelf_recently_indicator_statistic_n=0x7f020083;
        public static int bookshelf_recently_indicator_statistic_s=0x7f020084;
        public static int bookshelf_recently_read_divider=0x7f020085;
        public static int bookshelf_selected_normal=0x7f020086;
        public static int bookshelf_selected_selected=0x7f020087;
        public static int bookshelf_spinner_bg=0x7f020088;
        public static int bookshelf_user_guide_icon=0x7f020089;
        public static int bookshelf_yunos_bg=0x7f02008a;
        public static int browser_arrow_left=0x7f02008b;
        public static int browser_arrow_right=0x7f02008c;
        public static int browser_back_normal=0x7f02008d;
        public static int browser_back_pressed=0x7f02008e;
        public static int browser_bottom_bg=0x7f02008f;
        public static int browser_icon_refresh=0x7f020090;
        public static int browser_top_bg=0x7f020091;
        public static int btn_play_normal=0x7f020092;
        public static int btn_selected=0x7f020093;
        public static int btn_unselected=0x7f020094;
        public static int button_font_reader_buy_selector_night=0x7f020095;
        public static int button_reader_buy_down=0x7f020096;
        public static int button_reader_buy_down_night=0x7f020097;
        public static int button_reader_buy_normal=0x7f020098;
        public static int button_reader_buy_normal_fill=0x7f020099;
        public static int button_reader_buy_normal_fill_night=0x7f02009a;
        public static int button_reader_buy_normal_night=0x7f02009b;
        public static int button_reader_buy_selector=0x7f02009c;
        public static int button_reader_buy_selector_night=0x7f02009d;
        public static int button_reader_buy_vip_selector=0x7f02009e;
        public static int button_reader_buy_vip_selector_night=0x7f02009f;
        public static int button_stroke_n=0x7f0200a0;
        public static int button_stroke_n_night=0x7f0200a1;
        public static int calendar_btn_bg_n=0x7f0200a2;
        public static int calendar_btn_bg_p=0x7f0200a3;
        public static int can_jie=0x7f0200a4;
        public static int category_boy=0x7f0200a5;
        public static int category_default_bookcover=0x7f0200a6;
        public static int category_forground=0x7f0200a7;
        public static int category_girl=0x7f0200a8;
        public static int category_publish=0x7f0200a9;
        public static int chapter_vip=0x7f0200aa;
        public static int chapter_vip_2=0x7f0200ab;
        public static int checkbox_disable=0x7f0200ac;
        public static int checkbox_not_selected=0x7f0200ad;
        public static int checkbox_selected=0x7f0200ae;
        public static int checkbox_selector=0x7f0200af;
        public static int close_btn=0x7f0200b0;
        public static int comment_dotted_line_day=0x7f0200b1;
        public static int comment_dotted_line_night=0x7f0200b2;
        public static int comment_dotted_line_r_day=0x7f0200b3;
        public static int comment_dotted_line_r_night=0x7f0200b4;
        public static int comment_edit_day=0x7f0200b5;
        public static int comment_edit_day_n=0x7f0200b6;
        public static int comment_edit_f=0x7f0200b7;
        public static int comment_edit_night_n=0x7f0200b8;
        public static int comment_like_day=0x7f0200b9;
        public static int comment_like_highlight_day=0x7f0200ba;
        public static int comment_like_highlight_night=0x7f0200bb;
        public static int comment_like_night=0x7f0200bc;
        public static int comment_like_s_day=0x7f0200bd;
        public static int comment_like_s_night=0x7f0200be;
        public static int comment_rec_bg_day=0x7f0200bf;
        public static int comment_rec_bg_night=0x7f0200c0;
        public static int commit_star_panel=0x7f0200c1;
        public static int commit_star_panel_close=0x7f0200c2;
        public static int commit_star_panel_open=0x7f0200c3;
        public static int commit_star_panel_star=0x7f0200c4;
        public static int commit_star_panel_star_empty=0x7f0200c5;
        public static int commit_star_panel_star_full=0x7f0200c6;
        public static int common_loading=0x7f0200c7;
        public static int common_solid_line_h=0x7f0200c8;
        public static int common_solid_line_sub=0x7f0200c9;
        public static int common_text_clear=0x7f0200ca;
        public static int container_bottom_gw_line=0x7f0200cb;
        public static int container_top_gw_line=0x7f0200cc;
        public static int default_bookcover_small=0x7f0200cd;
        public static int delivery_divider=0x7f0200ce;
        public static int dialog_bottom=0x7f0200cf;
        public static int dialog_mid=0x7f0200d0;
        public static int dialog_progress_icon=0x7f0200d1;
        public static int dotted_line_h=0x7f0200d2;
        public static int dotted_line_h_sub=0x7f0200d3;
        public static int dotted_line_v=0x7f0200d4;
        public static int dotted_line_v_sub=0x7f0200d5;
        public static int download_icon=0x7f0200d6;
        public static int dropdown_item_selector=0x7f0200d7;
        public static int dropdown_popup_bg=0x7f0200d8;
        public static int edit_bookshelf_ic=0x7f0200d9;
        public static int general__shared_search_box_bg=0x7f0200da;
        public static int general__shared_search_icon=0x7f0200db;
        public static int goicon=0x7f0200dc;
        public static int gray_btn_bg=0x7f0200dd;
        public static int gray_btn_press=0x7f0200de;
        public static int grid_bar_bg=0x7f0200df;
        public static int grid_title_bg1=0x7f0200e0;
        public static int grid_title_bg2=0x7f0200e1;
        public static int has_jie=0x7f0200e2;
        public static int help1=0x7f0200e3;
        public static int help2=0x7f0200e4;
        public static int help3=0x7f0200e5;
        public static int help3_btn1=0x7f0200e6;
        public static int help3_btn1_normal=0x7f0200e7;
        public static int help3_btn1_press=0x7f0200e8;
        public static int help3_btn2=0x7f0200e9;
        public static int help3_btn2_normal=0x7f0200ea;
        public static int help3_btn2_press=0x7f0200eb;
        public static int history_listitem_bg_normal=0x7f0200ec;
        public static int history_listitem_bg_push=0x7f0200ed;
        public static int history_listitem_cover_mask=0x7f0200ee;
        public static int holo_edit_text_f=0x7f0200ef;
        public static int ic_sso_taobao_account=0x7f0200f0;
        public static int icon=0x7f0200f1;
        public static int icon_zoom=0x7f0200f2;
        public static int icon_zs=0x7f0200f3;
        public static int ie_arrow1_disable=0x7f0200f4;
        public static int ie_arrow1_normal=0x7f0200f5;
        public static int ie_arrow1_press=0x7f0200f6;
        public static int ie_arrow_disable=0x7f0200f7;
        public static int ie_arrow_normal=0x7f0200f8;
        public static int ie_arrow_press=0x7f0200f9;
        public static int ie_bottom_bar_bg=0x7f0200fa;
        public static int ie_home=0x7f0200fb;
        public static int ie_refreash_disable=0x7f0200fc;
        public static int ie_refreash_normal=0x7f0200fd;
        public static int ie_refreash_press=0x7f0200fe;
        public static int indicator_bg=0x7f0200ff;
        public static int infoicon=0x7f020100;
        public static int like_hollow_red_heart=0x7f020101;
        public static int like_red_heart=0x7f020102;
        public static int line=0x7f020103;
        public static int line_white=0x7f020104;
        public static int list_grid_example=0x7f020105;
        public static int list_grid_online=0x7f020106;
        public static int list_grid_online_finish=0x7f020107;
        public static int list_grid_xuanzai=0x7f020108;
        public static int list_no_vip_books=0x7f020109;
        public static int loading01=0x7f02010a;
        public static int loading02=0x7f02010b;
        public static int loading03=0x7f02010c;
        public static int loading04=0x7f02010d;
        public static int loading05=0x7f02010e;
        public static int loading06=0x7f02010f;
        public static int loading07=0x7f020110;
        public static int loading08=0x7f020111;
        public static int loading09=0x7f020112;
        public static int loading10=0x7f020113;
        public static int loading11=0x7f020114;
        public static int loading12=0x7f020115;
        public static int loading13=0x7f020116;
        public static int loading14=0x7f020117;
        public static int loading15=0x7f020118;
        public static int loading16=0x7f020119;
        public static int loading17=0x7f02011a;
        public static int loading18=0x7f02011b;
        public static int loading_a_1=0x7f02011c;
        public static int loading_a_10=0x7f02011d;
        public static int loading_a_13=0x7f02011e;
        public static int loading_a_16=0x7f02011f;
        public static int loading_a_19=0x7f020120;
        public static int loading_a_4=0x7f020121;
        public static int loading_a_7=0x7f020122;
        public static int loading_big_1=0x7f020123;
        public static int loading_big_10=0x7f020124;
        public static int loading_big_13=0x7f020125;
        public static int loading_big_16=0x7f020126;
        public static int loading_big_19=0x7f020127;
        public static int loading_big_4=0x7f020128;
        public static int loading_big_7=0x7f020129;
        public static int local_book_scan_ic=0x7f02012a;
        public static int loding_21=0x7f02012b;
        public static int loding_22=0x7f02012c;
        public static int loding_23=0x7f02012d;
        public static int loding_24=0x7f02012e;
        public static int loding_25=0x7f02012f;
        public static int loding_26=0x7f020130;
        public static int loding_27=0x7f020131;
        public static int loding_28=0x7f020132;
        public static int loding_29=0x7f020133;
        public static int loding_30=0x7f020134;
        public static int loding_31=0x7f020135;
        public static int loding_32=0x7f020136;
        public static int login_freeget=0x7f020137;
        public static int login_note_bg=0x7f020138;
        public static int login_note_split=0x7f020139;
        public static int login_novip_icon=0x7f02013a;
        public static int login_select_user=0x7f02013b;
        public static int login_select_user_done=0x7f02013c;
        public static int login_select_user_selector=0x7f02013d;
        public static int login_su_icon=0x7f02013e;
        public static int login_vip_icon=0x7f02013f;
        public static int magazine_actionbar_add_bookshelf=0x7f020140;
        public static int magazine_actionbar_added_bookshelf=0x7f020141;
        public static int magazine_actionbar_back=0x7f020142;
        public static int magazine_actionbar_comment=0x7f020143;
        public static int magazine_actionbar_share=0x7f020144;
        public static int magazine_actionbar_toc=0x7f020145;
        public static int magazine_add_boolshelf_selector=0x7f020146;
        public static int magazine_button_bg_selector=0x7f020147;
        public static int magazine_like_count_bg=0x7f020148;
        public static int magnifier=0x7f020149;
        public static int magnifier_mask=0x7f02014a;
        public static int magnifier_night=0x7f02014b;
        public static int main_tips=0x7f02014c;
        public static int mall_banner_indicator=0x7f02014d;
        public static int mall_banner_indicator_n=0x7f02014e;
        public static int mall_banner_indicator_s=0x7f02014f;
        public static int mall_booklist_addbtn_bg_normal=0x7f020150;
        public static int mall_booklist_addbtn_normal=0x7f020151;
        public static int mall_booklist_addbtn_pressed=0x7f020152;
        public static int mall_booklist_read_btn=0x7f020153;
        public static int mall_booklist_read_btn_normal=0x7f020154;
        public static int mall_booklist_read_btn_pressed=0x7f020155;
        public static int mall_booklist_readbtn_normal=0x7f020156;
        public static int mall_booklist_readbtn_pressed=0x7f020157;
        public static int menu_focused=0x7f0201b1;

        public static int mall_btn_style_line=0x7f020158;

        public static int mall_btn_style_line_d=0x7f020159;

        public static int mall_btn_style_line_n=0x7f02015a;

        public static int mall_can_borrow=0x7f02015b;

        public static int mall_detail_add_bookshelf=0x7f02015c;

        public static int mall_detail_add_bookshelf_normal=0x7f02015d;

        public static int mall_detail_add_bookshelf_press=0x7f02015e;

        public static int mall_detail_borrow=0x7f02015f;

        public static int mall_detail_borrow_disabled=0x7f020160;

        public static int mall_detail_borrow_normal=0x7f020161;

        public static int mall_detail_borrow_press=0x7f020162;

        public static int mall_detail_buy=0x7f020163;

        public static int mall_detail_buy_disabled=0x7f020164;

        public static int mall_detail_buy_normal=0x7f020165;

        public static int mall_detail_buy_press=0x7f020166;

        public static int mall_detail_category_bg=0x7f020167;

        public static int mall_detail_charpter_icon=0x7f020168;

        public static int mall_detail_cpb_download_mask=0x7f020169;

        public static int mall_detail_cpb_download_mask_normal=0x7f02016a;

        public static int mall_detail_cpb_download_mask_press=0x7f02016b;

        public static int mall_detail_download_bg=0x7f02016c;

        public static int mall_detail_download_cancel=0x7f02016d;

        public static int mall_detail_download_cancel_normal=0x7f02016e;

        public static int mall_detail_download_cancel_press=0x7f02016f;

        public static int mall_detail_download_fg=0x7f020170;

        public static int mall_detail_download_progress_bg=0x7f020171;

        public static int mall_detail_download_progress_fg=0x7f020172;

        public static int mall_detail_gohome=0x7f020173;

        public static int mall_detail_gohome_normal=0x7f020174;

        public static int mall_detail_gohome_press=0x7f020175;

        public static int mall_detail_open_more=0x7f020176;

        public static int mall_detail_refresh=0x7f020177;

        public static int mall_detail_share=0x7f020178;

        public static int mall_detail_share_normal=0x7f020179;

        public static int mall_detail_share_press=0x7f02017a;

        public static int mall_detail_star_empty=0x7f02017b;

        public static int mall_detail_star_full=0x7f02017c;

        public static int mall_detail_star_half=0x7f02017d;

        public static int mall_detail_tip_box_bg=0x7f02017e;

        public static int mall_detail_tip_box_right_icon=0x7f02017f;

        public static int mall_detail_toolbar_bg=0x7f020180;

        public static int mall_detail_toolbar_btn=0x7f020181;

        public static int mall_detail_toolbar_btn_disabled=0x7f020182;

        public static int mall_detail_toolbar_btn_normal=0x7f020183;

        public static int mall_detail_toolbar_btn_press=0x7f020184;

        public static int mall_error_no_data=0x7f020185;

        public static int mall_error_no_network=0x7f020186;

        public static int mall_error_server_exception=0x7f020187;

        public static int mall_home_banner_empty_ic=0x7f020188;

        public static int mall_home_btn_bg=0x7f020189;

        public static int mall_home_btn_bg_n=0x7f02018a;

        public static int mall_home_btn_bg_p=0x7f02018b;

        public static int mall_home_card_bg=0x7f02018c;

        public static int mall_home_category_ic=0x7f02018d;

        public static int mall_home_more_ic=0x7f02018e;

        public static int mall_home_rank_ic=0x7f02018f;

        public static int mall_home_topic_empty_ic=0x7f020190;

        public static int mall_home_topic_ic=0x7f020191;

        public static int mall_limit_free=0x7f020192;

        public static int mall_limit_free_d=0x7f020193;

        public static int mall_limit_free_n=0x7f020194;

        public static int mall_listitem_add_bookshelf_btn=0x7f020195;

        public static int mall_rank_tab=0x7f020196;

        public static int mall_rank_tab_c=0x7f020197;

        public static int mall_rank_tag=0x7f020198;

        public static int mall_rankset_add_layerlist_normal=0x7f020199;

        public static int mall_rankset_add_layerlist_pressed=0x7f02019a;

        public static int mall_rankset_btn_all_normal=0x7f02019b;

        public static int mall_rankset_btn_all_pressed=0x7f02019c;

        public static int mall_rankset_btn_special_rank_normal=0x7f02019d;

        public static int mall_rankset_btn_special_rank_press=0x7f02019e;

        public static int mall_rankset_header_bg=0x7f02019f;

        public static int mall_search_bg=0x7f0201a0;

        public static int mall_search_bg_n=0x7f0201a1;

        public static int mall_search_bg_p=0x7f0201a2;

        public static int mall_search_box=0x7f0201a3;

        public static int mall_search_btn_n=0x7f0201a4;

        public static int mall_search_btn_p=0x7f0201a5;

        public static int mall_stroke_btn=0x7f0201a6;

        public static int mall_stroke_btn_d=0x7f0201a7;

        public static int mall_stroke_btn_p=0x7f0201a8;

        public static int mall_tab_line_selector=0x7f0201a9;

        public static int mall_text_delete_d=0x7f0201aa;

        public static int mall_text_delete_highlight_d=0x7f0201ab;

        public static int mall_topic_banner_big=0x7f0201ac;

        public static int mall_topic_banner_small=0x7f0201ad;

        public static int mall_topic_empty_ic=0x7f0201ae;

        public static int media_control_selector_holo_dark=0x7f0201af;

        public static int media_progress_horizontal_holo_dark=0x7f0201b0;

        public static int menu_icon_exit=0x7f0201b2;

        public static int mook_article=0x7f0201b3;

        public static int mook_article2=0x7f0201b4;

        public static int mook_article3=0x7f0201b5;

        public static int mook_at_bookshelf=0x7f0201b6;

        public static int mook_category_title=0x7f0201b7;

        public static int mook_error_no_data=0x7f0201b8;

        public static int mook_error_no_network=0x7f0201b9;

        public static int mook_error_server_exception=0x7f0201ba;

        public static int mook_helper1=0x7f0201bb;

        public static int mook_helper2=0x7f0201bc;

        public static int mook_helper_finger_move_1=0x7f0201bd;

        public static int mook_helper_finger_move_2=0x7f0201be;

        public static int mook_like_background=0x7f0201bf;

        public static int mook_magazine=0x7f0201c0;

        public static int mook_menu_bg=0x7f0201c1;

        public static int mook_menu_heart=0x7f0201c2;

        public static int mook_menu_logo=0x7f0201c3;

        public static int mook_stroke_btn=0x7f0201c4;

        public static int mook_stroke_btn_d=0x7f0201c5;

        public static int mook_stroke_btn_p=0x7f0201c6;

        public static int mook_tab_bg=0x7f0201c7;

        public static int more_menu=0x7f0201c8;

        public static int more_menu_n=0x7f0201c9;

        public static int more_menu_p=0x7f0201ca;

        public static int mynote_item_sel=0x7f0201cb;

        public static int normal_button_white_bg=0x7f0201cc;

        public static int normal_button_white_bg_normal=0x7f0201cd;

        public static int normal_button_white_bg_press=0x7f0201ce;

        public static int notdownload_shadow_bg=0x7f0201cf;

        public static int original_complete=0x7f0201d0;

        public static int original_hot_comment=0x7f0201d1;

        public static int original_popular=0x7f0201d2;

        public static int original_salewell=0x7f0201d3;

        public static int page_battery_icon_day=0x7f0201d4;

        public static int page_battery_icon_night=0x7f0201d5;

        public static int page_last_book_cover=0x7f0201d6;

        public static int page_last_book_cover_list=0x7f0201d7;

        public static int page_last_dash_line=0x7f0201d8;

        public static int page_last_day_star=0x7f0201d9;

        public static int page_last_day_star_empty=0x7f0201da;

        public static int page_last_day_star_full=0x7f0201db;

        public static int page_last_night_star=0x7f0201dc;

        public static int page_last_night_star_empty=0x7f0201dd;

        public static int page_last_night_star_full=0x7f0201de;

        public static int page_last_progress=0x7f0201df;

        public static int page_last_share_n=0x7f0201e0;

        public static int page_last_share_p=0x7f0201e1;

        public static int page_share_qrcode=0x7f0201e2;

        public static int page_share_tbreader=0x7f0201e3;

        public static int page_share_text_bg=0x7f0201e4;

        public static int page_share_url=0x7f0201e5;

        public static int pic_empty=0x7f0201e6;

        public static int pop_detail_left_bg_normal=0x7f0201e7;

        public static int pop_detail_left_bg_push=0x7f0201e8;

        public static int pop_detail_right_bg_normal=0x7f0201e9;

        public static int pop_detail_right_bg_push=0x7f0201ea;

        public static int profile_chart_average=0x7f0201eb;

        public static int profile_chart_mine=0x7f0201ec;

        public static int profile_finished_book_icon=0x7f0201ed;

        public static int profile_header_value_bg=0x7f0201ee;

        public static int profile_read_book_icon=0x7f0201ef;

        public static int profile_reading_time_icon=0x7f0201f0;

        public static int progress_wave=0x7f0201f1;

        public static int progress_wave_large=0x7f0201f2;

        public static int ptr_down=0x7f0201f3;

        public static int ptr_left=0x7f0201f4;

        public static int ptr_right=0x7f0201f5;

        public static int publish_douban=0x7f0201f6;

        public static int publish_hot_comment=0x7f0201f7;

        public static int publish_hot_read=0x7f0201f8;

        public static int publish_hot_sale=0x7f0201f9;

        public static int publish_new=0x7f0201fa;

        public static int pull_refresh_progress=0x7f0201fb;

        public static int pull_refresh_progress_night=0x7f0201fc;

        public static int pull_to_refresh_down_arrow=0x7f0201fd;

        public static int pull_to_refresh_ic=0x7f0201fe;

        public static int pull_to_refresh_ic_night=0x7f0201ff;

        public static int purchase_buy_btn_d=0x7f020200;

        public static int purchase_buy_btn_p=0x7f020201;

        public static int purchase_buy_btn_selector=0x7f020202;

        public static int reade_panel_tab_night_bg=0x7f020203;

        public static int reader_actionbar_bg=0x7f020204;

        public static int reader_add_mark_arrow_black_selector=0x7f020205;

        public static int reader_add_mark_arrow_down=0x7f020206;

        public static int reader_add_mark_arrow_down_black=0x7f020207;

        public static int reader_add_mark_arrow_selector=0x7f020208;

        public static int reader_add_mark_arrow_up=0x7f020209;

        public static int reader_add_mark_arrow_up_black=0x7f02020a;

        public static int reader_bookmark_ic=0x7f02020b;

        public static int reader_btn_popline_color_b=0x7f02020c;

        public static int reader_btn_popline_color_g=0x7f02020d;

        public static int reader_btn_popline_color_o=0x7f02020e;

        public static int reader_btn_popline_color_p=0x7f02020f;

        public static int reader_close_btn=0x7f020210;

        public static int reader_close_n=0x7f020211;

        public static int reader_close_night_btn=0x7f020212;

        public static int reader_close_night_n=0x7f020213;

        public static int reader_close_night_p=0x7f020214;

        public static int reader_close_p=0x7f020215;

        public static int reader_divider=0x7f020216;

        public static int reader_divider_night=0x7f020217;

        public static int reader_downloda_font_progressbar_layer=0x7f020218;

        public static int reader_folding_line=0x7f020219;

        public static int reader_folding_triangle=0x7f02021a;

        public static int reader_folding_triangle_black=0x7f02021b;

        public static int reader_font_download_seekbar_bg=0x7f02021c;

        public static int reader_helper1=0x7f02021d;

        public static int reader_helper2=0x7f02021e;

        public static int reader_line_bottom=0x7f02021f;

        public static int reader_line_bottom_black=0x7f020220;

        public static int reader_line_down=0x7f020221;

        public static int reader_line_top_black=0x7f020222;

        public static int reader_list_transparent=0x7f020223;

        public static int reader_list_white_bg=0x7f020224;

        public static int reader_mark_empty=0x7f020225;

        public static int reader_mark_ic=0x7f020226;

        public static int reader_media_ff=0x7f020227;

        public static int reader_media_fullscreen_shrink=0x7f020228;

        public static int reader_media_fullscreen_stretch=0x7f020229;

        public static int reader_media_next=0x7f02022a;

        public static int reader_media_pause=0x7f02022b;

        public static int reader_media_play=0x7f02022c;

        public static int reader_media_previous=0x7f02022d;

        public static int reader_media_rew=0x7f02022e;

        public static int reader_note_empty=0x7f02022f;

        public static int reader_note_ic=0x7f020230;

        public static int reader_note_trim_end_day=0x7f020231;

        public static int reader_note_trim_end_night=0x7f020232;

        public static int reader_note_trim_start_day=0x7f020233;

        public static int reader_note_trim_start_night=0x7f020234;

        public static int reader_ok_btn=0x7f020235;

        public static int reader_ok_n=0x7f020236;

        public static int reader_ok_night_btn=0x7f020237;

        public static int reader_ok_night_n=0x7f020238;

        public static int reader_ok_night_p=0x7f020239;

        public static int reader_ok_p=0x7f02023a;

        public static int reader_page_backgroud_black=0x7f02023b;

        public static int reader_page_backgroud_blue=0x7f02023c;

        public static int reader_page_backgroud_green=0x7f02023d;

        public static int reader_page_backgroud_white=0x7f02023e;

        public static int reader_page_backgroud_yellow=0x7f02023f;

        public static int reader_page_background_black_repeat=0x7f020240;

        public static int reader_page_background_blue_repeat=0x7f020241;

        public static int reader_page_background_green_repeat=0x7f020242;

        public static int reader_page_background_white_repeat=0x7f020243;

        public static int reader_page_background_yellow_repeat=0x7f020244;

        public static int reader_page_right_shadow=0x7f020245;

        public static int reader_panel_close_black_normal=0x7f020246;

        public static int reader_panel_close_black_selected=0x7f020247;

        public static int reader_panel_close_black_selector=0x7f020248;

        public static int reader_panel_close_normal=0x7f020249;

        public static int reader_panel_close_selected=0x7f02024a;

        public static int reader_panel_close_selector=0x7f02024b;

        public static int reader_panel_list_bg=0x7f02024c;

        public static int reader_panel_operatorbar_height=0x7f02024d;

        public static int reader_panel_tab_bg=0x7f02024e;

        public static int reader_panel_tab_bg_normal=0x7f02024f;

        public static int reader_panel_tab_bg_normal1=0x7f020250;

        public static int reader_panel_tab_bg_pressed=0x7f020251;

        public static int reader_panel_tab_bg_selected=0x7f020252;

        public static int reader_panel_tab_black_bg=0x7f020253;

        public static int reader_panel_tab_black_bg_normal=0x7f020254;

        public static int reader_panel_tab_black_bg_pressed=0x7f020255;

        public static int reader_panel_tab_black_bg_selected=0x7f020256;

        public static int reader_panel_tab_mark_black_icon=0x7f020257;

        public static int reader_panel_tab_mark_black_icon_normal=0x7f020258;

        public static int reader_panel_tab_mark_black_icon_selected=0x7f020259;

        public static int reader_panel_tab_mark_icon=0x7f02025a;

        public static int reader_panel_tab_mark_icon_black=0x7f02025b;

        public static int reader_panel_tab_mark_icon_normal=0x7f02025c;

        public static int reader_panel_tab_mark_icon_selected=0x7f02025d;

        public static int reader_panel_tab_note_black_icon=0x7f02025e;

        public static int reader_panel_tab_note_black_icon_normal=0x7f02025f;

        public static int reader_panel_tab_note_black_icon_selected=0x7f020260;

        public static int reader_panel_tab_note_icon=0x7f020261;

        public static int reader_panel_tab_note_icon_black=0x7f020262;

        public static int reader_panel_tab_note_icon_normal=0x7f020263;

        public static int reader_panel_tab_note_icon_selected=0x7f020264;

        public static int reader_panel_tab_toc_black_icon=0x7f020265;

        public static int reader_panel_tab_toc_black_icon_normal=0x7f020266;

        public static int reader_panel_tab_toc_black_icon_selected=0x7f020267;

        public static int reader_panel_tab_toc_icon=0x7f020268;

        public static int reader_panel_tab_toc_icon_black=0x7f020269;

        public static int reader_panel_tab_toc_icon_normal=0x7f02026a;

        public static int reader_panel_tab_toc_icon_selected=0x7f02026b;

        public static int reader_pop_line_color_b1=0x7f02026c;

        public static int reader_pop_line_color_b2=0x7f02026d;

        public static int reader_pop_line_color_b3=0x7f02026e;

        public static int reader_pop_line_color_g1=0x7f02026f;

        public static int reader_pop_line_color_g2=0x7f020270;

        public static int reader_pop_line_color_g3=0x7f020271;

        public static int reader_pop_line_color_o1=0x7f020272;

        public static int reader_pop_line_color_o2=0x7f020273;

        public static int reader_pop_line_color_o3=0x7f020274;

        public static int reader_pop_line_color_p1=0x7f020275;

        public static int reader_pop_line_color_p2=0x7f020276;

        public static int reader_pop_line_color_p3=0x7f020277;

        public static int reader_pop_operator_bg_night=0x7f020278;

        public static int reader_pop_operator_bg_push=0x7f020279;

        public static int reader_pop_operator_bg_push_night=0x7f02027a;

        public static int reader_pop_operator_btn_night=0x7f02027b;

        public static int reader_popmessage_h_line=0x7f02027c;

        public static int reader_popmessage_h_line_night=0x7f02027d;

        public static int reader_popmessage_v_line=0x7f02027e;

        public static int reader_popmessage_v_line_night=0x7f02027f;

        public static int reader_popoperator_arrow_down=0x7f020280;

        public static int reader_popoperator_arrow_down_night=0x7f020281;

        public static int reader_popoperator_arrow_up=0x7f020282;

        public static int reader_popoperator_arrow_up_night=0x7f020283;

        public static int reader_popoperator_bg=0x7f020284;

        public static int reader_popoperator_bg_night=0x7f020285;

        public static int reader_poptext_arrow_down=0x7f020286;

        public static int reader_poptext_arrow_down_night=0x7f020287;

        public static int reader_poptext_arrow_up=0x7f020288;

        public static int reader_poptext_arrow_up_night=0x7f020289;

        public static int reader_poptext_maxheight=0x7f02028a;

        public static int reader_poptext_minheight=0x7f02028b;

        public static int reader_popup_text_bg=0x7f02028c;

        public static int reader_popup_text_bg_night=0x7f02028d;

        public static int reader_prefence_setting_black_off=0x7f02028e;

        public static int reader_prefence_setting_black_on=0x7f02028f;

        public static int reader_prefence_setting_off=0x7f020290;

        public static int reader_prefence_setting_on=0x7f020291;

        public static int reader_progress_black_bg=0x7f020292;

        public static int reader_progress_blue_bg=0x7f020293;

        public static int reader_progress_disabled=0x7f020294;

        public static int reader_progress_normal=0x7f020295;

        public static int reader_progress_pressed=0x7f020296;

        public static int reader_progress_progressbar_background=0x7f020297;

        public static int reader_progress_progressbar_background_black=0x7f020298;

        public static int reader_progress_progressbar_black_layer=0x7f020299;

        public static int reader_progress_progressbar_layer=0x7f02029a;

        public static int reader_progress_progressbar_progress=0x7f02029b;

        public static int reader_progress_progressbar_progress_black=0x7f02029c;

        public static int reader_progress_seekbar_background=0x7f02029d;

        public static int reader_progress_seekbar_layer=0x7f02029e;

        public static int reader_progress_seekbar_progress=0x7f02029f;

        public static int reader_progress_seekbar_secondary=0x7f0202a0;

        public static int reader_progress_selected=0x7f0202a1;

        public static int reader_progress_thumb_selector=0x7f0202a2;

        public static int reader_setting_blue_bg_nor=0x7f0202a3;

        public static int reader_setting_blue_bg_pressed=0x7f0202a4;

        public static int reader_setting_blue_bg_selected=0x7f0202a5;

        public static int reader_setting_blue_bg_selector=0x7f0202a6;

        public static int reader_setting_brightness_big=0x7f0202a7;

        public static int reader_setting_brightness_big_black=0x7f0202a8;

        public static int reader_setting_brightness_small=0x7f0202a9;

        public static int reader_setting_brightness_small_black=0x7f0202aa;

        public static int reader_setting_btn_daynight_selector=0x7f0202ab;

        public static int reader_setting_btn_follow_sys_black_selector=0x7f0202ac;

        public static int reader_setting_btn_follow_sys_selector=0x7f0202ad;

        public static int reader_setting_column_main_bg=0x7f0202ae;

        public static int reader_setting_column_main_bg_night=0x7f0202af;

        public static int reader_setting_column_sub1_bg=0x7f0202b0;

        public static int reader_setting_column_sub1_bg_night=0x7f0202b1;

        public static int reader_setting_column_sub_bg=0x7f0202b2;

        public static int reader_setting_column_sub_bg_night=0x7f0202b3;

        public static int reader_setting_follow_sys_black_selected=0x7f0202b4;

        public static int reader_setting_follow_sys_normal=0x7f0202b5;

        public static int reader_setting_follow_sys_selected=0x7f0202b6;

        public static int reader_setting_font_size_dec_black_disabled=0x7f0202b7;

        public static int reader_setting_font_size_dec_black_normal=0x7f0202b8;

        public static int reader_setting_font_size_dec_black_pressed=0x7f0202b9;

        public static int reader_setting_font_size_dec_black_selector=0x7f0202ba;

        public static int reader_setting_font_size_dec_disabled=0x7f0202bb;

        public static int reader_setting_font_size_dec_normal=0x7f0202bc;

        public static int reader_setting_font_size_dec_pressed=0x7f0202bd;

        public static int reader_setting_font_size_dec_selector=0x7f0202be;

        public static int reader_setting_font_size_inc_black_disabled=0x7f0202bf;

        public static int reader_setting_font_size_inc_black_normal=0x7f0202c0;

        public static int reader_setting_font_size_inc_black_pressed=0x7f0202c1;

        public static int reader_setting_font_size_inc_black_selector=0x7f0202c2;

        public static int reader_setting_font_size_inc_disabled=0x7f0202c3;

        public static int reader_setting_font_size_inc_normal=0x7f0202c4;

        public static int reader_setting_font_size_inc_pressed=0x7f0202c5;

        public static int reader_setting_font_size_inc_selector=0x7f0202c6;

        public static int reader_setting_green_bg_nor=0x7f0202c7;

        public static int reader_setting_green_bg_pressed=0x7f0202c8;

        public static int reader_setting_green_bg_selected=0x7f0202c9;

        public static int reader_setting_green_bg_selector=0x7f0202ca;

        public static int reader_setting_h_line=0x7f0202cb;

        public static int reader_setting_h_line_night=0x7f0202cc;

        public static int reader_setting_moon=0x7f0202cd;

        public static int reader_setting_night=0x7f0202ce;

        public static int reader_setting_progress_back_black_nor=0x7f0202cf;

        public static int reader_setting_progress_back_black_pressed=0x7f0202d0;

        public static int reader_setting_progress_back_black_selector=0x7f0202d1;

        public static int reader_setting_progress_back_disabled=0x7f0202d2;

        public static int reader_setting_progress_back_nor=0x7f0202d3;

        public static int reader_setting_progress_back_pressed=0x7f0202d4;

        public static int reader_setting_progress_back_selector=0x7f0202d5;

        public static int reader_setting_progress_loading=0x7f0202d6;

        public static int reader_setting_selected2=0x7f0202d7;

        public static int reader_setting_selected_item=0x7f0202d8;

        public static int reader_setting_selected_item_night=0x7f0202d9;

        public static int reader_setting_selected_item_pressed=0x7f0202da;

        public static int reader_setting_show_comment_black_nor=0x7f0202db;

        public static int reader_setting_show_comment_black_pressed=0x7f0202dc;

        public static int reader_setting_show_comment_black_selector=0x7f0202dd;

        public static int reader_setting_show_comment_nor=0x7f0202de;

        public static int reader_setting_show_comment_pressed=0x7f0202df;

        public static int reader_setting_show_comment_selector=0x7f0202e0;

        public static int reader_setting_show_more_black_nor=0x7f0202e1;

        public static int reader_setting_show_more_black_pressed=0x7f0202e2;

        public static int reader_setting_show_more_black_selector=0x7f0202e3;

        public static int reader_setting_show_more_nor=0x7f0202e4;

		public static int reader_setting_show_more_pressed = 0x7f0202e5;
		public static int reader_setting_show_more_selector = 0x7f0202e6;
		public static int reader_setting_show_more_switch_black_selector = 0x7f0202e7;
		public static int reader_setting_show_panel_black_nor = 0x7f0202e8;
		public static int reader_setting_show_panel_black_pressed = 0x7f0202e9;
		public static int reader_setting_show_panel_black_selector = 0x7f0202ea;
		public static int reader_setting_show_panel_btn_bg = 0x7f0202eb;
		public static int reader_setting_show_panel_nor = 0x7f0202ec;
		public static int reader_setting_show_panel_pressed = 0x7f0202ed;
		public static int reader_setting_show_panel_selector = 0x7f0202ee;
		public static int reader_setting_sun = 0x7f0202ef;
		public static int reader_setting_switch_button_selector = 0x7f0202f0;
		public static int reader_setting_title_bg = 0x7f0202f1;
		public static int reader_setting_title_bg_night = 0x7f0202f2;
		public static int reader_setting_white_bg_nor = 0x7f0202f3;
		public static int reader_setting_white_bg_pressed = 0x7f0202f4;
		public static int reader_setting_white_bg_selected = 0x7f0202f5;
		public static int reader_setting_white_bg_selector = 0x7f0202f6;
		public static int reader_setting_yellow_bg_nor = 0x7f0202f7;
		public static int reader_setting_yellow_bg_pressed = 0x7f0202f8;
		public static int reader_setting_yellow_bg_selected = 0x7f0202f9;
		public static int reader_setting_yellow_bg_selector = 0x7f0202fa;
		public static int reading_profile_chart_border_bg = 0x7f0202fb;
		public static int reading_profile_desp_border_bg = 0x7f0202fc;
		public static int recycle_bin_ic = 0x7f0202fd;
		public static int recycle_notifaction = 0x7f0202fe;
		public static int recyle_no_data = 0x7f0202ff;
		public static int refresh_loading1 = 0x7f020300;
		public static int refresh_loading2 = 0x7f020301;
		public static int refresh_loading3 = 0x7f020302;
		public static int refresh_loading4 = 0x7f020303;
		public static int refresh_loading5 = 0x7f020304;
		public static int refresh_loading6 = 0x7f020305;
		public static int refresh_loading7 = 0x7f020306;
		public static int refresh_loading8 = 0x7f020307;
		public static int refresh_loading9 = 0x7f020308;
		public static int round_corner_rect_bg = 0x7f020309;
		public static int round_rect_btn = 0x7f02030a;
		public static int round_rect_btn_d = 0x7f02030b;
		public static int round_rect_btn_n = 0x7f02030c;
		public static int round_rect_btn_p = 0x7f02030d;
		public static int rs_arrow_expend_right = 0x7f02030e;
		public static int rs_checkbox = 0x7f02030f;
		public static int rs_checkbox_locked = 0x7f020310;
		public static int rs_checkbox_locked_unchecked = 0x7f020311;
		public static int rs_checkbox_normal = 0x7f020312;
		public static int rs_checkbox_on = 0x7f020313;
		public static int rs_item_bg = 0x7f020314;
		public static int rs_list_item_bg = 0x7f020315;
		public static int rs_spinner_item_text_color = 0x7f020316;
		public static int rs_split_dot = 0x7f020317;
		public static int scrollbar_handle_vertical = 0x7f020318;
		public static int scrubber_control_disabled_holo = 0x7f020319;
		public static int scrubber_control_focused_holo = 0x7f02031a;
		public static int scrubber_control_normal_holo = 0x7f02031b;
		public static int scrubber_control_pressed_holo = 0x7f02031c;
		public static int scrubber_primary_holo = 0x7f02031d;
		public static int scrubber_secondary_holo = 0x7f02031e;
		public static int scrubber_track_holo_dark = 0x7f02031f;
		public static int scrubber_track_holo_light = 0x7f020320;
		public static int search = 0x7f020321;
		public static int search_btn = 0x7f020322;
		public static int search_btn_n = 0x7f020323;
		public static int search_btn_p = 0x7f020324;
		public static int search_online_bg_selector = 0x7f020325;
		public static int search_online_nor = 0x7f020326;
		public static int search_online_press = 0x7f020327;
		public static int search_result_button_stroke = 0x7f020328;
		public static int search_result_download_progressbar = 0x7f020329;
		public static int search_result_progress = 0x7f02032a;
		public static int search_result_progress_bg = 0x7f02032b;
		public static int searchinput = 0x7f02032c;
		public static int seekbar_style = 0x7f02032d;
		public static int setting_ext_panel_brightness_height = 0x7f02032e;
		public static int setting_ext_panel_fontsize_height = 0x7f02032f;
		public static int setting_ext_panel_height = 0x7f020330;
		public static int setting_ext_panel_operatorbar_height = 0x7f020331;
		public static int setting_ext_panel_progress_chapter_height = 0x7f020332;
		public static int setting_ext_panel_progress_height = 0x7f020333;
		public static int setting_ext_panel_settingmore_height = 0x7f020334;
		public static int setting_ext_panel_theme_height = 0x7f020335;
		public static int shade_bg = 0x7f020336;
		public static int shake_line_down = 0x7f020337;
		public static int shake_line_up = 0x7f020338;
		public static int share = 0x7f020339;
		public static int share_list_item_focus_bg_selector = 0x7f02033a;
		public static int share_lw_dynamics = 0x7f02033b;
		public static int share_lw_friend = 0x7f02033c;
		public static int share_n = 0x7f02033d;
		public static int share_night = 0x7f02033e;
		public static int share_night_n = 0x7f02033f;
		public static int share_night_p = 0x7f020340;
		public static int share_p = 0x7f020341;
		public static int shortcut = 0x7f020342;
		public static int shortcut_mask = 0x7f020343;
		public static int sina_icon = 0x7f020344;
		public static int slip_black_button = 0x7f020345;
		public static int slip_button = 0x7f020346;
		public static int splash = 0x7f020347;
		public static int splash_bg = 0x7f020348;
		public static int splash_day_back = 0x7f020349;
		public static int splash_day_back_nor = 0x7f02034a;
		public static int splash_day_back_press = 0x7f02034b;
		public static int splash_day_bingo = 0x7f02034c;
		public static int splash_day_calendar_album = 0x7f02034d;
		public static int splash_day_calendar_album_nor = 0x7f02034e;
		public static int splash_day_calendar_album_press = 0x7f02034f;
		public static int splash_day_page_left = 0x7f020350;
		public static int splash_day_save = 0x7f020351;
		public static int splash_day_save_nor = 0x7f020352;
		public static int splash_day_save_press = 0x7f020353;
		public static int splash_day_share = 0x7f020354;
		public static int splash_day_share_nor = 0x7f020355;
		public static int splash_day_share_press = 0x7f020356;
		public static int splash_month_today = 0x7f020357;
		public static int tab_bar_indicator = 0x7f020358;
		public static int time_to_vip_award_btn = 0x7f020359;
		public static int time_to_vip_award_d = 0x7f02035a;
		public static int time_to_vip_award_n = 0x7f02035b;
		public static int time_to_vip_award_p = 0x7f02035c;
		public static int time_to_vip_doing = 0x7f02035d;
		public static int time_to_vip_finish = 0x7f02035e;
		public static int time_to_vip_hint = 0x7f02035f;
		public static int time_to_vip_not_start = 0x7f020360;
		public static int title_bar_breakline = 0x7f020361;
		public static int title_bar_show_all_btn = 0x7f020362;
		public static int title_bar_show_all_off = 0x7f020363;
		public static int title_bar_show_all_on = 0x7f020364;
		public static int title_bar_show_text_color = 0x7f020365;
		public static int title_bar_show_vip_btn = 0x7f020366;
		public static int title_bar_show_vip_off = 0x7f020367;
		public static int title_bar_show_vip_on = 0x7f020368;
		public static int title_bg = 0x7f020369;
		public static int title_bg_100 = 0x7f02036a;
		public static int top_tab_bg = 0x7f02036b;
		public static int top_title_bar_height = 0x7f02036c;
		public static int topbar_bg_frames = 0x7f02036d;
		public static int topbar_bg_grid = 0x7f02036e;
		public static int topbar_icon_bookshelf = 0x7f02036f;
		public static int topbar_icon_bookshelf_normal = 0x7f020370;
		public static int topbar_icon_bookshelf_press = 0x7f020371;
		public static int topbar_icon_mall = 0x7f020372;
		public static int topbar_icon_mall_normal = 0x7f020373;
		public static int topbar_icon_mall_press = 0x7f020374;
		public static int topbar_icon_meike = 0x7f020375;
		public static int topbar_icon_meike_normal = 0x7f020376;
		public static int topbar_icon_meike_press = 0x7f020377;
		public static int topbar_icon_more = 0x7f020378;
		public static int topbar_icon_more_normal = 0x7f020379;
		public static int topbar_icon_more_press = 0x7f02037a;
		public static int topbar_icon_search = 0x7f02037b;
		public static int topbar_icon_search_normal = 0x7f02037c;
		public static int topbar_icon_search_press = 0x7f02037d;
		public static int topbar_icon_user = 0x7f02037e;
		public static int topbar_icon_user_normal = 0x7f02037f;
		public static int topbar_icon_user_press = 0x7f020380;
		public static int topbar_indicator = 0x7f020381;
		public static int trans = 0x7f0203e2;
		public static int transparent_bg = 0x7f020382;
		public static int uc_aboutus_ic = 0x7f020383;
		public static int uc_app_set_ic = 0x7f020384;
		public static int uc_app_share_ic = 0x7f020385;
		public static int uc_arrow_right = 0x7f020386;
		public static int uc_arrow_right_null = 0x7f020387;
		public static int uc_body_bg = 0x7f020388;
		public static int uc_button_solid_n = 0x7f020389;
		public static int uc_button_stroke_black = 0x7f02038a;
		public static int uc_button_stroke_grey = 0x7f02038b;
		public static int uc_button_stroke_n = 0x7f02038c;
		public static int uc_button_stroke_n_black = 0x7f02038d;
		public static int uc_button_stroke_selector = 0x7f02038e;
		public static int uc_feedback_ic = 0x7f02038f;
		public static int uc_fileupload_bar_bg1 = 0x7f020390;
		public static int uc_fileupload_bar_bg2 = 0x7f020391;
		public static int uc_fu_botom_bar_height = 0x7f020392;
		public static int uc_fu_fe_iv_selected0 = 0x7f020393;
		public static int uc_fu_fe_iv_selected2 = 0x7f020394;
		public static int uc_fu_fe_title_path_bg1 = 0x7f020395;
		public static int uc_fu_fe_title_path_bg2 = 0x7f020396;
		public static int uc_fu_file_path_height = 0x7f020397;
		public static int uc_fu_list_item_file_icon = 0x7f020398;
		public static int uc_fu_list_item_folder_icon = 0x7f020399;
		public static int uc_fu_list_item_height = 0x7f02039a;
		public static int uc_fu_scaning_bottom_root_height = 0x7f02039b;
		public static int uc_fu_scroll_btn = 0x7f02039c;
		public static int uc_fu_scroll_btn_bg1 = 0x7f02039d;
		public static int uc_fu_scroll_btn_bg2 = 0x7f02039e;
		public static int uc_fu_we_scroll_buttom_url = 0x7f02039f;
		public static int uc_help_ic = 0x7f0203a0;
		public static int uc_history_tab_selector = 0x7f0203a1;
		public static int uc_login_clear = 0x7f0203a2;
		public static int uc_mynote_detail_bg = 0x7f0203a3;
		public static int uc_mynote_detail_time = 0x7f0203a4;
		public static int uc_scroll_btn_bg3 = 0x7f0203a5;
		public static int uc_scroll_btn_bg4 = 0x7f0203a6;
		public static int uc_scroll_new_feedback = 0x7f0203a7;
		public static int user_assignment_accept = 0x7f0203a8;
		public static int user_assignment_finish = 0x7f0203a9;
		public static int user_assignment_readtime = 0x7f0203aa;
		public static int user_back = 0x7f0203ab;
		public static int user_center_point = 0x7f0203ac;
		public static int user_comment_border_bg = 0x7f0203ad;
		public static int user_comment_item_title_bg = 0x7f0203ae;
		public static int user_comment_like = 0x7f0203af;
		public static int user_comment_referred_line = 0x7f0203b0;
		public static int user_comments_empty = 0x7f0203b1;
		public static int user_icon_bg = 0x7f0203b2;
		public static int user_icon_default_normal = 0x7f0203b3;
		public static int user_icon_default_press = 0x7f0203b4;
		public static int user_icon_logout_selector = 0x7f0203b5;
		public static int user_login_bg = 0x7f0203b6;
		public static int user_logout_arrow = 0x7f0203b7;
		public static int user_logout_line = 0x7f0203b8;
		public static int user_logout_step = 0x7f0203b9;
		public static int user_msg_normal = 0x7f0203ba;
		public static int user_msg_num_bg = 0x7f0203bb;
		public static int user_msg_press = 0x7f0203bc;
		public static int user_msg_selector = 0x7f0203bd;
		public static int user_note_arrow = 0x7f0203be;
		public static int user_note_content_icon = 0x7f0203bf;
		public static int user_notes_empty = 0x7f0203c0;
		public static int user_setting_btn = 0x7f0203c1;
		public static int user_setting_normal = 0x7f0203c2;
		public static int user_setting_press = 0x7f0203c3;
		public static int user_tip_bg = 0x7f0203c4;
		public static int user_vip_free = 0x7f0203c5;
		public static int user_vip_tab_line = 0x7f0203c6;
		public static int usermsg_comment_line = 0x7f0203c7;
		public static int usermsg_item_bg = 0x7f0203c8;
		public static int usermsg_item_icon_default = 0x7f0203c9;
		public static int usermsg_left_tab_bg_selector = 0x7f0203ca;
		public static int usermsg_notify_empty = 0x7f0203cb;
		public static int usermsg_redpoint = 0x7f0203cc;
		public static int usermsg_reply_empty = 0x7f0203cd;
		public static int usermsg_right_tab_bg_selector = 0x7f0203ce;
		public static int usermsg_tab_left_select = 0x7f0203cf;
		public static int usermsg_tab_left_unselect = 0x7f0203d0;
		public static int usermsg_tab_right_select = 0x7f0203d1;
		public static int usermsg_tab_right_unselect = 0x7f0203d2;
		public static int vip_history_btn = 0x7f0203d3;
		public static int vip_history_btn_normal = 0x7f0203d4;
		public static int vip_history_btn_press = 0x7f0203d5;
		public static int vip_ic = 0x7f0203d6;
		public static int vip_item_not_start = 0x7f0203d7;
		public static int vip_item_started = 0x7f0203d8;
		public static int warning = 0x7f0203d9;
		public static int webbrower_searchbutton_bg = 0x7f0203da;
		public static int wechat_icon = 0x7f0203db;
		public static int wechat_timeline_icon = 0x7f0203dc;
		public static int white_bg = 0x7f0203e1;
		public static int wifi_ic = 0x7f0203dd;
		public static int wifi_icon = 0x7f0203de;
		public static int wifi_icon_failed = 0x7f0203df;
		public static int yw_1222 = 0x7f0203e0;
	}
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
	public static final class array {
        public static int StatusBarHeight = 0x7f0c0004;
        public static int bookshelf_sorttype = 0x7f0c0000;
        public static int cache_paths = 0x7f0c000a;
        public static int device_model = 0x7f0c000b;
        public static int device_modle=0x7f0c0003;
        public static int font_size = 0x7f0c0006;
        public static int jazzy_effects = 0x7f0c0002;
        public static int line_color_day = 0x7f0c0007;
        public static int line_color_night = 0x7f0c0008;
        public static int more_actions = 0x7f0c0009;
        public static int notdownload_sorttype = 0x7f0c0001;
        public static int support_share_component_names = 0x7f0c0005;
	}
	public static final class color {
        public static int background_light_transparent = 0x7f070014;
        public static int background_click = 0x7f070015;
        public static int a = 0x7f070016;
        public static int C_white = 0x7f070017;
        public static int J_half_orange_light_2 = 0x7f070018;
        public static int D_black_light_1 = 0x7f070019;
        public static int A_orange = 0x7f07001a;
        public static int L_black_light_2 = 0x7f07001b;
        public static int toc_buy_bg_black = 0x7f07001c;
        public static int actionbar_title = 0x7f07001d;
        public static int gray = 0x7f07001f;
        public static int silver_bg = 0x7f07001e;
        public static int reader_color_orange = 0x7f070020;
        public static int reader_color_orange_light = 0x7f070021;
        public static int reader_color_orange_night = 0x7f070022;
        public static int reader_color_black_1 = 0x7f070024;
        public static int reader_color_black_1_hint = 0x7f070023;
        public static int reader_color_black_2 = 0x7f070025;
        public static int reader_color_black_3 = 0x7f070026;
        public static int reader_color_black_4 = 0x7f070027;
        public static int reader_panel_tab_nor = 0x7f070028;
        public static int reader_panel_tab_sel = 0x7f070029;
        public static int reader_panel_tab = 0x7f07009e;
        public static int reader_panel_font_color_nor = 0x7f07002a;
        public static int reader_panel_font_tab_color_nor = 0x7f07002b;
        public static int reader_panel_font_color_sel = 0x7f07002c;
        public static int reader_panel_font_color_black_nor = 0x7f07002d;
        public static int reader_panel_font_color_black_sel = 0x7f07002e;
        public static int reader_setting_simple_font_color_nor = 0x7f070049;
        public static int reader_setting_simple_font_color_press = 0x7f07004a;
        public static int reader_setting_bright_sys_color_nomal = 0x7f07004c;
        public static int reader_setting_bright_sys_color_selected = 0x7f07004b;
        public static int reader_panel_operator_top_line = 0x7f07004d;
        public static int reader_panel_operator_mid_line = 0x7f07004e;
        public static int reader_panel_operator_top_line_night = 0x7f07004f;
        public static int reader_panel_operator_mid_line_night = 0x7f070050;
        public static int reader_panel_operator_last_mid_line = 0x7f070051;
        public static int reade_bounce_bg_color = 0x7f070053;
        public static int reade_bounce_bg_black_color = 0x7f070054;
        public static int reade_bg_color_night = 0x7f070055;
        public static int reade_time_color_day = 0x7f070056;
        public static int reade_time_color_night = 0x7f070057;
        public static int reade_last_vip_color_day = 0x7f070058;
        public static int reade_last_vip_color_night = 0x7f070059;
        public static int reade_text_color_day = 0x7f07005a;
        public static int reade_text_color_ypz = 0x7f07005b;
        public static int reade_text_color_night = 0x7f07005c;
        public static int reade_title_text_color_day = 0x7f07005d;
        public static int reader_setting_text_size = 0x7f07009f;
        public static int reader_setting_text_size_black = 0x7f0700a0;
        public static int reader_setting_more_default_text_color = 0x7f0700a1;
        public static int reader_setting_more_sub_text_color = 0x7f0700a2;
        public static int reader_setting_more_main_text_color = 0x7f0700a3;
        public static int reader_setting_more_main_night_bg = 0x7f0700a4;
        public static int reader_setting_more_sub_night_bg = 0x7f0700a5;
        public static int reader_setting_more_sub_text_night = 0x7f0700a6;
        public static int reader_setting_more_sub_detail_night = 0x7f0700a7;
        public static int reader_setting_more_sub_day_bg = 0x7f0700a8;
        public static int common_background_color = 0x7f070094;
        public static int reader_buy_font_selector = 0x7f070125;
        public static int color_pop_text_button = 0x7f07011e;
        public static int color_pop_text_button_night = 0x7f07011f;
        public static int global_background = 0x7f070086;
        public static int black = 0x7f070087;
        public static int K_black_light_6 = 0x7f07008a;
        public static int G_black_light_5 = 0x7f070089;
        public static int F_black_light_4 = 0x7f070088;
        public static int K_black_light_8 = 0x7f07008b;
        public static int K_black_light_9 = 0x7f07008c;
        public static int tab_indicator_color = 0x7f07008d;
        public static int magazine_bar_bg_gray = 0x7f070090;
        public static int page_nav_item_press = 0x7f070092;
        public static int mook_color_trasparant = 0x7f0700b8;
        public static int mook_error_btn = 0x7f070123;
        public static int book_bg_color = 0x7f0700bd;
        public static int book_nav_btn_text_color = 0x7f0700bc;
        public static int quarter_transparent = 0x7f0700bb;
        public static int one_third_transparent = 0x7f0700ba;
        public static int half_transparent = 0x7f0700b9;
        public static int darkgrey = 0x7f0700be;
        public static int disabled_txt_color = 0x7f0700bf;
        public static int enabled_txt_color = 0x7f0700c0;
        public static int G_black_light_7 = 0x7f070004;
        public static int orange = 0x7f070000;
        public static int transparent = 0x7f070001;
        public static int skin_black = 0x7f070003;
        public static int share_cancel=0x7f070132;
        public static int color_hei_8= 0x7f070002;
        public static int login_main_title_color = 0x7f070007;
        public static int login_main_text_color = 0x7f070008;
        public static int login_main_button_text_color = 0x7f070009;
        public static int login_main_text_hint_color = 0x7f07000a;
        public static int main_activity_bg = 0x7f07002f;
        public static int bookshelf_bg = 0x7f070030;
        public static int bookshelf_menu_bg = 0x7f070031;
        public static int bookshelf_title_text = 0x7f070032;
        public static int bookshelf_nav_font_selector = 0x7f070119;
        public static int bookshelf_opt_text_selector = 0x7f07011a;
        public static int bookshelf_title_indactor_selector = 0x7f07011b;
        public static int bookshelf_topbar_btn_selector = 0x7f07011c;
        public static int book_panel_title_night = 0x7f070035;
        public static int book_panel_comment_day = 0x7f070036;
        public static int book_panel_comment_night = 0x7f070037;
        public static int book_panel_title_des = 0x7f070043;
        public static int book_panel_title_des_night = 0x7f070044;
        public static int book_recommand_bg_night = 0x7f070042;
        public static int book_comment_comment_like_count_day = 0x7f07003a;
        public static int book_comment_comment_like_count_night = 0x7f07003b;
        public static int book_comment_edit_hint_day = 0x7f070038;
        public static int book_comment_edit_hint_night = 0x7f070039;
        public static int book_comment_orange_day = 0x7f07003e;
        public static int book_comment_orange_night = 0x7f07003f;
        public static int book_comment_rec_comment_day = 0x7f07003c;
        public static int book_comment_rec_comment_night = 0x7f07003d;
        public static int book_comment_h2_day = 0x7f070040;
        public static int book_comment_h2_night = 0x7f070041;
        public static int page_image_color_yangpizhi = 0x7f070061;
        public static int page_setting_font_bg_color_day = 0x7f07005e;
        public static int page_setting_font_text_color = 0x7f070060;
        public static int page_note_text_color = 0x7f07005f;
        public static int reader_text_color_white_theme = 0x7f070045;
        public static int reader_text_color_black_theme = 0x7f070046;
        public static int reader_text_normal_color = 0x7f070047;
        public static int reader_text_normal_color_black = 0x7f070048;
        public static int reader_setting_simple_font_color_white = 0x7f070131;
        public static int reader_setting_more_font_color = 0x7f07012f;
        public static int reader_setting_more_font_black_color = 0x7f07012e;
        public static int reader_panel_font_color_black = 0x7f070128;
        public static int category_linecolor = 0x7f0700d9;
        public static int category_textcolor = 0x7f0700d8;
        public static int category_foreground = 0x7f0700d7;
        public static int category_second = 0x7f07011d;
        public static int holo_blue = 0x7f070034;
        public static int reade_bg_color_day = 0x7f070052;
        public static int page_status_bar_color_white = 0x7f070072;
        public static int page_status_bar_color_black = 0x7f070073;
        public static int page_status_bar_color_yellow = 0x7f070074;
        public static int page_status_bar_color_green = 0x7f070075;
        public static int page_status_bar_color_blue = 0x7f070076;
        public static int reader_panel_font_color = 0x7f070127;
        public static int bookmall_category_row_double = 0x7f0700d5;
        public static int bookmall_category_row_sigle = 0x7f0700d4;
        public static int bookmall_count = 0x7f0700d3;
        public static int reader_panel_font_color_black1 = 0x7f070129;
        public static int reader_panel_font_color_hint_black1 = 0x7f07012a;
        public static int reader_panel_font_hint_color = 0x7f07012b;
        public static int reader_panel_font_tab_color = 0x7f07012c;
        public static int reader_last_page_star_title_day = 0x7f0700ae;
        public static int reader_last_page_star_title_night = 0x7f0700af;
        public static int reader_last_page_star_title_line_day = 0x7f0700b0;
        public static int reader_last_page_star_title_line_night = 0x7f0700b1;
        public static int reader_last_page_star_commit_tip_day = 0x7f0700b2;
        public static int reader_last_page_star_commit_tip_night = 0x7f0700b3;
        public static int reader_last_page_star_text_day = 0x7f0700b4;
        public static int reader_last_page_star_text_night = 0x7f0700b5;
        public static int reader_last_page_recommand_title_day = 0x7f0700b6;
        public static int reader_last_page_recommand_title_night = 0x7f0700b7;
        public static int reader_home_tab = 0x7f070126;
        public static int purchase_buy_btn_text = 0x7f070124;
        public static int reader_last_page_book_des_day_bg = 0x7f0700ac;
        public static int reader_setting_simple_font_color_black = 0x7f070130;
        public static int vip_get_history_item_color1 = 0x7f070117;
        public static int vip_get_history_item_color2 = 0x7f070118;
        public static int book_deleted_warning = 0x7f07010e;
        public static int usermsg_content_unread = 0x7f070110;
        public static int usermsg_title_unread = 0x7f07010f;
        public static int usermsg_content_readed = 0x7f070112;
        public static int usermsg_title_readed = 0x7f070111;
        public static int usermsg_tabtext_select = 0x7f070113;
        public static int usermsg_tabtext_unselect = 0x7f070114;
        public static int usermsg_entry = 0x7f070115;

        public static int webbrowser_bottom_text = 0x7f070033;
        public static int mall_btn_style_line_text = 0x7f070120;
        public static int mall_detail_btn = 0x7f070121;
        public static int mall_rank_tab = 0x7f070122;
        public static int bookmall_bg = 0x7f0700d2;
        public static int rankset_readers_num_color = 0x7f0700da;
        public static int rankset_textcolor_gray = 0x7f0700db;
        public static int rank_item_serial_text_color = 0x7f0700dc;
        public static int rank_item_serial_done_text_color = 0x7f0700dd;
        public static int black_a = 0x7f0700de;
        public static int black_b = 0x7f0700df;
        public static int gray_a = 0x7f0700e2;
        public static int gray_b = 0x7f0700e3;
        public static int gray_c = 0x7f0700e4;
        public static int reader_last_page_book_recommand_day_bg = 0x7f0700ad;
        public static int reader_last_page_book_recommand_night_bg = 0x7f0700ab;
        public static int reader_last_page_night_bg = 0x7f0700a9;
        public static int reader_last_page_book_des_night_bg = 0x7f0700aa;
        public static int like_background_color = 0x7f070093;
        public static int order_confirm_press = 0x7f07009c;
        public static int transparent_activity = 0x7f0700cf;
        public static int bookshelf_expendview_head_bg = 0x7f0700d1;
        public static int bookshelf_grid_bg = 0x7f0700d0;
        public static int order_confirm_list_item_bg = 0x7f070096;
        public static int reader_pop_text_night = 0x7f07006e;
        public static int page_status_bar_color_ypz = 0x7f070071;
        public static int page_status_bar_color_night = 0x7f070070;
        public static int page_status_bar_color_day = 0x7f07006f;
        public static int uc_fu_list_item_second_txt_color = 0x7f0700c6;
        public static int category_bg = 0x7f0700d6;
        public static int shop_category_press = 0x7f07009a;
        public static int shop_category_upper_nor = 0x7f07009b;
        public static int order_confirm_tag_price = 0x7f070097;
        public static int order_confirm_anony_bg = 0x7f070095;
        public static int page_share_title = 0x7f07008e;
        public static int page_share_gray = 0x7f07008f;
        public static int page_share_context = 0x7f070091;
        public static int page_bg_color_day = 0x7f070062;
        public static int page_bg_color_night = 0x7f070063;
        public static int page_bg_color_yangpizhi = 0x7f070064;
        public static int page_btn_text_color_day = 0x7f070065;
        public static int page_btn_text_color_yangpizhi = 0x7f070066;
        public static int page_btn_text_color_night = 0x7f070067;
        public static int page_toc_cur_color_day = 0x7f070068;
        public static int page_toc_cur_color_night = 0x7f070069;
        public static int page_toc_cur_color_ypz = 0x7f07006a;
        public static int page_toc_normal_color_day = 0x7f07006b;
        public static int page_toc_normal_color_night = 0x7f07006c;
        public static int page_toc_normal_color_ypz = 0x7f07006d;
        public static int user_vip_tab_selector = 0x7f070134;
        public static int usermsg_pulltorefresh_textcolor = 0x7f070116;
        public static int usermsg_tab_indactor_selector = 0x7f070135;
        public static int text_color_checkcode_tips = 0x7f07009d;
        public static int order_confirm_expandable_btn = 0x7f070098;
        public static int order_confirm_title_text_color = 0x7f070099;
        public static int reader_setting_bright_sys_color_selector = 0x7f07012d;
        public static int share_list_item_focus_background = 0x7f070079;
        public static int uc_mynote_author = 0x7f07007b;
        public static int uc_mynote_name = 0x7f07007a;
        public static int uc_mynote_detail_topbg = 0x7f07007c;
        public static int uc_mynote_detail_name = 0x7f07007d;
        public static int title_bar_show_text_press = 0x7f070005;
        public static int title_bar_show_text_normal = 0x7f070006;
        public static int uc_login_label_font_color = 0x7f07000e;
        public static int uc_login_hint_font_color = 0x7f07000f;
        public static int uc_login_text_color = 0x7f070010;
        public static int top_divider = 0x7f070011;
        public static int mid_divider = 0x7f070012;
        public static int bottom_divider = 0x7f070013;
        public static int uc_fp_num = 0x7f070082;
        public static int uc_fp_name = 0x7f070081;
        public static int white = 0x7f07000b;
        public static int uc_fu_black = 0x7f07000d;
        public static int uc_fu_white =  0x7f07000c;
        public static int uc_fu_back_path_text = 0x7f070085;
        public static int uc_history_tab = 0x7f070083;
        public static int uc_history_tab_press = 0x7f070084;
        public static int uc_histry_tabindicator_bg = 0x7f07007e;
        public static int uc_histry_tabindicator_text_sel = 0x7f07007f;
        public static int uc_histry_tabindicator_text = 0x7f070080;
        public static int  user_comment_book_name = 0X7f070107;
        public static int user_comment_book_author = 0X7f070108;
        public static int user_comment_my_comment = 0X7f070109;
        public static int user_comment_referred_comment = 0X7f07010a;
        public static int user_comment_desp = 0x7f07010b;
        public static int user_comment_border_line = 0X7f07010c;
        public static int user_comment_book_deleted_name = 0X7f07010d;
        public static int profile_chart_bg = 0x7f0700ef;
        public static int profile_chart_border_line = 0x7f0700f0;
        public static int profile_block_bg = 0x7f0700f8;
        public static int profile_block_des = 0x7f0700fa;
        public static int profile_block_border_line = 0x7f0700f9;
        public static int profile_chart_value = 0x7f0700f2;
        public static int profile_chart_header_des = 0x7f0700f1;
        public static int profile_chart_footer_des = 0x7f0700f3;
        public static int profile_chart_line_des = 0x7f0700f4;
        public static int profile_chart_mine_area = 0x7f0700f6;
        public static int profile_chart_mine_line = 0x7f0700f5;
        public static int profile_chart_average_line = 0x7f0700f7;
        public static int profile_chart_bg_band = 0X7f0700fc;
        public static int profile_block_rank = 0X7f0700fb;
        public static int profile_chart_axis_color = 0X7f0700fd;
        public static int profile_chart_title_color = 0X7f0700fe;
        public static int reading_record_value = 0x7f0700ea;
        public static int reading_record_name = 0x7f0700e9;
        public static int profile_header_item_name = 0x7f0700ee;
        public static int profile_header_item_value = 0x7f0700ed;
        public static int profile_header_item_bg_2 = 0x7f0700ec;
        public static int profile_header_item_bg_1 = 0x7f0700eb;
        public static int assignment_desc = 0x7f0700e8;
        public static int assignment_name_black = 0x7f0700e7;
        public static int assignment_name_red = 0x7f0700e6;
        public static int vip_serial_started = 0x7f0700e5;
        public static int white_a = 0x7f0700e0;
        public static int white_b = 0x7f0700e1;

        public static int general__shared__color_bcbcbc = 0x7f0700ca;
        public static int general__shared__color_ebebeb = 0x7f0700c9;
        public static int general__shared__color_b2000000 = 0x7f0700cb;
        public static int general__shared__color_eeeeee = 0x7f0700cc;
        public static int uc_fu_fe_iv_bg1 = 0X7f070077;
        public static int uc_fu_fe_iv_bg2 = 0X7f070078;
        public static int uc_fu_fe_path_back = 0X7f070133;
        public static int search_result_progress = 0X7f0700ce;
        public static int search_result_progress_bg = 0X7f0700cd;

        public static int uc_fu_scaning_alpha_color = 0X7f0700c8;
        public static int uc_fu_scaning_result_font_color = 0X7f0700c7;

        public static int uc_fu_bottom_button_color = 0x7f0700c4;
        public static int uc_fu_bottom_line_color = 0x7f0700c5;
        public static int uc_fu_file_path_bg_color=0x7f0700c1;
        public static int uc_fu_file_path_txt_color=0x7f0700c2;
        public static int uc_fu_file_path_button_color = 0x7f0700c3;

        public static int user_note_book_name = 0x7f0700ff;
        public static int user_note_book_author = 0x7f070100;
        public static int user_note_total_num = 0x7f070102;
        public static int user_note_commit_time = 0x7f070101;
        public static int user_note_total_desp = 0x7f070103;
        public static int user_note_desp = 0x7f070104;
        public static int user_note_content = 0x7f070105;
        public static int user_note_book_deleted_name = 0x7f070106;
	}
	public static final class bool {
        public static int actionbar_text_bold = 0x7f0e0000;
	}
	public static final class attr {
        public static int columnMask = 0x7f010001;
        public static int lineBackground = 0x7f010000;
        public static int widthPadding = 0x7f010002;
        public static int maskImage = 0x7f010003;
        public static int headerBacground = 0x7f010004;
        public static int upIcon = 0x7f010005;
        public static int downIcon = 0x7f010006;
        public static int widthReference = 0x7f010007;
        public static int heightReference = 0x7f010008;
        public static int title = 0x7f010009;
        public static int lineHeight = 0x7f01000a;
        public static int lineSpace = 0x7f01000b;
        public static int duration = 0x7f01000c;
        public static int pivotX = 0x7f01000d;
        public static int pivotY = 0x7f01000e;
        public static int fromDegree = 0x7f01000f;
        public static int toDegree = 0x7f010010;
        public static int tabNum = 0x7f010011;
        public static int widthPercentage = 0x7f010012;
        public static int noteMark = 0x7f010013;
        public static int noteMarkPush = 0x7f010014;
        public static int trimStart = 0x7f010015;
        public static int trimEnd = 0x7f010016;
        public static int noteLineHeight = 0x7f010017;
        public static int noteLineOffset = 0x7f010018;
        public static int minTouchWidth = 0x7f010019;
        public static int minTouchHeight = 0x7f01001a;
        public static int style = 0x7f01001b;
        public static int fadeEnabled = 0x7f01001c;
        public static int outlineEnabled = 0x7f01001d;
        public static int outlineColor = 0x7f01001e;
        public static int thumb = 0x7f01001f;
        public static int track = 0x7f010020;
        public static int textOn = 0x7f010021;
        public static int textOff = 0x7f010022;
        public static int thumbTextPadding = 0x7f010023;
        public static int switchTextAppearance = 0x7f010024;
        public static int switchMinWidth = 0x7f010025;
        public static int switchPadding = 0x7f010026;
        public static int state_checked = 0x7f010027;
        public static int ptrRefreshableViewBackground = 0x7f010028;
        public static int ptrHeaderBackground = 0x7f010029;
        public static int ptrHeaderTextColor = 0x7f01002a;
        public static int ptrHeaderSubTextColor = 0x7f01002b;
        public static int ptrMode = 0x7f01002c;
        public static int ptrShowIndicator = 0x7f01002d;
        public static int ptrDrawable = 0x7f01002e;
        public static int ptrDrawableStart = 0x7f01002f;
        public static int ptrDrawableEnd = 0x7f010030;
        public static int ptrOverScroll = 0x7f010031;
        public static int ptrHeaderTextAppearance = 0x7f010032;
        public static int ptrSubHeaderTextAppearance = 0x7f010033;
        public static int ptrAnimationStyle = 0x7f010034;
        public static int ptrScrollingWhileRefreshingEnabled = 0x7f010035;
        public static int ptrListViewExtrasEnabled = 0x7f010036;
        public static int ptrRotateDrawableWhilePulling = 0x7f010037;
        public static int ptrAdapterViewBackground = 0x7f010038;
        public static int ptrDrawableTop = 0x7f010039;
        public static int ptrDrawableBottom = 0x7f01003a;
        public static int ptrHeaderPullingLabel = 0x7f01003b;
        public static int ptrHeaderRefreshingLabel = 0x7f01003c;
        public static int ptrHeaderReleasingLabel = 0x7f01003d;
        public static int ptrFooterLoadingLabel = 0x7f01003e;
        public static int cursorImg = 0x7f01003f;
        public static int footerLineColor = 0x7f010042;
        public static int footerLineHeight = 0x7f010043;
        public static int minTitleGap = 0x7f010044;
        public static int titleTextStyle = 0x7f010040;
        public static int titleTopPadding = 0x7f010041;
	}
	public static final class anim {
        public static int ab__popup_enter=0x7f040000;
        public static int ab__popup_exit=0x7f040001;
        public static int alpha0to1 = 0x7f040003;
        public static int alpha1to0 = 0x7f040004;
        public static int anim_down = 0x7f040005;
        public static int anim_up = 0x7f040006;
        public static int decelerate_interpolator = 0x7f040007;
        public static int fade_in=0x7f040008;
        public static int fade_out=0x7f040009;
        public static int in = 0x7f04000a;
        public static int magazine_likeit = 0x7f04000b;
        public static int make_like_add1 = 0x7f04000d;
        public static int make_like = 0x7f04000c;
        public static int menu_enter = 0x7f04000e;
        public static int menu_exit = 0x7f04000f;
        public static int pull_right_out = 0x7f040014;
        public static int push_bottom_in = 0x7f040015;
        public static int push_bottom_out = 0x7f040016;
        public static int push_left_in = 0x7f040017;
        public static int push_right_out = 0x7f040019;
        public static int readpagehide_l = 0x7f04001a;
        public static int readpagehide_r = 0x7f04001b;
        public static int refresh_progress_style = 0x7f04001d;
        public static int right_to_left = 0x7f04001e;
        public static int slide_in_bottom = 0x7f04001f;
        public static int slide_in_left = 0x7f040020;
        public static int slide_in_right = 0x7f040021;
        public static int slide_in_top = 0x7f040022;
        public static int slide_out_bottom = 0x7f040023;
        public static int slide_out_left = 0x7f040024;
        public static int slide_out_right = 0x7f040025;
        public static int slide_out_top = 0x7f040026;
        public static int splash = 0x7f040027;
        public static int translate_x_from0to1 = 0x7f040028;
        public static int translate_x_from0to_1 = 0x7f040029;
        public static int translate_x_from1to0 = 0x7f04002a;
        public static int translate_x_from_1to0 = 0x7f04002b;
        public static int translate_y_from0to1 = 0x7f04002c;
        public static int translate_y_from0to_1 = 0x7f04002d;
        public static int translate_y_from1to0 = 0x7f04002e;
        public static int translate_y_from_1to0 = 0x7f04002f;
        public static int translate_y_fromp1to0 = 0x7f040030;
        public static int weak_in = 0x7f040031;
        public static int weak_out = 0x7f040032;
        public static int accelerate_interpolator = 0x7f040002;
        public static int progress_style = 0x7f040012;
        public static int progress_style_th = 0x7f040013;
        public static int push_right_in = 0x7f040018;
        public static int mook_reader_1111_bag_anim = 0x7f040010;
        public static int mook_reader_1111_bag_anim_hold = 0x7f040011;
        public static int recent_read_anim = 0x7f04001c;
	}
}
