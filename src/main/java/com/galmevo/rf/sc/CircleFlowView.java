package com.galmevo.rf.sc;

public class CircleFlowView {
}
