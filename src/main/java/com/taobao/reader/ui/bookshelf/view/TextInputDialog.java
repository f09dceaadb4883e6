/*
 * Bottom dialog with a text field and confirm and cancel buttons that hands the typed text to a
 * callback. show schedules the soft keyboard 400 ms later through a handler message. dismiss
 * cancels that message so the keyboard is not requested after the dialog closes.
 */
package com.taobao.reader.ui.bookshelf.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.taobao.reader.R;

import java.lang.ref.WeakReference;

import unnamed.AndroidUtil;
import unnamed.BottomDialog;

public class TextInputDialog extends BottomDialog implements View.OnClickListener {

	/**
	 * Receives the field's text on confirm; the returned boolean is ignored and the dialog closes
	 * regardless.
	 */
	public static interface OnInputFinishListener {
		boolean onFinish(String result);
	}

	private static final int SHOW_INPUT_METHOD = 1001;

	private String mInputText;

	private final EditText mEditText;

	private final OnInputFinishListener mInputListener;

	private final Handler mHandler;

	public TextInputDialog(Activity context, OnInputFinishListener listener) {
		super(context);

		// These lookups rely on the layout from getView(Dialog) already being inflated when
		// super(context) returns.
		mEditText = (EditText) findViewById(R.id.edit_text_input);

		View v = findViewById(R.id.btnSure);
		v.setOnClickListener(this);

		v = findViewById(R.id.btnCancel);
		v.setOnClickListener(this);

		mInputListener = listener;
		mHandler = new MessageHandler(mEditText);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSure:
			if (mInputListener != null) {
				// The text is read only when a listener exists; Cancel and any other id just close
				// the dialog.
				mInputText = mEditText.getText().toString();
				mInputListener.onFinish(mInputText);
			}
			dismiss();
			break;

		case R.id.btnCancel:
			dismiss();
			break;

		default:
			dismiss();
			break;
		}

	}

	@Override
	protected View getView(Dialog dlg) {
		return inflateView(R.layout.bookshelf_new_category_dialog);
	}

	@Override
	public void show() {
		super.show();
		mHandler.sendEmptyMessageDelayed(SHOW_INPUT_METHOD, 400);
	}

	@Override
	public void dismiss() {
		if (null != mHandler) {
			// Dropping the pending message keeps the keyboard from being requested after the
			// dialog has closed.
			mHandler.removeMessages(SHOW_INPUT_METHOD);
		}

		super.dismiss();
	}

	@Override
	public View getView() {
		// Exposes only the text field, not the whole dialog layout.
		return mEditText;
	}

	/**
	 * Static and weakly referencing the field, so a queued message does not keep the field or its
	 * dialog alive; once the field is gone, the message is ignored.
	 */
	static class MessageHandler extends Handler {
		private final WeakReference<EditText> mEditText;

		public MessageHandler(EditText editText) {
			mEditText = new WeakReference<EditText>(editText);
		}

		@Override
		public void handleMessage(Message msg) {
			EditText editText = mEditText.get();
			if (editText != null) {
				switch (msg.what) {
				case SHOW_INPUT_METHOD:
					AndroidUtil.showSoftKeyboard(editText, editText.getContext());
					break;
				}
			}
		}
	}

}
