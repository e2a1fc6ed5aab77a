/*
 * Builds a loading indicator: a square layout of 200 by 200 density-independent pixels with a
 * round background and one centred image that spins without end. The constructor scales the size
 * to pixels for the screen density, then initView sets the layout's own parameters and adds the
 * image with its rotation already running.
 */
package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.galmevo.airplug.R;

public class CustomRotateLoadingView extends LinearLayout {
    public CustomRotateLoadingView(Context context) {
        this(context, null);
    }
    private float density = 0.0f;
    public CustomRotateLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        System.out.println("density  = "+density);
        // Field initializers run before this constructor body, so the 200 defaults are already
        // set. The float product is truncated back to int: density 2.0 gives 400 pixels, density
        // 1.5 gives 300.
        mViewHeight *= density;
        mViewWidth *= density;

        initView();
    }

    private int mViewHeight = 200;
    private int mViewWidth = 200;

    private void initView() {
        // The view sets its own pixel size as LinearLayout parameters.
        LayoutParams params = new LayoutParams(mViewWidth, mViewHeight);
        params.gravity = Gravity.CENTER;
        setLayoutParams(params);
        setBackgroundResource(R.drawable.ic_round);

        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.ic_inner);
        imageView.setScaleType(ScaleType.FIT_CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Shifts the image down by 7/156 of the height: 400 pixels gives 17.
        lp.topMargin = (int) (mViewHeight * 7f / 156f);
        lp.gravity = Gravity.CENTER;

        // Pivots at half the image's own width and height, so it spins about its centre.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(2500);
        // The spin never ends in practice, and linear interpolation keeps its speed constant over
        // each 2.5 second turn.
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotateAnimation);

        addView(imageView, lp);
    }
}
