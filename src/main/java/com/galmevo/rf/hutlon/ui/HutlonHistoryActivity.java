/*
 * Shows the door-lock history of one slave device, chosen by the "handle" intent extra, as a list
 * of door and alarm records that can be filtered. On resume, the query helper is started.
 * User-management entries from the device are sorted into users and lock switches. Every stored
 * history item is then turned into a display record and handed to an adapter inside a fragment.
 * Date, category code and name filters are joined into one "date#category#name" string for the
 * adapter's filter, SDK history callbacks rebuild the lists, and onStop saves history and may
 * start an HTTP history fetch.
 */
package com.galmevo.rf.hutlon.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.HtlLockInfo;
import com.ixnezo.clib.HtlUserManageStat;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RfCommHistoryItem;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.rf.hutlon.biz.HistoryBiz;
import com.galmevo.rf.hutlon.view.CatagoryDialogPicker;
import com.galmevo.rf.hutlon.view.DateDialogPicker;
import com.galmevo.rf.hutlon.view.tools.HtlHelper;
import com.galmevo.rf.hutlon.view.tools.HutlonHttpHistoryManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements TextWatcher so typing in the name field drives filtering; only afterTextChanged does
 * any work.
 */
public class HutlonHistoryActivity extends BaseActivity implements TextWatcher{
    
    /**
     * Page indexes compared in changeHisDisplay; they switch the tab colours and the filter bar's
     * visibility.
     */
    private static final int PAGE_DOOR_HISTORY = 0;
    private static final int PAGE_WARN_HISTORY = 1;
    
    /**
     * Slave handle read from the intent extras, 0 when absent; every device lookup through
     * MyUtils.getSlaveBySlaveHandle uses it.
     */
    private int handle = 0;
    /**
     * Null when its setup in onCreate throws; every later use checks for null first.
     */
    private CommHistoryQueryHelper mHistoryQueryHelper = null;
    private RelativeLayout opendoorRl;
    private RelativeLayout warmingRl;
    private ImageView historyIcon1;
    private TextView opendoorTv;
    private ImageView historyIcon2;
    private TextView warmingTv;
    private RelativeLayout opendoorDateRl;
    private RelativeLayout opendoorCategoryRl;
    private LinearLayout filterBar;
    private TextView historyDateTv;
    private TextView historyCategoryTv;
    private EditText findByName;
    
    /**
     * Rebuilt from the query helper by combineAndDivideHistory, and cleared first so that repeated
     * callbacks do not duplicate items.
     */
    private List<RfCommHistoryItem> mAllHistories = new ArrayList<>(); // 所有历史记录
    /**
     * Filled by initUserManages with entries whose pindex equals their own index; the lock list
     * gets the remaining entries whose create_id is nonzero.
     */
    private List<HtlUserManageStat> mUserList = new ArrayList<HtlUserManageStat>();// 用户管理信息
    private List<HtlUserManageStat> mLockList = new ArrayList<HtlUserManageStat>();// 锁开关管理信息
    
    
    /**
     * Backing list for the door adapter, and also the source passed to setAllData before each
     * filter run.
     */
    private List<HutlonHistory> mDoorHisList = new ArrayList<HutlonHistory>(); // 门禁记录
    private List<HutlonHistory> mWarnHisList = new ArrayList<HutlonHistory>();// 报警记录
    
    
    private Obj obj;
    /**
     * Index 0 is the "all records" entry; the category dialog treats it as the reset choice.
     */
    private String[] categoryName = new String[8];// 门禁记录分类名称
    /**
     * Maps each display name to the code compared in the filter string; for example, the
     * fingerprint name maps to "1", which is the category divideNewHistory derives from
     * createId>>12.
     */
    private HashMap<String, String> mCategoryMap = new HashMap<>(); // 门禁记录分类名称到分类代号的映射

    private int mCurPageIndex = PAGE_DOOR_HISTORY;// 门禁记录/报警记录标识
    private String mCurFilterDate = "";
    private String mCurFilterName = "";
    /**
     * "0" is the code mapped to categoryName[0], so the default filter covers all categories.
     */
    private String mCurFilterCatagory = "0";    // default is all history
    private String mCurCatagoryName = "";
    /**
     * Device type from the slave's rfdev, left 0 when there is none; it is passed to HtlHelper and
     * compared against 49 when records are built.
     */
    private int dtType;
    
    private HutlonHistoryAdapter mHistoryAdapter = null; // 开锁记录
    private HutlonWarnAdapter mWarnAdapter = null;// 报警记录
    private int main_color;
    private int white;
    
    private HistoryFragment mDoorFragment = null;
    private HistoryFragment mWarnFragment = null;
    
    private Calendar mFilterCalendar = null;
    /**
     * Device serial taken from obj.sn; it keys the adapter and the HTTP history manager's
     * per-device calls.
     */
    private long mSn = 0;
    private boolean isShowTitle = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must run before initData and setTitleVisibility, which read handle and isShowTitle.
        getExtas();
        setContentView(R.layout.page_history);
        setTitleVisibility(isShowTitle);
        // initData fails only when no slave is found for the handle, and the activity then closes
        // at once.
        if (!initData()) {
            finish();
            return;
        }
        setBackButtonVisibility(false);
        // The cast assumes the handle lookup returns a Slave.
        setTitle(WuDev.getWuDevName((Slave)obj));
        mSn = obj.sn;
        
        try {
            // http请求记录的处理未结束时，保存当前的本地记录
            if (!HutlonHttpHistoryManager.getInstance(getApplicationContext()).isHandleFinish()) {
                HutlonHttpHistoryManager.getInstance(getApplicationContext()).saveCurLocHistory(mSn);
            }
            // 查询历史记录
            mHistoryQueryHelper = new CommHistoryQueryHelper(getApplicationContext(), handle, isPhoneUser);
            // 删除3个月之前的记录
            mHistoryQueryHelper.setDelete3MonthEnable(true);
            // Timestamp checking is off, and setMaxCount(Integer.MAX_VALUE) keeps every local item
            // rather than a capped number.
            mHistoryQueryHelper.setCheckTimeStamp(false);
            mHistoryQueryHelper.getLocHisHelper().setMaxCount(Integer.MAX_VALUE);
        } catch (Exception e) {
            e.printStackTrace();
            mHistoryQueryHelper = null;
        }
           
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        opendoorRl = (RelativeLayout)findViewById(R.id.history_opendoor_rl);// 门禁
        warmingRl = (RelativeLayout)findViewById(R.id.history_warming_rl);// 报警
        historyIcon1 = (ImageView)findViewById(R.id.history_icon1);
        opendoorTv = (TextView)findViewById(R.id.history_opendoor);
        historyIcon2 = (ImageView)findViewById(R.id.history_icon2);
        warmingTv = (TextView)findViewById(R.id.history_warming);
        opendoorDateRl = (RelativeLayout)findViewById(R.id.history_opendoor_date);// 时间
        opendoorCategoryRl = (RelativeLayout)findViewById(R.id.history_opendoor_category);// 分类
        filterBar = (LinearLayout)findViewById(R.id.ll_filter_bar);
        historyDateTv = (TextView)findViewById(R.id.history_opendoor_date_tv);
        historyCategoryTv = (TextView)findViewById(R.id.history_opendoor_category_tv);
        findByName = (EditText)findViewById(R.id.history_opendoor_name_et);
        
        // Clicks on these four views come back through baseViewOnClickListerCallBack, which
        // dispatches on the view id.
        setSubViewOnClickListener(opendoorRl);
        setSubViewOnClickListener(warmingRl);
        setSubViewOnClickListener(opendoorDateRl);
        setSubViewOnClickListener(opendoorCategoryRl);
        
        // 根据用户名字过滤
        findByName.addTextChangedListener(this);
    }
    
    /**
     * Without extras, handle stays 0 and isShowTitle stays false.
     */
    private void getExtas(){
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            handle = bundle.getInt("handle", 0);
            isShowTitle = bundle.getBoolean("isShowTitle");            
        }

    }

    /**
     * dtType and obj come from two separate lookups with the same handle; only a null obj makes
     * this return false.
     */
    public boolean initData() {
        main_color = getResources().getColor(R.color.main_blue);
        white = getResources().getColor(R.color.white);
        historyIcon1.setColorFilter(main_color);
        
        // Each display name is stored together with its filter code; alarm records get category
        // "17" in divideNewHistory, while door records get the top four bits of their create id.
        categoryName[0] = getResources().getString(R.string.all_his);    //全部记录
        mCategoryMap.put(categoryName[0], "0");
        categoryName[1] = getResources().getString(R.string.all_warn_his);    //全部报警记录
        mCategoryMap.put(categoryName[1], "17");
        categoryName[2] = getResources().getString(R.string.all_open_his);   //全部开锁记录
        mCategoryMap.put(categoryName[2], "18");   
        categoryName[3] = getResources().getString(R.string.finger_unlock);   //指纹开锁
        mCategoryMap.put(categoryName[3], "1");
        categoryName[4] = getResources().getString(R.string.pwd_unlock);   //密码开锁
        mCategoryMap.put(categoryName[4], "2");
        categoryName[5] = getResources().getString(R.string.card_unlock);    //刷卡开锁
        mCategoryMap.put(categoryName[5],"3");
        categoryName[6] = getResources().getString(R.string.temp_pwd_unlock);    //临时密码开锁
        mCategoryMap.put(categoryName[6],"4");
        categoryName[7] = getResources().getString(R.string.remote_unlock);    //遥控开锁
        mCategoryMap.put(categoryName[7], "5");
        
        mCurCatagoryName = categoryName[0];
        mFilterCalendar = Calendar.getInstance();
        Slave slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if (slave != null && slave.rfdev != null){
            dtType = slave.rfdev.dev_type;
        }
        
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(obj == null){
            return false;
        }
        return true;
    }
    
    /**
     * Order matters: initUserManages fills the user and lock lists that divideNewHistory searches,
     * and refreshHistoryListView then shows and filters the result; checkStatus is called with
     * event 0.
     */
    private void refreshUI(){
        initUserManages();
        combineAndDivideHistory();
        refreshHistoryListView();
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        if(obj!=null){
            checkStatus(0, handle, obj);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The helper is marked as on the page before querying starts; onPause sets the flag back
        // to true.
        if (mHistoryQueryHelper != null){
            mHistoryQueryHelper.setLeaveHistoryPage(false);
        }
        if (mHistoryQueryHelper != null){
            mHistoryQueryHelper.startQueryHistory();
        }
        // Runs on every resume, so returning to the page picks up history that arrived in the
        // meantime.
        refreshUI();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(findByName.getWindowToken(), 0);
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        if (mHistoryQueryHelper != null){
            mHistoryQueryHelper.setLeaveHistoryPage(true);
        }
    }
    
    private void refreshHistoryListView(){
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // The first call builds the adapter and fragment over mDoorHisList; later calls only
        // notify the adapter that the shared list changed.
        if (mDoorFragment == null){
            mHistoryAdapter = new HutlonHistoryAdapter(getApplicationContext(),mSn,mDoorHisList);
            mDoorFragment = new HistoryFragment(mHistoryAdapter);
            transaction.add(R.id.history_fragment, mDoorFragment);
        }else{
            mHistoryAdapter.notifyDataSetChanged();
        }
        if (mWarnFragment != null){
            transaction.hide(mWarnFragment);
        }
        transaction.show(mDoorFragment);
        // Re-applies the current date, category and name filters to the rebuilt list before the
        // transaction is committed.
        doFilter();
        // commitAllowingStateLoss does not throw when called after the state is saved, which can
        // happen because SDK callbacks also reach this method.
        transaction.commitAllowingStateLoss();
    }
    
    /**
     * 将新的历史记录按类型分类：开锁，报警
     */
    private void divideNewHistory(){
        mDoorHisList.clear();
        mWarnHisList.clear();
        HutlonHistory his = null;
        HtlUserManageStat userLock = null;
        HtlUserManageStat user = null;
        // An item whose type is not 5 becomes an alarm-style record with an alarm name and
        // category "17"; only type 5 items go through the user lookup below.
        for (RfCommHistoryItem item : mAllHistories){
            if (item.type != 5){
                // 其余报警
                his = new HutlonHistory();
                his.date = item.timestamp;
                his.name = getNewHisCategoryDesc(item.type);
                his.recordType = item.type;
                his.category = String.valueOf(17);
                mDoorHisList.add(his);
                continue;
            }
            
            // 以下是门禁记录
            // 1.通过创建编号找到对应的锁信息
            short createId = HtlHelper.getHisCreateId(dtType, item);
            boolean usePIndex = true;
            // The lock-switch list is searched by create_id first, then the user list; usePIndex
            // records which list matched so step 2 knows whether to follow pindex.
            userLock = getLockByCreateId(createId);
            if (userLock == null){
                // 在用户列表中按创建编号查找
                usePIndex = false;
                userLock = getUserLockByCreateId(createId);
                if (userLock == null){
                    // The item is dropped only when neither list matches and isCreateIdValid is
                    // false; otherwise processing continues with no matching entry.
                    if (HtlHelper.isCreateIdValid(createId) == false){
                        Log.Activity.e("lost item -->" + item.toString() + ",create Id = " + createId);
                        continue;
                    }
                }
            }
            
            // 2.通过锁信息找到用户信息
            if (usePIndex){
                // A lock-switch entry's pindex holds the index of its owning user entry.
                user = getUsersByPIndex(userLock.pindex);
            }else{
                user = userLock;
            }
            
            // With no user found, a placeholder is made: create_id 0 makes the name come from the
            // lock description alone, and -1 leads to the empty-name branch below.
            if (user == null){
                if (HtlHelper.isCreateIdNotInclude(createId)){
                    user = new HtlUserManageStat();
                    user.name = "";
                    // 类型49的锁上，密码类型(高4位为2)且低12位为10的记录单独处理
                    if (dtType == 49 && (createId>>12) == 2 && "10".equals("" + (createId&0xfff))){
                        user.create_id = 0;
                    }else{
                        user.create_id = -1;
                    }
                }else{
                    user = new HtlUserManageStat();
                    user.name = "临时密码和遥控开锁";
                    user.create_id = 0;
                }
            }
            
            his = new HutlonHistory();
            his.date = item.timestamp;
            his.icon = (byte) user.pic_id_byte2Int();
            his.userIndex = user.index;
            // A create_id of 0 shows only the lock description; otherwise the user name is
            // prefixed to the description, and usernameType becomes 65538 for an empty name and
            // 65537 otherwise.
            if (user.create_id == 0){
                his.name = HtlHelper.getLockDesc(getApplicationContext(), createId, dtType);
            }else{
                his.usernameType = TextUtils.isEmpty(user.name) ? 65538 : 65537;
                his.name = TextUtils.isEmpty(user.name) ? HtlHelper.getLockDesc(getApplicationContext(), createId, dtType) : user.name + HtlHelper.getLockDesc(this, createId, dtType);
            }
            
            //保存开锁类型
            int oneChar = createId>>12;
            his.category = String.valueOf(oneChar);
            if (dtType == 49 && (createId>>12) == 2 && "10".equals("" + (createId&0xfff))){
                his.category = "4";
            }
            
            // A new HistoryBiz is created for each item and builds the styled text from the record
            // and its user.
            HistoryBiz biz = new HistoryBiz(getApplicationContext());
            his.builder = biz.userColorSpan(his, user);
            his.recordType = item.type;
            mDoorHisList.add(his);
            
        }
        
        Log.Activity.i("door history size = " + mDoorHisList.size() + " ,warn history size = " + mWarnHisList.size());
        android.util.Log.d("hanson", "door history size = " + mDoorHisList.size() + " ,warn history size = " + mWarnHisList.size());
    }
    
    /**
     * 根据报警代号找报警名称
     * @return 报警名称
     */
    public String getNewHisCategoryDesc(byte type)
    {
        String desc;
        switch (type)
        {
            case 2:
                desc = getString(R.string.pry_alarm);// 暴力开锁
                break;
            case 3:
                desc = getString(R.string.low_electric_alarm);// 低电量报警
                break;
            case 6:
                desc = getString(R.string.not_lock_alarm);// 未上锁报警
                break;
            case 7:
                desc = getString(R.string.error_pwd_alarm);// 错误密码报警
                break;
            case 8:
                desc = getString(R.string.rob_alarm);// 胁迫劫持警报
                break;
            case 10:
                desc = getString(R.string.error_finger_alarm);// 指纹错误
                break;
            case 11:
                desc = getString(R.string.error_card_alarm);// 刷卡错误
                break;
            case 9:
                desc = getString(R.string.mechanical_lock_alarm);// 机械锁错误报警
                break;
            default:
                desc = getString(R.string.error_alarm);// 错误报警
                break;
        }
        return desc;
    }
    
    /**
     * Linear scan in which the first user whose index equals pindex wins; returns null for an
     * empty list or no match.
     */
    private HtlUserManageStat getUsersByPIndex(short pindex){
        if (mUserList == null || mUserList.isEmpty()){
            return null;
        }
        for (HtlUserManageStat user : mUserList){
            if (user.index == pindex){
                return user;
            }
        }
        return null;
    }
    
    /**
     * Finds the first lock-switch entry with this create_id, or returns null.
     */
    private HtlUserManageStat getLockByCreateId(short createId){
        if (mLockList == null || mLockList.isEmpty()){
            return null;
        }
        for (HtlUserManageStat lock : mLockList){
            if (lock.create_id == createId){
                return lock;
            }
        }
        return null;
    }
    
    /**
     * Same scan as getLockByCreateId, but over user entries, for ids that belong to a user
     * directly.
     */
    private HtlUserManageStat getUserLockByCreateId(short createId){
        if (mUserList == null || mUserList.isEmpty()){
            return null;
        }
        for (HtlUserManageStat user : mUserList){
            if (user.create_id == createId){
                return user;
            }
        }
        return null;
    }

    /** 获取锁开关管理 */
    private boolean initUserManages(){
        obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
        HtlUserManageStat[] userManages = null;
        if (obj != null && obj instanceof Slave){
            Slave s = (Slave) obj;
            mSn = obj.sn;
            if (s != null && s.rfdev != null && s.rfdev.dev_priv_data instanceof HtlLockInfo){
                HtlLockInfo lockinfo = (HtlLockInfo) s.rfdev.dev_priv_data;
                userManages = lockinfo.user_manage;
            }
        }
        mUserList.clear();
        mLockList.clear();
        if (userManages != null && userManages.length != 0){
            for (int i = 0; i < userManages.length; i++){
                // Entries with create_id 0 are skipped; an entry whose pindex equals its own index
                // is a user record.
                if (userManages[i].create_id !=0){
                    if (userManages[i].pindex == userManages[i].index){
                        // 用户管理
                        mUserList.add(userManages[i]);
                    }else{
                        // 锁开关管理
                        mLockList.add(userManages[i]);
                    }
                }
            }
            Log.Activity.i("user memory size = " + mUserList.size());
            Log.Activity.i("lock memory size = " + mLockList.size());
        }else{
            return false;
        }
        return true;
    }
    
    /**
     * When the helper is null, both record lists end up empty after the divide.
     */
    private void combineAndDivideHistory(){
        mAllHistories.clear();
        if (mHistoryQueryHelper != null){
            mAllHistories.addAll(mHistoryQueryHelper.getAllHistories());
        }
        divideNewHistory();
    }
    
    @Override
    protected void onStop(){
        super.onStop();
        if (mHistoryQueryHelper != null)
        {
            mHistoryQueryHelper.clearRemainCount();
            mHistoryQueryHelper.saveAllHistories();
            String addr = null;
            obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
            if (obj != null && obj.dev_info != null){
                addr = CLib.clLookupSlaveStatInfo(obj.dev_info.handle).dev_domain;
                Log.Activity.i("dev connect addr : " + addr);
            }
            // 通过HTTP请求历史数据
            if (!TextUtils.isEmpty(addr)){
                HutlonHttpHistoryManager.LocalHisSummary summary = mHistoryQueryHelper.getLocalSummary();
                Log.Activity.i("get local summary = " + summary);
                HutlonHttpHistoryManager.getInstance(getApplicationContext()).setHisRequestServerAddr(mSn, addr);
                HutlonHttpHistoryManager.getInstance(getApplicationContext()).startHandle(mSn, summary);
            }
        }
        // Keeps the keyboard hidden the next time the window is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
    /**
     * true tints the door tab icon and text with the main colour and turns the alarm text white;
     * false does the reverse.
     */
    private void setShowColor(boolean door){
        if (door == true){
            historyIcon2.clearColorFilter();
            historyIcon1.setColorFilter(main_color);
            warmingTv.setTextColor(white);
            opendoorTv.setTextColor(main_color);
        }else{
            historyIcon1.clearColorFilter();
            historyIcon2.setColorFilter(main_color);
            warmingTv.setTextColor(main_color);
            opendoorTv.setTextColor(white);
        }
    }
    
    /**
     * Any page index other than the two constants leaves the colours unchanged but still refreshes
     * the list.
     */
    private void changeHisDisplay(){
        if (mCurPageIndex == PAGE_DOOR_HISTORY){
            setShowColor(true);
            filterBar.setVisibility(View.VISIBLE);
        }else if(mCurPageIndex == PAGE_WARN_HISTORY){
            setShowColor(false);
            filterBar.setVisibility(View.GONE);
        }
        refreshHistoryListView();
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v){
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.history_opendoor_rl){
            // 门禁记录
            mCurPageIndex = PAGE_DOOR_HISTORY;
            changeHisDisplay();
        } else if (id == R.id.history_warming_rl){
            // 报警记录
            mCurPageIndex = PAGE_WARN_HISTORY;
            changeHisDisplay();
        } else if (id == R.id.history_opendoor_date){
            //时间选择
            showChoseTime();
        } else if (id == R.id.history_opendoor_category){
            //分类
            showCatagoryDialog();
        }
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        super.onKeyDown(keyCode, event);
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                finish();
            }
        }
        return true;
    }

    /**
     * The picker opens at the last chosen date. A null selection clears the date filter and resets
     * the calendar to now; otherwise the date is formatted as yyyy-MM-dd. Both paths then
     * re-filter.
     */
    private void showChoseTime(){
        DateDialogPicker dialogPicker = new DateDialogPicker(this);
        dialogPicker.setCalendar(mFilterCalendar, Calendar.DATE, new DateDialogPicker.OnDateSelectListener(){

            @Override
            public void onSelect(Calendar calendar) {
                if (calendar == null){
                    mFilterCalendar.setTimeInMillis(System.currentTimeMillis());
                    mCurFilterDate = "";
                    historyDateTv.setText(R.string.history_date);
                    historyDateTv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    mFilterCalendar.setTime(calendar.getTime());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    String time = format.format(calendar.getTime());
                    mCurFilterDate = time;
                    historyDateTv.setText(time);
                    historyDateTv.setTextColor(main_color);
                }
                doFilter();
            }
            
        });
        dialogPicker.show();
    }
    
    /**
     * 根据条件在原界面数据上进行过滤
     */
    private void doFilter(){
        StringBuffer sb = new StringBuffer();
        sb.append(mCurFilterDate);
        sb.append("#");
        sb.append(mCurFilterCatagory);
        sb.append("#");
        sb.append(mCurFilterName);
        if (sb.length() == 2){
            sb.setLength(0);
        }
        Log.Activity.i("filter string = " + sb.toString());
        if (mHistoryAdapter != null){
            // The adapter's source is reset to the current door list before filtering, so the
            // filter works on freshly built records.
            mHistoryAdapter.setAllData(mDoorHisList);
            mHistoryAdapter.getFilter().filter(sb.toString());
        }
    }
    
    /**
     * 选择过滤类型
     */
    private void showCatagoryDialog(){
        CatagoryDialogPicker dialogPicker = new CatagoryDialogPicker(this);
        dialogPicker.setItems(categoryName);
        dialogPicker.setSelection(mCurCatagoryName);
        dialogPicker.setCatagoryListener(new CatagoryDialogPicker.OnCatagorySelectListener(){

            @Override
            public void onSelect(String catoName) {
                if (categoryName[0].equals(catoName)){
                    historyCategoryTv.setText(R.string.history_category);
                    historyCategoryTv.setTextColor(getResources().getColor(R.color.white));
                } else {
                    historyCategoryTv.setText(catoName);
                    historyCategoryTv.setTextColor(main_color);
                }
                mCurCatagoryName = catoName;
                mCurFilterCatagory = mCategoryMap.get(catoName);
                doFilter();
            }
        });
        dialogPicker.show();
        
    }

    @Override
    protected void CallbackHandler(final int event, final int obj_handle, final int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        Log.Activity.d(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, err_no=%d", event, obj_handle, err_no));
        switch (event)
        {
            case CLib.UE_INFO_MODIFY:
                initUserManages();
                break;
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // 获取设备状态
                obj = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
                if(obj!=null){
                    checkStatus(event, obj_handle, obj);
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_SUMMARY:
                if (mHistoryQueryHelper != null){
                    mHistoryQueryHelper.startQueryHistory();
                }
                break;
            case CLib.SAE_RF_DEV_COMM_HISTORY_ITEM:
                if (mHistoryQueryHelper != null){
                    mHistoryQueryHelper.obtainHisFromSDK();
                    combineAndDivideHistory();
                    refreshHistoryListView();
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed so that surrounding spaces do not affect matching; every edit runs the filter
        // again.
        mCurFilterName = s.toString().trim();
        doFilter();
    }
    
}
