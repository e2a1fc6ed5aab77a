/*
 * Holds a device's electricity figures and tariff settings. The getters take no arguments or only
 * a month, while the setters, refreshElecInfo and clearElecInfo take a device handle and return an
 * int. gotoElecMonthPage opens a page for a handle, year and month.
 */
package com.ixnezo.typeapis;

import android.app.Activity;

import com.ixnezo.clib.ElecDaysStatInfo;
import com.ixnezo.clib.ElecStatInfo;
import com.ixnezo.clib.ElectItemInfo;

/**
 * The electricity figures of a device: power now, totals, peak and valley prices and times.
 */
public interface ElecApi {
	int getCurPower();

	int getElecValueByMonth(int type, int month);

	ElectItemInfo getTotalElec();

	ElectItemInfo getPeriodElec();

	ElectItemInfo getLastOnElec();

	ElecStatInfo getElecStatInfo();

	ElecDaysStatInfo getElecDaysInfo();

	int setPeakTime(int handle, int start, int end);

	int setValleyTime(int handle, int start, int end);

	int setPeakPrice(int handle, int price);

	int setValleyPrice(int handle, int price);

	int setFlatPrice(int handle, int price);

	int refreshElecInfo(int handle);

	int clearElecInfo(int handle, int type);

	void gotoElecMonthPage(Activity activity, int handle, int year, int month);
}
