/*
 * Lists, toggles, deletes and opens the editor for the timers of one device or slave, addressed by
 * a library handle from the intent. Intent flags choose the source: in the RF modes (rfSlave or
 * isCommRFTimer) a Slave's CommTimerInfo, in the common-timer mode the one in com_udp_info, and
 * otherwise a DevTimer array from the device type's TimerApi. getAndRefreshDev reloads that data
 * and getTimerList binds it to TimerListAdapter or RFTimerListAdapter. CallbackHandler reloads on
 * library events, a java.util.Timer asks the TimerApi to refresh every 5000 ms, and controlCounter
 * and controlNum hold back reloads after local toggles.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerInfo;
import com.ixnezo.clib.CommUdpInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomSlidDialog.CustomSlidDialogItemOnClickListener;
import com.galmevo.common.CommTimerEditActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class SmartSocketTimerListActivity extends BaseActivity implements OnClickListener
{
    /**
     * Counts TimerApi-mode enable toggles whose modify call returned 0 but whose SAE
     * acknowledgment has not been handled yet. While it is above zero, getTimerList still sorts
     * the array but does not rebind the adapter. Example: two quick toggles raise it to 2, and one
     * SAE_MODIFY_TIMER_OK lowers it to 1, so the rows are not redrawn. The second acknowledgment
     * brings it to 0, and the next reload rebinds. onPause and login events for this handle reset
     * it to 0.
     */
    private int controlCounter = 0;
    private ListView lv_timer_list;
    private TimerListAdapter myTimerAdapter;
    /**
     * Library handle of the device or slave, read from the "handle" extra with default 0. Every
     * CLib, TimerApi, del/modify and edit-page call uses it, and CallbackHandler compares it with
     * obj_handle on login events.
     */
    private int handle;
    private DevInfo dev = null;
    private Slave slave = null;
    private TimerApi timerObj;
    /**
     * TimerApi-mode timers from timerObj.getTimers(). getTimerList sorts this array in place and
     * gives the same reference to TimerListAdapter, so the rows and CallbackHandler's max-count
     * check work on the same objects.
     */
    private DevTimer timers[];
    private boolean isRefreshTimer = false;
    /**
     * CommTimer list from rfTimerInfo.getTimerList() in the RF and common modes. It is sorted in
     * place and shared by reference with RFTimerListAdapter, and in rfSlave mode onActivityResult
     * edits its entries directly.
     */
    private ArrayList<CommTimer> commTimers;
    /**
     * Mode flags from the intent. rfSlave or isCommRFTimer select the RF path, isCommTimer selects
     * the common path only when both are false, and all three false select the TimerApi path.
     */
    private boolean rfSlave;
    private boolean isCommRFTimer;
    private boolean isCommTimer;
    /**
     * Request code used when RFTimerListAdapter starts an edit page; onActivityResult only counts
     * and patches results that carry it.
     */
    public final static int ADD_TIMER_REQUEST_CODE = 255;
    // 定时器刷新间隔
    public final static int TIMER_DELAY_REFRESH = 5000;
    /**
     * Refresh machinery built by initRefreshTask. The timer thread posts to refreshHandler, and
     * refreshDelay re-enables RF reloads after postEnableCtrl.
     */
    private Timer refreshTimer;
    private TimerTask refreshTask;
    private Handler refreshHandler;
    private Runnable refreshDelay;
    /**
     * Adapter for CommTimer lists, created by getTimerList on its first call in a non-TimerApi
     * mode.
     */
    private RFTimerListAdapter rfTimerListAdapter;
    private static final int MAX_TIMER_COUNT_HTCHP = 3;
    // 远程定时器最大个数
    public final static int MAX_TIMER_COUNT_RF = 8;
    /**
     * Default cap on timers before the add button refuses. getAndRefreshDev replaces it with the
     * RF max_timer_count when that is positive, or with 32 in the common mode.
     */
    public final static int MAX_TIMER_COUNT = 20;
    /**
     * Number of event 4 refresh events to ignore in the RF modes before reloading.
     */
    private int controlNum = 0;
    /**
     * Number of timers as last counted, which onClick compares with maxTimerNum. A reload resets
     * it to the list size, and a result code of 1 adds one.
     */
    private int timerCount = 0;
    /**
     * While true, onClick ignores the add button. onActivityResult clears it for
     * ADD_TIMER_REQUEST_CODE results, and setAddClicked lets other code set it.
     */
    private boolean addClicked = false;

    private RelativeLayout rlNoContent;
    private TextView tvNoContent;

    public static final String SF_KEY_COMM_TIMER_LIST = "com.timer.list.comm";
    /**
     * Timer container in the RF and common modes, taken from slave.comm_timer or
     * dev.com_udp_info.comm_timer. RFTimerListAdapter only opens the edit page while it is
     * non-null.
     */
    private CommTimerInfo rfTimerInfo;
    private boolean showTitle = true;
    private int maxTimerNum = MAX_TIMER_COUNT;
    /**
     * When true, period rows use the on/off pair layout even for a duration of 0xFFFF, and the
     * weekday line is hidden.
     */
    private boolean isHtchp = false;
    /**
     * Gate for RF reloads: while it is false, getAndRefreshDev returns at once in the RF modes.
     * postEnableCtrl clears it, and refreshDelay sets it again after TIMER_DELAY_REFRESH ms.
     */
    private boolean refreshEnable = true;
    private View topPad;
   
    private void initRefreshTask()
    {
        // The TimerTask runs on the Timer's own thread, so it only sends message 0. refreshHandler
        // is created below on the thread running onCreate and handles that message on that
        // thread's looper, where views and timerObj can be used.
        refreshTimer = new Timer();
        refreshTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // Skips sending once releaseRefreshTask has nulled the handler, because a task run
                // can still be underway when the timer is cancelled.
                if (refreshHandler != null)
                {
                    refreshHandler.sendEmptyMessage(0);
                }
            }
            
        };
        
        refreshHandler = new Handler(new Handler.Callback()
        {
            
            @Override
            public boolean handleMessage(Message msg)
            {
                if (msg.what == 0)
                {
                    // Only the TimerApi mode refreshes here. The RF modes are refreshed through
                    // CLib.ClRfTimerRefresh in onCreate and onResume, and timerObj stays null in
                    // the common mode. Returning true marks message 0 as handled.
                    if ((!rfSlave && !isCommRFTimer) && timerObj != null)
                        timerObj.refreshTimer(handle);
                    return true;
                }
                return false;
            }
        });
        // Runs on refreshHandler's thread after postEnableCtrl's delay. It sets refreshEnable
        // first, because otherwise getAndRefreshDev would return without reloading in the RF
        // modes.
        refreshDelay = new Runnable()
        {
            @Override
            public void run()
            {
                refreshEnable = true;
                getAndRefreshDev();
            }
        };
        
        // First run after 200 ms, then every TIMER_DELAY_REFRESH ms until releaseRefreshTask
        // cancels the timer. A cancelled java.util.Timer cannot be scheduled again, so each call
        // builds a new Timer.
        refreshTimer.schedule(refreshTask, 200, TIMER_DELAY_REFRESH);
    }
    
    /**
     * Stops the periodic refresh, drops a pending refreshDelay and nulls refreshHandler. After
     * that, postEnableCtrl and the timer task do nothing; onDestroy calls this.
     */
    private void releaseRefreshTask()
    {
        if (refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshDelay != null && refreshHandler != null)
        {
            refreshHandler.removeCallbacks(refreshDelay);
        }
        
        refreshHandler = null;
    }
    
    /**
     * Starts or restarts a TIMER_DELAY_REFRESH window in which RF reloads are blocked, after which
     * refreshDelay reloads once. Example: toggles at 0 ms and 3000 ms remove the first pending
     * run, so refreshEnable stays false until 8000 ms and then a single reload follows.
     */
    private void postEnableCtrl()
    {
        if (refreshHandler != null && refreshDelay != null)
        {
            refreshEnable = false;
            refreshHandler.removeCallbacks(refreshDelay);
            refreshHandler.postDelayed(refreshDelay, TIMER_DELAY_REFRESH);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Cancelling the timer here stops further refresh requests for a destroyed activity.
        releaseRefreshTask();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Reads the mode extras, builds the views, loads the data and starts the periodic refresh,
        // in that order.
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Without extras there is no handle or mode. The activity reports a parameter error and
        // closes before any view or timer is set up.
        if (extras == null)
        {
            AlertToast.showAlert(this, getString(R.string.error_param));
            Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            this.finish();
            return;
        }
        // Missing keys fall back to handle 0, a visible title and the TimerApi mode.
        handle = extras.getInt("handle", 0);
        showTitle = extras.getBoolean("ShowTitle", true);
        rfSlave = extras.getBoolean("rfSlave", false);
        isCommRFTimer = extras.getBoolean("isCommRFTimer", false);
        isCommTimer = extras.getBoolean(SF_KEY_COMM_TIMER_LIST, false);
        boolean immerse = extras.getBoolean("immerse", false);
        // 设置状态栏沉浸
        setImmerseAdjustEnable(immerse);
        // 设置标签页沉浸样式
        setTabImmerseStyle(immerse);
        setContentView(R.layout.plug_timer_list);
        setTitle(getString(R.string.air_timer));
        setTitleVisibility(showTitle);
        // When the title bar is hidden, the error status display is switched to its full-screen
        // form.
        if (false == showTitle)
            setStatusErrFullScreenEnabled(true);
        // initClick and getAndRefreshDev need rlNoContent, tvNoContent and lv_timer_list, which
        // initSubView looks up, to be set by this point.
        initClick();
        // getAndRefreshDev may call finish and return early. This method still goes on to request
        // an RF refresh and start the refresh timer.
        getAndRefreshDev();
        if (rfSlave || isCommRFTimer)
        {
            // The RF modes ask the library for fresh RF timer data here, because the periodic task
            // only refreshes the TimerApi mode.
            CLib.ClRfTimerRefresh(handle);
        }
        initRefreshTask();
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
        if (rfSlave || isCommRFTimer)
            CLib.ClRfTimerRefresh(handle);
        // Each resume requests RF data again and passes event 0 with the current dev to
        // checkStatus.
        checkStatus(0, handle, dev);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        // Resetting controlCounter on pause lets the TimerApi list rebind after the user returns,
        // even if acknowledgments for earlier toggles never come.
        handleCounter(true);
    }
    @Override
    protected void initSubView()
    {
        super.initSubView();
        lv_timer_list = (ListView) findViewById(R.id.lv_timer_list);
        rlNoContent = (RelativeLayout) findViewById(R.id.rel_no_content);
        tvNoContent = (TextView) findViewById(R.id.txt_no_content);
        topPad = findViewById(R.id.top_pad);
        // 隐藏顶部填充
        topPad.setVisibility(View.GONE);
        // Tapping the error status bar closes the activity.
        setErrStausClickListener(new android.view.View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SmartSocketTimerListActivity.this.finish();
            }
        });

    }

    private void initClick()
    {
        // The title add button and the empty-state panel both use onClick(View) below, so tapping
        // the empty panel also starts adding a timer.
        addTitleButton(R.drawable.com_title_add, (OnClickListener) this);
        rlNoContent.setOnClickListener(this);
    }

    private void getAndRefreshDev()
    {
        // Loads dev and the timer source for the current mode. It closes the activity when the
        // device is missing or offline, or when the TimerApi mode has no TimerApi. It then
        // switches between the list and the empty panel, and calls getTimerList only when at least
        // one timer exists. In the RF modes it does nothing while refreshEnable is false.
        if ((rfSlave || isCommRFTimer))
        {
            if (!refreshEnable)
                return;
            // In the RF modes the handle names a library object. dev is only updated when the
            // object has dev_info, and slave and rfTimerInfo only when it is a Slave, so other
            // objects leave earlier values in place.
            Obj obj = UserManager.getObjByHandle(handle, isPhoneUser);
            if (obj != null)
            {
                if (obj.dev_info != null)
                {
                    dev = obj.dev_info;
                    if (obj instanceof Slave)
                    {
                        slave = (Slave) obj;
                        rfTimerInfo = slave.comm_timer;
                        android.util.Log.i("msg", String.valueOf(rfTimerInfo));
                    }
                }
            }
        }
        else if (isCommTimer)
        {
            dev = MyUtils.getDevByHandle(handle, isPhoneUser);
            if (dev != null && dev.com_udp_info != null)
            {
                rfTimerInfo = dev.com_udp_info.comm_timer;
            }
        }
        else
        {
            dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        }
        // Without a device, the activity reports a parameter error and finishes; the return keeps
        // the null dev from being used below.
        if (dev == null)
        {
            AlertToast.showAlert(this, getString(R.string.error_param));
            Log.CLib.e("SmartSocketTimerListActivity---> devInfo==null");
            finish();
            return;
        }
        // An offline device closes the activity with an offline message.
        if (!dev.is_online)
        {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
            return;
        }
        if (rfSlave || isCommRFTimer)
        {
            // The list and count come from rfTimerInfo. When rfTimerInfo or its list is null,
            // commTimers and timerCount keep their previous values.
            if (rfTimerInfo != null)
                this.commTimers = rfTimerInfo.getTimerList();
            if (commTimers != null)
                timerCount = commTimers.size();
            // A max_timer_count of 0 or less keeps the current maxTimerNum. Example: a
            // max_timer_count of 8 makes the add button refuse at 8 timers.
            if (rfTimerInfo != null && rfTimerInfo.max_timer_count > 0)
                maxTimerNum = rfTimerInfo.max_timer_count;
                
        }
        else if (isCommTimer)
        {
            if (rfTimerInfo != null)
                this.commTimers = rfTimerInfo.getTimerList();
            if (commTimers != null)
                timerCount = commTimers.size();
            // The common mode caps the add button at 32 timers on every reload.
            maxTimerNum = 32;
        }
        else
        {
            // The TimerApi is looked up again on each reload, by device type through ShareData. A
            // device type without one closes the activity with a not-supported message.
            WuDev devTypeObj = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            if (devTypeObj != null)
                timerObj = devTypeObj.getTimerApi(dev);
            if (timerObj == null)
            {
                AlertToast.showAlert(this, getString(R.string.not_support_timer));
                finish();
                return;
            }
            // The count follows the array length; a null array keeps the previous timers and
            // count.
            timers = timerObj.getTimers();
            if (timers != null)
                timerCount = timers.length;
        }

        // Each mode loads only one of timers and commTimers, so this tests whether the current
        // mode has at least one timer. With none, the empty panel shows and getTimerList is
        // skipped, so any existing adapter keeps its earlier data behind the hidden list.
        if ((timers != null && timers.length > 0) || (commTimers != null && commTimers.size() > 0))
        {
            rlNoContent.setVisibility(View.GONE);
            lv_timer_list.setVisibility(View.VISIBLE);
        }
        else if (dev.is_online)
        {
            lv_timer_list.setVisibility(View.GONE);
            rlNoContent.setVisibility(View.VISIBLE);
            tvNoContent.setText(getString(R.string.air_timer_no_content));
            return;
        }
        else  
        {
            lv_timer_list.setVisibility(View.GONE);
            rlNoContent.setVisibility(View.VISIBLE);
            tvNoContent.setText(getString(R.string.sys_dev_offline));
            return;
        }

        // Reached only with a non-empty list, once dev, the timer data and maxTimerNum have been
        // updated.
        getTimerList();
    }

    protected void getTimerList()
    {
        // The adapter for the mode is created and attached on the first call. The list is then
        // sorted in place, in the order given by the compareTo of CommTimer or DevTimer, and
        // handed to the adapter again. The adapter holds the same object, so the sort reorders
        // what it shows once notifyDataSetChanged runs.
        if ((rfSlave || isCommTimer || isCommRFTimer))
        {
            if (rfTimerListAdapter == null)
            {
                rfTimerListAdapter = new RFTimerListAdapter(this);
                rfTimerListAdapter.setData(commTimers);
                lv_timer_list.setAdapter(rfTimerListAdapter);
            }
            if (commTimers != null)
                Collections.sort(commTimers);
            rfTimerListAdapter.setData(commTimers);
            rfTimerListAdapter.notifyDataSetChanged();
        }
        else
        {

            if (myTimerAdapter == null)
            {
                myTimerAdapter = new TimerListAdapter(this);
                myTimerAdapter.setData(timers);
                lv_timer_list.setAdapter(myTimerAdapter);
            }

            if (timers != null)
                Arrays.sort(timers);
                
            // Rebinding waits for controlCounter to reach 0. Example: with one toggle still
            // unacknowledged, a reload sorts the array but leaves the rows as drawn.
            if (controlCounter <= 0)
            {
                myTimerAdapter.setData(timers);
                myTimerAdapter.notifyDataSetChanged();
            }
        }
    }
    private void setTextColor(ViewHolder holder, DevTimer timer)
    {
        // Enabled timers get dark text on a white bar, and disabled ones gray text on
        // timer_background. getView calls this, and so does the toggle handler right after a
        // click, so the row changes before the device answers.
        if (holder == null || timer == null)
            return;
        int textColor;
        int itemBgColor;
        if (timer.enable)
        {
            textColor = getResources().getColor(R.color.dark);
            itemBgColor = getResources().getColor(R.color.white);
        }
        else
        {
            textColor = getResources().getColor(R.color.timer_gray);
            itemBgColor = getResources().getColor(R.color.timer_background);
        }
        holder.week.setTextColor(textColor);
        holder.tvbeginTime.setTextColor(textColor);
        holder.tvBeginOnOff.setTextColor(textColor);
        holder.tvEndTime.setTextColor(textColor);
        holder.tvEndOnOff.setTextColor(textColor);
        holder.tvEndCrossDay.setTextColor(textColor);
        holder.bar.setBackgroundColor(itemBgColor);
    }
    private void setTextColor(ViewHolder holder, CommTimer timer)
    {
        // Same colour rule for CommTimer rows, used by RFTimerListAdapter.
        if (holder == null || timer == null)
            return;
        int textColor;
        int itemBgColor;
        if (timer.enable)
        {
            textColor = getResources().getColor(R.color.dark);
            itemBgColor = getResources().getColor(R.color.white);
        }
        else
        {
            textColor = getResources().getColor(R.color.timer_gray);
            itemBgColor = getResources().getColor(R.color.timer_background);
        }
        holder.week.setTextColor(textColor);
        holder.tvbeginTime.setTextColor(textColor);
        holder.tvBeginOnOff.setTextColor(textColor);
        holder.tvEndTime.setTextColor(textColor);
        holder.tvEndOnOff.setTextColor(textColor);
        holder.tvEndCrossDay.setTextColor(textColor);
        holder.bar.setBackgroundColor(itemBgColor);
    }
    
    /**
     * Inner, non-static class, so its methods can reach getResources and isCommTimer. There is one
     * instance per inflated row, stored in the row's tag so that recycled rows reuse it.
     */
    public class ViewHolder
    {
        public TextView tvBeginOnOff;
        public TextView tvbeginTime;
        // 周期定时器,结束时间
        public TextView tvEndTime;
        // 开关状态
        public TextView tvEndOnOff;
        // 周期定时器,结束时间是否跨天
        public TextView tvEndCrossDay;
        // 重复周
        public TextView week;
        /**
         * enable and bar are package-private; the adapters attach the toggle, click and long-press
         * listeners to them.
         */
        CheckBox enable;
        RelativeLayout bar;
        public ImageView imgvListIcon;
        /**
         * Cached sizes, where 0 means not read yet; each holder reads them on first use.
         */
        private float periodTextSize = 0;
        private int periodPaddingSize = 0;

        /**
         * 保存Item中引用的控件
         */
        public void initSubView(View view)
        {
            tvbeginTime = (TextView) view.findViewById(R.id.text_main_title);
            tvBeginOnOff = (TextView) view.findViewById(R.id.text_sub_title);
            tvEndTime = (TextView) view.findViewById(R.id.text_main_title2);
            tvEndCrossDay = (TextView) view.findViewById(R.id.text_sub_title4);
            tvEndOnOff = (TextView) view.findViewById(R.id.text_sub_title2);
            week = (TextView) view.findViewById(R.id.text_sub_title3);
            enable = (CheckBox) view.findViewById(R.id.check_box);

            bar = (RelativeLayout) view.findViewById(R.id.rl_list_bar);
            imgvListIcon = (ImageView) view.findViewById(R.id.imgv_timer_icon);
        }

        /**
         * 获取周期定时器的文字大小
         */
        public float getPeriodTextSize()
        {
            // The px value is converted to sp because TextView.setTextSize(float) takes sp units.
            // The result is kept, so later calls skip the resource lookup unless it came out as 0.
            if (this.periodTextSize == 0)
            {
                // 读取dimens.xml中的尺寸（像素）
                float textSize = getResources().getDimension(
                        R.dimen.text_size_period_timer_list);
                // 将px转换为sp
                periodTextSize = ScreenUtil.px2sp(SmartSocketTimerListActivity.this,
                        textSize);
            }
            return periodTextSize;
        }

        /**
         * 返回周期定时器开、关状态文字之间的padding
         */
        public int getPeriodPaddingSize()
        {
            // The float dimension is truncated toward zero, so 7.6 px becomes 7 px. The adapters
            // use it as the bottom padding of the on and off labels.
            if (this.periodPaddingSize == 0)
            {
                // 读取dimens.xml中的尺寸
                float padSize = getResources().getDimension(
                        R.dimen.period_timer_list_text_pad);
                // 取整为像素值
                periodPaddingSize = (int) padSize;
            }
            return periodPaddingSize;
        }
        /**
         * 公共定时器时设置开关状态的文字描述
         */
        public void setTimerOnOffDesp(CommTimer timer)
        {
            // Acts only in the common mode. Because RFTimerListAdapter calls it after its type
            // branches, it overwrites the on label with getListTimerOnDesc and the off label with
            // a space plus plug_rest, whatever the type set.
            if (isCommTimer)
            {
                tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
                tvEndOnOff.setText(" " + getResources().getString(R.string.plug_rest));
            }
        }
    }

    /**
     * Adapter for the TimerApi mode. It keeps a reference to the DevTimer array passed to setData,
     * and its listeners use the activity's handle, timerObj and controlCounter.
     */
    private class TimerListAdapter extends BaseAdapter
    {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private DevTimer[] timers;

        private TimerListAdapter(Context mContext)
        {
            this.mContext = mContext;
            this.mInflater = LayoutInflater.from(this.mContext);
        }

        public void setData(DevTimer[] timers)
        {
            // Keeps the caller's array by reference, so the in-place sort in getTimerList shows
            // after notifyDataSetChanged.
            this.timers = timers;
        }

        @Override
        public int getCount()
        {
            // A null array shows no rows.
            if (timers == null)
                return 0;
            return this.timers.length;
        }

        @Override
        public Object getItem(int position)
        {
            return timers[position];
        }

        @Override
        public long getItemId(int position)
        {
            // Row ids are positions, so they change whenever sorting reorders the array.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Rows are recycled through convertView. The branches below set label visibility
            // explicitly, because a reused row keeps the previous timer's layout.
            final ViewHolder holder;
            if (convertView == null)
            {
                // Inflated with a null parent, so the item root's layout parameters are not
                // resolved against the ListView.
                convertView = mInflater
                        .inflate(
                                R.layout.liststyle_smart_socket_timer_item,
                                null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                // The app's click selector style is applied to the bar once per inflated row.
                AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
                
            DevTimer timer = timers[position];
            if(timerObj.isPeriodTimer())
            {
                // When timerObj reports period timers, every element is cast to PeriodTimer, so
                // the TimerApi must only return PeriodTimer objects in that case.
                PeriodTimer pt = (PeriodTimer)timer;
                // A duration other than 0xFFFF, or isHtchp, gets the pair layout with both on and
                // off times. A duration of 0xFFFF shows a single time on the on or off side,
                // chosen by onoff. Example: duration 60 shows both times, while duration 0xFFFF
                // with onoff false shows only the off time.
                if(pt.duration != 0XFFFF || isHtchp)  
                {
                    holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setVisibility(View.VISIBLE);
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                    
                    holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvbeginTime.setText(pt.getOnTimeDesc());
                    holder.tvEndTime.setText(pt.getOffTimeDesc());
                    holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    
                    // The cross-day label appears under the end time, with zero padding, only when
                    // isCrossDay holds.
                    if (pt.isCrossDay())
                    {
                        holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                        holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                    } else
                    {
                        holder.tvEndCrossDay.setVisibility(View.GONE);
                    }
                    
                }
                else//时间点定时器
                {
                    if (pt.onoff)
                    {
                        holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                        holder.tvbeginTime.setVisibility(View.VISIBLE);
                        holder.tvEndTime.setVisibility(View.GONE);
                        holder.tvEndOnOff.setVisibility(View.GONE);
                        holder.tvEndCrossDay.setVisibility(View.GONE);
                        
                        holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                        holder.tvbeginTime.setText(pt.getOnTimeDesc());
                    }
                    else
                    {
                        holder.tvBeginOnOff.setVisibility(View.GONE);
                        holder.tvbeginTime.setVisibility(View.GONE);
                        holder.tvEndTime.setVisibility(View.VISIBLE);
                        holder.tvEndOnOff.setVisibility(View.VISIBLE);
                        holder.tvEndCrossDay.setVisibility(View.GONE);
                        
                        holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                        holder.tvEndTime.setText(pt.getOffTimeDesc());
                    }
                }
            }
            else
            {
                // Non-period timers use only the begin line, with the text from getTimerDesc.
                holder.tvEndTime.setVisibility(View.GONE);
                holder.tvEndOnOff.setVisibility(View.GONE);
                holder.tvEndCrossDay.setVisibility(View.GONE);
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
            }

            // For LED timers the row icon is set by setTimerIconStyle; otherwise the icon is left
            // as the layout defines it.
            if(timerObj.isLedTimer())
                setTimerIconStyle(timers[position], holder.imgvListIcon);
            // The begin label shows the on or off description according to onoff; the point-off
            // layout hides it anyway. The end label gets the off description in every case.
            if (timer.onoff)
                holder.tvBeginOnOff.setText(timer.getOnDesc(SmartSocketTimerListActivity.this));
            else
                holder.tvBeginOnOff.setText(timer.getOffDesc(SmartSocketTimerListActivity.this));
            holder.tvEndOnOff.setText(timer.getOffDesc(SmartSocketTimerListActivity.this));
            String week = timer.getRepeatDesc(SmartSocketTimerListActivity.this);
            // A null or empty repeat description, or isHtchp, hides the weekday line.
            if (week != null && week.length() != 0 && isHtchp == false)
            {
                holder.week.setVisibility(View.VISIBLE);
                holder.week.setText(week);
            }
            else
                holder.week.setVisibility(View.GONE);

            // The toggle listener is an OnClickListener, so this programmatic setChecked on a
            // recycled row does not send a modify.
            holder.enable.setChecked(timer.enable);

            setTextColor(holder, timer);

            // Listeners are attached on every bind with the current position, replacing those of
            // the timer the row showed before.
            addClickListener(holder, position);

            return convertView;
        }
        
        /**设置定时器列表图标样式
         */
        private void setTimerIconStyle(DevTimer timer, ImageView view)
        {
            // Picks the icon. Disabled timers get the na icon, and enabled timers that are off get
            // the off icon. Enabled timers that are on get the light icon, which may be swapped
            // for the white icon or tinted with the timer's RGB. Example: enabled, on, action 0,
            // modeId 0, not white, r=255 g=0 b=0 gives the light icon tinted red.
            final int iconLedTimerOn = R.drawable.img_lede_timer_list_icon_light;
            final int iconLedTimerOff = R.drawable.img_lede_timer_list_icon_off;
            final int iconLedTimerNa = R.drawable.img_lede_timer_list_icon_na;
            final int iconLedTimerWhite = R.drawable.img_lede_timer_list_icon_white;
            
            int resId = iconLedTimerNa;
            // A recycled ImageView may still carry an earlier tint, so the filter is cleared
            // before any branch.
            view.clearColorFilter();
            if (timer.enable)
            {
                // The cast needs LED timers to be LedeLampTimerInfo objects; this method is only
                // called when timerObj.isLedTimer() is true.
                LedeLampTimerInfo lamp = (LedeLampTimerInfo) timer;
                if (lamp.onoff)
                {
                    resId = iconLedTimerOn;
                    // With action not 1 and modeId 0, the colour fields decide: white icon for a
                    // white colour, otherwise an RGB tint. In the other cases only cold matters.
                    // Example: cold 60 selects the white icon, while cold 50 keeps the untinted
                    // light icon.
                    if (lamp.action != 1 && lamp.modeId == 0)
                    {
                        if (lamp.isWhiteColor())
                        {
                            resId = iconLedTimerWhite;
                        }
                        else
                        {
                            view.setColorFilter(Color.rgb(lamp.r, lamp.g, lamp.b));
                        }
                    }
                    else
                    {
                        if (lamp.cold > 50)
                        {
                            resId = iconLedTimerWhite;
                        }
                    }

                }
                else
                {
                    resId = iconLedTimerOff;
                }
            }
            view.setImageResource(resId);
            view.setVisibility(View.VISIBLE);
        }
        
        /**
         * timer列表的数据传到编辑页面
         */
        private void timerListItemToEditPage(int position)
        {
            // Maps the timer to the style code passed to the edit page: 0 for non-period timers, 1
            // for a 0xFFFF-duration period timer that switches on, 2 for one that switches off,
            // and 3 for other period timers. Example: duration 0xFFFF with onoff false gives 2.
            // timerObj.gotoTimerEditPage then opens the page for handle and timer.id.
            DevTimer timer = timers[position];
            int style = 0;
            if(timerObj.isPeriodTimer() && (timer instanceof PeriodTimer))
            {
                PeriodTimer periodTimer = (PeriodTimer)timer;
                if (periodTimer.duration == 0XFFFF)
                {
                    if (periodTimer.onoff)
                        style = 1;
                    else
                        style = 2;
                }
                else
                    style = 3;//周期定时器
            }
            timerObj.gotoTimerEditPage(SmartSocketTimerListActivity.this, handle, timer.id, style);
        }

        private void addClickListener(final ViewHolder holder, final int position)
        {
            // A tap opens the edit page only if DevInfo.checkLoginType returns true and the
            // position is still inside the adapter's array, which setData can replace between
            // binding and the tap.
            holder.bar.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!DevInfo.checkLoginType(handle,
                            SmartSocketTimerListActivity.this, getBaseContext()))
                        return;
                    if (timers != null && position < timers.length
                            && timerObj != null)
                    {
                        timerListItemToEditPage(position);
                    }

                }
            });
            holder.bar.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    // Out-of-range positions return false, so the long press is not consumed.
                    if (timers == null || position >= timers.length)
                        return false;
                    CustomSlidDialog dialog = new CustomSlidDialog(
                            SmartSocketTimerListActivity.this);
                    dialog.setDialogBackgound(getResources().getDrawable(
                            android.R.color.white));
                    dialog.setImageFilterColor(getResources().getColor(
                            R.color.dialog_text_grayer));
                    dialog.setItemTextColor(getResources().getColor(
                            R.color.dialog_text_grayer));
                    dialog.setCancelable(true);
                    dialog.setIconItems(new String[] { getString(R.string.common_del_dev) },
                            new int[] { R.drawable.air_plug_list_del_dev },
                            new CustomSlidDialogItemOnClickListener()
                            {
                                @Override
                                public void onItemClick(CustomSlidDialog dialog, String itemText, int index)
                                {
                                    // The chosen item is matched by its text; the dialog was given
                                    // only the delete item.
                                    if (itemText.equals(getString(R.string.common_del_dev)))
                                    {
                                        if (timers != null && position < timers.length)
                                        {
                                            // A non-zero return from del shows a failure toast.
                                            // Nothing is removed locally, so the list only changes
                                            // on a later reload.
                                            if (timers[position].del(handle) != 0)
                                            {
                                                AlertToast.showAlert(SmartSocketTimerListActivity.this,
                                                        getString(R.string.v3_board_del_timer_failed));
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return true;
                }
            });

            holder.enable.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!DevInfo.checkLoginType(handle,
                            SmartSocketTimerListActivity.this, getBaseContext()))
                        return;
                    int ret = 0;
                    if (timers != null && position < timers.length)
                    {
                        DevTimer timer = timers[position];
                        // The CheckBox has already toggled when the click arrives, so isChecked
                        // gives the new state. That state is written into the shared timer object,
                        // the row is recoloured, and then modify(handle) is called.
                        timer.enable = holder.enable.isChecked();

                        setTextColor(holder, timer);

                        ret = timer.modify(handle);
                        // A non-zero return shows a failure toast. A zero return counts one more
                        // pending acknowledgment in controlCounter.
                        if (ret != 0)
                        {
                            AlertToast.showAlert(SmartSocketTimerListActivity.this,
                                    getString(R.string.common_fail));
                        }
                        else  
                        {
                            controlCounter++;
                        }
                        // The LED icon depends on enable, so it is redrawn as well.
                        if(timerObj.isLedTimer())
                            setTimerIconStyle(timers[position], holder.imgvListIcon);
                    }
                }
            });

        }

    }

    /**
     * Adapter for CommTimer lists in the RF and common modes. Deletes and toggles go through CLib
     * for rfSlave, through the CommTimer itself for isCommRFTimer, and through CommUdpInfo in the
     * common mode.
     */
    private class RFTimerListAdapter extends BaseAdapter
    {
        private final Context mContext;
        private final LayoutInflater mInflater;
        private ArrayList<CommTimer> commtimers;

        public RFTimerListAdapter(Context context)
        {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(this.mContext);
        }

        public void setData(ArrayList<CommTimer> data)
        {
            // Keeps the caller's list by reference, like the other adapter's setData.
            this.commtimers = data;
        }

        @Override
        public int getCount()
        {
            // Needs setData to have received a non-null list.
            return this.commtimers.size();
        }

        @Override
        public Object getItem(int position)
        {
            return this.commtimers.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;
            if (convertView == null)
            {
                convertView = mInflater.inflate(R.layout.liststyle_smart_socket_timer_item, null);
                holder = new ViewHolder();
                holder.initSubView(convertView);
                AppStyleManager.setListItemClickSelectorStyle(SmartSocketTimerListActivity.this, holder.bar);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();

            CommTimer timer = commtimers.get(position);
            // The layout follows timer.type. Type 1 shows only the on side and type 2 only the off
            // side. Type 3 shows both sides plus the cross-day label. Type 0 shows the off side
            // when duration is 0 and both sides otherwise. Type 4 shows both sides and type 5 only
            // the on side, and both label the on side with getListTimerOnDesc. The begin time text
            // comes from getTimerDesc, the end time from getOffTimeDesc.
            if (timer.type == 1)
            {
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setVisibility(View.GONE);
                holder.tvEndOnOff.setVisibility(View.GONE);
                holder.tvEndCrossDay.setVisibility(View.GONE);

                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
            }
            else if (timer.type == 2)
            {
                holder.tvBeginOnOff.setVisibility(View.GONE);
                holder.tvbeginTime.setVisibility(View.GONE);
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvEndOnOff.setVisibility(View.VISIBLE);
                holder.tvEndCrossDay.setVisibility(View.GONE);

                holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
            }
            else if (timer.type == 3)
            {
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                holder.tvEndTime.setVisibility(View.VISIBLE);
                holder.tvEndOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));

                holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
                holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
                if (timer.isCrossDay())
                {
                    holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                    holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                }
                else
                    holder.tvEndCrossDay.setVisibility(View.GONE);
            }
            else if (timer.type == 0)
            {
                if (timer.duration == 0)
                {
                    holder.tvBeginOnOff.setVisibility(View.GONE);
                    holder.tvbeginTime.setVisibility(View.GONE);
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                    holder.tvEndCrossDay.setVisibility(View.GONE);

                    holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvEndTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                    holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
                }
                else
                {
                    holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setVisibility(View.VISIBLE);
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                    holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                    holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                    holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));

                    holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                    holder.tvBeginOnOff.setText(getResources().getString(R.string.state_on));
                    holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
                    if (timer.isCrossDay())
                    {
                        holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                        holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                    }
                    else
                        holder.tvEndCrossDay.setVisibility(View.GONE);
                }

            }
            else if (timer.type == 4
                    || timer.type == 5)
            {
                holder.tvBeginOnOff.setVisibility(View.VISIBLE);
                holder.tvbeginTime.setVisibility(View.VISIBLE);
                if (timer.type == 5)
                {
                    holder.tvEndTime.setVisibility(View.GONE);
                    holder.tvEndOnOff.setVisibility(View.GONE);
                }
                else
                {
                    holder.tvEndTime.setVisibility(View.VISIBLE);
                    holder.tvEndOnOff.setVisibility(View.VISIBLE);
                }
                
                holder.tvbeginTime.setTextSize(holder.getPeriodTextSize());
                holder.tvEndTime.setTextSize(holder.getPeriodTextSize());
                holder.tvbeginTime.setText(timer.getTimerDesc(SmartSocketTimerListActivity.this));
                holder.tvEndTime.setText(timer.getOffTimeDesc(SmartSocketTimerListActivity.this));

                holder.tvBeginOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvEndOnOff.setPadding(0, 0, 0, holder.getPeriodPaddingSize());
                holder.tvBeginOnOff.setText(timer.getListTimerOnDesc(SmartSocketTimerListActivity.this));
                holder.tvEndOnOff.setText(getResources().getString(R.string.state_off));
                if (timer.isCrossDay())
                {
                    holder.tvEndCrossDay.setVisibility(View.VISIBLE);
                    holder.tvEndCrossDay.setPadding(0, 0, 0, 0);
                }
                else
                    holder.tvEndCrossDay.setVisibility(View.GONE);
            }
            
            // Called after the type branches so that, in the common mode, its labels replace the
            // ones set above.
            holder.setTimerOnOffDesp(timer);
            // TimeUtils.getWeek turns the week field into text; an empty or null result hides the
            // line.
            String week = TimeUtils.getWeek(timer.week, SmartSocketTimerListActivity.this);
            if (week != null && week.length() != 0)
            {
                holder.week.setVisibility(View.VISIBLE);
                holder.week.setText(week);
            }
            else
                holder.week.setVisibility(View.GONE);

            // As in the other adapter, setChecked here does not reach the OnClickListener.
            holder.enable.setChecked(timer.enable);
            
            setTextColor(holder, timer);

            addClickListener(holder, position);

            return convertView;
        }

        /**
         * 定时器数据传到编辑页面
         */
        private void timerListItemToEditPage(int position)
        {
            CommTimer timer = commtimers.get(position);
            // Default style mapping: types 1 and 5 give 1, type 2 gives 2, types 3 and 4 keep 3,
            // and any other type gives 0. Example: type 0 gives 0, and type 4 gives 3.
            int style = 3;
            if (timer.type == 1 || timer.type == 5)
            {
                style = 1;
            }
            else if (timer.type == 2)
            {
                style = 2;
            }
            else if (timer.type != 3 && timer.type != 4)
            {
                style = 0;
            }
            Intent intent = new Intent();
            WuDev spWudev = null;
            // The device type is looked up from the slave's dev_type and ext_type when a slave was
            // loaded, otherwise from dev. If a device-type class is found, style becomes the raw
            // timer.type and that class's getTimerEditPageClass is started; otherwise
            // PeriodTimerEditActivity gets the mapped style. Example: type 5 gives style 5 with a
            // device-type page and 1 without one.
            if (slave != null)
            {
                spWudev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            }
            else
            {
                spWudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
            }
            if (spWudev != null)
            {
                style = timer.type;
                intent.setClass(SmartSocketTimerListActivity.this,
                        spWudev.getTimerEditPageClass());

            }
            else
            {
                intent.setClass(SmartSocketTimerListActivity.this,
                        PeriodTimerEditActivity.class);
            }
            // The edit page receives handle, timer id, style and the rfSlave and common-mode
            // flags; isCommRFTimer is not passed.
            Bundle bundle = new Bundle();
            bundle.putInt("handle", handle);
            bundle.putInt("id", timer.id);
            bundle.putInt("style", style);
            bundle.putBoolean("rfSlave", rfSlave);
            bundle.putBoolean(SF_KEY_COMM_TIMER_LIST, isCommTimer);
            intent.putExtras(bundle);
            // Started for a result with ADD_TIMER_REQUEST_CODE, so onActivityResult counts and
            // patches what the page returns.
            startActivityForResult(intent, ADD_TIMER_REQUEST_CODE);
        }

        private void addClickListener(final ViewHolder holder, final int position)
        {

            holder.bar.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!DevInfo.checkLoginType(handle,
                            SmartSocketTimerListActivity.this, getBaseContext()))
                        return;
                    // Opening needs a non-null rfTimerInfo as well as an in-range position.
                    if (commtimers != null && position < commtimers.size()
                            && rfTimerInfo != null)
                    {
                        timerListItemToEditPage(position);
                    }

                }
            });

            holder.bar.setOnLongClickListener(new OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    if (commtimers == null || position >= commtimers.size())
                        return false;
                    CustomSlidDialog dialog = new CustomSlidDialog(
                            SmartSocketTimerListActivity.this);
                    dialog.setDialogBackgound(getResources().getDrawable(
                            android.R.color.white));
                    dialog.setImageFilterColor(getResources().getColor(
                            R.color.dialog_text_grayer));
                    dialog.setItemTextColor(getResources().getColor(
                            R.color.dialog_text_grayer));
                    dialog.setCancelable(true);
                    dialog.setIconItems(new String[] { getString(R.string.common_del_dev) },
                            new int[] { R.drawable.air_plug_list_del_dev },
                            new CustomSlidDialogItemOnClickListener()
                            {
                                @Override
                                public void onItemClick(CustomSlidDialog dialog, String itemText, int index)
                                {
                                    if (itemText.equals(getString(R.string.common_del_dev)))
                                    {
                                        if (commtimers != null && position < commtimers.size())
                                        {
                                            int ret = -1;
                                            // Deletion by mode: CLib.ClRfTimerDel with the id for
                                            // rfSlave, the CommTimer's own del for isCommRFTimer,
                                            // and CommUdpInfo.ClCommTimerDel with the id in the
                                            // common mode. ret starts at -1, and any non-zero
                                            // result shows the failure toast.
                                            if (rfSlave)
                                            {
                                                ret = CLib.ClRfTimerDel(handle,
                                                    commtimers.get(position).id, 0);
                                            }
                                            else if (isCommRFTimer)
                                            {
                                                ret = commtimers.get(position).del(handle, 0);
                                            }
                                            else
                                            {
                                                ret = CommUdpInfo.ClCommTimerDel(handle,
                                                    commtimers.get(position).id);
                                            }
                                            if (ret != 0)
                                            {
                                                AlertToast.showAlert(SmartSocketTimerListActivity.this,
                                                        getString(R.string.v3_board_del_timer_failed));
                                            }
                                        }
                                    }
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    return true;
                }
            });
            holder.enable.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!DevInfo.checkLoginType(handle,
                            SmartSocketTimerListActivity.this, getBaseContext()))
                        return;
                    int ret = 0;
                    if (commtimers != null && position < commtimers.size())
                    {
                        CommTimer timer = commtimers.get(position);
                        // The box has already toggled, so its state goes into the shared
                        // CommTimer, and the row is recoloured before the mode's set call.
                        timer.enable = holder.enable.isChecked();

                        setTextColor(holder, timer);

                        // Sending works by mode, like deletion: CLib.ClRfTimerSet,
                        // CommTimer.modify or CommUdpInfo.ClCommTimerSet, and non-zero means
                        // failure.
                        if (rfSlave)
                        {
                            ret = CLib.ClRfTimerSet(handle, timer, 0);
                        }
                        else if (isCommRFTimer)
                        {
                            ret = timer.modify(handle, 0);
                        }
                        else
                        {
                            ret = CommUdpInfo.ClCommTimerSet(handle, timer);
                        }
                        if (ret != 0)
                        {
                            AlertToast.showAlert(SmartSocketTimerListActivity.this,
                                    getString(R.string.common_fail));
                        }
                        else
                        {
                            // The next three refresh events (event 4) are ignored before the list is
                            // re-read, and postEnableCtrl also blocks reloads for
                            // TIMER_DELAY_REFRESH ms. Example: controlNum goes from 0 to 3, the
                            // events bring it to 2, 1, 0, and only the third one reloads.
                            controlNum += 3;
                            postEnableCtrl();
                        }
                    }
                }
            });

        }

    }

    /**
     * 重置或递减控制计数
     */
    private void handleCounter(boolean bSet)
    {
        // true clears the count, and false counts one acknowledgment. The clamp keeps the count at
        // 0 when acknowledgments outnumber toggles. Example: at 0, a SAE_COMMON_CTRL_OK leaves it
        // at 0.
        if (bSet)
            controlCounter = 0;
        else
        {
            controlCounter--;
            if (controlCounter < 0)
                controlCounter = 0;
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int err_no)
    {
        // Runs after BaseActivity's handling. Only the login cases compare obj_handle with this
        // handle; the other cases act without checking obj_handle.
        super.CallbackHandler(event, obj_handle, err_no);
        Log.CLib.i(String.format("Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, err_no));
        switch (event)
        {
            case CLib.UE_LOGOUT:
            case CLib.UE_LOGIN_OFFLINE:
            case CLib.UE_LOGIN_ONLINE:
            case CLib.UE_LOGIN_ERROR:
                // The status display is only updated while the title bar is shown.
                if (showTitle)
                    checkStatus(event, obj_handle, dev);
                // Only events for this activity's own device clear controlCounter.
                if (this.handle == obj_handle)
                    handleCounter(true);
                break;
            case CLib.UE_INFO_MODIFY:
                if (rfSlave || isCommRFTimer)
                {
                    // In the RF modes, controlNum counts refresh events still to ignore after a
                    // local change. A negative value is reset to 0 and reloads at once. Otherwise
                    // it is decremented, and the list is reloaded only when it reaches 0. Example:
                    // after an rfSlave save (+5), the fifth event 4 reloads.
                    if (controlNum < 0)
                        controlNum = 0;
                    else
                        controlNum--;
                    if (controlNum <= 0)
                    {
                        controlNum = 0;
                        getAndRefreshDev();
                    }
                }
                else
                {
                    // The TimerApi and common modes reload on every info event without a counter,
                    // then update the status display when the title is shown.
                    getAndRefreshDev();
                    if (showTitle)
                        checkStatus(event, obj_handle, dev);
                }

                break;
            case CLib.SAE_MODIFY_TIMER_OK:
            case CLib.SAE_COMMON_CTRL_OK:
            case CLib.SAE_COMMON_CTRL_FAILED:
                // Acknowledgments for TimerApi toggles; each one lowers controlCounter by one.
                handleCounter(false);
                break;
            case CLib.SAE_MODIFY_TIMER_FAILED:
            case 1804:
                // The message depends on the TimerApi array. Example: with 20 timers and
                // maxTimerNum 20, the max-count message shows 20. In the RF and common modes
                // timers stays null, so the generic modify-failure message is shown. Event 1804
                // gets the same messages but does not lower controlCounter.
                DevTimer[] timers = this.timers;
                if (timers != null && timers.length >= maxTimerNum)
                {
                    AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
                }
                else
                {
                    AlertToast.showAlert(this, getString(R.string.v3_board_modify_timer_failed));
                }
                if (event == CLib.SAE_MODIFY_TIMER_FAILED)
                    handleCounter(false);
                break;
            case CLib.SAE_DEL_TIMER_FAILED:
            case CLib.COMMON_UE_DEV_COMM_TIMER_DEL_FAILED:
                // Delete and add failures reported by the library only produce a toast; the list
                // is not changed here.
                AlertToast.showAlert(this, getString(R.string.v3_board_del_timer_failed));
                break;
            case CLib.COMMON_UE_DEV_COMM_TIMER_ADD_FAILED:
                AlertToast.showAlert(this, getString(R.string.common_fail));
                break;
            case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
                // This toast uses the application context rather than the activity.
                AlertToast.showAlert(getApplicationContext(), getString(R.string.v3_timer_exist_clash));
                break;
            case CLib.SAE_AIR_CTRL_NOT_MATCH:
                // A not-matched result opens SmartSocketEditInfoActivity for this device with
                // isFromControlerBar set, then shows a centered toast.
                Intent intent = new Intent(this, SmartSocketEditInfoActivity.class);
                intent.putExtra("dev_handle", this.handle);
                intent.putExtra("isFromControlerBar", true);
                startActivity(intent);
                AlertToast.showAlertCenter(getBaseContext(), getString(R.string.v3_board_unmatch));
                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Handles the add button and the empty panel. The TimerApi mode opens
        // UIHelper.showPeriodTimerEditPage with timerObj and id 0 when addClicked is false,
        // DevInfo.checkLoginType passes and timerCount is below maxTimerNum.
        if ((!rfSlave && !isCommTimer && !isCommRFTimer))
        {
            if (addClicked)
                return;
            if (!DevInfo.checkLoginType(handle, this, getBaseContext()))
                return;
            // Example: 20 timers with maxTimerNum 20 show the max-count toast instead of the
            // editor.
            if (timerCount >= maxTimerNum)
            {
                AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer), maxTimerNum));
            }
            else
            {
                UIHelper.showPeriodTimerEditPage(this, timerObj, handle, 0);
            }

            return;
        }

        // The other modes use the same three guards and choose the page by mode below.
        if (addClicked)
            return;
        if (!DevInfo.checkLoginType(handle, this, getBaseContext()))
            return;

        if (timerCount >= maxTimerNum)
        {
            AlertToast.showAlert(this, String.format(getString(R.string.v3_board_max_timer),
                    maxTimerNum));
        }
        else
        {
            // rfSlave opens the generic period editor with the rfSlave flag, and isCommRFTimer
            // goes through commRFAddTimer. The common mode uses the device type's edit page class
            // when one exists, otherwise the generic editor.
            if (rfSlave)
                UIHelper.showPeriodTimerEditPage(this, handle, 0, rfSlave, isCommTimer);
            else if (isCommRFTimer)
                commRFAddTimer();
            else
            {
                WuDev spWudev = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (spWudev != null)
                    UIHelper.showCommPeriodTimerEditPage(this, handle, 0, spWudev.getTimerEditPageClass());
                else
                    UIHelper.showPeriodTimerEditPage(this, handle, 0, rfSlave, isCommTimer);
            }
        }
    }

    private void commRFAddTimer()
    {
        // Starts from CommTimerEditActivity and switches to the slave type's page only when that
        // page is not PeriodTimerEditActivity. Without a slave or a device-type class, the default
        // stays.
        Class<?> pageClazz = CommTimerEditActivity.class;
        if (slave != null)
        {
            WuDev spSlave = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            if (spSlave != null)
            {
                if (spSlave.getTimerEditPageClass() == PeriodTimerEditActivity.class)
                    pageClazz = CommTimerEditActivity.class;
                else
                    pageClazz = spSlave.getTimerEditPageClass();
            }
        }
        UIHelper.showCommPeriodTimerEditPage(this, handle, 0, pageClazz);
    }

    public void setAddClicked(boolean addClicked)
    {
        this.addClicked = addClicked;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results for ADD_TIMER_REQUEST_CODE re-enable the add button and are counted.
        if (requestCode == ADD_TIMER_REQUEST_CODE)
        {
            setAddClicked(false);
            if (resultCode == 1)
            {
                // resultCode 1 counts as one more timer until the next reload recounts, so the add
                // button enforces maxTimerNum right away; an rfSlave edit of a cached id takes it
                // back below. Example: with 19 of 20 timers, a second add before the reload is
                // refused.
                timerCount += 1;
                if (rfSlave)
                {
                    // An rfSlave result must carry extras with the edited timer's id, hour, min
                    // and week as bytes and duration as a short.
                    Bundle bundle = data.getExtras();
                    byte id = bundle.getByte("id");
                    byte hour = bundle.getByte("hour");
                    byte min = bundle.getByte("min");
                    byte week = bundle.getByte("week");
                    short duration = bundle.getShort("duration");
                    // Unlike the toggle path, no postEnableCtrl window is started here, so only
                    // controlNum delays the next RF reload.
                    controlNum += 5;
                    if (commTimers != null && commTimers.size() != 0)
                    {
                        int len = commTimers.size();
                        // Each entry with a matching id is patched in place and the list is
                        // rebound at once, so the row shows the new times before the library
                        // reports them.
                        for (int i = 0; i < len; i++)
                        {
                            CommTimer ct = commTimers.get(i);
                            if (ct.id == id)
                            {
                                // An edited timer is already counted.
                                timerCount -= 1;
                                ct.hour = hour;
                                ct.min = min;
                                ct.week = week;
                                ct.duration = duration;
                                getTimerList();
                            }
                        }
                    }
                }
            }
        }
        // Every result, whatever its request code, triggers a reload outside rfSlave mode. In
        // isCommRFTimer mode that reload is skipped while refreshEnable is false.
        if (!rfSlave)
            getAndRefreshDev();
        super.onActivityResult(requestCode, resultCode, data);
    }
}
