package com.galmevo.rf.hutlon.tools;

/**
 * 常量定义
 */
public class Const {
    /**
     * 用户名已定义
     */
    public static final int DEFINED_USERNAME = 0x10001;
    /**
     * 用户名未定义
     */
    public static final int UNDEFINED_USERNAME = 0x10002;
}
