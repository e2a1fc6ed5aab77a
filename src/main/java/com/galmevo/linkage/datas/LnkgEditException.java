/*
 * Checked exception with an optional message; it carries no state of its own.
 */
package com.galmevo.linkage.datas;

/**
 * 规则内容与模版不符，只能删除不能编辑
 */
public class LnkgEditException extends Exception {
    public LnkgEditException() {
    }

    public LnkgEditException(String message) {
        super(message);
    }
}
