/*
 * Implements a square touch control with two zones around its center: an inner disk, where the
 * pointer's angle sets a hue in degrees and its distance sets a saturation, and, by default, an
 * arc across the upper half, whose position maps to a 0–100 value that listeners receive in place
 * of brightness. onMeasure derives every radius from half the measured size, so touch handling,
 * setHSLValue and setColdValue depend on a measure pass having run. onTouchEvent turns each touch
 * into an angle and a distance, then updates h, s, pointers and the mode flag isChooseRGB. onDraw
 * draws the pointer ring at pointers, hollow on the disk and filled on the arc. Change listeners
 * fire during drags, and the finish listener fires on release.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Inner radius of the arc ring as a fraction of half the view size. With DEF_ARC_CENTER_SCALE,
     * the midpoint of 38/47 = 76/94 and 1 = 94/94, the arc pointer sits halfway across the ring.
     */
    private static final float DEF_ARC_MIN_RADIUS_SCALE = (float) (38.0 / 47);
    private static final float DEF_ARC_CENTER_SCALE = (float) (85.0 / 94);
    //修改HSV中的滑块移动范围
    private static final float DEF_ARC_CIR_RADIUS_SCALE = 32.0f / 47;

    /**
     * Gradient stops for the sweep shader built in init; the first and last entries match, so the
     * sweep closes without a seam.
     */
    private static final int[] COLORS_NORMAL = new int[]{
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000};
    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState, so both sides must use
     * the same keys.
     */
    private static final String STATE_PARENT = "parent";
    private static final String STATE_ANGLE = "angle";
    private static final String STATE_OLD_COLOR = "color";

    // Color wheel //色轮
    private Paint mColorWheelPaint;
    private Paint mPointerHaloPaint;
    private int mColorWheelThickness;
    private int mColorWheelRadius;
    private int mPreferredColorWheelRadius;
    private float mTranslationOffset;

    //定义颜色变量
    private int h = 0;
    /**
     * Saturation as a fraction from 0 to 1, or -1 while the pointer is inside the center circle,
     * which listeners then receive as -100. Touches never change v.
     */
    private float s = 1.0f;
    private float v = 1.0f;

    // Arcs
    private float arc_min_radius_scale = DEF_ARC_MIN_RADIUS_SCALE;
    private float arc_center_scale = DEF_ARC_CENTER_SCALE;
    private float cir_radius_scale = DEF_ARC_CIR_RADIUS_SCALE;
    private float arc_3_area = (float) (Math.PI / 2); //1.5708
    /**
     * End of the arc in radians as atan2 returns them on screen, where y grows downward, so
     * negative angles lie above the center; the arc runs from -π at the left, over the top, to
     * this angle.
     */
    private float arc_4_area = (float) -1.067;
    /**
     * Halfway from the arc end back toward zero (-0.5335); isClickOnArc snaps touches between here
     * and the end onto the end.
     */
    private float arc_4_offset_area = arc_4_area / 2;
    /**
     * Angular length of the arc, π - 1.067 ≈ 2.0746 rad, used as the divisor that turns an arc
     * angle into a 0–100 value.
     */
    private float totalArc = (float) (arc_4_area + Math.PI);
    /**
     * These radii are set only in onMeasure from half the view size, so they are zero until the
     * first measure.
     */
    private int arcCenter;
    private int cirMax;
    private int arcMin;
    private int arcMax;
    private int posMax;
    private int posMin;
    /**
     * Angle of the last touch or set color in radians; isClickOnArc and the move handler may
     * overwrite it with a snapped arc end before the pointer is placed.
     */
    private float mAngle;
    /**
     * Radius of the white center circle, one fifth of half the view size; it is read only while
     * centerCircleEnable is set.
     */
    private float centerCirR;



    /**
     * Called during a drag with the hue, the saturation percent, and either the brightness percent
     * (isRGB true) or the arc value from 0 to 100 (isRGB false).
     */
    public interface OnColorChangedListener {
        void onColorChanged(int h, int s, int v, boolean isRGB);
    }

    /**
     * Same arguments as OnColorChangedListener, delivered when the finger lifts.
     */
    public interface OnColorChangedFinishListener {
        void onColorChanged(int h, int s, int v, boolean isRGB);
    }

    private OnColorChangedListener onColorChangedListener;
    private OnColorChangedFinishListener onColorChangedFinishListener;

    // Convenience variables //方便的变量
    private int arcMinReal, arcMaxReal, posMaxOffset, posMaxRealOffset;

    // Extra variables for determining which part the user touches
    private boolean mUserIsMovingPointer = false;

    // Current pieces position
    private float[] pointers = new float[2];

    /**
     * True while the pointer is on the inner disk and false while it is on the arc; it decides the
     * pointer style, the halo size and how touches and listener values are read.
     */
    private boolean isChooseRGB = true;

    private int fbdImgResId = 0;
    private int enableImgResId = 0;

    /**
     * When set, a white circle of radius centerCirR is drawn in the middle, and saturation is
     * measured from its edge instead of from the center.
     */
    private boolean centerCircleEnable = false;

    private int[] colors = COLORS_NORMAL;

    public void setOnColorChangedListener(OnColorChangedListener onColorChangedListener) {
        this.onColorChangedListener = onColorChangedListener;
    }

    public void setOnColorChangedFinishListener(OnColorChangedFinishListener onColorChangedFinishListener) {
        this.onColorChangedFinishListener = onColorChangedFinishListener;
    }

    public OnColorChangedListener getOnColorChangedListener() {
        return this.onColorChangedListener;
    }

    public ColorPickerView(Context context) {
        super(context);
        init(null, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Sets up the paints, with mAngle starting at -π/2, straight above the center. The sweep
     * shader is rotated by -90 degrees, so its first stop sits at the top instead of on the
     * positive x axis.
     */
    private void init(AttributeSet attrs, int defStyle) {
        mAngle = -(float) Math.PI / 2;
        SweepGradient s = new SweepGradient(0, 0, colors, null);

        Matrix matrix = new Matrix();
        s.getLocalMatrix(matrix);
        matrix.setRotate(-90);
        s.setLocalMatrix(matrix);

        mColorWheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mColorWheelPaint.setShader(s);
        mColorWheelPaint.setStyle(Paint.Style.STROKE);
        mColorWheelPaint.setStrokeWidth(mColorWheelThickness);

        mPointerHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerHaloPaint.setColor(Color.BLACK);
        mPointerHaloPaint.setStyle(Paint.Style.STROKE);
        mPointerHaloPaint.setStrokeWidth(5);
        mPointerHaloPaint.setAlpha(0x66);

        mCenterNewPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterNewPaint.setColor(calculateColor(mAngle));
        mCenterNewPaint.setStyle(Paint.Style.FILL);

        mCenterHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterHaloPaint.setColor(Color.BLACK);
        mCenterHaloPaint.setAlpha(0x00);
    }

    /**
     * Draws in coordinates centered on the view: first the optional white center circle, then the
     * pointer at pointers. The pointer radius is the halo radius from onMeasure, scaled by 1.5 in
     * arc mode, so 12 becomes 18.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        canvas.translate(mTranslationOffset, mTranslationOffset);

        int ppLen = mColorPointerHaloRadius;
        if (!isChooseRGB)
            ppLen = (int) (mColorPointerHaloRadius * 1.5f);

        if (centerCircleEnable) {
            // Replaces the center paint's color with white on every draw while the circle is
            // enabled.
            mCenterNewPaint.setColor(Color.WHITE);//设置为白色
            canvas.drawCircle(0, 0, centerCirR, mCenterNewPaint);
        }

        canvas.drawCircle(pointers[0], pointers[1], ppLen, mPointerHaloPaint);
    }

    /**
     * Takes a square size equal to the smaller of the allowed width and height, then derives every
     * radius from half of it. For example, finalSize 400 gives half 200, thickness 188, halo 12,
     * cirMax 136, posMaxOffset 124, arcMinReal 161, arcCenter 180 and centerCirR 40.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        final int width = mPreferredColorWheelRadius + (mColorWheelThickness / 2);

        final int height = mPreferredColorWheelRadius + (mColorWheelThickness / 2);

        int previewWidth = width * 2;
        int previewHeight = height * 2;

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthAllowed = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightAllowed = MeasureSpec.getSize(heightMeasureSpec);

        switch (widthMode) {
            case MeasureSpec.EXACTLY:
                previewWidth = widthAllowed;
                break;
            case MeasureSpec.AT_MOST:
                previewWidth = Math.min(previewWidth, widthAllowed);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                previewHeight = heightAllowed;
                break;
            case MeasureSpec.AT_MOST:
                previewHeight = Math.min(previewHeight, heightAllowed);
                break;
            case MeasureSpec.UNSPECIFIED:
                break;
        }

        int finalSize = Math.min(previewWidth, previewHeight);

        setMeasuredDimension(finalSize, finalSize);
        mTranslationOffset = finalSize * .5f;
        // These lines read mColorWheelThickness and mPreferredColorWheelRadius before they are
        // reassigned below, so they use values from the previous pass, which are zero on the
        // first.
        mColorWheelRadius = (finalSize / 2) - mColorWheelThickness;//获取Pad的半径
        mColorWheelRectangle.set(-mPreferredColorWheelRadius, -mPreferredColorWheelRadius,
                mPreferredColorWheelRadius, mPreferredColorWheelRadius);

        mColorCenterRadius = (int) (mPreferredColorCenterRadius *
                ((float) mColorWheelRadius / (float) mPreferredColorWheelRadius));

        mCenterRectangle.set(-mColorCenterRadius, -mColorCenterRadius,
                mColorCenterRadius, mColorCenterRadius);

        mColorWheelThickness = (int) (mTranslationOffset * 0.94f);
        mColorPointerHaloRadius = (int) (mTranslationOffset - mColorWheelThickness);
        mPreferredColorWheelRadius = mColorWheelThickness + mColorPointerHaloRadius;

        posMax = (int) mTranslationOffset;
        posMin = 0;
        cirMax = (int) (mTranslationOffset * cir_radius_scale);
        // Farthest pointer distance on the disk, kept one halo radius inside cirMax so the ring
        // stays within it; posMaxRealOffset keeps the full cirMax for hit testing.
        posMaxOffset = cirMax - mColorPointerHaloRadius;
        posMaxRealOffset = cirMax;

        arcMaxReal = (int) mTranslationOffset;
        // Inner and outer edges of the arc ring; arcMin and arcMax are the same edges pulled
        // inward by one halo radius.
        arcMinReal = (int) (mTranslationOffset * arc_min_radius_scale);
        arcMin = arcMinReal + mColorPointerHaloRadius;
        arcMax = arcMaxReal - mColorPointerHaloRadius;

        arcCenter = (int) (mTranslationOffset * arc_center_scale);
        centerCirR = mTranslationOffset / 5;
    }

    /**
     * Converts an atan2 screen angle to a hue in degrees, with 0 straight up and values growing
     * counterclockwise, and stores the rounded value in h. Up (-π/2) gives 90 - 90 = 0 and left
     * (π) gives 90. Down (π/2) becomes 2π - π/2, so 270 - 90 = 180, and right (0) wraps from -90
     * to 270.
     */
    private float getAngle(float angle) {
        //解析当前点击位置的角度
        if (angle > 0) {
            angle = (float) (2 * Math.PI - angle);
        }
        angle = (float) ((360 * Math.abs(angle) / (2 * Math.PI)));
        //将0度调到X轴方向
        angle -= 90;
        if (angle < 0) {
            angle += 360;
        }
        h = Math.round(angle);
        return angle;
    }

    /**
     * With the center circle, a distance inside it gives -1, and beyond it the distance scales
     * from the circle's edge out to posMaxOffset: radius 40 and maximum 124 turn 82 into (82 - 40)
     * / 84 = 0.5. Without the circle, s = dis / posMaxOffset, so 62 gives 0.5.
     */
    private float calculateSatur(float dis) {
        if (centerCircleEnable) {
            if (dis < centerCirR) {
                this.s = -1;
            } else {
                this.s = (dis - centerCirR) / (posMaxOffset - centerCirR);//根据移动位置解析饱和度
            }
        } else {
            this.s = dis / posMaxOffset;//根据移动位置解析饱和度
        }
        return this.s;
    }

    public int getColor() {
        return mCenterNewColor;
    }

    /**
     * Moves the pointer to the color's hue and saturation through setHSLValue, scaling the HSV
     * fractions to percentages; the color becomes the value getColor returns.
     */
    public void setColor(int color) {
        mAngle = colorToAngle(color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        mCenterNewColor = color;
        setHSLValue(Math.round(hsv[0]), hsv[1] * 100, hsv[2] * 100);
    }

    /**
     * Only stores the brightness fraction; it neither moves the pointer nor redraws.
     */
    public void setLight(float light) {
        this.v = light / 100;
    }

    /**
     * Expects a hue from 0 to 359 and saturation and brightness as percentages, and turns any
     * out-of-range value into 0. The pointer distance is the saturation share of posMaxOffset,
     * starting from centerCirR when the center circle is on.
     */
    public void setHSLValue(int h, float s, float v) {
        if (h > 359 || h < 0) h = 0;
        if (s > 100 || s < 0) s = 0;
        if (v > 100 || v < 0) v = 0;

        this.h = h;
        this.s = s / 100;
        this.v = v / 100;
        float dis = posMaxOffset * this.s;
        if (centerCircleEnable) {
            dis = centerCirR + (posMaxOffset - centerCirR) * this.s;
        }

        // Inverts getAngle: adding 90 and negating turns hue 0 into -π/2 (up) and hue 90 into -π
        // (left).
        h += 90;
        if (h >= 360)
            h -= 360;
        float angle = (float) Math.toRadians(-h);
        float sinVal = (float) Math.sin(angle);
        float cosVal = (float) Math.cos(angle);
        isChooseRGB = true;
        mPointerHaloPaint.setStyle(Paint.Style.STROKE);
        pointers[0] = cosVal * dis;
        pointers[1] = sinVal * dis;

        invalidate();
    }

    /**
     * Places the filled arc pointer for a 0–100 value on the ring midpoint arcCenter. With the
     * center circle enabled, it puts the pointer at the center instead and leaves the mode
     * unchanged.
     */
    public void setColdValue(int cd) {
        if (centerCircleEnable) {
            pointers[0] = 0;
            pointers[1] = 0;
        } else {
            float angle = processToAngle(cd);
            isChooseRGB = false;
            mPointerHaloPaint.setStyle(Paint.Style.FILL);//实心
            float sinVal = (float) Math.sin(angle);
            float cosVal = (float) Math.cos(angle);
            pointers[0] = cosVal * arcCenter;//转固定弧半径位置
            pointers[1] = sinVal * arcCenter;//转固定弧半径位置
        }
        invalidate();
    }

    /**
     * Negated hue in radians, so hue 90 gives -π/2.
     */
    private float colorToAngle(int color) {
        float[] colors = new float[3];
        Color.colorToHSV(color, colors);
        return (float) Math.toRadians(-colors[0]);
    }

    /**
     * Truncated distance from the center of a point already given relative to the center.
     */
    public int isClickOnHolo(float x, float y) {
        return (int) (Math.sqrt(x * x + y * y));
    }

    /**
     * Last point where a drag was applied; later moves are measured against it, while coldPrecess
     * holds the last arc value.
     */
    private float clickX;
    private float clickY;
    private int coldPrecess;

    /**
     * Consumes nothing while disabled. Every event first recomputes mAngle and h from the touch
     * point, so h also follows the finger in arc mode.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enable)//禁用控件
            return false;

        float x = event.getX() - mTranslationOffset;
        float y = event.getY() - mTranslationOffset;
        int dis = isClickOnHolo(x, y);
        mAngle = (float) Math.atan2(y, x);
        getAngle(mAngle);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                clickX = x;//保存点击处位置信息
                clickY = y;

                // Which zone wins depends on the current mode: in arc mode the disk claims touches
                // up to cirMax, and in disk mode up to arcMinReal. A touch outside both returns
                // false, so the rest of that gesture is not delivered to this view.
                if ((!isChooseRGB && dis <= posMaxRealOffset) || (isChooseRGB && dis <= arcMinReal)) {
                    //RGB范围内
                    if (dis > posMaxOffset) {
                        // Touches past the usable disk radius are clamped to its edge, which gives
                        // a saturation of 1.
                        dis = posMaxOffset;
                    }
                    mUserIsMovingPointer = true;
                    mPointerHaloPaint.setStyle(Paint.Style.STROKE);
                    isChooseRGB = true;

                    calculateSatur(dis);

                    pointers[0] = (float) (dis * Math.cos(mAngle));
                    pointers[1] = (float) (dis * Math.sin(mAngle));
                    invalidate();
                } else if (dis <= arcMaxReal && isClickOnArc(x, y, dis, mAngle)) {
                    //温度色范围内
                    dis = arcCenter;//转固定弧半径位置
                    mPointerHaloPaint.setStyle(Paint.Style.FILL);//实心
                    // mAngle may already have been snapped to an arc end by isClickOnArc.
                    coldPrecess = angleToProcess(mAngle);

                    mUserIsMovingPointer = true;
                    isChooseRGB = false;

                    pointers[0] = (float) (dis * Math.cos(mAngle));
                    pointers[1] = (float) (dis * Math.sin(mAngle));
                    invalidate();
                } else {
                    mUserIsMovingPointer = false;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float changeXPx = Math.abs(clickX - x);
                float changeYPx = Math.abs(clickY - y);
                if (mUserIsMovingPointer) {
                    // A move is applied only after both x and y have changed by more than 5 px
                    // since the last applied point; smaller moves return false and change nothing.
                    if (changeXPx > 5 && changeYPx > 5) {
                        clickX = x;
                        clickY = y;
                        if (isChooseRGB) {
                            dis = dis <= posMaxOffset ? dis : posMaxOffset;
                            calculateSatur(dis);

                            if (onColorChangedListener != null) {
                                onColorChangedListener.onColorChanged(h, (int) (s * 100), (int) (v * 100), isChooseRGB);
                            }
                        } else {
                            //约束范围
                            dis = arcCenter;//固定范围
                            // Keeps the angle on the arc: lower-half angles between π/2 and π snap
                            // to the start at -π. Other lower-half angles, and upper angles to the
                            // right of the end, snap to arc_4_area.
                            if (mAngle > 0) {
                                if (mAngle > Math.atan2(0, -1) / 2 && mAngle < Math.atan2(0, -1))
                                    mAngle = -3.14159f;
                                else
                                    mAngle = arc_4_area;
                            } else if (mAngle > arc_4_area)
                                mAngle = arc_4_area;
                            coldPrecess = angleToProcess(mAngle);

                            // 温度
                            if (onColorChangedListener != null) {
                                onColorChangedListener.onColorChanged(h, (int) (s * 100), coldPrecess, isChooseRGB);
                            }
                        }

                        pointers[0] = (float) (dis * Math.cos(mAngle));
                        pointers[1] = (float) (dis * Math.sin(mAngle));
                        invalidate();
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                mUserIsMovingPointer = false;
                if (onColorChangedFinishListener != null) {
                    // Reports brightness in disk mode and the arc value in arc mode; h comes from
                    // the release point.
                    onColorChangedFinishListener.onColorChanged(h, (int) (s * 100), isChooseRGB ? (int) (v * 100) : coldPrecess, isChooseRGB);
                }
                break;
        }
        return true;
    }

    //判断点击的是否是温度控制条
    private boolean isClickOnArc(float x, float y, float dis, float angle) {
        if (dis <= arcMaxReal && dis >= arcMinReal) {
            if (angle <= arc_4_area) {
                return true;
            } else {
                if (angle < arc_4_offset_area) {
                    mAngle = arc_4_area;
                    return true;
                } else if (angle > arc_4_offset_area + Math.PI) {
                    mAngle = -3.14159f;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Since totalArc - arc_4_area equals π, this computes (π + angle) · 100 / totalArc: -π gives
     * 0, -π/2 gives 75 and arc_4_area gives 100. Angles past the end also give 100.
     */
    private int angleToProcess(float angle) {
        return angle <= arc_4_area ? (int) (((totalArc - arc_4_area) + angle) * 100 / totalArc) : 100;
    }

    /**
     * Inverse of angleToProcess: 0 gives about -π and 100 gives arc_4_area.
     */
    private float processToAngle(int precess) {
        return precess * totalArc / 100 - 3.14159f;
    }

    /**
     * Point at the given angle on the circle of radius mColorWheelRadius, relative to the center.
     */
    private float[] calculatePointerPosition(float angle) {
        float x = (float) (mColorWheelRadius * Math.cos(angle));
        float y = (float) (mColorWheelRadius * Math.sin(angle));
        return new float[]{x, y};
    }

    private int mCenterNewColor;
    private int mCenterOldColor;
    private Paint mCenterNewPaint;
    private Paint mCenterHaloPaint;
    private RectF mColorWheelRectangle = new RectF();
    private RectF mCenterRectangle = new RectF();
    private int mColorCenterRadius;
    private int mColorPointerHaloRadius;
    private int mPreferredColorCenterRadius;

    /**
     * Also sets the old color while it is still 0.
     */
    public void setNewCenterColor(int color) {
        mCenterNewColor = color;
        if (mCenterOldColor == 0) {
            mCenterOldColor = color;
        }
        invalidate();
    }

    public void setOldCenterColor(int color) {
        mCenterOldColor = color;
        invalidate();
    }

    public int getOldCenterColor() {
        return mCenterOldColor;
    }

    private boolean enable = true;

    public int getFbdImgResId() {
        return fbdImgResId;
    }

    public void setFbdImgResId(int fbdImgResId) {
        this.fbdImgResId = fbdImgResId;
    }

    public int getEnableImgResId() {
        return enableImgResId;
    }

    public void setEnableImgResId(int enableImgResId) {
        this.enableImgResId = enableImgResId;
    }

    /**
     * This scale, like those in setNoArcStyle, takes effect only at the next onMeasure.
     */
    public void setCirRaiudScale(float cir_radius_scale){
        this.cir_radius_scale = cir_radius_scale;
    }

    /**
     * With scale 2, the arc's inner edge and center lie beyond half the view. In disk mode every
     * touch then reaches the disk branch, and the disk spans the full half size.
     */
    public void setNoArcStyle() {
        arc_center_scale = 2;
        arc_min_radius_scale = 2;
        cir_radius_scale = 1;
    }

    public void setCenterCtrlEnable(boolean centerCtrlEnable) {
        this.centerCircleEnable = centerCtrlEnable;
    }

    /**
     * Switches the background between the two stored resource ids; while disabled, onTouchEvent
     * consumes nothing.
     */
    public void setViewEnable(boolean view) {
        enable = view;
        if (enable)
            setBackgroundResource(enableImgResId);
        else
            setBackgroundResource(fbdImgResId);
        invalidate();
    }

    public boolean getViewEnable() {
        return enable;
    }

    //保存当前控件状态
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        Bundle bundle = new Bundle();
        bundle.putParcelable(STATE_PARENT, parcelable);
        // Only the angle and old color are stored; the pointer position, the mode and h, s and v
        // are not.
        bundle.putFloat(STATE_ANGLE, mAngle);
        bundle.putInt(STATE_OLD_COLOR, mCenterOldColor);
        return bundle;
    }

    //恢复当前控件的状态
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Assumes the state is the Bundle built by onSaveInstanceState.
        Bundle bundle = (Bundle) state;
        Parcelable parcelable = bundle.getParcelable(STATE_PARENT);
        super.onRestoreInstanceState(parcelable);
        mAngle = bundle.getFloat(STATE_ANGLE);
        // The old color is restored first, so setNewCenterColor keeps a nonzero restored value;
        // the new color comes from calculateColor, which returns 0.
        setOldCenterColor(bundle.getInt(STATE_OLD_COLOR));
        setNewCenterColor(calculateColor(mAngle));
    }

    private int calculateColor(float angle) {
        return 0;
    }
}
