/*
 * Lays its children out as a page of equal cells, filled row by row from the top left. onMeasure
 * keeps the size it is given and derives the cell size from the column and row counts. onLayout
 * recomputes that size, measures each child to exactly one cell and places it, and leaves out
 * children that do not fit. isGroupFull reports whether the children exactly fill the page.
 */
package com.ixnezo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.galmevo.airplug.R;

/*
 * 默认每个item的宽度为组的宽度的4分之一
 * 默认每个item的高度为组的高度的2分之一
 * */
public class GridPageView extends ViewGroup {
    private static final String TAG = "GridPageView";
    private static final boolean DEBUG = true;
    public static final int ITEM_AUTO_SIZE = 0;
    /**
     * Applied by showLayoutAnimation. It stays null when the default animation fails to load, and
     * showLayoutAnimation then does nothing.
     */
    private LayoutAnimationController laControler;
    private int horItem = DEF_HOR_ITEM_SIZE;
    private int verItem = DEF_ITEM_SIZE;
    private int itemWidth;
    private int itemHeight;
    private int width;
    private int height;
    private boolean isGroupFull;

    public GridPageView(Context context) {
        super(context);
        init(context, null);
    }

    public GridPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        if (null != attrs) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridPageView);
            verItem = a.getInt(R.styleable.GridPageView_verticalNum, DEF_ITEM_SIZE);
            horItem = a.getInt(R.styleable.GridPageView_horizontalNum, DEF_HOR_ITEM_SIZE);
            a.recycle();
        }
        try {
            Animation anim = AnimationUtils.loadAnimation(context,
                                                          R.anim.grid_def_item_in_anim);
            laControler = new LayoutAnimationController(anim);
            laControler.setOrder(LayoutAnimationController.ORDER_NORMAL);
            // Each child starts its animation half an animation duration after the previous one,
            // in child index order.
            laControler.setDelay(0.5f);
        } catch (Exception e) {
            /*do nothing*/
        }
        isGroupFull = false;
    }

    public void showLayoutAnimation() {
        if (null != laControler)
            this.setLayoutAnimation(laControler);
    }

    public void setGridPageAnimation(LayoutAnimationController controler) {
        this.laControler = controler;
    }

    public int getHorItem() {
        return horItem;
    }

    /**
     * Counts take effect at the next measure or layout, since this setter does not request one. A
     * count of 0 or less makes that axis use the first child's layout size.
     */
    public void setHorItem(int horItem) {
        this.horItem = horItem;
    }

    public int getVerItem() {
        return verItem;
    }

    public void setVerItem(int verItem) {
        this.verItem = verItem;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        computeItemSize();
        if (r - l <= 0 || b - t <= 0) {
            return;
        }
        int index = 0;
        int childCount = getChildCount();
        // A non-positive count with no positive child size leaves the cell size at 0, and then
        // nothing is laid out.
        if(itemWidth == ITEM_AUTO_SIZE || itemHeight == ITEM_AUTO_SIZE){
            return;
        }
        // Cells per row and column come from the measured size. With explicit counts they equal
        // those counts, e.g. 800 by 400 with 4 by 2 gives 200 by 200 cells; with a child width of
        // 150 and horItem 0, 800 / 150 gives 5 columns.
        int horChild = width / itemWidth;
        int verChild = height / itemHeight;
        if (DEBUG) Log.d(TAG, "totalChild = " + childCount);
        if (DEBUG) Log.d(TAG, "horizontal item size = " + horChild);
        if (DEBUG) Log.d(TAG, "vertical item size = " + verChild);

        int dispLeft = 0;
        int dispTop = 0;

        // True only when the child count equals the capacity exactly; fewer or more children both
        // give false.
        if (childCount == (horChild * verChild)) {
            isGroupFull = true;
        } else {
            isGroupFull = false;
        }
        for (int line = 0; line < verChild; ++line) {
            dispLeft = 0;
            for (int i = 0; i < horChild; ++i) {
                index = line * horChild + i;
                // Children beyond horChild * verChild are neither measured nor placed; with 4 by 2
                // cells, the ninth child onward is skipped.
                if (index >= childCount) {
                    return;
                }
                View child = getChildAt(index);
                /*测量并摆放childView*/
                child.measure(
                        MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));

                child.layout(dispLeft, dispTop,
                             dispLeft + itemWidth, dispTop + itemHeight);
                dispLeft += itemWidth;
            }

            dispTop += itemHeight;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are not measured here, since onLayout measures them. A width or height of 0
        // collapses the group to 0 by 0.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        if (0 != w && 0 != h) {
            width = w;
            height = h;
            computeItemSize();
            setMeasuredDimension(w, h);
        } else {
            setMeasuredDimension(0, 0);
        }
    }

    public boolean isGroupFull() {
        return isGroupFull;
    }

    private void computeItemSize() {
        ViewGroup.LayoutParams pram = null;
        if (getChildCount() > 0) {
            pram = getChildAt(0).getLayoutParams();
        }
        if (horItem <= 0) {
            itemWidth = ((pram != null) && (pram.width > 0)) ? pram.width : ITEM_AUTO_SIZE;
        } else {
            itemWidth = width / horItem;
        }
        if (verItem <= 0) {
            itemHeight = ((pram != null) && (pram.height > 0)) ? pram.height : ITEM_AUTO_SIZE;
        } else {
            itemHeight = height / verItem;
        }
    }

    private static final int DEF_HOR_ITEM_SIZE = 4;
    private static final int DEF_ITEM_SIZE = 2;
}
