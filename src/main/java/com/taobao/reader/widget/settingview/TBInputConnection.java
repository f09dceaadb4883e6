package com.taobao.reader.widget.settingview;

import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wraps the input connection of a {@link CartEditText} and tells it when the input method
 * finishes its composing, which happens when the keyboard goes away.
 */
public class TBInputConnection extends InputConnectionWrapper {

    private final CartEditText editText;

    public TBInputConnection(InputConnection target, CartEditText editText) {
        super(target, false);
        this.editText = editText;
    }

    @Override
    public boolean finishComposingText() {
        boolean result = super.finishComposingText();
        editText.onIMEHiden();
        return result;
    }
}
