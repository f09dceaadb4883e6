package com.taobao.reader;


public final class R {

    public static final class drawable {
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

    }

}
