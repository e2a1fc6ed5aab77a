/*
 * Shows the electricity-statistics settings of one plug device chosen by the intent's handle: a
 * calibration factor picked on a wheel, clearing the statistics, and, when the plug supports
 * statistics, its peak and valley time ranges. initListItemData finds the user, device and plug
 * through initData, refills the Bundle array data with each row's texts and flags, and tells
 * ParaItemAdapter to redraw. The adapter renders one Bundle per row and routes taps by row
 * position to dialogs that send commands through CLib. Rows are rebuilt in onCreate, in onResume,
 * and on logout or info-modify callbacks for this handle.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.ElecSetUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;

public class EleAdjustActivity extends BaseActivity {
	private String mTitle = null;
	private ArrayList<String> eleAdjustList = new ArrayList<String>();
	/**
	 * Index into eleAdjustList of the factor the device reports; it is also the wheel's starting
	 * position in showEleDialog.
	 */
	private int eleAdjustValue;
	
	/**
	 * One Bundle per list row, keyed by title, desc, show_right_ic, show_ext and ext_desc, and
	 * read by ParaItemAdapter. It is replaced as a whole on each rebuild and stays null until a
	 * plug is first found.
	 */
	private Bundle[] data;
	/**
	 * Row count is 2 (adjust, clear) or 4 (adding peak and valley). It is static, so it is shared
	 * by all instances, and it is set again each time the rows are built.
	 */
	private static int paraCount = 2;
	/**
	 * Device handle from the intent extra "handle", or 0 when it is absent; used for lookups, for
	 * commands and for filtering callbacks.
	 */
	private int handle;
	private UserInfo user;
    private DevInfo	dev;
    private AirPlug	aplug;
	
    private ParaItemAdapter paraItemAdapter = null;
	private ListView adjustList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras and the factor list must be ready before initListItemData, which reads handle
		// and indexes eleAdjustList. This first build runs before setContentView, so the adapter
		// may not exist yet.
		getExtraData();
		initEleAdjustList();
		initListItemData();
		setContentView(R.layout.ele_adjust_activity);
		setTitleVisibility(true);
		if(TextUtils.isEmpty(mTitle))
		{
			setTitle(getString(R.string.system_settings));	
		} else {
			setTitle(mTitle);
		}
	}
    
	@Override
    protected void initSubView() {
		super.initSubView();
	    adjustList=(ListView) findViewById(R.id.listview_para);
	    paraItemAdapter = new ParaItemAdapter();
	    adjustList.setAdapter(paraItemAdapter);
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		initListItemData();
	}
	
	//初始化调节值
	private void initEleAdjustList() {
		// Eleven factors, where index i stands for (i + 5) / 10; initListItemData and
		// showEleDialog convert between this index and the device value with that rule.
		eleAdjustList.add("0.5");
		eleAdjustList.add("0.6");
		eleAdjustList.add("0.7");
		eleAdjustList.add("0.8");
		eleAdjustList.add("0.9");
		eleAdjustList.add("1.0");
		eleAdjustList.add("1.1");
		eleAdjustList.add("1.2");
		eleAdjustList.add("1.3");
		eleAdjustList.add("1.4");
		eleAdjustList.add("1.5");
	}

	private void getExtraData(){
   		Bundle bundle = this.getIntent().getExtras();
   		if (bundle != null)
   		{
   			handle = bundle.getInt("handle");
   			mTitle = bundle.getString("title");
   		}
   	}
    
    //获取dev
    public void initData() {
        // Phone users are looked up directly by handle in CLib; otherwise the handle names a user
        // whose master device is used. aplug is assigned only when both user and device were
        // found, so a failed lookup leaves the earlier aplug in place.
        if(isPhoneUser)
        {
        	user=CLib.UserLookup(handle);
        	dev=CLib.DevLookup(handle);	
        }else
        {
        	user=UserManager.sharedUserManager().findUserByHandle(handle);
        	if(user != null)
        	{
        		dev=user.getMasterDeviceInfo(); 
        	}
        }
         
        if(dev != null)
        {
        	if(user != null)
        	{
        		aplug=dev.airPlug;
        	}
        }
    }
    
    /**
     * 是否支持调节电量
     * @param dev
     * @return
     */
    private boolean isSupportElec(@NonNull ElecApi dev){
    	// Only AirPlug and CommUdpInfo carry the support flag; any other ElecApi is treated as
    	// supporting statistics and gets four rows.
    	if (dev instanceof AirPlug) {
    		return (((AirPlug)dev).is_support_elec_stat);
    	} else if (dev instanceof CommUdpInfo) {
    		return (((CommUdpInfo)dev).is_suppport_elec_stat);
    	}
    	return true;
    }
    
    /**
     * Formats the peak range (bPeak true) or the valley range as "HH:MM - HH:MM" from its begin
     * minute and its length. Example: begin 1380 and last 480 give an end of 1860, hour 31 wraps
     * to 7, and the result is 23:00 - 07:00. Returns an empty string when the plug has no
     * statistics info.
     */
    private String getAirplugTime(boolean bPeak) {
    	if (aplug.getElecStatInfo() == null) {
    		return "";
    	}
    	
    	int nBegin;
    	int nInterval;
    	if(bPeak) {
    		nBegin = aplug.getElecStatInfo().peak_time.begin_minute;
    		nInterval = aplug.getElecStatInfo().peak_time.last_minute;
    	}
    	else {
    		nBegin = aplug.getElecStatInfo().valley_time.begin_minute;
    		nInterval = aplug.getElecStatInfo().valley_time.last_minute;
    	}
    	
    	int nBeginHour = nBegin / 60;
    	int nEnd = nBegin + nInterval;
    	int nEndHour = nEnd / 60;
    	int nBeginMinutes = nBegin % 60;
    	int nEndMinutes = nEnd % 60;
    	if(nBeginHour >= 24) {
    		nBeginHour -= 24;
    	}
    	if(nEndHour >= 24) {
    		nEndHour -= 24;
    	}
    	
    	return new StringBuffer().append(setStartTime(nBeginHour, nBeginMinutes)).append(" - ").append(setEndTime(nEndHour, nEndMinutes)).toString();
    }
    
    /**
     * 直观显示 开始时间
     * @param beginHours
     * @param beginMinutes
     * @return
     */
    private StringBuffer setStartTime(int beginHours,int beginMinutes){
    	// Pads hours and minutes to two digits, so 7 and 5 become "07:05"; setEndTime formats the
    	// end of the range the same way.
    	StringBuffer beginTime=new StringBuffer();
    	if(beginHours<10){
    		beginTime.append("0");
    		beginTime.append(beginHours);
    	}
    	else{
    		beginTime.append(beginHours);
    	}
    	
    	beginTime.append(":");
    	
    	if(beginMinutes<10){
    		beginTime.append("0");
    		beginTime.append(beginMinutes);
    	}
    	else{
    		beginTime.append(beginMinutes);
    	}
    	
    	return beginTime;
    }
    
    /**
     * 直观显示 结束时间
     * @param endHours
     * @param endMinutes
     * @return
     */
    private StringBuffer setEndTime(int endHours,int endMinutes){
    	StringBuffer endTime=new StringBuffer();
    
    	if(endHours<10){
    		endTime.append("0");
    		endTime.append(endHours);
    	}
    	else{
    		endTime.append(endHours);
    	}

    	endTime.append(":");

    	if(endMinutes<10){
    		endTime.append("0");
    		endTime.append(endMinutes);
    	}
    	else{
    		endTime.append(endMinutes);
    	}
    	return endTime;
    }
    
    /**
     * 初始化数组数据
     */
    private void initListItemData() {
    	// When no plug is found this returns at once and keeps any earlier rows. Otherwise
    	// paraCount becomes 4 when statistics are supported and 2 when they are not, and every
    	// Bundle is created anew so no keys from an earlier build remain.
    	initData();
    	if (aplug == null) {
    		return;
    	} else {
    		if (isSupportElec(aplug)) {
    			paraCount = 4;
    		} else {
    			paraCount = 2;
    		}
    	}
    	data = new Bundle[paraCount];
    	for (int i = 0; i < paraCount; ++i) {
    		data[i] = new Bundle();
    	}
    	
    	Log.Activity.d("paraAdjust----- aplug.elec_ajust_value = " + aplug.elec_ajust_value);
    	// The device value is the factor times 100, so dividing by 10 and subtracting 5 gives the
    	// list index: 80 gives 8 − 5 = 3, which is "0.8". Values below 50 or above 159 land
    	// outside 0–10 and fall back to index 5, which is "1.0".
    	eleAdjustValue = aplug.elec_ajust_value / 10 - 5;
    	if(eleAdjustValue < 0 || eleAdjustValue >= eleAdjustList.size())
    	{
    		eleAdjustValue = eleAdjustList.size() / 2;
    	}
    	setItemData(0, getString(R.string.ele_adjust), eleAdjustList.get(eleAdjustValue),true, true, getString(R.string.ele_adjust_des));
    	// With four rows, the clear row also shows the peak/valley hint as its extra text, and
    	// rows 2 and 3 show the time ranges without an extra line.
    	if (3 < paraCount) {
    		setItemData(1, getString(R.string.ele_clear), "", true, true, getString(R.string.v3_electric_high_low_set));
    		setItemData(2, getString(R.string.v3_electric_hight), getAirplugTime(true), true, false, "");
    		setItemData(3, getString(R.string.v3_electric_low), getAirplugTime(false), true, false, "");
    	} else {
    		setItemData(1, getString(R.string.ele_clear), "", true, false, "");
    	}
    	
        // This is null on the call from onCreate and set on later rebuilds, which need the redraw
        // to show the new Bundles.
        if(paraItemAdapter != null)
        {
           paraItemAdapter.notifyDataSetChanged();
        }
        
    }
    
    private void setItemData(int which, String title, String value, boolean showRight, boolean showExt, String outpufDuty) {
    	data[which].putString("title", title);
    	data[which].putString("desc", value);
    	data[which].putBoolean("show_right_ic", showRight);
    	data[which].putBoolean("show_ext", showExt);
    	data[which].putString("ext_desc", outpufDuty);
    }

    /**
     * 峰值设置
     */
    private void onClickPeakSet() {
		// Opens the peak-time editor only for an online device, passing 1 here where
		// onClickValleySet passes 2; otherwise it shows the offline alert.
		if(dev != null && dev.is_online)
		{
			new ElecSetUtils(this, handle, dev.sub_type, 1).show();
			
		}else
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
    }
    
    /**
     * 谷值设置
     */
    private void onClickValleySet() {
    	if(dev != null && dev.is_online)
		{
			new ElecSetUtils(this, handle, dev.sub_type, 2).show();
			
		}else
		{
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
		}
    }
    
    /**
     * 显示清除电量Dialog
     */
    private void showClearEleDialog() {
    	// Asks for confirmation before clearing. OK dismisses the dialog and sends the clear
    	// command for this handle, and a non-zero result is reported through CLib.showRSErro. The
    	// dialog height is set to twice 56 dp.
    	final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
    	clDialog.setDialogRealHeight(ScreenUtil.dp2px(this, 56)*2);
    	clDialog.setMsg(getString(R.string.alert_ele_clear));
    	clDialog.setMsgSize(18);
    	clDialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
				int ret = CLib.ClCommUdpClearElecStatInfo(handle, (byte) 3);
				if(ret != 0)
				{
					CLib.showRSErro(getBaseContext(), ret);
				}
			}
		});
    	clDialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clDialog.dismiss();
			}
		});
    	clDialog.show();
    }
	
    /**
     * Shows a non-cyclic wheel of the eleven factors, starting at the current one. On confirm, the
     * tapped row's text changes at once and the value sent is (index + 5) × 10, so index 3 sends
     * 80, the reverse of the rule in initListItemData. eleAdjustValue itself changes only when the
     * rows are rebuilt.
     */
    private void showEleDialog(final TextView textView)
    {
    	final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
    	wheelDialogAttach.initWheelVisibleItems(3);
    	
    	wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
    	wheelDialogAttach.wheel1.setCyclic(false);
    	wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(eleAdjustList, 0));
    	wheelDialogAttach.wheel1.setCurrentItem(eleAdjustValue);
    	
    	UIHelper.showDefualtDialog(this, 
    			wheelDialogAttach,
    			new View.OnClickListener() {	
    				@Override
    				public void onClick(View v) {
						short eleAdjust = (short) ((wheelDialogAttach.wheel1.getCurrentItems() + 5 ) * 10);
						Log.Activity.d("paraAdjust----- eleAdjust = " + eleAdjust);
    					textView.setText(eleAdjustList.get(wheelDialogAttach.wheel1.getCurrentItems()));
    					CLib.ClCommUdpSetElecAjustValue(handle, eleAdjust);
    				}
    			}, getString(R.string.ele_adjust));
    }
    
    /**
     * Serves the rows in data, reporting 0 rows while data is null. A row's position is its index
     * in data and the case number in the click switch.
     */
    private class ParaItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data == null ? 0 : data.length;
		}

		@Override
		public Object getItem(int position) {
			return data[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Takes the holder from a recycled view's tag, or else inflates a new row and tags it.
			// The click listener is set again on every bind because a recycled row may now sit at
			// a different position.
			ParaItemHodler paraHolder = null;
			View retView = convertView;
			if (retView != null) {
				paraHolder =(ParaItemHodler) retView.getTag();
			}
			else {
				paraHolder = new ParaItemHodler(parent);
				retView = paraHolder.itemRoot;
				retView.setTag(paraHolder);
			}
			
			Bundle bundle = data[position];
            paraHolder.title.setText(bundle.getString("title"));
            paraHolder.desc.setText(bundle.getString("desc"));
            if(bundle.getBoolean("show_right_ic"))
            {
            	// The arrow is tinted with main_color each time it is shown.
            	paraHolder.rightIc.setColorFilter(main_color);
            	paraHolder.rightIc.setVisibility(View.VISIBLE);
            }
            else
            	paraHolder.rightIc.setVisibility(View.GONE);
            
            if(bundle.getBoolean("show_ext"))
            {
            	paraHolder.itemExt.setVisibility(View.VISIBLE);
            	paraHolder.extDesc.setText(bundle.getString("ext_desc"));
            }
            else
            	paraHolder.itemExt.setVisibility(View.GONE);
            paraHolder.setBarOnclickListenre(position);
			return retView;
		}
    	
    }
    
    /**
     * Holds the views of one inflated row; bar is the area that takes taps and gets the click
     * selector style.
     */
    private class ParaItemHodler {
    	private View itemRoot;
    	private View bar;
    	private TextView title;
    	private TextView desc;
    	private RelativeLayout itemExt;
    	private ImageView rightIc;
    	private TextView extDesc;
    	
		public ParaItemHodler(ViewGroup parentView) {
			// Inflated without attaching to the parent, since the ListView adds the returned view
			// itself.
			itemRoot = LayoutInflater.from(parentView.getContext()).inflate(
	       	         R.layout.liststyle_para_item_style, parentView, false);
			bar = itemRoot.findViewById(R.id.item_content);
			title = (TextView) itemRoot.findViewById(R.id.item_title);
			desc = (TextView) itemRoot.findViewById(R.id.item_desc);
			rightIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
			itemExt = (RelativeLayout) itemRoot.findViewById(R.id.item_ext_content);
			extDesc = (TextView) itemRoot.findViewById(R.id.ext_decs);
			AppStyleManager.setClickWhiteSelectorStyle(EleAdjustActivity.this, bar);
		}
    	
		public void setBarOnclickListenre(final int position) {
			bar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Positions 2 and 3 exist only in the four-row layout.
					switch (position) {
					case 0:
						showEleDialog(desc);
						break;
					case 1:
						showClearEleDialog();
						break;
					case 2:
						onClickPeakSet();
						break;
					case 3:
						onClickValleySet();
						break;
						
					default:
						break;
					}
				}
			});
		}
    }
    
	@Override
	protected void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i (String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle,callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		// Only events for this device handle or the current user's handle go on. Logout and info
		// changes rebuild the rows and pass the event to checkStatus with the current device.
		if(handle != obj_handle){
			if(user == null || user.UserHandle != obj_handle)
			return;
		}
		switch (event) {
		case CLib.UE_LOGOUT:
			initListItemData();
			checkStatus(event, obj_handle, dev);
			break;
		case CLib.UE_INFO_MODIFY:
			initListItemData();
			checkStatus(event, obj_handle, dev);
			break;
		default:
			break;
		}
	}
	
}
