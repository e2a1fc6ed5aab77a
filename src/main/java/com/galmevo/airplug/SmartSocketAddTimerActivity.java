/*
 * Creates a new device timer or edits an existing one; an "id" extra of 0 means a new timer.
 * onCreate reads the handle and id, and initDev resolves the device, its timer API and the working
 * timer modTimer. If any of these is missing the activity finishes before the views are set up.
 * Each click changes modTimer or the flags taskOpen and taskExpanded, and refreshViews then
 * redraws the screen from them. Repeat days and lamp colors come back through onActivityResult,
 * and Save writes the wheel positions into modTimer before calling modify.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevTimer;
import com.ixnezo.clib.LedeLampTimerInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.TimerApi;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.AlertToast;
import com.galmevo.ledelight.LedeTimerColorSetActivity;

import java.text.DecimalFormat;
import java.util.Calendar;

public class SmartSocketAddTimerActivity extends BaseActivity

{
    /**
     * Handle from the intent. initDev uses it to find the device, and Save passes it to
     * checkLoginType and modify.
     */
    private int handle;

    private ImageView viewCurColor;
    private CheckBox cBoxLedePower;
    private View viewLedeSetColor,viewLedeSetAction;

    /**
     * Makes sure the delayed wheel scroll in onResume runs only once per activity instance.
     */
    private boolean isAdjusted = false;

    private RelativeLayout taskLayout,repeatLayout,padLayout;
    private TextView taskText, taskOpenText, taskCloseText, repeatText;
    private LinearLayout taskOpenLayout, taskCloseLayout;
    private ImageView taskDownArrow, taskOpenImg, taskCloseImg, repeatDownArrow;
    /**
     * When true, the open and close choice rows are shown and padLayout is hidden.
     */
    private boolean taskExpanded = false;
    /**
     * The chosen action for non-LED timers. It is copied into modTimer.onoff only when Save is
     * pressed.
     */
    private boolean taskOpen = true;
    private WheelView hourWheel, minWheel;
    private Button btnSave;
    /**
     * The timer being edited: either the entry in timers whose id matches, or a fresh one from
     * generateTimer.
     */
    private DevTimer modTimer;
    private TimerApi timerObj;
    private DevTimer[] timers;
    /**
     * Timer id from the intent. Zero selects add mode, which affects the title, the wheel start
     * values and the timer lookup.
     */
    private int id = 0;


    /**
     * Request codes that let onActivityResult tell the day picker result from the color picker
     * result.
     */
    public final static int REPEAT_ACTIVITY_REQUEST = 238;
    public final static int LEDECOLOR_ACTIVITY_REQUEST = 239;

    /**
     * Recomputed from modTimer.week whenever the week mask changes, and shown by refreshViews.
     */
    private String actionRepeat = "";// 应用日 工作日 休息日等所选日期
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timer_edit);

        AppStyleManager.setBtnClickSelectorStyle(this, btnSave);
        getIntentData();
        // On failure initDev has already called errorData, so returning here keeps the view setup
        // from touching a null modTimer or timerObj.
        if (!initDev())
        {
            return;
        }
        initViewData();
        initView();
        refreshViews();
    }
    @Override
    protected void onResume()
    {
        super.onResume();

        if( !isAdjusted )
        {
            // Runs 50 ms later on the UI thread. isAdjusted is set first, so later resumes skip
            // the scroll.
            hourWheel.postDelayed(new Runnable() {
                public void run()
                {
                    isAdjusted = true;
                    hourWheel.scroll(0, 1000);
                    minWheel.scroll(0, 1000);
                }
            }, 50L);
        }
    }

    /**
     * With no extras the activity finishes; otherwise handle and id default to 0 when their keys
     * are absent.
     */
    private void getIntentData()
    {
        Bundle bundle=getIntent().getExtras();
        if(bundle==null)
        {
            errorData();
            return;
        }
        handle = bundle.getInt("handle", 0);
        id= bundle.getInt("id",0);
    }

    @Override
    protected void onBackBtnClick()
    {
        // Result 0 tells the caller that nothing was saved.
        setResult(0);
        super.onBackBtnClick();
    }

    @Override
    public void onBackPressed() {
        setResult(0);
        super.onBackPressed();
    }

    /**
     * Derives everything visible from modTimer, taskOpen, taskExpanded and actionRepeat, and runs
     * after every click and after a repeat result. The LED block comes last, so it overrides the
     * task-row visibility set earlier in the method.
     */
    private void refreshViews()
    {
        taskOpenText.setText(modTimer.getOnDesc(SmartSocketAddTimerActivity.this));
        taskCloseText.setText(modTimer.getOffDesc(SmartSocketAddTimerActivity.this));

        if (taskOpen) {
            taskText.setText(modTimer.getEditOnDesc(SmartSocketAddTimerActivity.this));
            taskOpenImg.setVisibility(View.VISIBLE);
            taskCloseImg.setVisibility(View.INVISIBLE);
        } else {
            taskText.setText(modTimer.getEditOffDesc(SmartSocketAddTimerActivity.this));
            taskOpenImg.setVisibility(View.INVISIBLE);
            taskCloseImg.setVisibility(View.VISIBLE);
        }

        // Expanded mode swaps the arrow icon and gives it a 4 dp left margin; collapsed mode
        // restores a zero margin.
        if (taskExpanded) {
            taskOpenLayout.setVisibility(View.VISIBLE);
            taskCloseLayout.setVisibility(View.VISIBLE);
            padLayout.setVisibility(View.GONE);
            taskDownArrow.setImageDrawable(getResources().getDrawable(R.drawable.arrow_down));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) taskDownArrow.getLayoutParams();
            lp.leftMargin = ScreenUtil.dp2px(this, 4);
            taskDownArrow.setLayoutParams(lp);

        } else {
            taskOpenLayout.setVisibility(View.GONE);
            taskCloseLayout.setVisibility(View.GONE);
            padLayout.setVisibility(View.VISIBLE);
            taskDownArrow.setImageDrawable(getResources().getDrawable(R.drawable.air_plug_led_expland));
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) taskDownArrow.getLayoutParams();
            lp.leftMargin = 0;
            taskDownArrow.setLayoutParams(lp);
        }

        repeatText.setText(actionRepeat);

        // LED timers hide the task rows again, because the expanded branch above may have just
        // made them visible. The color panel is shown only while power is on.
        if( timerObj.isLedTimer() )//  灯光定时 则显示颜色状态和开关
        {
            taskCloseLayout.setVisibility(View.GONE);
            taskLayout.setVisibility(View.GONE);
            taskOpenLayout.setVisibility(View.GONE);

            // modTimer must be a LedeLampTimerInfo here, or this cast throws ClassCastException.
            setLedeSetColor((LedeLampTimerInfo)modTimer);
            cBoxLedePower.setChecked(modTimer.onoff);
            if(modTimer.onoff)
            {
                viewLedeSetColor.setVisibility(View.VISIBLE);
            }
            else
            {
                viewLedeSetColor.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds the views, tints the icons with main_color and registers the click targets, which are
     * then routed to baseViewOnClickListerCallBack.
     */
    @Override
    protected void initSubView() {
        super.initSubView();

        taskLayout = (RelativeLayout) findViewById(R.id.task_layout);
        taskText = (TextView) findViewById(R.id.task_desc);
        taskOpenText = (TextView) findViewById(R.id.task_open_text);
        taskOpenImg = (ImageView) findViewById(R.id.task_open_img);
        taskOpenLayout = (LinearLayout) findViewById(R.id.task_open_layout);

        taskCloseImg = (ImageView) findViewById(R.id.task_close_img);
        taskCloseText = (TextView) findViewById(R.id.task_close_text);
        taskCloseLayout = (LinearLayout) findViewById(R.id.task_close_layout);

        repeatLayout = (RelativeLayout) findViewById(R.id.repeat_layout);
        repeatText = (TextView) findViewById(R.id.text_repeat);
        padLayout = (RelativeLayout) findViewById(R.id.pad_layout);
        btnSave = (Button) findViewById(R.id.btn_save);

        hourWheel = (WheelView) findViewById(R.id.hour_selector);
        minWheel = (WheelView) findViewById(R.id.min_selector);
        taskDownArrow = (ImageView) findViewById(R.id.task_arrow);
        repeatDownArrow = (ImageView) findViewById(R.id.task_week_pad);

        viewLedeSetColor = findViewById(R.id.rel_lede_color_pick);
        viewLedeSetAction = findViewById(R.id.rel_lede_power);

        cBoxLedePower = (CheckBox)findViewById(R.id.cb_lede_power);
        viewCurColor = (ImageView) findViewById(R.id.imgv_lede_lamp_set_color);

        taskOpenImg.setColorFilter(main_color);
        taskCloseImg.setColorFilter(main_color);
        taskDownArrow.setColorFilter(main_color);
        repeatDownArrow.setColorFilter(main_color);
        ((ImageView) findViewById(R.id.img_lede_set_right)).setColorFilter(main_color);
        AppStyleManager.setTextColorStyle(this, taskText, repeatText, taskOpenText);
        setSubViewOnClickListener(findViewById(R.id.task_layout));
        setSubViewOnClickListener(findViewById(R.id.task_open_layout));
        setSubViewOnClickListener(findViewById(R.id.task_close_layout));
        setSubViewOnClickListener(findViewById(R.id.repeat_layout));
        setSubViewOnClickListener(findViewById(R.id.btn_save));
        setSubViewOnClickListener(viewLedeSetColor);
        setSubViewOnClickListener(viewLedeSetAction);
        setSubViewOnClickListener(cBoxLedePower);
    }

    /**
     * refreshViews runs after every non-null click, including clicks on rel_lede_power, which has
     * no case of its own.
     */
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        if( v==null )
        {
            return;
        }

        switch( v.getId() ) {
            case R.id.task_layout:
                onClickTaskLayout(v);
                break;

            case R.id.task_open_layout:
                onClickTaskOpenLayout(v);
                break;

            case R.id.task_close_layout:
                onClickTaskCloseLayout(v);
                break;

            case R.id.repeat_layout:
                onClickRepeatLayout(v);
                break;

            case R.id.btn_save:
                onClickBtnSave(v);
                break;
            case R.id.cb_lede_power:
                OnClickLedeSetPower((CheckBox) v);
                break;

            case R.id.rel_lede_color_pick:
                OnClickLedeSetColor(v);
                break;

            default:
                break;
        }

        refreshViews();
    }

    /**
     * For a phone user the handle names the device directly; otherwise it names a user, and that
     * user's master device is used. Any missing link calls errorData and returns false.
     */
    private boolean initDev()
    {
        DevInfo devObj=null;
        if(isPhoneUser)
        {
            devObj = CLib.DevLookup(handle);
        }
        else
        {
            UserInfo userObj = UserManager.sharedUserManager().findUserByHandle(handle);
            if( userObj!=null )
            {
                devObj = userObj.getMasterDeviceInfo();
            }
        }

        if(devObj==null)
        {
            errorData();
            return false;
        }
        WuDev device = ShareData.getDevTypeCallback().getDevTypeClass(devObj);
        if (device == null) {
            errorData();
            return false;
        }

        timerObj = device.getTimerApi(devObj);
        if(timerObj==null)
        {
            errorData();
            return false;
        }
        timers = timerObj.getTimers();
        // In edit mode the first timer with a matching id becomes modTimer. A missing or empty
        // list, or no match, ends the screen.
        if(id!=0)
        {
            if (timers== null || timers.length==0)
            {
                errorData();
                return false;
            }
            for(DevTimer timer:timers)
            {
                if(timer.id==id)
                {
                    modTimer=timer;
                    break;
                }
            }
            if(modTimer ==null)
            {
                errorData();
                return false;
            }
        }
        else
        {
            // The new timer starts with no repeat days (week 0), set to turn on and enabled; hour
            // and minute are filled in later by initViewData.
            modTimer = timerObj.generateTimer() ;
            modTimer.id=0;
            modTimer.week=0;
            modTimer.onoff =true;
            modTimer.enable =true;
        }
        return true;
    }

    /**
     * In add mode this stamps the current hour and minute into modTimer and opens the task rows.
     * In edit mode it takes taskOpen from the saved onoff value.
     */
    private void initViewData()
    {
        StringBuffer timestr = new StringBuffer();
        DecimalFormat df = new DecimalFormat("00");
        if (id == 0) {
            Calendar cal = Calendar.getInstance(); // 当前日期
            timestr.append(df.format(cal.get(Calendar.HOUR_OF_DAY))).append(":").append(df.format(cal.get(Calendar.MINUTE)));
            modTimer.hour=cal.get(Calendar.HOUR_OF_DAY);
            modTimer.minute=cal.get(Calendar.MINUTE);
            actionRepeat = TimeUtils.getWeek(modTimer.week, SmartSocketAddTimerActivity.this.getBaseContext());
            taskExpanded =true;
        }
        else
        {
            timestr.append(df.format(modTimer.hour)).append(":").append(df.format(modTimer.minute));
            actionRepeat = TimeUtils.getWeek(modTimer.week, SmartSocketAddTimerActivity.this.getBaseContext());
            taskOpen = modTimer.onoff ;
        }
    }

    /**
     * LED timers show the power row instead of the open and close task rows.
     */
    private void initView()
    {
        if (id == 0)
        {
            setTitle(getString(R.string.plug_time_add));
        }
        else
        {
            setTitle(getString(R.string.plug_time_edit));
        }
        initTimeSetWheels();

        if( timerObj.isLedTimer() )//  灯光定时 则显示颜色状态和开关
        {
            taskLayout.setVisibility(View.GONE);
            taskCloseLayout.setVisibility(View.GONE);
            taskOpenLayout.setVisibility(View.GONE);

            viewLedeSetAction.setVisibility(View.VISIBLE);
        }
        else
        {
            taskLayout.setVisibility(View.VISIBLE);
            taskCloseLayout.setVisibility(View.VISIBLE);
            taskOpenLayout.setVisibility(View.VISIBLE);

            viewLedeSetAction.setVisibility(View.GONE);
        }
    }
    /**
     * Shows an error toast, sets result 0 and finishes; callers must return right after calling
     * it.
     */
    private void errorData()
    {
        AlertToast.showAlert(this, getString(R.string.error_param));
        setResult(0);
        finish();
    }

    /**
     * Only toggles the flag; the click dispatcher's refreshViews redraws the rows.
     */
    private void onClickTaskLayout(View v) {
        taskExpanded = !taskExpanded;
    }

    /**
     * Choosing an action also collapses the choice rows.
     */
    private void onClickTaskOpenLayout(View v) {
        taskOpen = true;
        taskExpanded = false;
    }

    private void onClickTaskCloseLayout(View v) {
        taskOpen = false;
        taskExpanded = false;
    }

    /**
     * Sends the current week mask; the day picker sends the new mask back as its result code.
     */
    private void onClickRepeatLayout(View v) {
        Intent intent = new Intent(this, TimerDaySelectActivity.class);

        intent.putExtra("weekRepeat", modTimer.week);
        this.startActivityForResult(intent, REPEAT_ACTIVITY_REQUEST);
    }

    /**
     * For the day picker, the result code itself is stored as the week mask. For the color picker,
     * each missing extra reads as 0, and only the swatch is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if( requestCode==REPEAT_ACTIVITY_REQUEST)
        {
            modTimer.week = resultCode;
            actionRepeat = TimeUtils.getWeek(modTimer.week, getBaseContext());
            refreshViews();
        }
        else if(requestCode == LEDECOLOR_ACTIVITY_REQUEST)
        {
            if(data != null)
            {
                LedeLampTimerInfo lampTimer = (LedeLampTimerInfo)modTimer;
                lampTimer.r = data.getIntExtra("r", 0);
                lampTimer.g = data.getIntExtra("g", 0);
                lampTimer.b = data.getIntExtra("b", 0);
                lampTimer.l = data.getIntExtra("l", 0);
                lampTimer.action = data.getIntExtra("action", 0);
                lampTimer.cold = data.getIntExtra("cold", 0);

                setLedeSetColor(lampTimer);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * LED timers keep the onoff value set by the checkbox. If checkLoginType fails the screen
     * stays open with nothing saved; modify returning 0 counts as success and gives result 1.
     */
    private void onClickBtnSave(View v)
    {
        modTimer.hour=hourWheel.getCurrentItems();   //小时
        modTimer.minute=minWheel.getCurrentItems();   //分钟
        if( !timerObj.isLedTimer() )
            modTimer.onoff= taskOpen;    //开关

        if(!DevInfo.checkLoginType(handle,this,getBaseContext()))
            return;

        int ret = modTimer.modify(handle);
        if(ret==0)
        {
            setResult(1);
            finish();
        }
        else
            AlertToast.showAlert(this,getString(R.string.common_fail));
    }

    /**
     * refreshViews then shows or hides the color row to match the new onoff value.
     */
    private void OnClickLedeSetPower(CheckBox button)
    {
        if(modTimer != null)
            modTimer.onoff = button.isChecked();
    }

    /**
     * Sends the current color fields so the picker opens on them; it does nothing for non-lamp
     * timers.
     */
    private void OnClickLedeSetColor(View view) {
        if ((modTimer != null) && (modTimer instanceof LedeLampTimerInfo)) {
            LedeLampTimerInfo curTimer = (LedeLampTimerInfo) modTimer;

            // 进入调色界面
            Intent intent = new Intent(this, LedeTimerColorSetActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("r", curTimer.r);
            bundle.putInt("g", curTimer.g);
            bundle.putInt("b", curTimer.b);
            bundle.putInt("l", curTimer.l);
            bundle.putInt("action", curTimer.action);
            bundle.putInt("cold", curTimer.cold);
            intent.putExtras(bundle);

            startActivityForResult(intent, LEDECOLOR_ACTIVITY_REQUEST);
        }
    }

    /**
     * With action 0, a white color shows the white icon untinted, and any other color tints the
     * light icon with its r, g and b values. With any other action only cold matters: cold 60
     * shows the white icon and cold 50 keeps the light icon, both untinted.
     */
    private void setLedeSetColor(LedeLampTimerInfo info)
    {
        int iImgRid = R.drawable.img_lede_timer_list_icon_light;       //闹钟灯光
        if(info.action == 0)
        {
            if(info.isWhiteColor())
            {
                iImgRid = R.drawable.img_lede_timer_list_icon_white;   //闹钟白光
                viewCurColor.clearColorFilter();
            }
            else
            {
                viewCurColor.setColorFilter(Color.rgb(info.r, info.g, info.b));

            }
        }
        else//冷暖色
        {
            if(info.cold>50)
                iImgRid = R.drawable.img_lede_timer_list_icon_white;   //闹钟白光
            viewCurColor.clearColorFilter();
        }
        viewCurColor.setImageResource(iImgRid);
    }

    /**
     * Both wheels wrap around: hours 0 to 23 and minutes 0 to 59, each shown as two digits. Their
     * start positions come from the clock in add mode and from the timer in edit mode.
     */
    private void initTimeSetWheels()
    {
        hourWheel.SetTimerWheel(0);
        hourWheel.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        hourWheel.setCyclic(true);

        minWheel.SetTimerWheel(1);
        minWheel.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
        minWheel.setCyclic(true);

        if( id == 0 )
        {
            Calendar cal = Calendar.getInstance();    //当前日期
            int hour = cal.get(Calendar.HOUR_OF_DAY); // 获取小时
            int minute = cal.get(Calendar.MINUTE);    // 获取分钟
            hourWheel.setCurrentItem(hour);
            minWheel.setCurrentItem( minute );
        }
        else
        {
            hourWheel.setCurrentItem(modTimer.hour);
            minWheel.setCurrentItem(modTimer.minute);
        }
    }

    /**
     * Equal masks return true. Otherwise base takes the values 1, 2, 4, 8, 16, 32, 64 (bits 0 to
     * 6). The method returns true at the first of those bits that is set in both masks.
     */
    public boolean isCrossWeek(int newWeek,int oldWeek)
    {
        // Example: 5 and 6 share bit 2 (value 4), so the method returns true at i=2, while 1 and 2
        // return false. Equal masks, even both 0, return true, and bits above 6 are never tested.
        if(newWeek!=oldWeek)
        {
            int base=1;
            for(int i=0;i<7;i++)
            {
                base=1<<i;
                if((newWeek&base)!=0 && (oldWeek&base)!=0)
                    return true;
            }
            return false;
        }
        else
            return true;
    }
}
