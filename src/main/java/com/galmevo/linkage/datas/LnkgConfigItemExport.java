/*
 * Holds one configuration entry in UI form; LnkgConfigItem.generateExport produces it, and
 * getConfigValue reads it back when a digest is rebuilt. It carries the display type, title, unit,
 * range and current values as an Integer list, and may hold a value map that turns indexes into
 * raw values. A static table built at class load records, for each UI type, which value positions
 * hold times of day. Those positions are converted from UTC to local on export and back to UTC
 * when the value is read.
 */
package com.galmevo.linkage.datas;

import com.ixnezo.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 导出格式的联动配置项
 */

public class LnkgConfigItemExport {
    /**
     * 项目的参数类型，定义UI显示类型
     */
    enum UI_TYPE {
        /**
         * Ordinals line up with the manifest's integer ui_type, so reordering these constants
         * changes how stored numbers are read.
         */
        TYPE_NONE,
        TYPE_ROLLER,        // 滚轮类型，支持多个值
        TYPE_SLIDER,
        TYPE_CHECKBOX,
        TYPE_PULL_DOWN,     // 枚举类型,单个值
        TYPE_SIMPLE_TIMER,  // 定时时间类型
        TYPE_PERIOD_TIMER,  // 定时时段类型
        TYPE_DURATION,      // 时间段类型
        TYPE_TEMP_CURVE,    // 温度曲线类型
        TYPE_IMAGE_CHOOSE,  // 图标选择类型
        TYPE_BRIGHT_RGB,    // 亮度和颜色设置
        TYPE_PERIOD_TIMER_NO_WEEK, // 周期时段（无周期）
        TYPE_LIGHT_GROUP,   // 灯光分组设置
        TYPE_SLF_PANEL,     // 模块按键和遥控器安防面板
        TYPE_MAX
    }

    /**
     * 判断是否是可用的uitype
     * @param uiType
     * @return true：可用
     */
    public static boolean isUiTypeSupport(int uiType) {
        // Accepts 1 through 13.
        return uiType > UI_TYPE.TYPE_NONE.ordinal() && uiType < UI_TYPE.TYPE_MAX.ordinal();
    }

    public String config_name;      // 配置项的名称

    /**
     * Gives back the same number as the source ui_type.
     */
    public int getUiType() {
        return uiType.ordinal();
    }

    public UI_TYPE uiType;          // ui 显示控件的类型

    public String title;            // ui显示的名称

    public String unit;             // 使用单位

    public LnkgRangeExport range;  // 范围

    public ArrayList<Integer> setValue; // 配置项设置的的常规数值

    /**
     * Index-to-raw-value table: setValue then holds an index, which getConfigValue turns back into
     * the raw value.
     */
    ArrayList<Integer> valueMap;      // 设置值到显示值的映射表

    // 切换控件的映射
    public int cbFalseMap;
    /**
     * Together with cbFalseMap, holds value_map entries 0 and 1. Both stay 0 unless value_map had
     * exactly two elements.
     */
    public int cbTrueMap;

    public ArrayList<String> image_paths;   // 展示显示的图像路径

    /**
     * One slot per UI_TYPE ordinal from TYPE_NONE to TYPE_SLF_PANEL. Each slot lists the setValue
     * indexes that hold a time of day, or is null when none do.
     */
    public static ArrayList<ArrayList<Integer>> timeValueIndex;
    private static ArrayList<ArrayList<Integer>> initTimeValueIndex() {
        timeValueIndex = new ArrayList<ArrayList<Integer>> ();
        // The slot count equals TYPE_MAX's ordinal, so any uiType ordinal can index the list
        // directly.
        for (int i = UI_TYPE.TYPE_NONE.ordinal(); i < UI_TYPE.TYPE_MAX.ordinal(); i++) {
            ArrayList<Integer> timePos = null;
            UI_TYPE uiType = UI_TYPE.values()[i];
            switch (uiType) {
                // Simple timer uses position 0; both period timers use 0 and 1; the temperature
                // curve uses 1 and 2.
                case TYPE_SIMPLE_TIMER: {
                    timePos = new ArrayList<> ();
                    timePos.add(0);
                }
                    break;
                case TYPE_PERIOD_TIMER:
                case TYPE_PERIOD_TIMER_NO_WEEK: {
                    timePos = new ArrayList<> ();
                    timePos.add(0);
                    timePos.add(1);
                }
                    break;
                case TYPE_TEMP_CURVE: {
                    timePos = new ArrayList<> ();
                    timePos.add(1);
                    timePos.add(2);
                }
                    break;
                default:
                    break;
            }
            timeValueIndex.add(timePos);
        }
        return timeValueIndex;
    }
    // 静态变量，用于存储有时区的值的索引
    static {
        timeValueIndex = initTimeValueIndex();
    }

    public LnkgConfigItemExport() {

    }

    void setRange(LnkgConfigItem fromItem) {
        range = new LnkgRangeExport();

        // A two-element range becomes an endpoint range, and step keeps the LnkgRangeExport
        // default when absent. Otherwise, equal-sized non-empty description and value lists become
        // enumeration items paired by index. With neither, range is left as freshly constructed.
        if (fromItem.range != null && fromItem.range.size() == 2) {
            range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENDS;
            range.start = fromItem.range.get(0);
            range.end = fromItem.range.get(1);
            if (fromItem.step != null) {
                range.step = fromItem.step;
            }
        }
        else if (fromItem.range_desc != null && fromItem.range_value != null
                && fromItem.range_desc.size() > 0
                && fromItem.range_desc.size() == fromItem.range_value.size()) {
            range.rangeType = LnkgRangeExport.RANGE_TYPE.TYPE_ENUM;
            range.desc = new ArrayList<> ();
            for (int i = 0; i < fromItem.range_desc.size(); i++) {
                // DescItem is an inner class, so it has to be created through the range instance.
                LnkgRangeExport.DescItem descItem = range.new DescItem();
                descItem.label = fromItem.range_desc.get(i);
                descItem.value = fromItem.range_value.get(i);
                range.desc.add(descItem);
            }
        }
    }

    String primeKey() {
        return config_name;
    }

    boolean isCorrepondItem(String key) {
        return primeKey().equals(key);
    }

    /**
     * 对当前实例的设置值，修改为UTC时区
     */
    void convertLocalToUtcTime() {
        // Converts in place. Positions past the end of the list are skipped, so a one-element
        // value for the temperature curve is left unchanged.
        ArrayList<Integer> timePos = timeValueIndex.get(uiType.ordinal());
        if (timePos != null && setValue != null) {
            for (Integer pos : timePos) {
                if (pos < setValue.size()) {
                    setValue.set(pos, TimeUtils.daytimeLocal2Utc(setValue.get(pos)));
                }
            }
        }
    }


    /**
     * 对当前实例的设置值，修改为本地时区
     */
    void convertUtcToLocalTime() {
        // Reverse of convertLocalToUtcTime; generateExport calls it after setValue is filled.
        ArrayList<Integer> timePos = timeValueIndex.get(uiType.ordinal());
        if (timePos != null && setValue != null) {
            for (Integer pos : timePos) {
                if (pos < setValue.size()) {
                    setValue.set(pos, TimeUtils.daytimeUtc2Local(setValue.get(pos)));
                }
            }
        }
    }

    /**
     * With a value map, the first value is treated as an index. For example, map [5, 9] with
     * setValue [1] returns 9 and skips time conversion; an index outside the map falls through to
     * the normal path.
     */
    Object getConfigValue() {
        // 有设置map
        if (valueMap != null && setValue.size() > 0) {
            int v = setValue.get(0);
            // 取valueMap的对应结果
            if (v < valueMap.size() && v >= 0) {
                return valueMap.get(v);
            }
        }
        // Rewrites setValue itself, so the stored values are in UTC after this call.
        convertLocalToUtcTime();
        // One value is returned as a bare Integer; zero or several are returned as the list.
        if (setValue != null && setValue.size() == 1) {
            return setValue.get(0);
        }
        else {
            return setValue;
        }
    }

    public  boolean isTemp() {
        // True for any name containing the lowercase text "temp".
        return config_name != null && config_name.contains("temp");
    }
    public String getConfigUnit(){
        return unit == null ? "" :  unit;
    }
    /**
     * Returns the index of the enumeration item matching the first set value. It returns 0 when
     * nothing matches or any input is missing, which looks the same as a match on the first item.
     */
    public int getRangIndex(){
        if (range == null || range.desc == null || !(range.desc.size() > 0)
                || setValue == null || !(setValue.size() > 0)) {
            return 0;
        }

        for (int i = 0; i < range.desc.size(); i++) {
            if (range.desc.get(i).value == setValue.get(0)) {
                return i;
            }
        }
        return 0;
    }
}
