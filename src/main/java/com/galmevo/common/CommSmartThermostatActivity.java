/*
 * Abstract Android screen for editing an air-conditioner thermostat rule: a temperature range, an
 * hour window, weekdays and a mode. onCreate loads the current AcTempCtrl from the subclass's
 * refreshTempCtrl into plain fields, falling back to subclass defaults. initSubView shows those
 * fields, and the wheel dialogs and the mode control change only the fields. Save copies every
 * field back into acTempCtrl and passes it to the subclass's sendCmd when a device handle is
 * present. Subclasses supply the defaults, the valid temperature range, the command sending and,
 * through setModeStringList, the mode labels and values.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.CLib;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog.WheelViewDialogAttach;
import com.ixnezo.view.WeekSelectView;
import com.ixnezo.view.WeekSelectView.WeekSetChangeListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

public abstract class CommSmartThermostatActivity extends BaseActivity
{
	protected AcTempCtrl acTempCtrl;

	private TextView minTempTv, maxTempTv;
	private TextView startTimeTv, endTimeTv;
	private ToggleButton modeSwich;
	private TextView txtvMode;
	private View viewModeArrow;
	private View temperatureRl, periodRl;

	/**
	 * Selected mode byte. With a list of modes it is one of mModeByteList's values; in boolean
	 * mode it is flipped through isFirstMode and getModeByIsFirstMode.
	 */
	private byte mode;

	/**
	 * These initializers call abstract methods while this class is being constructed, before any
	 * subclass field initializers run, so onCreate reads the defaults again.
	 */
	private int minTemp = getTempDefaultMin(), maxTemp = getTempDefaultMax();
	private int startTime = getTimeDefaultStart(), endTime = getTempDefaultEnd();
	private WeekSelectView weekSelectView;
	private int week = getWeekDefault();
	private Button saveBtn;

	/**
	 * Device handle taken from the "handle" intent extra; it is 0 when the extra is absent, and
	 * save then closes without sending.
	 */
	protected int handle;

	private ArrayList<String> mModeStringList;
	private ArrayList<Byte> mModeByteList;
	private boolean isUseBooleanMode;

	/**
	 * Must be called before initSubView runs, because setMode reads the lists there. The two lists
	 * are parallel: the label at index i names the byte at index i.
	 */
	protected void setModeStringList(ArrayList<String> modeStringList, ArrayList<Byte> modeByteList, boolean isUseBooleanMode)
	{
		this.mModeStringList = modeStringList;
		this.mModeByteList = modeByteList;
		this.isUseBooleanMode = isUseBooleanMode;
	}

	protected abstract byte getDefaultMode();

	/**
	 * The default returns the current mode unchanged and isFirstMode always says false, so the
	 * boolean toggle does nothing unless a subclass overrides both.
	 */
	protected byte getModeByIsFirstMode(boolean isFirst)
	{
		return mode;
	}

	protected boolean isFirstMode(byte mode)
	{
		return false;
	}

	protected abstract int getTempDefaultMin();

	protected abstract int getTempDefaultMax();

	protected abstract int getTimeDefaultStart();

	protected abstract int getTempDefaultEnd();

	protected abstract int getWeekDefault();

	/**
	 * false gives the lowest selectable temperature and true the highest. Wheel index equals
	 * temperature minus the lowest value.
	 */
	protected abstract int getTempRangValue(boolean max);

	protected abstract byte getModeIdByRoomtemp();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		minTemp = getTempDefaultMin();
		maxTemp = getTempDefaultMax();
		startTime = getTimeDefaultStart();
		endTime = getTempDefaultEnd();
		week = getWeekDefault();
		super.onCreate(savedInstanceState);
		handle = getIntent().getIntExtra("handle", 0);
		// Fills the fields from the device or the defaults before the layout is set. If no control
		// object exists, the activity is asked to finish.
		refreshData();
		setContentView(R.layout.activity_smart_thermostate);
		setTitleVisibility(true);
		setTitle(R.string.smart_tempe);
	}

	protected abstract AcTempCtrl refreshTempCtrl();

	protected abstract int sendCmd(AcTempCtrl ctrl);

	@Override
	protected void initSubView()
	{
		super.initSubView();
		txtvMode = (TextView) findViewById(R.id.txt_temperset_mode);
		viewModeArrow = findViewById(R.id.img_item_mode_arrow);

		temperatureRl = findViewById(R.id.temperatureRl);
		periodRl = findViewById(R.id.periodRl);

		minTempTv = (TextView) findViewById(R.id.minTempTv);
		maxTempTv = (TextView) findViewById(R.id.maxTempTv);
		// Equal bounds are shown as one value with its unit, e.g. 24 and 24 give "24" plus the
		// unit. Otherwise the text is split across both views, e.g. "22" and "-26" plus the unit.
		if (minTemp == maxTemp)
		{
			minTempTv.setText("");
			maxTempTv.setText(MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
		}
		else
		{
			minTempTv.setText("" + MyUtils.getDisplayTemp(this, minTemp));
			maxTempTv.setText("-" + MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
		}

		startTimeTv = (TextView) findViewById(R.id.startTimeTv);
		endTimeTv = (TextView) findViewById(R.id.endTimeTv);
		startTimeTv.setText(startTime + ":00");

		// A start hour at or after the end hour means the window runs past midnight. For example,
		// 22 to 6 shows "-" plus the next-day label plus "6:00". Equal hours are also treated as
		// next day.
		if (startTime >= endTime)
			endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
		else
			endTimeTv.setText("-" + endTime + ":00");

		modeSwich = (ToggleButton) findViewById(R.id.modeSwich);
		modeSwich.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@SuppressLint("RtlHardcoded")
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean hot)
			{
				// Checked means the hot side: the text goes left in red. Unchecked puts it right
				// in blue.
				if (hot)
				{
					modeSwich.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.red_font_color));
				}
				else
				{
					modeSwich.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.blue_font_color));
				}
			}
		});
		// Brings the toggle or the label in line with the loaded mode.
		setMode(mode);

		weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
		weekSelectView.setWeekChangeListener(new WeekSetChangeListener()
		{
			@Override
			public void weekChangeLister(WeekSelectView weekView, int week)
			{
				CommSmartThermostatActivity.this.week = week;
				Log.Activity.e("week=" + week);

			}
		});
		weekSelectView.setWeek(week);

		saveBtn = (Button) findViewById(R.id.saveBtn);

		setOnClickListner(temperatureRl, periodRl, modeSwich, saveBtn);

		// Boolean mode shows only the toggle. Otherwise the mode label and arrow are shown, and
		// tapping the row opens the mode wheel.
		if (isUseBooleanMode)
		{
			modeSwich.setVisibility(View.VISIBLE);
			txtvMode.setVisibility(View.GONE);
			viewModeArrow.setVisibility(View.GONE);
		}
		else
		{
			modeSwich.setVisibility(View.GONE);
			txtvMode.setVisibility(View.VISIBLE);
			viewModeArrow.setVisibility(View.VISIBLE);
		}

		setSubViewOnClickListener(findViewById(R.id.modeRl));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int id = v.getId();
		if (id == R.id.temperatureRl)
		{
			showTempDialog();
		}
		else if (id == R.id.periodRl)
		{
			showTimeDialog();
		}
		else if (id == R.id.modeSwich || id == R.id.modeRl)
		{
			if (isUseBooleanMode)
			{
				// Flips between the two modes that isFirstMode distinguishes, then redraws the
				// control.
				mode = getModeByIsFirstMode(!isFirstMode(mode));
				setMode(mode);
			}
			else
			{
				showChooseModeWheel();
			}
		}
		else if (id == R.id.saveBtn)
		{
			// With no control object there is nothing to save, so the screen just closes.
			if (acTempCtrl == null)
			{
				finish();
				return;
			}
			acTempCtrl.mode = mode;
			acTempCtrl.enable = true;
			// Narrowing casts. Values outside -128..127 would wrap, but temperatures from the
			// wheels and hours 0..23 fit.
			acTempCtrl.temp_min = (byte) minTemp;
			acTempCtrl.temp_max = (byte) maxTemp;
			acTempCtrl.week = (byte) week;
			acTempCtrl.begin_hour = (byte) startTime;
			acTempCtrl.end_hour = (byte) endTime;

			// A non-zero result from sendCmd is shown as an error. The screen closes either way.
			if (handle != 0)
			{
				int ret = sendCmd(acTempCtrl);
				if (0 != ret)
					CLib.showRSErro(getBaseContext(), ret);
				finish();
			}
			else
			{
				finish();
			}
		}
	}

	private String getStringByteMode(byte mode)
	{
		return mModeStringList.get(getIdxOfModeArr(mode));
	}

	/**
	 * Linear search for the mode's index. A mode not in the list maps to index 0, so the first
	 * label is shown. With duplicates the first match wins.
	 */
	private int getIdxOfModeArr(byte mode)
	{
		int ret = 0;
		for (int i = 0; i < mModeByteList.size(); i++)
		{
			if (mModeByteList.get(i) == mode)
			{
				ret = i;
				break;
			}
		}
		return ret;
	}

	private void showChooseModeWheel()
	{
		showModeDialog(txtvMode);
	}

	private void setMode(byte mode)
	{
		if (isUseBooleanMode) modeSwich.setChecked(isFirstMode(mode));
		else txtvMode.setText(getStringByteMode(mode));
	}

	private void refreshData()
	{
		acTempCtrl = refreshTempCtrl();

		if (acTempCtrl == null)
		{
			finish();
			return;
		}
		// Only temp_min is checked against the valid range. If it lies inside, every field comes
		// from the device; otherwise every field takes its default. For example, with a range of
		// 16..30 and a temp_min of 0, all defaults are used.
		if (acTempCtrl.temp_min >= getTempRangValue(false) && acTempCtrl.temp_min <= getTempRangValue(true))
		{
			minTemp = acTempCtrl.temp_min;
			maxTemp = acTempCtrl.temp_max;
			startTime = acTempCtrl.begin_hour;
			endTime = acTempCtrl.end_hour;
			week = acTempCtrl.week;
			mode = acTempCtrl.mode;
		}
		else
		{
			minTemp = getTempDefaultMin();
			maxTemp = getTempDefaultMax();
			startTime = getTimeDefaultStart();
			endTime = getTempDefaultEnd();
			week = getWeekDefault();
			mode = getDefaultMode();
		}

	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		// After the default back handling, the temperature and hour fields are reset to the device
		// values, dropping any unsaved edits to them.
		minTemp = acTempCtrl.temp_min;
		maxTemp = acTempCtrl.temp_max;
		startTime = acTempCtrl.begin_hour;
		endTime = acTempCtrl.end_hour;
	}

	private void showTempDialog()
	{
		final WheelViewDialogAttach attach = new WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.VISIBLE);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(true);
		attach.wheel1.setAdapter(new NumericWheelAdapter(this, getTempRangValue(false), getTempRangValue(true), 31));
		// Converts the temperature to a wheel index, e.g. lowest 16 and minTemp 22 give item 6.
		attach.wheel1.setCurrentItem(minTemp - getTempRangValue(false));
		attach.wheel1.addScrollingListener(new OnWheelScrollListener()
		{

			@Override
			public void onScrollingStarted(WheelView wheel)
			{
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// Keeps max at or above min. If min is below the top and now exceeds max, the max
				// wheel moves to one step above min. If min reached the top, the max wheel jumps
				// to the top. For example, with range 16..30, min 25 and max 23, the max wheel is
				// set to index 10, which is 26.
				minTemp = attach.wheel1.getCurrentItems() + getTempRangValue(false);
				if (minTemp < getTempRangValue(true))
				{
					if (maxTemp < minTemp)
					{
						attach.wheel2.setCurrentItem(wheel.getCurrentItems() + 1);
					}
				}
				else
				{
					attach.wheel2.setCurrentItem(getTempRangValue(true) - getTempRangValue(false), true);
				}
			}
		});

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(true);
		attach.wheel2.setAdapter(new NumericWheelAdapter(this, getTempRangValue(false), getTempRangValue(true), 31));
		attach.wheel2.setCurrentItem(maxTemp - getTempRangValue(false));
		attach.wheel2.addScrollingListener(new OnWheelScrollListener()
		{

			@Override
			public void onScrollingStarted(WheelView wheel)
			{
			}

			@Override
			public void onScrollingFinished(WheelView wheel)
			{
				// Mirror rule for the max wheel. If max is now below min, the min wheel moves one
				// step under max. If max is at the lowest value, the min wheel goes to index 0.
				maxTemp = attach.wheel2.getCurrentItems() + getTempRangValue(false);
				if (maxTemp > getTempRangValue(false))
				{
					if (minTemp > maxTemp)
					{
						attach.wheel1.setCurrentItem(wheel.getCurrentItems() - 1, true);
					}
				}
				else
				{
					attach.wheel1.setCurrentItem(0);
				}
			}
		});

		showDialog(attach, new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// Reads both wheels again on confirm, so the fields match what is shown whatever
				// the scroll listeners left them at.
				minTemp = attach.wheel1.getCurrentItems() + getTempRangValue(false);
				maxTemp = attach.wheel2.getCurrentItems() + getTempRangValue(false);
				if (minTemp == maxTemp)
				{
					minTempTv.setText("");
					maxTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
				}
				else
				{
					minTempTv.setText("" + MyUtils.getDisplayTemp(getApplicationContext(), minTemp));
					maxTempTv.setText("-" + MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
				}

			}
		}, getString(R.string.temperature_keep_in));
	}

	private void showModeDialog(final TextView textView)
	{
		final WheelViewDialogAttach attach = new WheelViewDialogAttach(this, null);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(false);
		// Sizes the wheel from the first character of the first label, so the label list and its
		// first string must not be empty.
		attach.wheel1.setMeasureChar(mModeStringList.get(0).substring(0, 1));
		attach.wheel1.setAdapter(new StringWheelAdapter(mModeStringList, 0));
		attach.wheel1.setCurrentItem(getIdxOfModeArr(mode));
		LayoutParams lp = attach.wheel1.getLayoutParams();
		lp.width = LayoutParams.WRAP_CONTENT;
		attach.wheel1.setLayoutParams(lp);

		showDialog(attach, new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The wheel index picks the byte from the parallel value list.
				mode = mModeByteList.get(attach.wheel1.getCurrentItems());
				textView.setText(getStringByteMode(mode));
			}
		}, getString(R.string.v3_layout_mode));

	}

	private void showTimeDialog()
	{
		final WheelViewDialogAttach attach = new WheelViewDialogAttach(this, null);
		attach.centerView.setVisibility(View.VISIBLE);
		attach.initWheelVisibleItems(3);
		attach.wheel1.setVisibility(View.VISIBLE);
		attach.wheel1.setCyclic(true);
		// Hour wheels run from 0 to 23, so the wheel index equals the hour.
		attach.wheel1.setAdapter(new NumericWheelAdapter(0, 23));

		attach.wheel2.setVisibility(View.VISIBLE);
		attach.wheel2.setCyclic(true);
		attach.wheel2.setAdapter(new NumericWheelAdapter(0, 23));
		attach.wheel1.setCurrentItem(startTime);
		attach.wheel2.setCurrentItem(endTime);

		showDialog(attach, new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				startTime = attach.wheel1.getCurrentItems();
				endTime = attach.wheel2.getCurrentItems();
				startTimeTv.setText(startTime + ":00");
				// Same past-midnight rule as the initial display: a start at or after the end gets
				// the next-day label.
				if (startTime >= endTime)
				{
					endTimeTv.setText("-" + getString(R.string.intell_temp_nextday) + endTime + ":00");
				}
				else
				{
					endTimeTv.setText("-" + endTime + ":00");
				}
			}
		}, getString(R.string.period_setting));
	}

	/**
	 * Shared entry point for all three wheel dialogs. The listener runs on confirm, and the title
	 * labels the dialog.
	 */
	private void showDialog(WheelViewDialogAttach attach, OnClickListener onClick, String titleString)
	{
		UIHelper.showDefualtDialog(this, attach, onClick, titleString);
	}
}
