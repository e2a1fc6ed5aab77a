/*
 * Timer for a multi-channel switch. Its on_off_stat word packs both the channels it drives and
 * whether it turns them on or off. getAction decodes that word into localized text, and toString
 * dumps every field for logging.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.galmevo.airplug.R;

/**
 * <pre>
 *     desc   : 多链道定时
 * </pre>
 */

public class MlDHXTimer extends CommTimer {
    /**
     * Packed action word. The upper 16 bits, inverted, are a channel mask, and the lowest 3 bits
     * are the on/off state.
     */
    public int on_off_stat;

    @Override
    public String toString() {
        StringBuffer info = new StringBuffer();
        info.append("################## timerInfo ##################\n");
        info.append("\nid = " + (int) id);
        info.append("\nenable = " + enable);
        info.append("\ntype = " + (int) type);
        info.append("\nhour = " + (int) hour);
        info.append("\nmin = " + (int) min);
        info.append("\nweek = " + (int) week);
        info.append("\nduration = " + (int) duration);
        info.append("\non_off_stat = " + on_off_stat);
        info.append("\n###############################################");
        return info.toString();
    }

    /**
     * 获取定时执行的动作描述
     */
    @Override
    public String getAction(Context context) {
        StringBuffer buffer = new StringBuffer();
        int low = (on_off_stat & 0xFFFF);
        int ch = (on_off_stat & 0xFFFF0000) >> 16;

        // 高16位按位取反后表示各通道
        ch = ~ch;
        if ((ch & 0x1) == 0x1) {
            buffer.append(context.getString(R.string.rf_dhx_path_one)).append(" ");
        }
        if ((ch & 0x2) == 0x2) {
            buffer.append(context.getString(R.string.rf_dhx_path_two)).append(" ");
        }
        if ((ch & 0x4) == 0x4) {
            buffer.append(context.getString(R.string.rf_dhx_path_three)).append(" ");
        }
        low = low & 0x7;
        // The on or off word is appended only when duration is zero, and any nonzero low 3 bits
        // mean on.
        if (duration == 0) {
            if (low > 0 && low <= 7) {
                buffer.append(context.getString(R.string.rf_dhx_switch_on));
            } else if (low == 0) {
                buffer.append(context.getString(R.string.rf_dhx_switch_off));
            }
        }
        return buffer.toString();
    }

}
