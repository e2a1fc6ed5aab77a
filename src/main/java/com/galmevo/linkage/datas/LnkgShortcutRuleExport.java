/*
 * Builds a shortcut-rule export from one rule JSON object. The constructor copies the module id,
 * name, description and delimiter. It then walks every element of the then array and collects
 * device serial numbers into includeDevSns. Each then element may hold a then_sn array whose
 * entries are either plain Long serials or objects carrying a slave_sn array.
 */
package com.galmevo.linkage.datas;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.utils.Log;

import java.util.ArrayList;

/**
 * Description : 导出为场景联动的解析类
 */
public class LnkgShortcutRuleExport extends LnkgRuleBase {


    public int module_id;
    public String module_name;
    public String desc;
    public String desc_delimiter;

    /**
     * 改联动还联动了哪些设备的
     */
    public ArrayList<Long> includeDevSns = new ArrayList<>();

    /* Json 节点 key */
    private static final String KEY_SLAVE_SN = "slave_sn";
    private static final String KEY_THEN_SN = "then_sn";

    public LnkgShortcutRuleExport(JSONObject ruleJObj){
        super();
        Log.CLibService.d("--debug init ruleJObj:" + ruleJObj.toJSONString());
        // getIntValue yields 0 when the module id key is absent, while the string fields below
        // stay null in that case.
        module_id = ruleJObj.getIntValue(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_ID));
        module_name = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.MODULE_NAME));
        desc = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC));
        desc_delimiter = ruleJObj.getString(LnkgRule.getKeyString(LnkgRule.JsonKey.DESC_DELIMITER));

        // With no then array the object keeps an empty includeDevSns; the module fields above are
        // already filled.
        JSONArray thenJArr = ruleJObj.getJSONArray(getKeyString(LnkgRuleBase.JsonKey.THEN));
        if (thenJArr == null){
            return;
        }
        for (int i = 0; i < thenJArr.size(); i++){
            JSONObject thenJObj = thenJArr.getJSONObject(i);
            if (thenJObj == null){
                continue;
            }
            // Elements without then_sn are skipped, so one incomplete action does not stop the
            // walk over the rest.
            JSONArray snArray = thenJObj.getJSONArray(KEY_THEN_SN);
            if (snArray == null){
                continue;
            }

            /* 获取设备的 sn */
            try {
                // The try covers one then element: a failure logs its then_sn array and moves on
                // to the next element, keeping any serials already added.
                for (int j = 0; j < snArray.size(); j++){

                    Object sn = snArray.get(j);
                    // Only Long and JSONObject entries are read; any other element type is passed
                    // over silently.
                    if (sn instanceof Long){
                        includeDevSns.add((Long) sn);
                    }else if (sn instanceof JSONObject){
                        JSONArray slave_sn = ((JSONObject) sn).getJSONArray(KEY_SLAVE_SN);
                        if (slave_sn != null){
                            for (int k = 0; k < slave_sn.size(); k++){
                                long snLong = slave_sn.getLong(k);
                                // Slave serials of 0 or below are dropped, and no duplicate check
                                // is made, so a device named in two actions is listed twice.
                                if (snLong > 0){
                                    includeDevSns.add(snLong);
                                }
                            }
                        }
                    }

                }
                Log.CLibService.d("--debug includeDevSns size:" + includeDevSns.size());
            }catch (Exception e){
                Log.CLibService.e("--debug get sns error. snArray:" + snArray.toJSONString());
                Log.CLibService.e("--debug get sns error. message:" + e.getMessage());
            }
        }



    }

}
