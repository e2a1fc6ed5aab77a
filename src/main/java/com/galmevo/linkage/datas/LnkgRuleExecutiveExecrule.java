package com.galmevo.linkage.datas;

import java.util.ArrayList;

/**
 * "then" entry of an exec rule: the ids of the rules it runs.
 */
public class LnkgRuleExecutiveExecrule {
    public ArrayList<Integer> exec_rules;
}
