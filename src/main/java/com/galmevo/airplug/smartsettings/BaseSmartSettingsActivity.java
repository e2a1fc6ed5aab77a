/*
 * Base for device settings pages: reads the handle and sn from the intent, asks the subclass for
 * its rows and shows them in a ListView through SmartSettingAdapter. onCreate runs getExtraData
 * (which calls obtainExtrasData), obtainDevFlag, obtainUIType, setContentView, initUIParams, a
 * devInfo or slaveInfo lookup, and then refreshUI. refreshUI rebuilds mDataSouce from
 * onProvideItems plus, when isAddCommItems is true, the device-info and upgrade rows; then it
 * updates the header, the adapter and the status check. cmdHandler sends refresh requests to
 * refreshUI and command requests to doSendCmd. CallbackHandler reacts to login and upgrade events
 * from CLib by refreshing again.
 */
package com.galmevo.airplug.smartsettings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommCmdHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must supply initUIParams, onProvideItems, obtainUIType, obtainExtrasData and
 * isAddCommItems; the other hooks have defaults.
 */
public abstract class BaseSmartSettingsActivity extends BaseActivity{

	/** 智能配置总页面UI类型枚举定义 */
	public enum UIType{
		/** 用于一路智能开关和USB */
		SMART_EPLUG,
		/** 用于窗帘设备 */
		SMART_CURTAIN,
		/** 用于门磁(无线插座、门磁传感器、红外传感器) */
		SMART_MAGNETIC,
		/** 用于智能锁 */
		SMART_LOCK,
		/** 萤石灯(彩灯) */
		SMART_LEDELIGHT,		
		/** 用于情景面板 */
		SAMRT_SCENE,
		/** 用于网关 */
		SMART_GATEWAY,
		/** 用于空气 */
		SMART_AIRPLUG,
		/** 用于报警防盗 */
		SMART_SECURITY,
		/** 用于萤石射频灯泡 */
		SMART_RFLIGHT,
		/** 最大类型 **/
		SMART_MAX
	}

	/** 用于显示设置项的ListView */
	private ListView mLvSettings = null;
	/** 用于显示设置项信息的adapter */
	private SmartSettingAdapter mAdapter = null;
	/** 当前设备的句柄 */
	protected int mHandle = 0; 
	/** 当前设备的sn */
	protected long mSn = 0; 
	/** 当前页面的类型 */
	private UIType mUiType = null;
	/** intent附带的信息 */
	protected Bundle mBundle = null;
	/** 是否是wifi设备的父设备  */
	private boolean mIsWifiDev = true;
	/** WiFi设备信息 */
	protected DevInfo devInfo = null;
	/** 子设备信息 */
	protected Slave slaveInfo = null;
	//表头部分
	private TextView mTxtTips=null;
	/**页面整体布局对象*/
	private LinearLayout mLlContent=null;
	/** 设置项列表数据源 */
	private List<SmartSettingsItem> mDataSouce = null;
	/** 是否有新固件版本 */
	private boolean mHasNewVersion = false;
	/** 设备升级进度条百分比[0 - 100] */
	private int mUpdateProgress = 100;
	/** 当前Activity实例 */
	protected BaseSmartSettingsActivity mActivity = null;
	/** 命令重发Handler */
	protected CommCmdHandler cmdHandler = new CommCmdHandler() {
		
		@Override
		public void doRefresh() {
			// Each refresh clears and rebuilds the whole row list rather than updating single
			// rows.
			refreshUI();
		}
		
		@Override
		public void doLast(int key, Object obj) {
			// doLast and doFirst differ only in the isFirst flag passed to doSendCmd, whose base
			// version just logs.
			doSendCmd(key, obj, false);
		}
		
		@Override
		public void doFirst(int key, Object obj) {
			doSendCmd(key, obj, true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before anything else, because the row listeners and the toasts use mActivity as
		// their context.
		mActivity = this;
		//没有获取到附加数据不允许进入设备设置界面
		if(getExtraData()){
			//设置基本参数
			mIsWifiDev = obtainDevFlag();
			mUiType = obtainUIType();
			setContentView(R.layout.activity_smart_settings);
			// The handler gets the device handle before initUIParams or any row can ask it to send
			// a command.
			cmdHandler.setSlaveHandle(mHandle);
			//负责初始化UI相关信息
			initUIParams();
			mDataSouce = new ArrayList<SmartSettingsItem>();
			//读取第一次的版本信息 
			if(mIsWifiDev){
				// WiFi path: mHasNewVersion is read only when the device and its upInfo both
				// exist; otherwise it stays false and the upgrade row shows the plain version.
				devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
				if(devInfo!=null){
					if(devInfo.upInfo!=null)
						mHasNewVersion = devInfo.isUpgradeRead();
				}
			}else{
				// Sub-device path: devInfo is not set here, so onStart skips its status check
				// unless a subclass fills devInfo.
				slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
			}

			//更新UI
			refreshUI();
		}else{
			// Without extras the page shows the offline toast and closes before any layout or rows
			// are built.
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		}
	}

	/**
	 * 初始化界面，要求子类实现.
	 * <p>
	 * 
	 */
	protected abstract void initUIParams();

	@Override
	protected void initSubView() {
		super.initSubView();
		mLvSettings = (ListView) subFindViewById(R.id.lv_smart_settings);
		mLlContent=(LinearLayout) subFindViewById(R.id.ll_smart_setting_content);
		//考虑页面背景色
		int resId = obtainBackgroundColorRes();
		// A subclass can return 0 from obtainBackgroundColorRes to keep the layout's own
		// background.
		if(resId != 0){
			mLlContent.setBackgroundColor(this.getResources().getColor(resId));	
		}
	}
	
	/**
	 * 提供该页面上的条目信息.
	 * <p>
	 * 
	 * @return ArrayList<SmartSettingsItem> 返回构建好的SmartSettingsItem的列表
	 */
	protected abstract ArrayList<SmartSettingsItem> onProvideItems();
	
	@Override
	protected void onStart() {
		super.onStart();
		//检查当前设备的状态
		if(devInfo != null){
			checkStatus(0,devInfo.handle,devInfo);
		}
	}

	/**
	 * 处理收到的命令，由子类自己实现使用.
	 * <p>
	 */	
	protected void doSendCmd(int key, Object obj, boolean isFirst){
		// Subclasses override this to act on the key and object queued through cmdHandler; the
		// base version only logs them.
		Log.Activity.i("send cmd, KEY:"+key+",obj:"+obj+",isFirst:"+isFirst);
	}
	
	/**
	 * 获取页面的背景色.
	 * <p>
	 * 
	 * @return int 获取背景对应的资源id
	 */
	protected int obtainBackgroundColorRes(){
		return R.color.light_grey;
	}

	/**
	 * 获取当前页面的类型，由子类提供.
	 * <p>
	 * 
	 * @return UIType 返回当前页面的所属的类型
	 */
	protected abstract UIType obtainUIType();
	
	/**
	 * 获取需要附加的数据，子类可以强制赋值，也可以适当的添加内容.
	 * <p>
	 * 
	 * @param bundle 附加的数据
	 */
	protected abstract void obtainExtrasData(Bundle bundle);

	/**
	 * 是否添加通用的条目进列表，如升级版本等.
	 * <p>
	 * 
	 * @return boolean true:表示需要,false:表示不需要
	 */
	protected abstract boolean isAddCommItems();
	
	/**
	 * 是否是WiFi设备
	 * <p>
	 * @return boolean true:表示WiFi设备,false:表示子设备
	 */
	protected boolean obtainDevFlag(){
		return true;
	}
	
	/**
	 * 初始化设备信息，直接查询信息，子类可以覆盖.
	 * <p>
	 * 
	 * @return boolean true:表示获取成功,false:表示获取失败
	 */
	protected boolean initDefaultDevInfo(){
		//注意考虑获取的设备信息为空的情况
		devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
		// On failure the page shows a toast and finishes; a caller should stop when this returns
		// false. On success mSn is replaced by the device's sn.
		if(devInfo == null){
			AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
			finish();
			return false;
		}
		mSn = devInfo.sn;
		return true;
	}
	
	/**
	 * 初始化子设备信息，直接查询信息，子类可以覆盖.
	 * <p>
	 * 
	 * @return boolean true:表示获取成功,false:表示获取失败
	 */
	protected boolean initDefaultSlaveInfo(){
		this.slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
		if(slaveInfo == null){
			AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
			finish();
			return false;
		}
		// The slave's dev_info becomes devInfo, so the WiFi-side checks such as onStart's
		// checkStatus also run for a sub-device set up this way.
		devInfo = slaveInfo.dev_info;
		mSn = slaveInfo.sn;
		return true;
	}
	
	/**
	 * 提供跳转到一个页面的方法，具体实现由使用方提供. 
	 * <p>通常在obtainXXXItem中进行使用
	 * 
	 * @param cls  待跳转的class对象
	 * @param bundle  跳转携带的数据，可为null
	 */
	protected void gotoPage(Class<?> cls,Bundle bundle){
		Intent intent = new Intent(mActivity, cls);
		// "handle" is put first, so a "handle" key in the bundle passed in overrides it.
		intent.putExtra("handle", mHandle);
		if(bundle!=null)
			intent.putExtras(bundle);
		mActivity.startActivity(intent);
	}
	/**
	 * 创建重启设备的配置条目 
	 * <p>通常只在WiFi模块设备使用
	 * 
	 * @return SmartSettingsItem SmartSettingsItem条目
	 */
	protected SmartSettingsItem<String> obtainRebootItem(){
		return SmartSettingsItem.buildRightNoneItem( 
				getString(R.string.sys_dev_reroot),null,null, 
				new SmartSettingsItem.OnSelectedListener<String>() {

					@Override
					public void onSelected(View v, String obj1,String obj2) {
						//如果当前设备是离线的状态需要提示
						if(devInfo==null||!devInfo.is_online){
							AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
						}else{
							CustomSlidDialog.msgDevRebootDialog(mActivity, devInfo.handle,MyUtils.formatSnShow(devInfo.sn)).show();
						}
					}
				});
	}
	
	/**
	 * 构建定时设置实体
	 * 
	 * @param listener 定时设置监听器
	 * @return SmartSettingsItem 构建好的具有定时条目
	 */
	protected SmartSettingsItem<String> obtainTimerItem(SmartSettingsItem.OnSelectedListener<String> listener){
		return SmartSettingsItem.buildRightMoreItem(
				getString(R.string.common_timer),null,null,
				listener);
	}

	
	/**
	 * 处理获取附加数据的方法.
	 * <p>
	 * 
	 * @return boolean true:表示成功获取数据,false:表示获取数据失败
	 */
	private boolean getExtraData() {
		// Returns false only when the intent has no extras at all; missing keys still give 0 for
		// the handle and the sn.
		mBundle = getIntent().getExtras();
		if (null != mBundle) {
			mHandle = mBundle.getInt("handle");
			mSn = mBundle.getLong("sn");
			//继续执行自身以及子类需要实现的获取数据的方法
			obtainExtrasData(mBundle);
			return true;																
		}else
			return false;
	}
	
	/**
	 * 统一刷新数据UI的地方.
	 * <p>
	 * 
	 */
	private void refreshUI(){
		// Data is rebuilt before the header and adapter are updated, so the adapter never draws a
		// half-built list.
		initListData();
		initListHeaderTips();
		notifyDataChange();
		//更新
		checkStatus(0,mHandle, devInfo);
	}

	/**
	 * 初始化对应的Items列表数据源.
	 * <p>
	 * 
	 */
	private void initListData() {
		// Cleared in place, because the adapter holds this same list object; replacing the list
		// would leave the adapter showing stale rows.
		mDataSouce.clear();
		
		//0、添加自己的配置和具体逻辑条目项
		List<SmartSettingsItem> tmpSettingsItems = onProvideItems();
		// A null or empty result from the subclass is allowed and just adds no rows of its own.
		if(tmpSettingsItems != null && !tmpSettingsItems.isEmpty()){
			mDataSouce.addAll(tmpSettingsItems);
		}
		//1、通用需要的条目
		if(isAddCommItems()){
			addDeviceInfoAndUpdateItems();
		}
	}

	/**
	 * 初始化列表的表头提示.
	 * <p>
	 * 
	 */
	private void initListHeaderTips() {
		String tip = obtainListHead();
		if(TextUtils.isEmpty(tip)){
			return;
		}
		if(mTxtTips==null){
			mTxtTips=new TextView(this);
			mTxtTips.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
			// setPadding takes pixels and setTextSize(float) takes sp.
			mTxtTips.setPadding(16, 20, 0, 10);
			mTxtTips.setVisibility(View.VISIBLE);
			mTxtTips.setLineSpacing(0f, 1.5f);
			mTxtTips.setSingleLine(false);//设置多行显示
			mTxtTips.setBackgroundColor(getResources().getColor(R.color.transparent));
			mTxtTips.setText(tip);//此处为显示的内容
			mTxtTips.setTextColor(getResources().getColor(R.color.background_grayer));//设置颜色
			mTxtTips.setTextSize(12);//字体大小
		}else{
			// The existing header is removed before being added again, so repeated refreshes do
			// not stack copies of it.
			mLvSettings.removeHeaderView(mTxtTips);
		}
		mLvSettings.addHeaderView(mTxtTips);
	}
	
	/**
	 * 提供问题列表tips.
	 * <p>
	 * 
	 * @return String 对应请求的问题，为null时不显示
	 */
	protected String obtainListHead() {
		return null;
	}
	/**
	 * 创建或刷新列表的adapter.
	 * <p>
	 * 
	 */
	private void notifyDataChange(){
		// The adapter is created once over mDataSouce; later calls only notify it, because the
		// list is changed in place.
		if(mAdapter == null){
			mAdapter = new SmartSettingAdapter(this, mDataSouce);
			mLvSettings.setAdapter(mAdapter);
			mLvSettings.setSelected(true);
			mAdapter.setListView(mLvSettings);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * 创建查看设备基础信息的配置条目
	 * <p>通常在obtainXXXItem中进行使用
	 * 
	 * @return SmartSettingsItem SmartSettingsItem条目
	 */
	protected SmartSettingsItem<String> obtainDeviceInfoItem(){
		return SmartSettingsItem.buildRightMoreItem(
				getString(R.string.dev_settings_info),null,null,
				new SmartSettingsItem.OnSelectedListener<String>() {

					@Override
					public void onSelected(View v, String obj1,String obj2) {
						//判断当前设备的类型
						//子设备
						if(!mIsWifiDev){
							slaveInfo = MyUtils.getSlaveBySlaveHandle(mHandle, isPhoneUser);
							if(slaveInfo == null){
								AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
								return;
							}
							UIHelper.showSlaveInfoPage(mActivity, slaveInfo);
						}else{
							//WiFi设备
							devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
							if(devInfo == null){
								AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
								return;
							}
							UIHelper.showEPlugDevInfoPage(mActivity, devInfo);
						}
					}
				});
	}
	
	/**
	 * 构建设备升级的配置条目
	 * <p>通常在obtainXXXItem中进行使用
	 * 
	 * @return SmartSettingsItem SmartSettingsItem条目
	 */
	protected SmartSettingsItem obtainUpgradeItem(){
		// Sub-devices get no upgrade row; addDeviceInfoAndUpdateItems then marks the info row as
		// last.
		if(!mIsWifiDev){
			return null;
		}

		// With a new version the label falls back in order: new WiFi version, then new stm
		// version, then the current version. If the state info is null, the method falls through
		// to the plain version row.
		if(mHasNewVersion){
			DevStateInfo state_info = CLib.ClGetDevStateInfo(mHandle);
			if(state_info!=null){
				String wifiNew = "";
				//先检查wifi版本,再检查stm版本
                if (state_info.can_update) {
                    wifiNew = String.format(Locale.getDefault(), getString(R.string.wifi_newest_version), state_info.new_version);
                }
                if (TextUtils.isEmpty(wifiNew)) {
                    if (state_info.stm_can_update) {
                        wifiNew = String.format(Locale.getDefault(), getString(R.string.stm_newest_version), state_info.stm_newest_version);
                    }
                }
                //wifi 和stm版本都是最新
                if (TextUtils.isEmpty(wifiNew)) {
                    wifiNew = String.format(Locale.getDefault(), getString(R.string.newest_version), state_info.soft_version);
                }
				// The level row shows mUpdateProgress, and tapping it starts the download on a
				// freshly looked-up devInfo.
				return SmartSettingsItem.buildRightLevelItem(
						getString(R.string.check_update),null,wifiNew,R.drawable.level_update_settings,mUpdateProgress,
						new SmartSettingsItem.OnSelectedListener<String>() {

							@Override
							public void onSelected(View v, String value,String obj) {
								devInfo = MyUtils.getDevByHandle(mHandle, isPhoneUser);
								if(devInfo==null||devInfo.upInfo==null){
									AlertToast.showAlert(mActivity, getString(R.string.sys_dev_offline));
									return;
								}
								devInfo.upInfo.download();
							}
						});
			}			
		}
		// Plain row: it shows the slave stat softVersion, or "1.0.0" when the stat info is missing
		// or its version is empty; tapping it only says the firmware is up to date.
		SlaveStatInfo statInfo = CLib.clLookupSlaveStatInfo(mHandle); 
		String text = "1.0.0";
		if(statInfo!=null&&!TextUtils.isEmpty(statInfo.softVersion)){
			text = statInfo.softVersion;
		}
		return SmartSettingsItem.buildRightNoneItem(
				getString(R.string.check_update),null,text, 
				new SmartSettingsItem.OnSelectedListener<String>() {

					@Override
					public void onSelected(View v, String obj1,String obj2) {
						AlertToast.showAlertCenter(mActivity, getString(R.string.check_update_newest));
					}
				});
		
	}
	
	/**
	 * 通用的设备信息条目项.
	 * <p>
	 * 1、添加设备基础信息条目
	 * 2、添加设备升级条目
	 */
	private void addDeviceInfoAndUpdateItems() {
		//1、设备信息条目
		SmartSettingsItem<String> deviceInfoItem = obtainDeviceInfoItem();
		deviceInfoItem.setTitleMsg(getString(R.string.dev_settings_info), null, true, false, null);
		mDataSouce.add(deviceInfoItem);
		//2、固件升级条目
		SmartSettingsItem updateItem = obtainUpgradeItem();
		
		//两个条目都有 最后变量取决于升级条目
		if (updateItem != null) {
			// The last-item flag goes on whichever row is appended last: the upgrade row when
			// there is one, otherwise the info row.
			updateItem.setLastItem(true);
			mDataSouce.add(updateItem);
		}
		else
			deviceInfoItem.setLastItem(true);
	}
	
	protected SmartSettingsItem obtainAlarmVoice(String name, int value, int max, final View.OnClickListener listener1, final SmartSettingsItem.OnSelectedListener<Integer> listener2 ){
		// The wrapper splits one callback in two. The sentinel pair goes to the click listener,
		// while slider changes reach listener2 only when the view is a SeekBar, which
		// AlarmSlaveSmartSettingsActivity relies on when it casts the view.
		return SmartSettingsItem.buildAlarmVoiceItem(name, value, max, new SmartSettingsItem.OnSelectedListener<Integer>() {
			@Override
			public void onSelected(View v, Integer value1, Integer obj2) {
				// MIN_VALUE/MAX_VALUE组合表示点击了铃声选择
				if(value1 == Integer.MIN_VALUE && obj2 == Integer.MAX_VALUE){
					if(listener1 != null){
						listener1.onClick(v);
					}
				}else{
					if(listener2 != null && v instanceof SeekBar){
						listener2.onSelected(v, value1, obj2);
					}
				}
			}
		});
	}
	
	/**
	 * 处理界面刷新消息.
	 *
	 * @param event 刷新消息类型
	 * @param obj_handle 触发刷新的对象句柄
	 * @param err_no 错误号
	 */
	@Override
	protected void CallbackHandler(int event,int obj_handle,int err_no)
	{
		Log.Activity.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d",
				event,obj_handle,err_no));
		super.CallbackHandler(event, obj_handle, err_no);
		
		switch(event)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.UE_LOGIN_ERROR:
			{
				// For a sub-device both the slave record and the cached devInfo are checked; WiFi
				// devices check only devInfo.
				if(!mIsWifiDev){
					checkStatus(event, obj_handle, slaveInfo);
				}
				checkStatus(event,obj_handle, devInfo);
				// After the status checks the command handler is asked to refresh, which leads
				// back to refreshUI.
				cmdHandler.doCmdRefresh();
				break;
			}
			case CLib.UE_DEV_UPGRADE_PROGRESS://刷新进度条
			{
				if(devInfo!=null&&devInfo.upInfo!=null){
					mUpdateProgress = devInfo.upInfo.getProcess();
					// When err_no is at least 100 and the status is 6, the upgrade is finished. The
					// new-version flag and progress are cleared and the status is reset, so the
					// item falls back to the plain version row on the next refresh.
					if(err_no>=100&&devInfo.upInfo.getCurrentStatus()==6){
						mHasNewVersion = false;
						mUpdateProgress = 0;
						devInfo.upInfo.resetStatus();
						AlertToast.showAlertCenter(mActivity, String.format(Locale.getDefault(), getString(R.string.updated_tips), WuDev.getWuDevName(devInfo)));
					}
					// The refresh rebuilds the upgrade row so that it shows the new progress, or
					// the plain version once the finish branch has cleared mHasNewVersion.
					cmdHandler.doRefreshNow();
				}
				break;
			}
		}
	}
	

}
