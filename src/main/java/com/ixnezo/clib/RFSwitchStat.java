/*
 * Tracks the on/off state of a multi-way RF switch as a bitmask, one bit per way, and sends
 * control commands through CLib. Each control method first updates on_off_stat locally and then
 * sends the whole mask to every handle passed in did. With exactly one handle the native result is
 * returned; otherwise the result is 0. equals compares only the bitmask.
 */
package com.ixnezo.clib;

public class RFSwitchStat {
    public static final int SF_SWITCH_PATH1 = 0;
    public static final int SF_SWITCH_PATH2 = 1;
    public static final int SF_SWITCH_PATH3 = 2;
    public static final int ret = -2;

    public byte/*unsigned*/ group_num;//总路数
    public boolean support_time;
    public boolean support_name_set;
    public int/*unsigned*/ on_off_stat;//二进制位中相应位置1，代表该路被选中
    public RFSwitchName[] keys;

    public boolean isSingleSwitch() {
        return group_num <= 1;
    }

    //获取当前按键的状态,是否被选中
    public boolean getSwitchStat(int id) {
        // 二进制位中相应位置1，代表该路被选中
        if (id < group_num) {
            // Moves the chosen bit to position 0. For example, on_off_stat 0b101 with id 2 gives
            // 1, so the third way is on. Ids at or above group_num report false.
            return ((on_off_stat >> id) & 0x0001) == 1;
        }
        return false;
    }

    //控制全部开关,true 为全开，false 为全关
    public int sendAllCtrlCmd(boolean isOn, int... did) {
        // The byte is sign-extended when stored in the int field, so "on" stores -1 (all bits set)
        // and "off" stores 0.
        byte stat = (byte) (isOn ? 0xFF : 0x00);
        on_off_stat = stat;
        if (did != null && did.length == 1) {
            return CLib.ClRFDevComCtrl(did[0], (byte) 0, (byte) 0, (byte) 0, stat);
        } else if (did != null) {
            for (int id : did) {
                CLib.ClRFDevComCtrl(id, (byte) 0, (byte) 0, (byte) 0, stat);
            }
        }
        return 0;
    }

    //控制开关
    public int sendCtrlCmd(int id, boolean enable, int... did) {
        byte stat;
        if (enable) {
            // ORs in the bit for id. For example, mask 0b001 with id 2 gives 0b101.
            stat = (byte) ((byte) (0x01 << id) | on_off_stat);
        } else {
            // Builds a mask with every bit set except bit id. The right shift keeps the bits below
            // id and -2 << id keeps the bits above it. For id 1 this gives ...11101, so mask 0b111
            // becomes 0b101.
            stat = (byte) ((byte) ((0x7FFFFFFF >> (31 - id)) | (-2 << id)) & on_off_stat);
        }
        on_off_stat = stat;
        if (did != null && did.length == 1) {
            return CLib.ClRFDevComCtrl(did[0], (byte) 0, (byte) 0, (byte) 0, stat);
        } else if (did != null) {
            for (int id1 : did) {
                 CLib.ClRFDevComCtrl(id1, (byte) 0, (byte) 0, (byte) 0, stat);
            }
        }
        return 0;
    }

    //更改开关名称
    public int sendCtrlRename(int did, byte group_num, String new_name) {
        // A null or empty name returns -1 without calling the native layer.
        if (new_name != null && new_name.length() > 0) {
            return CLib.ClRfMlRename(did, group_num, new_name);
        } else {
            return -1;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof RFSwitchStat)) {
            return false;
        }
        RFSwitchStat stat = (RFSwitchStat) obj;
        // Two instances with the same bitmask are equal even when group_num, keys or the support
        // flags differ.
        return this == stat || this.on_off_stat == stat.on_off_stat;
    }
}
