package com.galmevo.rf.hutlon.ui;

public interface SlewedDeleteEventListener {
	   public void onSlewedDeletePtr();
	   public void onSlewedDeleteStopPtr();
}
