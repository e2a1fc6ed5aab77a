package com.galmevo.rf.magnetic;

public class CurveScroll {
	public static class CurveScrollData {
	}

	public static class CurveScrollDataAdapter {
	}
}
