/*
 * Lists the user's VIP get history through a controller and adapter created in createMallMgr.
 * Above the list, a header shows the date the free reading expires.
 */
package com.taobao.reader.ui.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.reader.widget.pullrefresh.PullToRefreshListView;
import com.taobao.reader.ui.mall.activity.BaseMallActivity;

import java.text.SimpleDateFormat;
import java.util.Locale;

import unnamed.BaseMallLoader;
import unnamed.DateFormatter;
import unnamed.ReaderRuntime;
import unnamed.VipGetHistoryAdapter;
import unnamed.VipGetHistoryController;
import unnamed.VipHistoryDO;

public class UserVipGetHistoryActivity extends
        BaseMallActivity<VipHistoryDO> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_vip_get_history_activity);
        init();
    }

    private void init() {
        // Also called from onNewIntent, so the title is reset for each new intent.
        setTitle(getResources().getString(R.string.user_vip_get_history_title));
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void onDestory() {
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init();
    }

    @Override
    protected BaseMallLoader<VipHistoryDO> createMallMgr() {
        PullToRefreshListView listView = (PullToRefreshListView) findViewById(R.id.lv_vip_get_history);
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();

        LayoutInflater layoutInfalter = LayoutInflater.from(this);
        View historyHeader = layoutInfalter.inflate(R.layout.user_vip_get_history_header, null);
        // The header is added to the list first, so its text view can then be found through the
        // list.
        listView.addHeadView(historyHeader);

        // With no current user, or an expiry of 0 or less, the header keeps the text from its
        // layout.
        if (user != null) {
            long expiry = user.getVipFreeReadExpiry();
            if (expiry > 0) {
                // Formats the expiry as year, month and day using a Chinese-locale pattern before
                // passing it to DateFormatter.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日",
                        Locale.CHINESE);
                String expiryString = DateFormatter.format(expiry, dateFormat);
                TextView headerTextView = (TextView) listView
                        .findViewById(R.id.tv_user_vip_get_history_header);
                // The sub-string followed by the date fills the header format string, and the
                // result is parsed as HTML for styling.
                headerTextView
                        .setText(Html.fromHtml(getString(
                                R.string.user_vip_get_history_header,
                                getString(R.string.user_vip_get_history_header_sub) + expiryString)));
            }
        }

        // Rows use the history item layout; loading itself is left to the controller and the base
        // class.
        return new VipGetHistoryController(this, listView,
                new VipGetHistoryAdapter(this, R.layout.user_vip_get_history_item));
    }

}
