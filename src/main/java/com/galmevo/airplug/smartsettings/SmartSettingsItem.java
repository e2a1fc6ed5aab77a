package com.galmevo.airplug.smartsettings;

import android.view.View;
import android.view.animation.Animation;

import com.galmevo.airplug.R;

import java.util.List;

/**
 * One row of a smart settings list (SmartSettingAdapter): its kind, texts, colours (resource
 * ids), state and listeners. T is the type of the values its listener gets.
 */
public class SmartSettingsItem<T> {

	public enum SettingsItemType {
		SINGLE_CHOICE, SINGLE_CHOICE_PRO, EXTENSIBLE_MAIN, EXTENSIBLE_ITEM,
		DEFAULT_NONE, DEFAULT_MORE, DEFAULT_ANIMA, DEFAULT_LEVEL, DEFAULT_CHECK, ALARM_VOICE
	}

	/** Called with the view that was used, the old value and the new value. */
	public interface OnSelectedListener<V> {
		void onSelected(View view, V oldValue, V newValue);
	}

	public SettingsItemType mItemType = SettingsItemType.DEFAULT_NONE;

	public String mTitleDescLeft;
	public String mTitleDescRight;
	public OnSelectedListener mTitleRightClickListenr;
	public boolean mFirstItem;
	public boolean mLastItem;
	public boolean mIsLargeItem;

	public String mContentMain;
	public String mContentDesc;
	public String mSelectDesc;
	public boolean mSelectStat;

	public OnSelectedListener<T> mItemListener;
	public List<SmartSettingsItem> mChildItems;
	public Object mExtraObj;
	public int mExtraValue = -1;
	public Animation mExtraAnimation;

	public int mColorLine = R.color.linkage_black_transparent_10;
	public int mColorTitleLeft = R.color.linkage_black_transparent_40;
	public int mColorTitleRight = R.color.main_color;
	public int mColorContentMain = R.color.linkage_black_transparent_85;
	public int mColorContentDesc = R.color.linkage_black_transparent_40;
	public int mColorSelectDesc = R.color.main_color;
	public int mColorItemBg = R.color.white;
	public int mColorItemBgPress = R.color.black_10;

	private static <V> SmartSettingsItem<V> build(SettingsItemType type, String content, String desc, String selectDesc,
			OnSelectedListener<V> listener) {
		SmartSettingsItem<V> item = new SmartSettingsItem<V>();
		item.mItemType = type;
		item.mContentMain = content;
		item.mContentDesc = desc;
		item.mSelectDesc = selectDesc;
		item.mItemListener = listener;
		return item;
	}

	/** A row with a check box; the listener gets the old and the new check state. */
	public static SmartSettingsItem<Boolean> buildSingleChoiceItem(String content, String desc, boolean checked,
			OnSelectedListener<Boolean> listener) {
		SmartSettingsItem<Boolean> item = build(SettingsItemType.SINGLE_CHOICE, content, desc, null, listener);
		item.mSelectStat = checked;
		return item;
	}

	/** A check box row that also opens more: a tap on the row goes to rowListener. */
	public static SmartSettingsItem<Boolean> buildProSingleChoiceItem(String content, String desc, boolean checked,
			String selectDesc, OnSelectedListener<String> rowListener, OnSelectedListener<Boolean> checkListener) {
		SmartSettingsItem<Boolean> item = build(SettingsItemType.SINGLE_CHOICE_PRO, content, desc, selectDesc, checkListener);
		item.mSelectStat = checked;
		item.mExtraObj = rowListener;
		return item;
	}

	/**
	 * A row that opens the choice among its children; expanded tells whether it is open. The
	 * listener gets the old and the new choice, or the open state ("true"/"false") on a tap.
	 */
	public static SmartSettingsItem<String> buildExtensibleItem(String content, String desc, String selectDesc,
			boolean expanded, List<SmartSettingsItem> children, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = build(SettingsItemType.EXTENSIBLE_MAIN, content, desc, selectDesc, listener);
		item.mSelectStat = expanded;
		item.mChildItems = children;
		return item;
	}

	/** One choice under an extensible row. */
	public static SmartSettingsItem<String> buildExtensibleChild(String content, String desc, boolean selected) {
		SmartSettingsItem<String> item = build(SettingsItemType.EXTENSIBLE_ITEM, content, desc, null, null);
		item.mSelectStat = selected;
		return item;
	}

	/** A plain row without an icon. */
	public static SmartSettingsItem<String> buildRightNoneItem(String content, String desc, String selectDesc,
			OnSelectedListener<String> listener) {
		return build(SettingsItemType.DEFAULT_NONE, content, desc, selectDesc, listener);
	}

	/** A row with the arrow that leads to another page. */
	public static SmartSettingsItem<String> buildRightMoreItem(String content, String desc, String selectDesc,
			OnSelectedListener<String> listener) {
		return build(SettingsItemType.DEFAULT_MORE, content, desc, selectDesc, listener);
	}

	/** A row whose icon (a level list drawable) shows the given level. */
	public static SmartSettingsItem<String> buildRightLevelItem(String content, String desc, String selectDesc,
			int drawableId, int level, OnSelectedListener<String> listener) {
		SmartSettingsItem<String> item = build(SettingsItemType.DEFAULT_LEVEL, content, desc, selectDesc, listener);
		item.mExtraObj = drawableId;
		item.mExtraValue = level;
		return item;
	}

	/** The ring row: its name, the volume and the highest volume. */
	public static SmartSettingsItem<Integer> buildAlarmVoiceItem(String name, int value, int max,
			OnSelectedListener<Integer> listener) {
		SmartSettingsItem<Integer> item = build(SettingsItemType.ALARM_VOICE, name, null, String.valueOf(value), listener);
		item.mExtraObj = max;
		return item;
	}

	/** The group title above this row, and whether the row starts and ends its group. */
	public void setTitleMsg(String titleLeft, String titleRight, boolean firstItem, boolean lastItem,
			OnSelectedListener titleRightClickListener) {
		mTitleDescLeft = titleLeft;
		mTitleDescRight = titleRight;
		mFirstItem = firstItem;
		mLastItem = lastItem;
		mTitleRightClickListenr = titleRightClickListener;
	}

	public void setLastItem(boolean lastItem) {
		mLastItem = lastItem;
	}

	public void setLargeItem(boolean largeItem) {
		mIsLargeItem = largeItem;
	}
}
