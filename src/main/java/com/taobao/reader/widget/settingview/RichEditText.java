/*
 * Settings row with a single-line title in the left third and a borderless CartEditText in the
 * next two thirds, filled with the given content. A positive width passed to the constructor fixes
 * the measured width. Otherwise the base row measures as usual. getEditText hands the box to
 * callers so they can read or change it.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * A row with a title on the left and an input box on the right that starts with the given text.
 */
public class RichEditText extends RichSettingsView {

    private TextView titleText;
    private CartEditText editText;
    private final int mWidth;

    public RichEditText(Context context, int width, String content, String title) {
        super(context);
        mWidth = width;
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        titleText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        titleText.setText(title);
        titleText.setSingleLine(true);
        // Both widths come from the screen width minus the two side paddings, and measureChild
        // turns them into exact sizes. Example: 1080 px at density 3 leaves 1020 px, which gives
        // 340 px for the title and 680 px for the box.
        addView(titleText, new ViewGroup.LayoutParams((mScreenWidth - mHorizontalPadding * 2) / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        editText = new CartEditText(context);
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        editText.setText(content);
        editText.setBackgroundDrawable(null);
        addView(editText, new ViewGroup.LayoutParams((mScreenWidth - mHorizontalPadding * 2) / 3 * 2,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mWidth > 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(mWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void childLayout(int l, int t, int r, int b) {
        int top = (b - t - titleText.getMeasuredHeight()) / 2;
        titleText.layout(mHorizontalPadding, top, mHorizontalPadding + titleText.getMeasuredWidth(),
                top + titleText.getMeasuredHeight());
        // The box starts where the title ends, and each child is centered vertically in the row.
        top = (b - t - editText.getMeasuredHeight()) / 2;
        editText.layout(titleText.getRight(), top, titleText.getRight() + editText.getMeasuredWidth(),
                top + editText.getMeasuredHeight());
    }

    @Override
    public int getWishedHeight() {
        // The row is at least 48 dp high, and taller when the measured box is taller.
        return Math.max((int) (48 * mScreenDensity), editText.getMeasuredHeight());
    }

    public EditText getEditText() {
        return editText;
    }
}
