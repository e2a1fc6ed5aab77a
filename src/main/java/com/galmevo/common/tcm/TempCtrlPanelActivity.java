/*
 * Builds a temperature-controller screen entirely in code, in three bands stacked to fill
 * mActivityHeight: a colored dial panel (CirclePanel), a row of status indicators, and a grid of
 * items with an optional HorizontalWheelView as its header. onCreate lets the subclass adjust the
 * scale fields, read extras and load device data, then derives every band and item size before
 * building the views. Subclasses supply the grid adapter, the wheel setup, refreshUI and the
 * commands sent to the device. After a user command, refreshing is held off through mRefreshSign
 * and a 10 s delayed runnable. A countdown handler decrements mTimerValue on each tick and writes
 * it as hh:mm:ss into panel slot 3; clickTime, setTimerValue and addTimerValue all edit that same
 * value, and the isAnimAddTime flag coordinates them with the add-time animation.
 */
package com.galmevo.common.tcm;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.ShortcutPower;
import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BatteryView;
import com.ixnezo.view.GuideArrowView;
import com.ixnezo.view.HeaderGridView;
import com.ixnezo.view.HorizontalWheelView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;

/**
 * <p>温控器通用面板的基类</p>
 * <p>把图标样式布局等抽象后的样式界面.</p>
 * 
 */
public abstract class TempCtrlPanelActivity extends BaseActivity {

    /**
     * [Input] int: 显示界面高度
     *
     */
    public final static String SF_INTENT_KEY_ACTIVITY_HEIGHT = "TempCtrlPanelActivity.height";
    /**
     * 点击发送命令后，延时恢复刷新的时间
     */
    private final static int SF_REFRESH_EFECT_TIME = 10000;
    /**
     * 数值调节大于该限制则发送一条数值更新
     */
    private final static int SF_EFFECT_CHANGE_TIMES = 1;
    /**
     * 最后点击的数值调节，设定一个延迟发送的时间
     */
    private final static int SF_CONT_EFFECT_TIME = 600;
    /**
     * 充电状态
     */
    public final static int SF_POWER_CHARGING_STATUS = -1;
    /**
     * 点击定时界面定时图标
     */
    private final int ADD_TIMER_ANIM_DURATION = 1000;
    /**
     * 5400s(1.5小时)，中心点时间
     */
    private final int SHORT_TIME_DICOMP_CENTER = 5400;
    /**
     * 25200s(7个小时)，顶点时间
     */
    private final int SHORT_TIME_DICOMP_TOP = 25200;
    /**
     * 添加的时差：少于1.5小时为1800s，1.5小时与七个小时之间为3600s
     */
    private final int SHORT_TIME_INTERVAL_LIT = 1800;
    private final int SHORT_TIME_INTERVAL_LARG = 3600;
    /**
     * 28800s(时间不少于28740s时不再添加)，结束时间
     */
    private final int SHORT_TIME_DICOMP_END = 28800;
    /**
     * caculateAddTime returns 0 once the remaining time reaches this value, so nothing is added
     * within the last 60 s (28800 - 28740) below the 8-hour cap.
     */
    private final int SHORT_TIME_DICOMP_CALCULATE_END = 28740;
    /**
     * Handed to every BatteryView built by PowerMode as its low-power threshold.
     */
    private final int BATTERY_LOWER_POWER_VAL = 15;

    /**
     * The first three fractions are multiplied by mActivityHeight in initContentsSize; the grid
     * band takes whatever height is left. Subclasses change them in redefineUIParam, which runs
     * before any size is computed. With a height of 2000 the bands are 1030 (panel), 133 (mode
     * row), 293 (wheel) and 544 (grid).
     */
    protected float mPanelHeightScale = 0.5150f;
    protected float mDispModeContentHeightScale = 0.0667f;
    protected float mWheelViewHeightScale = 0.1467f;
    protected float mGridViewContentHeightScale = 0.2698f;
    /**
     * These are fractions of mPanelHeight. The bottom padding is the remainder, so for a panel of
     * 1030 the circle is 929, the top padding 38 and the bottom padding 63.
     */
    protected float mPanelCircleHeightScale = 0.9025f;
    protected float mPanelPaddingTopScale = 0.0371f;
    protected float mPanelPaddingBottomScale = 0.0704f;

    protected final int BATTERY_LEVEL_LOW = 0;
    protected final int BATTERY_LEVEL_1 = 1;
    protected final int BATTERY_LEVEL_2 = 2;
    protected final int BATTERY_LEVEL_3 = 3;
    protected final int BATTERY_LEVEL_4 = 4;

    /**
     * Column count of the grid and the divisor of the screen width for each cell. mGridDefDispRow
     * is the number of rows that fit in the grid band, and the band height is divided by it to get
     * each cell's height.
     */
    protected int F_GRID_CUM_NUM = 3;
    protected int mGridDefDispRow = 2;
    protected float mGridBigImgScale = 1.2f;

    /**
     * Fractions of mDispModeContentHeight, applied in initModeContentSize.
     */
    protected float mModeImgSizeScale = 0.572f;
    protected float mModePowerImgWidthScale = 0.643f;
    protected float mModePowerImgHeightScale = 0.283f;
    protected float mModePowerTxtSizeScale = 0.206f;
    protected float mModePowerTxtPaddingTopScale = 0.080f;

    /**
     * Fractions of one grid cell's height; the text item's width uses the cell width instead.
     */
    protected float mGridModeSizeScale = 0.7140f;
    protected float mGridImgSizeScale = 0.429f;
    protected float mGridTxtItemSizeScale = 0.600f;

    protected int mPanelCircleHeight;

    /**
     * 不可用状态下的透明度
     */
    private float mUnableStatusAlpha = 0.3f;

    /**
     * Activity可以显示的高度
     */
    protected int mActivityHeight;

    /**
     * 中心的大表盘背景
     */
    protected CirclePanel mPanel;
    /**
     * 模式显示区域的高度
     */
    private int mDispModeContentHeight;
    protected GuideArrowView mArrowView;
    /**
     * Stays null when isNeedShowWheel() is false, which is why onResume and onDestroy check it
     * before use.
     */
    protected HorizontalWheelView mWheelView;
    private int mWheelViewHeight;
    /**
     * 子选项的内容
     */
    protected HeaderGridView mGridView;
    private int mGridViewContentHeight;
    protected ImageView imgMoreInfo;

    private int mPanelHeight;
    protected int mPanelPaddingTop;
    protected int mPanelPaddingBottom;

    private int mModeImgSize;
    private int mModePowerTxtSize;
    private int mModePowerTxtPaddingTop;
    private int mModePowerImgWidth;
    private int mModePowerImgHeight;

    protected int mGridModeSize;
    protected int mGridImgSize;
    protected int mGridTxtItemWidth;
    protected int mGridTxtItemHeight;
    protected int mGridTxtSize;

    /**
     * 刷新UI的控制变量
     */
    private boolean mRefreshSign;
    /**
     * 延时执行刷新等任务的Handler
     */
    private Handler mEffectRefreshHandler = new Handler();
    /**
     * 记录当前点击数值调节的总数
     */
    private int mWheelChangeCounter;
    /**
     * 记录当前点击调节的数值
     */
    private int mWheelChangeValue;
    /**
     * 调节温度的线程
     */
    private Runnable mEffectWheelRunner = new Runnable() {
        // Sends the stored wheel value only when more than SF_EFFECT_CHANGE_TIMES changes were
        // counted (two or more), then always clears the counter.
        @Override
        public void run() {
            if (mWheelChangeCounter > SF_EFFECT_CHANGE_TIMES) {
                sendWheelChangeValue(mWheelChangeValue);
            }
            mWheelChangeCounter = 0;
        }
    };
    /**
     * 刷新设备状态的线程
     */
    private Runnable mRefreshUiRunner = new Runnable() {
        @Override
        public void run() {
            // Ends the refresh hold set by userClickSendCmdEvent, then calls the inherited
            // CallbackHandler with code 4.
            mRefreshSign = true;
            CallbackHandler(4, 0, 0);
        }
    };
    /**
     * 更新定时界面的倒计时，每秒更新一次
     */
    private Handler mTimerCountdownHandler = new Handler(new Handler.Callback() {
        // Runs once for each message from mCountDownTimer. The value stops decrementing at -1.
        // While an add-time animation runs, the animator draws the intermediate values, so the
        // text is not written here. Example: at 1 the text becomes 00:00:00; the next tick stores
        // -1 and leaves that text unchanged.
        @Override
        public boolean handleMessage(Message msg) {
            if (mTimerValue >= 0) {
                mTimerValue--;
            }
            if (!isAnimAddTime) {
                if (mTimerValue >= 0) {
                    updateTimerText(mTimerValue);
                }
            }
            return true;
        }
    });
    /**
     * Starts lazily through startSecondTimer in setTimerValue or addTimerValue, and is stopped in
     * onDestroy.
     */
    private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(mTimerCountdownHandler);
    /**
     * Pads each of hours, minutes and seconds to at least two digits.
     */
    private DecimalFormat df = new DecimalFormat("00");
    /**
     * 恢复中心文本显示的线程
     */
    private Runnable mRestoreStateRunner = new Runnable() {
        @Override
        public void run() {
            restoreCenterText();
        }
    };

    /**
     * 模式的参数放在一个列表里面，便于代码调理
     */
    protected DispPanelMode[] mDispPanelModes;

    /**
     * 是否正在执行添加定时操作.
     */
    private boolean isAnimAddTime;
    /**
     * Copied from the inherited main_color in onCreate and painted behind both the panel row and
     * the mode row.
     */
    protected int mDispPanelBackgroudColor;
    /**
     * 当前定时剩余的秒数.
     */
    private int mTimerValue;

    /**
     * Called before super.onCreate, so any overridden scale fields are already set when
     * initContentsSize reads them.
     */
    protected abstract void redefineUIParam(); // 重新定义UI布局中的 上下百分比 及 网格界面的比例数值
    /**
     * onCreate calls this first; if it returns false, initOrRefreshDevData is skipped and the
     * activity finishes.
     */
    protected abstract boolean getExtraData(); // 获取bundle中的Extra数据
    protected abstract boolean initOrRefreshDevData(); // 初始化/刷新设备数据
    protected abstract BaseAdapter buildGridAdapter(); // 网格展示界面,提供adapter
    protected abstract void refreshUI();
    /**
     * clickTime treats a non-zero return as a failed send and rolls the ShortcutPower back to its
     * earlier fields.
     */
    protected abstract int sendShortCutPowerCommd(boolean enable,boolean onoff,int remainSeconds);
    /**
     * Read in both initContentsSize and addWheelLayout, so it should answer the same way both
     * times for the heights to match the views.
     */
    protected abstract boolean isNeedShowWheel();
    protected abstract boolean sendWheelChangeValue(int changeValue);
    /**
     * Called on a freshly created wheel before its layout params are set and before it is added as
     * the grid header.
     */
    protected abstract void initWheelParam(HorizontalWheelView wheelView);

    /**
     * 当前是否允许刷新，子类可重载以决定是否刷新
     * @return true允许刷新， false不刷新
     */
    protected boolean canRefreshUI() {
        return true;
    }

    /**
     * 布局创建完成后调用，子类可重载
     */
    protected void onViewCreated() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        redefineUIParam(); // 重新设置UI,父类不用于子类
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, so main_color holds the value the base activity set up.
        mDispPanelBackgroudColor = main_color;

        boolean ret = true;
        // Both steps must succeed, or the activity finishes without ever calling setContentView.
        mRefreshSign = (getExtraData() && initOrRefreshDevData());
        if (mRefreshSign) {
            // Must run before buildActivityLayout, because every view size and every mode/grid
            // item size comes from the fields set here.
            initContentsSize();
            
            setContentView(buildActivityLayout());
            
            // Runs after setContentView, so overrides can already use mPanel, mGridView and
            // mWheelView.
            onViewCreated();
        }else{
            ret = false;
        }
        
        if (!ret) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A netState of -1 shows the network-error toast and closes the screen before any refresh.
        // Otherwise refreshing is re-enabled and the wheel sound setting is re-read from
        // ConfigUtils.
        if (SystemInfo.getInstance().netState == -1) {
            AlertToast.showAlert(TempCtrlPanelActivity.this, getString(R.string.sys_net_err));
            finish();
        } else {
            mRefreshSign = true;
            if (null != mWheelView) {
                mWheelView.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
            }
            safeRefreshUI();
        }
    }

    /**
     * refreshUI runs only when initOrRefreshDevData reports success. This is used both on resume
     * and once the panel is first posted.
     */
    private void safeRefreshUI() {
        if (initOrRefreshDevData()) {
            refreshUI();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Also removes every pending wheel, refresh and center-text runnable on
        // mEffectRefreshHandler, so none of them fires after destruction.
        mCountDownTimer.stop();
        mEffectRefreshHandler.removeCallbacksAndMessages(null);
        if (null != mWheelView) {
            mWheelView.releaseSoundUtils();
        }
    }

    /**
     * 初始化各个控间的高度.
     */
    private void initContentsSize() {
        // 不显示滚轮时，按比例放大滚轮区域的高度
        float wheelHeightScale = !isNeedShowWheel() ? 1.0f - mWheelViewHeightScale : 1.0f;
        // With the wheel hidden, the wheel fraction is divided by 0.8533. For a height of 2000 the
        // wheel height becomes 343 instead of 293 and the grid 494 instead of 544, while the grid
        // layout still receives grid plus wheel (837) in both cases.
        mPanelHeight = Math.round(mPanelHeightScale * mActivityHeight);
        mDispModeContentHeight = Math.round(mDispModeContentHeightScale * mActivityHeight);
        mWheelViewHeight = (int) (mActivityHeight * (mWheelViewHeightScale / wheelHeightScale));
        // The grid is computed as the remainder, so the four heights always add up exactly to
        // mActivityHeight despite rounding.
        mGridViewContentHeight = mActivityHeight - mPanelHeight - mDispModeContentHeight
                - mWheelViewHeight;

        mPanelCircleHeight = (int) (mPanelCircleHeightScale * mPanelHeight);
        mPanelPaddingTop = Math.round(mPanelPaddingTopScale * mPanelHeight);
        mPanelPaddingBottom = mPanelHeight - mPanelCircleHeight - mPanelPaddingTop;

        initModeContentSize();
        initGridContentSize();
    }

    /**
     * For a mode row of 133: image 76, power image 85x37, text size 27, text top padding 10, each
     * truncated by the int cast.
     */
    private void initModeContentSize() {
        mModeImgSize = (int) (mDispModeContentHeight * mModeImgSizeScale);
        mModePowerImgWidth = (int) (mDispModeContentHeight * mModePowerImgWidthScale);
        mModePowerImgHeight = (int) (mDispModeContentHeight * mModePowerImgHeightScale);
        mModePowerTxtSize = (int) (mDispModeContentHeight * mModePowerTxtSizeScale);
        mModePowerTxtPaddingTop = (int) (mDispModeContentHeight * mModePowerTxtPaddingTopScale);
    }

    /**
     * 根据当前界面高度初始化状态列表部分参数.
     */
    private void initGridContentSize() {
        // For a 1080-wide screen and a 544 grid: cells are 360x272, text items 216x163 with text
        // size 54, image items 116 and mode items 194.
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int itemWidth = screenWidth / F_GRID_CUM_NUM;
        int itemHeight = mGridViewContentHeight / mGridDefDispRow;
        mGridTxtItemWidth = (int) (itemWidth * mGridTxtItemSizeScale);
        mGridTxtItemHeight = (int) (itemHeight * mGridTxtItemSizeScale);
        mGridTxtSize = mGridTxtItemHeight / 3;
        mGridImgSize = (int) (itemHeight * mGridImgSizeScale);
        mGridModeSize = (int) (itemHeight * mGridModeSizeScale);
    }

    /**
     * 得到当前布局，代码动态布局
     * @return
     */
    private View buildActivityLayout(){
        LinearLayout llayout = new LinearLayout(this);
        llayout.setBackgroundColor(Color.WHITE);
        llayout.setOrientation(LinearLayout.VERTICAL);
        // 第一行布局
        RelativeLayout panelLayout = new RelativeLayout(this);
        panelLayout.setBackgroundColor(mDispPanelBackgroudColor);
        panelLayout.setPadding(0, mPanelPaddingTop, 0, mPanelPaddingBottom);
        mPanel = new CirclePanel(this);
        // The post is queued until the panel is attached, so the first refreshUI writes into a
        // panel that is already part of the window.
        mPanel.post(new Runnable() {
            @Override
            public void run() {
                safeRefreshUI();
            }
        });
        // The circle gets mPanelCircleHeight; the row's top and bottom padding fill the rest of
        // mPanelHeight.
        panelLayout.addView(mPanel, ViewGroup.LayoutParams.MATCH_PARENT, mPanelCircleHeight);
        // 第二行布局
        LinearLayout.LayoutParams modeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mDispModeContentHeight);
        LinearLayout modeLayout = new LinearLayout(this);
        modeLayout.setLayoutParams(modeParams);
        modeLayout.setBackgroundColor(mDispPanelBackgroudColor);
        addModeLayoutChild(modeLayout);
        // 第三行的布局
        RelativeLayout gridLayout = new RelativeLayout(this);
        addGridLayout(gridLayout);
        // Added after the grid, so the RelativeLayout draws the arrow above it.
        addArrowView(gridLayout);
        // 三个布局添加到主布局
        llayout.addView(panelLayout, ViewGroup.LayoutParams.MATCH_PARENT, mPanelHeight);
        llayout.addView(modeLayout);
        // The grid layout holds the wheel header too, so its height is grid plus wheel height.
        llayout.addView(gridLayout, ViewGroup.LayoutParams.MATCH_PARENT, mGridViewContentHeight + mWheelViewHeight);
        return llayout;
    }

    private void addArrowView(RelativeLayout gridLayout) {
        // A 9 dp square pinned to the bottom center of the grid area. It starts invisible until
        // onScroll decides.
        int mArrowSize = ScreenUtil.dp2px(this, 9);
        mArrowView =new GuideArrowView(this);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(mArrowSize, mArrowSize);
        lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lps.addRule(RelativeLayout.CENTER_HORIZONTAL);
        gridLayout.addView(mArrowView,lps);
        mArrowView.setVisibility(View.INVISIBLE);
        mArrowView.setColorFilter(main_color);
        mArrowView.setBackgroundResource(R.drawable.ic_wukong_arrow_down);
    }

    /**
     * 顶部模式界面
     * @param modeLayout
     */
    private void addModeLayoutChild(LinearLayout modeLayout) {
        // getModeChild caches its array, so these views are built once. Null slots are skipped,
        // and each mode gets weight 1 with zero width, so they split the row equally.
        DispPanelMode[] models = getModeChild();
        for (int i = 0; i < models.length; i++) {
            if (models[i] != null) {
                modeLayout.addView(models[i].getView(this));
            }
        }
    }

    /**
     * 底部item列表显示
     * @param gridLayout
     */
    private void addGridLayout(RelativeLayout gridLayout) {
        imgMoreInfo = new ImageView(this);
        mGridView = new HeaderGridView(TempCtrlPanelActivity.this);
        // The wheel becomes a grid header before the adapter is attached.
        addWheelLayout(mGridView);
        mGridView.setSelector(new ColorDrawable(Color.WHITE));
        mGridView.setNumColumns(F_GRID_CUM_NUM); // 固定三列..
        mGridView.setAdapter(buildGridAdapter());
        mGridView.setVerticalScrollBarEnabled(false);
        gridLayout.addView(mGridView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if(mArrowView ==null)
                {
                    return;
                }

                // The arrow hides only when the last items are in view. For example, with 8 items
                // and 6 visible it hides only at a first visible index of 2.
                if (firstVisibleItem == totalItemCount - visibleItemCount) {
                    mArrowView.setVisibility(View.INVISIBLE);
                }else{
                    mArrowView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void addWheelLayout(HeaderGridView gridView) {
        if (!isNeedShowWheel()) {
            return;
        }
        mWheelView = new HorizontalWheelView(TempCtrlPanelActivity.this);
        mWheelView.setDefaultSoundEnable(ConfigUtils.getSoundEnable());
        initWheelParam(mWheelView);
        mWheelView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, mWheelViewHeight));
        gridView.addHeaderView(mWheelView);
    }

    /**
     * 顶部indicat模式的样式
     */
    public interface DispPanelMode {
    	/**
    	 * addModeLayoutChild calls getView once per mode to place it in the mode row; the setters
    	 * then update that view.
    	 */
    	View getView(Context con);
        public void setImageResource(int resId);
        public void setImageLevel(int level);
        public void setPanelModeEnable(boolean enable);
    }

    /**
     * Inner rather than static, because it reads the outer mModeImgSize and mUnableStatusAlpha.
     * That works only after initContentsSize has run.
     */
    public class ImageViewMode implements DispPanelMode {
        protected ViewGroup parent;
        protected ImageView img;

        public ImageViewMode(Context con) {
            img = new ImageView(con);
            img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        @SuppressLint("NewApi")
        @Override
        public void setPanelModeEnable(boolean enable) {
            // Has no effect below API 11, or before getView has created the parent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                if (parent != null) {
                    parent.setAlpha(enable ? 1f : mUnableStatusAlpha);
                }
            }
        }

        /**
         * Meant to be called once. A second call would add the same img to the parent again, which
         * Android rejects for a view that already has a parent.
         */
        public View getView(Context con) {
            ViewGroup parent = getPanelModeParent(con);
            parent.addView(img, mModeImgSize, mModeImgSize);
            return parent;
        }

        protected ViewGroup getPanelModeParent(Context con) {
            // The container is created once. Width 0 with weight 1 makes each mode take an equal
            // share of the mode row.
            if (parent == null) {
                LinearLayout ll = new LinearLayout(con);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
                param.gravity = Gravity.CENTER;
                param.weight = 1;
                ll.setLayoutParams(param);
                parent = ll;
            }
            return parent;
        }

        public void setImageResource(int res) {
            img.setImageResource(res);
        }

        public void setImageLevel(int level) {
            img.setImageLevel(level);
        }
    }

    /**
     * 图片文字样式
     *
     */
    public class TextImageMode extends ImageViewMode {

        protected TextView textView;

        public TextImageMode(Context con) {
            super(con);
            textView = new TextView(con);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            // The text size and padding are read when the object is constructed, so it must be
            // built after initModeContentSize.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModePowerTxtSize);
            textView.setPadding(0, mModePowerTxtPaddingTop, 0, 0);
        }

        @Override
        public View getView(Context con) {
            ViewGroup parent = getPanelModeParent(con);
            // Uses the power-image width and height rather than the square mModeImgSize.
            parent.addView(img, mModePowerImgWidth, mModePowerImgHeight);
            parent.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return parent;
        }

        public void setText(String text) {
            textView.setText(text);
        }
    }

    /**
     * 充电或这电池显示样式
     *
     */
    public class PowerMode implements DispPanelMode {
        protected ViewGroup parent;
        protected BatteryView batteryView;
        protected TextView textView;

        public PowerMode(Context con) {
            // Like TextImageMode, it reads mModePowerTxtSize and the padding at construction.
            batteryView = new BatteryView(con);
            batteryView.setLowPowerValue(BATTERY_LOWER_POWER_VAL);
            textView = new TextView(con);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(Color.WHITE);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mModePowerTxtSize);
            textView.setPadding(0, mModePowerTxtPaddingTop, 0, 0);
        }

        public View getView(Context con) {
            ViewGroup parent = getPanelModeParent(con);
            parent.addView(batteryView, mModePowerImgWidth, mModePowerImgHeight);
            parent.addView(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            return parent;
        }

        @Override
        public void setImageResource(int res) {
            // not need implements
        }

        @Override
        public void setImageLevel(int level) {
            // SF_POWER_CHARGING_STATUS (-1) keeps the last power level and switches charging on;
            // any other level sets the power and switches charging off.
            if (level != SF_POWER_CHARGING_STATUS) {
                batteryView.setPower(level);
            }
            batteryView.setChargeState(level == SF_POWER_CHARGING_STATUS);
        }

        public void setText(String text) {
            textView.setText(text);
        }

        @Override
        public void setPanelModeEnable(boolean enable) {
        	
        }

        protected ViewGroup getPanelModeParent(Context con) {
            if (parent == null) {
                LinearLayout ll = new LinearLayout(con);
                ll.setOrientation(LinearLayout.VERTICAL);
                ll.setGravity(Gravity.CENTER_HORIZONTAL);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
                param.gravity = Gravity.CENTER;
                param.weight = 1;
                ll.setLayoutParams(param);
                parent = ll;
            }
            return parent;
        }
    }

    /**
     * 重新设置顶部的显示位置
     *
     * @param txt 内容
     * @param pos 顶部所在划分区域
     */
    protected void setDispContentTxt(@NonNull String txt, int pos) {
        // Slot 3 is the one this class uses for the timer text and icon.
        mPanel.setContentText(txt, pos);
    }

    /**
     * 重新设置顶部的显示位置
     *
     * @param icId 图标ID
     * @param pos 顶部所在划分区域
     */
    protected void setDispContentIconRes(int icId, int pos) {
        mPanel.setContentIconRes(icId, pos);
    }

    /**
     * 设置文本的显示或隐藏
     *
     * @param vis
     * @param pos 顶部所在划分区域
     */
    protected void setDispContentVisible(boolean vis, int pos) {
        mPanel.setContentVisibility(vis, pos);
    }

    /**
     * 设置顶部中间定时按钮是否能够点击（可点击）
     * @param enable
     */
    protected void setDispContentStatusEnable(boolean enable, int pos) {
        mPanel.setContentStatusEnable(enable, pos);
        // For the timer slot (3), the enabled state also controls its visibility.
        if (pos == 3) {
            mPanel.setContentVisibility(enable, 3);
        }
    }

    /**
     * 设置主面板内是否显示动画的文本
     *
     * @param isOnlyShowCenter
     */
    protected void setDispCenterTxtOnly(boolean isOnlyShowCenter) {
        mPanel.setShowCenterTxtOnly(isOnlyShowCenter);
    }

    /**
     * 设置只显示一个文本的动画
     */
    protected void setDispOnlyOneTopLayout(boolean needOnlyShow) {
        if (needOnlyShow) {
            mPanel.setOnlyOneTopLayout();
        } else {
            mPanel.setRestoreTopLayout();
        }
    }

    /**
     * 看是否有动画显示
     * @param vis
     */
    protected void setAnimShown(boolean vis) {
        mPanel.setShowAnim(vis);
    }

    /**
     * 设置显示的颜色
     * @param color
     */
    protected void setAnimColor(int color) {
        mPanel.setAnimColor(color);
    }

    /**
     * 设置渐变显示
     * @param colors
     */
    protected void setPanelAnimColors(int[][] colors) {
        mPanel.setCourlorColors(colors);
    }

    /**
     * 开始渐变动画
     * @param type
     */
    protected void startPanelTransAnim(int type) {
        mPanel.startTransAnim(type);
    }
    protected void startPanelTransAnim(int type, int startPos) {
        mPanel.startTransAnim(type, startPos);
    }

    /**
     * 开始旋转动画
     *
     */
    protected void startPanelRotateAnim(boolean isStartAnim) {
        if (isStartAnim) {
            mPanel.startRotateAnim();
        } else {
            mPanel.stopRotateAnim();
        }
    }

    protected void setGridViewScrollEnable(boolean vis) {
        mGridView.setScrollEnable(vis);
    }

    /**
     * 取得加时
     *
     * @param reverse
     * @param sp
     * @return
     */
    protected int caculateAddTime(boolean reverse, @NonNull ShortcutPower sp) {
        // Returns 1800 when the timer is off or sp.onoff equals reverse (clickTime passes !onoff).
        // Otherwise the result depends on the remaining seconds r: r ≥ 28740 gives 0; 25200 < r <
        // 28740 gives 28800 - r (r=26000 gives 2800, topping up to 8 h); 5400 ≤ r ≤ 25200 gives
        // 3600; below 5400 gives 1800.
        int remainTime = sp.getRemainTime();
        int curTime = 0;
        if (!sp.enable || sp.onoff == reverse) {
            return SHORT_TIME_INTERVAL_LIT; // 这种计算可以通用
        }
        if (remainTime >= SHORT_TIME_DICOMP_CALCULATE_END) {
            curTime = 0;
        } else if (remainTime > SHORT_TIME_DICOMP_TOP) {
            curTime = SHORT_TIME_DICOMP_END - remainTime;
        } else if (remainTime >= SHORT_TIME_DICOMP_CENTER) {
            curTime = SHORT_TIME_INTERVAL_LARG;
        } else {
            curTime = SHORT_TIME_INTERVAL_LIT;
        }
        return curTime;
    }

    /**
     * 清除定时
     *
     * @param sp
     */
    protected void clearCutDownTime(ShortcutPower sp) {
        if(sp == null) {
            return;
        }
        // The time is reset to the current epoch seconds. The slot is disabled and the displayed
        // value reset; setTimerValue stores 0 as 1. The command's return code is not checked.
        sp.enable = false;
        sp.time = (int) (System.currentTimeMillis() / 1000L); // 重置为当前系统时间
        setDispContentStatusEnable(false, 3);
        setTimerValue(0);
        sendShortCutPowerCommd(false, false, 0); // sendCmd
    }

    /**
     * 点击定时，添加根据开关重设时间
     *
     * @param onoff
     * @param sp
     */
    protected void clickTime(boolean onoff, ShortcutPower sp) {
        // Ignored while an add-time animation is running. The target time is the current countdown
        // plus the step, and it is written into sp before sending. Example: a countdown at 3600
        // with a step of 1800 sends 5400, then animates the display from 3600 up to 5400.
        if (isAnimAddTime) {
            return;
        }
        int addTime = caculateAddTime(!onoff, sp);
        int cutDownTime = getCurrentCutDownTime(addTime);
        boolean enable = addTime != 0;
        boolean backupOnoff = sp.onoff;
        // These snapshots let a failed send restore sp exactly through reset.
        int oldTime = sp.time;
        int oldSecond = sp.remain_time;
        boolean oldEnable = sp.enable;
        sp.setRemainTime(cutDownTime);
        sp.enable = enable;
        sp.onoff = onoff;
        if (sendShortCutPowerCommd(sp.enable, sp.onoff, sp.getRemainTime()) != 0) { // send fail
            sp.reset(oldEnable, backupOnoff, oldTime, oldSecond);
        } else { // send ok
            // 在加时界面点击，要注意直接切换的情况，即点了一次开关未发命令，马上有点击另外一个开关，此时要先归零
            if (enable) {
                // A change of direction zeroes the display before the animated add, so time
                // counted for the other direction is not carried over.
                if (backupOnoff == !onoff) { // 开机状态要加了关机的时间，因此这里要先归零
                    setTimerValue(0);
                }
                addTimerValue(true, addTime); // 添加时间
            } else {
                setTimerValue(0); // 清零
            }
            setDispContentStatusEnable(enable, 3);
            setTimerOnOffIc(onoff); // update ic
            // Starts the 10 s refresh hold, so a device refresh does not overwrite the new timer
            // before the device reports it.
            userClickSendCmdEvent(); // 添加定时只能点击发送
        }
    }

    /**
     * 根据开关刷新定时时间界面
     *
     * @param onoff
     * @param sp
     */
    protected void refreshShortCutTimer(boolean onoff, ShortcutPower sp) {
        // A null sp, or an sp whose onoff equals the one passed in, shows 00:00:00 and disables
        // slot 3. Otherwise the remaining time is shown, with 0 when disabled or negative
        // (setTimerValue then stores it as 1).
        if (sp == null || sp.onoff == onoff) {
            updateTimerText(0);
            setDispContentStatusEnable(false, 3);
        } else {
            int curTime = sp.getRemainTime();
            if (!sp.enable) {
                curTime = 0;
            }
            setTimerValue(curTime < 0 ? 0 : curTime); // 若计时为负，则默认置为零，因为app界面显示不太合理
            setTimerOnOffIc(sp.onoff);
            setDispContentStatusEnable(sp.enable, 3);
        }
    }

    /**
     * 拿到电量的描述
     *
     * @param level
     * @return
     */
    protected String getBatteryDesp(int level) {
        // Out-of-range levels, including the charging value -1, are shown as "100%".
        if (level < 0 || level > 100) {
            level = 100;
        }
        return level + "%";
    }

    /**
     * 拿到电量值，超出范围时为100
     *
     * @param level
     * @return
     */
    protected int getBatteryLevel(int level) {
        if (level < 0 || level > 100) {
            return 100;
        }
        return level;
    }

    /**
     * 生成模式对应的视图
     *
     * @return
     */
    protected DispPanelMode[] getModeChild() {
        // Caches one fixed set of four: index 0 is the power/battery mode, and 1 to 3 are image
        // modes with their icons. Later calls return the same instances whose views are already in
        // the layout.
        if (mDispPanelModes != null) {
            return mDispPanelModes;
        }
        mDispPanelModes = new DispPanelMode[4];
        DispPanelMode dpc = mDispPanelModes[0] = buildPowerMode();
        dpc.setImageResource(R.drawable.tcm_mode_power_ic);
        dpc = mDispPanelModes[1] = buildImageViewMode();
        dpc.setImageResource(R.drawable.tcm_mode_childlock_ic);
        dpc = mDispPanelModes[2] = buildImageViewMode();
        dpc.setImageResource(R.drawable.tcm_mode_fan_ic);
        dpc = mDispPanelModes[3] = buildImageViewMode();
        dpc.setImageResource(R.drawable.tcm_mode_speed_ic);
        return mDispPanelModes;
    }

    /**
     * 创建图片模式
     * @return
     */
    protected ImageViewMode buildImageViewMode() {
        // Overridable factory; getModeChild builds its image slots through it.
        return new ImageViewMode(this);
    }

    /**
     * 创建文本图片模式
     * @return
     */
    protected TextImageMode buildTextImageMode() {
        return new TextImageMode(this);
    }

    /**
     * 顶部标示，包含温度，定时，充电
     * @return
     */
    protected PowerMode buildPowerMode() {
        return new PowerMode(this);
    }

    /**
     * 底部网格的item生成
     *
     * @param press
     * @param color
     * @param border
     * @param left
     * @param up
     * @param right
     * @param down
     * @return
     */
    protected ViewGroup buildGridItemContentView(int press, int color, int border,
            boolean left, boolean up, boolean right, boolean down) {
        // The cell height equals one row of the grid band (272 for a 544 band). The
        // DottedLineDrawable then attaches itself to rlItem with the press color and the chosen
        // edge borders, with dotted lines off.
        RelativeLayout rlItem = new RelativeLayout(this);
        rlItem.setGravity(Gravity.CENTER);
        rlItem.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                mGridViewContentHeight / mGridDefDispRow));

        DottedLineDrawable ldSelector = new DottedLineDrawable(this);
        ldSelector.setDottedLineEnable(false);
        ldSelector.setStatePressed(true, press);
        ldSelector.setDrawDottedLine(left, up, right, down);
        ldSelector.setStrokeWidth(border);
        ldSelector.setLineColor(color);
        ldSelector.setTargetViewDrawable(rlItem);
        rlItem.setClickable(true);
        return rlItem;
    }

    /**
     * 网格布局中加入一个图标
     * @return
     */
    protected ImageView buildGridBigImgItem(int res) {
        // Big and mode images share the mGridModeSize square.
        return buildGridImg(res, mGridModeSize, mGridModeSize, mGridBigImgScale);
    }

    protected ImageView buildGridModeImgItem(int res) {
        return buildGridImg(res, mGridModeSize, mGridModeSize, 1);
    }

    /**
     * 网格布局中加入一个大TableItem项目，长宽一样
     * @return
     */
    protected ImageView buildGridImgItem(int res) {
        return buildGridImg(res, mGridImgSize, mGridImgSize, 1);
    }

    private ImageView buildGridImg(int res, int width, int height, float scale) {
        ImageView ivItem = new ImageView(this);
        // A resource of 0 leaves the ImageView without an image.
        if (res != 0) {
            ivItem.setImageResource(res);
        }
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(width, height);
        ivItem.setLayoutParams(rlParam);
        ivItem.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return ivItem;
    }

    /**
     * 网格布局中加入一个大TableItem项目，长宽不一样
     * @return
     */
    protected TextView buildGridTxtItem() {
        TextView txtItem = new TextView(this);
        // The size is in pixels: one third of the text item height.
        txtItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, mGridTxtSize);
        RelativeLayout.LayoutParams rlParam = new RelativeLayout.LayoutParams(mGridTxtItemWidth, mGridTxtItemHeight);
        txtItem.setLayoutParams(rlParam);
        txtItem.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        txtItem.setGravity(Gravity.CENTER);
        return txtItem;
    }

    /**
     * 调节温度.
     * @param curValue
     * @param fromUser
     */
    protected void onWheelValueChange(int curValue, boolean fromUser) {
        // Any pending delayed wheel send is cancelled first. For user changes the counter is set
        // to 0 before the check, so the check always passes and each user change is sent at once.
        // Changes not from the user are not sent.
        mEffectRefreshHandler.removeCallbacks(mEffectWheelRunner);
        if(fromUser){
            mWheelChangeCounter = 0; // 每次进来都要置为0
            mWheelChangeValue = curValue; // change value

            if (mWheelChangeCounter <= SF_EFFECT_CHANGE_TIMES) {
                sendWheelChangeValue(curValue);
            }
        }
    }

    /**
     * 处理在app界面点击发送命令，要隔一段时间刷新设备
     */
    protected void userClickSendCmdEvent() {
        Log.Activity.d("UI refresh: click event!");
        // Each click restarts the 10 s delay, so refreshing resumes 10 s after the last click.
        mRefreshSign = false;
        mEffectRefreshHandler.removeCallbacks(mRefreshUiRunner);
        mEffectRefreshHandler.postDelayed(mRefreshUiRunner, SF_REFRESH_EFECT_TIME);
    }

    /**
     * 其他模块使用，设置当前刷新标志
     */
    protected void resetRefreshEnable() {
        mRefreshSign = true;
    }

    /**
     * 其他模块问询是否允许刷新，决定是否刷新
     * @return
     */
    protected boolean isRefreshEnable() {
        return mRefreshSign;
    }

    // 主要用于app界面添加定时
    /**
     * 显示对应的开关.
     * @param onoff
     */
    protected void setTimerOnOffIc(boolean onoff) {
        setDispContentIconRes(onoff ? R.drawable.tcm_ctrl_timer_on : R.drawable.tcm_ctrl_timer_off, 3);
    }

    /**
     * 设定时钟
     * @param second
     */
    protected void setTimerValue(int second) {
        // Values above 28800 are clamped to 28800 (08:00:00), and 0 is stored as 1; negative
        // values pass through. The countdown is started if it is not running.
        mTimerValue = second;
        if (mTimerValue > SHORT_TIME_DICOMP_END) {
            mTimerValue = SHORT_TIME_DICOMP_END; // 定时不要超过8小时
        } else if (mTimerValue == 0) {
            mTimerValue = 1; // 为零出现不对应（点击图标会取反）
        }
        if (!mCountDownTimer.isRunning()) {
            mCountDownTimer.startSecondTimer();
        }
    }

    /**
     * 添加时间
     * @param anim
     * @param addTime
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void addTimerValue(boolean anim, final int addTime) {
        // Steps of zero or less are ignored, matching the 0 that caculateAddTime returns near the
        // cap.
        if (addTime <= 0) {
            return;
        }
        if (!mCountDownTimer.isRunning()) {
            mCountDownTimer.startSecondTimer();
        }
        if (anim && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Animates from 0 to addTime over 1000 ms. Intermediate frames show mTimerValue+value
            // while ticks keep decrementing mTimerValue underneath. Only the final frame adds
            // addTime and clears isAnimAddTime.
            ValueAnimator vAnim = ValueAnimator.ofInt(addTime);
            vAnim.setDuration(ADD_TIMER_ANIM_DURATION);
            vAnim.setInterpolator(new DecelerateInterpolator());
            vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    if (addTime == value) {
                        isAnimAddTime = false;
                        mTimerValue += addTime;
                    } else {
                        updateTimerText(mTimerValue + value);
                    }
                }
            });
            vAnim.start();
            isAnimAddTime = true;
        } else {
            // Without animation the value changes directly, and the text catches up on the next
            // tick.
            mTimerValue += addTime;
        }
    }

    /**
     * 根据给定增量取得当前定时值
     * @param addTime
     * @return
     */
    protected int getCurrentCutDownTime(int addTime) {
        return mTimerValue + addTime;
    }

    private void updateTimerText(int second) {
        setDispContentTxt(buildTimeString(second), 3);
    }

    /**
     * 5400 gives s=0, min=90, h=1, min=30, so "01:30:00"; 28800 gives "08:00:00".
     */
    private String buildTimeString(int second) {
        StringBuffer sb = new StringBuffer();
        int s = second % 60;
        int min = second / 60;
        int h = min / 60;
        min = min % 60;
        sb.append(df.format(h)).append(":").append(df.format(min)).append(":").append(df.format(s));
        return sb.toString();
    }

    /**
     * 在中心面板用动画显示文本，需要时延时恢复原始状态
     * @param text
     * @param needRestore
     */
    public void showCenterText(String text, boolean needRestore) {
        mPanel.switchTextUseAnim(text);
        // With restore, the panel is dismissed and restoreCenterText is scheduled after 1.5 s. A
        // repeated call restarts that 1.5 s.
        if (needRestore) {
            mPanel.dismissPanel();
            mEffectRefreshHandler.removeCallbacks(mRestoreStateRunner);
            mEffectRefreshHandler.postDelayed(mRestoreStateRunner, 1500L);
        }
    }

    /**
     * 设置中心面板动画部分的文本
     * @param text
     */
    public void setCenterText(String text) {
        mPanel.setAnimViewText(text);
    }

    /**
     * 恢复中心面板的原始状态
     */
    public void restoreCenterText() {
        mPanel.restorePanelStateUseAnim();
        // Removes any still-pending restore, so a manual restore is not repeated by the timer.
        mEffectRefreshHandler.removeCallbacks(mRestoreStateRunner);
    }

    public interface GridItemData {
        /**
         * GridItemHolder applies a String content to text items and an Integer resource to image
         * items; content of any other type is ignored, though the color and enabled state are
         * still applied.
         */
        Object getContent();

        boolean isEnabled();

        int getColor();
    }

    /**
     * 网格item的视图持有者，内容为文本或图片.
     */
    public static class GridItemHolder {
        private View content;
        private ViewGroup parent;

        public GridItemHolder(ViewGroup parent, View content) {
            this.parent = parent;
            this.content = content;
            // Stores itself as the parent's tag, so an adapter can recover the holder from a
            // recycled view.
            parent.setTag(this);
        }

        public void setGridItemData(GridItemData data) {
            if (content instanceof TextView) {
                TextView txtView = (TextView) content;
                Object obj = data.getContent();
                if (obj instanceof String) {
                    txtView.setText((String) obj);
                }
                txtView.setTextColor(data.getColor());
            } else if(content instanceof ImageView){
                ImageView imgView = (ImageView) content;
                Object obj = data.getContent();
                if (obj instanceof Integer) {
                    imgView.setImageResource((Integer)obj);
                }
                imgView.setColorFilter(data.getColor());
            }

            // The enabled state goes to both the cell and its content, so both show disabled
            // styling together.
            parent.setEnabled(data.isEnabled());
            content.setEnabled(data.isEnabled());
        }

        public ViewGroup getParentView() {
            return parent;
        }
    }
}
