/*
 * Renders the delivery address block. init stacks a tiled divider, the inflated address layout, a
 * second divider and a line into a vertical LinearLayout. It then fills the layout's three text
 * views from the option whose delivery address id equals the component's selected id, and makes
 * the whole view clickable so the builder's business listener is asked for a delivery change. When
 * the component has no options, init returns before adding the layout or the click listener, so
 * the view stays empty. Because it observes the bus, a REFRESH rebuilds it through reLoad.
 */
package com.taobao.reader.purchase.ui.view;

import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.purchase.ui.PurchaseViewBuilderHelpUtils;
import com.taobao.reader.purchase.ui.PurchaseViewContext;

import java.util.List;

import unnamed.Address;
import unnamed.AddressComponent;

public class TradeAddressView extends ITradeView {
	private AddressComponent addressComponent;
	private View view;

	public TradeAddressView(PurchaseViewContext datasource) {
		super(datasource);
	}

	/**
	 * Relies on view having been inflated by init. Province, city and area are joined with no
	 * separator and nulls are skipped; for example, province "A", city null and area "C" give
	 * "AC".
	 */
	public void setData(Address addressOption) {
		TextView tvName = (TextView) view.findViewById(R.id.tvName);
		TextView tvProv = (TextView) view.findViewById(R.id.tvProv);
		TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
		tvName.setText(addressOption.getFullName());
		final StringBuilder sb = new StringBuilder();
		final String provincename = addressOption.getProvinceName();
		final String city = addressOption.getCityName();
		final String areaname = addressOption.getAreaName();
		if (provincename != null) {
			sb.append(provincename);
		}
		if (city != null) {
			sb.append(city);
		}
		if (areaname != null) {
			sb.append(areaname);
		}
		tvProv.setText(sb.toString());
		tvAddress.setText(addressOption.getAddressDetail());
	}

	/**
	 * The strip is 4 dp tall, which is 8 px at a density of 2.0, and the delivery_divider bitmap
	 * repeats in both directions to fill it.
	 */
	protected void insertDeliveryDivider(final LinearLayout linearoot) {

		DisplayMetrics dm = ReaderAbstractApplication.sContext
				.getResources().getDisplayMetrics();
		FrameLayout divider = new FrameLayout(
				ReaderAbstractApplication.sContext);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) (4 * dm.density));
		BitmapDrawable drawable1 = (BitmapDrawable) ReaderAbstractApplication.sContext
				.getResources().getDrawable(R.drawable.delivery_divider);
		drawable1.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		drawable1.setDither(true);
		divider.setBackgroundDrawable(drawable1);
		linearoot.addView(divider, dividerParams);
	}

	@Override
	public void init() {
		final LinearLayout linearLayout = new LinearLayout(getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		insertDeliveryDivider(linearLayout);
		this.view = View.inflate(getContext(), R.layout.purchase_address, null);
		linearLayout.addView(view);
		insertDeliveryDivider(linearLayout);
		PurchaseViewBuilderHelpUtils.addLine(linearLayout, getContext());
		addressComponent = (AddressComponent) mComponet;
		final List<Address> options = addressComponent.getOptions();
		if (options == null || options.size() == 0) {
			return;
		}
		final String selectId = addressComponent.getSelectedId();
		// Every option is checked. If several match, the last one's data wins; if none matches or
		// selectId is null, the text views keep their layout defaults.
		for (Address addressOption : options) {
			if (selectId != null
					&& selectId.equals(addressOption.getDeliveryAddressId())) {
				this.setData(addressOption);
			}
		}
		// The click is passed on only when the builder has a business listener; the change itself
		// happens outside this view.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDatasource.builder.onCallBusinessListener != null) {
					mDatasource.builder.onCallBusinessListener
							.needChangeDeliveryInfo();
				}
			}
		});
		addView(linearLayout);
	}

	@Override
	public boolean isNeedObserver() {
		return true;
	}
}
