/*
 * Supplies this app's configuration: string resources fill in the ttid, server host, keys and
 * feature flags before the base class finishes setup, and onCreate then sets the bookshelf cover
 * size reference.
 */
package com.taobao.reader;

import android.net.Uri;

import unnamed.AppConfig;
import unnamed.AppFlags;
import unnamed.AndroidUtil;
import unnamed.EnvironmentConfig;
import unnamed.ReaderRuntime;
import unnamed.StringUtils2;

public class ReaderApplication extends ReaderAbstractApplication {

    @Override
    public void onCreate() {        
        // The base onCreate runs initConstant and the rest of the setup before the cover resource
        // is set.
        super.onCreate();
        //初始化书架单条款样式
        ReaderRuntime.setCoverResId(R.drawable.bookshelf_griditem_size_ref);
    }
    
    @Override
    protected void initConstant() {
        String ttid = getResources().getString(R.string.ttid);
        String isHideAppShare = getResources().getString(R.string.isHideAppShare);
        String isShowDataUsageDailog = getResources().getString(R.string.isShowDataUsageDailog);
        String isHideShortCut = getResources().getString(R.string.isHideShortCut);
        String isPre = getResources().getString(R.string.isPre);
        AppConfig.serverHost = getResources().getString(R.string.server_host);
        AppConfig.appKey = getResources().getString(R.string.app_key);
        AppConfig.appSecret = getResources().getString(R.string.app_secret);

        if(!StringUtils2.isBlank(ttid)){
            AppConfig.baseTtid = ttid;
            AppConfig.ttid = ttid + "@TBReader_android_" +
                    AndroidUtil.getVersionName(this);
        }

        // Each flag is set to true only when its resource equals "1"; any other value keeps the
        // current setting, which is never set to false here.
        if (!StringUtils2.isBlank(isHideAppShare) && "1".equals(isHideAppShare)) {
            AppFlags.isHideAppShare = true;
        }

        if (!StringUtils2.isBlank(isShowDataUsageDailog) && "1".equals(isShowDataUsageDailog)) {
            AppFlags.showDataUsageDialog = true;
        }

        if (!StringUtils2.isBlank(isHideShortCut) && "1".equals(isHideShortCut)) {
            AppFlags.isHideShortCut = true;
        }
        
        if(!StringUtils2.isBlank(isPre) && "1".equals(isPre)) {
            AppFlags.environment = AppFlags.ServerEnvironment.PRE;
        }

        // Pages of the environment's own server may use the native calls.
        AppConfig.whitelistHosts.add(Uri.parse(EnvironmentConfig.getInstance().getServerUrl()).getHost());
    }
}
