/*
 * Holds one RF remote's id, its per-key entries and two integer fields. Helpers look up a key by
 * array index, report whether any key is valid, and store a device's display name locally under a
 * key built from a fixed prefix.
 */
package com.ixnezo.clib;

import android.content.Context;

import com.ixnezo.utils.LocalInfoStoreUtils;

public class RFRmtCtrlInfo {
    public static final String SAVE_DATA_KEY = "rf_rmt_id_";
    public int r_id;
    public RFRmtCtrlKeyInfo[] key;

    public int lamp_type;
    public int handle;

    /**
     * Sets the name on the passed DevInfo and also persists it. The storage key is the prefix plus
     * rmt_id, so rmt_id 7 gives "rf_rmt_id_7".
     */
    public static void storeRmtCtrlName(Context context, DevInfo devInfo, String name) {
        String key = SAVE_DATA_KEY + String.valueOf(devInfo.rmt_id);
        devInfo.nickname = name;
        LocalInfoStoreUtils.getInstance(context).storeString(key, name);
    }
    
    /**
     * Returns null when there is no key array or when id is at or past its end. For example, with
     * 4 keys, id 4 gives null.
     */
    public RFRmtCtrlKeyInfo getKeyInfoById(int id) {
        if (key == null || key.length <= id) {
            return null;
        }

        return key[id];
    }
    
    public boolean isValid() {
        boolean is_valid = false;
        if (key == null) {
            return false;
        }
        // Stops at the first valid key, so one valid entry is enough. An empty array returns
        // false.
        for (RFRmtCtrlKeyInfo info : key) {
            if (info.isValid()) {
                is_valid = true;
                break;
            }
        } 
        
        return is_valid;
    }
}
