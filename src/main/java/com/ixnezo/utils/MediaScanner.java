package com.ixnezo.utils;

public class MediaScanner {
}
