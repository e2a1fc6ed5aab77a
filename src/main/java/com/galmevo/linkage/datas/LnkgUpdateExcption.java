/*
 * Checked exception that always carries a message and has no other state.
 */
package com.galmevo.linkage.datas;

/**
 * 规则或模版用到了当前清单不认识的内容，需要升级App
 */
public class LnkgUpdateExcption extends Exception {
    public LnkgUpdateExcption(String message) {
        super(message);
    }
}
