/*
 * Supplies the central air-conditioner settings for the shared timer edit screen as an extra
 * record of mode and temperature attached to each timer. buildTimerExtra and setTimerExtra store
 * that record in advanceTimer, and every mode and temperature accessor below reads and writes it.
 * Either of those two must therefore run before the accessors are used.
 */
package com.galmevo.thermost;

import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZykt;
import com.ixnezo.clib.DevInfo;
import com.galmevo.airplug.R;
import com.galmevo.common.BaseCommTimerEditActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class VRVTimerEditActivity extends BaseCommTimerEditActivity {
    //用于存放中央空调的定时附加信息
    private CommTimerExtZykt advanceTimer;

    @Override
    protected void setTimerExtra(Object ex) {
        // Extras of any other type are ignored, and the previously held record stays in place.
        if (ex instanceof CommTimerExtZykt) {
            advanceTimer = (CommTimerExtZykt) ex;
        }
    }

    @Override
    protected Object buildTimerExtra(DevInfo pDevInfo) {
        advanceTimer = new CommTimerExtZykt();
        advanceTimer.mode = 0x01;   //默认制冷
        return advanceTimer;
    }

    @Override
    protected CommTimer buildNewTimer(int hour, int minute, byte charset) {
        CommTimer base = new CommTimer();
        // buildTimerExtra also replaces advanceTimer, so the new timer and the accessors share one
        // record; its argument is not used.
        base.extInfo = buildTimerExtra(null);
        Calendar cd = Calendar.getInstance(Locale.getDefault());

        // The hour and minute arguments are not used, and both branches start from the current
        // clock. Countdown timers (charset 2) are set one hour ahead; at 23:30 this gives 00:30,
        // because Calendar rolls into the next day.
        if (charset == 2) {
                /*添加倒计时闹钟则默认时间设置为当前时间1小时后 */
            base.duration = 0;
            Date second = cd.getTime();
            second.setTime(second.getTime() + 60 * 60 * 1000l);
            cd.setTime(second);
            base.hour = (byte) cd.get(Calendar.HOUR_OF_DAY);
            base.min = (byte) cd.get(Calendar.MINUTE);
        } else {
                /*添加普通闹钟则默认时间设置为当前时间*/
            base.hour = (byte) cd.get(Calendar.HOUR_OF_DAY);
            base.min = (byte) cd.get(Calendar.MINUTE);
            base.enable = true;
            base.duration = 60;
        }
        return base;
    }

    @Override
    protected void initModeValues(ArrayList<String> modeValues, ArrayList<Byte> modeKeys) {
        // Labels and keys are matched by index, so the second label maps to key 3 and the third to
        // key 2; both lists must stay in the same order.
        modeValues.add(getString(R.string.thermost_panel_cold));
        modeValues.add(getString(R.string.thermost_btn_water_hot));
        modeValues.add(getString(R.string.thermost_btn_fan_hot));
        modeValues.add(getString(R.string.thermost_btn_hot));

        modeKeys.add((byte) 1);
        modeKeys.add((byte) 3);
        modeKeys.add((byte) 2);
        modeKeys.add((byte) 4);
    }

    @Override
    protected void setTimerMode(byte timerMode) {
        advanceTimer.mode = timerMode;
    }

    @Override
    protected byte getTimerMode() {
        // A mode outside the keys 1 to 4 offered in initModeValues is reset to 1 (cooling) and
        // written back into the record.
        if (advanceTimer.mode < 0x01 || advanceTimer.mode > 0x04) {
            advanceTimer.mode = 0x01;
        }
        return advanceTimer.mode;
    }

    @Override
    protected int getCurTempVal() {
        // An out-of-range value such as 0 or 40 becomes the minimum, 5, and is stored back; values
        // from 5 to 35 are returned unchanged.
        if (advanceTimer.tmp < getMinTempVal() || advanceTimer.tmp > getMaxTempVal()) {
            advanceTimer.tmp = (byte) getMinTempVal();
        }
        return advanceTimer.tmp;
    }

    @Override
    protected void setCurTempVal(int tempval) {
        advanceTimer.tmp = (byte)tempval;
        return;
    }

    @Override
    protected int getMaxTempVal() {
        return 35;
    }

    @Override
    protected int getMinTempVal() {
        return 5;
    }

}
