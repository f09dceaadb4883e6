/*
 * Renders a MultiSelectComponent whose option groups come in two shapes. Each single-option group
 * becomes one checkbox in a shared RichBoxOrRadioView, and its option is kept in selectones at the
 * same position. Each group with more options becomes its own RichSelectView drop-down, with a
 * leading "none" entry when the group is optional. Both kinds are preset from the component's
 * selected ids, and a user choice calls selectOption with the chosen option's id. The checkbox
 * group sits above all drop-downs in a vertical LinearLayout, and observing the bus lets a REFRESH
 * rebuild everything from the component.
 */
package com.taobao.reader.purchase.ui.view;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.PurchaseViewContext;
import com.taobao.reader.widget.settingview.RichBoxOrRadioView;
import com.taobao.reader.widget.settingview.RichSelectView;

import java.util.ArrayList;
import java.util.List;

import unnamed.LogUtil2;
import unnamed.MultiSelectComponent;
import unnamed.Option;
import unnamed.OptionGroup;

public class TradeMultiSelectView extends ITradeView implements
        RichBoxOrRadioView.OnRichSellectBoxSellectedListener {
	private MultiSelectComponent multiselectComponent;
	private ArrayList<Option> selectones;

	public TradeMultiSelectView(PurchaseViewContext datasource) {
		super(datasource);
	}

	@Override
	public void init() {
		LinearLayout linearContent = new LinearLayout(getContext());
		linearContent.setOrientation(LinearLayout.VERTICAL);
		multiselectComponent = (MultiSelectComponent) mComponet;
		List<View> postageSelectViews = new ArrayList();
		List<OptionGroup> multiselectgroups = multiselectComponent.getGroups();
		List<RichBoxOrRadioView.CheckItemInfo> names = new ArrayList();
		// Rebuilt on every init, so after reLoad the checkbox indexes still line up with the fresh
		// box view.
		selectones = new ArrayList<Option>();
		for (final OptionGroup mgroup : multiselectgroups) {
			final ArrayList<Option> selects = (ArrayList<Option>) mgroup
			        .getOptions();
			if (selects.size() == 1) {
				Option option = selects.get(0);
				selectones.add(selects.get(0));
				if (mgroup.isRequired()) {
					names.add(new RichBoxOrRadioView.CheckItemInfo(option.getName(), null, true));
				} else {
					names.add(new RichBoxOrRadioView.CheckItemInfo(option.getName(), null, false));
				}
			} else {
				ArrayList<String> postageList = new ArrayList<String>();
				// optional groups get a leading "none" entry, shifting option indexes by one
				if (!mgroup.isRequired()) {
					postageList.add("未选择");
				}
				for (int x = 0; x < selects.size(); x++) {
					postageList.add(selects.get(x).getName());
				}
				final RichSelectView postageSelectView = new RichSelectView(
				        getContext(), RelativeLayout.LayoutParams.FILL_PARENT,
				        multiselectComponent.getTitle(), 0, postageList);
				postageSelectViews.add(postageSelectView);
				List<String> selectedid = multiselectComponent
				        .getSelectedIds();
				// Each option id is compared with each selected id, so the select index ends on
				// the last match; in an optional group, a match at x = 1 sets index 2 because of
				// the "none" entry.
				for (int x = 0; x < selects.size(); x++) {
					Option option = selects.get(x);
					LogUtil2.d("lx", "option=" + option.getOptionId());
					for (String selectid : selectedid) {
						LogUtil2.d("lx", "selectid=" + selectid);
						if (option.getOptionId().equals(selectid)) {
							if (!mgroup.isRequired()) {
								postageSelectView.setSelectIndex(x + 1);
							} else {
								postageSelectView.setSelectIndex(x);
							}
						}
					}
				}
				postageSelectView
				        .setOnViewSellectedListener(new RichSelectView.OnSellectedListener() {

					        @Override
					        public void onSellect(View view, int index) {
						        // Turns the drop-down index back into an option index: in an
						        // optional group, index 3 maps to selects.get(2), and index 0, the
						        // "none" entry, gives -1.
						        int indextemp = index;
						        if (!mgroup.isRequired()) {
							        indextemp = index - 1;
						        }
						        // For the "none" entry the code reads the view's current select
						        // index and, when it is non-zero, selects the option at that index
						        // minus one; no option is deselected here.
						        if (indextemp < 0) {
							        if (postageSelectView.getSelectIndex() != 0) {
								        Option option = selects
								                .get(postageSelectView
								                        .getSelectIndex() - 1);
								        multiselectComponent.selectOption(option
								                .getOptionId());
							        }
							        return;
						        }
						        Option option = selects.get(indextemp);
						        multiselectComponent.selectOption(option
						                .getOptionId());

					        }

				        });
			}
		}
		// With no single-option groups, the checkbox group is left out entirely.
		if (names.size() > 0) {
			RichBoxOrRadioView boxView = new RichBoxOrRadioView(getContext(),
			        RelativeLayout.LayoutParams.FILL_PARENT,
			        multiselectComponent.getTitle(), names, 2);
			List<String> selectedid = multiselectComponent.getSelectedIds();
			// selectones position x equals box item x because both were filled in group order by
			// the same loop.
			for (int x = 0; x < selectones.size(); x++) {
				Option option = selectones.get(x);
				for (String selectid : selectedid) {
					if (option.getOptionId().equals(selectid)) {
						boxView.getCheckItemAtPosition(x).getCheckBox()
						        .setChecked(true);
					}
				}
			}
			boxView.setOnRichSellectBoxSellectedListener(this);
			linearContent.addView(boxView);
		}
		for (View view : postageSelectViews) {
			linearContent.addView(view);
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
		        LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		addView(linearContent, params);
	}

	@Override
	public boolean isNeedObserver() {
		return true;
	}

	@Override
	public void onRadioOrBoxSellect(View view, int index, boolean isChecked) {
		Log.i("lx", "lx=" + index + "isChecked=" + isChecked);
		// index comes from the checkbox group, so it addresses selectones directly; isChecked is
		// only logged, and the option is selected either way.
		Option selectoption = selectones.get(index);
		multiselectComponent.selectOption(selectoption.getOptionId());
	}

}
