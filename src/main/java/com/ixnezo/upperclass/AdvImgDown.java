package com.ixnezo.upperclass;

import java.io.Serializable;

/** One advert picture the server lists: picture path, link and page address. */
public class AdvImgDown implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ad_imgpath;
	public String ad_linkurl;
	public String ad_page_url;
}
