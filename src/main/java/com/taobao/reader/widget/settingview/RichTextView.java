/*
 * Settings row with a label above a smaller gray content text, both starting at the left padding,
 * and the arrow hidden. Both texts are as wide as the padded screen minus 20 dp. The row height
 * follows their measured heights.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A row with a label above and a content text below it.
 */
public class RichTextView extends RichSettingsView {

    private TextView labelText;
    public TextView contentText;

    public RichTextView(Context context, int textAppearanceId, String title, String content) {
        super(context);
        labelText = new TextView(context);
        labelText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        labelText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        contentText = new TextView(context);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        contentText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        // -1 means no text appearance. Any other id is applied after the size and color set above,
        // so its style can replace them.
        if (textAppearanceId != -1) {
            labelText.setTextAppearance(context, textAppearanceId);
        }
        labelText.setText(title);
        contentText.setText(content);
        int width = mScreenWidth - mHorizontalPadding * 2 - (int) (20 * mScreenDensity);
        labelText.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentText.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(labelText);
        addView(contentText);
        setArrowRightVisibility(View.GONE);
    }

    @Override
    public void childLayout(int l, int t, int r, int b) {
        int top = (int) (10 * mScreenDensity);
        labelText.layout(mHorizontalPadding, top, mHorizontalPadding + labelText.getMeasuredWidth(),
                top + labelText.getMeasuredHeight());
        // The content starts 4 dp below the label. With 10 dp above the label, the 24 dp in
        // getWishedHeight leaves 10 dp below the content.
        top = labelText.getBottom() + (int) (4 * mScreenDensity);
        contentText.layout(mHorizontalPadding, top, mHorizontalPadding + contentText.getMeasuredWidth(),
                top + contentText.getMeasuredHeight());
    }

    @Override
    public int getWishedHeight() {
        // Example: at density 2, with a 40 px label and a 32 px content, the height is 48 + 40 +
        // 32 = 120 px.
        return (int) (24 * mScreenDensity) + labelText.getMeasuredHeight() + contentText.getMeasuredHeight();
    }

    public TextView getLabelText() {
        return labelText;
    }

    public TextView getContentText() {
        return contentText;
    }
}
