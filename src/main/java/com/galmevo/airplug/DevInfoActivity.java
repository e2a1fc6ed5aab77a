/*
 * Shows the status details of one device as a scrolling list built from a SlaveStatInfo snapshot
 * fetched from CLib by device handle. onCreate reads the handle, serial, type and isAirPlug flag
 * from the intent, looks up the device, builds the views and calls initData. initData clears mData
 * and refills it through the get*Info builders in a fixed order; each builder appends row maps
 * that DevinfoAdapter renders. For isAirPlug devices a Timer posts message 0 every five seconds
 * and the main-thread handler rebuilds the list; for other devices rebuilds come from the
 * UE_INFO_MODIFY callback. Taps can expand hidden debug rows or the more-info section, or fill
 * MoreInfoData for the popup list.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

//设备信息，其中包括版本信息和产品信息。

public class DevInfoActivity extends BaseActivity
{
	/**
	 * Compared with >= in the first-row click listener, so the seventh tap unlocks the hidden
	 * rows. From the third tap on, a toast counts down the taps still needed.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;// 连续点击7次显示设备调试信息
	/**
	 * Milliseconds after the first tap before clickCounter is forced back to 0. Taps that have not
	 * reached the maximum by then must start again from one.
	 */
	private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20000;// 20秒内需要完成连续点击7次的设置，否则本次操作无效

	private ListView list_info;
	private DevInfo dev = null;
	private long slave_sn; // 设备的sn号
	/**
	 * Device type from the extras. getInterfaceInfo skips the LAN port row when this is 1, 3 or
	 * 51.
	 */
	private int slave_type;
	/**
	 * Passed to every CLib lookup and query on this screen. It stays 0 when the extras lack it.
	 */
	private int slave_handle = 0;// ， 用于记录当前是点击的智能设备的信息
	/**
	 * Only scheduled when isAirPlug is true. onDestroy cancels it and sets it to null so no
	 * further ticks run.
	 */
	private Timer timer = new Timer();
	private Handler handler;// 向Activity主UI线程发送数据的Handler，在获取数据信息后，主动跟新UI，刷新界面；
	/**
	 * Posts message 0 on the Timer's background thread. It never touches views itself, so all list
	 * work stays on the main thread.
	 */
	private TimerTask task;
	/**
	 * Each map is one list row. "title" is a section header, or empty for none; "style" is an
	 * Integer that picks the tap behaviour in addClickListener; "content_title" and "content_desp"
	 * are the label and value. Some rows add "data" (the NinterfaceInfo or LanClient behind the
	 * row) or "content_wifipwd". The list is set to null in onDestroy, so readers check for null
	 * first.
	 */
	private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();// 存放 设备信息界面列表数据 ；

	/**
	 * Rows of the popup list, each with keys "title" and "desp". addClickListener clears and
	 * refills it on every qualifying tap.
	 */
	private List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();// 存放 IP信息界面列表数据 ；

	/**
	 * Set as stat.cpu / 100.0 followed by "%"; for example, a raw value of 1234 gives "12.34%".
	 * mem_usage is built the same way from stat.mem.
	 */
	private String cpu_usage = null;
	private String mem_usage = null;
	/**
	 * Starts false, but becomes true when extras exist without the key. True means timer refresh
	 * plus the header and first-row tap handlers; false means per-row popups.
	 */
	private boolean isAirPlug = false;
	private DevinfoAdapter info_adapter;// 列表适配器
	/**
	 * Added to venv_bg in initViews and backed by MoreInfoAdapter over MoreInfoData.
	 */
	private ListView popList;

	/**
	 * Hidden at start. addClickListener makes it visible after it fills the popup rows.
	 */
	private View venv_bg;

	private int clickCounter = 0;// 记录点击次数

	/**
	 * Flipped by tapping the more-info header. When false, getMoreInfo adds only the header; when
	 * true, it adds the detail rows, and getView shows a down arrow instead of a right arrow.
	 */
	private boolean isDisplayMoreInfo = false;

	/**
	 * Set to true by the seventh tap and never cleared in this class. It gates most rows in
	 * initData and inside the builders.
	 */
	private boolean isDisplayHideInfo = false;

	/**
	 * Reused buffer. It is cleared before each ClDevFlashUpgradeQuery fills it, so blocks from an
	 * earlier rebuild are not listed twice.
	 */
	private ArrayList<FlashBlock> flashBlock = new ArrayList<FlashBlock>();

	@Override
	protected void initSubView()
	{
		// initViews dereferences both of these fields, so they must be found before it runs.
		venv_bg = findViewById(R.id.RelativeLayout_page_list);
		list_info = (ListView) findViewById(R.id.list);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_list);

		setTitleVisibility(true);
		setTitle(getString(R.string.intelcenter_title));
		// Without extras the defaults stay: handle 0, serial 0, type 0, isAirPlug false, and the
		// title from resources.
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			slave_handle = extras.getInt("slave_handle", 0);
			slave_sn = extras.getLong("slave_sn", 0);
			slave_type = extras.getInt("slave_type", 0);
			isAirPlug = extras.getBoolean("isAirPlug", true);
			// Only a provisional title; initData overwrites it with the WuDev name on every build.
			setTitle(extras.getString("slave_name"));
		}

		// Runs before the first initData so that dev is already set when getHideDebugInfo reads
		// its vendor id.
		refreshDevInfo();


		// Must precede initData: the adapter is created here, and initData only notifies the
		// adapter when it is non-null.
		initViews();
		initData();


		// A Handler built without an explicit Looper binds to the current thread's looper. Since
		// onCreate runs on the main thread, message 0 sent from the Timer thread runs initData
		// there.
		handler = new Handler(new Handler.Callback()
		{
			@Override
			public boolean handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 0:
					// mData is null after onDestroy, so a message still queued at that point does
					// nothing.
					if (mData != null)
					{
						initData();
					}
					return true;
				}
				return false;
			}
		});

		// Only isAirPlug devices poll. For the others CallbackHandler rebuilds the list on
		// UE_INFO_MODIFY.
		if (isAirPlug)
		{
			task = new TimerTask()
			{
				@Override
				public void run()
				{
					// handler is set to null in onDestroy, so a tick that races with destruction
					// sends nothing.
					if (null != handler)
					{
						handler.sendEmptyMessage(0);// 通知Handler刷新数据
					}
				}
			};
			// First run after 5000 ms, then repeated every 5000 ms until the timer is cancelled.
			timer.schedule(task, 5000, 5000);
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancelled before mData is cleared, so no new tick rebuilds from a list that is being
		// torn down.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		if (mData != null)
		{
			mData.clear();
			mData = null;
		}
		handler = null;

	}

	@Override
	public void finish()
	{
		super.finish();
	}

	private void initViews()
	{
		// Stays hidden until a row tap in addClickListener fills MoreInfoData and shows it.
		venv_bg.setVisibility(View.GONE);
		// The detail rows of a tapped row show in popList on venv_bg.
		popList = new ListView(this);
		popList.setAdapter(new MoreInfoAdapter(this));
		((ViewGroup) venv_bg).addView(popList);
		list_info.setBackgroundResource(R.drawable.com_bank_bg);
		// A null divider draws the rows without separator lines.
		list_info.setDivider(null);
		info_adapter = new DevinfoAdapter(this);
		list_info.setAdapter(info_adapter);
	}

	/**
	 * For a phone user the handle names a device and is resolved with DevLookup. Otherwise it
	 * names a user, and that user's master device is taken. If no user is found, dev stays null
	 * and the vendor-id row shows "null".
	 */
	private void refreshDevInfo()
	{
		if (isPhoneUser)
		{
			dev = CLib.DevLookup(slave_handle);
		}
		else
		{
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(slave_handle);
			if (user != null)
			{
				dev = user.getMasterDeviceInfo();
			}
		}
	}

	private void initData()
	{
		// Recomputed on every rebuild, which replaces the slave_name title from the extras.
		setTitle(WuDev.getWuDevName(slave_handle, isPhoneUser));
		SlaveStatInfo stat = CLib.clLookupSlaveStatInfo(slave_handle);
		// On failure it returns before clearing mData, so the previous rows stay on screen. With
		// the timer running, the toast can repeat every five seconds.
		if (stat == null)
		{
			AlertToast.showAlert(DevInfoActivity.this, getString(R.string.common_err_getdata));
			return;
		}
		CLib.ClGetDevStateInfo(slave_handle);
		// Every rebuild starts empty. getVersionInfo relies on this: it adds the serial-number row
		// only when mData is empty. When hidden info is on, getCPUMEMInfo runs first and adds its
		// own serial row, so exactly one appears either way.
		if (mData != null)
		{
			mData.clear();
		}


		if(isDisplayHideInfo)
		{
			getCPUMEMInfo(stat);
		}
			


		// Call order fixes row order. With hidden info off on an AirPlug device, the list is the
		// serial, versions, the Wi-Fi SSID and then the phone-count row. Turning hidden info on
		// inserts times, Wi-Fi details, clients, IP, current/voltage, more-info and debug rows
		// between them.
		getVersionInfo(stat);
		if (isDisplayHideInfo)
		{
			getTimeInfo(stat);
		}

		getWirelessList(stat); // 无线网络信息

		if (isDisplayHideInfo)
		{
			getClientsInfo(stat); // 用户信息
		}

		if (isAirPlug)
		{
			if (isDisplayHideInfo)
			{
				getIPInfo(stat);
			}
			getAdvancedInfo(stat);
			if(isDisplayHideInfo)
			{
				getMoreInfo(stat);
				getHideDebugInfo(stat);
			}

		}
		else
		{
			if(isDisplayHideInfo)
			{
				getInterfaceInfo(stat); // 接口信息
			}
		}

		// info_adapter is null only if initViews has not run yet.
		if (info_adapter != null)
		{
			info_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Adds one style-3 row per LAN client, with the section title only on the first. Each row
	 * keeps the LanClient under "data" so a tap can show its IP, MAC and access way. If clients is
	 * null, no rows are added.
	 */
	private void getClientsInfo(SlaveStatInfo stat)
	{
		if (stat.clients != null)
		{
			LanClient[] clients = stat.clients;
			boolean isFirst = true;

			for (int i = 0; i < clients.length; i++)
			{
				LanClient info = clients[i];
				Map<String, Object> mItem = new HashMap<String, Object>();
				if (isFirst == true)
				{
					mItem.put("title", getString(R.string.intelcenter_user_info));
					isFirst = false;
				}
				else
				{
					mItem.put("title", "");
				}
				mItem.put("style", 3);
				mItem.put("content_title", getString(R.string.intelcenter_computer_name));
				if (info.cliName.length() > 0)
				{
					mItem.put("content_desp", info.cliName);
				}
				else
				{
					// An empty client name is shown as the "no name" resource string instead of a
					// blank value.
					mItem.put("content_desp", getString(R.string.intelcenter_computer_noname));
				}

				mItem.put("data", clients[i]);
				mData.add(mItem);
			}
		}
	}

	/**
	 * Adds style-2 rows for the WAN and LAN interfaces, each carrying its NinterfaceInfo so the
	 * popup can show address, state, MTU and traffic. Only the WAN row carries the section header.
	 */
	private void getInterfaceInfo(SlaveStatInfo stat)
	{
		NinterfaceInfo wanInfo = stat.wanInfo;
		NinterfaceInfo lanInfo = stat.lanInfo;

		if (wanInfo != null && !wanInfo.equals(""))
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("title", getString(R.string.intelcenter_net_interface_info));
			mItem.put("style", 2);
			mItem.put("content_title", getString(R.string.intelcenter_interface_name));
			mItem.put("content_desp", getString(R.string.intelcenter_outside_port));
			mItem.put("data", wanInfo);
			mData.add(mItem);
		}

		// 这几种设备类型不显示内网口信息
		if (slave_type != 1
				&& slave_type != 3
				&& slave_type != 51 && lanInfo != null
				&& !lanInfo.equals(""))
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("title", "");
			mItem.put("style", 2);
			mItem.put("content_title", getString(R.string.intelcenter_interface_name));
			mItem.put("content_desp", getString(R.string.intelcenter_inside_port));
			mItem.put("data", lanInfo);
			mData.add(mItem);
		}

	}

	/**
	 * The SSID row needs a non-empty SSID and a non-null password. It is style 1 and stores the
	 * password under "content_wifipwd" for the popup. With hidden info on, it is followed by
	 * password, connect time, RSSI, mode, module version and MAC rows.
	 */
	private void getWirelessList(SlaveStatInfo stat)
	{
		String ssid = stat.ssidString;
		String wifipwd = stat.wifiPasswdString;
		if (ssid != null && !ssid.equals("") && wifipwd != null)
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("title", getString(R.string.intelcenter_wireless_net));
			mItem.put("style", 1);
			mItem.put("content_title", getString(R.string.intelcenter_ssid));
			mItem.put("content_desp", ssid);
			mItem.put("content_wifipwd", wifipwd);
			mData.add(mItem);

			if (isDisplayHideInfo)
			{
				mItem = new HashMap<String, Object>();
				mItem.put("title", "");
				mItem.put("style", 0);
				mItem.put("content_title", getString(R.string.intelcenter_wifi_pwd));
				mItem.put("content_desp", wifipwd);
				mData.add(mItem);

				// WIFI已连接时间
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_connect_time), TimeUtils.durationFormatSecond(getBaseContext(), stat.wifi_conn_time));
				// WIFI信号强度
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_signal_intensity), String.valueOf(stat.wifi_rssi));
				// 无线模式
				String[] wifi_mode_arr = getResources().getStringArray(R.array.intelcenter_wifi_mode_arr);
				String wifiModel = "";
				// A wifi_phy_mode outside the array's index range leaves the mode value blank
				// instead of throwing.
				if (stat.wifi_phy_mode < wifi_mode_arr.length && stat.wifi_phy_mode >= 0)
				{
					wifiModel = wifi_mode_arr[stat.wifi_phy_mode];
				}

				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_mode), wifiModel);
				// WIFI模块版本
				buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_version), stat.wifi_version);
				// WIFI模块MAC
				StringBuffer strb = new StringBuffer();
				if (stat.wifi_mac != null)
				{
					for (int i = 0; i < stat.wifi_mac.length; i++)
					{
						if (i != 0)
						{
							strb.append(":");
						}
						String half = Integer.toHexString(0xff & stat.wifi_mac[i]);
						if (1 == half.length())
						{
							half = "0" + half;
						}
						strb.append(half);
					}
					// An all-zero address gets no row.
					if (!strb.toString().equals("00:00:00:00:00:00"))
					{
						buildAndAddItemToList(0, "", "MAC", strb.toString());
					}
				}
			}
		}
	}

	/**
	 * Uptime, online time and internet-connection time are seconds formatted by TimeUtils. A value
	 * of 0 skips its row.
	 */
	private void getTimeInfo(SlaveStatInfo stat)
	{
		int uptime = stat.uptime;
		int onlinetime = stat.onlinetime;
		int connInterntTime = stat.connInterntTime;

		if (uptime != 0)
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("style", 0);
			mItem.put("title", "");
			mItem.put("content_title", getString(R.string.intelcenter_online_time));
			mItem.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), uptime));
			mData.add(mItem);
		}
		if (onlinetime != 0)
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("style", 0);
			mItem.put("title", "");
			mItem.put("content_title", getString(R.string.intelcenter_connect_time));
			mItem.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), onlinetime));
			mData.add(mItem);
		}
		if (connInterntTime != 0)
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("style", 0);
			mItem.put("title", "");
			mItem.put("content_title", getString(R.string.intelcenter_wan_time));
			mItem.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), connInterntTime));
			mData.add(mItem);
		}
	}

	/**
	 * Adds the serial row only when the list is still empty. The version rows need both the soft
	 * and upgrade versions to be non-null; the hardware row is optional.
	 */
	private void getVersionInfo(SlaveStatInfo stat)
	{
		if (mData.size() == 0)
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("style", 0);
			mItem.put("title", getString(R.string.intelcenter_sys_info));
			mItem.put("content_title", getString(R.string.intelcenter_sys_sn));
			mItem.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(mItem);
		}
		String soft_version = stat.softVersion;
		String hard_version = stat.hardVersion;
		String upgrade_verion = stat.upgradeVersion;
		if (stat.is_stat_valid&&soft_version!=null)
		{
			// With a valid stat, the repository revision is appended; for example, "1.2.3" with
			// devSvnVersion 456 becomes "1.2.3(svn:456)".
			soft_version += "(svn:" + stat.devSvnVersion + ")";
		}


		if (soft_version != null && upgrade_verion != null)
		{
			Map<String, Object> mItem = new HashMap<String, Object>();
			mItem.put("style", 0);
			mItem.put("title", "");
			mItem.put("content_title", getString(R.string.intelcenter_sofe_version));
			mItem.put("content_desp", soft_version);
			mData.add(mItem);

			if (hard_version != null)
			{
				mItem = new HashMap<String, Object>();
				mItem.put("style", 0);
				mItem.put("title", "");
				mItem.put("content_title", getString(R.string.intelcenter_hard_version));
				mItem.put("content_desp", hard_version);
				mData.add(mItem);
			}

			mItem = new HashMap<String, Object>();
			mItem.put("style", 0);
			mItem.put("title", "");
			mItem.put("content_title", getString(R.string.intelcenter_upgrade_version));
			mItem.put("content_desp", upgrade_verion);
			mData.add(mItem);

		}
	}

	/**
	 * An invalid stat logs and adds nothing. The phone-count row, which has the section header,
	 * appears only when the count is above zero. Otherwise the hidden current and voltage rows
	 * have no header.
	 */
	private void getAdvancedInfo(SlaveStatInfo stat)
	{
		if(stat == null)
		{
			return;
		}

		if (!stat.is_stat_valid)
		{
			Log.e("SlaveStatInfo", "is_stat_valid=" + stat.is_stat_valid);
			return;
		}

		if (stat.dev_cur_phone_num > 0)
		{
			Map<String, Object> mItem1 = new HashMap<String, Object>();
			mItem1.put("title", getString(R.string.v3_dev_advanced_info));
			mItem1.put("style", 3);
			mItem1.put("content_title", getString(R.string.v3_dev_advanced_info_phone_num));
			mItem1.put("content_desp", "" + stat.dev_cur_phone_num);
			mData.add(mItem1);
		}

		if (isDisplayHideInfo)
		{
			Map<String, Object> mItem2 = new HashMap<String, Object>();
			mItem2.put("title", "");
			mItem2.put("style", 0);
			mItem2.put("content_title", getString(R.string.v3_dev_advanced_info_cur));
			// Raw values are divided by 1000 as a float before the unit string is added; for
			// example, 1500 shows as "1.5" followed by the unit.
			mItem2.put("content_desp", stat.dev_cur / 1000f + getString(R.string.v3_dev_advanced_info_units_cur));
			mData.add(mItem2);

			Map<String, Object> mItem3 = new HashMap<String, Object>();
			mItem3.put("title", "");
			mItem3.put("style", 0);
			mItem3.put("content_title", getString(R.string.v3_dev_advanced_info_vol));
			mItem3.put("content_desp", stat.dev_vol / 1000f + getString(R.string.v3_dev_advanced_info_units_vol));
			mData.add(mItem3);
		}
	}

	/**
	 * Always adds the more-info header when the stat is valid. Collapsed, the header map is the
	 * only row; it has no content_title, so getView hides its content bar. Expanded, that same map
	 * also carries the first detail value, followed by the raw sensor, calibration, version,
	 * delay-time and optional STM rows.
	 */
	private void getMoreInfo(SlaveStatInfo stat)
	{
		if (stat == null)
		{
			return;
		}

		if (!stat.is_stat_valid)
		{
			Log.e("SlaveStatInfo", " is_stat_valid=" + stat.is_stat_valid);
			return;
		}
		Map<String, Object> mItem = new HashMap<String, Object>();
		mItem.put("title", getString(R.string.v3_dev_advanced_more_info));
		mItem.put("style", 0);
		if (isDisplayMoreInfo)
		{
			mItem.put("content_title", getString(R.string.v3_dev_advanced_info_light_ad));
			mItem.put("content_desp", "" + stat.dev_light_ad);
			mData.add(mItem);

			Map<String, Object> mItem1 = new HashMap<String, Object>();
			mItem1.put("title", "");
			mItem1.put("style", 0);
			mItem1.put("content_title", getString(R.string.v3_dev_advanced_info_cur_ad));
			mItem1.put("content_desp", "" + stat.dev_cur_ad);
			mData.add(mItem1);

			Map<String, Object> mItem2 = new HashMap<String, Object>();
			mItem2.put("title", "");
			mItem2.put("style", 0);
			mItem2.put("content_title", getString(R.string.v3_dev_advanced_info_cur_b));
			mItem2.put("content_desp", "" + stat.dev_cur_b);
			mData.add(mItem2);

			Map<String, Object> mItem3 = new HashMap<String, Object>();
			mItem3.put("title", "");
			mItem3.put("style", 0);
			mItem3.put("content_title", getString(R.string.v3_dev_advanced_info_cur_k));
			mItem3.put("content_desp", "" + stat.dev_cur_k);
			mData.add(mItem3);

			Map<String, Object> mItem4 = new HashMap<String, Object>();
			mItem4.put("title", "");
			mItem4.put("style", 0);
			mItem4.put("content_title", getString(R.string.v3_dev_advanced_info_vol_ad));
			mItem4.put("content_desp", "" + stat.dev_vol_ad);
			mData.add(mItem4);

			Map<String, Object> mItem5 = new HashMap<String, Object>();
			mItem5.put("title", "");
			mItem5.put("style", 0);
			mItem5.put("content_title", getString(R.string.v3_dev_advanced_info_vol_b));
			mItem5.put("content_desp", "" + stat.dev_vol_b);
			mData.add(mItem5);

			Map<String, Object> mItem6 = new HashMap<String, Object>();
			mItem6.put("title", "");
			mItem6.put("style", 0);
			mItem6.put("content_title", getString(R.string.v3_dev_advanced_info_vol_k));
			mItem6.put("content_desp", "" + stat.dev_vol_k);
			mData.add(mItem6);

			Map<String, Object> mItem7 = new HashMap<String, Object>();
			mItem7.put("title", "");
			mItem7.put("style", 0);
			mItem7.put("content_title", getString(R.string.v3_dev_advanced_info_avg_ad));
			mItem7.put("content_desp", "" + stat.avg_ad);
			mData.add(mItem7);

			Map<String, Object> mItem8 = new HashMap<String, Object>();
			mItem8.put("title", "");
			mItem8.put("style", 0);
			mItem8.put("content_title", getString(R.string.v3_dev_advanced_info_max_ad));
			mItem8.put("content_desp", "" + stat.max_ad);
			mData.add(mItem8);

			Map<String, Object> mItem9 = new HashMap<String, Object>();
			mItem9.put("title", "");
			mItem9.put("style", 0);
			mItem9.put("content_title", getString(R.string.v3_dev_advanced_info_no_load_ad));
			mItem9.put("content_desp", "" + stat.no_load_ad);
			mData.add(mItem9);



			Map<String, Object> mItem10 = new HashMap<String, Object>();
			mItem10.put("title", "");
			mItem10.put("style", 0);
			mItem10.put("content_title", getString(R.string.v3_dev_advanced_info_smt_soft_ver));
			// Packed versions are shown as three dotted bytes by getVersionString.
			mItem10.put("content_desp", getVersionString(stat.smt_soft_ver));
			mData.add(mItem10);

			Map<String, Object> mItem11 = new HashMap<String, Object>();
			mItem11.put("title", "");
			mItem11.put("style", 0);
			mItem11.put("content_title", getString(R.string.v3_dev_advanced_info_smt_hard_ver));
			mItem11.put("content_desp", getVersionString(stat.smt_hard_ver));
			mData.add(mItem11);

			Map<String, Object> mItem12 = new HashMap<String, Object>();
			mItem12.put("title", "");
			mItem12.put("style", 0);
			mItem12.put("content_title", getString(R.string.v3_dev_advanced_info_ir_lib_id));
			mItem12.put("content_desp", "" + stat.ir_lib_id);
			mData.add(mItem12);

			Map<String, Object> mItem13 = new HashMap<String, Object>();
			mItem13.put("title", "");
			mItem13.put("style", 0);
			mItem13.put("content_title", getString(R.string.v3_dev_advanced_today));
			mItem13.put("content_desp", "" + stat.today);
			mData.add(mItem13);

			Map<String, Object> mItem14 = new HashMap<String, Object>();
			mItem14.put("title", "");
			mItem14.put("style", 0);
			mItem14.put("content_title", getString(R.string.v3_dev_advanced_yesterday));
			mItem14.put("content_desp", "" + stat.yesterday);
			mData.add(mItem14);

			Map<String, Object> mItem15 = new HashMap<String, Object>();
			mItem15.put("title", "");
			mItem15.put("style", 0);
			mItem15.put("content_title", getString(R.string.v3_dev_advanced_info_cdpnt));
			mItem15.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), stat.cold_delay_pn_time));
			mData.add(mItem15);

			Map<String, Object> mItem16 = new HashMap<String, Object>();
			mItem16.put("title", "");
			mItem16.put("style", 0);
			mItem16.put("content_title", getString(R.string.v3_dev_advanced_info_cdpft));
			mItem16.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), stat.cold_delay_pf_time));
			mData.add(mItem16);

			Map<String, Object> mItem17 = new HashMap<String, Object>();
			mItem17.put("title", "");
			mItem17.put("style", 0);
			mItem17.put("content_title", getString(R.string.v3_dev_advanced_info_hdpnt));
			mItem17.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), stat.hot_delay_pn_time));
			mData.add(mItem17);

			Map<String, Object> mItem18 = new HashMap<String, Object>();
			mItem18.put("title", "");
			mItem18.put("style", 0);
			mItem18.put("content_title", getString(R.string.v3_dev_advanced_info_hdpft));
			mItem18.put("content_desp", "" + TimeUtils.durationFormatSecond(getBaseContext(), stat.hot_delay_pf_time));
			mData.add(mItem18);

			// The STM debug text gets a row only when it is non-empty.
			if (stat.stm_32_dbg_info != null && stat.stm_32_dbg_info.length() > 0)
			{
				Map<String, Object> mItem19 = new HashMap<String, Object>();
				mItem19.put("title", "");
				mItem19.put("style", 0);
				mItem19.put("content_title", getString(R.string.v3_dev_advanced_info_stm));
				mItem19.put("content_desp", stat.stm_32_dbg_info);
				mData.add(mItem19);
			}
		}
		else
		{
			mData.add(mItem);
		}
	}

	/**
	 * Builds the debug section headed by the vendor-id row: CPU, memory, server state and
	 * addresses, device time, image build date and time, and domain. It then queries the flash
	 * blocks; each block gets a header numbered from 1, with its address in hex (65536 shows as
	 * "10000") followed by its field rows.
	 */
	private void getHideDebugInfo(SlaveStatInfo stat)
	{

		if (stat == null)
		{
			return;
		}

		if (!stat.is_stat_valid)
		{
			Log.e("SlaveStatInfo", " is_stat_valid=" + stat.is_stat_valid);
			return;
		}
		cpu_usage = stat.cpu / 100.0 + "%";
		mem_usage = stat.mem / 100.0 + "%";

		buildAndAddItemToList(0, getString(R.string.intelcenter_device_debug_info), getString(R.string.intelcenter_device_vendorid), dev == null ? "null" : dev.vendor_id);
		// CPU info
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_cpu_info), cpu_usage);
		// RAM info
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_ram_info), mem_usage);
		// 连接服务器状态
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_connect_server_stat), String.valueOf(stat.dev_to_server_stat));
		// 分配ip地址信息
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_distribution_server_ip), getIPString(stat.dispatch_ip));
		// 设备连接服务器IP
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_server_ip), getIPString(stat.dev_server_ip));
		// CURRENT TIME
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_current_time), getDateString(stat.dev_cur_time));
		// IMAGE DATE
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_date), stat.dev_img_compile_data);
		// IMAGE TIME
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_time), stat.dev_img_compile_time);
		// 设备连接域名
		buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_conect_domain_name), stat.dev_domain);
		flashBlock.clear();
		CLib.ClDevFlashUpgradeQuery(slave_handle, flashBlock);
		if (flashBlock != null)
		{
			for (int i = 0; i < flashBlock.size(); i++)
			{
				// FLASH分块信息
				buildAndAddItemToList(0, getString(R.string.intelcenter_partition_info) + (i + 1), getString(R.string.intelcenter_flash_address), Integer.toHexString(flashBlock.get(i).flash_addr));
				buildAndAddItemToList(0, "", "valid", String.valueOf(flashBlock.get(i).valid));
				buildAndAddItemToList(0, "", "soft_ver", String.valueOf(getVersionString(flashBlock.get(i).soft_ver)));
				buildAndAddItemToList(0, "", "svn", String.valueOf(flashBlock.get(i).svn));
				buildAndAddItemToList(0, "", "len", String.valueOf(flashBlock.get(i).len));
				buildAndAddItemToList(0, "", "crc", String.valueOf(flashBlock.get(i).crc));
				buildAndAddItemToList(0, "", "run", String.valueOf(flashBlock.get(i).run));
			}
		}

	}

	/**
	 * A time of 0 or less gives an empty string; other values are formatted by the clib Timer with
	 * the given pattern.
	 */
	public String getDateString(int ret_time)
	{
		String ret = "";

		if (ret_time > 0)
			ret = com.ixnezo.clib.Timer.getTime(ret_time, "yyyy-MM-dd HH:mm");
		return ret;
	}

	/**
	 * Adds one style-3 header row with the WAN IP. A zero address shows as an empty value through
	 * getIPString.
	 */
	private void getIPInfo(SlaveStatInfo stat)
	{
		if (stat.wanInfo == null)
		{
			return;
		}
		String ipaddr = getIPString(stat.wanInfo.ipaddr);
		Map<String, Object> mItem1 = new HashMap<String, Object>();
		mItem1.put("title", getString(R.string.intelcenter_net_interface_info));
		mItem1.put("style", 3);
		mItem1.put("content_title", getString(R.string.intelcenter_ip_addr));
		mItem1.put("content_desp", ipaddr);
		mData.add(mItem1);
	}

	/**
	 * Adds the serial header row. CPU and memory rows follow only for devices other than AirPlug;
	 * AirPlug devices show those values in getHideDebugInfo instead.
	 */
	private void getCPUMEMInfo(SlaveStatInfo stat)
	{

		cpu_usage = stat.cpu / 100.0 + "%";
		mem_usage = stat.mem / 100.0 + "%";

		if (cpu_usage != null && mem_usage != null)
		{
			Map<String, Object> mItem1 = new HashMap<String, Object>();
			mItem1.put("style", 0);
			mItem1.put("title", getString(R.string.intelcenter_sys_info));
			mItem1.put("content_title", getString(R.string.intelcenter_sys_sn));
			mItem1.put("content_desp", MyUtils.formatSnShow(slave_sn));
			mData.add(mItem1);
			if (!isAirPlug)
			{
				Map<String, Object> mItem2 = new HashMap<String, Object>();
				mItem2.put("style", 0);
				mItem2.put("title", "");
				mItem2.put("content_title", getString(R.string.intelcenter_cpu_info));
				mItem2.put("content_desp", cpu_usage);
				mData.add(mItem2);
				Map<String, Object> mItem3 = new HashMap<String, Object>();
				mItem3.put("style", 0);
				mItem3.put("title", "");
				mItem3.put("content_title", getString(R.string.intelcenter_ram_info));
				mItem3.put("content_desp", mem_usage);
				mData.add(mItem3);
			}
		}

	}

	/**
	 * Appends one row without "data". Callers in this class pass style 0, so the row ignores taps
	 * in addClickListener.
	 */
	public void buildAndAddItemToList(int style, String title, String content_title, String content_desp)
	{
		Map<String, Object> mItem = new HashMap<String, Object>();
		mItem.put("style", style);
		mItem.put("title", title);
		mItem.put("content_title", content_title);
		mItem.put("content_desp", content_desp);
		mData.add(mItem);
	}

	/**
	 * Caches the two TextViews of a popup row in the view's tag so that recycled views skip
	 * findViewById.
	 */
	public final class MoreInfoViewHolder
	{
		TextView title;
		TextView desp;
	}

	/**
	 * Renders MoreInfoData for popList. Each row casts its "title" and "desp" values to String, so
	 * every value put into those maps must be a String or null.
	 */
	public class MoreInfoAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public MoreInfoAdapter(Context context)
		{
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			if (MoreInfoData != null)
				return MoreInfoData.size();
			else
				return 0;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			MoreInfoViewHolder holder = null;
			if (convertView == null)
			{
				holder = new MoreInfoViewHolder();

				// Inflated only when the list offers no recycled view; the holder is then stored
				// in the view's tag for later reuse.
				convertView = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);
				holder.title = (TextView) convertView.findViewById(R.id.slaveinfo_detail_title);
				holder.desp = (TextView) convertView.findViewById(R.id.slaveinfo_detail_desp);
				convertView.setTag(holder);
			}
			else
			{

				holder = (MoreInfoViewHolder) convertView.getTag();
			}
			holder.title.setText((String) MoreInfoData.get(position).get("title"));
			holder.desp.setText((String) MoreInfoData.get(position).get("desp"));
			return convertView;
		}

	}

	/**
	 * Renders mData rows. It holds the application context, and applies the style colour read once
	 * at construction to every value text.
	 */
	private class DevinfoAdapter extends BaseAdapter
	{

		private final Context mContext;
		private final LayoutInflater mInflater;
		private int txtColor;

		@Override
		public int getCount()
		{
			if (mData == null)
			{
				return 0;
			}
			else
			{
				return mData.size();
			}
		}

		@Override
		public Object getItem(int position)
		{
			return mData.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private DevinfoAdapter(Context context)
		{
			mContext = context.getApplicationContext();
			mInflater = LayoutInflater.from(mContext);
			txtColor = AppStyleManager.getStyleRGBColor(mContext);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			// Views are recycled, so each visibility and listener is set on every bind instead of
			// only on first inflation.
			View view = convertView;
			ViewHolder holder = null;

			if (view == null)
			{
				view = mInflater.inflate(R.layout.liststyle_devinfo, null);
				holder = new ViewHolder();
				holder.initSubViews(view);
				view.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) view.getTag();
			}

			final Map<String, Object> itemm_info = mData.get(position);


			// A header strip shows only for a non-empty title. Only the more-info header, matched
			// by its localized string, shows the expand arrow.
			if (itemm_info.get("title") != null
					&& !((String) itemm_info.get("title")).isEmpty())
			{
				final String titleStr = (String)itemm_info.get("title");
				holder.txt_type_title.setText(titleStr);
				holder.view_type_title.setVisibility(View.VISIBLE);
				if(titleStr.equals(getString(R.string.v3_dev_advanced_more_info)))
				{
					holder.iv_expand.setVisibility(View.VISIBLE);
					if(isDisplayMoreInfo)
					{
						// A down arrow marks the expanded state; a right arrow marks the collapsed
						// state.
						bitmapUtils.display(holder.iv_expand, R.drawable.com_down_arrow);

					}
					else
					{
						bitmapUtils.display(holder.iv_expand, R.drawable.com_right_arrow);
					}
				}
				else
				{
					holder.iv_expand.setVisibility(View.GONE);
				}
			}
			else
			{
				holder.view_type_title.setVisibility(View.GONE);
			}

			// Rows without content_title, such as the collapsed more-info header, hide the whole
			// content bar.
			if (itemm_info.get("content_title") != null)
			{
				holder.bar.setVisibility(View.VISIBLE);
				holder.txt_content_title.setText((String) itemm_info.get("content_title"));
			}
			else
			{
				holder.bar.setVisibility(View.GONE);
			}

			if (itemm_info.get("content_desp") != null)
			{
				holder.txt_content_desp.setTextColor(txtColor);
				holder.txt_content_desp.setText((String) itemm_info.get("content_desp"));
			}

			// AirPlug rows react to the more-info header and to repeated taps on the first row;
			// rows for other devices open the detail popup.
			if (isAirPlug)
			{
				addTitleClickListener(holder, itemm_info);
				addFirstItemClickListener(holder, position);
			}
			else
			{
				addClickListener(holder, itemm_info);
			}
			return view;
		}

		/**
		 * Attaches a listener only to non-empty headers. Only a header equal to the more-info
		 * string toggles the flag, and a full rebuild then adds or removes the detail rows.
		 */
		private void addTitleClickListener(ViewHolder holder, Map<String, Object> itemm_info)
		{
			if (itemm_info.get("title") == null)
			{
				return;
			}
			if (itemm_info.get("title") instanceof String)
			{
				final String titleStr = (String) itemm_info.get("title");
				if(!titleStr.isEmpty())
				{
					holder.view_type_title.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							if (titleStr.equals(getString(R.string.v3_dev_advanced_more_info)))
							{
								isDisplayMoreInfo = !isDisplayMoreInfo;	
								initData();
							}
						}
					});
				}
			}
		}

		/**
		 * Tap trace: the first tap schedules the 20 s reset; taps 3 to 6 toast the remaining count
		 * (tap 3 shows 4); tap 7 turns on hidden info and rebuilds. After that, further taps
		 * change nothing visible because the flag is already set.
		 */
		private void addFirstItemClickListener(ViewHolder holder, final int position)
		{
			if (position == 0)
			{
				holder.bar.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						if (clickCounter == 0)
						{
							clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
						}
						clickCounter++;
						if (clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER)
						{
							if(isDisplayHideInfo==false)
							{
								isDisplayHideInfo = true;
								initData();
								
							}	
						}

						if(!isDisplayHideInfo&&(clickCounter >= 3) && (clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER))
						{
							String alertStr = getString(R.string.intelcenter_click_prompt);
							int num = DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - clickCounter;
							// The resource text holds the placeholder "XX", which is replaced by
							// the remaining tap count.
							alertStr = alertStr.replace("XX", String.valueOf(num));
							AlertToast.showShortAlert(getApplicationContext(), alertStr);	
						}

					}
				});
			}
			else
			{
				// A recycled view may have been position 0 before, so its listener is removed
				// here.
				holder.bar.setOnClickListener(null);
			}
		}

		/**
		 * Captures the row map. Style 0 ignores the tap. Style 2 lists interface details, style 3
		 * lists client details, and style 1 lists the SSID and password. The popup adapter is then
		 * notified and the popup is shown.
		 */
		private void addClickListener(ViewHolder holder, final Map<String, Object> itemm_info)
		{
			holder.bar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if ((Integer) itemm_info.get("style") == 0)
						return;
					if ((Integer) itemm_info.get("style") == 2)
					{
						MoreInfoData.clear();
						NinterfaceInfo netWorkInfo = (NinterfaceInfo) itemm_info.get("data");
						// The pattern "#.00" keeps two decimals; for example, 1536 bytes becomes
						// 1.5 and prints as "1.50 KB".
						DecimalFormat df = new DecimalFormat("#.00");
						Map<String, Object> mItem1 = new HashMap<String, Object>();
						mItem1.put("title", itemm_info.get("content_title"));
						mItem1.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(mItem1);
						Map<String, Object> mItem2 = new HashMap<String, Object>();
						mItem2.put("title", getString(R.string.intelcenter_ip_addr));
						mItem2.put("desp", getIPString(netWorkInfo.ipaddr));
						MoreInfoData.add(mItem2);
						Map<String, Object> mItem3 = new HashMap<String, Object>();
						mItem3.put("title", getString(R.string.intelcenter_connect_stat));
						if (netWorkInfo.isIpValid)
						{
							mItem3.put("desp", getString(R.string.intelcenter_connect_stat_on));
						}
						else
						{
							mItem3.put("desp", getString(R.string.intelcenter_connect_stat_off));
						}

						MoreInfoData.add(mItem3);
						Map<String, Object> mItem4 = new HashMap<String, Object>();
						mItem4.put("title", "MTU:");
						mItem4.put("desp", netWorkInfo.mtu + "");
						MoreInfoData.add(mItem4);
						Map<String, Object> mItem5 = new HashMap<String, Object>();
						mItem5.put("title", getString(R.string.intelcenter_bytes_packetrecept));
						// Under 1024 bytes shows raw bytes, under 1024*1024 shows KB, and anything
						// larger shows M; for example, 3145728 bytes gives "3.00 M". The second
						// test is a separate if, but the ranges do not overlap.
						if (netWorkInfo.rxBytes < 1024)
						{
							mItem5.put("desp", netWorkInfo.rxBytes + " Bytes");
						}
						if (netWorkInfo.rxBytes >= 1024 && netWorkInfo.rxBytes < 1024 * 1024)
						{
							mItem5.put("desp", df.format(netWorkInfo.rxBytes / 1024f) + " KB");
						}
						else if (netWorkInfo.rxBytes >= 1024 * 1024)
						{
							mItem5.put("desp", df.format(netWorkInfo.rxBytes / (1024 * 1024f)) + " M");
						}
						MoreInfoData.add(mItem5);
						Map<String, Object> mItem6 = new HashMap<String, Object>();
						mItem6.put("title", getString(R.string.intelcenter_bytes_packetsend));
						if (netWorkInfo.txBytes < 1024)
						{
							mItem6.put("desp", netWorkInfo.txBytes + " Bytes");
						}
						if (netWorkInfo.txBytes >= 1024 && netWorkInfo.txBytes < 1024 * 1024)
						{
							mItem6.put("desp", df.format(netWorkInfo.txBytes / 1024f) + " KB");
						}
						else if (netWorkInfo.txBytes >= 1024 * 1024)
						{
							mItem6.put("desp", df.format(netWorkInfo.txBytes / (1024 * 1024f)) + " M");
						}
						MoreInfoData.add(mItem6);
					}
					else if ((Integer) itemm_info.get("style") == 3)
					{
						MoreInfoData.clear();
						LanClient clientInfo = (LanClient) itemm_info.get("data");
						Map<String, Object> mItem1 = new HashMap<String, Object>();
						mItem1.put("title", itemm_info.get("content_title"));
						mItem1.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(mItem1);
						Map<String, Object> mItem2 = new HashMap<String, Object>();
						mItem2.put("title", getString(R.string.intelcenter_ip_addr));
						mItem2.put("desp", getIPString(clientInfo.cliIp));
						MoreInfoData.add(mItem2);
						Map<String, Object> mItem3 = new HashMap<String, Object>();
						mItem3.put("title", getString(R.string.intelcenter_mac_addr));
						mItem3.put("desp", clientInfo.cliMacString + "");
						MoreInfoData.add(mItem3);
						Map<String, Object> mItem4 = new HashMap<String, Object>();
						mItem4.put("title", getString(R.string.intelcenter_access_way));
						if (clientInfo.cliIsFromWifi)
						{
							mItem4.put("desp", getString(R.string.intelcenter_access_way_wireless));
						}
						else
						{
							mItem4.put("desp", getString(R.string.intelcenter_access_way_wire));
						}
						MoreInfoData.add(mItem4);

					}

					else if ((Integer) itemm_info.get("style") == 1)
					{
						MoreInfoData.clear();
						Map<String, Object> mItem = new HashMap<String, Object>();
						mItem.put("title", "SSID:");
						mItem.put("desp", itemm_info.get("content_desp"));
						MoreInfoData.add(mItem);
						Map<String, Object> mItem1 = new HashMap<String, Object>();
						mItem1.put("title", getString(R.string.intelcenter_access_way_wireless_password));
						mItem1.put("desp", itemm_info.get("content_wifipwd"));
						MoreInfoData.add(mItem1);
					}
					((BaseAdapter) popList.getAdapter()).notifyDataSetChanged();
					venv_bg.setVisibility(View.VISIBLE);
				}
			});
		}

	}

	/**
	 * Takes the top three bytes, most significant first, and drops the lowest; for example,
	 * 0x01020300 gives "1.2.3". Masking with 0xff keeps each part between 0 and 255 even for
	 * negative ints.
	 */
	private String getVersionString(int version)
	{
		StringBuffer strb = new StringBuffer();
		strb.append(0xff & (version >> 24)).append(".");
		strb.append(0xff & (version >> 16)).append(".");
		strb.append(0xff & (version >> 8));
		return strb.toString();
	}

	private String getIPString(int ip)
	{
		if (ip == 0)
		{
			return "";
		}
		return (0xff & (ip >> 24)) + "." + (0xff & (ip >> 16)) + "." + (0xff & (ip >> 8)) + "." + (0xff & (ip >> 0));
	}

	private void clearClickCounterDelayed(long delay)
	{
		// The Handler binds to the calling thread's looper, here the main thread during a click.
		// It resets the counter 20 s after the first tap, whatever the count is by then.
		new Handler().postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				clickCounter = 0;
			}
		}, delay);
	}



	

	/**
	 * The superclass handles the event first. UE_INFO_MODIFY rebuilds only for devices other than
	 * AirPlug, which rely on the timer, and only while mData still exists.
	 */
	@Override
	public void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event)
		{
		case CLib.UE_INFO_MODIFY:
			if (!isAirPlug && mData != null)
			{
				initData();
			}
			return;
		}
	}



	/**
	 * Holds the views of one liststyle_devinfo row so that recycled rows skip repeated lookups.
	 */
	private class ViewHolder
	{

		public View view_type_title;
		public TextView txt_type_title;
		public View bar;
		public TextView txt_content_title;
		public TextView txt_content_desp;
		public ImageView iv_expand;
		/**
		 * Must run once on each freshly inflated view before getView reads any field.
		 */
		public void initSubViews(View parent)
		{
			bar = parent.findViewById(R.id.RelativeLayout_list_devinfo_content);
			view_type_title = parent.findViewById(R.id.RelativeLayout_list_title);
			txt_type_title = (TextView) parent.findViewById(R.id.list_devinfo_title);
			txt_content_title = (TextView) parent.findViewById(R.id.list_devinfo_content_title);
			txt_content_desp = (TextView) parent.findViewById(R.id.list_devinfo_content_desp);
			iv_expand = (ImageView) parent.findViewById(R.id.list_devinfo_expand);
		}
	}
}
