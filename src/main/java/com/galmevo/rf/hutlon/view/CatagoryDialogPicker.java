/*
 * Shows one wheel of text categories in a centred dialog and reports the chosen entry to
 * OnCatagorySelectListener. Callers fill the list with setItems, may preselect with setSelection,
 * register a listener, then call show. The first show runs onCreate, which copies that state into
 * the wheel once. Scrolling updates mSelectItem, and the confirm button passes it to the listener
 * before closing.
 */
package com.galmevo.rf.hutlon.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("all")
public class CatagoryDialogPicker extends Dialog implements android.view.View.OnClickListener {

	private WheelView mWvCatagory;
	private Button mBtnSure;
	private Button mBtnCancel;
	
	private List<String> mCatagoryList = new ArrayList<String>();
	
	private OnCatagorySelectListener mListener = null;
	
	/**
	 * Holds the last value scrolled to or given to setSelection; the confirm button reports it
	 * even if the wheel was never touched.
	 */
	private String mSelectItem = "";
	
	/** @param context 外部环境 */
	public CatagoryDialogPicker(Context context) {
		super(context, R.style.date_picker_dialog);
	}

	public CatagoryDialogPicker(Context context, int themeResId) {
		super(context, themeResId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_catagory_picker_htl);
		mWvCatagory = (WheelView) findViewById(R.id.wv_dialog_catagory);
		mBtnSure = (Button) findViewById(R.id.btn_dialog_sure);
		mBtnCancel = (Button) findViewById(R.id.btn_dialog_cancels);
		mBtnSure.setOnClickListener(this);
		mBtnCancel.setOnClickListener(this);
		((TextView)findViewById(R.id.txt_title)).setText(R.string.history_category);
		initData();
		// Outside touches and the back key cannot close the dialog, so only the two buttons end
		// it.
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}
	
	/** 显示之前可以设置具体属性  <p>弹出对话框 */
	@Override
	public void show() {
		// This call must come first: on the first show it runs onCreate, which assigns the
		// mWvCatagory that setWheelViewWidth uses below.
		super.show();
		Window window = getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		window.setGravity(Gravity.CENTER);
		// For example, a 1080-pixel-wide screen gives a dialog and wheel 864 pixels wide.
		wl.width = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8F);
		wl.alpha = 0.95F; // 透明度
		window.setAttributes(wl);
		setWheelViewWidth(wl.width);
	}
	
	/** 设置类别控件宽度 <p>与对话框同宽 */
	private void setWheelViewWidth(int dialogWidth) {
		
		ViewGroup.LayoutParams mCataLayoutParams = mWvCatagory.getLayoutParams();
		mCataLayoutParams.width = dialogWidth;
		mWvCatagory.setLayoutParams(mCataLayoutParams);
	}
	
	/**
	 * 设置选中的项
	 * 
	 * @param selection 需要选中的项
	 */
	public void setSelection(String selection) {
		// Only initData reads this, during onCreate, so it moves the wheel only if called before
		// the first show.
		mSelectItem = selection;
	}
	
	/** 初始化数据 */
	private void initData() {
		mWvCatagory.setOffset(1);
		mWvCatagory.setItems(mCatagoryList);
		
		// A value that is not in the list gives -1, so the wheel starts on the first entry
		// instead.
		int selectIndex = mCatagoryList.indexOf(mSelectItem);
		if (selectIndex == -1) {
			selectIndex = 0;
		}
		
		mWvCatagory.setSeletion(selectIndex);
		setListener();
	}
	
	/**
	 * 设置类别选中监听器 

	 * @param listener 类别选中事件监听器
	 */
	public void setCatagoryListener(OnCatagorySelectListener listener) {
		mListener = listener;
	}
	
	/**
	 * 设置选择项

	 * @param items 选择项集合
	 */
	public void setItems(String... items) {
		// Replaces the list rather than appending to it. A null or empty argument leaves it empty.
		// It reaches the wheel only before the first show.
		mCatagoryList.clear();
		if(null != items && items.length > 0) {
			for (String str : items) {
				mCatagoryList.add(str);
			}
		}
	}
	/** 设置监听事件 */
	private void setListener() {
		mWvCatagory.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			
			@Override
			public void onSelected(int selectedIndex, String item) {
				mSelectItem = item;
			}
		});

	}

	@Override
	public void onClick(View v) {
		// Cancel closes without a callback, and confirm with no listener set also just closes.
		if (v.getId() == R.id.btn_dialog_sure && mListener != null) {
			// 确定按钮点击
			mListener.onSelect(mSelectItem);
		}
		dismiss();
	}
	
	/** 类别选择事件监听器 */
	public interface OnCatagorySelectListener {
		/**
		 * 若选中类别,回调该方法
		 * 
		 * @param catagory 用户选中的类别
		 */
		public void onSelect(String catagory);
	}

}
