/*
 * Loads item comments page by page for a detail screen. The constructor connects a ListDataSource,
 * which wraps CommentConnectorHelper, to a ListDataLogic that feeds the given adapter. It also
 * hands the data logic one Parameter object that is kept for the object's lifetime. doCommentR
 * rewrites that shared Parameter and requests the first page, and getCommentItem reads back the
 * loaded rows. Call destroy when the screen is done.
 */
package com.taobao.business.comment;

import android.app.Application;
import android.taobao.datalogic.DataSource;
import android.taobao.datalogic.ListBaseAdapter;
import android.taobao.datalogic.ListDataLogic;
import android.taobao.datalogic.ListDataSource;
import android.taobao.imagebinder.ImagePoolBinder;
import android.taobao.util.Parameter;

import com.taobao.business.comment.dataobject.CommentItem;
import com.taobao.business.comment.protocol.CommentConnectorHelper;

/**
 * 获取详情页的评论的数据处理层
 */
public class CommentBusiness {
	private String mItemId;
	/**
	 * 主context
	 */
	private Application mContext;
	private ListDataLogic mDatalogic;
	private Parameter mParam;

	public CommentBusiness(Application context, ListBaseAdapter adapter, String itemid) {
		mItemId = itemid;
		mContext = context;
		// 创建数据层
		DataSource source = new ListDataSource(new CommentConnectorHelper(), mContext);
		// 创建用于设置图片的帮助类
		mDatalogic = new ListDataLogic(adapter, source, 2, new ImagePoolBinder("detail_comment",
				context, 1, 1));
		// This same Parameter instance is passed to the data logic, so any later putParam on
		// mParam changes the next request without another setParam call.
		mParam = new Parameter();
		mDatalogic.setParam(mParam);
	}

	/**
	 * 获取数据层
	 */
	public ListDataLogic getDataLogic() {
		return mDatalogic;
	}

	/**
	 * 释放数据，关闭线程
	 */
	public void destroy() {
		mDatalogic.destroy();
	}

	/**
	 * 请求数据
	 * 
	 * @param type
	 *            参数 0 ：购买了此商品的人 1：使用了此商品的人 2：最近评论的人
	 */
	public void doCommentR(int type) {
		// The old rows and all old parameters are dropped before the new query is built, so
		// switching type never mixes results or leaves stale keys.
		mDatalogic.clear();
		mParam.clearParam();

		mParam.putParam(CommentConnectorHelper.PARAM_HASRATECONTENT, "1");

		// The UI type is mapped to a server rateType: 0 sends "1", 1 sends "0", and any other
		// value, including negatives, sends "-1".
		if (type == 0)
			// 购买的人
			mParam.putParam(CommentConnectorHelper.PARAM_RATETYPE, "1");
		else if (type == 1)
			// 使用的人
			mParam.putParam(CommentConnectorHelper.PARAM_RATETYPE, "0");
		else
			// 最近评论的人
			mParam.putParam(CommentConnectorHelper.PARAM_RATETYPE, "-1");

		mParam.putParam(CommentConnectorHelper.PARAM_AUCTIONNUMID, mItemId);
		mParam.putParam(CommentConnectorHelper.PARAM_ORDERTYPE, "feedbackdate");
		// The request is sent using the parameters that were just set.
		mDatalogic.nextPage();
	}

	/**
	 * 获取需要显示的数据
	 */
	public CommentItem getCommentItem(int position) {
		// Unchecked cast. Each loaded row is a CommentItem built by
		// CommentConnectorHelper.syncPaser.
		return (CommentItem) mDatalogic.getItem(position);
	}

}
