/*
 * Records, per device serial in the "iHome" SharedPreferences, an upgrade version and a true/false
 * flag, stored as "version:flag" under a key built from this class's name and the serial. The
 * writeCheck methods create or update that record from the state returned by
 * CLib.ClGetDevStateInfo. isChecked reports false only while the record still holds the currently
 * offered new_version with flag false.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;

public class DevUpgradeRefCheck {

    private SharedPreferences ihomePref;
    private static DevUpgradeRefCheck _instance;
    private final String PREF_IHOME = "iHome";

    public static DevUpgradeRefCheck getInstance(Context context) {
        if(_instance == null) {
            _instance = new DevUpgradeRefCheck(context);
        }
        return _instance;
    }

    private DevUpgradeRefCheck(Context context) {
        ihomePref = context.getSharedPreferences(PREF_IHOME, Context.MODE_PRIVATE);
    }

    /**
     * Overwrites the record with the offered new_version and "true" when bCancel is set, "false"
     * otherwise. Nothing is written when the device or its state is missing, or when can_update is
     * false.
     */
    public void writeCheck(int fid, boolean bLocal, boolean bCancel) {
        DevInfo devDef = MyUtils.getDevByHandle(fid, bLocal);
        if(null == devDef) {
            return;
        }
        DevStateInfo stateDef = CLib.ClGetDevStateInfo(fid);
        if(stateDef != null) {
            if(!stateDef.can_update) {
                return;
            }
            String strKey = getClass().getName() + "_" + String.valueOf(devDef.sn);
            String strCheck = "";
            if(bCancel){
                strCheck = "true";
            }else {
                strCheck = "false";
            }
            ihomePref.edit().putString(strKey, stateDef.new_version + ":" + strCheck).commit();
        }
    }

    public void writeCheck (int fid, boolean bLocal)
    {
        DevInfo devDef = MyUtils.getDevByHandle(fid, bLocal);
        if(null == devDef) {
            return;
        }
        DevStateInfo stateDef = CLib.ClGetDevStateInfo(fid);
        if (null == stateDef)
            return;

        String strKey = getClass().getName() + "_" + String.valueOf(devDef.sn);

        String strCheckFlag = ihomePref.getString(strKey, null);
        if(stateDef.can_update )
        {
            // The first time an upgrade is offered, it is recorded as "version:false".
            if(strCheckFlag == null)
            {
                ihomePref.edit().putString(strKey, stateDef.new_version + ":false").commit();
            }
            else
            {
                String strCurVer = strCheckFlag.split(":")[0];
                // Versions are compared component by component, numerically where possible. For
                // example, "1.10" is greater than "1.9", so a newer offered version resets the flag to false.
                if( compareVersion(stateDef.new_version, strCurVer) > 0)
                {
                    ihomePref.edit().putString(strKey,stateDef.new_version + ":false").commit();
                }
            }

        }
        else
        {
            // With no upgrade on offer and no record, there is nothing to update.
            if(strCheckFlag == null)
            {
                return ;
            }
            else
            {
                String strCurVer = strCheckFlag.split(":")[0];
                String strFlag   = strCheckFlag.split(":")[1];
                // A plain string match: the record is marked true only when its version equals the
                // running soft_version exactly and its flag is still "false".
                if(stateDef.soft_version.compareTo(strCurVer) == 0 && strFlag.equals("false"))
                {
                    ihomePref.edit().putString(strKey,stateDef.soft_version + ":true").commit();
                }
            }
        }
    }

    public boolean isChecked (int fid, boolean bLocal) {
        DevStateInfo stateDef = CLib.ClGetDevStateInfo(fid);
        // Missing state, no upgrade on offer, or an unknown device all count as checked, so only a
        // device with an offered upgrade can report false.
        if (stateDef == null) {
            return true;
        }
        if(!stateDef.can_update) {
            return true;
        }
        DevInfo devDef = MyUtils.getDevByHandle(fid, bLocal);
        if(null == devDef) {
            return true;
        }
        String strKey = getClass().getName() + "_" + String.valueOf(devDef.sn);
        String strCheckFlag = ihomePref.getString(strKey, null);
        if(strCheckFlag == null) {
            return false;
        }

        // For example, a record of "1.2:false" with "1.3" on offer does not match, so this returns
        // true.
        if(strCheckFlag.equals(stateDef.new_version + ":false")) {
            return false;
        }

        return true;
    }

    /**
     * Missing components are treated as "0", so "2" equals "2.0". A non-numeric component such as
     * "1a" is compared as text, so only the sign of the result is meaningful.
     */
    private static int compareVersion(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                long lx = Long.parseLong(x);
                long ly = Long.parseLong(y);
                c = lx < ly ? -1 : (lx == ly ? 0 : 1);
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
