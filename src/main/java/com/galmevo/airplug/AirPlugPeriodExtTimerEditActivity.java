/*
 * Edits one period timer of a plug device, or creates one when the intent's "id" extra is 0.
 * onCreate reads the "handle", "id" and "style" extras, finds the device and its timer API, and
 * sets up taskTimer as the working timer. It then builds one Bundle per list row, and the inner
 * adapter turns each Bundle into a row view. Tapping a row opens a wheel dialog that writes mode,
 * temperature or a time into taskTimer and updates that row's text, while the week view writes
 * taskTimer.week directly. Save sends taskTimer with modify(handle) and, when that returns 0,
 * writes it back into the cached timer array and finishes.
 */
package com.galmevo.airplug;

import android.graphics.Canvas;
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

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.AirplugPeriodTimer;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;

import java.util.ArrayList;

public class AirPlugPeriodExtTimerEditActivity extends BaseActivity
{
    /**
     * Row action codes. setOnItemClickListener picks one by matching a row's title, and
     * showWheelDialog maps it to a dialog; the value 0 opens nothing.
     */
    private static final int ACTION_SET_MODE = 0x10;
    private static final int ACTION_SET_TEMP = 0x20;
    private static final int ACTION_SET_TIME_ON = 0x30;
    private static final int ACTION_SET_TIME_OFF = 0x40;
    private ListView sigleList;
    private Button btnSave;
    private ViewGroup viewGroupTimerMode;
    private View btnSimpleMode;
    private View btnAdvanceMode;

    private TimeEditItemAdapter adapter;

    private AirplugPeriodTimer taskTimer;

    private AirPlug aPlug;
    private AirplugPeriodTimer[] aPlugPeriodTimer;
    private TimerApi timerObj;

    /**
     * Row model shared by initListItemData and the adapter; its last entry is always the repeat
     * (week) row.
     */
    private Bundle[] data;
    private int handle;
    private int timerId;
    /**
     * Selects the row set: 1 shows a start time only, 2 shows an end time only, and any other
     * value shows both.
     */
    private int style;
    private ArrayList<String> modeList;

    /**
     * Simple rows hold only times; advanced rows also add mode and temperature rows in front of
     * them.
     */
    private boolean isSimepleTimer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Extras must be read before initTimerData, which needs handle and timerId to find the
        // device and the timer.
        getExtraData();
        // When no device, timer API or timer can be found, the screen shows an offline alert and
        // closes before any layout is set.
        if (!initTimerData())
        {
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            Log.Activity.e("error param!");
            finish();
            return;
        }

        setContentView(R.layout.activity_sigle_listview_);
        // This reads isSimepleTimer, and the next line uses sigleList, so both must already have
        // been set in initSubView by this point.
        initListItemData();
        adapter = new TimeEditItemAdapter();
        sigleList.setAdapter(adapter);

        // The edit title is also used when the id is not found and a fresh timer was generated in
        // its place.
        if (timerId == 0)
        {
            setTitle(getString(R.string.plug_time_add));
        }
        else
        {
            setTitle(getString(R.string.plug_time_edit));
        }
    }

    private void getExtraData()
    {
        Bundle extra = this.getIntent().getExtras();
        if (null != extra)
        {
            handle = extra.getInt("handle");
            timerId = extra.getInt("id");
            style = extra.getInt("style");
        }
    }

    /**
     * Rebuilds data from scratch on every call, so its length can change between calls. For
     * example, the default style grows from 3 to 5 rows when switched to advanced (mode,
     * temperature, start, end, repeat). Style 2 always has 2 rows (end and repeat), whatever the
     * mode flag says.
     */
    private void initListItemData()
    {
        if (style == 1)
        {
            if (isSimepleTimer)
            {
                data = new Bundle[2];
            }
            else
            {
                data = new Bundle[4];
            }
        }
        else if (style == 2)
        {
            data = new Bundle[2];
        }
        else
        {
            if (isSimepleTimer)
            {
                data = new Bundle[3];
            }
            else
            {
                data = new Bundle[5];
            }
        }
        // Each branch fills rows 0 to length-2 in the same order that the sizes above assume; the
        // final setItemData call fills the last slot.
        if (style == 1)
        {
            if (isSimepleTimer)
            {
                setItemData(0, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
            }
            else
            {
                setItemData(0, getString(R.string.v3_layout_mode), taskTimer.getModeName(this), true, false);
                setItemData(1, getString(R.string.appli_aircleaner_temper_desp), taskTimer.getTempStr(this), true, false);
                setItemData(2, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
            }
            taskTimer.offHour = 24;
        }
        else if (style == 2)
        {
            // For style 2, onHour is set before setSimpleTimerValues runs, and the end row shows
            // the off time afterwards.
            taskTimer.onHour=24;
            taskTimer.setSimpleTimerValues();
            setItemData(0, getString(R.string.v3_electric_end_time), taskTimer.getOffTime(), true, false);
        }
        else
        {
            if (isSimepleTimer)
            {
                setItemData(0, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
                setItemData(1, getString(R.string.v3_electric_end_time), taskTimer.getOffTime(), true, false);
            }
            else
            {
                setItemData(0, getString(R.string.v3_layout_mode), taskTimer.getModeName(this), true, false);
                setItemData(1, getString(R.string.appli_aircleaner_temper_desp), taskTimer.getTempStr(this), true, false);
                setItemData(2, getString(R.string.v3_electric_begin_time), taskTimer.getOnTime(), true, false);
                setItemData(3, getString(R.string.v3_electric_end_time), taskTimer.getOffTime(), true, false);
            }
        }
        // The repeat row has no right icon; it carries the week bits so that getView can attach a
        // week selector.
        setItemData(data.length - 1, getString(R.string.timer_desp_repeat), "", false, true);
    }

    /**
     * The keys written here are the ones getView and setOnItemClickListener read back. ext_data
     * stores taskTimer.week as it was when the row was built.
     */
    private void setItemData(int position, String name, String desc, boolean showRightIc, boolean showExt)
    {
        data[position] = new Bundle();
        data[position].putString("title", name);
        data[position].putString("desc", desc);
        data[position].putBoolean("show_right_ic", showRightIc);
        data[position].putBoolean("show_ext", showExt);
        if (showExt)
        {
            data[position].putInt("ext_data", taskTimer.week);
        }
    }

    /**
     * A phone user's handle names the device directly; any other handle names a user, whose master
     * device is used. Returns false if the device, its airPlug, its type class or its timer API is
     * missing.
     */
    private boolean initTimerData()
    {
        DevInfo dev = null;
        if (isPhoneUser)
        {
            dev = CLib.DevLookup(handle);
        }
        else
        {
            UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
            if (null != user)
            {
                dev = user.getMasterDeviceInfo();
            }
        }
        if (null == dev || null == dev.airPlug)
        {
            return false;
        }
        aPlug = dev.airPlug;
        WuDev wd = ShareData.getDevTypeCallback().getDevTypeClass(dev);
        if (wd == null)
        {
            return false;
        }
        timerObj = wd.getTimerApi(dev);
        if (null == timerObj)
        {
            return false;
        }
        // The cached array is kept so that findTimerById can search it now and setTimerData can
        // update it after a successful save.
        aPlugPeriodTimer = (AirplugPeriodTimer[]) timerObj.getPeriodTimers();
        if (timerId == 0)
        {
            taskTimer = (AirplugPeriodTimer) timerObj.generatePeriodTimer();
        }
        else
        {
            // An id that is not in the array falls back to a newly generated timer rather than
            // failing.
            AirplugPeriodTimer timer = findTimerById(timerId);
            if (null == timer)
            {
                taskTimer = (AirplugPeriodTimer) timerObj.generatePeriodTimer();
            }
            else
            {
                // taskTimer is built from the found timer and then has resetTimeData applied, and
                // all dialogs edit taskTimer.
                taskTimer = new AirplugPeriodTimer(timer);
                taskTimer.resetTimeData();
            }
        }

        return true;
    }

    /**
     * Linear scan that returns the first timer with a matching id; a null array gives null.
     */
    private AirplugPeriodTimer findTimerById(int id)
    {
        if (null == aPlugPeriodTimer)
        {
            return null;
        }
        for (AirplugPeriodTimer timer : aPlugPeriodTimer)
        {
            if (id == timer.id)
            {
                return timer;
            }
        }
        return null;
    }

    /**
     * Replaces every entry whose id matches. If no entry matches, or the array is null, the cache
     * stays unchanged.
     */
    private void setTimerData(@NonNull AirplugPeriodTimer timer)
    {
        if (null == aPlugPeriodTimer)
        {
            return;
        }
        for (int i = 0; i < aPlugPeriodTimer.length; i++)
        {
            if (aPlugPeriodTimer[i].id == timer.id)
            {
                aPlugPeriodTimer[i] = timer;
            }
        }
    }

    @Override
    protected void initSubView()
    {
        super.initSubView();
        viewGroupTimerMode = (ViewGroup) findViewById(R.id.rel_timer_mode);
        btnSimpleMode = findViewById(R.id.air_plug_ext_timer_simple);
        btnAdvanceMode = findViewById(R.id.air_plug_ext_timer_advance);
        sigleList = (ListView) findViewById(R.id.listview_sigle);
        btnSave = (Button) findViewById(R.id.btn_sigle_list_page_bottom);
        setSubViewOnClickListener(btnSave);
        setSubViewOnClickListener(btnSimpleMode);
        setSubViewOnClickListener(btnAdvanceMode);

        // The list order is the mode index: showModeDialog shows taskTimer.mode as the wheel
        // position and stores the chosen position back as the mode.
        modeList = new ArrayList<String>();
        modeList.add(getString(R.string.eq_air_btn_auto));
        modeList.add(getString(R.string.eq_air_btn_cold));
        modeList.add(getString(R.string.eq_air_btn_hum));
        modeList.add(getString(R.string.eq_air_btn_wind));
        modeList.add(getString(R.string.eq_air_btn_hot));

        // When editing, the simple/advanced switch is hidden and the mode comes from the existing
        // timer. For a new timer, style 2 forces simple and hides the switch.
        if (timerId != 0)
        {
            viewGroupTimerMode.setVisibility(View.GONE);
            isSimepleTimer = taskTimer.isSimpleTimer();
        }
        else
        {
            if (style == 2)
            {
                isSimepleTimer = true;
                viewGroupTimerMode.setVisibility(View.GONE);
            }
            // A new timer always starts in simple mode, with its values set to match, so the
            // button state agrees with isSimepleTimer.
            btnSimpleMode.setSelected(true);
            taskTimer.setSimpleTimerValues();
        }

        // The list's own selector is transparent because each row draws its own pressed state
        // through buildBgSeletorDrawable.
        sigleList.setSelector(new ColorDrawable(0));
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v)
    {
        super.baseViewOnClickListerCallBack(v);
        int id = v.getId();
        if (id == R.id.btn_sigle_list_page_bottom)
        {
            // The -5 result gets its own message: the string's X and Y placeholders are replaced
            // with the trimmed start and end descriptions.
            int ret = taskTimer.modify(handle);
            if (ret == -5)
            {
                String startDesp = taskTimer.getOnDesc(this).trim();
                String endDesp = taskTimer.getOffDesc(this).trim();
                String msg = getString(R.string.select_on_or_off_time);
                AlertToast.showAlert(this, msg.replace("X", startDesp).replace("Y", endDesp));
            }
            else if (ret != 0)
            {
                AlertToast.showAlert(this, getString(R.string.common_fail));
            }
            else
            {
                // Only a save that returns 0 updates the cached array, sets result code 1 and
                // closes the screen.
                setTimerData(taskTimer);
                setResult(1);
                finish();
            }
        }
        else if (id == R.id.air_plug_ext_timer_simple)
        {
            // Clicking the mode that is already selected does nothing, so it does not reset the
            // values the user has entered.
            if (!btnSimpleMode.isSelected())
            {
                onClickSimple();
            }
        }
        else if (id == R.id.air_plug_ext_timer_advance)
        {
            if (!btnAdvanceMode.isSelected())
            {
                onClickAdvance();
            }
        }
    }

    private void onClickSimple()
    {
        taskTimer.setSimpleTimerValues();
        refreshAddTimerList(true);
    }

    private void onClickAdvance()
    {
        // Advanced values are seeded from the plug before the rows are rebuilt, so the new mode
        // and temperature rows show them.
        taskTimer.setTimerValues(aPlug);
        refreshAddTimerList(false);
    }

    /**
     * The order matters: the flag must change before initListItemData resizes data, and the
     * adapter is notified only after the new array is in place.
     */
    private void refreshAddTimerList(boolean isSimpleTimer)
    {
        this.isSimepleTimer = isSimpleTimer;
        btnSimpleMode.setSelected(this.isSimepleTimer);
        btnAdvanceMode.setSelected(!this.isSimepleTimer);
        initListItemData();
        adapter.notifyDataSetChanged();
    }

    private class TimeEditItemAdapter extends BaseAdapter
    {

        @Override
        public int getCount()
        {
            // Reads the live data field, so a rebuilt array of a different length is picked up on
            // the next notify.
            return data.length;
        }

        @Override
        public Object getItem(int position)
        {
            return data[position];
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new holder is inflated on every call and convertView is ignored. Each row
            // therefore starts with fresh layout params and an empty extra area.
            TimeItemHodler holder = new TimeItemHodler(parent);
            convertView = holder.itemRoot;
            convertView.setTag(holder);

            Bundle b = data[position];
            holder.title.setText(b.getString("title"));
            holder.desc.setText(b.getString("desc"));
            // Rows that have an arrow get it tinted with main_color; other rows have their image
            // cleared.
            if (b.getBoolean("show_right_ic"))
            {
                holder.itemIc.setColorFilter(main_color);
            }
            else
            {
                holder.itemIc.setImageDrawable(null);
            }

            if (b.getBoolean("show_ext"))
            {
                WeekSelectView view = new WeekSelectView(parent.getContext());
                view.setWeek(b.getInt("ext_data"));
                // Week changes go straight into taskTimer.week. The Bundle's ext_data is not
                // updated, but the next rebuild reads taskTimer.week again.
                view.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
                    @Override
                    public void weekChangeLister(WeekSelectView view, int week)
                    {
                        taskTimer.week = week;
                    }
                });
                holder.addExtraContent(view);
            }
            else
            {
                holder.resetItemExt();
            }
            setOnItemClickListener(holder, b.getString("title"));
            return convertView;
        }

        /**
         * The action comes from comparing the row title with the same string resources used to
         * build the rows. The repeat row matches none of them and gets 0, so tapping it opens no
         * dialog.
         */
        private void setOnItemClickListener(final TimeItemHodler holder, String title)
        {
            int action = 0;
            if (getString(R.string.v3_layout_mode).equals(title))
            {
                action = ACTION_SET_MODE;
            }
            else if (getString(R.string.appli_aircleaner_temper_desp).equals(title))
            {
                action = ACTION_SET_TEMP;
            }
            else if (getString(R.string.v3_electric_begin_time).equals(title))
            {
                action = ACTION_SET_TIME_ON;
            }
            else if (getString(R.string.v3_electric_end_time).equals(title))
            {
                action = ACTION_SET_TIME_OFF;
            }
            final int finalAction = action;
            holder.bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    showWheelDialog(finalAction, holder.desc);
                }
            });
        }
    }

    /**
     * Fills its whole canvas with bgColor and draws a full-width line along the top edge and the
     * bottom edge in lineColor.
     */
    private class LineDrawable extends Drawable
    {

        private int lineColor, bgColor;
        private Paint mPaint;

        public LineDrawable(int lineColor, int bgColor)
        {
            this.lineColor = lineColor;
            this.bgColor = bgColor;
            this.mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            mPaint.setStrokeWidth(2);
            this.mPaint.setColor(this.lineColor);
        }

        @Override
        public void draw(Canvas canvas)
        {
            int width = canvas.getWidth();
            int height = canvas.getHeight();
            canvas.drawColor(bgColor);
            canvas.drawLine(0, 0, width, 0, mPaint);
            canvas.drawLine(0, height, width, height, mPaint);
        }

        /**
         * Alpha and colour filters are ignored; the drawable always paints with its own colours.
         */
        @Override
        public void setAlpha(int alpha)
        {

        }

        @Override
        public void setColorFilter(ColorFilter cf)
        {

        }

        @Override
        public int getOpacity()
        {
            return 0;
        }
    }

    /**
     * The pressed state gets a light gray fill and every other state gets white, both with the
     * same deep gray lines.
     */
    private Drawable buildBgSeletorDrawable()
    {
        StateListDrawable d = new StateListDrawable();
        Drawable green = new LineDrawable(getResources().getColor(R.color.deep_gray_line), getResources().getColor(R
                .color.light_gray));

        d.addState(new int[] { android.R.attr.state_pressed }, green);
        Drawable drawable = new LineDrawable(getResources().getColor(R.color.deep_gray_line), getResources().getColor
                (R.color.white));

        // The empty state set matches every state. StateListDrawable picks the first matching
        // entry, so this default must be added after the pressed entry.
        d.addState(new int[] {}, drawable);
        return d;
    }

    /**
     * Owns one inflated row. bar is the tappable strip, and itemExt is the area below it that
     * holds the week selector or stays a 16dp spacer.
     */
    private class TimeItemHodler
    {
        private View itemRoot;
        private View bar;
        private TextView title;
        private TextView desc;
        private ImageView itemIc;
        private FrameLayout itemExt;

        private int extItemDefHeight;

        public TimeItemHodler(ViewGroup parent)
        {
            itemRoot = LayoutInflater.from(parent.getContext()).inflate(R.layout.liststyle_sigle_list_item_style,
                    parent, false);
            bar = itemRoot.findViewById(R.id.item_content);
            title = (TextView) itemRoot.findViewById(R.id.item_title);
            desc = (TextView) itemRoot.findViewById(R.id.item_desc);
            itemIc = (ImageView) itemRoot.findViewById(R.id.item_right_ic);
            itemExt = (FrameLayout) itemRoot.findViewById(R.id.item_ext_content);
            // The default spacer height, 16dp converted to pixels, that resetItemExt gives back to
            // itemExt.
            extItemDefHeight = ScreenUtil.dp2px(parent.getContext(), 16);
            bar.setBackgroundDrawable(buildBgSeletorDrawable());
            itemExt.setBackgroundDrawable(new ColorDrawable(0));
        }

        /**
         * If itemExt currently has a positive height h, it is pushed down by a top margin of h and
         * takes bar's layout height. The extra view is added only when itemExt has no children
         * yet, so it is never added twice.
         */
        public void addExtraContent(View extView)
        {
            LinearLayout.LayoutParams barLp = (LinearLayout.LayoutParams) itemExt.getLayoutParams();
            if (barLp.height > 0)
            {
                barLp.topMargin = barLp.height;
                barLp.height = bar.getLayoutParams().height;
                itemExt.setLayoutParams(barLp);
            }
            if (itemExt.getChildCount() == 0)
            {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT);
                itemExt.addView(extView, lp);
            }
        }

        /**
         * Removes any week selector and sets itemExt back to a full-width strip of
         * extItemDefHeight.
         */
        public void resetItemExt()
        {
            LinearLayout.LayoutParams barLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    extItemDefHeight);
            itemExt.removeAllViews();
            itemExt.setLayoutParams(barLp);
        }
    }

    /**
     * Routes each row action to its dialog. Any other value, including the repeat row's 0, is
     * ignored.
     */
    private void showWheelDialog(int action, TextView tv)
    {
        if (action == ACTION_SET_MODE)
        {
            showModeDialog(tv);
        }
        else if (action == ACTION_SET_TEMP)
        {
            showTempDialog(tv);
        }
        else if (action == ACTION_SET_TIME_ON)
        {
            showTimeDialog(tv, true);
        }
        else if (action == ACTION_SET_TIME_OFF)
        {
            showTimeDialog(tv, false);
        }
    }

    private void showModeDialog(final TextView textView)
    {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                this, null);
        // The dialogs here use wheel1 alone; only showTimeDialog also makes wheel2 visible.
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(new StringWheelAdapter(modeList, 0));
        wheelDialogAttach.wheel1.setCurrentItem(taskTimer.mode);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The wheel position becomes the mode. For example, position 1 is the second entry
                // added in initSubView.
                taskTimer.mode = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                textView.setText(taskTimer.getModeName(getBaseContext()));
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.v3_layout_mode));
    }

    private void showTempDialog(final TextView textView)
    {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                this, null);
        wheelDialogAttach.initWheelVisibleItems(3);

        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        // Wheel position = temperature - 16. For example, a stored 24 opens at position 8, and
        // choosing position 8 stores 24 again.
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this, 16, 30, 31));
        // the wheel starts at 16 degrees
        wheelDialogAttach.wheel1.setCurrentItem(taskTimer.temp - 16);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The result is cast to byte to fit the temp field.
                taskTimer.temp = (byte) (wheelDialogAttach.wheel1.getCurrentItems() + 16);
                textView.setText(taskTimer.getTempStr(getBaseContext()));
            }
        };
        showDialog(wheelDialogAttach, listener, getString(R.string.appli_aircleaner_temper_desp));
    }

    /**
     * One dialog serves both times: start chooses whether the on or off fields are shown and
     * written. Wheel positions equal hour and minute values; for example, positions 7 and 5 mean
     * 07:05.
     */
    private void showTimeDialog(final TextView textView, final boolean start)
    {
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(
                this, null);
        wheelDialogAttach.initWheelVisibleItems(5);

        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(false);
        wheelDialogAttach.wheel1.setAdapter(getHourAdapter());

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(false);
        wheelDialogAttach.wheel2.setAdapter(getMinAdapter());

        if (start)
        {
            wheelDialogAttach.wheel1.setCurrentItem(taskTimer.onHour);
            wheelDialogAttach.wheel2.setCurrentItem(taskTimer.onMinutes);
        }
        else
        {
            wheelDialogAttach.wheel1.setCurrentItem(taskTimer.offHour);
            wheelDialogAttach.wheel2.setCurrentItem(taskTimer.offMinutes);
        }
        // The listener writes the chosen values into taskTimer and updates the tapped row's text.
        // The Bundle in data keeps its old desc until the next rebuild.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!start)
                {
                    taskTimer.offHour = wheelDialogAttach.wheel1.getCurrentItems();
                    taskTimer.offMinutes = wheelDialogAttach.wheel2.getCurrentItems();
                    textView.setText(taskTimer.getOffTime());
                }
                else
                {
                    taskTimer.onHour = wheelDialogAttach.wheel1.getCurrentItems();
                    taskTimer.onMinutes = wheelDialogAttach.wheel2.getCurrentItems();
                    textView.setText(taskTimer.getOnTime());
                }
            }
        };
        showDialog(wheelDialogAttach, listener, getString(start ? R.string.v3_electric_begin_time : R.string
                .v3_electric_end_time));
    }

    /**
     * Wraps UIHelper so that every wheel dialog here is shown the same way, with its attach view,
     * confirm listener and title.
     */
    private void showDialog(CustomSlidDialog.WheelViewDialogAttach attach, View.OnClickListener listener, String title)
    {
        UIHelper.showDefualtDialog(this, attach, listener, title);
    }

    /**
     * 24 zero-padded entries, "00" to "23", so that each wheel position is equal to the hour it
     * shows.
     */
    private StringWheelAdapter getHourAdapter()
    {
        ArrayList<String> strs = new ArrayList<String>();
        for (int i = 0; i < 24; i++)
        {
            strs.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(strs, 0);
    }

    /**
     * 60 zero-padded entries, "00" to "59", so that each wheel position is equal to the minute it
     * shows.
     */
    private StringWheelAdapter getMinAdapter()
    {
        ArrayList<String> strs = new ArrayList<String>();
        for (int i = 0; i < 60; i++)
        {
            strs.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(strs, 0);
    }
}
