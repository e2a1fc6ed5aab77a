/*
 * Builds a clickable container whose children are recreated for one of four layouts (text only,
 * image only, image left of text, image above text). Its background is a StateListDrawable holding
 * two GradientDrawables, one for the normal enabled state and one for the pressed state.
 * Constructors lay out the default text-only style and install the background. setStyle tears down
 * and rebuilds the children, while the color, shape and border setters store values that
 * setStateEffect turns into a fresh background. Text and image setters act on whichever child
 * views the current style created, so they must follow setStyle; the top/bottom style finishes its
 * positioning during the first draw.
 */
package com.ixnezo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 多功能按钮控件<br>
 * 可以选择setText 或 setImage, 针对不同的场景可以实现 只有图标，只有文字, 图标与文字另起一行的多种显示形式<br>
 * 可以实现矩形，圆角矩形，圆形的按钮形式<br>
 * 支持 按钮按钮，非按钮态背景色设置, 字体，图标颜色设置<br>
 */
public class BaseButton extends RelativeLayout {
    /**
     * Layout style codes given to setStyle and dispatched in doSetStyle; ITEM_STYLE_MAX is one
     * above the highest style code.
     */
    public static final int TEXT_ONLY = 1;
    public static final int IMG_ONLY = 2;
    public static final int IMG_LEFT_TEXT_RIGHT = 3;
    public static final int IMG_TOP_TEXT_BOTTOM = 4;
    public static final int ITEM_STYLE_DEF = TEXT_ONLY;
    public static final int ITEM_STYLE_MAX = 5;

    /**
     * Shape codes read by getBgDrawable; any other value leaves the GradientDrawable with its
     * default rectangle shape.
     */
    public static final int SHAPE_RECT = 1;
    public static final int SHAPE_RECT_CORNER = 2;
    public static final int SHAPE_OVAL = 3;
    public static final int SHAPE_DEF = SHAPE_RECT;
    public static final int SHAPE_MAX = 4;

    /**
     * Ids given to the generated children so the RelativeLayout rules ABOVE, BELOW, LEFT_OF and
     * RIGHT_OF can refer to the centre anchor view.
     */
    private static final int ID_IMAGE = 1;
    private static final int ID_TEXT = 2;
    private static final int ID_CENTER = 3;
    /**
     * Raw pixel values, not scaled by screen density: the padding on each side of the image and
     * the corner radius for SHAPE_RECT_CORNER.
     */
    private static final int IMAGE_PADDING = 5;
    private static final float CORNER_RADIUS = 10.0f;

    private int itemStyle = ITEM_STYLE_DEF;
    private int shape = SHAPE_DEF;

    private TextView textView;
    private ImageView imageView;
    private GradientDrawable bgDrawable;

    /**
     * These initializers run after the RelativeLayout constructor returns but before initViews, so
     * the first background already uses these resource colors; the border starts with the normal
     * color and width 0.
     */
    private int filtColor = getResources().getColor(R.color.main_color);
    private int highlightColor = getResources().getColor(R.color.main_color_light);
    private int colorWhite = getResources().getColor(android.R.color.white);
    private int strokColor = filtColor;
    private int strokSize = 0;

    /**
     * 只有使用图标在上，文字在下的情况下才使用此变量，用来在onDraw中设置位移
     */
    private boolean adjustPos = false;

    /**
     * Every constructor ends in initViews, so a new button starts as TEXT_ONLY with the two-state
     * background already set.
     */
    public BaseButton(Context context) {
        super(context);
        initViews(context);
    }

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public BaseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * 设置按钮文字
     * @param text 字符串
     */
    public void setText(String text) {
        // Writes to the text child of the current style; IMG_ONLY creates no text child, so
        // textView is null in that style, and setStyle replaces the child, dropping text set
        // earlier.
        textView.setText(text);
    }

    /**
     * 设置按钮文字颜色
     * @param color 颜色
     */
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    /**
     * 设置文字与按钮的边距
     * @param l 左边距
     * @param t 上边距
     * @param r 右边距
     * @param b 下边距
     */
    public void setTextPadding(int l, int t, int r, int b) {
        textView.setPadding(l, t, r, b);
    }

    /**
     * 设置按钮文字最大行数
     * @param line 行数
     */
    public void setTextMaxLine(int line) {
        // Clears the single-line mode set in initText before applying the limit; end ellipsizing
        // stays configured.
        textView.setSingleLine(false);
        textView.setMaxLines(line);
    }

    /**
     * 设置按钮图标颜色
     * @param color 颜色
     */
    public void setImgFiltColor(int color) {
        // Tints the image of the current style; a later setColor or setColors resets this tint to
        // white.
        imageView.setColorFilter(color);
    }

    /**
     * 设置按钮图标
     * @param rid 图标res id
     */
    public void setImageRid(int rid) {
        imageView.setImageResource(rid);
    }

    /**
     * 设置按钮图标
     * @param d 图标Drawable对象
     */
    public void setImageDrawable(Drawable d) {
        imageView.setImageDrawable(d);
    }

    /**
     * 设置按钮背景色和高亮时的颜色
     * @param color 背景色
     * @param highlight 高亮颜色
     */
    public void setColors(int color, int highlight) {
        // Both colors are stored before the single rebuild so the new StateListDrawable gets them
        // together; the text and image are also switched to white.
        this.filtColor = color;
        this.highlightColor = highlight;
        setFilterColorEffect();
    }

    /**
     * 设置按钮的背景色
     * @param color 背景色
     */
    public void setColor(int color) {
        this.filtColor = color;
        setFilterColorEffect();
    }

    /**
     * 设置按钮高亮时的颜色
     * @param color 高亮颜色
     */
    public void setHighlightColor(int color) {
        highlightColor = color;
        setHighlightColorEffect();
    }

    /**
     * 设置边框颜色和大小
     * @param color 边框颜色
     * @param size 边框宽度
     */
    public void setStrok(int color, int size) {
        // Only stores the border; it appears once another setter rebuilds the background through
        // setStateEffect, such as setShape, setColor, setColors or setHighlightColor.
        this.strokColor = color;
        this.strokSize = size;
    }

    /**
     * 设置字号大小
     * @param size 字号
     */
    public void setTextSize(float size) {
        textView.setTextSize(size);
    }

    /**
     * 设置按钮的形状
     * @param s 形状
     */
    public void setShape(int s) {
        // Rebuilds both state drawables with the new shape, keeping the stored colors and border.
        this.shape = s;
        setStateEffect();
    }

    /**
     * 获取文字的字号大小
     * @return 字号
     */
    public float getTextSize() {
        // Returns pixels from TextView.getTextSize, while setTextSize takes scaled sp units, so
        // the two values differ unless the scale factor is 1.
        return textView.getTextSize();
    }

    /**
     * 设置按钮显示风格
     * @param s 风格
     */
    public void setStyle(int s) {
        // Resetting adjustPos lets onDraw recompute the text offset for the new children;
        // doSetStyle discards the old children, so text, image, size and tint must be set again
        // after this call.
        this.itemStyle = s;
        adjustPos = false;
        doSetStyle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        /** 布局会在OnDraw后重新调整文字位置,因此只能在OnDraw后调整文字位置 */
        if (itemStyle == IMG_TOP_TEXT_BOTTOM && !adjustPos) {
            adjustPos = true;
            int pad = imageView.getHeight() / 2 - textView.getHeight() / 2;
            if (null != textView) {
                textView.setPadding(0, pad, 0, 0);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setAppearance() {
        if (null == bgDrawable) {
            bgDrawable = getBgDrawable();
        }
        bgDrawable.setColor(filtColor);
        if (Build.VERSION.SDK_INT > 15) {
            setBackground(bgDrawable);
        } else {
            setBackgroundDrawable(bgDrawable);
        }
    }

    /**
     * Returns a new drawable on every call, so each entry of the StateListDrawable gets its own
     * instance and color.
     */
    private GradientDrawable getBgDrawable() {
        GradientDrawable drawable = new GradientDrawable();
        switch (shape) {
            case SHAPE_RECT:
                drawable.setShape(GradientDrawable.RECTANGLE);
                break;
            case SHAPE_RECT_CORNER:
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(BaseButton.CORNER_RADIUS);
                break;
            case SHAPE_OVAL:
                drawable.setShape(GradientDrawable.OVAL);
                break;
            default:
                break;
        }
        return drawable;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setStateEffect() {
        StateListDrawable sDrawable = new StateListDrawable();
        // The normal entry needs enabled and not pressed, the pressed entry matches any pressed
        // state; StateListDrawable uses the first entry whose states all match.
        int[] enabledStates = {android.R.attr.state_enabled, -android.R.attr.state_pressed};
        int[] pressedStates = {android.R.attr.state_pressed};
        GradientDrawable bgDrawable = getBgDrawable();
        bgDrawable.setStroke(strokSize, strokColor);
        bgDrawable.setColor(filtColor);
        sDrawable.addState(enabledStates, bgDrawable);
        // A second instance is needed because the first one keeps the normal color inside the
        // list.
        bgDrawable = getBgDrawable();
        bgDrawable.setStroke(strokSize, strokColor);
        bgDrawable.setColor(highlightColor);
        sDrawable.addState(pressedStates, bgDrawable);
        // setBackground exists from API 16; older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15) {
            setBackground(sDrawable);
        } else {
            setBackgroundDrawable(sDrawable);
        }
    }

    private void initViews(Context context) {
        // Children come first, then the background, which reads only fields and not the children.
        doSetStyle();
        setStateEffect();
    }

    private void doSetStyle() {
        // Removing all children and nulling both references means an unknown style code leaves the
        // button with no children.
        cleanViews();
        switch (itemStyle) {
            case TEXT_ONLY:
                setLayoutTextOnly();
                break;
            case IMG_ONLY:
                setLayoutImgOnly();
                break;
            case IMG_LEFT_TEXT_RIGHT:
                setLayoutImgLeftTextRight();
                break;
            case IMG_TOP_TEXT_BOTTOM:
                setLayoutImgTopTextBottom();
                break;
            default:
                break;
        }
    }

    private void cleanViews() {
        removeAllViews();
        textView = null;
        imageView = null;
    }

    private void initImg() {
        imageView = new ImageView(getContext());
        imageView.setId(ID_IMAGE);
        // CENTER_INSIDE shrinks a large image to fit without enlarging a small one.
        imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        imageView.setPadding(IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING, IMAGE_PADDING);
    }

    private void initText() {
        textView = new TextView(getContext());
        textView.setId(ID_TEXT);
        textView.setSingleLine();
        textView.setEllipsize(TextUtils.TruncateAt.END);
    }

    private void setLayoutImgOnly() {
        initImg();
        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        imgParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(imageView, imgParams);
    }

    private void setLayoutTextOnly() {
        initText();
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setGravity(Gravity.CENTER);
        addView(textView, textParams);
    }

    private void setLayoutImgTopTextBottom() {
        initText();
        initImg();
        // A 1x1 px empty anchor sits at the exact centre; the image is placed above it and the
        // text below, so the pair straddles the middle before onDraw adds the text's top padding.
        View centerView = new View(getContext());
        centerView.setId(ID_CENTER);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(1, 1);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(centerView, centerParams);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.addRule(RelativeLayout.ABOVE, centerView.getId());
        imgParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(imageView, imgParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.BELOW, centerView.getId());
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(textView, textParams);
    }

    private void setLayoutImgLeftTextRight() {
        initText();
        initImg();

        // Same 1x1 centre anchor, with the image to its left and the text to its right, each
        // vertically centred.
        View centerView = new View(getContext());
        centerView.setId(ID_CENTER);
        RelativeLayout.LayoutParams centerParams = new RelativeLayout.LayoutParams(1, 1);
        centerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(centerView, centerParams);

        RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        imgParams.addRule(RelativeLayout.LEFT_OF, centerView.getId());
        imgParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(imageView, imgParams);

        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.RIGHT_OF, centerView.getId());
        textParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(textView, textParams);
    }

    /**
     * Runs on every setColor and setColors call, overriding any color set by setTextColor or
     * setImgFiltColor before the background is rebuilt.
     */
    private void setFilterColorEffect() {
        if (null != textView) {
            // 文字和图标的颜色设为白色
            textView.setTextColor(colorWhite);
        }
        if (null != imageView) {
            imageView.setColorFilter(colorWhite);
        }
        setStateEffect();
    }

    private void setHighlightColorEffect() {
        setStateEffect();
    }
}
