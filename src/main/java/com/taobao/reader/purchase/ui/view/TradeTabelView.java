/*
 * Renders the bound TableComponent as one text row per table row inside a vertical LinearLayout.
 * Each row's cell values are joined into a single string with the right tip hidden.
 */
package com.taobao.reader.purchase.ui.view;

import android.widget.LinearLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.widget.settingview.ClassicTextView;

import unnamed.TableComponent;
import unnamed.TableCell;

/**
 * 表格显示组件
 *
 */

public class TradeTabelView extends ITradeView {

	private TableComponent mTableComponent;

	public TradeTabelView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {

		mTableComponent = (TableComponent) mComponet;

		LinearLayout linearlayout = new LinearLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		linearlayout.setOrientation(LinearLayout.VERTICAL);

		int rownum = mTableComponent.getRowCount();

		for (int i = 0; i < rownum; i++) {

			// The column count is asked for each row, so rows may differ in length.
			int column = mTableComponent.getColumnCount(i);
			StringBuilder sb = new StringBuilder();

			for (int x = 0; x < column; x++) {

				TableCell slot = mTableComponent.getCell(i, x);
				// Each value is followed by two spaces, including the last one: cells "A" and "B"
				// give "A  B  ".
				sb.append(slot.getValue() + "  ");
			}
			ClassicTextView view = new ClassicTextView(getContext(), -1,
					sb.toString());
			view.hideTipRight();
			// The same layout params object is reused for every row.
			linearlayout.addView(view, params);
		}
		addView(linearlayout);
	}

	@Override
	public boolean isNeedObserver() {
		return false;
	}

}
