/*
 * Draws a 300 by 50 px oval at (10, 10) after a short text whose baseline starts at the oval's
 * top-left corner. Both are painted with the drawable's paint at text size 5.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.View;

public class CustomDrawableView extends View {

    private ShapeDrawable mDrawable;
    int x = 10;
    int y = 10;
    int width = 300;
    int height = 50;

    public CustomDrawableView(Context context) {
        super(context);
        mDrawable = new ShapeDrawable(new OvalShape());
        mDrawable.getPaint().setColor(0xff74AC23);
        mDrawable.getPaint().setTextSize(5);
        mDrawable.setBounds(x, y, x + width, y + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("ndffgrgrrrttt",x,y,mDrawable.getPaint());
        mDrawable.draw(canvas);
    }
}
