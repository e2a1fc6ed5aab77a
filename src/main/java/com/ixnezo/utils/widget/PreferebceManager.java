package com.ixnezo.utils.widget;

public class PreferebceManager {
}
