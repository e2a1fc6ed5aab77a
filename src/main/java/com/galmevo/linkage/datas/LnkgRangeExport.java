/*
 * Allowed values of a config item; the seek bar row reads start, end and step only when rangeType
 * is TYPE_ENDS, and step starts at 1.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * 导出格式的配置项范围：两端值加步进，或者枚举的显示名称和对应值
 */
public class LnkgRangeExport {
    public enum RANGE_TYPE {
        TYPE_NONE,
        TYPE_ENDS,      // start到end，按step步进
        TYPE_ENUM       // desc列出的值
    }

    /**
     * Non-static inner class, so each DescItem has to be created through an LnkgRangeExport
     * instance.
     */
    public class DescItem {
        public String label;
        public int value;
    }

    public RANGE_TYPE rangeType = RANGE_TYPE.TYPE_NONE;
    public int start;
    public int end;
    public int step = 1;
    public ArrayList<DescItem> desc;
}
