/*
 * Holds the value, IF/THEN position and fixed/user type of a linkage entry, with position and type
 * stored as enum ordinals. setSet_value turns parsed JSON into an Integer or an ArrayList of
 * Integers. setConfigValues pulls the value back from an edited export and converts its time
 * fields to UTC on the way.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;

/**
 * module.global_config的的摘要
 */

public class LnkgGlobalConfigItemDigest {
    /**
     * The shown setters store null, an Integer or an ArrayList<Integer>, and readers use
     * instanceof to tell them apart.
     */
    Object set_value;

    public Integer config_pos;
    public Integer config_type;

    public LnkgGlobalConfigItemDigest() {
    }

    public LnkgGlobalConfigItemDigest(LnkgConfigItemDigest fixedConfig) {
        this.set_value = fixedConfig.set_value;
        this.config_pos = fixedConfig.config_pos;
        this.config_type = fixedConfig.config_type;
    }

    public void setSet_value(Object value) {
        // Null and unsupported types keep the previous value; a JSON array such as [8, 30] becomes
        // a new Integer list.
        if (value == null) {
            return;
        }
        if (value instanceof Integer) {
            this.set_value = ((Integer)value).intValue();
        }
        else if (value instanceof JSONArray) {
            JSONArray jarray = (JSONArray)value;
            ArrayList<Integer> nvs = new ArrayList<Integer> (jarray.size());
            for (int i = 0; i < jarray.size(); i++) {
                nvs.add(jarray.getInteger(i));
            }
            this.set_value = nvs;
        }
    }

    public Object getSet_value() {
        return set_value;
    }

    void setConfigValues(LnkgConfigItemExport exportConfig) {
        if (exportConfig == null) {
            return;
        }
        // getConfigValue also converts the export's own time positions to UTC in place.
        this.set_value = exportConfig.getConfigValue();
    }

    void setGlobalPos(LnkgConfigItemDigest.POS pos) {
        this.config_pos = pos.ordinal();
    }

    void setGlobalType(LnkgConfigItemDigest.TYPE type) {
        this.config_type = type.ordinal();
    }
}
