/*
 * Shows a timer config item in a list row and handles taps on the row. setViewHolder picks the
 * text by UI type: a single time with a weekday mask, a period with a mask, a period without a
 * mask, or, for any other type, a duration formatted by setShowTime. A tap on the row opens
 * SetTimeActivity for a result, passing the value list and positions. The exception is
 * VIEW_TYPE_TIMER_LAST, which instead shows a dialog with hour, minute and second wheels built
 * from the item's range. Confirming that dialog stores the chosen total seconds in setValue[0]
 * when it lies inside the range, and then redraws the row.
 */
package com.galmevo.linkage.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgConfigItemExport;
import com.galmevo.linkage.datas.LnkgRangeExport;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ViewHolderTimer extends CommViewHolder
{
	public RelativeLayout 	bar;
	public TextView 		txvTime;
	public TextView 		txvDate;
	
	public ViewHolderTimer(LayoutInflater inflater)
	{
		itemRoot = inflater.inflate(R.layout.list_item_timer, null);
		bar = (RelativeLayout) itemRoot.findViewById(R.id.bar);
		txvTitle = (TextView) itemRoot.findViewById(R.id.txv_title);
		txvTime= (TextView) itemRoot.findViewById(R.id.txv_time);
		txvDate= (TextView) itemRoot.findViewById(R.id.txv_date);
		imvDown = (ImageView) itemRoot.findViewById(R.id.imv_down_direction);
		viewBottom = itemRoot.findViewById(R.id.view_bottom);
	}
	
	@Override
	public void setViewHolder(Object data, final Context ctx,
			final int groupPosition, final int margin_left,
			int groupHeight) 
	{
		final LnkgConfigItemExport msg = (LnkgConfigItemExport) data;
		setCommHolderTitle(msg.title);
		setImvIsShow(margin_left);
		// With no range or values, the row keeps only its title and arrow and gets no click
		// listener.
		if (msg.range == null || msg.setValue == null || msg.setValue.size() <= 0)
		{
			return;
		}
		if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal())
		{
			if (msg.setValue.size() < 2)
			{
				return;
			}
			// For a single timer, setValue[0] is the time in seconds and setValue[1] is the
			// weekday bit mask.
			txvTime.setText(getTimeDesc(msg.setValue.get(0)));
			txvDate.setVisibility(View.VISIBLE);
			txvDate.setText(getWeekRepeatDesc(ctx, msg.setValue.get(1)));
		}
		else if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal())
		{
			if (msg.setValue.size() < 3)
			{
				return;
			}
			// For a period, indices 0 and 1 are the start and end times and index 2 is the weekday
			// mask; the no-repeat period has no mask, so the date text is hidden.
			txvTime.setText(getTimeDesc(msg.setValue.get(0)) + " - " + getTimeDesc(msg.setValue.get(1)));
			txvDate.setVisibility(View.VISIBLE);
			txvDate.setText(getWeekRepeatDesc(ctx, msg.setValue.get(2)));
		}
		else if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal())
		{
			if (msg.setValue.size() < 2)
			{
				return;
			}
			txvTime.setText(getTimeDesc(msg.setValue.get(0)) + " - " + getTimeDesc(msg.setValue.get(1)));
			txvDate.setVisibility(View.GONE);
			
		}
		else
		{
			txvDate.setVisibility(View.GONE);
			setShowTime(msg);
		}
		
		bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_LAST.ordinal())
				{
					showTimeSelecDialog((BaseActivity) ctx, msg);
				}
				else 
				{
					Intent intent = new Intent();
			        Bundle bundle = new Bundle();
			        intent.setClass(ctx, SetTimeActivity.class);
			        // The style value is 0, 1 or 2 for the three timer layouts; other types send
			        // no style key.
			        if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER.ordinal())
			        {
			        	bundle.putInt("style", 0);
			        }
			        else if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD.ordinal())
			        {
			        	bundle.putInt("style", 1);
			        }
			        else if (msg.getUiType() == ViewType.VIEW_TYPE_TIMER_PERIOD_NOREAPT.ordinal())
			        {
			        	bundle.putInt("style", 2);
			        }
		            bundle.putInt("groupPosition", groupPosition);
		            // The margin_left argument is what goes under the "childPosition" key.
		            bundle.putInt("childPosition", margin_left);
		            bundle.putIntegerArrayList("value", msg.setValue);
		            intent.putExtras(bundle);
		            ((BaseActivity)ctx).startActivityForResult(intent, 0);
				}
			}
		});
	}
	
	/**
	 * Formats setValue[0] as a duration whose parts depend on range.step. A step of 0, or one that
	 * is not a multiple of 60, shows seconds, with minutes once the time is at least a minute and
	 * hours once it is at least an hour. A step that is a multiple of 60 but not of 3600 shows
	 * minutes, with hours if nonzero. A multiple of 3600 shows hours only. For example, 3725 s
	 * with step 1 gives 1, hours, 2, minutes, 5, seconds. Ranges that are not TYPE_ENDS produce
	 * empty text.
	 */
	private void setShowTime(LnkgConfigItemExport msg)
	{
		String strHour = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
		String strMin = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
		String strSec = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
		int timeSecond = msg.setValue.get(0);
		int hour = timeSecond / 3600;
		// Minutes are taken after removing whole hours: 3725 / 60 = 62, and 62 % 60 = 2.
		int min = timeSecond / 60 % 60;
		int sec = timeSecond % 60;
		StringBuilder time = new StringBuilder();
		if (msg.range != null)
		{
			if (msg.range.rangeType == LnkgRangeExport.RANGE_TYPE.TYPE_ENDS)
			{
				if (msg.range.step == 0 || msg.range.step%60 != 0)
				{
					if (hour > 0)
					{
						time.append(hour);
						time.append(strHour);
					}
					if (min > 0 || hour > 0)
					{
						time.append(min);
						time.append(strMin);
					}
					time.append(sec);
					time.append(strSec);
				}
				else
				{	
					if (msg.range.step%3600 != 0)
					{
						if (hour > 0)
						{
							time.append(hour);
							time.append(strHour);
						}
						time.append(min);
						time.append(strMin);
					}
					else
					{
						time.append(hour);
						time.append(strHour);
					}
				}
			}
			txvTime.setText(time.toString());
		}
		else
		{
			Log.Activity.e("linkage module error, ui id = " + msg.getUiType());
			txvTime.setText("");
		}
	}
	
	/**
	 * Bit j of the mask selects str[j], where str[0] is Sunday. The values 0x7f (all seven bits),
	 * 0x3e (bits 1–5) and 0x41 (bits 0 and 6) each get their own phrase.
	 */
	private String getWeekRepeatDesc(Context ctx, int week)
	{
		String ret;
		String str[] = {ctx.getString(R.string.week_sun),
				ctx.getString(R.string.week_mon),
				ctx.getString(R.string.week_tues),
				ctx.getString(R.string.week_wedn),
				ctx.getString(R.string.week_thur),
				ctx.getString(R.string.week_fri),
				ctx.getString(R.string.week_sat),
				};
		
		if (week == 0)
		{
			ret = ctx.getString(R.string.timer_week_no_day);
		}
		else
		{
			if (week == 0x7f)
			{
				ret = ctx.getString(R.string.timer_week_every_day);
			}
			else if (week == 0x3e)
			{
				ret = ctx.getString(R.string.timer_week_workday);
			}
			else if (week == 0x41)
			{
				ret = ctx.getString(R.string.timer_week_weekend);
			}
			else 
			{
				String strWeekday = ctx.getString(R.string.week);
				int i = 0;
				int j = 0;
				// Visits j = 1..6 and then 0, so Sunday is listed last. For example, the mask 0x03
				// gives the week prefix followed by the Monday name, a space and the Sunday name.
				for (i = 0; i < 7; i++) 
				{
					j = i + 1;
					if (j == 7) 
					{
						j = 0;
					}
					if ((week & (1 << j)) > 0) 
					{
						strWeekday += str[j]+ " " ;
					}
				}
				// drop the trailing character
				strWeekday = strWeekday.substring(0, strWeekday.length() -1);
				ret = strWeekday;
			}
		}
		return ret;
	}
	
	public String getTimeDesc(int time) {
		int min = time/60;
		int sec = time%60;
		return String.format("%02d", min) + ":" + String.format("%02d", sec);
	}
	
	/**
	 * TODO 暂不检查范围正确性
	 */
	private StringWheelAdapter getHourAdapter(LnkgRangeExport range)
	{
		// Steps from range.start to range.end by range.step, but by at least 3600, and collects
		// each distinct two-digit hour label. For example, start 0, end 7200 and step 60 yield
		// "00", "01" and "02". The loop stops once 24 labels are found. A single label returns
		// null, which hides the hour wheel.
		int seconds = 0;
		HashSet<String> hours = new HashSet<String>();

		seconds = range.start;
		while (seconds <= range.end)
		{
			hours.add(String.format("%02d", seconds/3600));
			if (hours.size() == 24)
			{
				// already full, just break
				break;
			}
			if (range.step < 3600 )
			{
				seconds += 3600;
			}
			else
			{
				seconds += range.step;
			}
		}

		if (hours.size() == 1)
		{
			return null;
		}
		else
		{
			ArrayList<String> hourList = new ArrayList<String>(hours);
			// Labels are zero-padded, so string sorting matches numeric order for values below
			// 100.
			Collections.sort(hourList);
			return new StringWheelAdapter(hourList, 0);
		}
	}

	/**
	 * TODO 暂不做range正确性检查，需要自行保证正取性
	 */
	private StringWheelAdapter getMinAdapter(LnkgRangeExport range)
	{
		// Uses the minute within the hour, (seconds % 3600) / 60, stepping by at least 60. For
		// example, start 0, end 600 and step 300 yield "00", "05" and "10". A single distinct
		// minute returns null.
		int seconds = 0;
		Set<String> items = new HashSet<String>();
		seconds = range.start;
		while (seconds <= range.end)
		{
			items.add(String.format("%02d", (seconds%3600)/60));
			if (items.size() == 60)
			{
				// already full, just break
				break;
			}
			if (range.step < 60 )
			{
				seconds += 60;
			}
			else
			{
				seconds += range.step;
			}
		}

		if (items.size() == 1)
		{
			return null;
		}
		else
		{
			ArrayList<String> hourList = new ArrayList<String>(items);
			Collections.sort(hourList);
			return new StringWheelAdapter(hourList, 0);
		}
	}

	/**
	 * TODO 暂不做range正确性检查，需要自行保证正取性
	 */
	private StringWheelAdapter getSecAdapter(LnkgRangeExport range)
	{
		// A step of 0 is treated as 1. With start 0 and step 60, every label is "00", so the
		// method returns null and the second wheel is hidden.
		int seconds = 0;
		Set<String> items = new HashSet<String>();
		seconds = range.start;
		while (seconds <= range.end)
		{
			items.add(String.format("%02d", seconds%60));
			if (items.size() == 60)
			{
				// already full, just break
				break;
			}
			if (range.step == 0 )
			{
				seconds += 1;
			}
			else
			{
				seconds += range.step;
			}
		}

		if (items.size() == 1)
		{
			return null;
		}
		else
		{
			ArrayList<String> hourList = new ArrayList<String>(items);
			Collections.sort(hourList);
			return new StringWheelAdapter(hourList, 0);
		}
	}
	
	/**
	 * Each visible wheel starts on the matching part of setValue[0]: for 3725 s, that is hour
	 * "01", minute "02" and second "05".
	 */
	public void showTimeSelecDialog(final BaseActivity ctx, final LnkgConfigItemExport msg)
	{
		int currMin = 0;
		LnkgRangeExport range = msg.range;
		if (range == null)
		{
			return;
		}
		final CustomSlidDialog.WheelViewDialogAttach  wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(ctx, null);
		wheelDialogAttach.initWheelVisibleItems(5);
		StringWheelAdapter hourAdapter = getHourAdapter(range);
		if (hourAdapter == null)
		{
			wheelDialogAttach.wheel1.setVisibility(View.GONE);
		}
		else
		{
			wheelDialogAttach.wheel1.setCyclic(false);
			wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel1.setAdapter(hourAdapter);
			wheelDialogAttach.wheel1.setLabel(ctx.getString(R.string.timeformat_hour));
			currMin = msg.setValue.get(0)/60;
			int index = hourAdapter.getItemIndex(String.format("%02d",currMin/60));
			wheelDialogAttach.wheel1.setCurrentItem(index);
		}
		
		StringWheelAdapter minAdapter = getMinAdapter(range);
		if (minAdapter == null)
		{
			wheelDialogAttach.wheel2.setVisibility(View.GONE);
		}
		else
		{
			wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel2.setCyclic(false);
			wheelDialogAttach.wheel2.setAdapter(minAdapter);
			wheelDialogAttach.wheel2.setLabel(ctx.getString(R.string.timeformat_min));
			currMin = msg.setValue.get(0)/60;
			int index = minAdapter.getItemIndex(String.format("%02d", currMin%60));
			wheelDialogAttach.wheel2.setCurrentItem(index);
		}
		
		StringWheelAdapter secAdapter = getSecAdapter(range);
		if (secAdapter == null)
		{
			wheelDialogAttach.wheel3.setVisibility(View.GONE);
		}
		else
		{
			wheelDialogAttach.wheel3.setVisibility(View.VISIBLE);
			wheelDialogAttach.wheel3.setCyclic(false);
			wheelDialogAttach.wheel3.setAdapter(secAdapter);
			wheelDialogAttach.wheel3.setLabel(ctx.getString(R.string.timeformat_seconds));
			currMin = msg.setValue.get(0);
			int index = secAdapter.getItemIndex(String.format("%02d", currMin%60));
			wheelDialogAttach.wheel3.setCurrentItem(index);
		}
		
		
		UIHelper.showDefualtDialog(ctx, wheelDialogAttach, new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Only visible wheels add to the total, so hidden ones count as zero. Minute "02"
				// with second "05" gives 125 seconds, despite the variable's name.
				int sumMin = 0;
				if (wheelDialogAttach.wheel1.getVisibility() == View.VISIBLE)
				{
					int index = wheelDialogAttach.wheel1.getCurrentItems();
					sumMin += (Integer.valueOf(wheelDialogAttach.wheel1.getAdapter().getItem(index))*60*60);
				}
				if (wheelDialogAttach.wheel2.getVisibility() == View.VISIBLE)
				{
					int index = wheelDialogAttach.wheel2.getCurrentItems();
					sumMin += (Integer.valueOf(wheelDialogAttach.wheel2.getAdapter().getItem(index))*60);
				}
				if (wheelDialogAttach.wheel3.getVisibility() == View.VISIBLE)
				{
					int index = wheelDialogAttach.wheel3.getCurrentItems();
					sumMin += (Integer.valueOf(wheelDialogAttach.wheel3.getAdapter().getItem(index)));
				}
				// An out-of-range choice leaves setValue[0] unchanged and shows a toast, with
				// "[@]" and "[%]" replaced by the range bounds. setShowTime runs in both cases, so
				// the row always redraws from setValue[0].
				if (sumMin <= msg.range.end && sumMin >= msg.range.start) {
					msg.setValue.set(0, sumMin);
				} else {
					AlertToast.showAlert(ctx, ctx.getString(R.string.linage_delay_limit).replace("[@]", getShowTime(msg.range.start)).replace("[%]", getShowTime(msg.range.end)));
				}
				setShowTime(msg);
			}
		}, msg.title);
	}
	
	/**
	 * Builds the text from the nonzero hour, minute and second parts only. 3605 gives 1, hours, 5,
	 * seconds, and 0 gives an empty string.
	 */
	private String getShowTime(final int time) {
		String strHour = CLibApplication.getAppContext().getString(R.string.timeformat_hours);
		String strMin = CLibApplication.getAppContext().getString(R.string.timeformat_mins);
		String strSec = CLibApplication.getAppContext().getString(R.string.timeformat_seconds);
		int hour = time / 3600;
		int min = time / 60 % 60;
		int sec = time % 60;
		StringBuilder strTime = new StringBuilder();
		if (hour > 0)
		{
			strTime.append(hour);
			strTime.append(strHour);
		}
		if (min > 0)
		{
			strTime.append(min);
			strTime.append(strMin);
		}
		if (sec > 0) {
			strTime.append(sec);
			strTime.append(strSec);
		}
		return strTime.toString();
	}
}
