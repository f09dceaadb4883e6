/*
 * Fetches shop info for a seller through BaseBusiness. It also offers static getSellerId helpers
 * that resolve a seller id from a shop id and/or a nick on a worker thread. Each helper posts the
 * result to the caller's handler using the message code the caller chose. msg.obj holds the seller
 * id, or null when the request returns nothing or no shop info.
 */
package com.taobao.business.shop;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.common.i.DLConnectorHelper;
import android.taobao.threadpool2.SingleTask;
import android.taobao.util.Parameter;
import android.text.TextUtils;

import com.taobao.business.shop.dataobject.ResponseObject;
import com.taobao.business.shop.dataobject.ShopInfoDataObject;
import com.taobao.business.shop.protocol.ShopInfoConnHelper;

public class ShopInfoBusiness extends BaseBusiness {

	public ShopInfoBusiness(Application context, String sellerId) {
		super(context, sellerId);
	}

	/**
	 * Shares the value 0x102 with BaseBusiness.MSG_RSP_BUSY.
	 */
	public static final int MSG_RSP_GET_SHOP_ICON = 0x102;

	protected DLConnectorHelper createConnectHelp() {
		return new ShopInfoConnHelper();
	}

	protected Parameter createParam() {
		Parameter param = new Parameter();
		param.putParam("sellerId", this.mSellerId);
		return param;
	}
	
	/**
	 * The three overloads differ only in passing null for the nick and for the encoded-nick flag;
	 * null values are left out of the request.
	 */
	public static void getSellerId(Handler handler,int rspCode,String shopId){
		SellerIdTask task = new SellerIdTask(handler,rspCode,shopId,null,null);
		SingleTask thread = new SingleTask(task, 1);
		thread.start();
	}
	
	public static void getSellerId(Handler handler,int rspCode,String shopId,String sellerNick){
		SellerIdTask task = new SellerIdTask(handler,rspCode,shopId,sellerNick,null);
		SingleTask thread = new SingleTask(task, 1);
		thread.start();
	}
	
	public static void getSellerId(Handler handler,int rspCode,String shopId,String sellerNick,String nickEncode){
		SellerIdTask task = new SellerIdTask(handler,rspCode,shopId,sellerNick,nickEncode);
		SingleTask thread = new SingleTask(task, 1);
		thread.start();
	}
	
	/**
	 * Static, so it keeps no reference to any ShopInfoBusiness; results go only to the handler it
	 * is given.
	 */
	static class SellerIdTask implements Runnable{
		private Handler handler;
		private int rspCode;
		private String shopId;
		private String sellerNick;
		private String nickEncode;
		
		public SellerIdTask(Handler handler,int rspCode,String shopId,String sellerNick,String nickEncode) {
			super();
			this.handler = handler;
			this.rspCode = rspCode;
			this.shopId = shopId;
			this.sellerNick = sellerNick;
			this.nickEncode = nickEncode;
		}

		@Override
		public void run() {
			ShopInfoConnHelper helper = new ShopInfoConnHelper();
			Parameter param = new Parameter();
			// Null or empty identifiers are left out, so only the fields the caller supplied are
			// sent.
			if(!TextUtils.isEmpty(shopId))
				param.putParam("shopId", shopId);
			if(!TextUtils.isEmpty(sellerNick))
				param.putParam("userNick", sellerNick);
			if(!TextUtils.isEmpty(nickEncode))
				param.putParam("IsUserNickEncoded",nickEncode);
			// Asks the server for just the sellerId field.
			param.putParam("fields", "sellerId");
			helper.setParam(param);
			ResponseObject obj = (ResponseObject) ApiRequestMgr.getInstance().syncConnect(helper, null);
			// A failed call and a reply without shop info both give msg.obj null, so the receiver
			// cannot tell the two apart.
			if(obj == null){
				Message msg = Message.obtain();
                msg.what = rspCode;
                msg.obj = null;
                handler.sendMessage(msg);
			}else {
				ShopInfoDataObject shopinfo = (ShopInfoDataObject)obj.parsedData;
				if(shopinfo == null){
					Message msg = Message.obtain();
	                msg.what = rspCode;
	                msg.obj = null;
	                handler.sendMessage(msg);
				}else {
					Message msg = Message.obtain();
	                msg.what = rspCode;
	                // msg.obj is the seller id string from the parsed shop info; it is delivered
	                // on the looper of the caller's handler.
	                msg.obj = shopinfo.sellerId;
	                handler.sendMessage(msg);
					
				}
			}
		}
		
	}
}
