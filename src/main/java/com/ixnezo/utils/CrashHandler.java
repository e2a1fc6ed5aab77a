package com.ixnezo.utils;

public class CrashHandler {
}
