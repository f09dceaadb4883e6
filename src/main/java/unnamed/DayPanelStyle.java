/*
 * Supplies the day-mode look of the reader: refreshStyles fills the inherited style fields from
 * day resources, and the two lookup overrides build styles for single views picked out by a tag
 * object or a view id. Most entries are a ViewStyle wrapping a drawable, a color, a color state
 * list or a drawable resource id, with null passed as the first argument where only the second
 * resource is given. Only the page background and the status-bar color vary with the inherited
 * styleId; every other value is fixed for the day palette. Each lookup call creates a new
 * ViewStyle and returns null when nothing matches.
 */
package unnamed;

import android.content.Context;

import com.taobao.reader.R;

public class DayPanelStyle extends ReaderTheme {

	/**
	 * Hands the context and theme value straight to the base theme; this constructor builds no
	 * styles itself, since those come from refreshStyles.
	 */
	public DayPanelStyle(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Rebuilds the day styles from resources on each call, assigning new ViewStyle objects to the
	 * fields instead of changing the ones already there.
	 */
	@Override
	public void refreshStyles() {
		// Start and end trim drawables for notes are paired as the two arguments of one style.
		bookContentStyle = new ViewStyle(getDrawable(R.drawable.reader_note_trim_start_day), getDrawable(R.drawable.reader_note_trim_end_day));
		actionTitleStyle = new ViewStyle(null, getColor(R.color.reader_setting_more_default_text_color));
		// Built with the background only; the up and down arrows are attached afterwards through
		// primaryDrawable and secondaryDrawable. These three lines must stay in this order,
		// because constructing a new ViewStyle after them would drop the arrows.
		notePanelStyle = new ViewStyle(getDrawable(R.drawable.reader_popup_text_bg));
		notePanelStyle.primaryDrawable = getDrawable(R.drawable.reader_poptext_arrow_up);
		notePanelStyle.secondaryDrawable = getDrawable(R.drawable.reader_poptext_arrow_down);

		popPanelStyle = new ViewStyle(getDrawable(R.drawable.reader_popoperator_bg));
		popPanelStyle.primaryDrawable = getDrawable(R.drawable.reader_popoperator_arrow_up);
		popPanelStyle.secondaryDrawable = getDrawable(R.drawable.reader_popoperator_arrow_down);
		verticalLineStyle = new ViewStyle(getDrawable(R.drawable.reader_popmessage_v_line));
		horizontalLineStyle = new ViewStyle(getDrawable(R.drawable.reader_popmessage_h_line));
		popNoteStyle = new ViewStyle(null, getColor(R.color.white));

		// lineColors is a plain int array, not a ViewStyle; its length and order come entirely
		// from the day color array resource.
		lineColors = context.getResources().getIntArray(R.array.line_color_day);

		panelIcon = getDrawable(R.drawable.reader_setting_show_panel_selector);

		settingIcon = getDrawable(R.drawable.reader_setting_show_more_selector);
		commentsIcon = getDrawable(R.drawable.reader_setting_show_comment_selector);

		// Reader and panel backgrounds use the same color resource but get two distinct ViewStyle
		// instances.
		readerBackgroundStyle = new ViewStyle(getColorDrawable(R.color.reade_bg_color_day));
		panelBackgroundStyle = new ViewStyle(getColorDrawable(R.color.reade_bg_color_day));
		contentStyle = new ViewStyle(getColorDrawable(R.color.reade_bounce_bg_color));
		progressLayoutStyle = new ViewStyle(getDrawable(R.drawable.reader_progress_blue_bg));
		settingRootStyle = new ViewStyle(getDrawable(R.drawable.reader_line_bottom));
		actionBarStyle = new ViewStyle(getDrawable(R.drawable.reader_actionbar_bg));
		titleBarLayoutStyle = new ViewStyle(getDrawable(R.drawable.reader_actionbar_bg));
		homeBackStyle = new ViewStyle(null, getDrawable(R.drawable.actionbar_btn_back_selector));
		actionItemStyle = new ViewStyle(getColorDrawable(R.color.transparent), getDrawable(R.drawable.actionbar_btn_buy_selector));
		footerStyle = new ViewStyle(getColorDrawable(R.color.white));

		titleTextStyle = new ViewStyle(null, getColor(R.color.black));
		readerPanelAuthorStyle = new ViewStyle(null, getColor(R.color.book_panel_title_des));

		// A color state list, unlike the single colors used elsewhere, lets the follow-system text
		// change with the button state.
		followSysStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_btn_follow_sys_selector), getColorStateList(R.color.reader_setting_bright_sys_color_selector));

		chapterNameNoAuthStyle = new ViewStyle(null, getColor(R.color.book_panel_comment_day));
		commentCountStyle = new ViewStyle(null, getColor(R.color.book_comment_edit_hint_day));
		recommendedContainerStyle = new ViewStyle(getColorDrawable(R.color.transparent));

		tocTabIcon = getDrawable(R.drawable.reader_panel_tab_toc_icon);
		markTabIcon = getDrawable(R.drawable.reader_panel_tab_mark_icon);
		noteTabIcon = getDrawable(R.drawable.reader_panel_tab_note_icon);
		tabLayoutStyle = new ViewStyle(getDrawable(R.drawable.reader_panel_tab_bg));
		tabTextStyle = new ViewStyle(null, getColorStateList(R.color.reader_panel_font_color));

		// A color resource id goes to getDrawable here rather than to getColorDrawable; the mid
		// line and commitStarStyle below do the same.
		topLineStyle = new ViewStyle(null, getDrawable(R.color.reader_panel_operator_top_line));
		midLineStyle = new ViewStyle(null, getDrawable(R.color.reader_panel_operator_mid_line));
		txtShowStyle = new ViewStyle(null, getColorStateList(R.color.reader_setting_simple_font_color_white));
		increaseFontStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_font_size_inc_selector));
		decreaseFontStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_font_size_dec_selector));
		progressBackStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_progress_back_selector));

		brightnessBigStyle = new ViewStyle(null, getDrawable(R.drawable.reader_setting_brightness_big));
		brightnessSmallStyle = new ViewStyle(null, getDrawable(R.drawable.reader_setting_brightness_small));
		settingMoreStyle = new ViewStyle(null, getColorStateList(R.color.reader_setting_more_font_color));

		bookmarkStyle = new ViewStyle(getDrawable(R.drawable.reader_folding_triangle));

		tocItemStyle = new ViewStyle(null, getColorStateList(R.color.reader_panel_font_color));
		tocItemCheckedStyle = new ViewStyle(null, getColorStateList(R.color.reader_panel_font_hint_color));
		recommendedBoxStyle = new ViewStyle(getDrawable(R.drawable.reader_panel_close_selector));
		panelTitleStyle = new ViewStyle(null, getColor(R.color.reader_text_normal_color));

		addMarkTipTextStyle = new ViewStyle(null, getColor(R.color.white));
		imageAddMarkTipStyle = new ViewStyle(null, getDrawable(R.drawable.reader_add_mark_arrow_selector));
		cancelButtonStyle = new ViewStyle(null, getDrawable(R.drawable.reader_close_btn));
		okButtonStyle = new ViewStyle(null, getDrawable(R.drawable.reader_ok_btn));
		dividerStyle = new ViewStyle(getDrawable(R.drawable.reader_divider));

		lastPageStyle = new ViewStyle(getColorDrawable(R.color.white));
		outerContainerStyle = new ViewStyle(getColorDrawable(R.color.reader_last_page_book_recommand_day_bg));
		navChapterNameStyle = new ViewStyle(getColorDrawable(R.color.white), getColor(R.color.black));
		fontSizeStyle = new ViewStyle(null, getColor(R.color.reader_setting_text_size));
		progressBarStyle = new ViewStyle(getDrawable(R.drawable.reader_progress_progressbar_layer));
		pullImageStyle = new ViewStyle(null, getDrawable(R.drawable.reader_add_mark_arrow_down));
		pullProgressStyle = new ViewStyle(getDrawable(R.drawable.pull_refresh_progress));

		// page background and status bar color depend on the selected page theme
		if (styleId == 1) {
			// Example: styleId 2 selects the yellow repeating background and the yellow status-bar
			// color. All four branches share one text color resource. Any other styleId matches no
			// branch, so bookPageStyle and chapterNameStyle keep whatever they held before this
			// call.
			bookPageStyle = new ViewStyle(getDrawable(R.drawable.reader_page_background_white_repeat), getColor(R.color.reader_text_color_white_theme));
			chapterNameStyle = new ViewStyle(null, getColor(R.color.page_status_bar_color_white));
		} else if(styleId == 2)
		{
			bookPageStyle = new ViewStyle(getDrawable(R.drawable.reader_page_background_yellow_repeat), getColor(R.color.reader_text_color_white_theme));
			chapterNameStyle = new ViewStyle(null, getColor(R.color.page_status_bar_color_yellow));
		}
		else if(styleId == 3)
		{
			bookPageStyle = new ViewStyle(getDrawable(R.drawable.reader_page_background_green_repeat), getColor(R.color.reader_text_color_white_theme));
			chapterNameStyle = new ViewStyle(null, getColor(R.color.page_status_bar_color_green));
		}
		else if(styleId == 4)
		{
			bookPageStyle = new ViewStyle(getDrawable(R.drawable.reader_page_background_blue_repeat), getColor(R.color.reader_text_color_white_theme));
			chapterNameStyle = new ViewStyle(null, getColor(R.color.page_status_bar_color_blue));
		}
		
		// From here on the styles no longer depend on styleId.
		starTitleStyle = new ViewStyle(getDrawable(R.drawable.page_battery_icon_day),getColor(R.color.page_status_bar_color_day));
		starBarStyle =  new ViewStyle(null,getColor(R.color.reade_time_color_day));
		shareStyle  = new ViewStyle(getDrawable(R.drawable.share));
		// The first argument is a raw drawable resource id, not a loaded drawable, so this uses an
		// int-taking ViewStyle constructor; rootStyle and likeStyle use the same form.
		progressDividerStyle = new ViewStyle(R.drawable.button_reader_buy_selector,getColor(R.color.reader_color_orange));
		
		rootStyle   = new ViewStyle(R.drawable.button_reader_buy_vip_selector,getColor(R.color.white));
		
		commitStarTitleStyle = new ViewStyle(null,getColor(R.color.reader_last_page_star_title_day));
		commitStarStyle = new ViewStyle(getDrawable(R.color.reader_last_page_star_title_line_day));
		// Created from -1 and then given imageRes, so the star drawable is carried as a resource
		// id rather than as a loaded drawable.
		commitStarRbStyle = new ViewStyle(-1);
		commitStarRbStyle.imageRes = R.drawable.page_last_day_star;
		commitStarTextStyle =   new ViewStyle(null,getColor(R.color.reader_last_page_star_text_day));
		commitTipStyle  = new ViewStyle(null,getColor(R.color.reader_last_page_star_commit_tip_day));
		shareBookStyle = new ViewStyle(getDrawable(R.drawable.button_stroke_n),getColor(R.color.reader_color_orange));
		lastPageBackStyle =  new ViewStyle(null,getColor(R.color.reader_color_orange));
		recommendTitleStyle  = new ViewStyle(null,getColor(R.color.reader_last_page_recommand_title_day));
		
		likeStyle  = new ViewStyle(R.drawable.comment_like_s_day);
		likeAddStyle  = new ViewStyle(null,getColor(R.color.book_comment_orange_day));
		likeCountStyle  = new ViewStyle(null,getColor(R.color.book_comment_comment_like_count_day));
		recStyle  = new ViewStyle(getDrawable(R.drawable.comment_rec_bg_day));
		recContentStyle  = new ViewStyle(null,getColor(R.color.book_comment_rec_comment_day));
		commentDividerStyle   = new ViewStyle(getDrawable(R.drawable.comment_dotted_line_r_day));
		recNickStyle   = new ViewStyle(null,getColor(R.color.book_comment_h2_day));	
	}
	
	
	/**
	 * Compares the tag against fixed strings in order and returns a new day style for the first
	 * match. An unknown tag gives null, and a null tag throws NullPointerException, because equals
	 * is called on the tag itself.
	 */
	@Override
	protected ViewStyle findStyleByTag(Object tag) {
		ViewStyle style = null;
		if (tag.equals("sub_layout_tag")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_column_sub_bg));
		} else if (tag.equals("main_text_tag")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_column_main_bg), getColor(R.color.reader_setting_more_main_text_color));
		} else if (tag.equals("sub_text_tag")) {
			style = new ViewStyle(null, getColor(R.color.reader_setting_more_default_text_color));
		} else if (tag.equals("sub_text_detail")) {
			style = new ViewStyle(null, getColor(R.color.reader_setting_more_sub_text_color));
		} else if (tag.equals("divider_line")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_h_line));
		} else if (tag.equals("selected_btn")) {
			style = new ViewStyle(null, getDrawable(R.drawable.reader_setting_selected_item));
		} else if (tag.equals("switch_tag")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_switch_button_selector));
			// The slip button drawable is attached after construction, so it has to follow the
			// line above.
			style.primaryDrawable = getDrawable(R.drawable.slip_button);
		}
		return style;
	}

	/**
	 * Picks a day style by view id. The four popup operator buttons share one pressed background
	 * and a text color selector, four container views share a white background, and the magnifier
	 * gets its own drawable in the second slot. Any other id returns null, and each matching call
	 * builds a new ViewStyle.
	 */
	@Override
	protected ViewStyle findStyleById(int id) {
		ViewStyle style = null;
		if (id == R.id.imagebutton_note_copy || id == R.id.imagebutton_note_add || id == R.id.imagebutton_pop_share
				|| id == R.id.imagebutton_note_delete) {
			style = new ViewStyle(getDrawable(R.drawable.reader_pop_operator_bg_push), getColorStateList(R.color.color_pop_text_button));
		} else if (id == R.id.reader_panel || id == R.id.linearlayout_book_comments || id == R.id.remark_dialog
				|| id == R.id.login_select_user) {
			style = new ViewStyle(getColorDrawable(R.color.white));
		} else if (id == R.id.magnifierview) {
			style = new ViewStyle(null, getDrawable(R.drawable.magnifier));
		}
		return style;
	}

}
