/*
 * Lets the user pick a pixel color from a bitmap shown in a PhotoView, either by tapping while
 * zoom is on or by dragging a finger when it is off. The attacher's matrix callback keeps imgRect,
 * the image's on-screen bounds, current. Each touch becomes a fraction of imgRect, which is scaled
 * to a bitmap pixel, read with getPixel and reported to the listener. A thumb marker then moves to
 * the touch point and onDraw paints it with a swatch of the picked color, plus an optional
 * centered caption in a rounded pill.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.ixnezo.utils.BitmapUtils;
import com.galmevo.airplug.R;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureScanView extends PhotoView {
    /**
     * Suffixes are compared with exact, case-sensitive equals in supportedFormat, so only these
     * lowercase forms match.
     */
    public static String[] supportedFormatsArr = new String[] {
        "jpg",
        "jpeg",
        "png"
    };

    private ColorPickedListener cPickedListener;

    private Drawable colorPointThumb;
    private Rect colorPointRect;
    /**
     * Given in dp and turned into pixels in init, these give the offset from the thumb's top-left
     * corner to the point it marks; moveToNewPoint subtracts them so that point sits on the touch.
     */
    private int colorPointX = 30;
    private int colorPointY = 93;

    public interface ColorPickedListener {
        /**
         * isUp is true for a final pick (a tap or a finger lift) and false for picks made while
         * dragging.
         */
        public void onColorPickedListener(final int pickedColor, final boolean isUp);
    }

    private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {
            // Every touch-to-pixel mapping and the marker position depend on this copy of the
            // displayed image bounds.
            imgRect = new RectF(rect);
            // Until the first onDraw sets isShown, each matrix change re-centers the marker on the
            // image; after that the marker stays where the user put it.
            if (!isShown) {
                moveToNewPoint((int)imgRect.centerX(), (int)imgRect.centerY());
            }
        }
    }

    private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
        @Override
        public void onPhotoTap(View view, float x, float y) {
            System.out.println("tap click x="+x+",y="+y);
            if (srcBitmap != null) {
                if (cPickedListener != null) {
                    // x and y are fractions of the image, so x=0.5 on a 400 px wide bitmap reads
                    // column 200.
                    int tapX = (int)(srcBitmap.getWidth()*x);
                    int tapY = (int)(srcBitmap.getHeight()*y);
                    lastPickColor = srcBitmap.getPixel(tapX, tapY);
                    cPickedListener.onColorPickedListener(lastPickColor, true);
                    // Maps the same fraction back into view coordinates inside imgRect so the
                    // marker lands where the finger was.
                    lastPointX = imgRect.left+imgRect.width()*x;
                    lastPointY = imgRect.top+imgRect.height()*y;
                    moveToNewPoint((int)lastPointX, (int)lastPointY);
                    view.invalidate();
                }
            }
        }
    }

    
    private PhotoViewAttacher mAttacher;
    private Bitmap srcBitmap;
    private Paint mPaint;
    private boolean isShown;
    /**
     * True only while the current gesture began inside imgRect; move and up events pick colors
     * only when it is set.
     */
    private boolean effectDownEvent;
    private int width;
    private int height;
    private RectF imgRect;
    /**
     * Pixel limit: when the marker's top would be above this, drawCurrentColor flips the thumb.
     */
    private int topPadding;
    
    @SuppressLint("NewApi")
    public PictureScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PictureScanView(Context context) {
        this(context, null);
    }


    private void init(Context context, AttributeSet attr) {
        mAttacher = (PhotoViewAttacher) getIPhotoViewImplementation();
        // Matrix changes keep imgRect in sync, and taps pick colors when PhotoView handles touches
        // itself.
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        
        colorPointRect = new Rect();
        roundTextRect = new RectF();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // dp to pixels with rounding, e.g. 30 dp at density 1.5 gives 45.5, truncated to 45.
        colorPointX = (int)(colorPointX * dm.density + 0.5f);
        colorPointY = (int)(colorPointY * dm.density + 0.5f);
        displayPointX = (int)(displayPointX * dm.density + 0.5f);
        displayPointY = (int)(displayPointY * dm.density + 0.5f);
        displayRadius = (int)(displayRadius * dm.density + 0.5f);
        rightBottomPositionOffsetY = (int)(rightBottomPositionOffsetY * dm.density + 0.5f);
        roundRadius = roundRadius * dm.density;
        roundTop = roundTop * dm.density;
        textSize = (int)(textSize * dm.density + 0.5f);
        mPaint.setTextSize(textSize);
        
        strokeSize = (int)(strokeSize * dm.density + 0.5f);
        
        // The thumb keeps a fixed size of 60 by 105 dp; later moves only shift it with offsetTo.
        colorPointRect.set(0, 0, (int)(60*dm.density+0.5f), (int)(105*dm.density+0.5f));
        colorPointThumb = getResources().getDrawable(R.drawable.lede_pickture_color_pick_thumb);
    }

    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        isShown = true;
        drawCurrentColor(canvas);
        drawDescTxt(canvas);
        
    }

    @Override
    public void setImageURI(Uri uri) {
        
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With zoom on, PhotoView gets the gestures and picks come from PhotoTapListener;
        // otherwise every event is handled here and consumed.
        if (canZoom()) {
            return super.dispatchTouchEvent(ev);
        } else {
            final int action = ev.getAction();
            final float x = ev.getX();
            final float y = ev.getY();
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The null check covers touches before the first matrix callback, and a press
                // outside the image starts no pick.
                effectDownEvent = imgRect != null && imgRect.contains(x, y);
                if (effectDownEvent) {
                    checkAndMoveToNewPoint(x, y, false);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside the image are ignored, so the marker stays at the last point that
                // was inside.
                if (effectDownEvent && imgRect.contains(x, y)) {
                    checkAndMoveToNewPoint(x, y, false);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (effectDownEvent) {
                    if (imgRect.contains(x, y)) {
                        checkAndMoveToNewPoint(x, y, true);
                    } else {
                        // Lifting outside the image reports the last point inside it as final, so
                        // each gesture that began on the image ends with an isUp=true pick.
                        checkAndMoveToNewPoint(lastPointX, lastPointY, true);
                    }
                }
                effectDownEvent = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                effectDownEvent = false;
                break;
            }
            return true;
        }
    }

    private float lastPointX;
    private float lastPointY;
    private int lastPickColor;
    
    private void checkAndMoveToNewPoint(float x, float y, boolean isUp) {
        if (srcBitmap == null) {
            return;
        }
        
        // Position as a fraction of the displayed image, e.g. x=150 with left=50 and width=400
        // gives 0.25, which is column 200 of an 800 px bitmap.
        float xWidthPro = (x-imgRect.left)/imgRect.width();
        float yHeightPro = (y-imgRect.top)/imgRect.height();
        int tapX = (int)(srcBitmap.getWidth()*xWidthPro);
        int tapY = (int)(srcBitmap.getHeight()*yHeightPro);
        lastPickColor = srcBitmap.getPixel(tapX, tapY);
        callListener(isUp, lastPickColor);
        lastPointX = x;
        lastPointY = y;
        moveToNewPoint((int)x, (int)y);
    }

    
    private void callListener(boolean isUp, final int pickedColor) {
        if (cPickedListener != null) {
            cPickedListener.onColorPickedListener(pickedColor, isUp);
        }
    }
    
    
    private int displayPointX = 30;
    private int displayPointY = 30;
    private int displayRadius = 22;

    private void drawCurrentColor(Canvas canvas) {
        // A color of 0 means nothing has been picked yet, or a fully transparent pixel was picked;
        // in both cases no marker is drawn.
        if (lastPickColor == 0) {
            return;
        }
        
        colorPointThumb.setBounds(colorPointRect);
        canvas.save();
        // Near the top edge the thumb and swatch are rotated 180 degrees about the touch point, so
        // they extend the other way and stay below topPadding.
        if (colorPointRect.top < topPadding) {
            canvas.rotate(180, lastPointX, lastPointY);
        }
        colorPointThumb.draw(canvas);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(lastPickColor);
        // The swatch circle sits at a fixed offset from the thumb's top-left corner, so it moves
        // and rotates with the thumb.
        canvas.drawCircle(colorPointRect.left+displayPointX, colorPointRect.top+displayPointY, displayRadius, mPaint);
        canvas.restore();
    }

    private void moveToNewPoint(int x, int y) {
        int offsetY, offsetX;
        // For example, a touch at (300, 400) with offsets of 60 and 186 px puts the thumb's corner
        // at (240, 214).
        offsetY = y - colorPointY;
        offsetX = x - colorPointX;
        colorPointRect.offsetTo(offsetX, offsetY);
    }

    /**
     * Returns false for null or empty input; otherwise needs an exact entry in
     * supportedFormatsArr.
     */
    public static boolean supportedFormat(String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return false;
        }
        for (int i=0; i<supportedFormatsArr.length; i++) {
            if (supportedFormatsArr[i].equals(suffix)) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only width is used, to center the caption pill horizontally.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    
    public void setOnColorPickedListener(ColorPickedListener listener) {
        cPickedListener = listener;
    }

    public void setPickerTopPadding(int topPadding) {
        this.topPadding = topPadding;
    }
    
    
    private String descTxt;
    private RectF roundTextRect;
    private int rightBottomPositionOffsetY = 12;
    private float drawTxtWidth;
    private int roundBackgroundColor = 0x66000000;
    private int roundStrokeColor = 0x33ffffff;
    private int strokeSize = 1;
    /**
     * The pill's corner radius is also half its height; roundTop is its top edge. Both are scaled
     * from dp in init.
     */
    private float roundRadius = 22.5f;
    private float roundTop = 109.0f;
    private int textSize = 18;
    
    private void drawDescTxt(Canvas canvas) {
        if (TextUtils.isEmpty(descTxt)) {
            return;
        }
        
        // The pill is the text width plus one radius on each side, centered on width/2, e.g. width
        // 720, text 200, radius 45 gives left 215 and right 505.
        roundTextRect.set(width/2-drawTxtWidth/2-roundRadius, roundTop, width/2+drawTxtWidth/2+roundRadius
                , roundTop+roundRadius*2);
        mPaint.setColor(roundBackgroundColor);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(roundStrokeColor);
        mPaint.setStrokeWidth(strokeSize);
        canvas.drawRoundRect(roundTextRect, roundRadius, roundRadius, mPaint);
        
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centers the text vertically: half the pill height minus half the font's height, with
        // fontMetrics.top subtracted because it is negative above the baseline.
        int baseline = (int)(roundTextRect.top+(roundTextRect.bottom-roundTextRect.top-fontMetrics.bottom+fontMetrics.top)/2.0f-fontMetrics.top);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawText(descTxt, roundTextRect.centerX(), baseline, mPaint);
    }

    public void setDescText(String desc) {
        descTxt = desc;
        if (!TextUtils.isEmpty(descTxt)) {
            // The width is measured once, at the current text size, and reused on every draw;
            // empty text keeps the old width, but drawDescTxt then returns early.
            drawTxtWidth = mPaint.measureText(descTxt);
        }
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // Only bitmap drawables are accepted, because picking reads pixels from srcBitmap;
        // anything else is dropped without reaching super.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable mDrawable = (BitmapDrawable)drawable;
            srcBitmap = mDrawable.getBitmap();
            super.setImageDrawable(drawable);
            // mAttacher is still null if this runs before init, such as from the superclass
            // constructor.
            if (mAttacher != null)
                mAttacher.update();
        }
    }

    @Override
    public void setImageResource(int resId) {
        srcBitmap = BitmapFactory.decodeResource(getResources(), resId);
        setImageBitmap(srcBitmap);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }

    public void setImagePath(String path) {
        // Decoding is bounded by the screen size; since picks use fractions of the image, a
        // smaller bitmap still maps touches to the matching pixels.
        BitmapUtils.DecodeBitmapSize size = new BitmapUtils.DecodeBitmapSize();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        size.width = dm.widthPixels;
        size.height = dm.heightPixels;
        srcBitmap = BitmapUtils.getInstance(getContext()).decodeOptionBitmap(path, size);
        setImageBitmap(srcBitmap);
        if (mAttacher != null) {
            mAttacher.update();
        }
    }
}
