// Stand-in for the door-bell camera SDK (com.eques): the answer to an accepted add request.
package com.eques.entity;

public class EquesAddResultJsonEntity {
	private AddedBdyBean added_bdy;

	public AddedBdyBean getAdded_bdy() {
		return added_bdy;
	}

	public void setAdded_bdy(AddedBdyBean added_bdy) {
		this.added_bdy = added_bdy;
	}

	public static class AddedBdyBean {
		private String bid;
		private String name;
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

		public int getRole() {
			return role;
		}

		public void setRole(int role) {
			this.role = role;
		}
	}
}
