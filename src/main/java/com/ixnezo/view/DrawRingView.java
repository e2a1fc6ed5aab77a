/*
 * Animates two expanding, fading rings around the view center on top of the image. startAnim
 * computes the growth per tick and starts a Timer that posts message 0 to animHandler every
 * FPS_TIME ms; the handler advances both rings and invalidates, and onDraw paints each ring whose
 * radius is above zero. A ring restarts from zero once it passes the distance to the corners, and
 * the other ring is seeded when one is far out while the other is near the center, which keeps the
 * two staggered. stopAnim and detaching cancel the timer, and attaching again resumes a running
 * animation.
 */
package com.ixnezo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

public class DrawRingView extends ImageView {
    private final static float DEFAULT_RING_WIDTH = 9;// dp
    private static final int DEFAULT_STYLE = 0;
    private static final int FPS_TIME = 15;// 15ms 刷新

    private Timer timer;

    /**
     * Number of ticks a ring needs to reach maxR. The default of 120 ticks at 15 ms is about 1.8
     * s.
     */
    private float waveLifeTime = 120.0F; // 波纹扩散所需帧数
    private float ringWidth;// 圆环宽度

    private int R = 0;
    private int G = 170;
    private int B = 200;// 波纹颜色

    private final Paint paintFir = new Paint(); // 抗锯齿设置
    private int alphaFir;
    private float innerCircleFir;// 路径半径
    private float ringWidthFir;// 圆环宽度
    private float circleDrawRadiuFir;
    private float ringDrawWidthFir;

    private final Paint paintSec; // 抗锯齿设置
    private float alphaSec;// 透明度
    private float innerCircleSec;// 路径半径
    private float ringWidthSec;// 圆环宽度
    private float circleDrawRadiuSec;
    private float ringDrawWidthSec;

    private float maxR;
    private float t_radiu;
    private float t_width;
    private float cirticalPoint;
    private float cirticalLowPoint;
    private final float scale;

    private boolean isExistTwoWave = false;

    private float counter = 1.0f;
    private float centerX;
    private float centerY;// 中心坐标
    private boolean isStop = true;// 是否停止

    /**
     * The handler runs on the thread that created the view, so ring state changes there while the
     * Timer thread only posts messages.
     */
    private Handler animHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (isStop) {
                        break;
                    }
                    // Evaluated before either ring moves, so a ring at radius 0 is seeded on this
                    // tick and grows from the next.
                    if (existTwoWave()) {
                        isExistTwoWave = true;
                    } else {
                        isExistTwoWave = false;
                    }
                    handleFirRing();
                    handleSecRing();
                    invalidate();
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    public DrawRingView(Context context) {
        this(context, null);
    }

    public DrawRingView(Context context, AttributeSet attrs) {
        this(context, attrs, DEFAULT_STYLE);
    }

    public DrawRingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 设置画笔
        paintFir.setAntiAlias(true); // 消除锯齿
        paintFir.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形

        paintSec = new Paint();
        paintSec.setAntiAlias(true); // 消除锯齿
        paintSec.setStyle(Paint.Style.STROKE); // 绘制空心圆或 空心矩形

        scale = context.getResources().getDisplayMetrics().density;
        ringWidth = DEFAULT_RING_WIDTH * scale;

        clearData();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isStop)
            return;
        if (innerCircleFir > 0) { // 第一层扩散圆, 实际半径(半径+圆宽)
            paintFir.setARGB(alphaFir, R, G, B);
            paintFir.setStrokeWidth(ringWidthFir);
            canvas.drawCircle(centerX, centerY, innerCircleFir, paintFir);
        }

        if (innerCircleSec > 0) {// 第二层扩散圆
            paintSec.setARGB((int) alphaSec, R, G, B);
            paintSec.setStrokeWidth(ringWidthSec);
            canvas.drawCircle(centerX, centerY, innerCircleSec, paintSec);
        }
        // Requests another frame after each draw while running, on top of the handler's
        // invalidate.
        invalidate();
    }

    /**
     * 设置圆圈宽度
     *
     * @param ringWidth 圆圈宽度(px)
     */
    public void setRingWidth(float ringWidth) {
        this.ringWidth = ringWidth;
    }

    /**
     * 设置圆圈展开时间
     *
     * @param timeMs 圆圈展开时间(ms)
     */
    public void setRoundTime(int timeMs) {
        // Integer division, so 1000 ms gives 66 ticks. The new value is used by the next
        // startAnim.
        waveLifeTime = timeMs / FPS_TIME;
    }

    /**
     * 设置圆圈颜色
     *
     * @param ringColor 圆圈颜色
     */
    public void setRingColor(int ringColor) {
        // The color's alpha is dropped because each ring's alpha is animated separately.
        // 0xFF00AAC8 gives 0, 170, 200.
        this.R = (ringColor & 0x00ff0000) >> 16;
        this.G = (ringColor & 0x0000ff00) >> 8;
        this.B = (ringColor & 0x000000ff);
    }

    /**
     * 开始动画
     */
    public void startAnim() {
        if (timer != null) {
            timer.cancel();
        }
        this.centerX = getWidth() / 2;
        this.centerY = getHeight() / 2;
        // Distance from the center to a corner, so a ring resets only after covering the whole
        // view. A 200 by 200 view gives about 141.42, 1.18 px of growth per tick, and thresholds
        // of 94.28 and 47.14.
        this.maxR = (float) (Math.sqrt(centerX * centerX + centerY * centerY));
        this.t_radiu = maxR / waveLifeTime;
        this.t_width = ringWidth / waveLifeTime;
        this.cirticalPoint = formatFloatAccuracy(maxR * 2 / 3, 2);
        cirticalLowPoint = formatFloatAccuracy(maxR / 3, 2);
        // Seeds only the first ring. The second starts when existTwoWave sees the first beyond
        // cirticalPoint.
        this.innerCircleFir = 1;

        isStop = false;

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                animHandler.sendEmptyMessage(0);
            }
        }, 0, FPS_TIME);

        invalidate();
    }

    /**
     * 停止动画
     */
    public void stopAnim() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        animHandler.removeMessages(0);
        clearData();
        isStop = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts after a detach, which cancels the timer without setting isStop.
        if (!isStop && timer == null) {
            startAnim();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        animHandler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    /**
     * 清理初始化
     */
    private void clearData() {
        timer = null;
        innerCircleFir = 0;
        ringWidthFir = ringWidth;
        circleDrawRadiuFir = 0;
        ringDrawWidthFir = ringWidth;
        alphaFir = 0xFF;

        innerCircleSec = 0;
        ringWidthSec = ringWidth;
        circleDrawRadiuSec = 0;
        ringDrawWidthSec = ringWidth;
        alphaSec = 0xFF;
    }

    /**
     * 处理第一层圆圈
     */
    private void handleFirRing() {
        if (innerCircleFir > 0) {
            // Alpha falls by counter each tick and is clamped at 0. With 120 ticks, a ring resets
            // at about alpha 135.
            alphaFir -= counter;
            if (alphaFir < 0) {
                alphaFir = 0;
            }
            circleDrawRadiuFir += t_radiu;
            ringDrawWidthFir += t_width;
            innerCircleFir = circleDrawRadiuFir;// 半径增加
            ringWidthFir = ringDrawWidthFir;// 圆环变粗
        }
        if (innerCircleFir == 0 && isExistTwoWave) {// 从0开始恢复绘制
            innerCircleFir = 1;
        }
        // Past the corner distance, the ring returns to radius 0, full alpha and the base width,
        // waiting to be reseeded.
        if (innerCircleFir > maxR) {// 重新绘制
            innerCircleFir = 0;
            ringDrawWidthFir = ringWidth;
            circleDrawRadiuFir = 0;
            ringWidthFir = ringDrawWidthFir;
            alphaFir = 0xFF;
        }
    }

    /**
     * 处理第二层圆圈
     */
    private void handleSecRing() {
        if (innerCircleSec > 0) {
            alphaSec -= counter;
            alphaSec = alphaSec >= 0 ? alphaSec : 0;
            circleDrawRadiuSec += t_radiu;
            ringDrawWidthSec += t_width;

            innerCircleSec = circleDrawRadiuSec;
            ringWidthSec = ringDrawWidthSec;
        }
        if (innerCircleSec == 0 && isExistTwoWave) {
            innerCircleSec = 1;
        }
        if (innerCircleSec > maxR) {
            innerCircleSec = 0;
            ringDrawWidthSec = ringWidth;
            circleDrawRadiuSec = 0;
            ringWidthSec = ringDrawWidthSec;
            alphaSec = 0xFF;
        }
    }

    /**
     * 是否存在两种波动
     */
    private boolean existTwoWave() {
        // True when one ring is past two thirds of maxR and the other is below one third, which
        // includes a ring waiting at 0.
        return (innerCircleFir > cirticalPoint && innerCircleSec < cirticalLowPoint)
                || (innerCircleSec > cirticalPoint && innerCircleFir < cirticalLowPoint);
    }

    private float formatFloatAccuracy(float src, int accuracy) {
        // Rounds half up to the given number of decimals, for example 94.2809 to 94.28.
        BigDecimal newBg = new BigDecimal(src);
        newBg = newBg.setScale(accuracy, BigDecimal.ROUND_HALF_UP);
        return newBg.floatValue();
    }

}
