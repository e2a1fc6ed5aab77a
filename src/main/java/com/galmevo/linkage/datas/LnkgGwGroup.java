/*
 * Gateway sn and chosen group ids of a rule; setValue fills them from the export form with its own
 * copy of the id list.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 规则中网关的灯组: 网关sn和选中的组id
 */
public class LnkgGwGroup {
    public long gwsn;
    public ArrayList<Integer> gid;

    void setValue(LnkgGwGroupExport export) {
        gwsn = export.gwsn;
        gid = export.gid == null ? null : new ArrayList<Integer>(export.gid);
    }
}
