/*
 * Builds its content in code: a centred vertical layout holding a spinning ProgressBar and, below
 * it, a white message TextView that starts hidden. setMsg shows the text, and hides the view again
 * for a null or empty message.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * Waiting dialog: a turning progress circle with an optional message below it.
 */
public class CustomProgressBarDialog extends Dialog {

	private TextView tvMsg;

	/**
	 * Uses the dark progress dialog theme when no theme is given.
	 */
	public CustomProgressBarDialog(Context context) {
		this(context, R.style.ProgressDarkDialog);
	}

	public CustomProgressBarDialog(Context context, int theme) {
		super(context, theme);
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.addView(new ProgressBar(context));
		tvMsg = new TextView(context);
		tvMsg.setTextColor(Color.WHITE);
		tvMsg.setVisibility(View.GONE);
		ll.addView(tvMsg);
		setContentView(ll);
	}

	public void setMsg(String msg) {
		tvMsg.setText(msg);
		tvMsg.setVisibility(TextUtils.isEmpty(msg) ? View.GONE : View.VISIBLE);
	}
}
