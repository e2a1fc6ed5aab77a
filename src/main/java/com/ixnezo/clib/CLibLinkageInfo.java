/*
 * Top level of the linkage data: the user name and ids, language, manifest URL and time, and the
 * array of communities.
 */
package com.ixnezo.clib;

public class CLibLinkageInfo {
	public CLibLinkageCommunity[] communities;
	public byte language;
	public int manifest_time;
	public String manifest_url;
	public int[] user_id;
	public String user_name;
}
