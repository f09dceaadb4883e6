/*
 * Shows the user's reading statistics: four header counts, a line chart of books read per week
 * against an average, a two-stick chart of finished books, and two text blocks for reading time
 * and usage days. init binds every view, fills each caption with a placeholder value, styles both
 * charts, then creates a ProfileController with this activity as its listener and starts loading.
 * The controller calls back either onDataReady with the loaded ReadStatsDO, which rewrites the
 * captions and feeds both charts, or onError, which either hides the profile container or draws
 * empty charts. fetchReadBookChartTitle builds the x-axis titles that both callbacks pass to the
 * line chart.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ui.BaseActivity;
import com.taobao.reader.widget.chart.BaseChartData;
import com.taobao.reader.widget.chart.LineChart;
import com.taobao.reader.widget.chart.LineChartData;
import com.taobao.reader.widget.chart.LineChartData.LineEntity;
import com.taobao.reader.widget.chart.StickChart;
import com.taobao.reader.widget.chart.StickChart.StickEntity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import unnamed.DateFormatter;
import unnamed.ProfileController;
import unnamed.ReadStatsDO;
import unnamed.ReaderUtils;

public class ReadingProfileActivity extends BaseActivity implements ProfileController.ProfileListener {
	/**
	 * Number of x-axis slots in the read-book line chart: fetchReadBookChartTitle yields this
	 * minus one dated titles plus the yesterday label, and onError sizes the empty chart with it.
	 */
	private static int LINE_CHART_DATA_COUNT = 8;
	
	/**
	 * Loads the statistics and reports back through onDataReady or onError; it is created and
	 * started at the end of init.
	 */
	ProfileController mProfileManager;
	/**
	 * Parent of the profile section; hidden by onError type 1 and shown again on each non-null
	 * load.
	 */
	LinearLayout mProfileContainer;
	
	TextView mHeaderReadBook;		// 头部已读书籍栏
	TextView mHeaderFinishedBook;	// 头部已读完成书籍栏
	TextView mHeaderReadingTime;	// 头部阅读时间栏
	TextView mHeaderUsageTime;		// 头部使用天数栏
	
	TextView mChartHeaderReadBook;		// 折线图标题栏
	TextView mChartHeaderFinishedBook;	// 柱状图标题栏
	TextView mChartFooterReadBook;		// 折线图说明栏
	TextView mChartFooterFinishedBook;	// 柱状图说明栏
	
	LineChart mReadBookChart;	 	// 已读书籍数量折线图
	StickChart mFinishedBookChart;	// 已读完成书籍数量柱状图
	
	TextView mBlockHeaderReadingTime;	// 阅读时间说明栏 
	TextView mBlockHeaderUsageTime;		// 使用天数说明栏
	TextView mBlockFooterReadingTime;	// 阅读时间说明栏
	TextView mBlockFooterUsageTime;		// 使用天数说明栏
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reading_profile);
		
		init();
	}

	/**
	 * Called once from onCreate after setContentView, so findViewById can resolve every view used
	 * here.
	 */
	private void init() {
		setTitle(getResources().getString(R.string.reading_profile_title));
		
		mProfileContainer = (LinearLayout) findViewById(R.id.ll_profile);
		
		mHeaderReadBook = (TextView) findViewById(R.id.tv_header_read_book);
		mHeaderFinishedBook = (TextView) findViewById(R.id.tv_header_finished_book);
		mHeaderReadingTime = (TextView) findViewById(R.id.tv_header_reading_time);
		mHeaderUsageTime = (TextView) findViewById(R.id.tv_header_usage_time);
		
		// Placeholder substituted into every caption until onDataReady replaces it with real
		// figures, so the captions read sensibly while loading or after an error.
		String defaultValueStr = getResources().getString(R.string.profile_default_value);
		
		mChartHeaderReadBook = (TextView) findViewById(R.id.tv_chart_header_read_book);
		mChartHeaderReadBook.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.profile_chart_header_read_book), defaultValueStr)));
		
		mChartFooterReadBook = (TextView) findViewById(R.id.tv_chart_footer_read_book);
		mChartFooterReadBook.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.profile_chart_footer_read_book), defaultValueStr)));
		
		mChartHeaderFinishedBook = (TextView) findViewById(R.id.tv_chart_header_finished_book);
		mChartHeaderFinishedBook.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.profile_chart_header_finished_book), defaultValueStr)));
		
		mChartFooterFinishedBook = (TextView) findViewById(R.id.tv_chart_footer_finished_book);
		mChartFooterFinishedBook.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.profile_chart_footer_finished_book), defaultValueStr)));
		
		mBlockHeaderReadingTime = (TextView) findViewById(R.id.tv_block_header_reading_time);
		mBlockHeaderReadingTime.setText(convertToBlockHeader(
				getResources().getString(R.string.profile_block_header_reading_time_name), 
				defaultValueStr,
				getResources().getString(R.string.profile_block_header_reading_time_unit)));
		
		mBlockFooterReadingTime = (TextView) findViewById(R.id.tv_block_footerer_reading_time);
		mBlockFooterReadingTime.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.profile_block_footer_reading_time), defaultValueStr)));
		
		mBlockHeaderUsageTime = (TextView) findViewById(R.id.tv_block_header_usage_time);
		mBlockHeaderUsageTime.setText(convertToBlockHeader(
				getResources().getString(R.string.profile_block_header_usage_time_name), 
				defaultValueStr,
				getResources().getString(R.string.profile_block_header_usage_time_unit)));
		
		mBlockFooterUsageTime = (TextView) findViewById(R.id.tv_block_footerer_usage_time);
		mBlockFooterUsageTime.setText(Html.fromHtml(String.format(
				getResources().getString(R.string.profile_block_footer_usage_time), defaultValueStr)));
		
		// Both charts take the same band, axis and title styling from resources; only the y-title
		// widths, node offsets, line and stick sizes and label sizes differ.
		mReadBookChart = (LineChart) findViewById(R.id.lc_read_book_chart);
		mReadBookChart.setBgBandColor(getResources().getColor(R.color.profile_chart_bg_band));
		mReadBookChart.setBgBandHeight(getResources().getDimension(R.dimen.profile_chart_bg_band_height));
		mReadBookChart.setAxisColor(getResources().getColor(R.color.profile_chart_axis_color));
		mReadBookChart.setAxisYTitleWidth(getResources().getDimension(R.dimen.profile_line_chart_y_title_width));
		mReadBookChart.setAxisXTitleHeight(getResources().getDimension(R.dimen.profile_chart_title_height));
		mReadBookChart.setAxisXTitleFontColor(getResources().getColor(R.color.profile_chart_title_color));
		mReadBookChart.setAxisXTitleFontSize(getResources().getDimension(R.dimen.textsize_18));
		mReadBookChart.setAxisXTitleQuadrantRightExtraWidth(getResources().getDimension(R.dimen.profile_line_chart_x_title_right_extra_width));
		mReadBookChart.setStartNodeXOffset(getResources().getDimension(R.dimen.profile_line_chart_start_node_x_offset));
		mReadBookChart.setStartNodeYOffset(getResources().getDimension(R.dimen.profile_line_chart_start_node_y_offset));
		mReadBookChart.setDataLineWidth(getResources().getDimension(R.dimen.profile_line_chart_line_width));
		mReadBookChart.setDataNodeRadius(getResources().getDimension(R.dimen.profile_line_chart_node_radius));
		mReadBookChart.setLabelFontSize(getResources().getDimension(R.dimen.textsize_24));
		
		mFinishedBookChart = (StickChart) findViewById(R.id.sc_finished_book_chart);
		mFinishedBookChart.setBgBandColor(getResources().getColor(R.color.profile_chart_bg_band));
		mFinishedBookChart.setBgBandHeight(getResources().getDimension(R.dimen.profile_chart_bg_band_height));
		mFinishedBookChart.setAxisColor(getResources().getColor(R.color.profile_chart_axis_color));
		mFinishedBookChart.setAxisYTitleWidth(getResources().getDimension(R.dimen.profile_stick_chart_y_title_width));
		mFinishedBookChart.setAxisXTitleHeight(getResources().getDimension(R.dimen.profile_chart_title_height));
		mFinishedBookChart.setAxisXTitleFontColor(getResources().getColor(R.color.profile_chart_title_color));
		mFinishedBookChart.setAxisXTitleFontSize(getResources().getDimension(R.dimen.textsize_18));
		mFinishedBookChart.setMaxSpan(getResources().getDimension(R.dimen.profile_stick_chart_max_span));
		mFinishedBookChart.setStickWidth(getResources().getDimension(R.dimen.profile_stick_chart_stick_width));
		mFinishedBookChart.setLabelFontSize(getResources().getDimension(R.dimen.textsize_28));
		
		// The listener is registered before startLoading so the result of the load reaches
		// onDataReady or onError on this activity.
		mProfileManager = new ProfileController(this);
		mProfileManager.setListener(this);
		mProfileManager.startLoading();
	}
	
	@Override
	public void onResume(){
		super.onResume();
	}
	
	public void onDestory(){
		super.onDestroy();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	public void onTitleBarBack(View v) {
		super.onTitleBarBack(v);
		// Android applies overridePendingTransition only when it runs right after an activity is
		// started or finished, so it stays directly after the super call.
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
	/**
	 * 按返回键
	 */
	@Override
	public void onBackPressed() {
		// The default onBackPressed finishes the activity; the slide animation set right after it
		// replaces the default exit transition.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
	
	/**
	 * Builds name + value + unit as one string and enlarges only the value with the 48-size text
	 * dimension. Example: a 4-character name and value "120" give a span over characters 4 to 7,
	 * leaving name and unit at the view's own size. INCLUSIVE_EXCLUSIVE means text inserted at the
	 * value's start would take the larger size, while text inserted at its end would not.
	 */
	private SpannableStringBuilder convertToBlockHeader(String name, String value, String unit) {
		SpannableStringBuilder spanString = new SpannableStringBuilder();
		spanString.append(name + value + unit);
		int start = name.length();
		spanString.setSpan(new AbsoluteSizeSpan((int) getResources().getDimension(R.dimen.textsize_48)), 
				start, start + value.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		return spanString;
    }

	/**
	 * A null argument changes nothing, so the placeholders or earlier figures stay on screen.
	 * Otherwise every caption is rewritten with the same format strings as in init, now filled
	 * with counts and ranks, and both charts get new data.
	 */
	@Override
	public void onDataReady(ReadStatsDO profileDO) {
		if (profileDO != null) {
			// Restores the container in case an earlier onError of type 1 hid it.
			mProfileContainer.setVisibility(View.VISIBLE);
			
			String usageTime = String.valueOf(profileDO.readDays.value);
			// Ranks are cast to int, which truncates: a rank of 85.9 shows as 85.
			String usageRank = String.valueOf((int) profileDO.readDays.rank);
			// Reading time is printed with no decimals and rounded, so 12.6 shows as 13.
			String readingTime = String.format("%1$.0f", profileDO.readTime.value);
			String readingRank = String.valueOf((int) profileDO.readTime.rank);
			String readBook = String.valueOf(profileDO.readBook.count);
			String readBookRank = String.valueOf((int) profileDO.readBook.rank);
			String finishedBook = String.valueOf(profileDO.readFinishedBook.count);
			String finishedBookRank = String.valueOf((int) profileDO.readFinishedBook.rank);
			
			mHeaderFinishedBook.setText(finishedBook);
			mHeaderReadBook.setText(readBook);
			mHeaderReadingTime.setText(readingTime);
			mHeaderUsageTime.setText(usageTime);
			
			mChartHeaderReadBook.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.profile_chart_header_read_book), readBook)));
			mChartFooterReadBook.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.profile_chart_footer_read_book), readBookRank)));
			
			mChartHeaderFinishedBook.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.profile_chart_header_finished_book), finishedBook)));
			mChartFooterFinishedBook.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.profile_chart_footer_finished_book), finishedBookRank)));
			
			mBlockHeaderReadingTime.setText(convertToBlockHeader(
					getResources().getString(R.string.profile_block_header_reading_time_name), 
					readingTime,
					getResources().getString(R.string.profile_block_header_reading_time_unit)));
			mBlockFooterReadingTime.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.profile_block_footer_reading_time), readingRank)));
			
			mBlockHeaderUsageTime.setText(convertToBlockHeader(
					getResources().getString(R.string.profile_block_header_usage_time_name), 
					usageTime,
					getResources().getString(R.string.profile_block_header_usage_time_unit)));
			mBlockFooterUsageTime.setText(Html.fromHtml(String.format(
					getResources().getString(R.string.profile_block_footer_usage_time), usageRank)));
			
			// These two colours are reused for the sticks below, so the user/average pair looks
			// the same in both charts.
			int mineColor = getResources().getColor(R.color.profile_chart_mine_line);
			int averageColor = getResources().getColor(R.color.profile_chart_average_line);
			
			LineEntity mineLineEntity = new LineEntity();
			mineLineEntity.mLineColor = mineColor;
			mineLineEntity.mLineData = new ArrayList<BaseChartData>();
			// Only the user's line fills the area beneath it; the average line is drawn bare.
			mineLineEntity.mDrawArea = true;
			mineLineEntity.mAreaColor = getResources().getColor(R.color.profile_chart_mine_area);
			
			LineEntity averageLineEntity = new LineEntity();
			averageLineEntity.mLineColor = averageColor;
			averageLineEntity.mLineData = new ArrayList<BaseChartData>();
			averageLineEntity.mDrawArea = false;
			
			int linesMineValueCount;	// 折线图数据的个数
			
			// The number of weekly points is the shorter of the two arrays. If the user has no
			// values, a zero-filled array as long as the averages takes their place, so the user
			// line lies flat at zero. Example: 5 user values and 8 averages give 5 points.
			if (profileDO.readBook.mineValues == null || profileDO.readBook.mineValues.length == 0) {
				linesMineValueCount = profileDO.readBook.averageValues.length;
				profileDO.readBook.mineValues = new int[linesMineValueCount];
			} else {
				linesMineValueCount = profileDO.readBook.mineValues.length > profileDO.readBook.averageValues.length
						? profileDO.readBook.averageValues.length : profileDO.readBook.mineValues.length;
			}
			
			int mineValue = 0;
			int averageValue = 0;
			// On Monday every stored week up to the count is plotted; on other days the last
			// stored week is dropped and replaced by the current figures, so with 8 stored weeks
			// both branches give 8 points.
			if (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
				// 如果是周一 取全部数据
				for (int i=linesMineValueCount - 1; i >= 0; --i) {
					// The loop runs from the last index down to 0, so points are added in reverse
					// array order and index count-1 becomes the chart's first point.
					mineValue = profileDO.readBook.mineValues[i];
					// Averages are rounded up to whole books: 2.1 becomes 3.
					averageValue = (int) Math.ceil(profileDO.readBook.averageValues[i]);
					
					// Only the two end points carry a text label; middle points pass null and are
					// drawn without one.
					if (i == 0 || i == linesMineValueCount - 1) {
						// 首位 or 末位
						mineLineEntity.mLineData.add(new BaseChartData(mineValue, String.valueOf(mineValue)));	// 为我的+平均
						averageLineEntity.mLineData.add(new BaseChartData(averageValue, String.valueOf(averageValue)));
					} else {
						// 中间
						mineLineEntity.mLineData.add(new BaseChartData(mineValue, null));	// 为我的+平均
						averageLineEntity.mLineData.add(new BaseChartData(averageValue, null));
					}
				}
			} else {
				// 非周一情况: 跳过第0个数据, 末位追加本周数据
				for (int i=linesMineValueCount - 2; i >= 0; --i) {
					// Starts at count-2, leaving out the array's last element; only this first
					// added point gets a label.
					mineValue = profileDO.readBook.mineValues[i];
					averageValue = (int) Math.ceil(profileDO.readBook.averageValues[i]);
					
					if (i == linesMineValueCount - 2) {
						// 第一个周期
						mineLineEntity.mLineData.add(new BaseChartData(mineValue, String.valueOf(mineValue)));	// 为我的+平均
						averageLineEntity.mLineData.add(new BaseChartData(averageValue, String.valueOf(averageValue)));
					} else {
						// 中间
						mineLineEntity.mLineData.add(new BaseChartData(mineValue, null));	// 为我的+平均
						averageLineEntity.mLineData.add(new BaseChartData(averageValue, null));
					}
				}
				 
				// The closing point is the current count for the user and averageRank rounded up
				// for the average, both labelled.
				mineValue = profileDO.readBook.count;
				averageValue = (int) Math.ceil(profileDO.readBook.averageRank); // 本周
				mineLineEntity.mLineData.add(new BaseChartData(mineValue, String.valueOf(mineValue)));	// 为我的+平均
				averageLineEntity.mLineData.add(new BaseChartData(averageValue, String.valueOf(averageValue)));
			}
			
			ArrayList<LineEntity> lineEntities = new ArrayList<LineEntity>();
			lineEntities.add(mineLineEntity);
			lineEntities.add(averageLineEntity);
			// The title list always holds LINE_CHART_DATA_COUNT entries, however many points were
			// computed above.
			LineChartData lineChartData = new LineChartData(linesMineValueCount, fetchReadBookChartTitle(), lineEntities);
			mReadBookChart.setLinesData(lineChartData);
			
			// The stick chart compares finished-book totals: the user's count and the average
			// rounded up, each labelled through the finished-book format string.
			mineValue = profileDO.readFinishedBook.count;
			averageValue = (int) Math.ceil(profileDO.readFinishedBook.average);
			ArrayList<StickEntity> stickChartData = new ArrayList<StickEntity>();
			stickChartData.add(new StickEntity(mineColor, getResources().getString(R.string.profile_chart_mine), 
					new BaseChartData(mineValue, String.format(getString(R.string.profile_chart_label_finished_book), mineValue))));
			stickChartData.add(new StickEntity(averageColor, getResources().getString(R.string.profile_chart_average), 
					new BaseChartData(averageValue, String.format(getString(R.string.profile_chart_label_finished_book), averageValue))));
			mFinishedBookChart.setStickData(stickChartData);
		}
	}

	@Override
	public void onError(int errType) {
		// Type 1 hides the whole profile. Type 2 keeps it, draws both charts with their titles and
		// legends but no values (null line entities and null stick data), then shows a toast. Any
		// other type changes nothing.
		if (errType == 1) {
			/* 不显示阅读档案模块 */
			mProfileContainer.setVisibility(View.GONE);
		} else if (errType == 2) {
			/* 显示无数据的阅读档案view */
			LineChartData lineChartData = new LineChartData(LINE_CHART_DATA_COUNT, fetchReadBookChartTitle(), null);
			mReadBookChart.setLinesData(lineChartData);
			
			ArrayList<StickEntity> stickChartData = new ArrayList<StickEntity>();
			stickChartData.add(new StickEntity(getResources().getColor(R.color.profile_chart_mine_line), 
					getResources().getString(R.string.profile_chart_mine), 
					null));
			stickChartData.add(new StickEntity(getResources().getColor(R.color.profile_chart_average_line), 
					getResources().getString(R.string.profile_chart_average), 
					null));
			mFinishedBookChart.setStickData(stickChartData);
			
			if (errType == 2) {
				ReaderUtils.showToast(R.string.profile_data_unreachable);
			}
		}
	}
	
	/**
	 * Builds the line chart's x-axis titles oldest first: seven slash month/day dates spaced a
	 * week apart, followed by the yesterday label.
	 */
	private ArrayList<String> fetchReadBookChartTitle() {
		DateFormat sdf = DateFormatter.slashMonthDayFormat;
		
		ArrayList<String> titleStrings = new ArrayList<String>();
		titleStrings.add(getResources().getString(R.string.profile_read_book_chart_title_yesterday));
		
		Calendar cal = Calendar.getInstance();
		// Calendar numbers Sunday as 1, so dayWeek is 0 on Sunday, 1 on Monday and up to 6 on
		// Saturday.
		int dayWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		
		int count = LINE_CHART_DATA_COUNT - 1;
		// Moves back to the most recent Sunday. On Monday that Sunday is yesterday, which the
		// final label already covers, so it goes back 8 days to the Sunday before. Example: on a
		// Wednesday dayWeek is 3 and the newest date is three days ago; on Sunday dayWeek is 0 and
		// today's date is used.
		if (dayWeek == 1) {
			// 周一向前推8天
			cal.add(Calendar.DAY_OF_YEAR, -8);
		} else {
			// 减去已过去的天数
			cal.add(Calendar.DAY_OF_YEAR, 0-dayWeek);
		}
		
		// Each date is inserted at index 0 and the calendar then steps back 7 days, so the
		// earliest date ends up first.
		for (int i=0; i<count; ++i) {
			// 从后往前插入每周的标题
			titleStrings.add(0, sdf.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_YEAR, -7);
		}
		
		return titleStrings;
	}
}
