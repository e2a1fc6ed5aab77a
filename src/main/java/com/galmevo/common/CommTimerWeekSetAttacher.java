/*
 * Keeps a seven-bit mask of selected weekdays, with Sunday at bit 0 and Monday to Saturday at bits
 * 1 to 6, in step with seven day toggle views and an "all" toggle in the week kit layout. setWeek
 * loads the mask, and refreshAllView derives every view's selected state from it. A click edits
 * the mask, refreshes the views and reports the mask to the listener. Styling follows the road
 * attacher: setStyle or setStyleColor store colors, and buildAttacer then builds the backgrounds
 * from them.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

public class CommTimerWeekSetAttacher implements View.OnClickListener {
    public enum WeekLayoutStyle {
        WHITE, BLACK
    }

    public interface WeekItemClickListener {
        public void itemClick(int week);
    }

    private View mViewMon;
    private View mViewTues;
    private View mViewWend;
    private View mViewThur;
    private View mViewFri;
    private View mViewSat;
    private View mViewSun;
    private View mViewAll;
    /**
     * 0x7f (127) means all seven days. A negative value is also treated as all.
     */
    private int mWeek = 0;
    private WeekItemClickListener listener;
    private ViewGroup mRootContainer;
    private float mStrokeSize = 0.5f;
    private int mMainColor;
    private int mStrokeColor;
    private int mBackgroudColor;

    public CommTimerWeekSetAttacher(ViewGroup container) {
        mRootContainer = container;
        if(container.getId() != R.id.lil_week_kit_layout) {
            throw new IllegalArgumentException("need layout_timer_week_kit xml");
        }
        initView();
        setStyle(WeekLayoutStyle.WHITE);
    }

    private void initView() {
        // The tags are bit positions. Sunday uses 0 to match bit 0, and the "all" view's -1 is
        // never shifted because that view is recognised by its id.
        mViewMon = bindOnClickEvent(R.id.tv_mon, 1);
        mViewTues = bindOnClickEvent(R.id.tv_tues, 2);
        mViewWend = bindOnClickEvent(R.id.tv_wedn, 3);
        mViewThur = bindOnClickEvent(R.id.tv_thur, 4);
        mViewFri = bindOnClickEvent(R.id.tv_fri, 5);
        mViewSat = bindOnClickEvent(R.id.tv_sat, 6);
        mViewSun = bindOnClickEvent(R.id.tv_sun, 0);
        mViewAll = bindOnClickEvent(R.id.tv_all, -1);
    }

    /**
     * Must run after any color change, because each background is built from the colors held at
     * call time.
     */
    public void buildAttacer() {
        setItemBackgroudDrawable(mViewMon);
        setItemBackgroudDrawable(mViewTues);
        setItemBackgroudDrawable(mViewWend);
        setItemBackgroudDrawable(mViewThur);
        setItemBackgroudDrawable(mViewFri);
        setItemBackgroudDrawable(mViewSat);
        setItemBackgroudDrawable(mViewSun);
        setItemBackgroudDrawable(mViewAll);
    }

    /**
     * Sets the color style.
     * @param style {@link WeekLayoutStyle}
     */
    public void setStyle(WeekLayoutStyle style) {
        Resources res = mRootContainer.getContext().getResources();
        switch (style) {
            case BLACK:
                setStyleColor(res.getColor(R.color.main_color),
                              res.getColor(R.color.timer_week_selector_bt_stroke),
                              res.getColor(R.color.timer_week_selector_bt_bg));
                break;
            case WHITE:
                setStyleColor(res.getColor(R.color.main_color),
                        res.getColor(R.color.black_15),
                        res.getColor(R.color.black_10));
                break;
            default:
                break;
        }
    }

    /**
     * Sets the colors used for the item backgrounds.
     * @param mainColor main color
     * @param strokeColor stroke color
     * @param backgroudColor background color
     */
    public void setStyleColor(int mainColor, int strokeColor, int backgroudColor) {
        mMainColor  = mainColor;
        mStrokeColor = strokeColor;
        mBackgroudColor = backgroudColor;
    }

    /**
     * Sets the selected week days.
     * @param week bit mask of the selected days, bit 0 is Sunday
     */
    public void setWeek(int week) {
        mWeek = week;
        refreshAllView();
    }

    /**
     * Sets the listener notified when the selection changes.
     * @param listener {@link WeekItemClickListener}
     */
    public void setWeekItemClickListener(WeekItemClickListener listener) {
        this.listener = listener;
    }

    private View bindOnClickEvent(int viewId, int key) {
        View view = mRootContainer.findViewById(viewId);
        view.setOnClickListener(this);
        view.setTag(key);
        return view;
    }

    private void setItemBackgroudDrawable(View view) {
        // Three stroked circle drawables are made from the current main, stroke and background
        // colors, with a 0.5 stroke width, and combined into one state list.
        Drawable drawable = ViewUtils.buildStateListDrawable(null,
                ViewUtils.buildShapeStrokeCircleDrawable(mMainColor,mMainColor, mStrokeSize),
                ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize),
                ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize));
        view.setBackgroundDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_all) {
            // Clears the mask if it is already full or negative, and otherwise selects every day.
            // Monday plus Wednesday (bits 1 and 3, value 10) becomes 127, and a second click gives
            // 0.
            mWeek = mWeek < 0 || mWeek >= 0x7f ? 0 : 0x7f;
            refreshAllView();
        }else {
            // Monday's tag 1 gives flag 2. The view is flipped before the bit is set or cleared so
            // that the mask follows the new visual state.
            int flag = 1 << (Integer)v.getTag();
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                mWeek |= flag;
            }
            else {
                mWeek &= ~flag;
            }
            refreshAllView();
        }
        if (listener != null) {
            listener.itemClick(mWeek);
        }
    }

    private void refreshAllView() {
        // Any value of 0x7f or more, which includes bits above the seven days, counts as all
        // selected.
        mViewAll.setSelected(mWeek < 0 || mWeek >= 0x7f);
        setWeekDayStatus(mViewMon);
        setWeekDayStatus(mViewTues);
        setWeekDayStatus(mViewWend);
        setWeekDayStatus(mViewThur);
        setWeekDayStatus(mViewFri);
        setWeekDayStatus(mViewSat);
        setWeekDayStatus(mViewSun);
    }

    private void setWeekDayStatus(View v) {
        // A day shows as selected when its bit is set in mWeek. For example, a mask of 10 selects
        // Monday and Wednesday.
        int flag = 1 << (Integer)v.getTag();
        flag = mWeek & flag;
        v.setSelected(flag != 0);
    }
}
