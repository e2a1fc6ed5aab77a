/*
 * Builds a rule's config view from raw rule JSON after validating its keys and devices against the
 * manifest. A failed check, or an exception while parsing, falls back to the header-only
 * LnkgModuleExport constructor, with an ability chosen by the failure type. The lower-cased names
 * of the JsonKey values are the known rule keys, and any other key must name a manifest global
 * config.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class LnkgRule extends LnkgRuleBase {
    /** 不显示的模块id  */
    static final int NOT_SHOW_ID = 0;
    enum JsonKey {
        MODULE_ID,
        MODULE_NAME,
        DESC,
        DESC_DELIMITER,
        IF_IMAGE,
        THEN_IMAGE,
        BG_COLOR,
        IF,
        THEN
    }
    /**
     * Filled during class initialization, in enum order, so getKeyString can index the list by
     * ordinal; for example, MODULE_ID maps to "module_id".
     */
    private static ArrayList<String> jsonkeys = initKeys();
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<>();
        final LnkgRule.JsonKey[] allKeys = LnkgRule.JsonKey.values();
        for (final LnkgRule.JsonKey key : allKeys) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }
    static String getKeyString(LnkgRule.JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }
    /**
     * Any key outside the fixed names counts as unknown; callers then look it up as a global
     * config.
     */
    static boolean isUnknownKey(String unknownKey) {
        return jsonkeys.contains(unknownKey) ? false : true;
    }
    /**
     * Returns false for null input, for an unknown key that is not a global config, or for any if
     * or then device failing its own check; missing if or then arrays pass.
     */
    static boolean checkJson(JSONObject jsonObject, LnkgManifest cfg) {
        if (jsonObject == null) {
            return false;
        }
        Set<String> rawKeys = jsonObject.keySet();
        if (rawKeys == null) {
           return false;
        }
        for (final String keyword : rawKeys) {
            if (isUnknownKey(keyword)) {
                if (cfg.findGlobalConfig(keyword) == null) {
                    return false;
                }
            }
        }

        JSONArray ifArray = jsonObject.getJSONArray(getKeyString(LnkgRule.JsonKey.IF));
        if (ifArray != null) {
            for (int i=0; i<ifArray.size(); ++i) {
                JSONObject ifJsonCfg = ifArray.getJSONObject(i);
                if (!LnkgRuleTriggerDeviceConfig.checkJson(ifJsonCfg, cfg)) {
                    return false;
                }
            }
        }

        JSONArray thenArray = jsonObject.getJSONArray(getKeyString(LnkgRule.JsonKey.THEN));
        if (thenArray != null) {
            for (int i=0; i<thenArray.size(); ++i) {
                JSONObject thenJsonCfg = thenArray.getJSONObject(i);
                if (!LnkgRuleExecutiveDeviceConfig.checkJson(thenJsonCfg, cfg)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 读取到的json转换成的模块配置
     */
    public LnkgModuleExport config ;

    public LnkgRule(){}
    public LnkgRule(JSONObject jsonObject) {
        LnkgManifest lnkgManifest =  LinkageManager.getInstance().getManifest();
        // JSON that fails validation is kept only for display and deletion, marked as needing an
        // update.
        if (!checkJson(jsonObject, lnkgManifest)) {
            config = new LnkgModuleExport(jsonObject);
            config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
        } else {
            try {
                config = new LnkgModuleExport(lnkgManifest, jsonObject);
            } catch (LnkgUpdateExcption e1) {
                config = new LnkgModuleExport(jsonObject);
                config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
                e1.printStackTrace();
                Log.CLibService.e("lnkg rule exception, e = " + e1.getMessage());
            } catch (LnkgEditException e1) {
                config = new LnkgModuleExport(jsonObject);
                config.setAbility(LnkgModuleExport.ABILITY.DELETE_ONLY);
                e1.printStackTrace();
                Log.CLibService.e("lnkg rule exception, e = " + e1.getMessage());
            } catch (Exception e1) {
                config = new LnkgModuleExport(jsonObject);
                config.setAbility(LnkgModuleExport.ABILITY.DELETE_NEED_UPDATE);
                e1.printStackTrace();
                Log.CLibService.e("lnkg rule exception, e = " + e1.getMessage());
            }
        }
    }
}
