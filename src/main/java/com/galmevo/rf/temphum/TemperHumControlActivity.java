/*
 * Shows one temperature/humidity sensor device: its current reading, a battery icon and a
 * two-curve history chart. onCreate reads the device handle from the intent extras, and
 * refreshDevInfo looks up the device object through UserManager. It keeps HmTempHumInfo only when
 * the device is a Slave whose rfdev type is 41. If that fails, the activity alerts "offline" and
 * finishes; otherwise refreshUI fills the views. In either branch it then asks CLib for history.
 * Later library events arrive in CallbackHandler, which re-reads the device and redraws, so obj,
 * devInfo and tempHumInfo are shared state that every display method reads.
 */
package com.galmevo.rf.temphum;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.HmHistory;
import com.ixnezo.clib.HmTempHumInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.ixnezo.views.charts.ChartTemperHum;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.text.DecimalFormat;
import java.util.Calendar;

public class TemperHumControlActivity extends BaseActivity {

    private TextView tv_battery, txt_temper, txt_temper_unit, txt_hum;
    private ImageView img_battery, img_mid_line;
	private int handle = 0;
    private HmTempHumInfo tempHumInfo;
    private Obj obj;
    private DevInfo devInfo = null;
    private Bundle Extras;
    private ChartTemperHum chartViewTemperHum;
	private PopMenu mMenu;

    /**
     * setChart draws only when his_data has exactly this many entries. The same count also sets
     * the reversed chart slot, 12 - i for history entry i.
     */
    private static final int HISTORY_MAX_MUN = 12;
    private static final int CHART_LINE_INDEX_TEMPER = 0;
    private static final int CHART_LINE_INDEX_HUM = CHART_LINE_INDEX_TEMPER + 1;
    private static final int CHART_Y_DESPS_HUM = 5;
    /**
     * Shifts every history slot right by one, so chart slot 0 stays a 127 gap.
     */
    private static final byte CHART_TEMPER_DELTA = 1;
    private View rel_show;
    private int colorLineTemper, colorLineHum;
    /**
     * Pads hours to two digits, so 7 becomes "07".
     */
    private DecimalFormat nf = new DecimalFormat("00");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initRes();
        setContentView(R.layout.page_rf_temperhum);
        getExtraData();
        setTitle(getString(R.string.slave_rf_temperhum));
        if (!refreshDevInfo()){
            AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
            finish();
        } else {
            refreshUI();
        }
        CLib.ClRFDevQueryHistory( handle, 0);
        setTitleVisibility(true);
		setTitleMore();
    }

    private void initRes(){
        Resources r = getResources();
        colorLineTemper = r.getColor(R.color.hm_curve_temper);
        colorLineHum = r.getColor(R.color.hm_curve_hum);
    }

	private void setTitleMore(){
		// The menu is built lazily on the first tap and reused afterwards. Its single item opens
		// the device info page with a DevInfo copied from obj. When obj.name is empty, obj.sn is
		// used as the nickname.
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				if(mMenu == null)
				{
					mMenu = new PopMenu(TemperHumControlActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info, getString(R.string.dev_info_title)));

					mMenu.setOnItemClickListener(new PopMenuItemClickListener(){
						@Override
						public void onItemClick(String name)
						{
							if (getString(R.string.dev_info_title).equals(name) && obj!=null) {
								DevInfo dinfo = new DevInfo();
								dinfo.is_slave = true;
								dinfo.sn = obj.sn;
								dinfo.handle = obj.handle;
								dinfo.nickname = TextUtils.isEmpty(obj.name)? String.valueOf(obj.sn) : obj.name;
								dinfo.sub_type = obj.dev_info.sub_type;
								UIHelper.showEPlugDevInfoPage(TemperHumControlActivity.this, dinfo);
								return ;
							}
						}
					});
				}
				mMenu.show(view);
			}
		});
    }

    private void getExtraData(){
        Extras = getIntent().getExtras();
        if (Extras != null) {
            handle = Extras.getInt("handle");
        }
    }

    @Override
    protected void initSubView() {
        super.initSubView();
        rel_show = findViewById(R.id.rel_show);
        tv_battery = (TextView) findViewById(R.id.tv_battery);
        img_battery = (ImageView) findViewById(R.id.img_battery);
        txt_temper = (TextView) findViewById(R.id.txt_temper);
        txt_hum = (TextView) findViewById(R.id.txt_hum);
        txt_temper_unit = (TextView) findViewById(R.id.txt_temper_unit);
        img_mid_line = (ImageView) findViewById(R.id.img_mid_line);
        chartViewTemperHum = (ChartTemperHum) findViewById(R.id.chart_temperhum);
        setChartStyle(chartViewTemperHum);
        setViewsByScreen();
    }

    private void setChartStyle(ChartTemperHum chartAxis) {
        chartAxis.setCurveCount(2);
    }

    private void setViewsByScreen(){
        // Example: a container height of 1000 px gives 400 px, then 112 px of text. Both steps
        // truncate to int.
        int conh = SystemInfo.getInstance().containerHeight - SystemInfo.getInstance().actionBarHeight;
        MyUtils.getGuideScreenWidth();
        float textSize = (int)((int)(conh*0.4f)*0.28f);
        txt_temper.setTextSize(MyUtils.px2dip(this, textSize));
        txt_hum.setTextSize(MyUtils.px2dip(this, textSize));
        // The divider is 1 dp wide and half the text height tall, so 56 px for the example above.
        setLayoutParams(MyUtils.dip2px(this, 1), (int)(textSize*0.5f), img_mid_line);
    }

    /**
     * Each view must already have layout params, since they are fetched and edited in place.
     */
    private void setLayoutParams(int w, int h, View... vs){
        for (View v : vs){
            ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
            layoutParams.height = h;
            layoutParams.width = w;
            v.setLayoutParams(layoutParams);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Returns true only when tempHumInfo is set. It is never cleared here, so after a failed
     * lookup the previously found info stays and the result stays true. checkStatus always runs
     * with event 0.
     */
    private boolean refreshDevInfo(){
        obj = UserManager.getObjByHandle(handle, isPhoneUser);
        if (obj != null && obj instanceof Slave)
            setTitle(WuDev.getWuDevName((Slave)obj));
        if (obj != null && obj.dev_info != null){
            devInfo = obj.dev_info;
            if (obj instanceof Slave){
                Slave dev = (Slave) obj;
                if (dev != null && dev.rfdev != null && dev.rfdev.dev_priv_data != null){
                    // 41: temperature/humidity sensor
                    if (dev.rfdev.dev_type == 41){
                        tempHumInfo = (HmTempHumInfo) dev.rfdev.dev_priv_data;
                    }
                }
            }
        }

        checkStatus(0, handle, devInfo);

        return tempHumInfo != null;
    }

    private void refreshUI(){
        setTempDate();
        setHumDate();
        setBattery(tempHumInfo.battary);
        setChart();
    }

    /**
     * With support_temp100, the reading is in hundredths: 2345 becomes 23.45 and is passed to
     * getDisplayTemp, then formatted to one decimal. A raw 127 in either field means no reading
     * and clears the text.
     */
    private void setTempDate(){
        if (tempHumInfo.support_temp100){
            if (tempHumInfo.cur_temp100 == 127){txt_temper.setText("");}
            else {
                System.out.println("----hhh tempHumInfo.cur_temp100 : "+tempHumInfo.cur_temp100);
                txt_temper.setText(MyUtils.getFormat(MyUtils.getDisplayTemp(TemperHumControlActivity.this, tempHumInfo.cur_temp100/(float)100), 1).toString());
            }
        } else {
            txt_temper.setText(tempHumInfo.cur_temp == 127?"":"" + MyUtils.getDisplayTemp(TemperHumControlActivity.this, tempHumInfo.cur_temp));
        }
        // Fills the "X" in the unit template with the current unit string.
        txt_temper_unit.setText(getString(R.string.temp_unit_desp).replace("X", MyUtils.getTempUintString(TemperHumControlActivity.this)));
    }
    private void setHumDate(){
        // 127 means no reading and shows blank; any other value is shown as a plain integer.
        txt_hum.setText(tempHumInfo.cur_hum == 127?"":tempHumInfo.cur_hum + "");
    }

    private void setChart(){
        byte dataTemper[] = new byte[14];
        byte dataHum[] = new byte[14];
        String time[] = new String[6];
        Calendar ca = Calendar.getInstance();
        // Six labels, two hours apart, with the rightmost at the current hour. Adding 24 wraps
        // negatives: at 01 the labels run 15:00, 17:00, 19:00, 21:00, 23:00, 01:00.
        for (int i = 0; i < 6; i++) {
            //time
            int h = ca.get(Calendar.HOUR_OF_DAY) - (i * 2);
            h = (h+24)%24;
            time[6 -i-1] = nf.format(h) + ":00";
        }

        // The chart has 14 slots. Slots 0, 12 and 13 are 127 gaps. History entries 1 to 11 fill
        // slots 11 down to 1 in reverse, so his_data[1] is the rightmost point and his_data[0] is
        // never drawn.
        if (tempHumInfo.his_data != null && tempHumInfo.his_data.length == HISTORY_MAX_MUN && tempHumInfo.is_history_data_valid) {
            TemperRange tr = setYleftDesp();

            //data
            for (int i = 0 ; i < 14 ; i++){
                if (i == 13 || i == 0 || i == 12){
                    dataTemper[i] = 127;
                    dataHum[i] = 127;
                } else {
                    HmHistory hh = tempHumInfo.his_data[i];
                    // A null entry leaves its slot at the array default of 0, not at the 127 gap.
                    if (hh == null){continue;} //跳过

                    if (hh.temp != 127){
                        if (tr != null) {
                            // Scales temperature to a percent of the axis span. With min 10 and
                            // range 3, the span is 30, so 25 gives 15 × 100 / 30 = 50.
                            dataTemper[HISTORY_MAX_MUN - 1 - i + CHART_TEMPER_DELTA] = (byte) (((float)(hh.temp - tr.temper_min)) * ((float)100 / (float)(tr.temper_range * 10)));
                        }
                    } else {dataTemper[HISTORY_MAX_MUN-1-i + CHART_TEMPER_DELTA] = 127;}

                    if (hh.hum != 127){
                        // Humidity above 100 is clamped to 100. A 127 is kept as a gap marker.
                        if (hh.hum > 100)
                            dataHum[HISTORY_MAX_MUN - 1 -i + CHART_TEMPER_DELTA] = 100;
                        else
                            dataHum[HISTORY_MAX_MUN - 1 -i + CHART_TEMPER_DELTA] = hh.hum;
                    } else {dataHum[HISTORY_MAX_MUN - 1 -i + CHART_TEMPER_DELTA] = 127;}
                }
            }
            // temper curve
            chartViewTemperHum.setData(CHART_LINE_INDEX_TEMPER, byte2float(dataTemper));
            //hum percent
            chartViewTemperHum.setData(CHART_LINE_INDEX_HUM, byte2float(dataHum));
            chartViewTemperHum.setXMainDesps(time);
            chartViewTemperHum.setLanguage(language);

            chartViewTemperHum.invalidate();
        }
    }

    /**
     * Scans entries 1 onward, as setChart does, ignoring 127 and nulls. It rounds min-1 down and
     * max+1 up to multiples of ten. Readings 12 to 37 give an axis of 10 to 40.
     */
    private TemperRange setYleftDesp() {
        byte tempMin = 100;
        byte tempMax = -100;
        //set min & max from history data
        for (int i = 1; i < tempHumInfo.his_data.length; i++) {
            if (tempHumInfo.his_data[i] != null) {
                byte t = tempHumInfo.his_data[i].temp;
                if (tempMin >= t && t != 127) {tempMin = t;}
                if (tempMax <= t && t != 127) {tempMax = t;}
            }
        }

        tempMin = (byte) (Math.floor((byte) (tempMin - 1) / 10f) * 10);
        tempMax = (byte) (Math.ceil((byte) (tempMax + 1) / 10f) * 10);

        // With no usable readings, min stays 100 and max stays -100, and rounding turns them into
        // 90 and -90. That pair is replaced with a -50 to 50 axis.
        if (tempMin == 90 && tempMax == -90){
            tempMin = -50;
            tempMax = 50;
        }

        //calculate each range between two lines
        byte range = (byte) ((tempMax - tempMin) / 10);

        //set y left desp
        String despLeft[] = new String[CHART_Y_DESPS_HUM];
        for (int i = 0; i < CHART_Y_DESPS_HUM; i++) {
            despLeft[i] = MyUtils.getDisplayTemp(this, tempMin + (range*2)*(i+1)) + MyUtils.getTempUintString(this);
        }
        chartViewTemperHum.setYLeftDesps(despLeft);

        TemperRange temperRange = new TemperRange();
        temperRange.temper_min = tempMin;
        temperRange.temper_max = tempMax;
        temperRange.temper_range = range;

        return temperRange;
    }

    /**
     * Widens each byte unchanged, so the 127 gap markers reach the chart as 127.
     */
    private float[] byte2float(byte[] data) {
        float[] buf = new float[data.length];
        for (int i = 0; i < data.length; i++) {
            buf[i] = (float) data[i];
        }
        return buf;
    }

    /**
     * 103 and 102 each select a fixed battery icon. Any other value hides the icon with INVISIBLE,
     * so its space in the layout is kept.
     */
    private void setBattery(byte bat) {
        if (bat == 103) {
            img_battery.setImageResource(R.drawable.ds_power_0);
            img_battery.setVisibility(View.VISIBLE);
        } else if (bat == 102) {
            img_battery.setImageResource(R.drawable.ds_power_4);
            img_battery.setVisibility(View.VISIBLE);
        } else {
            img_battery.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void CallbackHandler(int event, int obj_handle, int callback_handle) {
        Log.CLib.i(String.format("----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d", event, obj_handle, callback_handle));
        super.CallbackHandler(event, obj_handle, callback_handle);
        Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
        // Account and info events recheck status and redraw only if sensor info is found. Control
        // success is ignored, control failure shows a toast, and all other events go only to the
        // base class.
        switch (event) {
             case CLib.UE_LOGOUT:
             case CLib.UE_LOGIN_OFFLINE:
             case CLib.UE_LOGIN_ONLINE:
             case CLib.UE_INFO_MODIFY:
             case CLib.UE_LOGIN_ERROR:
            	 checkStatus(event, obj_handle, devInfo);
                 if (refreshDevInfo()){
                     refreshUI();
                 }
                 break;
             case CLib.SAE_COMMON_CTRL_OK:
                 break;
             case CLib.SAE_COMMON_CTRL_FAILED:
                 AlertToast.showAlert(TemperHumControlActivity.this, getString(R.string.common_fail));
                 break;
        }

    }


    /**
     * Holds the rounded axis bounds and one tenth of their span. setChart reads only temper_min
     * and temper_range.
     */
    public class TemperRange {
        byte temper_min;
        byte temper_range;
        byte temper_max;
    }

}
