/*
 * Models a rule that, when a trigger device reports a condition, runs other rules whose ids sit in
 * the exec_rules list of its first "then" entry. newHmRuleExec builds such a rule for a
 * scene-panel key, and findHmPanelKey recognises an existing one by master serial, panel serial
 * and key id. setScenePanelRules and delScenePanelRule rewrite the referenced ids. Serialization
 * goes through fastjson, with if_devices written under "if" and the base fields left out.
 * delScenePanelRule works on the current community held by LinkageManager and sends each changed
 * rule back through CLib.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLib;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public class LnkgRuleExec extends LnkgRuleBase {

    /**
     * Boxed so it can stay null; newHmRuleExec sets it to MODULE_ID_INVISIBLE, the id
     * parseRuleType needs before it can classify a rule as RULE_EXEC.
     */
    Integer module_id;
    @JSONField(name = "if")
    public ArrayList<LnkgRuleTriggerDeviceConfig> if_devices;

    public ArrayList<LnkgRuleExecutiveExecrule> then;

    /**
     * The same config name and device value are used to build a panel trigger here and to
     * recognise one in LnkgRuleTriggerDeviceConfig.findHmPanelKeyId.
     */
    static final String CONFIG_NAME_KEY_PAD = "key_pad";
    static final String DEVICE_VAULE_SCENE_PANEL = "linkage panel";

    enum JsonKey
    {
        MODULE_ID,
        IF,
        THEN
    }

    private static ArrayList<String> jsonkeys = initKeys();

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


    public Integer getModule_id() {
        return module_id;
    }

    @Override
    boolean isRefOtherRule() {
        return true;
    }


    /**
     * True when then is missing or empty, when its first entry has no exec_rules, or when that
     * list is empty; for example then=[{exec_rules:[]}] is valid but empty.
     */
    boolean isRefRuleEmpty()
    {
        return !(isRefRuleVaild() && then.get(0).exec_rules.size() > 0);
    }

    /**
     * Checks only the first then entry; a valid rule may still reference zero ids.
     */
    boolean isRefRuleVaild()
    {
        return !(then == null || then.size() == 0 || then.get(0).exec_rules == null);
    }

    /**
     * Returns the live list, not a copy, so callers such as delScenePanelRule that remove from it
     * change this rule directly.
     */
    ArrayList<Integer> getRulesId()
    {
        if (isRefRuleVaild())
            return then.get(0).exec_rules;
        return null;
    }


    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        return JSON.toJSONString(this);
    }

    /**
     * Replaces the ids in order while keeping the same list object. It does nothing when there is
     * no exec_rules list or rules is null, and an empty array clears the list.
     */
    void setScenePanelRules(int[] rules) {
        if (!isRefRuleVaild() || rules == null)
            return;

        then.get(0).exec_rules.clear();
        for (int i = 0; i < rules.length; i++) {
            then.get(0).exec_rules.add(rules[i]);
        }
    }


    /**
     * Removes rule_id from every exec rule in the current community that references it, then
     * resends each changed rule to the native layer with its existing ruleId and enable flag. It
     * returns quietly when there is no current community or that community has no rules.
     */
    public void delScenePanelRule(int rule_id) {
        LinkageCommunity commity = LinkageManager.getInstance().findCommunityById(LinkageManager.getInstance().getCurrentCommunityId());
        if (commity == null) {
            return;
        }

        if (commity.rules == null) {
            return;
        }

        // Iterates over a snapshot of the references, so the community list may change meanwhile;
        // the rule objects are shared, so edits to their id lists show up in the community.
        CopyOnWriteArrayList<LnkgRuleBase> lnkgRules = new CopyOnWriteArrayList<>();
        lnkgRules.addAll(commity.rules);

        for (int i = 0; i < lnkgRules.size(); i++)
        {
            if (lnkgRules.get(i) instanceof LnkgRuleExec)
            {
                ArrayList<Integer> rules = ((LnkgRuleExec) lnkgRules.get(i)).getRulesId();
                if (rules == null)
                {
                    continue;
                }
                boolean is_del = false;
                // Removes only the first occurrence per rule, and the break leaves the for-each
                // right after the removal, before it would step over the changed list again.
                for (int id : rules)
                {
                    if (id == rule_id)
                    {
                        // The cast selects remove(Object), so the matching value is removed rather
                        // than the element at index rule_id.
                        rules.remove((Integer) rule_id);
                        is_del = true;
                        break;
                    }
                }

                if (is_del)
                {
                    int commityHandle = LinkageManager.getInstance().getCurrentCommunityHandle();
                    int commityId = LinkageManager.getInstance().getCurrentCommunityId();

                    LnkgRuleExec changedRule = (LnkgRuleExec) lnkgRules.get(i);
                    String ruleJson = JSON.toJSONString(changedRule);

                    CLib.ClLkCommunityRuleAdd(commityHandle, commityId, changedRule.ruleId,
                                              ruleJson, changedRule.enable);
                }
            }
        }
    }

    /**
     * Builds an enabled, invisible exec rule with one scene-panel trigger (a key_pad item equal to
     * keyId and hmSn in if_sn) and one then entry listing rules, or an empty list when rules is
     * null. ruleId stays 0, and since if_sn is set directly, ruleSns stays null and
     * findRuleMasterSn on this trigger returns 0 until it is parsed again through setIf_sn.
     */
    public static LnkgRuleExec newHmRuleExec(long masterSn, long hmSn, int keyId, int[] rules) {
        LnkgRuleExec ret = new LnkgRuleExec();
        ret.enable = true;
        ret.module_id = MODULE_ID_INVISIBLE;
        ret.if_devices = new ArrayList<>();

        // if触发条件
        LnkgRuleTriggerDeviceConfig triggerDeviceConfig = new LnkgRuleTriggerDeviceConfig();
        triggerDeviceConfig.device = DEVICE_VAULE_SCENE_PANEL;
        triggerDeviceConfig.if_result = new ArrayList<>();

        LnkgConfigItemDigest item = new LnkgConfigItemDigest();
        item.config_name = CONFIG_NAME_KEY_PAD;
        item.set_value = keyId;
        triggerDeviceConfig.if_result.add(item);

        triggerDeviceConfig.if_sn = new ArrayList<>();
        triggerDeviceConfig.if_sn.add(hmSn);

        ret.if_devices.add(triggerDeviceConfig);

        // then执行结果
        ret.then = new ArrayList<>();
        LnkgRuleExecutiveExecrule executiveExec = new LnkgRuleExecutiveExecrule();

        executiveExec.exec_rules = new ArrayList<>();
        if (null != rules) {
            for (int i : rules) {
                executiveExec.exec_rules.add(i);
            }
        }
        ret.then.add(executiveExec);

        return ret;
    }

    /**
     * Returns this when a trigger device maps hmSn to masterSn through its parsed serial entries
     * and is a scene panel with an item for keyId; otherwise it returns null, including when
     * if_devices is null or empty.
     */
    public LnkgRuleExec findHmPanelKey(long masterSn, long hmSn, int keyId) {
        if (null == if_devices || if_devices.size() <= 0) {
            return null;
        }
        for (int i = 0; i < if_devices.size(); i++) {
            LnkgRuleTriggerDeviceConfig deviceCfg = if_devices.get(i);
            if (null != deviceCfg) {
                long tmpMasterSn = deviceCfg.findRuleMasterSn(hmSn);
                if (tmpMasterSn == masterSn) {
                    if (deviceCfg.findHmPanelKeyId(keyId)) {
                        return this;
                    }
                }
            }
        }
        return null;
    }
}
