package com.ixnezo.utils;

public class SnTextWatcherUtils {
}
