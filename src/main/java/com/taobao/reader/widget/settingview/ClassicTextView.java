/*
 * A fixed 48 dp settings row with a content text on the left and a tip text on the right, both 17
 * dp and dark grey unless a text appearance is given. The constructor sizes the content text to
 * two thirds, and the tip to one third, of the screen width minus 20 dp. childLayout places the
 * content 10 dp from the left and the tip against the right padding, both at the content text's
 * vertical position. hideTipRight removes the tip and widens the content text to the full width.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.R;

public class ClassicTextView extends RichSettingsView {

    private TextView contentText;
    private TextView rightTipText;

    public ClassicTextView(Context context, int textAppearanceId, String text) {
        super(context, null, R.style.TextView_SpinnerNormal);

        // 设置名称
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        // Rebuilding the colour from its red, green and blue parts gives an opaque colour, since
        // the 0x333333 literal carries no alpha.
        contentText.setTextColor(Color.rgb(Color.red(0x333333), Color.green(0x333333), Color.blue(0x333333)));
        contentText.setMaxLines(2);
        rightTipText = new TextView(context);
        rightTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        rightTipText.setTextColor(Color.rgb(Color.red(0x333333), Color.green(0x333333), Color.blue(0x333333)));
        rightTipText.setMaxLines(2);
        // -1 means no appearance. Any other id is applied after the size and colour, so the
        // appearance's values override them.
        if(textAppearanceId != -1){
            contentText.setTextAppearance(context, textAppearanceId);
            rightTipText.setTextAppearance(context, textAppearanceId);
        }

        // Divides by 3 before multiplying by 2. A 1080 px screen at density 3 gives (1080 − 60) /
        // 3 × 2 = 680 px here and 340 px for the tip.
        ViewGroup.LayoutParams contentTextParams = new ViewGroup.LayoutParams(
                (mScreenWidth - (int) (20 * mScreenDensity)) / 3 * 2, (int) (48 * mScreenDensity));
        contentText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        contentText.setText(text);
        contentText.setGravity(Gravity.CENTER_VERTICAL);
        addView(contentText, contentTextParams);

        ViewGroup.LayoutParams rightTipTextParams = new ViewGroup.LayoutParams(
                (mScreenWidth - (int) (20 * mScreenDensity)) / 3, (int) (48 * mScreenDensity));
        rightTipText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        rightTipText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(rightTipText, rightTipTextParams);
        setArrowRightVisibility(View.INVISIBLE);
    }
    
    public void hideTipRight(){
        rightTipText.setVisibility(View.GONE);
        // With the tip gone, the content text takes the whole width minus 20 dp and wraps its
        // height, up to its two-line limit.
        ViewGroup.LayoutParams contentTextParam = new ViewGroup.LayoutParams(mScreenWidth - (int) (20 * mScreenDensity),  ViewGroup.LayoutParams.WRAP_CONTENT);
        contentText.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        CharSequence text = contentText.getText();
        contentText.setText(text);
        contentText.setLayoutParams(contentTextParam);
        requestLayout();
    }

    @Override
    public void childLayout(int l, int t, int r, int b) {
        int baseLeft = (int) (10 * mScreenDensity);
        int top;
        
        // Centres the content text vertically within the row height.
        top = (b - t - contentText.getMeasuredHeight()) / 2;
        contentText.layout(baseLeft, top, baseLeft + contentText.getMeasuredWidth(), top
                + contentText.getMeasuredHeight());

        // The tip is right-aligned inside mHorizontalPadding and reuses the content text's top and
        // height, so both texts share one band.
        rightTipText.layout(r - l - mHorizontalPadding - rightTipText.getMeasuredWidth(), top, r - l
                - mHorizontalPadding, top + contentText.getMeasuredHeight());
    }
    
    public TextView getTextView(){
        return contentText;
    }
    
    public TextView getRightTipView(){
        return rightTipText;
    }

    @Override
    public int getWishedHeight() {
        return (int) (48 * mScreenDensity);
    }
    
    public static class ClassicTextData {
        public String titleText;
    }

}
