/*
 * Shows a 24-hour temperature and humidity chart for the device named by the "handle" intent
 * extra, condensing each 144-sample history line into averages of 12 samples. onCreate reads the
 * handle and loads the device through refreshDevInfo and getCurveData. It then either closes with
 * an offline toast or draws through refreshUI, and in both cases requests the device history from
 * CLib. refreshUI fills the current readings, builds points and labels in setChart using the range
 * from setYleftDesp, and hides the humidity views when no humidity line was accepted. Login,
 * logout, info-modify and login-error callbacks repeat the refresh and redraw.
 */
package com.galmevo.airplug;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Line24Hour;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.WukongDev;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.ixnezo.views.charts.ChartTemperHum;

import java.text.DecimalFormat;
import java.util.Calendar;

/**
 *空气和温湿度传感器曲线界面
 */
public class AirPlugCurveNewActivity extends BaseActivity {
	private static final int CHART_LINE_INDEX_HUM = 1; // 湿度曲线序号
	private static final int CHART_LINE_INDEX_TEMPER = 0; // 温度曲线序号
	private static final byte CHART_TEMPER_DELTA = 1; // 刻度的单位
	private static final int HISTORY_MAX_MUN = 12; // 历史数据转换后最多显示点数
	private static final int CURVE_POINT_DEFUALT_ERR = 120; // 表示无效点
	private static final int CURVE_MAX_POINT = 144;// 最大有多少个点
	private static final int CHART_Y_DESPS_HUM = 5; // 湿度分几段显示

	private DecimalFormat nf;
	private Bundle Extras;
	private DevInfo dev;
	private int handle;
	private float currTemp;
	private byte currHumidity;
	private Line24Hour lh_tempers;
	private Line24Hour lh_hums;

	private DevInfo devInfo = null;
	// 用到的控件
	// 页面根控件
	private View rel_show;
	// 电量等信息控件
	private TextView tv_battery;
	private ImageView img_battery;
	private ChartTemperHum chartViewTemperHum;
	private ImageView img_mid_line;

	private TextView txt_temper;
	private TextView txt_temper_unit; // 温度单位
	private TextView txt_hum;
	private TextView txt_hum_unit; // 湿度单位

	// 曲线颜色
	private int colorLineTemper;
	private int colorLineHum;

	private Obj obj;

	public AirPlugCurveNewActivity() {
		nf = new DecimalFormat("00");
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRes();
		setContentView(R.layout.page_rf_temperhum);
		// 获取相关数据
		getExtraData();

		// 有个曲线二字
		setTitle(getString(R.string.curve_title));
		// 设备信息更新
		if (!refreshDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
		} else {
			// 设置页面显示
			refreshUI();
		}

		// This request is sent even when the device was offline and finish was already called
		// above.
		CLib.ClRFDevQueryHistory(handle, 0);
		// 显示标题
		this.setTitleVisibility(true);
	}

	 //初始化资源
	 
	private void initRes() {
		Resources res = getResources();
		colorLineTemper = res.getColor(R.color.hm_curve_temper);
		colorLineHum = res.getColor(R.color.hm_curve_hum);

	}

	/*
	 * 获取相关数据
	 */
	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			handle = Extras.getInt("handle");
		}
	}

	
	 //初始化布局
	 
	@Override
	protected void initSubView() {
		super.initSubView();
		// 当设备正常时，用到的view
		rel_show = this.findViewById(R.id.rel_show);
		// 电池信息用到的view
		tv_battery = (TextView) findViewById(R.id.tv_battery);
		img_battery = (ImageView) findViewById(R.id.img_battery);
		// 温湿度用到的view
		txt_temper = (TextView) this.findViewById(R.id.txt_temper);
		txt_hum = (TextView) this.findViewById(R.id.txt_hum);
		txt_temper_unit = (TextView) this.findViewById(R.id.txt_temper_unit);
		txt_hum_unit = (TextView) this.findViewById(R.id.txt_hum_unit);
		// 中间的分割竖线
		img_mid_line = (ImageView) this.findViewById(R.id.img_mid_line);

		chartViewTemperHum = (ChartTemperHum) this.findViewById(R.id.chart_temperhum);

		// 屏蔽不需要的view
		img_battery.setVisibility(View.GONE);
		tv_battery.setVisibility(View.GONE);

		setChartStyle(chartViewTemperHum);
		setViewsByScreen();
	}

	private void setChartStyle(ChartTemperHum chart) {
		chart.setCurveCount(2);
	}

	private void setViewsByScreen() {
		// 根据屏幕大小来设置view的大小
		int containerHeight = SystemInfo.getInstance().containerHeight
				- SystemInfo.getInstance().actionBarHeight;
		// The chart area is taken as 40 percent of the container height below the action bar, and
		// the big numbers as 28 percent of that. The divider is 1 dp wide and half the number
		// height.
		int curveHeight = (int) (containerHeight * 0.4f);
		int mainDespHeight = (int) (curveHeight * 0.28f);
		
		int guideScreenWidth = MyUtils.getGuideScreenWidth();
		txt_temper.setTextSize(MyUtils.px2dip(this, mainDespHeight));
		txt_hum.setTextSize(MyUtils.px2dip(this, mainDespHeight));

		int lineWidth = MyUtils.dip2px(this, 1.0f);
		int lineHeight = (int) (mainDespHeight * 0.5);
		setLayoutParams(lineWidth, lineHeight, img_mid_line);

	}


	/**
	 * 设置控件的大小
	 */
	private void setLayoutParams(int width, int height, View... view) {
		for (View v : view) {

			// Changes the existing layout params in place, so each view must already have params
			// from its layout.
			ViewGroup.LayoutParams params = v.getLayoutParams();
			params.height = height;
			params.width = width;
			v.setLayoutParams(params);

		}
	}

	@Override
    protected void onResume() {
        super.onResume();
    }
	/*
	 * 设备信息更新
	 */
	private boolean refreshDevInfo() {
		//读取传感器的数据
		dev = WukongDev.getAirDev(isPhoneUser, handle);
		if (dev == null || dev.is_online == false) {
			checkStatus(0, handle, dev);
			return false;
		}
		//无效更新
		if (getCurveData() == false) {
			return false;
		}
		return true;

	}

	/**
	 * 获取数据
	 */
	private boolean getCurveData() {
		if ((dev == null) || (dev.airPlug == null)) {
			return false;
		}
		currTemp = dev.airPlug.room_temp;
		currHumidity = dev.airPlug.temp_humidity;
		if (dev.airPlug.room_temp_line != null && dev.airPlug.room_temp_line.is_valid) {
			lh_tempers = dev.airPlug.room_temp_line;
		}

		if (dev.airPlug.humi_line != null && dev.airPlug.humi_line.is_valid) {
			lh_hums = dev.airPlug.humi_line;
		}
		
		return true;

	}

	/*
	 * 界面更新
	 */
	private void refreshUI() {
		setTempData();
		setHumData();
		setChart();
		setHumVisible();
	}

	/**
	 * 设置温度数据
	 */
	private void setTempData() {
		String temperature_str = "";
		// 子类型96、扩展类型9的设备直接显示温度
		if (dev != null && Slave.IJ_THERMOTAT == dev.sub_type && 9 == dev.ext_type) {
			// A reading equal to the invalid marker 120 leaves the text empty.
			if (currTemp != CURVE_POINT_DEFUALT_ERR) {
				temperature_str += MyUtils.getDisplayTemp(this, currTemp);
			}
		}
		else {
			if (currTemp != CURVE_POINT_DEFUALT_ERR) {
				int roundTemp = MyUtils.getFormat(currTemp, 0).intValue();
				temperature_str += MyUtils.getDisplayTemp(
						this, roundTemp);
			}
		}
		txt_temper.setText(temperature_str);
		
		// The unit label is the temp_unit_desp string with its "X" replaced by the current unit
		// string.
		txt_temper_unit.setText(getString(R.string.temp_unit_desp).replace(
				"X", MyUtils.getTempUintString(this)));
	}

	/**
	 * 设置湿度数据
	 */
	private void setHumData() {
		String humidity_str = "";
		if (currHumidity != CURVE_POINT_DEFUALT_ERR) {
			humidity_str += currHumidity;
		}
		txt_hum.setText(humidity_str);
	}

	/**
	 * 是不是有湿度
	 */
	private void setHumVisible() {
		// Humidity stays shown once any valid humidity line has been accepted, because
		// getCurveData never clears lh_hums.
		boolean is_hum = (lh_hums != null) ? true : false;
		chartViewTemperHum.setIsShowYRight(is_hum);
		txt_hum.setVisibility(is_hum ? View.VISIBLE : View.GONE);
		txt_hum_unit.setVisibility(is_hum ? View.VISIBLE : View.GONE);
		img_mid_line.setVisibility(is_hum ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置chart
	 * 1、X轴文字
	 * 2、Y轴文字
	 * 3、Y轴坐标点的设定，都是归一化为百分比
	 */
	private void setChart() {
		// 点的数量
		float[] timeArr = new float[13 + 1];
		float[] humArr = new float[13 + 1];
		String[] timeStrArr = new String[6];
		Calendar localCal = Calendar.getInstance();

		for (int j = 0; j < 6; j++) {

			// Builds six labels four hours apart, ending at the current hour. Adding 24 before %
			// 24 keeps early hours positive: at 02:00 the label for j = 1 is (2 - 4 + 24) % 24 =
			// 22.
			timeStrArr[5 - j] = nf.format((localCal.get(Calendar.HOUR_OF_DAY)
					- j * 4 + 24) % 24)
					+ ":00";

		}

		TemperRange range = setYleftDesp();
		// 赋值，0、12、13为无效点
		for (int j = 0; j < timeArr.length; j++) {
			// Slots 0, 12 and 13 hold 127, the second invalid marker, which leaves slots 1 to 11
			// for data.
			if (j == 13 || j == 0 || j == 12) {
				timeArr[j] = CURVE_POINT_DEFUALT_ERR + 7;
				humArr[j] = CURVE_POINT_DEFUALT_ERR + 7;
				continue;
			}
			// Only a line of exactly 144 samples is plotted; otherwise slots 1 to 11 keep their
			// default 0.
			if (lh_tempers != null && lh_tempers.data != null
					&& lh_tempers.data.length == 144) {
				// Group j - 1 covers samples 12(j-1) to 12(j-1)+11 and lands in slot 12 - j.
				// Samples 0..11 go to slot 11 and samples 120..131 to slot 1, while samples
				// 132..143 are never plotted.
				byte temp24History = getAverageData(lh_tempers.data, j - 1);
				if (range == null
						|| temp24History == CURVE_POINT_DEFUALT_ERR + 7
						|| temp24History == CURVE_POINT_DEFUALT_ERR) {
					timeArr[12 - j] = CURVE_POINT_DEFUALT_ERR + 7;
				} else {
					// temper_range times 10 restores the span, so the result is a percent of the
					// axis: with temper_min 10 and temper_range 3, an average of 25 becomes
					// 100/30*15 = 50. Points use the stored values, and only the label text is
					// converted to the display unit.
					timeArr[12 - j] = (100.0f / (range.temper_range * 10.0f))
							* (temp24History - range.temper_min);
				}
			}
			if (lh_hums != null && lh_hums.data != null
					&& lh_hums.data.length == 144) {
				byte hum24History = getAverageData(lh_hums.data, j - 1);
				System.out.println("----hhhh humItem:  " + hum24History);
				if (hum24History == CURVE_POINT_DEFUALT_ERR + 7
						|| hum24History == CURVE_POINT_DEFUALT_ERR) {
					humArr[12 - j] = CURVE_POINT_DEFUALT_ERR + 7;
				} else {
					// Humidity averages are already percentages and are plotted unscaled.
					humArr[12 - j] = hum24History;
				}

			}

		}
		// 设置曲线
		chartViewTemperHum.setData(0, timeArr);
		chartViewTemperHum.setData(1, humArr);
		// 设置时间
		chartViewTemperHum.setXMainDesps(timeStrArr);
		chartViewTemperHum.setLanguage(language);
		chartViewTemperHum.invalidate();
	}

	/**
	 * 1、取出历史数据，计算出每12个相邻数的平均值
	 * 2、要跳过非法值0x78
	 * @param origin 历史数据
	 * @param index 第几组12个数据
	 * @return 平均值，没有有效数据时为无效点
	 */
	private byte getAverageData(byte[] origin, int index) {
		int originLen = origin.length;
		// 步长
		int step = 12;
		// A group that would run past the end of the array yields the invalid marker instead.
		if (originLen < (index + 1) * step) {
			return CURVE_POINT_DEFUALT_ERR;
		}
		int sum = 0;
		int sumNum = 0;
		for (int i = 0; i < step; i++) {
			int newIndex = i + step * index;
			// 120 and 127 are skipped here. An int sum of at most 12 bytes cannot overflow. Example: 9
			// valid values summing to 216 average 24.
			if (origin[newIndex] != CURVE_POINT_DEFUALT_ERR
					&& origin[newIndex] != CURVE_POINT_DEFUALT_ERR + 7) {
				sum += origin[newIndex];
				sumNum++;
			}

		}

		byte avg = CURVE_POINT_DEFUALT_ERR;
		// When every sample in the group is a marker, 120 is returned so that setChart treats the
		// slot as invalid.
		if (sumNum != 0) {
			avg = MyUtils.getFormat(sum / ((sumNum) * 1.0f), 0)
					.byteValue();
		}

		return avg;
	}

	/**
	 * 遍历y轴值的找出最大最小值，然后除10得到最大最小值标称值
	 * 下面显示的是标称值
	 */
	private TemperRange setYleftDesp() {

		// The defaults -50..50 stay when there is no temperature line or no valid sample.
		byte temperMax = 50;
		byte temperMin = -50;
		if (lh_tempers != null && lh_tempers.data != null) {
			int max = -100;
			int min = 100;
			for (int i = 0; i < lh_tempers.data.length; i++) {
				byte temp = lh_tempers.data[i];
				if (min >= temp
						&& temp != CURVE_POINT_DEFUALT_ERR + 7
						&& temp != CURVE_POINT_DEFUALT_ERR) {
					min = temp;
				}
				if (max <= temp
						&& temp != CURVE_POINT_DEFUALT_ERR + 7
						&& temp != CURVE_POINT_DEFUALT_ERR) {
					max = temp;
				}
			}

			// Widening by one before rounding outward to tens keeps extremes off the axis edges:
			// min 21 and max 34 become 20 and 35, then 20 and 40. A max of exactly 40 becomes 41
			// and rounds to 50.
			min--;
			max++;
			byte temperMax_new = (byte) (Math.ceil((byte) max / 10.0f) * 10);
			byte temperMin_new = (byte) (Math.floor((byte) min / 10.0f) * 10);

			// With no valid sample, min and max stay 100 and -100, become 99 and -99, and round to
			// 90 and -90; this pair is rejected so the defaults remain.
			if (!(temperMin_new == 90 && temperMax_new == -90)) {

				temperMax = temperMax_new;
				temperMin = temperMin_new;
			}

		}

		// 刻度间隔
		byte delta = (byte) ((temperMax - temperMin) / 10);
		// Builds five labels at 20, 40, 60, 80 and 100 percent of the range, each converted to the
		// display unit. For 20..40, delta is 2, giving 24, 28, 32, 36 and 40 before conversion.
		String[] yDesps = new String[(CHART_Y_DESPS_HUM - 1) * 1 + 1];
		for (int i = 0; i < yDesps.length; i++) {

			yDesps[i] = MyUtils.getDisplayTemp(this, temperMin + delta * 2
					* (i + 1))
					+ MyUtils.getTempUintString(this);
		}

		chartViewTemperHum.setYLeftDesps(yDesps);

		TemperRange range = new TemperRange();
		range.temper_min = temperMin;
		range.temper_max = temperMax;
		range.temper_range = delta;

		return range;
	}

	private float[] byte2float(byte[] a) {
		float[] b = new float[a.length];
		for (int i = 0; i < a.length; i++) {
			b[i] = a[i];
		}
		return b;
	}

	@Override
	public void CallbackHandler(int event, int obj_handle, int callback_handle) {
		Log.CLib.i(String.format(
				"----Recv Handle message, event=%d, obj_handle=0x%08x, callback_handle=%d",
				event, obj_handle, callback_handle));
		super.CallbackHandler(event, obj_handle, callback_handle);
		Log.Annotation.e("---Recv a Handle  mesage, event = " + event);
		// Every event is handled whatever obj_handle it carries. The listed session and data
		// events rerun checkStatus and the device refresh, and redraw only when the device is
		// online with airPlug data.
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			checkStatus(event, obj_handle, devInfo);
			if (refreshDevInfo()) {
				refreshUI();
			}
			break;
		case CLib.SAE_COMMON_CTRL_OK:
			break;
		case CLib.SAE_COMMON_CTRL_FAILED:
			// 查询失败
			AlertToast.showAlert(this, getString(R.string.common_fail));
			break;
		default:
			break;
		}
	}

	/**
	 * Holds the result of setYleftDesp for setChart. temper_range is a tenth of the span, so
	 * setChart multiplies it by 10.
	 */
	public class TemperRange {
		// 表示每个历史数据最小值
		byte temper_min;
		// 表示每个历史数据最大值
		byte temper_max;
		// 表示（最大值-最小值）/10
		byte temper_range;
	}

}
