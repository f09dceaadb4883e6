package com.taobao.reader.widget.dropdown;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.taobao.reader.R;

/**
 * A button that drops a list down below itself when tapped. Picking an entry closes the list and
 * reports the entry to the item click listener.
 */
public class DropDownView extends TextView implements View.OnClickListener {

	private final ListPopupWindow mPopup;
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private View.OnKeyListener mPopupKeyListener;

	public DropDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPopup = new ListPopupWindow(context);
		mPopup.setAnchorView(this);
		mPopup.setModal(true);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DropDownView);
			Drawable background = a.getDrawable(R.styleable.DropDownView_android_popupBackground);
			if (background != null) {
				mPopup.setBackgroundDrawable(background);
			}
			int width = a.getLayoutDimension(R.styleable.DropDownView_android_dropDownWidth, 0);
			if (width != 0) {
				mPopup.setWidth(width);
			}
			mPopup.setHorizontalOffset(a.getDimensionPixelOffset(
					R.styleable.DropDownView_android_dropDownHorizontalOffset, 0));
			mPopup.setVerticalOffset(a.getDimensionPixelOffset(
					R.styleable.DropDownView_android_dropDownVerticalOffset, 0));
			a.recycle();
		}
		mPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismiss();
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(parent, view, position, id);
				}
			}
		});
		setOnClickListener(this);
	}

	public void setAdapter(ListAdapter adapter) {
		mPopup.setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/** The list drops down from this view instead of from the DropDownView itself. */
	public void setAnchorView(View anchor) {
		mPopup.setAnchorView(anchor);
	}

	/** Key events while the list is shown (e.g. the menu key) go to this listener. */
	public void setPopupKeyListener(View.OnKeyListener listener) {
		mPopupKeyListener = listener;
	}

	public boolean isShow() {
		return mPopup.isShowing();
	}

	public void show() {
		mPopup.show();
		if (mPopup.getListView() != null) {
			mPopup.getListView().setOnKeyListener(mPopupKeyListener);
		}
	}

	public void dismiss() {
		mPopup.dismiss();
	}

	@Override
	public void onClick(View v) {
		if (isShow()) {
			dismiss();
		} else {
			show();
		}
	}
}
