/*
 * Claims a free book for the page. A positive item id is turned into a string and sent to the user
 * manager's free-get call. Full download is chosen only when the current user's auto-download
 * setting is 1.
 */
package com.taobao.reader.ui.mall.manager;

import com.taobao.reader.model.User;
import com.taobao.reader.app.AppContext;
import com.taobao.reader.config.MessageStatusHelper;

/**
 * 免费领取
 *
 */
public class WebBrowserJsFreeGet {

	
	/**
	 * 构造函数
	 */
	public WebBrowserJsFreeGet() {
	}
	
	/**
	 * 确认领取图书
	 * @param lItemId 图书的ItemID
	 */
	public void freeGetBookConfirmed(long lItemId) {
		
		// Zero or negative ids do nothing. With no current user the setting is not read, and the
		// claim still goes out with isFullDownload false.
		if(lItemId > 0) {
			String strItemID = String.valueOf(lItemId);
			boolean isFullDownload = false;
			User user = AppContext.getInstance().getCurrentUser();
			if (user != null) {
				int downloadType = MessageStatusHelper.getSettingInt(user.getUserId(),
						AppContext.getInstance().getAppContext(), "app_setting_auto_download_type", 0);
				if (1 == downloadType) {
					isFullDownload = true;
				} else {
					isFullDownload = false;
				}
			}
			AppContext.getInstance().getUserManager()
					.freeGet(strItemID, isFullDownload);
		}
	}
}
