/*
 * Describes one device on the "if" side of a linkage rule. if_result holds the condition items and
 * if_sn a flat list of serials, while ruleSns keeps the entries as parsed, each a plain Long or an
 * RfSn grouping slaves under a master. setIf_sn fills both lists, and getIf_sn rebuilds the
 * grouped form from if_sn by asking LinkageManager for each serial's master. findRuleMasterSn and
 * findHmPanelKeyId let LnkgRuleExec.findHmPanelKey match a scene-panel key. Validation,
 * common-config loading and export mirror the then side, but at the if position.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRuleTriggerDeviceConfig extends LnkgDeviceConfig {
    public ArrayList<LnkgConfigItemDigest> if_result;
    ArrayList<Long> if_sn;
    /**
     * Filled only by setIf_sn; it stays null for a config built in code, and findRuleMasterSn then
     * returns 0.
     */
    private ArrayList<Object> ruleSns; // Long或RfSn
    public ArrayList<LnkgGwGroup> group;

    private static ArrayList<String> jsonkeys = initKeys();

    enum JsonKey {
        SELECT_TYPE,
        DEVICE,
        PRIORITY,
        FIXED_CONFIG,
        IF_RESULT,
        IF_SN,
        LABEL,
        GROUP
    }

    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String>();
        for (JsonKey key : JsonKey.values()) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }

        return keys;
    }

    static String getKeyString(JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    static boolean isUnknownKey(String key) {
        return !jsonkeys.contains(key);
    }

    /**
     * Runs the same checks as the then side, applied to if_result: unknown keys must be manifest
     * common configs, the base check must pass, and digests must hold only known keys.
     */
    static boolean checkJson(JSONObject json, LnkgManifest manifest) {
        Set<String> keys = json.keySet();
        if (keys == null) return false;

        for (String key : keys) {
            if (isUnknownKey(key)) {
                LnkgConfigItem item = manifest.findCommConfig(key);
                if (item == null) return false;
            }
        }
        if (!LnkgDeviceConfig.checkJson(json)) {
            return false;
        }

        JSONArray array = json.getJSONArray(getKeyString(JsonKey.IF_RESULT));
        if (array != null) {
            int i = 0;
            for (; i < array.size(); i++) {
                if (LnkgConfigItemDigest.containUnknownKey(array.getJSONObject(i))) {
                    return false;
                }
            }
        }

        return true;
    }

    static LnkgRuleTriggerDeviceConfig generateGlobalDevice() {
        LnkgRuleTriggerDeviceConfig ret = new LnkgRuleTriggerDeviceConfig();
        ret.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        ret.select_type = SELECT_TYPE.TYPE_SINGLE.ordinal();

        return ret;
    }


    public LnkgRuleTriggerDeviceConfig() {
        super();
    }

    /**
     * Shares the module's for_user_config list rather than copying it.
     */
    public LnkgRuleTriggerDeviceConfig(LnkgModuleDeviceConfig device) {
        super(device);
        this.if_result = device.for_user_config;
    }

    @Override
    protected void setModuleValues(LnkgModuleDeviceConfig moudle) {
        if (moudle == null) {
            return;
        }
        super.setModuleValues(moudle);

        // Creates a group list only when the module enables groups and none exists yet.
        if ((moudle.groupEnable != 0) && (this.group == null)) {
            this.group = new ArrayList<LnkgGwGroup>();
        }
    }

    /**
     * Keeps a serial whose master is itself as a plain Long, adds a serial with a different
     * nonzero master to the RfSn for that master (created on first use), and drops a serial whose
     * master is 0. Example: if 10 is its own master and 20 is the master of both 21 and 22, if_sn
     * [10,21,22] yields [10, RfSn(20, 21)], with 22 then added by addSlave.
     */
    public ArrayList<Object> getIf_sn() {
        if (if_sn == null) return null;

        ArrayList<Object> sns = new ArrayList<>();
        for (long sn : if_sn) {
            long msn = LinkageManager.getInstance().findMaster(sn);
            if (msn == sn) {
                sns.add(Long.valueOf(sn));
            } else if (msn != 0) {
                boolean flag = false;
                for (int i = 0; i < sns.size(); i++) {
                    if (sns.get(i) instanceof RfSn) {
                        RfSn rfsn = (RfSn) sns.get(i);
                        if (rfsn.master_sn == msn) {
                            rfsn.addSlave(sn);
                            flag = true;
                            break;
                        }
                    }
                }
                if (!flag) 
                    sns.add(new RfSn(msn, sn));
            }
        }

        return sns;
    }

    /**
     * Keeps two views of one array: if_sn is flat with every slave serial, and ruleSns holds each
     * entry as given. Example: [5, {master_sn:9, slave_sn:[11,12]}] gives if_sn [5,11,12] and
     * ruleSns [5, an RfSn for 9]. Other element types are skipped.
     */
    public void setIf_sn(Object obj) {
        if_sn = new ArrayList<Long>();
        ruleSns = new ArrayList<Object>();

        JSONArray array = (JSONArray) obj;
        for (int i = 0; i < array.size(); i++) {
            Object sn = array.get(i);
            if (sn instanceof Long) {
                if_sn.add((Long) sn);
                ruleSns.add((Long) sn);
            } else if (sn instanceof JSONObject) {
                RfSn rfsn = JSONObject.toJavaObject((JSONObject) sn, RfSn.class);
                if_sn.addAll(rfsn.slave_sn);
                ruleSns.add(rfsn);
            }
        }
    }

    /**
     * Matches only when primeKey() equals the scene-panel device value and some if_result item
     * reports keyId through hmPanelKeyId(); a null if_result gives false.
     */
    public boolean findHmPanelKeyId(int keyId) {
        String primeKey = primeKey();
        if (!primeKey.equals(LnkgRuleExec.DEVICE_VAULE_SCENE_PANEL)) {
            return false;
        }
        if (null == if_result) {
            return false;
        }
        for (int i = 0; i < if_result.size(); i++) {
            LnkgConfigItemDigest config = if_result.get(i);
            if (config.hmPanelKeyId() == keyId) {
                return true;
            }
        }
        return false;
    }

    // Returns the master sn of the rule entry that contains sn, or 0 if none does.
    public long findRuleMasterSn(long sn) {
        if (null == ruleSns) {
            return 0;
        }

        for (Object object : ruleSns) {
            if (object instanceof Long) {
                Long slavelSn = (Long) object;
                // A plain entry counts as its own master, so with ruleSns [5] a lookup of 5
                // returns 5.
                if (sn == slavelSn) {
                    return slavelSn;
                }
            } else if (object instanceof RfSn) {
                RfSn rfSn = (RfSn) object;
                // The first matching entry wins; with [RfSn for 9 holding 11 and 12], a lookup of
                // 12 returns 9.
                if (rfSn.containSlaveSn(sn)) {
                    return rfSn.master_sn;
                }
            }
        }
        return 0;
    }

    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems() {
        return if_result;
    }

    @Override
    public void addConfigItem(LnkgConfigItemDigest config) {
        // Items that addFixedConfigItem does not take are prepended, so the newest comes first.
        if (!addFixedConfigItem(config)) {
            if (if_result == null) if_result = new ArrayList<LnkgConfigItemDigest>();
            if_result.add(0, config);
        }
    }

    @Override
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        LnkgModuleConfigExport ret = super.generateExport(manifest);
        if (this.group != null) {
            ret.group = new ArrayList<>();
            for (LnkgGwGroup g : this.group) {
                LnkgGwGroupExport export = new LnkgGwGroupExport(g);
                ret.addGroup(export);
            }
        }
        ret.label = (this.label != 0);

        // Exports the flat if_sn, so slaves grouped under an RfSn appear as individual serials and
        // their master serial is not included.
        if (if_sn != null && if_sn.size() > 0) {
            ret.selectDevcieSn = new ArrayList<>();
            ret.selectDevcieSn.addAll(if_sn);
        }
        return ret;
    }

    /**
     * Throws at the first unknown key missing from the manifest, naming the key and device. Each
     * matched key becomes a user item at the if position, prepended by addConfigItem.
     */
    void addCommConfig(JSONObject json, LnkgManifest manifest) throws LnkgUpdateExcption {
        Set<String> keys = json.keySet();

        for (String key : keys) {
            if (isUnknownKey(key)) {
                LnkgConfigItem item = manifest.findCommConfig(key);
                if (item == null) {
                    throw new LnkgUpdateExcption("cannot find " + key + " in common config, device = " + primeKey());
                }

                LnkgConfigItemDigest newConfig = new LnkgConfigItemDigest(item, LnkgConfigItemDigest.POS.POS_IF, LnkgConfigItemDigest.TYPE.TYPE_USER);
                newConfig.setSet_value(json.get(key));

                addConfigItem(newConfig);
            }
        }

    }
}
