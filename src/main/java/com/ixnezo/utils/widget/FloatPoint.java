/*
 * A TextView that works as a draggable floating button, placed through the WindowManager with
 * layout parameters obtained from the application. Touch handling tells a tap from a drag. A tap
 * goes to the listener stored by setOnClickListener. A drag moves the window with the finger and,
 * on release, snaps it to the left or right screen edge. The snapped position and side are written
 * to PreferebceManager, and the side is read back from it at construction.
 */
package com.ixnezo.utils.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galmevo.airplug.CLibApplication;

public class FloatPoint extends TextView {
    /** 判定为移动的临界值 */
    public static int MOVE_THRESHOLD = 50;
    public static int MARGIN = 100;

    /** 保存系统的Window Manager */
    private WindowManager windowManager;
    /** 系统的定位数据结构 */
    private WindowManager.LayoutParams windowManagerParams;
    /** 控件开始触摸时x在控件内的位置 */
    private float startX;
    /** 控件开始触摸时y在控件内的位置 */
    private float startY;
    /** 截止触摸时的x轴位置 */
    private float endX;
    /**截止触摸时的y轴位置*/
    private float endY;
    /** 当前浮窗在屏幕上的x轴位置 */
    private float x;
    /** 当前浮窗在屏幕上的y轴位置 */
    private float y;
    /** 当前是否移动 */
    private boolean isMove;
    private boolean isRight;

    private View.OnClickListener mClickListener;
    private PreferebceManager mPreferenceManager = null;

    public FloatPoint(Context context) {
        super(context);
        this.windowManager = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        windowManagerParams = ((CLibApplication) getContext().getApplicationContext()).getWindowParams();
        isMove = false;
        isRight = false;
        mPreferenceManager = new PreferebceManager(getContext());

        isRight = mPreferenceManager.isDisplayRight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rectgle = new Rect();
        // The top of the visible display frame is taken as the status bar height, so y is measured
        // from below that bar.
        getWindowVisibleDisplayFrame(rectgle);
        int statusBarHeight = rectgle.top;
        System.out.println("statusBarHeight:" + statusBarHeight);

        x = event.getRawX();
        y = event.getRawY() - statusBarHeight;
        Log.i("tag", "currX" + x + "====currY" + y);
        // Despite its name, this holds the full screen width; the ACTION_UP branch halves it for
        // the edge test.
        int screenHalfWidth  = getContext().getResources().getDisplayMetrics().widthPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:// 捕获手指触摸按下动作
                // Records where the finger is inside the view, so the view keeps the same offset
                // from the finger while dragging.
                startX = event.getX();
                startY = event.getY();
                isMove = false;
                Log.i("tag", "startX" + startX + "====startY" + startY);
                break;
            case MotionEvent.ACTION_MOVE:// 捕获手指触摸移动动作
                endX = event.getX();
                endY = event.getY();
                // Until movement passes 50 px from the down point the view stays put, so small
                // jitter still counts as a tap.
                if(isMove || Math.abs(endX - startX) > MOVE_THRESHOLD || Math.abs(endY - startY) > MOVE_THRESHOLD){
                    isMove = true;
                    updateViewPosition();
                }
                break;
            case MotionEvent.ACTION_UP:
                if(isMove) {
                    isMove = false;
                    // On a 1080 px wide screen, a release at x 700 is past 540, so x becomes 1080
                    // and isRight becomes true.
                    if (x <= screenHalfWidth/2) {
                        x = 0;
                        isRight = false;
                    } else {
                        x = (float) screenHalfWidth;
                        isRight = true;
                    }
                    // Must run before startX and startY are reset below, because it subtracts them
                    // from x and y.
                    updateViewPosition();

                    mPreferenceManager.setFloatX(x);
                    mPreferenceManager.setFloatY(y);
                    mPreferenceManager.setDisplayRight(isRight);
                } else {
                    // A release that never passed the threshold counts as a tap.
                    if(mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                }

                startY = 0;
                startX = 0;
                break;
            default:
                break;
        }
        // Consumes every event, so TextView's own click handling never runs, and taps reach the
        // listener only through this method.
        return true;
    }

    @Override
    public void setOnClickListener(View.OnClickListener listner){
        // The listener is stored here instead of being passed to the superclass, because
        // onTouchEvent fires it directly.
        mClickListener = listner;
    }
    /** 更新小悬浮窗在屏幕中的位置 */
    private void updateViewPosition() {
        windowManagerParams.x = (int) (x - startX);
        windowManagerParams.y = (int) (y - startY);

        windowManager.updateViewLayout(this, windowManagerParams);
    }
}
