/*
 * Lets the user create or edit one curtain motor timer for a device handle. The handle and timer
 * id come from the launch extras. On resume the timer is looked up in the slave's or the device's
 * timer list, or a blank one is made, and its hour, minute, week mask and location are copied into
 * working fields. The time wheel dialog, the week grid dialog, the week view and the seekbar
 * change only those working fields. The save title button writes them back into the timer and
 * calls modify, returning them in the result intent when the timer is new. CallbackHandler reacts
 * to login state events and to a timer conflict event.
 */
package com.galmevo.rf.curtain.zhihuang;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CommTimer;
import com.ixnezo.clib.CommTimerExtZhMotor;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.StringWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.HorizontalProgressTextSeekbar;
import com.ixnezo.view.WeekSelectView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;

/**
 * @description 百叶窗定时器编辑类
 * @ClassPath com.galmevo.rf.curtain.zhihuang.ZhCurtainTimerEditActivity
 */
public class ZhCurtainTimerEditActivity extends BaseActivity {
    /**
     * Object handle from the "handle" extra; used to find the slave or device and passed to modify
     * on save.
     */
    private int mHandle;
    /**
     * Timer id from the "TimerId" extra; 0 (also the value when the extra or the bundle is
     * missing) skips the lookup, so a new timer is built.
     */
    private int mTimerId;
    /**
     * mHour, mMin, mTmpWeek and mProgress are the editable copy of the timer; dialogs and the
     * seekbar change only these, and getTimerInfo writes them into mTimer on save.
     */
    private int mHour;
    private int mMin;
    /**
     * Week mask with bit i set for the day at WeekBtTags ordinal i, Sunday bit 0 through Saturday
     * bit 6; 0x7F means every day.
     */
    private int mTmpWeek;
    private int mProgress = 0;
    private CommTimerExtZhMotor mTimer;
    /**
     * Timer list taken from the slave or the device in initTimerData; searched by findTimerById.
     */
    private ArrayList<CommTimer> mCommTimers;
    /**
     * Set when no existing timer matched; decides whether the save result carries the timer's
     * values.
     */
    private boolean isAddNew = false;
    /**
     * Passed to modify; initTimerData sets 0 when the handle is a slave and 1 when it is a device.
     */
    private int mDevType = 0;

    private TextView mTvRepeat;
    private TextView mTvProgress;
    private TextView mTvTime;
    private WeekSelectView mWeekSelView;
    private HorizontalProgressTextSeekbar mSbSeek;
    private RelativeLayout mTimeLayout;
    private RelativeLayout mRepeatLayout;

    @Override
    protected void onCreate(Bundle savedInstnaceState) {
        super.onCreate(savedInstnaceState);
        // Extras are read before the layout is set, so handle and id are ready for the later setup
        // and lookups.
        getIntentData();
        setContentView(R.layout.activity_curtain_timer_edit);
    }

    private void getIntentData() {
        Bundle bundle = getIntent().getExtras();
        // Without extras both values stay 0, so the screen starts a new timer.
        if (bundle != null) {
            mHandle = bundle.getInt("handle", 0);
            mTimerId = bundle.getInt("TimerId", 0);
        }
    }

    private void addTitleBtn() {
        // Existing title buttons are cleared first so only one save button is present.
        cleranTitleButton();
        String strDel = getString(R.string.common_save);
        addTitleButton(strDel, new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The working values are copied in first so that modify sends what the user
                // picked.
                getTimerInfo();
                Log.Activity.d("mTimer.hour:"+mTimer.hour);
                Log.Activity.d("mTimer.min:"+mTimer.min);
                Log.Activity.d("mTimer.week:"+Integer.toBinaryString(mTimer.week));
                Log.Activity.d("mTimer.location:"+mTimer.location);
                Log.Activity.d("mTimer mDevType:"+mDevType);
                // 0是子设备，1非子设备
                if (mTimer.modify(mHandle,mDevType) == 0) {
                    Intent intent = new Intent();
                    // Only a new timer puts its values in the result; an edited timer returns an
                    // empty intent with RESULT_OK.
                    if(isAddNew){
                        intent.putExtra("TimerId", mTimer.id);
                        intent.putExtra("IsAddNew", true);
                        intent.putExtra("Hour", mTimer.hour);
                        intent.putExtra("Min", mTimer.min);
                        intent.putExtra("Week",mTimer.week);
                        intent.putExtra("Location",mTimer.location);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    AlertToast.showAlert(ZhCurtainTimerEditActivity.this, getString(R.string.common_fail));
                }
            }
        });
    }

    /**
     * @Description 获取定时器信息
     */
    private void getTimerInfo() {
        // Hour and minute come from wheel indexes 0-23 and 0-59, and the week mask from the dialog
        // stays within 0x7F, so the byte casts keep their values.
        mTimer.hour = (byte) mHour;
        mTimer.min = (byte) mMin;
        mTimer.week = (byte) mTmpWeek;
        mTimer.location = (byte) mProgress;
    }

    @Override
    protected void initSubView() {
        setTitle(R.string.curtain_page_timer_edit);
        addTitleBtn();
        mTvTime = (TextView) findViewById(R.id.tv_curtain_timer_edit_time);
        mTvRepeat = (TextView) findViewById(R.id.tv_curtain_timer_edit_repeat);
        mTvProgress = (TextView) findViewById(R.id.tv_curtain_timer_edit_progress);
        mTimeLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_time);
        mRepeatLayout = (RelativeLayout) findViewById(R.id.rl_curtain_timer_edit_repeat);
        mWeekSelView = (WeekSelectView) findViewById(R.id.curtain_timer_edit_weekSelectView);

        // Both rows are routed to baseViewOnClickListerCallBack, which picks the dialog by view
        // id.
        this.setSubViewOnClickListener(mTimeLayout);
        this.setSubViewOnClickListener(mRepeatLayout);
        // A change in the week view overwrites the working mask directly.
        mWeekSelView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
            @Override
            public void weekChangeLister(WeekSelectView weekSelectView, int weekSet) {
                mTmpWeek = weekSet;
            }
        });

        mSbSeek = (HorizontalProgressTextSeekbar) findViewById(R.id.sb_curtain_timer_edit_seek);
        mSbSeek.setThumbStroke(2, 0x12000000);
        mSbSeek.setBackgroudShape(main_color, main_color);
        mSbSeek.setShadowX(-2);
        mSbSeek.setShadowY(6);

        mSbSeek.setProgressChangedListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int position) {
                // Only the label follows the drag; mProgress changes when the drag finishes.
                position = ZhCurtainDevUtils.getRoundTenPercent(position);
                mTvProgress.setText(position + "%");
            }
        });

        // 设置参数百分比
        mSbSeek.setProgressChangeFinishListener(new HorizontalProgressTextSeekbar.CustomHSeekBarProgressListener() {
            @Override
            public void seekBarProgressListener(int position) {
                // On release, the value returned by getRoundTenPercent becomes the new location,
                // and the seekbar is moved to it as well.
                final int realProgress = ZhCurtainDevUtils.getRoundTenPercent(position);
                // Posted so setProgress runs after this listener returns rather than inside the
                // seekbar's own callback.
                mSbSeek.post(new Runnable() {
                    @Override
                    public void run() {
                        mSbSeek.setProgress(realProgress);
                    }
                });
                mTvProgress.setText(realProgress + "%");
                mProgress = realProgress;
            }
        });
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        switch (v.getId()) {
            case R.id.rl_curtain_timer_edit_time:
                showTimeSelecDialog();
                break;

            case R.id.rl_curtain_timer_edit_repeat: // 选择重复天数
                showWeekDialog();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the working fields are reset to the timer's stored values each
        // time.
        initTimerData();
        // mTimer stays null when neither a slave nor a device with a timer list was found, and the
        // views keep their layout defaults.
        if (mTimer != null) {
            initUI();
        }
    }

    private void initTimerData() {
        // 0是子设备，1非子设备
        Slave slave = (Slave) UserManager.getObjByHandle(mHandle,this.isPhoneUser);
        if (slave != null) { // slave不为空并且slave.comm_timer不为空
            // A slave without a timer container returns here and leaves mTimer as it was.
            if (slave.comm_timer == null) {
                return;
            }
            mDevType = 0;
            mCommTimers = slave.comm_timer.timers;
        } else {
            DevInfo devInfo = MyUtils.getDevByHandle(mHandle,this.isPhoneUser);
            if (devInfo == null || devInfo.com_udp_info == null || devInfo.com_udp_info.comm_timer == null) {
                return;
            }
            mDevType = 1;
            mCommTimers = devInfo.com_udp_info.comm_timer.timers;
        }
        if (mTimerId != 0) {
            mTimer = findTimerById(mTimerId);
        }

        // No id or no match yields a new blank timer; on later resumes mTimer is already set, so
        // it is not recreated.
        if (mTimer == null) {
            isAddNew = true;
            mTimer = new CommTimerExtZhMotor((byte) 0);
        }

        if (mTimer != null) {
            mHour = mTimer.hour;
            mMin = mTimer.min;
            mTmpWeek = mTimer.week;
            mProgress = mTimer.location;
            Log.Activity.d("mTimerId:"+mTimerId);
            Log.Activity.d("handle:"+mHandle);
            Log.Activity.d("mTimer.id:"+mTimer.id);
            Log.Activity.d("mTimer.hour:"+mTimer.hour);
            Log.Activity.d("mTimer.min:"+mTimer.min);
            Log.Activity.d("mTimer.hour:"+mTimer.week);
            Log.Activity.d("mTimer.location:"+mTimer.location);
        }
    }

    private void initUI() {
        // Shown from the stored timer, e.g. hour 7 and minute 5 give "07:05".
        String time = String.format("%02d:%02d", mTimer.hour, mTimer.min);
        mTvTime.setText(time);
        getRepeatDesc();

        // Percent label and seekbar position both come from the stored location.
        mTvProgress.setText(mTimer.location + "%");
        mSbSeek.setProgress(mTimer.location);
    }

    private CommTimerExtZhMotor findTimerById(int id) {
        CommTimerExtZhMotor retTimer = null;
        if(mCommTimers == null)
            return  retTimer;
        // Returns the first timer with a matching id that is a CommTimerExtZhMotor; a timer of
        // another type with the same id is skipped, and null comes back if none matches.
        for(CommTimer timer : mCommTimers) {
            if(timer.id == id && timer instanceof  CommTimerExtZhMotor) {
                retTimer = (CommTimerExtZhMotor) timer;
                break;
            }
        }
        return retTimer;
    }

    /**
     * Ordinals double as the week bit index and as the index into the ids array in showWeekDialog,
     * so the constant order and that array must stay aligned.
     */
    private enum WeekBtTags {
        WEEK_BT_SUN,            //0
        WEEK_BT_MON,            //1
        WEEK_BT_TUES,           //2
        WEEK_BT_WED,            //3
        WEEK_BT_THUR,           //4
        WEEK_BT_FRI,            //5
        WEEK_BT_SAT,            //6
        WEEK_BT_ALL_DAY,        //7, week enum
        WEEK_BT_OK,             //8
        WEEK_BT_CANCEL
    }

    /**
     * @Description 获取分钟WheelAdapter
     * @return StringWheelAdapter
     */
    private StringWheelAdapter getMinAdapter() {
        ArrayList<String> stringList = new ArrayList<String>();
        // The list index equals the minute, so wheel positions and minutes convert directly.
        for (int i=0; i<60; i++) {
            stringList.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(stringList, 0);
    }

    /**
     * @Description 获取小时WheelAdapter
     * @return StringWheelAdapter
     */
    private StringWheelAdapter getHourAdapter() {
        ArrayList<String> stringList = new ArrayList<String>();
        for (int i=0; i<24; i++) {
            stringList.add(String.format("%02d", i));
        }
        return new StringWheelAdapter(stringList, 0);
    }

    private void showTimeSelecDialog() {
        // wheel1 holds hours and wheel2 minutes.
        final CustomSlidDialog.WheelViewDialogAttach attach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        attach.initWheelVisibleItems(5);

        attach.wheel1.setVisibility(View.VISIBLE);
        attach.wheel1.setCyclic(false);
        attach.wheel1.setAdapter(getHourAdapter());
        attach.wheel1.setLabel(getString(R.string.timeformat_hour));

        attach.wheel2.setVisibility(View.VISIBLE);
        attach.wheel2.setCyclic(false);
        attach.wheel2.setAdapter(getMinAdapter());
        attach.wheel2.setLabel(getString(R.string.timeformat_min));

        attach.setFillFull(this);
        String title = getString(R.string.curtain_timer_sel_title);

        // The wheels open at the timer's stored time, not at mHour and mMin.
        attach.wheel1.setCurrentItem(mTimer.hour);
        attach.wheel2.setCurrentItem(mTimer.min);

        final CustomSlidDialog dialog = CustomSlidDialog.wheelDialog(this, attach);
        dialog.setTitle(title);
        dialog.setPositiveButtonBg(R.drawable.selector_rect_press_gray);
        dialog.setPositiveButton(getString(R.string.common_ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // The selected item index is the hour or minute itself; only OK updates the
                // fields, and cancel leaves them alone.
                mHour = attach.wheel1.getCurrentItems();
                mMin = attach.wheel2.getCurrentItems();
                String time = String.format("%02d:%02d", mHour, mMin);
                mTvTime.setText(time);
            }
        });

        dialog.setNegativeButtonBg(R.drawable.selector_rect_press_gray);
        dialog.setNegativeButton(getString(R.string.common_cancle), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @SuppressLint("InflateParams")
    private void showWeekDialog() {
        final CustomSlidDialog dialog = CustomSlidDialog.weekSelectDialog(this);
        dialog.setTitleTextColor(getResources().getColor(R.color.main_color));
        dialog.setTitleLineColor(getResources().getColor(R.color.main_color));
        dialog.setTitleBackgroundColor(getResources().getColor(R.color.background_light_10));
        View view = LayoutInflater.from(this).inflate(R.layout.timer_week_grid_selector, null);
        setWeekSelectorWhiteStyle(view);
        dialog.setContentViewOnly(view);

        // The order must match WeekBtTags so that values()[i] tags each view with its role.
        int[] ids = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day, R.id.ok_container, R.id.cancel_container};
        final ArrayList<View> weekDialogViews = new ArrayList<View>();
        for (int i=0; i<ids.length; ++i) {
            View view1 = view.findViewById(ids[i]);
            weekDialogViews.add(view1);
            view1.setTag(WeekBtTags.values()[i]);
            // Only the seven day buttons take their initial state from the mask, e.g. mTmpWeek
            // 0x41 selects Sunday and Saturday.
            if(i < WeekBtTags.WEEK_BT_ALL_DAY.ordinal()) {
                if((mTmpWeek & (1 << i)) > 0) view1.setSelected(true);
                else view1.setSelected(false);
            }
            view1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View bt) {
                    WeekBtTags val = (WeekBtTags) bt.getTag();
                    switch(val) {
                    case WEEK_BT_OK:
                        dialog.dismiss();
                        getRepeatDesc();
                        break;

                    case WEEK_BT_CANCEL:
                    	// Cancel restores the mask from the timer's stored week, dropping toggles
                    	// made here and any earlier choices not yet saved.
                    	mTmpWeek = mTimer.week;
                        dialog.dismiss();
                        getRepeatDesc();
                        break;

                    case WEEK_BT_ALL_DAY:
                        for(int i=0; i<WeekBtTags.WEEK_BT_ALL_DAY.ordinal(); ++i) {
                            View v = weekDialogViews.get(i);
                            // All-day toggles: when every day is set it clears all seven,
                            // otherwise it sets all seven, e.g. 0x41 becomes 0x7F.
                            v.setSelected(mTmpWeek == 0x7F? false:true);
                        }
                        mTmpWeek = (mTmpWeek == 0x7F? 0:0x7F);
                        break;

                    default:
                        // A day button flips its own selection and then sets or clears its bit to
                        // match.
                        bt.setSelected(!bt.isSelected());
                        if(bt.isSelected()) mTmpWeek |= (1 << val.ordinal());
                        else mTmpWeek &= 0x7F - (1 << val.ordinal());
                        break;
                    }
                }
            });
        }

        dialog.show();
    }

    private void setWeekSelectorWhiteStyle(View parent) {
        // Restyles the inflated grid: white background, gray press backgrounds, main-color OK and
        // cancel text, and black day buttons.
        parent.setBackgroundColor(getResources().getColor(R.color.white));
        ((RelativeLayout)parent.findViewById(R.id.cancel_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView)parent.findViewById(R.id.bt_cancel)).setTextColor(getResources().getColor(R.color.main_color));
        ((RelativeLayout)parent.findViewById(R.id.ok_container)).setBackgroundResource(R.drawable.selector_rect_press_gray);
        ((TextView)parent.findViewById(R.id.bt_ok)).setTextColor(getResources().getColor(R.color.main_color));

        int[] weekBtn = {R.id.bt_sun, R.id.bt_mon, R.id.bt_tues, R.id.bt_wed, R.id.bt_thur, R.id.bt_fri, R.id.bt_sat, R.id.bt_all_day};
        for(int id : weekBtn) {
            ((Button) parent.findViewById(id)).setBackgroundResource(R.drawable.week_bt_bg_gray);
            ((Button) parent.findViewById(id)).setTextColor(getResources().getColor(R.color.black));
        }
    }

    // 星期显示
    private void getRepeatDesc() {
        // Shows the working mask in the week view; called from initUI and after the week dialog
        // closes.
        mWeekSelView.setWeek(mTmpWeek);
    }

    @Override
    protected void CallbackHandler(int event, int obj_handle, int err_no) {
        super.CallbackHandler(event, obj_handle, err_no);
        switch (event) {
        case CLib.UE_LOGOUT:
        case CLib.UE_LOGIN_OFFLINE:
        case CLib.UE_LOGIN_ONLINE:
        case CLib.UE_LOGIN_ERROR:
            // A slave gets a virtual DevInfo built from its dev_info, otherwise the device is
            // looked up; the result goes to checkStatus with the event.
            Slave slave = (Slave) UserManager.getObjByHandle(mHandle,this.isPhoneUser);
            DevInfo devInfo = null;
            if (slave != null) {
                devInfo = DevInfo.buildRFSlaveVirtualDevInfo(mHandle, slave.dev_info);
            } else {
                devInfo = MyUtils.getDevByHandle(mHandle,this.isPhoneUser);
            }
            checkStatus(event, obj_handle, devInfo);
            return;
        case CLib.COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT:
            // The conflict event leaves the switch to reach the toast below.
            break;

        default:
            // Only event 2004 reaches the conflict toast below; every other event
            // returns here.
            return;
        }

        AlertToast.showAlert(this, getString(R.string.common_timer_conflict));
    }

}
