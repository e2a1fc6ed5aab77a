/*
 * Builds the rows of a settings list from SmartSettingsItem objects, inflating a fresh row layout
 * on each getView call and setting its dividers, title band, texts and type-specific widgets from
 * the item's mItemType. Expandable groups are handled by flattening. modifyDataSource runs in the
 * constructor and before every notifyDataSetChanged, and rebuilds mDataSource so each
 * EXTENSIBLE_MAIN row is followed by its mChildItems only while its mSelectStat is true. Click and
 * check handlers created in getView change the shared item objects (mSelectStat, mSelectDesc) and
 * then call notifyDataSetChanged, so the list is flattened again and redrawn from those flags.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.OnSelectedListener;
import com.galmevo.airplug.smartsettings.SmartSettingsItem.SettingsItemType;
import com.galmevo.common.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Works on mContext, mDataSource and mListView from BaseListAdapter. mDataSource is cleared and
 * refilled in place rather than replaced.
 */
public class SmartSettingAdapter extends BaseListAdapter<SmartSettingsItem> {

	public SmartSettingAdapter(Context context, List<SmartSettingsItem> list) {
		super(context, list);
		// Flattening must happen before the first getView, or expanded groups would show no
		// children and EXTENSIBLE_ITEM rows in the source list would be drawn as they stand.
		modifyDataSource();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new holder and layout are made on every call and the incoming convertView is not
		// reused, so a row never starts from another item's visibility, listeners or margins.
		final SmartSettingHolder holder = new SmartSettingHolder();
		convertView = View.inflate(mContext, R.layout.item_list_smart_settings, null);
		holder.initView(convertView);
		
		final SmartSettingsItem item = mDataSource.get(position);
		
		LinearLayout.LayoutParams topParams;
		// First rows of a section get a top divider starting at the left edge (0); other rows get
		// a 10 indent through ScreenUtil.dp2px, so dividers inside a section are inset.
		if (item.mFirstItem) {
			topParams = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
			topParams.leftMargin = ScreenUtil.dp2px(mContext, 0);
			holder.mLineTop.setLayoutParams(topParams);
		}
		else {
			topParams = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
			topParams.leftMargin = ScreenUtil.dp2px(mContext, 10);
			holder.mLineTop.setLayoutParams(topParams);
		}
		
		holder.mLineTop.setBackgroundColor(getColor(item.mColorLine));
		// Only the last row of a section shows a bottom divider; the EXTENSIBLE_MAIN and
		// EXTENSIBLE_ITEM branches below can change this.
		if (item.mLastItem) {
			holder.mLineBotton.setVisibility(View.VISIBLE);
			holder.mLineBotton.setBackgroundColor(getColor(item.mColorLine));
		} else {
			holder.mLineBotton.setVisibility(View.GONE);
		}

		// The whole title band is hidden when both title texts are empty; otherwise checkContent
		// shows or hides each side on its own.
		if (TextUtils.isEmpty(item.mTitleDescLeft) && TextUtils.isEmpty(item.mTitleDescRight)) {
			holder.mLlTitleContent.setVisibility(View.GONE);
		} else {
			holder.mLlTitleContent.setVisibility(View.VISIBLE);
			
			String leftTitle;
			// Whitespace passes TextUtils.isEmpty, so a left title of "  " is trimmed to "" and
			// then hidden by checkContent.
			if (TextUtils.isEmpty(item.mTitleDescLeft)) {
				leftTitle = null;
			} else {
				leftTitle = item.mTitleDescLeft.trim();
			}
			checkContent(leftTitle, holder.mTxtTitleLeft, item.mColorTitleLeft);

			boolean isRightVisible = checkContent(item.mTitleDescRight, holder.mTxtTitleRight, item.mColorTitleRight);
			// The right title gets a click handler only when it is shown and a listener is set,
			// and the callback passes null for both values.
			if (isRightVisible && item.mTitleRightClickListenr != null) {
				holder.mTxtTitleRight.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						item.mTitleRightClickListenr.onSelected(holder.mTxtTitleRight, null, null);
					}
				});
			}
		}
		
		//大尺寸选项，将上下边距都拉开点
		if (item.mIsLargeItem) {
			// setMargins takes raw pixel values here (15 top and 5 bottom for the main text, 15
			// bottom for the description), unlike the dp2px values used elsewhere in this method.
			LinearLayout.LayoutParams params = null;
			params = (LinearLayout.LayoutParams) holder.mTxtContentMain.getLayoutParams();
			params.setMargins(0, 15, 0, 5);//int left, int top, int right, int bottom
			holder.mTxtContentMain.setLayoutParams(params);
			
			params = (LinearLayout.LayoutParams) holder.mTxtContentDesc.getLayoutParams();
			params.setMargins(0, 0, 0, 15);
			holder.mTxtContentDesc.setLayoutParams(params);
		}
		
		// Content indent is reset to 0 for every row; the EXTENSIBLE_ITEM branch raises it to 28
		// for child rows.
		RelativeLayout.LayoutParams contentParams = 
				(RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
		contentParams.leftMargin = ScreenUtil.dp2px(mContext, 0);
		holder.mLlContentView.setLayoutParams(contentParams);
		checkContent(item.mContentMain, holder.mTxtContentMain, item.mColorContentMain);
		checkContent(item.mContentDesc, holder.mTxtContentDesc, item.mColorContentDesc);
		checkContent(item.mSelectDesc, holder.mTxtSelectDesc, item.mColorSelectDesc);
		
		// Each branch decides which of the checkbox, right icon and alarm panel show and which
		// view takes the click. Every named case except ALARM_VOICE makes mLlRootView visible and
		// hides mLlAlarm.
		switch (item.mItemType) {
			case SINGLE_CHOICE:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.VISIBLE);
				// setChecked runs before the listener is attached, so binding the stored state
				// does not fire onSelected.
				holder.mChbSelect.setChecked(item.mSelectStat);
				holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));
				if (item.mItemListener != null) {
					holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							// onSelected gets the previous state as !isChecked and the new one as
							// isChecked; the item's mSelectStat is left unchanged in this branch.
							item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
						}
					});
				}
				break;
				
			case SINGLE_CHOICE_PRO:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.VISIBLE);
				holder.mChbSelect.setChecked(item.mSelectStat);
				// getItemSelector loads both colour fields through getDrawable, so both must be
				// resource ids.
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				// In this variant mExtraObj may carry a second OnSelectedListener for taps on the
				// whole row, which reports mContentMain and mSelectDesc, while the checkbox still
				// reports through mItemListener.
				if (item.mExtraObj != null && item.mExtraObj instanceof OnSelectedListener) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							OnSelectedListener listener = (OnSelectedListener) item.mExtraObj;
							listener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
						}
					});
				}
				if (item.mItemListener != null) {
					holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
						}
					});
				}
				break;
				
			case EXTENSIBLE_MAIN:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mRlContentView.setBackgroundColor(getColor(item.mColorItemBg));
				// A Boolean true in mExtraObj switches the group header from the expand-icon style
				// to a checkbox style; anything else, including null, keeps the icon style.
				boolean addSelectedItem = false;
				if (item.mExtraObj instanceof Boolean) {
					addSelectedItem = (boolean) item.mExtraObj;
				}
				if (addSelectedItem) {
					holder.mImgVRightIcon.setVisibility(View.GONE);
					holder.mChbSelect.setVisibility(View.VISIBLE);
					// An expanded header hides its own bottom divider because its child rows
					// follow directly.
					if (item.mSelectStat) {
						holder.mChbSelect.setChecked(true);
						holder.mLineBotton.setVisibility(View.GONE);
					} else {
						holder.mChbSelect.setChecked(false);
					}
					
					// Here the new check state is written back to mSelectStat, and
					// notifyDataSetChanged flattens the list again so the children appear or
					// vanish. Only rows after this header change, so scrolling to position keeps
					// the header in view.
					holder.mChbSelect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							if (item.mItemListener != null) {
								item.mItemListener.onSelected(holder.mChbSelect, !isChecked, isChecked);
							}
							item.mSelectStat = isChecked;
							notifyDataSetChanged();
							scrollToPos(position);
						}
					});
				}
				else {
					holder.mChbSelect.setVisibility(View.GONE);
					holder.mImgVRightIcon.setVisibility(View.VISIBLE);
					if (item.mSelectStat) {
						holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_able);
						holder.mLineBotton.setVisibility(View.GONE);
					} else {
						holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_unable);
					}
					
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The flag is toggled before the listener runs, so the third argument
							// carries the new state as the string "true" or "false".
							item.mSelectStat = !item.mSelectStat;
							if (item.mItemListener != null) {
								item.mItemListener.onSelected(holder.mLlRootView, null, item.mSelectStat+"");
							}
							notifyDataSetChanged();
							scrollToPos(position);
						}
					});
				}
				break;
				
			case EXTENSIBLE_ITEM:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				
				// EXTENSIBLE_ITEM rows are children inserted by modifyDataSource. A Boolean true
				// in mExtraObj turns one into a navigable row with a right icon and a direct
				// listener instead of a choice.
				boolean addSet = false;
				if (item.mExtraObj instanceof Boolean) {
					addSet = (boolean) item.mExtraObj;
				}
				if (addSet) {
					holder.mImgVRightIcon.setVisibility(View.VISIBLE);
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
					
					if (item.mItemListener != null) {
						holder.mLlRootView.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
							}
						});
					}
				}
				else {
					// Choice children show the check icon only when selected; INVISIBLE keeps the
					// icon's space reserved.
					if (item.mSelectStat) {
						holder.mImgVRightIcon.setVisibility(View.VISIBLE);
						holder.mImgVRightIcon.setImageResource(R.drawable.ic_extensible_selected);
					} else {
						holder.mImgVRightIcon.setVisibility(View.INVISIBLE);
					}
					
					contentParams = 
							(RelativeLayout.LayoutParams) holder.mLlContentView.getLayoutParams();
					
					// Child text is indented 28, and when the row above is also a child its top
					// divider is indented 38, which is 28 plus the usual 10 divider inset.
					contentParams.leftMargin = ScreenUtil.dp2px(mContext, 28);
					holder.mLlContentView.setLayoutParams(contentParams);
					
					// This relies on flattening: children are only inserted right after their
					// EXTENSIBLE_MAIN, so a child's predecessor is either its header or a sibling.
					SmartSettingsItem tempItem = mDataSource.get(position - 1);//前一个节点
					if (tempItem.mItemType == SettingsItemType.EXTENSIBLE_ITEM) {
						topParams = (LinearLayout.LayoutParams) holder.mLineTop.getLayoutParams();
						topParams.leftMargin = ScreenUtil.dp2px(mContext, 38);
						holder.mLineTop.setLayoutParams(topParams);
					}
					
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Choosing a child walks back to the nearest EXTENSIBLE_MAIN, which is
							// its own header given the flattening order. The header's listener
							// gets the old mSelectDesc and the new choice. If no header is found,
							// the loop ends with pos at -1 and scrollToPos ignores it.
							int pos = -1;
							for (pos = position - 1; pos >= 0; pos--) {
								SmartSettingsItem emItem = mDataSource.get(pos);
								if (emItem.mItemType != SettingsItemType.EXTENSIBLE_MAIN) {
									continue;
								}
								
								if (emItem.mItemListener != null) {
									emItem.mItemListener.onSelected(
											holder.mLlRootView, emItem.mSelectDesc, item.mContentMain);
								}
								
								emItem.mSelectDesc = item.mContentMain;
								// Clearing mSelectStat collapses the group on the next flatten.
								// When it is expanded again, checkSelectedItem marks the child
								// whose mContentMain matches the stored mSelectDesc.
								emItem.mSelectStat = false;
								break;
							}
							
							notifyDataSetChanged();
							scrollToPos(pos);
						}
					});
				}
				
				// Child bottom divider: shown on the final row of the list, or when the next row
				// starts a new section (mFirstItem) and is not another child; otherwise the
				// earlier mLastItem rule stands. Example: with 5 rows, position 4 gives nextPos 5
				// == getCount(), so the divider shows.
				int nextPos = position + 1;
				if (nextPos != getCount()) {
					if (nextPos < getCount() && mDataSource.get(nextPos).mFirstItem
							&& mDataSource.get(nextPos).mItemType != SettingsItemType.EXTENSIBLE_ITEM) {
						holder.mLineBotton.setVisibility(View.VISIBLE);
					}
				} else {
					holder.mLineBotton.setVisibility(View.VISIBLE);
				}
				break;
				
			case DEFAULT_NONE:
				// Plain row with no checkbox or icon; the whole row is clickable only when a
				// listener exists.
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.GONE);
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
						}
					});
				}
				break;
				
			case DEFAULT_MORE:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				// Same as the plain row but with a fixed right icon.
				holder.mImgVRightIcon.setVisibility(View.VISIBLE);
				holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
				
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
						}
					});
				}
				break;
				
			case DEFAULT_ANIMA:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.VISIBLE);
				// mExtraObj may hold an Integer drawable id for the icon, otherwise a fixed
				// default icon is used. A set mExtraAnimation starts on the icon each time the row
				// is bound.
				if (item.mExtraObj != null && item.mExtraObj instanceof Integer) {
					holder.mImgVRightIcon.setImageResource((int)item.mExtraObj);
				} else {
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
				}
				if (item.mExtraAnimation != null) {
					holder.mImgVRightIcon.startAnimation(item.mExtraAnimation);
				}
				
				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
						}
					});
				}
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				break;
				
			case DEFAULT_LEVEL:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				holder.mImgVRightIcon.setVisibility(View.VISIBLE);
				if (item.mExtraObj != null && item.mExtraObj instanceof Integer) {
					holder.mImgVRightIcon.setImageResource((int)item.mExtraObj);
				} else {
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
				}
				// A non-negative mExtraValue sets the drawable level, which changes the picture
				// only for level-aware drawables such as a LevelListDrawable.
				if (item.mExtraValue >= 0) {
					holder.mImgVRightIcon.setImageLevel(item.mExtraValue);
				}
				
				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
						}
					});
				}
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				break;
				
			case DEFAULT_CHECK:
				holder.mLlRootView.setVisibility(View.VISIBLE);
				holder.mLlAlarm.setVisibility(View.GONE);
				holder.mChbSelect.setVisibility(View.GONE);
				// Icon visibility follows mSelectStat, so only selected rows show their mark.
				holder.mImgVRightIcon.setVisibility(item.mSelectStat?View.VISIBLE:View.INVISIBLE);
				// Here mExtraValue is a drawable id rather than a level; 0 or below falls back to
				// the default icon.
				if (item.mExtraValue > 0) {
					holder.mImgVRightIcon.setImageResource(item.mExtraValue);
				} else {
					holder.mImgVRightIcon.setImageResource(R.drawable.magnetic_set_sound);
				}
				
				if (item.mItemListener != null) {
					holder.mLlRootView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							item.mItemListener.onSelected(holder.mLlRootView, item.mContentMain, item.mSelectDesc);
						}
					});
				}
				holder.mRlContentView.setBackgroundDrawable(getItemSelector(item.mColorItemBg, item.mColorItemBgPress));
				break;
			case ALARM_VOICE:
				// Alarm rows hide the normal content and show the volume panel. mExtraObj must
				// hold the maximum volume and mSelectDesc the current one, both parsed as
				// integers, so a null or non-numeric value throws a NumberFormatException or
				// NullPointerException here.
				holder.mRlContentView.setVisibility(View.GONE);
				holder.mLlAlarm.setVisibility(View.VISIBLE);
				int maxVol = Integer.valueOf(item.mExtraObj.toString()).intValue();
				int mCurVol = Integer.valueOf(item.mSelectDesc).intValue();
				holder.mSkRingVolSet.setMax(maxVol);
				holder.mSkRingVolSet.setProgress(mCurVol);
				holder.mTxtRingName.setText(item.mContentMain);
				if (item.mItemListener != null){
					holder.mRlRingName.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The ring-name tap passes Integer.MIN_VALUE and Integer.MAX_VALUE as
							// fixed values rather than volumes.
							item.mItemListener.onSelected(holder.mRlRingName, Integer.MIN_VALUE, Integer.MAX_VALUE);
						}
					});
					holder.mSkRingVolSet.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
						
						@Override
						public void onStopTrackingTouch(SeekBar seekBar) {
							// Volume is reported only when a drag ends, as the old value parsed
							// from mSelectDesc and the new progress; mSelectDesc itself is not
							// updated here.
							item.mItemListener.onSelected(seekBar,Integer.valueOf(item.mSelectDesc),seekBar.getProgress());
						}
						
						@Override
						public void onStartTrackingTouch(SeekBar seekBar) {
						}
						
						@Override
						public void onProgressChanged(SeekBar seekBar, int progress,
								boolean fromUser) {
						}
					});
				}
				
			default:
				break;
		}
		
		return convertView;
	}
	
	/**
	 * 获取不同状态的背景资源
	 * @param colorNormal
	 * @param colorPressed
	 * @return StateListDrawable
	 */
	private StateListDrawable getItemSelector(int colorNormal, int colorPressed) {
		// Pressed is added first because StateListDrawable uses the first state set that matches,
		// and the empty set matches any state; in the other order the pressed drawable would never
		// be picked.
		StateListDrawable selector = new StateListDrawable();
		Drawable normal = mContext.getResources().getDrawable(colorNormal);
		Drawable pressed = mContext.getResources().getDrawable(colorPressed);
		selector.addState(new int[]{android.R.attr.state_pressed}, pressed);
		selector.addState(new int[0], normal);
		return selector;
	}
	
	/**
	 * 滑动到指定位置
	 * @param pos
	 */
	private void scrollToPos(int pos) {
		// Skips the -1 from the header search, positions past the end, and a null mListView.
		if (mListView != null && pos >= 0 && pos < getCount()) {
			mListView.smoothScrollToPosition(pos);
		}
	}
	
	/** 获取颜色值 */
	private int getColor(int resid) {
		return mContext.getResources().getColor(resid);
	}

	@Override
	public void notifyDataSetChanged() {
		// Flattening must come before the base notification so the redraw sees the rebuilt rows;
		// every expand and collapse handler in getView depends on this order.
		modifyDataSource();
		super.notifyDataSetChanged();
	}
	
	/** 对数据源进行整理，去除不适合显示的项 */
	private void modifyDataSource() {
		// Example: [A main collapsed, B main expanded with children x and y, C] becomes [A, B, x,
		// y, C]. EXTENSIBLE_ITEM rows left from an earlier pass are dropped by the continue and
		// re-added from mChildItems, so repeated calls do not duplicate children.
		List<SmartSettingsItem> newList = new ArrayList<SmartSettingsItem>();
		for (SmartSettingsItem item : mDataSource) {
			if (item.mItemType == SettingsItemType.EXTENSIBLE_MAIN) {
				if (item.mSelectStat) {
					newList.add(item);
					List<SmartSettingsItem> selectItems = checkSelectedItem(item.mSelectDesc, item.mChildItems);
					newList.addAll(selectItems);
				} else {
					newList.add(item);
				}
			} else if(item.mItemType == SettingsItemType.EXTENSIBLE_ITEM){
				continue;
			} else {
				newList.add(item);
			}
		}
		
		// Clearing and refilling keeps the same list object rather than assigning a new one.
		mDataSource.clear();
		mDataSource.addAll(newList);
	}
	
	/** 对否勾选某项，添加这一个属性 */
	private List<SmartSettingsItem> checkSelectedItem(String selectName, List<SmartSettingsItem> childList) {
		// Each child whose mContentMain equals selectName is marked selected, and all others are
		// cleared; a null or empty selectName clears every child. The same child instances are
		// added, so the flags land on the stored mChildItems too.
		List<SmartSettingsItem> newList = new ArrayList<SmartSettingsItem>(childList.size());
		for (SmartSettingsItem item : childList) {
			if (!TextUtils.isEmpty(selectName) && selectName.equals(item.mContentMain)) {
				item.mSelectStat = true;
			} else {
				item.mSelectStat = false;
			}
			newList.add(item);
		}
		
		return newList;
	}
	
	/** 
	 * 检查是否有文本内容，有，则显示设置，没有则隐藏，并返回是否显示
	 * @return 文本内容不为空时返回true
	 */
	private boolean checkContent(String text, TextView view, int color) {
		// Null or empty text hides the view with GONE and skips text and colour; color is a
		// resource id resolved through getColor.
		if (TextUtils.isEmpty(text)) {
			view.setVisibility(View.GONE);
			return false;
		} else {
			view.setVisibility(View.VISIBLE);
			view.setText(text);
			view.setTextColor(getColor(color));
			return true;
		}
	}
	
	/**
	 * Plain view cache filled by initView; getView builds a new one for every row.
	 */
	class SmartSettingHolder {
		
		public LinearLayout mLlRootView = null;//整条选项内容
		public RelativeLayout mRlContentView = null;
		public LinearLayout mLlContentView = null;
		public TextView mTxtTitleLeft = null;//左侧标题描述
		public TextView mTxtTitleRight = null;//右侧标题描述
		public LinearLayout mLlTitleContent = null;//标题
		public View mLineTop = null;
		public TextView mTxtContentMain = null;//主要内容描述
		public TextView mTxtContentDesc = null;//内容描述
		public TextView mTxtSelectDesc = null;//勾选项内容描述
		public CheckBox mChbSelect = null;
		public ImageView mImgVRightIcon = null;
		public View mLineBotton = null;
		
		public LinearLayout mLlAlarm = null;
		public SeekBar mSkRingVolSet = null;
		public TextView mTxtRingName = null;
		public RelativeLayout mRlRingName = null;
		
		public void initView(View convertView) {
			mLlRootView = (LinearLayout) convertView.findViewById(R.id.ll_item_root);
			mRlContentView = (RelativeLayout) convertView.findViewById(R.id.rl_item_content);
			mLlContentView = (LinearLayout) convertView.findViewById(R.id.ll_item_content);
			mLlTitleContent = (LinearLayout) convertView.findViewById(R.id.ll_item_title_content);
			mTxtTitleLeft = (TextView) convertView.findViewById(R.id.txt_item_title_left);
			mTxtTitleRight = (TextView) convertView.findViewById(R.id.txt_item_title_right);
			
			mLineTop = convertView.findViewById(R.id.line_item_top);
			// The top divider is forced visible here; getView never hides it and only sets its
			// indent and colour.
			mLineTop.setVisibility(View.VISIBLE);
			
			mTxtContentMain = (TextView) convertView.findViewById(R.id.txt_item_content);
			mTxtContentDesc = (TextView) convertView.findViewById(R.id.txt_item_content_desc);
			mTxtSelectDesc = (TextView) convertView.findViewById(R.id.txt_item_selected_desc);
			
			mChbSelect = (CheckBox) convertView.findViewById(R.id.chb_item_selected);
			mImgVRightIcon = (ImageView) convertView.findViewById(R.id.imgV_item_icon);
			
			mLineBotton = convertView.findViewById(R.id.line_item_bottom);
			
			mLlAlarm = (LinearLayout) convertView.findViewById(R.id.ll_item_alarm_voice);
			mSkRingVolSet = (SeekBar) convertView.findViewById(R.id.magnet_ring_set_vol);
			mTxtRingName = (TextView) convertView.findViewById(R.id.magnet_ring_name);
			mRlRingName = (RelativeLayout) convertView.findViewById(R.id.magnet_ring_set);
		}

	}

}
