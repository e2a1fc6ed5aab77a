/*
 * Shows a one-row settings list for the RF device picked by the intent's "handle" extra, and lets
 * the user pick its alarm time from a wheel dialog. On every resume, and on each UE_INFO_MODIFY
 * callback for that handle, refreshData looks the object up again. When the object is a Slave
 * whose rfdev type is 40, refreshData takes the alarm time from its HmBodyInfo. refreshDisPlay
 * then rebuilds mData and notifies the adapter, and ListAdapter draws each map through a
 * ViewHolder. Tapping the row opens showTimeDialog, which sends the choice through CLib without
 * touching the list; the row text changes only on the next resume or callback.
 */
package com.galmevo.rf.induction;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetectorAlarmTime;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@Deprecated
public class InductionSettingsActivity extends BaseActivity
{
	private ListView list;
	private ListAdapter adapter;

	private Bundle Extras;
	
	/**
	 * Row models for the list; each map uses the keys title, desp, chekbox and enable, which
	 * getView reads back with the same spellings.
	 */
	private ArrayList<Map<String, Object>> mData;

	/**
	 * Object handle from the intent extras, 0 when absent; it selects the object in refreshData
	 * and filters events in CallbackHandler.
	 */
	private int handle;

	private Obj obj;

	private int color_2;

	private DevInfo devInfo = null;

	/**
	 * Last alarm time read from HmBodyInfo; it is never reset, so a refresh that finds no matching
	 * Slave keeps the previous value, or null if none was ever read.
	 */
	private CommDetectorAlarmTime alarm_time;

	/**
	 * Pads minutes and seconds to two digits, e.g. 5 becomes "05".
	 */
	private DecimalFormat nf;

	public InductionSettingsActivity()
	{
		mData = new ArrayList<Map<String, Object>>();

		nf = new DecimalFormat("00");
	}

	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		super.onCreate(savedInstanceState);

		getExtas();

		initRes();

		setContentView(R.layout.page_list_simple);

		setTitleVisibility(true);

		setTitle(getString(R.string.system_settings));
		
	}
	
	@Override
	protected void onStart ()
	{
		super.onStart();
		
					
	}

	@Override
	protected void onResume ()
	{
		super.onResume();

		refreshData();
	};

	private void getExtas ()
	{
		Extras = getIntent().getExtras();
		if ( Extras != null )
		{
			handle = Extras.getInt("handle", 0);
		}
	}

	private void refreshData ()
	{
		// The object is fetched again on every refresh rather than cached; a null result leaves
		// the title and list as they were.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);

		if ( obj == null )
			return;

		if ( obj.getObjName() != null )
			setTitle(obj.getObjName());

		if ( obj.dev_info != null )
		{
			devInfo = obj.dev_info;

			if ( obj instanceof Slave )
			{
				Slave s = (Slave)obj;

				if ( s != null && s.rfdev != null && s.rfdev.dev_priv_data != null )
				{
					// The cast to HmBodyInfo is made only for this rfdev type; other types leave
					// alarm_time untouched.
					if ( s.rfdev.dev_type == 40 )
					{
						HmBodyInfo bodyInfo = (HmBodyInfo)s.rfdev.dev_priv_data;

						if ( bodyInfo != null )
						{
							alarm_time = bodyInfo.alarm_time;
						}
					}
				}
			}
		}

		refreshDisPlay();
	}

	private void refreshDisPlay ()
	{
		// Clearing first keeps the list at one row however often the display is refreshed.
		if ( mData != null )
			mData.clear();

		// Passing true for hide_cheBox makes getView show the arrow instead of the checkbox and
		// enable the row for taps.
		addItemMap(getString(R.string.rf_induction_settime), getTimeDesp(), true, false);
		
		

		adapter.notifyDataSetChanged();
	}

	private String getTimeDesp ()
	{
		// Default text, used when no alarm time is known or the stored value is 0.
		String desp = " 00" + getString(R.string.timeformat_min) + "15" + getString(R.string.timeformat_seconds);

		if ( alarm_time != null && alarm_time.time != null && alarm_time.time.length >= 3 )
		{
			// The third element is read as a total number of seconds; e.g. 90 gives 1 minute and
			// 30 seconds, shown as "01", the singular minute label, "30" and the plural seconds
			// label.
			int time = alarm_time.time[2];

			System.out.println("---time: " + time);

			if ( time == 0 )
				return desp;

			String minute = getString(R.string.timeformat_mins);
			int _min = time / 60;
			// Counts of 0 or 1 take the singular label, every other count takes the plural one.
			if ( _min == 0 || _min == 1 )
			{
				minute = getString(R.string.timeformat_min);
			}

			String second = getString(R.string.timeformat_seconds);
			int _second = time % 60;
			if ( _second == 0 || _second == 1 )
			{
				second = getString(R.string.timeformat_second);
			}

			desp = nf.format(_min) + minute + nf.format(_second) + second;

		}

		return desp;
	}

	private void addItemMap ( String title, String desp, boolean hide_cheBox, boolean iseCheck )
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("desp", desp);
		// hide_cheBox is stored under "enable" and iseCheck under "chekbox"; getView depends on
		// this pairing.
		map.put("chekbox", iseCheck);
		map.put("enable", hide_cheBox);
		mData.add(map);
	}

	@Override
	protected void initSubView ()
	{
		View v = findViewById(R.id.page_list_simple);
		list = (ListView)findViewById(R.id.list);
		adapter = new ListAdapter(this);
		list.setAdapter(adapter);

		v.setBackgroundColor(getResources().getColor(R.color.gray_alpha));

	}

	/**
	 * Caches a row's child views so a reused row needs no new lookups; initViewHolder does nothing
	 * when given null.
	 */
	public class ViewHolder
	{
		View bar;
		TextView title;
		ImageView arrow;
		TextView right_desp;
		CheckBox cheBox;

		public void initViewHolder ( View convertView )
		{
			if ( convertView == null )
				return;

			bar = convertView.findViewById(R.id.rel_bar);

			title = (TextView)convertView.findViewById(R.id.txt_item_title);
			right_desp = (TextView)convertView.findViewById(R.id.txt_item_content);
			cheBox = (CheckBox)convertView.findViewById(R.id.checkbox_switch);
			arrow = (ImageView)convertView.findViewById(R.id.arrow_item);

			AppStyleManager.setListItemClickSelectorStyle(InductionSettingsActivity.this, bar);
		}

	}

	public class ListAdapter extends BaseAdapter
	{
		private final LayoutInflater mInflater;
		private final Context mContext;

		private ViewHolder holder;

		private ListAdapter ( Context context )
		{
			super();
			mContext = context;
			mInflater = LayoutInflater.from(mContext);

			holder = new ViewHolder();

		}

		@Override
		public int getCount ()
		{
			if ( mData == null )
				return 0;

			return mData.size();
		}

		@Override
		public Object getItem ( int position )
		{
			return mData.get(position);
		}

		@Override
		public long getItemId ( int position )
		{
			return position;
		}

		@Override
		public View getView ( int position, View convertView, ViewGroup parent )
		{

			holder = new ViewHolder();
			// A recycled row already carries its ViewHolder as a tag, so only new rows are
			// inflated and searched.
			if ( convertView == null )
			{
				convertView = mInflater.inflate(R.layout.liststyle_common_space, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder)convertView.getTag();
			}

			final Map<String, Object> itemDataMap = mData.get(position);

			if ( itemDataMap == null )
				return convertView;

			if ( itemDataMap.get("title") != null )
			{
				holder.title.setText(itemDataMap.get("title") + "");
				holder.title.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.title.setVisibility(View.GONE);
			}

			if ( itemDataMap.get("desp") != null )
			{
				holder.right_desp.setText(itemDataMap.get("desp") + "");
				holder.right_desp.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.right_desp.setVisibility(View.GONE);
			}

			if ( itemDataMap.get("chekbox") != null )
			{
				holder.cheBox.setChecked((Boolean)itemDataMap.get("chekbox"));
			}

			// A true enable flag makes the row a tappable link with an arrow and no checkbox;
			// false or missing shows the checkbox and disables the bar.
			if ( itemDataMap.get("enable") != null && (Boolean)itemDataMap.get("enable") )
			{
				holder.cheBox.setVisibility(View.GONE);
				holder.arrow.setVisibility(View.VISIBLE);

				holder.bar.setEnabled(true);
			}
			else
			{
				holder.cheBox.setVisibility(View.VISIBLE);
				holder.arrow.setVisibility(View.INVISIBLE);

				holder.bar.setEnabled(false);
			}

			// The listener is reattached on every bind so a recycled row acts on its current map.
			addClickListener(itemDataMap, holder, position);

			return convertView;

		}

		public void addClickListener ( final Map<String, Object> itemDataMap, ViewHolder holder, final int i )
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick ( View v )
				{					
					String title = (String)itemDataMap.get("title");
					
					// Rows are told apart by their localized title, so the label and this match
					// always use the same string resource.
					if ( title.equals(getString(R.string.rf_induction_settime)) )
					{
						showTimeDialog();
						
					}

				}

			});

		}

	}

	@Override
	public void CallbackHandler ( int event, int obj_handle, int err_no )
	{
		super.CallbackHandler(event, obj_handle, err_no);

		// Events for other objects are dropped; only UE_INFO_MODIFY for this handle rereads the
		// device.
		if ( obj_handle != this.handle )
			return;

		System.out.println("---event: " + event);

		if ( event == CLib.UE_INFO_MODIFY )
			refreshData();
	}

	
	private void showTimeDialog ()
	{
		ArrayList<String> timeStrings = new ArrayList<String>();
		String min = getString(R.string.timeformat_min); 
		String mins = getString(R.string.timeformat_mins); 
		String second = getString(R.string.timeformat_seconds); 
		String _second = getString(R.string.timeformat_second); 
		// The ten labels line up by index with the switch in the confirm listener, so any change
		// to this list needs the same change there.
		timeStrings.add(" 00" + min + "05" + second); 
		timeStrings.add(" 00" + min + "10" + second); 
		timeStrings.add(" 00" + min + "30" + second);
		timeStrings.add(" 00" + min + "45" + second);
		timeStrings.add(" 01" + min + "00" + _second);
		timeStrings.add(" 02" + mins + "00" + _second);
		timeStrings.add(" 03" + mins + "00" + _second);
		timeStrings.add(" 05" + mins + "00" + _second);
		timeStrings.add(" 10" + mins + "00" + _second);
		timeStrings.add(" 15" + mins + "00" + _second);

		final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(InductionSettingsActivity.this, null);
		wheelDialogAttach.centerView.setVisibility(View.GONE);

		wheelDialogAttach.initWheelVisibleItems(5);

		wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
		wheelDialogAttach.wheel1.setCyclic(false);
		// Preselects index 3, the 45-second entry.
		wheelDialogAttach.wheel1.setCurrentItem(3);
		wheelDialogAttach.wheel1.setLabel("");
		wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(timeStrings, 1));

		wheelDialogAttach.wheel2.setVisibility(View.GONE);;

		UIHelper.showDefualtDialog(InductionSettingsActivity.this, wheelDialogAttach, new View.OnClickListener()
		{
			@Override
			public void onClick ( View v )
			{
				int time = 0;

				// Each wheel index maps to a number of seconds, from 5 up to 900; an index outside
				// 0..9 leaves time at 0.
				switch ( wheelDialogAttach.wheel1.getCurrentItems() )
				{
				case 0:
					time = 5;
					break;
				case 1:
					time = 10;
					break;
				case 2:
					time = 30;
					break;

				case 3:
					time = 45;
					break;

				case 4:
					time = 60;
					break;

				case 5:
					time = 60 * 2;
					break;

				case 6:
					time = 60 * 3;
					break;

				case 7:
					time = 60 * 5;
					break;

				case 8:
					time = 60 * 10;
					break;

				case 9:
					time = 60 * 15;
					break;

				}

				// the device takes the alarm time in units of 5 seconds
				byte _t = (byte)(time / 5);
				// Example: index 2 is 30 seconds and sends 6; index 9 is 900 seconds, or 180
				// units, which the byte cast stores as the signed value -76. The result code is
				// only logged.
				int res = CLib.ClRFDevComCtrl(handle, (byte)0, (byte)0, (byte)2, _t);

				System.out.println("----set (byte) (time / 5): " + _t + ", ret: " + res);

			}

		}, getString(R.string.rf_induction_settime_set));
	}
	
	
	
	
	

	private void initRes ()
	{
		color_2 = getResources().getColor(R.color.dark);

	}

	
	
	
}
