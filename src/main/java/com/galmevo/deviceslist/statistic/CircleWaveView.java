/*
 * Draws an animated liquid-fill ball: two sine-shaped waves clipped to a circle, with a
 * translucent outer ring drawn on top. onSizeChanged must run before any drawing, because it
 * allocates the offscreen bitmap and canvas and derives the wave amplitude, offset, wavelength and
 * gradient from the view size. Each onDraw clears the bitmap, paints a white disc, rebuilds both
 * wave paths with the phase advanced by mMoveSpeed, composites the waves onto the disc and then
 * draws the ring. While isShowAnim is true, each frame schedules the next one 16 ms later, so the
 * public setters only change fields that the following frame reads.
 */
package com.galmevo.deviceslist.statistic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * 圆形水波纹View
 */
public class CircleWaveView extends View {
    /**
     * Reused for the white disc mask and for both wave fills; its shader and xfermode are switched
     * per step inside drawWave.
     */
    private Paint mWavePaint;//画水波纹
    private Shader mWaveShader;
    private Paint mShadowPaint;// 画外圆环
    private Paint mLinePaint;//画波浪外围线
    private Paint mBitmapPaint;
    /**
     * Cosine wave whose phase moves 1.7 times faster than mWavePath1; it is filled with
     * mWaveShader and drawn first, so mWavePath1 is painted over it.
     */
    private Path mWavePath2;//第一条波浪的路径
    /**
     * Sine wave filled with the flat mWaveColor1 and drawn on top of mWavePath2.
     */
    private Path mWavePath1;//第二条波浪的路径
    /**
     * Set to mBgRadius minus half the stroke width, so the whole stroke lies inside the disc.
     */
    private int mShadowRingRadius;// 外环的半径
    private int mShadowRingColor;// 外环的颜色
    private int mShadowRingWidth = 8; // 外环的宽度

    private int mBgRadius;// 背景圆形的半径
    /**
     * Used as the amplitude: each wave's y runs from mHeightOffset up to mHeightOffset + 2 ×
     * mWaveHeight.
     */
    private double mWaveHeight;//波浪的高度，不是波浪的振幅
    private float mOmega;//角速度   w= 2π / T  最小正周期为2π除以w  T的单位时间
    // 如果w是2π，则显示一个完整的波长。
    private float mMoveSpeed;
    private int mWaveColor1 = 0xccffd200;
    private int mWaveColor2 = 0xff9622f9;
    private int mWidth;
    private int mHeight;
    /**
     * Phase accumulator; each frame adds mMoveSpeed to it and the shown code never wraps it.
     */
    private float mWaveMove = 0;
    private static final int[] GRADIENT_COLORS = {0xff9622f9, 0xff6435ce};

    /**
     * 波浪距圆形区域上端的高度和底端的高度,渐变的效果就用从mWaveHigh到mWaveLow的渐变
     */
    private float mWaveHigh, mWaveLow;

    /**
     * 波浪距圆形区域上端的高度
     */
    private float mHeightOffset = 0;

    private Bitmap mBitmap;
    private Canvas mCanvas;

    /**
     * SRC_ATOP keeps source pixels only where the destination already has pixels, so waves drawn
     * over the white disc are clipped to the circle.
     */
    private PorterDuffXfermode mMode = new PorterDuffXfermode(
            PorterDuff.Mode.SRC_ATOP);

    private static final float WAVE_HIGH_RATE = .3f;
    private static final float WAVE_LOW_RATE = .1363f;//波浪高的峰值和低的峰值对应的百分比
    /**
     * Horizontal sampling step in pixels; the wave is built from straight segments this far apart.
     */
    private static final int X_STEP = 10;//在绘制波浪的时候，取得X的变化率


    private static final int DEF_OMEGA_PERCENT = 10;//10 * 0.3141592700403172 / W
    private static final int DEF_WAVE_H_PERCENT = 3;//3 * H * 0.005f
    private static final int DEF_SPEED_PERCENT = 5;//5 * 0.005f
    private static final int DEF_HEIGHT_PERCENT = 50;// (100 - 进度) * H
    private static final int DEF_SHADOW_ALPHA = 50;

    /**
     * Delay in milliseconds between animation frames.
     */
    private static final int POST_REFRESH_DELAY = 16;

    // 是否开启波纹动画
    private boolean isShowAnim = true;

    public CircleWaveView(Context context) {
        this(context, null);
    }

    public CircleWaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleWaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        // 背景的颜色
        int _wc = getResources().getColor(R.color.main_color);
        // 宽度
        mShadowRingWidth = ScreenUtil.dp2px(context, mShadowRingWidth);
        // 颜色　
        mShadowRingColor = Color.argb(DEF_SHADOW_ALPHA, Color.red(_wc), Color.green(_wc), Color.blue(_wc));

        mBitmapPaint = new Paint();
        mWavePaint = new Paint();
        mWavePaint.setStyle(Paint.Style.FILL);
        mWavePaint.setAntiAlias(true);

        mShadowPaint = new Paint();
        mShadowPaint.setColor(mShadowRingColor);
        mShadowPaint.setStyle(Paint.Style.STROKE);
        mShadowPaint.setStrokeWidth(mShadowRingWidth);
        mShadowPaint.setAntiAlias(true);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(4);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawWave(canvas);
        drawShadowRing(canvas);
        // 是否开启绘制
        if (isShowAnim) {
            // Keeps the animation loop alive; once isShowAnim is false, no further frame is
            // scheduled after this one.
            postInvalidateDelayed(POST_REFRESH_DELAY);
        }
    }

    /**
     * 画外圆环
     *
     * @param canvas
     */
    private void drawShadowRing(Canvas canvas) {
        // Drawn after drawWave so that the ring stays above the waves.
        canvas.drawCircle(mWidth / 2, mHeight / 2, mShadowRingRadius, mShadowPaint);
    }

    /**
     * 绘制波浪的方法
     *
     * @param canvas
     */
    private void drawWave(Canvas canvas) {
        // Clears the previous frame to fully transparent, so the area outside the disc stays empty
        // and SRC_ATOP has nothing to draw onto there.
        mBitmap.eraseColor(Color.parseColor("#00000000"));
        mWavePaint.setColor(Color.WHITE);
        // The white disc is the destination mask for the SRC_ATOP wave fills.
        mCanvas.drawCircle(mWidth / 2, mHeight / 2, mBgRadius, mWavePaint);

        getWavePath();//获取一条波浪线的路径

        // The paint is switched to SRC_ATOP only after the disc is drawn; otherwise the disc
        // itself would be drawn onto a transparent bitmap and vanish.
        mWavePaint.setXfermode(mMode);
        mWavePaint.setShader(mWaveShader);
        mCanvas.drawPath(mWavePath2, mWavePaint);

        mWavePaint.setShader(null);
        mWavePaint.setColor(mWaveColor1);
        mCanvas.drawPath(mWavePath1, mWavePaint);

        // Resets the xfermode so that the next frame's disc draws normally.
        mWavePaint.setXfermode(null);
        canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
    }

    /**
     * 根据公式画Path
     */
    private void getWavePath() {
        // Advances the phase once per frame, which makes the waves scroll sideways.
        mWaveMove = mWaveMove + mMoveSpeed;//每次自增mMoveSpeed

        if (mWavePath2 == null) {
            mWavePath2 = new Path();
        }
        if (mWavePath1 == null) {
            mWavePath1 = new Path();
        }

        mWavePath2.reset();
        // Starting at the bottom-left corner means that closing the path fills the whole area
        // below the wave line.
        mWavePath2.moveTo(0, mHeight);//波浪路径放在view的左下角
        mWavePath1.reset();
        mWavePath1.moveTo(0, mHeight);//波浪路径放在view的左下角

        float y;
        float x;

        // Samples x at 0, 10, 20 and so on. For a width of 305, points are taken up to 300, and
        // the check below adds the exact point at 305.
        for (x = 0; x <= mWidth; x += X_STEP) {
            y = (float) (mWaveHeight * Math.cos(mOmega * x + mWaveMove * 1.7f) + mWaveHeight) + mHeightOffset;
            mWavePath2.lineTo(x, y);

            y = (float) (mWaveHeight * Math.sin(mOmega * x + mWaveMove) + mWaveHeight) + mHeightOffset;
            mWavePath1.lineTo(x, y);
            // 下一步超出宽度时, 补上右边缘的点
            if (x + X_STEP > mWidth) {
                // Same formulas evaluated at x = mWidth, so the wave reaches the right edge even
                // when the width is not a multiple of X_STEP.
                y = (float) (mWaveHeight * Math.cos(mOmega * mWidth + mWaveMove * 1.7f) + mWaveHeight) + mHeightOffset;
                mWavePath2.lineTo(mWidth, y);

                y = (float) (mWaveHeight * Math.sin(mOmega * mWidth + mWaveMove) + mWaveHeight) + mHeightOffset;
                mWavePath1.lineTo(mWidth, y);
            }
        }

        // Drops to the bottom-right corner before closing, so the path encloses the region under
        // the wave.
        mWavePath2.lineTo(mWidth, mHeight);
        mWavePath1.lineTo(mWidth, mHeight);
        mWavePath1.close();
        mWavePath2.close();//将这些点连成封闭的曲线
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (null != mBitmap) {
            // Frees the old bitmap before a new one of the new size is allocated.
            mBitmap.recycle();
            mBitmap = null;
        }
        // 创建一个Bitmap
        mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // 给Bitmap绑定一个Canvas
        mCanvas = new Canvas(mBitmap);

        // Width and height are stored first, because the progress setters below read them.
        mWidth = w;
        mHeight = h;
        mWaveHeight = mHeight / 30;//调节x轴上下波浪背离y = 0的高度
        mOmega = (float) (10.995574287564276 / mWidth);//调节波长
        mMoveSpeed = 1.5f * 0.1f;//波浪移动的速度, 越大速度越快
        // 最大扇环的半径
        mBgRadius = Math.min(mWidth, mHeight) / 2;
        // Example: a 300×400 view gives mBgRadius 150; with a 24 px stroke the ring radius is 138,
        // so the stroke spans 126 to 150.
        mShadowRingRadius = mBgRadius - (mShadowRingWidth / 2);

        // 设置百分比
        setHeightByProgress(DEF_HEIGHT_PERCENT);
        // These calls set the wavelength and speed that stay in effect. The amplitude and offset
        // they set are replaced a few lines further down.
        setWaveHeightByProgress(DEF_WAVE_H_PERCENT);
        setMoveSpeedByProgress(DEF_SPEED_PERCENT);
        setOmegaByProgress(DEF_OMEGA_PERCENT);

        // 设置波浪的高高低
        mWaveHigh = mHeight * .7f;
        mWaveLow = mHeight * .86370003f;
        // Example: height 300 gives mWaveHigh 210, mWaveLow about 259.1 and amplitude about 24.6,
        // so y stays between 210 and about 259.1.
        mWaveHeight = (mWaveLow - mWaveHigh) / 2;
        // The crest line sits at mWaveHigh. The gradient built next runs vertically over that same
        // band, and MIRROR reflects it below mWaveLow where the fill continues.
        mHeightOffset = mWaveHigh;
        // 设置渐变
        mWaveShader = new LinearGradient(mWidth / 2, mWaveHigh, mWidth / 2, mWaveLow, new int[]{mWaveColor2, GRADIENT_COLORS[1]}, null, Shader.TileMode.MIRROR);
    }

    /**
     * 设置角速度
     *
     * @param mOmega
     */
    public void setOmega(float mOmega) {
        this.mOmega = mOmega;
    }

    public void setWaveHeight(double mWaveHeight) {
        this.mWaveHeight = mWaveHeight;
    }

    public void setMoveSpeed(float mMoveSpeed) {
        this.mMoveSpeed = mMoveSpeed;
    }

    public void setWaveColor1(int mWaveColor1) {
        this.mWaveColor1 = mWaveColor1;
    }

    public void setWaveColor2(int mWaveColor2) {
        this.mWaveColor2 = mWaveColor2;
        // Rebuilds the shader only once onSizeChanged has created it; before that, onSizeChanged
        // will pick up the new color itself.
        if (mWaveShader != null) {
            mWaveShader = new LinearGradient(mWidth / 2, mWaveHigh, mWidth / 2, mWaveLow, new int[]{mWaveColor2, GRADIENT_COLORS[1]}, null, Shader.TileMode.MIRROR);
        }
    }

    /**
     * 设置波长速度
     *
     * @param progress
     */
    public void setMoveSpeedByProgress(int progress) {
        // All four progress setters ignore values outside 0–100 and leave the current field
        // unchanged.
        if (progress < 0 || progress > 100) {
            return;
        }
        // Example: progress 5 gives 0.025 radians of phase per frame, which is 0.0425 for the
        // cosine wave.
        mMoveSpeed = progress * 0.005f;
    }

    /**
     * 设置波长
     *
     * @param progress
     */
    public void setOmegaByProgress(int progress) {
        if (progress < 0 || progress > 100) {
            return;
        }
        // Scaling by the width keeps the phase change across the full view the same for any view
        // size; progress 10 on a 300 px view gives about 0.0105 radians per pixel.
        mOmega = (float) progress * (float) (0.3141592700403172 / mWidth);
    }

    /**
     * 设置波浪背离y=0的高度
     *
     * @param progress
     */
    public void setWaveHeightByProgress(int progress) {
        if (progress < 0 || progress > 100) {
            return;
        }
        // Example: progress 3 on a 300 px tall view gives an amplitude of 4.5 px.
        mWaveHeight = progress * mHeight * 0.005f;
    }

    /**
     * 设置水面高度
     *
     * @param progress
     */
    public void setHeightByProgress(int progress) {
        if (progress < 0 || progress > 100) {
            return;
        }
        // Progress 50 puts the crest line at half the height, 0 puts it at the bottom edge and 100
        // at the top.
        mHeightOffset = (100 - progress) * mHeight * 0.01f;
    }

    /**
     * 设置是否打开波浪动画
     *
     * @param showAnim
     */
    public void setShowAnim(boolean showAnim) {
        this.isShowAnim = showAnim;
        // Invalidating restarts the onDraw loop. Passing false only stops onDraw from scheduling
        // further frames.
        if (showAnim) {
            invalidate();
        }
    }

    /**
     * 开启水波动画
     */
    public void startWaveAnim() {
        setShowAnim(true);
    }

    /**
     * 关闭水波动画
     */
    public void stopWaveAnim() {
        setShowAnim(false);
    }

}
