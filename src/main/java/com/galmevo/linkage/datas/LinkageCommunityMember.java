/*
 * Copies a family member's user id, name, role and join time out of the native share description
 * into package-private fields.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.clib.ClibLnkgShareDesc;

/**
 * 家庭成员，由原生库上报的分享描述转换而来
 */
public class LinkageCommunityMember {
	int id;
	String desc;
	int roleId;
	int joinTime;

	public LinkageCommunityMember(ClibLnkgShareDesc share) {
		id = share.user_id;
		desc = share.desc;
		roleId = share.role_id;
		joinTime = share.join_time;
	}
}
