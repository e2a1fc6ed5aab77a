/*
 * Provides a progress dialog for binding a lock, with a spinning image and, in mode 1, an
 * unbinding message. showDialog builds and styles the instance, stores it and the mode in static
 * fields, and returns it without showing it. Each time the window gains focus, the views are
 * looked up on that stored instance and the animation starts.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galmevo.airplug.R;

public class EquesBindLockDialog extends Dialog {
    private TextView tvText;
    private ImageView ivProgress;
    /**
     * Holds the instance most recently built by showDialog; onWindowFocusChanged reads views
     * through this field rather than through this object.
     */
    private static EquesBindLockDialog dialog;
    public static  int x;
    private Context context;


    public EquesBindLockDialog(Context context) {
        super(context);
        this.context = context;
    }

    public EquesBindLockDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public static EquesBindLockDialog showDialog(Context context, int mode) {
        // The mode is static, so a later showDialog call also changes the text chosen by any
        // earlier dialog that regains focus.
        x=mode;
        dialog = new EquesBindLockDialog(context, R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_eques_bind_lock);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // This runs on every focus gain, so the animation is reloaded and restarted each time the
        // window returns to the front.
        if (hasFocus) {
            if (dialog == null) return;
            tvText = (TextView) dialog.findViewById(R.id.tvText);
            ivProgress = (ImageView) dialog.findViewById(R.id.ivProgress);
            Animation ra = AnimationUtils.loadAnimation(context, R.anim.dialog_progress_anim);
            ivProgress.startAnimation(ra);
            // 1: 解绑
            if(x==1)   tvText.setText("解绑中....");
        }
    }

}
