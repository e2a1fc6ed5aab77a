package com.ixnezo.view.dialog;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 自定义的提示框
 */
public class CustomDialog implements CustomDialogInterface {

    /**
     * All dialog state lives in this controller. The setters below only write into it and return
     * this so calls can be chained.
     */
    private final AlertController mAlert;
	
	public CustomDialog(Activity activity) {
		// The controller gets the activity's decor view, so the dialog is drawn within that
		// activity's window.
		mAlert = new AlertController(activity, this, activity.getWindow().getDecorView());
	}
	
	//是否点击可退出
	public CustomDialog setOutsideCancelable(boolean flag){
		mAlert.setOutsideCancelable(flag);
		return this;
	}
	//是否显示标题下面的横线
	public CustomDialog setTitleLineVisible(boolean flag){
		mAlert.setTitleLineVisible(flag);
		return this;
	}
	//设置弹出框背景
	public CustomDialog setBgRid(int bgRid){
		mAlert.setBgRid(bgRid);
		return this;
	}
	//设置titile 颜色
	public CustomDialog setTitleColor(int color){
		mAlert.setTitleColor(color);
		return this;
	}
	
	public void cancel() {
		mAlert.cancel();
	}
	/**
	 * Takes the same path as cancel(), so callers see no difference between the two.
	 */
	public void dismiss() {
		mAlert.cancel();
	}
	

	/**
	 * Plain field assignments: title, message, icon and buttons are only stored here.
	 */
	public CustomDialog setTitle(CharSequence title) {
		mAlert.mTitle = title;
        return this;
	}
	public CustomDialog setMessage(CharSequence message) {
		mAlert.mMessage = message;
        return this;
	}
	public CustomDialog setIcon(int id) {
		mAlert.mIconId = id;
        return this;
	}
	public CustomDialog setBtnTextColor(int color) {
		mAlert.setBtnTextColor(color);
        return this;
	}
	
	/**
	 * Each button keeps one text and one listener, so a second call replaces both.
	 */
	public CustomDialog setPositiveButton(CharSequence text, final OnClickListener listener) {
		mAlert.mPositiveButtonText = text;
		mAlert.mPositiveButtonListener = listener;
        return this;
	}
	public CustomDialog setNegativeButton(CharSequence text, final OnClickListener listener) {
		mAlert.mNegativeButtonText = text;
		mAlert.mNegativeButtonListener = listener;
        return this;
	}
	public CustomDialog setNeutralButton(CharSequence text, final OnClickListener listener) {
		mAlert.mNeutralButtonText = text;
		mAlert.mNeutralButtonListener = listener;
        return this;
	}
	
	public CustomDialog setCancelable(boolean cancelable) {
		mAlert.mCancelable = cancelable;
        return this;
	}
	
	
    /**
     * Sets a list of items to be displayed in the dialog as the content,
     * you will be notified of the selected item via the supplied listener.
     * 
     * @param items the items to be displayed.
     * @param listener notified when an item on the list is clicked.
     */
    public CustomDialog setItems(CharSequence[] items, final OnClickListener listener) {
        // mItems is shared with setMultiChoiceItems and setSingleChoiceItems, and mOnClickListener
        // with setAdapter, setCursor and setSingleChoiceItems. Whichever setter runs last wins.
        mAlert.mItems = items;
        mAlert.mOnClickListener = listener;
        return this;
    }

    /**
     * Set a list of items, which are supplied by the given {@link ListAdapter}, to be
     * displayed in the dialog as the content, you will be notified of the
     * selected item via the supplied listener.
     * 
     * @param adapter the {@link ListAdapter} to supply the list of items
     * @param listener notified when an item on the list is clicked
     */
    public CustomDialog setAdapter(final ListAdapter adapter, final OnClickListener listener) {
        mAlert.mAdapter = adapter;
        mAlert.mOnClickListener = listener;
        return this;
    }

    /**
     * Set a list of items, which are supplied by the given {@link Cursor}, to be
     * displayed in the dialog as the content, you will be notified of the
     * selected item via the supplied listener.
     * 
     * @param cursor the {@link Cursor} to supply the list of items
     * @param listener notified when an item on the list is clicked
     * @param labelColumn The column name on the cursor containing the string to display
     *          in the label.
     */
    public CustomDialog setCursor(final Cursor cursor, final OnClickListener listener,
            String labelColumn) {
        // mLabelColumn is also written by the cursor-based multi-choice and single-choice setters.
        mAlert.mCursor = cursor;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mOnClickListener = listener;
        return this;
    }

    /**
     * Set a list of multi-choice items to be displayed in the dialog as the content, you
     * will be notified of the selected item via the supplied listener.
     * 
     * @param items the list of items as charcter sequence.
     * @param checkedItems the checked state of each item.
     * @param listener notified when an item on the list is clicked.
     */
    public CustomDialog setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
            final OnMultiChoiceClickListener listener) {
        mAlert.mItems = items;
        mAlert.mOnCheckboxClickListener = listener;
        mAlert.mCheckedItems = checkedItems;
        // This flag is only ever set to true here. Nothing in this class clears it.
        mAlert.mIsMultiChoice = true;
        return this;
    }

    /**
     * Set a list of multi-choice items to be displayed in the dialog as the content, you
     * will be notified of the selected item via the supplied listener. The
     * list of items will be obtained from the given {@link Cursor}.
     * 
     * @param cursor the {@link Cursor} to supply the items to be displayed.
     * @param isCheckedColumn specifies the column name on the cursor to use to determine
     *        whether a checkbox is checked or not.
     * @param labelColumn The column name on the cursor containing the string to display as the
     *        label.
     * @param listener notified when an item on the list is clicked.
     */
    public CustomDialog setMultiChoiceItems(Cursor cursor, String isCheckedColumn, String labelColumn,
            final OnMultiChoiceClickListener listener) {
        mAlert.mCursor = cursor;
        mAlert.mOnCheckboxClickListener = listener;
        mAlert.mIsCheckedColumn = isCheckedColumn;
        mAlert.mLabelColumn = labelColumn;
        mAlert.mIsMultiChoice = true;
        return this;
    }

    /**
     * Set a list of single-choice items, supplied by the given {@link Cursor}, to be
     * displayed in the dialog as the content, you will be notified of the selected
     * item via the supplied listener.
     * 
     * @param cursor the {@link Cursor} to supply the items to be displayed.
     * @param checkedItem specifies which item is checked.
     * @param labelColumn The column name on the cursor containing the string to display as the
     *        label.
     * @param listener notified when an item on the list is clicked.
     */
    public CustomDialog setSingleChoiceItems(Cursor cursor, int checkedItem, String labelColumn,
            OnClickListener listener) {
        mAlert.mCursor = cursor;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mLabelColumn = labelColumn;
        // mCheckedItem is stored unchecked. Range checking against the cursor is not done here.
        mAlert.mIsSingleChoice = true;
        return this;
    }

    /**
     * Set a list of single-choice items to be displayed in the dialog as the content,
     * you will be notified of the selected item via the supplied listener.
     * 
     * @param items the items to be displayed.
     * @param checkedItem specifies which item is checked.
     * @param listener notified when an item on the list is clicked.
     */
    public CustomDialog setSingleChoiceItems(CharSequence[] items, int checkedItem,
            final OnClickListener listener) {
        mAlert.mItems = items;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    /**
     * Set a list of single-choice items, supplied by the given {@link ListAdapter}, to be
     * displayed in the dialog as the content, you will be notified of the selected
     * item via the supplied listener.
     * 
     * @param adapter the {@link ListAdapter} to supply the list of items
     * @param checkedItem specifies which item is checked.
     * @param listener notified when an item on the list is clicked.
     */
    public CustomDialog setSingleChoiceItems(ListAdapter adapter, int checkedItem,
            final OnClickListener listener) {
        mAlert.mAdapter = adapter;
        mAlert.mOnClickListener = listener;
        mAlert.mCheckedItem = checkedItem;
        mAlert.mIsSingleChoice = true;
        return this;
    }

    /**
     * Sets a listener to be invoked when an item in the list is selected.
     */
    public CustomDialog setOnItemSelectedListener(final AdapterView.OnItemSelectedListener listener) {
        mAlert.mOnItemSelectedListener = listener;
        return this;
    }
    
    public CustomDialog setView(View view) {
        mAlert.mView = view;
        return this;
    }
    
    /**
     * Returns void, unlike the other setters, so it cannot sit in the middle of a call chain.
     */
    public void setDialogLineColor(Drawable color){
    	mAlert.setLineColor(color);
    }
    
    /**
     * Only stores the flag on mAlert for later use.
     */
    public CustomDialog setRecycleOnMeasureEnabled(boolean shouldRecycleOnMeasure) {
        mAlert.mRecycleOnMeasure = shouldRecycleOnMeasure;
        return this;
    }
	
    /**
     * Returns this so a chain can end with show() and still hold a reference to the dialog.
     */
    public CustomDialog show() {
        mAlert.show();
        return this;
    }

	
}
