/*
 * Lists the timers of one plug, found by the handle passed in the intent, and shows the timer
 * marked sort == 1 in a header above the list. onStart and three library events call getTimerList,
 * which reads the plug's PlugInfo, copies each timer into a map in mData and refreshes the
 * adapter. Rows draw from mData, but the checkbox and delete handlers index timeList by row
 * position, so both arrays must keep the same order. Tapping a row opens PlugAddTimerActivity to
 * edit (action 2), and the title button or a long press opens it to add (action 1).
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.PlugInfo;
import com.ixnezo.clib.PlugTimer;
import com.ixnezo.clib.Timer;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("InflateParams") public class PlugTimerListActivity extends BaseActivity {
	/**
	 * Timer array from the latest PlugInfo; row position i in the list is index i here.
	 */
	PlugTimer[] timeList;
	/**
	 * Timer whose sort field is 1; it is shown only while frist_timer_flag is true.
	 */
	PlugTimer frist_timer;
	PlugInfo plug_infor;
	/**
	 * Handle read from the "handle" extra (0 if absent); every CLib call and the add/edit screens
	 * use it.
	 */
	int slave_handle;
	private TimerListAdapter myTimerAdapter;
	
	TextView tv_next_timer_name;
    TextView tv_next_timer_infor;
    LinearLayout lin_first_timer;
    ListView lv_timer_list;
    /**
     * One map per timer, in the same order as timeList, keyed "title", "hour", "minute", "last",
     * "week", "enable" and "id"; the adapter reads only this list.
     */
    private ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    boolean frist_timer_flag = false;
    boolean all_timer_closed = true;

	@Override
	protected void initSubView() {

	    tv_next_timer_name = (TextView)findViewById(R.id.tv_next_timer_name);
	    tv_next_timer_infor = (TextView)findViewById(R.id.tv_next_timer_infor);
	    lin_first_timer = (LinearLayout)findViewById(R.id.lin_first_timer);
		lv_timer_list = (ListView)findViewById(R.id.lv_timer_list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plug_timer_list);
		setTitle(getString(R.string.plug_timer_list_title));

		Bundle bundle = getIntent().getExtras();
		slave_handle = bundle.getInt("handle", 0);

		// The timer list itself is read later, in onStart, after this query has been started.
		CLib.ClPlugQueryStart(slave_handle, 5, 0);

		addTitleButton(R.drawable.controls_com_add_button_selector, new View.OnClickListener() {
			@Override public void onClick(View v) {
				// A failed login-type check returns before the add screen is opened.
				if (!DevInfo.checkLoginType(slave_handle, PlugTimerListActivity.this, getBaseContext())) {
		            return;
		        }
				Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
				Bundle bundle = new Bundle();
				// "num" is the current timer count, or 0 before any list was read.
				bundle.putInt("num", (timeList != null) ? timeList.length : 0);
				bundle.putInt("slave_handle", slave_handle);
				bundle.putInt("action", 1);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs each time the screen becomes visible, so returning from the add/edit screen shows
		// current data.
		getTimerList();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    protected void getTimerList() {
        // Cleared first so that a header timer from an earlier read is not shown unless this read
        // finds one again.
        frist_timer_flag = false;
        plug_infor = CLib.ClPlugGetInfo(slave_handle, Timer.getZone());
        // A null info returns early and leaves the previous rows and header as they were.
        if(plug_infor == null)
            return;
        timeList = plug_infor.timer;
      	// A new adapter is attached on each rebuild; the rows appear after mData is refilled and
      	// notifyDataSetChanged runs.
      	myTimerAdapter = new TimerListAdapter(this);
		lv_timer_list.setAdapter(myTimerAdapter);

        mData.clear();
        // No timer array means count 0, so mData stays empty.
        int count = (timeList != null) ? timeList.length : 0;
        for (int i = 0; i < count; i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            // 更新定时数据
            map.put("title", timeList[i].name);
            map.put("hour", timeList[i].hour);
            map.put("minute", timeList[i].minute);
            map.put("last", timeList[i].last);
            map.put("week", timeList[i].week);
            map.put("enable", timeList[i].enable);
            map.put("id", timeList[i].id);
            mData.add(map);
            // If several timers have sort == 1, the last one in the array becomes the header.
            if (timeList[i].sort == 1)
            {
            	frist_timer = timeList[i];
            	frist_timer_flag = true;
            }
            if (timeList[i].enable == true)
            	all_timer_closed = false;
        }
        myTimerAdapter.notifyDataSetChanged();

        // The header block is always shown; only its text depends on whether a sort == 1 timer was
        // found.
        lin_first_timer.setVisibility(View.VISIBLE);
        if (frist_timer_flag) {
            tv_next_timer_name.setText(frist_timer.name);
            // Hour and minute are joined without padding, so hour 7 and minute 5 read "7:5".
            String next_timer = frist_timer.hour + ":" + frist_timer.minute
                    + getString(R.string.plug_begin) + "    "
                    + getString(R.string.plug_last)
                    + TimeUtils.durationFormat(getBaseContext(), frist_timer.last, false)
                    + "\n" + TimeUtils.getWeek(frist_timer.week, getBaseContext())
                    + "\n";
            // A next_minute of 0 adds no countdown line.
            if (plug_infor.next_minute != 0) {
                next_timer += TimeUtils.durationFormat(getBaseContext(), plug_infor.next_minute, true)
                        + getString(R.string.plug_exec);
            }
            tv_next_timer_infor.setText(next_timer);
        }else {
            // Without a header timer, a null array shows the no-timer text, and a non-null array,
            // even an empty one, shows the timers-closed text.
            tv_next_timer_name.setText("");
            if (timeList == null)
                tv_next_timer_infor.setText(getString(R.string.plug_null_timer));
            else
                tv_next_timer_infor.setText(getString(R.string.plug_timer_closed));
        }
    }


	@Override
	public void onStop() {
		super.onStop();
	}
	
	private class TimerListAdapter extends BaseAdapter {
		private final Context mContext;
		private final LayoutInflater mInflater;

		private TimerListAdapter(Context context) {
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}

		@Override public int getCount() {
			// A null mData counts as no rows.
			return (mData == null) ? 0 : mData.size();
		}

		@Override public Object getItem(int position) {
			return mData.get(position);
		}

		/**
		 * Row ids are the positions themselves.
		 */
		@Override public long getItemId(int position) {
			return position;
		}

		@Override public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// A new row view is inflated only when none is recycled; its holder rides in the tag
			// so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.liststyle_sublist, null);
				holder = new ViewHolder();
				holder.initViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Prepending "" turns any stored value into text.
			holder.title.setText("" + mData.get(position).get("title"));
			holder.img.setVisibility(View.GONE);
			holder.time.setText("" + mData.get(position).get("hour")+ ":" + mData.get(position).get("minute") + getString(R.string.plug_begin) + "    "
					+ getString(R.string.plug_last) + TimeUtils.durationFormat(getBaseContext(), (Integer) mData.get(position).get("last"), false));
			// Enable is stored as a Boolean object, so this cast unboxes it.
			if ((Boolean)mData.get(position).get("enable"))
				holder.enable.setChecked(true);
			else
				holder.enable.setChecked(false);
			holder.week.setText(TimeUtils.getWeek(((Integer) mData.get(position).get("week")), getBaseContext()));
			// Listeners are set again on every call because a recycled view may last have shown
			// another position.
			addClickListener(holder, position);
			addLongClickListener(holder, position);
			return convertView;
		}

		private void addClickListener(final ViewHolder holder, final int position) {
			holder.bar.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					// "last" is in minutes: 95 gives hour 1 and minute 35, padded below to
					// "01:35".
					int hour = ((Integer) mData.get(position).get("last"))/60;
					int minute = ((Integer) mData.get(position).get("last"))%60;
					String str_hour = null;
					String str_min = null;
					if (hour < 10)
						str_hour = "0" + hour;
					else
						str_hour = "" + hour;
					if (minute < 10)
						str_min = "0" + minute;
					else
						str_min = "" + minute;
					Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putInt("slave_handle", slave_handle);
					// Action 2 asks the editor to change the timer with this id rather than add a
					// new one.
					bundle.putInt("action", 2);
					bundle.putInt("id", (Integer) mData.get(position).get("id"));
					bundle.putString("name", "" + mData.get(position).get("title"));
					bundle.putBoolean("enable", (Boolean) mData.get(position).get("enable"));
					bundle.putString("startTime", ""+mData.get(position).get("hour")+":"+mData.get(position).get("minute"));
					bundle.putString("last", str_hour + ":" + str_min);
					// The week text is the one already shown in this row.
					bundle.putString("despWeek", holder.week.getText().toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			holder.enable.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// By the time onClick runs the checkbox already shows its new state.
					boolean checked = holder.enable.isChecked();
					// timeList is changed before the call because ClPlugTimerSet takes the whole
					// PlugTimer; mData is updated only when the call returns 0.
					timeList[position].enable = checked;
					if (CLib.ClPlugTimerSet(slave_handle, timeList[position], Timer.getZone()) == 0x00) {
						mData.get(position).put("enable", checked);
						AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_success));
					} else {
						// On failure both the array entry and the checkbox go back to the old
						// state, so they still match mData.
						timeList[position].enable = !checked;
						holder.enable.setChecked(!checked);
						AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_fail));
					}
				}
			});
		}

		private void addLongClickListener(ViewHolder holder, final int position) {
			holder.bar.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					
					new CustomDialog(PlugTimerListActivity.this).setTitle("" + mData.get(position).get("title"))
					.setCancelable(true).setItems(new String[] { getString(R.string.plug_time_add), getString(R.string.plug_time_del)},
							new CustomDialogInterface.OnClickListener() {

				                @Override public void onClick(CustomDialogInterface dialog, int which, CharSequence item) {
				                    // The choice is made by comparing the item text with the two
				                    // string resources.
				                    if (item.equals(getString(R.string.plug_time_add))) {
				        				Intent intent = new Intent(PlugTimerListActivity.this, PlugAddTimerActivity.class);
				        				Bundle bundle = new Bundle();
				        				bundle.putInt("slave_handle", slave_handle);
				        				bundle.putInt("action", 1);
				        				bundle.putInt("num", (timeList != null) ? timeList.length : 0);
				        				intent.putExtras(bundle);
				        				startActivity(intent);
				                    }
				                    else if (item.equals(getString(R.string.plug_time_del))) {
				                    	// The timer is deleted by its id; the rows change only
				                    	// when getTimerList runs again, in onStart or on an event
				                    	// handled in CallbackHandler.
				                    	if (CLib.ClPlugTimerDel(slave_handle, timeList[position].id) == 0x00)
				        					AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_success));
				                    	else
				        					AlertToast.showAlert(PlugTimerListActivity.this, getString(R.string.common_fail));
				                    }
				                    // The dialog closes for either choice.
				                    dialog.dismiss();
				                }
				            }).show();
				
					// Returning true consumes the long press, so no click is delivered to the row.
					return true;
				}
			});
		}
	}
	
	/**
	 * Holds the subviews of one row view; a null view leaves all fields null.
	 */
	public class ViewHolder {
		TextView title;
		TextView time;
		TextView week;
		CheckBox enable;
		ImageView img;
		RelativeLayout bar;
		
		public void initViewHolder(View view) {
			// With a null view the fields stay null.
			if (view == null)
				return;
			title = (TextView) view.findViewById(R.id.text_main_title);
			time = (TextView) view.findViewById(R.id.text_sub_title);
			week = (TextView) view.findViewById(R.id.text_sub_title2);
			enable = (CheckBox) view.findViewById(R.id.check_box);
			img = (ImageView) view.findViewById(R.id.iv_liststyle_icon);
			bar = (RelativeLayout) view.findViewById(R.id.rl_list_bar);
		}
	}
	
	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format("Recv message, event=%d, obj_handle= 0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
		// The base class handles the event first; the timer list is rebuilt after that.
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("Recv a mesage, event = " + event);
		switch (event) {
			// Each of these three events rebuilds the whole list; other events are ignored here.
			case CLib.PE_TIMER_MODIFY:
			case CLib.LDPE_DEVICE_CHANGED:
			case CLib.PE_TIMER_SET_OK:
				getTimerList();
			break;

		}
	}
}
