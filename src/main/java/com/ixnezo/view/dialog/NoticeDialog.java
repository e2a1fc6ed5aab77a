/*
 * Shows a one-button notice. onCreate applies the title and body given to the constructor, and an
 * empty title hides the title view. Tapping the confirm button calls the listener, if one is set,
 * and then dismisses the dialog. A touch outside also cancels it.
 */
package com.ixnezo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.galmevo.airplug.R;

/**
 * 通知弹出框
 * 
 */
public class NoticeDialog extends Dialog implements View.OnClickListener {
	private TextView btnSure;
	private TextView contentText;
	private TextView mTitle;
	private String title;
	private String label;
	private OnCateGoryListener onBirthListener;

	public NoticeDialog(Context context) {
		super(context, R.style.dialog_notice_style);
	}

	public NoticeDialog(Context context, String title ,String value) {
		super(context, R.style.dialog_notice_style);
		this.title = title;
		this.label = value;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bsvw_layout_notice_dialog);
		contentText = (TextView) findViewById(R.id.tv_notice_content);
		mTitle = (TextView) findViewById(R.id.tv_notice_title);
		btnSure = (TextView) findViewById(R.id.btn_myinfo_sure);
		btnSure.setOnClickListener(this);
		if (!TextUtils.isEmpty(title)) {
			mTitle.setText(title);
		}else{
			mTitle.setVisibility(View.GONE);
		}
		// An empty body leaves the content view with the layout's own text.
		if (!TextUtils.isEmpty(label)) {
			contentText.setText(label);
		}
		setCanceledOnTouchOutside(true);
	}

	public void setBirthdayListener(
			OnCateGoryListener onBirthdayListListener) {
		this.onBirthListener = onBirthdayListListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSure) {
			if (onBirthListener != null) {
				onBirthListener.onClick();
			}
		}else{
			dismiss();
		}
		// This runs after the callback, so the listener sees the dialog still showing before it
		// closes.
		dismiss();
	}

	/**
	 * 响应回调
	 */
	public interface OnCateGoryListener {
		void onClick();
	}
}
