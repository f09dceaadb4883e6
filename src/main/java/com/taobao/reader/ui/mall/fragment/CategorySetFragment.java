/*
 * Builds the mall's category tab by adding one clickable row per top category to the inflated
 * layout, in boy, girl, publish order. Each row's click opens CategoryActivity with the row's
 * shown title and its category id.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ui.mall.activity.CategoryActivity;

/**
 * The mall's category tab: the three top categories (boy, girl, publish), each opening its
 * CategoryActivity, which lists the category's books and its sub-categories.
 */
public class CategorySetFragment extends Fragment {

	/** The server's ids of the top categories. */
	public static final long CATEGORY_BOY = 1;
	public static final long CATEGORY_GIRL = 2;
	public static final long CATEGORY_PUBLISH = 3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root must be a LinearLayout, because rows are appended to it with
		// LinearLayout.LayoutParams; any other root type in the layout would fail this cast.
		LinearLayout root = (LinearLayout) inflater.inflate(R.layout.bookmall_category_set_fragment, container, false);
		addCategory(root, R.drawable.category_boy, R.string.mall_category_boy_title, CATEGORY_BOY);
		addCategory(root, R.drawable.category_girl, R.string.mall_category_girl_title, CATEGORY_GIRL);
		addCategory(root, R.drawable.category_publish, R.string.mall_category_publish_title,
				CATEGORY_PUBLISH);
		return root;
	}

	/**
	 * Builds one row, icon then title, laid out horizontally and centred vertically, filling the
	 * root's width and as tall as its content.
	 */
	private void addCategory(LinearLayout root, int iconId, int titleId, final long categoryId) {
		LinearLayout row = new LinearLayout(getActivity());
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(getActivity());
		icon.setImageResource(iconId);
		row.addView(icon);
		// Final so the click listener can read it; the activity receives the text as displayed,
		// the resolved string, not the resource id.
		final TextView title = new TextView(getActivity());
		title.setText(titleId);
		row.addView(title);
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CategoryActivity.startCategoryActivity(getActivity(), title.getText().toString(), categoryId);
			}
		});
		root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
