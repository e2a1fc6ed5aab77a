/*
 * Callback contract with one method, which receives an alarm id string.
 */
package com.galmevo.rf.hutlon.ui;

public interface HutlonEquesAlarmListener {
	public void onSlewedDeleteStopPtr(String AlarmId);
}
