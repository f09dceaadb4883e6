/*
 * Runs address-book requests on background tasks: fetching the list, adding, deleting, editing,
 * and marking an address as the default. Each public method first builds a connector helper from
 * its arguments, then starts a SingleTask. The task's run method calls ApiRequestMgr.syncConnect
 * and posts the Result to the parent Handler, with a finish code in msg.what. An edit that asks
 * for the default flag first chains into a set-default request, and only that second request
 * reports back.
 */
package com.taobao.business.delivery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.threadpool2.SingleTask;

import com.taobao.business.delivery.dataobject.Result;
import com.taobao.business.delivery.protocol.CreateAddressConnectorHelper;
import com.taobao.business.delivery.protocol.DeleteAddressConnectorHelper;
import com.taobao.business.delivery.protocol.EditAddressConnectorHelper;
import com.taobao.business.delivery.protocol.EditAddressStatusConnectorHelper;
import com.taobao.business.delivery.protocol.GetAddressListConnectorHelper;

/**
 * Each action stores its helper in a field that its task copies when it is created, so every
 * request keeps its own helper.
 */
public class DeliveryBusiness {

	public static final int ACTION_ADD = 1;
	public static final int ACTION_DEL = 2;
	public static final int ACTION_EDIT = 3;
	public static final int ACTION_STATUS = 4;
	public static final int ACTION_GETLIST = 5;

	/**
	 * run only ever puts ADD_FINISH, DEL_FINISH, EDIT_FINISH or GET_ADDRESSLIST_FINISHED into
	 * msg.what, or 0 for an unknown action. The receiving Handler switches on these values.
	 */
	public static final int NOTHING = 6;
	public static final int MSG_MODE = 1000;
	public static final int ADD_FINISH = 3;
	public static final int DEL_FINISH = 1002;
	public static final int EDIT_FINISH = 4;
	public static final int STATUS_FINISH = 5;
	public static final int PROVINCE_FINISH = 7;
	public static final int DIVISIONCHILD_FINISH = 8;
	public static final int GET_ADDRESSLIST_FINISHED = 9;

	private CreateAddressConnectorHelper mCreateAddressConnectorHelper;
	private EditAddressConnectorHelper mEditAddressConnectorHelper;
	private DeleteAddressConnectorHelper mDeleteAddressConnectorHelper;
	private EditAddressStatusConnectorHelper mEditAddressStatusConnectorHelper;
	private GetAddressListConnectorHelper mGetAddressListConnectorHelper;

	/**
	 * Only editDelivery sets these four fields. Each edit task copies them when it is created, so
	 * a chained set-default call reuses the same sid, address id and ecode.
	 */
	private String mSid;
	private String mEcode;
	private boolean needSetDefaultAddress;
	private String currentEditDeliveryId; // 用在设置新增地址为默认地址

	public void startGetDeliveryList(String sid, String sellerId, String loginEcode) { // 获取地址列表
		mGetAddressListConnectorHelper = new GetAddressListConnectorHelper(sid, sellerId, loginEcode);
		new SingleTask(new DeliveryProcessThread(ACTION_GETLIST), 1).start();
	}

	public void deleteDeliveryByID(String sid, String deliveryId, String loginEcode) { // delete
		mDeleteAddressConnectorHelper = new DeleteAddressConnectorHelper(sid, deliveryId, loginEcode);
		new SingleTask(new DeliveryProcessThread(ACTION_DEL), 1).start();
	}

	public void addDeliveryAddress(String sid, String fullname, String addressDetailStr, String postStr,
			String mobileStr, String currentDivisionCode, String loginEcode) { // add
		mCreateAddressConnectorHelper = new CreateAddressConnectorHelper(sid, fullname, mobileStr, postStr,
				currentDivisionCode, addressDetailStr, loginEcode);

		new SingleTask(new DeliveryProcessThread(ACTION_ADD), 1).start();
	}

	/**
	 * Posts EDIT_FINISH, not a separate status code, so the receiver handles it the same way as a
	 * finished edit.
	 */
	public void setDefaultAddress(String deliverId, String sid, String loginEcode) {
		mEditAddressStatusConnectorHelper = new EditAddressStatusConnectorHelper(sid, deliverId, loginEcode);
		new SingleTask(new DeliveryProcessThread(ACTION_STATUS), 1).start();
	}

	public void editDelivery(String sid, String deliverId, String fullname, String mobileStr, String postStr,
			String currentDivisionCode, String addressDetailStr, boolean needSetDefaultAddress, String loginEcode) { // eidt
		mSid = sid;
		mEcode = loginEcode;
		this.needSetDefaultAddress = needSetDefaultAddress;
		currentEditDeliveryId = deliverId;
		mEditAddressConnectorHelper = new EditAddressConnectorHelper(sid, deliverId, fullname, mobileStr, postStr,
				currentDivisionCode, addressDetailStr, loginEcode);
		new SingleTask(new DeliveryProcessThread(ACTION_EDIT), 1).start();
	}

	private Context mContext;
	private Handler parentHandler;

	/**
	 * 构造方法
	 * 
	 * @param context
	 * @param parentHandler
	 */
	public DeliveryBusiness(Context context, Handler parentHandler) {
		this.parentHandler = parentHandler;
		mContext = context;
	}

	public class DeliveryProcessThread implements Runnable {
		public int mActionCode;
		// Copied when the task is created, so a later request cannot replace them.
		private final CreateAddressConnectorHelper mCreateHelper = mCreateAddressConnectorHelper;
		private final EditAddressConnectorHelper mEditHelper = mEditAddressConnectorHelper;
		private final DeleteAddressConnectorHelper mDeleteHelper = mDeleteAddressConnectorHelper;
		private final EditAddressStatusConnectorHelper mStatusHelper = mEditAddressStatusConnectorHelper;
		private final GetAddressListConnectorHelper mListHelper = mGetAddressListConnectorHelper;
		private final boolean mNeedSetDefault = needSetDefaultAddress;
		private final String mEditDeliveryId = currentEditDeliveryId;
		private final String mEditSid = mSid;
		private final String mEditEcode = mEcode;

		/**
		 * Unknown action codes reach the default branch, which still posts a message with what 0
		 * and a null obj.
		 */
		public DeliveryProcessThread(int action_code) {
			mActionCode = action_code;
		}

		@Override
		public void run() {
			// The message is obtained before the switch. Every branch except a chained edit posts
			// exactly one message.
			Message msg = Message.obtain();
			Result result;
			ApiProperty property;
			switch (mActionCode) {
			case ACTION_ADD:
				property = new ApiProperty(); // 新增地址
				property.setPriority(1);
				result = (Result) ApiRequestMgr.getInstance().syncConnect(mCreateHelper,
						property);
				msg.obj = result;
				msg.what = ADD_FINISH;
				break;
			case ACTION_STATUS:
				property = new ApiProperty(); // 设置为默认
				property.setPriority(1);
				result = (Result) ApiRequestMgr.getInstance().syncConnect(
						mStatusHelper, property);
				msg.what = EDIT_FINISH; // 跟编辑成功结果处理一致
				msg.obj = result;
				break;
			case ACTION_DEL:
				property = new ApiProperty(); // 删除地址
				property.setPriority(1);
				result = (Result) ApiRequestMgr.getInstance().syncConnect(mDeleteHelper,
						property);
				msg.obj = result;
				msg.what = DEL_FINISH;
				break;
			case ACTION_EDIT:
				property = new ApiProperty(); // 编辑地址
				property.setPriority(1);
				result = (Result) ApiRequestMgr.getInstance().syncConnect(mEditHelper,
						property);
				// A null error code counts as success. Only then, and only if a default was
				// requested, the set-default request is started and this task returns without
				// posting anything. For example, editDelivery(..., true, ...) succeeds, then
				// ACTION_STATUS runs and posts EDIT_FINISH carrying the status Result. If the edit
				// fails, EDIT_FINISH carries the edit's Result, whether or not a default was
				// requested.
				if (mNeedSetDefault && result.getErrCode() == null) {
					// This writes the outer instance's flag from the worker thread. The value
					// already copied into the chained task is unaffected.
					needSetDefaultAddress = false;
					// setDefaultAddress replaces mEditAddressStatusConnectorHelper before creating
					// its task, so the new task copies the helper that was just built.
					setDefaultAddress(mEditDeliveryId, mEditSid, mEditEcode);
					return; // 重要，优先设置为默认地址 ，然后再处理其他消息
				} else {
					msg.what = EDIT_FINISH;
					msg.obj = result;
				}
				break;
			case ACTION_GETLIST:
				property = new ApiProperty(); // 获取地址列表
				property.setPriority(1);
				result = (Result) ApiRequestMgr.getInstance().syncConnect(mListHelper,
						property);
				msg.what = GET_ADDRESSLIST_FINISHED;
				msg.obj = result;
				break;
			default:
				break;
			}
			// Sent from the worker thread. The Handler delivers the message on its own looper's
			// thread, where UI work can be done.
			parentHandler.sendMessage(msg);
		}
	}
}
