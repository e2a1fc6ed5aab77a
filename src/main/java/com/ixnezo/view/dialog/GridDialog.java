/*
 * Shows a dialog pinned to the screen bottom with an optional title and a horizontal scroller of
 * cells. Each cell has a white-tinted icon, a label and a separator. The setters only store
 * values. show() rebuilds every cell through prepareShowRes before displaying, so any change takes
 * effect on the next show. A tap on a cell's icon, label or inner area passes that item's label
 * and index to the listener. Cells share the screen width when there are three or fewer. Beyond
 * three, each cell gets a fixed width and the row can scroll.
 */
package com.ixnezo.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

/**
 * 底部网格对话框
 * 只需初始化对话框，并给出要显示的按钮图标和文字，之后使用{@link #setmItemOnClickListener(ItemOnClickListener)}
 * 来接收按钮的点击事件即可
 */
public class GridDialog extends Dialog {

    /**
     * 按钮的响应事件
     */
    public interface ItemOnClickListener {
        /**
         * 响应回调
         * @param dialog 对话框
         * @param itemLabel 点击的按钮文字
         * @param itemPosition 点击的按钮索引
         */
        void onItemClick(GridDialog dialog, String itemLabel, int itemPosition);
    }

    /** 宽度缩放比例 */
    private static final float ZOOM_SCALE = 0.95f;
    /** 设置滑动中一屏最多显示item个数 */
    private static final int ONE_PAGE_SIZE = 3;

    /** 是否显示按钮分割线，默认为是 */
    private boolean mSeparatorVisible = true;
    /** 是否显示标题，默认为是 */
    private boolean mHasTitle = true;
    
    /** 按钮分割线颜色 */
    private int mSeparatorColor = 0x19FFFFFF;
    /** 文字颜色 */
    private int mItemTextColor = 0xFFFFFFFF;

    /** 按钮响应事件监听器 */
    private ItemOnClickListener mItemOnClickListener;

    /** 本对话框所有元素的承载体 */
    private View mRoot;
    /** 对话框所在窗口 */
    private Window mWindow;
    /** 标题 */
    private TextView mTvTitle;
    /** 标题下面的分割线 */
    private View mViewTopLine;
    /** 按钮区域 */
    private HorizontalScrollView mScroller;
    /** 按钮区域的父控件 */
    private LinearLayout mLlItemContainer;
    /** 要显示的按钮图标 */
    private int[] mIcons;
    /** 要显示的按钮文字，请保证文字个数与图标个数相同 */
    private String[] mItems;

    public GridDialog(Activity activity) {
        this(activity, R.style.bsvw_strip_dialog);
    }

    /**
     * 带标题是否显示的对话框构建
     */
    public GridDialog(Activity activity,boolean hasTitle) {
        this(activity, R.style.bsvw_strip_dialog);
        // Assigning this after init works because the flag is first read in prepareShowRes, when
        // show() runs.
        mHasTitle = hasTitle;
    }
    public GridDialog(Activity activity, int theme) {
        super(activity, theme);
        init(activity);
    }

    private void init(Activity activity) {
        mWindow = getWindow();
        //设置对话框显示在屏幕底部
        mWindow.setGravity(Gravity.BOTTOM);
        mRoot = activity.getLayoutInflater().inflate(R.layout.bsvw_layout_grid_dialog, null);
        mTvTitle = (TextView) mRoot.findViewById(R.id.bsvw_tv_grid_dialog_tile);
        mViewTopLine = mRoot.findViewById(R.id.bsvw_view_grid_dialog_tile_line);
        mScroller = (HorizontalScrollView) mRoot.findViewById(R.id.bsvw_hsv_grid_dialog_item_container);
        mLlItemContainer = (LinearLayout) mRoot.findViewById(R.id.bsvw_ll_grid_dialog_item_container);
        mScroller.setOverScrollMode(View.OVER_SCROLL_NEVER);
        setContentView(mRoot);
    }

    /**
     * 设置背景色
     */
    public void setBackgroundColor(int color) {
        mRoot.setBackgroundColor(color);
    }

    /**
     * 设置标题
     */
    public void setTitle(String title) {
        // A null or empty title is ignored, so whatever text the layout or an earlier call set is
        // kept.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
    }

    public void setTitleTextColor(int color) {
        mTvTitle.setTextColor(color);
    }

    /**
     * 标题下面的线是否可见
     */
    public void setTopLineVisible(boolean hasTitleLine) {
        if (hasTitleLine) {
            mViewTopLine.setVisibility(View.VISIBLE);
        } else {
            mViewTopLine.setVisibility(View.GONE);
        }
    }

    /**
     * 设置线的颜色
     */
    public void setTopLineColor(int lineColor) {
        mViewTopLine.setBackgroundColor(lineColor);
    }

    /**
     * 是否显示按钮分割线，默认为是
     * @param visible 如果为true，则显示分割线；为false则不显示分割线
     */
    public void setItemSeparatorVisible(boolean visible) {
        // This value and the separator and text colors below are only stored here; prepareShowRes
        // applies them to the cells at the next show.
        mSeparatorVisible = visible;
    }

    /**
     * 设置分割线颜色
     */
    public void setItemSeparatorColor(int color) {
        mSeparatorColor = color;
    }

    /**
     * 设置要显示的按钮图标和文字，两者必须是一一对应的，否则此设置无效
     */
    public void setItems(int[] icons, String[] items) {
        // Lengths are not checked here. A null array or a length mismatch makes prepareShowRes
        // return without building cells.
        mIcons = icons;
        mItems = items;
    }

    /**
     * 设置显示文字的颜色
     */
    public void setItemTextColor(int color) {
        mItemTextColor = color;
    }

    /**
     * 设置按钮点击事件的监听器
     */
    public void setmItemOnClickListener(ItemOnClickListener listener) {
        mItemOnClickListener = listener;
    }

    @Override
    public void show() {
        //在这里初始化要显示的按钮
        prepareShowRes();
        super.show();
    }

    private void prepareShowRes() {
        // An early return skips the title visibility update and the removeAllViews call, so cells
        // from a previous show stay as they were.
        if (mIcons == null || mItems == null || (mIcons.length != mItems.length)) {
            return;
        }

        if (mHasTitle) {
            mTvTitle.setVisibility(View.VISIBLE);
        } else {
            mTvTitle.setVisibility(View.GONE);
        }
        // 再次显示时先清掉上次添加的按钮
        mLlItemContainer.removeAllViews();
        LayoutInflater flater = getLayoutInflater();
        // This dimension is used as the per-cell margin in the width calculations below.
        final int marginSmall = getContext().getResources().getDimensionPixelSize(R.dimen.text_size_big);
        int  screenWidth = ScreenUtil.getScreenWidth(getContext());
        for (int i = 0; i < mItems.length; i++) {
            LinearLayout itemLayout = (LinearLayout) flater.inflate(R.layout.bsvw_layout_grid_dialog_item,
                    null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout relative = (RelativeLayout)itemLayout.findViewById(R.id.bsvw_rl_gride_dialog_layout);    
            ImageView img = (ImageView)itemLayout.findViewById(R.id.bsvw_iv_grid_dialog_item_icon);
            View vertical = itemLayout.findViewById(R.id.bsvw_view_grid_dialog_item_separator);
            
            
            TextView labelTv = (TextView) itemLayout.findViewById(R.id.bsvw_tv_grid_dialog_item);
            img.setImageResource(mIcons[i]);
            // Every icon is tinted white, whatever its own colors.
            img.setColorFilter(getContext().getResources().getColor(R.color.white));
            String s = mItems[i];
            // A label with "[" breaks before the first "[", so "Mode[A]" becomes "Mode" and "[A]"
            // on two lines. Otherwise, a label longer than 12 bytes is split at half its character
            // count. With UTF-8, five CJK characters are 15 bytes and split after the second
            // character.
            if (s.contains("[")) {
                s = s.substring(0, s.indexOf("[")) + "\n" + s.substring(s.indexOf("["), s.length());
            } else if (s.getBytes().length > 12) {
                s = s.substring(0, s.length() / 2) + "\n"
                        + s.substring(s.length() / 2, s.length());
            }
            labelTv.setText(s);
            labelTv.setTextColor(mItemTextColor);
            if (mSeparatorVisible) {
                vertical.setVisibility(View.VISIBLE);
            } else {
                vertical.setVisibility(View.GONE);
            }
            vertical.setBackgroundColor(mSeparatorColor);
            // 最后一个item去掉分割线
            if (i == mItems.length - 1) {
                vertical.setVisibility(View.GONE);
            }
            // The callback gets the label as given, not the displayed text with the inserted line
            // break.
            final String itemText = mItems[i];
            final int itemIndex = i;
            // The icon, the label and the inner area all fire the same callback. The dialog stays
            // open unless the listener dismisses it.
            img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(GridDialog.this, itemText, itemIndex);
                    }
                }
            });
            labelTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(GridDialog.this, itemText, itemIndex);
                    }
                }
            });
            relative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mItemOnClickListener != null) {
                        mItemOnClickListener.onItemClick(GridDialog.this, itemText, itemIndex);
                    }
                }
            });
            // With n cells the width is (W - n*m)/n + m, so the cells fill the screen. For
            // example, at W = 1080 and m = 40, three cells are (1080 - 120)/3 + 40 = 360 each.
            if (mItems.length <= ONE_PAGE_SIZE) {
            	 params.width =(screenWidth - mItems.length * (marginSmall)) / mItems.length + (marginSmall);
            } else {
            	 // This width does not depend on the count. At 1080 and 40, integer division gives
            	 // 960/9 = 106, times 0.95 truncates to 100, and doubling plus 40 gives 240. Five
            	 // cells then span 1200px and scroll.
            	 params.width =(int)((screenWidth - (marginSmall) * ONE_PAGE_SIZE) / (ONE_PAGE_SIZE*ONE_PAGE_SIZE) * 0.95f)*2 + (marginSmall);
            }
            itemLayout.setLayoutParams(params);
            
            LinearLayout.LayoutParams tvParams = (LinearLayout.LayoutParams)labelTv.getLayoutParams();  
            // This width depends on the item count and never exceeds the item width minus the
            // margin. With 1080px, a 40px margin and 5 items: min((1080 - 200) / 3, 240 - 40) = 200px.
            tvParams.width = Math.min((screenWidth - mItems.length * (marginSmall)) / ONE_PAGE_SIZE, params.width - marginSmall);
            int mar =   getContext().getResources().getDimensionPixelSize(R.dimen.margin_a);
            // The horizontal padding sits inside the label width computed above.
            labelTv.setPadding(mar, 0, mar,0);
            labelTv.setLayoutParams(tvParams);
              
           LinearLayout.LayoutParams tvParams2 = (LinearLayout.LayoutParams)relative.getLayoutParams();  
           // The inner area gets the same width as the label, which is at least one margin
           // narrower than the cell.
           tvParams2.width = Math.min((screenWidth - mItems.length * (marginSmall)) / ONE_PAGE_SIZE, params.width - marginSmall);
           relative.setLayoutParams(tvParams2);
            
            // Cells are added in item order, so a cell's place in the row matches the index passed
            // to the callback.
            mLlItemContainer.addView(itemLayout);
        }
    }
}
