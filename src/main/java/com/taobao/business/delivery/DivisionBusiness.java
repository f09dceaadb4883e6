/*
 * Fetches the province list and child-division lists for a three-level region picker, using
 * background tasks. Each public method builds a connector helper and starts a DivisionRequestTask.
 * The task runs syncConnect and posts the Result to the handler. msg.what carries the request type
 * and msg.arg1 carries the caller's level token, so the receiver knows which picker level the data
 * belongs to.
 */
package com.taobao.business.delivery;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.taobao.apirequest.ApiProperty;
import android.taobao.apirequest.ApiRequestMgr;
import android.taobao.threadpool2.SingleTask;

import com.taobao.business.delivery.dataobject.Result;
import com.taobao.business.delivery.protocol.GetDivisionChildConnectorHelper;
import com.taobao.business.delivery.protocol.GetProvinceConnectorHelper;

/**
 * 地址省市县三级联动数据处理层
 */
public class DivisionBusiness {
	
	/**
	 * Used both to choose the request inside the task and as msg.what on the reply.
	 */
	public static final int PROVINCE_DATA_RECEIVED = 133;
	public static final int CHILD_DATA_RECEIVED = 2;
	
	public static final int SECTION_HEIGHT = 48;

	private GetProvinceConnectorHelper mGetProvinceConnectorHelper;
	private GetDivisionChildConnectorHelper mGetDivisionChildConnectorHelper;

	private Context mContext;
	private Handler handler;

	public DivisionBusiness(Context context, Handler handler) {
		this.mContext = context;
		this.handler = handler;
	}

	public void getProvinceList(String sid, String loginEcode) { // 获取省级地址列表
		mGetProvinceConnectorHelper = new GetProvinceConnectorHelper(sid, loginEcode);
		// Province requests always report level 0 in arg1.
		new SingleTask(new DivisionRequestTask(PROVINCE_DATA_RECEIVED, 0), 1)
				.start();
	}

	public void getChildDivisionData(String sid, String divisionCodeOfParent, String loginEcode,
			int levelToken) { // 获取子级地址列表
		// Replaced on each call; each task keeps the helper that was current when it was created.
		mGetDivisionChildConnectorHelper = new GetDivisionChildConnectorHelper(sid,
				divisionCodeOfParent, loginEcode);
		// levelToken is passed through unchanged. For example, getChildDivisionData(sid, code,
		// ecode, 2) produces a reply with arg1 2.
		new SingleTask(new DivisionRequestTask(CHILD_DATA_RECEIVED, levelToken), 1)
				.start();
	}

	class DivisionRequestTask implements Runnable {
		/**
		 * 消息类型
		 */
		private int msgType;
		private int level;
		/**
		 * Initialized when the task is constructed, so each child request keeps its own helper.
		 * The province branch instead reads mGetProvinceConnectorHelper at the moment run
		 * executes.
		 */
		private GetDivisionChildConnectorHelper childHelper = mGetDivisionChildConnectorHelper;

		/**
		 * 构造函数，需要传入消息类型
		 * 
		 * @param type
		 */
		public DivisionRequestTask(int type, int level) {
			msgType = type;
			this.level = level;
		}

		@Override
		public void run() {
			// Stays null for any msgType other than the two handled cases, and the message is
			// still sent with a null obj.
			Result result = null;
			ApiProperty property;
			switch (msgType) {
			case PROVINCE_DATA_RECEIVED:
				property = new ApiProperty();
				property.setPriority(1);
				result = (Result) ApiRequestMgr.getInstance().syncConnect(mGetProvinceConnectorHelper,
						property);
				break;
			case CHILD_DATA_RECEIVED:
				property = new ApiProperty();
				property.setPriority(1);
				result = (Result) ApiRequestMgr.getInstance().syncConnect(
						childHelper, property);
				break;
			}

			Message msg = Message.obtain();
			msg.what = msgType;
			msg.obj = result;
			msg.arg1 = level;
			handler.sendMessage(msg);
		}
	}

}
