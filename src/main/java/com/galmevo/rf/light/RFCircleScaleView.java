/*
 * Draws a filled circle centred in the view and scales the view between a minimum scale and full
 * size, depending on how far a page position is from the position assigned to this view.
 * setNormalPosition must be called before onPageTransform, because a stored position of 0 turns
 * scaling off. The circle is drawn only when a non-zero colour has been set; white circles also
 * get an outer ring in the stroke colour.
 */
package com.galmevo.rf.light;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ixnezo.viewpager.impl.ITransformNormalAddr;

public class RFCircleScaleView extends ImageView implements ITransformNormalAddr{

    /*边框颜色*/
    private int mStrokeColor = 0xFF808080;
    /*边框粗细*/
    private int mStrokeWidth;
    /*圆点颜色*/
    private int mColor;
    /*画笔*/
    private Paint mPaint;
    /*自身所在位置*/
    private float mPosition;
    /*缩放比例*/
    private float mMinScale = 0.8f;

    public RFCircleScaleView(Context context) {
        this(context, null);
    }

    public RFCircleScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Stroke width defaults to one density-independent pixel, so a density of 2.0 gives 2 px.
        mStrokeWidth = Math.round(1.0f * getResources().getDisplayMetrics().density);
    }

    /**
     * 设置边框粗细
     */
    public void setStrokeWidth(int width) {
        mStrokeWidth = width;
    }

    /**
     * 设置边框颜色
     */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
    }

    public int getCircleColor() {
        return mColor;
    }

    /**
     * 设置圆点颜色
     */
    public void setCircleColor(int color) {
        this.mColor = color;
    }

    /**
     * 设置最小缩放
     */
    public void setMinScale(float scale) {
        mMinScale = scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A colour of 0 (fully transparent) means nothing is drawn beyond the ImageView content.
        if (mColor == 0) { // 没有颜色直接不画
            return;
        }

        int width = getWidth();
        int height = getHeight();
        // Radius is the smaller of half-width minus left padding and half-height minus top
        // padding; a 100x60 view with padding 10 gives min(40, 20) = 20.
        int radiusW = Math.min(width / 2 - getPaddingLeft(), height / 2
                - getPaddingTop());

        mPaint.setColor(mColor);
        // A white circle is painted over a full-size circle in the stroke colour, which leaves a
        // ring of stroke width; any other colour gets only the inner circle.
        if (mColor == Color.WHITE) { // 白色控件没边界哟
            // fill mStrokeColor circle
            mPaint.setColor(mStrokeColor);
            canvas.drawCircle(width / 2, height / 2, radiusW, mPaint);
            // fill inner circle
            mPaint.setColor(mColor);
        }
        canvas.drawCircle(width / 2, height / 2, radiusW - mStrokeWidth, mPaint);// 缩一个线宽画内圆
    }

    public float getNormalPosition() {
        return mPosition;
    }

    @Override
    public void setNormalPosition(float pos) {
        mPosition = pos;
    }

    @Override
    public void onPageTransform(float posTo) {
        // A position of 0 means scaling is off, so the current scale is left unchanged.
        if (mPosition == 0) {
            return;
        }
        posTo = formatPos(posTo - mPosition);

        actionScale(posTo, mMinScale);
    }

    /**
     * 开始缩放
     */
    private void actionScale(float posTo, final float minScale) {
        float scale = minScale;
        // With minScale 0.8, an offset of -0.5 or 0.5 gives 0.9 and an offset of 0 gives 1.0;
        // offsets below -1 or at or above 1 keep minScale.
        if (posTo < -1.0f) { // 已经超出屏幕
            // do nothing
        } else if (posTo >= -1.0f && posTo <= 0.0f) { // 接近为0
            scale = 1.0f + (1 - minScale) * posTo;
        } else if (posTo > 0.0f && posTo < 1.0f) { // 接近1
            scale = 1.0f - (1 - minScale) * posTo;
        }
        setScaleX(scale);
        setScaleY(scale);
    }

    /**
     * 格式化位置
     */
    private float formatPos(float pos) {
        // Rounds to four decimals, for example 0.123456 becomes 1235 / 10000 = 0.1235, so tiny
        // float noise around 0 and ±1 does not change the scale branch.
        return (float) Math.round(pos * 10000) / 10000;
    }
}
