/*
 * Keeps one process-wide, full-screen loading popup with a single tip text view, shown centred
 * over a given parent view and hidden on request. The instance is created on the first getInstance
 * call and reused after that; it is built from the application context.
 */
package com.galmevo.rf.hutlon.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class LoadingDialog {
    private static LoadingDialog _instance;
    
    private PopupWindow mPopupWindow = null;
    private View mPopupView = null;
    private Context mContext = null;
    private int mRidTips = R.string.sys_dev_logining;
    private TextView mTxtLoadingTip = null;

    /**
     * Holds the application context instead of the activity, so the popup view does not keep the
     * first activity alive. The popup fills its parent window and is created non-focusable.
     */
    private LoadingDialog(BaseActivity activity) {
        mContext = activity.getApplicationContext();
        mPopupView = View.inflate(mContext, R.layout.pop_loading, null);
        mTxtLoadingTip = (TextView) mPopupView.findViewById(R.id.TextView_pop_loading_text);

        mPopupWindow = new PopupWindow(mPopupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mPopupWindow.setOutsideTouchable(true);
    }

    /**
     * Only the first caller's activity is used; activities passed in later calls are ignored.
     */
    public static LoadingDialog getInstance(BaseActivity activity) {
        if(_instance == null) {
            synchronized (LoadingDialog.class) {
                if(_instance == null) {
                    _instance = new LoadingDialog(activity);
                }
            }
        }
        return _instance;
    }

    /**
     * Does nothing while the popup is already showing, so a repeated call does not change the
     * text. Otherwise the tip is refreshed from the last id set by setLoadingTxt.
     */
    public void show(View parent) {
        if(mPopupWindow != null && !mPopupWindow.isShowing()) {
            mTxtLoadingTip.setText(mContext.getString(mRidTips));
            mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * An empty or null tip clears the text instead of keeping the previous one.
     */
    public void show(View parent, String tips) {
        if(mPopupWindow != null && !mPopupWindow.isShowing()) {
            if(!TextUtils.isEmpty(tips)) {
                mTxtLoadingTip.setText(tips);
            } else {
                mTxtLoadingTip.setText("");
            }
            mPopupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        }
    }
    /**
     * Changes both the stored id and the visible text, so it updates a popup already on screen and
     * also sets the default text for later show(View) calls.
     */
    public void setLoadingTxt(int ridTips) {
        if(mPopupWindow != null && mTxtLoadingTip != null) {
            mRidTips = ridTips;
            mTxtLoadingTip.setText(mContext.getString(mRidTips));
        }

    }

    public boolean isShowing() {
        if(mPopupWindow != null) {
            return mPopupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        if(mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }
}
