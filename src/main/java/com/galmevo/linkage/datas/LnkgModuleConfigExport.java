/*
 * Carries one device's configured values (selection type, sn, config items, groups and the
 * selected sns) from template setup toward rule building. LnkgModuleDeviceConfig looks up its
 * entries by primeKey and findConfigItem, then turns the selected sns into the mixed Long/RfSn
 * form that getSelectSnJsonForm groups by master.
 */
package com.galmevo.linkage.datas;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 模版配置时设备配置的导出
 * <p>
 * 此类作为设备配置往规则层面传递的中转数据结构
 *
 */
public class LnkgModuleConfigExport
{

    /** 设备单选 */
    public static final int                              SELECT_SINGLE = 1;
    /** 设备多选 */
    public static final int                              SELECT_MULTI = 2;
    /** 选择type */
    public int                                           selectType;
    /** 设备的sn  */
    public String                                        device;
    /** 设备名称 */
    public String                                        deviceName;
    /** 设备描述所用 */
    public boolean                                            label;
    /** 配置项list  */
    public ArrayList<LnkgConfigItemExport>                    configs;
    /** 该精灵主机下用户还选择了的子账号key:子账号sn, value:模块类型 */
    public HashMap<Integer, ArrayList<Integer>>             deviceTypes;
    /** 分组导出参数 */
    public ArrayList<LnkgGwGroupExport>					group;
    /** 用户选择的设备sn */
    public ArrayList<Long> 				selectDevcieSn;


    /**
     * configs must be created before this is called; it is never allocated here.
     */
    void addConfig(LnkgConfigItemExport config)
    {
        configs.add(config);
    }

    /**
     * group must already be a list; LnkgModuleDeviceConfig.generateExport allocates it only when
     * grouping is enabled.
     */
    void addGroup(LnkgGwGroupExport group1)
    {
        group.add(group1);
    }

    /**
     * 判断是不是服务器设备, 而不是虚拟的全局配置
     * @return
     */
    public boolean isRealDevice()
    {
        // Only a map whose sole key is 0, holding null or exactly [0], counts as not real; {0:[0]}
        // gives false, while {0:[0,5]} or {3:[1]} gives true.
        if (deviceTypes == null || deviceTypes.size() == 0) return false;
        if (deviceTypes.containsKey(0) && deviceTypes.size() == 1)
        {
            ArrayList<Integer> tmp = deviceTypes.get(0);
            if (tmp == null || (tmp.size() == 1 && tmp.get(0) == 0))
                return false;
        }
        return true;
    }

    String primeKey()
    {
        return device;
    }

    boolean isCorrespondDeviceConfig(String deviceKey)
    {
        return primeKey().equals(deviceKey);
    }

    /**
     * 查找指定的itemKey对应的ItemConfig
     *
     * @param itemKey itemKey
     * @return
     */
    LnkgConfigItemExport findConfigItem(String itemKey)
    {
        for (LnkgConfigItemExport config : configs)
        {
            if (config.isCorrepondItem(itemKey))
                return config;
        }
        return null;
    }

    /**
     * 获取到要提交组网的Json数组
     *
     * @return
     */
    ArrayList<Object> getSelectSnJsonForm()
    {

        if(selectDevcieSn == null) {
            return null;
        }


        ArrayList<Object> sns = new ArrayList<Object>();
        for(Long longSn : selectDevcieSn) {
            long master = LinkageManager.getInstance().findMaster(longSn);
            // The Long is unboxed, so values are compared rather than references; an sn that is
            // its own master goes in as a plain Long.
            if(master == longSn) {
                sns.add(longSn);
            } else if(master == 0) {
                // unknown sn
            } else {
                // register sn.
                boolean hasMaster = false;
                // Slaves of one master share a single RfSn; for selection [10,11,12] with masters
                // 10, 20 and 20, the result is [10, RfSn(20) holding 11 and 12]. A master of 0
                // drops the sn.
                for(int i = 0; i < sns.size(); i++) {
                    Object itemObj = sns.get(i);
                    if(itemObj instanceof RfSn) {
                        RfSn rfsn = (RfSn) itemObj;
                        if(rfsn.master_sn == master) {
                            rfsn.addSlave(longSn);
                            hasMaster = true;
                            break;
                        }
                    }
                }

                if(!hasMaster) {
                    RfSn rfsn = new RfSn(master, longSn);
                    sns.add(rfsn);
                }
            }
        }
        return sns;
    }



}
