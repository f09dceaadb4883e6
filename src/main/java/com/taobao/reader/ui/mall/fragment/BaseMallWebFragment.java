/*
 * Base for the mall's web tabs: each subclass names a server page through getLabel, and loadPage
 * loads the configured web server URL plus that label. Becoming visible triggers a time-checked
 * load, which waits for onCreate when no activity is attached yet. A SwitchTabListener, registered
 * on the default EventBus from onCreate until onDestroy, forwards tab-switch events to
 * onTabSelected.
 */
package com.taobao.reader.ui.mall.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taobao.reader.R;
import com.taobao.reader.web.CommonWebFragment;

import unnamed.DownloadEvent;
import unnamed.EnvironmentConfig;
import unnamed.EventBus;
import unnamed.EventSubscriber;
import unnamed.ReadEvent;

public abstract class BaseMallWebFragment extends CommonWebFragment {
    /**
     * Time of the last loadPage call in milliseconds; it is zero until the first call, so the
     * first time-checked load always passes.
     */
    private long lastLoadMillis;
    private SwitchTabListener listener;

    abstract String getLabel();

    protected void onTabSelected(int tabPosition) {

    }

    private boolean pendingVisibleLoad = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = new SwitchTabListener();
        EventBus.getDefault().register(listener);
        if (pendingVisibleLoad)
            loadPage(false);
    }

    protected void loadPage(boolean isCheckTime) {
        long curMills = System.currentTimeMillis();
        if (isCheckTime) {
            // reload only when the last load is more than ten minutes old
            if (curMills - lastLoadMillis > 10 * 60 * 1000)
                loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + getLabel());
        }
        else
            loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + getLabel());
        // Updated even when the time check skipped the load, so the ten-minute window counts from
        // the last call: a load at 0 minutes, a check at 9 and a check at 15 leave the check at 15
        // skipped too.
        lastLoadMillis = curMills;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View root = view.findViewById(R.id.web_base_root);
        int top = (int) getActivity().getResources().getDimension(R.dimen.title_indicator_height);
        // Offsets the web page from the top by the title indicator height.
        root.setPadding(0, top, 0, 0);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listener != null) {
            EventBus.getDefault().unregister(listener);
            // Cleared so a repeated onDestroy does not unregister again.
            listener = null;
        }
    }

    class SwitchTabListener implements EventSubscriber {

        private SwitchTabListener() {
        }

        public void onEventMainThread(DownloadEvent event) {
            if ("event_type_switch_tab".equals(event.getEventType())) {
                // Events without the flag count as coming from the view pager, and a missing tab
                // index falls back to 0.
                boolean isFromViewPager = event.getBoolean("event_param_from_viewpager", true);
                if (isFromViewPager) {
                    int tabPosition = event.getInt("event_param_bookshelf_tab", 0);
                    onTabSelected(tabPosition);
                }
            }
        }

        @Override
        public void onEventMainThread(ReadEvent event) {

        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Before attachment the load waits for onCreate, which then loads without the time
            // check.
            if (getActivity() == null)
                pendingVisibleLoad = true;
            else
                loadPage(true);
            if (webView != null)
                webView.scrollChanged(webView.getScrollX(), webView.getScrollY(), webView.getScrollX(), webView.getScrollY());
        }
    }
}
