/*
 * Shows a SelectComponent's options as a RichBoxOrRadioView group titled with the component's
 * title. It pre-checks the option whose id equals the selected id, and a tap selects the tapped
 * option's id on the component. It observes the bus, so a REFRESH rebuilds the group from the
 * component's current state.
 */
package com.taobao.reader.purchase.ui.view;

import android.view.View;
import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.widget.settingview.RichBoxOrRadioView;

import java.util.ArrayList;
import java.util.List;

import unnamed.Option;
import unnamed.SelectComponent;

public class TradeBoxOrRadioView extends ITradeView implements
        RichBoxOrRadioView.OnRichSellectBoxSellectedListener {
	private SelectComponent selectComponent;
	private ArrayList<Option> selects;

	public TradeBoxOrRadioView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void onRadioOrBoxSellect(View view, int index, boolean isChecked) {
		// index addresses selects directly because the box items were added in the same order;
		// every tap calls selectOption, whatever isChecked says.
		selectComponent.selectOption(selects.get(index).getOptionId());
	}

	@Override
	public void init() {
		selectComponent = (SelectComponent) mComponet;
		final String group = selectComponent.getTitle();
		// The options list must really be an ArrayList, or this cast throws ClassCastException.
		selects = (ArrayList<Option>) selectComponent.getOptions();
		List<RichBoxOrRadioView.CheckItemInfo> names = new ArrayList();
		for (int x = 0; x < selects.size(); x++) {
			Option option = selects.get(x);
			names.add(new RichBoxOrRadioView.CheckItemInfo(option.getName(), group, false));
		}
		RichBoxOrRadioView boxView = new RichBoxOrRadioView(getContext(),
		        1, group, names, 2);
		// Position x here equals box item x because both loops walk selects from 0.
		for (int x = 0; x < selects.size(); x++) {
			Option option = selects.get(x);
			if (option.getOptionId().equals(selectComponent.getSelectedId())) {
				boxView.getCheckItemAtPosition(x).getCheckBox().setChecked(true);
			}
		}
		boxView.setOnRichSellectBoxSellectedListener(this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(boxView, params);
	}

	@Override
	public boolean isNeedObserver() {
		return true;
	}

}
