// Stand-in for the umeng share SDK (com.umeng.socialize): one button of the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
	public String mShowWord;
	public String mKeyword;
}
