/*
 * Shows a slide-up dialog with four cyclic wheels (start hour and minute, end hour and minute) to
 * edit a device's peak or valley electricity period, chosen by action. The constructor inflates
 * the layout, sizes the wheels by screen density and builds the dialog, then initData finds the
 * device and its ElecApi and loads the current period into the four time fields, which set the
 * wheel positions. Scrolling a wheel writes its value back into those fields and refreshes the
 * begin and end labels. Confirming converts the fields to minutes of the day and sends the chosen
 * period plus its complement as the other period, so together they cover a day.
 */
package com.ixnezo.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class ElecSetUtils {

    /**
     * Any action other than SETTING_PEAK is treated as valley in initData, getAirplugTime and
     * setTimeInBackEvent.
     */
    public static final int SETTING_PEAK = 0x01;              // 设置峰电

    public static final int SETTING_VALLEY = 0x02;            // 设置谷电

    /**
     * 开始小时
     */
    private int startHour = 0;

    /**
     * 开始分钟
     */
    private int startMinu = 0;

    /**
     * 结束小时
     */
    private int endHour = 0;

    /**
     * 结束分钟
     */
    private int endMinu = 0;

    /**
     * 是否已经调整过滚轮位置
     */
    private boolean isAdjusted = false;

    /**
     * 当前的Action
     */
    private int action;

    /**
     * 滚轮滚动监听器
     */
    private OnWheelScrollListener scrollListener;

    /**
     * Activity实例
     */
    private BaseActivity activity;

    /**
     * 定时器开始时间小时装置
     */
    private WheelView hourWheelStart;

    /**
     * 定时器结束时间小时装置
     */
    private WheelView hourWheelEnd;

    /**
     * 定时器开始时间分钟装置
     */
    private WheelView minuWheelStart;

    /**
     * 定时器结束时间分钟装置
     */
    private WheelView minuWheelEnd;

    /**
     * 显示时间1
     */
    private TextView txtvBegin;

    /**
     * 显示时间2
     */
    private TextView txtvEnd;

    /**
     * 填充View
     */
    private View parentView;

    /**
     * 填充器
     */
    private LayoutInflater inflater;

    /**
     * 时间设置对话框
     */
    private CustomSlidDialog customSlidDialog;

    private ElecApi elecObj;

    private DevInfo devInfo;

    /**
     * handle is a device handle for phone users and a user handle otherwise, as initData shows; it
     * is also passed to the set calls.
     */
    private int handle, dev_type;

    /**
     * Worked out once in the constructor, before the wheels are set up with them.
     */
    private int txtSize, itemHeight;

    public ElecSetUtils(BaseActivity activity, int handle, int dev_type, int action) {
        this.activity = activity;
        this.handle = handle;
        this.action = action;
        this.inflater = activity.getLayoutInflater();
        parentView = inflater.inflate(R.layout.activity_airplug_elec_set, null);
        // Has to run before the wheel setup below, because it creates scrollListener, which each
        // wheel registers.
        initSubView();

        txtSize = activity.getResources().getDimensionPixelSize(R.dimen.font_defualt);
        itemHeight = activity.getResources().getDimensionPixelSize(R.dimen.wheel_height);

        // Density is compared exactly: 2.0 adds 5 to the text size and takes 34 from the item
        // height; any density not listed gets the same values as 2.5.
        SystemInfo info = SystemInfo.getInstance();
        float dpi = info.density;
        if (dpi == 2.5f) {
            txtSize += 4;
            itemHeight -= 50;
        } else if (dpi == 2.0f) {
            txtSize += 5;
            itemHeight -= 34;
        } else if (dpi == 1.5f) {
            txtSize += 10;
            itemHeight -= 21;
        } else if (dpi == 4.0f) {
            txtSize += 4;
            itemHeight -= 46;
        } else {
            txtSize += 4;
            itemHeight -= 50;
        }

        txtvBegin.setTextColor(activity.main_color);
        txtvEnd.setTextColor(activity.main_color);

        initTimeHourWheels(hourWheelStart);
        initTimeHourWheels(hourWheelEnd);
        initTimeMinuWheels(minuWheelStart);
        initTimeMinuWheels(minuWheelEnd);

        // 时间设置弹出对话框
        customSlidDialog = CustomSlidDialog.customLayoutDialog(this.activity, parentView);
        customSlidDialog.setTitle("set");
        customSlidDialog.setTitleTextColor(activity.getResources().getColor(R.color.dialog_text_gray)); // 设置标题文字颜色
        customSlidDialog.setTitleBackground(activity.getResources().getDrawable(R.color.white)); // 设置标题背景
        customSlidDialog.setButtonTextColor(activity.getResources().getColor(R.color.dialog_text_gray)); // 设置按钮文字颜色
        customSlidDialog.setLineColor(activity.getResources().getColor(R.color.dialog_text_gray)); // 设置上下分隔线颜色
        customSlidDialog.setCanceledOnTouchOutside(true); // 触摸空白区域自动隐藏
        customSlidDialog.setCancelable(true); // 点击返回键隐藏
        customSlidDialog.setDialogBackgound(activity.getResources().getDrawable(R.color.air_plug_dialog_dark_bg_li)); // 设置全局背景
        customSlidDialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customSlidDialog.dismiss();
            }
        });
        customSlidDialog.setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves before dismissing; the cancel button only dismisses, but the time fields
                // keep whatever the wheels were scrolled to.
                setTimeInBackEvent();
                customSlidDialog.dismiss();
            }
        });

        // Runs after the dialog exists because it sets its title, and before setCurrentItem
        // because it fills the four time fields.
        initData();

        // If no ElecApi was found the fields are still 0, so every wheel starts at 00.
        hourWheelStart.setCurrentItem(startHour);
        hourWheelEnd.setCurrentItem(endHour);
        minuWheelStart.setCurrentItem(startMinu);
        minuWheelEnd.setCurrentItem(endMinu);
    }

    /**
     * 显示时间设置对话框
     */
    public void show() {
        customSlidDialog.show();
        // Only on the first show: posted 100 ms later so it runs after the dialog is on screen,
        // and isAdjusted stops it from running again.
        if (!isAdjusted) {
            // 调整轮盘位置
            hourWheelStart.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isAdjusted = true;
                    hourWheelStart.scroll(0, 1000);
                    hourWheelEnd.scroll(0, 1000);
                    minuWheelStart.scroll(0, 1000);
                    minuWheelEnd.scroll(0, 1000);
                }
            }, 100);
        }
    }

    protected void initSubView() {
        // 定时器装置
        hourWheelStart = (WheelView) findViewById(R.id.hour_selector_start);
        hourWheelEnd = (WheelView) findViewById(R.id.hour_selector_end);
        minuWheelStart = (WheelView) findViewById(R.id.min_selector_start);
        minuWheelEnd = (WheelView) findViewById(R.id.min_selector_end);

        txtvBegin = (TextView) findViewById(R.id.txtv_begin_time);
        txtvEnd = (TextView) findViewById(R.id.txtv_end_time);

        scrollListener = new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The wheel is matched by identity; its index is stored and the label is rebuilt
                // with -1 for the other part, so that part comes from the stored field.
                if (wheel.equals(hourWheelStart)) {
                    startHour = wheel.getCurrentItems();
                    setStartTime(startHour, -1);
                } else if (wheel.equals(hourWheelEnd)) {
                    endHour = wheel.getCurrentItems();
                    setEndTime(endHour, -1);
                } else if (wheel.equals(minuWheelStart)) {
                    startMinu = wheel.getCurrentItems();
                    setStartTime(-1, startMinu);
                } else if (wheel.equals(minuWheelEnd)) {
                    endMinu = wheel.getCurrentItems();
                    setEndTime(-1, endMinu);
                }
            }
        };
    }

    private void initData() {
        if (action == SETTING_PEAK) {
            customSlidDialog.setTitle("峰电设置");
        } else {
            customSlidDialog.setTitle("谷电设置");
        }

        // Phone users look the device up directly; otherwise the user's master device is used, and
        // devInfo stays null if the user is not found.
        if (activity.isPhoneUser) {
            devInfo = CLib.DevLookup(handle);
        } else {
            UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
            if (ui != null) {
                devInfo = ui.getMasterDeviceInfo();
            }
        }
        WuDev tmpDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (tmpDev != null) {
            elecObj = tmpDev.getElecApi(devInfo);
        }
        // When no device type class or ElecApi is found, the stored period is not read and the
        // four times remain 0.
        if (null != elecObj) {
            getAirplugTime();
        }
    }

    /**
     * 获取峰电或谷电时间段
     */
    private void getAirplugTime() {
        int begin_minute;
        int last_minute;
        if (action == SETTING_PEAK) {
            begin_minute = elecObj.getElecStatInfo().peak_time.begin_minute;
            last_minute = elecObj.getElecStatInfo().peak_time.last_minute;
        } else {
            begin_minute = elecObj.getElecStatInfo().valley_time.begin_minute;
            last_minute = elecObj.getElecStatInfo().valley_time.last_minute;
        }

        // Example: begin 1320, last 480 gives hour1 22 and min1 0; the sum 1800 gives hour2 30 and
        // min2 0, and hour2 then wraps to 6, so 22:00 to 06:00.
        int hour1 = begin_minute / 60;
        int hour2 = (begin_minute + last_minute) / 60;
        int min1 = begin_minute % 60;
        int min2 = (begin_minute + last_minute) % 60;

        // A single subtraction wraps hours past midnight, which covers sums below 48 hours.
        if (hour2 >= 24) {
            hour2 -= 24;
        }
        if (hour1 >= 24) {
            hour1 -= 24;
        }

        startHour = hour1;
        startMinu = min1;
        endHour = hour2;
        endMinu = min2;
    }

    /**
     * 点击确定后保存设置的时间段
     */
    private void setTimeInBackEvent() {
        System.out.println("处理返回保存问题");
        // Nothing is saved when there is no ElecApi or the device is offline; the dialog is
        // dismissed anyway.
        if (null != elecObj && devInfo.is_online) {
            // Example: 22:00 to 06:00 gives start 1320 and end 360; end is not greater, so value
            // is 360 - 1320 + 1440 = 480. Equal start and end give a full day, 1440, and a
            // complement of 0.
            int start = startHour * 60 + startMinu;
            int end = endHour * 60 + endMinu;
            int value = 0;
            if (end > start) {
                value = end - start;
            } else {
                value = end - start + 24 * 60;
            }

            // Updates the cached stat info, then sends the chosen period from start for value
            // minutes and the other from end for the rest of the day; e.g. peak 480 for 840 gives
            // valley 1320 for 600.
            if (action == SETTING_PEAK) {
                elecObj.getElecStatInfo().peak_time.begin_minute = start;
                elecObj.getElecStatInfo().peak_time.last_minute = value;
                // The short casts hold because start is below 1440 and value is at most 1440.
                elecObj.setPeakTime(handle, (short) start, (short) value);
                elecObj.setValleyTime(handle, (short) end, (short) (24 * 60 - value));
            } else {
                elecObj.getElecStatInfo().valley_time.begin_minute = start;
                elecObj.getElecStatInfo().valley_time.last_minute = value;
                elecObj.setValleyTime(handle, (short) start, (short) value);
                elecObj.setPeakTime(handle, (short) end, (short) (24 * 60 - value));
            }
        }
    }

    /**
     * 设置开始时间
     * -1为取原值,0-23为设置大小时,0-59为设置大小分钟
     */
    private void setStartTime(int h, int m) {
        // Pads to two digits and uses the stored field for a -1 part; e.g. h 7, m -1 with
        // startMinu 5 gives "07:05".
        StringBuffer sb = new StringBuffer();
        if (h < 0) h = startHour;
        if (h < 10) {
            sb.append("0").append(h);
        } else {
            sb.append(h);
        }

        sb.append(":");

        if (m < 0) m = startMinu;
        if (m < 10) {
            sb.append("0").append(m);
        } else {
            sb.append(m);
        }
        // When start equals end, the end minute wheel is scrolled by one item; setEndTime does the
        // same to the start minute wheel with -1.
        if (startHour == endHour && startMinu == endMinu) {
            minuWheelEnd.scroll(1, 1000);
        }
        txtvBegin.setText(sb);
    }

    /**
     * 设置结束时间
     * -1为取原值,0-23为设置大小时,0-59为设置大小分钟
     */
    private void setEndTime(int h, int m) {
        StringBuffer sb = new StringBuffer();
        if (h < 0) h = endHour;
        if (h < 10) {
            sb.append("0").append(h);
        } else {
            sb.append(h);
        }

        sb.append(":");

        if (m < 0) m = endMinu;
        if (m < 10) {
            sb.append("0").append(m);
        } else {
            sb.append(m);
        }
        if (startHour == endHour && startMinu == endMinu) {
            minuWheelStart.scroll(-1, 1000);
        }
        txtvEnd.setText(sb);
    }

    /**
     * 定时小时轮盘
     */
    private void initTimeHourWheels(WheelView weelView) {
        // 定时器滚轮设置
        weelView.SetTimerWheel(-1);
        // The range starts at 0, so a wheel index equals the hour, which lets the listener store
        // getCurrentItems() directly; cyclic lets 23 wrap to 0.
        NumericWheelAdapter hour_adapter = new NumericWheelAdapter(0, 23, "%02d");
        weelView.setAdapter(hour_adapter);
        weelView.setCyclic(true);
        weelView.addScrollingListener(scrollListener);
        weelView.setTextSize(txtSize);
        weelView.setItemHeight(itemHeight);
    }

    /**
     * 定时分钟轮盘
     */
    private void initTimeMinuWheels(WheelView weelView) {
        // 定时器滚轮设置
        weelView.SetTimerWheel(-1);
        // Minutes 0 to 59, set up like the hour wheels, so the index is the minute.
        NumericWheelAdapter min_adapter = new NumericWheelAdapter(0, 59, "%02d");
        weelView.setAdapter(min_adapter);
        weelView.setCyclic(true);
        weelView.addScrollingListener(scrollListener);
        weelView.setTextSize(txtSize);
        weelView.setItemHeight(itemHeight);
    }

    /**
     * 从总视图中获取子View
     */
    private View findViewById(int resouceId) {
        // Looks only inside the inflated dialog layout, not the activity's own views.
        return parentView.findViewById(resouceId);
    }
}
