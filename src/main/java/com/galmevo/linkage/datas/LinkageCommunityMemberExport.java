/*
 * Page copy of a family member, built only inside this package from a LinkageCommunityMember by
 * copying its four fields one by one.
 */
package com.galmevo.linkage.datas;

/**
 * 页面使用的家庭成员
 */
public class LinkageCommunityMemberExport {
	/** 用户id, 也是分享的索引 */
	public int id;
	/** 成员名称 */
	public String desc;
	/** 头像(角色)序号 */
	public int roleId;
	/** 加入时间, 秒 */
	public int joinTime;

	LinkageCommunityMemberExport(LinkageCommunityMember member) {
		id = member.id;
		desc = member.desc;
		roleId = member.roleId;
		joinTime = member.joinTime;
	}
}
