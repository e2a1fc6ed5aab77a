/*
 * A WukongDev that adds nothing and passes the type tables and domains to its parent.
 */
package com.ixnezo.devtype;

public class WukongBSDev extends WukongDev {
	public WukongBSDev(int[] dtys, int[][] types, java.util.ArrayList<String> domains) {
		super(dtys, types, domains);
	}
}
