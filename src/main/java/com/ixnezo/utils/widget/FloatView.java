/*
 * A TextView shown as a floating window that follows the finger once a drag passes MOVE_THRESHOLD
 * pixels. It repositions itself through the WindowManager with parameters obtained from the
 * application. Unless the gesture has moved beyond the threshold, it hands events to TextView's
 * own handling, so taps still work. getx and gety expose the last touch coordinates.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;
import com.ixnezo.utils.screen.ScreenUtil;

public class FloatView extends TextView {
    /** 状态栏的高度 */
    public static final int STATUS_BAR_HEIGHT = 25;
    /**
     * Starts at -1 and grows by one on every event without ever being reset, so it is 0 only
     * during the first event the view receives.
     */
    private int TOUCH_TIMES = -1;

    private float startX;
    private float startY;

    private float endX;
    private float endY;
    private boolean isMove;

    public static int MOVE_THRESHOLD = 50;

    /** 当前悬浮控件的横坐标 */
    private float x;
    /** 当前悬浮控件的纵坐标 */
    private float y;

    private WindowManager wm;

    private WindowManager.LayoutParams wmParams;

    public FloatView(Context context) {
        super(context);
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        wmParams = ((CLibApplication) getContext().getApplicationContext()).getWindowParams();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        TOUCH_TIMES++;
        x = event.getRawX();
        // Subtracts the measured status bar height.
        y = event.getRawY() - ScreenUtil.getStatusBarHeight(getContext());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 捕获手指触摸按下动作
                startX = event.getX();
                startY = event.getY();
                isMove = false;
                break;
            case MotionEvent.ACTION_MOVE:// 捕获手指触摸移动动作
                endX = event.getX();
                endY = event.getY();
                if(isMove || Math.abs(endX - startX) > MOVE_THRESHOLD || Math.abs(endY - startY) > MOVE_THRESHOLD){
                    isMove = true;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:  // 捕获手指触摸离开动作
                endX = event.getX();
                endY = event.getY();
                // Applies the release position when it lies beyond the threshold from the down
                // point.
                if(Math.abs(endX - startX) > MOVE_THRESHOLD || Math.abs(endY - startY) > MOVE_THRESHOLD){
                    updateViewPosition();
                }
                break;
            default:
                break;
        }
        // Once the displacement is beyond the threshold, every event after the very first is
        // consumed, which keeps TextView from treating a drag as a click. All other events go to
        // super.onTouchEvent.
        if ((Math.abs(endX - startX) > MOVE_THRESHOLD) || (Math.abs(endY - startY) > MOVE_THRESHOLD)) {
            if (TOUCH_TIMES > 0) {
                return true;
            } else {
                return super.onTouchEvent(event);
            }
        }
        return super.onTouchEvent(event);
    }

    /** 更新小悬浮窗在屏幕中的位置 */
    private void updateViewPosition() {
        wmParams.x = (int) (x - startX);
        wmParams.y = (int) (y - startY);

        wm.updateViewLayout(this, wmParams);
    }

    public float getx() {
        return x;
    }

    public float gety() {
        return y;
    }

}
