/*
 * Plain holder of one family's name, id and handle, filled by other code for the family list.
 */
package com.galmevo.linkage.datas;

/**
 * 家庭列表用的家庭摘要
 */
public class LnkgCommunityDigestExport {
    public String name;
    public int id;
    public int handle;
}
