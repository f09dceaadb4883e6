package com.taobao.reader.reader.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The card drawn into the image of a shared note: the book's title, its authors and the note, in
 * dark text on white. It is measured, laid out and drawn off screen.
 */
public class ShareBitmapFactoryView extends LinearLayout {

	private final TextView titleView;
	private final TextView authorsView;
	private final TextView briefView;

	public ShareBitmapFactoryView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		titleView = addText(18, Typeface.BOLD, Color.BLACK);
		authorsView = addText(14, Typeface.NORMAL, Color.DKGRAY);
		briefView = addText(16, Typeface.NORMAL, Color.BLACK);
		briefView.setPadding(0, padding / 2, 0, 0);
	}

	private TextView addText(int sizeSp, int style, int color) {
		TextView view = new TextView(getContext());
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
		view.setTypeface(Typeface.DEFAULT, style);
		view.setTextColor(color);
		addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	public void setContent(String bookTitle, String authors, String brief) {
		titleView.setText(bookTitle);
		authorsView.setText(authors);
		briefView.setText(brief);
	}
}
