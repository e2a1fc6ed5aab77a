package com.ixnezo.xutils;

public class DbUtils {
}
