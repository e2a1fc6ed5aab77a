package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The small arrow under a list that tells the user that more items lie below.
 */
public class GuideArrowView extends ImageView {

	public GuideArrowView(Context context) {
		super(context);
	}

	public GuideArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
