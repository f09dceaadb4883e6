/*
 * An EditText that reports when the input method is hidden, unless editing was marked in the
 * meantime. Its input connection is wrapped in a TBInputConnection that receives this view.
 * onIMEHiden posts a message, delayed by 100 ms, to a handler built with this view as its
 * callback. handleMessage then calls the listener unless setIsEditing(true) was called before the
 * message arrived, and every handled message clears the editing flag.
 */
package com.taobao.reader.widget.settingview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import unnamed.CallbackHandler;

public class CartEditText extends EditText implements Handler.Callback {

    public static final int IME_HIDDEN = 1;
    private Handler mHandler;

    public interface OnInputMethodListener {
        public void onIMEHiden();
    }

    private Context context;
    private OnInputMethodListener listener;
    private boolean isEditing = false;

    public CartEditText(Context context) {
        super(context);
        this.context = context;
        mHandler = new CallbackHandler(this);
    }
    
    public CartEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        mHandler = new CallbackHandler(this);
    }
    
    public CartEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        mHandler = new CallbackHandler(this);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection conn = super.onCreateInputConnection(outAttrs);
        return new TBInputConnection(conn, this);
    }

    public void setOnIMEListener(OnInputMethodListener listener) {
        this.listener = listener;
    }

    public void onIMEHiden() {
        // The 100 ms delay leaves a window in which setIsEditing(true) can suppress this
        // notification.
        if (mHandler != null)
            mHandler.sendEmptyMessageDelayed(IME_HIDDEN, 100);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case IME_HIDDEN:
                if (!isEditing && listener != null) {
                    listener.onIMEHiden();
                }
                // Cleared after every hide message, so one setIsEditing(true) suppresses a single
                // notification.
                isEditing = false;
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
    
    public void setIsEditing(boolean value) {
        isEditing = value;
    }
    
}
