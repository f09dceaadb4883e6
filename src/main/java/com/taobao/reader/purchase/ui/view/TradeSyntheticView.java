/*
 * Lays out the fixed head of the payment area from the constructor. init adds a tiled dotted
 * divider, then a 16 dp spacer, then the section title, in that order. No purchase component is
 * read.
 */
package com.taobao.reader.purchase.ui.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taobao.reader.R;
import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.widget.settingview.ClassicTextView;
import com.taobao.reader.widget.settingview.TitleTextView;

import unnamed.LabelComponent;

public class TradeSyntheticView extends LinearLayout {

	private LabelComponent mLabelComponent;

	private ClassicTextView titleView;

	public TradeSyntheticView(Context context) {
		super(context);
		init();
	}

	private void init() {
		// insert divider
		insertDotDivider();
		insertTitleDivider();

		// The title text is fixed here rather than taken from a component.
		addView(getAreaTitle("支付信息"));
	}

	/**
	 * Tiles the dot bitmap across a childless frame. Because the height is WRAP_CONTENT, the
	 * frame's height comes from the bitmap background.
	 */
	protected void insertDotDivider() {
		FrameLayout frameLayout = new FrameLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		BitmapDrawable drawable = new BitmapDrawable(
				BitmapFactory.decodeResource(getContext().getResources(),
						R.drawable.rs_split_dot));
		drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable.setDither(true);
		frameLayout.setBackgroundDrawable(drawable);
		frameLayout.setClickable(false);

		addView(frameLayout, params);
	}

	/**
	 * Builds a spacer 16 dp tall using the application context's display metrics, so it is 48 px
	 * at density 3.0.
	 */
	protected void insertTitleDivider() {
		DisplayMetrics dm = ReaderAbstractApplication.sContext.getResources()
				.getDisplayMetrics();

		FrameLayout frameLayout = new FrameLayout(getContext());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (16 * dm.density));
		frameLayout.setBackgroundResource(R.drawable.rs_list_item_bg);
		frameLayout.setClickable(false);

		addView(frameLayout, params);
	}

	/**
	 * Protected, so subclasses can supply a different title view.
	 */
	protected View getAreaTitle(String title) {
		TitleTextView titleView = new TitleTextView(getContext(),
				R.style.TextView_SettingsSectionTitle, title);
		return titleView;
	}

}
