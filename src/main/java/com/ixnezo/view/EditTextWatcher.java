/*
 * Caps an EditText's text length. The full text is saved before each edit, and if the edited
 * text's length as reported by CLib.ClGetStringUTFCharsLength exceeds maxlen, the saved text is
 * put back and errMsg is shown. EditInputSpace separately makes Enter clear focus.
 */
package com.ixnezo.view;

import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Config;

public class EditTextWatcher implements TextWatcher {
    private String lastStr = new String();
    private int maxlen;
    private String before = null;
    private EditText mEditText = null;
    private String errMsg = null;

    public EditTextWatcher(int maxlen) {
        this.maxlen = maxlen;
    }

    /**
     * Without both a view and a non-empty errMsg, over-long input is still rolled back, only
     * without any message.
     */
    public void setEditText(EditText editText, String errMsg) {
        mEditText = editText;
        this.errMsg = errMsg;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        before = s.toString();
    }

    @Override
    public void afterTextChanged(Editable s) {
        String str_new = null;
        try {
            String s1 = s.toString();
            if (lastStr.equals(s1)) {
                return;
            }
            lastStr = new String(s1);
            str_new = s1;
            int j = CLib.ClGetStringUTFCharsLength(str_new);
            // Example: with maxlen 10, a paste that takes the length to 12 restores the pre-paste
            // text, so the whole paste is dropped rather than truncated.
            if (j > maxlen) {
                if (mEditText != null && !TextUtils.isEmpty(errMsg)) {
                    // AlertToast is used when isWujia is set or from API 21 on; older versions get
                    // an inline setError on the field.
                    if (Config.getInstance().isWujia()) {
                        AlertToast.showAlert(mEditText.getContext(), errMsg);
                    } else {
                        if (Build.VERSION.SDK_INT < 21) {
                            mEditText.setError(errMsg);
                        }else{
                            AlertToast.showAlert(mEditText.getContext(), errMsg);
                        }
                    }
                }
                s.replace(0, s.length(), before);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Enter clears focus and is consumed, and other keys pass through. Returns false in every
     * case, even for a null edit.
     */
    public static boolean EditInputSpace(final EditText edit) {
        if (edit == null)
            return false;
        edit.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    edit.clearFocus();
                    return true;
                }
                return false;
            }
        });

        return false;
    }

}
