package com.galmevo.airplug.detect;

/**
 * One row of the network check list. itemStyle: 0 text only, 1 progress bar, 2 state text,
 * 3 progress bar and state text.
 */
public class DetectResult {
	public boolean checkState;
	public int itemStyle;
	public String mainDesc;
	public String progressDesc;

	/** A row with its text and a state text. */
	public static DetectResult buildOnlyTextItem(String mainDesc, String progressDesc) {
		DetectResult result = new DetectResult();
		result.itemStyle = 2;
		result.mainDesc = mainDesc;
		result.progressDesc = progressDesc;
		return result;
	}

	/** A row with its text and, while checking runs, a progress bar. */
	public static DetectResult buildOnlyStateItem(String mainDesc, boolean checking) {
		DetectResult result = new DetectResult();
		result.checkState = checking;
		result.itemStyle = checking ? 1 : 0;
		result.mainDesc = mainDesc;
		return result;
	}
}
