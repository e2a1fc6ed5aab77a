// Stand-in for the umeng share SDK (com.umeng.socialize): the share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN("com.tencent.mm"), QQ("com.tencent.mobileqq"), WHATSAPP("com.whatsapp"), SMS(null);

	private final String packageName;

	SHARE_MEDIA(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}
}
