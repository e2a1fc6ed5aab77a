// Stand-in for the door-bell camera SDK (com.eques): a stored alarm message, newest first when sorted.
package com.eques.entity;

public class EquesAlarmInfo implements Comparable<EquesAlarmInfo>, java.io.Serializable {
	private String aid;
	private String bid;
	private String fid;
	private String pvid;
	private String type;
	private String devName;
	private String date;
	private String name;
	private String url;
	private String path;
	private String isScan;
	private String thumbnail_url;
	private String thumbnail_path;
	private String time;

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

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public String getPvid() {
		return pvid;
	}

	public void setPvid(String pvid) {
		this.pvid = pvid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDevName() {
		return devName;
	}

	public void setDevName(String devName) {
		this.devName = devName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getIsScan() {
		return isScan;
	}

	public void setIsScan(String isScan) {
		this.isScan = isScan;
	}

	public String getThumbnail_url() {
		return thumbnail_url;
	}

	public void setThumbnail_url(String thumbnail_url) {
		this.thumbnail_url = thumbnail_url;
	}

	public String getThumbnail_path() {
		return thumbnail_path;
	}

	public void setThumbnail_path(String thumbnail_path) {
		this.thumbnail_path = thumbnail_path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	private boolean dui;

	public boolean getDui() {
		return dui;
	}

	public boolean isDui() {
		return dui;
	}

	public void setDui(boolean dui) {
		this.dui = dui;
	}

	@Override
	public int compareTo(EquesAlarmInfo o) {
		return Long.compare(toLong(o.time), toLong(time));
	}

	static long toLong(String s) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
