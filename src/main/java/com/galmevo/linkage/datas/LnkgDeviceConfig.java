/*
 * Holds the linkage configuration for one device: its key, priority, select type, label and fixed
 * entries, while subclasses supply the user-selected entries through addConfigItem and
 * userConfigItems. It tags entries with an IF/THEN position and a fixed/user type, and groups them
 * by name into a caller's map. It also converts the user entries into an LnkgModuleConfigExport by
 * looking each one up in an LnkgManifest. The device key chooses the path: the manifest's
 * GLOBAL_CONFIG key goes through global2Export, and any other key goes through device2Export,
 * which falls back to the manifest's common entries.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * device 提取设备的联动配置
 */

public abstract class LnkgDeviceConfig {
    /**
     * 联动配置的选择类型
     */
    enum SELECT_TYPE {
        TYPE_NONE,
        TYPE_SINGLE,      // 单一值选择
        TYPE_MUTIPLE,     // 多种值选择
        TYPE_MAX
    }

    // 静态变量，用于维护本类的子项表
    private static ArrayList<String> jsonkeys = initKeys();

    /**
     * Field names are taken from LnkgModuleDeviceConfig's JsonKey enum, not from a key list of
     * this class.
     */
    private static ArrayList<String> initKeys() {
        ArrayList<String> keys = new ArrayList<String> ();
        LnkgModuleDeviceConfig.JsonKey[] kArrays = LnkgModuleDeviceConfig.JsonKey.values();
        for (LnkgModuleDeviceConfig.JsonKey key : kArrays) {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }
        return keys;
    }

    public static String getKeyString(LnkgModuleDeviceConfig.JsonKey key) {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 不在字段列表中的是未知字段
     * @param key
     * @return
     */
    static boolean isUnknownKey(String key) {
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

    /**
     * Only the fixed_config array is inspected: each element may use digest field names only, and
     * a missing array passes. The top-level keys of jobj are not checked here.
     */
    static boolean checkJson(JSONObject jobj) {
        JSONArray fixedConfigs = jobj.getJSONArray(getKeyString(LnkgModuleDeviceConfig.JsonKey.FIXED_CONFIG));
        if (fixedConfigs != null) {
            for (int i = 0; i < fixedConfigs.size(); i++) {
                if (LnkgConfigItemDigest.containUnknownKey(fixedConfigs.getJSONObject(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    public String device;

    public Integer priority;          // 设备配置的权重

    public int select_type; // 联动配置的选择类型
    /**
     * Starts at 1 and is replaced by setLabel or setModuleValues.
     */
    int  label = 1;  //联动项分类标签

    public ArrayList<LnkgConfigItemDigest> fixed_config;

    //  抽象接口，增加用户配置项条目时使用
    public abstract void addConfigItem(LnkgConfigItemDigest configItem);

    //  抽象接口，获取用户配置项
    public abstract ArrayList<LnkgConfigItemDigest> userConfigItems();

    public Integer getLabel(){
        return null;
    }

    LnkgDeviceConfig() {

    }

    /**
     * Fixed entries are deep-copied through the digest copy constructor, so the copy can be
     * retagged without touching the source. This constructor does not copy user entries or the
     * label.
     */
    LnkgDeviceConfig(LnkgDeviceConfig copySrc) {
        this.select_type = copySrc.select_type;
        this.device = copySrc.device;
        if (copySrc.priority != null) {
            this.priority = copySrc.priority;
        }

        if (copySrc.fixed_config == null) {
            fixed_config = null;
        }
        else {
            fixed_config = new ArrayList<LnkgConfigItemDigest>(copySrc.fixed_config.size());
            for (LnkgConfigItemDigest digest : copySrc.fixed_config) {
                fixed_config.add(new LnkgConfigItemDigest(digest));
            }
        }
    }

    String primeKey() {
        return device;
    }

    /**
     * 判断是否设备是通用配置
     * @return true：是通用配置
     */
    boolean isGlobalConfig() {
        // device must be non-null, since equals is called on it.
        return primeKey().equals(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
    }

    public void setLabel(Object label){
        // A null or non-Integer argument is ignored and the previous label is kept.
        if(null == label||!(label instanceof Integer)) return;
        this.label = (Integer)label;
    }

    protected void setModuleValues(LnkgModuleDeviceConfig moduleDevConfig) {
        if (moduleDevConfig == null) {
            return;
        }
        this.label = moduleDevConfig.label;
    }
    /**
     * 判断是否包含用户配置条目
     * @return true：有用户配置，没有返回false
     */
    public boolean containUserConfigItem() {
        // True only for a non-null, non-empty list; userConfigItems is called twice.
        return (userConfigItems() != null && userConfigItems().size() > 0);
    }

    boolean addFixedConfigItem(LnkgConfigItemDigest configDigest) {
        // 不属于固定配置的条目不能加入
        if (configDigest.config_type != null
                && configDigest.config_type != LnkgConfigItemDigest.TYPE.TYPE_FIXED.ordinal()) {
            return false;
        }
        if (this.fixed_config == null) {
            this.fixed_config = new ArrayList<LnkgConfigItemDigest>();
        }
        // Inserting at index 0 puts the most recent addition first.
        this.fixed_config.add(0, configDigest);
        return true;
    }

    /**
     * 将此联动配置中的所有联动子项设置为属于if或者then
     */
    void globalTagSet(LnkgConfigItemDigest.POS pos) {
        // Overwrites position and type on every entry: fixed entries get TYPE_FIXED, user entries
        // get TYPE_USER, and both get pos.
        doGlobalTabSet(fixed_config, pos, LnkgConfigItemDigest.TYPE.TYPE_FIXED);
        doGlobalTabSet(userConfigItems(), pos, LnkgConfigItemDigest.TYPE.TYPE_USER);
    }

    /**
     * 将指定的配置设置全局标签，配置项的位置和类型
     * @param configs
     * @param pos
     */
    private void doGlobalTabSet(ArrayList<LnkgConfigItemDigest> configs,
                                LnkgConfigItemDigest.POS pos,
                                LnkgConfigItemDigest.TYPE type) {
        if (configs == null) {
            return;
        }
        for (LnkgConfigItemDigest digest : configs) {
            digest.config_type = type.ordinal();
            digest.config_pos = pos.ordinal();
        }
    }

    /**
     * 从fixed_config和用户配置项中提取所有配置，按config_name归类
     * @param nameList
     */
    void extractConfigs(HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> nameList) {
        // Appends to any list already in nameList, so calling it for several devices gathers every
        // value per name. For example, two devices each with a "temp" entry leave a two-element
        // list under that name.
        doExtractConfig(fixed_config, nameList);
        doExtractConfig(userConfigItems(), nameList);
    }

    /**
     * 将包含的子联动配置提取出来
     * @param configs
     * @param nameList
     */
    private void doExtractConfig(ArrayList<LnkgConfigItemDigest> configs,
                                 HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> nameList) {
        if (configs == null) {
            return;
        }

        for (LnkgConfigItemDigest config : configs) {
            // Each entry is stored as a new LnkgGlobalConfigItemDigest holding value, position and
            // type; the name lives only in the map key.
            ArrayList<LnkgGlobalConfigItemDigest> vOld = nameList.get(config.primeKey());
            if (vOld == null) {
                vOld = new ArrayList<LnkgGlobalConfigItemDigest> ();
            }
            vOld.add(new LnkgGlobalConfigItemDigest(config));
            nameList.put(config.primeKey(), vOld);
        }
    }

    private LnkgModuleConfigExport global2Export(LnkgManifest manifest,
                                                 ArrayList<LnkgConfigItemDigest> configs)
            throws LnkgUpdateExcption {
        LnkgModuleConfigExport configExport = new LnkgModuleConfigExport();
        // Global exports get a fixed device-type table mapping subtype 0 to [0]. configs must be
        // non-null on this path, since it is iterated directly.
        configExport.device = LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG);
        configExport.selectType = select_type;
        configExport.configs = new ArrayList<LnkgConfigItemExport> ();
        configExport.deviceTypes = new HashMap<Integer, ArrayList<Integer>> ();
        ArrayList<Integer> defaultSubType = new ArrayList<Integer> ();
        defaultSubType.add(0);
        configExport.deviceTypes.put(0, defaultSubType);

        for (LnkgConfigItemDigest configDigest : configs) {
            // 如果找不到只能出错
            LnkgConfigItem globalConfig = manifest.findGlobalConfig(configDigest.primeKey());
            if (globalConfig == null) {
                throw new LnkgUpdateExcption("global config not find " + configDigest.config_name);
            }
            // The digest's set_value overrides the manifest default; a null value falls back to it
            // inside generateExport.
            configExport.addConfig(globalConfig.generateExport(configDigest.set_value));
        }
        return configExport;
    }

    /**
     * 将设备的配置摘要转换为export格式
     * @return
     */
    private LnkgModuleConfigExport device2Export(LnkgManifest manifest,
                                                 ArrayList<LnkgConfigItemDigest> configs)
            throws LnkgUpdateExcption {
        LnkgManifestDevice manifestDevice = manifest.findDeviceConfig(primeKey());
        if (manifestDevice == null) {
            throw new LnkgUpdateExcption("device config not find device " + primeKey());
        }
        LnkgModuleConfigExport configExport = new LnkgModuleConfigExport();
        configExport.device = manifestDevice.device;
        configExport.selectType = select_type;
        configExport.deviceName = manifestDevice.show_name;
        // Subtype and exttype lists are paired by index only when both exist with equal length;
        // otherwise deviceTypes stays unset. A repeated subtype keeps the last exttype list.
        if (manifestDevice.subtype != null && manifestDevice.exttype != null
                && manifestDevice.subtype.size() == manifestDevice.exttype.size()) {
            configExport.deviceTypes = new HashMap<Integer, ArrayList<Integer>> ();
            for (int i = 0; i < manifestDevice.subtype.size(); i++) {
                configExport.deviceTypes.put(manifestDevice.subtype.get(i),
                        manifestDevice.exttype.get(i));
            }
        }

        // With no user entries, the export's configs field stays unset rather than empty.
        if (configs != null && configs.size() > 0) {
            configExport.configs = new ArrayList<LnkgConfigItemExport> ();

            for (LnkgConfigItemDigest configDigest : configs) {
                // 如果找不到只能出错
                LnkgConfigItem deviceConfig = manifestDevice.findConfig(configDigest.primeKey());
                // 如果在device中找不到，就在comm中找
                if (deviceConfig == null) {
                    // A device-specific definition takes precedence over a common one with the
                    // same name.
                    deviceConfig = manifest.findCommConfig(configDigest.primeKey());
                }
                if (deviceConfig == null) {
                    throw new LnkgUpdateExcption("device " + manifestDevice.device
                            + " config not find: " + configDigest.config_name);
                }
                configExport.addConfig(deviceConfig.generateExport(configDigest.set_value));
            }
        }
        return configExport;
    }

    /**
     * Only the user entries are exported; fixed_config goes to neither path.
     */
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption {
        if (isGlobalConfig()) {
            return global2Export(manifest, userConfigItems());
        }
        else {
            return device2Export(manifest, userConfigItems());
        }
    }
}
