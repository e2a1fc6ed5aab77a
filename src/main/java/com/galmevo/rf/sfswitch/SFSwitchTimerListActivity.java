/*
 * Shows the timers of one device, picked by a handle from the launching intent, as a swipeable
 * list from which the user can add, edit, enable or delete timers. refresh rebuilds the display
 * rows from the device's comm_timer list through timerToItemData, then showEmptyView switches
 * between the list and an empty placeholder. Adding and editing open SFSwitchTimerEditActivity for
 * a result. A save result or a checkbox toggle sets delayRefresh, so the next refresh, from
 * onResume or a UE_INFO_MODIFY event, is posted 800 ms later through handler. Toggle and delete
 * call modify and del on the timer object, and the list is rebuilt when a later UE_INFO_MODIFY
 * arrives.
 */
package com.galmevo.rf.sfswitch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.MlDHXTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * @brief 开关(RF子设备)定时列表
 */
public class SFSwitchTimerListActivity extends BaseActivity{
	/**
	 * Set by refreshDev: a virtual DevInfo built from the slave when the handle resolves to a
	 * Slave, otherwise a plain lookup that may give null.
	 */
	private DevInfo devInfo;
	/**
	 * Used as the request code for the edit page, but onActivityResult compares it with
	 * resultCode, so the edit page has to return this value as its result to arm the delayed
	 * refresh.
	 */
	public static final int ACTIVITY_RESULT_CODE_TIMER_SAVE = 9527;
	/**
	 * showStyeChooseDialog checks commTimers.size() against this, so with 10 timers a toast
	 * appears instead of the add dialog.
	 */
	public static final int MAX_TIMER_COUNT = 10;
	private SwipeList list;  
	/**
	 * Timer container of the current device. After a non-empty refresh its timers list is the same
	 * object as commTimers.
	 */
	private CommTimerInfo mCommTimers;
	/**
	 * Display rows. timerToItemData never returns null, so each timer adds exactly one row and row
	 * i describes commTimers.get(i); the adapter relies on that shared index.
	 */
	private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();   
	private TimerListAdapter adapter = new TimerListAdapter();   
	/**
	 * Starts as an empty list so the cap check in showStyeChooseDialog works before the first
	 * refresh. refresh then points it at the device's own list by reference.
	 */
	private ArrayList<CommTimer> commTimers;
	/**
	 * Width revealed when a row is swiped: the sum of two dimensions computed in initUi and
	 * applied to each row index in refresh.
	 */
	private int slideWidth = 0; 
	private boolean styleWhite = true;
	/**
	 * Read from the intent. It keys the device lookup, the modify and del calls, and is passed on
	 * to the edit page.
	 */
	private int handle;
	/**
	 * Set by a save result or a toggle, and cleared only by runnableRef after the deferred refresh
	 * has run.
	 */
	private boolean delayRefresh = false;
	/**
	 * Created during field initialisation, so postDelayed runs runnableRef on the UI thread that
	 * builds the activity.
	 */
	private Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){ 
		super.onCreate(savedInstanceState);      
		commTimers = new ArrayList<CommTimer>();
		
		// The extras are required here. The "immerse" flag drives both immersion settings.
		Bundle bundle = getIntent().getExtras();
        // The field's current value is the default, so a missing extra leaves handle at 0.
        handle = bundle.getInt("handle", handle);
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));
		setContentView(R.layout.timerlist);
		setTitleVisibility(bundle.getBoolean("ShowTitle", true));
		
		// Only views and styling are set up here. Timer data is loaded first in onResume.
		initUi();
		setTimerPageStyle();
	} 
	
	/**
	 * Tries the handle as an RF slave first, then as an ordinary device with timers in
	 * com_udp_info. If neither yields timers, mCommTimers keeps its previous value, but refresh
	 * still stops early when devInfo is null.
	 */
	private void refreshDev() {
		Slave dev = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
		if(dev != null) {
			devInfo  = DevInfo.buildRFSlaveVirtualDevInfo(handle, dev.dev_info);
			mCommTimers = dev.comm_timer;
		} else {
			devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
			if(devInfo != null && devInfo.com_udp_info != null) {
				mCommTimers = devInfo.com_udp_info.comm_timer;
			}
		}
	}
	
	@Override
    protected void onResume()
    {
        super.onResume();
        if(delayRefresh)
        {
        	refreshDelay();
		}else {
			refresh();
			
		}
        checkStatus( 0, handle, devInfo);
    }
	
	
	/**
	 * One shared instance, so removeCallbacks in refreshDelay can cancel a pending run. Clearing
	 * the flag afterwards makes later events refresh at once.
	 */
	private Runnable runnableRef = new Runnable() {    
		public void run() {    
          refresh();
          delayRefresh = false;
        }    
    };     
	
	@Override
	protected void initSubView() {
		super.initSubView();
		list = (SwipeList) findViewById(R.id.swipe_list);
		setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff),findViewById(R.id.rl_timer_empty_style_period));
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		switch (v.getId()) {
		case R.id.rl_timer_empty_style_onoff:
			gotoTimerEditPage(-1, 5);
			break;
		case R.id.rl_timer_empty_style_period:
			gotoTimerEditPage(-1, 4);
			break;

		default:
			break;
		}
	}
	
	private void setTimerPageStyle()
	{
		// Recolours the empty-state views for the white style. List rows get the matching colours
		// in getView.
		if (styleWhite) {
			((LinearLayout)findViewById(R.id.ll_timer_page)).setBackgroundColor(Color.WHITE);
			((TextView)findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
			((TextView)findViewById(R.id.timer_empty_sub_title)).setTextColor(0XFF858585);
			((TextView)findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0XFF474747);
			((TextView)findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0XFF474747);
			((TextView)findViewById(R.id.timer_empty_add_timer)).setTextColor(0xFF808080);
			findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFe5e5e5);
			findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFe5e5e5);
			((LinearLayout)findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(Color.WHITE);
			findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFe5e5e5);
		}
	}
	/**
	 * The title add button opens the type dialog. slideWidth is computed once here and applied per
	 * row on every refresh.
	 */
	private void initUi() {
		setBackButtonVisibility(true);
		setTitle(R.string.air_timer);		
		addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {
			public void onClick(View view) {
				showStyeChooseDialog(0);
			}
		});
		
		slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
		slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
    	list.setAdapter(adapter);
	}
	
	/**
	 * Only the non-empty branch notifies the adapter. The empty branch hides the list, so stale
	 * rows are never shown.
	 */
	private void showEmptyView(boolean isEmpty) {
		if(isEmpty) {
			list.setVisibility(View.GONE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
			int mode[] = new int[]{1, 2};
			if(mode.length != 2){
				ImageView ivOnoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
				ImageView ivPeriod = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
				TextView oneway = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
				TextView period = (TextView) findViewById(R.id.tv_timer_empty_style_period);
				View onoffLayout = findViewById(R.id.rl_timer_empty_style_onoff);
				View periodLayout = findViewById(R.id.rl_timer_empty_style_period);
				int unclickColor = getResources().getColor(R.color.timer_list_item_seperator);
				if(mode.length == 0) {
					ivOnoff.setImageResource(R.drawable.one_way_timer_disable);
					ivPeriod.setImageResource(R.drawable.period_timer_disable);
					oneway.setTextColor(unclickColor);
					period.setTextColor(unclickColor);
					onoffLayout.setClickable(false);
					periodLayout.setClickable(false);
				} else if(mode[0] == 0) {
					ivPeriod.setImageResource(R.drawable.period_timer_disable);
					period.setTextColor(unclickColor);
					periodLayout.setClickable(false);
				} else if(mode[0] == 1) {
					ivOnoff.setImageResource(R.drawable.one_way_timer_disable);
					oneway.setTextColor(unclickColor);
					onoffLayout.setClickable(false);
				}
			}
			
		} else {
			list.setVisibility(View.VISIBLE);
			findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removing first merges bursts into one refresh. For example, triggers at 0 ms and 500 ms give
	 * a single refresh at 1300 ms.
	 */
	private void refreshDelay()
	{
		handler.removeCallbacks(runnableRef);
        handler.postDelayed(runnableRef, 800);
	}
	
	/**
	 * Clearing first means an early return never leaves old rows behind. Every entry is cast to
	 * MlDHXTimer, so the device list must hold only that type.
	 */
	private void refresh() {
		
		showTimers.clear();
		refreshDev();
		if(devInfo == null) {
			showEmptyView(true);
			return;
		}
		if(mCommTimers == null || mCommTimers.timers == null || mCommTimers.timers.size() == 0) {
			Log.d("DEBUG", "commTimers is null");
			showEmptyView(true);
			return;
		}
		commTimers = mCommTimers.timers;
		for(int i =0 ; i < commTimers.size(); i ++) {
			MlDHXTimer timer = (MlDHXTimer) commTimers.get(i);
			list.setSlideWidth(i, slideWidth);
			//转换成显示时的数据结构
			TimerItem item = timerToItemData(timer);
			if(item != null) {         
				showTimers.add(item);           
			}   
		}
		showEmptyView(false);
	}
	
	/**
	 * A non-zero duration makes a two-line time text: the start description, a newline, then the
	 * off-time description. A zero duration gives the start description alone. color and the other
	 * unset fields keep their defaults.
	 */
	private TimerItem timerToItemData(MlDHXTimer timer) {
		TimerItem item = new TimerItem();
		item.timerId = timer.id;
		item.enable = timer.enable;
		item.weekDesc = timer.getRepeatDescV2(this);
		item.action = timer.getAction(this);
		item.type = timer.type;
		item.duration = timer.duration;
		if(timer.duration != 0) {
			item.timeDesc = timer.getTimerDesc(this) + "\n" + timer.getOffTimeDesc(this);
		}
		else {
			item.timeDesc = timer.getTimerDesc(this);
		}
		item.crossDay = timer.isCrossDay();
		System.out.println("item.crossDay:" + item.crossDay);
		return item;
	}
	
	/**
	 * Labels are built by indexing desc with onofitem, giving on/off then period. Clicks are
	 * matched by label text rather than by position.
	 */
	private void showStyeChooseDialog(int devType) {
		if(commTimers.size() >= MAX_TIMER_COUNT) {
			AlertToast.showAlert(getBaseContext(), String.format(
					getString(R.string.v3_board_max_timer), MAX_TIMER_COUNT));
			return;
		}
		StripDialog stDlg = new StripDialog(this);
		int onofitem[] = {0,1};
		String items[] = new String[onofitem.length];
		final String desc[] = {getString(R.string.timer_style_onoff), getString(R.string.timer_style_period)};       
		for(int i = 0; i < items.length; i ++)
			items[i] = desc[onofitem[i]];
		stDlg.setItems(items);
		stDlg.setOnClickListener(new StripDialog.ItemOnClickListener(){
			@Override
			public void onItemClick(StripDialog dialog, String text,
					int textColor) {
				if(text.equals(getString(R.string.timer_style_onoff))){
					dialog.dismiss();
					gotoTimerEditPage(-1, 5);
				}else if(text.equals(getString(R.string.timer_style_period))) {
					dialog.dismiss();
					gotoTimerEditPage(-1, 4);
				}
			}
		});
		stDlg.show();
	}
	/**
	 * The editor gets the handle, the timer id (-1 for new) and the style. It is started for a
	 * result so onActivityResult can arm the delayed refresh.
	 */
	private void gotoTimerEditPage(int timerid, int style){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		bundle.putInt("id", timerid);
		bundle.putInt("style", style);
		intent.putExtras(bundle);
		intent.setClass(this, SFSwitchTimerEditActivity.class);
		startActivityForResult(intent, ACTIVITY_RESULT_CODE_TIMER_SAVE);
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch(event) {
		case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.phone_adddevice_fail));
			break;
		case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
			AlertToast.showAlert(getApplicationContext(), getString(R.string.linkage_del_family_failed));
			break;
		case CLib.UE_INFO_MODIFY:
			Log.d("DEBUG", "######## UE_INFO_MODIFY #######");
			if(delayRefresh)
	        {
	        	refreshDelay();
			}else {
				refresh();
				
			}
			checkStatus(event, obj_handle, devInfo);
			break;
		case CLib.SAE_COMMON_CTRL_OK:
			Log.d("DEBUG", "SAE_COMMON_CTRL_OK");
			break;
		}	
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(ACTIVITY_RESULT_CODE_TIMER_SAVE == resultCode)
		{
			delayRefresh = true;
			Log.d("DEBUG", "delayRefresh = " + delayRefresh);
		}
		 
	}
	
	/**
	 * Snapshot of one timer for display, taken at refresh time. It is not updated when the
	 * checkbox is toggled.
	 */
	class TimerItem {
		boolean enable;
		int timerId;
		String weekDesc, timeDesc, action ;
		int type;
		int color;
		byte scene_mode;
		short tmp;
		byte  wind_speed;
		byte run_mode;
		short   duration;
		boolean crossDay;
	}
	
	
	/**
	 * Each row reads its text from showTimers and its live timer object from commTimers, using the
	 * same position.
	 */
	class TimerListAdapter extends BaseAdapter {
		public int getCount() {		
        	return showTimers.size();   
        }
	
         
        public Object getItem(int position) {
        	return showTimers.get(position);   
	    }

         
        public long getItemId(int position) {
        	return position;   
        }
        /**
         * convertView may be recycled from another row, so visibility, images and colours are set
         * on every path rather than left as inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) { 
        	if (convertView == null) {
                convertView = LayoutInflater.from(SFSwitchTimerListActivity.this).inflate(R.layout.list_style_timer_list, null);
            }
        	
        	final TimerItem itemData = (TimerItem) getItem(position);   
        	// Kept final so the click listeners below act on this row's timer object.
        	final MlDHXTimer timer = (MlDHXTimer)commTimers.get(position);
        	
        	final ImageView leftImg = (ImageView) convertView.findViewById(R.id.image_left);
        	final TextView timerTime = (TextView) convertView.findViewById(R.id.timer_time);
        	TextView timeTo = (TextView) convertView.findViewById(R.id.time_to);
        	TextView nextDay = (TextView) convertView.findViewById(R.id.next_day);
        	TextView weekRepeat = (TextView) convertView.findViewById(R.id.week_repeat);
        	TextView timerAction = (TextView) convertView.findViewById(R.id.timer_action);
        	ImageView lampColor = (ImageView) convertView.findViewById(R.id.lamp_color);
        	final CheckBox enableBox = (CheckBox) convertView.findViewById(R.id.timer_enable);
        	View normalLayout = convertView.findViewById(R.id.rl_normal_container);
        	
        	if(styleWhite) {
        		normalLayout.setBackgroundColor(Color.WHITE);
        		nextDay.setTextColor(0x9A000000);
        		timeTo.setTextColor(0x9A000000);
        		weekRepeat.setTextColor(0x9A000000);
        		timerAction.setTextColor(0x9A000000);
        		// Enabled rows get the darker time text and an unfiltered icon; disabled rows get
        		// the dimmed colour on both.
        		if(itemData.enable) {
        			timerTime.setTextColor(0xDA000000);
        			leftImg.clearColorFilter();
        		} else {
        			leftImg.setColorFilter(0x9A000000);
        			timerTime.setTextColor(0x9A000000);
        		}
        	
        		lampColor.setVisibility(View.GONE);
        		convertView.findViewById(R.id.seperator).setBackgroundColor(0x1A000000);
        		convertView.findViewById(R.id.view_line).setBackgroundColor(0x1A000000);
        		RelativeLayout r1 = (RelativeLayout) convertView.findViewById(R.id.rl_slide_container1);      		
        		r1.setBackgroundColor(0x33000000);
        		enableBox.setButtonDrawable(R.drawable.timer_checkbox_selector_default);
        	
        	}
        	// A non-zero duration means a period timer: period icon, a time text size from its own
        	// dimension converted with px2dp, and the "to" label shown.
        	if(itemData.duration !=0){
        		if(itemData.enable) {
        			leftImg.setImageResource(R.drawable.period_timer_enable);
        		}else {
        			leftImg.setImageResource(R.drawable.period_timer_disable);
        		}
        		int txtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
        		timerTime.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, txtSize));
        		timeTo.setVisibility(View.VISIBLE);
				// The next-day label appears only for period timers whose crossDay flag is set.
				// One-way timers always hide it below.
				if (itemData.crossDay) {
					nextDay.setVisibility(View.VISIBLE);
				} else {
					nextDay.setVisibility(View.GONE);
				}
        	}else{
        		if(itemData.enable) {
        			leftImg.setImageResource(R.drawable.one_way_timer_enable);
        		}else {
        			leftImg.setImageResource(R.drawable.one_way_timer_disable);
        		}
        		int txtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
        		timerTime.setTextSize(ScreenUtil.px2dp(SFSwitchTimerListActivity.this, txtSize));       		
        		timeTo.setVisibility(View.GONE);
        		nextDay.setVisibility(View.GONE);
        	}
        	// When the repeat text equals the no-day string, the week line is made INVISIBLE (it
        	// keeps its space) and the action is centred vertically. Otherwise the action aligns
        	// with the bottom of the left image.
        	if(itemData.weekDesc.equals(getString(R.string.timer_week_no_day))) {
        		weekRepeat.setVisibility(View.INVISIBLE);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		int margion = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
        		ScreenUtil.px2dp(SFSwitchTimerListActivity.this, margion);
        		lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.week_repeat);
        		lp.addRule(RelativeLayout.RIGHT_OF,R.id.seperator);
        		lp.addRule(RelativeLayout.CENTER_VERTICAL);
        		timerAction.setLayoutParams(lp);
        	}
        	else {
        		weekRepeat.setVisibility(View.VISIBLE);
        		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        		int margion = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
        		ScreenUtil.px2dp(SFSwitchTimerListActivity.this, margion);
        		lp.addRule(RelativeLayout.ALIGN_LEFT,R.id.week_repeat);
        		lp.addRule(RelativeLayout.RIGHT_OF,R.id.seperator);
        		lp.addRule(RelativeLayout.ALIGN_BOTTOM,R.id.image_left);
        		timerAction.setLayoutParams(lp);
        		
        	}
        	weekRepeat.setText(itemData.weekDesc);
        	timerTime.setText(itemData.timeDesc);
        	timerAction.setText(itemData.action);  
        	lampColor.setColorFilter(itemData.color);
        	enableBox.setChecked(itemData.enable);
        	
        	
        	// Flips enable on the shared timer object and sends modify. The icon is updated
        	// locally right away. The block keyed on timer.enable runs last, so it decides the
        	// final image and colours. delayRefresh defers the rebuild that the resulting event
        	// triggers.
        	enableBox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					timer.enable = !timer.enable;
					timer.modify(handle, 0);
					if(itemData.duration !=0){
		        		if(itemData.enable) {
		        			leftImg.setImageResource(R.drawable.period_timer_enable);
		        		}else {
		        			leftImg.setImageResource(R.drawable.period_timer_disable);
		        		}
		        		
		        	}else{
		        		if(itemData.enable) {
		        			leftImg.setImageResource(R.drawable.one_way_timer_enable);
		        		}else {
		        			leftImg.setImageResource(R.drawable.one_way_timer_disable);
		        		}
		        	}
					if(timer.enable) {
	        			timerTime.setTextColor(0xDA000000);
	        			leftImg.setImageResource(itemData.duration != 0 ? R.drawable.period_timer_enable : R.drawable.one_way_timer_enable);
	        			leftImg.clearColorFilter();
	        		} else {
	        			leftImg.setImageResource(itemData.duration != 0 ? R.drawable.period_timer_disable : R.drawable.one_way_timer_disable);
	        			leftImg.setColorFilter(0x9A000000);
	        			timerTime.setTextColor(0x9A000000);
	        		}
					delayRefresh = true;
				}        		
       		});
        	// Tapping a row opens the editor for this timer, choosing style 4 when duration is
        	// non-zero and style 5 otherwise.
        	normalLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//调用编辑界面，传入commTimer中的id
					int style = 5;
					if(itemData.duration !=0){
		        		style = 4;		        		
		        	}
					gotoTimerEditPage(timer.id, style);
				}
			});
        	View slideLayout1 = convertView.findViewById(R.id.rl_slide_container1);
        	View slideLayout2 = convertView.findViewById(R.id.rl_slide_container2);
        	// Same edit action as a row tap, plus closing the swiped row.
        	slideLayout1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					//调用编辑界面，传入commTimer中的id
					int style = 5;
					if(itemData.duration != 0){
		        		style = 4;		        		
		        	}
					gotoTimerEditPage(timer.id, style);
					list.cancelSwipe();
				}
			});
        	// A non-zero return from del shows a failure toast. On success the row stays until a
        	// later refresh rebuilds the list.
        	slideLayout2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(timer != null)
					{
						if(timer.del(handle, 0) != 0)
							AlertToast.showAlert(SFSwitchTimerListActivity.this, getString(R.string.common_fail));
					}
					list.cancelSwipe();
				}
			});
			return convertView;   
	    }   
    }


}
