/*
 * Lets the user add a new plug timer or edit an existing one, then hands it to
 * CLib.ClPlugTimerSet. The launching intent supplies slave_handle and an action code, where 1 adds
 * and 2 edits; for an edit it also carries the current name, start time, duration, week text, id
 * and enable flag. Four text views hold the timer's state as text: init or Timer.setDefault fills
 * them once, and the dialogs opened by the onClick handlers write "HH:MM" strings, a name or week
 * text back into them. On save, getInfo parses those views into a PlugTimer, which is sent before
 * the activity finishes.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextEnterFilter;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.TimerTextWatcher;

import java.util.Calendar;

@SuppressLint("InflateParams")
public class PlugAddTimerActivity extends BaseActivity
{
	private Button butOk;
	int slave_handle;
	/**
	 * Built by getInfo only when name, start time and duration are all non-blank; otherwise it
	 * keeps its previous value, and the add path checks for null before sending.
	 */
	PlugTimer timer = null;
	private TextView text_timer_name;
	private TextView text_timer_startTime;
	private TextView text_timer_last;
	private TextView text_timer_week;
	private AlertDialog selfdialog;
	/**
	 * Filled by splitting the view text on ':', so "07:30" gives {"07", "30"}.
	 */
	String[] startTime;
	String[] lastTime;
	private Bundle params;
	/**
	 * Id of the timer being edited, copied from the extras by init and put on the rebuilt timer at
	 * save time.
	 */
	int id_2;
	boolean enable;
	/**
	 * 1 means add and 2 means edit, the two values onStart and the save listener branch on.
	 */
	int action;
	private String dialogTitle;
	/**
	 * Makes onStart fill the views only once, so coming back to this activity does not overwrite
	 * the user's edits with extras or defaults.
	 */
	private boolean fieldsInitialized = false;

	@Override
	protected void initSubView()
	{
		butOk = (Button) findViewById(R.id.btn_sceneedit_save);
		text_timer_name = (TextView) findViewById(R.id.text_timer_desp1);
		text_timer_startTime = (TextView) findViewById(R.id.text_timer_desp2);
		text_timer_last = (TextView) findViewById(R.id.text_timer_desp3);
		text_timer_week = (TextView) findViewById(R.id.text_timer_desp4);
	}

	@Override
	protected void onCreate(Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
		setContentView(R.layout.plug_timer);
		setTitle(getString(R.string.plug_time_add));
		// With no extras, slave_handle and action stay 0.
		params = this.getIntent().getExtras();
		if (params != null)
		{
			slave_handle = params.getInt("slave_handle", 0);
			action = params.getInt("action");
		}
		// Needs butOk and text_timer_name to be found already, because it attaches listeners to
		// them.
		getViews();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (fieldsInitialized)
		{
			return;
		}
		fieldsInitialized = true;
		// 修改定时器时，初始化数据
		if (action == 2 && params != null)
		{
			init();
		}
		// 新增定时器初始化数据
		else
		{
			// Add path: the views start from defaults that Timer.setDefault derives from the "num"
			// extra.
			Timer.setDefault(getBaseContext(), text_timer_name, text_timer_startTime, text_timer_last,
					text_timer_week, params.getInt("num"));
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * Copies the edited timer's text and values from the extras; a week text longer than 20
	 * characters is shown at size 13 instead of 14, the same rule onClickSelectDays uses.
	 */
	private void init()
	{
		text_timer_name.setText(params.getString("name"));
		text_timer_startTime.setText(params.getString("startTime"));
		text_timer_week.setText(params.getString("despWeek"));
		if (text_timer_week.getText().length() > 20)
		{
			text_timer_week.setTextSize(13);
		}
		else
		{
			text_timer_week.setTextSize(14);
		}
		text_timer_last.setText(params.getString("last"));
		id_2 = params.getInt("id");
		enable = params.getBoolean("enable");
	}

	/**
	 * Fields are checked in order (name, start, duration), and only the first blank one is
	 * reported; spaces are removed before the check, so "   " counts as empty.
	 */
	public void getInfo()
	{
		// 名称
		if (text_timer_name.getText().toString().replace(" ", "").equals(""))
		{
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_name));
		}
		// 起始时间
		else if (text_timer_startTime.getText().toString().replace(" ", "").equals(""))
		{
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_start));
		}
		// 持续时间
		else if (text_timer_last.getText().toString().replace(" ", "").equals(""))
		{
			AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_timer_no_last));
		}
		// 正常
		else
		{
			timer = new PlugTimer();
			startTime = text_timer_startTime.getText().toString().split(":");
			lastTime = text_timer_last.getText().toString().split(":");
			int weekInt;
			String week = text_timer_week.getText().toString();
			// A blank week becomes mask 0, and the view shows the no-day text instead.
			if (week.replace(" ", "").equals(""))
			{
				text_timer_week.setText(getString(R.string.timer_week_no_day));
				weekInt = 0;
			}
			else
			{
				weekInt = TimeUtils.getWeekInt(week, getBaseContext());
			}

			try
			{
				timer.hour = Integer.parseInt(startTime[0]);
				timer.minute = Integer.parseInt(startTime[1]);
				// Duration is stored in minutes: "01:30" gives 1*60+30 = 90, and the largest wheel
				// value "24:00" gives 1440.
				timer.last = Integer.parseInt(lastTime[0]) * 60 + Integer.parseInt(lastTime[1]);
				timer.week = weekInt;
				// Every space is removed from the stored name, so "Night lamp" is saved as
				// "Nightlamp".
				timer.name = text_timer_name.getText().toString().replace(" ", "");
				timer.enable = true;
				// A new timer starts enabled with id 0; the edit path replaces both values after
				// this method returns.
				timer.id = 0;
			}
			catch (Exception e)
			{
				// A parse error is swallowed: fields assigned before it keep their values, the
				// rest keep PlugTimer's defaults, and timer stays non-null.
				e.getStackTrace();
			}

		}
	}

	/**
	 * Opens a name dialog prefilled with the current name, with the cursor at its end.
	 */
	public void onClickWriteDesp(View v)
	{
		LayoutInflater factory = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View editView = factory.inflate(R.layout.changenick, null);
		TextView tv = (TextView) editView.findViewById(R.id.text_device_chgnick);
		tv.setText(getString(R.string.timer_input_desp));
		final EditText editName = (EditText) editView.findViewById(R.id.edt_device_nickname);
		editName.addTextChangedListener(new TimerTextWatcher());
		// The filter is built before setText below, so it receives the edit text's initial
		// contents rather than the timer name.
		editName.setFilters(new InputFilter[] { new EditTextEnterFilter(getBaseContext(), editName.getText()
				.toString()) });
		editName.setHint(getString(R.string.timer_input_hint));
		editName.setText(text_timer_name.getText());
		editName.setSingleLine();
		editName.setSelection(editName.getText().length());

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(editView);
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				// On OK, a name that is empty after removing spaces shows an alert, and the old
				// name stays in the view.
				String tmpName = editName.getText().toString().replace(" ", "");
				if (tmpName.length() == 0)
				{
					AlertToast.showAlert(PlugAddTimerActivity.this,
							getString(R.string.info_008_timer_no_name));
					return;
				}
				text_timer_name.setText(tmpName);
				text_timer_name.setTextSize(14);

			}
		}).setNegativeButton(getString(R.string.common_cancle), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		});
		builder.show();
	}

	/**
	 * Start-time picker: hours 0–23 and minutes 0–59, both wheels wrapping around.
	 */
	public void onClickStart(View v)
	{
		Context context = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View s = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView desp = (WheelView) s.findViewById(R.id.desp);
		desp.setLabel(getString(R.string.timer_desp_start));
		final WheelView hours = (WheelView) s.findViewById(R.id.hour);
		hours.setAdapter(new NumericWheelAdapter(0, 23));
		hours.setLabel(getString(R.string.timer_desp_start_hour));
		hours.setCyclic(true);
		final WheelView mins = (WheelView) s.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.timer_desp_start_minute));
		mins.setCyclic(true);

		// An empty start time opens the wheels at the current clock time; otherwise they open at
		// the parsed "HH:MM".
		if (text_timer_startTime.getText().toString().equals(""))
		{
			Calendar c = Calendar.getInstance();
			int curHours = c.get(Calendar.HOUR_OF_DAY);
			int curMinutes = c.get(Calendar.MINUTE);
			hours.setCurrentItem(curHours);
			mins.setCurrentItem(curMinutes);
		}
		else
		{
			String[] startTime = text_timer_startTime.getText().toString().split(":");
			try
			{
				hours.setCurrentItem(Integer.parseInt(startTime[0]));
				mins.setCurrentItem(Integer.parseInt(startTime[1]));
			}
			catch (Exception e)
			{
				e.getStackTrace();
			}
		}

		addChangingListener(mins, getString(R.string.timer_desp_start_minute));
		addChangingListener(hours, getString(R.string.timer_desp_start_hour));

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(s);
		selfdialog = builder.create();
		selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				// Zero-pads each value, so 7 and 5 give "07:05", while 12 stays "12".
				String hourTime = hours.getCurrentItems() < 10 ? ("0" + hours.getCurrentItems()) : ""
						+ hours.getCurrentItems();
				String minsTime = mins.getCurrentItems() < 10 ? ("0" + mins.getCurrentItems()) : ""
						+ mins.getCurrentItems();

				dialogTitle = hourTime + ":" + minsTime;
				text_timer_startTime.setText(dialogTitle);
			}
		});
		selfdialog.setButton2(getString(R.string.common_cancle), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				selfdialog.cancel();
			}
		});
		selfdialog.show();
	}

	/**
	 * Duration picker: the hour wheel runs 0–24, one step more than the start picker, so durations
	 * up to 24 hours can be chosen.
	 */
	public void onClickLast(View v)
	{
		Context context = getApplicationContext();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View s = inflater.inflate(R.layout.plug_time_layout, null);

		WheelView desp = (WheelView) s.findViewById(R.id.desp);
		desp.setLabel(getString(R.string.timer_desp_wheel_last));
		final WheelView hours = (WheelView) s.findViewById(R.id.hour);
		hours.setAdapter(new NumericWheelAdapter(0, 24));
		hours.setLabel(getString(R.string.timer_desp_start_hour));
		hours.setCyclic(true);
		final WheelView mins = (WheelView) s.findViewById(R.id.mins);
		mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		mins.setLabel(getString(R.string.timer_desp_start_minute));
		mins.setCyclic(true);

		// With no duration yet, the wheels open at 00:01, the one-minute minimum.
		if (text_timer_last.getText().toString().equals(""))
		{

			hours.setCurrentItem(0);
			mins.setCurrentItem(1);
		}
		else
		{
			String[] lastTime = text_timer_last.getText().toString().split(":");
			try
			{
				hours.setCurrentItem(Integer.parseInt(lastTime[0]));
				mins.setCurrentItem(Integer.parseInt(lastTime[1]));
			}
			catch (Exception e)
			{
				e.getStackTrace();
			}

		}
		addChangingListener(mins, getString(R.string.timer_desp_start_minute));
		addChangingListener(hours, getString(R.string.timer_desp_start_hour));
		OnWheelScrollListener scrollListener = new OnWheelScrollListener()
		{
			public void onScrollingStarted(WheelView wheel)
			{
			}

			// Runs when either wheel stops: 24 hours forces minutes to 0, capping the duration at
			// 24:00, and 00:00 is raised to 00:01 with an alert.
			public void onScrollingFinished(WheelView wheel)
			{
				if (hours.getCurrentItems() == 24)
				{
					mins.setCurrentItem(0);
					AlertToast.showAlert(PlugAddTimerActivity.this,
							getString(R.string.timer_desp_most_24hours));
				}
				// Checked after the 24-hour rule, so a reset there can never produce 00:00.
				if (hours.getCurrentItems() == 0 && mins.getCurrentItems() == 0)
				{
					mins.setCurrentItem(1);
					AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.timer_desp_least_1min));
				}
			}
		};

		hours.addScrollingListener(scrollListener);
		mins.addScrollingListener(scrollListener);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(s);
		selfdialog = builder.create();
		selfdialog.setButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				// Same zero-padding as the start picker: 1 hour and 30 minutes give "01:30".
				String hourTime = hours.getCurrentItems() < 10 ? ("0" + hours.getCurrentItems()) : ""
						+ hours.getCurrentItems();
				String minsTime = mins.getCurrentItems() < 10 ? ("0" + mins.getCurrentItems()) : ""
						+ mins.getCurrentItems();

				dialogTitle = hourTime + ":" + minsTime;
				text_timer_last.setText(dialogTitle);
			}
		});
		selfdialog.setButton2(getString(R.string.common_cancle), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				selfdialog.cancel();
			}
		});

		selfdialog.show();

	}

	private void addChangingListener(final WheelView wheel, final String label)
	{
	}

	/**
	 * Turns the current week text into seven flags, Monday to Sunday in the label order below; the
	 * dialog updates this array in place as boxes are ticked.
	 */
	public void onClickSelectDays(View v)
	{
		final boolean isChecked[] = TimeUtils.weekStrToBoolean(text_timer_week.getText().toString(),
				getBaseContext());
		new AlertDialog.Builder(this)
				.setIcon(null)
				.setTitle(getString(R.string.timer_desp_repeat))
				.setMultiChoiceItems(
						new String[] { getString(R.string.timer_week_mon2), getString(R.string.timer_week_tues2),
								getString(R.string.timer_week_wed2), getString(R.string.timer_week_thur2),
								getString(R.string.timer_week_fri2), getString(R.string.timer_week_sat2),
								getString(R.string.timer_week_sun2) }, isChecked,
						new DialogInterface.OnMultiChoiceClickListener()
						{
							public void onClick(DialogInterface dialog, int which, boolean isChecked)
							{

							}
						})
				.setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// OK converts the ticked flags back to week text; Cancel leaves the view
						// untouched, and the array is rebuilt from the view on the next open.
						String s = TimeUtils.weekBooleanToStr(isChecked, getBaseContext());
						text_timer_week.setText(s);
						if (s.length() > 20)
						{
							text_timer_week.setTextSize(13);
						}
						else
						{
							text_timer_week.setTextSize(14);
						}
					}
				}).setNegativeButton(getString(R.string.common_cancle), null).show();
	}

	private void getViews()
	{
		// Caps the name length at the limit given by the CLib config.
		text_timer_name.addTextChangedListener(new EditTextWatcher(ConfigUtils.getCLibInfo().limit.max_008_timer_name_len));
		butOk.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The login check comes first, and a failed check stops the save for both add and
				// edit.
				if (!DevInfo.checkLoginType(slave_handle, PlugAddTimerActivity.this, getBaseContext()))
					return;
				// 添加定时器
				if (action == 1)
				{
					getInfo();
					if (timer != null)
					{
						// The return code is only logged, and the activity finishes whatever it
						// is.
						int tet = CLib.ClPlugTimerSet(slave_handle, timer, PlugTimer.getZone());
						Log.CLib.i(String.format("添加定时器操作结果, tet=%d, slave_handle = %d", tet, slave_handle));
						finish();
					}
				}
				// 修改定时器
				else if (action == 2)
				{
					String name = text_timer_name.getText().toString();
					String startTime = text_timer_startTime.getText().toString();
					String last = text_timer_last.getText().toString();
					String week = text_timer_week.getText().toString();
					// Compares the view text with the original extras; if all four match, nothing
					// is sent and an alert says the timer is unchanged.
					if (name.equals(params.getString("name")) && startTime.equals(params.getString("startTime"))
							&& last.equals(params.getString("last"))
							&& week.equals(params.getString("despWeek")))
					{
						AlertToast.showAlert(PlugAddTimerActivity.this, getString(R.string.info_008_same_timer));
					}
					else
					{
						getInfo();
						// Puts back the stored id and enable flag in place of the 0 and true that
						// getInfo set, so the existing timer keeps its identity and on/off state.
						timer.id = id_2;
						timer.enable = enable;
						int tet = CLib.ClPlugTimerSet(slave_handle, timer, PlugTimer.getZone());
						Log.CLib.i(String.format("修改定时器操作结果, tet=%d, slave_handle = %d", tet, slave_handle));
						finish();
					}

				}
			}
		});

	}
}
