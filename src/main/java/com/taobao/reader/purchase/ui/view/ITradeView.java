/*
 * Base for the purchase-page row views: each subclass draws one TradeComponent inside this
 * RelativeLayout and may listen for linkage events on an external topic bus. setTradeComponent
 * stores the component and calls the subclass's init to build the children. If the subclass wants
 * observing, it then subscribes to either the component's topic or the topic of
 * getLinkageCompoment, and registers the view with the builder. update sends REQUEST events to the
 * builder's adjust listener and sends REFRESH events to reLoad, which clears and rebuilds the
 * children. removeObserver drops the subscription, choosing the topic the same way.
 */
package com.taobao.reader.purchase.ui.view;

import android.content.Context;
import android.widget.RelativeLayout;

import com.taobao.reader.purchase.ui.OnAdjustBuildOrderListener;
import com.taobao.reader.purchase.ui.PurchaseViewContext;

import java.util.Observable;
import java.util.Observer;

import unnamed.LinkageAction;
import unnamed.LinkageEvent;
import unnamed.TopicBusProxy;
import unnamed.TradeComponent;

public abstract class ITradeView extends RelativeLayout implements Observer {
	private String TAG = "ITradeView";
	protected PurchaseViewContext mDatasource;
	protected TradeComponent mComponet;// 交易组件
	private TopicBusProxy mProxy;// 外部总线
	private OnAdjustBuildOrderListener onAdjustBuildOrderListener;

	/**
	 * Leaves mDatasource null, so neither the subscribing branch of setTradeComponent nor
	 * addToParentView can run on a view built this way.
	 */
	public ITradeView(Context context) {
		super(context);
	}

	public ITradeView(PurchaseViewContext datasource) {
		super(datasource.activity);
		this.mDatasource = datasource;
	}

	/**
	 * @param comp
	 *            交易组件
	 * @param proxy
	 *            外部总线
	 */
	public boolean setTradeComponent(TradeComponent comp, TopicBusProxy proxy) {
		// Stored before init because every subclass casts mComponet there; isNeedObserver is asked
		// after init since some subclasses answer it from fields that init assigns.
		mComponet = comp;
		init();
		if (isNeedObserver() && proxy != null) {
			if (isSyntheticComment()) {
				proxy.subscribe(getLinkageCompoment().getTopic(), this);
			} else {
				proxy.subscribe(mComponet.getTopic(), this);
			}
			mProxy = proxy;
			// The adjust listener is captured only when subscribing, so a view that does not
			// observe never forwards REQUEST events.
			this.onAdjustBuildOrderListener = mDatasource.builder.onAdjustBuildOrderListener;
			mDatasource.builder.addViewContainer(this);
		}
		return true;
	}

	public void removeObserver() {
		if (isNeedObserver() && mProxy != null) {
			// Must pick the same topic setTradeComponent subscribed to, so isSyntheticComment and
			// getLinkageCompoment need to answer as they did then.
			if (isSyntheticComment()) {
				mProxy.unsubscribe(getLinkageCompoment().getTopic(), this);
			} else {
				mProxy.unsubscribe(mComponet.getTopic(), this);
			}
		}
	}

	/**
	 * 判断是否监听组件来源于上一个组件的联动
	 */
	public boolean isSyntheticComment() {
		return false;
	}

	public TradeComponent getLinkageCompoment() {
		return mComponet;
	}

	/**
	 * 初始化界面
	 */
	public abstract void init();

	/**
	 * 是否监听Topic
	 */
	public abstract boolean isNeedObserver();

	@Override
	public void update(final Observable observable, final Object data) {
		// The payload is cast without a check; a non-LinkageEvent object throws
		// ClassCastException.
		final LinkageEvent notification = (LinkageEvent) data;
		if (notification.getAction() == LinkageAction.REQUEST) {
			if (onAdjustBuildOrderListener != null) {
				if (isSyntheticComment()) {
					onAdjustBuildOrderListener.adjustBuildOrder(getLinkageCompoment());
				} else {
					onAdjustBuildOrderListener.adjustBuildOrder(this.mComponet);
				}
			}
		} else if (notification.getAction() == LinkageAction.REFRESH) {
			reLoad();
		}

	}

	protected void reLoad() {
		// init only appends children, so without this removal a refresh would stack a second copy
		// of the row.
		this.removeAllViews();
		init();
	}

	public void addToParentView() {
		this.mDatasource.purchaseContainer.addView(this);
	}
}
