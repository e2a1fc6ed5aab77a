/*
 * Shows one RF remote control's panel for a gateway: key buttons A–D, an all-groups button and a
 * power button above an expandable list of the lights bound to that remote. onCreate reads the
 * gateway handle and remote id from the intent, and refreshListData walks the gateway's slaves and
 * builds one ListData row per online light whose r_info names this remote. While building rows it
 * ORs each light's page style into per-key fields, which later decide which light page a key
 * button opens. SDK callbacks, onStart and the power button rebuild the list through showAllDev,
 * and a Handler polls the visible slaves every 5 s from onStart/onResume until onPause. The
 * isPowerClicked, localPower and needNotRefreshSns fields together decide whether a rebuilt row
 * shows the power the panel last sent or the state held in the slave's data.
 */
package com.galmevo.rf.dianwei;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.RFRmtCtrlInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.devtype.RFSlaveDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.drawable.DottedLineDrawable;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.LocalInfoStoreUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeListView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * 灯 遥控 面板界面
 */
public class LightRemoteControl extends BaseActivity
{
    /**
     * Gates the verbose debug logs and several of the error logs in refreshListData and
     * buildListData; it is a mutable static and is not changed here.
     */
    private static boolean DEBUG = true;

    /** 列表项默认高度(dp) */
    private static int LIST_ITEM_DP = 72;

    /**
     * Gateway handle from the "handle" extra, 0 when absent; used to look up gwDev and as the
     * target of remote commands and status queries.
     */
    private int handle;
    /**
     * Remote id from the "remote_control_id" extra; matched against RFRmtCtrlInfo.r_id and each
     * light's r_info remote_id, and part of the stored title key.
     */
    private int rmtCtrlId;
    /**
     * Set by initPanelConfirmBtn to the gateway's entry whose r_id equals rmtCtrlId; the
     * key-button clicks read lamp_type from it.
     */
    private RFRmtCtrlInfo rmtCtrlInfo;
    /**
     * Re-fetched on every refreshListData, so slave lists and states come from the latest SDK
     * data; a null or non-RF gateway finishes the activity.
     */
    private DevInfo gwDev;
    /**
     * Adapter over groupData and childData; created in initSubView, so showAllDev can only run
     * after that.
     */
    private ExpandAdapter listAdapter;
    private SwipeListView panelList;

    /**
     * Row height in px, from the "list_item_height" extra or LIST_ITEM_DP converted with dp2px;
     * setLayout scales every row element from this one value.
     */
    private int listItemHeight;
    /**
     * Pressed-state overlay for the panel buttons; the 0x50 alpha byte is 80 of 255, about 31%
     * white.
     */
    private int normalPressedColor;

    /**
     * Alpha on a 0–255 scale for disabled key buttons and for the power button while localPower is
     * false; 102 of 255 is 40% opacity.
     */
    private int alpha = 102;

    /**
     * Key-group ids: sent to ClRFLampRmtCtrl as the target, passed to UIHelper.showRFLightPage as
     * icon_type, and compared with each light's getABCDKeyId to choose its icon and page-style
     * field. ALL is 7, so it matches none of the per-key cases in setEachPage or the icon
     * switches.
     */
    public static final byte SF_REMOTE_GRO_A   = 0;
    public static final byte SF_REMOTE_GRO_B   = 1;
    public static final byte SF_REMOTE_GRO_C   = 2;
    public static final byte SF_REMOTE_GRO_D   = 3;
    public static final byte SF_REMOTE_GRO_ALL = 7;


    /**
     * Per-key OR of style bits from setPageStyle; clearPageStyle zeroes them at the start of each
     * rebuild, so lights no longer listed stop contributing bits.
     */
    private int  aPageStyle;
    private int  bPageStyle;
    private int  cPageStyle;
    private int  dPageStyle;

    /**
     * Key buttons; initPanelConfirmBtn disables and dims those whose key reports a real_count of
     * 0.
     */
    private ImageView vCtrlA;
    private ImageView vCtrlB;
    private ImageView vCtrlC;
    private ImageView vCtrlD;
    private ImageView vCtrlALL;

    /**
     * Power button; its alpha mirrors localPower through refreshPowerStatus.
     */
    private ImageView vCtrlPower;

    /**
     * Border color and width for the panel buttons' backgrounds; strokeWidth is 0.5 dp converted
     * to px in getResourceData.
     */
    private int lineColor;
    private int strokeWidth;

    /**
     * Sound and vibration feedback for power actions; created in onCreate, settings reapplied in
     * onStart, released in onDestroy.
     */
    private SoundUtls soundUtls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: getExtraData supplies handle and rmtCtrlId, refreshListData needs handle
        // to find gwDev and touches only the data lists, so it can run before setContentView, and
        // initPanelConfirmBtn later reads the gwDev it sets. finish() inside these steps does not
        // end onCreate, so the remaining lines still run.
        getExtraData();
        getResourceData();
        refreshListData();

        setContentView(R.layout.activity_light_rmt_ctrl_panel);
        setTitleStr();

        // The enable flags come from ConfigUtils at creation; onStart applies them again each time
        // the page becomes visible.
        soundUtls = new SoundUtls();
        soundUtls.initEplugSoundPool(this);
        soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
    }


    /**
     * 设置页面标题
     */
    private void setTitleStr() {
        // The title is stored per remote under "rf_rmt_id_" plus the id, e.g. "rf_rmt_id_5" for id
        // 5; an empty or missing value falls back to the generic remote_control string.
        LocalInfoStoreUtils store = LocalInfoStoreUtils.getInstance(this);

        String rmt_str = store.restoreString("rf_rmt_id_" + String.valueOf(rmtCtrlId), "");

        if (TextUtils.isEmpty(rmt_str))
            rmt_str = getString(R.string.remote_control);

        setTitle(rmt_str);
    }

    /**
     * 初始化资源数据
     */
    private void getResourceData() {

        // Colors are ARGB ints; lineColor has alpha 0xff so borders are fully opaque.
        normalPressedColor = 0x50ffffff;
        lineColor = 0xff7eccef;
        strokeWidth = ScreenUtil.dp2px(this, 0.5f);
    }

    /** 
     * @Description: 获取 Activity 跳转过来的数据
     */
    private void getExtraData() { 
    	// Without extras the page finishes, and handle and rmtCtrlId stay 0, which also makes
    	// CallbackHandler ignore later events.
    	Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			// The fallback is 72 dp in px, so on a density of 3 the row height is 216 px.
			listItemHeight = bundle.getInt("list_item_height", ScreenUtil.dp2px(this, LIST_ITEM_DP));
            rmtCtrlId = bundle.getInt("remote_control_id", 0);

            if (DEBUG) Log.Activity.d("handle=" + handle +
                    ",listItemHeight=" + listItemHeight +
                    ",rmtCtrlId=" + rmtCtrlId);
		} else {
			Log.Activity.e("page extra data is null");
			this.finish();
		}
    }
    
    /**
     * @Description: 显示所有遥控面板设备
     */
    private void showAllDev() {
        // Rebuilds the rows, then expands every group because the only group header is an empty
        // layout and children would stay hidden while it is collapsed; notifyDataSetChanged makes
        // the list read groupData and childData again.
        refreshListData();
        int groupCount = listAdapter.getGroupCount();
        for (int i = 0; i < groupCount; i++) {
            panelList.expandGroup(i);
        }

        listAdapter.notifyDataSetChanged();
    }

    /** 
     * @Description: 刷新列表数据 
     */
    private void refreshListData() {

    	// isPhoneUser is passed through to the lookup unchanged.
    	gwDev = MyUtils.getDevByHandle(handle, isPhoneUser);

    	if (gwDev == null || !gwDev.isRFGwDev()) {
            if (DEBUG) Log.Activity.e("error param or devinfo is null, handle=" + handle);
    		finish();
    		return;
    	}
    	
    	// Clearing rows and page styles before the slave-count check means a gateway without
    	// slaves ends with an empty list and zeroed styles.
    	groupData.clear();
    	childData.clear();
        clearPageStyle();

    	int slaveNum = gwDev.num_slave;
        if (slaveNum <= 0) {
            Log.Activity.e("gateway has no slave!");
            return;
        }

        Slave slave;
        ArrayList<Slave> supportSlaveList = new ArrayList<Slave>(slaveNum);
        // Slaves sit in gwDev.objs starting at idx_slave for num_slave entries, e.g. idx_slave 2
        // and num_slave 3 scan objs[2] to objs[4]; entries that are not Slave are skipped.
        for (int i = gwDev.idx_slave; i < gwDev.idx_slave + gwDev.num_slave; ++i) {
            if (gwDev.objs[i] instanceof Slave) {
                slave = (Slave)gwDev.objs[i];
                if (isSupportSlave(slave)) {
                    supportSlaveList.add(slave);
                }
            }
        }

        // All rows go into one group with the placeholder label "NonNull", which getGroupView
        // never shows; slaves that buildListData rejects as offline or bound to another remote are
        // dropped here.
        if (supportSlaveList.size() > 0) {
            ArrayList<ListData> list = new ArrayList<ListData>(supportSlaveList.size());
            for (Slave s : supportSlaveList) {
                ListData data = buildListData(s);
                if (data != null)
                    list.add(data);
            }

            groupData.add("NonNull");
            childData.add(list);
        }

        // 遥控面板如果没有了设备，则直接跳出
        if (childData.size() == 0 || childData.get(0).size() == 0) {
            // Reached both when no slave passed isSupportSlave, so no group was added, and when
            // the group's rows were all rejected; the toast explains the closing page.
            AlertToast.showAlertCenter(this, getString(R.string.rf_rmt_nolight));
            finish();
        }
    }

    /** 
     * @Description: 检查 slave 类型, 后续不可控制的设备可以在此过滤掉
     */
    private boolean isSupportSlave(@NonNull Slave slave) {
        // Support is decided by the registered RFLightDev type class and its isMyDev check on
        // dev_type and ext_type; when no class is registered, false is returned and the slave is
        // skipped.
        WuDev ccduClass = ShareData.getDevTypeCallback().getDevTypeClass(RFLightDev.class);
        if (ccduClass == null)
            return false;

        if (ccduClass.isMyDev(slave.dev_type, slave.ext_type)) {
            return true;
        }

        if (DEBUG) Log.Activity.d("one not support slave, slave sn=" + slave.sn);
        return true;
    }
    
    @Override
    protected void initSubView() {
        // Finds the six panel buttons and the list, gives each button its border sides and click
        // routing, then installs the adapter, greys out unpaired keys and starts tracking visible
        // rows.
        super.initSubView();
        vCtrlA = (ImageView)findViewById(R.id.lede_rmt_ctrl_a);
        vCtrlB = (ImageView)findViewById(R.id.lede_rmt_ctrl_b);
        vCtrlC = (ImageView)findViewById(R.id.lede_rmt_ctrl_c);
        vCtrlD = (ImageView)findViewById(R.id.lede_rmt_ctrl_d);
        vCtrlALL = (ImageView)findViewById(R.id.lede_rmt_ctrl_all);
        vCtrlPower = (ImageView) findViewById(R.id.lede_rmt_ctrl_power);

        panelList = (SwipeListView)findViewById(R.id.ExpandableListView_page_equipment_list);

        // Each button draws border lines only on the sides passed as true, in the order left, top,
        // right, bottom: A and B get top, right and bottom, ALL top and bottom, C and D right and
        // bottom, and power only bottom.
        initPanelBackgroud(vCtrlA, false, true, true, true);
        initPanelBackgroud(vCtrlB, false, true, true, true);
        initPanelBackgroud(vCtrlALL, false, true, false, true);
        initPanelBackgroud(vCtrlC, false, false, true, true);
        initPanelBackgroud(vCtrlD, false, false, true, true);
        initPanelBackgroud(vCtrlPower, false, false, false, true);
        // Clicks from these views reach baseViewOnClickListerCallBack, which dispatches by view
        // id.
        setSubViewOnClickListener(vCtrlA);
        setSubViewOnClickListener(vCtrlB);
        setSubViewOnClickListener(vCtrlC);
        setSubViewOnClickListener(vCtrlD);
        setSubViewOnClickListener(vCtrlALL);
        setSubViewOnClickListener(vCtrlPower);

        listAdapter = new ExpandAdapter();
        panelList.setAdapter(listAdapter);
        panelList.setUnScrollPos(Integer.MAX_VALUE);

        // Must follow the findViewById calls above, since it disables the key buttons it finds,
        // and it reads gwDev set by refreshListData in onCreate.
        initPanelConfirmBtn();

        panelList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // firV and visC keep the last onScroll window so that onScrollStateChanged can rebuild
            // visibleSlaves once scrolling stops; state starts idle so the first onScroll already
            // records handles.
            private int firV = 0;
            private int visC = 0;
            private int state = SCROLL_STATE_IDLE;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                state = scrollState;

                // Recomputing only while idle means the poller queries the rows that stay on
                // screen, not each intermediate window of a fling.
                if (state == SCROLL_STATE_IDLE) {
                    storeHandles();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                firV = firstVisibleItem;
                visC = visibleItemCount;
                if (state == SCROLL_STATE_IDLE) {
                    storeHandles();
                }
            }

            // Converts the visible list window into slave handles for queryRunnable; the list is
            // cleared first so slaves scrolled away are no longer polled.
            private void storeHandles() {
                int pos = firV;
                int count = visC;

                visibleSlaves.clear();

                // With zero or one visible item visibleSlaves stays empty, and the next
                // queryRunnable tick then does not reschedule itself.
                if (count > 1) {
                    // List position 0 is the single group header, so a child's index is its
                    // position minus 1. Example: firstVisible 3 with count 4 gives children 2 to
                    // 5; firstVisible 0 with count 4 drops the header and gives children 0 to 2.
                    if (pos > 0) {
                        --pos;
                    } else {
                        --count;
                    }

                    if (childData.size() > 0) {
                        List<ListData> list = childData.get(0);

                        for (int i = pos, size = i + count; i < size; ++i) {
                            ListData data = list.get(i);
                            Slave slave = data.slave;
                            if (slave != null) {
                                visibleSlaves.add(slave.handle);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Handles of the slaves currently on screen, written by storeHandles and read by
     * queryRunnable, both on the main thread.
     */
    private ArrayList<Integer> visibleSlaves = new ArrayList<Integer>();

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        // The base class handles the event first; this override only adds the list refresh.
        super.CallbackHandler(event, obj_handle, err_no);

        // Zero means the intent extras were missing or invalid, and no list is rebuilt then.
        if (handle == 0 || rmtCtrlId == 0) {
            return;
        }

        // 设备信息或状态更新时刷新列表
        if (event == CLib.UE_LOGOUT
                || event == CLib.UE_LOGIN_OFFLINE
                || event == CLib.UE_LOGIN_ONLINE
                || event == CLib.UE_INFO_MODIFY
                || event == CLib.UE_LOGIN_ERROR) {
            // Rebuilding first gives checkStatus a gwDev fetched after the event.
            showAllDev();
            checkStatus(event, obj_handle, gwDev);
        }
    }
    
    /** 
     * @Description: 查找当前遥控器信息，未配置的按键置灰
     */
    private void initPanelConfirmBtn() {

        if (gwDev == null)
            return;

        // Remote info exists only when the gateway's device_info is an RFDevGwInfo with a remote
        // list; otherwise rmtCtrlInfo stays null and the key buttons keep their enabled state.
        if (gwDev.com_udp_info != null
                && gwDev.com_udp_info.device_info != null
                && gwDev.com_udp_info.device_info instanceof RFDevGwInfo) {

            RFDevGwInfo gwInfo = (RFDevGwInfo) gwDev.com_udp_info.device_info;
            if (gwInfo.rmtCtrlInfos != null) {
                // The first entry whose r_id equals rmtCtrlId is used; later duplicates are
                // ignored.
                for (RFRmtCtrlInfo tmp : gwInfo.rmtCtrlInfos) {
                    if (tmp.r_id == rmtCtrlId) {
                        rmtCtrlInfo = tmp;
                        break;
                    }
                }

                if (rmtCtrlInfo != null) {
                    // key[0] to key[3] belong to buttons A to D; a key with real_count 0 is
                    // disabled, so it never opens a light page, and dimmed to alpha 102.
                    if (rmtCtrlInfo.key[0].real_count == 0) {
                        vCtrlA.setEnabled(false);
                        vCtrlA.setAlpha(alpha);
                    }
                    if (rmtCtrlInfo.key[1].real_count == 0) {
                        vCtrlB.setEnabled(false);
                        vCtrlB.setAlpha(alpha);
                    }
                    if (rmtCtrlInfo.key[2].real_count == 0) {
                        vCtrlC.setEnabled(false);
                        vCtrlC.setAlpha(alpha);
                    }
                    if (rmtCtrlInfo.key[3].real_count == 0) {
                        vCtrlD.setEnabled(false);
                        vCtrlD.setAlpha(alpha);
                    }
                } else {
                    // A gateway that lists remotes but not this id closes the page; the return
                    // below then skips any further setup.
                    this.finish();
                    Log.Activity.e("can not find remote ctrl, rmt_id=" + rmtCtrlId);
                }
                return ;
            }
        }
    }

    private void initPanelBackgroud(View view,boolean left, boolean top, boolean right, boolean bottom) {

        // Builds a pressed-state background with solid lines on the chosen sides and attaches it
        // to the view; making the view clickable lets the pressed state show.
        DottedLineDrawable drawable = new DottedLineDrawable(this);
        drawable.setDottedLineEnable(false);
        drawable.setStatePressed(true, normalPressedColor);
        drawable.setDrawDottedLine(left, top, right, bottom);
        drawable.setStrokeWidth(strokeWidth);
        drawable.setLineColor(lineColor);
        drawable.setTargetViewDrawable(view);
        view.setClickable(true);
    }

    /**
     * 将各页面样式清零
     */
    private void clearPageStyle() {
        // Called from refreshListData before any row is built, so setEachPage always ORs into
        // fresh values for the current rebuild.
        aPageStyle = 0;
        bPageStyle = 0;
        cPageStyle = 0;
        dPageStyle = 0;
    }

    /**
     * 根据灯类型确定对应按键组的页面样式
     */
    private void setPageStyle(int lampType, byte keyId){
        // Maps a lamp type to style bits: 1 and 3 give 3, 2 gives 2, 4 gives 12, 5 gives 16, 6
        // gives 32, 7 gives 33, 9 gives 64, and any other type gives 0, which adds nothing. Lights
        // sharing a key combine, e.g. types 2 and 4 give 2 | 12 = 14.
        int page_style = 0;
        switch (lampType){
            case 1:
            case 3:
                page_style = 3;
                break;
            case 2:
                page_style = 2;
                break;
            case 4:
                page_style = 12;
                break;
            case 5:
                page_style = 16;
                break;
            case 6:
                page_style = 32;
                break;
            case 7:
                page_style = 33;
                break;
            case 9:
                page_style = 64;
                break;
            default:break;
        }

        setEachPage(page_style, keyId);
    }

    /**
     * ORs into the field of the given key only; SF_REMOTE_GRO_ALL and unknown ids are ignored, so
     * the ALL button derives its style from the four key fields instead.
     */
    private void setEachPage(int pageStyle, byte keyId) {
        switch (keyId) {
            case SF_REMOTE_GRO_A:
                aPageStyle = pageStyle | aPageStyle;
                break;
            case SF_REMOTE_GRO_B:
                bPageStyle = pageStyle | bPageStyle;
                break;
            case SF_REMOTE_GRO_C:
                cPageStyle = pageStyle | cPageStyle;
                break;
            case SF_REMOTE_GRO_D:
                dPageStyle = pageStyle | dPageStyle;
                break;
            default:break;
        }
    }

    /**
     * The ALL button's style is the union of all keys, e.g. A = 3 and C = 16 give 19, which
     * matches no exact value and has bit 0 set, so it opens page type 3.
     */
    private int getAllPageStyle(){
        return aPageStyle | bPageStyle | cPageStyle | dPageStyle;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        // Runs after initSubView, so listAdapter and panelList exist; rebuilding here shows state
        // that changed while the page was hidden.
        showAllDev();

        if (soundUtls != null) {
            soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), ConfigUtils.getViabrateEnable());
        }

        // onStart and onResume both call startQuery; its removeCallbacks keeps only one pending
        // tick.
        startQuery();
    }

    @Override
    protected void onPause() {
        // Polling stops whenever the page is paused; onResume restarts polling.
        super.onPause();
        stopQuery();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startQuery();
    }

    @Override
    protected void onDestroy() {
        // The query Handler is not touched here; onPause has already removed its pending tick.
        super.onDestroy();
        if (soundUtls != null) {
            soundUtls.release();
        }
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        // groupData is empty only when no row could be built; the offline toast then replaces any
        // button action.
        if (groupData.size() == 0) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
        } else {

            // -1 marks that no light page should open; the power branch leaves it, so only keys
            // A–D and ALL reach UIHelper.showRFLightPage.
            byte icon_type = -1;
            int pageType = 0;
            int pageStyle = 0;
            // Each key appends its own suffix to the page title, e.g. a title plus "-B" for key B.
            String title = getTitleString();

            if (v.getId() == R.id.lede_rmt_ctrl_a) {
                title += "-A";
                int lampType = rmtCtrlInfo.key[0].lamp_type;
                icon_type = SF_REMOTE_GRO_A;
                pageStyle = aPageStyle;
            } else if (v.getId() == R.id.lede_rmt_ctrl_b) {
                title += "-B";
                int lampType = rmtCtrlInfo.key[1].lamp_type;
                icon_type = SF_REMOTE_GRO_B;
                pageStyle = bPageStyle;
            } else if (v.getId() == R.id.lede_rmt_ctrl_c) {
                title += "-C";
                int lampType = rmtCtrlInfo.key[2].lamp_type;
                icon_type = SF_REMOTE_GRO_C;
                pageStyle = cPageStyle;
            } else if (v.getId() == R.id.lede_rmt_ctrl_d) {
                title += "-D";
                int lampType = rmtCtrlInfo.key[3].lamp_type;
                icon_type = SF_REMOTE_GRO_D;
                pageStyle = dPageStyle;
            } else if (v.getId() == R.id.lede_rmt_ctrl_all) {
                title += "-" + getString(R.string.rf_light_all);
                int lampType = rmtCtrlInfo.lamp_type;
                icon_type = SF_REMOTE_GRO_ALL;
                pageStyle = getAllPageStyle();
            } else if (v.getId() == R.id.lede_rmt_ctrl_power) {
                // Setting isPowerClicked and clearing needNotRefreshSns before sendCmd makes the
                // rebuild inside refreshPowerStatus show the new localPower on every bound light,
                // until the next poll tick clears isPowerClicked.
                soundUtls.playSound(1);
                isPowerClicked = true;
                needNotRefreshSns.clear();

                sendCmd(SF_REMOTE_GRO_ALL);
            }

            if (icon_type != -1) {

                // The exact-value tests run first; other styles without bit 0 open page type 2.
                // Styles ORed from several lamp types rarely equal one exact value and fall
                // through to page type 3. Example: lamp types 1 (3) and 6 (32) on one key give 35,
                // so page type 3.
                if (pageStyle == 16) {
                    pageType = 5;
                } else if (pageStyle == 8) {
                    pageType = 6;
                } else if (pageStyle == 33) {
                    pageType = 7;
                } else if (pageStyle == 64) {
                    pageType = 9;
                } else if ((pageStyle & 1) != 1) {
                    pageType = 2;
                } else {
                    pageType = 3;
                }
                // Both the derived pageType and the raw pageStyle bits are passed, with the key id
                // as icon_type, so the opened page gets the whole style union.
                UIHelper.showRFLightPage(this, handle, rmtCtrlId, icon_type,
                                    pageType, title, pageStyle);
            }
        }
    }

    /** 通讯控灯参数 */
    private  boolean localPower = true;
    /**
     * True from a panel power tap until the next queryRunnable tick; while it is set,
     * buildListData replaces each row's power with localPower unless that slave handle is in
     * needNotRefreshSns.
     */
    private boolean isPowerClicked = false;
    /**
     * Chooses the arrow-and-swipe-menu branch of setLayout; it is only set here, so that branch is
     * the one in use.
     */
    private boolean isReplaceIswujia = true;

    /**
     * 整个控灯面板控制
     * @param type 见 SF_REMOTE_GRO_XXX 定义
     */
    private void sendCmd(byte type) {
        // localPower starts true, so the first tap sends power false and each later tap flips it;
        // it counts taps and is never read back from the lights.
        RFLightState rfState = new RFLightState(3);
        localPower = !localPower;
        rfState.power = localPower;
        rfState.ctrl_mode = 13;
        // The button and rows are updated before the command is sent; the command's return code is
        // only logged.
        refreshPowerStatus();
        int ret = CLib.ClRFLampRmtCtrl(handle, rmtCtrlId, type, rfState);

        Log.Activity.d("all ctrl ret=" + ret);
    }

    /**
     * Full opacity means on and alpha 102 means off; showAllDev then rebuilds every row with the
     * override from isPowerClicked in effect.
     */
    private void refreshPowerStatus() {
        if (localPower) {
            vCtrlPower.setAlpha(255);
        } else {
            vCtrlPower.setAlpha(alpha);
        }
        showAllDev();
    }

    /**
     * groupData holds at most one placeholder label, and childData holds that group's rows at the
     * same index; the adapter, the holders, the scroll listener and the click handler all read
     * them.
     */
    private List<String> groupData = new ArrayList<String>();
    private List<List<ListData>> childData = new ArrayList<List<ListData>>();
    /**
     * Slave handles, stored with value 1, whose power was set from their own row or whose light
     * page was opened; buildListData leaves their power alone while isPowerClicked is set, and
     * each panel power tap clears the set.
     */
    private SparseIntArray needNotRefreshSns = new SparseIntArray();

    /**
     * 展开列表视图所需数据
     */
    public class ExpandAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return groupData.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Both lists are filled together in refreshListData, so every valid group position has
            // a row list.
            return childData.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return groupData.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childData.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds below returns false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            // Every group shows the same empty layout; the label in groupData is never displayed,
            // and a recycled view is returned as is.
            if (convertView == null) {
                convertView = getLayout(R.layout.list_empty);
            }
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition,
                boolean isLastChild, View convertView, ViewGroup parent) {
            ChildViewHolder childViewHolder = null;
            View v = null;
            // A new row inflates dev_list_item and stores its holder in the view tag; recycled
            // rows reuse that holder, so every setting below must be reapplied on each call.
            if (convertView == null) {
                childViewHolder = new ChildViewHolder();
                v = getLayout(R.layout.dev_list_item);
                childViewHolder.initHolderView(v);
                v.setTag(childViewHolder);
            } else {
                v = convertView;
                childViewHolder = (ChildViewHolder) v.getTag();
            }

            // 设置列表项点击样式
            AppStyleManager.setListItemClickSelectorStyle(LightRemoteControl.this, childViewHolder.bar);

            // Must come before setSlideImges and setLayout, because getListPos, isBottomItem and
            // getListData read these indices.
            childViewHolder.setData(groupPosition, childPosition);


            ListData data = childData.get(groupPosition).get(childPosition);
            childViewHolder.txt_desp_line2.setVisibility(View.GONE);
            childViewHolder.txt_desp_line3.setVisibility(View.VISIBLE);

            childViewHolder.setSlideImges(data);
            childViewHolder.btn_long_click.setVisibility(View.VISIBLE);
            childViewHolder.btn_long_click_area.setVisibility(View.VISIBLE);
            // The arrow drawable is tinted with main_color; SRC_ATOP keeps the drawable's alpha
            // and replaces its color.
            Drawable drawable = getResources().getDrawable(R.drawable.air_plug_led_expland);
            drawable.setColorFilter(main_color, PorterDuff.Mode.SRC_ATOP);
            childViewHolder.btn_long_click.setBackgroundDrawable(drawable);
            childViewHolder.setArrowSlideClick();
            // Upgrade indicators are hidden and made inert for every light row.
            childViewHolder.upgradeTab.setVisibility(View.GONE);
            childViewHolder.upgradeClicker.setVisibility(View.GONE);
            childViewHolder.upgradeClicker.setClickable(false);

            // 设置item属性位置
            childViewHolder.setLayout(v, false);

            // 刷新界面
            childViewHolder.image.setImageRid(data.icon);
            childViewHolder.image.setColors(data.ic_color, data.ic_color);
            childViewHolder.title.setText(data.title);
            childViewHolder.txt_desp_line3.setText(data.desc);

            // 设置点击事件
            childViewHolder.setBarClickNormal();

            // Encodes the position as groupPosition * 100 + childPosition, e.g. group 0 child 3
            // gives id 3.
            v.setId(groupPosition * 100 + childPosition);
            return v;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

    }

    /**
     * One list row: the slave, its RFLightState, which is the same object as
     * slave.rfdev.dev_priv_data so changes to its power affect that data, plus display strings and
     * swipe-action bits; built only by buildListData.
     */
    private class ListData {

        public Slave   slave;
        public RFLightState lightState; // 控灯状态
        public int icon;
        public int ic_color;
        public SpannableStringBuilder title;
        public SpannableStringBuilder desc;
        public BitSet editSet;

        public ListData(Slave slave, RFLightState lightState, byte keyId) {
            this.lightState = lightState;
            this.slave = slave;

            // Lamp type 5 gets the switch icon regardless of key; RGB lamps get the RGB icon of
            // their key, and other lamps the plain key icon.
            if (lightState.lamp_type == 5) {
                icon = R.drawable.img_rf_light_sw;
            } else if (lightState.isRGBType()) {
                icon = getRGBIcByKeyId(keyId);
            } else {
                icon = getIcByKeyId(keyId);
            }

            // The same color is passed twice to setColors in getChildView, so the icon looks the
            // same in both of its states.
            ic_color = getResources().getColor(R.color.orange_warm);

            // 设置左边标题
            title = getTitleTxt(slave, lightState);

            // 设置右边描述
            desc = getDevDescTextAndColor(lightState);


            // 滑动菜单：编辑、开关
            editSet = new BitSet();
            // Bits 10 and 5 are the edit and power actions handled in setSlideImges and
            // setSlideCallback; with two bits set, setLayout makes the swipe area twice
            // DEL_WIDTH_RATE times the row height wide.
            editSet.set(10);
            editSet.set(5);

            // 如果数据不可靠，先发下查询
            if (lightState.isDataInvalid()) {
                // Invalid data triggers a status query for this slave through the gateway while
                // the row is built; meanwhile the row shows the fields it has.
                RFSlaveDev.querySlaveStatus(this.slave,
                        gwDev.handle, gwDev.sn);
            }
        }

        /**
         * 根据按键组获取 RGB 灯的图标
         */
        private int getRGBIcByKeyId(int keyId){
            // Key ids outside A–D, including SF_REMOTE_GRO_ALL, keep the group-A RGB icon set as
            // the default.
            int iconId = R.drawable.lede_rmt_ctrl_group_rgb_a;
            switch (keyId){
                case SF_REMOTE_GRO_A :
                    iconId = R.drawable.lede_rmt_ctrl_group_rgb_a;
                    break;
                case SF_REMOTE_GRO_B :
                    iconId = R.drawable.lede_rmt_ctrl_group_rgb_b;
                    break;
                case SF_REMOTE_GRO_C :
                    iconId = R.drawable.lede_rmt_ctrl_group_rgb_c;
                    break;
                case SF_REMOTE_GRO_D :
                    iconId = R.drawable.lede_rmt_ctrl_group_rgb_d;
                    break;
            }
            return iconId;
        }

        private int getIcByKeyId(int keyId){
            // Same mapping as the RGB variant, with the group-A icon as default for any other id.
            int iconId = R.drawable.lede_rmt_ctrl_group_a;
            switch (keyId){
                case SF_REMOTE_GRO_A :
                    iconId = R.drawable.lede_rmt_ctrl_group_a;
                    break;
                case SF_REMOTE_GRO_B :
                    iconId = R.drawable.lede_rmt_ctrl_group_b;
                    break;
                case SF_REMOTE_GRO_C :
                    iconId = R.drawable.lede_rmt_ctrl_group_c;
                    break;
                case SF_REMOTE_GRO_D :
                    iconId = R.drawable.lede_rmt_ctrl_group_d;
                    break;
            }
            return iconId;
        }

        private SpannableStringBuilder getDevDescTextAndColor(
                @NonNull RFLightState rfState) {
            // The power text comes from RFLightDev; one green span covers it from 0 to its length,
            // e.g. a 2-character text gets the span 0 to 2.
            String txt = getString(RFLightDev.getRFLightPowerStringRes(rfState));
            int color_online = getResources().getColor(R.color.green);

            int online_len = txt.length();

            SpannableStringBuilder builder = new SpannableStringBuilder(txt);
            ForegroundColorSpan online_span = new ForegroundColorSpan(
                    color_online);
            builder.setSpan(online_span, 0, online_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        private SpannableStringBuilder getTitleTxt(
                                @NonNull Slave slave, @NonNull RFLightState rfState) {

            // When the object name equals the formatted serial, the title becomes the lamp type
            // name plus the bracketed serial part; otherwise slave.name is shown unstyled.
            if(slave.getObjName().equals(MyUtils.FormatSn(slave.sn))){
                StringBuffer sb = new StringBuffer();
                int gray = getResources().getColor(R.color.gray);

                sb.append(getTypeName(rfState));
                int type_end = sb.length();
                // The spans start at type_end + 1 to skip the space: with a 3-character type name,
                // type_end is 3 and gray plus 10 dp size cover positions 4 to the end, i.e. only
                // the bracketed part.
                sb.append(" [" + MyUtils.formatSnLast4Show(slave.sn) + "]");
                int sn_end = sb.length();

                SpannableStringBuilder builder = new SpannableStringBuilder(sb);
                ForegroundColorSpan gray_span = new ForegroundColorSpan(gray);
                builder.setSpan(gray_span, type_end + 1, sn_end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // AbsoluteSizeSpan takes px here, so dip2px turns 10 dp into px first.
                AbsoluteSizeSpan span = new AbsoluteSizeSpan(MyUtils.dip2px(getBaseContext(), 10f));
                builder.setSpan(span, type_end + 1, sn_end,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                return builder;
            }else{
                return new SpannableStringBuilder(slave.name);
            }
        }

        private String getTypeName(@NonNull RFLightState rfState) {
            // Only lamp type 5 is named as a switch; every other type gets the LED name.
            if (rfState.lamp_type == 5) {
                return getString(R.string.rfgw_type_dianwei_switch);
            } else {
                return getString(R.string.rfgw_type_led);
            }
        }

        /**
         * 获取当前设备开关状态
         * @return 0 当前开启 1 当前关闭
         */
        public int getPowerStatus() {
            // The 0/1 result picks the swipe cell's label and color in setSlideImges: a light that
            // is on offers power off, one that is off offers power on.
            if (lightState.power) {
                return 0;
            } else {
                return 1;
            }
        }

        /**
         * 点击开关
         */
        public void onPowerClick() {
            // Invalid data is replaced by a new state object before toggling; isScenceModeId
            // states get modeId 9 before the command.
            if (lightState.isDataInvalid()) {
                lightState = new RFLightState(3);
            }

            if (lightState.isScenceModeId()) {
                lightState.modeId = 9;
            }

            lightState.ctrl_mode = 13;
            lightState.power = !lightState.power;

            // On success the handle is recorded so that a rebuild while isPowerClicked is set does
            // not overwrite this row's power with localPower; other results are shown through
            // CLib.showRSErro.
            int ret = lightState.setLightState(slave.handle);
            if (ret == 0) {
                needNotRefreshSns.put(slave.handle,1);
                soundUtls.playSound(1);
            } else {
                CLib.showRSErro(getBaseContext(), ret);
            }
        }

        /**
         * 列表项目单击事件
         */
        public void onItemClick() {
            // Recorded before opening the light page, so the panel override does not cover this
            // slave's power after returning.
            needNotRefreshSns.put(slave.handle, 1);
            UIHelper.showRFLightPage(LightRemoteControl.this, slave.handle);
        }
    }

    /**
     * Caches the views of one dev_list_item row, keeps its group and child index, and sizes every
     * element from itemHeight with the ratio constants below.
     */
    private class ChildViewHolder{
        /**
         * Fractions of itemHeight; with itemHeight 216 px the icon is (int)(0.65 × 216) = 140 px
         * square and its side margins (int)(0.167 × 216) = 36 px.
         */
        private static final float IMG_RATE = 0.65f;
        private static final float IMG_LEFT_MARGIN_RATE = 0.167f;
        private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;
        private static final float TITLE_TEXT_RATE = 0.233f;
        private static final float DESC_TEXT_RATE = 0.183f;
        private static final float TOP_PADDING_RATE = 0.25f;
        private static final float BOTTOM_PADDING_RATE = 0.25f;
        private static final float BUTTON_RATE = 0.4f;
        private static final float BUTTON_ARROW_RATE = 0.25f;
        private static final float BUTTON_ARROW_AREA_RATE = 0.575f;
        private static final float BUTTON_RIGHT_MARGIN_RATE = 0.167f;

        /**
         * Each swipe action cell is 1.2 × itemHeight wide; the icon inside is half the height,
         * with small top and bottom margins.
         */
        private static final float DEL_WIDTH_RATE = 1.2f;
        private static final float SLIDE_IMG_WIDTH_RATE = 0.5f;
        private static final float SLIDE_IMG_TOP_MARIN_RATE=0.15f;
        private static final float SLIDE_IMG_BOTTOM_MARIN_RATE = 0.03f;
        private static final float SLIDE_TEXT_SIZE = 0.14f;

        /**
         * The upgrade tab is 20% of the row height tall, and its width is height / 0.68.
         */
        private static final float TAB_IMG_HEIGHT_RATE = 0.20f;
        private static final float TAB_IMG_HW_RATE = 0.68f;

        public BaseButton image;
        public TextView title;
        public TextView txt_desp_line2;
        public TextView txt_desp_line3;
        public ImageView upgradeTab;
        public ImageView upgradeClicker;
        public ImageButton btn_long_click;
        public Button btn_long_click_area;
        public  TextView rightText3;
        public  TextView rightText2;
        public  TextView rightText1;
        public  RelativeLayout rightImgContainer3;
        public  RelativeLayout rightImgContainer2;
        public  RelativeLayout rightImgContainer1;
        public  ImageView rightImg3;
        public  ImageView rightImg2;
        public  ImageView rightImg1;

        private float itemHeight;

        public View divider;
        public View bottomDivider;
        public View bar;
        private int groupIndex;
        private int childIndex;

        /**
         * Flat list position of this row: each earlier group adds its children plus one header,
         * then this group's header adds one. Example: group 0, child 2 gives 3.
         */
        private int getListPos() {
            int pos = 0;

            for (int i = 0; i < groupIndex; ++i) {
                pos += childData.get(i).size() + 1;
            }

            return pos + childIndex + 1;
        }

        /**
         * Reads the row from the current indices, so it is only valid after setData for this bind.
         */
        private ListData getListData() {
            return childData.get(groupIndex).get(childIndex);
        }


        public void setBarClickNormal() {
            bar.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // A tap on a row while any row is swiped only closes the swipe menu; otherwise
                    // it opens the light's page through onItemClick.
                    if (panelList.isSwiped()) {
                        panelList.cancelSwipe();
                    } else {
                        final ListData data = getListData();
                        data.onItemClick();
                    }


                }
            });
        }

        /**
         * The arrow area toggles the swipe menu: closes it when a row is swiped, otherwise asks
         * the list to show the right-side actions.
         */
        public void setArrowSlideClick() {
            btn_long_click_area.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (panelList.isSwiped()) {
                        panelList.cancelSwipe();
                    } else {
                        panelList.showRight();
                    }
                }
            });
        }

        /**
         * Caches view references once per inflated row; getChildView calls this only for new
         * views.
         */
        public void initHolderView(View v) {
            image = (BaseButton) v.findViewById(R.id.img_list_defualt);
            title = (TextView) v.findViewById(R.id.txt_list_defualt_desp1);
            upgradeTab = (ImageView) v.findViewById(R.id.tab);
            upgradeClicker = (ImageView) v.findViewById(R.id.tab_clicker);
            txt_desp_line2 = (TextView) v.findViewById(R.id.txt_list_defualt_desp2);
            txt_desp_line3 = (TextView) v.findViewById(R.id.txt_list_defualt_desp3);
            btn_long_click = (ImageButton) v.findViewById(R.id.ib_air_plug_list_item_lc);
            btn_long_click_area = (Button) v.findViewById(R.id.right_arrow_click_area);
            divider = v.findViewById(R.id.top_divider);
            bottomDivider = v.findViewById(R.id.bottom_divider);
            rightImgContainer1 = (RelativeLayout)v.findViewById(R.id.slide_img1_container);
            rightImgContainer2 = (RelativeLayout)v.findViewById(R.id.slide_img2_container);
            rightImgContainer3= (RelativeLayout)v.findViewById(R.id.slide_img3_container);
            rightImg1 = (ImageView) v.findViewById(R.id.slide_img1);
            rightImg2 = (ImageView) v.findViewById(R.id.slide_img2);
            rightImg3 = (ImageView) v.findViewById(R.id.slide_img3);
            rightText1 = (TextView) v.findViewById(R.id.slide_text1);
            rightText2 = (TextView) v.findViewById(R.id.slide_text2);
            rightText3 = (TextView) v.findViewById(R.id.slide_text3);
            bar = v.findViewById(R.id.rel_list_defualt);
        }

        /**
         * 设置该Item的行列位置属性
         * @param groupIndex
         * @param childIndex
         */
        public void setData(int groupIndex, int childIndex) {
            // Recycled holders are rebound to new rows, so these indices must be set on every
            // getChildView call.
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        /**
         * True only for the last child of the last group, whose bottom divider is made visible in
         * setLayout.
         */
        public boolean isBottomItem() {
            return groupIndex == groupData.size() - 1 &&
                    childIndex == childData.get(groupIndex).size() - 1;
        }

        public void setLayout(View layout, boolean isNewSmartPlug) {

            // getActivitySize is called before this.width is used for the bar below.
            LightRemoteControl.this.getActivitySize();

            ScreenUtil.initTextSizeTable(LightRemoteControl.this);

            // Text sizes derive from the row height, e.g. 216 px gives a title height of 62.9 px,
            // cast to 62 before ScreenUtil.getTextSp converts it to sp.
            itemHeight = getItemHeight();
            float titleHeight = itemHeight * 0.29125f;
            float titleTextSize = ScreenUtil.getTextSp((int)titleHeight);
            float descTextSize = itemHeight * 0.22874999f;
            descTextSize = ScreenUtil.getTextSp((int)descTextSize);
            float titleTopMargin = itemHeight * 0.19175f;
            float descBottomMargin = itemHeight * 0.20425001f;

            // New params fill the parent width; existing ones are switched to WRAP_CONTENT width,
            // and both take itemHeight as the row height.
            AbsListView.LayoutParams lp1 = (AbsListView.LayoutParams) layout.getLayoutParams();
            if (lp1 == null) {
                lp1 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)itemHeight);
            } else {
                lp1.height = (int)itemHeight;
                lp1.width = AbsListView.LayoutParams.WRAP_CONTENT;
            }
            layout.setLayoutParams(lp1);

            // 左侧背景
            LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) bar.getLayoutParams();
            lp3.height = LinearLayout.LayoutParams.MATCH_PARENT;
            // The bar spans the activity width so the row's content fills the screen before the
            // swipe area.
            lp3.width = LightRemoteControl.this.width;
            bar.setLayoutParams(lp3);

            // 调整图片位置与尺寸
            RelativeLayout.LayoutParams lp4 = (RelativeLayout.LayoutParams) image.getLayoutParams();
            lp4.height = (int)(IMG_RATE * itemHeight);
            lp4.width = lp4.height;
            lp4.leftMargin = (int)(IMG_LEFT_MARGIN_RATE*itemHeight);
            lp4.rightMargin = (int)(IMG_RIGHT_MARGIN_RATE*itemHeight);
            lp4.addRule(RelativeLayout.CENTER_VERTICAL);
            image.setLayoutParams(lp4);

            // 显示 顶部 底部 分割线
            divider.setVisibility(View.VISIBLE);
            if (isBottomItem()) {
                bottomDivider.setVisibility(View.VISIBLE);
            }


            image.setShape(3);
            image.setStyle(2);
            image.setClickable(false);

            // 调整 标题 文字大小
            RelativeLayout.LayoutParams lp5 = (RelativeLayout.LayoutParams) title.getLayoutParams();
            // The title sits right of the icon and is pushed down by titleTopMargin, 19% of the
            // row height.
            lp5.addRule(RelativeLayout.RIGHT_OF, R.id.img_list_defualt);
            lp5.topMargin = (int)titleTopMargin;
            title.setLayoutParams(lp5);
            title.setTextSize(titleTextSize);

            RelativeLayout.LayoutParams lp12 = (RelativeLayout.LayoutParams) upgradeTab.getLayoutParams();
            // Sized only while the width is still MATCH_PARENT; after the first call the width is
            // a pixel value, so recycled rows skip this block.
            if (lp12.width == ViewGroup.LayoutParams.MATCH_PARENT) {
                lp12.height = (int)(itemHeight * TAB_IMG_HEIGHT_RATE);
                lp12.width = (int)(lp12.height/TAB_IMG_HW_RATE);
                lp12.leftMargin = (int)(lp12.height * 0.20f);
                lp12.bottomMargin = (int)(titleHeight * 0.20f);
                upgradeTab.setLayoutParams(lp12);
                upgradeTab.setImageResource(R.drawable.update_tab);
            }

            RelativeLayout.LayoutParams lp13 = (RelativeLayout.LayoutParams) upgradeClicker.getLayoutParams();
            // The clicker area is twice the tab's height and width, e.g. a 43 px tab height gives
            // 86 px.
            lp13.height = (int)((itemHeight * TAB_IMG_HEIGHT_RATE) * 2.0f);
            lp13.width = (int)((lp13.height/TAB_IMG_HW_RATE) * 2.0f);
            lp13.leftMargin = (int)(lp13.height * 0.20f);
            lp13.bottomMargin = (int)(titleHeight * 0.20f);
            upgradeClicker.setLayoutParams(lp13);

            // 调整 描述 文字大小
            if (isNewSmartPlug) {
                RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) txt_desp_line2
                        .getLayoutParams();
                lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp6.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                lp6.bottomMargin = (int) descBottomMargin;
                txt_desp_line2.setLayoutParams(lp6);
                txt_desp_line2.setTextSize(descTextSize);
            } else {
                RelativeLayout.LayoutParams lp6 = (RelativeLayout.LayoutParams) txt_desp_line3
                        .getLayoutParams();
                lp6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lp6.addRule(RelativeLayout.ALIGN_LEFT, R.id.txt_list_defualt_desp1);
                lp6.bottomMargin = (int) descBottomMargin;
                txt_desp_line3.setLayoutParams(lp6);
                txt_desp_line3.setTextSize(descTextSize);
            }

            // The branch without the arrow makes btn_long_click a full-height button and registers
            // a slide width of 0 for this list position.
            if (!isReplaceIswujia) {
                int margin = (int)(IMG_LEFT_MARGIN_RATE*itemHeight);

                // 调整 向左侧划动 按钮大小
                RelativeLayout.LayoutParams lp15 = (RelativeLayout.LayoutParams) btn_long_click
                        .getLayoutParams();
                lp15.height = (int)itemHeight;
                lp15.width = (int)(BUTTON_RATE*itemHeight) + margin*2;
                btn_long_click.setLayoutParams(lp15);
                btn_long_click.setPadding(margin, 0, margin, 0);
                panelList.setSlideWidth(getListPos(), 0);
            } else {

                // 调整 向左侧划动 按钮大小
                RelativeLayout.LayoutParams lp7 = (RelativeLayout.LayoutParams) btn_long_click
                        .getLayoutParams();
                // The arrow is a square 25% of the row height, inset from the right by 16.7% of
                // it.
                lp7.height = (int)(BUTTON_ARROW_RATE * itemHeight);
                lp7.width = lp7.height;
                lp7.rightMargin = (int)(BUTTON_RIGHT_MARGIN_RATE * itemHeight);
                btn_long_click.setLayoutParams(lp7);

                RelativeLayout.LayoutParams lp8 = (RelativeLayout.LayoutParams) btn_long_click_area
                        .getLayoutParams();
                lp8.height = (int) itemHeight;
                lp8.width = (int)(BUTTON_ARROW_AREA_RATE * lp8.height);
                btn_long_click_area.setLayoutParams(lp8);

                // 调整 向右侧划动的图片 大小
                LinearLayout.LayoutParams lp9 = (LinearLayout.LayoutParams) rightImgContainer1.getLayoutParams();
                // All three action cells get the same width, whether or not setSlideImges shows
                // them.
                lp9.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer1.setLayoutParams(lp9);

                RelativeLayout.LayoutParams lp10 = (RelativeLayout.LayoutParams) rightImg1.getLayoutParams();
                lp10.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                lp10.height = lp10.width;
                lp10.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                lp10.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg1.setLayoutParams(lp10);
                // Text size is 14% of the row height converted from px to sp, e.g. 216 px gives
                // about 30 px before conversion.
                int slideTextSize = ScreenUtil.px2sp(LightRemoteControl.this,itemHeight * SLIDE_TEXT_SIZE);
                rightText1.setTextSize(slideTextSize);

                LinearLayout.LayoutParams lp14 = (LinearLayout.LayoutParams) rightImgContainer2.getLayoutParams();
                lp14.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer2.setLayoutParams(lp14);

                RelativeLayout.LayoutParams lp16 = (RelativeLayout.LayoutParams) rightImg2.getLayoutParams();
                lp16.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                lp16.height = lp16.width;
                lp16.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                lp16.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg2.setLayoutParams(lp16);
                int slideTextSize2 = ScreenUtil.px2sp(LightRemoteControl.this,itemHeight * SLIDE_TEXT_SIZE);
                rightText2.setTextSize(slideTextSize2);

                LinearLayout.LayoutParams lp17= (LinearLayout.LayoutParams) rightImgContainer3.getLayoutParams();
                lp17.width = (int) (itemHeight * DEL_WIDTH_RATE);
                rightImgContainer3.setLayoutParams(lp17);

                RelativeLayout.LayoutParams lp18 = (RelativeLayout.LayoutParams) rightImg3.getLayoutParams();
                lp18.width = (int) (itemHeight * SLIDE_IMG_WIDTH_RATE);
                lp18.height = lp18.width;
                lp18.topMargin = (int) (itemHeight * SLIDE_IMG_TOP_MARIN_RATE);
                lp18.bottomMargin = (int)(itemHeight * SLIDE_IMG_BOTTOM_MARIN_RATE);
                rightImg3.setLayoutParams(lp18);
                int slideTextSize3 = ScreenUtil.px2sp(LightRemoteControl.this,itemHeight * SLIDE_TEXT_SIZE);
                rightText3.setTextSize(slideTextSize3);


                // The swipe width is one cell width times the number of actions; e.g. itemHeight
                // 216 gives (int)(259.2) = 259, times 2 actions = 518 px, registered for this
                // row's flat list position.
                BitSet bitSet = getListData().editSet;

                if (bitSet != null) {
                    int width = (int) (itemHeight * DEL_WIDTH_RATE) * bitSet.cardinality();
                    panelList.setSlideWidth(getListPos(), width);
                } else {
                    panelList.setSlideWidth(getListPos(), 0);
                }
            }
        }


        /**
         * 根据滑动功能集合设置滑动菜单的文字图片
         * @param data 数据数据集
         */
        public void setSlideImges(ListData data) {
            // 用 BitSet 记录滑动菜单需要显示的事件

            BitSet bitSet = data.editSet;
            // Fills the swipe cells from editSet; imgSrcs is indexed by action id, so ids range up
            // to 17.
            int imgSrcs[] = WuDev.getSlideActionsDrawbles();

            int imgSrc[] = new int[bitSet.cardinality()];
            int Slide_Actions[] = new int[bitSet.cardinality()];
            int index = 0;
            // Scanning from 17 down to 0 places higher action ids first: with editSet {5, 10},
            // edit (10) lands in slot 0 and power (5) in slot 1.
            for (int i = 17; i >= 0; i--) {
                if (bitSet.get(i)) {
                    imgSrc[index] = imgSrcs[i];
                    Slide_Actions[index] = i;
                    index++;
                }
            }
            // 先所有隐藏。然后在设置显示
            rightImgContainer1.setVisibility(View.GONE);
            rightImgContainer2.setVisibility(View.GONE);
            rightImgContainer3.setVisibility(View.GONE);

            // Slot 0 uses container 3, slot 1 container 2 and slot 2 container 1; cells not filled
            // stay hidden from the reset above.
            for (int i = 0; i < Slide_Actions.length; i++) {
                ImageView img = null;
                TextView text = null;
                RelativeLayout imgContainer = null;

                if (i == 0) {
                    img = rightImg3;
                    text = rightText3;
                    imgContainer = rightImgContainer3;
                } else if (i == 1) {
                    img = rightImg2;
                    text = rightText2;
                    imgContainer = rightImgContainer2;
                } else if (i == 2) {
                    img = rightImg1;
                    text = rightText1;
                    imgContainer = rightImgContainer1;
                }

                img.setBackgroundColor(getResources().getColor(R.color.transparent));
                img.clearColorFilter();
                imgContainer.setVisibility(View.VISIBLE);
                img.setImageResource(imgSrc[i]);
                img.setColorFilter(Color.WHITE);
                text.setTextColor(Color.WHITE);

                // Each action id gets its own background and label: 10 is edit, 5 is the power
                // toggle, and 0 is upgrade in the upgrade color.
                if (Slide_Actions[i] == 10) {
                    // 编辑
                    imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));
                    text.setText(getString(R.string.common_edit));
                } else if (Slide_Actions[i] == 5) {
                    // 开关
                    text.setTextColor(getResources().getColor(R.color.white));
                    // The label offers the opposite of the current state, since getPowerStatus
                    // returns 0 while on and 1 while off.
                    int power = data.getPowerStatus();
                    if (power == 0) {
                        // 已开，显示关闭
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_off));
                        text.setText(getString(R.string.timer_poweroff));
                    } else if (power == 1) {
                        // 已关，显示开启
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        text.setText(getString(R.string.timer_poweron));
                    } else {
                        // 默认都设置为开
                        imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_power_on));
                        text.setText(getString(R.string.timer_power));
                    }

                } else if (Slide_Actions[i] == 0) {
                    // 升级
                    imgContainer.setBackgroundColor(getResources().getColor(R.color.list_slide_img1));

                    int color = getResources().getColor(R.color.list_slide_upgrade);
                    img.setColorFilter(color);
                    text.setTextColor(getResources().getColor(R.color.list_slide_upgrade));

                    text.setText(getString(R.string.common_upgrade));
                }

                // The click handler is reattached on every bind, so a recycled cell acts on the
                // row it now shows.
                setSlideCallback(imgContainer, Slide_Actions[i], data);
            }
        }

        /**
         * 根据事件类型设置滑动菜单的点击事件
         * @param view 滑动菜单View
         * @param type 事件类型
         * @param data 数据集合
         */
        private void setSlideCallback(View view,int type,ListData data) {
            // Routes an action id to its click handler; ids without a case make the view not
            // clickable, and id 0 leaves the view's listener as it was.
            switch (type) {
                case 0:
                    break;
                case 5:
                    setPowerback(view,data);
                    break;
                case 15:
                    setDelCallback(view,data);
                    break;
                case 10:
                    setEditCallback(view, data);
                    break;
                case 12:
                    setRenameCallback(view, data);
                    break;
                case 13:
                    setModPwdCallback(view,data);
                    break;
                default:
                    view.setClickable(false);
                    break;
            }

        }

        /**
         * Closes the swipe menu before opening the edit dialog for the row.
         */
        private void setEditCallback(View view, final ListData listData) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    onClickEditImg(listData);

                }
            });
        }

        /**
         * Closes the swipe menu, then toggles that light's power through ListData.onPowerClick.
         */
        private void setPowerback(View view,final ListData data) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    data.onPowerClick();
                }
            });
        }

        /**
         * Closes the swipe menu, then opens the rename dialog directly.
         */
        private void setRenameCallback(View view,final ListData data) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                    modName(data);
                }
            });

        }

        /**
         * The click closes the swipe menu and does nothing with data.
         */
        private void setModPwdCallback(View view,final ListData data) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                }
            });
        }

        /**
         * The click closes the swipe menu and does nothing with data.
         */
        private void setDelCallback(View view,final ListData data) {
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    panelList.cancelSwipe();
                }
            });
        }

    }

    /**
     * All rows share the height passed in the intent, or its 72 dp default.
     */
    private int getItemHeight() {
        return listItemHeight;
    }

    /**
     * Builds a row only for an online slave with RFLightState data that names this remote in
     * r_info; every other case returns null and refreshListData drops the slave.
     */
    private ListData buildListData(@NonNull Slave slave) {
        // 设备离线，不显示
        if (slave.status != 2) {
            return null;
        }

        RFLightState lightState = null;
        if (slave.rfdev.dev_priv_data != null
                && slave.rfdev.dev_priv_data instanceof RFLightState) {
            lightState = (RFLightState) slave.rfdev.dev_priv_data;

            if (lightState.r_info != null) {
                for (int i = 0; i < lightState.r_info.length; i++) {
                    // The first r_info entry for rmtCtrlId is used; entries for other remotes are
                    // logged and skipped.
                    if (lightState.r_info[i].remote_id == rmtCtrlId) {

                        // While a panel power tap is pending, the shared state's power is
                        // overwritten with localPower unless the slave handle is in
                        // needNotRefreshSns.
                        if (needNotRefreshSns.get(slave.handle,0) == 0 && isPowerClicked) {
                            lightState.power = localPower;
                        }

                        // Records the lamp type's style bits under this light's key before
                        // building the row, so the key buttons see every listed light.
                        setPageStyle(lightState.lamp_type, lightState.r_info[i].getABCDKeyId());
                        return new ListData(slave, lightState, lightState.r_info[i].getABCDKeyId());
                    } else {
                        if (DEBUG) Log.Activity.e("remote_id is not correct,sn=" + slave.sn +
                                ",rmt_id=" + lightState.r_info[i].remote_id);
                    }
                }
            } else {
                if (DEBUG) Log.Activity.e("Slave RFLightState r_info is null");
            }
        } else {
            if (DEBUG) Log.Activity.e("Slave rfdev.dev_priv_data is null!");
        }

        return null;
    }

    /**
     * 点击编辑时弹出选择框
     */
    private void onClickEditImg(final ListData listData) {
        // The dialog title is the slave's serial, with a single rename entry.
        final StripDialog dialog = new StripDialog(this);
        dialog.setStripTitle(String.valueOf(listData.slave.sn));
        dialog.setItems(
                new String[] {getString(R.string.v3_list_long_rename2)}, new int[] {
                        getResources().getColor(R.color.strip_text)});
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog, String tag, int which) {
                dialog.dismiss();
                // Items are matched by their label text, so the tag must equal the same string
                // resource.
                if (tag.equals(getString(R.string.v3_list_long_rename2))) {
                    modName(listData);
                }
            }
        });
        dialog.show();

    }

    /**
     * 点击修改设备昵称
     */
    protected void modName(final ListData listData) {
        // Builds a text edit dialog prefilled with the current object name; the length limit comes
        // from ConfigUtils when CLib info carries one.
        int gray = getResources().getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dialog = CustomSlidDialog.editDialog(this);
        dialog.setEditText(listData.slave.getObjName());
        dialog.setEditHintText(getString(R.string.sys_settings_nickname_desp));
        if (ConfigUtils.getCLibInfo() != null && ConfigUtils.getCLibInfo().limit != null) {
            dialog.addEditTextWatcher(new EditTextWatcher(
                    ConfigUtils.getCLibInfo().limit.max_user_name_len));
        }
        dialog.setTitleTextColor(gray);
        dialog.setButtonTextColor(gray);
        dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dialog.setEditTextColor(gray);
        dialog.initEditInputType();

        dialog.setCancelable(true);
        dialog.setTitle(getString(R.string.slave_input_name));
        dialog.setLineColor(gray);
        dialog.setTitleSize(ScreenUtil.px2sp(this,
                getResources().getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String name = dialog.getTypeString();
                // Null or empty input keeps the dialog open and shows a prompt; a non-empty name
                // is sent through RFGWDevModeName and the dialog closes.
                if (name != null && name.length() > 0) {

                    RFDevGwInfo.RFGWDevModeName(listData.slave, name);
                    dialog.dismiss();
                } else {
                    AlertToast.showAlert(LightRemoteControl.this, getString(R.string.slave_input_name));
                }
            }
        });
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Created with the activity on the main thread, so queryRunnable runs there alongside the
     * scroll listener that fills visibleSlaves.
     */
    private Handler queryHandler = new Handler();
    private Runnable queryRunnable = new Runnable() {

        @Override
        public void run() {
            // Polls only while rows are visible; with an empty list the tick neither queries nor
            // reschedules, and polling resumes only on the next startQuery.
            if (visibleSlaves.size() > 0) {
                int[] handles = new int[visibleSlaves.size()];
                for (int i = 0; i < visibleSlaves.size(); ++i) {
                    handles[i] = visibleSlaves.get(i);
                }

                // Clearing the flag before the query lets the next rebuild show the power reported
                // by the slaves instead of localPower.
                isPowerClicked = false;

                CLib.ClRFGWDevWorkQuery(handle, handles);
                // Reschedules itself every 5000 ms while there are visible slaves.
                queryHandler.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Removing first keeps at most one pending tick when onStart and onResume both call this; the
     * first query runs 5 s later.
     */
    private void startQuery() {
        queryHandler.removeCallbacks(queryRunnable);
        queryHandler.postDelayed(queryRunnable, 5000);
    }

    /**
     * Drops the pending tick; a query already sent still completes.
     */
    private void stopQuery() {
        queryHandler.removeCallbacks(queryRunnable);
    }

}
