package com.galmevo.rf.light;

public class RFLightPanelView {
}
