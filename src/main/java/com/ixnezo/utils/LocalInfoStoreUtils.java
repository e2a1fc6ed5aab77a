package com.ixnezo.utils;

public class LocalInfoStoreUtils {
}
