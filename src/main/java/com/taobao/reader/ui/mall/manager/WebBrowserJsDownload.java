/*
 * Serves page-script calls about books. It checks whether an item is already stored for the
 * current user, and opens a sample or full download through a BookOpenManager bound to the reading
 * activity. It also opens an item by id and forwards search text and refresh to the hosting
 * browser activity. When the network, the user or the book data is missing, most calls show a
 * toast or return a code instead of acting. destroy releases the manager and the activity.
 */
package com.taobao.reader.ui.mall.manager;

import android.text.TextUtils;
import android.widget.Toast;

import com.taobao.common.util.ActivityNavigator;
import com.taobao.reader.R;
import com.taobao.reader.model.BookInfo;
import com.taobao.reader.model.User;
import com.taobao.reader.app.AppContext;
import com.taobao.reader.provider.BookProvider;
import com.taobao.reader.reader.ui.activity.ReadBookActivity;
import unnamed.BookOpenManager;
import com.taobao.reader.ui.mall.activity.BaseWebBrowserActivity;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

/**
 * 处理下载，打开书
 * 
 */
public class WebBrowserJsDownload {
	
	private static final int STATUS_SUCCESS = 0;

	private static final int STATUS_EXCEPTION = 1;

	private static final int STATUS_PARAM_ERROR = 2;

	private static final int STATUS_DOWNLOAD_ERROR = 3;

	private BaseWebBrowserActivity mActivity;
	private BookOpenManager mBookOpenManager;

	/**
	 * 构造函数
	 * @param activity BaseWebBrowserActivity
	 */
	public WebBrowserJsDownload(BaseWebBrowserActivity activity) {
		mActivity = activity;
		mBookOpenManager = new BookOpenManager(mActivity, ReadBookActivity.class);
	}
	
	/**
	 * 判断是否已经下载
	 * @param strItemId 商品ID
	 * @return int  已下载时为本地ID，未下载为-1，参数为空为-2，异常为-3
	 */
	public int isDownload(String strItemId) {
		// -1 stays when no record exists or its status is not 2. -2 and -3 are distinct codes, so
		// the page can tell bad input from a failure.
		int lResult = -1;
		if (strItemId == null) {
			return -2;
		} else {
			try {
				User user = AppContext.getInstance().getCurrentUser();
				BookInfo book = BookProvider.queryBook(mActivity, user.getUserId(), strItemId);
		    	// Only status 2 counts as downloaded, which is the status download() sets before
		    	// opening. Any exception, including one from a null current user, gives -3.
		    	if(book != null && book.getStatus() == 2){
		    		lResult = book.getLocalId();
		    	}
			} catch (Exception e) {
				e.printStackTrace();
				lResult = -3;
			}
		}
		return lResult;
	}
	
	/**
	 * 读试读
	 * @param strInfo 图书信息
	 * @return int 0/2
	 */
	public int readSample(String strInfo) {
		// Returns 2 for both no network and bad input, and 0 once the open request is issued; the
		// outcome of the request itself is not checked.
		TBS.Adv.trackControl(CT.Button, "bookdetailreadsample");
        if (!ActivityNavigator
                .isNetworkAvailable(mActivity)) {
        	// 只支持在线模式
        	ActivityNavigator.showToast(mActivity,
                    R.string.no_network, Toast.LENGTH_SHORT);
            return 2;
        }
        
        // 在线模式
		BookInfo info = new BookInfo();
		info.parseJson(strInfo);
		User user = AppContext.getInstance().getCurrentUser();
		if (user == null || TextUtils.isEmpty(info.getBookId())
				|| mBookOpenManager == null) {
			return 2;
		}
		// The user id is attached only after the checks, so the page JSON does not need to carry
		// it.
		info.setUserId(user.getUserId());
		mBookOpenManager.requestOpenBook(info);
		return 0;
	}
	
	/**
	 * 下载
	 * @param strInfo 图书信息
	 */
	public void download(String strInfo) {
		TBS.Adv.trackControl(CT.Button, "bookdeaildownload");
        if (!ActivityNavigator
                .isNetworkAvailable(mActivity)) {
        	// 只支持在线模式
        	ActivityNavigator.showToast(mActivity,
                    R.string.no_network, Toast.LENGTH_SHORT);
            return;
        }
        
        // 在线模式
		User user = AppContext.getInstance().getCurrentUser();
		BookInfo localBook = new BookInfo();
		localBook.parseJson(strInfo);
		if (user == null || TextUtils.isEmpty(localBook.getBookId())
				|| mBookOpenManager == null) {
			ActivityNavigator.showToast(
					mActivity,
					R.string.info_page_invalid,
					Toast.LENGTH_SHORT);
			return;
		}
		localBook.setUserId(user.getUserId());
		// Unlike readSample, the book is marked status 2 before opening, which is the status
		// isDownload treats as downloaded.
		localBook.setStatus(2);
		mBookOpenManager.requestOpenBook(localBook);
	}
	
	/**
	 * 在线阅读
	 * @param strItemId 商品ID
	 */
	public void read(String strItemId) {
		TBS.Adv.trackControl(CT.Button, "bookdeailread");
		User user = AppContext.getInstance().getCurrentUser();
		// Any nonzero result from requestOpenBookById counts as failure. Unlike readSample and
		// download, there is no network check here.
		if (user == null || mBookOpenManager.requestOpenBookById(user.getUserId(), strItemId) != 0) {
			ActivityNavigator.showToast(mActivity,
                    R.string.mall_data_error, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 设置搜索内容
	 * @param strKeyword 关键字
	 */
	public void setSearchText(String strKeyword) {
		// Requires that destroy has not run, since destroy clears mActivity.
		mActivity.setSearchText(strKeyword);
	}

	/**
	 * 刷新Web
	 */
	public void refresh() {
		mActivity.refresh();
	}
	
	/**
	 * 销毁接口
	 */
	public void destroy(){
		
		mActivity = null;
		if(mBookOpenManager != null){
			mBookOpenManager.destroy();
			mBookOpenManager = null;
		}
	}

}
