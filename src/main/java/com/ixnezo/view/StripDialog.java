/*
 * Builds a dialog anchored to the bottom of the screen. It lists an optional title and an array of
 * item strings, and can add a cancel row. The constructors inflate one shared layout through
 * initDialog and record half the screen height and the full screen width. The title, item and
 * colour setters only store values. show calls prepareShowRes, which switches the cancel row,
 * sizes rows through measureSize, clears the container, and then adds the title, the item
 * TextViews and their separators. Because the rows are rebuilt on each show, title, items and
 * colours set after show appear only at the next show.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.ColorInt;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * 底部列弹出框，效果类似ios中列表弹窗
 * <p>
 * 描述：<br>
 * 1.支持单列，多列
 * 2.支持在顶部增加标题
 * 3.项目点击事件监听
 * 4.取消按钮可以隐藏或者显示
 * 5.文字颜色可以设置。
 * <p>
 */
public class StripDialog extends Dialog{
    /**
     * Text size is in sp, because TextView.setTextSize(float) takes sp. Item height and margin are
     * in dp and are turned into pixels through ScreenUtil.dp2px.
     */
    private static int DEF_TEXT_SIZE = 18;
    /**
     * Every constructor replaces textColor with R.color.strip_text, so this default never reaches
     * a row.
     */
    private static int DEF_TEXT_COLOR = 0xFF027AFF;
    private static int DEF_TITLE_COLOR = 0xFFC5C5C9;
    private static int DEF_ITEM_HEIGHT = 48;
    private static int HORIZONTAL_MARGIN =8;
    /**
     * Fraction of the screen height that all rows together may fill. measureSize divides it among
     * the rows.
     */
    private static float HEIGHT_RATE = 0.50f;

    public interface ItemOnClickListener {
        // callback the item clicked, give the text and index
        public void onItemClick(StripDialog dialog, String text, int index);
    }

    // Layout
    private View parent;

    // item的数组
    private String[] items;

    // item颜色数组，每个item的颜色可以不同
    private int[] itemColors;

    // 标题栏的文字
    private String title;

    // 底部取消按钮栏
    private TextView bottomCancel;

    /**
     * Strip above the cancel button. Tapping it dismisses the dialog, and it is shown or hidden
     * together with the cancel button.
     */
    private View cancelSpace;

    // 中间item的容器
    private LinearLayout itemsContainer;

    /**
     * May be null, in which case tapping an item does nothing.
     */
    private ItemOnClickListener clickListener;

    // 每一项的高度
    private int itemHeight;

    // 控件显示的左右边空间
    private int horizontalMargin;

    // text文字的大小
    private int textSize;

    // 文字的颜色
    private int textColor = DEF_TEXT_COLOR;

    private int titleColor = DEF_TITLE_COLOR;

    /**
     * Opaque value kept for callers through setDevHandle and getDevHandle. The dialog itself never
     * reads it.
     */
    private int devHandle;

    // 弹出框的最大高度和宽度
    private int maxHeight;
    /**
     * Full screen width in pixels, taken at construction. prepareShowRes subtracts 8 dp per side
     * from it.
     */
    private int maxWidth;

    private Window window;

    /**
     * Read at show time, so changing it takes effect on the next show.
     */
    private boolean showBottomCancel = true;

    public StripDialog(Activity context, int style) {
        super(context, style);
        // The colour resource overrides DEF_TEXT_COLOR for every item that has no per-item colour.
        textColor = context.getResources().getColor(R.color.strip_text);
        initDialog(context);
    }

    public StripDialog(Activity context, boolean showBottomCancel) {
        super(context, R.style.CustomDialogStyle);
        this.showBottomCancel = showBottomCancel;
        textColor = context.getResources().getColor(R.color.strip_text);
        initDialog(context);
    }

    public StripDialog(Activity context) {
        // Delegates to the style constructor, so the cancel row stays enabled.
        this(context, R.style.CustomDialogStyle);
    }

    public void setDevHandle(int devHandle) {
        this.devHandle = devHandle;
    }

    public int getDevHandle() {
        return devHandle;
    }

    public void setStripTitle(String title) {
        this.title = title;
    }

    public void setStripTitle(String title, int titleColor) {
        this.title = title;
        this.titleColor = titleColor;
    }

    // 重新设置字符串的列表时候，最好重新创建一个Dialog
    public void setItems(String[] items) {
        // The items are read only when show rebuilds the rows.
        this.items = items;
    }

    // 每个列表项的颜色不一样
    public void setItems(String[] items, int[] itemColors) {
        this.items = items;
        this.itemColors = itemColors;
    }

    // 改变取消按钮的显示颜色
    public void setCancelButtonTextColor(@ColorInt int color) {
        // bottomCancel exists from construction onward, so this setter works at once, before or
        // after show.
        this.bottomCancel.setTextColor(color);
    }

    //列表项的点击事件
    public void setOnClickListener(ItemOnClickListener lis) {
        this.clickListener = lis;
    }

    @Override
    public void show() {
        // Rows are built before super.show so the content is already in place when the window
        // first appears.
        prepareShowRes();
        super.show();

    }

    // 尺寸的计算：未设置的值使用默认值
    private void measureSize() {
        // With nothing to show, every size stays unset. prepareShowRes returns early in this case
        // anyway.
        if (title == null && items == null) {
            return;
        }
        // The title counts as one row. An empty items array with no title gives a count of 0, and
        // each row may then use the whole maxHeight.
        int count = (title == null ? 0 : 1) + (items == null ? 0 : items.length);
        int maxItemHeight = count == 0 ? maxHeight : maxHeight / count;
        if (itemHeight == 0) itemHeight = ScreenUtil.dp2px(getContext(), DEF_ITEM_HEIGHT);
        // Clamps rows so they all fit in half the screen. Example: a 1920 px screen gives
        // maxHeight 960; a title plus 24 items gives 25 rows and a limit of 38 px; the default 48
        // dp at density 3 is 144 px, so it becomes 38. The clamped value is stored, so it carries
        // into later shows.
        itemHeight = itemHeight > maxItemHeight ? maxItemHeight: itemHeight;
        if (horizontalMargin == 0) horizontalMargin = ScreenUtil.dp2px(getContext(), HORIZONTAL_MARGIN);
        if (textSize == 0) textSize = DEF_TEXT_SIZE;
    }

    private void setCancelClickListener() {
        bottomCancel.setClickable(true);
        bottomCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StripDialog.this.dismiss();
            }
        });
    }

    /**
     * A title alone gets the fully rounded background. A title followed by items gets the
     * top-rounded shape and a 1 px separator below it.
     */
    private void prepareTitle() {
        if (title != null) {
            TextView titleTxt = new TextView(getContext());
            titleTxt.setText(title);
            titleTxt.setTextColor(titleColor);
            titleTxt.setTextSize(textSize);
            titleTxt.setGravity(Gravity.CENTER);

            if (items == null || items.length == 0) {
                titleTxt.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.rect_corner_stroke_none));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                itemsContainer.addView(titleTxt, lp);
            } else {
                titleTxt.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_top_corner));
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
                itemsContainer.addView(titleTxt, lp);
                // 分隔线
                View sep = new View(getContext());
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                sep.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.strip_dialog_seperator));
                itemsContainer.addView(sep, lp);
            }
        }
    }

    /**
     * The cancel row is switched before the empty check, so its visibility is set even when there
     * is no content. That early return also skips setContentView and the window width.
     */
    private void prepareShowRes() {
        if(showBottomCancel) {
            bottomCancel.setVisibility(View.VISIBLE);
            cancelSpace.setVisibility(View.VISIBLE);
            setCancelClickListener();
        } else {
            bottomCancel.setClickable(false);
            bottomCancel.setVisibility(View.GONE);
            cancelSpace.setVisibility(View.GONE);
        }
        if (title == null && items == null) {
            return;
        }
        measureSize();
        // Clears the rows of the previous show so that repeated shows do not stack duplicates.
        itemsContainer.removeAllViews();
        prepareTitle();
        /**
         * 设置item
         */
        for (int i = 0; items != null && i < items.length; i++) {
            TextView item = new TextView(getContext());
            item.setText(items[i]);
            if (itemColors != null) {
                // itemColors is indexed by the item index, so it must have at least as many
                // entries as items.
                item.setTextColor(itemColors[i]);
            } else {
                item.setTextColor(textColor);
            }
            item.setTextSize(textSize);
            item.setGravity(Gravity.CENTER);

            // Picks the rounded corners by position. A single item with no title is fully rounded.
            // The first item with no title gets top corners. The last item gets bottom corners,
            // which is also the case for one item below a title. All other items are square.
            if (title == null && items.length == 1) {
                item.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_corner_press_gray));
            } else if (title == null && 0 == i) {
                item.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_top_corner));
            } else if (i == items.length - 1) {
                item.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_bottom_corner));
            }else {
                item.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_rect_press_gray));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
            itemsContainer.addView(item, lp);
            // 添加分隔线
            if (i != items.length - 1) {
                View sep = new View(getContext());
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                sep.setBackgroundDrawable(getContext().getResources().getDrawable(R.color.strip_dialog_seperator));
                itemsContainer.addView(sep, lp);
            }
            final String itemLabel = items[i];
            // The title counts as row 0. With a title, the first item reports index 1; without
            // one, it reports 0.
            final int which = (title == null ? i : i + 1);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The dialog does not dismiss on an item tap. The listener has to call
                        // dismiss on the dialog it receives.
                        clickListener.onItemClick(StripDialog.this, itemLabel, which);
                    }
                }
            });
        }
        window.setContentView(parent);
        // 设置整个对话框的宽度和高度
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: a 1080 px wide screen at density 3 gives 1080 − 2 × 24 = 1032 px. The height
        // follows the content.
        lp.width = maxWidth - 2 * ScreenUtil.dp2px(getContext(), 8.0f);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
    }

    // 基本view的设定
    @SuppressWarnings("deprecation")
    private void initDialog(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        // Reads the default display's metrics, so both limits follow the screen size at the time
        // the dialog is built.
        context.getWindow().getWindowManager().getDefaultDisplay().getMetrics(dm);
        maxHeight = (int) (dm.heightPixels * HEIGHT_RATE);
        maxWidth = dm.widthPixels;
        window = getWindow();
        // Anchors the dialog window to the bottom edge of the screen.
        window.setGravity(Gravity.BOTTOM);
        // Inflated with no root. The view is attached only when prepareShowRes calls
        // setContentView.
        parent = context.getLayoutInflater().inflate(R.layout.strip_dialog, null);
        itemsContainer = (LinearLayout) parent.findViewById(R.id.items_container);
        bottomCancel = (TextView) parent.findViewById(R.id.bottom_cancel);
        cancelSpace = parent.findViewById(R.id.cancel_top_margin);

        // Tapping the strip above the cancel button closes the dialog. This listener is set once
        // here, while the cancel button's listener is set on each show.
        cancelSpace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StripDialog.this.dismiss();
            }
        });
    }
}
