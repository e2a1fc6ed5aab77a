/*
 * Builds automatic "restore device status" linkage rules as JSON and hands them to the native
 * library. The static entry points look up a community through LinkageManager and create a helper
 * bound to it. The helper fills in the module id, name, colour and description, then builds a THEN
 * array. If the THEN array comes out null, no rule is produced. THEN entries come from one of two
 * sources: every online device in the community (gateway slaves plus devices that have a type
 * class), or caller-supplied DevLabelItem groups, where matching items are merged into one entry
 * listing all their SNs. CLib.ClLkCommunityRuleAdd returns 0 on success, which is what the boolean
 * entry points report.
 */
package com.galmevo.linkage.datas;

import android.app.Activity;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LnkgRule.JsonKey;
import com.galmevo.linkage.label.DevLabelItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LinkageDeviceStatusRevertHelper {
    private static final String TAG = "RuleRevertHelper";
    /**摄氏度值*/
    private static final int TEMP_UNIT_CENTI = 0;
    /**华氏度值*/
    private static final int TEMP_UNIT_FAH = 1;
    // 自动还原规则的模块id
    private static final int SF_REVERT_RULE_MOD_ID = 0x6FFFFFFF;
    // 自动还原规则的模块名称前缀
    private static final String SF_MOD_NAME_STUFF = "com.galmevo.linkage.revert.";
    // 自动还原规则的背景色
    public static final String RULE_BG_COLOR = "0xfff3b93d";

    // IF结构中
    // 冒号前的部分，设备的额描述。
    public static final String KEY_DEVICE = "device";
    // 冒号后的部分，设备触发自动还原的结果
    public static final String KEY_IF_RESULT = "if_result";
    // 触发条件的设备SN
    public static final String KEY_IF_SN = "if_sn";
    // THEN结构中
    // 可能需要做还原操作的设备SN
    public static final String KEY_THEN_SN = "then_sn";

    // IF_RESULT 结构
    // 快照名称
    public static final String KEY_SNAPSHOT = "snapshot";

    // THEN_SN结构
    // 主设备SN
    public static final String KEY_MASTER_SN = "master_sn";
    // 可能需要做还原操作的从设备SN
    public static final String KEY_SLAVE_SN = "slave_sn";
    // THEN_RESULT 结构
    public static final String KEY_THEN_RESULT = "then_result";
    public static final String KEY_CONFIG_NAME = "config_name";
    public static final String KEY_SET_VALUE = "set_value";
    public static final String KEY_DELAY = "delay";
    private static final String CONFIG_NAME_TEMP = "temp";
    /**
     * Community this helper reads rules and devices from; every instance method depends on it, and
     * the static factories always set it from a non-null lookup.
     */
    private LinkageCommunityExport mCommunity;

    /**
     * Used both as module name and as description in the generated JSON; setModuleName replaces it
     * only with a non-empty string.
     */
    private String defaultModuleName = "还原设备状态";

    /**
     * Private, so instances exist only inside the static build methods, each bound to one
     * community.
     */
    private LinkageDeviceStatusRevertHelper(@NonNull LinkageCommunityExport community){
        this.mCommunity = community;
    }

    /**
     * 自动还原规则的名称
     * 自动名称调整
     * @param homeId 家庭id
     * @param masterSn 主设备SN
     * @param modNumId 设备模块号
     * @return 自动还原规则的名称
     */
    @Deprecated
    private String buildRevertRuleName(int homeId, long masterSn, int modNumId){
        // Gives "<prefix><homeId>.<masterSn>.<modNumId>". For example homeId 3, masterSn 100 and
        // modNumId 2 give "com.galmevo.linkage.revert.3.100.2".
        return new StringBuffer(SF_MOD_NAME_STUFF)
                .append(homeId).append(".")
                .append(masterSn).append(".")
                .append(modNumId).toString();
    }

    /**
     * 根据规则名称查询指定家庭下指定名称的规则
     * @param homeId 指定家庭ID
     * @param ruleName 规则名称
     * @return 规则
     */
    @Deprecated
    private LnkgRuleExport findRuleByModuleName(int homeId, @NonNull String ruleName){
        // Linear scan over the community's rules comparing config.module_name only; the first
        // match wins and rules without a config are skipped.
        CopyOnWriteArrayList<LnkgRuleExport> rules = mCommunity.rules;
        if(rules != null){
            for(LnkgRuleExport rule : rules) {
                if(rule.config != null) {
                    if(ruleName.equals(rule.config.module_name)){
                        return rule;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 查询指定的规则ID，如果没有则返回0
     * @param homeId 指定的家庭ID
     * @param ruleName 规则名称
     * @return  规则ID
     */
    @Deprecated
    private int findRuleIdByteName(int homeId, @NonNull String ruleName){
        // Stays 0 when no rule carries the name, and that 0 is then passed as the rule id to
        // ClLkCommunityRuleAdd.
        int ruleId = 0;
        LnkgRuleExport rule = findRuleByModuleName(homeId, ruleName);
        if(rule != null) {
            ruleId = rule.ruleId;
        }
        return ruleId;
    }

    /**
     * 构建并设置自动还原规则
     * @param homeId 指定的家庭ID
     * @return 操作结果
     */
    public static boolean buildAndSetRevertRule(int homeId){
        // A null name keeps the default module name, because setModuleName ignores empty input.
        return buildAndSetRevertRule(homeId, null);
    }

    /**
     * 构建并设置自动还原规则
     * @param homeId     指定的家庭ID
     * @param moduleName 自定义规则名称
     * @return 操作结果
     */
    public static boolean buildAndSetRevertRule(int homeId, String moduleName){

        // Starts at -1 so that a missing community or a null JSON both make the method return
        // false.
        int result = -1;
        LinkageCommunityExport linkageCommunity = LinkageManager.getInstance().findCommmunityById(homeId);
        if(linkageCommunity != null) {
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(linkageCommunity);
            helper.setModuleName(moduleName);
            String json = helper.buildRevertRuleJson();
            Log.d(TAG, "json=" + json);
            if(null != json){
                // Always passes rule id 0 here, the same value findRuleIdByteName yields when no
                // rule with a given name exists.
                result = CLib.ClLkCommunityRuleAdd(linkageCommunity.handle, linkageCommunity.id,
                        0, json, true);
            }
        }else{
            Log.e(TAG, "connot find community by id " + homeId);
        }
        return result == 0;
    }

    public static String buildShortcutRule(String moduleName, List<List<DevLabelItem>> devLabels){

        String json = null;
        // Uses the current community instead of taking a home id; a null devLabels also lands in
        // the else branch and logs the lookup message.
        int homeId = LinkageManager.getInstance().getCurrentCommunityId();
        LinkageCommunityExport linkageCommunity = LinkageManager.getInstance().findCommmunityById(homeId);
        if(linkageCommunity != null && devLabels != null) {
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(linkageCommunity);
            helper.setModuleName(moduleName);
            // Null when no label group produced a JSON entry.
            json = helper.buildShortcutRevertRuleJson(devLabels);
        }else{
            Log.e(TAG, "connot find community by id " + homeId);
        }
        return json;
    }

    /**
     * Shows a text-input dialog; OK builds and submits a rule named by the typed text, and an
     * empty entry keeps the default name.
     */
    public static void showBuildRevertRuleDialog(final Activity activity, final int homeId){
        View.OnClickListener listener = null;
        Resources r = activity.getResources();
        int gray = r.getColor(R.color.dialog_text_gray);
        final CustomSlidDialog dlg = CustomSlidDialog.editDialog(activity);
        dlg.setEditHintText(activity.getString(R.string.sys_settings_nickname_desp));
        // The length limit is applied only when both the CLib info and its limit object are
        // present.
        if(Config.getInstance().getCLibInfo() != null && Config.getInstance().getCLibInfo().limit != null) {
            dlg.addEditTextWatcher(new EditTextWatcher(Config.getInstance().getCLibInfo().limit.max_user_name_len));
        }
        dlg.setTitleTextColor(gray);
        dlg.setButtonTextColor(gray);
        dlg.setEditInputType(InputType.TYPE_CLASS_TEXT);
        dlg.setEditTextColor(gray);
        dlg.initEditInputType();
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setTitle(activity.getString(R.string.sys_settings_nickname_desp));
        dlg.setLineColor(gray);
        dlg.setTitleSize(ScreenUtil.px2sp(activity, r.getDimensionPixelSize(R.dimen.text_size_big)), 2);
        dlg.setDialogBackgound(activity.getResources().getDrawable(R.color.white));
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String moduleName = dlg.getTypeString();
               boolean ok = LinkageDeviceStatusRevertHelper.buildAndSetRevertRule(homeId, moduleName);
                // Either way the dialog is dismissed after the result toast.
                if(ok) {
                    AlertToast.showAlert(activity, "操作成功！");
                }else{
                    AlertToast.showAlert(activity, "操作失败!");
                }
                dlg.dismiss();
            }
        };
        dlg.setPositiveButton(activity.getString(R.string.common_ok), listener);
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        };
        dlg.setNegativeButton(activity.getString(R.string.common_cancle), listener);
        dlg.show();
    }

    /**
     * 构建并设置指定的还原规则。
     * @param homeId 指定的家庭id
     * @param masterSn 主设备sn码
     * @param modNumId 设备模块号
     * @return 操作结果
     */
    public static boolean buildAndSetRevertRule(int homeId, long masterSn, int modNumId){

        int result = -1;
        LinkageCommunityExport linkageCommunity = LinkageManager.getInstance().findCommmunityById(homeId);
        if(linkageCommunity != null) {
            LinkageDeviceStatusRevertHelper helper = new LinkageDeviceStatusRevertHelper(linkageCommunity);
            // Derives the rule name from home, master and module numbers, then reuses the id of
            // any rule already carrying that name in the add call.
            String ruleName = helper.buildRevertRuleName(homeId, masterSn, modNumId);
            int ruleId = helper.findRuleIdByteName(homeId, ruleName);
            String jsonRule = helper.buildRevertRuleJson(ruleName, masterSn, modNumId);
            Log.d(TAG, "ruleid=" + ruleId + ",json=" + jsonRule);
            result = CLib.ClLkCommunityRuleAdd(linkageCommunity.handle, linkageCommunity.id,
                    ruleId, jsonRule, true);
        }else{
            Log.e(TAG, "connot find community by id " + homeId);
        }
        return result == 0;
    }

    public void setModuleName(String name){
        if(!TextUtils.isEmpty(name)){
            defaultModuleName = name;
        }
    }

    /**
     * Both module name and description carry defaultModuleName, with "@" as the description
     * delimiter. Any exception or an empty THEN set makes the result null.
     */
    private String buildRevertRuleJson(){

        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(LnkgRule.getKeyString(JsonKey.MODULE_ID), SF_REVERT_RULE_MOD_ID);
            json.put(LnkgRule.getKeyString(JsonKey.MODULE_NAME), defaultModuleName);
            json.put(LnkgRule.getKeyString(JsonKey.BG_COLOR), RULE_BG_COLOR);
            json.put(LnkgRule.getKeyString(JsonKey.DESC), defaultModuleName);
            json.put(LnkgRule.getKeyString(JsonKey.DESC_DELIMITER), "@");
            // Null when no online device yielded JSON; that discards the whole rule.
            JSONArray thenJson = buildThenJson();
            if(thenJson != null) {
                json.put(LnkgRule.getKeyString(JsonKey.THEN), thenJson);
            }else{
                json = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json != null ? json.toString() : null;
    }

    /**
     * Same layout as the no-argument builder, but the THEN part comes from the caller's label
     * groups.
     */
    private String buildShortcutRevertRuleJson(List<List<DevLabelItem>> devLabels){
        JSONObject json = null;
        try {
            json = new JSONObject();
            json.put(LnkgRule.getKeyString(JsonKey.MODULE_ID), SF_REVERT_RULE_MOD_ID);
            json.put(LnkgRule.getKeyString(JsonKey.MODULE_NAME), defaultModuleName);
            json.put(LnkgRule.getKeyString(JsonKey.BG_COLOR), RULE_BG_COLOR);
            json.put(LnkgRule.getKeyString(JsonKey.DESC), defaultModuleName);
            json.put(LnkgRule.getKeyString(JsonKey.DESC_DELIMITER), "@");
            JSONArray thenJson = buildShortcutThenJson(devLabels);
            if(thenJson != null) {
                json.put(LnkgRule.getKeyString(JsonKey.THEN), thenJson);
            }else{
                json = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json != null ? json.toString() : null;
    }

    /**
     * 构建还原规则的json
     * @param masterSn 主设备sn
     * @param modNumId 触发的设备号
     * @return 条件json
     */
    private String buildRevertRuleJson(String ruleName, long masterSn, int modNumId){

        // This variant adds an IF block and omits the colour and description fields.
        String key;
        int keyValue;
        JSONObject json = null;
        key = LnkgRule.getKeyString(JsonKey.MODULE_ID);
        keyValue = SF_REVERT_RULE_MOD_ID;
        String modName = LnkgRule.getKeyString(JsonKey.MODULE_NAME);
        String keyIf = LnkgRule.getKeyString(JsonKey.IF);
        String keyThen = LnkgRule.getKeyString(JsonKey.THEN);
        try {
            json = new JSONObject();
            json.put(key, keyValue);
            json.put(modName, ruleName);
            // buildIfJson throws IllegalArgumentException when no master is found; the catch below
            // turns that into a null result.
            json.put(keyIf, buildIfJson(masterSn, modNumId));
            JSONArray thenJson = buildThenJson();
            if(thenJson != null) {
                json.put(keyThen, thenJson);
            }else{
                json = null;
            }
        }catch (Exception e) {
            e.printStackTrace();
            json = null;
        }
        return json != null ? json.toString() : null;
    }

    /**
     * 构建自动还原的触发条件
     * @param masterSn 主设备sn
     * @param modNumId 触发的设备号
     * @return 条件json
     */
    private JSONArray buildIfJson(long masterSn, int modNumId) {
        // The IF entry has a fixed device label, an if_result holding the config body_detected =
        // 1, and an if_sn array.
        JSONObject json = new JSONObject();
        json.put(KEY_DEVICE, "body sensor");
        JSONArray ifResultJson = buildJsonArray(buildConfig("body_detected", 1));
        json.put(KEY_IF_RESULT, ifResultJson);
        // A single long argument selects the non-varargs overload, which treats the value as a
        // slave SN and looks up its master.
        JSONArray slaveSnJson = buildSlaveSnJson(masterSn);
        json.put(KEY_IF_SN, slaveSnJson);
        
        return buildJsonArray(json);
    }

    /**
     * 构建THEN项
     * @return 设备的属性字段json，如果组织失败返回null
     */
    private JSONArray buildThenJson(){
        ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
        // Offline devices are skipped. RF gateways expand into their slaves. Other devices go
        // through their type class, and a device with no type class is skipped.
        for(DevInfo devInfo : mCommunity.dev){
            if(!devInfo.is_online){
                continue;
            }
            if(devInfo.isRFGwDev()){
                setAllSlaveJson(devInfo, devInfo.objs, jsonList);
            }else{
                WuDev dev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
                if(dev == null){
                    continue;
                }
                JSONObject json = dev.toJsonObject(devInfo);
                if(json != null){
                    jsonList.add(json);
                }
            }
        }

        // Returning null instead of an empty array is what tells callers to drop the rule.
        return jsonList.size() > 0 ? buildJsonArray(toArrJsonObject(jsonList)) : null;
    }

    private JSONArray buildShortcutThenJson(List<List<DevLabelItem>> devLabels){
        if(devLabels == null){
            return null;
        }

        ArrayList<JSONObject> jsonList = new ArrayList<JSONObject>();
        List<Long> sns = new ArrayList<>();
        // Each inner list is consumed. Its first item is removed, and every later item for which
        // item.compareTo returns true is also removed, with its SN collected. One JSON entry is
        // built per group. Example: [A1, B1, A2] where A1 matches A2 gives the group (A1, A2),
        // then the group (B1). The caller's lists are empty afterwards.
        for(List<DevLabelItem> items : devLabels){
            while(items.size() > 0){
                // sns is reused per group; the packaging methods copy its values into JSON arrays
                // before the next clear.
                sns.clear();
                DevLabelItem item = items.remove(0);
                sns.add(item.sn);
                for(int i = 0; i < items.size(); ++ i){
                    DevLabelItem tmpItem = items.get(i);
                    if(item.compareTo(tmpItem)){
                        sns.add(tmpItem.sn);
                        items.remove(i);
                        // Steps back so the element shifted into the removed slot is not skipped.
                        --i;
                    }
                }
                JSONObject json = buildCollectionThenJson(item, sns);
                if(json != null){
                    jsonList.add(json);
                }
            }
        }

        return jsonList.size() > 0 ? buildJsonArray(toArrJsonObject(jsonList)) : null;
    }

    private JSONObject buildCollectionThenJson(@NonNull DevLabelItem devItem, @NonNull List<Long> sns){
        // No entry is produced for an empty SN list or an item missing devInfo or wuDev.
        if(sns.size() == 0 || devItem.devInfo == null || devItem.wuDev == null){
            return null;
        }

        JSONObject json = null;
        // A slave is re-fetched by SN from UserManager and serialised as a Slave. With one SN, the
        // then_sn written by toJsonObject is kept; with more, it is rewritten.
        if(devItem.devInfo.is_slave){
            Slave slave = (Slave) UserManager.sharedUserManager().findObjBySn(devItem.sn);
            if(slave == null){
                return null;
            }
            json = devItem.wuDev.toJsonObject(slave);
            if(sns.size() != 1 && json != null) {
                packageSlaveObject(json, sns);
            }
        }else{
            json = devItem.wuDev.toJsonObject(devItem.devInfo);
            if(sns.size() != 1 && json != null){
                packageDevInfoObject(json, sns);
            }
        }
        return json;
    }

    /**
     * Replaces the then_sn array's contents with the plain list of SNs; this relies on
     * toJsonObject having put a then_sn array.
     */
    private void packageDevInfoObject(JSONObject json, @NonNull List<Long> sns){
        JSONArray thenSnJson = json.getJSONArray(KEY_THEN_SN);
        thenSnJson.clear();
        for(Long sn : sns){
            thenSnJson.add(sn);
        }
        json.put(KEY_THEN_SN, thenSnJson);
    }

    /**
     * Groups slaves under their master DevInfo in order of first appearance; SNs that resolve to
     * no slave or no dev_info are dropped. Example: s1 (M1), s2 (M2), s3 (M1) gives then_sn
     * [{master_sn M1, slave_sn [s1, s3]}, {master_sn M2, slave_sn [s2]}].
     */
    private void packageSlaveObject(JSONObject json, @NonNull List<Long> sns){
        List<DevInfo> devInfoList = new ArrayList<>();
        LongSparseArray<List<Slave>> slavesList = new LongSparseArray<List<Slave>>();
        for(Long sn : sns){
            Slave slave = (Slave) UserManager.sharedUserManager().findObjBySn(sn);
            if(slave == null || slave.dev_info == null){
                continue;
            }
            // The list keeps master order while the LongSparseArray, keyed by master SN, holds
            // each master's slaves.
            if(!devInfoList.contains(slave.dev_info)){
                devInfoList.add(slave.dev_info);
                slavesList.put(slave.dev_info.sn, new LinkedList<Slave>());
            }

            slavesList.get(slave.dev_info.sn).add(slave);
        }

        JSONArray thenSnJson = json.getJSONArray(KEY_THEN_SN);
        thenSnJson.clear();
        for(DevInfo devInfo : devInfoList){
            List<Slave> tmpSlaves = slavesList.get(devInfo.sn);
            long[] slaveSns = new long[tmpSlaves.size()];
            for(int index = 0; index < tmpSlaves.size(); ++ index){
                slaveSns[index] = tmpSlaves.get(index).sn;
            }
            JSONObject sonJson = buildSlaveSnObject(devInfo.sn, slaveSns);
            thenSnJson.add(sonJson);
        }
        json.put(KEY_THEN_SN, thenSnJson);

        System.out.println("json:" + json.toString());
    }


    /**
     * Every object gets the gateway's DevInfo assigned before filtering; only Slave objects with
     * status 2 and a known type class add an entry.
     */
    private void setAllSlaveJson(DevInfo devInfo, Obj[] objs, ArrayList<JSONObject> jsonList){
        if(objs == null || objs.length <= 0){
            return;
        }

        Slave slave;
        WuDev slaveDev;
        for(Obj obj : objs){
            obj.dev_info = devInfo;
            if(obj instanceof Slave){
                // 只处理在线状态(2)的从设备
                if(obj.status != 2){
                    continue;
                }
            }else{
                continue;
            }
            slave = (Slave) obj;

            // Slave type classes are resolved by dev_type and ext_type rather than by a DevInfo.
            slaveDev = ShareData.getDevTypeCallback().getDevTypeClass(slave.dev_type, slave.ext_type);
            if(slaveDev == null){
                continue;
            }

            JSONObject json = slaveDev.toJsonObject(slave);
            if(json != null){
                jsonList.add(json);
            }
        }
    }

    /**
     * 根据从设备SN构建SN项，主设备由从设备SN查得
     * @return json
     */
    private JSONArray buildSlaveSnJson(long slaveSn) throws IllegalArgumentException {
        // Throws when the community has no master for this slave SN; the caller relies on that to
        // abort the rule.
        DevInfo masterDev = mCommunity.findMasterDev(slaveSn);
        if(masterDev == null){
            throw new IllegalArgumentException("can not find master by slave sn " + slaveSn);
        }
        long masterSn = masterDev.sn;
        return buildSlaveSnJson(masterSn, slaveSn);
    }

    /**
     * Wraps the arguments in order; no arguments give an empty array.
     */
    public static JSONArray buildJsonArray(JSONObject... objs){
        JSONArray arr = new JSONArray();
        for(int idx = 0; idx < objs.length; ++ idx){
            arr.add(objs[idx]);
        }
        return arr;
    }

    /**
     * Long counterpart, used for slave SN lists.
     */
    public static JSONArray buildJsonArray(long... objs){
        JSONArray arr = new JSONArray();
        for(int idx = 0; idx < objs.length; ++ idx){
            arr.add(objs[idx]);
        }
        return arr;
    }

    /**
     * The "temp" name is routed to buildTempConfig; any other name gives {config_name, set_value}
     * with the raw int.
     */
    public static JSONObject buildConfig(String conName, int conValue){
        if(CONFIG_NAME_TEMP.equals(conName)){
            return buildTempConfig(conName, conValue);
        }
        JSONObject json = new JSONObject();
        json.put(KEY_CONFIG_NAME, conName);
        json.put(KEY_SET_VALUE, conValue);
        return json;
    }

    /**
     * set_value becomes a two-element array: the value passed through MyUtils.getSnapshotFahTemp,
     * then the literal 1.
     */
    public static JSONObject buildTempConfig(String conName, int conValue){
        JSONObject json = new JSONObject();
        json.put(KEY_CONFIG_NAME, conName);
        JSONArray tempJsonArr = new JSONArray();
        tempJsonArr.add(MyUtils.getSnapshotFahTemp(conValue));
        tempJsonArr.add(1);
        json.put(KEY_SET_VALUE, tempJsonArr);
        return json;
    }

    public static JSONArray buildSlaveSnJson(long masterSn, long... slavesSn){
        return buildJsonArray(buildSlaveSnObject(masterSn, slavesSn));
    }

    /**
     * Produces {master_sn, slave_sn: [...]}; with no slave SNs the array is empty.
     */
    public static JSONObject buildSlaveSnObject(long masterSn, long... slavesSn){
        JSONObject json = new JSONObject();
        json.put(KEY_MASTER_SN, masterSn);
        JSONArray jsonArr = buildJsonArray(slavesSn);
        json.put(KEY_SLAVE_SN, jsonArr);
        return json;
    }

    /**
     * Copies the list into an array so it can feed the varargs buildJsonArray.
     */
    private JSONObject[] toArrJsonObject(List<JSONObject> jsonList){
        JSONObject[] objs = new JSONObject[jsonList.size()];
        for(int index = 0; index < jsonList.size(); ++ index){
            objs[index] = jsonList.get(index);
        }
        return objs;
    }
}
