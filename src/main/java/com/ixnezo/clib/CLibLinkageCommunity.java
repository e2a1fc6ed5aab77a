/*
 * One home of the linkage data. It holds the home's id, name, password, share string and online
 * and default flags, along with its devices, rules, labels, shortcuts, dictionary entries, share
 * records, URL list and the last rule and template times.
 */
package com.ixnezo.clib;

public class CLibLinkageCommunity {
	public DevInfo[] dev;
	public ClibLnkgDict[] dict;
	public int handle;
	public int home_id;
	public String home_name;
	public String home_passwd;
	public boolean is_def_home;
	public ClibLnkgShortcut[] la_sc_key;
	public ClibLnkgLabel[] lables;
	public int last_rule_time;
	public int last_template_time;
	public boolean online;
	public CLibLinkageRule[] rule_array;
	public String share;
	public ClibLnkgShareDesc[] share_desc_array;
	public String[] url_array;
}
