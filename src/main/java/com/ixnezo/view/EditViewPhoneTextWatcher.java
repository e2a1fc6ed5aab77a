/*
 * Groups digits typed into a field as 3, 4 and the rest, and tells the handler when the field
 * becomes empty. After each change the spaces are stripped, and a purely numeric result under 12
 * digits is rebuilt by formatId and written back.
 */
package com.ixnezo.view;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

public class EditViewPhoneTextWatcher implements TextWatcher {

    private final int MSGWHAT_CLEARPWD = 0x1234;
    private String lastStr = new String();
    private String before = null;
    private int count = 0;
    private Handler handler;

    public EditViewPhoneTextWatcher() {
        super();
    }

    public EditViewPhoneTextWatcher(Handler handler) {
        super();
        this.handler = handler;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
        if (count == 0) {
            before = s.toString();
        }

    }

    @Override
    public void afterTextChanged(Editable s) {
        try {
            String s1 = s.toString();
            // The write-back fires this watcher again: the first re-entry re-formats to identical
            // text, and the second then matches lastStr and returns here.
            if (lastStr.equals(s1)) {
                return;
            }
            lastStr = new String(s1);
            String str_new = s1.replaceAll(" ", "");
            if (str_new.length() == 0) {
                // Only a field that is empty once spaces are removed sends MSGWHAT_CLEARPWD to the
                // handler.
                handler.sendEmptyMessage(MSGWHAT_CLEARPWD);
            }
            // Text with any non-digit, or with 12 or more digits, is left exactly as typed.
            if (str_new.matches("[0-9]+") && str_new.length() < 12) {
                str_new = formatId(str_new);
                s.replace(0, s.length(), str_new);
            }

        } catch (Exception throwable) {
        }
    }

    /**
     * Examples: "12" stays "12", "12345" becomes "123 45", and "12345678901" becomes "123 4567
     * 8901".
     */
    private String formatId(String id) {
        String dispId = new String();
        if (id.length() <= 3) {
            dispId = id.substring(0, id.length());
        } else if (id.length() > 3 && id.length() < 8) {
            dispId = id.substring(0, 3) + " " + id.substring(3, id.length());
        } else if (id.length() >= 8) {
            dispId = id.substring(0, 3) + " " + id.substring(3, 7) + " "
                    + id.substring(7, id.length());
        }
        return dispId;
    }

}
