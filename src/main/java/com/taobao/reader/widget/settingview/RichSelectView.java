/*
 * Settings row with a title and, right-aligned, the text of the selected item. A tap opens an
 * AlertDialog that lists the items through SelectAdapter. Picking an entry first updates the
 * selection through setSelectIndex and then calls the OnSellectedListener with the picked index.
 * The index is stored as given even when it is out of range; the text then stays empty.
 */
package com.taobao.reader.widget.settingview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.reader.widget.settingview.adapter.SelectAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A row with a title and the selected item of a list. A tap opens the list; the picked item
 * becomes the selection and is reported to the listener.
 */
public class RichSelectView extends RichSettingsView {

    public static interface OnSellectedListener {
        void onSellect(View view, int index);
    }

    private TextView titleText;
    private TextView selectedText;
    /**
     * The list is kept by reference, so the caller's later changes show up in the next dialog and
     * in the next setSelectIndex.
     */
    private final List<String> items;
    private final int mWidth;
    private int selectIndex;
    private OnSellectedListener mOnSellectedListener;

    public RichSelectView(Context context, int width, String title, int selectIndex, List<String> items) {
        super(context);
        mWidth = width;
        this.items = items;
        titleText = new TextView(context);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        titleText.setTextColor(Color.rgb(0x33, 0x33, 0x33));
        titleText.setText(title);
        titleText.setSingleLine(true);
        addView(titleText, new ViewGroup.LayoutParams((mScreenWidth - mHorizontalPadding * 2) / 3,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        selectedText = new TextView(context);
        selectedText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
        selectedText.setTextColor(Color.rgb(0x99, 0x99, 0x99));
        selectedText.setSingleLine(true);
        selectedText.setGravity(Gravity.RIGHT);
        // The selection text gets half the padded screen width, and childLayout aligns it from the
        // right.
        addView(selectedText, new ViewGroup.LayoutParams((mScreenWidth - mHorizontalPadding * 2) / 2,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // This runs after selectedText is created, because setSelectIndex writes to it.
        setSelectIndex(selectIndex);

        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectList();
            }
        });
    }

    private void showSelectList() {
        // Each tap builds a new adapter over a copy of the list as it is at that moment.
        final SelectAdapter adapter = new SelectAdapter(getContext(), new ArrayList<String>(items));
        new AlertDialog.Builder(getContext()).setTitle(titleText.getText())
                .setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The selection changes before the listener runs, so getSelectIndex inside
                        // the callback already returns the picked index.
                        setSelectIndex(which);
                        if (mOnSellectedListener != null) {
                            mOnSellectedListener.onSellect(RichSelectView.this, which);
                        }
                    }
                }).show();
    }

    public void setSelectIndex(int index) {
        selectIndex = index;
        // An index such as -1 or items.size() clears the shown text but is still stored and
        // returned by getSelectIndex.
        selectedText.setText(index >= 0 && index < items.size() ? items.get(index) : null);
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    public void setOnViewSellectedListener(OnSellectedListener listener) {
        mOnSellectedListener = listener;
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
        // The right edge is the side padding plus 20 dp in from the row's right side. The base
        // class puts the arrow's right edge at the padding, so the text ends 20 dp left of it.
        int right = r - l - mHorizontalPadding - (int) (20 * mScreenDensity);
        top = (b - t - selectedText.getMeasuredHeight()) / 2;
        selectedText.layout(right - selectedText.getMeasuredWidth(), top, right,
                top + selectedText.getMeasuredHeight());
    }

    @Override
    public int getWishedHeight() {
        // The height is fixed at 48 dp, whatever the text sizes are.
        return (int) (48 * mScreenDensity);
    }
}
