// Stand-in for the door-bell camera SDK (com.eques): a door-bell's state and settings.
package com.eques.entity;

import java.io.Serializable;

public class EquesDeviceDetailInfo implements Serializable {
	private String from;
	private int alarm_enable;
	private int battery_level;
	private int wifi_level;
	private String db_light_enable;
	private int doorbell_ring;
	private String doorbell_ring_name;
	private String sw_version;
	private String wifi_config;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getAlarm_enable() {
		return alarm_enable;
	}

	public void setAlarm_enable(int alarm_enable) {
		this.alarm_enable = alarm_enable;
	}

	public int getBattery_level() {
		return battery_level;
	}

	public void setBattery_level(int battery_level) {
		this.battery_level = battery_level;
	}

	public int getWifi_level() {
		return wifi_level;
	}

	public void setWifi_level(int wifi_level) {
		this.wifi_level = wifi_level;
	}

	public String getDb_light_enable() {
		return db_light_enable;
	}

	public void setDb_light_enable(String db_light_enable) {
		this.db_light_enable = db_light_enable;
	}

	public int getDoorbell_ring() {
		return doorbell_ring;
	}

	public void setDoorbell_ring(int doorbell_ring) {
		this.doorbell_ring = doorbell_ring;
	}

	public String getDoorbell_ring_name() {
		return doorbell_ring_name;
	}

	public void setDoorbell_ring_name(String doorbell_ring_name) {
		this.doorbell_ring_name = doorbell_ring_name;
	}

	public String getSw_version() {
		return sw_version;
	}

	public void setSw_version(String sw_version) {
		this.sw_version = sw_version;
	}

	public String getWifi_config() {
		return wifi_config;
	}

	public void setWifi_config(String wifi_config) {
		this.wifi_config = wifi_config;
	}
}
