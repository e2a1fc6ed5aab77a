/*
 * Holds an editable view of one linkage rule: its header fields, its if/then image lists, its
 * trigger and executive device configs, and an ability flag that tells callers whether the rule
 * may be edited or only deleted. A rule JSON is matched against the inner module that
 * LinkageManager finds by module_id. Its devices are placed into that module's slots, and any
 * top-level key outside the rule's known keys becomes a global config. A module template can
 * instead be exported directly. A header-only constructor is the fallback when full parsing fails.
 * toRuleJson reverses the process, and updateImage patches cached image paths when the cache
 * reports a new location.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class LnkgModuleExport implements LinkageCache.CacheRegister {
    /**
     * Set by LnkgRule's error handling and by the template constructor: ALL allows editing, while
     * both DELETE values restrict the rule to deletion, one of them also marking that an update is
     * needed.
     */
    public enum ABILITY {
        ALL,
        DELETE_ONLY,
        DELETE_NEED_UPDATE;
    }

    public static final int DEV_IFDEV = 1;
    public static final int DEV_THENDEV = 2;

    /**
     * Defaults to ALL, so only a failed parse or an unsupported module lowers it.
     */
    private ABILITY editable = ABILITY.ALL;

    public int module_id;
    public String module_name;
    public String desc;
    public String desc_delimiter;
    public ArrayList<String> if_image;
    public ArrayList<String> then_image;
    public int bgColor;
    /**
     * Serialized under the JSON names "if" and "then", matching the rule keys that the parsing
     * constructor reads.
     */
    @JSONField(name = "if")
    public ArrayList<LnkgModuleConfigExport> triggers;
    @JSONField(name = "then")
    public ArrayList<LnkgModuleConfigExport> executives;

    /**
     * Header-only parse used as LnkgRule's fallback: triggers and executives stay null, and the
     * image lists stay null when their arrays are absent.
     */
    public LnkgModuleExport(JSONObject jsonObject) {
        module_id = jsonObject.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        module_name = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        desc = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        desc_delimiter = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
        String tmpBgColor = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR));
        // Drops the first two characters, then parses the rest as hex into a long and keeps the
        // low 32 bits, so "0xFF336699" becomes the negative int -13408615.
        bgColor = (int) Long.parseLong(tmpBgColor.substring(2), 16);
        JSONArray ifImageArray = jsonObject.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF_IMAGE));
        if(ifImageArray != null){
            if_image = new ArrayList<>();
            getImagePath(ifImageArray,if_image);
        }
        JSONArray thenImageArray = jsonObject.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN_IMAGE));
        if(thenImageArray != null){
            then_image = new ArrayList<>();
            getImagePath(thenImageArray,then_image);
        }
    }

    /**
     * Kept out of fastjson serialization, so the ability never appears in exported JSON.
     */
    @JSONField(serialize = false)
    public ABILITY getAbility(){
        return editable;
    }

    /**
     * Package-private so that only code in this package, such as LnkgRule after a failed parse,
     * can downgrade the ability.
     */
    void setAbility(ABILITY ability){
        editable = ability;
    }

    /**
     * 从json解析的构造函数
     */
    public LnkgModuleExport(LnkgManifest lnkgManifest, JSONObject jsonObject) throws LnkgEditException, LnkgUpdateExcption {
        module_id = jsonObject.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        module_name = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        desc = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        desc_delimiter = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));
        String tmpBgColor = jsonObject.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.BG_COLOR));
        bgColor = (int) Long.parseLong(tmpBgColor.substring(2), 16);
        if_image = new ArrayList<>();
        then_image = new ArrayList<>();

        // A missing module raises LnkgEditException, which LnkgRule maps to DELETE_ONLY rather
        // than to an update request.
        LnkgModule matchModule = LinkageManager.getInstance().findInnerModule(module_id);
        if (matchModule == null) {
            throw new LnkgEditException("cannot find rule's module, module id = " + module_id);
        }
        if_image = matchModule.if_image;
        then_image = matchModule.then_image;

        LnkgRuleTriggerDeviceConfig ifGlobalConfig = LnkgRuleTriggerDeviceConfig.generateGlobalDevice();
        LnkgRuleExecutiveDeviceConfig thenGlobalConfig = LnkgRuleExecutiveDeviceConfig.generateGlobalDevice();
        // Runs before the device lists are built so that global items are already collected when
        // they are slotted in below.
        extractGlobalConfigs(jsonObject, lnkgManifest, ifGlobalConfig, thenGlobalConfig);
        ArrayList<LnkgRuleTriggerDeviceConfig> ifCfz = parseIfDeviceConfigs(jsonObject.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.IF)), lnkgManifest, matchModule);
        ArrayList<LnkgRuleExecutiveDeviceConfig> thenCfz = parseThenDeviceConfigs(jsonObject.getJSONArray(LnkgRule.getKeyString(LnkgRule.JsonKey.THEN)), lnkgManifest, matchModule);
        // A global pseudo-device that holds user items replaces whatever sits in its module slot,
        // overriding any device parsed from the if array at that index.
        if (ifGlobalConfig.containUserConfigItem()) {
            int ifGlobalPos = matchModule.indexOfTriggerDevice(ifGlobalConfig);
            if (ifGlobalPos >= 0) {
                ifCfz.set(ifGlobalPos, ifGlobalConfig);
            }
        }
        if (thenGlobalConfig.containUserConfigItem()) {
            int thenGlobalPos = matchModule.indexOfExecutiveDevice(thenGlobalConfig);
            if (thenGlobalPos >= 0) {
                thenCfz.set(thenGlobalPos, thenGlobalConfig);
            }
        }
        triggers = new ArrayList<>();
        // Slots the rule did not fill stay null and are skipped, as are devices whose
        // generateExport returns null.
        for (LnkgRuleTriggerDeviceConfig ruleIfConfig: ifCfz){
            if(ruleIfConfig == null) continue;
            LnkgModuleConfigExport ifModuleConfig = ruleIfConfig.generateExport(lnkgManifest);
            if(ifModuleConfig != null){
                triggers.add(ifModuleConfig);
            }
        }
        executives = new ArrayList<>();
        for (LnkgRuleExecutiveDeviceConfig ruleThenConfig: thenCfz){
            if(ruleThenConfig == null) continue;
            LnkgModuleConfigExport thenModuleConfig = ruleThenConfig.generateExport(lnkgManifest);
            if(thenModuleConfig != null){
                executives.add(thenModuleConfig);
            }
        }
    }

    /**
     * Exports a module template directly, with no rule JSON involved.
     */
    public LnkgModuleExport(LnkgModule module, LnkgManifest lnkgManifest) {
        this.module_id = module.module_id;
        this.module_name = module.module_name;
        this.desc = module.desc;
        this.desc_delimiter = module.desc_delimiter;
        this.if_image = module.if_image;
        this.then_image = module.then_image;
        this.bgColor = (int) (module.bg_color & 0xffffffff);
        try {
            this.triggers = new ArrayList<>();
            for (LnkgModuleDeviceConfig ifCfg : module.if_config) {
                LnkgModuleConfigExport ifConfig = ifCfg.generateExport(lnkgManifest);
                if(ifConfig != null){
                    this.triggers.add(ifConfig);
                }
            }

            this.executives = new ArrayList<>();
            for (LnkgModuleDeviceConfig thenCfg : module.then) {
                LnkgModuleConfigExport thenConfig = thenCfg.generateExport(lnkgManifest);
                if(thenConfig != null){
                    this.executives.add(thenConfig);
                }
            }
        } catch (Exception e){
            editable = ABILITY.DELETE_NEED_UPDATE;
        }
        if(!module.isSupport()){
            editable = ABILITY.DELETE_NEED_UPDATE;
        }
    }

    /**
     * Reverses the parsing constructor and throws LnkgEditException when the module is missing, a
     * device is not in the manifest, or a config matches neither the device nor the common
     * configs.
     */
    public String toRuleJson(LnkgManifest cfg) throws Exception {
        LnkgModule matchModule = LinkageManager.getInstance().findInnerModule(this.module_id);
        if (matchModule == null) {
            throw new LnkgEditException("to generate rule, cannot find module, module id = " + this.module_id);
        }
        // The export's values are applied to a new LnkgModule built from the matched one, not to
        // the matched module itself.
        LnkgModule matchModuleNew = new LnkgModule(matchModule);
        matchModuleNew.setConfigValues(this);
        final HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> ruleGlobalConfigs = matchModuleNew.pickupGlobalConfig();
        JSONObject matchModuleObj = (JSONObject) JSONObject.toJSON(matchModuleNew);
        // Each global config goes back out as a top-level key, the form that extractGlobalConfigs
        // reads as an unknown key.
        for (final String globalKey : ruleGlobalConfigs.keySet()) {
            matchModuleObj.put(globalKey, ruleGlobalConfigs.get(globalKey));
        }
        JSONArray ifArray = matchModuleObj.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
        // Must run before discardUnconfigedDevice: it throws on any device missing from the
        // manifest, so the discard pass only sees known devices.
        adjustDevCommConfigs(ifArray, cfg, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_RESULT));
        discardUnconfigedDevice(ifArray, LnkgRuleTriggerDeviceConfig.getKeyString(LnkgRuleTriggerDeviceConfig.JsonKey.IF_SN), cfg);
        // An if list left empty after discarding is removed entirely rather than written as an
        // empty array; the then list below is treated the same way.
        if (ifArray != null && ifArray.size() == 0) {
            matchModuleObj.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.IF));
        }
        JSONArray thenArray = matchModuleObj.getJSONArray(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
        adjustDevCommConfigs(thenArray, cfg, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_RESULT));
        discardUnconfigedDevice(thenArray, LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.THEN_SN), cfg);
        if (thenArray != null && thenArray.size() == 0) {
            matchModuleObj.remove(LnkgModule.getKeyString(LnkgModule.JsonKey.THEN));
        }
        return matchModuleObj.toJSONString();
    }

    /**
     * Walks the devices in place. A real device with neither serial numbers nor a group list is
     * removed; a virtual device keeps its entry but loses its serial-number key.
     */
    private void discardUnconfigedDevice(JSONArray jsonArray, final String snListKey, final LnkgManifest cfg) {
        if (jsonArray == null) {
            return;
        }
        for (int i=0; i<jsonArray.size(); ++i) {
            JSONObject deviceObj = jsonArray.getJSONObject(i);
            JSONArray snList = deviceObj.getJSONArray(snListKey);
            JSONArray groupList = deviceObj.getJSONArray(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.GROUP));
            LnkgManifestDevice deviceCfg = cfg.findDeviceConfig(deviceObj.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE)));
            if (deviceCfg != null) {
                if (deviceCfg.isRealDevice()) {
                    if ((snList == null || snList.size() == 0) && groupList == null) {
                        // real device with neither sn list nor group is dropped
                        jsonArray.remove(i);
                        // Steps the index back so the element shifted into slot i is still
                        // checked; with [A, B], dropping A sets i to -1, and the loop then checks
                        // B at index 0.
                        --i;
                    }
                } else {
                    // virtual device doesn't have sn list
                    deviceObj.remove(snListKey);
                }
            }
        }
    }

    /**
     * Each config the device does not define itself must be a common config: it is taken out of
     * the list and written onto the device object under its prime key, with its set value.
     */
    private void adjustCommConfigs(JSONObject deviceObj, final String configListKey, final LnkgManifest cfg, LnkgManifestDevice deviceCfg) throws Exception {
        JSONArray configList = deviceObj.getJSONArray(configListKey);
        if (configList != null) {
            for (int i=0; i<configList.size(); ++i) {
                JSONObject configObj = configList.getJSONObject(i);
                LnkgConfigItemDigest config = JSONObject.toJavaObject(configObj, LnkgConfigItemDigest.class);
                // Configs the device defines are left in the list untouched.
                if (deviceCfg.findConfig(config.primeKey()) == null) {
                    if (cfg.findCommConfig(config.primeKey()) != null) {
                        // common config moves out of the list onto the device object
                        configList.remove(i);
                        deviceObj.put(config.primeKey(), config.set_value);
                        --i;
                    } else {
                        // both common config and device config not match this config, rule be abandon
                        throw new LnkgEditException();
                    }
                }
            }
        }
    }

    /**
     * For each device, processes the fixed and user config lists, then renames the user list to
     * newKey (the if or then result key).
     */
    private void adjustDevCommConfigs(JSONArray ifArray, LnkgManifest cfg, final String newKey) throws Exception {
        if(ifArray == null)
            return;
        for (int i=0; i<ifArray.size(); ++i) {
            JSONObject deviceObj = ifArray.getJSONObject(i);
            LnkgManifestDevice deviceCfg = cfg.findDeviceConfig(deviceObj.getString(LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.DEVICE)));
            if (deviceCfg == null) {
                // device not found, rule be abandon
                throw new LnkgEditException();
            }
            adjustCommConfigs(deviceObj, LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FIXED_CONFIG), cfg, deviceCfg);
            String ifUserCfzKey = LnkgModuleDeviceConfig.getKeyString(LnkgModuleDeviceConfig.JsonKey.FOR_USER_CONFIG);
            adjustCommConfigs(deviceObj, ifUserCfzKey, cfg, deviceCfg);
            JSONArray ifResultArray = deviceObj.getJSONArray(ifUserCfzKey);
            deviceObj.remove(ifUserCfzKey);
            deviceObj.put(newKey, ifResultArray);
        }
    }


    /**
     * Linear search that returns the first trigger matching the name, or null if none matches.
     */
    LnkgModuleConfigExport findIfDeviceConfig(String module_name) {
        for (LnkgModuleConfigExport config : triggers) {
            if (config.isCorrespondDeviceConfig(module_name)) {
                return config;
            }
        }
        return null;
    }

    LnkgModuleConfigExport findThenDeviceConfig(String module_name) {
        for (LnkgModuleConfigExport config : executives) {
            if (config.isCorrespondDeviceConfig(module_name)) {
                return config;
            }
        }
        return null;
    }
    /**
     * 获取图片的缓存图片路径
     */
    private void getImagePath(JSONArray imageArray,ArrayList<String> imageList){

        for (int i=0; i<imageArray.size(); i++) {
            imageList.add(imageArray.getString(i));
            //获取缓存的图片路径
            String path = LinkageCache.getInstance(CLibApplication.getAppContext()).getCache(
                    imageArray.getString(i),
                    LinkageCache.TYPE.TYPE_IMG,this,0);
            // Keeps the raw entry unless the cache returns a non-empty path.
            if(!TextUtils.isEmpty(path)){
                imageList.set(i,path);
            }
        }
    }

    /**
     * Returns one slot per module trigger, in module order. Rule devices are set at their matched
     * index, and devices with no match are silently dropped. addRestTriggerDevice then receives
     * the list with its remaining null slots.
     */
    private ArrayList<LnkgRuleTriggerDeviceConfig> parseIfDeviceConfigs(JSONArray ifArray, LnkgManifest cfg, LnkgModule matchModule) throws LnkgUpdateExcption {
        ArrayList<LnkgRuleTriggerDeviceConfig> ifCfz = new ArrayList<>(matchModule.triggerSize());
        for (int i=0; i<matchModule.triggerSize(); ++i) {
            ifCfz.add(null);
        }
        if (ifArray == null) {
            return ifCfz;
        }
        for (int i=0; i<ifArray.size(); ++i) {
            JSONObject ifObj = ifArray.getJSONObject(i);
            LnkgRuleTriggerDeviceConfig rmIfCfg = JSON.toJavaObject(ifObj, LnkgRuleTriggerDeviceConfig.class);
            int deviceOrder = matchModule.indexOfTriggerDevice(rmIfCfg);
            if (deviceOrder >= 0) {
                rmIfCfg.addCommConfig(ifObj, cfg);
                rmIfCfg.setModuleValues(matchModule.getIfConfig(deviceOrder));
                ifCfz.set(deviceOrder, rmIfCfg);
            }
        }
        matchModule.addRestTriggerDevice(ifCfz);
        return ifCfz;
    }

    private ArrayList<LnkgRuleExecutiveDeviceConfig> parseThenDeviceConfigs(JSONArray thenArray, LnkgManifest cfg, LnkgModule matchModule) throws LnkgUpdateExcption {
        // Same slotting as parseIfDeviceConfigs, applied to executive devices.
        ArrayList<LnkgRuleExecutiveDeviceConfig> thenCfz = new ArrayList<>();
        for (int i=0; i<matchModule.executiveSize(); ++i) {
            thenCfz.add(null);
        }
        if (thenArray == null) {
            return thenCfz;
        }
        for (int i=0; i<thenArray.size(); ++i) {
            JSONObject thenObj = thenArray.getJSONObject(i);
            LnkgRuleExecutiveDeviceConfig rmThenCfg = JSON.toJavaObject(thenObj, LnkgRuleExecutiveDeviceConfig.class);
            int deviceOrder = matchModule.indexOfExecutiveDevice(rmThenCfg);
            if (deviceOrder >= 0) {
                rmThenCfg.addCommConfig(thenObj, cfg);
                rmThenCfg.setModuleValues(matchModule.getThenConfig(deviceOrder));
                thenCfz.set(deviceOrder, rmThenCfg);
            }
        }
        matchModule.addRestExecutiveDevice(thenCfz);
        return thenCfz;
    }

    /**
     * Treats every key outside LnkgRule's fixed keys as a global config name. Unknown names,
     * unknown item keys and invalid positions throw LnkgUpdateExcption, which leads to an update
     * request, while a missing position throws LnkgEditException, which leads to DELETE_ONLY.
     */
    private void extractGlobalConfigs(JSONObject jsonObject, LnkgManifest cfg, LnkgRuleTriggerDeviceConfig ifGlobalConfig, LnkgRuleExecutiveDeviceConfig thenGlobalConfig) throws LnkgEditException, LnkgUpdateExcption {
        for (final String keyword : jsonObject.keySet()) {
            if (LnkgRule.isUnknownKey(keyword)) {
                if (cfg.findGlobalConfig(keyword) == null) {
                    throw new LnkgUpdateExcption("cannot find " + keyword + " in global config, module id = " + module_id);
                }
                JSONArray globalConfigs = jsonObject.getJSONArray(keyword);
                for (int k=0; k<globalConfigs.size(); ++k) {
                    JSONObject globalCfgObj = globalConfigs.getJSONObject(k);
                    if (LnkgConfigItemDigest.containUnknownKey(globalCfgObj)) {
                        throw new LnkgUpdateExcption("global config has unknown KEY, module id = " + module_id);
                    } else {
                        LnkgConfigItemDigest globalConfigItem = JSON.toJavaObject(globalCfgObj, LnkgConfigItemDigest.class);
                        if (globalConfigItem.config_pos == null) {
                            throw new LnkgEditException("global config donot have config pos, module id = " + module_id);
                        }
                        if (!LnkgConfigItemDigest.isPosValid(globalConfigItem.config_pos)) {
                            throw new LnkgUpdateExcption("global config config pos not valid, module id = " + module_id);
                        }
                        globalConfigItem.config_name = new String(keyword);
                        // Items go to the if or then pseudo-device by position ordinal; a valid
                        // position matching neither is ignored.
                        if (globalConfigItem.config_pos == LnkgConfigItemDigest.POS.POS_IF.ordinal()) {
                            ifGlobalConfig.addConfigItem(globalConfigItem);
                        } else if (globalConfigItem.config_pos == LnkgConfigItemDigest.POS.POS_THEN.ordinal()) {
                            thenGlobalConfig.addConfigItem(globalConfigItem);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean update(String oldPath, String finalPath, int requestId) {
        // Always reports false; only updateImage acts on cache callbacks.
        return false;
    }

    @Override
    public void updateImage(String oldPath, String finalPath) {
        if(if_image != null){
            int ind = if_image.indexOf(oldPath);
            if(ind >= 0){
                if_image.set(ind,finalPath);
                return ;
            }
        }
        if(then_image != null){
            int ind = then_image.indexOf(oldPath);
            if(ind >= 0){
                then_image.set(ind,finalPath);
                return ;
            }
        }
    }
}
