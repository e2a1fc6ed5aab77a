/*
 * Shows the timers of one device, picked by a handle from the intent extras, as a swipeable list,
 * or an empty-state panel that offers the timer styles the device supports. refresh() first
 * resolves the device, either a WiFi device or an RF slave wrapped in a virtual DevInfo. It then
 * gets the device's TimerApi through the device-type callback, sorts the timers and turns each
 * into a TimerItem for the adapter to draw. Row taps, swipe buttons and checkbox toggles look the
 * live timer up again by id through that same TimerApi, then modify it, delete it or open its edit
 * page. The UE_INFO_MODIFY callback that follows calls refresh again, and refresh also runs on
 * every onStart and onResume.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.PeriodTimer;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.StripDialog;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.Arrays;

public class TimerListActivity extends BaseActivity {
    private SwipeList list;
    /**
     * Replaced on each refresh and null until a device with timer support is found; while it is
     * null, lookups, edit navigation and the style dialog all do nothing.
     */
    private TimerApi timerObj;
    private DevInfo devInfo;
    /**
     * Device or slave handle read from the extras; it is passed to every modify, del and edit-page
     * call.
     */
    private int handle;
    /**
     * Row models rebuilt from scratch by refresh in sorted timer order; adapter positions index
     * straight into this list.
     */
    private ArrayList<TimerItem> showTimers = new ArrayList<TimerItem>();
    private TimerListAdapter adapter = new TimerListAdapter();
    /**
     * Sum of the two slide-container widths, set in initUi and given to each row so that a swipe
     * reveals both buttons.
     */
    private int slideWidth = 0;

    /**
     * Stays true unless the resolved device has the IJ_LEDE subtype; it picks the light palette
     * and hides the lamp-colour dot.
     */
    private boolean styleWhite = true;

    /**
     * Display-ready snapshot of one DevTimer; timerId is the only link back to the live timer,
     * which handlers fetch again by id.
     */
    class TimerItem {
        int timerId;
        boolean enable;
        String weekDesc;
        boolean period;
        boolean crossDay;
        String timeDesc;
        String action;
        boolean onoff;
        /**
         * Used as a colour filter on the lamp-colour dot: white for a LedeLampTimerInfo whose
         * action is 1, the timer's own colour for other Lede actions, and transparent for every
         * other timer.
         */
        int color;
    }
    
    class TimerListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return showTimers.size();
        }

        @Override
        public Object getItem(int position) {
            return showTimers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, not the timer id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // Recycled rows are rebound in full below, so every visibility and colour is set again
            // on each call.
            if (view == null) {
                view = LayoutInflater.from(TimerListActivity.this).inflate(R.layout.list_style_timer_list, parent, false);
            }
            final TimerItem itemData = (TimerItem) getItem(position);
            ImageView image = (ImageView) view.findViewById(R.id.image_left);
            TextView time = (TextView) view.findViewById(R.id.timer_time);
            TextView to = (TextView) view.findViewById(R.id.time_to);
            TextView nextDay = (TextView) view.findViewById(R.id.next_day);
            TextView week = (TextView) view.findViewById(R.id.week_repeat);
            TextView action = (TextView) view.findViewById(R.id.timer_action);
            ImageView color = (ImageView) view.findViewById(R.id.lamp_color);
            CheckBox enable = (CheckBox) view.findViewById(R.id.timer_enable);
            View normalContainter = view.findViewById(R.id.rl_normal_container);
            if (styleWhite) {
                normalContainter.setBackgroundColor(0x0c000000);
                nextDay.setTextColor(0x9a000000);
                to.setTextColor(0x9a000000);
                week.setTextColor(0x9a000000);
                action.setTextColor(0x9a000000);
                // Disabled timers get a tinted icon and dimmer time text in the light style.
                if (itemData.enable) {
                    image.clearColorFilter();
                    time.setTextColor(0xda000000);
                } else {
                    image.setColorFilter(0x9a000000);
                    time.setTextColor(0x9a000000);
                }
                // Once hidden here, the dot can't reappear in the light style, because the onoff
                // branch below only sets VISIBLE when styleWhite is false.
                color.setVisibility(View.GONE);
                view.findViewById(R.id.seperator).setBackgroundColor(0x1a000000);
                view.findViewById(R.id.view_line).setBackgroundColor(0x1a000000);
                ((RelativeLayout)view.findViewById(R.id.rl_slide_container1)).setBackgroundColor(0x33000000);
            }
            
            if (itemData.period) {
                if (itemData.enable) {
                    image.setImageResource(R.drawable.period_timer_enable);
                } else {
                    image.setImageResource(R.drawable.period_timer_disable);
                }
                // The dimension comes in pixels and is converted back, since setTextSize(float)
                // takes scaled-pixel units; period rows use their own size because they hold two
                // lines of time.
                int periodTimeTxtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_period_time_txt);
                time.setTextSize(ScreenUtil.px2dp(TimerListActivity.this, periodTimeTxtSize));
                to.setVisibility(View.VISIBLE);
                // A period whose end falls on the following day shows the extra next-day label.
                if (itemData.crossDay) {
                    nextDay.setVisibility(View.VISIBLE);
                } else {
                    nextDay.setVisibility(View.GONE);
                }
            } else {
                if (itemData.enable) {
                    image.setImageResource(R.drawable.one_way_timer_enable);
                } else {
                    image.setImageResource(R.drawable.one_way_timer_disable);
                }
                int singleTimeTxtSize = getResources().getDimensionPixelSize(R.dimen.timer_list_item_single_time_txt);
                time.setTextSize(ScreenUtil.px2dp(TimerListActivity.this, singleTimeTxtSize));
                to.setVisibility(View.GONE);
                nextDay.setVisibility(View.GONE);
            }
            
            // When the repeat text equals the no-day string (a one-time timer), the week label
            // becomes INVISIBLE rather than GONE so it keeps its space for ALIGN_LEFT, and the
            // action is centred vertically; otherwise the action sits on the icon's bottom edge
            // under the week text.
            if (itemData.weekDesc.equals(getString(R.string.timer_week_no_day))) {
                week.setVisibility(View.INVISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int margin = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(TimerListActivity.this, margin);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.CENTER_VERTICAL);
                action.setLayoutParams(lp);
            } else {
                week.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int margin = getResources().getDimensionPixelSize(R.dimen.timer_list_item_h_margin_4);
                ScreenUtil.px2dp(TimerListActivity.this, margin);
                lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.week_repeat);
                lp.addRule(RelativeLayout.RIGHT_OF, R.id.seperator);
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.image_left);
                action.setLayoutParams(lp);
            }
            
            week.setText(itemData.weekDesc);

            time.setText(itemData.timeDesc);

            action.setText(itemData.action);

            // Timers with onoff false hide the dot but keep its space.
            if (!itemData.onoff) {
                color.setVisibility(View.INVISIBLE);
            } else {
                if (!styleWhite) {
                    color.setVisibility(View.VISIBLE);
                }
            }
            color.setColorFilter(itemData.color);

            enable.setChecked(itemData.enable);
            // Toggles enable on the live DevTimer rather than on the TimerItem and sends modify;
            // the row model only changes when the device reports UE_INFO_MODIFY and refresh
            // rebuilds it. If the timer is gone, nothing is sent.
            enable.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DevTimer timer = findDevTimer(itemData.timerId);
                    if (timer == null) {
                        return;
                    }
                    timer.enable = !timer.enable;
                    timer.modify(handle);
                }
            });

            // Tapping the row body opens the edit page with style 1 for a PeriodTimer and 0
            // otherwise, the same codes the empty panel and the style dialog use.
            normalContainter.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DevTimer timer = findDevTimer(showTimers.get(position).timerId);
                    if (timer != null) {
                        if (timer instanceof PeriodTimer) {
                            gotoTimerEditPage(showTimers.get(position).timerId, 1);
                        } else {
                            gotoTimerEditPage(showTimers.get(position).timerId, 0);
                        }
                    }
                }
            });

            View slideContainer1 = view.findViewById(R.id.rl_slide_container1);
            View slideContainer2 = view.findViewById(R.id.rl_slide_container2);
            // The first swipe button does the same edit navigation and then closes the open swipe.
            slideContainer1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DevTimer timer = findDevTimer(showTimers.get(position).timerId);
                    if (timer != null) {
                        if (timer instanceof PeriodTimer) {
                            gotoTimerEditPage(showTimers.get(position).timerId, 1);
                        } else {
                            gotoTimerEditPage(showTimers.get(position).timerId, 0);
                        }
                    }
                    list.cancelSwipe();
                }
            });

            // The second swipe button deletes the timer; a nonzero result from del shows a failure
            // toast, and the row only goes away when the modify callback triggers refresh.
            slideContainer2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DevTimer timer = findDevTimer(showTimers.get(position).timerId);
                    if (timer != null) {
                        if (timer.del(handle) != 0) {
                            AlertToast.showAlert(TimerListActivity.this, getString(R.string.common_fail));
                        }
                    }
                    list.cancelSwipe();
                }
            });

            return view;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras carry the handle, the immerse flag used for both immerse settings, and ShowTitle,
        // which defaults to showing the title.
        Bundle bundle = this.getIntent().getExtras();
        // The fallback is the field's initial value, 0.
        handle = bundle.getInt("handle", handle);
        setImmerseAdjustEnable(bundle.getBoolean("immerse", false));
        setTabImmerseStyle(bundle.getBoolean("immerse", false));
        setContentView(R.layout.timerlist);
        setTitleVisibility(bundle.getBoolean("ShowTitle", true));
        // initUi installs the adapter; setTimerPageStyle then resolves devInfo for the first time
        // to pick the palette.
        initUi();
        setTimerPageStyle();
    }

    @Override
    protected void onStart(){
    	super.onStart();
        // onStart and onResume both refresh, so a fresh start rebuilds the list twice; checkStatus
        // gets event 0 here.
        refresh();
        checkStatus(0, handle, devInfo);
    }

    /**
     * Leaves devInfo null when the handle matches neither a WiFi device nor an RF slave, which
     * refresh shows as the empty panel.
     */
    private void refreshDev() {
        // 先查看是否为WIFI用户的设备
        devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
        // 如果不是说明其为RF用户
        if (null == devInfo) {
            // 刷新 从机对象
            Slave slave = (Slave)UserManager.getObjByHandle(handle, isPhoneUser);
            if (null != slave) {
                // 构造 纯虚拟设备对象
                devInfo = DevInfo.buildRFSlaveVirtualDevInfo(handle, slave.dev_info);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        checkStatus(0,handle,devInfo);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        list = (SwipeList) findViewById(R.id.swipe_list);
        setOnClickListner(findViewById(R.id.rl_timer_empty_style_onoff),
                findViewById(R.id.rl_timer_empty_style_period));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
        case R.id.rl_timer_empty_style_onoff:
            // Timer id 0 opens the edit page for a new timer of the chosen style.
            gotoTimerEditPage(0, 0);// 开关定时
            break;
        case R.id.rl_timer_empty_style_period:
            gotoTimerEditPage(0, 1);// 时段定时
            break;
        }
    }

    /**
     * Runs once from onCreate, so the palette is fixed for the activity's lifetime even though
     * refresh later resolves the device again.
     */
    private void setTimerPageStyle() {
        refreshDev();
        if (devInfo != null && devInfo.sub_type == Slave.IJ_LEDE) {
            styleWhite = false;
        }

        if (styleWhite) {
            ((LinearLayout) findViewById(R.id.ll_timer_page)).setBackgroundColor(0xffF2F2F2);
            ((TextView) findViewById(R.id.timer_empty_title)).setTextColor(0xFF444444);
            ((TextView) findViewById(R.id.timer_empty_sub_title)).setTextColor(0xff858585);
            ((TextView) findViewById(R.id.tv_timer_empty_style_onoff)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.tv_timer_empty_style_period)).setTextColor(0xff474747);
            ((TextView) findViewById(R.id.timer_empty_add_timer)).setTextColor(0xff808080);
            findViewById(R.id.timer_empty_bottom_bar_line).setBackgroundColor(0xFFe5e5e5);
            findViewById(R.id.timer_empty_style_top_line).setBackgroundColor(0xFFe5e5e5);
            ((LinearLayout)findViewById(R.id.rl_timer_empty_style)).setBackgroundColor(0xFFffffff);
            findViewById(R.id.timer_empty_style_seperator).setBackgroundColor(0xFFe5e5e5);
        }

    }

    private void initUi() {
        setBackButtonVisibility(true);
        setTitle(R.string.air_timer);
        addTitleButton(R.drawable.com_title_add, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Title add button: the dialog lists only the styles the device supports, with
                // timer id 0 for a new timer.
                showStyeChooseDialog(0);
            }
        });
        // The two widths are added together because each swiped row reveals both containers side
        // by side.
        slideWidth = getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container1);
        slideWidth += getResources().getDimensionPixelSize(R.dimen.timer_list_item_slide_container2);
        list.setAdapter(adapter);
    }

    /**
     * getSupportTimerSytle returns style codes, where 0 is on/off and 1 is period. Two entries
     * leave the panel untouched; none greys and disables both options; a lone 0 greys the period
     * option and removes it; a lone 1 greys and disables on/off but keeps it shown. Null styles
     * leave the panel as laid out.
     */
    private void showEmptyView(boolean empty) {
        if (empty) {
            list.setVisibility(View.GONE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.VISIBLE);
            int[] styles = null;
            if (timerObj != null) {
                styles = timerObj.getSupportTimerSytle();
            }
            if (styles != null && styles.length != 2) {
                ImageView iv_onoff = (ImageView) findViewById(R.id.iv_timer_empty_style_onoff);
                ImageView iv_period = (ImageView) findViewById(R.id.iv_timer_empty_style_period);
                TextView tv_onoff = (TextView) findViewById(R.id.tv_timer_empty_style_onoff);
                TextView tv_period = (TextView) findViewById(R.id.tv_timer_empty_style_period);
                View rl_onoff = findViewById(R.id.rl_timer_empty_style_onoff);
                View rl_period = findViewById(R.id.rl_timer_empty_style_period);
                int grey = getResources().getColor(R.color.timer_list_item_seperator);
                if (styles.length == 0) {
                    iv_onoff.setImageResource(R.drawable.one_way_timer_disable);
                    iv_period.setImageResource(R.drawable.period_timer_disable);
                    tv_onoff.setTextColor(grey);
                    tv_period.setTextColor(grey);
                    rl_onoff.setClickable(false);
                    rl_period.setClickable(false);
                } else if (styles[0] == 0) {
                    iv_period.setImageResource(R.drawable.period_timer_disable);
                    tv_period.setTextColor(grey);
                    rl_period.setClickable(false);
                    findViewById(R.id.timer_empty_style_seperator).setVisibility(View.GONE);
                    findViewById(R.id.rl_timer_empty_style_period).setVisibility(View.GONE);
                } else if (styles[0] == 1) {
                    iv_onoff.setImageResource(R.drawable.one_way_timer_disable);
                    tv_onoff.setTextColor(grey);
                    rl_onoff.setClickable(false);
                }
            }
        } else {
            list.setVisibility(View.VISIBLE);
            findViewById(R.id.rl_timer_empty).setVisibility(View.GONE);
            // Only the non-empty path notifies the adapter; on the empty path the list is hidden
            // anyway.
            adapter.notifyDataSetChanged();
        }
    }

    private void refresh() {
        // Cleared first so that each early return below leaves no stale rows behind.
        showTimers.clear();
        refreshDev();
        if (devInfo == null) {
            showEmptyView(true);
            return;
        }
        // The chain device → device type → TimerApi → timers stops at the first null with the
        // empty panel.
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (wuDev == null) {
            showEmptyView(true);
            return;
        }
        timerObj = wuDev.getTimerApi(devInfo);
        if (timerObj == null) {
            showEmptyView(true);
            return;
        }
        DevTimer[] devTimers = timerObj.getTimers();
        if ((devTimers == null) || (devTimers.length == 0)) {
            showEmptyView(true);
            return;
        }
        // Sorts by DevTimer's natural ordering, so row order follows that ordering and not the
        // device's array order.
        Arrays.sort(devTimers);
        for (int index = 0; index < devTimers.length; ++index) {
            DevTimer timer = devTimers[index];
            // The slide width is set per row index, once for each timer, before the items are
            // built.
            list.setSlideWidth(index, slideWidth);
            TimerItem item = timerToItemData(timer);
            if (null != item)
                showTimers.add(item);
        }
        showEmptyView(false);
    }

    /**
     * Fetches a fresh timer array on each call and searches it by id, so handlers act on current
     * device state; it returns null when the API or the timer is gone.
     */
    private DevTimer findDevTimer(int timerId) {
        if (timerObj == null) {
            return null;
        }
        DevTimer[] devTimers = timerObj.getTimers();
        if ((devTimers == null) || (devTimers.length <= 0)) {
            return null;
        }
        for (DevTimer timer : devTimers) {
            if (timer.id == timerId)
                return timer;
        }
        return null;
    }

    private TimerItem timerToItemData(DevTimer timer) {
        // Also guards the isPeriodTimer call below; refresh only calls this after setting
        // timerObj, so the null case doesn't arise there.
        if (timerObj == null) {
            return null;
        }
        TimerItem item = new TimerItem();
        item.timerId = timer.id;
        item.enable = timer.enable;
        item.weekDesc = timer.getRepeatDescV2(TimerListActivity.this);
        item.action = timer.getAction(TimerListActivity.this);
        item.onoff = timer.onoff;
        // The period choice comes from the TimerApi, not the timer, so every timer of a period API
        // is cast to PeriodTimer; its two times join with a newline, which the row shows as two
        // lines.
        if (timerObj.isPeriodTimer()) {
            PeriodTimer pt = (PeriodTimer) timer;
            item.period = true;
            item.timeDesc = pt.getOnTimeDesc() + "\n" + pt.getOffTimeDesc();
            item.crossDay = pt.isCrossDay();
        } else {
            item.period = false;
            // Example: hour 7 and minute 5 give "07:05".
            item.timeDesc = String.format("%02d:%02d", timer.hour, timer.minute);
            item.crossDay = false;
        }
        
        if(timer instanceof LedeLampTimerInfo){
            LedeLampTimerInfo info = (LedeLampTimerInfo) timer;
            if(info.action == 1){
                item.color = 0xFFFFFFFF;
                item.color = 0xFFFFFFFF;
            }else{
                item.color = info.timerColor();
            }
        }else{
            // Non-Lede timers get a transparent filter, so the dot shows no tint.
            item.color = getResources().getColor(R.color.transparent);
        }
        return item;
    }

    
    private void gotoTimerEditPage(int tid, int style) {
        // Does nothing until refresh has found a TimerApi; the API decides which edit screen
        // opens.
        if (timerObj != null) {
            timerObj.gotoTimerEditPage(TimerListActivity.this, handle, tid, style);
        }
    }

    private void showStyeChooseDialog(final int tid) {
        if (timerObj == null) {
            return;
        }
        StripDialog dialog = new StripDialog(this);
        // Each code must be 0 or 1 to index styleNames; for example, styles {1} gives a
        // single-entry dialog with the period label.
        int[] styles = timerObj.getSupportTimerSytle();
        String[] strStyles = new String[styles.length];
        String[] styleNames = new String[] {getString(R.string.timer_style_onoff),getString(R.string.timer_style_period)};
        for(int i = 0; i < strStyles.length; i++) {
            strStyles[i] = styleNames[styles[i]];
        }
        
        dialog.setItems(strStyles);
        dialog.setOnClickListener(new StripDialog.ItemOnClickListener() {

            @Override
            public void onItemClick(StripDialog dialog, String item, int position) {
                // Matching by label rather than by position is needed because, in a filtered list,
                // the position need not equal the style code; for example, with only period
                // supported it sits at position 0.
                if (item.equals(getString(R.string.timer_style_onoff))) {
                    // 开关定时
                    dialog.dismiss();
                    gotoTimerEditPage(tid, 0);
                } else if (item.equals(getString(R.string.timer_style_period))) {
                    dialog.dismiss();
                    gotoTimerEditPage(tid, 1);
                }
            }

        });

        dialog.show();
    }
    
    @Override
    protected void CallbackHandler(int event,int obj_handle,int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        // 4: timer list changed
        if(event == CLib.UE_INFO_MODIFY){
            refresh();
            checkStatus(event,obj_handle,devInfo);
        }
    }

}
