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
}
