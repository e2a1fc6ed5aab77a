/*
 * Records one linkage configuration entry: its name, plus the value, IF/THEN position and
 * fixed/user type inherited from LnkgGlobalConfigItemDigest. A digest is built empty, copied from
 * another digest, derived from a full LnkgConfigItem with an explicit position and type, or
 * rebuilt from an LnkgConfigItemExport after the user edits it. The JsonKey table lists the fields
 * a digest accepts, and containUnknownKey uses it to flag objects that carry any other field.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * global_config和fixed_config的子项的摘要
 */

public class LnkgConfigItemDigest extends LnkgGlobalConfigItemDigest {
    /**
     * 子项ID的类型
     */
    enum JsonKey {
        CONFIG_NAME,      // 配置项的名称，string
        SET_VALUE,        // 设置值
        CONFIG_POS,       // 联动逻辑的位置， 条件或整个联动全局配置
        CONFIG_TYPE       // 附加的类型，用户配置还是固定配置
    }

    /**
     * 联动逻辑的可选位置
     */
    enum POS {
        /**
         * Stored as ordinals in config_pos: 1 for IF and 2 for THEN. The first and last constants
         * only mark the bounds.
         */
        POS_NONE,
        POS_IF,           // 条件放置
        POS_THEN,         // 结果放置
        POX_MAX
    }

    /**
     * Accepts only 1 (POS_IF) and 2 (POS_THEN).
     */
    public static boolean isPosValid(int pos) {
        return pos > POS.POS_NONE.ordinal() && pos < POS.POX_MAX.ordinal();
    }

    /**
     * 配置类型
     */
    enum TYPE {
        /**
         * Stored as ordinals in config_type: 1 for fixed and 2 for user.
         */
        TYPE_NONE,
        TYPE_FIXED,        // 固定设备配置， 需要自动加入到联动中
        TYPE_USER,         // 用户选择配置， 用户在作用的配置中选择想要的属性
        TYPEa_MAX
    }

    // 静态变量，子项属性名称表
    private static ArrayList<String> jsonkeys = initKeys();

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String> ();
        JsonKey[] kArrays = JsonKey.values();
        for (JsonKey key : kArrays) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    public static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 不在字段列表中的是未知字段
     * @param key
     * @return
     */
    public static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /**
     * 判断json中是否包含未知的key
     * @param json
     * @return
     */
    static boolean containUnknownKey(JSONObject json) {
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

    public String config_name;

    public LnkgConfigItemDigest() {
    }

    /**
     * A list value is copied into a new list, so the copy never shares the source's list. A value
     * that is neither an Integer nor an ArrayList leaves this.set_value unchanged.
     */
    void copySetValue(LnkgConfigItemDigest configSrc) {
        if (configSrc.set_value == null) {
            this.set_value = null;
        }
        else if (configSrc.set_value instanceof Integer){
            this.set_value = ((Integer)configSrc.set_value).intValue();
        }
        else if (configSrc.set_value instanceof ArrayList) {
            ArrayList<Integer> int_aray = (ArrayList<Integer>)configSrc.set_value;
            ArrayList<Integer> nvs = new ArrayList<Integer> (int_aray.size());
            for (Integer i : int_aray) {
                nvs.add(i.intValue());
            }
            this.set_value = nvs;
        }
    }

    /**
     * 使用其他的配置子项生成
     * @param configSrc
     */
    public LnkgConfigItemDigest(LnkgConfigItemDigest configSrc) {
        // A null position or type in the source leaves this object's field untouched; the value
        // goes through copySetValue.
        this.config_name = configSrc.config_name;
        if (configSrc.config_pos != null) {
            this.config_pos = configSrc.config_pos;
        }
        if (configSrc.config_type != null) {
            this.config_type = configSrc.config_type;
        }
        copySetValue(configSrc);
    }

    /**
     * 由固定配置生成配置摘要
     * @param fixedConfig
     */
    public LnkgConfigItemDigest(LnkgConfigItem fixedConfig, POS pos, TYPE type) {
        this.config_name = fixedConfig.config_name;
        // Shares the fixed item's set_value reference instead of copying it.
        this.set_value = fixedConfig.set_value;
        this.config_pos = pos.ordinal();
        this.config_type = type.ordinal();
    }

    public LnkgConfigItemDigest(LnkgConfigItemExport export) {
        this.config_name = export.config_name;
        // A one-element export value collapses to that Integer, so [3] becomes 3. Any other size
        // keeps the export's list itself.
        if (export.setValue.size() == 1) {
            this.set_value = export.setValue.get(0);
        }
        else {
            this.set_value = export.setValue;
        }
    }

    String primeKey() {
        return config_name;
    }

    /**
     * 如果是panel的key id的配置项，获取设置的id值
     * @return 其他返回非法值：0
     */
    int hmPanelKeyId() {
        // Returns the value only for the entry named key_pad that holds an Integer. Any other
        // name, or a list value, gives 0.
        if (primeKey().equals("key_pad") && set_value != null
                && set_value instanceof Integer) {
            return (Integer)set_value;
        }
        return 0;
    }
}
