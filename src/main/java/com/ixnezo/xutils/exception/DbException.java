package com.ixnezo.xutils.exception;

public class DbException extends Exception {
}
