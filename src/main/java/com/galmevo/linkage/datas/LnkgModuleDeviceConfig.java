/*
 * Represents one device entry in a template's if or then list. checkJson validates its keys and
 * its user-selectable items, and addConfigItem sorts items into fixed or user lists.
 * LnkgModule.setConfigValues later calls setConfigValues here to fill sns, groups and item values
 * and to record which side the device sits on. That isIf flag decides whether getIf_sn or
 * getThen_sn exposes sns. generateExport adds the label and group parts to the superclass export.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

/**
 * 模版内配置的单块设备<br>
 * 模版配置时保留的单块设备结构
 *
 */
public class LnkgModuleDeviceConfig extends LnkgDeviceConfig
{
    /**
     * 模版中, 可识别的key的声明
     * <p>
     * 模版只允许内部声明的key通过
     */
    enum JsonKey
    {
        /** 必用key */
        SELECT_TYPE,
        /** 必用字段 设备sn */
        DEVICE,
        /** 优先级 */
        PRIORITY,
        /** 固定配置 */
        FIXED_CONFIG,
        /** 可供用户选择的配置 */
        FOR_USER_CONFIG,
        /** 不用于描述的配置 */
        LABEL,
        /** 分组 */
        GROUP,
    }

    /**
     * Index in this list equals the JsonKey ordinal, which getKeyString depends on.
     */
    private static ArrayList<String>    jsonkeys = initKeys();

    /**
     * 将模版中可识别的key以小写的形式加入到集合中
     * @return
     */
    private static ArrayList<String> initKeys()
    {
        ArrayList<String> keys = new ArrayList<String>();
        for (JsonKey key : JsonKey.values())
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));

        return keys;
    }

    /**
     * 获取模版中key的字符串
     * @param key
     * @return
     */
    public static String getKeyString(JsonKey key)
    {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 判断某个key是否为模版中不能识别的key 
     *
     * @param key
     * @return 模版中是否定义了这个key
     */
    static boolean isUnknownKey(String key)
    {
        // Case-sensitive match against the lowercase names only.
        return !jsonkeys.contains(key);
    }

    /**
     * 判断json中是否有不可识别的key
     * @param json json对象
     * @return
     */
    static boolean containUnknownKey(JSONObject json)
    {
        // 因为一些遗失引起的key丢失不为错误
        // 在无法识别到key的情况下都判为正常
        if (json == null) return false;
        Set<String> keySet = json.keySet();
        if (keySet == null) return false;
        for (String key : keySet)
        {
            if (isUnknownKey(key))
                return true;
        }
        return false;
    }

    /**
     * 判断配置项内容是否合法(JSON格式的合法)
     *
     * @param json json对象
     * @return 内容是否合法
     */
    static boolean checkJson(JSONObject json)
    {
        // Checks run in order: this level's keys first, then LnkgDeviceConfig's own checks, then
        // every for_user_config item, and the first failure returns false.
        if (containUnknownKey(json)) return false;
        if (!LnkgDeviceConfig.checkJson(json)) return false;

        // 判断用于用户选择的配置项是否合法
        String JKEY = LnkgModuleDeviceConfig.getKeyString(JsonKey.FOR_USER_CONFIG);
        JSONArray array = json.getJSONArray(JKEY);
        if (array != null)
        {
            for (int index = 0; index < array.size(); index++)
            {
                JSONObject obj = array.getJSONObject(index);
                if (LnkgConfigItemDigest.containUnknownKey(obj))
                    return false; // 每一项配置项都需要判断是否合法
            }
        }
        return true;
    }

    /** 可供用户选择的配置项 */
    public ArrayList<LnkgConfigItemDigest>					for_user_config;
    /** 分组 */
    private ArrayList<LnkgGwGroup>							group;
    /** 是否启用分组 */
    int                                                 groupEnable = 1;

    /**
     * Holds what LnkgModuleConfigExport.getSelectSnJsonForm returns, so it may be null or mix Long
     * and RfSn entries.
     */
    private ArrayList<Object>                               sns;
    private boolean                                               isIf;



    @Override
    public ArrayList<LnkgConfigItemDigest> userConfigItems()
    { // 供设备界面获取用户可以配置的项
        return for_user_config;
    }

    public LnkgModuleDeviceConfig() {}

    public LnkgModuleDeviceConfig(LnkgModuleDeviceConfig source)
    {
        super(source);

        if(source.for_user_config == null) {
            this.for_user_config = null;
        } else {
            this.for_user_config = new ArrayList<>(source.for_user_config.size());
            for (LnkgConfigItemDigest config : source.for_user_config) {
                this.for_user_config.add(new LnkgConfigItemDigest(config));
            }
        }

        // Only Long and RfSn elements are copied; any other type is left out of the copy.
        if(source.sns != null) {
            this.sns = new ArrayList<>(source.sns.size());
            for(Object object : source.sns) {
                if(object instanceof Long) {
                    this.sns.add(Long.valueOf(((Long) object).longValue()));
                } else if(object instanceof RfSn) {
                    this.sns.add(new RfSn((RfSn) object));
                }
            }
        }
        this.isIf = source.isIf;
        this.label = source.label;
    }

    /**
     * Only one of getIf_sn and getThen_sn returns the list, chosen by isIf, so the bean property
     * if_sn or then_sn carries the sns and the other is null.
     */
    public ArrayList<Object> getIf_sn() {
        if(isIf) {
            return sns;
        } else {
            return null;
        }
    }

    public ArrayList<Object> getThen_sn() {
        if(!isIf) {
            return sns;
        } else {
            return null;
        }
    }

    public ArrayList<LnkgGwGroup> getGroup() {
        return group;
    }

    public void setGroup(Object enable) {
        // Only an Integer value sets the flag; null, arrays or any other type leave groupEnable as
        // it was.
        if(enable == null || !(enable instanceof Integer)) {
            return;
        }
        groupEnable = (Integer)enable;
    }
    /**
     * 生成服务端联动联动配置时的导出数据<br>
     * 当模版中的设备输出到服务端进行联动配置时, 超类会进行一次导出
     */
    @Override
    LnkgModuleConfigExport generateExport(LnkgManifest manifest) throws LnkgUpdateExcption
    {
        LnkgModuleConfigExport export = super.generateExport(manifest);
        // Any nonzero label becomes true.
        export.label = this.label != 0;

        // With grouping enabled the export gets an empty list that addGroup can fill; otherwise
        // group stays as the superclass export left it.
        if(groupEnable != 0) {
            export.group = new ArrayList<>();
        }

        return export;
    }

    /**
     * 添加配置项<br>
     * 不是固定配置项的, 加入到可供用户选择的配置项中
     *
     * @param config 要添加的配置项
     */
    @Override
    public void addConfigItem(LnkgConfigItemDigest config)
    {
        // Items that addFixedConfigItem does not accept go to the user list, which is created on
        // first use.
        if (!addFixedConfigItem(config))
        {
            if(this.for_user_config == null) {
                this.for_user_config = new ArrayList<>();
            }
            this.for_user_config.add(config);
        }
    }

    /**
     * 设置已配置的设备的配置项值
     *
     * @param export 已配置的设备的配置项值数据结构
     */
    void setConfigValues(LnkgModuleConfigExport export, boolean isIf)
    {
        // The side is recorded before the null check, so even a device with no export reports
        // under the right if_sn or then_sn name.
        this.isIf = isIf;
        if (export == null) return;

        // This replaces any earlier sns, including with null when the export has no selection.
        sns = export.getSelectSnJsonForm();

        // Groups are rebuilt only from a non-empty export list; otherwise the previous group list
        // is kept.
        if (export.group != null && export.group.size() > 0) {
            group = new ArrayList<>();
            for(LnkgGwGroupExport groupExport : export.group) {
                LnkgGwGroup group1 = new LnkgGwGroup();
                group1.setValue(groupExport);
                group.add(group1);
            }
        }

        if (for_user_config != null)
        {
            for (LnkgConfigItemDigest item : for_user_config)
            {
                // Each user item gets the export item with the same primeKey, or null when none
                // matches.
                item.setConfigValues(export.findConfigItem(item.primeKey()));
            }
        }
    }

    /**
     * 判断此Config内容是否为全局设置的Config
     */
    @Override
    boolean isGlobalConfig()
    {
        // A device is global when its sn equals the manifest's GLOBAL_CONFIG key string;
        // LnkgModule.doPickupGlobalConfig uses this to move such entries out.
        return device.equals(LnkgManifest.getKeyString(LnkgManifest.JsonKey.GLOBAL_CONFIG));
    }
}
