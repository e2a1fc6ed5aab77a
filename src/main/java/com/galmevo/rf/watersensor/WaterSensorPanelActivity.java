package com.galmevo.rf.watersensor;

public class WaterSensorPanelActivity {
}
