package com.galmevo.rf.watersensor;

import com.galmevo.rf.sc.SensorControlActivity;

/**
 * The water sensor's control tab: the detector panel of the RF sensors, which covers the water
 * sensor too.
 */
public class WaterSensorPanelActivity extends SensorControlActivity {
}
