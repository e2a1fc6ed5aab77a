/*
 * Shows a scrolling list of status details for one device or RF slave, picked by the handle passed
 * in the launching Intent's extras. onCreate reads the extras, resolves the device object, builds
 * the rows once, then schedules a timer that posts to a main-thread Handler every five seconds,
 * and that Handler rebuilds every row through initData. initData clears the shared mData list and
 * calls a fixed sequence of builder methods, each appending Map rows keyed by style, title,
 * content_title, content_desp and sometimes data; DevinfoAdapter turns those maps into views.
 * Extra debug sections appear only after isDisplayHideInfo is set by tapping the first row seven
 * times within the reset window, and the more-info header toggles its two coefficient rows.
 */
package com.galmevo.eplug;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.FlashBlock;
import com.ixnezo.clib.LanClient;
import com.ixnezo.clib.NinterfaceInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class DevInfoActivity extends BaseActivity {

    /**
     * Window in milliseconds (20 seconds) that starts with the first tap on the first row; when it
     * ends, clickCounter is reset to zero, so all taps of one run must land inside it.
     */
    private static final int DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME = 20000;
    /**
     * Tap count on the first row that reveals the hidden sections; from the third tap a toast
     * counts down the remaining taps, e.g. after tap 3 it shows 7 - 3 = 4.
     */
    private static final int DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER = 7;
    /**
     * One Map per visible row, cleared and refilled on each initData call and read by
     * DevinfoAdapter; onDestroy sets it to null, which is why the adapter, the Handler and the
     * scroll listener check it for null.
     */
    private List<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private ListView list_info;
    private View venv_bg;
    private DevinfoAdapter info_adapter;
    /**
     * Rows for the detail list built by addClickListener and shown by MoreInfoAdapter; each Map
     * holds a title and a desp key.
     */
    private List<Map<String, Object>> MoreInfoData = new ArrayList<Map<String, Object>>();

    private Bundle Extras;
    /**
     * Only used to build the formatted serial-number row; defaults to 0 when the extra is missing.
     */
    private Long slave_sn;
    /**
     * Set by refreshDevInfo for non-RF handles; for RF slaves getVersionInfo replaces it with a
     * virtual DevInfo built from the slave. getAdvancedInfo and getHideDebugInfo read whatever
     * value it holds at that point.
     */
    private DevInfo dev;

    /**
     * Percentage text computed from the stat info, e.g. a raw cpu value of 4567 becomes "45.67%".
     */
    private String cpu_usage = null;

    private String mem_usage = null;

    /**
     * Device type from the extras; a value of 82 skips the advanced and more-info sections, and
     * getInterfaceInfo leaves out the LAN row for 1, 3 and 51.
     */
    private int slave_type;
    /**
     * Key passed to every native-library and user-manager lookup; stays 0 when the extras are
     * missing.
     */
    private int slave_handle = 0;
    /**
     * Not reassigned anywhere here, so getCPUMEMInfo adds only the serial-number row and skips the
     * CPU and memory rows.
     */
    private boolean isAirPlug = true;

    private ListView popList;
    /**
     * First visible row index saved when scrolling stops; together with scrollTop it is restored
     * after each rebuild.
     */
    private int scrollPos;
    /**
     * Pixel offset of the first visible child's top edge, used with scrollPos so a periodic
     * rebuild keeps the list where the user left it.
     */
    private int scrollTop;
    /**
     * From the extras; gates the current/voltage rows in getAdvancedInfo and the whole getMoreInfo
     * section.
     */
    private boolean showAllInfo = false;
    /**
     * Toggled by tapping the more-info header; true shows the two coefficient rows under it, false
     * leaves only the header, and the adapter uses it to pick the down or right arrow.
     */
    private boolean isDisplayMoreInfo = true;
    /**
     * Switched on by the seventh tap on the first row and never set back to false here, so the
     * hidden sections stay visible for the rest of this activity's life.
     */
    private boolean isDisplayHideInfo = false;
    /**
     * From the extras; chooses the Slave lookup over the DevInfo lookup and changes which version
     * rows are shown and how they are labelled.
     */
    private boolean isRFSlave = false;
    private Slave slave;

    /**
     * Taps on the first row in the current window; reset to zero by the delayed runnable from
     * clearClickCounterDelayed.
     */
    private int clickCounter = 0;


    /**
     * Reused buffer handed to the flash query; getHideDebugInfo clears it first so blocks from an
     * earlier refresh are not listed twice.
     */
    private ArrayList<FlashBlock> flashBlock = new ArrayList<FlashBlock>();

    /**
     * Runs the refresh task on its own background thread; cancelled and nulled in onDestroy so no
     * more ticks are scheduled.
     */
    private Timer timer = new Timer();

    /**
     * Runs on the timer thread, so it does no UI work itself and only posts message 0; the null
     * check covers ticks that fire after onDestroy has nulled the handler.
     */
    private TimerTask task = new TimerTask(){
        public void run() {
            if (handler != null) {
                handler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so messages from the timer
     * task are handled there, where touching views is allowed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // mData is null once onDestroy has run, so a message that arrives late does
                    // not rebuild the list.
                    if (mData != null) {
                        initData();
                    }
                    return true;
            }
            return false;
        }
    });

    /**
     * Shuts down the refresh loop: cancelling the timer stops further ticks, nulling mData stops
     * any queued message from rebuilding, and nulling the handler makes a tick already in progress
     * post nothing.
     */
    @Override
    protected void onDestroy(){
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        if (mData != null) {
            mData.clear();
            mData = null;
        }
        handler = null;
    }

    /**
     * Re-reads the device object for slave_handle: RF slaves come back as a Slave from the user
     * manager, other devices as a DevInfo. Runs once at creation and again on each UE_INFO_MODIFY
     * event.
     */
    private void refreshDevInfo() {
        if(isRFSlave) {
            this.slave = (Slave) UserManager.getObjByHandle(slave_handle, isPhoneUser);
        } else {
            this.dev = MyUtils.getDevByHandle(slave_handle, isPhoneUser);
        }
    }
    
    /**
     * Finds the page background and the list in the loaded layout; initViews dereferences both, so
     * they must be bound before it runs.
     */
    @Override
    protected void initSubView() {
        venv_bg = findViewById(R.id.RelativeLayout_page_list);
        list_info = (ListView) findViewById(R.id.list);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras can be null when the activity is started without any; then every handle, serial
        // and flag keeps its field default.
        Extras = getIntent().getExtras();
        if(Extras != null) {
            // The immerse flag is applied before setContentView and again after the extras are
            // read.
            setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
        }
        setContentView(R.layout.eplug_page_list);
        setTitle(getString(R.string.intelcenter_title));
        if (Extras != null) {
            slave_handle = Extras.getInt("slave_handle", 0);
            slave_sn = Extras.getLong("slave_sn", 0);
            slave_type = Extras.getInt("slave_type", 0);
            showAllInfo = Extras.getBoolean("showAllInfo");
            this.isRFSlave = Extras.getBoolean("is_rf_slave");
            // Wraps the slave name in curly quotes before the title suffix; initData, called just
            // below, replaces this title with the name from WuDev.
            setTitle("“" + Extras.getString("slave_name") + "”" + getString(R.string.intelcenter_title));
            this.setTitleVisibility(Extras.getBoolean("ShowTitle", true));

            // Must run before initData so that dev or slave is set when the version and advanced
            // rows are built.
            this.refreshDevInfo();

            setImmerseAdjustEnable(Extras.getBoolean("immerse", false));
        }
        initViews();
        initData();
        // initData has already filled the list once, so the first timed refresh waits 5 seconds
        // and then repeats every 5 seconds.
        timer.schedule(task, 5000, 5000);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /**
     * Hides the page background, clears the divider, binds the adapter to mData and saves the
     * scroll position so later rebuilds can restore it.
     */
    private void initViews() {
        venv_bg.setVisibility(View.GONE);
        list_info.setBackgroundResource(R.drawable.com_bank_bg);
        list_info.setDivider(null);
        info_adapter = new DevinfoAdapter(this);
        list_info.setAdapter(info_adapter);
        list_info.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The first visible index is only saved once scrolling stops, while the top offset
                // is read on every state change.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollPos = list_info.getFirstVisiblePosition();
                }
                if (mData != null) {
                    View firstVisibleView = list_info.getChildAt(0);
                    // With no child laid out yet, the offset falls back to 0.
                    scrollTop = firstVisibleView != null ? firstVisibleView.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Rebuilds every row from a fresh stat lookup. The call order fixes the row order: serial and
     * versions, RF STM and lock rows, hidden time rows, wireless, hidden clients and IP, advanced
     * and more-info unless slave_type is 82, then the hidden debug section. It ends by notifying
     * the adapter and restoring the saved scroll position.
     */
    private void initData() {
        setTitle(WuDev.getWuDevName(slave_handle, isPhoneUser));
        SlaveStatInfo info = CLib.clLookupSlaveStatInfo(slave_handle);
        Slave rfSlave = MyUtils.getSlaveBySlaveHandle(slave_handle, isPhoneUser);

        // A failed stat lookup, or a missing slave for an RF handle, shows an error toast and
        // closes the screen; because the timer calls this every 5 seconds, a device that
        // disappears while the page is open also closes it.
        if (null == info || (isRFSlave && rfSlave == null)) {
            AlertToast.showAlert(this, getString(R.string.common_err_getdata));
            finish();
            return;
        }

        // Clearing first is what lets the timer rebuild the list without duplicating rows.
        if (null != mData) {
            mData.clear();
        }
        getVersionInfo(info);
        // Only these four ext_type values get the STM-version and lock-type rows.
        if (null != rfSlave
                && (rfSlave.ext_type == 49
                || rfSlave.ext_type == 257
                || rfSlave.ext_type == 258
                || rfSlave.ext_type == 259)) {
            getRfStmVer(rfSlave);
        }
        // Uptime and connect-time rows are added only after the hidden sections are unlocked.
        if(this.isDisplayHideInfo) {
            getTimeInfo(info);
        }

        getWirelessList(info);
        if(this.isDisplayHideInfo) {
            getClientsInfo(info);
            getIPInfo(info);
        }

        if (slave_type != 82) {
            getAdvancedInfo(info);
            if(this.isDisplayHideInfo) {
                getMoreInfo(info);
            }
        }

        if(this.isDisplayHideInfo) {
            getHideDebugInfo(info);
        }

        // Tells the list the rows changed, then jumps back to the saved index and offset so the
        // periodic refresh does not scroll to the top.
        info_adapter.notifyDataSetChanged();
        list_info.setSelectionFromTop(scrollPos, scrollTop);

    }

    /**
     * 得到stm信息
     * @param slave
     */
    private void getRfStmVer(Slave slave) {
        // The STM row is added only when the version text is non-empty, but the lock-type row is
        // always added; ext_type 257, 258 and 259 each pick their own string resource, and any
        // other value keeps the default string.
        if (null == slave) return;
        String stmVer = slave.rf_stm_ver;
        if (!TextUtils.isEmpty(stmVer)) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("style", 0);
            map.put("title", "");
            map.put("content_title", getString(R.string.intelcenter_rf_stm));
            map.put("content_desp", stmVer);
            mData.add(map);
        }

        Map<String, Object> map2 = new HashMap<String, Object>();
        map2.put("style", 0);
        map2.put("title", "");
        map2.put("content_title", getString(R.string.intelcenter_rf_lock_type));
        int extId = slave.ext_type;
        String lockType = getString(R.string.HZ_69608);
        if (extId == 257) {
            lockType = getString(R.string.HZ_69617);
        } else if (extId == 258) {
            lockType = getString(R.string.HZ_69618);
        } else if (extId == 259) {
            lockType = getString(R.string.HZ_A8);
        }
        map2.put("content_desp", lockType);
        mData.add(map2);

    }

    /**
     * Builds the advanced section with only the hidden info unlocked. The first row added carries
     * the section title; exist records whether the gateway channel row already took it, so the
     * current row then gets an empty title instead of repeating the header.
     */
    private void getAdvancedInfo(SlaveStatInfo info) {
        boolean exist = false;
        Integer type;

        if(this.isDisplayHideInfo) {
            RFDevGwInfo rfInfo = RFDevGwInfo.getGwInfoFromDev(this.dev);
            if (rfInfo != null) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", getString(R.string.v3_dev_advanced_info));
                type = 3;
                map.put("style", type);
                map.put("content_title", getString(R.string.rf_gw_channel));
                // The channel is cast to int and concatenated to an empty string to get its
                // decimal text.
                map.put("content_desp", "" + (int) rfInfo.channel);
                mData.add(map);

                exist = true;
            }
        }

        // Current and voltage rows also need valid stats and showAllInfo from the extras.
        if (this.isDisplayHideInfo && info.is_stat_valid && this.showAllInfo) {
            Map<String, Object> map = new HashMap<String, Object>();
            if (exist) {
                map.put("title", "");
            } else {
                map.put("title", getString(R.string.v3_dev_advanced_info));
            }
            type = 0;
            map.put("style", type);
            map.put("content_title", getString(R.string.v3_dev_advanced_info_cur));
            // The raw value is divided by 1000 as a float, e.g. dev_cur 1234 is shown as 1.234
            // followed by the unit string.
            map.put("content_desp", info.dev_cur/1000f + getString(R.string.v3_dev_advanced_info_units_cur));
            mData.add(map);

            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("title", "");
            map1.put("style", type);
            map1.put("content_title", getString(R.string.v3_dev_advanced_info_vol));
            map1.put("content_desp", info.dev_vol/1000f + getString(R.string.v3_dev_advanced_info_units_vol));
            mData.add(map1);
        }
    }

    /**
     * Adds one style 3 row per LAN client; only the first row carries the user-info header, and
     * the client object is stored under data for the detail view.
     */
    private void getClientsInfo(SlaveStatInfo info) {
        LanClient[] clients = info.clients;
        if (clients != null) {
            int i = 0;
            boolean isFirst = true;
            for (i = 0; i < clients.length; i++) {
                LanClient client = clients[i];
                Map<String, Object> map = new HashMap<String, Object>();
                if(isFirst) {
                    map.put("title", getString(R.string.intelcenter_user_info));
                    isFirst = false;
                } else {
                    map.put("title", "");
                }
                map.put("style", 3);
                map.put("content_title", getString(R.string.intelcenter_computer_name));
                // An empty client name shows a placeholder string instead of a blank value.
                if (client.cliName.length() > 0) {
                    map.put("content_desp", client.cliName);
                } else {
                    map.put("content_desp", getString(R.string.intelcenter_computer_noname));
                }
                map.put("data", clients[i]);
                mData.add(map);
            }
        }
    }

    /**
     * Adds a style 2 row for the WAN interface with the section header and stores the interface
     * object under data; the LAN row follows with no header, except for slave_type 1, 3 and 51.
     */
    private void getInterfaceInfo(SlaveStatInfo info) {

        NinterfaceInfo wanInfo = info.wanInfo;
        NinterfaceInfo lanInfo = info.lanInfo;

        if (wanInfo != null && !wanInfo.equals("")) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", getString(R.string.intelcenter_net_interface_info));
            map.put("style", 2);
            map.put("content_title", getString(R.string.intelcenter_interface_name));
            map.put("content_desp", getString(R.string.intelcenter_outside_port));
            map.put("data", wanInfo);
            mData.add(map);
        }

        if (slave_type != 1
                && slave_type != 3
                && slave_type != 51) {
            if (lanInfo != null && !lanInfo.equals("")) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", "");
                map.put("style", 2);
                map.put("content_title", getString(R.string.intelcenter_interface_name));
                map.put("content_desp", getString(R.string.intelcenter_inside_port));
                map.put("data", lanInfo);
                mData.add(map);
            }
        }
    }

    /**
     * Requires a non-empty SSID and a non-null password; the SSID row with its header is always
     * added then, and the password, connection time, signal, mode, version and MAC rows only once
     * the hidden info is unlocked.
     */
    private void getWirelessList(SlaveStatInfo info) {
        String ssid = info.ssidString;
        String wifi_passwd = info.wifiPasswdString;
        if (ssid != null && !ssid.equals("") && wifi_passwd != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", getString(R.string.intelcenter_wireless_net));
            map.put("style", 1);
            map.put("content_title", getString(R.string.intelcenter_ssid));
            map.put("content_desp", ssid);
            mData.add(map);

            if(!this.isDisplayHideInfo) {
                return;
            }

            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("title", "");
            map1.put("style", 0);
            map1.put("content_title", getString(R.string.intelcenter_wifi_pwd));
            map1.put("content_desp", wifi_passwd);
            mData.add(map1);

            buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_connect_time),
                    TimeUtils.durationFormatSecond(getBaseContext(), info.wifi_conn_time));
            buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_signal_intensity),
                    String.valueOf(info.wifi_rssi));

            String[] phy_mode_array = getResources().getStringArray(R.array.intelcenter_wifi_mode_arr);
            String phy_mode = "";
            // wifi_phy_mode is an index into the mode-name array; a negative or too-large index
            // leaves the mode text empty instead of throwing.
            if (info.wifi_phy_mode < phy_mode_array.length && info.wifi_phy_mode >= 0) {
                phy_mode = phy_mode_array[info.wifi_phy_mode];
            }
            buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_mode),
                    phy_mode);
            buildAndAddItemToList(0, "", getString(R.string.intelcenter_wifi_version),
                    info.wifi_version);
            // Builds the MAC text one byte at a time: each byte is masked to 0-255, written as
            // two-digit lowercase hex and joined with colons, e.g. bytes 0x0A and 0xFF give
            // "0a:ff".
            StringBuffer sb = new StringBuffer();
            if (info.wifi_mac != null) {
                for (int i = 0; i < info.wifi_mac.length; i++) {
                    if (i != 0) {
                        sb.append(":");
                        }
                    String s = Integer.toHexString(info.wifi_mac[i] & 0xFF);
                    if (1 == s.length()) {
                        s = "0" + s;
                    }
                    sb.append(s);
                }
                // The text is compared against six all-zero bytes, so that MAC is not shown.
                if (!sb.toString().equals("00:00:00:00:00:00")) {
                    buildAndAddItemToList(0, "", "MAC",
                            sb.toString());
                }
            }
        }
    }

    /**
     * Adds the uptime and online-time rows as formatted durations in seconds; a value of 0 skips
     * its row.
     */
    private void getTimeInfo(SlaveStatInfo info) {
        int online_time = info.uptime;
        int connect_time = info.onlinetime;
        int conn_internet_time = info.connInterntTime;

        if (online_time != 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("style", 0);
            map.put("title", "");
            map.put("content_title", getString(R.string.intelcenter_online_time));
            map.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), online_time));
            mData.add(map);
        }

        if (connect_time != 0) {
            Map<String, Object> map1 = new HashMap<String, Object>();
            map1.put("style", 0);
            map1.put("title", "");
            map1.put("content_title", getString(R.string.intelcenter_connect_time));
            map1.put("content_desp", TimeUtils.durationFormatSecond(getBaseContext(), connect_time));
            mData.add(map1);
        }
    }

    /**
     * Always starts with the serial-number row, which carries the system-info header, then adds
     * the version rows that exist. Non-RF devices get software, image, upgrade and hardware
     * versions; RF slaves get the soft version labelled as hardware version and the upgrade
     * version labelled as software version.
     */
    private void getVersionInfo(SlaveStatInfo info) {
        Map<String, Object> map3 = new HashMap<String, Object>();
        map3.put("style", 0);
        map3.put("title", getString(R.string.intelcenter_sys_info));
        map3.put("content_title", getString(R.string.intelcenter_sys_sn));
        map3.put("content_desp", MyUtils.formatSnShow(slave_sn));
        mData.add(map3);

        String softVersion = info.softVersion;
        String upgrade_ver = info.upgradeVersion;
        String hard_ver = info.hardVersion;
        String imgVersion = info.getImgVersion();

        if (softVersion != null) {
            if(this.isRFSlave) {
                if (this.slave != null) {
                    // Replaces dev with a virtual DevInfo built from the slave's own info, which
                    // the later advanced and debug rows then read.
                    this.dev = DevInfo.buildRFSlaveVirtualDevInfo(this.slave_handle, this.slave.dev_info);
                }
                // For RF slaves the version row is skipped when no DevInfo could be built or its
                // ext_type is 38.
                if (this.dev != null && this.dev.ext_type != 38) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("style", 0);
                    map.put("title", "");
                    // Inside this branch isRFSlave is true, so the row is labelled as hardware
                    // version and keeps the raw soft version text.
                    if(!this.isRFSlave) {
                        softVersion += "(svn" + Integer.toString(info.devSvnVersion) + ")";
                        map.put("content_title", getString(R.string.intelcenter_sofe_version));
                    } else {
                        map.put("content_title", getString(R.string.hardware_version));
                    }

                    map.put("content_desp", softVersion);
                    mData.add(map);
                }
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("style", 0);
                map.put("title", "");
                if(!this.isRFSlave) {
                    // Non-RF devices get the SVN number appended, e.g. "1.2.3" with devSvnVersion
                    // 456 becomes "1.2.3(svn456)".
                    softVersion += "(svn" + Integer.toString(info.devSvnVersion) + ")";
                    map.put("content_title", getString(R.string.intelcenter_sofe_version));
                }  else {
                    map.put("content_title", getString(R.string.hardware_version));
                }

                map.put("content_desp", softVersion);
                mData.add(map);
            }
        }

        if (imgVersion != null && !this.isRFSlave) {
            Map<String, Object> map2 = new HashMap<String, Object>();
            map2.put("style", 0);
            map2.put("title", "");
            map2.put("content_title", getString(R.string.intelcenter_img_version));
            map2.put("content_desp", imgVersion);
            mData.add(map2);
        }

        if (upgrade_ver != null) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("style", 0);
            map.put("title", "");
            if(!this.isRFSlave) {
                map.put("content_title", getString(R.string.intelcenter_upgrade_version));
            } else {
                map.put("content_title", getString(R.string.software_version));
            }

            map.put("content_desp", upgrade_ver);
            mData.add(map);
        }

        if (hard_ver != null && !this.isRFSlave) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("style", 0);
                map.put("title", "");
                map.put("content_title", getString(R.string.intelcenter_hard_version));
                map.put("content_desp", hard_ver);
                mData.add(map);
        }
    }
    
    /**
     * Needs showAllInfo and valid stats; invalid stats are logged and add no rows. The header
     * row's title is the more-info string, which the adapter matches to show the arrow and attach
     * the toggle.
     */
    private void getMoreInfo(SlaveStatInfo info) {

        if (info != null && this.showAllInfo) {
            if (!info.is_stat_valid) {
            	Log.e("SlaveStatInfo", " is_stat_valid="+info.is_stat_valid);
                return;
            }

            Map<String, Object> map = new HashMap<String, Object>();
            map.put("title", getString(R.string.v3_dev_advanced_more_info));
            map.put("style", 0);
            // Expanded adds the two coefficient rows; collapsed adds only the header map, which
            // has no content_title, so the adapter hides its content bar.
            if (this.isDisplayMoreInfo) {
                map.put("content_title", getString(R.string.v3_dev_advanced_info_cur_k));
                map.put("content_desp", "" + info.dev_cur_k);
                mData.add(map);

                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("title", "");
                map1.put("style", 0);
                map1.put("content_title", getString(R.string.v3_dev_advanced_info_vol_k));
                map1.put("content_desp", "" + info.dev_vol_k);
                mData.add(map1);
            } else {
                mData.add(map);
            }
        }
    }

    /**
     * Builds the hidden debug section: vendor id, CPU and memory use, server state and addresses,
     * device time, image build date and time, domain, then seven rows per flash block. Nothing is
     * added for null or invalid stats.
     */
    private void getHideDebugInfo(SlaveStatInfo info) {
        if (info == null){
            return;
        }

        if (!info.is_stat_valid){
            Log.e("SlaveStatInfo", " is_stat_valid=" + info.is_stat_valid);
            return;
        }

        // Raw values are hundredths of a percent, e.g. cpu 1250 gives "12.5%".
        cpu_usage = (info.cpu / 100.0) + "%";
        mem_usage = (info.mem / 100.0) + "%";

        // The literal text "null" is shown when no DevInfo is available, instead of failing on a
        // null dereference.
        buildAndAddItemToList(0, getString(R.string.intelcenter_device_debug_info), getString(R.string.intelcenter_device_vendorid), ((this.dev == null) ? "null" : this.dev.vendor_id));
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_cpu_info), cpu_usage);
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_ram_info), mem_usage);
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_connect_server_stat), String.valueOf(info.dev_to_server_stat));
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_distribution_server_ip), getIPString(info.dispatch_ip));
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_server_ip), getIPString(info.dev_server_ip));
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_current_time), getDateString(info.dev_cur_time));
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_date), info.dev_img_compile_data);
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_image_time), info.dev_img_compile_time);
        buildAndAddItemToList(0, "", getString(R.string.intelcenter_device_conect_domain_name), info.dev_domain);

        flashBlock.clear();
        // Queries the native library with the shared list; the rows below come from whatever
        // blocks it holds after the call.
        CLib.ClDevFlashUpgradeQuery(slave_handle, flashBlock);
        if (flashBlock != null){
            for (int i = 0; i < flashBlock.size(); i++) {
                // Each block opens its own header, numbered from 1, and its flash address is shown
                // in hex without a prefix.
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
     * Formats a device timestamp with the library Timer as year-month-day hour:minute; zero or
     * negative values give an empty string.
     */
    public String getDateString(int time){
        if (time > 0){
            return com.ixnezo.clib.Timer.getTime(time, "yyyy-MM-dd HH:mm");
        }else{
            return "";
        }
    }

    /**
     * Appends one row to mData in call order, so the order of calls decides the order on screen;
     * all four keys are always set, and the adapter hides the header when title is empty.
     */
    public void buildAndAddItemToList(int style, String title, String content_title, String content_desp) {
        Map<String, Object> item = new HashMap<String, Object>();
        item.put("style", style);
        item.put("title", title);
        item.put("content_title", content_title);
        item.put("content_desp", content_desp);
        mData.add(item);
    }

    /**
     * Reads the top three bytes as major.minor.patch and drops the low byte, e.g. 0x01020304 gives
     * "1.2.3"; the mask keeps the top byte unsigned, so 0xFF000000 gives "255.0.0".
     */
    private String getVersionString(int soft_ver) {
        StringBuffer sb = new StringBuffer();
        sb.append((soft_ver >> 24) & 0xff)
                .append(".")
                .append((soft_ver >> 16) & 0xff)
                .append(".")
                .append((soft_ver >> 8) & 0xff);
        return sb.toString();
    }

    /**
     * Skipped for RF slaves. Adds the WAN IP row with the interface header when wanInfo exists,
     * plus a wired WAN IP row when that address is non-zero.
     */
    private void getIPInfo(SlaveStatInfo info) {
        if(this.isRFSlave){
            return;
        }

        if (null != info) {
            if (null != info.wanInfo) {
                String ip = getIPString(info.wanInfo.ipaddr);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("title", getString(R.string.intelcenter_net_interface_info));
                map.put("style", 3);
                map.put("content_title", getString(R.string.intelcenter_ip_addr));
                map.put("content_desp", ip);
                mData.add(map);

                if(info.wired_wan_ip != 0){
                    String ip2 = getIPString(info.wired_wan_ip);
                    Map<String, Object> map2 = new HashMap<String, Object>();
                    map2.put("title", "");
                    map2.put("style", 0);
                    map2.put("content_title", getString(R.string.intelcenter_lan_ip));
                    map2.put("content_desp", ip2);
                    mData.add(map2);
                }
            }
        }
    }

    /**
     * Adds the serial-number row with the system-info header, then CPU and memory rows only when
     * isAirPlug is false.
     */
    private void getCPUMEMInfo(SlaveStatInfo info) {
        cpu_usage = (info.cpu / 100.0) + "%";
        mem_usage = (info.mem / 100.0) + "%";
        if (cpu_usage != null && mem_usage != null) {
            Map<String, Object> map3 = new HashMap<String, Object>();
            map3.put("style", 0);
            map3.put("title", getString(R.string.intelcenter_sys_info));
            map3.put("content_title", getString(R.string.intelcenter_sys_sn));
            map3.put("content_desp", MyUtils.formatSnShow(slave_sn));
            mData.add(map3);

            if (!isAirPlug) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("style", 0);
                map.put("title", "");
                map.put("content_title", getString(R.string.intelcenter_cpu_info));
                map.put("content_desp", cpu_usage);
                mData.add(map);

                Map<String, Object> map1 = new HashMap<String, Object>();
                map1.put("style", 0);
                map1.put("title", "");
                map1.put("content_title", getString(R.string.intelcenter_ram_info));
                map1.put("content_desp", mem_usage);
                mData.add(map1);
            }
        }
    }
    
    /**
     * On UE_INFO_MODIFY only the device object is re-read; the rows pick up the change on the next
     * timer refresh.
     */
    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch(event) {
        case CLib.UE_INFO_MODIFY:
            this.refreshDevInfo();
            break;
        }
    }

    private String getIPString(int ipad) {
        if (ipad==0) return "";
        return ((ipad >> 24) & 0xFF)
                + "." + ((ipad >> 16) & 0xFF)
                + "." + ((ipad >> 8) & 0xFF)
                + "." + ((ipad >> 0) & 0xFF);
    }

    /**
     * Renders mData rows into the liststyle_devinfo layout; the value text color is read once from
     * the app style when the adapter is created.
     */
    private class DevinfoAdapter extends BaseAdapter {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private int txtColor;

        private DevinfoAdapter(Context ctx) {
            mContext = ctx;
            mInflater = LayoutInflater.from(mContext);
            txtColor = AppStyleManager.getStyleRGBColor(mContext);
        }

        @Override
        public int getCount() {
            // Reports no rows once onDestroy has nulled mData.
            if (mData != null) {
                return mData.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int pos) {
            return mData.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        /**
         * Reuses recycled row views through ViewHolder, so every branch sets the header and bar
         * visibility explicitly; otherwise a reused view would keep the previous row's header. The
         * more-info header is recognised by comparing its text with the resource string.
         */
        @Override
        public View getView(final int pos, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.liststyle_devinfo, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Map<String, Object> map = mData.get(pos);

            final Object extra_title = map.get("title");
            if (extra_title != null) {
                final String extra_title_str = (String) extra_title;
                if (!extra_title_str.isEmpty()){
                    holder.txt_type_title.setText(extra_title_str);
                    holder.view_type_title.setVisibility(View.VISIBLE);

                    // Only the more-info header shows the arrow: down while expanded, right while
                    // collapsed.
                    if (extra_title_str.equals(DevInfoActivity.this.getString(R.string.v3_dev_advanced_more_info))) {
                        holder.iv_expand.setVisibility(View.VISIBLE);
                        if (DevInfoActivity.this.isDisplayMoreInfo) {
                            bitmapUtils.display(holder.iv_expand, R.drawable.com_down_arrow);
                        } else {
                            bitmapUtils.display(holder.iv_expand, R.drawable.com_right_arrow);
                        }
                    } else {
                        holder.iv_expand.setVisibility(View.GONE);
                    }
                }else{
                    holder.view_type_title.setVisibility(View.GONE);
                }
            }else{
                holder.view_type_title.setVisibility(View.GONE);
            }

            Object title = map.get("content_title");
            // Rows without content_title, such as the collapsed more-info header, show only their
            // header.
            if (title != null) {
                holder.bar.setVisibility(View.VISIBLE);
                holder.txt_content_title.setText((String) map.get("content_title"));
            }else{
                holder.bar.setVisibility(View.GONE);
            }

            Object value = map.get("content_desp");
            if (value != null) {
                holder.txt_content_desp.setTextColor(txtColor);
                holder.txt_content_desp.setText((String) map.get("content_desp"));
            } else {
                holder.txt_content_desp.setText("");
            }

            // Listeners are attached on every bind because views are reused for different
            // positions.
            addTitleClickListener(holder, map);
            addFirstItemClickListener(holder, pos);
            return convertView;
        }

        /**
         * Attaches a click listener to any non-empty header; only the more-info header acts on it,
         * flipping isDisplayMoreInfo and rebuilding the list at once instead of waiting for the
         * timer.
         */
        private void addTitleClickListener(ViewHolder holder, Map<String, Object> itemInfo) {
            Object extra_title = itemInfo.get("title");
            if (extra_title != null && extra_title instanceof String) {
                final String title = (String) extra_title;
                if (!title.isEmpty()) {
                    holder.view_type_title.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (title.equals(DevInfoActivity.this.getString(R.string.v3_dev_advanced_more_info))) {
                                DevInfoActivity.this.isDisplayMoreInfo = !isDisplayMoreInfo;
                                DevInfoActivity.this.initData();
                            }
                        }
                    });
                }
            }
        }

        private void addFirstItemClickListener(ViewHolder holder, int pos) {
            // 添加点击事件
            if (pos == 0) {
                holder.bar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RF slaves never unlock the hidden sections, so their taps are not
                        // counted.
                        if(DevInfoActivity.this.isRFSlave) {
                            return;
                        }

                        // The first tap of a run schedules the reset 20 seconds later; later taps
                        // in the same run do not push it back.
                        if (DevInfoActivity.this.clickCounter == 0){
                            DevInfoActivity.this.clearClickCounterDelayed(DEVICE_DEBUG_INFO_DISPLAY_CLICK_DELAY_TIME);
                        }

                        DevInfoActivity.this.clickCounter++;

                        // The seventh tap switches the hidden info on once and rebuilds
                        // immediately; further taps skip this because the flag is already set.
                        if (DevInfoActivity.this.clickCounter >= DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER && !DevInfoActivity.this.isDisplayHideInfo) {
                            DevInfoActivity.this.isDisplayHideInfo = true;
                            DevInfoActivity.this.initData();
                        }

                        // Prompts appear on taps 3 to 6 only; the "XX" placeholder in the string
                        // becomes the remaining count.
                        if (!DevInfoActivity.this.isDisplayHideInfo && DevInfoActivity.this.clickCounter >= 3 && DevInfoActivity.this.clickCounter < DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER) {
                            String prompt = getString(R.string.intelcenter_click_prompt);
                            AlertToast.showShortAlert(getApplicationContext(), prompt.replace("XX", String.valueOf (DEVICE_DEBUG_INFO_DISPLAY_MAX_COUNTER - DevInfoActivity.this.clickCounter)));
                            // 提示还要继续点击多少次查看调试信息
                        }
                    }
                });
            }
        }

        /**
         * Fills MoreInfoData with detail rows for the tapped row: style 2 gives interface details,
         * style 3 gives client details, style 1 gives SSID and password, and style 0 does nothing.
         * Each branch clears the list first, so only one item's details are held at a time.
         */
        private void addClickListener(ViewHolder holder,
                                      final Map<String, Object> itemInfo) {
            // 添加点击事件
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unboxing the style assumes every row map has a style key, which every
                    // builder here sets.
                    if ((Integer) itemInfo.get("style") == 0) {
                        return;
                    }
                    if ((Integer) itemInfo.get("style") == 2) {
                        MoreInfoData.clear();
                        NinterfaceInfo e = (NinterfaceInfo) itemInfo.get("data");
                        // The "#.00" pattern gives two decimals, e.g. 1536 received bytes become
                        // 1536 / 1024 = 1.5 and print as "1.50 KB".
                        DecimalFormat formater = new DecimalFormat("#.00");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", itemInfo.get("content_title"));
                        map.put("desp", itemInfo.get("content_desp"));
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title", getString(R.string.intelcenter_ip_addr));
                        map.put("desp", getIPString(e.ipaddr));
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title",
                                getString(R.string.intelcenter_connect_stat));
                        if(e.isIpValid) {
                            map.put("desp",
                                getString(R.string.intelcenter_connect_stat_on));
                        } else {
                            map.put("desp",
                                    getString(R.string.intelcenter_connect_stat_off));
                        }
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title", "MTU:");
                        map.put("desp", e.mtu + "");
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title", getString(R.string.intelcenter_bytes_packetrecept));
                        // Sizes under 1024 are shown in bytes, up to 1024 * 1024 in KB, and above
                        // that in M, e.g. 3145728 gives "3.00 M".
                        if (e.rxBytes < 1024) {
                            map.put("desp", e.rxBytes + " Bytes");
                        }
                        if (e.rxBytes >= 1024 && e.rxBytes < 1024 * 1024) {
                            map.put("desp", formater.format(e.rxBytes / 1024f) + " KB");
                        } else {
                            if (e.rxBytes >= 1024 * 1024) {
                                map.put("desp", formater.format(e.rxBytes
                                        / (1024f * 1024)) + " M");
                            }
                        }
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title", getString(R.string.intelcenter_bytes_packetsend));
                        if (e.txBytes < 1024) {
                            map.put("desp", e.txBytes + " Bytes");
                        }
                        if (e.txBytes >= 1024 && e.txBytes < 1024 * 1024) {
                            map.put("desp", formater.format(e.txBytes / 1024f) + " KB");
                        } else {
                            if (e.txBytes >= 1024 * 1024) {
                                map.put("desp", formater.format(e.txBytes
                                        / (1024f * 1024)) + " M");
                            }
                        }
                        MoreInfoData.add(map);
                    } else if ((Integer) itemInfo.get("style") == 3) {
                        MoreInfoData.clear();
                        // Client rows keep their LanClient object under data; its IP, MAC and
                        // access type are added after the name row.
                        LanClient data = (LanClient) itemInfo.get("data");
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", itemInfo.get("content_title"));
                        map.put("desp", itemInfo.get("content_desp"));
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title", getString(R.string.intelcenter_ip_addr));
                        map.put("desp", getIPString(data.cliIp));
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title", getString(R.string.intelcenter_mac_addr));
                        map.put("desp", data.cliMacString + "");
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title", getString(R.string.intelcenter_access_way));
                        // The access type is wireless when the client came in over Wi-Fi,
                        // otherwise wired.
                        if(data.cliIsFromWifi) {
                            map.put("desp", getString(R.string.intelcenter_access_way_wireless));
                        } else {
                                map.put("desp", getString(R.string.intelcenter_access_way_wire));
                        }
                        MoreInfoData.add(map);
                    } else if ((Integer) itemInfo.get("style") == 1) {
                        MoreInfoData.clear();

                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("title", "SSID:");
                        map.put("desp", itemInfo.get("content_desp"));
                        MoreInfoData.add(map);

                        map = new HashMap<String, Object>();
                        map.put("title",
                                getString(R.string.intelcenter_access_way_wireless_password));
                        map.put("desp", itemInfo.get("content_wifipwd"));
                        MoreInfoData.add(map);
                    }
                }
            });
        }
    }
    
    /**
     * Shows MoreInfoData rows in the liststyle_slaveinfo_detail layout; getCount falls back to 0
     * when the list is null.
     */
    public class MoreInfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;

        public MoreInfoAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
        }
        
        @Override
        public int getCount() {
            if (MoreInfoData != null) {
                return MoreInfoData.size();
            }
            return 0;
        }
        
        @Override
        public Object getItem(int position) {
            return null;
        }
        
        @Override
        public long getItemId(int position) {
            return 0;
        }
        
        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            MoreInfoViewHolder holder = null;
            if (converView == null) {
                holder = new MoreInfoViewHolder();
                converView = mInflater.inflate(R.layout.liststyle_slaveinfo_detail, null);
                holder.title = (TextView) converView.findViewById(R.id.slaveinfo_detail_title);
                holder.desp = (TextView) converView.findViewById(R.id.slaveinfo_detail_desp);
                converView.setTag(holder);
            } else {
                holder = (MoreInfoViewHolder) converView.getTag();
            }
            // Each row must hold String values under title and desp, or the casts fail.
            holder.title.setText((String) MoreInfoData.get(position).get("title"));
            holder.desp.setText((String) MoreInfoData.get(position).get("desp"));
            return converView;
        }
    }
    
    public final class MoreInfoViewHolder {
        TextView title;
        TextView desp;
    }
    
    /**
     * Holds the views of one liststyle_devinfo row, looked up once in initSubView and reused
     * through the view tag.
     */
    public class ViewHolder {
        View view_type_title;
        ImageView iv_expand;
        TextView txt_type_title;
        View bar;
        TextView txt_content_title;
        TextView txt_content_desp;

        public void initSubView(View convertView) {
            view_type_title = convertView.findViewById(R.id.RelativeLayout_list_title);
            txt_type_title = (TextView) convertView.findViewById(R.id.list_devinfo_title);
            bar = convertView.findViewById(R.id.RelativeLayout_list_devinfo_content);
            txt_content_title = (TextView) convertView.findViewById(R.id.list_devinfo_content_title);
            txt_content_desp = (TextView) convertView.findViewById(R.id.list_devinfo_content_desp);
            iv_expand = (ImageView) convertView.findViewById(R.id.list_devinfo_expand);
        }
    }

    /**
     * Posts a reset of clickCounter after the given delay on a new Handler for the calling thread,
     * which is the main thread when called from a click; it zeroes whatever the count is at that
     * moment.
     */
    private void clearClickCounterDelayed(long delayMillis){
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickCounter = 0;
            }
        }, delayMillis);
    }
}
