/*
 * Plain data holder of a door magnet's state: battery, door open, guard on, and support for the
 * new history.
 */
package com.ixnezo.clib;

public class RFDoorMagnetState {
	public int battary;
	public boolean is_door_open;
	public boolean is_guard;
	public boolean is_support_new_history;
}
