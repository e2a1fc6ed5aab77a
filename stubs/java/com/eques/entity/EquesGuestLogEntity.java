// Stand-in for the door-bell camera SDK (com.eques): a stored ring record (a visitor), newest first when sorted.
package com.eques.entity;

import java.net.URL;

public class EquesGuestLogEntity implements Comparable<EquesGuestLogEntity> {
	private String bid;
	private String devName;
	private String fid;
	private String logMilliSec;
	private String path;
	private String picName;
	private String picUrl;
	private String ringTime;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getLogMilliSec() {
		return logMilliSec;
	}

	public void setLogMilliSec(String logMilliSec) {
		this.logMilliSec = logMilliSec;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPicName() {
		return picName;
	}

	public void setPicName(String picName) {
		this.picName = picName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getRingTime() {
		return ringTime;
	}

	public void setRingTime(String ringTime) {
		this.ringTime = ringTime;
	}

	public void setRingPicUrl(URL ringPicUrl) {
	}

	@Override
	public int compareTo(EquesGuestLogEntity o) {
		return Long.compare(EquesAlarmInfo.toLong(o.logMilliSec), EquesAlarmInfo.toLong(logMilliSec));
	}
}
