/*
 * Holds a tab's id, title and optional Fragment or content View, and builds or rebinds the tab's
 * title view. Both getTab methods find the TextView mTextViewId, set the title and give the view
 * mId as its id. getWidth estimates the title's width from that TextView, so it works only after
 * getTab.
 */
package com.taobao.reader.widget;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;

public class TabInfo {
    protected int mId;
    protected View mTab;
    protected String mName;
    private Fragment mFragment;
    private View mView;
    private TextView mTabTextView;
    /**
     * Layout and text view ids used by getTab; change them before calling it.
     */
    private int mLayoutId = R.layout.mall_tab_item;
    private int mTextViewId = R.id.tab_name;
    
    public TabInfo(int id, String name) {
        mName = name;
        mId = id;
    }
    
    public TabInfo(int id, String name, Fragment fragment) {
        mName = name;
        mId = id;
        mFragment = fragment;
    }
    
    public TabInfo(int id, String name, View view) {
        mName = name;
        mId = id;
        mView = view;
    }

    public int getId() {
        return mId;
    }
    
    public Fragment getFragment() {
        return mFragment;
    }
    
    public View getView() {
        return mView;
    }
    
    public String getTabName() {
        return mName;
    }
    
    public void setTabName(String name) {
        mName = name;
    }
    
    public View getTab(LayoutInflater inflater, ViewGroup root) {
        // attachToRoot is false, so the view is returned unattached and root only supplies layout
        // params.
        mTab = inflater.inflate(mLayoutId, root, false);
        mTabTextView = (TextView) mTab.findViewById(mTextViewId);
        mTabTextView.setText(mName);
        // MainTitleIndicator reads this id back in onClick as the tab's position.
        mTab.setId(mId);
        return mTab;
    }
    
    public View getTab(View view) {
        mTab = view;
        mTabTextView = (TextView) mTab.findViewById(mTextViewId);
        mTabTextView.setText(mName);
        mTab.setId(mId);
        return mTab;
    }
    
    public int getLayoutId() {
        return mLayoutId;
    }

    public void setLayoutId(int layoutId) {
        this.mLayoutId = layoutId;
    }

    public int getTextViewId() {
        return mTextViewId;
    }

    public void setTextViewId(int textViewId) {
        this.mTextViewId = textViewId;
    }

    public float getWidth() {
        // Characters times text size, e.g. 4 characters at 36 px give 144; mTabTextView is set
        // only in getTab.
        return mTabTextView.getText().length() * mTabTextView.getTextSize();
    }

}
