/*
 * Turns a JSON order form into purchase-page views and forwards later form actions to the shared
 * form engine. buildView registers the merge rules, parses the JSON, and has the engine load a
 * flat list of components. build then wraps each component in a PurchaseViewContext, may insert
 * the payment header, asks PurchaseViewFactory for a view, binds it, and attaches it. Address
 * changes, async resubmission, validation and the final submit string all go to the same
 * FormEngine.getInstance() object. Two pieces of state carry over between calls: the one-shot
 * startPay flag and the last AddressComponent seen during build.
 */
package com.taobao.reader.purchase.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONObject;
import com.taobao.reader.purchase.ui.view.ITradeView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import unnamed.AddressComponent;
import unnamed.ComponentTag;
import unnamed.FormEngine;
import unnamed.LogUtil2;
import unnamed.TopicBusProxy;
import unnamed.TradeComponent;
import unnamed.ValidationResult;

public class PurchaseViewBuilder {
	/**
	 * Views register here through addViewContainer, and removeAllObserver detaches each of them
	 * and then empties the list.
	 */
	private ArrayList<ITradeView> viewContainer = new ArrayList<ITradeView>();

	private FormEngine mEngine;
	/**
	 * Holds the last AddressComponent that build met. It stays null until build sees one, and
	 * chargeAddressSelectId needs it to be set.
	 */
	private AddressComponent addressComponent;

	public TopicBusProxy proxy;
	public OnPurchaseViewCallBackListener onCallBusinessListener;
	public boolean helppay;// 代人支付
	/**
	 * This is a one-shot flag. insertPayLine clears it after adding the header, and nothing here
	 * sets it back, so a second build on the same builder adds no second header.
	 */
	public boolean startPay = true;
	private HashSet<ComponentTag> bottomsTag;
	private Activity mActivity;

	public PurchaseViewBuilder(Activity activity) {
		mActivity = activity;
		mEngine = FormEngine.getInstance();
		proxy = new TopicBusProxy();

		// These tags open the bottom section of the form, and the first component carrying any of
		// them gets the payment header placed above it.
		bottomsTag = new HashSet<ComponentTag>();
		bottomsTag.add(ComponentTag.TMALL_POINT);
		bottomsTag.add(ComponentTag.TBGOLD);
		bottomsTag.add(ComponentTag.ANONYMOUS);
		bottomsTag.add(ComponentTag.AGENCY_PAY);
		bottomsTag.add(ComponentTag.COUPON_CARD);
		bottomsTag.add(ComponentTag.TERMS);
	}

	/**
	 * 根据json构建界面
	 * */
	public void buildView(String json, LinearLayout purchaseRoot,
			RelativeLayout fee_content) {
		List<TradeComponent> list = json2List(json);

		build(purchaseRoot, fee_content, list, mActivity);
	}

	public void build(LinearLayout purchaseRoot, RelativeLayout fee_content,
			List<TradeComponent> compList, Context context) {
		// An empty or null list returns at once, so not even the closing divider line is added.
		if (compList == null || compList.size() == 0)
			return;
		for (TradeComponent component : compList) {
			if (component instanceof AddressComponent) {
				this.addressComponent = (AddressComponent) component;
			}
			PurchaseViewContext datasource = new PurchaseViewContext(
					mActivity, this, component);
			// This runs before the view is made and attached, so the header is added to the
			// container first.
			insertPayLine(component.getTag(), datasource);

			ITradeView itradeview = PurchaseViewFactory.make(datasource);
			if (itradeview != null) {
				// The component and the shared proxy are bound before the view is attached to its
				// parent.
				itradeview.setTradeComponent(datasource.component,
						datasource.builder.proxy);
				itradeview.addToParentView();

			}
		}
		// Adds a closing divider after every component has been handled.
		PurchaseViewBuilderHelpUtils.addLine(purchaseRoot, context);
	}

	public void insertPayLine(String tag, PurchaseViewContext datasource) {
		if (startPay) {
			// For example, tags TERMS then TMALL_POINT: TERMS is in bottomsTag, so the header is
			// added and startPay becomes false, and TMALL_POINT then adds nothing.
			ComponentTag Componenttag = ComponentTag.fromTag(tag);
			if (bottomsTag.contains(Componenttag)) {

				LogUtil2.d("lx", "tag1=" + tag);
				PurchaseViewBuilderHelpUtils.addPayLine(
						datasource.purchaseContainer, mActivity);
				startPay = false;
			}

		}
	}

	private List<TradeComponent> json2List(String json) {
		// The merge rules are registered before loadComponents so the engine has them for this
		// parse. They are registered again on every call.
		PurchaseViewBuilderHelpUtils.registerSplitJoinRule();
		JSONObject jsonObject = JSONObject.parseObject(json);
		List<TradeComponent> list = mEngine.loadComponents(jsonObject);
		return list;
	}

	public String generateFinalSubmitData() {
		return mEngine.getFinalSubmitString();
	}

	/**
	 * 功能描述：释放资源
	 */
	public void free() {
		mEngine.reset();
	}

	public void removeAllObserver() {
		for (ITradeView view : viewContainer) {
			view.removeObserver();
		}
		viewContainer.clear();
	}

	public void addViewContainer(ITradeView iTradeview) {
		viewContainer.add(iTradeview);
	}

	/**
	 * 修改地址
	 * */
	public void chargeAddressSelectId(String selectedId) {
		// Requires addressComponent to be non-null and selectedId to be non-null. If the id is
		// already selected, selectOption is skipped.
		if (!selectedId.equals(addressComponent.getSelectedId())) {
			addressComponent.selectOption(selectedId);
		}
	}

	public void setOnCallBusinessListener(
			OnPurchaseViewCallBackListener onCallBusinessListener) {
		this.onCallBusinessListener = onCallBusinessListener;
	}

	/**
	 * 描述：声明的回调
	 * */
	public OnAdjustBuildOrderListener onAdjustBuildOrderListener = new OnAdjustBuildOrderListener() {
		@Override
		public void adjustBuildOrder(TradeComponent trigger) {
			// An empty request string sends nothing. onCallBusinessListener must be set before
			// this callback fires.
			String reqData = mEngine.getAsyncSubmitString(trigger);
			if (!TextUtils.isEmpty(reqData)) {
				onCallBusinessListener.adjustBuildOrder(reqData);
			}
		}
	};

	public ValidationResult validate() {
		ValidationResult vr = mEngine.validate();
		return vr;
	}
}
