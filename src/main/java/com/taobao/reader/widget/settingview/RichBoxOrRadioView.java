/*
 * A settings block with a title and a vertical list of RichCheckButton rows built from
 * CheckItemInfo entries. It works as single-choice when the type is RADIO and as multi-choice
 * otherwise. Each button is tagged with its list index and reports changes to onCheckedChanged.
 * That method unchecks other buttons as the mode requires, then forwards the index and state to
 * the OnRichSellectBoxSellectedListener. In multi-choice mode, entries that share a non-null group
 * exclude each other.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class RichBoxOrRadioView extends RichSettingsView implements RichCheckButton.OnCheckedChangedListener {
    /**表示单选按钮*/
    public static final int RADIO = 1;
    /**表示复选按钮*/
    public static final int BOX = 2;
    public static class CheckItemInfo {
        public String name;
        public String group;
        /**
         * A disabled entry gets a checkbox that is neither enabled nor clickable, and the row's
         * own click handler skips it too.
         */
        public boolean isDisable; //记录不可用的复选框，不可用与CheckBox的setEnable接口一致

        public CheckItemInfo(String name, String group, boolean isDisable) {
            this.name = name;
            this.group = group;
            this.isDisable = isDisable;
        }
    }

    private TitleTextView titleView;
    private LinearLayout layout;
    /**
     * Indexed like mCheckItemInfoList; each button's tag holds that index.
     */
    private RichCheckButton[] checkButtons;

    private List<CheckItemInfo> mCheckItemInfoList;
    /**选按钮的类型，单选或者复选*/
    private int checkStyle;
    public RichBoxOrRadioView(Context context, int textAppearanceId, String title, List<CheckItemInfo> array, int type) {
        super(context);
        mCheckItemInfoList = array;
        setArrowRightVisibility(View.GONE);
        int length = array.size();
        checkStyle = type;
        String titleText = null;
        // Any type other than RADIO gets the multi-choice title suffix.
        if(type == RADIO){
            titleText = "单选";
        } else {
            titleText = "多选";
        }
        titleText = String.format("%s(%s)", title,titleText);
        titleView = new TitleTextView(context, -1, titleText);
        titleView.getTextView().setTextColor(Color.BLACK);
        ViewGroup.LayoutParams titleViewParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(titleView, titleViewParams);

        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        checkButtons = new RichCheckButton[array.size()];
        for (int x = 0; x < length; x++) {
            checkButtons[x] = new RichCheckButton(context, -1, array.get(x).name);
            layout.addView(checkButtons[x]);
            checkButtons[x].setTag(x);
            checkButtons[x].setOnCheckedChangedListener(this);
            //针对每一个复选其增加不可用属性，此属性与复选框的setEnable一致
            if(array.get(x).isDisable){
                checkButtons[x].getCheckBox().setEnabled(false);
                checkButtons[x].getCheckBox().setClickable(false);
            }
        }
        // The height is the first button's wished height times the count, so the list must not be
        // empty.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, checkButtons[0].getWishedHeight() * checkButtons.length);
        addView(layout, layoutParams);
    }

    @Override
    public void childLayout(int l, int t, int r, int b) {
        // Stacks the list directly under the title, at the left edge.
        titleView.layout(0, 0, titleView.getMeasuredWidth(), titleView.getMeasuredHeight());
        layout.layout(0, titleView.getBottom(), layout.getMeasuredWidth(), titleView.getBottom()
                + layout.getMeasuredHeight());

    }

    public RichCheckButton getCheckItemAtPosition(int position) {
        return checkButtons[position];
    }

    @Override
    public int getWishedHeight() {
        // Uses measured heights, so the result is meaningful only after this view has been
        // measured.
        return titleView.getMeasuredHeight() + layout.getMeasuredHeight();
    }

    @Override
    public void onCheckedChanged(View view, boolean isChecked) {
        // In single-choice mode, checking one button unchecks every other. The box that was
        // checked before comes back through this method with isChecked false, and that change is
        // forwarded to the listener too.
        if(isChecked && checkStyle == RADIO){
            int checkedIndex = (Integer)view.getTag();
            for(int i = 0 ; i < checkButtons.length ; ++i){
                if(i != checkedIndex){
                    checkButtons[i].getCheckBox().setChecked(false);
                }
            }
        } else if(isChecked && checkStyle == BOX){
            int checkedIndex = (Integer)view.getTag();
            CheckItemInfo checkedInfo = mCheckItemInfoList.get(checkedIndex);
            if(checkedInfo.group != null){
                String groupName = checkedInfo.group;
                for(int i = 0 ; i < checkButtons.length ; ++i){
                    CheckItemInfo info = mCheckItemInfoList.get(i);
                    if(i != checkedIndex && info != null && info.group != null && info.group.equals(groupName)){
                        checkButtons[i].getCheckBox().setChecked(false);
                    }
                }
            }
        }
        // Called for every change, checked or unchecked. For a new check it runs after the
        // resulting unchecks have been reported.
        if(mOnRichSellectBoxSellectedListener != null){
            mOnRichSellectBoxSellectedListener.onRadioOrBoxSellect(this, (Integer)view.getTag(), isChecked);
        }
    }
    
    public int getCheckedType(){
        return checkStyle;
    }
    
    private OnRichSellectBoxSellectedListener mOnRichSellectBoxSellectedListener;
    
    public static interface OnRichSellectBoxSellectedListener{
        void onRadioOrBoxSellect(View view, int position, boolean checked);
    }
    
    public void setOnRichSellectBoxSellectedListener(OnRichSellectBoxSellectedListener l){
        mOnRichSellectBoxSellectedListener = l;
    }

}
