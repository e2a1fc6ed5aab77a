/*
 * Wraps a string in a span builder and paints one index range of it in the app's history highlight
 * colour.
 */
package com.galmevo.rf.hutlon.tools;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.galmevo.airplug.R;

public class TextColorSpan {

    /**
     * 设置textview中的指定字体变色
     * @param start 起始索引
     * @param lenth 结束索引
     * @return SpannableStringBuilder
     */
    public static SpannableStringBuilder textViewSpan(Context context, String content, int start, int lenth) {
        SpannableStringBuilder buffer = new SpannableStringBuilder(content);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.history_highlight_color));
        // lenth is an end index, not a length; EXCLUSIVE_EXCLUSIVE leaves text appended later at
        // the end, such as HistoryBiz's open-door suffix, uncoloured.
        buffer.setSpan(colorSpan, start, lenth, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return buffer;
    }

}
