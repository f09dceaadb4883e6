/*
 * VIP mall tab: besides loading "/client/vip.php" like its siblings, it tags page URLs with the
 * user's VIP state and opens VIP payment links in a separate CommonWebActivity. It reloads with
 * the time check when the category tab is selected, and reloads unconditionally after login,
 * logout or a VIP purchase.
 */
package com.taobao.reader.ui.mall.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taobao.reader.dataobject.UserDO;
import com.taobao.reader.web.CommonWebActivity;

import java.util.Map;

import unnamed.EnvironmentConfig;
import unnamed.MallTab;
import unnamed.ReadEvent;
import unnamed.ReaderRuntime;
import unnamed.UrlInfo;

public class VipFragment extends BaseMallWebFragment {

    private String vipParam;

    @Override
    protected String getPathSuffix() {
        return "/client/vip.html";
    }

    @Override
    protected void appendParams(StringBuilder url) {
        super.appendParams(url);
        String param = "&isvip=";
        // With no current user the flag stays 0; for example, 3 remaining free-read days give
        // "&isvip=1" and 0 days give "&isvip=0".
        boolean isVip = false;
        UserDO userDO = ReaderRuntime.getInstance().getCurrentUser();
        if (userDO != null) {
            if (userDO.getVipFreeReadRemainingDays() > 0)
                isVip = true;
            else
                isVip = false;
        }
        param += isVip ? "1" : "0";
        url.append(param);
        if (!TextUtils.isEmpty(vipParam))
            url.append("&vip=" + vipParam);
    }

    @Override
    public void onFilterResult(UrlInfo urlInfo, int token) {
       // Code 100 results are handled here in full: a URL containing "vip-pay" with a parameter
       // map opens in CommonWebActivity with the map's "title" as browser title, and any other
       // code-100 result is dropped instead of reaching the base handler.
       if (urlInfo.getCode() == 100) {
           String url = urlInfo.getUrl();
           if (!TextUtils.isEmpty(url) && url.contains("vip-pay")) {
               Map<String, String> params = urlInfo.getParams();
               if (params != null) {
                   Activity activity = getActivity();
                   String title = params.get("title");
                   Intent intent = new Intent(activity, CommonWebActivity.class);
                   intent.putExtra("url", url);
                   if (!TextUtils.isEmpty(title))
                       intent.putExtra("browser_title", title);
                   startActivity(intent);
               }
           }
       }
       else
           super.onFilterResult(urlInfo, token);
    }

    @Override
    protected String getLabel() {
        return "/client/vip.php";
    }

    @Override
    protected void onTabSelected(int tabPosition) {
        // Reloads only if the switched-to tab is the category tab and the last load is over ten
        // minutes old.
        if (tabPosition == MallTab.MallCategory.getIndex())
            loadPage(true);
    }

    @Override
    protected void onLogin(ReadEvent event) {
        loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + "/client/vip.php");
    }

    @Override
    protected void onLogout(ReadEvent event) {
        loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + "/client/vip.php");
    }

    @Override
    protected void onBuyVipSuccess(ReadEvent event) {
        loadUrl(EnvironmentConfig.getInstance().getWebServerUrl() + "/client/vip.php");
    }

}
