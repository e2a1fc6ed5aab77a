/*
 * Plain data holder of a name string and a byte valid marker.
 */
package com.ixnezo.clib;

public class RFSwitchName {
	public String name;
	public byte valid;
}
