// Stand-in for the door-bell camera SDK (com.eques): one page of a door-bell's ring records.
package com.eques.entity;

import java.util.List;

public class EquesRingRecordJsonEntity {
	private int max;
	private List<RingsBean> rings;

	public int getMax() {
		return max;
	}

	public void setMax(int max) {
		this.max = max;
	}

	public List<RingsBean> getRings() {
		return rings;
	}

	public void setRings(List<RingsBean> rings) {
		this.rings = rings;
	}

	public static class RingsBean {
		private String fid;
		private long ringtime;

		public String getFid() {
			return fid;
		}

		public void setFid(String fid) {
			this.fid = fid;
		}

		public long getRingtime() {
			return ringtime;
		}

		public void setRingtime(long ringtime) {
			this.ringtime = ringtime;
		}
	}
}
