/*
 * Drives the reading screen's settings panel: font size, four day backgrounds plus a night toggle,
 * screen brightness with a follow-system switch, a page seek bar with a jump-back button, and a
 * route to book comments behind login. The constructor takes the current user's id as the
 * preference key, then initViews finds every control in the activity and routes clicks to onClick.
 * Choices are saved per user in preferences and pushed out through SettingListener (theme, font
 * size) and ProgressListener (page, bookmark). The activity feeds page count, position and loading
 * state in through the public setters, and release drops the view references and the login
 * listener.
 */
package unnamed;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taobao.reader.R;
import com.taobao.reader.ReaderPlugApplication;
import com.taobao.reader.athena.Athena;
import com.taobao.reader.athena.DataObject;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.login.activity.LoginActivity;
import com.taobao.reader.reader.ui.activity.BookCommentsActivity;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import com.taobao.reader.reader.ui.activity.SettingActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

public class ReaderSettingPanel implements Handler.Callback, View.OnClickListener {
	private Athena athena;
	private ReadBookActivity readActivity;
	private SettingListener settingListener;
	private int fontSize;
	private final UserDO user;
	private String userKey;
	private final Handler handler;
	/**
	 * -1 means the current size has not been matched in the font size array yet.
	 */
	private int fontSizeIndex = -1;
	private int[] fontSizes;
	private SeekBar progressBar;
	private ProgressListener progressListener;
	private int pageCount;
	private TextView chapterText;
	private TextView percentText;
	private TextView pageText;
	private View progressLayout;

	private SeekBar brightnessBar;
	private TextView fontSizeText;
	private Button progressBackButton;
	private Button progressLoadingButton;
	private View dayNightButton;
	private View fontSizeDecButton;
	private View fontSizeIncButton;
	/**
	 * -1 matches no Configuration orientation constant, so the first setOrientation call always
	 * rearranges the layout.
	 */
	private int orientation = -1;
	
	/**
	 * Snapshot of the seek bar and reading position taken when a drag begins, so the back button
	 * can return to it.
	 */
	private int savedProgress;
	private DataObject.AthBookmark savedBookmark;
	
	SeekBar.OnSeekBarChangeListener progressChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Fades the preview overlay out and reports the page under the thumb, using the same
		// formula as the live preview.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (progressLayout != null && progressLayout.getVisibility() == View.VISIBLE) {
				progressLayout.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(readActivity, R.anim.alpha1to0);
				progressLayout.setAnimation(animation);
			}
			int pageIndex = pageIndexFromProgress(seekBar);
			if(progressListener != null) {
				progressListener.onPageChanged(pageIndex);
			}
		}

		// The overlay being hidden marks the start of a drag session; only then are the position
		// and bookmark saved and the back button enabled.
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (progressLayout != null && progressLayout.getVisibility() == View.GONE) {
				TBS.Adv.trackControl(CT.Button, "progressseekbar");
				progressLayout.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(readActivity, R.anim.alpha0to1);
				progressLayout.setAnimation(animation);
				
				if (readActivity != null) {
					savedBookmark = getBookmark(readActivity.getCurrentChapterIndex(), readActivity.getCurrentChapterPage());
					progressBackButton.setEnabled(true);
				}
				savedProgress = seekBar.getProgress();
			}
		}

		// The percent is truncated before scaling, so the preview moves in whole-percent steps.
		// Example: progress 450 of max 1000 gives 45, and with 200 pages the index is 199*45/100 =
		// 89, shown as "90/200".
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if(fromUser) {
				int persent = 100*seekBar.getProgress()/seekBar.getMax();
				int pageIndex = (pageCount -1)* persent / 100;
				if (chapterText != null) {
					chapterText.setText(getChapterTitle(pageIndex));
					percentText.setText("" + persent);
					pageText.setText(pageIndex + 1 + "/" + pageCount);
				}
			}
		}
	};	
	
	/**
	 * Login results arrive here after showComments. A failure opens the login screen unless the
	 * activity is paused; completion opens comments, so the raw item id must parse as a long.
	 */
	LoginManager.LoginListener loginListener = new LoginManager.LoginListener() {
		
		@Override
		public void onLoginSuccess() {}
		
		@Override
		public void onLoginFailed(LoginInfo loginInfo) {
			if (!ReaderUtils.isActivityPaused(readActivity)) {
				Intent intent = new Intent();
				intent.setClass(readActivity, LoginActivity.class);
				readActivity.startActivity(intent);
			}
		}
		
		@Override
		public void onLoginCanceled() {}

		@Override
		public void onLoginComplete() {
			BookInfo bookDO = readActivity.getBookDO();
			long itemId = Long.valueOf(bookDO.getRawItemId());
			Intent intent = new Intent(readActivity, BookCommentsActivity.class);
			intent.putExtra("book-item-id", itemId);
			readActivity.startActivity(intent);
		}
		
	};
	
	/**
	 * Runs once the day/night button has slid out. The theme toggle is posted to the handler so it
	 * runs after this callback returns, and the button slides back in after 500 ms with an
	 * overshoot.
	 */
	private final Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			final View v = findView(R.id.btn_setting_daynight);
			
			handler.post(new Runnable() {
				@Override
				public void run() {
					toggleDayNight(v);
				}
			});
			
			Animation inAnim = AnimationUtils.loadAnimation(readActivity, R.anim.slide_in_bottom);
			inAnim.setInterpolator(new OvershootInterpolator(2));
			inAnim.setFillAfter(true);
			inAnim.setStartOffset(500);
			v.startAnimation(inAnim);
		}
		
	};	
	
	public interface ProgressListener{
		void onPageChanged(int newPageIndex);
		void onBookmarkChanged(DataObject.AthBookmark bookmark);
	}
	
	public interface SettingListener {
		void onThemeChange(int style_id);
		boolean onFontSizeChange(int size);
	}

	/**
	 * With no current user, userKey stays null and preferences are read and written under that
	 * null key.
	 */
	public ReaderSettingPanel(ReadBookActivity baseActivity) {
		readActivity = baseActivity;

		user = ReaderRuntime.getInstance().getCurrentUser();
		if (user != null)
			userKey = user.getUserId();
		
		athena = ReaderPlugApplication.getAthena();
		
		handler = new Handler(this);
		initViews();
	}

	/**
	 * The brightness bar and font size are set up before the theme selection is drawn.
	 */
	private void initViews() {		
		View v = findView(R.id.layout_reader_setting_root);
		v.setOnClickListener(this);
		
		fontSizeDecButton = findView(R.id.btn_font_size_dec);
		fontSizeDecButton.setOnClickListener(this);
		fontSizeIncButton = findView(R.id.btn_font_size_inc);
		fontSizeIncButton.setOnClickListener(this);

		findView(R.id.btn_reader_setting_bg_white).setOnClickListener(this);
		findView(R.id.btn_reader_setting_bg_yellow).setOnClickListener(this);
		findView(R.id.btn_reader_setting_bg_green).setOnClickListener(this);
		findView(R.id.btn_reader_setting_bg_blue).setOnClickListener(this);
		
		findView(R.id.btn_setting_more).setOnClickListener(this);

		findView(R.id.relativelayout_show_comments).setOnClickListener(this);
		findView(R.id.relativelayout_show_setting).setOnClickListener(this);
		findView(R.id.relativelayout_show_panel).setOnClickListener(this);
		findView(R.id.txt_show_comments).setOnClickListener(this);
		findView(R.id.txt_show_setting).setOnClickListener(this);
		findView(R.id.txt_show_panel).setOnClickListener(this);
		
		findView(R.id.btn_follow_sys).setOnClickListener(this);
		
		dayNightButton = findView(R.id.btn_setting_daynight);
		dayNightButton.setOnClickListener(this);
		
		progressBackButton = (Button)findView(R.id.btn_progress_back);
		progressBackButton.setOnClickListener(this);
		progressBackButton.setEnabled(false);
		
		progressLoadingButton = (Button)findView(R.id.btn_progress_loading);
		progressLoadingButton.setOnClickListener(this);		
		
		fontSizeText = (TextView)findView(R.id.textview_font_size);
		
		progressBar = (SeekBar) findView(R.id.seekbar_progress);
		progressBar.setOnSeekBarChangeListener(progressChangeListener);
		progressBar.setEnabled(false);
		
		chapterText = (TextView) findView(R.id.textview_progress_chapter);
		percentText = (TextView) findView(R.id.textview_progress_percent);
		pageText = (TextView) findView(R.id.textview_progress_page);
		progressLayout = findView(R.id.layout_progress);
		
		brightnessBar = (SeekBar) findView(R.id.seekbar_brightness);
		
		initBrightnessBar();
		initFontSize();

		// In night mode (theme 5) the background row highlights the last day theme, read from
		// "setting_reader_lase_theme" with default 1.
		int selTheme = readActivity.getCurrentTheme();
		boolean isNight = false;
		if (selTheme == 5) {
			isNight = true;
			selTheme = loadIntSetting("setting_reader_lase_theme", 1);
		}
		applyTheme(isNight, selTheme);
		// A result of 0 puts the panel into its landscape arrangement at startup.
		if (ReaderHelper.getScreenOrientation() == 0) {
			setOrientation(Configuration.ORIENTATION_LANDSCAPE);
		}
	}
	
	/**
	 * A stored size of 0 falls back to the resource default. If the size is not in the array, the
	 * index goes to the middle (7 entries give 3), while fontSize keeps the unmatched value until
	 * the first step.
	 */
	private void initFontSize() {
		fontSize = readActivity.getCurrentFontSizeDip();
        if (fontSize == 0) {
        	fontSize = readActivity.getResources().getInteger(R.integer.default_font_size);
        }
        fontSizeText.setText(fontSize + "");
        
        fontSizes = readActivity.getResources().getIntArray(R.array.font_size);
        if (fontSizes != null && fontSizes.length > 0) {
        	for (int i = 0; i < fontSizes.length; i++) {
        		if (fontSize == fontSizes[i]) {
        			fontSizeIndex = i;
        			break;
        		}
        	}
        }
        
        if (fontSizeIndex == -1) {
        	fontSizeIndex = fontSizes.length / 2;
        }
        updateFontSizeButtons();
	}
	
	public int getFontSizeIndex() {
		return fontSizeIndex;
	}
	
	public int getFontSizeCount() {
		return fontSizes == null ? 0 : fontSizes.length;
	}
	
	/**
	 * Same conversion as the drag preview, so the reported page matches the one shown.
	 */
	private int pageIndexFromProgress(SeekBar seekBar) {
		int persent = 100*seekBar.getProgress()/seekBar.getMax();
		int pageIndex = (pageCount-1)*persent/100;
		return pageIndex;
	}

	/**
	 * The background row's children are matched by position, so only the child at index is
	 * selected and every other child is cleared.
	 */
	private void updateThemeSelection(boolean isNight, int index) {
		if(isNight) {
			dayNightButton.setSelected(true);
		} else {
			dayNightButton.setSelected(false);
		}
		LinearLayout linearLayout = (LinearLayout)readActivity.findViewById(R.id.linearlayout_setting_bg);
		for (int i = 0; i < linearLayout.getChildCount(); i++) {
			View view = linearLayout.getChildAt(i);
			if (i == index) {
				view.setSelected(true);
			} else {
				view.setSelected(false);
			}
		}
	}

	private void applyTheme(boolean isNight, int styleId) {
		int index = themeIndexForStyle(styleId);
		updateThemeSelection(isNight, index);
	}
	
	private void applyBackgroundById(boolean isNight, int id) {
		int index = backgroundIndexForId(id);
		updateThemeSelection(isNight, index);
	}
	
	/**
	 * Styles 1 to 4 map to row positions 0 to 3; any other style, 5 included, falls back to 0.
	 */
	private int themeIndexForStyle(int styleId) {
		int index = 0;
		switch (styleId) {
		case 1:
			index = 0;
			break;
		case 2:
			index = 1;
			break;
		case 3:
			index = 2;
			break;
		case 4:
			index = 3;
			break;
		}
		
		return index;
	}
	
	/**
	 * Unknown ids fall back to position 0, the white button.
	 */
	private int backgroundIndexForId(int id) {
		int index = 0;
		if (id == R.id.btn_reader_setting_bg_white) {
			index = 0;
		} else if (id == R.id.btn_reader_setting_bg_yellow) {
			index = 1;
		} else if (id == R.id.btn_reader_setting_bg_green) {
			index = 2;
		} else if (id == R.id.btn_reader_setting_bg_blue) {
			index = 3;
		}
		return index;
	}
	

	/**
	 * Landscape moves the brightness and font size rows into the landscape container and puts the
	 * "more" button at the end of the background row with wrap width and a right margin. Portrait
	 * reverses this, inserting each row at position 0, so brightness ends up above font size.
	 */
	public void setOrientation(int orientation) {
		if (this.orientation == orientation) {
			return;
		}
		this.orientation = orientation;
		LinearLayout landscapeLayout = (LinearLayout)findView(R.id.layout_setting_detail_landscape_temp);
		LinearLayout settingDetail = (LinearLayout)findView(R.id.layout_setting_detail);
		LinearLayout settingBg = (LinearLayout)findView(R.id.linearlayout_setting_bg);
		View v;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			v = settingDetail.findViewById(R.id.layout_setting_brightness);
			settingDetail.removeView(v);
			// A null parent after removeView shows the row was inside settingDetail and is now
			// detached, so it can be re-added.
			if (v.getParent() == null) {
				landscapeLayout.addView(v);
				v = settingDetail.findViewById(R.id.layout_setting_fontsize);
				settingDetail.removeView(v);
				landscapeLayout.addView(v);
				
				v = findView(R.id.btn_setting_more);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(v.getLayoutParams());
				params.rightMargin = readActivity.getResources().getDimensionPixelSize(R.dimen.reader_setting_more_margin_right);
				params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
				v.setLayoutParams(params);
				settingDetail.removeView(v);
				settingBg.addView(v, settingBg.getChildCount());
			}
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			v = landscapeLayout.findViewById(R.id.layout_setting_fontsize);
			landscapeLayout.removeView(v);
			if (v.getParent() == null) {
				settingDetail.addView(v, 0);
				v = landscapeLayout.findViewById(R.id.layout_setting_brightness);
				landscapeLayout.removeView(v);
				settingDetail.addView(v, 0);
				v = findView(R.id.btn_setting_more);
				v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				settingBg.removeView(v);
				settingDetail.addView(v, settingDetail.getChildCount());
			}
		} 
	}
	
	/**
	 * Keys are stored per user through userKey.
	 */
	private void saveIntSetting(String key, int intval) {
		PreferenceUtils.putInt(userKey, readActivity, key, intval);
	}
	
	private int loadIntSetting(String key, int intval) {
		return PreferenceUtils.getInt(userKey, readActivity, key, intval);
	}
	
	/**
	 * At index 0 only the decrease button is changed and at the last index only the increase
	 * button; both are enabled again only from a middle index.
	 */
	private void updateFontSizeButtons() {
		if (fontSizes == null || fontSizeDecButton == null || fontSizeIncButton == null) {
			return;
		}
		
		if (fontSizeIndex == 0) {
			fontSizeDecButton.setEnabled(false);
		} else if (fontSizeIndex == fontSizes.length - 1) {
			fontSizeIncButton.setEnabled(false);
		} else {
			fontSizeDecButton.setEnabled(true);
			fontSizeIncButton.setEnabled(true);
		}
	}

	/**
	 * Several branches do nothing: the root consumes taps so they do not pass through, and the
	 * loading and panel entries have no action.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.layout_reader_setting_root) {
			
		} else if (id == R.id.btn_font_size_dec) {
			TBS.Adv.trackControl(CT.Button, "fontsizedec");
			// Without a setting listener, font size clicks do nothing, not even the limit toast.
			if (settingListener != null) {
				int oldIndex = fontSizeIndex;
				// The index is stepped first, and the listener can veto the size. Example: sizes
				// {14,16,18} at index 1, decrease gives 14; if accepted, the label shows 14, it is
				// saved and decrease is disabled. If rejected, the index and size roll back.
				if (fontSizeIndex > 0) {
					fontSizeIndex --;
					fontSize = fontSizes[fontSizeIndex];
					if (settingListener.onFontSizeChange(fontSize)) {
						fontSizeText.setText(fontSize + "");
						saveIntSetting("setting_reader_font_size", fontSize);
						updateFontSizeButtons();
					} else {
						fontSizeIndex = oldIndex;
						fontSize = fontSizes[fontSizeIndex];
					}
				} else {
					ReaderUtils.showToast(R.string.font_size_min);
				}
			}
		} else if (id == R.id.btn_font_size_inc) {
			TBS.Adv.trackControl(CT.Button, "fontsizeinc");
			if (settingListener != null) {
				int oldIndex = fontSizeIndex;
				if (fontSizeIndex < fontSizes.length - 1) {
					fontSizeIndex ++;
					fontSize = fontSizes[fontSizeIndex];
					if (settingListener.onFontSizeChange(fontSize)) {
						fontSizeText.setText(fontSize + "");
						saveIntSetting("setting_reader_font_size", fontSize);
						updateFontSizeButtons();
					} else {
						fontSizeIndex = oldIndex;
						fontSize = fontSizes[fontSizeIndex];
					}
				} else {
					ReaderUtils.showToast(R.string.font_size_max);
				}
			}
		} else if (id == R.id.btn_reader_setting_bg_white) {
			TBS.Adv.trackControl(CT.Button, "bgwhite");
			// Reapplying the current theme is skipped, so nothing is saved or broadcast.
			if (readActivity.getCurrentTheme() != 1) {
				saveIntSetting("setting_reader_theme", 1);
				if (settingListener != null) {
					settingListener.onThemeChange(1);
				}
				applyBackgroundById(false, id);
			}
		} else if (id == R.id.btn_reader_setting_bg_yellow) {
			TBS.Adv.trackControl(CT.Button, "bgyellow");
			if (readActivity.getCurrentTheme() != 2) {
				saveIntSetting("setting_reader_theme", 2);
				applyBackgroundById(false, id);
				if (settingListener != null) {
					settingListener.onThemeChange(2);
				}
			}
		} else if (id == R.id.btn_reader_setting_bg_green) {
			TBS.Adv.trackControl(CT.Button, "bggreen");
			if (readActivity.getCurrentTheme() != 3) {
				saveIntSetting("setting_reader_theme", 3);
				applyBackgroundById(false, id);
				if (settingListener != null) {
					settingListener.onThemeChange(3);
				}
			}
		} else if (id == R.id.btn_reader_setting_bg_blue) {
			TBS.Adv.trackControl(CT.Button, "bgblue");
			if (readActivity.getCurrentTheme() != 4) {
				saveIntSetting("setting_reader_theme", 4);
				applyBackgroundById(false, id);
				if (settingListener != null) {
					settingListener.onThemeChange(4);
				}
			}
		} else if (id == R.id.btn_progress_back) {
			TBS.Adv.trackControl(CT.Button, "progressback");
			// Setting progress from code reports fromUser as false, so the preview labels stay as
			// they were; the saved bookmark may be null if the lookup found none.
			progressBar.setProgress(savedProgress);
			progressBackButton.setEnabled(false);
			if(progressListener != null) {
				progressListener.onBookmarkChanged(savedBookmark);
			}
		} else if (id == R.id.btn_setting_more) {
			TBS.Adv.trackControl(CT.Button, "settingmore");
			// The flag is set before the settings screen starts so the activity knows the coming
			// pause and resume come from a sub-screen.
			this.readActivity.setIsStartOrReturnFromSubActivity(true);
			Intent intent = new Intent();
			intent.setClass(readActivity, SettingActivity.class);
			readActivity.startActivity(intent);
		} else if (id == R.id.btn_progress_loading) {
			
		} else if (id == R.id.relativelayout_show_setting || id == R.id.txt_show_setting) {
			TBS.Adv.trackControl(CT.Button, "settingdetail");
			// Swaps the simple panel for the detail panel and slides the root in from the bottom.
			findView(R.id.layout_setting_simple).setVisibility(View.GONE);
			Animation animation = AnimationUtils.loadAnimation(readActivity, R.anim.slide_in_bottom);
			findView(R.id.layout_reader_setting_root).setAnimation(animation);
			findView(R.id.layout_setting_detail).setVisibility(View.VISIBLE);
			findView(R.id.layout_reader_setting_ext).setVisibility(View.GONE);
		} else if (id == R.id.relativelayout_show_comments || id == R.id.txt_show_comments) {
			TBS.Adv.trackControl(CT.Button, "showcomment");
			this.readActivity.setIsStartOrReturnFromSubActivity(true);
			showComments();
		} else if (id == R.id.relativelayout_show_panel || id == R.id.txt_show_panel) {
			
		} else if (id == R.id.btn_setting_daynight) {
			TBS.Adv.trackControl(CT.Button, "settingdaynight");
			// Only the slide-out starts here; the theme switch waits for animationEndListener.
			Animation animation = AnimationUtils.loadAnimation(readActivity, R.anim.slide_out_bottom);
			animation.setInterpolator(new AnticipateInterpolator(2));
			animation.setAnimationListener(animationEndListener);
			animation.setFillAfter(true);
			v.startAnimation(animation);
            // record the day/night toggle as a user action
            AssignmentManager.getInstance(this.readActivity).grantActions(16L);
		} else if (id == R.id.btn_follow_sys) {
			// Turning follow-system off restores the stored brightness, or the current screen
			// brightness if none is stored, and saves it; turning it on disables the bar and hands
			// brightness back to the system.
			if (PreferenceUtils.getBoolean(userKey, this.readActivity, 
					"setting_is_follow_system_brightness", true)) 
			{
				PreferenceUtils.putBoolean(userKey, this.readActivity, 
						"setting_is_follow_system_brightness", false);
				((Button)v).setSelected(false);
				brightnessBar.setEnabled(true);
				int brightness = PreferenceUtils.getInt(userKey, this.readActivity, 
						"setting_reader_brightness_2", BrightnessUtil.getScreenBrightness(readActivity));
				BrightnessUtil.setScreenBrightness(this.readActivity, brightness);
				PreferenceUtils.putInt(userKey, this.readActivity, 
						"setting_reader_brightness_2", brightness);
			} else {
				PreferenceUtils.putBoolean(userKey, this.readActivity, 
						"setting_is_follow_system_brightness", true);
				((Button)v).setSelected(true);
				brightnessBar.setEnabled(false);
				BrightnessUtil.resetBrightnessToSystem(readActivity);
			}
		}
		
	}
	
	/**
	 * Returns quietly when there is no book, no user manager or no login manager; otherwise the
	 * outcome arrives in loginListener.
	 */
	public void showComments() {
		final BookInfo bookDO = this.readActivity.getBookDO();
		if (bookDO != null) {
			// 1 判断当前的资源是否是否具备评论功能
			if (!bookDO.isSyncable()) {
				Toast.makeText(readActivity, R.string.book_comments_not_supported, Toast.LENGTH_LONG).show();
				return;
			}
			
			// 2 登录
			UserManager userManager = ReaderRuntime.getInstance().getUserManager();
			if (userManager != null) {
				LoginManager loginManager = userManager.getAccountManager();
				if (loginManager != null) {
					loginManager.login(readActivity, loginListener);
				}
			}
		}
	}
	
	/**
	 * Pairs with the login call in showComments so the listener does not outlive the panel.
	 */
	private void removeLoginListener() {
		UserManager userManager = ReaderRuntime.getInstance().getUserManager();
		if (userManager != null) {
			LoginManager loginManager = userManager.getAccountManager();
			if (loginManager != null) {
				loginManager.removeListener(loginListener);
			}
		}
	}
	
	/**
	 * v is the day/night button; its selected state tracks whether night mode is on.
	 */
	private void toggleDayNight(View v) {
		int theme;
		int currentTheme = readActivity.getCurrentTheme();
		if (currentTheme == 5) {
			//当前是夜间模式，点击切换到上次的日间模式
			theme = loadIntSetting("setting_reader_lase_theme", 1);
			saveIntSetting("setting_reader_theme", theme);
			v.setSelected(false);
		} else {
			//当前是日间模式，切换到夜间模式，并且保存当前的模式
			theme = 5;
			saveIntSetting("setting_reader_lase_theme", currentTheme);
			saveIntSetting("setting_reader_theme", theme);
			v.setSelected(true);
		}
		
		// Listeners receive 5 for night or the restored day theme.
		if (settingListener != null) {
			settingListener.onThemeChange(theme);
		}
	}
	
	private View findView(int id) {
		return readActivity.findViewById(id);
	}
	
	/**
	 * Falls back to the current screen brightness when nothing is stored.
	 */
	public int getBrightness() {
		return PreferenceUtils.getInt(userKey, readActivity, "setting_reader_brightness_2", BrightnessUtil.getScreenBrightness(readActivity));
	}
	
	/**
	 * progress is an absolute brightness of 30 to 255, and the bar shows it offset by 30 (130 puts
	 * the thumb at 100). While following the system the value is neither applied nor stored.
	 */
	public void setBrightness(int progress) {
		if (PreferenceUtils.getBoolean(userKey, this.readActivity, 
				"setting_is_follow_system_brightness", true)) {
			BrightnessUtil.resetBrightnessToSystem(readActivity); // 默认跟随系统亮度
		} else {
			BrightnessUtil.setScreenBrightness(readActivity, progress);
			PreferenceUtils.putInt(userKey, readActivity, 
					"setting_reader_brightness_2", progress);
			if (brightnessBar != null) {
				brightnessBar.setProgress(progress-30);
			}
		}
	}

	private void initBrightnessBar() {
		if (PreferenceUtils.getBoolean(userKey, this.readActivity, 
				"setting_is_follow_system_brightness", true)) {
			// Follow-system defaults to on, so a fresh user starts with the bar disabled and the
			// button selected.
			brightnessBar.setEnabled(false);
			findView(R.id.btn_follow_sys).setSelected(true);
		} 
		brightnessBar.setMax(225);
		if (PreferenceUtils.getInt(userKey, this.readActivity, 
				"setting_reader_brightness_2", BrightnessUtil.getScreenBrightness(readActivity)) > 30) {
			// The bar covers 0..225 and adds 30, so brightness runs from 30 to 255. For example,
			// progress 0 means 30. The progress is set only when the stored value exceeds 30.
			brightnessBar.setProgress(PreferenceUtils.getInt(userKey, this.readActivity, 
					"setting_reader_brightness_2", BrightnessUtil.getScreenBrightness(readActivity))-30);
		}
		// Drags apply brightness live as progress plus 30 (bar 70 means 100), but the value is
		// saved only when the drag ends.
		brightnessBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				if (PreferenceUtils.getBoolean(userKey, ReaderSettingPanel.this.readActivity, 
						"setting_is_follow_system_brightness", true)) {
					BrightnessUtil.resetBrightnessToSystem(readActivity);
				} else {
					BrightnessUtil.setScreenBrightness(readActivity, progress+30);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				PreferenceUtils.putInt(userKey, readActivity, 
						"setting_reader_brightness_2", seekBar.getProgress()+30);
			}
		});
	}

	/**
	 * Calls with isFinish false change nothing. A partial load locks the seek bar and shows the
	 * loading button; a full load clears the buffer mark, unlocks the bar and shows the back
	 * button.
	 */
	public void setLoadingState(boolean isFinish, boolean isPart) {
		if(isFinish) {
			if(isPart) {
				progressBar.setEnabled(false);
				progressBackButton.setVisibility(View.GONE);
				progressLoadingButton.setVisibility(View.VISIBLE);
			} else {
				progressBar.setSecondaryProgress(0);
				progressBar.setEnabled(true);
				progressBackButton.setVisibility(View.VISIBLE);
				progressLoadingButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * An empty title is shown when the activity has no table of contents.
	 */
	private String getChapterTitle(int pageIndex) {
		TocView tocManager= readActivity.getTocManager();
		return tocManager != null ? tocManager.getTocTitleForPage(pageIndex) : "";
	}
	
	/**
	 * The Athena instance is fetched again if it was missing at construction. Null is returned
	 * when it is still missing or no bookmark exists; otherwise the filled object is returned.
	 */
	private DataObject.AthBookmark getBookmark(int chapterIndex, int pageIndex) {
		DataObject.AthBookmark bookmark = new DataObject.AthBookmark();
		if(athena == null) {
			athena = ReaderPlugApplication.getAthena();
			if(athena == null) {
				return null;
			}
		}
		int result = athena.getBookmarkInfo(chapterIndex, pageIndex, bookmark);
		// 1: no bookmark found for this position
		if(result == 1) {
			bookmark = null;
		}
		
		return bookmark;
	}

	/**
	 * The value is used as the bar's secondary progress with no scaling.
	 */
	public void setBufferProgress(int pagingPercent) {
		progressBar.setSecondaryProgress(pagingPercent);
	}
	
	public void setProgressListener(ProgressListener progressChangedListener) {
		progressListener = progressChangedListener;
	}
	
	public void setSettingListener(SettingListener settingListener) {
		this.settingListener = settingListener;
	}
	
	public void setTotalPage(int totalPage) {
		pageCount = totalPage;
	}	
	
	/**
	 * Maps a page to bar units; with a max of 1000 and 200 pages, page 49 becomes 245. A page
	 * count of 0 skips the update and avoids dividing by zero.
	 */
	public void updateProgress(int currentPageIndex) {
		if(progressBar != null && pageCount != 0) {
			int progress = progressBar.getMax()*currentPageIndex/pageCount;
			progressBar.setProgress(progress);
		}
	}

	/**
	 * Call last: most other methods dereference the fields cleared here.
	 */
	public void release() {
		readActivity = null;
		settingListener = null;
		progressBar = null;
		progressListener = null;
		chapterText = null;
		percentText = null;
		pageText = null;
		progressLayout = null;
		brightnessBar = null;
		fontSizeText = null;
		progressBackButton = null;
		progressLoadingButton = null;
		dayNightButton = null;
		fontSizes = null;
		removeLoginListener();
	}

	/**
	 * The handler is only used for posted runnables, so messages are left unhandled.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}
	
}
