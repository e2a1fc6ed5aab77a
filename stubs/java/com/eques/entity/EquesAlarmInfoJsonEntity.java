// Stand-in for the door-bell camera SDK (com.eques): one page of a door-bell's alarm messages.
package com.eques.entity;

import java.util.List;

public class EquesAlarmInfoJsonEntity {
	private int max;
	private List<AlarmsBean> alarms;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public List<AlarmsBean> getAlarms() {
		return alarms;
	}

	public void setAlarms(List<AlarmsBean> alarms) {
		this.alarms = alarms;
	}

	public static class AlarmsBean {
		private String aid;
		private String bid;
		private List<String> fid;
		private List<String> pvid;
		private long time;
		private int type;

		public String getAid() {
			return aid;
		}

		public void setAid(String aid) {
			this.aid = aid;
		}

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public List<String> getFid() {
			return fid;
		}

		public void setFid(List<String> fid) {
			this.fid = fid;
		}

		public List<String> getPvid() {
			return pvid;
		}

		public void setPvid(List<String> pvid) {
			this.pvid = pvid;
		}

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}
}
