/*
 * Turns a native linkage rule record into one of three rule classes, and carries that record's id,
 * enable flag, state, last execution time and raw JSON. generateLnkgRule parses the raw JSON and
 * reads its module id, then parseRuleType chooses the class, and setClibRuleInfo copies the
 * record's metadata onto the result. The Parcelable form writes and reads back only these five
 * base fields. The base fields are excluded from serialization, so they never appear in the JSON
 * that subclasses emit.
 */
package com.galmevo.linkage.datas;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.ixnezo.clib.CLibLinkageRule;

import java.util.ArrayList;
import java.util.Locale;

public class LnkgRuleBase implements Parcelable {

    /**
     * These five fields come from the native record through setClibRuleInfo, not from the rule
     * JSON, and serialize = false keeps them out of JSON.toJSONString output.
     */
    @JSONField(serialize = false)
    public int					ruleId;
    @JSONField(serialize = false)
    public boolean				enable;
    @JSONField(serialize = false)
    public byte					state;
    @JSONField(serialize = false)
    public int					last_exec_time;
    @JSONField(serialize = false)
    public String					json;

    static final int                        MODULE_ID_INVISIBLE = 0;
    /**
     * Module ids at or above this value count as special in isSpecialModuleId; only this exact
     * value maps to a snapshot rule.
     */
    static final int                        SPEC_MODULE_ID_BEGIN = 0x70000000 - 1;

    /**
     * Holds lower-case key names in enum order, so getKeyString can index by ordinal; for example
     * DESC_DELIMITER becomes "desc_delimiter".
     */
    private static ArrayList<String>		jsonkeys			= initKeys();
    enum JsonKey
    {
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


    private static ArrayList<String> initKeys()
    {
        ArrayList<String> keys = new ArrayList<String>();
        for (JsonKey key : JsonKey.values())
        {
            keys.add(key.toString().toLowerCase(Locale.ENGLISH));
        }

        return keys;
    }

    static String getKeyString(JsonKey key)
    {
        return jsonkeys.get(key.ordinal());
    }

    /**
     * Uses an exact, case-sensitive match against the lower-case names, so "MODULE_ID" counts as
     * unknown.
     */
    static boolean isUnknownKey(String key)
    {
        return !jsonkeys.contains(key);
    }


    static enum RULE_TYPE
    {
        RULE_NONE,
        RULE_MODULE,
        RULE_EXEC,
        RULE_SNAPSHOT,
    }

    /**
     * Examples: module id 0 with "then":[{"exec_rules":[5]}] gives RULE_EXEC; module id 0 with an
     * empty "then" or an empty exec_rules gives RULE_NONE; module id 3 gives RULE_MODULE.
     */
    private static RULE_TYPE parseRuleType(int module_id, JSONObject json)
    {
        // A missing module_id reads as 0 through getIntValue, so such rules also take this branch,
        // which runs before the isSpecialModuleId check that also accepts 0.
        if (module_id == MODULE_ID_INVISIBLE)
        {
            JSONArray array = json.getJSONArray(getKeyString(JsonKey.THEN));
            if (array == null || array.size() == 0)
            {
                return RULE_TYPE.RULE_NONE;
            }

            // Only the first "then" entry decides the type; later entries are ignored.
            JSONObject object = array.getJSONObject(0);
            array = object.getJSONArray(LnkgRuleExecutiveDeviceConfig.getKeyString(LnkgRuleExecutiveDeviceConfig.JsonKey.EXEC_RULES));
            if (array != null && array.size() > 0)
            {
                return RULE_TYPE.RULE_EXEC;
            }

            return RULE_TYPE.RULE_NONE;
        }

        // Only nonzero ids reach this check, so it is true just for ids at or above
        // SPEC_MODULE_ID_BEGIN.
        if (isSpecialModuleId(module_id))
        {
            switch (module_id) {
                case SPEC_MODULE_ID_BEGIN:
                    return RULE_TYPE.RULE_SNAPSHOT;

                default:
                    return RULE_TYPE.RULE_NONE;
            }
        }

        return RULE_TYPE.RULE_MODULE;
    }

    /**
     * Returns null for RULE_NONE, and exceptions from parsing or from subclass constructors
     * propagate. The exec type is bound again from the raw string by fastjson, while the other two
     * types receive the already parsed object.
     */
    public static LnkgRuleBase generateLnkgRule(CLibLinkageRule clibRule) throws Exception
    {
        JSONObject jsonObject = JSONObject.parseObject(clibRule.rule);

        final int module_id = jsonObject.getIntValue(LnkgRuleBase.getKeyString(LnkgRuleBase.JsonKey.MODULE_ID));
        RULE_TYPE rule_type = parseRuleType(module_id, jsonObject);

        LnkgRuleBase lnkgRule = null;
        switch (rule_type)
        {
            case RULE_NONE:
            {
                break;
            }

            case RULE_SNAPSHOT:
            {
                lnkgRule = new LnkgShortcutRuleExport(jsonObject);

                break;
            }

            case RULE_EXEC:
            {
                lnkgRule = JSON.parseObject(clibRule.rule, LnkgRuleExec.class);

                break;
            }

            case RULE_MODULE:
            {
                lnkgRule = new LnkgRule(jsonObject);

                break;
            }
        }

        // Copies the native metadata last, so the base fields always reflect clibRule whatever the
        // subclass built from JSON.
        if (lnkgRule != null)
        {
            lnkgRule.setClibRuleInfo(clibRule);
        }

        return lnkgRule;
    }

    public LnkgRuleBase()
    {
    }

    void setClibRuleInfo(CLibLinkageRule clibRule)
    {
        ruleId = clibRule.rule_id;
        enable = clibRule.enable;
        state = clibRule.state;
        last_exec_time = clibRule.last_exec_time;
        json = clibRule.rule;
    }

    /**
     * Reads in exactly the order writeToParcel writes (int, byte as boolean, byte, int, string),
     * so any change to one side needs the same change on the other.
     */
    public LnkgRuleBase(Parcel in)
    {
        ruleId = in.readInt();
        enable = in.readByte() != 0;
        state = in.readByte();
        last_exec_time = in.readInt();
        json = in.readString();
    }

    /**
     * Always rebuilds a plain LnkgRuleBase, so only the five base fields survive a parcel round
     * trip; subclass content has to be rebuilt from json.
     */
    public static final Creator<LnkgRuleBase> CREATOR = new Creator<LnkgRuleBase>() {
        @Override
        public LnkgRuleBase createFromParcel(Parcel in) {
            return new LnkgRuleBase(in);
        }

        @Override
        public LnkgRuleBase[] newArray(int size) {
            return new LnkgRuleBase[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(ruleId);
        dest.writeByte((byte) (enable ? 1 : 0));
        dest.writeByte(state);
        dest.writeInt(last_exec_time);
        dest.writeString(json);
    }

    /**
     * The base class returns false; LnkgRuleExec returns true because its then list holds ids of
     * other rules.
     */
    boolean isRefOtherRule()
    {
        return false;
    }

    private static boolean isSpecialModuleId(int module_id)
    {
        return module_id == MODULE_ID_INVISIBLE || module_id >= SPEC_MODULE_ID_BEGIN;
    }


    /**
     * The base class returns null; subclasses that can be saved override this to build their JSON.
     */
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        return null;
    }



}
