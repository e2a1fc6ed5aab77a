/*
 * A lock's status, its notice settings, its user management entries and its last pin parameters.
 */
package com.ixnezo.clib;

public class HtlLockInfo {
	public HtlNoticeStat[] info_notice;
	public HtlSetPinParam last_pin;
	public HtlLockStat lock_stat;
	public HtlUserManageStat[] user_manage;
}
