/*
 * Shows one month's daily energy use for a device as a scrollable bar chart, together with the
 * month's total. The intent supplies handle, year and month. onCreate resolves the device either
 * through CLib or as the master device of the user with that handle, then gets its ElecApi from
 * the device-type class. The chart is filled in onStart, so the figures are read again each time
 * the page becomes visible.
 */
package com.galmevo.eplug;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.typeapis.ElecApi;
import com.ixnezo.utils.Log;
import com.ixnezo.view.ScrollHistogramView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

public class JnbInterElecMonthActivity extends BaseActivity {

	/**
	 * Used directly as an index into the month_list array and passed to ElecDaysStatInfo; 0 when
	 * the extra is missing.
	 */
	private int month;
	private int year;
	private ScrollHistogramView histogramView;
	private TextView circleBgtv;
	private DevInfo devInfo;
	private int handle;
	private ElecApi elecObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.page_elec_month);
		setTitleVisibility(true);
		getIntentData();
		getDevInfo();

		String[] month_arry = this.getResources().getStringArray(R.array.month_list);
		String month_str = month_arry[month];
		
		// For Chinese the month name comes before the format text; for other languages the format
		// text comes first, then a space and the name.
		if("zh".equals(language))
			this.setTitle(month_str + this.getString(R.string.page_elec_month_title_format));
		else
			this.setTitle(this.getString(R.string.page_elec_month_title_format) + " " + month_str);
	}

	private void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle",0);
			month = bundle.getInt("month", 0);
			year = bundle.getInt("year", 0);
		}
	}

	private void getDevInfo() {
		// A phone user's device is looked up directly; otherwise the master device of the user
		// found by handle is used. If nothing is found, devInfo and elecObj stay null.
		if (isPhoneUser)
			devInfo = CLib.DevLookup(handle);
		else {
			UserInfo ui = UserManager.sharedUserManager().findUserByHandle(handle);
			if (ui != null)
				devInfo = ui.getMasterDeviceInfo();
		}
		
		if (devInfo == null)
			return;
		
		WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
		if (dev != null)
			elecObj = dev.getElecApi(devInfo);

		if (elecObj == null)
			Log.Activity.e("elecObj is null!");
	}

	private  void initViews(){
		histogramView.setScrollQuick();
		histogramView.setYUint(this.getString(R.string.plug_kwh));

		histogramView.setUnitTextSize(this
				.getResources().getDimensionPixelSize(
						R.dimen.text_size_bigger));
		histogramView.setTextColor(this.getResources().getColor(
				R.color.read_gray));
		histogramView.setHistoSpaceRate(0.2f);

		// The chart stays empty when there is no API or no daily statistics.
		if (elecObj != null){
			ElecDaysStatInfo info = elecObj.getElecDaysInfo();
			if (info != null){
				int maxday = ElecDaysStatInfo.getDayByMonth(year, month);
				// Bar count and labels follow the length of the returned array and are labelled 1,
				// 2, 3 and so on in order.
				int[] powers = info.getMonthPower(year, month, maxday-1);
				String[] day_title = new String[powers.length];
				for (int i=0;i< day_title.length;i++){
					day_title[i] = String.format("%d", i+1);
				}
				float[] histo_power = new float[powers.length];
				for (int j=0;j<powers.length;j++){
					// Each raw value is converted with powerToKvh for display.
					histo_power[j] = ElecDaysStatInfo.powerToKvh(powers[j]);
				}

				histogramView.setHistoShowNum(histo_power.length);
				histogramView.setHistoData(histo_power);
				histogramView.setHistoLabel(day_title);
				// The total is summed in raw units as an int and converted once.
				int elec_power = 0;
				for (int k = 0;k<powers.length;k++)
					elec_power += powers[k];
				circleBgtv.setText(""+ElecDaysStatInfo.powerToKvh(elec_power));
			}
		}
	}

	@Override
	protected void initSubView() {
		histogramView = (ScrollHistogramView)findViewById(R.id.histo_view);
		histogramView.setHistoColor(main_color);
		circleBgtv = (TextView)findViewById(R.id.txtv_jnbinterelec_power);
	}

	/**
	 * Filling the chart here re-reads the statistics whenever the page comes back into view.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initViews();
	}
	
	
}
