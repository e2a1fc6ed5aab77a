package com.ixnezo.utils;

public class TextInputWatcher {
}
