package com.galmevo.airplug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.eques.common.EquesHelper;
import com.eques.common.ICVSSUserModule;
import com.eques.entity.EquesAlarmInfo;
import com.eques.entity.EquesAlarmInfoJsonEntity;
import com.eques.entity.EquesDevList;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommDetector;
import com.ixnezo.clib.CommDetectorHistory;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmBodyInfo;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDoorHistoryInfo;
import com.ixnezo.clib.RFDoorMagnetInfo;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.CommHistoryUtils;
import com.ixnezo.utils.Constant;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.BaseButton;
import com.galmevo.common.BaseListAdapter;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.rf.hutlon.ui.HutLonEquesAlarmEvent;
import com.galmevo.rf.hutlon.ui.HutlonEquesAlarmInfoActivity;
import com.galmevo.rf.lock.DoorHistoryLocalUtil;

import java.io.InvalidObjectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistorySetActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static int LIST_ITEM_SHOW_NUM = 7;// 显示列表项的多少个
    private static int LIST_ITEM_DP = 105;// 列表项的最大高度
    private ListView mLvDevices;
    private Calendar mLastCalender = Calendar.getInstance(Locale.getDefault());
    private RelativeLayout mRlEmptyView = null;
    private HistorySetAdapter adapter = null;
    private List<DeviceHistoryItem> mDataSource = new ArrayList<DeviceHistoryItem>();

    private ListView mEquesLvDevices;
    private EquesHistorySetAdapter mEquesAdapter;
    private List<EquesDeviceHistoryItem> mEquesDatas = new ArrayList<EquesDeviceHistoryItem>();

    private Map<Integer, CommHistoryQueryHelper> mMapCommHisHelper = new HashMap<Integer, CommHistoryQueryHelper>();
    private List<DevInfo> mAllSupportDevices = new ArrayList<DevInfo>();
    private List<Integer> mHandles = new LinkedList<Integer>();
    private int mDeviceHandle = 0;
    private int[] support_sub_type = null;
    private int[][] support_ext_type = null;
    private ArrayList<UserInfo> sql_users = new ArrayList<UserInfo>();
    private List<String> groupData = new ArrayList<String>();

    private List<List<UserInfo>> childData = new ArrayList<List<UserInfo>>();
    private DoorHistoryLocalUtil magnetHisHelper = null;
    private CommHistoryUtils commDectHisHelper = null;
    private boolean isRegisterBroadcast = false;
    EquesDevList equesDevList;
    private EquesHelper equesHelper;
    private ArrayList<String> mBids;

    private List<EquesDevList.OnlinesBean> onlines;
    private EquesAlarmInfoJsonEntity equesAlarmInfoJsonEntity;
    private EquesReceiver equesReceiver;
    private ScrollView fragment_eques;
    private boolean isLoadAlarmInfo;
    private boolean isGetDeviceInfo;
    private Obj obj;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_set);
        initSupportDeviceType();
        setTitleVisibility(false);
        setBackButtonVisibility(false);
        setTitle(getString(R.string.gatelock_record));
        mBids = new ArrayList<String>();
        equesReceiver = new EquesReceiver();
        IntentFilter intent = new IntentFilter();
        intent.addAction("com.hutlon.eques.LIST_INFO_ACTION");
        intent.addAction("com.hutlon.eques.DEVICE_ALARM_INFO_ACTION");
        intent.addAction("com.hutlon.eques.ALARM_INFO_ACTION");
        intent.addAction("com.hutlon.eques.DEVST_ACTION_RESULT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(equesReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(equesReceiver, intent, Constant.BROADCAST_PERMISSION, null);
        }
        mLastCalender.set(Calendar.HOUR_OF_DAY, 23);
        mLastCalender.set(Calendar.MINUTE, 59);
        mLastCalender.set(Calendar.SECOND, 59);
        mLastCalender.set(Calendar.MILLISECOND, 999);
        IntentFilter filter = new IntentFilter("com.galmevo.common.CLEAR_READ_COUNT");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mClearReadCountReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mClearReadCountReceiver, filter, Constant.BROADCAST_PERMISSION, null);
        }
        isRegisterBroadcast = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mEquesDatas.clear();
        if (ICVSSUserModule.getInstance(null).getIcvss() != null) {
            ICVSSUserModule.getInstance(null).getIcvss().equesGetDeviceList();
        }
        EventBus.getDefault().register(this);
        refreshUI(true);
        startQueryNextNewest();
        isLoadAlarmInfo = true;
        isGetDeviceInfo = true;
        LogUtils.d("NEW", "进入历史记录页面");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isRegisterBroadcast) {
            unregisterReceiver(mClearReadCountReceiver);
        }
        if (equesReceiver != null) {
            unregisterReceiver(equesReceiver);
        }
    }

    /**
     * 初始化支持历史查询的设备类型
     */
    private void initSupportDeviceType() {
        support_sub_type = new int[] { 30};
        support_ext_type = new int[][] {
                { 35, 49, 43, 38, 55, 257, 259, 258, 36, 39, 40, 50, 57, 56, 54, 51 }
        };
    }

    /**
     * 判断当前的设备是否支持查询历史
     * 
     * @param devInfo 设备的描述信息
     * @return 返回具体的类型： {@link DeviceHistoryItem#TYPE_HIS_DEVICE_MAGENT} 、
     *         {@link DeviceHistoryItem#TYPE_HIS_DEVICE_NEWEST}、 {@link DeviceHistoryItem#TYPE_HIS_DEVICE_UNKNOW}
     */
    public byte getDevHistoryType(DevInfo devInfo) {
        for (int i = 0; i < support_sub_type.length; i++) {
            if (devInfo.sub_type == support_sub_type[i]) {
                for (int j = 0; j < support_ext_type[i].length; j++) {
                    if (devInfo.ext_type == support_ext_type[i][j]) {
                        // 检查从设备的类型，是为了在列表中区分磁贴和人体
                        if (devInfo.isSlave()) {// 为子设备

                            Slave slv = ((Slave) UserManager.getObjByHandle(devInfo.handle, isPhoneUser));
                            if (slv != null && slv.rfdev != null && slv.rfdev.dev_priv_data != null) {
                                if (devInfo.ext_type == 39) {
                                    RFDoorMagnetInfo info = (RFDoorMagnetInfo) slv.rfdev.dev_priv_data;
                                    boolean isSupportNewDevice = info.stat != null ? info.stat.is_support_new_history : false;
                                    return isSupportNewDevice ? DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST : DeviceHistoryItem.TYPE_HIS_DEVICE_MAGENT;
                                } else if (devInfo.ext_type == 40) {
                                    HmBodyInfo hmBodyInfo = (HmBodyInfo) slv.rfdev.dev_priv_data;
                                    return hmBodyInfo.is_support_new_history ? DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST : DeviceHistoryItem.TYPE_HIS_DEVICE_HMBODY;
                                } else if (devInfo.ext_type == 50 || devInfo.ext_type == 51 || devInfo.ext_type == 56
                                        || devInfo.ext_type == 57 || devInfo.ext_type == 54) {
                                    CommDetector commdector = (CommDetector) slv.rfdev.dev_priv_data;
                                    boolean isSupportNewDevice = commdector.stat != null ? commdector.stat.is_support_new_history : false;
                                    return isSupportNewDevice ? DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST : DeviceHistoryItem.TYPE_HIS_DEVICE_COMMDETECTOR;
                                } else if (devInfo.ext_type == 36) {
                                    return DeviceHistoryItem.TYPE_HIS_DEVICE_MAGENT;
                                }
                            }
                        }
                        return DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST;
                    }
                }
            }
        }
        return DeviceHistoryItem.TYPE_HIS_DEVICE_UNKNOW;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HutLonEquesAlarmEvent.EventDoobell msg) {
        android.util.Log.e("LinkageTabActivity","msg=="+msg.getPos());
        String msgString=msg.getPos();
        if(!StringUtils.isEmpty(msgString)){
            equesAlarmInfoJsonEntity = JSON.parseObject(msgString, EquesAlarmInfoJsonEntity.class);
            if (isLoadAlarmInfo) {
                getLogData();
            }

        }
    }

    /**
     * 初始化设备的历史记录，及该设备未读取历史的数量
     * 
     * @param historyItem 创建的历史记录项数据，若无相关历史记录，则该对象不会初始化，将一直保持原始状态
     * @param deviceInfo 设备的描述信息
     * @param deviceType 设备的类型，具体类型见 {@link DeviceHistoryItem#TYPE_HIS_DEVICE_MAGENT}
     *            、 {@link DeviceHistoryItem#TYPE_HIS_DEVICE_NEWEST}、 {@link DeviceHistoryItem#TYPE_HIS_DEVICE_UNKNOW}
     */
    public void initDeviceHisItemAndUnReadNum(DeviceHistoryItem historyItem, DevInfo deviceInfo, byte deviceType) {
        switch (deviceType) {
            case DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST:
                try {
                    // 查询最新的一条历史记录
                    CommHistoryQueryHelper hisHelper = mMapCommHisHelper.get(deviceInfo.handle);
                    if (hisHelper == null) {
                        hisHelper = new CommHistoryQueryHelper(this, deviceInfo.handle, isPhoneUser);
                        mMapCommHisHelper.put(deviceInfo.handle, hisHelper);
                    }
                    RfCommHistoryItem newestHis = hisHelper.getNewestHistoryItem();
                    historyItem.historyItem = newestHis;
                    historyItem.unReadNum = hisHelper.getRemainCount();
                } catch (InvalidObjectException e) {
                    e.printStackTrace();
                }
                break;
            case DeviceHistoryItem.TYPE_HIS_DEVICE_MAGENT:
            case DeviceHistoryItem.TYPE_HIS_DEVICE_HMBODY:
                if (magnetHisHelper == null) {
                    magnetHisHelper = new DoorHistoryLocalUtil(this);
                }
                List<RFDoorHistoryInfo> sqlHisList = magnetHisHelper.getHistoryJsonData(deviceInfo.sn);
                if (sqlHisList != null && !sqlHisList.isEmpty()) {
                    historyItem.historyItem = sqlHisList.get(0);
                }
                // 人体没有未读条数
                break;
            case DeviceHistoryItem.TYPE_HIS_DEVICE_COMMDETECTOR:
                if (commDectHisHelper == null) {
                    commDectHisHelper = new CommHistoryUtils(this);
                }
                List<CommHistoryUtils.CommHistory> sqlHisList3 = commDectHisHelper.getHistoryJsonData(deviceInfo.sn);
                if (sqlHisList3 != null && !sqlHisList3.isEmpty()) {
                    historyItem.historyItem = sqlHisList3.get(0);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        mEquesDatas.clear();
        isLoadAlarmInfo = false;
        isGetDeviceInfo = false;
    }

    private void refreshUI(boolean start) {
        initDevsListData(start);
        equesHelper = EquesHelper.getHelper(this);
        if (adapter == null) {
            adapter = new HistorySetAdapter(HistorySetActivity.this, mDataSource);
            mLvDevices.setEmptyView(mRlEmptyView);
            mLvDevices.setAdapter(adapter);
            mLvDevices.setOnItemClickListener(this);
        } else {
            adapter.notifyDataSetChanged();
        }

        if (mEquesAdapter == null) {
            mEquesAdapter = new EquesHistorySetAdapter(HistorySetActivity.this, mEquesDatas);
            mEquesLvDevices.setEmptyView(mRlEmptyView);
            mEquesLvDevices.setAdapter(mEquesAdapter);
            mEquesLvDevices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String bid = mEquesDatas.get(position).equesDeviceBID;
                    gotoAlarm(bid);
                }
            });
        } else {
            mEquesAdapter.notifyDataSetChanged();
        }
        setListViewHeightBasedOnChildren(mLvDevices);
        setListViewHeightBasedOnChildren(mEquesLvDevices);
    }

    private int getNextHandle() {
        Integer backHandle = 0;
        Iterator<Integer> it = mHandles.iterator();
        while (it.hasNext()) {
            backHandle = it.next();
            break;
        }
        mHandles.remove(backHandle);
        Log.Activity.w("剩余的Handle：" + mHandles + ",当前去除的Handle：" + backHandle);
        return backHandle;
    }

    private void addNewestHandle(Integer value) {
        if (!mHandles.contains(value)) {
            mHandles.add(value);
        }
    }

    private void checkGotoNextQuery() {
        if (!mHandles.isEmpty() && (mDeviceHandle == 0)) {
            startQueryNextNewest();
        }
    }

    private void startQueryNextNewest() {
        CommHistoryQueryHelper hisHelper = mMapCommHisHelper.get(mDeviceHandle);
        if (hisHelper != null) {
            hisHelper.setLeaveHistoryPage(true);
        }

        mDeviceHandle = getNextHandle();

        if (mDeviceHandle == 0) {
            return;
        }

        hisHelper = mMapCommHisHelper.get(mDeviceHandle);
        try {
            if (hisHelper == null) {
                hisHelper = new CommHistoryQueryHelper(this, mDeviceHandle, isPhoneUser);
                mMapCommHisHelper.put(mDeviceHandle, hisHelper);
            }
            hisHelper.setOnlyQueryNewestStatus(true);
            if (!hisHelper.startQueryHistory()) {
                startQueryNextNewest();
            }
        } catch (InvalidObjectException e) {
            e.printStackTrace();
            startQueryNextNewest();
        }
    }

    private void refreshHistory(int deviceHandle) {
        CommHistoryQueryHelper hisHelper = mMapCommHisHelper.get(deviceHandle);
        for (DeviceHistoryItem item : mDataSource) {
            if (item.deviceHandle == deviceHandle && hisHelper != null) {
                item.historyItem = hisHelper.getNewestHistoryItem();
                item.unReadNum = hisHelper.getRemainCount();
                break;
            }
        }
        adapter.notifyDataSetChanged();
    }

    private void initDevsListData(boolean start) {
        // 将数据源清空
        mDataSource.clear();
        // 检测所有的设备，然后满足条件的将数据加入到设备列表中
        filterOnlineAndHistoryDevs();
        for (DevInfo devInfo : mAllSupportDevices) {
            int imgRid;
            DeviceHistoryItem historyItem = new DeviceHistoryItem();
            historyItem.devInfo = devInfo;// 将设备描述信息保存，之后进行逻辑处理
            historyItem.deviceHistoryType = getDevHistoryType(devInfo);
            // 初始化该设备的历史记录项，以及该设备未读取的历史条数
            initDeviceHisItemAndUnReadNum(historyItem, devInfo, historyItem.deviceHistoryType);
            initHistoryItemType(devInfo, historyItem);
            // 设备的句柄
            historyItem.deviceHandle = devInfo.handle;
            // 若为最新状态的设备，则需要先启动查询
            if (start && historyItem.deviceHistoryType == DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST) {
                addNewestHandle(devInfo.handle);
            }

            imgRid = ShareData.getDevTypeCallback().getDevIcon(devInfo);
            if (imgRid == 0) {
                imgRid = R.drawable.device_unknown;
            }
            // 设备的icon
            historyItem.deviceIcon = imgRid;
            // 设备的名称
            SpannableStringBuilder name = ShareData.getDevTypeCallback().getDevTypeClass(devInfo).getDevListItemTitle(getBaseContext(), devInfo, null);
            historyItem.deviceName = name;
            // 将该项历史记录数据加入到数据源中
            mDataSource.add(historyItem);
        }
    }

    private void initHistoryItemType(DevInfo devInfo, DeviceHistoryItem historyItem) {

        historyItem.historyItemType = 1;
        if(historyItem.deviceHistoryType == DeviceHistoryItem.TYPE_HIS_DEVICE_COMMDETECTOR){
            historyItem.historyItemType = 2;
            
        }

        if (historyItem.deviceHistoryType == DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST) {
            if (devInfo.sub_type == Slave.IJ_RFGW && devInfo.ext_type == 40) {
                // 人体监测的事件
                historyItem.historyItemType = 3;
            }
            else if(isAlarmDev(devInfo.sub_type, devInfo.ext_type)){
                historyItem.historyItemType = 2;
            }
        }

    }

    @Override
    protected void initSubView() {
        super.initSubView();
        fragment_eques = (ScrollView) subFindViewById(R.id.fragment_eques);
        mLvDevices = (ListView) subFindViewById(R.id.lv_history);
        mEquesLvDevices = (ListView) subFindViewById(R.id.eques_lv_history);
        mRlEmptyView = (RelativeLayout) subFindViewById(R.id.rl_history_set_empty);
    }

    private void gotoAlarm(String bid) {
        Intent intent = new Intent(this, HutlonEquesAlarmInfoActivity.class);
        android.util.Log.e("MyReceiver", "报警" + bid + "Extras");
        intent.putExtra("bid", bid);
        startActivity(intent);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.i(String.format(Locale.getDefault(), "event = %d, obj_handle = %x,err_no = %d", event, obj_handle, err_no));
        switch (event) {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_INFO_MODIFY:
            case CLib.LDPE_DEVICE_CHANGED:
                refreshUI(false);
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                // 历史查询结束
                if (obj_handle == mDeviceHandle) {
                    CommHistoryQueryHelper hisHelper = mMapCommHisHelper.get(obj_handle);
                    if (hisHelper != null) {
                        hisHelper.obtainHisFromSDK();
                        refreshHistory(mDeviceHandle);
                        if (hisHelper.getFinishQueryNewest()) {
                            startQueryNextNewest();
                        }
                    }
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                // 设备摘要变化
                Log.Activity.e("hande set  : " + mHandles);
                addNewestHandle(obj_handle);
                Log.Activity.e("revieve summary change : " + obj_handle);
                checkGotoNextQuery();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final DeviceHistoryItem historyItem = mDataSource.get(position);
        WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(historyItem.devInfo);
        // 若找不到设备类别对象，则提示客户未知的类型，直接return
        if (dev == null) {
            AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
            return;
        }
        // 只处理在线的设备
        if ((historyItem.devInfo.is_slave && historyItem.devInfo.is_online && historyItem.devInfo.obj_status == 2)
                || (!historyItem.devInfo.is_slave && historyItem.devInfo.is_online)) {
            Intent intent = new Intent();
            Bundle param = new Bundle();
            param.putInt("handle", historyItem.deviceHandle);
            param.putBoolean("is_show_history", true);
            boolean isShowTitle = historyItem.devInfo.ext_type == 49 ||
                    historyItem.devInfo.ext_type == 257 ||
                    historyItem.devInfo.ext_type == 258 ||
                    historyItem.devInfo.ext_type == 259;
            param.putBoolean("isShowTitle", isShowTitle);
            Class historyActivity = ShareData.getDevTypeCallback().getHistoryActivity(historyItem.devInfo.sub_type, historyItem.devInfo.ext_type);
            // 若找不到设备的历史记录的Activity，则提示客户未知的类型，直接return
            if (historyActivity == null) {
                AlertToast.showAlert(getBaseContext(), getString(R.string.unkown_type_state));
                return;
            }
            intent.setClass(this, historyActivity);
            intent.putExtras(param);
            startActivity(intent);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            gotoBackground();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class DeviceHistoryItem {

        public static final byte TYPE_HIS_DEVICE_UNKNOW = 0;
        /** 类型为门磁 */
        public static final byte TYPE_HIS_DEVICE_MAGENT = 2;
        /** 类型为最新的留存设备 */
        public static final byte TYPE_HIS_DEVICE_NEWEST = 1;
        /** 人体的类型 */
        public static final byte TYPE_HIS_DEVICE_HMBODY = 3;
        /** 普通 设备的类型 */
        public static final byte TYPE_HIS_DEVICE_COMMDETECTOR = 4;

        public int deviceHandle = 0;
        public SpannableStringBuilder deviceName = null;
        public int deviceIcon = 0;
        public int unReadNum = 0;
        public byte historyItemType = 0;
        public DevInfo devInfo = null;// 因为后面的处理很多事件都需要使用到设备描述信息，生命此变量
        public byte deviceHistoryType = 0;
        public Object historyItem = null;// 历史记录支持多种类型，包括人体、门磁、普通的，因此使用Object类型使用的时候需要进行instanceof检测
    }

    private class HistorySetAdapter extends BaseListAdapter<DeviceHistoryItem> {

        public HistorySetAdapter(Context context, List<DeviceHistoryItem> datas) {
            super(context, datas);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_device_histoy, null);
                holder = new ItemViewHolder(mContext, view);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }

            DeviceHistoryItem item = mDataSource.get(position);
            holder.setLayout();
            AppStyleManager.setListItemClickSelectorStyle(HistorySetActivity.this, holder.contentView);
            // 设置颜色
            WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(item.devInfo);
            if (dev != null) {
                int color = dev.getCategoryColor(HistorySetActivity.this);
                
                holder.btnDeviceIcon.setColors(color, color);
            }
            holder.setUnReadHisNum(item.unReadNum);// 设置未读事件条数
            holder.setNewestHistory(item);// 设置最新历史
            holder.txtDeviceName.setText(item.deviceName);
            holder.btnDeviceIcon.setImageRid(item.deviceIcon);
            return view;
        }

        public int getListPostion() {
            return getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        }

        public float getItemHeight() {
            float height = (float) (HistorySetActivity.this.height - getListPostion()) / LIST_ITEM_SHOW_NUM;
            if (ScreenUtil.px2dp(HistorySetActivity.this, height) > LIST_ITEM_DP) {
                height = ScreenUtil.dp2px(HistorySetActivity.this, LIST_ITEM_DP);
            }
            return height;
        }

        class ItemViewHolder {

            private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;// 边距占列表项高度的比率
            private static final float IMG_LEFT_MARGIN_RATE = 0.167f;// 边距占列表项高度的比率

            public RelativeLayout contentView = null;
            public BaseButton btnDeviceIcon = null;
            public TextView txtDeviceName = null;
            /** 设备的最后一条历史记录的内容 */
            private TextView txtNewestHisContent = null;
            /** 设备最后一条历史记录的时间 */
            private TextView txtNewestHisDate = null;
            /** 该设备未读取历时事件的条数 */
            private TextView txtUnreadHisNum = null;

            public ItemViewHolder(Context context, View view) {
                this.contentView = (RelativeLayout) view.findViewById(R.id.rl_content_history);
                this.btnDeviceIcon = (BaseButton) view.findViewById(R.id.img_device_icon);
                btnDeviceIcon.setColor(context.getResources().getColor(R.color.read_gray));
                this.txtDeviceName = (TextView) view.findViewById(R.id.txt_device_name);
                this.txtNewestHisContent = (TextView) view.findViewById(R.id.txt_newest_history_content);
                this.txtNewestHisDate = (TextView) view.findViewById(R.id.txt_newest_history_date);
                this.txtUnreadHisNum = (TextView) view.findViewById(R.id.txt_unread_num);
            }

            public void setLayout() {
                HistorySetActivity.this.getActivitySize();
                ScreenUtil.initTextSizeTable(HistorySetActivity.this);
                int height = (int) getItemHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnDeviceIcon.getLayoutParams();
                layoutParams.height = layoutParams.height;
                layoutParams.width = layoutParams.height;
                layoutParams.rightMargin = (int) (height * IMG_RIGHT_MARGIN_RATE);
                layoutParams.leftMargin = (int) (height * IMG_LEFT_MARGIN_RATE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                btnDeviceIcon.setLayoutParams(layoutParams);
                btnDeviceIcon.setShape(3);
                btnDeviceIcon.setStyle(2);
                btnDeviceIcon.setClickable(false);
            }

            public void setUnReadHisNum(int num) {
                String sssss = String.valueOf(num);
                int width = 10;
                String contentNumStr = sssss;
                if (num >= 100) {
                    contentNumStr = "99+";
                    width = 8;
                } else {
                    contentNumStr = sssss;
                }

                if (num > 0) {
                    txtUnreadHisNum.setVisibility(View.VISIBLE);
                    txtUnreadHisNum.setText(contentNumStr);
                    txtUnreadHisNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, width);
                } else {
                    txtUnreadHisNum.setVisibility(View.INVISIBLE);
                }

            }

            private String getHistoryDesc(DeviceHistoryItem deviceHistoryItem) {
                String content = null;
                if (deviceHistoryItem != null && deviceHistoryItem.historyItem != null) {
                    HtlUserManageStat[] users = null;
                    int dev_type = -1;

                    Slave slave = MyUtils.getSlaveBySlaveHandle(deviceHistoryItem.deviceHandle, isPhoneUser);
                    if (slave != null && slave.rfdev != null) {
                        dev_type = slave.rfdev.dev_type;
                        if (slave.rfdev.dev_priv_data instanceof HtlLockInfo) {
                            users = ((HtlLockInfo) slave.rfdev.dev_priv_data).user_manage;
                        }
                    }
                    switch (deviceHistoryItem.deviceHistoryType) {
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_COMMDETECTOR:
                            content = CommDetectorHistory.getHistoryDesc(HistorySetActivity.this, (CommHistoryUtils.CommHistory) deviceHistoryItem.historyItem);
                            break;
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_HMBODY:
                            content = RFDoorHistoryInfo.getHistoryDesc(HistorySetActivity.this, (RFDoorHistoryInfo) deviceHistoryItem.historyItem, true);
                            break;
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_MAGENT:
                            content = RFDoorHistoryInfo.getHistoryDesc(HistorySetActivity.this, (RFDoorHistoryInfo) deviceHistoryItem.historyItem, false);
                            break;
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST:
                            content = RfCommHistoryItem.getHistoryDesc(HistorySetActivity.this, (RfCommHistoryItem) deviceHistoryItem.historyItem, deviceHistoryItem.historyItemType, dev_type, users);
                            break;
                    }
                }
                return content;
            }

            private int getTimeStamp(DeviceHistoryItem deviceHistoryItem) {
                int time = -1;
                if (deviceHistoryItem != null && deviceHistoryItem.historyItem != null) {
                    switch (deviceHistoryItem.deviceHistoryType) {
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_COMMDETECTOR:
                            if (deviceHistoryItem.historyItem instanceof CommHistoryUtils.CommHistory) {
                                time = ((CommHistoryUtils.CommHistory) deviceHistoryItem.historyItem).time_stamp;
                            }
                            break;
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_HMBODY:
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_MAGENT:
                            if (deviceHistoryItem.historyItem instanceof RFDoorHistoryInfo) {
                                time = ((RFDoorHistoryInfo) deviceHistoryItem.historyItem).time_stamp;
                            }
                            break;
                        case DeviceHistoryItem.TYPE_HIS_DEVICE_NEWEST:
                            if (deviceHistoryItem.historyItem instanceof RfCommHistoryItem) {
                                time = ((RfCommHistoryItem) deviceHistoryItem.historyItem).timestamp;
                            }
                            break;
                    }
                }
                return time;
            }

            public void setNewestHistory(DeviceHistoryItem deviceHistoryItem) {
                int rawTime = getTimeStamp(deviceHistoryItem);
                String content = getHistoryDesc(deviceHistoryItem);
                String none = getString(R.string.appli_no);
                if (TextUtils.isEmpty(content)) {
                    txtNewestHisDate.setText("");
                    txtNewestHisContent.setText(none);
                } else {
                    long time = rawTime;
                    String dateDesc;
                    if (rawTime == -1) {
                        dateDesc = getString(R.string.lock_time_unsynchronous);
                    } else {
                        time = mLastCalender.getTimeInMillis() / 1000;
                        long oneDay = 60 * 60 * 24;
                        long interval = rawTime;
                        interval = (time - interval) / oneDay;
                        if (interval > 1) {
                            dateDesc = TimeUtils.getFormatTimeStr("yyyy-MM-dd", rawTime * 1000L);
                        } else if (interval == 1) {
                            dateDesc = getString(R.string.v3_electric_yesday);
                        } else {
                            dateDesc = getString(R.string.v3_electric_today);
                        }
                        dateDesc += TimeUtils.getFormatTimeStr("  HH:mm", rawTime * 1000L);
                    }

                    txtNewestHisDate.setText(Html.fromHtml(dateDesc));
                    txtNewestHisContent.setText(content);
                }
            }
        }

    }

    /**
     * 收到清除未读条数的广播后，重新加载该设备的历史
     */
    private BroadcastReceiver mClearReadCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            int handle = intent.getIntExtra("handle", 0);
            try {
                CommHistoryQueryHelper hisHelper = new CommHistoryQueryHelper(context, handle, isPhoneUser);
                hisHelper.clearRemainCountOnly();
                mMapCommHisHelper.put(handle, hisHelper);
                refreshHistory(handle);
                Log.Activity.i("Recieve broadcast to clear read count, handle = " + handle + " ,hisHelper = " + hisHelper);
            } catch (InvalidObjectException e) {
                e.printStackTrace();
            }
        }
    };

    private class EquesDeviceHistoryItem {

        public String equesDeviceBID;
        public String equesDeviceSN;
        public String equesDeviceName = null;
        public int equesDeviceIcon = 0;
        private String equesDeviceContent = getResources().getString(R.string.htl_eques_intelligent_detection_alarm);
        public int unReadNum = 0;
        public Long equesDeviceTime;
    }

    private void filterOnlineAndHistoryDevs() {
        groupData.clear();
        childData.clear();
        mAllSupportDevices.clear();
        if (isPhoneUser) {
            sql_users.clear();
            ShareData.getDevTypeCallback().addPhoneDev(this, 0, sql_users, groupData, childData);
        } else {
            sql_users = UserManager.sharedUserManager().getAllUserInfo();
            ShareData.getDevTypeCallback().AddLocalDev(this, sql_users, groupData, childData);
        }
        // 只保留在线、就绪且支持历史查询的设备
        for (int groupPosition = 0; groupPosition < childData.size(); groupPosition++) {
            for (int childPosition = 0; childPosition < childData.get(groupPosition).size(); childPosition++) {
                DevInfo dev = getDev(groupPosition, childPosition);
                if (dev != null && dev.is_online && dev.obj_status == 2 && getDevHistoryType(dev) != 0) {
                    mAllSupportDevices.add(dev);
                }
            }
        }
    }

    private DevInfo getDev(int groupPosition, int childPosition) {
        UserInfo userInfo = childData.get(groupPosition).get(childPosition);
        DevInfo dev = null;
        if (userInfo != null) {
            dev = userInfo.getMasterDeviceInfo();
            if (dev == null) {
                dev = new DevInfo();
                dev.name = userInfo.username;
                dev.nickname = userInfo.local_nickname;
                dev.password = userInfo.password;
                dev.sub_type = userInfo.local_devtype;
                dev.ext_type = userInfo.local_devExtType;
                try {
                    dev.sn = Long.valueOf(userInfo.username);
                } catch (NumberFormatException e) {
                    dev.sn = userInfo.local_devsn;
                }
                dev.is_login = userInfo.is_login;
                dev.last_err = userInfo.last_err;
            }
            if ((dev.sub_type == 0xff) && (userInfo.local_devtype != 0xff)) {
                dev.sub_type = userInfo.local_devtype;
            }
            if ((dev.ext_type == 0xff) && (userInfo.local_devExtType != 0xff)) {
                dev.ext_type = userInfo.local_devExtType;
            }
        }
        return dev;
    }

    public class EquesReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.hutlon.eques.LIST_INFO_ACTION")) {
                String bundle = intent.getExtras().getString("listinfo");
                equesDevList = JSON.parseObject(bundle, EquesDevList.class);
                if (null != equesDevList && equesDevList.getBdylist().size() > 0 && isGetDeviceInfo) {
                    obj = MyUtils.getSlaveBySlaveHandle(android.R.attr.handle, isPhoneUser);
                    onlines = equesDevList.getOnlines();
                    if (onlines.size() <= 0) {
                        return;
                    }
                    for (EquesDevList.OnlinesBean online : onlines) {
                        EquesDeviceHistoryItem historyItem = new EquesDeviceHistoryItem();
                        mBids.add(online.getBid());
                        // 当前本地无报警消息，即maxtime为空时获取当前时间之前1000条 超过1000个根时间拉去断更多
                        boolean noLocalAlarm = "".equals(equesHelper.getMaxAlarmInfoTime(online.getBid()));
                        if (!noLocalAlarm && equesHelper.getMaxAlarmInfoTime(online.getBid()) != null
                                && ICVSSUserModule.getInstance(null).getIcvss() != null) {
                            ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmMessageList(online.getBid(), Long.valueOf(equesHelper.getMaxAlarmInfoTime(online.getBid())) + 1000, 0,
                                    1000);
                            historyItem.equesDeviceSN = equesDevList.getBdylist().get(0).getNick();
                        } else if (ICVSSUserModule.getInstance(null).getIcvss() != null) {
                            ICVSSUserModule.getInstance(null).getIcvss().equesGetAlarmMessageList(online.getBid(), 0, 0, 1000);
                        }
                        setItem(online, historyItem);
                        if (mEquesDatas.size() > 0) {
                            for (int i = 0; i < mEquesDatas.size(); i++) {
                                if (!mEquesDatas.get(i).equesDeviceSN.equals(historyItem.equesDeviceSN)) {
                                    mEquesDatas.add(historyItem);
                                }
                            }
                        } else {
                            if (equesHelper.queryEquesAlarmInfoUnreadHisNum(online.getBid()) > 0) {
                                mEquesDatas.add(historyItem);
                            } else {
                                historyItem.equesDeviceTime = 11L;
                                historyItem.equesDeviceContent = "";
                                mEquesDatas.add(historyItem);
                            }

                        }
                        mEquesAdapter.notifyDataSetChanged();
                    }

                }
            }
            if (intent.getAction().equals("com.hutlon.eques.ALARM_INFO_ACTION")) {
                String bundle = intent.getStringExtra("activity_alarminfo_extra");
                equesAlarmInfoJsonEntity = JSON.parseObject(bundle, EquesAlarmInfoJsonEntity.class);
                if (isLoadAlarmInfo) {
                    getLogData();
                }
            }
        }

        private void setItem(final EquesDevList.OnlinesBean online, final EquesDeviceHistoryItem historyItem) {
            for (int i = 0; i < equesDevList.getBdylist().size(); i++) {
                if (online.getBid().equals(equesDevList.getBdylist().get(i).getBid())) {
                    historyItem.equesDeviceBID = online.getBid();
                    String equesDeviceSN = equesDevList.getBdylist().get(i).getName();
                    historyItem.equesDeviceSN = "[" + equesDeviceSN.substring(equesDeviceSN.length() - 4, equesDeviceSN.length()) + "]";
                    if (StringUtils.isEmpty(equesDevList.getBdylist().get(i).getNick())) {
                        historyItem.equesDeviceName = getResources().getString(R.string.htl_eques_doorbell);
                    } else {
                        historyItem.equesDeviceName = equesDevList.getBdylist().get(i).getNick();
                    }
                    new Thread() {

                        @Override
                        public void run() {
                            String time = equesHelper.getMaxAlarmInfoTimeAndIScan(online.getBid(), "0");
                            if (!StringUtils.isEmpty(time)) {
                                historyItem.equesDeviceTime = Long.valueOf(time);
                            }
                        }
                    }.start();
                }
            }
        }
    }

    private class EquesHistorySetAdapter extends BaseListAdapter<EquesDeviceHistoryItem> {

        public EquesHistorySetAdapter(Context context, List<EquesDeviceHistoryItem> datas) {
            super(context, datas);
        }

        public void setNewestHistory(EquesDeviceHistoryItem deviceHistoryItem, ItemViewHolder holder) {
            String none = getString(R.string.appli_no);
            if (TextUtils.isEmpty(deviceHistoryItem.equesDeviceContent)) {
                holder.txtNewestHisDate.setText("");
                holder.txtNewestHisContent.setText(none);
            } else if (deviceHistoryItem.equesDeviceTime != null && deviceHistoryItem.equesDeviceContent != null) {
                long time = deviceHistoryItem.equesDeviceTime;
                String deviceContent = deviceHistoryItem.equesDeviceContent;
                long current = mLastCalender.getTimeInMillis() / 1000;
                long oneDay = 60 * 60 * 24;
                long interval = current - time;
                interval = (current - time) / oneDay;
                String dateDesc = "";
                if (interval > 1) {
                    dateDesc = TimeUtils.getFormatTimeStr("yyyy-MM-dd", time);
                } else if (interval == 1) {
                    dateDesc = getString(R.string.v3_electric_yesday);
                } else {
                    dateDesc = getString(R.string.v3_electric_today);
                }
                dateDesc += " " + TimeUtils.getFormatTimeStr("  HH:mm", time);
                holder.txtNewestHisDate.setText(Html.fromHtml(dateDesc));
                holder.txtNewestHisContent.setText(deviceContent);
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            View view = convertView;
            if (view == null) {
                view = View.inflate(mContext, R.layout.item_device_histoy, null);
                holder = new ItemViewHolder(mContext, view);
                view.setTag(holder);
            } else {
                holder = (ItemViewHolder) view.getTag();
            }
            final EquesDeviceHistoryItem item = mEquesDatas.get(position);
            final ItemViewHolder finalHolder = holder;

            holder.setLayout();
            AppStyleManager.setListItemClickSelectorStyle(HistorySetActivity.this, holder.contentView);
            holder.btnDeviceIcon.setVisibility(View.VISIBLE);
            item.equesDeviceIcon = R.drawable.icon_miaoyan;
            holder.btnDeviceIcon.setImageResource(item.equesDeviceIcon);
            holder.btnIcon.setVisibility(View.INVISIBLE);

            holder.txtDeviceName.setText(item.equesDeviceName + "");
            holder.txtDeviceNameBracket.setVisibility(View.VISIBLE);
            setNewestHistory(item, holder);
            holder.txtDeviceNameBracket.setText(item.equesDeviceSN + "");
            holder.lineView.setVisibility(View.VISIBLE);

            new Thread() {

                @Override
                public void run() {
                    final int mUnreadHisNum = equesHelper.queryEquesAlarmInfoUnreadHisNum(item.equesDeviceBID);
                    HistorySetActivity.this.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (mUnreadHisNum >= 99) {
                                finalHolder.txtUnreadHisNum.setText("99+");
                            } else if (mUnreadHisNum == 0) {
                                finalHolder.txtUnreadHisNum.setVisibility(View.INVISIBLE);
                            } else if (mUnreadHisNum > 0 && mUnreadHisNum < 99) {
                                finalHolder.txtUnreadHisNum.setText(mUnreadHisNum + "");
                            }

                        }
                    });
                }
            }.start();
            return view;
        }

        public int getListPostion() {
            return getResources().getDimensionPixelSize(R.dimen.control_width_env) + getResources().getDimensionPixelSize(R.dimen.custom_title_size);
        }

        public float getItemHeight() {
            float height = (float) (HistorySetActivity.this.height - getListPostion()) / LIST_ITEM_SHOW_NUM;
            if (ScreenUtil.px2dp(HistorySetActivity.this, height) > LIST_ITEM_DP) {
                height = ScreenUtil.dp2px(HistorySetActivity.this, LIST_ITEM_DP);
            }
            return height;
        }

        class ItemViewHolder {

            private static final float IMG_RIGHT_MARGIN_RATE = 0.167f;// 边距占列表项高度的比率
            private static final float IMG_LEFT_MARGIN_RATE = 0.167f;// 边距占列表项高度的比率

            public RelativeLayout contentView = null;
            public ImageView btnDeviceIcon = null;
            public TextView txtDeviceName = null;
            private TextView txtNewestHisContent = null;
            private TextView txtNewestHisDate = null;
            private TextView txtUnreadHisNum = null;
            public TextView txtDeviceNameBracket = null;
            public BaseButton btnIcon = null;
            private View lineView;

            public ItemViewHolder(Context context, View view) {
                this.btnIcon = (BaseButton) view.findViewById(R.id.img_device_icon);
                this.contentView = (RelativeLayout) view.findViewById(R.id.rl_content_history);
                this.btnDeviceIcon = (ImageView) view.findViewById(R.id.img_device_icon_eques);
                this.txtDeviceName = (TextView) view.findViewById(R.id.txt_device_name);
                lineView = view.findViewById(R.id.line_his_set);
                this.txtNewestHisContent = (TextView) view.findViewById(R.id.txt_newest_history_content);
                this.txtNewestHisDate = (TextView) view.findViewById(R.id.txt_newest_history_date);
                this.txtUnreadHisNum = (TextView) view.findViewById(R.id.txt_unread_num);

                this.txtDeviceNameBracket = (TextView) view.findViewById(R.id.txt_device_name_bracket);
            }

            public void setLayout() {
                HistorySetActivity.this.getActivitySize();
                ScreenUtil.initTextSizeTable(HistorySetActivity.this);
                int height = (int) getItemHeight();
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btnDeviceIcon.getLayoutParams();
                layoutParams.width = layoutParams.height;
                layoutParams.rightMargin = (int) (height * IMG_RIGHT_MARGIN_RATE);
                layoutParams.leftMargin = (int) (height * IMG_LEFT_MARGIN_RATE);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                btnDeviceIcon.setLayoutParams(layoutParams);
                btnDeviceIcon.setClickable(false);
            }
        }
    }

    private void getLogData() {
        if (null != equesAlarmInfoJsonEntity && equesAlarmInfoJsonEntity.getAlarms() != null) { // 返回的消息体内容

            for (int i = 0; i < equesAlarmInfoJsonEntity.getAlarms().size(); i++) {
                EquesAlarmInfo equesAlarmInfo = new EquesAlarmInfo();
                if (equesAlarmInfoJsonEntity.getAlarms().get(i).getPvid() != null) {
                    final String record = equesAlarmInfoJsonEntity.getAlarms().get(i).getPvid().get(0);
                    URL mMessageThumbnailUrl = ICVSSUserModule.getInstance(null).getIcvss().equesGetThumbUrl(record, equesAlarmInfoJsonEntity.getAlarms().get(i).getBid());
                    long lTime = equesAlarmInfoJsonEntity.getAlarms().get(i).getTime();
                    String formatTime = TimeUtils.getFormatTimeStr("yyyy-MM-dd HH:mm:ss", lTime);
                    equesAlarmInfo.setAid(equesAlarmInfoJsonEntity.getAlarms().get(i).getAid());
                    equesAlarmInfo.setBid(equesAlarmInfoJsonEntity.getAlarms().get(i).getBid());
                    equesAlarmInfo.setFid(equesAlarmInfoJsonEntity.getAlarms().get(i).getFid().get(0));
                    equesAlarmInfo.setPvid(equesAlarmInfoJsonEntity.getAlarms().get(i).getPvid().get(0));
                    equesAlarmInfo.setTime(equesAlarmInfoJsonEntity.getAlarms().get(i).getTime() + "");
                    equesAlarmInfo.setThumbnail_url(mMessageThumbnailUrl.toString());
                    equesAlarmInfo.setThumbnail_path("*");
                    equesAlarmInfo.setPath("*");
                    equesAlarmInfo.setUrl("*");
                    equesAlarmInfo.setDate(formatTime);
                    equesAlarmInfo.setName("*");
                    equesAlarmInfo.setIsScan("1");
                    equesAlarmInfo.setType(equesAlarmInfoJsonEntity.getAlarms().get(i).getType() + "");
                    EquesHelper equesHelper = EquesHelper.getHelper(this);
                    int isExistAlarm = equesHelper.isExistEquesAlarmInfoByTime(lTime + "", equesAlarmInfoJsonEntity.getAlarms().get(i).getBid());
                    if (isExistAlarm > 0) {
                        android.util.Log.e("hao1", "zxczxczx----" + isExistAlarm + "***" + lTime + "***"
                                + equesHelper.getMaxAlarmInfoTime(equesAlarmInfoJsonEntity.getAlarms().get(i).getBid()));
                    } else {
                        equesHelper.saveEquesAlarmInfo(equesAlarmInfo);
                    }
                }
            }
            android.util.Log.e("zxczxczx11121--", (equesAlarmInfoJsonEntity.getMax()) + "");
        }
    }

    public void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        // 计算每个item的高度和
        int totalHeight = 0;
        int listAdapterCount = listAdapter.getCount();
        for (int i = 0; i < listAdapterCount; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0); // 计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        listView.setLayoutParams(params);
    }

    private boolean isAlarmDev(int subType, int extType) {

         return    subType == Slave.IJ_RFGW && (
                    extType == 50
                 || extType == 51
                 || extType == 56
                 || extType == 57
                 || extType == 54
                 || extType == 55
                 );
    }
}
