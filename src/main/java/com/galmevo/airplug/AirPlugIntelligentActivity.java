/*
 * Shows and edits the smart settings of one air plug device, picked by the integer "handle" passed
 * in the launching intent. refreshData looks up the user and device, copies the device's flags
 * (smart on, off and sleep, LED mode, child lock, temperature control, temperature curve, LED
 * color, push notices) into the widgets, and hides rows the device does not support. Click
 * handlers send each change to the device through the AirPlug object. Most update the local copy
 * only after a zero return code; a few change it first, and the temperature and curve toggles roll
 * back on failure. CallbackHandler repaints the screen when the native library reports login or
 * info events. The LED mode and child lock drop-down lists share one toggle-and-tick scheme, built
 * on maps that pair a value code with its label and tick image.
 */
package com.galmevo.airplug;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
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

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CellIdInfoService;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class AirPlugIntelligentActivity extends BaseActivity {

	/**
	 * Backing rows for the LED color list; each row holds "colorInt", "colorStr" and a Boolean
	 * "selected", rebuilt by refreshListData.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>(8);
	/**
	 * Device handle from the intent extras; stays 0 when the activity was started without extras.
	 */
	private int handle;
	private UserInfo user;
	private DevInfo dev;
	private ImageView img_close, img_sleep, img_led, img_timer,img_tempe,img_tempe_curve;

	/**
	 * Intent extras kept from onCreate; only read there for "handle".
	 */
	private Bundle Extras;

	private View lil_smart_power_on;

	private CheckBox intell_close, intell_sleep, intell_open, intell_tempe,intell_tempe_curve,cbPushNotice;

	private AirPlug aplug;

	private ImageView childlockImgOff;

	private ImageView childlockImgAll;

	private ImageView childlockImgPower;

	private TextView childlockItemAll;

	private TextView childlockItemOff;

	private TextView childlockItemPower;

	private TextView textvTimer;

	private LedColorSetAdapter ledColorSetAdapter;

	private TextView smartTempeSatus;

	private TextView txtIntellOpen, txtIntellSleep;

	private TextView ledModeItemSmart;

	private TextView ledModeItemOff;

	private TextView ledModeItemOn;

	private ImageView ledModeImgSmart;

	private ImageView ledModeImgOn;

	private ImageView ledModeImgOff;

	private TextView ledmodeSelectVal;

	private ImageView childlockControlImg;

	private TextView childlockSelectVal;

	private ImageView ledControlImg;

	private LinearLayout childlocklayout;


	private LinearLayout ledmodelayout;

	/**
	 * LED mode code to its label view: 0 off, 1 on, 2 smart, matching the values sent by
	 * changeLedModeItem.
	 */
	private Map<Integer, TextView> ledModeItemTxtMap = new HashMap<Integer, TextView>();


	private ImageView img_childlock;
	private View rel_childlock, view_childlock_bottom;
	private View view_tempecurve, view_tempercurve_bottom, view_smarttempe_layout;
	private View vLedSetContariner;
	private TextView tvCurrentColor;
	private ListView lvColorSet;
	/**
	 * Child lock code to its label view: 0 off, 1 all, 2 power only, matching changeChildLockItem.
	 */
	private Map<Byte, TextView> childlockItemTxtMap = new HashMap<Byte, TextView>();
	private Map<Integer, ImageView> ledModeItemImgMap = new HashMap<Integer, ImageView>();
	private Map<Byte, ImageView> childlockItemImgMap = new HashMap<Byte, ImageView>();
	private LinearLayout linPushNotice;

	private int[] colorArray;
	private String[] colorStringArray;
	private AcTempCtrl acTempCtrl;
	/**
	 * Local mirror of acTempCtrl.enable, flipped on each toggle and flipped back when the device
	 * call fails.
	 */
	private boolean intell_temp_enable;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.air_plug_intell);

		setTitleVisibility(false);
		setStatusErrFullScreenEnabled(true);

		// The maps store the view references held at this moment, so the fields must already have
		// been assigned by initSubView; otherwise every entry is null and the style methods fail
		// when they use the entries.
		ledModeItemTxtMap.put(0 , ledModeItemOff);
		ledModeItemTxtMap.put(1 , ledModeItemOn);
		ledModeItemTxtMap.put(2 , ledModeItemSmart);

		ledModeItemImgMap.put(0 , ledModeImgOff);
		ledModeItemImgMap.put(1 , ledModeImgOn);
		ledModeItemImgMap.put(2 , ledModeImgSmart);

		childlockItemTxtMap.put((byte) 0, childlockItemOff);
		childlockItemTxtMap.put((byte) 1, childlockItemAll);
		childlockItemTxtMap.put((byte) 2, childlockItemPower);

		childlockItemImgMap.put((byte)0 , childlockImgOff);
		childlockItemImgMap.put((byte)1 , childlockImgAll);
		childlockItemImgMap.put((byte)2 , childlockImgPower);

		// Without extras, handle stays 0 and the lookups in refreshData run against that value.
		Extras = this.getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle", 0);
		}

		// Needs lvColorSet, which is also looked up in initSubView, before the adapter can be
		// attached.
		initColorList();
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		lil_smart_power_on = findViewById(R.id.lil_smart_power_on);

		img_close = (ImageView) findViewById(R.id.img_close);
		img_sleep = (ImageView) findViewById(R.id.img_sleep);
		img_tempe = (ImageView)findViewById(R.id.img_tempe);
		img_tempe_curve = (ImageView)findViewById(R.id.img_tempe_curve);
		img_led = (ImageView) findViewById(R.id.img_led);
		img_timer = (ImageView) findViewById(R.id.img_aplug_timer);

		img_childlock = (ImageView) findViewById(R.id.img_childlock);
		rel_childlock = findViewById(R.id.rel_childlock_title);
		view_childlock_bottom = findViewById(R.id.view_childlock_bottom);

		//儿童锁下拉菜单索引
		childlocklayout = (LinearLayout) findViewById(R.id.lin_childlock_list);

		childlockImgOff = (ImageView) findViewById(R.id.img_air_led_childlock_off);
		childlockImgAll = (ImageView) findViewById(R.id.img_air_led_childlock_all);
		childlockImgPower = (ImageView) findViewById(R.id.img_air_led_childlock_power);

		childlockItemOff = (TextView) findViewById(R.id.view_air_childlock_mode_off);
		childlockItemAll = (TextView) findViewById(R.id.view_air_led_mode_all);
		childlockItemPower = (TextView) findViewById(R.id.view_air_childlock_mode_power);

		//LED下拉菜单索引
		ledmodelayout = (LinearLayout) findViewById(R.id.linearlayout_ledmode_list);

		ledModeImgOn = (ImageView) findViewById(R.id.img_air_led_mode_on);
		ledModeImgOff = (ImageView) findViewById(R.id.img_air_led_mode_off);
		ledModeImgSmart = (ImageView) findViewById(R.id.img_air_led_mode_smart);

		ledModeItemOn = (TextView) findViewById(R.id.view_air_led_mode_on);
		ledModeItemOff = (TextView) findViewById(R.id.view_air_led_mode_off);
		ledModeItemSmart = (TextView) findViewById(R.id.view_air_led_mode_smart);

		childlockSelectVal = (TextView) findViewById(R.id.view_air_childlock_mode_val);
		ledmodeSelectVal = (TextView) findViewById(R.id.view_air_led_mode_val);
		lvColorSet = (ListView) findViewById(R.id.lv_color_list);
		tvCurrentColor = (TextView) findViewById(R.id.tv_current_color);
		vLedSetContariner = findViewById(R.id.ll_set_led_color);
		intell_close = (CheckBox) findViewById(R.id.checkbox_intell_close);

		intell_sleep = (CheckBox) findViewById(R.id.checkbox_intell_sleep);

		intell_open = (CheckBox) findViewById(R.id.checkbox_intell_open);

		intell_tempe_curve = (CheckBox)findViewById(R.id.checkbox_intell_tempe_curve);
		intell_tempe = (CheckBox)findViewById(R.id.checkbox_intell_tempe);

		textvTimer = (TextView)findViewById(R.id.tv_current_time);

		txtIntellOpen=(TextView)findViewById(R.id.txt_intell_open);
		txtIntellSleep=(TextView)findViewById(R.id.txt_intell_sleep);

		smartTempeSatus=(TextView)findViewById(R.id.txt_smart_tempe_satus);


		ledControlImg=(ImageView)findViewById(R.id.view_air_led_mode_btn);
		childlockControlImg=(ImageView)findViewById(R.id.view_air_childlock_mode_btn);


		View view_ledmode=findViewById(R.id.linearlayout_ledmode_title);
		View view_ledmode1 = findViewById(R.id.linearlayout_ledmode_item1);
		View view_ledmode2 = findViewById(R.id.linearlayout_ledmode_item2);
		View view_ledmode3 = findViewById(R.id.linearlayout_ledmode_item3);
		View view_timer = findViewById(R.id.rel_set_aplug_timer);
		View view_smarttempe = findViewById(R.id.linearlayout_smarttempe_title);
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_tempercurve_bottom = findViewById(R.id.view_tempercurve_bottom);
		// The resulting duplicate lookup simply assigns the same view again.
		view_tempecurve = findViewById(R.id.linearlayout_tempecurve_title);
		view_smarttempe_layout = findViewById(R.id.linearlayout_smarttempe);
		linPushNotice = (LinearLayout) findViewById(R.id.lil_push_notification);
		cbPushNotice = (CheckBox) findViewById(R.id.checkbox_intell_notice);

		AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode1);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode2);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_ledmode3);
		AppStyleManager.setClickWhiteSelectorStyle(this, vLedSetContariner);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_timer);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_smarttempe);
		AppStyleManager.setClickWhiteSelectorStyle(this, view_tempecurve);
		AppStyleManager.setClickWhiteSelectorStyle(this, rel_childlock);


		img_close.setColorFilter(this.main_color);
		img_sleep.setColorFilter(this.main_color);
		img_tempe.setColorFilter(this.main_color);
		img_tempe_curve.setColorFilter(this.main_color);
		img_led.setColorFilter(this.main_color);
		img_timer.setColorFilter(this.main_color);

		ledModeImgOn.setColorFilter(this.main_color);
		ledModeImgOff.setColorFilter(this.main_color);
		ledModeImgSmart.setColorFilter(this.main_color);

		img_childlock.setColorFilter(this.main_color);

		setErrStausClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// When the web FAQ pages are not supported, the four help links are hidden, so their click
		// branches in baseViewOnClickListerCallBack cannot fire.
		if (Config.getInstance(this).is_support_show_airplug_webview == false) {
			findViewById(R.id.txt_intell_smart_temp).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_temp_curve).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_open).setVisibility(View.GONE);
			findViewById(R.id.txt_intell_sleep).setVisibility(View.GONE);
		}
		if (Config.getInstance(this).is_support_gohome == false) {
			lil_smart_power_on.setVisibility(View.GONE);
		}

		// These views route their clicks to baseViewOnClickListerCallBack, which tells them apart
		// by view id.
		this.setSubViewOnClickListener(this.txtIntellOpen);
		this.setSubViewOnClickListener(this.txtIntellSleep);
		this.setSubViewOnClickListener(findViewById(R.id.txt_intell_smart_temp));
		this.setSubViewOnClickListener(findViewById(R.id.txt_intell_temp_curve));
		this.setSubViewOnClickListener(view_tempecurve);
		this.setSubViewOnClickListener(cbPushNotice);
	}

	public void initColorList() {
		colorArray = getResources().getIntArray(R.array.arr_led_color);
		colorStringArray = getResources().getStringArray(R.array.led_color_items);
		ledColorSetAdapter = new LedColorSetAdapter();
		lvColorSet.setAdapter(ledColorSetAdapter);
	}

	/**
	 * Marks at most one row as selected: the index from getColorArrayPosition. For example, with 8
	 * colors and led_color_on equal to led_color_off equal to 3, only row 3 gets selected true; in
	 * the other cases row 0, the default entry, is selected. colorStringArray must be at least as
	 * long as colorArray.
	 */
	private void refreshListData() {
		int position = getColorArrayPosition();
		mData.clear();
		for (int i = 0; i < colorArray.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("colorInt", colorArray[i]);
			map.put("colorStr", colorStringArray[i]);
			if (i == position) {
				map.put("selected", true);
			} else {
				map.put("selected", false);
			}
			mData.add(map);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// checkStatus gets event 0 here, because the call follows a resume rather than a library
		// event.
		refreshData();
		this.checkStatus(0, handle, dev);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(null != mData) {
			mData.clear();
			mData = null;
		}

		if (null != ledModeItemImgMap) {
			ledModeItemImgMap.clear();
			ledModeItemImgMap = null;
		}

		if (null != ledModeItemTxtMap) {
			ledModeItemTxtMap.clear();
			ledModeItemTxtMap = null;
		}
	}

	public void ledModeTitleClick(View v){
		ChangeLedModeList();
	}

	/**
	 * Toggles the LED mode drop-down. Collapsing shows the expand icon with no left margin.
	 * Expanding shows the down arrow shifted 4dp and hides the color list, so the two never stay
	 * open together.
	 */
	private void ChangeLedModeList()
	{
		if(ledmodelayout.getVisibility() == View.VISIBLE)
		{
			ledmodelayout.setVisibility(View.GONE);

			ledControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));

			RelativeLayout.LayoutParams ledcontrolImglp = (RelativeLayout.LayoutParams) ledControlImg.getLayoutParams();
			ledcontrolImglp.leftMargin = 0;
			ledControlImg.setLayoutParams(ledcontrolImglp);
		}
		else
		{
			ledmodelayout.setVisibility(View.VISIBLE);

			ledControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));

			lvColorSet.setVisibility(View.GONE);
			//根据边界进行设置
			RelativeLayout.LayoutParams ledcontrolImglp = (RelativeLayout.LayoutParams) ledControlImg.getLayoutParams();
			ledcontrolImglp.leftMargin = ScreenUtil.dp2px(this,4f);
			ledControlImg.setLayoutParams(ledcontrolImglp);
		}
	}

	/**
	 * Same toggle as ChangeLedModeList, applied to the child lock drop-down and its arrow.
	 */
	private void ChangeChildLockList(){
		if(childlocklayout.getVisibility() == View.VISIBLE)
		{
			childlocklayout.setVisibility(View.GONE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
			RelativeLayout.LayoutParams childlockControlImglp = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			childlockControlImglp.leftMargin = 0;
			childlockControlImg.setLayoutParams(childlockControlImglp);
		}
		else
		{
			childlocklayout.setVisibility(View.VISIBLE);
			childlockControlImg.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
			lvColorSet.setVisibility(View.GONE);
			//根据边界进行设置
			RelativeLayout.LayoutParams childlockControlImglp = (RelativeLayout.LayoutParams) childlockControlImg.getLayoutParams();
			childlockControlImglp.leftMargin = ScreenUtil.dp2px(this,4f);
			childlockControlImg.setLayoutParams(childlockControlImglp);
		}
	}

	public void childlockTitleClick(View v){
		ChangeChildLockList();
	}

	public void ChangechildlockItemOff(View v){
		changeChildLockItem((byte)0);
	}

	public void ChangechildlockItemOn(View v){
		changeChildLockItem((byte)1);
	}

	public void ChangechildlockItemPower(View v){
		changeChildLockItem((byte)2);
	}

	public void ChangeLedModeItemOn(View v){
		changeLedModeItem(1);
	}

	public void ChangeLedModeItemOff(View v){
		changeLedModeItem(0);
	}

	public void ChangeLedModeItemSmart(View v){
		changeLedModeItem(2);
	}


	public void onClickLedColorSet(View view) {
		Intent intent = new Intent(this, AirconSetLedColorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	public void onClickAplugTimer(View view) {
		Intent intent = new Intent(this, SmartSocketTimerListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("handle", handle);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Shows the tick image only for the entry whose key equals led_smart_on_off and copies that
	 * entry's label into the summary text. A value outside 0..2 hides all three ticks and leaves
	 * the summary text unchanged. When itemClick is true the list is toggled, which closes it
	 * after a choice was made from the open list.
	 */
	public void changeLedModeImgStyle(int led_smart_on_off,boolean itemClick){
		//所有对应Item均不显示，然后根据属性匹配显示对应的图片
		Iterator<Map.Entry<Integer, TextView>> iter = ledModeItemTxtMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Integer, TextView> entry = iter.next();
			int key = entry.getKey();
			String value = (String) entry.getValue().getText();
			if(key == led_smart_on_off){
				ledModeItemImgMap.get(key).setVisibility(View.VISIBLE);
				ledmodeSelectVal.setText(value);
			} else {
					ledModeItemImgMap.get(key).setVisibility(View.INVISIBLE);
			}
		}

		if(itemClick){
			ChangeLedModeList();
		}
	}

	/**
	 * Child lock counterpart of changeLedModeImgStyle, using the Byte-keyed maps; the byte
	 * comparison unboxes each key before matching.
	 */
	public void changeChildLockImgStyle(byte child_lock_value,boolean itemClick){
		//所有对应Item均不显示，然后根据属性匹配显示对应的图片
		Iterator<Map.Entry<Byte, TextView>> iter = childlockItemTxtMap.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<Byte, TextView> entry = iter.next();
			byte key = entry.getKey();
			String value = (String) entry.getValue().getText();
			if(key == child_lock_value){
				childlockItemImgMap.get(key).setVisibility(View.VISIBLE);
				childlockSelectVal.setText(value);
			} else {
				childlockItemImgMap.get(key).setVisibility(View.INVISIBLE);
			}
		}

		if(itemClick){
			ChangeChildLockList();
		}
	}

	/**
	 * Updates the local aplug copy and the UI before sending the command. A nonzero return from
	 * SetChildLockStat only shows an error, so the screen keeps the chosen value until the next
	 * refreshData repaints it from the device data.
	 */
	public void changeChildLockItem(byte child_lock_value){
		if(aplug != null) {
			this.aplug.child_lock_value = child_lock_value;
		}
		changeChildLockImgStyle(child_lock_value,true);

		if(dev!= null && dev.airPlug!= null){
			int rrt;
			rrt =this.dev.airPlug.SetChildLockStat(child_lock_value);
			if (rrt != 0) {
				CLib.showRSErro(this.getBaseContext(), rrt);
			}
		}
	}

	/**
	 * Unlike changeChildLockItem, this does not write aplug.air_led_smart_on_off, so the next
	 * refreshData draws the tick from the device value again.
	 */
	public void changeLedModeItem(int led_smart_on_off){
		changeLedModeImgStyle(led_smart_on_off,true);
		if(dev!= null && dev.airPlug!= null){
			int rrt;
			rrt =this.dev.airPlug.SaAirCtrlLedPower(led_smart_on_off);
			if (rrt != 0) {
				CLib.showRSErro(this.getBaseContext(), rrt);
			}
		}
	}

	// 提前预处理更新设备数据
	public void refreshData() {
		// Phone users are looked up directly in the native library by handle. Other users come
		// from UserManager, with their master device as dev. When no user is found, dev keeps its
		// previous value.
		if (isPhoneUser) {
			user = CLib.UserLookup(handle);
			dev = CLib.DevLookup(handle);
		} else {
			user = UserManager.sharedUserManager().findUserByHandle(handle);
			if (user != null) {
				dev = user.getMasterDeviceInfo();
			}
		}

		// Both a user and a device are required; without them, or without airPlug, the widgets
		// keep whatever state they already showed.
		if (null == dev || user == null) {
			return;
		}
		aplug = dev.airPlug;

		if (aplug == null) {
			return;
		}
		intell_close.setChecked(aplug.smart_off_enable);
		intell_open.setChecked(aplug.smart_on_enable);
		intell_sleep.setChecked(aplug.smart_sleep_enable);
		changeLedModeImgStyle(aplug.air_led_smart_on_off,false);
		changeChildLockImgStyle(aplug.child_lock_value,false);
		refreshListData();
		// Child lock rows appear only when both the app-wide ConfigUtils switch and the device's
		// own support flag are set.
		if (ConfigUtils.is_support_child_lock && aplug != null && aplug.is_support_child_lock) {
			rel_childlock.setVisibility(View.VISIBLE);
			view_childlock_bottom.setVisibility(View.VISIBLE);
		} else {
			rel_childlock.setVisibility(View.GONE);
			view_childlock_bottom.setVisibility(View.GONE);
		}

		if(aplug != null && aplug.is_support_temp_ac_ctrl) {
			view_smarttempe_layout.setVisibility(View.VISIBLE);
		} else {
			view_smarttempe_layout.setVisibility(View.GONE);
		}

		acTempCtrl = aplug.tempCtrl;

		if (acTempCtrl != null) {
			intell_tempe.setChecked(acTempCtrl.enable);
			intell_temp_enable = acTempCtrl.enable;
			if(intell_temp_enable){
				String hotOrCold;
				// Mode 1 is labeled as heating; any other mode value is labeled as cooling.
				if(acTempCtrl.mode == 1){
					hotOrCold = getString(R.string.appli_air_mode_hot);
				}
				else{
					hotOrCold = getString(R.string.appli_air_mode_cold);
				}

				int temp_min = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_min);
				int temp_max = MyUtils.getDisplayTemp(getApplicationContext(), acTempCtrl.temp_max);

				// Display temperatures of 0 or below leave the status empty. Otherwise, for
				// example, temp_min 24 and temp_max 26 produce "24-26" followed by the unit
				// string, a space and the mode label, and equal bounds show a single number. When
				// language is "en" the status is always empty.
				if(temp_min > 0 && temp_max > 0){
					if("en".equals(language)){
						setSmartTempeSatus("");
					}else{
						if(temp_min == temp_max){
							setSmartTempeSatus(temp_max + MyUtils.getTempUintString(getApplicationContext()) + " " + hotOrCold);
						}
						else{
							setSmartTempeSatus(temp_min + "-" + temp_max + MyUtils.getTempUintString(getApplicationContext())  + " " + hotOrCold);
						}
					}
				}
				else{
					setSmartTempeSatus("");
				}
			}
			else{
				setSmartTempeSatus("");
			}
		}

		if (isSupportLedColor()) {
			vLedSetContariner.setVisibility(View.VISIBLE);
			// The position can be 0 (default) even when the device reports a color, because
			// getColorArrayPosition returns a nonzero index only when the on and off colors match.
			tvCurrentColor.setText(colorStringArray[getColorArrayPosition()]);
		} else {
			vLedSetContariner.setVisibility(View.GONE);
		}

		// The push-notice row is shown only when the device supports message config and has a
		// msg_config object; the notice click branch reads that object.
		if (null != aplug && aplug.is_support_msg_config) {
			if(null != aplug.msg_config) {
				linPushNotice.setVisibility(View.VISIBLE);
				cbPushNotice.setChecked(aplug.msg_config.onoff);
			} else {
				linPushNotice.setVisibility(View.GONE);
			}
		} else {
			linPushNotice.setVisibility(View.GONE);
		}

		if(isSupportTemperCurve()) {
			view_tempecurve.setVisibility(View.VISIBLE);
			view_tempercurve_bottom.setVisibility(View.VISIBLE);
			// Only the first curve's enable flag drives the checkbox; an empty or null array
			// leaves the checkbox as it was.
			AcTempCurve[] tempCurve = aplug.tempCurve;
			if (tempCurve != null && tempCurve.length >= 1) {
				intell_tempe_curve.setChecked(tempCurve[0].enable);
			}
		}
		else{
			view_tempecurve.setVisibility(View.GONE);
			view_tempercurve_bottom.setVisibility(View.GONE);
		}
	}

	/**
	 * True when the device supports LED color and at least one of led_color_on and led_color_off
	 * is a valid index in [0, colorArray.length).
	 */
	private boolean isSupportLedColor() {
		boolean ret = false;
		boolean checkAplug = aplug != null;
		boolean checkSupport = aplug.is_support_led_color;
		boolean checkOnRange = aplug.led_color_on >= 0 && aplug.led_color_on < colorArray.length;
		boolean checkOffRange = aplug.led_color_off >= 0 && aplug.led_color_off < colorArray.length;
		ret = checkAplug && checkSupport && (checkOnRange || checkOffRange);
		return ret;
	}

	private boolean isSupportTemperCurve() {
		return aplug!= null && aplug.is_support_temp_curve;
	}

	/**
	 * Returns a nonzero position only when the on and off colors are equal and in range. For
	 * example, on=off=3 gives 3, while on=2 and off=5 give 0, which the list shows as the default
	 * entry.
	 */
	private int getColorArrayPosition() {
		int position = 0;
		if (isSupportLedColor()) {
			if (aplug.led_color_on == aplug.led_color_off) {
				if (aplug.led_color_on > 0 && aplug.led_color_on < colorArray.length) {
					position = aplug.led_color_on;
				} else if (aplug.led_color_off > 0 && aplug.led_color_off < colorArray.length) {
					position = aplug.led_color_off;
				}
			}
		}
		return position;
	}

	/**
	 * Dispatches on the clicked checkbox id. Each smart flag is sent inverted, and the local flag
	 * flips only when the call returns 0, so a failure leaves aplug unchanged. The checkbox itself
	 * may already show the new state; it is corrected on the next refreshData.
	 */
	public void setIntell(View v) {
		if (aplug == null) {
			return;
		}
		int rrt;
		int vID = v.getId();
		if (vID == R.id.checkbox_intell_close) {
			rrt = aplug.SaAirSetSmartPowerOFF(!aplug.smart_off_enable);
			if (rrt != 0) {
				CLib.showRSErro(this.getBaseContext(), rrt);
			} else {
				aplug.smart_off_enable = !aplug.smart_off_enable;
			}
		} else if (vID == R.id.checkbox_intell_open) {
			rrt = aplug.SaAirSetSmartPowerON(!aplug.smart_on_enable);
			if (rrt != 0) {
				CLib.showRSErro(this.getBaseContext(), rrt);
			} else {
				aplug.smart_on_enable = !aplug.smart_on_enable;
				// Turning smart power-on on starts cell tracking. Turning it off stops tracking
				// only when UserManager reports no remaining smart device for this user type.
				if (aplug.smart_on_enable) {
					CellIdInfoService.startCellTrackService(getBaseContext());
				} else {
					if (!UserManager.sharedUserManager().hasSmartDev(isPhoneUser)) {
						CellIdInfoService.stopCellTrackService();
					}
				}
			}
		} else if (vID == R.id.checkbox_intell_sleep) {
			rrt = aplug.SaAirSetSmartSleep(!aplug.smart_sleep_enable);
			if (rrt != 0) {
				CLib.showRSErro(this.getBaseContext(), rrt);
			} else {
				aplug.smart_sleep_enable = !aplug.smart_sleep_enable;
			}
		} else if (vID == R.id.checkbox_intell_tempe) {
			if(acTempCtrl == null){
				return;
			}

			// A temp_min of 0 is taken to mean no range has been set yet, so the thermostat setup
			// screen opens instead of toggling.
			if(acTempCtrl.temp_min == 0){
				UIHelper.showSmartThermostat(this, handle);
			} else {
				// The change is applied locally before the call. On a nonzero return, both the
				// mirror and acTempCtrl.enable are flipped back and the checkbox is reset to
				// match.
				intell_temp_enable = !intell_temp_enable;
				acTempCtrl.enable = intell_temp_enable;

				rrt = aplug.setTempCtrl(handle,acTempCtrl);
				if (rrt != 0) {
					CLib.showRSErro(this.getBaseContext(), rrt);
					intell_temp_enable = !intell_temp_enable;
					acTempCtrl.enable = intell_temp_enable;
					intell_tempe.setChecked(intell_temp_enable);
				}
			}
		} else if (vID == R.id.checkbox_intell_tempe_curve) {
			AcTempCurve[] tempCurves = aplug.tempCurve;
			// Toggling is only possible when the first curve exists and has points; otherwise the
			// curve editor opens so a curve can be defined first.
			if (tempCurves != null && tempCurves.length > 0 && tempCurves[0].curves != null && tempCurves[0].curves.length > 0) {
				tempCurves[0].enable = !tempCurves[0].enable;
				rrt = AirPlug.AcCtrTempCurve(handle,tempCurves[0]);
				if (rrt != 0) {
					CLib.showRSErro(this.getBaseContext(), rrt);
					// Rolls back the optimistic flip and resyncs the checkbox when AcCtrTempCurve
					// fails.
					tempCurves[0].enable = !tempCurves[0].enable;
					intell_tempe_curve.setChecked(tempCurves[0].enable);
				}
			} else {
				UIHelper.showTemperCurve(this,handle);
			}
		}
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Login state changes and info updates repaint from fresh device data and rerun
		// checkStatus with the event. Control failures only show a toast and change no local
		// state.
		switch (event) {
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_LOGIN_ERROR:
				refreshData();
				checkStatus(event,handle,dev);
				break;
			case CLib.UE_INFO_MODIFY:
			case CLib.SAE_INFO_MODIFY:
				refreshData();
				refreshListview();
				checkStatus(event,handle,dev);
				break;
			case CLib.SAE_AIR_CTRL_FAILED:
			case CLib.SAE_CTRL_LED_FAILED:
			case CLib.SAE_CTRL_LED_COLOR_FAILED:
				AlertToast.showAlert(getBaseContext(), getString(R.string.v3_board_control_unsuccessfully));
				break;
			default:
				break;

		}
	}

	/**
	 * Routes clicks registered through setSubViewOnClickListener. Each help link opens the FAQ web
	 * page: the base URL from resources with a fixed topic number appended.
	 */
	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		super.baseViewOnClickListerCallBack(v);
		int vID = v.getId();
		if (vID == R.id.txt_intell_open) {
			UIHelper.showWebViewPage(AirPlugIntelligentActivity.this, getString(R.string.more_menu_faq_url) + "12",
					getString(R.string.sys_settings_faq));
		} else if (vID == R.id.txt_intell_sleep) {
			UIHelper.showWebViewPage(AirPlugIntelligentActivity.this, getString(R.string.more_menu_faq_url) + "13",
					getString(R.string.sys_settings_faq));
		} else if(vID == R.id.linearlayout_tempecurve_title) {
			UIHelper.showTemperCurve(AirPlugIntelligentActivity.this, handle);
		} else if (vID == R.id.txt_intell_smart_temp) {
			UIHelper.showWebViewPage(AirPlugIntelligentActivity.this, getString(R.string.more_menu_faq_url) + "14",
					getString(R.string.sys_settings_faq));
		} else if (vID == R.id.txt_intell_temp_curve) {
			UIHelper.showWebViewPage(AirPlugIntelligentActivity.this, getString(R.string.more_menu_faq_url) + "15",
					getString(R.string.sys_settings_faq));
		} else if (vID == R.id.checkbox_intell_notice) {
			// The checkbox's new state is copied into msg_config before it is sent. msg_config is
			// non-null here because refreshData hides this row when it is null.
			aplug.msg_config.onoff = cbPushNotice.isChecked();
			aplug.msg_config.setMsgConfig();
			CLib.ClSaSetAirMsgConfig(handle, aplug.msg_config);
		}
	}

	private void refreshListview() {
	}
	public void smartTempeTitleClick(View v) {
		UIHelper.showSmartThermostat(this, handle);
	}

	public void tempeCurveTitleClick(View v) {
		UIHelper.showTemperCurve(this, handle);
	}

	private void setSmartTempeSatus(CharSequence str)
	{
		smartTempeSatus.setText(str);
	}

	/**
	 * Adapter over mData for the LED color list. Row 0 is drawn as the default color with a fixed
	 * image; every other row shows a ColorDrawable of its color and its name.
	 */
	public class LedColorSetAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return (long) position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ColorListHolder vh;
			View view;
			LayoutInflater inflater = getLayoutInflater();
			// Reuses the holder stored in the recycled view's tag, so inflating and the id lookups
			// happen only for new rows.
			if (convertView != null) {
				view = convertView;
				vh = (ColorListHolder) view.getTag();
			}
			else {
				vh = new ColorListHolder(inflater, null);
				view = vh.bar;
				view.setTag(vh);
			}
			if (position == 0) {
				vh.tv_desc.setText(R.string.v3_led_color_default);
				vh.img_color.setImageResource(R.drawable.air_plug_led_default_color_bw);
			} else {
				vh.tv_desc.setText(colorStringArray[position]);
				vh.img_color.setImageDrawable(new ColorDrawable(colorArray[position]));
			}
			if ((Boolean) mData.get(position).get("selected")) {
				vh.view_selected.setVisibility(View.VISIBLE);
			} else {
				vh.view_selected.setVisibility(View.GONE);
			}
			// A new listener is attached on every bind, capturing this row's position.
			vh.bar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (aplug != null) {
						// The same index is sent for both the on and off colors. Only on a zero
						// return is the local copy updated, the screen refreshed and the label
						// changed; the list is hidden in either case.
						int rrt = aplug.SaAirSetLedColor(position, position);
						if (rrt != 0) {
							CLib.showRSErro(AirPlugIntelligentActivity.this, rrt);
						} else {
							aplug.led_color_on = aplug.led_color_off = position;
							refreshData();
							refreshListview();
							tvCurrentColor.setText(colorStringArray[position]);
						}
					}
					lvColorSet.setVisibility(View.GONE);
				}
			});
			return view;
		}
	}

	/**
	 * Holds the views of one color row so getView can rebind them without searching again.
	 */
	private class ColorListHolder {
		public ColorListHolder(LayoutInflater inflater, ViewGroup root) {
			// Inflated with a null root, so the row view is returned on its own and the ListView
			// attaches it later.
			bar = inflater.inflate(R.layout.air_plug_set_led_color_list_item, root);
			img_color = (ImageView) bar.findViewById(R.id.img_led_color);
			tv_desc = (TextView) bar.findViewById(R.id.tv_led_color);
			view_selected = bar.findViewById(R.id.img_color_selected);
		}

		private ImageView img_color;
		private TextView tv_desc;
		private View bar;
		private View view_selected;
	}
}
