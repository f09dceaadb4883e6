/*
 * Registers list filters on the form engine that fold related flat components into one synthetic
 * holder, and draws the separators and header used by the purchase page. Each registered filter
 * makes two passes over its input. The first pass collects the parts by tag into a new holder. The
 * second pass rebuilds the list in the original order, putting the holder where its anchor tag was
 * and dropping the folded parts. The view helpers append a thin line, a tiled dot strip, a spacer
 * block, or the "支付信息" title to a LinearLayout.
 */
package com.taobao.reader.purchase.ui;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.taobao.reader.R;
import com.taobao.reader.ReaderAbstractApplication;
import com.taobao.reader.widget.settingview.TitleTextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.CartItemComponent;
import unnamed.ComponentFilter;
import unnamed.ComponentTag;
import unnamed.ExtraComponent;
import unnamed.FormEngine;
import unnamed.ItemDetailComponent;
import unnamed.ItemPayComponent;
import unnamed.OrderBondComponent;
import unnamed.OrderGroupComponent;
import unnamed.OrderPayComponent;
import unnamed.ShopGroupComponent;
import unnamed.TradeComponent;

public class PurchaseViewBuilderHelpUtils {

	/**
	 * 唯一函数入口,定义控件合并规则
	 * */
	public static void registerSplitJoinRule() {
		// Registers four rules on the engine: item, order group, order title, then order bond.
		registerTradeItemComponent();
		registerTradeOrderGroupComponent();
		registerTradeOrderTitleComponent();
		registerTradeOrderBondComponent();
	}

	private static void registerTradeRealPayComponent() {
		FormEngine engine = FormEngine.getInstance();

		engine.registerRule(ComponentTag.ORDER_BOND, new ComponentFilter() {
			@Override
			public List<TradeComponent> filter(List<TradeComponent> input) {
				TradeOrderBondComponent mTradeOrderBondComponent = new TradeOrderBondComponent(
						null);
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_BOND:
						mTradeOrderBondComponent
								.setOrderBondComponent((OrderBondComponent) component);
						break;
					case ORDER_INFO:
						mTradeOrderBondComponent
								.setOrderInfoComponent((ShopGroupComponent) component);
						break;
					case ORDER_PAY:
						mTradeOrderBondComponent
								.setOrderPayComponent((OrderPayComponent) component);
						break;
					}
				}
				List<TradeComponent> output = new ArrayList<TradeComponent>(
						input.size());

				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_BOND:
						output.add(mTradeOrderBondComponent);
						break;
					case ORDER_INFO:
						break;
					case ORDER_PAY:
						break;
					default:
						output.add(component);
						break;
					}
				}
				return output;
			}
		});
	}

	private static void registerTradeOrderBondComponent() {
		FormEngine engine = FormEngine.getInstance();

		// This filter is keyed on ORDER_BOND and folds ORDER_BOND, ORDER_INFO and ORDER_PAY into
		// one TradeOrderBondComponent.
		engine.registerRule(ComponentTag.ORDER_BOND, new ComponentFilter() {
			@Override
			public List<TradeComponent> filter(List<TradeComponent> input) {
				TradeOrderBondComponent mTradeOrderBondComponent = new TradeOrderBondComponent(
						null);
				// First pass. If a tag appears more than once, the last one wins. Each cast
				// assumes the component's class matches its tag.
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_BOND:
						mTradeOrderBondComponent
								.setOrderBondComponent((OrderBondComponent) component);
						break;
					case ORDER_INFO:
						mTradeOrderBondComponent
								.setOrderInfoComponent((ShopGroupComponent) component);
						break;
					case ORDER_PAY:
						mTradeOrderBondComponent
								.setOrderPayComponent((OrderPayComponent) component);
						break;
					}
				}
				List<TradeComponent> output = new ArrayList<TradeComponent>(
						input.size());

				// Second pass, for example [A, ORDER_INFO, ORDER_BOND, ORDER_PAY] becomes [A,
				// holder]. Tags not listed are copied unchanged. The output is never longer than
				// the input, so input.size() is enough capacity.
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_BOND:
						output.add(mTradeOrderBondComponent);
						break;
					case ORDER_INFO:
						break;
					case ORDER_PAY:
						break;
					default:
						output.add(component);
						break;
					}
				}
				return output;
			}
		});
	}

	private static void registerTradeOrderTitleComponent() {
		FormEngine engine = FormEngine.getInstance();

		// This filter is keyed on ORDER and folds ORDER_INFO and ORDER_PAY together with the ORDER
		// component into one TradeOrderTitleComponent.
		engine.registerRule(ComponentTag.ORDER, new ComponentFilter() {
			@Override
			public List<TradeComponent> filter(List<TradeComponent> input) {
				TradeOrderTitleComponent orderinfoComponent = new TradeOrderTitleComponent(
						null);
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_INFO:
						orderinfoComponent
								.setOrderInfoComponent((ShopGroupComponent) component);
						break;
					case ORDER_PAY:
						orderinfoComponent
								.setOrderPayComponent((OrderPayComponent) component);
						break;
					case ORDER:
						orderinfoComponent
								.setOrderComponent((ExtraComponent) component);
						break;
					}
				}

				// If there is neither an info part nor a pay part, the input list is returned as
				// it is, so a lone ORDER is not wrapped.
				if (orderinfoComponent.getOrderInfoComponent() == null
						&& orderinfoComponent.getOrderPayComponent() == null) {
					return input;
				}

				List<TradeComponent> output = new ArrayList<TradeComponent>(
						input.size());

				// For example, [ORDER, ORDER_INFO, B] becomes [holder, B].
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_INFO:
						break;
					case ORDER_PAY:
						break;
					case ORDER:
						output.add(orderinfoComponent);
						break;
					default:
						output.add(component);
						break;
					}
				}
				return output;
			}
		});
	}

	private static void registerTradeOrderGroupComponent() {
		FormEngine engine = FormEngine.getInstance();

		// This filter is keyed on ORDER_GROUP and folds only ORDER_PAY into the group holder.
		// ORDER_INFO passes through untouched here.
		engine.registerRule(ComponentTag.ORDER_GROUP, new ComponentFilter() {
			@Override
			public List<TradeComponent> filter(List<TradeComponent> input) {

				TradeOrderGroupComponent orderComponent = new TradeOrderGroupComponent(
						null);
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_PAY:
						orderComponent
								.setOrderPayComponent((OrderPayComponent) component);
						break;
					case ORDER_GROUP:
						orderComponent
								.setOrderGroupComponent((OrderGroupComponent) component);
						break;
					}
				}
				List<TradeComponent> output = new ArrayList<TradeComponent>(
						input.size());

				// Each ORDER_GROUP becomes the holder and ORDER_PAY is dropped. If the list has no
				// ORDER_GROUP, the pay part is simply removed.
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ORDER_PAY:
						break;
					case ORDER_GROUP:
						output.add(orderComponent);
						break;
					default:
						output.add(component);
						break;
					}
				}
				return output;
			}
		});
	}

	private static void registerTradeItemComponent() {
		FormEngine engine = FormEngine.getInstance();
		// This filter is keyed on ITEM and folds ITEM_INFO and ITEM_PAY into a TradeItemComponent.
		// For example, [ITEM, ITEM_INFO, ITEM_PAY, X] becomes [holder, X].
		engine.registerRule(ComponentTag.ITEM, new ComponentFilter() {
			@Override
			public List<TradeComponent> filter(List<TradeComponent> input) {
				TradeItemComponent itemComponent = new TradeItemComponent(null);
				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ITEM:
						itemComponent.setItemComponent((CartItemComponent) component);
						break;
					case ITEM_INFO:
						itemComponent
								.setItemInfoComponent((ItemDetailComponent) component);
						break;
					case ITEM_PAY:
						itemComponent
								.setItemPayComponent((ItemPayComponent) component);
						break;
					}
				}
				List<TradeComponent> output = new ArrayList<TradeComponent>(
						input.size());

				for (Iterator<TradeComponent> iterator = input.iterator(); iterator
						.hasNext();) {

					TradeComponent component = iterator.next();
					ComponentTag ct = ComponentTag.fromTag(component.getTag());
					switch (ct) {
					case ITEM:
						output.add(itemComponent);
						break;
					case ITEM_INFO:
						break;
					case ITEM_PAY:
						break;
					default:
						output.add(component);
						break;
					}
				}
				return output;
			}
		});
	}

	/**
	 * 支付信息
	 * */
	protected static void addPayLine(LinearLayout linearoot, Context context) {
		// The order here gives divider line, then spacer block, then the "支付信息" section title
		// below them.
		addLine(linearoot, context);
		insertTitleDivider(linearoot, context);
		TitleTextView titleView = new TitleTextView(context,
				R.style.TextView_SettingsSectionTitle, "支付信息");
		linearoot.addView(titleView);
	}

	protected static void insertDotDivider(LinearLayout linearoot,
			Context context) {
		FrameLayout frameLayout = new FrameLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Tiles the dot bitmap on both axes across the full width. The height follows
		// wrap_content.
		BitmapDrawable drawable = new BitmapDrawable(BitmapFactory.decodeResource(
				context.getResources(), R.drawable.rs_split_dot));
		    drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		    drawable.setDither(true);
		    frameLayout.setBackgroundDrawable(drawable);
		    frameLayout.setClickable(false);
		    linearoot.addView(frameLayout, params);
	 }

	 public static void addLine(LinearLayout viewRoot, Context context) {
		    View v = new View(context);
		    // Makes a full-width view one pixel high. Color.rgb rebuilds the colour from the red,
		    // green and blue channels of the integer, so the result is fully opaque.
		    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT, 1);
		    v.setLayoutParams(params);
		    v.setBackgroundColor(Color.rgb(Color.red(15066597),
		        Color.green(15066597), Color.blue(15066597)));
		    viewRoot.addView(v, params);
		 }

		 /**
		  * 插入分组标题上方的分隔区域
		  * 
		  * @param context
		  */
		 protected static void insertTitleDivider(LinearLayout linearoot, Context context) {

		    // 插入分界线
		    DisplayMetrics dm = ReaderAbstractApplication.sContext.getResources()
		        .getDisplayMetrics();// 获得当前手机的各项指标
		    // The height is 16 density-independent units turned into pixels. At density 2.0, for
		    // example, that is 32 px. The metrics come from the application context, not the
		    // passed context.
		    FrameLayout frameLayout = new FrameLayout(context);
		    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.FILL_PARENT,
		        (int) (16 * dm.density));
		    frameLayout.setBackgroundResource(R.drawable.rs_list_item_bg);
		    frameLayout.setClickable(false);

		    linearoot.addView(frameLayout, params);

		 }

}
