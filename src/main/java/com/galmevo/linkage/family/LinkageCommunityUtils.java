/*
 * Static helpers that read the current family and member from the LinkageManager singleton, decide
 * whether the user created a family, look up shortcuts, map role ids to head images and show
 * linkage error messages. Each call asks the manager again, so results follow whichever family is
 * current at call time.
 */
package com.galmevo.linkage.family;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;

/**
 * Shortcuts to the current family (community) and its members for the pages.
 */
public class LinkageCommunityUtils {
	/** 会话离线 */
	private static final int ERR_SESSION_OFFLINE = LinkageManager.LA_PHONE_ALL_SESSION_OFFLINE;

	/** 成员头像, 下标是成员的 roleId */
	private static final int[] HEAD_RES_ID = {
			R.drawable.family_role_father,
			R.drawable.family_role_mother,
			R.drawable.family_role_grandpa,
			R.drawable.family_role_grandma,
			R.drawable.family_role_son,
			R.drawable.family_role_daughter
	};

	public static LinkageCommunityExport getCurrentCommunity() {
		LinkageManager lm = LinkageManager.getInstance();
		return lm.findCommmunityById(lm.getCurrentCommunityId());
	}

	public static LinkageCommunityMemberExport getMyMemberInfo() {
		LinkageManager lm = LinkageManager.getInstance();
		return lm.getMemberInfoOfMe(lm.getCurrentCommunityId());
	}

	/**
	 * The creator is the first member of a family.
	 */
	private static boolean isSuper(LinkageCommunityExport community) {
		// With no family or an empty member list there is no creator to compare with, so the
		// answer is false.
		if (community == null || community.members.size() == 0) {
			return false;
		}
		LinkageCommunityMemberExport me = LinkageManager.getInstance().getMemberInfoOfMe(community.id);
		// Member 0 counts as the creator and user ids are compared; a user who is the second of
		// three members gets false, as does a user with no member info.
		return me != null && community.members.get(0).id == me.id;
	}

	public static boolean isSuperInCurCommunity() {
		return isSuper(getCurrentCommunity());
	}

	/**
	 * Scans the digests for one whose id equals the given value and checks that family; a value
	 * matching no digest gives false.
	 */
	public static boolean isSuperInCommunity(int communityHandle) {
		LinkageManager lm = LinkageManager.getInstance();
		for (LnkgCommunityDigestExport d : lm.getCommunityDigests()) {
			if (d.id == communityHandle) {
				return isSuper(lm.findCommmunityById(d.id));
			}
		}
		return false;
	}

	public static LnkgShortcutExport getShortcutInCurCommunity(int index) {
		LinkageCommunityExport community = getCurrentCommunity();
		// Out-of-range indexes, negative or past the end, give null rather than throwing.
		if (community == null || index < 0 || index >= community.shortcuts.size()) {
			return null;
		}
		return community.shortcuts.get(index);
	}

	public static int[] getAllHeadResId() {
		// A copy is returned so callers cannot change the shared table.
		return HEAD_RES_ID.clone();
	}

	public static int getMemberHeadRes(int roleId) {
		// Role ids outside the table, for example -1 or 6, fall back to the first head.
		if (roleId < 0 || roleId >= HEAD_RES_ID.length) {
			return HEAD_RES_ID[0];
		}
		return HEAD_RES_ID[roleId];
	}

	public static Bitmap getMyHeadBitmap() {
		LinkageCommunityMemberExport me = getMyMemberInfo();
		// With no member info for the current family, role 0's head is decoded.
		int res = getMemberHeadRes(me == null ? 0 : me.roleId);
		return BitmapFactory.decodeResource(CLibApplication.getAppContext().getResources(), res);
	}

	/**
	 * Shows the message of a linkage server error and returns it; an error without its own
	 * message gives "" and shows nothing.
	 */
	public static String showLinkageErrMsg(Context context, int err) {
		// Only the session-offline code has a message here; any other code, 0 included, returns ""
		// and shows no toast.
		String msg = "";
		if (err == ERR_SESSION_OFFLINE) {
			msg = context.getString(R.string.linage_err_session_offline);
		}
		if (msg.length() > 0) {
			AlertToast.showAlert(context, msg);
		}
		return msg;
	}
}
