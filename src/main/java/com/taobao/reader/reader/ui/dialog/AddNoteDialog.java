/*
 * Dialog for writing a note: a text field with OK and Cancel buttons. OK dismisses the dialog and
 * hands the text to the Callback. Cancel, Back or any other cancel goes through the cancel
 * listener, so onTextCancelled is the single cancel path.
 */
package com.taobao.reader.reader.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.taobao.reader.R;

/**
 * 写批注的对话框：一个输入框，确定时把文字交给回调，取消或返回时告诉回调已取消。
 */
public class AddNoteDialog extends Dialog implements View.OnClickListener {

	public interface Callback {
		public void onTextConfirmed(String text);

		public void onTextCancelled();
	}

	private final Callback mCallback;
	private EditText mEditText;

	public AddNoteDialog(Context context, Callback callback) {
		super(context);
		mCallback = callback;
		// Set in the constructor so every form of cancelling, not only the button, tells the
		// callback.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (mCallback != null) {
					mCallback.onTextCancelled();
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the platform refuses window features once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.reader_note_dialog);
		mEditText = (EditText) findViewById(R.id.edit_text_note);
		findViewById(R.id.button_ok).setOnClickListener(this);
		findViewById(R.id.button_cancel).setOnClickListener(this);
	}

	/** 输入框中的文字；在 show() 之后调用 */
	public void setText(String text) {
		// mEditText is null until onCreate, which runs on the first show(), so an earlier call
		// does nothing. The cursor is put after the last character.
		if (mEditText != null) {
			mEditText.setText(text);
			if (text != null) {
				mEditText.setSelection(text.length());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_ok) {
			// dismiss, not cancel, so the cancel listener stays silent and only onTextConfirmed is
			// told.
			dismiss();
			if (mCallback != null) {
				mCallback.onTextConfirmed(mEditText.getText().toString());
			}
		} else if (id == R.id.button_cancel) {
			// cancel() fires the listener set in the constructor, the same path as Back.
			cancel();
		}
	}
}
