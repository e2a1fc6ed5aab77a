/*
 * An ImageView that paints a filled rounded rectangle over its whole area after drawing the image.
 * The color comes from the roundColor attribute or setColor, defaulting to opaque white. The style
 * sets the corner radius to half the height, half the width or half the shorter side, which gives
 * pill-shaped or circular ends.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galmevo.airplug.R;

public class RoundRectImgView extends ImageView {

    /**
     * These values come from the style attribute or setRectImgStyle; getRadiu treats any other
     * value like STYLE_HORIZONTAL.
     */
    public static final int STYLE_HORIZONTAL = 0x01;
    public static final int STYLE_VERTICAL = 0x02;
    public static final int STYLE_JUSTSIZE = 0x03;
    
    private static final int DEF_COLOR = 0xffffffff;
    /**
     * Kept equal to the paint color, which setColor updates together with this field.
     */
    private int color = DEF_COLOR;
    
    private boolean isStroken;
    private Paint mPaint;
    private RectF rectF;
    private int style = STYLE_HORIZONTAL;
    
    public RoundRectImgView(Context context) {
        super(context);
        initView(context, null);
    }

    public RoundRectImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }
    
    
    public void initView(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundRectImgView);
            color = ta.getColor(R.styleable.RoundRectImgView_roundColor, DEF_COLOR);
            style = ta.getInt(R.styleable.RoundRectImgView_style, STYLE_HORIZONTAL);
            ta.recycle();
        }
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(color);
        rectF = new RectF();
    }

    /**
     * For example, a 200 by 80 view with STYLE_JUSTSIZE gets radius 40, and with STYLE_VERTICAL it
     * gets 100.
     */
    private float getRadiu(int width, int height) {
        float rValue;
        switch (style) {
        case STYLE_HORIZONTAL:
            rValue = height/2f;
            break;
        case STYLE_VERTICAL:
            rValue = width/2f;
            break;
        case STYLE_JUSTSIZE:
            int minValue = Math.min(width, height);
            rValue = minValue/2f;
            break;
        default:
            rValue = height/2f;
            break;
        }
        return rValue;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        int width = getWidth();
        int height = getHeight();
        
        float radiu = getRadiu(width, height);
        // Left and top stay at 0, so the rectangle covers the whole view, drawn after the image.
        rectF.bottom = height;
        rectF.right = width;
        canvas.drawRoundRect(rectF, radiu, radiu, mPaint);
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        // The new color shows only on the next draw, since no invalidate is called; the same holds
        // for setRectImgStyle.
        mPaint.setColor(color);
        this.color = color;
    }

    public int getRectImgStyle() {
        return style;
    }

    public void setRectImgStyle(int style) {
        this.style = style;
    }
}
