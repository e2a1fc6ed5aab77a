/*
 * Holds an in-memory, process-wide list of device serials with no repeats. addCheckedDev appends a
 * serial only when findCheckedDev, a linear equals scan, does not already find it. Nothing is
 * saved to disk or ever removed.
 */
package com.ixnezo.utils;

import java.util.ArrayList;
import java.util.Iterator;

public class DevUpgradeRunCheck {
    private ArrayList<Long> checkedDev = new ArrayList<Long>();
    private static DevUpgradeRunCheck _instance;

    public static DevUpgradeRunCheck getInstance() {
        if(null == _instance) {
            _instance = new DevUpgradeRunCheck();
        }
        return _instance;
    }

    public void addCheckedDev(Long devSn) {
        if( findCheckedDev(devSn)) {
            return;
        }
        checkedDev.add(devSn);
    }

    public boolean findCheckedDev(Long devSn) {
        Iterator<Long> itr = checkedDev.iterator();
        while (itr.hasNext()) {
            Long b = itr.next();
            if (b.equals(devSn)) {
                return true;
            }
        }
        return false;
    }
}
