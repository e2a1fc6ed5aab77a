/*
 * Shows a one-time, full-screen coaching overlay for the add-device screens: a dimmed backdrop
 * holding one or two hint items, each an icon with partly highlighted text, placed near targets on
 * the screen. A caller builds it with createAndInitGuideView, which does nothing once the stored
 * flag for its guide type is set, then calls setPosition and show. The overlay is added directly
 * to the activity's WindowManager. Lifting a finger on the first hint item removes the overlay,
 * queues the optional callback and stores the flag, so the guide for that type is not built again.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.common.ConfigUtils;

public class GuideAddDevHelper {
    /**
     * Public guide types passed to the constructor; each one maps to its own stored key and its
     * own set of hint items.
     */
    public static final int TYPE_SEARCH_GUIDE = 0;
    public static final int TYPE_INPUT_PWD_GUIDE = 1;
    public static final int TYPE_LOOK_SN_GUIDE = 2;

    //config_key
    private static final String KEY_SEARCH = "htl_guide_search";
    private static final String KEY_INPUT_PWD = "htl_guide_input_pwd";
    private static final String KEY_LOOK_SN = "htl_guide_look_sn";

    // 不同Type引导视图类型
    // 第一次进入搜索页面时的引导
    private static final int TYPE_GUIDE_ITEM_SEARCH = 0;
    // 第一次进入输入密码时引导（点击按钮引导
    private static final int TYPE_GUIDE_ITEM_INPUT_PWD = 1;
    // 第一次进入输入密码时引导（点击开始搜索
    private static final int TYPE_GUIDE_ITEM_START_SEARCH = 2;
    // 第一次进入输入密码界面时引导（查看设备SN码
    private static final int TYPE_GUIDE_ITEM_LOOK_SN = 3;

    /**
     * 引导
     */
    private LinearLayout mGuideItemView1 = null;
    /**
     * The second hint item is built only for TYPE_INPUT_PWD_GUIDE; for the other types it stays
     * null, so its point and gravity are never used.
     */
    private LinearLayout mGuideItemView2 = null;

    private int mGuideType = TYPE_SEARCH_GUIDE;

    /**
     * 引导按钮位置
     */
    private Point mPoint1 = null;
    /**
     * Anchor points in window pixels: the hint's horizontal centre sits near x, shifted by 10dp,
     * and its top edge sits at y.
     */
    private Point mPoint2 = null;
    /**
     * Gravity is applied to each hint item's contents only when the item is inflated, so changes
     * made after createAndInitGuideView have no effect.
     */
    private int mGravity1 = Gravity.CENTER;
    private int mGravity2 = Gravity.CENTER;

    private WindowManager mWindowManager = null;
    private ViewGroup mViewGroup = null;
    private Activity mContext = null;

    /**
     * Tracks whether the backdrop is attached to the window; dismiss relies on this flag so that
     * removeView is only called for a view that was added.
     */
    private boolean isShowing = false;
    /**
     * Colour of the highlighted words, loaded from a resource in the constructor.
     */
    private int mOutColor = 0;
    /**
     * Backdrop colour in ARGB: black at alpha 0x99, so the screen below stays visible but dimmed.
     */
    private int mBgColor = Color.parseColor("#99000000");

    /**
     * Stores the activity because its window manager hosts the overlay; no views are built until
     * createAndInitGuideView.
     */
    public GuideAddDevHelper(Activity context, int type) {
        mContext = context;
        mOutColor = mContext.getResources().getColor(R.color.guide_tip);
        mWindowManager = context.getWindowManager();
        mGuideType = type;
    }

    /**
     * Builds the backdrop and hint items only when the stored flag for this type is false;
     * otherwise both stay null, and later setPosition and show calls do nothing.
     */
    public void createAndInitGuideView() {
        final boolean isShowed = getGuideShowStatu();
        if(isShowed) return;
        initViewGroup();
        initGuideItem();
    }

    private void initViewGroup() {
        // AbsoluteLayout lets addGuideView place each hint at exact x and y coordinates.
        AbsoluteLayout mAbsoluteLayout = new AbsoluteLayout(mContext);
        mAbsoluteLayout.setBackgroundColor(mBgColor);
        mViewGroup = mAbsoluteLayout;
    }

    /**
     * 设置引导箭头的位置
     */
    public void setPosition(@NonNull Point position1, Point position2) {
        // Each anchor is copied, so later changes to the caller's Point do not move the hint. A
        // hint that was already added is removed first, so a repeated call moves it instead of
        // adding a view that already has a parent, which ViewGroup rejects.
        if(position1 != null) {
            mPoint1 = new Point(position1);
            if(mGuideItemView1 != null) {
                mViewGroup.removeView(mGuideItemView1);
            }

            // If createAndInitGuideView has not built the item, addGuideView returns at once and
            // only the point is kept.
            addGuideView(mGuideItemView1, mPoint1);
        }
        if(position2 != null) {
            mPoint2 = new Point(position2);
            if(mGuideItemView2 != null) {
                mViewGroup.removeView(mGuideItemView2);
            }
            // For types other than TYPE_INPUT_PWD_GUIDE the second item is null, so a second point
            // is stored but nothing is drawn.
            addGuideView(mGuideItemView2, mPoint2);
        }
    }

    /**
     * 设置Gravity
     * @param gravity1
     * @param gravity2
     */
    public void setGravity(int gravity1, int gravity2) {
        // Zero or negative values are ignored and the previous gravity is kept, which starts as
        // CENTER. Call this before createAndInitGuideView so the values reach the views.
        if(gravity1 > 0) {
            mGravity1 = gravity1;
        }

        if(gravity2 > 0) {
            mGravity2 = gravity2;
        }
    }

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Sets the flag only and leaves the window unchanged; dismiss trusts this flag when deciding
     * whether to remove the view.
     */
    public void setShowingStatu(boolean isShowing) {
        this.isShowing = isShowing;
    }

    /**
     * Reads the stored flag for this guide type, passing false as the fallback argument. An
     * unknown type yields true, so no views are built for it.
     */
    public boolean getGuideShowStatu() {
        boolean res = true;
        switch (mGuideType) {
            case TYPE_INPUT_PWD_GUIDE: {
                res = ConfigUtils.take(KEY_INPUT_PWD, false);
                break;
            }
            case TYPE_LOOK_SN_GUIDE: {
                res = ConfigUtils.take(KEY_LOOK_SN, false);
                break;
            }
            case TYPE_SEARCH_GUIDE: {
                res = ConfigUtils.take(KEY_SEARCH, false);
                break;
            }
        }
        return res;
    }

    /**
     * Saves the flag for this type so that createAndInitGuideView skips the guide next time; an
     * unknown type writes nothing.
     */
    private void setGuideShowedStatu() {
        switch (mGuideType) {
            case TYPE_INPUT_PWD_GUIDE: {
                ConfigUtils.save(KEY_INPUT_PWD, true);
                break;
            }
            case TYPE_LOOK_SN_GUIDE: {
                ConfigUtils.save(KEY_LOOK_SN, true);
                break;
            }
            case TYPE_SEARCH_GUIDE: {
                ConfigUtils.save(KEY_SEARCH, true);
                break;
            }
        }
    }

    public void show() {
        show(null);
    }

    public void show(final Runnable dismissRunnable) {
        // Returns without doing anything when the guide was skipped or has not been built yet.
        if(mGuideItemView1 == null || mViewGroup == null) return;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // A sub-panel window sits above the activity's own window. It is sized to the full screen
        // and anchored at the top-left corner, so the dimmed backdrop covers everything.
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL;
        lp.format = PixelFormat.RGBA_8888;
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        lp.width = ScreenUtil.getScreenWidth(mContext);
        lp.height = ScreenUtil.getScreenHeight(mContext);

        mGuideItemView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift on the first hint closes the guide. The overlay is removed
                // first, the callback is queued on the backdrop instead of running inline, and
                // then the shown flag is saved. Returning true also consumes the down event, so
                // the up event reaches this listener.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                    if(dismissRunnable != null) {
                        mViewGroup.post(dismissRunnable);
                    }
                    setGuideShowedStatu();
                }
                return true;
            }
        });
        // The backdrop swallows every other touch, so taps outside the first hint do not close the
        // guide.
        mViewGroup.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The showing flag is set only after addView has attached the overlay.
        mWindowManager.addView(mViewGroup, lp);
        isShowing = true;
    }

    public void dismiss() {
        // The isShowing guard stops a second call, or a call made before show, from calling
        // removeView on a view that is not attached.
        if (mWindowManager != null && mViewGroup != null && isShowing) {
            mWindowManager.removeView(mViewGroup);
            isShowing = false;
        }
    }

    private void addGuideView(LinearLayout view1, Point point) {
        if(view1 == null || point == null) return;

        // The view is measured with UNSPECIFIED specs to get its natural width before it has a
        // parent, because placement depends on that width.
        view1.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int width = view1.getMeasuredWidth();
        // The hint is centred on point.x, moved 10dp to the right, with its top at point.y. For
        // example, with x = 500, a measured width of 300 and 10dp = 30px, left = 500 - 150 + 30 =
        // 380.
        int left = point.x - width / 2 + ScreenUtil.dp2px(mContext, 10);
        AbsoluteLayout.LayoutParams param = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                left, point.y);
        mViewGroup.addView(view1, param);
    }

    /**
     * Builds the hint text and records segment boundaries in index, a zero-filled array.
     * index[0]..index[1] and index[2]..index[3] mark up to two substrings that are drawn in
     * mOutColor.
     */
    private SpannableStringBuilder getGuideText(final int type) {
        StringBuffer sb = new StringBuffer();

        int[] index = new int[4];
        switch (type) {
            case TYPE_GUIDE_ITEM_SEARCH: {		// 进入搜索页面时引导
                sb.append(mContext.getString(R.string.htl_guide_search_click));
                // Each boundary is the builder's length taken just before and just after the
                // highlighted string is appended.
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.connect_socket));
                index[1] = sb.length();
                sb.append("\n");// 换行
                sb.append(mContext.getString(R.string.htl_guide_search_follow_me));
                index[2] = sb.length();
                sb.append(mContext.getString(R.string.phone_adddevice_title));
                index[3] = sb.length();
                sb.append(mContext.getString(R.string.htl_guide_oh));

                break;
            }
            case TYPE_GUIDE_ITEM_INPUT_PWD: {		// 进入输入密码页面时引导（点按钮引导
                sb.append(mContext.getString(R.string.htl_guide_input_pwd_click));
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.input_wifi_pwd));
                index[1] = sb.length();

                break;
            }
            case TYPE_GUIDE_ITEM_START_SEARCH: {
                sb.append(mContext.getString(R.string.htl_guide_input_start_search_click));
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.config_begin));
                index[1] = sb.length();
                sb.append(mContext.getString(R.string.htl_guide_oh));
                break;
            }
            case TYPE_GUIDE_ITEM_LOOK_SN: {
                sb.append(mContext.getString(R.string.htl_guide_look_sn_watch));
                index[0] = sb.length();
                sb.append(mContext.getString(R.string.device_sn));
                index[1] = sb.length();
                sb.append("\n");
                sb.append(mContext.getString(R.string.htl_guide_look_sn_click));
                break;
            }
        }

        SpannableStringBuilder ssb = new SpannableStringBuilder(sb);
        // A segment is coloured only when it spans at least two characters. Item types that fill
        // only index[0] and index[1] leave index[2] and index[3] at zero, so the second span is
        // skipped. For example, index[0] = 4 and index[1] = 10 colour characters 4 to 9.
        if (index[1] > index[0] + 1) {
            ssb.setSpan(new ForegroundColorSpan(mOutColor), index[0], index[1],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (index[3] > index[2] + 1) {
            ssb.setSpan(new ForegroundColorSpan(mOutColor), index[2], index[3],
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    private void initGuideItem() {
        // Every type inflates the same item layout and fills in its icon and text. Only
        // TYPE_INPUT_PWD_GUIDE creates a second item, which pairs the button hint with the
        // start-search hint.
        switch (mGuideType) {
            case TYPE_INPUT_PWD_GUIDE: {
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgVIcon1 = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips1 = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgVIcon1.setImageResource(R.drawable.ic_htl_left_finger);
                txtTips1.setText(getGuideText(TYPE_GUIDE_ITEM_INPUT_PWD));
                mGuideItemView1.setGravity(mGravity1);

                mGuideItemView2 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgVIcon2 = (ImageView) mGuideItemView2.findViewById(R.id.imgV_guide_icon);
                TextView txtTips2 = (TextView) mGuideItemView2.findViewById(R.id.txt_guide_tips);
                imgVIcon2.setImageResource(R.drawable.ic_htl_down_arrow);
                txtTips2.setText(getGuideText(TYPE_GUIDE_ITEM_START_SEARCH));
                mGuideItemView2.setGravity(mGravity2);
                break;
            }
            case TYPE_LOOK_SN_GUIDE: {
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgVIcon1 = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips1 = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgVIcon1.setImageResource(R.drawable.ic_htl_right_finger);
                txtTips1.setText(getGuideText(TYPE_GUIDE_ITEM_LOOK_SN));
                mGuideItemView1.setGravity(mGravity1);
                break;
            }
            case TYPE_SEARCH_GUIDE: {
                mGuideItemView1 = (LinearLayout) View.inflate(mContext, R.layout.item_guide_add_device, null);
                ImageView imgVIcon1 = (ImageView) mGuideItemView1.findViewById(R.id.imgV_guide_icon);
                TextView txtTips1 = (TextView) mGuideItemView1.findViewById(R.id.txt_guide_tips);
                imgVIcon1.setImageResource(R.drawable.ic_htl_left_finger);
                txtTips1.setText(getGuideText(TYPE_GUIDE_ITEM_SEARCH));
                mGuideItemView1.setGravity(mGravity1);
                break;
            }
        }
    }
}
