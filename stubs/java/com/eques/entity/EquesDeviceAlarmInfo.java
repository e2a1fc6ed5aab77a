// Stand-in for the door-bell camera SDK (com.eques): a door-bell's motion-alarm (PIR) settings.
package com.eques.entity;

import java.io.Serializable;

public class EquesDeviceAlarmInfo implements Serializable {
	private String from;
	private int sense_time;
	private int sense_sensitivity;
	private int ringtone;
	private int volume;
	private int capture_num;
	private int format;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getSense_time() {
		return sense_time;
	}

	public void setSense_time(int sense_time) {
		this.sense_time = sense_time;
	}

	public int getSense_sensitivity() {
		return sense_sensitivity;
	}

	public void setSense_sensitivity(int sense_sensitivity) {
		this.sense_sensitivity = sense_sensitivity;
	}

	public int getRingtone() {
		return ringtone;
	}

	public void setRingtone(int ringtone) {
		this.ringtone = ringtone;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getCapture_num() {
		return capture_num;
	}

	public void setCapture_num(int capture_num) {
		this.capture_num = capture_num;
	}

	public int getFormat() {
		return format;
	}

	public void setFormat(int format) {
		this.format = format;
	}
}
