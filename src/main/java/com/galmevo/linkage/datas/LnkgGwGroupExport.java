/*
 * Export form of a gateway light group, built with its own copy of the group id list, so page
 * edits leave the rule's list alone.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 导出格式的网关灯组，组id列表是复制的
 */
public class LnkgGwGroupExport {
    public long gwsn;
    public ArrayList<Integer> gid;

    public LnkgGwGroupExport(LnkgGwGroup group) {
        gwsn = group.gwsn;
        if (group.gid != null) {
            gid = new ArrayList<Integer>(group.gid);
        }
    }
}
