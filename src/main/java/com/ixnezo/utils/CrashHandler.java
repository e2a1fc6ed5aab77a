package com.ixnezo.utils;

/** The application's crash handler; the application only keeps a reference to it. */
public class CrashHandler {
}
