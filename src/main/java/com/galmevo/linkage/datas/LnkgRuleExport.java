/*
 * Page form of a linkage rule: one constructor copies an existing rule's fields and its parsed
 * config, the other wraps a fresh module config as an enabled rule, and the rule JSON is rebuilt
 * from the config.
 */
package com.galmevo.linkage.datas;

/**
 * 页面使用的联动规则：规则信息和按模版解析出的配置
 */
public class LnkgRuleExport extends LnkgRuleBase {
    public LnkgModuleExport config;

    LnkgRuleExport(LnkgRule rule) {
        ruleId = rule.ruleId;
        enable = rule.enable;
        state = rule.state;
        last_exec_time = rule.last_exec_time;
        json = rule.json;
        // The config object is shared with the rule, not copied, so edits made through the page
        // change the rule's config too.
        config = rule.config;
    }

    /**
     * 由模版生成的新规则，ruleId为0
     */
    LnkgRuleExport(LnkgModuleExport module) {
        enable = true;
        config = module;
    }

    @Override
    public String ruleJsonString(LnkgManifest manifest) throws Exception {
        return config.toRuleJson(manifest);
    }
}
