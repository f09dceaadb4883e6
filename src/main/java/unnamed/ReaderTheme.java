/*
 * Keeps one ViewStyle per on-screen role of a reader and paints those styles onto views. A
 * concrete subclass fills the protected style fields and answers findStyleById and findStyleByTag.
 * Callers then pass each view to applyStyleToView, which matches the view's id against a chain of
 * cases and hands it either to applyStyle or to a widget-specific setter. applyStyle copies the
 * background, image and text color from one ViewStyle, and resource ids win over drawables. Style
 * fields start null and a null style leaves a view unchanged, so the fields must be set before
 * views are styled or those views keep their current look.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.reader.widget.ReadPageImageView;
import com.taobao.reader.reader.widget.Switch;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.widget.ReaderPopPanel;

public abstract class ReaderTheme {
	protected final Context context;
	protected final Resources resources;
	protected int styleId = 1;
	
	/**
	 * Resources are fetched once here and reused by every color and drawable helper. The styleId
	 * default of 1 is always replaced by the constructor argument.
	 */
	public ReaderTheme(Context context, int styleId) {
		this.context = context;
		this.resources = this.context.getResources();
		this.styleId = styleId;
	}
	
	//refresh styles
	public abstract void refreshStyles();
	
	public int getStyleId() {
		return styleId;
	}
	
	/**
	 * Uses the single-argument Resources.getColor, which resolves the color without a theme and
	 * throws Resources.NotFoundException for an unknown id.
	 */
	protected int getColor(int resid) {
		return resources.getColor(resid);
	}
	
	protected ColorStateList getColorStateList(int resid) {
		return resources.getColorStateList(resid);
	}
	
	/**
	 * Builds a solid ColorDrawable from a color resource. Use getDrawable for a real drawable
	 * resource.
	 */
	protected Drawable getColorDrawable(int resid) {
		// Every call yields a new ColorDrawable, so two views styled from the same color resource
		// do not share one drawable instance.
		return this.createColorDrawable(this.getColor(resid));
	}
	
	/**
	 * Protected and non-final, so a subclass can change how solid colors become drawables, and
	 * getColorDrawable picks that up.
	 */
	protected Drawable createColorDrawable(int color) {
		return new ColorDrawable(color);
	}
	
	protected Drawable getDrawable(int resid) {
		return resources.getDrawable(resid);
	}
	
	public Drawable getPanelBackground() {
		// Reads only the background drawable, never backgroundRes, so a panel style built from a
		// resource id returns null here, the same as when no panel style is set.
		return panelBackgroundStyle == null ? null : panelBackgroundStyle.background;
	}
	
	public int getFontColor() {
		// Uses the page style's font color once a subclass has set bookPageStyle; until then the
		// day text color resource serves as the default.
		return bookPageStyle != null ? bookPageStyle.fontColor : getColor(R.color.reade_text_color_day);
	}
	
	/**
	 * A bag of optional visual settings for one role. Resource fields use -1 for "unset", and the
	 * font color is boxed so null means "leave text color alone". primaryDrawable and
	 * secondaryDrawable are set by no constructor; they are assigned directly and read only by the
	 * pop panels and the switch branch of applyStyleToView.
	 */
	public static class ViewStyle {
		public Drawable background;
		/**
		 * applyStyle tests backgroundRes > -1, so 0 also counts as set and reaches
		 * setBackgroundResource(0), which removes the view's background.
		 */
		public int backgroundRes = -1;
		public Drawable image;
		public int imageRes = -1;
		public Drawable primaryDrawable;
		public Drawable secondaryDrawable;
		/**
		 * Boxed so that null can mean "no color" while every ARGB value, including white (-1),
		 * stays usable.
		 */
		public Integer fontColor;
		public ColorStateList fontColors;
		
		/**
		 * Leaves both resource ids at -1, so applyStyle falls through to these drawables.
		 */
		public ViewStyle(
				Drawable bg,
				Drawable img) {
			this.background = bg;
			this.image = img;
		}
		
		/**
		 * Sets no font color, so a TextView styled with it keeps its current text color.
		 */
		public ViewStyle(
				int bgRes) {
			this.backgroundRes = bgRes;
		}
		
		public ViewStyle(
				Drawable bg) {
			this.background = bg;
		}
		
		//construct with font color.
		public ViewStyle(
				Drawable bg,
				int fontColor) {
			// The int is autoboxed into the Integer field, which makes fontColor non-null and
			// therefore applied.
			this.background = bg;
			this.fontColor = fontColor;
		}
		
		//construct with font colors.
		public ViewStyle(
				Drawable bg,
				ColorStateList fontColors) {
			this.background = bg;
			this.fontColors = fontColors;
		}
		
		//construct with font color.
		public ViewStyle(
				int bgRes,
				int fontColor) {
			// Background comes from the resource id, so any drawable assigned later to background
			// is ignored by applyStyle.
			this.backgroundRes = bgRes;
			this.fontColor = fontColor;
		}
		
		//construct with font colors.
		public ViewStyle(
				int bgRes,
				ColorStateList fontColors) {
			this.backgroundRes = bgRes;
			this.fontColors = fontColors;
		}
	}
	
	protected void applyStyle(View v, ViewStyle style) {
		// Both nulls are a silent no-op, which lets callers pass an unset style field or a failed
		// findViewById result straight in.
		if(style == null || v == null) return;
		
		// The resource id takes precedence: with backgroundRes = 5 and a background drawable both
		// present, only setBackgroundResource(5) runs.
		if(style.backgroundRes > -1) {
			v.setBackgroundResource(style.backgroundRes);
		}else if(style.background != null) {
			v.setBackgroundDrawable(style.background);
		}
		
		// Images reach ImageView instances only, and other view types skip this step; as with the
		// background, imageRes beats image when both are set.
		if(style.imageRes > -1) {
			if(v instanceof ImageView) {
				((ImageView)v).setImageResource(style.imageRes);
			}
		}else if(style.image != null) {
			if(v instanceof ImageView) {
				((ImageView)v).setImageDrawable(style.image);
			}
		}
		
		// A style built without any font color keeps fontColor null, so a TextView keeps its own
		// text color when its style only changes the background. White (-1) is still applied.
		if(v instanceof TextView) {
			// A ColorStateList wins over a single color, so a style holding both uses the
			// per-state colors.
			if(style.fontColors != null) {
				((TextView)v).setTextColor(style.fontColors);
			}else if(style.fontColor != null){
				((TextView)v).setTextColor(style.fontColor);
			}
		}
	}
	
	//picks the style for a view by its id, falling back to its tag.
	public void applyStyleToView(View v) {
		if(v == null) return;
		// Only the first branch whose condition matches runs, so the order of branches decides
		// which style an id receives when that id appears in more than one condition.
		int resId = v.getId();
		if(resId == R.id.view_bookpage_background) {
			applyStyle(v, bookPageStyle);
		}else if(resId == R.id.view_reader_background) {
			applyStyle(v, readerBackgroundStyle);
		}else if(resId == R.id.bouncerelativelayout_bookcontent) {
			applyStyle(v, contentStyle);
		}else if(resId == R.id.imageview_bookcontent) {
			// The view is cast unconditionally, so a view with this id that is not a
			// ReadPageImageView throws ClassCastException. It takes the line colors and the book
			// content style's background and image as trim drawables instead of going through
			// applyStyle.
			if(bookContentStyle != null && v != null) {
				((ReadPageImageView)v).setLineColor(lineColors);
				((ReadPageImageView)v).setTrimDrawable(bookContentStyle.background, bookContentStyle.image);
			}
		}else if(resId == R.id.readerpoppanel_show_note) {
			// Applies the panel's background and colors first, then gives its primary and
			// secondary drawables to the panel as its up and down drawables.
			if(notePanelStyle != null && v != null) {
				applyStyle(v, notePanelStyle);
				((ReaderPopPanel)v).setDrawableUpAndDown(notePanelStyle.primaryDrawable, notePanelStyle.secondaryDrawable);
			}
		}else if(resId == R.id.readerpoppanel_pop_panel) {
			if(popPanelStyle != null && v != null) {
				applyStyle(v, popPanelStyle);
				((ReaderPopPanel)v).setDrawableUpAndDown(popPanelStyle.primaryDrawable, popPanelStyle.secondaryDrawable);
			}
		}else if(resId == R.id.textview_pop_note) {
			applyStyle(v, popNoteStyle);
		}else if(resId == R.id.imageview_v_line_1) {
			applyStyle(v, verticalLineStyle);
		}else if(resId == R.id.imageview_v_line_2) {
			applyStyle(v, verticalLineStyle);
		}else if(resId == R.id.imageview_v_line_3) {
			applyStyle(v, verticalLineStyle);
		}else if(resId == R.id.imageview_h_line) {
			applyStyle(v, horizontalLineStyle);
		}else if(resId == R.id.iv_reade_share) {
			this.applyStyle(v, this.shareStyle);
		}else if(resId == R.id.textview_chapter_name) {
			this.applyStyle(v, this.chapterNameStyle);
		}else if(resId == R.id.textview_chapter_name_for_no_authorized_chapter) {
			this.applyStyle(v, this.chapterNameNoAuthStyle);
		}else if(resId == R.id.textview_failed_content) {
			this.applyStyle(v, this.chapterNameNoAuthStyle);
		}else if(resId == R.id.textview_page_number) {
			this.applyStyle(v, this.chapterNameStyle);
		}else if(resId == R.id.layout_progress) {
			this.applyStyle(v, this.progressLayoutStyle);
		}else if(resId == R.id.layout_reader_setting_root) {
			this.applyStyle(v, this.settingRootStyle);
		}else if(resId == R.id.actionbar) {
			this.applyStyle(v, this.actionBarStyle);
		}else if(resId == R.id.rl_reade_title) {
			this.applyStyle(v, this.titleBarLayoutStyle);
		}else if(resId == R.id.reader_panel || resId == R.id.linearlayout_book_comments) {
			// These containers have no dedicated field; the subclass supplies their style by id.
			applyStyle(v, this.findStyleById(resId));
		}else if(resId == R.id.remark_dialog || resId == R.id.login_select_user) {
			applyStyle(v, this.findStyleById(resId));
		}else if(resId == R.id.reader_panel_title
				|| resId == R.id.textview_booknote_name
				|| resId == R.id.book_comment
				|| resId == R.id.book_name
				|| resId == R.id.textview_note_title
				|| resId == R.id.edit_text_note
				|| resId == R.id.book_comment_edit
				|| resId == R.id.pullrefresh_footer_text) {
			// One title text style is shared by panel titles, note and comment editors and the
			// pull-refresh footer text.
			this.applyStyle(v, this.titleTextStyle);
		}else if(resId == R.id.reader_panel_title_author) {
			this.applyStyle(v, this.readerPanelAuthorStyle);
		}else if(resId == R.id.textview_booknote_desc
				|| resId == R.id.textview_booknote_create_time
				|| resId == R.id.textview_bookmark_description
				|| resId == R.id.textview_lastpage_title
				|| resId == R.id.book_recommanded_name
				|| resId == R.id.textview_bookmark_page
				|| resId == R.id.textview_toc_page_number) {
			this.applyStyle(v, this.descriptionStyle);
		}else if(resId == R.id.nick_name || resId == R.id.modify_time 
				|| resId == R.id.comment_rec_nick_outer_1
				|| resId == R.id.comment_rec_nick_outer_2) {
			this.applyStyle(v, this.nickNameStyle);
		}else if(resId == R.id.book_recommanded_container) {
			this.applyStyle(v, this.recommendedContainerStyle);
		}else if(resId == R.id.book_comment_text_count) {
			this.applyStyle(v, this.commentCountStyle);
		}else if(resId == R.id.iv_brightness_small) {
			this.applyStyle(v, this.brightnessSmallStyle);
		}else if(resId == R.id.iv_brightness_big) {
			this.applyStyle(v, this.brightnessBigStyle);
		}else if(resId == R.id.btn_font_size_dec) {
			this.applyStyle(v, this.decreaseFontStyle);
		}else if(resId == R.id.btn_font_size_inc) {
			this.applyStyle(v, this.increaseFontStyle);
		}else if(resId == R.id.include_title_bar) {
			this.applyStyle(v, this.actionBarStyle);
			// Styles the bar itself, then its inner title text; if the child is absent,
			// findViewById yields null and applyStyle returns without effect.
			this.applyStyle(v.findViewById(R.id.textview_titlebar_title), this.titleTextStyle);
		}else if(resId == R.id.textview_titlebar_title_count) {
			this.applyStyle(v, this.titleTextStyle);
		}else if(resId == R.id.comment_rec) {
			applyStyle(v, this.recStyle);
		}else if(resId == R.id.btn_progress_back) {
			this.applyStyle(v, this.progressBackStyle);
		}else if(resId == R.id.actionbar_home_is_back) {
			this.applyStyle(v, this.homeBackStyle);
		}else if(resId == R.id.actionbar_item) {
			this.applyStyle(v, this.actionItemStyle);
		}else if(resId == R.id.actionbar_title) {
			this.applyStyle(v, this.actionTitleStyle);
		}else if(resId == R.id.linearlayout_tab) {
			this.applyStyle(v, this.tabLayoutStyle);
		}else if(resId == R.id.textview_panel_tab_toc) {
			// The tab icon goes in the left slot at its intrinsic size, and a null icon clears
			// that slot; the text style is applied afterwards.
			if(v instanceof TextView) {
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(this.tocTabIcon, null, null, null);
			}
			this.applyStyle(v, this.tabTextStyle);
		}else if(resId == R.id.textview_panel_tab_mark) {
			if(v instanceof TextView) {
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(this.markTabIcon, null, null, null);
			}
			this.applyStyle(v, this.tabTextStyle);
		}else if(resId == R.id.textview_panel_tab_note) {
			if(v instanceof TextView) {
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(this.noteTabIcon, null, null, null);
			}
			this.applyStyle(v, this.tabTextStyle);
		}else if(resId == R.id.imageview_reader_panel_top_line) {
			this.applyStyle(v, this.topLineStyle);
		}else if(resId == R.id.imageview_reader_panel_mid_line || resId == R.id.imageview_reader_panel_mid_line2) {
			this.applyStyle(v, this.midLineStyle);
		}else if(resId == R.id.btn_setting_more) {
			this.applyStyle(v, this.settingMoreStyle);
		}else if(resId == R.id.imagebutton_bookmark) {
			applyStyle(v, bookmarkStyle);
		}else if(resId == R.id.reader_panel_title) {
			applyStyle(v, panelTitleStyle);
		}else if(resId == R.id.textview_toc_name) {
			// The tag must be a TocView.ItemTag or the cast fails. A null tag or an unlocked item
			// gets tocItemStyle, and a locked item gets tocItemCheckedStyle.
			TocView.ItemTag tag = (TocView.ItemTag) v.getTag();
			if (null != tag && tag.locked) {
				applyStyle(v, tocItemCheckedStyle);
			}else{
				applyStyle(v, tocItemStyle);
			}
		}else if(resId == R.id.imagebutton_note_copy || resId == R.id.imagebutton_note_add 
				|| resId == R.id.imagebutton_pop_share || resId == R.id.imagebutton_note_delete) {
			// The four note action buttons share one branch, and the subclass resolves each
			// button's style by its own id.
			ViewStyle style = findStyleById(resId);
			applyStyle(v, style);
		}else if(resId == R.id.textview_progress_chapter) {
			applyStyle(v, this.popNoteStyle);
		}else if(resId == R.id.textview_progress_page) {
			applyStyle(v, this.popNoteStyle);
		}else if(resId == R.id.textview_progress_percent) {
			applyStyle(v, this.popNoteStyle);
		}else if(resId == R.id.textview_percent) {
			applyStyle(v, this.popNoteStyle);
		}else if(resId == R.id.btn_close_panel) {
			applyStyle(v, this.recommendedBoxStyle);
		}else if(resId == R.id.btn_close_panel){
			applyStyle(v, this.recommendedBoxStyle);
		}else if(resId == R.id.button_ok){
			applyStyle(v, this.okButtonStyle);
		}else if(resId == R.id.button_cancel){
			applyStyle(v, this.cancelButtonStyle);
		}else if(resId == R.id.text_add_mark_tip){
			applyStyle(v, this.addMarkTipTextStyle);
		}else if(resId == R.id.image_add_mark_tip) {
			applyStyle(v, imageAddMarkTipStyle);
		}else if(resId == R.id.pull_to_refresh_text) {
			applyStyle(v, this.addMarkTipTextStyle);
		}else if(resId == R.id.imageview_reader_divider) {
			applyStyle(v, dividerStyle);
		}else if(resId == R.id.linearlayout_page_last) {
			applyStyle(v, this.lastPageStyle);
		}else if(resId == R.id.book_recommanded_outter_container) {
			applyStyle(v, outerContainerStyle);
		}else if(resId == R.id.textview_nav_chapter_name) {
			applyStyle(v, navChapterNameStyle);
		}else if(resId == R.id.actionbar_title) {
			applyStyle(v, navChapterNameStyle);
		}else if(resId == R.id.textview_font_size) {
			applyStyle(v, this.fontSizeStyle);
		}else if(resId == R.id.magnifierview) {
			ViewStyle style = findStyleById(resId);
			applyStyle(v, style);
		}else if(resId == R.id.progressbar_reader_progress) {
			ProgressBar bar = (ProgressBar)v;
			// Runs only when the bar already has a progress drawable, because its bounds are
			// reused below.
			if(bar != null && bar.getProgressDrawable() != null && this.progressBarStyle != null) {
				// The old bounds are saved so the new drawable can be given the same rectangle at
				// once: a bar whose drawable spans (0,0,300,8) keeps drawing into (0,0,300,8)
				// after the swap, without waiting for a new layout.
				Rect r = bar.getProgressDrawable().getBounds();
				bar.setProgressDrawable(progressBarStyle.background);
				bar.getProgressDrawable().setBounds(r);
			}
		}else if(resId == R.id.listview_bookcomments) {
			PullToRefreshListView list = (PullToRefreshListView) v;
			// The list's pull-refresh header uses the content area's background drawable so it
			// matches the page behind it.
			list.setHeaderRefreshBackground(this.contentStyle.background);
		}else if(resId == R.id.pull_to_refresh_image) {
			this.applyStyle(v, this.pullImageStyle);
		}else if(resId == R.id.pull_to_refresh_progress) {
			// The indeterminate drawable is replaced only when there is a style and it has a
			// background; otherwise the bar keeps its current spinner.
			if(v != null && this.pullProgressStyle != null && this.pullProgressStyle.background != null) {
				ProgressBar bar = (ProgressBar)v;
				bar.setIndeterminateDrawable(this.pullProgressStyle.background);
			}
		}else if(resId == R.id.txt_show_panel) {
			// These three buttons share one text style and differ only in the icon, which goes in
			// the top slot (second argument) so it sits above the label.
			this.applyStyle(v, this.txtShowStyle);
			if(v instanceof TextView) {
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, this.panelIcon, null, null);
			}
		}else if(resId == R.id.txt_show_setting) {
			this.applyStyle(v, this.txtShowStyle);
			if(v instanceof TextView) {
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, this.settingIcon, null, null);
			}
		}else if(resId == R.id.txt_show_comments) {
			this.applyStyle(v, this.txtShowStyle);
			if(v instanceof TextView) {
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(null, this.commentsIcon, null, null);
			}
		}else if(resId == R.id.btn_follow_sys) {
			this.applyStyle(v, this.followSysStyle);
		}else if(resId == R.id.book_no_authorization_tip1) {
			this.applyStyle(v, this.titleTextStyle);
		}else if(resId == R.id.lastpage_commit_star_title) {
			this.applyStyle(v, this.commitStarTitleStyle);
		}else if(resId == R.id.rb_commit_star_0  
				|| resId == R.id.rb_commit_star_1
				|| resId == R.id.rb_commit_star_2
				|| resId == R.id.rb_commit_star_3
				|| resId == R.id.rb_commit_star_4) {
			this.applyStyle(v, this.commitStarRbStyle);
		}else if(resId == R.id.lastpage_commit_star_title) {
			this.applyStyle(v, this.commitStarStyle);
		}else if(resId == R.id.tv_commit_star_text) {
			this.applyStyle(v, this.commitStarTextStyle);
		}else if(resId == R.id.book_recommand_outter_title) {
			this.applyStyle(v, this.recommendTitleStyle);
		}else if(resId == R.id.tv_commit_star_commit_tip) {
			this.applyStyle(v, this.commitTipStyle);
		}else if(resId == R.id.book_comments_share || resId == R.id.book_share) {
			this.applyStyle(v, this.shareBookStyle);
		}else if(resId == R.id.last_page_back) {
			this.applyStyle(v, this.lastPageBackStyle);
		}else if(resId == R.id.comment_like) {
			this.applyStyle(v, this.likeStyle);
		}else if(resId == R.id.comment_like_add1) {
			this.applyStyle(v, this.recNickStyle);
		}else if(resId == R.id.comment_rec_nick 
				|| resId == R.id.comment_replay) {
			this.applyStyle(v, this.recNickStyle);
		}else if(resId == R.id.comment_like_count) {
			this.applyStyle(v, this.likeCountStyle);
		}else if(resId == R.id.comment_rec_content) {
			this.applyStyle(v, this.recContentStyle);
		}else if(resId == R.id.reader_comment_divider) {
			this.applyStyle(v, this.commentDividerStyle);
		}else if(v != null && v.getTag() != null){
			Object type = v.getTag();
			//tag is switch, then setThumb and setTrack.
			if(v.getTag().equals("switch_tag")) {
				ViewStyle style = findStyleByTag(type);
				if(style != null) {
					((Switch)v).setThumbDrawable(style.primaryDrawable);
					((Switch)v).setTrackDrawable(style.background);
				}
			}else{
				// Any other tag is resolved by the subclass, and a null result leaves the view as
				// it is.
				ViewStyle style = findStyleByTag(type);
				applyStyle(v, style);
			}
		}
	}
	
	//find style by id
	abstract ViewStyle findStyleById(int id);
	
	//find style by type.
	abstract ViewStyle findStyleByTag(Object type);
	
	protected ViewStyle descriptionStyle;
	protected ViewStyle commentCountStyle;
	protected ViewStyle recommendedContainerStyle;
	protected ViewStyle pullImageStyle;
	protected ViewStyle brightnessSmallStyle;
	protected ViewStyle brightnessBigStyle;
	protected ViewStyle decreaseFontStyle;
	protected ViewStyle increaseFontStyle;
	protected ViewStyle progressLayoutStyle;
	protected ViewStyle settingRootStyle;
	protected ViewStyle actionBarStyle;
	protected ViewStyle titleBarLayoutStyle;
	/**
	 * Only its background is read, as the pull-to-refresh spinner's indeterminate drawable.
	 */
	protected ViewStyle pullProgressStyle;
	/**
	 * The three tab icons are placed to the left of the table of contents, bookmark and note tab
	 * labels.
	 */
	protected Drawable noteTabIcon;
	protected Drawable markTabIcon;
	protected Drawable tocTabIcon;
	protected ViewStyle tabTextStyle;
	protected ViewStyle tabLayoutStyle;
	protected ViewStyle settingMoreStyle;
	protected ViewStyle actionItemStyle;
	protected ViewStyle actionTitleStyle;
	protected ViewStyle readerPanelAuthorStyle;
	
	protected ViewStyle okButtonStyle;
	protected ViewStyle cancelButtonStyle;
	
	protected ViewStyle imageAddMarkTipStyle;
	protected ViewStyle addMarkTipTextStyle;
	protected ViewStyle footerStyle;
	protected ViewStyle lastPageStyle;
	protected ViewStyle outerContainerStyle;
	protected ViewStyle recommendedBoxStyle;
	protected ViewStyle progressDividerStyle;
	protected ViewStyle navChapterNameStyle;
	protected ViewStyle fontSizeStyle;
	/**
	 * Only its background is read, as the replacement progress drawable of the reading progress
	 * bar.
	 */
	protected ViewStyle progressBarStyle;
	/**
	 * These icons sit above the labels of the setting, comments and panel show buttons.
	 */
	protected Drawable settingIcon;
	protected Drawable commentsIcon;
	protected ViewStyle txtShowStyle;
	protected Drawable panelIcon;
	protected ViewStyle followSysStyle;
	
	protected ViewStyle shareStyle;
	protected ViewStyle commitTipStyle;
	protected ViewStyle commitStarStyle;
	protected ViewStyle commitStarTitleStyle;
	protected ViewStyle commitStarTextStyle;
	protected ViewStyle commitStarRbStyle;
	protected ViewStyle starBarStyle;
	protected ViewStyle starTitleStyle;
	protected ViewStyle recommendTitleStyle;
	protected ViewStyle shareBookStyle;
	protected ViewStyle lastPageBackStyle;
	
	protected ViewStyle recStyle;
	protected ViewStyle likeStyle;
	protected ViewStyle likeCountStyle;
	protected ViewStyle recContentStyle;
	protected ViewStyle commentDividerStyle;
	protected ViewStyle recNickStyle;
	protected ViewStyle nickNameStyle;
	
	/**
	 * Styles the book page background and also supplies getFontColor's text color.
	 */
	protected ViewStyle bookPageStyle;
	protected ViewStyle readerBackgroundStyle;
	/**
	 * Read only through getPanelBackground and never applied to a view by id.
	 */
	protected ViewStyle panelBackgroundStyle;
	/**
	 * Its background and image become the trim drawables of the page image view rather than the
	 * view's own background and image.
	 */
	protected ViewStyle bookContentStyle;
	/**
	 * Besides the usual fields, its primary and secondary drawables become the note panel's up and
	 * down drawables.
	 */
	protected ViewStyle notePanelStyle;
	protected ViewStyle popPanelStyle;
	protected ViewStyle verticalLineStyle;
	protected ViewStyle horizontalLineStyle;
	protected ViewStyle midLineStyle;
	protected ViewStyle popNoteStyle;
	/**
	 * Used for table of contents rows whose tag is not locked; tocItemCheckedStyle covers locked
	 * rows.
	 */
	protected ViewStyle tocItemStyle;
	protected ViewStyle tocItemCheckedStyle;
	protected ViewStyle panelTitleStyle;
	protected ViewStyle topLineStyle;
	protected ViewStyle homeBackStyle;
	protected ViewStyle bookmarkStyle;
	/**
	 * Besides the content layout, its background also fills the pull-refresh header of the book
	 * comments list.
	 */
	protected ViewStyle contentStyle;
	protected ViewStyle dividerStyle;
	protected ViewStyle progressBackStyle;
	protected ViewStyle txtTitleStyle;
	protected ViewStyle titleTextStyle;
	
	//line colors
	protected int[] lineColors;
	
	/**
	 * Shared by the chapter name and the page number text.
	 */
	protected ViewStyle chapterNameStyle;
	/**
	 * Shared by the chapter name shown for an unauthorized chapter and the failed-content text.
	 */
	protected ViewStyle chapterNameNoAuthStyle;
	protected ViewStyle likeAddStyle;
	protected ViewStyle rootStyle;
}
