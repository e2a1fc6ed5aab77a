/*
 * Static helpers for two kinds of message: a tip shown through one shared CustomPopupWindow, and
 * system Toasts kept in two reused instances, one at the default position and one centered.
 * showCenterTips closes any current tip before showing a new centered one. Its timed variant posts
 * a delayed message to a Handler whose only job is to call cancelTips. cancelTips clears pending
 * messages and drops the popup, so the next tip builds a fresh one. The Toast methods update text
 * and duration on the existing instance, so a new message replaces the previous one.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnezo.utils.screen.ScreenUtil;

/**
 * 类名: AlertToast<br>
 * 描述: 吐丝显示类<br>
 * 功能: 长短吐丝 在中间和在屏幕底部<br>
 * 用法: 通过直接调用类方法使用<br>
 */
public class AlertToast {

	/**
	 * Shared by showAlert and showShortAlert, so long and short default-position alerts overwrite
	 * each other.
	 */
	private static Toast toast;
    private static Toast centerToast;
    private static CustomPopupWindow popupWindow;

    /**
     * In milliseconds, because it is passed as the delay to sendEmptyMessageDelayed. It is used
     * when a negative duration is given.
     */
    private static final int DEF_SHOW_DURATION = 2000;
    /**
     * Only identifies the cancel message, so removeMessages can withdraw a pending auto-close.
     */
    private static final int MSG_CANCEL_TIPS = 20000;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class.
     */
    private static Handler mCancelHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            cancelTips();
        }
    };

    public static void showCenterTips(Activity mContext, String msg) {
        cancelTips();
        showTips(mContext, msg, Gravity.CENTER);
    }

    public static void showCenterTips(Activity mContext, String msg, int duration) {
        cancelTips();
        int showDir = Gravity.CENTER;

        showTips(mContext, msg, showDir);

        if (duration < 0) {
            duration = DEF_SHOW_DURATION;
        }

        // A new timed tip cannot be closed early by an older timer, because cancelTips above
        // already removed any pending message.
        mCancelHandler.sendEmptyMessageDelayed(MSG_CANCEL_TIPS, duration);
    }

    /**
     * The popup is created lazily with the first Activity given, and later calls reuse it whatever
     * Activity they pass. If anything throws, the reference is cleared so the next call rebuilds
     * it.
     */
    public static void showTips(Activity mContext, String msg, int gravity) {
        try {
            if (popupWindow == null) {
                popupWindow = new CustomPopupWindow(mContext);
            }
            popupWindow.setMessage(msg);
            popupWindow.setTextColor(0xffffffff);
            popupWindow.setTextDirection(true);
            popupWindow.show(gravity);
        } catch (Exception e) {
            popupWindow = null;
            e.printStackTrace();
        }
    }

    public static void cancelTips() {
        mCancelHandler.removeMessages(MSG_CANCEL_TIPS);

        if (popupWindow != null) {
            try {
                popupWindow.cancel();

                // The reference is cleared on both paths so the next tip always creates a new
                // window.
                popupWindow = null;
            } catch (Exception e) {
                popupWindow = null;
                e.printStackTrace();
            }
        }
    }

    /**
	 * 显示在默认位置的长吐丝
	 *
	 * @param context
	 * @param text 显示文本
	 */
	public static void showAlert(Context context,  CharSequence text)
	{
		try
		{
			if (toast == null)
			{
				// The application context keeps the cached Toast from holding on to a short-lived
				// caller context.
				toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
			}
			else
			{
				toast.setDuration(Toast.LENGTH_LONG);
				toast.setText(text);
			}
			toast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 显示在居中位置的长吐丝
	 *
	 * @param context
	 * @param text 显示文本
	 */
	public static void showAlertCenter(Context context, CharSequence text)
	{
		try
		{
            if (centerToast == null) {
                centerToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
                // Gravity is set only when the Toast is created. Reused instances keep it, and
                // showShortAlertCenter shares the same instance.
                centerToast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                centerToast.setDuration(Toast.LENGTH_LONG);
                centerToast.setText(text);
            }
            centerToast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 显示在默认位置的短吐丝
	 *
	 * @param context
	 * @param text 显示文本
	 */
	public static void showShortAlert(Context context, CharSequence text)
	{
		try
		{
			if (toast == null)
			{
				toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
			}
			else
			{
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.setText(text);
			}
			toast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void showShortAlertCenter(Context context, CharSequence text)
	{
		try
		{
            if (centerToast == null) {
                centerToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
                centerToast.setGravity(Gravity.CENTER, 0, 0);
            } else {
                centerToast.setDuration(Toast.LENGTH_SHORT);
                centerToast.setText(text);
            }

            centerToast.show();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

    /**
     * 预初始化吐丝对象
     *
     * @param context
     */
    public static void initToast(Context context) {
        // Replaces any existing instances. They start as short Toasts, but each show method sets
        // its own duration before showing.
        centerToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        centerToast.setGravity(Gravity.CENTER, 0, 0);

        toast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
    }

	/**
	 * 创建吐丝head显示文本
	 *
	 * @param context
	 * @param text
	 * @return
	 */
	public static View buildTextView(Context context, CharSequence text)
	{
		// Sizes are converted from dp, giving 4 dp padding, a 48 dp minimum height and 14 dp text.
		// The view is only returned and is not attached to any Toast here.
		int padding = ScreenUtil.dp2px(context, 4);
		TextView textView = new TextView(context.getApplicationContext());
		textView.setGravity(Gravity.CENTER);
		textView.setMinHeight(ScreenUtil.dp2px(context, 48));
		textView.setBackgroundColor(0x80000000);
		textView.setTextColor(0xffffffff);
		textView.setPadding(padding, padding, padding, padding);
		textView.setText(text);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        return textView;
	}
	
}
