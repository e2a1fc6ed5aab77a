package com.ixnezo.view;

import android.content.Context;
import android.util.AttributeSet;

import com.ixnezo.views.charts.CurveChartViewAirPlug;

/**
 * The curve chart under the name that the electricity pages use; setCalibrationOn switches both
 * calibration scales at once.
 */
public class CurveChartView extends CurveChartViewAirPlug {

	public CurveChartView(Context context) {
		super(context);
	}

	public CurveChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCalibrationOn(boolean visible) {
		setVerticalCalibrationOn(visible);
		setHorizontalCalibrationOn(visible);
	}
}
