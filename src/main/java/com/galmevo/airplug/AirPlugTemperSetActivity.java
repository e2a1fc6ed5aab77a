/*
 * Lets the user view and edit a device's hourly heating/cooling temperature curve, then sends it
 * back through CLib. onStart clears the per-hour memory and loads the device's first curve, or
 * builds a default one. It then infers heat or cool mode and draws one vertical seek bar per hour
 * into lin_vseekbars. Bar drags write temperatures and on/off flags into tempCurve and copy them
 * into localCurves by hour of day, so picking a new period in the time dialog keeps the values for
 * hours that remain. Saving gives every hour that is not off the current mode's flag, trims a
 * full-day curve from 25 to 24 entries and sends it.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.AcTempCurve;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.TempCurve;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.CustomVerticalSeekBar;
import com.ixnezo.view.WeekSelectView;

import java.text.DecimalFormat;

/**
 * Relies on BaseActivity for initSubView, the click callback, main_color, isPhoneUser and
 * checkStatus.
 */
public class AirPlugTemperSetActivity extends BaseActivity {
    /**
     * Intent extras; only "handle" is read from them.
     */
    private Bundle Extras;
    LinearLayout lin_vseekbars;
    /**
     * Device handle from the "handle" extra, 0 when absent; used both to look up the device and to
     * address the send command.
     */
    private int handle;
    private DevInfo dev;
    private View rel_temperset_time;
    private Button btn_temperset_save;
    private WeekSelectView weekSelectView;
    /**
     * Curve being edited; the display, bar listeners, time dialog and save all read and write this
     * one object, taken from the device or from getDefaultTemperCurve.
     */
    private AcTempCurve tempCurve;
    /**
     * Formats hours with two digits, e.g. 8 becomes "08".
     */
    private DecimalFormat nf = new DecimalFormat("00");
    /**
     * Per-hour memory indexed by hour of day; every lookup uses (begin_hour + i) % 24, so slots 0
     * to 23 are used and slot 24 is never matched. It outlives period changes so the time dialog
     * can reuse values, and is recreated in onStart.
     */
    private TempCurve[] localCurves = new TempCurve[25];
    private TempCurve[] curves;
    private TextView txt_cool;
    private TextView txt_heat;
    private View modeSwich;
    /**
     * True means heat (flag 3), false means cool (flag 2); it reaches curve entries only when a
     * bar moves or on save.
     */
    private boolean modeIsHeat;
    /**
     * First and last bars of a full-day curve (begin_hour equal to end_hour), which show the same
     * hour; setSeekBars keeps them in step, together with their labels below.
     */
    private CustomVerticalSeekBar seekBar0;
    private CustomVerticalSeekBar seekBar25;
    private TextView txt_top0;
    private TextView txt_top25;
    private static final boolean COOL = false;
    private static final boolean HEAT = true;
    private TextView txt_temperset_time;

    /**
     * Picks the command by device type: airPlug info uses ClAcModifyTempCurve, otherwise
     * com_udp_info uses ClCommSetTempCurv. Returns 4 without sending when no device is loaded and
     * -1 when neither info is present; the caller treats any non-zero result as failure.
     */
    private int sendCmd(int _handle, AcTempCurve para) {
        if (dev == null) {
            return 4;
        } else if (dev.airPlug != null) {
            return (CLib.ClAcModifyTempCurve(_handle, para));
        } else if (dev.com_udp_info != null) {
            return (CLib.ClCommSetTempCurv(_handle, para));
        }
        return -1;
    }

    /**
     * 获取对应设备最低开启制冷(制热)的温度
     */
    private int getLowTrigRoomtemp() {
        // Every branch yields 16, so the threshold is 16 for all device types.
        int low_trig_roomtemp = 16;
        if (dev != null) {
            if (dev.airPlug != null) {
                low_trig_roomtemp = 16;
            } else if (dev.com_udp_info != null) {
                low_trig_roomtemp = 16;
            }
        }
        return low_trig_roomtemp;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(com.galmevo.airplug.R.layout.air_plug_tmperset);
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle", 0);
        }
        // modeIsHeat is still false here, so the cool style shows until getTemperCurveData decides
        // the mode.
        setMode(modeIsHeat);
        setTitle(getString(com.galmevo.airplug.R.string.temper_curve));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The per-hour memory is rebuilt on each start, so values edited before a stop are dropped
        // and reloaded from the device.
        for (int i = 0; i < localCurves.length; i++) {
            localCurves[i] = new TempCurve();
        }
        getTemperCurveData();
    }

    /**
     * Changes only the switch background and which of the heat or cool labels is visible; curve
     * flags are left untouched.
     */
    private void setMode(boolean mode) {
        if (mode) {
            modeSwich.setBackgroundResource(com.galmevo.airplug.R.drawable.button_hot);
            txt_heat.setVisibility(View.VISIBLE);
            txt_cool.setVisibility(View.GONE);
        } else {
            modeSwich.setBackgroundResource(com.galmevo.airplug.R.drawable.button_cool);
            txt_heat.setVisibility(View.GONE);
            txt_cool.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        int id = v.getId();
        // The week selection is copied into the curve on every click, before the id is checked, so
        // save always sends the current weekdays.
        tempCurve.week = (byte) weekSelectView.getWeek();
        if (id == com.galmevo.airplug.R.id.rel_temperset_time) {

            showTimeSetDialog();
        } else if (id == com.galmevo.airplug.R.id.modeSwich) {
            // Toggling only changes the display; the new mode reaches the entries when a bar moves
            // or when save stamps the flags.
            modeIsHeat = !modeIsHeat;
            setMode(modeIsHeat);

        } else if (id == com.galmevo.airplug.R.id.btn_temperset_save) {
            tempCurve.enable = true;
            tempCurve.id = 1;
            tempCurve.time_period = 60;
            btn_temperset_save.setEnabled(false);
            // Keeps the displayed array and count so a rejected or failed save can restore the
            // 25-bar layout the user is still editing.
            TempCurve[] shownCurves = tempCurve.curves;
            int shownCount = tempCurve.count;
            // A full-day curve is shown with 25 entries whose last one is the start hour again
            // (the same object as entry 0), so sending the first 24 covers each hour once.
            if (tempCurve.begin_hour == tempCurve.end_hour) {
                // drop the duplicated closing hour before sending a full-day curve
                tempCurve.count = 24;
                TempCurve[] curves12 = new TempCurve[tempCurve.count];
                for (int i = 0; i < tempCurve.count; i++) {
                    curves12[i] = tempCurve.curves[i];
                }
                tempCurve.curves = curves12;
            }
            boolean setsuc = false;
            // flag 1: power off, 2: cooling, 3: heating
            int max_cur = modeIsHeat ? 3 : 2;
            // Every hour that is not off gets the current mode's flag, so the curve is sent as all
            // cooling or all heating; the shared entries are changed in place, so this stays even
            // when the save is rolled back.
            for (TempCurve topcurve : tempCurve.curves) {
                if (topcurve != null) {
                    if (topcurve.flag != 1)
                        topcurve.flag = (byte) max_cur;
                }
            }
            // Save goes ahead only if at least one hour is on; an all-off curve is refused with a
            // toast.
            for (TempCurve topcurve : tempCurve.curves) {
                if (topcurve != null) {
                    if (topcurve.flag != 1) {
                        setsuc = true;
                        break;
                    }
                }
            }
            if (!setsuc) {
                AlertToast.showAlert(AirPlugTemperSetActivity.this, getString(R.string.timer_type_period_set_temp));
                tempCurve.curves = shownCurves;
                tempCurve.count = (byte) shownCount;
                btn_temperset_save.setEnabled(true);
            } else {
                // Success closes the screen; any non-zero code restores the displayed array,
                // re-enables the button and is reported through CLib.showRSErro.
                int RS = sendCmd(handle, tempCurve);
                if (RS != 0) {
                    tempCurve.curves = shownCurves;
                    tempCurve.count = (byte) shownCount;
                    btn_temperset_save.setEnabled(true);
                    CLib.showRSErro(getBaseContext(), RS);
                } else {
                    finish();
                }
            }
        }
    }

    private void getTemperCurveData() {

        // When the device is missing or offline nothing is loaded and checkStatus handles the
        // state instead.
        dev = MyUtils.getDevByHandle(handle, isPhoneUser);
        if (dev != null && dev.is_online) {
            if (dev.airPlug != null && dev.airPlug.is_support_temp_curve &&
                    dev.airPlug.tempCurve != null && dev.airPlug.tempCurve.length > 0) {
                // Only the first stored curve is edited, and only if the plug reports support.
                // tempCurve is not cleared first, so on a later onStart without device data the
                // curve edited before is kept.
                tempCurve = dev.airPlug.tempCurve[0];
            }
            if (tempCurve == null)
                tempCurve = getDefaultTemperCurve();
            TempCurve[] curves2 = tempCurve.curves;
            // The mode comes from the first entry within count whose flag is 2 (cool) or 3 (heat);
            // off entries (flag 1) are skipped.
            int mode = 0;
            if (curves2 != null) {
                for (int i = 0; i < tempCurve.count; i++) {
                    TempCurve topcurve = curves2[i];
                    if (topcurve != null) {
                        if (tempCurve.curves[i].flag == 2) {
                            mode = 2;
                            break;
                        } else if (tempCurve.curves[i].flag == 3) {
                            mode = 3;
                            break;
                        }
                    }
                }
            }

            if (mode != 0) {
                if (mode == 2) {
                    modeIsHeat = COOL;
                } else if (mode == 3) {
                    modeIsHeat = HEAT;
                }
            } else {
                // With no active entry, room temperature decides: an airPlug room_temp below 16
                // picks heat, and anything else, including a device without airPlug info, picks
                // cool.
                if (dev.airPlug != null && dev.airPlug.room_temp < getLowTrigRoomtemp())
                    modeIsHeat = HEAT;
                else
                    modeIsHeat = COOL;
            }
            if (curves2 != null) {
                // Each entry i is stored under its hour of day, e.g. begin_hour 22 and i = 3 give
                // (22 + 3) % 24 = 1. With 25 entries the last maps to begin_hour again and
                // overwrites what the first wrote.
                for (int i = 0; i < tempCurve.count; i++) {
                    int temptime = (tempCurve.begin_hour + i) % 24;
                    for (int j = 0; j < localCurves.length; j++) {
                        if (j == temptime) {
                            localCurves[j].tmp = curves2[i].tmp;
                            localCurves[j].flag = curves2[i].flag;
                            localCurves[j].time = (byte) temptime;
                        }
                    }
                }
            }

            setMode(modeIsHeat);
            setTemperSetShow();

            return;
        }
        checkStatus(0, handle, dev);
    }

    private void setTemperSetShow() {
        // An end hour not later than the begin hour, including an equal one for a full day, gets
        // the cross-day text between the two times, e.g. "22:00~", the text, then "08:00".
        if (tempCurve.end_hour <= tempCurve.begin_hour)
            txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~" + getString(R.string.period_timer_cross_day) + nf.format(tempCurve.end_hour) + ":00");
        else
            txt_temperset_time.setText(nf.format(tempCurve.begin_hour) + ":00~" + nf.format(tempCurve.end_hour) + ":00");

        weekSelectView.setWeek(tempCurve.week);
        setTemperBars();

    }

    private void setTemperBars() {
        tempCurve.week = (byte) weekSelectView.getWeek();
        lin_vseekbars.removeAllViews();
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A full-day curve with 24 entries, as received from the device or as trimmed by save, is
        // grown to 25 for display by appending entry 0 again as the closing bar; both slots hold
        // the same object, so an edit through one shows in the other.
        if (tempCurve.begin_hour == tempCurve.end_hour && tempCurve.count == 24) {
            // a full-day curve shows the start hour again as the last bar
            tempCurve.count = 25;
            TempCurve[] curves1 = new TempCurve[tempCurve.count];
            for (int i = 0; i < 24; i++) {
                curves1[i] = tempCurve.curves[i];
            }
            curves1[tempCurve.count - 1] = new TempCurve();
            curves1[tempCurve.count - 1] = tempCurve.curves[0];
            tempCurve.curves = curves1;
        }
        for (int i = 0; i < tempCurve.count; i++) {
            View view = inflater.inflate(com.galmevo.airplug.R.layout.item_verseekbar, null);
            lin_vseekbars.addView(view);
            TextView txt_top = (TextView) view.findViewById(com.galmevo.airplug.R.id.txt_top);
            TextView txt_bottom = (TextView) view.findViewById(com.galmevo.airplug.R.id.txt_bottom);
            txt_top.setTextColor(main_color);
            txt_bottom.setTextColor(main_color);
            // A null entry ends the whole rebuild, so later hours get no bar.
            if (tempCurve.curves[i] == null) {
                return;
            }

            final CustomVerticalSeekBar vseekbar = (CustomVerticalSeekBar) view.findViewById(com.galmevo.airplug.R.id.ver_seekbar);
            // Progress 0 to 15 maps to stored temperatures by adding 15: 0 means off and 1 to 15
            // mean 16 to 30. Example: tmp 26 gives progress 11.
            vseekbar.setMaxProgress(15);
            vseekbar.setBarColor(main_color);
            vseekbar.setProgressOffset(0.68f);
            final int temper_progress;
            // Flag 1 and a stored 15 both show as off at progress 0.
            if (tempCurve.curves[i].flag == 1 || tempCurve.curves[i].tmp == 15) {
                txt_top.setText(getString(R.string.v3_board_power_down));
                temper_progress = 0;
            } else {
                txt_top.setText(MyUtils.getDisplayTemp(AirPlugTemperSetActivity.this, tempCurve.curves[i].tmp) + MyUtils.getTempUintString(AirPlugTemperSetActivity.this));
                temper_progress = tempCurve.curves[i].tmp - 15;
            }
            // The progress is applied 500 ms after the bar is added, not at once.
            vseekbar.postDelayed(new Runnable() {

                @Override
                public void run() {
                    vseekbar.setProgress(temper_progress);
                }
            }, 500);

            // The bottom label is the entry's hour of day, wrapping past midnight.
            txt_bottom.setText("" + nf.format((tempCurve.begin_hour + i) % 24));
            setSeekbarListener(i, vseekbar, txt_top);

            // These references are only set for full-day curves, which is the only case in which
            // setSeekBars uses them.
            if (tempCurve.begin_hour == (int) (tempCurve.end_hour)) {
                if (i == 0) {
                    seekBar0 = vseekbar;
                    txt_top0 = txt_top;
                } else if (i == 24) {
                    seekBar25 = vseekbar;
                    txt_top25 = txt_top;
                }
            }
        }
    }

    protected void setSeekBarDisplay(int i, int progress, TextView txt_top) {
        // Progress 0 only marks the hour off (flag 1) and leaves its tmp unchanged.
        if (progress == 0) {
            txt_top.setText(getString(R.string.v3_board_power_down));
            tempCurve.curves[i].flag = 1;
        } else {
            txt_top.setText(MyUtils.getDisplayTemp(AirPlugTemperSetActivity.this, progress + 15) + MyUtils.getTempUintString(AirPlugTemperSetActivity.this));

            // Any non-zero progress turns the hour on in the current mode and stores progress +
            // 15, e.g. progress 9 gives 24.
            tempCurve.curves[i].flag = modeIsHeat ? (byte) 3
                    : (byte) 2;
            tempCurve.curves[i].tmp = (byte) (progress + 15);
        }
        // Copies the hour into localCurves so a later period change keeps this value.
        int temptime = (tempCurve.begin_hour + i) % 24;
        for (int j = 0; j < localCurves.length; j++) {
            if (j == temptime) {
                localCurves[j].tmp = tempCurve.curves[i].tmp;
                localCurves[j].flag = tempCurve.curves[i].flag;
                localCurves[j].time = (byte) temptime;
            }
        }
    }

    private void setSeekbarListener(int index, CustomVerticalSeekBar vseekbar, TextView txt_top) {
        // Both the release event and the ongoing change event feed setSeekBars, so the curve is
        // updated while dragging as well as on release.
        vseekbar.setProgressChangeFinishListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

            @Override
            public void seekBarProgressListener(int progress) {
                setSeekBars(index, progress, txt_top);
            }
        });

        vseekbar.setProgressChangeListener(new CustomVerticalSeekBar.CustomSeekBarProgressListener() {

            @Override
            public void seekBarProgressListener(int progress) {
                setSeekBars(index, progress, txt_top);
            }
        });

    }

    protected void setSeekBars(int i, int progress, TextView txt_top) {
        // on a full-day curve the first and last bars are the same hour and move together
        if (tempCurve.begin_hour == tempCurve.end_hour) {
            if (i == 0) {
                seekBar25.setProgress(progress);
                setSeekBarDisplay(24, progress, txt_top25);
            } else if (i == 24) {
                seekBar0.setProgress(progress);
                setSeekBarDisplay(0, progress, txt_top0);
            }
        }
        setSeekBarDisplay(i, progress, txt_top);
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        txt_cool = (TextView) findViewById(com.galmevo.airplug.R.id.coolTv);
        txt_heat = (TextView) findViewById(com.galmevo.airplug.R.id.heatTv);
        modeSwich = findViewById(com.galmevo.airplug.R.id.modeSwich);
        ImageView arrow = (ImageView) findViewById(com.galmevo.airplug.R.id.img_item_arrow);
        rel_temperset_time = findViewById(com.galmevo.airplug.R.id.rel_temperset_time);
        txt_temperset_time = (TextView) findViewById(com.galmevo.airplug.R.id.txt_temperset_time);
        btn_temperset_save = (Button) findViewById(com.galmevo.airplug.R.id.btn_temperset_save);
        weekSelectView = (WeekSelectView) findViewById(com.galmevo.airplug.R.id.weekSelectView);
        // Save and the time row register here and the mode switch below; their ids are handled in
        // baseViewOnClickListerCallBack.
        setSubViewOnClickListener(btn_temperset_save);
        setSubViewOnClickListener(rel_temperset_time);
        lin_vseekbars = (LinearLayout) findViewById(com.galmevo.airplug.R.id.lin_vseekbars);
        arrow.setColorFilter(main_color);
        txt_temperset_time.setTextColor(main_color);
        setOnClickListner(modeSwich);
    }

    private void showTimeSetDialog() {
        // Two cyclic wheels of hours 0 to 23 with two digits, preset to the current begin and end
        // hours.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(AirPlugTemperSetActivity.this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
        wheelDialogAttach.initWheelVisibleItems(5);

        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(true);
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wheelDialogAttach.wheel1.setCurrentItem(tempCurve.begin_hour);

        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(true);
        wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
        wheelDialogAttach.wheel2.setCurrentItem(tempCurve.end_hour);
        UIHelper.showDefualtDialog(AirPlugTemperSetActivity.this, wheelDialogAttach,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        byte beginHour = (byte) wheelDialogAttach.wheel1.getCurrentItems();
                        byte endHour = (byte) wheelDialogAttach.wheel2.getCurrentItems();
                        // Spans under 5 hours are refused, counting forward past midnight, while
                        // equal hours mean a full day and pass. Example: 22 to 2 gives (2 - 22 +
                        // 24) % 24 = 4 and is refused; 22 to 3 gives 5 and is accepted.
                        if ((endHour - beginHour + 24) % 24 < 5 && beginHour != endHour) {
                            AlertToast.showAlert(AirPlugTemperSetActivity.this, getString(R.string.timer_type_period_min));
                            return;
                        }
                        tempCurve.begin_hour = beginHour;
                        tempCurve.end_hour = endHour;
                        tempCurve.time_period = 60;

                        // Count is the number of hours from begin to end inclusive, e.g. 22 to 8
                        // gives (8 - 22 + 1 + 24) % 24 = 11. When end is one hour before begin, as
                        // 9 to 8 or 0 to 23, the formula gives 0, so those become 24; equal hours
                        // become 25, the last bar repeating the start hour.
                        tempCurve.count = (byte) ((tempCurve.end_hour - tempCurve.begin_hour + 1 + 24) % 24);
                        if (tempCurve.end_hour == tempCurve.begin_hour) {
                            tempCurve.count = 25;
                        } else if ((tempCurve.end_hour - tempCurve.begin_hour) == -1) {
                            tempCurve.count = 24;
                        } else if ((tempCurve.end_hour - tempCurve.begin_hour) == 23) {
                            tempCurve.count = 24;
                        }
                        // The array is rebuilt from scratch; each hour takes its value from
                        // localCurves, or 26 when the remembered tmp is 0.
                        tempCurve.curves = new TempCurve[tempCurve.count];
                        for (int i = 0; i < tempCurve.count; i++) {
                            tempCurve.curves[i] = new TempCurve();
                            if (modeIsHeat) {
                                tempCurve.curves[i].flag = 3;
                            } else {
                                tempCurve.curves[i].flag = 2;
                            }
                            int temptime = (tempCurve.begin_hour + i) % 24;
                            for (int j = 0; j < localCurves.length; j++) {
                                if (j == temptime) {
                                    if (localCurves[j].tmp != 0) {
                                        tempCurve.curves[i].tmp = localCurves[j].tmp;
                                    } else {
                                        tempCurve.curves[i].tmp = 26;

                                    }
                                    // The remembered flag replaces the mode flag set above; save
                                    // later turns any flag other than 1 into the current mode.
                                    tempCurve.curves[i].flag = localCurves[j].flag;
                                    tempCurve.curves[i].time = (byte) temptime;
                                    break;
                                }
                            }


                        }

                        // Redraws the period label, the week and the bars for the new period.
                        setTemperSetShow();

                    }
                }, getString(R.string.period_set));
    }

    /**
     * Also assigns the field and returns it: 22:00 to 08:00 with 11 hourly entries. defaultTemper
     * is reset on each pass, so cool gives 24 for the first three hours, 25 for the next three and
     * 26 for the rest, while heat gives 26, 27 and 28. The mode is whatever modeIsHeat holds at
     * the call, which comes before getTemperCurveData infers it, and only tmp is copied into
     * localCurves.
     */
    private AcTempCurve getDefaultTemperCurve() {
        tempCurve = new AcTempCurve();
        tempCurve.id = 1;
        tempCurve.time_period = 60;
        tempCurve.begin_hour = (byte) 22;
        tempCurve.end_hour = (byte) 8;
        tempCurve.count = (byte) 11;

        tempCurve.week = 0;
        tempCurve.curves = new TempCurve[tempCurve.count];
        int defaultTemper = 0;
        for (int i = 0; i < tempCurve.count; i++) {
            TempCurve curve = new TempCurve();
            curve.time = (byte) ((tempCurve.begin_hour + i) % 24);
            if (modeIsHeat) {
                defaultTemper = 26;
                curve.flag = 3;
            } else {
                defaultTemper = 24;
                curve.flag = 2;
            }
            if (i < 3) {
                curve.tmp = (byte) defaultTemper;
            } else if (i < 6) {
                defaultTemper = defaultTemper + 1;
                curve.tmp = (byte) defaultTemper;
            } else {
                defaultTemper = defaultTemper + 2;
                curve.tmp = (byte) defaultTemper;
            }
            tempCurve.curves[i] = curve;
            localCurves[(tempCurve.begin_hour + i) % 24].tmp = curve.tmp;

        }
        return tempCurve;
    }


}
