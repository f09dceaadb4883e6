/*
 * Reports a fragment's page visibility to TBS: onCreate enters the page by name,
 * setUserVisibleHint enters or leaves it only on real transitions tracked by pageVisible, and
 * onDestroy resets it. The page name is fetched lazily in both setUserVisibleHint and onCreate,
 * because either may run first.
 */
package com.taobao.reader.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.taobao.statistic.TBS;

public class BaseFragment extends Fragment{
    private String pageName = null;
    private boolean pageVisible = false;
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if(pageName==null) {
            pageName = getPageName();
        }
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            if(!pageVisible) {
                TBS.Page.enterPage(pageName);
                pageVisible = true;
            }
        } else {
            if(pageVisible) {
                TBS.Page.leavePage(pageName);
                pageVisible = false;
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(pageName==null) {
            pageName = getPageName();
        }
        super.onCreate(savedInstanceState);
        TBS.Page.enterPageByName(pageName);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        TBS.Page.resetPage(pageName);
    }
    
    /**
     * Subclasses can override this to report a different page name; it is read once and cached.
     */
    protected String getPageName() {
        return getClass().getName();
    }
}
