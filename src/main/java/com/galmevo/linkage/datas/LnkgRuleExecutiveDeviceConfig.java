/*
 * Describes one device on the "then" side of a linkage rule. then_result holds its user config
 * items, exec_rules the ids of other rules to run, then_sn the chosen device serials and group any
 * gateway groups. checkJson vets raw JSON against the known key names and the manifest's common
 * config, and addCommConfig turns keys outside JsonKey into config items. generateExport copies
 * groups, label and serials into the export object.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRuleExecutiveDeviceConfig extends LnkgDeviceConfig {
    public ArrayList<LnkgConfigItemDigest> then_result;
    public ArrayList<Integer> exec_rules;

    public ArrayList<LnkgGwGroup> group;
    ArrayList<Long> then_sn;

    /**
     * Uses the same ordinal-indexed lower-case key list scheme as LnkgRuleBase, so the list is
     * always built in JsonKey order.
     */
    private static ArrayList<String>		jsonkeys			= initKeys();
    enum JsonKey
    {
        SELECT_TYPE,
        DEVICE,
        PRIORITY,
        FIXED_CONFIG,
        THEN_RESULT,
        THEN_SN,
        EXEC_RULES,
        LABEL,
        GROUP
    }
    private static ArrayList<String> initKeys()
    {
        ArrayList<String> keys = new ArrayList<String>();
        for (JsonKey key : JsonKey.values())
        {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }

        return keys;
    }

    static String getKeyString(JsonKey key)
    {
        return jsonkeys.get(key.ordinal());
    }

    static boolean isUnknownKey(String key)
    {
        return !jsonkeys.contains(key);
    }

    /**
     * Fails when any key outside JsonKey is not a common config in the manifest, when the base
     * device check fails, or when a then_result entry holds a key LnkgConfigItemDigest does not
     * know; a missing then_result passes. For example, {"device":"x","volume":3} needs "volume" as
     * a manifest common config.
     */
    static boolean checkJson(JSONObject json, LnkgManifest manifest)
    {
        Set<String> keys = json.keySet();
        if (keys == null) return false;

        for (String key : keys)
        {
            if (isUnknownKey(key))
            {
                LnkgConfigItem item = manifest.findCommConfig(key);
                if (item == null) return false;
            }
        }
        if (!LnkgDeviceConfig.checkJson(json))
        {
            return false;
        }

        JSONArray array = json.getJSONArray(getKeyString(JsonKey.THEN_RESULT));
        if (array != null)
        {
            int i = 0;
            for ( ; i < array.size(); i++)
            {
                if (LnkgConfigItemDigest.containUnknownKey(array.getJSONObject(i)))
                {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Returns a single-select config whose device name is the manifest's global-config key.
     */
    static LnkgRuleExecutiveDeviceConfig generateGlobalDevice()
    {
        LnkgRuleExecutiveDeviceConfig ret = new LnkgRuleExecutiveDeviceConfig();
        ret.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        ret.select_type = SELECT_TYPE.TYPE_SINGLE.ordinal();

        return ret;
    }


    public LnkgRuleExecutiveDeviceConfig() {
        super();
    }

    /**
     * Shares the module's for_user_config list rather than copying it, so while that list is
     * non-null, items added through addConfigItem also appear in the module.
     */
    public LnkgRuleExecutiveDeviceConfig(LnkgModuleDeviceConfig device) {
        super(device);
        this.then_result = device.for_user_config;
    }

    @Override
    protected void setModuleValues(LnkgModuleDeviceConfig moudle) {
        if (moudle == null) {
            return;
        }
        super.setModuleValues(moudle);

        // Creates an empty group list only for modules with groups enabled and keeps any existing
        // list, so generateExport emits groups only for such devices.
        if ((moudle.groupEnable != 0) && (this.group == null)) {
            this.group = new ArrayList<LnkgGwGroup>();
        }
    }

    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems()
    {
        return then_result;
    }

    /**
     * Items that addFixedConfigItem does not take go to the front of then_result, so adding A and
     * then B gives [B, A].
     */
    @Override
    public void addConfigItem(LnkgConfigItemDigest config)
    {
        if (!addFixedConfigItem(config))
        {
            if (then_result == null) then_result = new ArrayList<LnkgConfigItemDigest>();
            then_result.add(0, config);
        }
    }

    /**
     * Replaces the list and flattens the JSON array: a Long adds one serial, an object is read as
     * RfSn and adds all its slave serials, and any other element is skipped. A cast error is
     * thrown if obj is not a JSONArray.
     */
    public void setThen_sn(Object obj)
    {
        then_sn = new ArrayList<Long>();

        JSONArray array = (JSONArray)obj;
        for (int i = 0; i < array.size(); i++)
        {
            Object sn = array.get(i);
            if (sn instanceof Long)
            {
                then_sn.add((Long)sn);
            }
            else if (sn instanceof JSONObject)
            {
                RfSn rfsn = JSONObject.toJavaObject((JSONObject)sn, RfSn.class);
                then_sn.addAll(rfsn.slave_sn);
            }
        }
    }

    @Override
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        LnkgModuleConfigExport ret = super.generateExport(manifest);
        // ret.group starts as a fresh list, and each group is wrapped in LnkgGwGroupExport before
        // addGroup.
        if (this.group != null) {
            ret.group = new ArrayList<>();
            for (LnkgGwGroup g : this.group) {
                LnkgGwGroupExport export = new LnkgGwGroupExport(g);
                ret.addGroup(export);
            }
        }
        // label is an int here and a boolean in the export, so any nonzero value exports as true.
        ret.label = (this.label != 0);

        if (then_sn != null && then_sn.size() > 0) {
            ret.selectDevcieSn = new ArrayList<>();
            ret.selectDevcieSn.addAll(then_sn);
        }
        return ret;
    }

    /**
     * Unlike checkJson, this throws at the first unknown key missing from the manifest, naming the
     * key and primeKey(), and items added before that point remain. Each matched key becomes a
     * then-position user item carrying the JSON value, prepended by addConfigItem.
     */
    void addCommConfig(JSONObject json, LnkgManifest manifest) throws LnkgUpdateExcption
    {
        Set<String> keys = json.keySet();

        for (String key : keys)
        {
            if (isUnknownKey(key))
            {
                LnkgConfigItem item = manifest.findCommConfig(key);
                if (item == null)
                {
                    throw new LnkgUpdateExcption("cannot find " + key + " in common config, device = " + primeKey());
                }

                LnkgConfigItemDigest newConfig = new LnkgConfigItemDigest(item, LnkgConfigItemDigest.POS.POS_THEN, LnkgConfigItemDigest.TYPE.TYPE_USER);
                newConfig.setSet_value(json.get(key));

                addConfigItem(newConfig);
            }
        }

    }
}
