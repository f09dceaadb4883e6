/*
 * A 48 dp settings row with a title on the left and a checkbox on the right. Clicking anywhere on
 * the row toggles the checkbox when it is enabled. Every checkbox change, whether from a click or
 * from setChecked, is passed to the OnCheckedChangedListener with this row as the view, not the
 * checkbox, so tags set on the row reach the listener.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taobao.reader.R;

public class RichCheckButton extends RichSettingsView implements CompoundButton.OnCheckedChangeListener {

    private TextView contentText;
    private CheckBox checkBox;

    public RichCheckButton(Context context, int textAppearanceId, String title) {
        super(context);

        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        contentText.setTextColor(Color.rgb(Color.red(0x333333), Color.green(0x333333), Color.blue(0x333333)));
        contentText.setText(title);

        // Leaves room for the horizontal padding on both sides and the 20 dp checkbox slot.
        ViewGroup.LayoutParams contentTextParams = new ViewGroup.LayoutParams(mScreenWidth - mHorizontalPadding * 2
                - (int) (20 * mScreenDensity), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentText.setLayoutParams(contentTextParams);

        checkBox = new CheckBox(context);
        checkBox.setButtonDrawable(R.drawable.rs_checkbox);
        addView(contentText);
        addView(checkBox);

        checkBox.setOnCheckedChangeListener(this);
        setArrowRightVisibility(View.GONE);

        this.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A disabled checkbox stays unchanged when the row is clicked.
                if (checkBox.isEnabled()) {
                    checkBox.setChecked(!checkBox.isChecked());
                }
            }
        });

    }

    @Override
    public void childLayout(int l, int t, int r, int b) {
        int baseLeft = (int) (10 * mScreenDensity);
        int top;
        
        top = (b - t - contentText.getMeasuredHeight()) / 2;
        contentText.layout(baseLeft, top, baseLeft + contentText.getMeasuredWidth(), top + contentText.getMeasuredHeight());

        // Each child is centred on its own measured height. The checkbox fills a 20 dp slot that
        // ends at the screen width minus the right padding.
        top = (b - t - checkBox.getMeasuredHeight()) / 2;
        checkBox.layout(mScreenWidth - mHorizontalPadding - (int) (20 * mScreenDensity), top, mScreenWidth
                - mHorizontalPadding, top + checkBox.getMeasuredHeight());
    }

    @Override
    public int getWishedHeight() {
        return (int) (48 * mScreenDensity);
    }
    
    public CheckBox getCheckBox(){
        return checkBox;
    }
    
    public TextView getTextView(){
        return contentText;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (mOnCheckedChangedListener != null) {
            mOnCheckedChangedListener.onCheckedChanged(RichCheckButton.this, isChecked);
        }
    }

    private OnCheckedChangedListener mOnCheckedChangedListener;

    public static interface OnCheckedChangedListener {
        void onCheckedChanged(View view, boolean isChecked);
    }

    public void setOnCheckedChangedListener(OnCheckedChangedListener l) {
        mOnCheckedChangedListener = l;
    }

}
