/*
 * Shows a short text message in a PopupWindow placed at the screen centre or pushed toward one
 * edge. show(gravity) acts as a toggle: if the popup is visible it dismisses it. Otherwise it
 * converts the text layout and builds the TextView once, works out an offset from the centre, and
 * posts showAtLocation to run 500 ms later. cancel removes that pending post and dismisses a
 * visible popup. The TextView, its text, color and cancel behaviour are read only on the first
 * show, because initView builds them once.
 */
package com.ixnezo.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class CustomPopupWindow extends PopupWindow {
    private Activity mActivity = null;
    private String mTips = null;
    /**
     * True keeps the text on one line. False puts each character on its own line.
     */
    private boolean mTextDirection = true;
    /**
     * Layout of the text currently held in mTips. checkTextDirection converts it only when this
     * differs from mTextDirection.
     */
    private boolean mCurDirection = true;
    /**
     * Fraction of the free space between the popup and the screen edge that an edge gravity moves
     * it from the centre.
     */
    private float mRateOffset = 0.7f;
    private int mTextColor = Color.WHITE;
    private TextView conentView;
    private boolean isCancelable = false;
    private int showXDelta = 0;
    private int showYDelta = 0;
    private Handler mShowHandler = null;
    private Runnable mShowRunnable = null;

    public CustomPopupWindow(Activity act, String tips, boolean textDirection) {
        this.mActivity = act;
        this.mTips = tips;
        this.mTextDirection = textDirection;
    }

    public CustomPopupWindow(Activity activity) {
        this(activity, "", true);
    }

    public void setMessage(String msg) {
        this.mTips = msg;
    }

    public void setTextDirection(boolean isVertical) {
        this.mTextDirection = isVertical;
    }

    public void setViewOffset(int offset) {
        if (offset > 0 && offset < 100) {
            // Takes a percentage from 1 to 99, so 50 becomes 0.5. Values outside that range keep
            // the old rate.
            this.mRateOffset = offset / 100f;
        }
    }

    public void setTextColor(int color) {
        this.mTextColor = color;
    }

    public void setCancelable(boolean isCancelable) {
        this.isCancelable = isCancelable;
    }

    private void checkTextDirection() {
        if (mCurDirection && !mTextDirection) {
            StringBuilder sb = new StringBuilder();
            // Puts a newline after every character but the last, so "abc" becomes "a\nb\nc". The
            // length check below keeps an empty message empty.
            for (int i = 0; i < mTips.length() - 1; i++) {
                sb.append(mTips.charAt(i)).append("\n");
            }
            if (mTips.length() > 0) {
                sb.append(mTips.charAt(mTips.length() - 1));
            }

            mTips = sb.toString();
            mCurDirection = mTextDirection;

        } else if (!mCurDirection && mTextDirection) {
            // Removes every newline, including any the message already had before conversion.
            mTips = mTips.replaceAll("\n", "");
            mCurDirection = mTextDirection;

        }
    }

    private void initView() {
        if (conentView == null) {
            conentView = new TextView(mActivity);
            int padding = ScreenUtil.dp2px(mActivity, 10);
            conentView.setGravity(Gravity.CENTER);
            conentView.setMinHeight(ScreenUtil.dp2px(mActivity, 48));
            conentView.setBackgroundResource(R.drawable.shape_round_rectangle);
            conentView.setTextColor(mTextColor);
            conentView.setPadding(padding, padding, padding, padding);
            conentView.setText(mTips);
            conentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            this.setContentView(conentView);
            this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // When cancelable, the popup takes focus and closes on touches outside it. Otherwise
            // it stays until dismissed or cancelled.
            this.setFocusable(isCancelable);
            this.setOutsideTouchable(isCancelable);
            this.update();
            // transparent background
            ColorDrawable dw = new ColorDrawable(0);
            this.setBackgroundDrawable(dw);
        }
    }

    public void showCenter() {
        show(Gravity.CENTER);
    }

    public void cancel() {
        if (mShowHandler != null) {
            mShowHandler.removeCallbacks(mShowRunnable);
        }
        if (this.isShowing()) {
            this.dismiss();
        }
    }

    @SuppressLint("RtlHardcoded")
    public void show(final int gravity) {
        if (!this.isShowing()) {
            // init view
            checkTextDirection();
            initView();
            // set gravity
            showXDelta = 0;
            showYDelta = 0;
            switch (gravity) {
                case Gravity.LEFT:
                case Gravity.RIGHT:
                    int screenWidth = ScreenUtil.getScreenWidth();
                    int myWidth = conentView.getMeasuredWidth();
                    // Measures with unbounded specs when the view has not been laid out yet, so
                    // the offset uses the text's natural width.
                    if (myWidth == 0) {
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        conentView.measure(w, h);
                        myWidth = conentView.getMeasuredWidth();
                    }
                    // With a screen 1080 wide, a view 280 wide and rate 0.7, the offset is
                    // 0.7*800/2 = 280. That gives +280 for RIGHT and -280 for LEFT, measured from
                    // the centre.
                    showXDelta = (int) (mRateOffset * (screenWidth - myWidth) / 2.f);
                    if (gravity == Gravity.LEFT) {
                        showXDelta = -showXDelta;
                    }
                    break;
                case Gravity.TOP:
                case Gravity.BOTTOM:
                    int srcHeight = ScreenUtil.getScreenHeight();
                    int myHeight = conentView.getMeasuredHeight();
                    if (myHeight == 0) {
                        int w = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        int h = View.MeasureSpec.makeMeasureSpec(0,
                                View.MeasureSpec.UNSPECIFIED);
                        conentView.measure(w, h);
                        myHeight = conentView.getMeasuredHeight();
                    }
                    showYDelta = (int) (mRateOffset * (srcHeight - myHeight) / 2.f);
                    if (gravity == Gravity.TOP) {
                        showYDelta = -showYDelta;
                    }
                    break;
                // Any other gravity value, including CENTER or START, leaves both offsets at 0, so
                // the popup is centred.
                default:
                    break;
            }
            // The no-argument Handler binds to the calling thread's Looper, so show must run on a
            // thread that has one, such as the UI thread.
            mShowHandler = new Handler();
            mShowRunnable = new Runnable() {
                @Override
                public void run() {
                    showAtLocation(mActivity.getWindow().getDecorView(),
                            Gravity.CENTER, showXDelta, showYDelta);
                }
            };
            // The popup is not showing during this delay, so cancel can still stop it before it
            // appears.
            mShowHandler.postDelayed(mShowRunnable, 500);
        } else {
            this.dismiss();
        }
    }

}
