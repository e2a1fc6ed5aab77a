package com.ixnezo.upperclass;

import java.io.Serializable;

/** One banner picture the server lists: file, link, download path and sharing data. */
public class BannerImgDown implements Serializable {
	private static final long serialVersionUID = 1L;
	public String str_img_name;
	public String str_txt_color;
	public String str_url;
	public String down_url;
	public int sn;
	public int share;
	public int callback;
	public String title;
	public String content;
	public String share_pic;
}
