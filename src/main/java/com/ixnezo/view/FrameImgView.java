/*
 * Draws a square view with its image cropped to a circle, an optional ring, a press highlight and
 * a rounded text badge at the top right. onMeasure fixes the square side and center, which every
 * draw step reads. onDraw runs prepareBitmap to pick the image and circular mask, then paints the
 * masked image, the normal or selected ring, the press overlay and the badge, in that order.
 * onTouchEvent drives the press overlay and turns a finished press into performClick.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.BitmapUtils;

public class FrameImgView extends View {
    private static final int DEF_STROKE_SIZE = 4;
    private static final String TAG = "FrameImgView";
    private static final boolean DEBUG = true;
    /**
     * Cache key for the white circular mask. The key is the same for all instances, so whichever
     * view creates the mask first fixes its pixel size, and other views scale it into their own
     * bounds.
     */
    public static final String KEY_SAVE_TO_CACHE = "com.ixnezo.view" + ".frameImgView";
    /**
     * MULTIPLY multiplies source and mask alpha, so image pixels outside the mask's oval get zero
     * alpha and vanish, while inside the white oval the image colors pass through unchanged.
     */
    private PorterDuffXfermode xfermode;
    public static final int OVL_STYLE = 1;
    public static final int RECT_STYLE = 2;
    public static final int NO_STYLE = 3;
    private int style = OVL_STYLE;
    private Bitmap imgBitmap;
    /**
     * Shared scratch rectangle: prepareBitmap sets it to the image square and drawCornerSign
     * overwrites it with the badge bounds, so each draw starts by resetting it.
     */
    private RectF rectF;
    private Rect bitmapRect;
    private Paint paint;
    private Paint cornerPaint;

    private int resId;
    private int selectedStrokeSize;
    private int normalStrokeSize;
    private int selectedStrokeColor = 0xffd0ab8d;
    private int normalStrokeColor = 0xffd0ab8d;
    private boolean selected = false;

    private PaintFlagsDrawFilter pFlagDrawFilter;
    private int center;
    private BitmapUtils.DecodeBitmapSize dSize;
    private BitmapUtils bitmapUtils;
    private String cornerText;
    private int cornerTextBackgroundColor;
    private int cornerTextColor;
    private int cornerTextSize;
    private boolean showCornerText;
    private TextPaint textPaint;
    private Paint cornerProcessPaint;
    private int cornerProcessColor = 0x33000000;
    private boolean is_show_process = true;
    private int process = 40;
    private Bitmap mDstB;

    final Runnable r = new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (process < 361) {
                    process++;
                    if (process > 360) {
                        process = 0;
                    }
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else {
                    break;
                }
            }
        }
    };

    public FrameImgView(Context context) {
        super(context);
        init(context, null);
    }

    public FrameImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {//如果版本大于3.0关闭硬件加速特性
            try {
                setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        bitmapUtils = BitmapUtils.getInstance(context);
        float density = context.getResources().getDisplayMetrics().density;
        // The default ring width is 4 dp and the move threshold 5 dp, converted to pixels: at
        // density 2.0 that is 8 px and 10 px. The unselected ring starts at width 0.
        selectedStrokeSize = (int) (DEF_STROKE_SIZE * density);
        touchOffsetPix = (int) (TOUCH_OFFSET * density);
        normalStrokeSize = 0;
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        bitmapRect = new Rect();
        rectF = new RectF();
        dSize = new BitmapUtils.DecodeBitmapSize();
        pFlagDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        //画字体
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        //进度条
        cornerProcessPaint = new Paint();
        cornerProcessPaint.setStyle(Paint.Style.FILL);
        cornerProcessPaint.setAntiAlias(true);
        cornerProcessPaint.setColor(cornerProcessColor);
        cornerProcessPaint.setStrokeWidth(10);
    }

    /**
     * Returns a transparent bitmap the size of b with an oval of bColor filling it; used both for
     * the white mask and for the blue fallback image.
     */
    @SuppressLint("NewApi")
    private Bitmap makeDst(RectF b, int bColor) {
        Bitmap b1 = Bitmap.createBitmap((int) b.width(), (int) b.height(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b1);
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(bColor);
        c.drawOval(b, p);
        return b1;

    }

    public void setImgBitmap(Bitmap imgBitmap) {
        this.imgBitmap = imgBitmap;
        invalidate();
    }

    public void setImgResource(int resId) {
        this.resId = resId;
        // Loads with no target size; because resId is recorded here, onMeasure reloads it at the
        // view size. Neither overload redraws, so the change shows at the next draw.
        imgBitmap = bitmapUtils.resBitmapCacheManager(resId, null);
    }

    public void setImgResource(int resId, BitmapUtils.DecodeBitmapSize size) {
        // Does not record resId, so onMeasure will not reload this bitmap at the measured size.
        imgBitmap = bitmapUtils.resBitmapCacheManager(resId, size);
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public int getSelectedStrokeSize() {
        return selectedStrokeSize;
    }

    public void setSelectedStrokeSize(int selectedStrokeSize) {
        this.selectedStrokeSize = selectedStrokeSize;
        invalidate();
    }

    public int getSelectedStrokeColor() {
        return selectedStrokeColor;
    }

    public void setSelectedStrokeColor(int selectedStrokeColor) {
        this.selectedStrokeColor = selectedStrokeColor;
        invalidate();
    }

    public int getNormalStrokeSize() {
        return normalStrokeSize;
    }

    public void setNormalStrokeSize(int normalStrokeSize) {
        this.normalStrokeSize = normalStrokeSize;
        invalidate();
    }

    public int getNormalStrokeColor() {
        return normalStrokeColor;
    }

    public void setNormalStrokeColor(int normalStrokeColor) {
        this.normalStrokeColor = normalStrokeColor;
        invalidate();
    }

    public boolean getSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    public void setCornerText(String cornerText) {
        this.cornerText = cornerText;
        invalidate();
    }

    public String getCornerText() {
        return cornerText;
    }

    public void setCornerTextBackgroundColor(int cornerTextBackgroundColor) {
        this.cornerTextBackgroundColor = cornerTextBackgroundColor;
        invalidate();
    }

    public void setCornerTextColor(int cornerTextColor) {
        this.cornerTextColor = cornerTextColor;
        invalidate();
    }

    public void setCornerText(String cornerText, int cornerTextBackgroundColor, int cornerTextColor, boolean showCornerText) {
        this.cornerText = cornerText;
        this.cornerTextBackgroundColor = cornerTextBackgroundColor;
        this.cornerTextColor = cornerTextColor;
        // The badge text targets 40% of the radius, the same width drawCornerSign gives the text.
        // Before the first measure center is 0, so sizing waits for onMeasure.
        int maxTextWidth = (int) (center * 0.4);
        calculateCornerTextSize(maxTextWidth);
        showCornerSign(showCornerText);
    }

    public void showCornerSign(boolean show) {
        showCornerText = show;
        invalidate();
    }

    /**
     * Grows the size from 10 one step at a time and stops at the first size whose measured width
     * reaches maxTextWidth. Example: if the text first reaches 40 px at size 17, cornerTextSize
     * ends at 17 once the loop's extra post-increment is undone. Empty text or a non-positive
     * width changes nothing.
     */
    private void calculateCornerTextSize(int maxTextWidth) {
        if (maxTextWidth > 0 && !TextUtils.isEmpty(cornerText)) {
            int measureTextWidth;
            cornerTextSize = 10;
            do {
                textPaint.setTextSize(cornerTextSize++);
                measureTextWidth = (int) textPaint.measureText(cornerText);
            } while (measureTextWidth < maxTextWidth);
            if (cornerTextSize != 10) {
                cornerTextSize--;
            }
            else{
                cornerTextSize-=2;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must run first, since it sizes rectF and bitmapRect for the current selection state and
        // leaves both imgBitmap and mDstB non-null.
        prepareBitmap();
        canvas.save();
        drawFramImg(canvas);//绘制图片
        drawNormalStroke(canvas);//绘制边框
        drawSelectedStroke(canvas);//绘制选中状态边框
        drawTouchStatu(canvas);
        /*绘制右上角图标*/
        drawCornerSign(canvas);
        canvas.restore();
    }

    private void drawProcess(Canvas canvas) {
        if (is_show_process) {
            rectF.set(0, 0, imgSize, imgSize);
            canvas.drawArc(this.rectF, -90, process, true, cornerProcessPaint);
        }
    }

    private void prepareBitmap() {
        // Selection shrinks the image square by the ring width. Example: imgSize 200 with a 12 px
        // ring gives a 188 px square, which drawFramImg shifts by 6 px to center it inside the
        // ring.
        int canvasSize = imgSize;
        if (selected) {
            canvasSize -= selectedStrokeSize;
        }

        rectF.set(0, 0, canvasSize, canvasSize);
        bitmapRect.set(0, 0, canvasSize, canvasSize);
        if (null == imgBitmap) {
            // Without a bitmap, the resource is loaded at the measured size held in dSize; if that
            // also yields nothing, a solid blue disc is drawn instead.
            imgBitmap = bitmapUtils.resBitmapCacheManager(resId, dSize);
            if (null == imgBitmap)
                imgBitmap = makeDst(rectF, 0xff0080ff);
        }
        mDstB = bitmapUtils.getBitmapFromCache(KEY_SAVE_TO_CACHE);

        if (mDstB == null) {
            mDstB = makeDst(rectF, 0xffffffff);
            bitmapUtils.saveBitmapToCache(KEY_SAVE_TO_CACHE, mDstB);
        }
    }

    private void drawFramImg(Canvas canvas) {
        canvas.save();
        if (selected) {
            canvas.translate(selectedStrokeSize / 2, selectedStrokeSize / 2);
        }
        canvas.setDrawFilter(pFlagDrawFilter);
        // The mask is drawn first and the image is blended onto it, because MULTIPLY keeps only
        // pixels where the mask is opaque. The xfermode is cleared afterwards so the shared paint
        // draws the next mask normally.
        canvas.drawBitmap(mDstB, null, bitmapRect, paint);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(imgBitmap, null, bitmapRect, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    private void drawSelectedStroke(Canvas canvas) {
        if (selected) {
            cornerPaint.setColor(selectedStrokeColor);
            cornerPaint.setAlpha(255);
            cornerPaint.setStrokeWidth(selectedStrokeSize);
            cornerPaint.setStyle(Paint.Style.STROKE);
            // A radius of center minus half the width keeps the whole stroke inside the view: with
            // center 100 and width 12, the ring covers radii 88 to 100.
            canvas.drawCircle(center, center, center - selectedStrokeSize / 2, cornerPaint);
        }
    }

    private void drawNormalStroke(Canvas canvas) {
        if (!selected) {
            cornerPaint.setColor(normalStrokeColor);
            cornerPaint.setAlpha(255);
            // A width of 0, the default, makes Android draw a one-pixel hairline circle rather
            // than no circle.
            cornerPaint.setStrokeWidth(normalStrokeSize);
            cornerPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(center, center, center - normalStrokeSize / 2, cornerPaint);
        }
    }

    private void drawTouchStatu(Canvas canvas) {


        if (touched) {
            cornerPaint.setColor(0xffffffff);
            cornerPaint.setAlpha(128);
            cornerPaint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(center, center, center, cornerPaint);
        }
    }

    private void drawCornerSign(Canvas canvas) {
        if (showCornerText && !TextUtils.isEmpty(cornerText)) {
            // The badge is half the radius wide and three quarters of that high. With center 100
            // it is 50 by 37.5, and translating to (175, 18.75) puts it at x 150 to 200 with its
            // top on the view's top edge.
            int textRectW = center / 2;
            float textRectH = textRectW * 0.75f;
            int textW = textRectW * 4 / 5;
            rectF.set(-textRectW / 2f, -textRectH / 2f, textRectW / 2f, textRectH / 2f);
            canvas.save();
            canvas.translate(center * 1.75f, rectF.bottom);
            textPaint.setStyle(Paint.Style.FILL);
            textPaint.setColor(cornerTextBackgroundColor);
            canvas.drawRoundRect(rectF, rectF.right / 2, rectF.right / 2, textPaint);
            textPaint.setColor(cornerTextColor);
            canvas.drawText(cornerText, -textW / 2, cornerTextSize / 2, textPaint);
            if (DEBUG) {
                Log.d(TAG, "textw=" + textW + "  center=" + center + "  textSize=" + cornerTextSize);
            }
            canvas.restore();
        }
    }

    private float offsetX;
    private static final int TOUCH_OFFSET = 5;
    private int touchOffsetPix;
    private boolean touched = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A press starts on ACTION_DOWN; returning true keeps the rest of the gesture's events
        // coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touched = true;
            offsetX = event.getX();
            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touched) {
                // Only a leftward slide beyond touchOffsetPix cancels the press; moving right or
                // vertically keeps it.
                if ((offsetX - event.getX()) > touchOffsetPix) {//只需要比较x方向就可以了吧
                    //事件取消，回到初始状态
                    touched = false;
                    invalidate();
                }
            }
        } else if (touched) {
            // Any other action ends a pressed gesture, but only ACTION_UP counts as a click, so
            // ACTION_CANCEL just clears the highlight.
            touched = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                performClick();
            }
            invalidate();
        }
        return touched;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Only the size part of each spec is used and the mode is ignored. The view becomes a
        // square of the smaller side, so 300 by 200 measures as 200 by 200 with center 100.
        int measureW = getMeasureExactlySize(widthMeasureSpec);
        int measureH = getMeasureExactlySize(heightMeasureSpec);
        if (0 != measureW && 0 != measureH) {
            imgSize = Math.min(measureW, measureH);
            center = imgSize / 2;
            setMeasuredDimension(imgSize, imgSize);
            dSize.width = imgSize;
            dSize.height = imgSize;
            // Reloads at the new size only when resId is set and a bitmap is already present.
            if (resId != 0 && imgBitmap != null) {
                imgBitmap = bitmapUtils.resBitmapCacheManager(resId, dSize);
            }
            int maxTextWidth = (int) (center * 0.4);
            calculateCornerTextSize(maxTextWidth);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private int getMeasureExactlySize(int measureSpec) {
        return MeasureSpec.getSize(measureSpec);
    }

    private int imgSize;
}
