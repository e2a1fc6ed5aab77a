// Stand-in for the umeng share SDK (com.umeng.socialize): a click on a share-board button.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.SnsPlatform;

public interface ShareBoardlistener {
	void onclick(SnsPlatform snsPlatform, SHARE_MEDIA media);
}
