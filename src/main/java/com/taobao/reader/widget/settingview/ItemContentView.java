/*
 * A RichTextView row for a product that adds a grey, single-line, right-aligned price text. The
 * constructor narrows the label text to the screen width minus 80 dp and adds a 100 dp price view.
 * childLayout lets the parent lay out its children first, then places the price against the right
 * padding, 10 dp below the content text's measured height. addInvalid appends a centred,
 * single-line text 120 dp wide.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class ItemContentView extends RichTextView {

    /**商品价格*/
    private TextView priceView;
    public ItemContentView(Context context, int textAppearanceId, String title, String content, String price) {
        super(context, textAppearanceId, title, content);
        priceView = new TextView(context);
        priceView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f);
        priceView.setTextColor(Color.rgb(Color.red(0x999999), Color.green(0x999999), Color.blue(0x999999)));
        // Changes the width on the label's existing layout params, so the label must already have
        // params from the parent constructor.
        getLabelText().getLayoutParams().width = mScreenWidth - (int) (80 * mScreenDensity);
        ViewGroup.LayoutParams priceviewParams = new ViewGroup.LayoutParams(
                (int) (100 * mScreenDensity), ViewGroup.LayoutParams.WRAP_CONTENT);
        priceView.setLayoutParams(priceviewParams);
        priceView.setGravity(Gravity.RIGHT);
        priceView.setText(price);
        priceView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
        priceView.setSingleLine(true);
        addView(priceView);
    }
    
    public void addInvalid(String invalidinfo){
        ViewGroup.LayoutParams invalidViewParams = new ViewGroup.LayoutParams(
                (int) (120 * mScreenDensity), ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView invalidView = new TextView(getContext());
        invalidView.setLayoutParams(invalidViewParams);
        invalidView.setGravity(Gravity.CENTER);
        invalidView.setText(invalidinfo);
        invalidView.setSingleLine(true);
        addView(invalidView);
        
    }

    @Override
    public void childLayout(int l, int t, int r, int b) {
        super.childLayout(l, t, r, b);
        // The right edge comes from the screen width, not from r, so the price lines up with the
        // screen edge whatever width this row is given.
        priceView.layout(mScreenWidth - mHorizontalPadding - priceView.getMeasuredWidth(), getContentText()
                .getMeasuredHeight() + (int) (10 * mScreenDensity), mScreenWidth - mHorizontalPadding, getContentText()
                .getMeasuredHeight() + (int) (10 * mScreenDensity) + priceView.getMeasuredHeight());
    }

    public TextView getPriceView() {
        return priceView;
    }
}
