package com.ixnezo.utils.gridpasswordview;

public class GridPasswordView extends android.widget.LinearLayout {
}
