package com.ixnezo.utils;

/** One notice of a user's message list, as the notice table keeps it. */
public class NoticeNode {
	public int id;
	public String username;
	public long reportId;
	public long sn;
	public String notice;
	public String detailsUrl;
	public int noticeType;
	public int noticeFormat;
	public int read;
	public String receiptTime;
}
