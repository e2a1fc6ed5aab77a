/*
 * Parses and holds one linkage-rule template: top-level JSON keys are checked against the JsonKey
 * list, and each "if" and "then" device entry is checked by LnkgModuleDeviceConfig. After fastjson
 * fills the fields through the setters, downloadImage turns the icon URL lists into local paths,
 * either at once from LinkageCache or later through the updateImage callback. setConfigValues
 * pushes previously exported values into each device by primeKey. pickupGlobalConfig moves
 * global-config entries out of the if and then lists into a map. Several methods mutate if_config
 * and then in place, so the order of calls matters.
 */
package com.galmevo.linkage.datas;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.galmevo.airplug.CLibApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

/**
 * 联动规则模版数据<br>
 * 提供模版数据的声明解析规则
 *
 * <P>
 * 此类也实现了解析工作的实际过程, 例如图片下载等
 */
public class LnkgModule implements LinkageCache.CacheRegister
{
    /**
     * 模版中, 可识别的key的声明
     * <p>
     * 模版只允许内部声明的key通过
     */
    enum JsonKey
    {
        /** 模版id */
        MODULE_ID,
        /** 此模版最低支持的Android版本 */
        MIN_ANDROID_VERSION,
        /** 此模版最低支持的iPhone版本 */
        MIN_IPHONE_VERSION,
        /** 模版名称 */
        MODULE_NAME,
        /** 模版描述 */
        DESC,
        /** 描述中设备名称与参数描述之间的分隔符 */
        DESC_DELIMITER,
        /** 模版的图标, 在if区域 */
        IF_IMAGE,
        /** 模版的图标, 在then区域 */
        THEN_IMAGE,
        /** 模版的背景色 */
        BG_COLOR,
        /** 模版中的触发条件设备与参数配置 */
        IF,
        /** 模版中的执行条件设备与参数配置 */
        THEN,
    }

    /**
     * Two characters that setBg_color strips without checking and that getBg_color puts back.
     */
    private static final String HEX_PREFIX = "0x";
    /**
     * Lowercase key names in enum declaration order, so a key's list index equals its ordinal.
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
        // Indexing by ordinal depends on initKeys keeping enum order; for example JsonKey.IF has
        // ordinal 9 and maps to "if".
        return jsonkeys.get(key.ordinal());
    }

    /**
     * 判断某个key是否为模版中不能识别的key
     *
     * @param key
     * @return
     */
    private static boolean isUnknownKey(String key)
    {
        // The match is case-sensitive, so "MODULE_ID" counts as unknown while "module_id" is
        // known.
        return !jsonkeys.contains(key);
    }

    /**
     * 判断JSON数据是否合法(包含key)
     * @param json
     * @return
     */
    public static boolean checkJson(JSONObject json)
    {
        // Any unrecognised top-level key rejects the whole template before the device lists are
        // examined.
        if (containUnknownKey(json)) return false;
        String JKEY = getKeyString(JsonKey.IF);
        JSONArray array = json.getJSONArray(JKEY);
        // A missing "if" or "then" array passes; when present, every element must pass the
        // device-level check, and the first failure returns false.
        if (array != null)
        {
            for (int index = 0; index < array.size(); index++)
            {
                JSONObject obj = array.getJSONObject(index);
                if (!LnkgModuleDeviceConfig.checkJson(obj)) return false;
            }
        }

        JKEY = LnkgModule.getKeyString(LnkgModule.JsonKey.THEN);
        array = json.getJSONArray(JKEY);
        if (array != null)
        {
            for (int index = 0; index < array.size(); index++)
            {
                JSONObject obj = array.getJSONObject(index);
                if (!LnkgModuleDeviceConfig.checkJson(obj)) return false;
            }
        }

        return true;
    }

    /**
     * 判断json中是否有不可识别的key
     * @param json json对象
     * @return
     */
    private static boolean containUnknownKey(JSONObject json)
    {
        // 因为一些遗失引起的key丢失不为错误
        // 在无法识别到key的情况下都判为正常
        if (json == null) return false;
        // The loop stops at the first key not in jsonkeys.
        Set<String> keySet = json.keySet();
        if (keySet == null) return false;
        for (String key : keySet)
        {
            if (isUnknownKey(key))
                return true;
        }
        return false;
    }

    /** 此模版最低支持的Android版本, 可空 */
    String                                     min_android_version;
    /** 此模版最低支持的iPhone版本, 可空 */
    String                                      min_iphone_version;
    /** 模版的id */
    public int                                             module_id;
    /** 模版的名称 */
    public String                                          module_name;
    /** 模版的描述 */
    public String                                          desc;
    /** 描述中， 设备名与参数描述的分隔符 */
    public String                                          desc_delimiter;
    /** 模版在if区域的图标 */
    ArrayList<String>                                           if_image;
    /** 模版在then区域的图标 */
    ArrayList<String>                                           then_image;
    /** 模版图标的url */
    @JSONField(name = "if_image")
    public ArrayList<String>                                    if_image_url;
    /**
     * The JSON keys "if_image" and "then_image" carry URLs and land in these *_url fields, while
     * if_image and then_image hold what downloadImage derives from them.
     */
    @JSONField(name = "then_image")
    public ArrayList<String>                                    then_image_url;
    /** 预留的模版背景颜色 */
    long                                                   bg_color;
    /** 模版if部分包含的设备和参数 */
    ArrayList<LnkgModuleDeviceConfig>                          if_config;
    /** 模版then部分包含的设备和参数 */
    public ArrayList<LnkgModuleDeviceConfig>                   then;
    /** 此模版是否支持 */
    private boolean isSupport = true;


    public LnkgModule()
    {}

    /**
     * Builds new lists and copies each device config through its own copy constructor, so editing
     * the copy's lists or devices leaves the source unchanged; String elements are shared.
     */
    public LnkgModule(LnkgModule module)
    {
        module_id = module.module_id;
        min_android_version = module.min_android_version;
        min_iphone_version = module.min_iphone_version;
        module_name = module.module_name;
        desc = module.desc;
        desc_delimiter = module.desc_delimiter;
        if(module.if_image != null) {
            if_image = new ArrayList<>(module.if_image.size());
            if_image.addAll(module.if_image);
        }
        if(module.if_image_url != null) {
            if_image_url = new ArrayList<>(module.if_image_url.size());
            if_image_url.addAll(module.if_image_url);
        }
        if(module.then_image != null) {
            then_image = new ArrayList<>(module.then_image.size());
            then_image.addAll(module.then_image);
        }
        if(module.then_image_url != null) {
            then_image_url = new ArrayList<>(module.then_image_url.size());
            then_image_url.addAll(module.then_image_url);
        }
        bg_color = module.bg_color;
        if(module.if_config != null) {
            if_config = new ArrayList<>(module.if_config.size());
            for (LnkgModuleDeviceConfig config : module.if_config) {
                if_config.add(new LnkgModuleDeviceConfig(config));
            }
        }

        if(module.then != null) {
            then = new ArrayList<>(module.then.size());
            for (LnkgModuleDeviceConfig config : module.then) {
                then.add(new LnkgModuleDeviceConfig(config));
            }
        }
    }


    /**
     * 获取if参数配置有多少个设备
     * <p>
     * 一般情况下为1个设备, 也有可能否有没有设备的情况
     *
     * @return 返回设备数目
     */
    int triggerSize()
    {
        if (if_config == null) return 0;
        return if_config.size();
    }

    /**
     * 获取then参数配置有多少个设备
     * <p>
     * 有可能为无, 有可能为1或更多
     *
     * @return 返回设备数目
     */
    int executiveSize()
    {
        if (then == null) return 0;
        return then.size();
    }

    /**
     * 返回第index个if参数配置的设备
     * @param index
     * @return
     */
    LnkgModuleDeviceConfig getIfConfig(int index)
    {
        // An index at or past the end returns null instead of throwing.
        if (if_config == null || if_config.size() <= index) return null;
        return if_config.get(index);
    }

    /**
     * 返回第index个then参数配置的设备
     * @param index
     * @return
     */
    LnkgModuleDeviceConfig getThenConfig(int index)
    {
        if (then == null || then.size() <= index)
            return null;
        return then.get(index);
    }

    /**
     * 判断某个设备是否为模版中if部分的设备
     *
     * @param device
     * @return 如果为if部分的设备, 返回索引(大于等于0)， 否则返回负数
     */
    int indexOfTriggerDevice(LnkgDeviceConfig device)
    {
        if (if_config == null) return -1;

        // Devices are matched by primeKey equality, and the first match wins.
        for (int index = 0; index < if_config.size(); index++)
        {
            if (if_config.get(index).primeKey().equals(device.primeKey()))
            {
                return index;
            }
        }
        return -1;
    }

    /**
     * 判断某个设备是否为模版中then部分的设备
     *
     * @param device
     * @return 如果为then部分的设备, 返回索引(大于等于0)， 否则返回负数
     */
    int indexOfExecutiveDevice(LnkgDeviceConfig device)
    {
        if (then == null) return -1;
        for (int index = 0; index < then.size(); index++)
        {
            if (then.get(index).primeKey().equals(device.primeKey()))
            {
                return index;
            }
        }
        return -1;
    }

    /**
     * 将当前模版中未被选中的(新增)的设备添加到指定列表中
     * @param others 剩余的设备所附加到的列表
     */
    void addRestTriggerDevice(ArrayList<LnkgRuleTriggerDeviceConfig> others)
    {
        if (if_config == null) return;

        // Each template device is looked for anywhere in others by primeKey, and null slots in
        // others are skipped during the search.
        for (int i = 0; i < if_config.size(); i++)
        {
            LnkgModuleDeviceConfig addConfig = if_config.get(i);
            boolean isContained = false; // 是否包含
            for (LnkgRuleTriggerDeviceConfig rightConfig : others)
            {
                if (rightConfig != null && rightConfig.primeKey().equals(addConfig.primeKey()))
                {
                    isContained = true;
                }
            }
            if (!isContained)
            {
                LnkgModuleDeviceConfig temp = new LnkgModuleDeviceConfig(addConfig);
                // This uses set rather than add, so others must already hold at least as many
                // slots as if_config; the unmatched template device at position i replaces
                // whatever sits at others[i]. For example, template [A,B] and others [A,null] give
                // others[1] a new config copied from B.
                others.set(i, new LnkgRuleTriggerDeviceConfig(temp));
            }
        }
    }

    /**
     * 将当前模版中未被选中的(新增)的设备添加到指定列表中
     * @param others 剩余的设备所附加到的列表
     *
     */
    void addRestExecutiveDevice(ArrayList<LnkgRuleExecutiveDeviceConfig> others)
    {
        if (then == null) return;

        for (int i = 0; i < then.size(); i++)
        {
            LnkgModuleDeviceConfig addConfig = then.get(i);
            boolean isContained = false;
            for (LnkgRuleExecutiveDeviceConfig rightConfig : others)
            {
                if (rightConfig != null && rightConfig.primeKey().equals(addConfig.primeKey()))
                {
                    isContained = true;
                }
            }
            if (!isContained)
            {
                LnkgModuleDeviceConfig temp = new LnkgModuleDeviceConfig(addConfig);
                // Same slot rule as addRestTriggerDevice: others needs at least then.size()
                // entries, and the copy lands at the same index.
                others.set(i, new LnkgRuleExecutiveDeviceConfig(temp));
            }
        }
    }

    /**
     * 此模版是否支持
     * @return
     */
    boolean isSupport()
    {
        return isSupport;
    }

    /**
     * 设置此模版是否支持
     * @param isSupport
     */
    void setSupport(boolean isSupport)
    {
        this.isSupport = isSupport;
    }

    /**
     * 设置模版支持的最低android版本
     */
    public void setMin_android_version(Object version)
    {
        // A value that is not a String throws ClassCastException.
        min_android_version = (String) version;
    }

    public String getMin_android_version(){
        return null;
    }

    /**
     * 设置模版支持的最低iphone版本
     */
    public void setMin_iphone_version(Object version)
    {
        min_iphone_version = (String) version;
    }

    public String getMin_iphone_version(){
        return null;
    }

    /**
     * 设置模版颜色
     */
    public void setBg_color(Object color)
    {
        // 例如"0xff25d369"
        String tmp = (String) color;
        // For "0xff25d369" this leaves "ff25d369", which parses to 4280669033; a null value throws
        // NullPointerException.
        tmp = tmp.substring(HEX_PREFIX.length());
        bg_color = Long.parseLong(tmp, 16);
    }

    public String getBg_color(){
        int y = (int)bg_color;
        y = y & ~0;

        // The int cast keeps the low 32 bits, and Integer.toHexString prints them unsigned, so
        // 4280669033 comes back as "0xff25d369"; leading zeros are not kept, so 0x0000ff00 returns
        // "0xff00".
        return HEX_PREFIX + Integer.toHexString(y);
    }

    /**
     * 设置if的值
     * @param value
     */

    public void setIf(Object value)
    {
        // "if" is a Java keyword, so no field can carry that name; this setter takes the "if"
        // array and builds if_config, replacing any earlier list, with each element converted by
        // fastjson.
        JSONArray jsonarray = (JSONArray) value;
        if_config = new ArrayList<LnkgModuleDeviceConfig>();

        for (int index = 0; index <jsonarray.size(); index++)
        {
            JSONObject jsonObj = jsonarray.getJSONObject(index);
            LnkgModuleDeviceConfig tmpObj = JSONObject.toJavaObject(jsonObj, LnkgModuleDeviceConfig.class);

            if_config.add(tmpObj);
        }
    }
    public ArrayList<LnkgModuleDeviceConfig> getIf(){
        return if_config;
    }

    /**
     * 解析模版完成之后调用这个方法, 下载模版需要的图片
     */
    public void downloadImage()
    {
        // Call this after the URL lists are parsed; every call starts fresh lists, so any earlier
        // paths are dropped.
        if_image = new ArrayList<String>();
        then_image = new ArrayList<String>();

        doDownloadImage(if_image_url, if_image);
        doDownloadImage(then_image_url, then_image);
    }

    /**
     * 真正执行下载图片的方法
     * @param urlStrList
     * @param deScList
     */
    private void doDownloadImage(ArrayList<String> urlStrList, ArrayList<String> deScList)
    {
        if(urlStrList == null) return;

        // 先以url占位, 有本地缓存时再替换
        for (int index = 0; index < urlStrList.size(); index++)
        {
            deScList.add(urlStrList.get(index));
        }

        for (String url : urlStrList)
        {
            String localPath = LinkageCache.getInstance(CLibApplication.getAppContext())
                    .getCache(url, LinkageCache.TYPE.TYPE_IMG, this, 0);
            if (TextUtils.isEmpty(localPath)) continue;

            // indexOf finds the first entry still holding the URL; with a duplicate list [u,u],
            // the first pass replaces index 0 and the second pass finds index 1.
            int index = deScList.indexOf(url);
            if (index >= 0) deScList.set(index, localPath);
        }
    }

    /**
     * 下载完成之后的回调, 将fullPath设置到if_image和then_image中
     */
    @Override
    public void updateImage(String cacheKey, String fullPath)
    {
        // Replaces only the first entry still equal to cacheKey, checking if_image first; if that
        // URL also sits in then_image, this call leaves then_image unchanged.
        if (if_image != null)
        {
            int index = if_image.indexOf(cacheKey);
            if (index >= 0)
            {
                if_image.set(index, fullPath);
                return;
            }
        }
        if (then_image != null)
        {
            int index = then_image.indexOf(cacheKey);
            if (index >= 0) then_image.set(index, fullPath);
        }
    }

    @Override
    public boolean update(String url, String fullPath, int cacheType) {
        return false;
    }

    /**
     * 设置模版中各个配置项的值
     *
     * @param export
     * 模版中所有设备配置项值的导出
     */
    void setConfigValues(LnkgModuleExport export) throws Exception
    {
        // Each if device gets the export entry with the same primeKey and is flagged as if; each
        // then device is flagged as not if. A lookup that finds nothing passes null, and the
        // device then records only its side.
        this.module_name = export.module_name;

        if (if_config != null)
        {	// 设置if部分设备的配置项
            for (LnkgModuleDeviceConfig config : if_config)
            {
                config.setConfigValues(export.findIfDeviceConfig(config.primeKey()), true);
            }
        }

        if (then != null)
        {	//  设置then部分设备的配置项
            for (LnkgModuleDeviceConfig config : then)
            {
                config.setConfigValues(export.findThenDeviceConfig(config.primeKey()), false);
            }
        }
    }

    /**
     * 从模版中提取出全局配置项
     * @return
     */
     HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> pickupGlobalConfig()
    {

        // Keys and lists are filled by each global device's extractConfigs, if part first and then
        // part.
        HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> result = new HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>>();

        doPickupGlobalConfig(if_config, result, LnkgConfigItemDigest.POS.POS_IF);
        doPickupGlobalConfig(then, result, LnkgConfigItemDigest.POS.POS_THEN);

        return result;
    }

    /**
     * 提取模版中if或then部分的全局设置
     * @param devices
     * @param globalconfigs
     * @param pos
     */
    private void doPickupGlobalConfig(ArrayList<LnkgModuleDeviceConfig> devices,
            HashMap<String, ArrayList<LnkgGlobalConfigItemDigest>> globalconfigs, LnkgConfigItemDigest.POS pos)
    {
        // A null list (no if or then part in the template) contributes nothing.
        if (devices == null) return;
        for (int index = 0; index < devices.size(); index++)
        {
            LnkgDeviceConfig device = devices.get(index);
            if (device.isGlobalConfig())
            {
                device.globalTagSet(pos);
                // The global device is removed from the template's own list, so afterwards
                // if_config and then hold only real devices.
                devices.remove(index);
                device.extractConfigs(globalconfigs);
                // The step back keeps the element that slid into this slot from being skipped; for
                // [G,D], G is removed at index 0, index goes to -1, and the loop then reads D at
                // 0.
                index--;
            }
        }
    }
}
