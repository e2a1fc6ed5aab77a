/*
 * Plain data holder of share records, their count, and flags for data validity and for a super
 * user.
 */
package com.ixnezo.clib;

public class ShareInfo {
	public boolean is_share_data_valid;
	public boolean is_super_user;
	public int record_num;
	public ShareRecord[] records;
}
