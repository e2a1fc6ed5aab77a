package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.galmevo.airplug.R;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.MoreMenuData;

import java.util.List;

/**
 * The messages (notices) of a device's account beside the device menu. The app has no message
 * page, so the menu gets no item of its own; unread messages mark the menu button as new. The
 * menu hooks below have nothing to add: DevUpgradeInfo's menu methods that call them have no
 * caller, and nothing stores comment messages (SQLiteHelper.insertCmtMsg has no caller).
 */
public class CmtMsgManager {
	private static CmtMsgManager instance;
	private final Context context;

	private CmtMsgManager(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized CmtMsgManager getInstance(Context context) {
		if (instance == null) {
			instance = new CmtMsgManager(context);
		}
		return instance;
	}

	private boolean hasUnread(int handle) {
		UserInfo user = UserManager.sharedUserManager().findUserByHandle(handle);
		if (user == null || user.username == null) {
			return false;
		}
		List<NoticeNode> unread = SQLiteHelper.getInstance().getunReadCmtMsg(context, user.username);
		return unread != null && !unread.isEmpty();
	}

	public void setCmtMsgMenuItem(Context ctx, List<MoreMenuData> moreItems, int handle) {
	}

	public void setCmtMsgMenuItemSkipEv(Activity activity, String menuItem, int handle) {
	}

	public void refreshCmtMsgMenuItem(Context ctx, int handle) {
	}

	public void getCmtMsgMenuItemCallBack(View view, String name) {
	}

	public void refreshCmtMsgMenuButton(Context ctx, Button menuButton, int handle) {
		if (menuButton != null && hasUnread(handle)) {
			BitmapUtils.getInstance(ctx).display(menuButton, R.drawable.com_access_more_new);
		}
	}
}
