/*
 * Bridges a buy request from page script to a purchase flow. The book JSON is parsed for its item
 * and SKU ids, and a lazily created BuyFlow, reused across calls, is started with them. destroy
 * releases that flow and the activity reference.
 */
package com.taobao.reader.ui.mall.manager;

import android.app.Activity;

import com.taobao.reader.pay.flow.BuyFlow;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责处理购买逻辑
 * 
 */
public class WebBrowserJsBuy {
	
	private Activity mActivity;
	private BuyFlow mBeforeBuyLogin;
		
	/**
	 * 构造函数
	 * @param activity Activity
	 */
	public WebBrowserJsBuy(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * 购买
	 * @param strInfo 图书信息
	 */
	public void buy(String strInfo) {
		// 发送打点信息
		try {
			// TBS页面打点
			TBS.Adv.trackControl(CT.Button, "bookdeailbuy");
			JSONObject jsonInfo = new JSONObject(strInfo);
			String strItemId = null;
			String strSkuId = null;
			if (jsonInfo != null) {
				// getString throws JSONException when a key is missing, so an absent itemId or
				// skuId skips the flow; the exception is only printed.
				strItemId = jsonInfo.getString("itemId");
				strSkuId = jsonInfo.getString("skuId");
			}
			if(mBeforeBuyLogin == null) {
				mBeforeBuyLogin = new BuyFlow(mActivity);
			}
			mBeforeBuyLogin.start(strItemId, strSkuId, "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 销毁接口
	 */
	public void destroy(){
		
		if(mBeforeBuyLogin != null){
			mBeforeBuyLogin.destroy();
			mBeforeBuyLogin = null;
		}
		mActivity = null;
	}

}
