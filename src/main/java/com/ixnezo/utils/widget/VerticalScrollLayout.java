package com.ixnezo.utils.widget;

public class VerticalScrollLayout extends android.view.ViewGroup {
}
