// Stand-in for the door-bell camera SDK (com.eques): a stored capture (photo) of a door-bell.
package com.eques.entity;

public class EquesCapture {
	private String bid;
	private String date;
	private String name;
	private String path;

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
