/*
 * Screen for adding or editing one device timer. It reads the handle, timer id and page style from
 * the intent, then finds the timer for a slave object or a device, or builds a new one through the
 * subclass. It shows a list of rows (mode, temperature, start, end, repeat days), each stored as a
 * Bundle in data and drawn by the inner adapter. Tapping a row opens a wheel dialog that writes
 * the on/off fields or calls the subclass mode and temperature setters; the week selector writes
 * to commTimer.week. Save turns the start and end fields into hour, minute and duration, calls
 * modify, and on success puts the timer back into the device's cached timer array.
 */
package com.galmevo.common;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Subclasses supply timer construction, the mode lists, mode and temperature accessors and the
 * extra data; onCreate calls them only after commTimer is set, so they may read it.
 */
public abstract class BaseCommTimerEditActivity extends BaseActivity {
    /**
     * Row actions handed from a row's click listener to showWheelDialog; a row whose title matches
     * none of them gets 0, which opens no dialog.
     */
    private static final int ACTION_SET_MODE = 0x10;
    private static final int ACTION_SET_TEMP = 0x20;
    private static final int ACTION_SET_TIME_ON = 0x30;
    private static final int ACTION_SET_TIME_OFF = 0x40;

    /**
     * 非法分钟
     */
    public static final int INVALID_MINUTE = 60;
    /**
     * 非法小时
     */
    public static final int INVALID_HOUR = 24;

    /**
     * 未定义
     */
    public static final int PERIODTIMER_PAGE_STYLE_NA = 0;
    /**
     * 单次定时进入
     */
    public static final int PERIODTIMER_PAGE_STYLE_SIGLE_OPEN = 1;
    /**
     * 单次定时关闭
     */
    public static final int PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE = 2;
    /**
     * 周期定时
     */
    public static final int PERIODTIMER_PAGE_STYLE_PERIOD = 3;

    /**
     * 单次高级
     */
    public static final int PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER = 4;

    /**
     * 周期高级
     */
    public static final int PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER = 5;

    /**
     * Device handle from the intent; MyUtils.isObjHandle decides whether it names a slave object
     * or a device, and the same test picks the second argument of modify on save.
     */
    protected int handle;
    /**
     * Zero means a new timer is being added; any other value is the id of an existing timer to
     * load and edit.
     */
    protected int timerId;
    /**
     * One of the PERIODTIMER_PAGE_STYLE_* values; it picks the default simple/advanced choice and
     * which rows are built.
     */
    protected int style;

    private View btnAdvanceMode;
    private View btnSimpleMode;
    protected ViewGroup viewGroupTimerMode;

    private ListView sigleList;
    private Button btnSave;

    private TimeEditItemAdapter adapter;
    /**
     * One Bundle per list row, rebuilt by initListItemData each time the simple/advanced choice
     * changes; the last slot always holds the repeat-days row.
     */
    private Bundle[] data;

    /**
     * Parallel lists: modeList at index i is the label shown for the raw mode byte at index i of
     * modeBytes; both are filled by initModeValues and must have the same length.
     */
    private ArrayList<String> modeList = new ArrayList<String>();
    private ArrayList<Byte> modeBytes = new ArrayList<Byte>();

    /**
     * Type code written to commTimer.type on save: 1 single on, 2 single off, 3 simple period, 4
     * advanced period, 5 advanced single, as trimTimeData treats them.
     */
    private byte timerType;
    /**
     * The timer being edited; every row value ends up here on save, and the week selector writes
     * to it directly.
     */
    protected CommTimer commTimer;

    /**
     * True shows only time rows; false adds the mode and temperature rows.
     */
    private boolean isSimepleTimer = true;
    private DecimalFormat decimalFormat = new DecimalFormat("00");
    /**
     * Start and end clock times are held as separate fields while editing; trimTimeData turns them
     * back into hour, minute and duration.
     */
    protected int onHour;
    protected int onMinutes;

    protected int offHour;
    protected int offMinutes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer must be resolved first, because initTimeData and the row builders read
        // commTimer; a lookup failure closes the screen with the offline message.
        getExtraData();
        if (!initTimerData()) {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }
        isSimepleTimer = getDefaultTimerType(style);
        initTimeData();
        // Mode lists are filled before the rows are built, since the advanced rows look up the
        // current mode label in them.
        initModeValues(modeList, modeBytes);

        setContentView(R.layout.activity_sigle_listview_);
        initListItemData();
        adapter = new TimeEditItemAdapter();
        sigleList.setAdapter(adapter);

        // A zero id means a new timer, so the title shows the add text; otherwise it shows the
        // edit text.
        if (0 == timerId) {
            setTitle(getString(R.string.plug_time_add));
        } else {
            setTitle(getString(R.string.plug_time_edit));
        }
    }

    /**
     * 根据传递的参数style判断默认选中的定时器类型
     * 
     * @param aStyle
     * @return
     */
    protected boolean getDefaultTimerType(int aStyle) {
        // Only the two advanced styles start in advanced mode; every other value, including
        // unknown ones, starts simple.
        switch (aStyle) {
        // 高级定时器
        case PERIODTIMER_PAGE_STYLE_ADVANCE_TIMER:
        case PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER:
            return false;

        // 其他类型，使用简单定时器
        case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
        case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
        case PERIODTIMER_PAGE_STYLE_PERIOD:
        case PERIODTIMER_PAGE_STYLE_NA:
        default:
            return true;
        }
    }

    protected void getExtraData() {
        // Missing extras leave handle, timerId and style at 0, which reads as adding a new timer
        // with an undefined style.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            handle = extras.getInt("handle");
            timerId = extras.getInt("id");
            style = extras.getInt("style");
            // Initial type from the style byte; it is overwritten later from the loaded timer or
            // by the row builder.
            timerType = (byte) style;
        }
    }

    /**
     * 获取定时开始的时间点
     * 
     * @return 如 10:30
     */
    protected String getOnTime() {
        // DecimalFormat "00" pads each part to two digits, so hour 9 and minute 5 give "09:05".
        return decimalFormat.format(onHour) + ":" + decimalFormat.format(onMinutes);
    }

    /**
     * 获取定时结束的时间点
     * 
     * @return 如 13:24
     */
    protected String getOffTime() {
        return decimalFormat.format(offHour) + ":" + decimalFormat.format(offMinutes);
    }

    /**
     * 根据{@link #getTimerMode()}返回的mode，获取mode在{@link #modeBytes}中的索引，可以用来构建选择器
     * 
     * @return 返回mode所在的索引，如果没有，默认返回0，即第一个元素
     */
    protected int getCurrentModeIdxByTimerMode() {
        // Linear search of modeBytes for the timer's mode; an unknown mode is logged and index 0
        // is returned, so the first label is shown and preselected.
        byte mode = getTimerMode();
        for (int i = 0; i < modeBytes.size(); i++) {
            if (mode == modeBytes.get(i)) {
                return i;
            }
        }
        Log.Activity.e("error: mode=" + mode + ", modeBytes size=" + modeBytes.size());
        return 0;
    }

    /**
     * 通过{@link #getCurrentModeIdxByTimerMode()}获取当前mode对应的模式名称
     * 
     * @return
     */
    protected String getCurrtentModeName() {
        return modeList.get(getCurrentModeIdxByTimerMode());
    }

    /**
     * 根据从设备构建新的定时器
     * 
     * @return
     */
    protected CommTimer buildNewTimer(@NonNull Slave slave, byte timerType) {
        // A slave supplies dev_type, and a device info supplies sub_type, as the device class
        // passed to the abstract builder.
        return buildNewTimer(slave.dev_type, slave.ext_type, timerType);
    }

    /**
     * 根据设备信息构建新的定时器
     * 
     * @return
     */
    protected CommTimer buildNewTimer(@NonNull DevInfo devInfo, byte timerType) {
        return buildNewTimer(devInfo.sub_type, devInfo.ext_type, timerType);
    }

    /**
     * 具体CommTimer子类的构建
     * 
     * @param devType
     *            设备分类类型
     * @param extType
     *            设备分类扩展类型
     * @param timerType
     *            定时器类型，同{@link #timerType}
     * @return
     */
    protected abstract CommTimer buildNewTimer(int devType, int extType, byte timerType);

    /**
     * 设置当前timer附带的数据
     * 
     * @param extra
     */
    protected abstract void setTimerExtra(Object extra);

    /**
     * 定时器没有附加数据时，生成一个默认的附加数据
     * 
     * @return
     */
    protected abstract Object buildTimerExtra(DevInfo devInfo);

    /**
     * 子类可以复写此方法，直接通过handle，id获得CommTimer
     * 
     * @param handle
     *            设备handle
     * @param timerId
     *            定时器id
     * @return 默认返回null，交由BaseCommTimerEditActivity处理
     */
    protected CommTimer findCommTimer(int handle, int timerId) {
        // A non-null result here skips the cached-list search and the extra-data step in
        // initTimerData.
        return null;
    }

    /**
     * 初始化模式名称列表及对应的模式值
     * 
     * @param modeList
     *            模式名称，用来构造选择器
     * @param modeBytes
     *            modeList中各项对应的模式值
     */
    protected abstract void initModeValues(ArrayList<String> modeList, ArrayList<Byte> modeBytes);

    /**
     * 获取定时器的模式
     * 
     * @return
     */
    protected abstract byte getTimerMode();

    /**
     * 设置定时器的模式
     */
    protected abstract void setTimerMode(byte mode);

    /**
     * 获取当前设备的最小温度值
     * 
     * @return
     */
    protected abstract int getMinTempVal();

    /**
     * 获取当前设备的最大温度值
     * 
     * @return
     */
    protected abstract int getMaxTempVal();

    /**
     * 获取当前温度
     * 
     * @return
     */
    protected abstract int getCurTempVal();

    /**
     * 设置当前温度
     * 
     */
    protected abstract void setCurTempVal(int tempVal);

    protected String getCurTempStr() {
        StringBuffer sbTemp = new StringBuffer();
        // Display value and unit text from MyUtils, joined with no separator.
        sbTemp.append(MyUtils.getDisplayTemp(this, getCurTempVal()));
        sbTemp.append(MyUtils.getTempUintString(this));
        return sbTemp.toString();
    }

    /**
     * Sizes data for the style and simple/advanced mode, sets timerType to match, then fills the
     * rows in display order, with the repeat row placed last. Example: style 3 in advanced mode
     * gives five rows (mode, temperature, start, end, repeat) and type 4.
     */
    private void initListItemData() {
        switch (style) {
        case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
        // The advanced-single style shares the single-on layout: simple gives start and repeat
        // (type 1), advanced gives mode, temperature, start and repeat (type 5).
        case PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER:
            if (isSimepleTimer) {
                data = new Bundle[2];
                timerType = 1;
            } else {
                timerType = 5;
                data = new Bundle[4];
            }
            break;
        // Single-off always has two rows, end time and repeat, whatever the simple/advanced
        // choice.
        case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
            data = new Bundle[2];
            timerType = 2;
            break;
        // Period, advanced-period and any other style: three rows when simple (type 3), five when
        // advanced (type 4).
        default:
            if (isSimepleTimer) {
                data = new Bundle[3];
                timerType = 3;
            } else {
                timerType = 4;
                data = new Bundle[5];
            }
            break;
        }

        switch (style) {
        case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
        case PERIODTIMER_PAGE_STYLE_ON_ADVANCE_TIMER:
            if (isSimepleTimer) {
                // simple once on timer
                setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
            } else {
                // advance timer
                setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(), true, false);
                setItemData(1, getString(R.string.appli_aircleaner_temper_desp), getCurTempStr(), true, false);
                setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
            }
            break;
        case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
            setItemData(0, getString(R.string.v3_electric_end_time), getOffTime(), true, false);
            break;
        default:
            if (isSimepleTimer) {
                // simple period timer
                setItemData(0, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
                setItemData(1, getString(R.string.v3_electric_end_time), getOffTime(), true, false);
            } else {
                // advance period timer
                setItemData(0, getString(R.string.v3_layout_mode), getCurrtentModeName(), true, false);
                setItemData(1, getString(R.string.appli_aircleaner_temper_desp), getCurTempStr(), true, false);
                setItemData(2, getString(R.string.v3_electric_begin_time), getOnTime(), true, false);
                setItemData(3, getString(R.string.v3_electric_end_time), getOffTime(), true, false);
            }
            break;
        }
        // The repeat row has no arrow and carries the week selector, so it sets show_ext.
        setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);
    }

    /**
     * Stores a row under the keys the adapter reads; ext_data, holding commTimer.week, is written
     * only for the selector row.
     */
    private void setItemData(int index, String title, String desc, boolean b, boolean ext) {
        data[index] = new Bundle();
        data[index].putString("title", title);
        data[index].putString("desc", desc);
        data[index].putBoolean("show_right_ic", b);
        data[index].putBoolean("show_ext", ext);
        if (ext) {
            data[index].putInt("ext_data", commTimer.week);
        }
    }

    /**
     * Returns false when the handle matches neither a slave nor a device with UDP info, or when no
     * timer can be found or built; onCreate then closes the screen.
     */
    private boolean initTimerData() {
        Slave slave = null;
        DevInfo devInfo = null;
        // An object handle must resolve to a Slave; any other object fails at once.
        if (MyUtils.isObjHandle(handle)) {
            Obj object = UserManager.sharedUserManager().findObjectByHandle(handle);
            if (object != null && object instanceof Slave) {
                slave = (Slave) object;
            } else {
                return false;
            }
        } else {
            devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        }

        // 既不是从设备，也找不到设备信息
        if (slave == null && devInfo == null) {
            return false;
        }

        // 设备没有udp信息，不能使用定时器
        if (devInfo != null && devInfo.com_udp_info == null) {
            return false;
        }

        if (0 != timerId) {
            // 先尝试走子类的获取定时器接口，如果成功返回，则不再走下面的流程，否则尝试从timer list中寻找定时器
            commTimer = findCommTimer(handle, timerId);
            if (null != commTimer) {
                return true;
            }

            // 获取设备timer，如果获取成功设置到commTimer
            if (devInfo != null && devInfo.com_udp_info.comm_timer != null) {
                // Looks the id up in the device's cached list. For a slave, devInfo is null, so
                // editing it depends on findCommTimer.
                CommTimer[] commTimers = devInfo.com_udp_info.comm_timer.timer;
                if (commTimers != null) {
                    for (CommTimer ct : commTimers) {
                        if (timerId == ct.id) {
                            // find timer, now load timer
                            commTimer = new CommTimer(ct);
                            if (commTimer.extInfo != null) {
                                // 设备定时器有附加的子类自定义信息，需要解析到子类自定义的数据中
                                setTimerExtra(commTimer.extInfo);
                            } else {
                                // 设备定时器中没有包含子类自定义信息，需要生成一个默认的附加数据
                                commTimer.extInfo = buildTimerExtra(devInfo);
                            }
                            return true;
                        }
                    }
                }
            }
        } else {
            // 这是新建timer时走的代码
            if (null != devInfo) {
                // New timers are built with the page style as their initial type byte.
                commTimer = buildNewTimer(devInfo, (byte) style);
            } else {
                commTimer = buildNewTimer(slave, (byte) style);
            }
        }
        // Also false when editing and no timer with that id was found.
        return commTimer != null ? true : false;
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
        btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);

        btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);
        sigleList = (ListView) findViewById(R.id.listview_sigle);
        btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);

        setSubViewOnClickListener(btnSave);
        setSubViewOnClickListener(btnSimpleMode);
        setSubViewOnClickListener(btnAdvanceMode);

        // Existing timers and single-off additions hide the simple/advanced switch; the type comes
        // from the loaded timer or from the style.
        if (0 != timerId) {
            viewGroupTimerMode.setVisibility(View.GONE);
            timerType = commTimer.type;
        } else {
            switch (style) {
            case PERIODTIMER_PAGE_STYLE_SIGLE_OPEN:
                timerType = 1;
                break;
            case PERIODTIMER_PAGE_STYLE_SIGLE_CLOSE:
                viewGroupTimerMode.setVisibility(View.GONE);
                timerType = 2;
                break;
            default:
                timerType = 3;
                break;
            }
        }
        // Button selection mirrors isSimepleTimer, and the later button taps compare against it.
        btnSimpleMode.setSelected(isSimepleTimer);
        btnAdvanceMode.setSelected(!isSimepleTimer);
        sigleList.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Writes the saved timer into the device's cached array by replacing each entry with the same
     * id; it never appends, and does nothing when no device info or cached list is found.
     */
    private void setTimerData(@NonNull CommTimer commTimer) {
        if (null == commTimer) {
            return;
        }
        DevInfo devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (null == devInfo || devInfo.com_udp_info == null || devInfo.com_udp_info.comm_timer == null) {
            return;
        }
        CommTimer[] commTimers = devInfo.com_udp_info.comm_timer.timer;
        if (null == commTimers || 0 >= commTimers.length) {
            return;
        }
        for (int i = 0; i < commTimers.length; i++) {
            if (commTimers[i].id == commTimer.id) {
                commTimers[i] = commTimer;
            }
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);
        switch (v.getId()) {
        case R.id.btn_sigle_list_page_bottom:
            // Fields must be written back into commTimer before modify sends it.
            trimTimeData();
            // The second argument is 0 for object (slave) handles and 1 otherwise.
            int ret = commTimer.modify(handle, MyUtils.isObjHandle(handle) ? 0 : 1);
            // Result -5 gets its own message, with the X and Y placeholders stripped from the
            // string; any other nonzero result shows a generic failure and the screen stays open.
            if (-5 == ret) {
                AlertToast.showAlert(this, getString(R.string.select_on_or_off_time).replace("X", "").replace("Y", ""));
            } else if (0 != ret) {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            } else {
                // 设置完成以后需要手动更新devInfo中的定时器
                setTimerData(commTimer);
                // Result code 1 tells the caller that the save succeeded.
                setResult(1);
                finish();
            }
            break;
        case R.id.air_plug_ext_timer_simple:
            // A tap on the already selected mode button is ignored, so the rows are not rebuilt
            // for nothing.
            if (!btnSimpleMode.isSelected()) {
                onClickSimple();
            }
            break;
        case R.id.air_plug_ext_timer_advance:
            if (!btnAdvanceMode.isSelected()) {
                onClickAdvance();
            }
            break;
        default:
            break;
        }
    }

    private void onClickSimple() {
        refreshAddTimerList(true);
    }

    private void onClickAdvance() {
        refreshAddTimerList(false);
    }

    /**
     * Rebuilding data can change its length and timerType, so notifyDataSetChanged must follow for
     * the list to show the new rows.
     */
    private void refreshAddTimerList(boolean isSimepleTimer) {
        this.isSimepleTimer = isSimepleTimer;
        btnSimpleMode.setSelected(this.isSimepleTimer);
        btnAdvanceMode.setSelected(!this.isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }

    private void initTimeData() {
        /* 构造定时时间开始的小时分中，然后构造结束时间的小时分钟 */
        timerType = commTimer.type;
        onHour = commTimer.hour;
        onMinutes = commTimer.min;
        // The end time wraps past midnight: hour 23, minute 30 and duration 120 give (23 + 150/60)
        // % 24 = 1 and 150 % 60 = 30, so 01:30.
        offHour = (commTimer.hour + (commTimer.min + commTimer.duration) / 60) % 24;
        offMinutes = (commTimer.min + commTimer.duration) % 60;
    }

    private void trimTimeData() {
        //设定定时时间，如果设备支持模式和温度，则设置为当前选定的
        final int onTime = onHour * 60 + onMinutes;
        final int offTime = offHour * 60 + offMinutes;

        commTimer.enable = true;
        commTimer.type = this.timerType;
        commTimer.hour = (byte) onHour;
        commTimer.min = (byte) onMinutes;
        // The duration is the end minus the start, fitted into a short.
        commTimer.duration = (short) (offTime - onTime);

        // 处理跨天的定时
        // 比如 23:30开始， 01:30结束
        if (commTimer.duration < 0) {
            commTimer.duration += 24 * 60;
        }

        // Clears the fields each type does not use, so stale values from the other layout are not
        // sent.
        switch (timerType) {
        case 1:
        case 2:
            // 单次开或关的定时，持续时间为0，不带模式和温度
            commTimer.duration = 0;
            setTimerMode((byte) 0);
            setCurTempVal(0);
            break;

        // Simple period keeps the duration but clears mode and temperature.
        case 3:
            setTimerMode((byte) 0);
            setCurTempVal(0);
            break;

        case 4:
            // 高级周期定时，保留持续时间、模式和温度
            break;

        case 5:
            // 高级单次定时，持续时间为0
            commTimer.duration = 0;
            break;

        default:
            break;
        }

        // 单个off的定时开始和结束时间，都是用同一个时间
        if (timerType == 2) {
            commTimer.hour = (byte) offHour;
            commTimer.min = (byte) offMinutes;
        }
    }

    /**
     * Action 0, from a row whose title matched nothing (such as repeat), opens nothing.
     */
    private void showWheelDialog(int action, TextView descView) {
        if (action == ACTION_SET_MODE) {
            showModeDialog(descView);
        } else if (action == ACTION_SET_TEMP) {
            showTempDialog(descView);
        } else if (action == ACTION_SET_TIME_ON) {
            showTimeDialog(descView, true);
        } else if (action == ACTION_SET_TIME_OFF) {
            showTimeDialog(descView, false);
        }
    }

    /**
     * Wheel index i maps to modeBytes at index i, so the choice relies on the two lists being
     * parallel; the row text is refreshed from the timer after setTimerMode.
     */
    private void showModeDialog(final TextView desc) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(modeList, 0));
        wheelDialogAttach.wheel1.setCurrentItem(getCurrentModeIdxByTimerMode());
        ViewGroup.LayoutParams params = wheelDialogAttach.wheel1.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        wheelDialogAttach.wheel1.setLayoutParams(params);

        showDialog(wheelDialogAttach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTimerMode(modeBytes.get(wheelDialogAttach.wheel1.getCurrentItems()));
                desc.setText(getCurrtentModeName());
            }
        }, getString(R.string.v3_layout_mode));
    }

    private void showTempDialog(final TextView desc) {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        // Wheel positions count up from the minimum, so the current value becomes index cur - min
        // and is turned back by adding min; for example, min 16 and current 25 give index 9.
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this, getMinTempVal(), getMaxTempVal(), 31));
        wheelDialogAttach.wheel1.setCurrentItem(getCurTempVal() - getMinTempVal());
        showDialog(wheelDialogAttach, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurTempVal(wheelDialogAttach.wheel1.getCurrentItems() + getMinTempVal());
                desc.setText(getCurTempStr());
            }
        }, getString(R.string.appli_aircleaner_temper_desp));
    }

    /**
     * Wheel positions equal the hour and minute values because the adapters list 00-23 and 00-59
     * from index 0. Confirming updates only the on or off fields and the row text; the timer
     * changes on save.
     */
    private void showTimeDialog(final TextView desc, final boolean start) {

        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.initWheelVisibleItems(5);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());
        if (start) {
            wheelDialogAttach.wheel1.setCurrentItem(onHour);
            wheelDialogAttach.wheel2.setCurrentItem(onMinutes);
        } else {
            wheelDialogAttach.wheel1.setCurrentItem(offHour);
            wheelDialogAttach.wheel2.setCurrentItem(offMinutes);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (start) {
                    onHour = wheelDialogAttach.wheel1.getCurrentItems();
                    onMinutes = wheelDialogAttach.wheel2.getCurrentItems();
                    desc.setText(getOnTime());
                } else {
                    offHour = wheelDialogAttach.wheel1.getCurrentItems();
                    offMinutes = wheelDialogAttach.wheel2.getCurrentItems();
                    desc.setText(getOffTime());
                }
            }
        };
        String title = getString(start ? R.string.v3_electric_begin_time : R.string.v3_electric_end_time);
        showDialog(wheelDialogAttach, listener, title);
    }

    private void showDialog(CustomSlidDialog.WheelViewDialogAttach mWheelViewDialogAttach, View.OnClickListener listener,
            String title) {
        UIHelper.showDefualtDialog(this, mWheelViewDialogAttach, listener, title);
    }

    /**
     * Labels 00 to 23, so position i is hour i.
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 24; i++) {
            String item = String.format("%02d", i);
            list.add(item);
        }
        return new StringWheelAdapter(list, 0);
    }

    /**
     * Labels 00 to 59, so position i is minute i.
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < 60; i++) {
            String item = String.format("%02d", i);
            list.add(item);
        }
        return new StringWheelAdapter(list, 0);
    }

    /**
     * The pressed state is added before the empty state set, which matches every state, because
     * StateListDrawable uses the first match; in the other order the pressed look would never
     * show.
     */
    private Drawable buildBgSeletorDrawable() {
        StateListDrawable drawable = new StateListDrawable();
        LineDrawable pressedDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line), getResources()
                .getColor(R.color.light_gray));
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        LineDrawable defaultDrawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line), getResources().getColor(
                R.color.white));
        drawable.addState(new int[] {}, defaultDrawable);
        return drawable;

    }

    /**
     * Fills its bounds with bgColor and draws 2 px lines along the top and bottom edges to
     * separate list rows.
     */
    private class LineDrawable extends Drawable {
        private Paint mPaint;
        private int lineColor;
        private int bgColor;

        public LineDrawable(int lineColor, int bgColor) {
            this.lineColor = lineColor;
            this.bgColor = bgColor;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(2);
            mPaint.setColor(this.lineColor);
        }

        @Override
        public void draw(Canvas canvas) {
            int w = canvas.getWidth();
            int h = canvas.getHeight();
            canvas.drawColor(bgColor);
            canvas.drawLine(0, 0, w, 0, mPaint);
            canvas.drawLine(0, h, w, h, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            return 0;
        }

    }

    /**
     * Rows come straight from data, so the count and contents follow whatever initListItemData
     * last built.
     */
    private class TimeEditItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.length;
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
            // A new holder and row view is inflated on every call; convertView is not reused.
            TimeItemHodler holder = new TimeItemHodler(parent);
            View rootView = holder.itemRoot;
            rootView.setTag(holder);

            Bundle bundle = data[position];
            holder.title.setText(bundle.getString("title"));
            holder.desc.setText(bundle.getString("desc"));
            // Rows flagged for the arrow tint the icon with main_color; the others have the icon
            // image removed.
            if (bundle.getBoolean("show_right_ic")) {
                holder.itemIc.setColorFilter(main_color);
            } else {
                holder.itemIc.setImageDrawable(null);
            }
            // Only the repeat row gets a WeekSelectView, set from the week bits in ext_data; every
            // other row clears its extra area.
            if (bundle.getBoolean("show_ext")) {
                WeekSelectView selectView = new WeekSelectView(parent.getContext());
                selectView.setWeek(bundle.getInt("ext_data"));
                selectView.setWeekChangeListener(new WeekChangeListener());
                holder.addExtraContent(selectView);
            } else {
                holder.resetItemExt();
            }

            setOnItemClickListener(holder, bundle.getString("title"));
            return rootView;
        }

        /**
         * The action is chosen by comparing the row title with string resources, so titles given
         * to setItemData must be exactly these resources.
         */
        private void setOnItemClickListener(final TimeItemHodler holder, final String title) {
            int temAction = 0;
            if (getString(R.string.v3_layout_mode).equals(title)) {
                // set mode.
                temAction = ACTION_SET_MODE;
            } else if (getString(R.string.appli_aircleaner_temper_desp).equals(title)) {
                // set temper
                temAction = ACTION_SET_TEMP;
            } else if (getString(R.string.v3_electric_begin_time).equals(title)) {
                // set on time
                temAction = ACTION_SET_TIME_ON;
            } else if (getString(R.string.v3_electric_end_time).equals(title)) {
                // set off time
                temAction = ACTION_SET_TIME_OFF;
            }
            final int action = temAction;
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showWheelDialog(action, holder.desc);
                }
            });

        }

        /**
         * Week changes go straight into commTimer.week, so they survive a row rebuild, because
         * setItemData reads the week back from the timer.
         */
        private class WeekChangeListener implements WeekSelectView.WeekSetChangeListener {

            @Override
            public void weekChangeLister(WeekSelectView week, int weeks) {
                commTimer.week = (byte) weeks;
            }
        }
    }

    /**
     * Holds one inflated row: the clickable bar, its texts and icon, and an extra area for the
     * week selector.
     */
    private class TimeItemHodler {
        private View itemRoot;
        private View bar;
        private TextView title;
        private TextView desc;
        private ImageView itemIc;
        private FrameLayout itemExt;

        private int extItemDefHeight;

        public TimeItemHodler(ViewGroup parent) {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style, parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
            // Default height of the extra area, 16 dp, restored by resetItemExt.
            extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);

            bar.setBackgroundDrawable(buildBgSeletorDrawable());
            itemExt.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        /**
         * When the extra area has a fixed height, that height moves into the top margin and the
         * area takes the bar's height; the view is added only if the area is still empty.
         */
        public void addExtraContent(View extra) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if (params.height > 0) {
                params.topMargin = params.height;
                params.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(params);
            }
            if (itemExt.getChildCount() == 0) {
                itemExt.addView(extra, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }

        /**
         * Removes any selector and restores the 16 dp default height.
         */
        public void resetItemExt() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, extItemDefHeight);
            itemExt.removeAllViews();
            itemExt.setLayoutParams(params);
        }
    }
}
