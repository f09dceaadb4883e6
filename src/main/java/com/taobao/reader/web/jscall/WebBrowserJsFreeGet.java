/*
 * Exposes a JavaScript callback that, once a page confirms a free book claim, starts a
 * user-manager sync for that book id. Whether the sync auto-downloads comes from the current
 * user's saved setting.
 */
package com.taobao.reader.web.jscall;

import android.webkit.JavascriptInterface;

import com.taobao.reader.dataobject.UserDO;

import unnamed.PreferenceUtils;
import unnamed.ReaderRuntime;

/**
 * 免费领取
 */
public class WebBrowserJsFreeGet {


    /**
     * 用户确认收货后调用
     *  
     */
    @JavascriptInterface
    public void freeGetBookConfirmed(long bookItemId) {
        // Ids of zero or below are ignored, so nothing is synced.
        if (bookItemId > 0) {
            String bookid = String.valueOf(bookItemId);
            boolean isAutoDownload = false;
            UserDO user = ReaderRuntime.getInstance().getCurrentUser();
            if (user != null) {
                int autoDownloadType = PreferenceUtils.getInt(user.getUserId(), ReaderRuntime
                        .getInstance().getContext(), "app_setting_auto_download_type",
                        0);
                // Only a stored value of 1 turns auto-download on; with no user, or the default 0,
                // it stays false.
                isAutoDownload = 1 == autoDownloadType ? true : false;
            }
            ReaderRuntime.getInstance().getUserManager()
                    .startSync(bookid, isAutoDownload);
        }
    }

}
