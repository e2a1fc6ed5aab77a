/*
 * Keeps a bit mask of selected roads, bit n for road n+1, in step with three road toggle views and
 * an "all" toggle inside the road kit layout. setOnOffRoad loads the mask and road count, and
 * refreshAllView derives every view's selected state from them. Clicks edit the mask, refresh the
 * views and pass the new mask to the listener. Colors come from setStyle or setStyleColor, but
 * backgrounds are only built when buildAttacer is called, so it must run after any color change.
 */
package com.galmevo.common;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ixnezo.utils.ViewUtils;
import com.galmevo.airplug.R;

/**
 * Binds the multi-road selector views of a timer edit layout.
 */
public class CommTimerRoadSetAttacher implements View.OnClickListener{
    public enum RoadLayoutStyle {
        WHITE, BLACK
    }

    /**
     * The int passed to itemClick is the road bit mask, despite the parameter name.
     */
    public interface RoadItemClickListener {
        public void itemClick(int week);
    }

    private View mRoadOne;
    private View mRoadTwo;
    private View mRoadThree;
    private View mRoadAll;
    private int onoffRoad = 0;
    private int RoadNum = 0;
    /**
     * Mask value that means every shown road is on: 0x07 for three roads, 0x03 for two.
     * refreshAllView sets it, and onClick reads whichever value the last refresh left.
     */
    private int AllFlag = 0x07;
    private RoadItemClickListener listener;
    private ViewGroup mRootContainer;
    private float mStrokeSize = 0.5f;
    private int mMainColor;
    private int mStrokeColor;
    private int mBackgroudColor;

    public CommTimerRoadSetAttacher(ViewGroup container) {
        // The id check makes sure the views looked up in initView belong to the expected layout,
        // because findViewById would otherwise return null for them.
        mRootContainer = container;
        if(container.getId() != R.id.lil_road_kit_layout) {
            throw new IllegalArgumentException("need layout_timer_week_kit xml");
        }
        initView();
        setStyle(RoadLayoutStyle.WHITE);
    }

    private void initView() {
        // Each tag is the road's bit position, which onClick and setRoadStatus shift by. The "all"
        // view gets -1 but is told apart by its id, so its tag is never used as a shift.
        mRoadOne = bindOnClickEvent(R.id.tv_road_one, 0);
        mRoadTwo = bindOnClickEvent(R.id.tv_road_two, 1);
        mRoadThree = bindOnClickEvent(R.id.tv_road_three, 2);
        mRoadAll = bindOnClickEvent(R.id.tv_road_all, -1);
    }

    /**
     * Builds each item's background from the colors set at that moment, so later style changes
     * have no effect until this is called again.
     */
    public void buildAttacer() {
        setItemBackgroudDrawable(mRoadOne);
        setItemBackgroudDrawable(mRoadTwo);
        setItemBackgroudDrawable(mRoadThree);
        setItemBackgroudDrawable(mRoadAll);
    }

    /**
     * Sets the color style.
     * @param style {@link RoadLayoutStyle}
     */
    public void setStyle(RoadLayoutStyle style) {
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
     * Sets the selected roads and the number of roads.
     * @param road bit mask of the selected roads
     * @param num number of roads
     */
    public void setOnOffRoad(int road,int num) {
        onoffRoad = road;
        RoadNum = num;
        refreshAllView();
    }

    /**
     * Sets the listener notified when the selection changes.
     * @param listener {@link RoadItemClickListener}
     */
    public void setRoadItemClickListener(RoadItemClickListener listener) {
        this.listener = listener;
    }

    private View bindOnClickEvent(int viewId, int key) {
        View view = mRootContainer.findViewById(viewId);
        view.setOnClickListener(this);
        view.setTag(key);
        return view;
    }

    private void setItemBackgroudDrawable(View view) {
        // A state list made of three stroked circle drawables built from the current main, stroke
        // and background colors, with a 0.5 stroke.
        Drawable drawable = ViewUtils.buildStateListDrawable(null,
                ViewUtils.buildShapeStrokeCircleDrawable(mMainColor,mMainColor, mStrokeSize),
                ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mMainColor, mStrokeSize),
                ViewUtils.buildShapeStrokeCircleDrawable(mStrokeColor, mBackgroudColor, mStrokeSize));
        view.setBackgroundDrawable(drawable);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_road_all) {
            // Toggles between all and none. A mask from 0 up to AllFlag-1 becomes AllFlag, and a
            // negative mask or one at or above AllFlag becomes 0. With two roads and mask 1, the
            // result is 3, and a second click gives 0.
            onoffRoad = onoffRoad >=0 && onoffRoad < AllFlag ? AllFlag : 0;
            refreshAllView();
        }else {
            // Flipping the view first and then setting or clearing its bit keeps the mask matching
            // the view. For road two, tag 1 gives flag 2.
            int flag = 1 << (Integer)v.getTag();
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                onoffRoad |= flag;
            }
            else {
                onoffRoad &= ~flag;
            }
            refreshAllView();
        }
        if (listener != null) {
            listener.itemClick(onoffRoad);
        }
    }

    private void refreshAllView() {
        // AllFlag is reset before the road count is checked, so switching from two roads back to
        // three restores 0x07 and shows the third view again.
        AllFlag = 0x07;
        mRoadThree.setVisibility(View.VISIBLE);
        if(RoadNum ==2){
            mRoadThree.setVisibility(View.GONE);
            AllFlag = 0x03;
        }

        // "All" shows as selected once the mask reaches the full value for the current road count,
        // for example 3 with two roads.
        mRoadAll.setSelected(onoffRoad < 0 || onoffRoad >= AllFlag);
        setRoadStatus(mRoadOne);
        setRoadStatus(mRoadTwo);
        setRoadStatus(mRoadThree);
    }

    private void setRoadStatus(View v) {
        int flag = 1 << (Integer)v.getTag();
        flag = onoffRoad & flag;
        v.setSelected(flag != 0);
    }
}
