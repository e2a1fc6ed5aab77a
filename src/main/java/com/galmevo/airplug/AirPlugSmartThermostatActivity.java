/*
 * Edits a device's automatic temperature-holding rule: a min/max temperature band, heat or cool
 * mode, a daily hour window and a weekday value. onCreate takes the device handle from the intent,
 * and refreshData loads the device's AcTempCtrl into the fields, or fills in defaults, before the
 * layout is set. initSubView shows those fields, and the two wheel dialogs, the mode toggle and
 * the week selector change them. The save button copies the fields back into the same AcTempCtrl
 * object and sends it with setTempCtrl.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ixnezo.clib.AcTempCtrl;
import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.wheel.NumericWheelAdapter;
import com.ixnezo.utils.wheel.OnWheelScrollListener;
import com.ixnezo.utils.wheel.WheelView;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.WeekSelectView;

public class AirPlugSmartThermostatActivity extends BaseActivity {

    /**
     * Device handle from the intent; 0 means none was passed, and then save closes the screen
     * without sending anything.
     */
    private int handle;
    private DevInfo dev;
    private AirPlug airPlug;
    private AcTempCtrl acTempCtrl;

    private static final boolean HEAT = true;
    private static final boolean COOL = false;
    private boolean mode; // 工作模式，true 制热， false 制冷
    private int minTemp = 23;
    private int maxTemp = 26;
    private int startTime = 9;
    private int endTime = 18;
    private int week = 62; // 默认周内

    private View temperatureRl, periodRl;
    private TextView minTempTv, maxTempTv, startTimeTv, endTimeTv;
    private ToggleButton modeSwich;
    private WeekSelectView weekSelectView;
    private Button saveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handle = getIntent().getIntExtra("handle", 0);
        // A finish() call inside refreshData does not stop onCreate, so the layout and title below
        // are still set.
        refreshData();
        setContentView(R.layout.activity_smart_thermostate);
        setTitleVisibility(true);
        setTitle(R.string.smart_tempe);
    }
    
    @Override
    protected void initSubView() {
    	super.initSubView();
        temperatureRl = findViewById(R.id.temperatureRl);
        periodRl = findViewById(R.id.periodRl);
        minTempTv = (TextView) findViewById(R.id.minTempTv);
        maxTempTv = (TextView) findViewById(R.id.maxTempTv);
        // Equal bounds show one value with its unit. Otherwise the text is split across both
        // views, e.g. 23 and 26 become "23" and "-26" plus the unit string.
        if(minTemp ==maxTemp){
       	minTempTv.setText("");
        maxTempTv.setText(MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
        }else{
        minTempTv.setText( MyUtils.getDisplayTemp(this, minTemp)+"");
        maxTempTv.setText("-"+MyUtils.getDisplayTemp(this, maxTemp) + MyUtils.getTempUintString(this));
        }
        startTimeTv = (TextView) findViewById(R.id.startTimeTv);
        endTimeTv = (TextView) findViewById(R.id.endTimeTv);
        startTimeTv.setText(startTime + ":00");
        // An end hour at or before the start hour means the window runs into the next day. For
        // example, 22 to 6 shows the next-day label before "6:00", and equal hours also take this
        // branch.
        if (startTime >=endTime) {
            endTimeTv.setText("-"+getString(R.string.intell_temp_nextday) + endTime + ":00");
        }else{
            endTimeTv.setText("-"+endTime + ":00");
        }
        modeSwich = (ToggleButton)findViewById(R.id.modeSwich);
        // Only restyles the toggle: checked puts the text left in red, unchecked puts it right in
        // blue. setChecked below fires it only if the state actually changes.
        modeSwich.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					modeSwich.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.red_font_color));
				}else {
					modeSwich.setGravity( Gravity.RIGHT + Gravity.CENTER_VERTICAL);
					modeSwich.setTextColor(getResources().getColor(R.color.blue_font_color));
				}
			}
		});
        modeSwich.setChecked(mode);
        weekSelectView = (WeekSelectView) findViewById(R.id.weekSelectView);
        // Keeps the week field in step with the selector, so save sends whatever was last picked.
        weekSelectView.setWeekChangeListener(new WeekSelectView.WeekSetChangeListener() {
			@Override
			public void weekChangeLister(WeekSelectView weekSelectView, int week) {
				AirPlugSmartThermostatActivity.this.week = week;
				Log.Activity.e("week="+week);
			}
		});
        weekSelectView.setWeek(week);
        saveBtn = (Button) findViewById(R.id.saveBtn);
        setOnClickListner(temperatureRl, periodRl,modeSwich, saveBtn);
    }
    
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
    	super.baseViewOnClickListerCallBack(v);
    	int id = v.getId();
    	if (id == R.id.temperatureRl) {
			showTempDialog();
    	} else if (id == R.id.periodRl) {
			showTimeDialog();
    	} else if (id == R.id.modeSwich) {
			// Flips the field and then forces the widget to match it, so the value saved is the
			// one shown.
			mode = !mode;
			modeSwich.setChecked(mode);
    	} else if (id == R.id.saveBtn) {
			// No loaded control object means there is nothing to write into, so the screen closes
			// without saving.
			if (acTempCtrl == null) {
				finish();
				return;
			}
			// Same encoding that refreshData reads back: 1 is heat and 0 is cool.
			if (mode == HEAT) {
				acTempCtrl.mode=1;// 制热
			}else {
				acTempCtrl.mode=0; // 制冷
			}
			acTempCtrl.enable = true;
			// Temperatures stay within 16–30 and hours within 0–23, so these byte casts do not
			// lose value.
			acTempCtrl.temp_min = (byte)minTemp;
			acTempCtrl.temp_max = (byte)maxTemp;
			acTempCtrl.week = (byte)week;
			acTempCtrl.begin_hour = (byte)startTime;
			acTempCtrl.end_hour = (byte)endTime;
			// A non-zero result from setTempCtrl is shown as an error. The screen closes in every
			// case.
			if (handle != 0) {
				int retr = airPlug.setTempCtrl(handle, acTempCtrl);
				if (retr != 0) {
					CLib.showRSErro(getBaseContext(), retr);
				}
				finish();
			}else {
				finish();
			}
		}
    }
    

    /**
     * 刷新控制器信息
     */
    private void refreshData() {
        // Phone users look up the device directly by handle. Other users take the master device of
        // the user whose handle matches.
        if (isPhoneUser) {
            dev = CLib.DevLookup(handle);
        } else {
            UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
            if (ui != null) {
                dev = ui.getMasterDeviceInfo();
            }
        }
        // Each failed lookup closes the screen and leaves the fields at their initial defaults.
        if (dev == null) {
        	finish();
        	return;
        }
        airPlug = dev.airPlug;

        if (airPlug == null) {
        	finish();
        	return;
        }
        acTempCtrl = airPlug.tempCtrl;
        if (acTempCtrl == null) {
        	finish();
        	return;
        }
        // A stored minimum outside 16–30 is treated as never configured. Defaults are used, and
        // the mode comes from the room temperature: 25 gives cool, 18 gives heat.
        if (acTempCtrl.temp_min < 16 || acTempCtrl.temp_min > 30) {
            minTemp   = 23;
            maxTemp   = 26;
            startTime = 9;
            endTime   = 18;
            week      = 62;
            int current = airPlug.room_temp;
            mode = current >= 20 ? COOL : HEAT;
        } else {
            minTemp = acTempCtrl.temp_min;
            maxTemp = acTempCtrl.temp_max;
            startTime = acTempCtrl.begin_hour;
            endTime = acTempCtrl.end_hour;
            week = acTempCtrl.week;
            mode = (acTempCtrl.mode == 1) ? HEAT : COOL;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the base handling, the fields are reset from the stored control, so unsaved band
        // and hour edits are dropped. Mode and week are not reset here.
        minTemp = acTempCtrl.temp_min;
        maxTemp = acTempCtrl.temp_max;
        startTime = acTempCtrl.begin_hour;
        endTime = acTempCtrl.end_hour;
    }

    private void showTempDialog() {
        // Both wheels cover 16–30, and the item index is the temperature minus 16, e.g. 23 is item
        // 7.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(true);
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(this, 16, 30, 31));
        wheelDialogAttach.wheel1.setCurrentItem(minTemp - 16);
        wheelDialogAttach.wheel1.addScrollingListener(new OnWheelScrollListener() {
            
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // If the new minimum passes the maximum, the max wheel moves one step above it: a
                // min of 27 (item 11) moves max to item 12, which is 28. A min of 30 moves max to
                // 30 with animation.
                minTemp = wheelDialogAttach.wheel1.getCurrentItems() + 16;
                if (minTemp < 30) {
                    if (maxTemp < minTemp) {
                        wheelDialogAttach.wheel2.setCurrentItem(wheel.getCurrentItems() + 1);
                    }
                } else {
                    wheelDialogAttach.wheel2.setCurrentItem(14, true);
                }
            }
        });
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(true);
        wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(this, 16, 30, 31));
        wheelDialogAttach.wheel2.setCurrentItem(maxTemp - 16);
        wheelDialogAttach.wheel2.addScrollingListener(new OnWheelScrollListener() {
            
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }
            
            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Mirror of the min wheel rule: a max below the min pulls the min wheel to one
                // step under it. A max of 16 moves min to 16.
                maxTemp = wheelDialogAttach.wheel2.getCurrentItems() + 16;
                if (maxTemp > 16) {
                    if (wheelDialogAttach.wheel1.getCurrentItems() + 16 > maxTemp) {
                        wheelDialogAttach.wheel1.setCurrentItem(wheel.getCurrentItems() - 1, true);
                    }
                } else {
                    wheelDialogAttach.wheel1.setCurrentItem(0);
                }
                
            }
        });
        showDialog(wheelDialogAttach, new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Both wheels are read again on confirm rather than relying on the scroll
                // callbacks. The labels are then formatted as in initSubView.
                minTemp = wheelDialogAttach.wheel1.getCurrentItems() + 16;
                maxTemp = wheelDialogAttach.wheel2.getCurrentItems() + 16;
                if(minTemp ==maxTemp){
                	minTempTv.setText("");
                	maxTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                	
                }else{
                minTempTv.setText(MyUtils.getDisplayTemp(getApplicationContext(), minTemp)+"");
                maxTempTv.setText("-"+MyUtils.getDisplayTemp(getApplicationContext(), maxTemp) + MyUtils.getTempUintString(getApplicationContext()));
                }
            }
        }, getString(R.string.temperature_keep_in));
    }

    private void showTimeDialog() {

        // Both hour wheels cover 0–23, so the item index equals the hour.
        final CustomSlidDialog.WheelViewDialogAttach wheelDialogAttach = new CustomSlidDialog.WheelViewDialogAttach(this, null);
        wheelDialogAttach.centerView.setVisibility(View.VISIBLE);
        wheelDialogAttach.initWheelVisibleItems(3);
        wheelDialogAttach.wheel1.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel1.setCyclic(true);
        wheelDialogAttach.wheel1.setAdapter(new NumericWheelAdapter(0, 23));
        wheelDialogAttach.wheel2.setVisibility(View.VISIBLE);
        wheelDialogAttach.wheel2.setCyclic(true);
        wheelDialogAttach.wheel2.setAdapter(new NumericWheelAdapter(0, 23));

        wheelDialogAttach.wheel1.setCurrentItem(startTime);
        wheelDialogAttach.wheel2.setCurrentItem(endTime);
        showDialog(wheelDialogAttach, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No order is enforced between the two hours, because a start at or after the end
                // is shown and kept as an overnight window.
                startTime = wheelDialogAttach.wheel1.getCurrentItems();
                endTime = wheelDialogAttach.wheel2.getCurrentItems();
                startTimeTv.setText(startTime + ":00");
                if (startTime >=endTime) {
                    endTimeTv.setText("-"+getString(R.string.intell_temp_nextday) + endTime + ":00");
                }else{
                    endTimeTv.setText("-"+endTime + ":00");
                }
            }
        }, getString(R.string.period_setting));
    }

    private void showDialog(CustomSlidDialog.WheelViewDialogAttach WheelViewDialog, View.OnClickListener listener, String title) {
    	
        // Shows the wheels under the given title and runs the listener as the confirm action.
        UIHelper.showDefualtDialog(this, WheelViewDialog, listener, title);
    }
}
