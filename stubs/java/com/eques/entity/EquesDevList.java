// Stand-in for the door-bell camera SDK (com.eques): the account's door-bells (bdylist) and the ones online (onlines).
package com.eques.entity;

import java.io.Serializable;
import java.util.List;

public class EquesDevList implements Serializable {
	private List<bdylistBean> bdylist;
	private List<OnlinesBean> onlines;

	public List<bdylistBean> getBdylist() {
		return bdylist;
	}

	public void setBdylist(List<bdylistBean> bdylist) {
		this.bdylist = bdylist;
	}

	public List<OnlinesBean> getOnlines() {
		return onlines;
	}

	public void setOnlines(List<OnlinesBean> onlines) {
		this.onlines = onlines;
	}

	public static class bdylistBean implements Serializable {
		private String bid;
		private String name;
		private String nick;
		private int role;

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public int getRole() {
			return role;
		}

		public void setRole(int role) {
			this.role = role;
		}
	}

	public static class OnlinesBean implements Serializable {
		private String bid;
		private String uid;
		private String nick;
		private int status;
		private int remoteupg;

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getNick() {
			return nick;
		}

		public void setNick(String nick) {
			this.nick = nick;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getRemoteupg() {
			return remoteupg;
		}

		public void setRemoteupg(int remoteupg) {
			this.remoteupg = remoteupg;
		}
	}
}
