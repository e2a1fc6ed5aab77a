/*
 * Draws a horizontal battery icon sized to the view: a stroked rounded body, a filled bulging cap
 * on the right, and either a fill bar proportional to the charge percentage or a lightning-bolt
 * shape while charging. Each onDraw recalculates every rectangle and path from the current width
 * and height, then chooses low-power or normal colors. The charge and charging-state setters call
 * invalidate, while the color, threshold and new-mode setters only store values that show at the
 * next redraw. In the new mode, exactly 5 percent is drawn in the low color as a 20 percent wide
 * bar.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryView extends View {
    private Paint mBatteryPaint;
    private Paint mPowerPaint;
    private RectF mBatteryRect, mPowerRect;

    private int mLowPowerColor = Color.parseColor("#FF7B7B");// 电量低颜色
    private int mBatteryBodyColor = Color.parseColor("#66FFFFFF");// 电池颜色
    private int mBatteryPowerColor = Color.parseColor("#74FF77");// 电量颜色
    private int mPowerChargeColor = Color.parseColor("#66FFFFFF");// 充电颜色
    /**
     * Stroke, padding and corner radius are dp values multiplied by density in initView; the
     * height, width and cap sizes below are overwritten from the view size on every draw.
     */
    private float mBatteryStroke = 2f;// 电池线宽
    private float mBatteryHeight = 30f;// 电池高度
    private float mBatteryWidth = 60f;// 电池长度
    private float mCapHeight = 18f;// 电池盖高度
    private float mCapWidth = 6f;// 电池盖长度
    private float mBatteryRound = 2f;
    private float mPowerPadding = 0.8f;

    private float mPowerHeight = 0f;// 电池电量高度
    private float mPowerWidth = 0f;// 电池电量长度

    /**
     * Held in 0..100 by setPower; compared with minPowerLow, or with exactly 5 in the new mode.
     */
    private float mPower = 0;// 电池电量百分比
    private float minPowerLow = 20;// 电池电量低百分比小于20
    private Path mPath = null;
    private Path mChargePath = null;

    private boolean mIsCharging = false;// 是否充电

    private float density = 1;

    private boolean isSupportNewBattery=false;//是否支持新的电量显示方式，如果支持，电量为5%时按低电量显示

    public BatteryView(Context context) {
        super(context);
        initView();
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BatteryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The constructors call this once; each call multiplies the stroke, padding and radius fields
     * by density again and creates fresh paints.
     */
    public void initView() {
        density = getContext().getResources().getDisplayMetrics().density;
        mBatteryStroke *= density;
        mPowerPadding *= density;
        mBatteryRound *= density;
        mBatteryPaint = new Paint();
        mBatteryPaint.setColor(mBatteryBodyColor);
        mBatteryPaint.setAntiAlias(true);
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        mBatteryPaint.setStrokeWidth(mBatteryStroke);
        mBatteryPaint.setStrokeCap(Paint.Cap.ROUND);// 设置画笔笔刷类型

        mPowerPaint = new Paint();
        mPowerPaint.setColor(mBatteryPowerColor);
        mPowerPaint.setAntiAlias(true);
        mPowerPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Geometry is rebuilt before colors are chosen, so a change of view size needs no separate
        // handling.
        calculateView();
        if(isSupportNewBattery) {
            // Exact float comparison: only a power of exactly 5 selects the low color in this
            // mode, while 4 or 6 use the body color.
            if (mPower==5) {//电量为5%时按低电量显示
                mBatteryPaint.setColor(mLowPowerColor);
            } else {
                mBatteryPaint.setColor(mBatteryBodyColor);
            }
        }else {
            if (mPower < minPowerLow) {//电量低于低电量阈值
                mBatteryPaint.setColor(mLowPowerColor);
            } else {
                mBatteryPaint.setColor(mBatteryBodyColor);
            }
        }
        // The same paint strokes the body outline and then fills the cap path, so the cap takes
        // the body or low color.
        mBatteryPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRoundRect(mBatteryRect, mBatteryRound, mBatteryRound,
                mBatteryPaint);
        mBatteryPaint.setStyle(Paint.Style.FILL);
        canvas.drawPath(mPath, mBatteryPaint);
        // While charging, the bolt replaces the level bar and the charge level is not drawn.
        if (mIsCharging) {
            mPowerPaint.setColor(mPowerChargeColor);
            canvas.drawPath(mChargePath, mPowerPaint);
        } else {
            if(isSupportNewBattery) {
                if (mPower==5) {//电量显示值最小值为20%
                    mPowerPaint.setColor(mLowPowerColor);
                } else {
                    mPowerPaint.setColor(mBatteryPowerColor);
                }
            }else {
                if (mPower < minPowerLow) {//电量低于低电量阈值
                    mPowerPaint.setColor(mLowPowerColor);
                } else {
                    mPowerPaint.setColor(mBatteryPowerColor);
                }
            }
            canvas.drawRect(mPowerRect, mPowerPaint);
        }
        canvas.restore();
    }

    private void calculateView() {
        mBatteryHeight = getHeight();// 电池高度
        // The body takes 85% of the width; the cap curve's control points sit 1.5 cap widths out,
        // so it reaches 1.125 cap widths past the body, e.g. width 100 gives body 85, cap width
        // 11.05 and a tip at about 97.4.
        mBatteryWidth = getWidth() * 0.85f;// 电池长度
        mCapHeight = mBatteryHeight * 0.7f;// 电池盖高度
        mCapWidth = mBatteryWidth * 0.13f;// 电池盖长度

        // Inner area after removing half the stroke on each side and the padding on both sides,
        // e.g. height 30, stroke 2, padding 0.8 gives 30 - 2 - 1.6 = 26.4.
        mPowerHeight = mBatteryHeight - mBatteryStroke - mPowerPadding * 2;// 电池电量高度
        mPowerWidth = mBatteryWidth - mBatteryStroke - mPowerPadding * 2;// 电池电量长度

        mBatteryRect = new RectF(0, 0, mBatteryWidth, mBatteryHeight);
        mPath = new Path();
        // The cap starts and ends (bodyHeight - capHeight) / 2 from top and bottom, centring it;
        // with height 30 the cap is 21 tall, spanning 4.5 to 25.5.
        mPath.moveTo(mBatteryWidth, (mBatteryHeight - mCapHeight) / 2);// 起点
        mPath.cubicTo(mBatteryWidth + mCapWidth * 1.5f, (mBatteryHeight - mCapHeight) / 2,// 第一个控制点
                mBatteryWidth + mCapWidth * 1.5f, (mBatteryHeight - mCapHeight) / 2
                        + mCapHeight,// 第二个控制点
                mBatteryWidth, mBatteryHeight - (mBatteryHeight - mCapHeight) / 2);// 贝塞尔曲线的结束点

        if (mIsCharging) {
            initChargeState();
        } else {
            // A fixed 20% of the inner width instead of 5%, e.g. an inner width of 80 gives a bar
            // 16 wide.
            if(isSupportNewBattery&&mPower==5){//电量为5%时按20%显示
                mPowerRect=new RectF(mPowerPadding
                        + mBatteryStroke / 2, //
                        mPowerPadding + mBatteryStroke / 2, //
                        mPowerPadding + mBatteryStroke / 2
                                + (mPowerWidth) * 0.2f, //
                        mPowerPadding + mBatteryStroke / 2 + mPowerHeight);
            }else {
                // The bar starts inset by padding plus half the stroke and its width is the inner
                // width times mPower / 100; power 50 with inner width 80 gives 40.
                mPowerRect = new RectF(mPowerPadding
                        + mBatteryStroke / 2, //
                        mPowerPadding + mBatteryStroke / 2, //
                        mPowerPadding + mBatteryStroke / 2
                                + (mPowerWidth) * (mPower / 100), //
                        mPowerPadding + mBatteryStroke / 2 + mPowerHeight);
            }
        }
    }

    private void initChargeState() {
        // Bolt corners are fixed fractions of body width and height, offset by half the stroke, so
        // the shape scales with the view; close() joins the last point back to the first.
        mChargePath = new Path();
        mChargePath.moveTo(mBatteryStroke / 2 + mBatteryWidth * 0.364f,
                mBatteryHeight * 0.554f);
        mChargePath.lineTo(mBatteryStroke / 2 + mBatteryWidth * 0.548f,
                mBatteryHeight * 0.13f);
        mChargePath.lineTo(mBatteryStroke / 2 + mBatteryWidth * 0.53f,
                mBatteryHeight * 0.45f);
        mChargePath.lineTo(mBatteryStroke / 2 + mBatteryWidth * 0.63f,
                mBatteryHeight * 0.45f);
        mChargePath.lineTo(mBatteryStroke / 2 + mBatteryWidth * 0.444f,
                mBatteryHeight * 0.87f);
        mChargePath.lineTo(mBatteryStroke / 2 + mBatteryWidth * 0.48f,
                mBatteryHeight * 0.554f);
        mChargePath.close();
    }

    /**
     * Takes effect at the next redraw, since there is no invalidate here.
     */
    public void setSupportNewBattery(boolean supportNewBattery) {
        isSupportNewBattery = supportNewBattery;
    }

    public void setChargeState(boolean chargeState) {
        mIsCharging = chargeState;
        invalidate();
    }

    public void setChargeColor(int color) {
        mPowerChargeColor = color;
    }

    /**
     * Clamped to 0..100; in the default mode a power strictly below it counts as low, so with 20 a
     * power of 19.9 is low and 20 is not.
     */
    public void setLowPowerValue(float power) {
        if (power < 0)
            power = 0;
        if (power > 100)
            power = 100;
        minPowerLow = power;
    }

    public void setLowPowerColor(int color) {
        mLowPowerColor = color;
    }

    public void setBatteryBodyColor(int color) {
        mBatteryBodyColor = color;
    }

    public void setBatteryPowerColor(int color) {
        mBatteryPowerColor = color;
    }



    /**
     * Clamps to 0..100 and redraws, e.g. 120 is stored as 100 and a negative value as 0.
     */
    public void setPower(float mPower) {
        this.mPower = mPower;
        if (this.mPower < 0)
            this.mPower = 0;
        if (this.mPower > 100)
            this.mPower = 100;
        invalidate();
    }
}
