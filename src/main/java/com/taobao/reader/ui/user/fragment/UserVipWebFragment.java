/*
 * Base web fragment for the VIP pages. Each subclass supplies a path that is appended to the
 * configured web server URL. On every resume it shows or hides a network error panel, and it
 * intercepts two page actions: one starts VIP payment with a trade number, the other opens the
 * task list. Every URL it builds carries the user's VIP flag, plus extra info that a successful
 * payment stored. It reloads on login and logout so the page reflects the current user.
 */
package com.taobao.reader.ui.user.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taobao.reader.R;
import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.ui.user.activity.UserAssignmentListActivity;
import com.taobao.reader.web.CommonWebFragment;
import com.taobao.statistic.CT;
import com.taobao.statistic.TBS;

import java.util.Map;

import unnamed.AndroidUtil;
import unnamed.EnvironmentConfig;
import unnamed.PaymentLauncher;
import unnamed.ReadEvent;
import unnamed.EventBus;
import unnamed.ReaderRuntime;
import unnamed.StringUtils2;
import unnamed.UrlInfo;

public abstract class UserVipWebFragment extends CommonWebFragment {
    /**
     * Only the network-settings button in the inflated error layout reacts, by opening the Wi-Fi
     * settings screen. Clicks on any other view are ignored.
     */
    private final View.OnClickListener networkSetListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.id.tv_mall_network_set:
                AndroidUtil.openWifiSettings(UserVipWebFragment.this.getActivity());
                break;
            default:
                break;
            }
        }
    };
    //vip付款返回的，透传给h5的数据
    private String vipExtraInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Returns a path starting with "/", which is concatenated directly after the server URL.
     */
    protected abstract String getPathSuffix();
    
    protected void loadInitialUrl() {
        loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + getPathSuffix());
    }

    @Override
    public void onResume() {
        super.onResume();

        // This check runs on every resume, so the error panel appears or clears each time the user
        // returns after changing connectivity.
        if (!AndroidUtil.isNetworkAvailable((Context) getActivity())) {
            showNetworkError();
        } else {
            hideNetworkError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    @Override
    protected boolean shouldTrackUrl() {
        return false;
    }

    /**
     * Codes 181 and 180 are handled here, and every other code goes to the base class. Nothing at
     * all is handled once the fragment is detached from its activity.
     */
    @Override
    public void onFilterResult(UrlInfo urlinfo, int urlScene) {
        Activity activity = getActivity();
        if (activity != null) {
            int code = urlinfo.getCode();
            // Payment only starts when the URL is non-empty, a parameter map exists, and both
            // tradeNo and extraInfo are non-empty. If any of these is missing, the action is
            // dropped silently.
            if (code == 181) { // 购买VIP
                String url = urlinfo.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    Map<String, String> params = urlinfo.getParams();
                    if (params != null) {
                        String tradeNo = params.get("tradeNo");
                        String extraInfo = params.get("extraInfo");
                        if (!TextUtils.isEmpty(tradeNo) && !TextUtils.isEmpty(extraInfo)) {
                            buyVip(tradeNo,extraInfo);
                        }
                    }
                }
            } else if (code == 180) { // 跳转任务
                TBS.Adv.trackControl(CT.Button, "h5ToNa_180");
                UserAssignmentListActivity.startAssignmentActivity(activity);
            } else {
                super.onFilterResult(urlinfo, urlScene);
            }
        }
    }

    @Override
    protected void appendParams(StringBuilder url) {
        super.appendParams(url);
        String param = "&isvip=";
        boolean isVip = false;
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO != null) {
            if (userDO.getVipFreeReadRemainingDays() > 0) {
                isVip = true;
            } else {
                isVip = false;
            }
        }
        param = param + (isVip ? "1" : "0");
        url.append(param);
        // vipExtraInfo is only set by a successful payment, so before any purchase this parameter
        // is left out. It is appended exactly as it was received.
        if(!TextUtils.isEmpty(vipExtraInfo)) {
            url.append("&vip=").append(vipExtraInfo);
        }
    }

    @Override
    protected void onLogin(ReadEvent event) {
        reload();
    }

    @Override
    protected void onLogout(ReadEvent event) {
        reload();
    }

    /**
     * Payment is launched only for a current user whose isValidUser returns false. A blank trade
     * number, no user, or no activity all return without doing anything.
     */
    public void buyVip(String tradeNo, final String extraInfo) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        UserDO user = ReaderRuntime.getInstance().getCurrentUser();
        if (!StringUtils2.isBlank(tradeNo) && user != null && activity != null) {
            if (user.isValidUser()) {
                return;
            } else {
                // The payment launcher is created on first use and then reused. Each call replaces
                // its callback, so only the most recent extraInfo is captured.
                if (vipPayHelper == null) {
                    vipPayHelper = new PaymentLauncher(activity);
                }
                // On success the extra info is kept for later URLs, and the buy-success event is
                // posted. UserVipBuyFragment reacts to that event by reloading, which sends
                // "&vip=" to the page.
                vipPayHelper.setCallback(new PaymentLauncher.OnPayCompleteListener() {
                    @Override
                    public void onPaySuccess(String itemId) {
                        //存储购买vip时，接口返回的透传数据
                        vipExtraInfo = extraInfo;
                        //广播购买成功事件
                        ReadEvent event = new ReadEvent("event_type_buy_vip_success");
                        EventBus.getDefault().post(event);
                    }
                });
                vipPayHelper.setFinishOnConfirm(false);
                vipPayHelper.setFinishOnSuccess(false);
                // The third argument is passed as an empty string.
                vipPayHelper.pay(user.getSession(), tradeNo, "");

            }
        }
    }

    /**
     * This looks up the container in the whole activity hierarchy, while showNetworkError searches
     * only the fragment's own view.
     */
    protected void hideNetworkError() {
        Activity activity = getActivity();
        ViewGroup emptyContainer = (ViewGroup) activity.findViewById(R.id.exception_container);
        if (emptyContainer != null) {
            emptyContainer.removeAllViews();
            emptyContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the container before inflating, so repeated resumes without a network never stack
     * several error layouts. Nothing is shown if the fragment has no activity or no view yet.
     */
    private void showNetworkError() {
        Activity activity = getActivity();
        View view = getView();
        if (activity != null && view != null) {
            RelativeLayout errViewContainer = (RelativeLayout) view
                    .findViewById(R.id.exception_container);
            if (errViewContainer != null) {
                errViewContainer.removeAllViews();
                View netWorkView = LayoutInflater.from(activity).inflate(
                        R.layout.bookmall_error_network, errViewContainer);
                View setWorkSet = netWorkView.findViewById(R.id.tv_mall_network_set);
                setWorkSet.setOnClickListener(networkSetListener);
                errViewContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports a scroll change whose old and new positions are the same, which re-runs the web
     * view's scroll handling without moving it. UserVipManager calls this when paging settles.
     */
    public void refreshScroll() {
        if (webView != null) {
            webView.scrollChanged(webView.getScrollX(), webView.getScrollY(), webView.getScrollX(),
                    webView.getScrollY());
        }
    }
}
