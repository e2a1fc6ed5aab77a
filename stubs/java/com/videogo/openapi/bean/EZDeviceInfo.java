// Stand-in for the EZ camera SDK (com.videogo): one camera of the account.
package com.videogo.openapi.bean;

public class EZDeviceInfo {
	private String deviceSerial;
	private String deviceName;
	private int status;

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public void setDeviceSerial(String deviceSerial) {
		this.deviceSerial = deviceSerial;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	/** 1 online, 2 offline. */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
