/*
 * A Dialog that picks a window animation style according to which sixth of the screen an anchor
 * point falls in, then makes its background transparent and sets an explicit window size. The
 * screen dimensions are read once, when the dialog object is created.
 */
package com.ixnezo.utils.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.view.WindowManager;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class GWDialog extends Dialog {


    private Window window = null;
    private int mWidth = ScreenUtil.getScreenWidth();
    private int mHeight = ScreenUtil.getScreenHeight();

    public GWDialog(Context context) {
        super(context);
    }

    public GWDialog(Context context, int theme) {
        super(context, theme);
    }

    public GWDialog(Context context, boolean cancelable,
                    DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void showDialog(int x, int y, int width, int height) {
        // Configures the window before show(), so the animation and size are already in place when
        // it appears.
        windowDeploy(x, y,width,height);
        show();
    }


    public void windowDeploy(int x, int y, int width, int height) {
        window = getWindow(); // 得到对话框窗口

        // 设置窗口弹出动画
        if ((x > mWidth/2 && x <= mWidth) && (y > mHeight * 2 / 3 && y <= mHeight)) {
            window.setWindowAnimations(R.style.dialogWindowAnim);
        }
        else if ((x > mWidth/2 && x <= mWidth) && (y > mHeight / 3 && y <= mHeight * 2 / 3)) {
            window.setWindowAnimations(R.style.dialog_right_mid);
        }
        else if ((x > mWidth/2 && x <= mWidth) && (y > 0 && y <= mHeight/3)) {
            window.setWindowAnimations(R.style.dialog_right_top);
        }
        else if ((x >= 0 && x <= mWidth/2) && (y > mHeight * 2 / 3 && y <= mHeight)) {
            window.setWindowAnimations(R.style.dialog_left_bottom);
        }
        else if ((x >= 0 && x <= mWidth/2) && (y > mHeight / 3 && y <= mHeight * 2 / 3)) {
            window.setWindowAnimations(R.style.dialog_left_mid);
        }
        else if ((x >= 0 && x <= mWidth/2) && (y > 0 && y <= mHeight/3)) {
            window.setWindowAnimations(R.style.dialog_left_top);
        }
        window.setBackgroundDrawableResource(R.color.transparent); // 设置对话框背景为透明
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.height = height;
        wl.width = width;
        window.setAttributes(wl);

    }

}
