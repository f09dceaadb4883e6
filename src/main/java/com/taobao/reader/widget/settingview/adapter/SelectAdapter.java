/*
 * Shows a list of strings in an AdapterView, with one ClassicTextView row per string. getView
 * reuses a recycled row when one is passed in, or else builds a styled row with createView. It
 * then sets the row's divider and calls bindView to write the string. The adapter shares the list
 * given to its constructor, and setData empties and refills that same list before notifying
 * observers.
 */
package com.taobao.reader.widget.settingview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.taobao.reader.R;
import com.taobao.reader.widget.settingview.ClassicTextView;

import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private Context context;

    private List<String> contentList;

    private int itemHeight;

    /**
     * The list is kept by reference, not copied. Changes the caller makes to it show up in the
     * adapter, and setData changes the caller's list.
     */
    public SelectAdapter(Context context, List<String> content) {
        this.context = context;
        contentList = content;
    }

    public void setData(List<String> list) {

        // Replaces the contents in place, so observers are notified only after the list holds the
        // new strings.
        contentList.clear();
        contentList.addAll(list);
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contentList.size();
    }

    @Override
    public Object getItem(int position) {
        return contentList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds a new row with the spinner text style, a light divider colour and the item background
     * drawable.
     */
    public View createView() {
        ClassicTextView convertV = new ClassicTextView(context,
                R.style.TextView_SpinnerNormal, null);
        convertV.setDividerColor(context.getResources().getColor(
                R.color.L_black_light_2));
        convertV.setBackgroundResource(R.drawable.rs_item_bg);
        return convertV;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    /**
     * The cast needs convertView to be a ClassicTextView, which every row from createView is.
     */
    public void bindView(final View convertView, final int position) {
        ((ClassicTextView) convertView).getTextView().setText(
                (String) getItem(position));
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = createView();
        }
        // With 3 items, positions 0 and 1 show the divider and position 2 hides it. Rows are
        // recycled, so the divider has to be set on every call and not only when the row is
        // created.
        if (position == getCount() - 1) {
            ((ClassicTextView) convertView).showDivider(false);
        } else {
            ((ClassicTextView) convertView).showDivider(true);
        }
        bindView(convertView, position);
        return convertView;
    }
}
