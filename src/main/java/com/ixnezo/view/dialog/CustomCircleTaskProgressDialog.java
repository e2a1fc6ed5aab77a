/*
 * Shows a dark dialog with an 80dp circular progress widget and, optionally, a white percentage
 * label beneath it. setProgress can be called from any thread; it queues the value as a message's
 * what field. The handler then applies it to the widget and label on the thread that built the
 * dialog.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.R;

/**
 * 圆形进度提示框
 */
public class CustomCircleTaskProgressDialog extends Dialog {

	/**
	 * 进度条
	 */
	private CircleTaskProgress circleTaskProgress;
	private TextView tvProgressMsg;
	
	/**
	 * Both initDialog and every handler update read this flag, so the boolean constructor must
	 * assign it before calling initDialog.
	 */
	private boolean isShowProgMsg = false;
	
	private Handler handler = new Handler() {
		// 处理子线程给我们发送的消息。
		@Override
		public void handleMessage(Message msg) {
			int progress = msg.what;

			circleTaskProgress.setProgress(progress);
			// tvProgressMsg is non-null whenever this flag is true, because either initDialog or
			// setProgMsgShow(true) creates it first.
			if (isShowProgMsg) {
				tvProgressMsg.setText(progress + "%");
			}
		}
	};

	private Context mContext;

	public CustomCircleTaskProgressDialog(Context context, boolean isShowProgMsg) {
		super(context, R.style.ProgressDarkDialog);
		mContext = context;
		this.isShowProgMsg = isShowProgMsg;
		initDialog();
	}
	public CustomCircleTaskProgressDialog(Context context) {
		super(context, R.style.ProgressDarkDialog);
		mContext = context;
		initDialog();
	}
	
	public CustomCircleTaskProgressDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initDialog();
	}

	/**
	 * 初始化
	 */
	private void initDialog() {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout ll = new LinearLayout(getContext());
		ll.setOrientation(LinearLayout.VERTICAL);						// every one is center.
		ll.setGravity(Gravity.CENTER);
		
		circleTaskProgress = new CircleTaskProgress(getContext(), MyUtils.dip2px(mContext, 80), MyUtils.dip2px(mContext, 80));
		ll.addView(circleTaskProgress, params);
		
		if (isShowProgMsg) {
			tvProgressMsg = new TextView(getContext());
			tvProgressMsg.setTextColor(Color.WHITE);
			ll.addView(tvProgressMsg, params);
		}
		
		setContentView(ll);
	}

	@Override
	public void show() {
		super.show();
	}
	
	public void setProgMsgShow(boolean isVisible){
		isShowProgMsg = isVisible;
		// The label is created at most once. Passing false later only stops updates; the label
		// stays on screen with its last text.
		if (isVisible && tvProgressMsg == null) {
			tvProgressMsg = new TextView(getContext());
			tvProgressMsg.setTextColor(Color.WHITE);
			((LinearLayout) circleTaskProgress.getParent()).addView(tvProgressMsg, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}
	
	public void setProgress(int progress) {
		// For example, setProgress(45) makes the handler set the widget to 45 and, when enabled,
		// show "45%".
		handler.sendEmptyMessage(progress);
	}
	
}
