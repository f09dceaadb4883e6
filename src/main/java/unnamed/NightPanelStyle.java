/*
 * Supplies the night-mode look of the reader: refreshStyles fills the inherited style fields from
 * night resources, and the tag and id lookups return night variants for the same keys the day
 * theme handles. Unlike the day theme, the page background and chapter-name color are fixed and
 * never read styleId. The lookups build a new ViewStyle on every call and return null for any key
 * they do not match.
 */
package unnamed;

import android.content.Context;

import com.taobao.reader.R;

public class NightPanelStyle extends ReaderTheme {

	/**
	 * Passes the context and theme value to the base theme; no styles are built in this
	 * constructor itself.
	 */
	public NightPanelStyle(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Reassigns every night style on each call. No line reads styleId, so the outcome is the same
	 * for any page theme.
	 */
	@Override
	public void refreshStyles() {
		// The black repeating background and the black-theme text color serve every page theme in
		// night mode.
		bookPageStyle = new ViewStyle(getDrawable(R.drawable.reader_page_background_black_repeat), getColor(R.color.reader_text_color_black_theme));
		readerBackgroundStyle = new ViewStyle(getColorDrawable(R.color.reade_bg_color_night));
		panelBackgroundStyle = new ViewStyle(getColorDrawable(R.color.reade_bg_color_night));
		bookContentStyle = new ViewStyle(getDrawable(R.drawable.reader_note_trim_start_night), getDrawable(R.drawable.reader_note_trim_end_night));
		contentStyle = new ViewStyle(getColorDrawable(R.color.reade_bounce_bg_black_color));
		chapterNameStyle = new ViewStyle(null, getColor(R.color.page_status_bar_color_black));

		progressLayoutStyle = new ViewStyle(getDrawable(R.drawable.reader_progress_black_bg));
		settingRootStyle = new ViewStyle(getDrawable(R.drawable.reader_line_bottom_black));
		actionBarStyle = new ViewStyle(getDrawable(R.drawable.reader_line_top_black));
		titleBarLayoutStyle = new ViewStyle(getDrawable(R.drawable.reader_line_top_black));
		actionTitleStyle = new ViewStyle(null, getColor(R.color.reader_setting_more_sub_text_color));
		homeBackStyle = new ViewStyle(null, getDrawable(R.drawable.actionbar_btn_back_black_selector));
		actionItemStyle = new ViewStyle(getColorDrawable(R.color.transparent), getDrawable(R.drawable.actionbar_btn_buy_black_selector));
		footerStyle = new ViewStyle(getColorDrawable(R.color.D_black_light_1));

		titleTextStyle = new ViewStyle(null, getColor(R.color.book_panel_title_night));
		readerPanelAuthorStyle = new ViewStyle(null, getColor(R.color.book_panel_title_des_night));
		followSysStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_btn_follow_sys_black_selector), getColorStateList(R.color.reader_setting_bright_sys_color_selector));

		chapterNameNoAuthStyle = new ViewStyle(null, getColor(R.color.book_panel_comment_night));
		commentCountStyle = new ViewStyle(null, getColor(R.color.book_comment_edit_hint_night));
		recommendedContainerStyle = new ViewStyle(getColorDrawable(R.color.book_recommand_bg_night));

		tocTabIcon = getDrawable(R.drawable.reader_panel_tab_toc_black_icon);
		markTabIcon = getDrawable(R.drawable.reader_panel_tab_mark_black_icon);
		noteTabIcon = getDrawable(R.drawable.reader_panel_tab_note_black_icon);
		tabLayoutStyle = new ViewStyle(getDrawable(R.drawable.reader_panel_tab_black_bg));
		tabTextStyle = new ViewStyle(null, getColorStateList(R.color.reader_panel_font_color_black));

		// Unlike the day version, the top line has the same night line color in both slots, and
		// each is passed to getDrawable.
		topLineStyle = new ViewStyle(getDrawable(R.color.reader_panel_operator_top_line_night), getDrawable(R.color.reader_panel_operator_top_line_night));
		midLineStyle = new ViewStyle(null, getDrawable(R.color.reader_panel_operator_mid_line_night));
		txtShowStyle = new ViewStyle(null, getColorStateList(R.color.reader_setting_simple_font_color_black));
		increaseFontStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_font_size_inc_black_selector));
		decreaseFontStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_font_size_dec_black_selector));
		progressBackStyle = new ViewStyle(getDrawable(R.drawable.reader_setting_progress_back_black_selector));
		
		panelIcon = getDrawable(R.drawable.reader_setting_show_panel_black_selector);

		settingIcon = getDrawable(R.drawable.reader_setting_show_more_black_selector);
		commentsIcon = getDrawable(R.drawable.reader_setting_show_comment_black_selector);
		
		brightnessBigStyle = new ViewStyle(null, getDrawable(R.drawable.reader_setting_brightness_big_black));
		brightnessSmallStyle = new ViewStyle(null, getDrawable(R.drawable.reader_setting_brightness_small_black));
		settingMoreStyle = new ViewStyle(null, getColorStateList(R.color.reader_setting_more_font_black_color));

		bookmarkStyle = new ViewStyle(getDrawable(R.drawable.reader_folding_triangle_black));

		tocItemStyle = new ViewStyle(null, getColorStateList(R.color.reader_panel_font_color_black1));
		tocItemCheckedStyle = new ViewStyle(null, getColorStateList(R.color.reader_panel_font_color_hint_black1));

		// The background comes first and the arrows are set on the result afterwards, so these
		// lines depend on their order, as in the popup panel style below.
		notePanelStyle = new ViewStyle(getDrawable(R.drawable.reader_popup_text_bg_night));
		notePanelStyle.primaryDrawable = getDrawable(R.drawable.reader_poptext_arrow_up_night);
		notePanelStyle.secondaryDrawable = getDrawable(R.drawable.reader_poptext_arrow_down_night);

		popPanelStyle = new ViewStyle(getDrawable(R.drawable.reader_popoperator_bg_night));
		popPanelStyle.primaryDrawable = getDrawable(R.drawable.reader_popoperator_arrow_up_night);
		popPanelStyle.secondaryDrawable = getDrawable(R.drawable.reader_popoperator_arrow_down_night);
		verticalLineStyle = new ViewStyle(getDrawable(R.drawable.reader_popmessage_v_line_night));
		horizontalLineStyle = new ViewStyle(getDrawable(R.drawable.reader_popmessage_h_line_night));
		popNoteStyle = new ViewStyle(null, getColor(R.color.reader_pop_text_night));
		recommendedBoxStyle = new ViewStyle(getDrawable(R.drawable.reader_panel_close_black_selector));
		panelTitleStyle = new ViewStyle(null, getColor(R.color.reader_text_normal_color_black));

		addMarkTipTextStyle = new ViewStyle(null, getColor(R.color.K_black_light_8));
		imageAddMarkTipStyle = new ViewStyle(null, getDrawable(R.drawable.reader_add_mark_arrow_black_selector));
		cancelButtonStyle = new ViewStyle(null, getDrawable(R.drawable.reader_close_night_btn));
		okButtonStyle = new ViewStyle(null, getDrawable(R.drawable.reader_ok_night_btn));
		dividerStyle = new ViewStyle(getDrawable(R.drawable.reader_divider_night));
		
		lastPageStyle = new ViewStyle(getColorDrawable(R.color.reader_last_page_night_bg));
		outerContainerStyle = new ViewStyle(getColorDrawable(R.color.reader_last_page_book_recommand_night_bg));
		navChapterNameStyle = new ViewStyle(getColorDrawable(R.color.D_black_light_1), getColor(R.color.book_panel_title_night));
		
		// Assigned partway through the method; no other line here reads lineColors, so its
		// position does not matter.
		lineColors = context.getResources().getIntArray(R.array.line_color_night);
		fontSizeStyle = new ViewStyle(null, getColor(R.color.reader_setting_text_size_black));
		progressBarStyle = new ViewStyle(getDrawable(R.drawable.reader_progress_progressbar_black_layer));
		pullImageStyle = new ViewStyle(null, getDrawable(R.drawable.reader_add_mark_arrow_down_black));
		pullProgressStyle = new ViewStyle(getDrawable(R.drawable.pull_refresh_progress_night));
		starTitleStyle = new ViewStyle(getDrawable(R.drawable.page_battery_icon_night),getColor(R.color.page_status_bar_color_night));
		starBarStyle =  new ViewStyle(null,getColor(R.color.reade_time_color_night));
		shareStyle  = new ViewStyle(getDrawable(R.drawable.share_night));
		// Uses a raw drawable resource id as the day theme does, but the text takes a color state
		// list, so its color can follow the button state.
		progressDividerStyle = new ViewStyle(R.drawable.button_reader_buy_selector_night,getColorStateList(R.color.reader_buy_font_selector));
		
		rootStyle   = new ViewStyle(R.drawable.button_reader_buy_vip_selector_night,getColor(R.color.white));
		
		commitStarTitleStyle = new ViewStyle(null,getColor(R.color.reader_last_page_star_title_night));
		commitStarStyle = new ViewStyle(getDrawable(R.color.reader_last_page_star_title_line_night));
		// Same pattern as the day theme: built from -1, then given the night star as imageRes.
		commitStarRbStyle = new ViewStyle(-1);
		commitStarRbStyle.imageRes = R.drawable.page_last_night_star;
		commitStarTextStyle =   new ViewStyle(null,getColor(R.color.reader_last_page_star_text_night));
		commitTipStyle  = new ViewStyle(null,getColor(R.color.reader_last_page_star_commit_tip_night));
		shareBookStyle = new ViewStyle(getDrawable(R.drawable.button_stroke_n_night),getColor(R.color.reader_color_orange_night));
		lastPageBackStyle =  new ViewStyle(null,getColor(R.color.reader_color_orange_night));
		recommendTitleStyle  = new ViewStyle(null,getColor(R.color.reader_last_page_recommand_title_day));
		
		likeStyle  = new ViewStyle(R.drawable.comment_like_s_night);
		likeAddStyle  = new ViewStyle(null,getColor(R.color.book_comment_orange_night));
		likeCountStyle  = new ViewStyle(null,getColor(R.color.book_comment_comment_like_count_night));
		recStyle  = new ViewStyle(getDrawable(R.drawable.comment_rec_bg_night));
		recContentStyle  = new ViewStyle(null,getColor(R.color.book_comment_rec_comment_night));
		commentDividerStyle   = new ViewStyle(getDrawable(R.drawable.comment_dotted_line_r_night));
		recNickStyle   = new ViewStyle(null,getColor(R.color.book_comment_h2_night));	
	}

	/**
	 * Checks the same tags as the day theme, in the same order, and returns the first match. Main
	 * text keeps the day text color resource and only its background changes. An unknown tag
	 * returns null, and a null tag throws NullPointerException.
	 */
	@Override
	protected ViewStyle findStyleByTag(Object tag) {
		ViewStyle style = null;
		if (tag.equals("sub_layout_tag")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_column_sub_bg_night));
		} else if (tag.equals("main_text_tag")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_column_main_bg_night), getColor(R.color.reader_setting_more_main_text_color));
		} else if (tag.equals("sub_text_tag")) {
			style = new ViewStyle(null, getColor(R.color.reader_setting_more_sub_text_night));
		} else if (tag.equals("sub_text_detail")) {
			style = new ViewStyle(null, getColor(R.color.reader_setting_more_sub_detail_night));
		} else if (tag.equals("divider_line")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_h_line_night));
		} else if (tag.equals("selected_btn")) {
			style = new ViewStyle(null, getDrawable(R.drawable.reader_setting_selected_item_night));
		} else if (tag.equals("switch_tag")) {
			style = new ViewStyle(getDrawable(R.drawable.reader_setting_show_more_switch_black_selector));
			// The black slip button is attached after construction, so this must come after the
			// line above.
			style.primaryDrawable = getDrawable(R.drawable.slip_black_button);
		}
		return style;
	}

	/**
	 * Matches the same view ids as the day theme. The containers get the D_black_light_1
	 * background, the same color resource used for footerStyle and navChapterNameStyle. Any other
	 * id returns null.
	 */
	@Override
	protected ViewStyle findStyleById(int id) {
		ViewStyle style = null;
		if (id == R.id.imagebutton_note_copy || id == R.id.imagebutton_note_add || id == R.id.imagebutton_pop_share
				|| id == R.id.imagebutton_note_delete) {
			style = new ViewStyle(getDrawable(R.drawable.reader_pop_operator_btn_night), getColorStateList(R.color.color_pop_text_button_night));
		} else if (id == R.id.reader_panel ||id==R.id.linearlayout_book_comments||id==R.id.remark_dialog||id==R.id.login_select_user) {
			style = new ViewStyle(getColorDrawable(R.color.D_black_light_1));
		} else if (id == R.id.magnifierview) {
			style = new ViewStyle(null, getDrawable(R.drawable.magnifier_night));
		}
		return style;
	}

}
