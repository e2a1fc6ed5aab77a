/*
 * Builds the coloured text of one door-open history entry: the user record and the entry's
 * username type decide which part of the entry name is highlighted, TextColorSpan does the
 * colouring, and an open-door string may be appended.
 */
package com.galmevo.rf.hutlon.biz;

import android.content.Context;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.HtlUserManageStat;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.tools.Const;
import com.galmevo.rf.hutlon.tools.TextColorSpan;
import com.galmevo.rf.hutlon.ui.HutlonHistory;

/**
 * 历史记录业务类,非UI操作,主要是根据不同的情况返回颜色span
 */
public class HistoryBiz {

    private Context context;

    public HistoryBiz(Context context) {
        this.context = context;
    }


    /**
     * 根据用户名是否定义返回带高亮的开门记录文本
     *
     * @param userManageStat 用户信息
     * @return 用户信息为空时返回null
     */
    public SpannableStringBuilder userColorSpan(HutlonHistory history, HtlUserManageStat userManageStat) {
        SpannableStringBuilder stringBuffer = null;
        if (userManageStat != null) {
            // The length of the user record's name is the highlight start inside history.name, so
            // it must not exceed that name's length; e.g. "Tom" against "Tom Lee" gives the range
            // 3 to 7, colouring " Lee".
            int startIndex = userManageStat.name.length();
            stringBuffer = new SpannableStringBuilder();
            // A create_id of 0 returns the bare history name with the empty range 0..0 and no
            // open-door text appended.
            if (userManageStat.create_id == 0) {
                stringBuffer = TextColorSpan.textViewSpan(context, history.name, 0, 0);
            } else {
                switch (history.usernameType) {
                    case Const.DEFINED_USERNAME:
                        stringBuffer = TextColorSpan.textViewSpan(context, history.name, startIndex, history.name.length());
                        stringBuffer.append(context.getResources().getString(R.string.hutlon_opendoor));
                        break;
                    case Const.UNDEFINED_USERNAME:
                        stringBuffer = TextColorSpan.textViewSpan(context, history.name, 0, history.name.length());
                        stringBuffer.append(context.getResources().getString(R.string.hutlon_opendoor));
                        break;
                    // Any other usernameType keeps the empty builder made above, so the result is
                    // non-null but empty.
                    default:
                        break;
                }

            }
        }
        return stringBuffer;
    }

}
