/*
 * Section title row with a title on the left and a right-aligned tip text that ends at the right
 * padding. The title is single-line and ends in an ellipsis. Both texts are centered vertically in
 * a fixed 40 dp row, and the arrow is hidden. The tip starts empty; getRightTipView lets callers
 * fill it.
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

/**
 * A section title row: the title on the left and a tip (e.g. a price) on the right.
 */
public class TitleTextView extends RichSettingsView {

    private TextView titleText;
    private TextView rightTipText;

    public TitleTextView(Context context, int textAppearanceId, String text) {
        super(context);
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        titleText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        rightTipText = new TextView(context);
        rightTipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        rightTipText.setTextColor(Color.rgb(0x66, 0x66, 0x66));
        // -1 skips the text appearance. Any other id applies to both texts after their size and
        // color, so its style can replace them.
        if (textAppearanceId != -1) {
            titleText.setTextAppearance(context, textAppearanceId);
            rightTipText.setTextAppearance(context, textAppearanceId);
        }
        titleText.setText(text);
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        // The title gets two thirds of the padded screen width and the tip one third; with 1020 px
        // that is 680 px and 340 px.
        addView(titleText, new ViewGroup.LayoutParams((mScreenWidth - mHorizontalPadding * 2) / 3 * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        rightTipText.setSingleLine(true);
        rightTipText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        addView(rightTipText, new ViewGroup.LayoutParams((mScreenWidth - mHorizontalPadding * 2) / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setArrowRightVisibility(View.GONE);
    }

    @Override
    public void childLayout(int l, int t, int r, int b) {
        int top = (b - t - titleText.getMeasuredHeight()) / 2;
        titleText.layout(mHorizontalPadding, top, mHorizontalPadding + titleText.getMeasuredWidth(),
                top + titleText.getMeasuredHeight());
        top = (b - t - rightTipText.getMeasuredHeight()) / 2;
        // The tip's right edge sits at the side padding, where the base class would put the right
        // edge of the hidden arrow.
        rightTipText.layout(r - l - mHorizontalPadding - rightTipText.getMeasuredWidth(), top, r - l
                - mHorizontalPadding, top + rightTipText.getMeasuredHeight());
    }

    @Override
    public int getWishedHeight() {
        return (int) (40 * mScreenDensity);
    }

    public TextView getTextView() {
        return titleText;
    }

    public TextView getRightTipView() {
        return rightTipText;
    }
}
