/*
 * Draws a pie of item_count equal wedges inside a square of side arc_size, coloring each wedge by
 * the matching entry of item_bools: arcColor1 for true, arcColor2 for false. Callers set the
 * colors, the count and the booleans through the setters. Wedges appear only once the boolean
 * array's length equals the count. The size comes from a dimension resource when the view is
 * inflated from XML.
 */
package com.ixnezo.views.customdaysquare;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.galmevo.airplug.R;

public class CustomDaySquare extends View {
    private Context mContext;

    private int arcColor1 = Color.RED ;
    private int arcColor2 = Color.GREEN;
    private int item_count = 24;
    private boolean[] item_bools = null;
    private int arc_size = 60;
    private int arc_to_left = 0;

    /**
     * Skips init, so arc_size keeps its default of 60 pixels.
     */
    public CustomDaySquare(Context context){
        super(context);
        mContext = context;
    }
    public CustomDaySquare(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public CustomDaySquare(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    private void init() {
        arc_size = mContext.getResources().getDimensionPixelSize(R.dimen.control_main_smaller);
    }

    public void setArcColor1(int color){ arcColor1 = color; }
    public void setArcColor2(int color){ arcColor2 = color; }
    public void setItemCount(int item_count){ this.item_count = item_count; }
    /**
     * The array is kept by reference, and draw skips every wedge unless its length equals
     * item_count, so set the count to match it.
     */
    public void setItemBooleans(boolean[] item_bools){ this.item_bools = item_bools; }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        Paint arcPaint1 = new Paint();
        arcPaint1.setAntiAlias(true);
        arcPaint1.setColor(arcColor1);
        Paint arcPaint2 = new Paint();
        arcPaint2.setAntiAlias(true);
        arcPaint2.setColor(arcColor2);
        // Float division, so 24 items give 15 degrees each; an item_count of 0 gives an
        // infinite angle and draws no wedges.
        float item_angle = 360f / item_count;
        // Square bounds offset by arc_to_left, so the pie is a circle of diameter arc_size.
        RectF oval = new RectF(arc_to_left, arc_to_left, arc_to_left + arc_size, arc_to_left + arc_size);
        if (item_bools != null && item_bools.length == item_count){
            for (int i = 0; i < item_count; i++){
                // items before the 90 degree mark start from the top (270), the rest from -90
                float start_angle= i < 90 / item_angle ? 270 : -90;
                if (item_bools[i]){
                    canvas.drawArc(oval, start_angle + i * item_angle, item_angle, true, arcPaint1);
                }else{
                    canvas.drawArc(oval, start_angle + i * item_angle, item_angle, true, arcPaint2);
                }
            }
        }
        this.invalidate();
    }
}
