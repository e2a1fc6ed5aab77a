/*
 * Holds one full linkage configuration entry from the manifest, adding display and range metadata
 * to the name and value kept by LnkgConfigItemDigest, and turns it into an LnkgConfigItemExport
 * for the UI. JSON field names come from the JsonKey enum, lower-cased, and are stored in
 * declaration order, so a key's ordinal is its index in the name table. generateExport first
 * checks the UI type and the range. It then copies the display fields, builds the range through
 * the export's setRange, chooses the passed value or the stored default, maps it through
 * value_map, and finally shifts time fields from UTC to local. As a cache register, downloadImage
 * swaps image URLs for local paths returned by LinkageCache, and updateImage replaces a URL with a
 * newer path.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 联动的配置子项
 */

public class LnkgConfigItem extends LnkgConfigItemDigest implements LinkageCache.CacheRegister{
    // 静态变量，子项属性名称表
    private static ArrayList<String> jsonkeys = initKeys();

    /**
     * 配置子项的json字段
     */
    enum JsonKey {
        /**
         * Each constant's lower-cased name is an accepted JSON field; for example, SET_PARAMS is
         * read as set_params. An object holding any field not listed here makes containUnknownKey
         * return true.
         */
        CONFIG_NAME,      // 配置项的名称，string
        SET_VALUE,        // 设置值
        UI_TYPE,          // UI类型，int
        TITLE,            // config名称的显示
        SET_PARAMS,       // 原始数值的显示
        UNIT,             // 原始数值的单位
        RANGE_DESC,       // 范围描述
        RANGE_VALUE,      // 范围对应的值
        VALUE_MAP,        // 设置值的显示
        RANGE,            // int[2], 范围: 左闭右闭
        STEP,             // int, 步长
        IMAGE_ARRAY       // 图片Url数组
    }


    /**
     * Ordinal into LnkgConfigItemExport.UI_TYPE; generateExport accepts only values strictly
     * between TYPE_NONE and TYPE_MAX, that is 1 to 13.
     */
    public int ui_type;

    public String title;             // config名称的显示

    public ArrayList<String> set_params;   // 原始数值的显示

    public String unit;

    /**
     * Closed [min, max] pair. Only a list of exactly two elements counts as a range in rangeValid
     * and setRange; anything else falls back to the range_desc and range_value enumeration.
     */
    public ArrayList<Integer> range;

    public ArrayList<String> range_desc;   // 范围描述, 单字节设置项显示

    public ArrayList<Integer> range_value; // 范围描述对应的值， 对设备上报的值可能不同

    /**
     * Entry i is the raw value shown as choice i, so the export stores indexes: value_map [5, 9]
     * with set value 9 exports 1. A two-element map also supplies the checkbox's unchecked and
     * checked values.
     */
    public ArrayList<Integer> value_map;   // 原始数值set_value => map中的index => 显示的字符串title

    public Integer step;             // 步进

    public ArrayList<String> image_array;  // 图片Url数组

    /**
     * Runs once at class load; Locale.ENGLISH keeps the lower-cased names independent of the
     * device locale.
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String> ();
        JsonKey[] kArrays = JsonKey.values();
        for (JsonKey key : kArrays) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    /**
     * Works only because jsonkeys holds the names in enum declaration order.
     */
    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 不在字段列表中的是未知字段
     * @param key
     * @return
     */
    public static boolean isUnknownKey(String key) {
        // The match is exact and case-sensitive, so "Title" counts as unknown.
        return !jsonkeys.contains(key);
    }

    /**
     * 判断json中是否包含未知的key
     * @param json
     * @return
     */
    static boolean containUnknownKey(JSONObject json) {
        // A null object or a null key set counts as having no unknown keys; otherwise a single
        // unrecognised field is enough to return true.
        if (json == null) {
            return false;
        }
        Set<String> keyset = json.keySet();
        if (keyset == null) {
            return false;
        }
        for (String key : keyset) {
            if (isUnknownKey(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    String primeKey() {
        return config_name;
    }

    /**
     * config_name must be non-null, since equals is called on it.
     */
    boolean sameConfig(String configName) {
        return primeKey().equals(configName);
    }

    /**
     * Asks the shared LinkageCache for each image URL and passes this item as the register. When a
     * non-empty local path comes back, it replaces the URL at the same index; otherwise the URL is
     * kept.
     */
    void downloadImage() {
        if (image_array != null) {
            for (int i = 0; i < image_array.size(); i++) {
                String localPath = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(
                        image_array.get(i), LinkageCache.TYPE.TYPE_IMG, this, 0);
                // 需要更新，修改imgurl
                if (!TextUtils.isEmpty(localPath)) {
                    image_array.set(i, localPath);
                }
            }
        }
    }

    @Override
    public void updateImage(String oldUrl, String newPath) {
        if (image_array != null) {
            // Only the first occurrence of oldUrl is replaced; a URL not in the list is ignored.
            int index = image_array.indexOf(oldUrl);
            // 变化了
            if (index >= 0) {
                image_array.set(index, newPath);
            }
        }
    }

    @Override
    public boolean update(String url, String fPath, int url_type) {
        return false;   // 不需要更新UI
    }

    /**
     * 校验range的有效性, 如果没有有效的range，则需要range_desc和range_value同时存在且大小一致，或者都不存在
     * @return true：正确
     */
    boolean rangeValid() {
        // Examples: range [0, 100] passes whatever the descriptions are. Descriptions [low, high]
        // with values [1, 2] pass. Two descriptions with three values fail, as do two empty lists
        // and a three-element range with no descriptions.
        if (range != null && range.size() == 2) {
            return true;
        }
        if (range_desc != null && range_value != null) {
            return range_desc.size() == range_value.size() && range_desc.size() > 0;
        }
        return (range == null && range_desc == null && range_value == null);
    }

    /**
     * 将联动项生成导出项
     * @return
     */
    LnkgConfigItemExport generateExport(Object setValue) throws LnkgUpdateExcption {
        // The message appends set_params so the log shows which entry carried the unsupported
        // type.
        if (!LnkgConfigItemExport.isUiTypeSupport(ui_type)) {
            StringBuilder builder = new StringBuilder();
            builder.append("not support uitype ").append(ui_type).append(" set params is :\n");
            if (set_params != null) {
                for (String param : set_params) {
                    builder.append(param).append(" ");
                }
            }
            throw new LnkgUpdateExcption(builder.toString());
        }
        if (!rangeValid()) {
            throw new LnkgUpdateExcption("range invalid, ui_type = "+ ui_type);
        }

        LnkgConfigItemExport export = new LnkgConfigItemExport();

        // The index cannot go out of bounds, because isUiTypeSupport has already limited ui_type
        // to 1..13.
        export.uiType = LnkgConfigItemExport.UI_TYPE.values()[ui_type];
        export.title = title;
        export.unit = unit;
        export.valueMap = value_map;
        // With exactly two map entries, entry 0 is the raw value for unchecked and entry 1 the raw
        // value for checked; otherwise both stay 0.
        if (value_map != null && value_map.size() == 2) {
            export.cbFalseMap = value_map.get(0);
            export.cbTrueMap = value_map.get(1);
        }
        export.image_paths = image_array;
        export.setRange(this);
        export.setValue = new ArrayList<> ();
        Object setV = setValue;
        // 有设置值用设置值，没有用默认值
        if (setV == null) {
            setV = set_value;
        }
        // A single Integer becomes a one-element list holding its value_map index. For example,
        // raw 9 with map [5, 9] gives [1].
        if (setV instanceof Integer) {
            Integer mapValue = mappedValue((Integer)setV);
            // 不在map里面则直接使用原始值
            if (mapValue != null) {
                export.setValue.add(mapValue);
            }
            else {
                export.setValue.add((Integer)setV);
            }
        }
        else if (setV != null) {
            // Any non-null, non-Integer value is treated as a list of Integers.
            export.setValue.addAll((ArrayList<Integer>)setV);
        }

        // Must run after setValue is filled, because it rewrites the time positions listed for
        // uiType in place.
        export.convertUtcToLocalTime();
        export.config_name = config_name;
        return export;
    }

    /**
     * 将value值通过value表获取map
     * @param value
     * @return
     */
    private Integer mappedValue(Integer value) {
        // Returns the first index whose entry equals value, so a duplicated raw value always maps
        // to its lowest index. Returns null when there is no map or no match.
        if (value_map == null) {
            return null;
        }
        for (int i = 0; i < value_map.size(); i++) {
            if (value.equals(value_map.get(i))) {
                return i;
            }
        }
        return null;
    }

    /**
     * Only set_value is taken, and the reference is shared with the digest, not copied.
     */
    void setValues(LnkgConfigItemDigest configDigest) {
        this.set_value = configDigest.set_value;
    }
}
