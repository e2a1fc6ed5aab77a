/*
 * Holds one row of a label or device list: the device objects, per-group counts, and the text,
 * icons and colors to show. devAttr, devIsChild and isOpen together choose how many swipe buttons
 * a row has and each button's background, icon and name. Static helpers pick icon, description and
 * right-image colors from power, alarm and online state. equals matches rows for collections, and
 * compareTo matches devices by serial number or by device type.
 */
package com.galmevo.linkage.label;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WuGroup;
import com.ixnezo.utils.MyUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

import java.io.Serializable;
import java.util.ArrayList;

@SuppressWarnings("serial")
public class DevLabelItem implements Serializable {
    /** 不提供滑动 */
    public static final int SLIDE_NUM_NONE = 0;
    /**
     * Swipe button counts returned by getSlideNum and getDevGroupSlideNum; the value 3 is also
     * compared with devAttr as the gateway attribute.
     */
    public static final int SLIDE_NUM_CHILD = 1;
    public static final int SLIDE_NUM_GROUP = 2;
    public static final int SLIDE_NUM_GATEWAY = 3;

    /**
     * Returned by getDevListSlideNum: NONE for devAttr 0, GATEWAY for devAttr 3, NORMAL for any
     * other value.
     */
    public static final int SLIDE_DEV_LIST_NONE = 2;
    public static final int SLIDE_DEV_LIST_NORMAL = 3;
    public static final int SLIDE_DEV_LIST_GATEWAY = 4;

    public static final byte TYPE_DEV_NORMAL = 0;
    public static final byte TYPE_DEV_UNBIND = 1;
    public static final byte TYPE_DEV_SCAN_LAN = 2;
    public static final byte TYPE_DEV_GW_DEV = 3;
    public static final byte TYPE_DEV_DIS_GW_DEV = 4;
    public static final byte TYPE_DEV_SINGLE = 5;

    /**
     * Values for groupType; the TYPE_GROUP_DESC values share numbers with these but are returned
     * by getGroupDescType, not stored in groupType.
     */
    public static final byte TYPE_GROUP_DEV = 1;
    public static final byte TYPE_GROUP_GATE = 2;
    public static final byte TYPE_GROUP_DESC_SWITCH = 1;
    public static final byte TYPE_GROUP_DESC_DEFENCE = 2;
    public static final byte TYPE_GROUP_DESC_POWER = 3;
    public static final byte TYPE_GROUP_DESC_ONLINE = 4;


    public static final byte TYPE_ITEM_LABEL_LIST = 0;
    public static final byte TYPE_ITEM_DEV_LIST = 1;

    /** 设备信息 */
    public DevInfo devInfo = null;
    /** 设备信息 */
    public WuDev wuDev = null;

    /** 句柄，如果是slave 就是slave的句柄 */
    public int handle = 0;
    /**
     * subType and extType are passed to wuDev.isMyDev in compareTo to test device type.
     */
    public int subType = 0;
    public int extType = 0;
    /** sn */
    public long sn = 0;
    /** 设备名称 */
    public String devName = null;
    /** 图标的名称 */
    public int devIcon = 0;
    /** 设备描述信息 */
    public CharSequence devDesc = null;
    /** true表示开启，false表示关闭 */
    public boolean isOpen = false;
    /**
     * 表示是否当前的label是一个子设备等 ，主要针对单个设备
     */
    public boolean devIsChild = false;
    /** 在线设备个数 */
    public int onlineDevNum = 0;
    /** 打开/布防设备个数 */
    public int openDevNum = 0;
    /** 设备总数 */
    public int totalDevNum = 0;
    /** 低电量报警个数 */
    public int alarmLowBatteryNum =0;
    /** 非低电量的其他设备的报警数量 */
    public int alarmOtherNum = 0;

    /** 0 无滑动，1和4 打开/关闭，2 布防/撤防，3 一键布撤防，5 绑定门锁 */
    public int devAttr = 0;// 属性，控制右滑
    public boolean devExistLabel = false;// 是否已经存在场景了
    public boolean selected = false;// 是否被选
    public byte groupType = 0;
    public byte itemType = 0;
    public byte devType = 0;
    public int devBigIcon = 0;
    public int devIconColor = 0;
    public SpannableStringBuilder devMainContent = null;// 设备主要的文字信息
    public SpannableString devDescState = null;// 设备状态描述，例如：当前密码错误
    public SpannableString devRealTimeState = null;// 设备实时状态描述
    public int devDescStateColor = Color.BLACK;// 设备描述信息的颜色
    public int devRightIconRid = 0;// 右侧图标
    public String devRightDesc = null;// 右侧文字描述
    public ArrayList<Long> sns = null;// sn列表
    public boolean devRightArrowExist = false;// 右侧箭头
    /**
     * Any nonzero value turns the right image red in getRightImgColor.
     */
    public int isAlarm = 0;//是否报警
    /**
     * In getMainDescColor, group rows turn red only for 2 or 3, and other rows for any nonzero
     * value.
     */
    public int childAlarm = 0;


    @Override
    public String toString() {
        return "DevLabelItem{" +
                "devMainContent=" + devMainContent +
                ", groupType=" + groupType +
                ", itemType=" + itemType +
                ", devType=" + devType +
                ", devName='" + devName + '\'' +
                ", wuDev=" + wuDev +
                '}';
    }

    @Override
    public boolean equals(Object object) {
        if (object == null || !(object instanceof DevLabelItem)) {
            // Null or a non-DevLabelItem falls back to Object.equals, which gives false or
            // reference identity.
            return super.equals(object);
        }

        DevLabelItem sample = (DevLabelItem) object;
        // The branch depends only on this item's devIsChild. A non-child matches on an equal name
        // or equal main content, so two rows with the same name are equal even if their other
        // fields differ.
        if (!devIsChild) {
            if (devName != null && devName.equals(sample.devName)) {
                return true;
            }

            if (devMainContent != null && devMainContent.equals(sample.devMainContent)) {
                return true;
            }
            return false;
        } else {
            return sn == sample.sn && handle == sample.handle;
        }

    }

    @Override
    public int hashCode() {
        // equals may match on name, main content, or sn and handle, so only a constant hash stays
        // consistent with it.
        return 0;
    }

    /**
     * 返回分组描述类型
     * 
     * @param g 分组的id
     * @return 分组描述类型
     */
    public static byte getGrouptypeByGroupId(WuGroup g) {
        // Any group not listed below keeps the online-count description.
        byte groupDescType = TYPE_GROUP_DESC_ONLINE;
        switch (g) {
        case GROUP_AIRPLUG:
        case GROUP_AIRPLUG_ENH:
        case GROUP_AIRPLUG_MINI:
        case GROUP_ZHCURTAIN:
        case GROUP_THERMOST:
        case GROUP_LINKON:
        case GROUP_DHX:
        case GROUP_CAMERA:
        case GROUP_HEATING:
            groupDescType = TYPE_GROUP_DESC_SWITCH;
            break;

        case GROUP_GAS:
        case GROUP_INDUCATION:
        case GROUP_SMOKE:
        case GROUP_CH2O:
        case GROUP_CO:
        case GROUP_WATER:
        case GROUP_MEGNETIC:
        case GROUP_DOORLOCK:
        case GROUP_YT_DOORLOCK:
        case GROUP_HUTLON:
            groupDescType = TYPE_GROUP_DESC_DEFENCE;
            break;
        case GROUP_WUNENG:
            groupDescType = TYPE_GROUP_DESC_POWER;
            break;
        default:
            break;
        }
        return groupDescType;
    }

    /**
     * 返回分组描述类型
     * 
     * @return 描述类型
     */
    public byte getGroupDescType() {
        // Without a WuDev the item falls back to the online-count description.
        return wuDev != null ? getGrouptypeByGroupId(wuDev.getDevGroup()) : TYPE_GROUP_DESC_ONLINE;
    }

    public String getDevGroupDesc(Context context) {
        String devDesc = "";
        byte groupDescType = getGroupDescType();
        switch (groupDescType) {
        case TYPE_GROUP_DESC_SWITCH:
            // Switch and defence texts take open, online and total counts, power takes open and
            // total, and online takes online and total. Example: open 2, online 3, total 5 in a
            // switch group gives the arguments 2, 3, 5.
            devDesc = String.format(context.getString(R.string.label_group_switch_desc), openDevNum,
                    onlineDevNum, totalDevNum);
            break;
        case TYPE_GROUP_DESC_DEFENCE:
            devDesc = String.format(context.getString(R.string.label_group_defence_desc),
                    openDevNum, onlineDevNum, totalDevNum);
            break;
        case TYPE_GROUP_DESC_POWER:
            devDesc = String.format(context.getString(R.string.label_group_wuneng_desc),
                    openDevNum, totalDevNum);
            break;
        case TYPE_GROUP_DESC_ONLINE:
            devDesc = String.format(context.getString(R.string.label_group_online_desc),
                    onlineDevNum, totalDevNum);
            break;
        default:
            break;
        }
        return devDesc;
    }

    public static String getDevClassicDesc(byte type) {
        // Reads strings through the application context, so no caller context is needed; an
        // unknown type keeps the online text.
        Context context = CLibApplication.getAppContext();
        String classicDesc = context.getString(R.string.classic_num_desc_online);
        switch (type) {
        case TYPE_GROUP_DESC_SWITCH:
            classicDesc = context.getString(R.string.classic_num_desc_open);
            break;
        case TYPE_GROUP_DESC_DEFENCE:
            classicDesc = context.getString(R.string.classic_num_desc_defend);
            break;
        case TYPE_GROUP_DESC_POWER:
            classicDesc = context.getString(R.string.classic_num_desc_wuneng);
            break;
        case TYPE_GROUP_DESC_ONLINE:
            classicDesc = context.getString(R.string.classic_num_desc_online);
            break;
        default:
            break;
        }
        return classicDesc;
    }

    /**
     * 返回左滑个数
     */
    public int getSlideNum() {
        // devAttr 0 gives no buttons, 3 and 5 give three, and every other value gives one for a
        // child row or two for a group row.
        if (devAttr == SLIDE_NUM_NONE) {
            return SLIDE_NUM_NONE;
        } else if (devAttr == SLIDE_NUM_GATEWAY) {
            return SLIDE_NUM_GATEWAY;
        } else if (devAttr == 5) {
            return SLIDE_NUM_GATEWAY;
        } else {
            if (devIsChild) {
                return SLIDE_NUM_CHILD;
            } else {
                return SLIDE_NUM_GROUP;
            }
        }
    }

    public int getSlideFirstBg() {
        int bgRes = R.drawable.selector_label_slide_open_bg;
        switch (devAttr) {
        case SLIDE_NUM_NONE:
            bgRes = R.drawable.selector_label_slide_open_bg;
            break;
        case 1:
        case 4:
            // For a single child the first button toggles, so an open device shows the close
            // background; group rows always show the open one.
            if (devIsChild) {
                if (isOpen) {
                    bgRes = R.drawable.selector_label_slide_close_bg;
                } else {
                    bgRes = R.drawable.selector_label_slide_open_bg;
                }
            } else {
                bgRes = R.drawable.selector_label_slide_open_bg;
            }
            break;
        case 2:
            if (devIsChild) {
                if (isOpen) {
                    bgRes = R.drawable.selector_label_slide_offence_bg;
                } else {
                    bgRes = R.drawable.selector_label_slide_defence_bg;
                }
            } else {
                bgRes = R.drawable.selector_label_slide_defence_bg;
            }
            break;
        case SLIDE_NUM_GATEWAY:
            bgRes = R.drawable.selector_label_slide_defence_bg;
            break;
        }
        return bgRes;
    }

    public int getSlideSecordBg() {
        int bgRes = R.drawable.selector_label_slide_close_bg;
        // A child row with any devAttr except 3 has the close background; only group rows reach
        // the switch.
        if (devIsChild && devAttr != SLIDE_NUM_GATEWAY) {
            return R.drawable.selector_label_slide_close_bg;
        }
        switch (devAttr) {
        case 0:
        case 1:
        case 4:
            bgRes = R.drawable.selector_label_slide_close_bg;
            break;
        case 2:
        case SLIDE_NUM_GATEWAY:
            bgRes = R.drawable.selector_label_slide_offence_bg;
            break;
        }
        return bgRes;
    }

    public int getSlideThirdBg() {
        return R.drawable.selector_label_slide_bind_bg;
    }

    public int getSlideFirstIcon() {
        int iconRes = R.drawable.label_open;
        switch (devAttr) {
        case 0:
            iconRes = R.drawable.label_open;
            break;
        case 1:
        case 4:
            // Mirrors getSlideFirstBg: a child's current isOpen state picks the opposite action's
            // icon, and devAttr 5 keeps the open icon.
            if (devIsChild) {
                if (isOpen) {
                    iconRes = R.drawable.label_close;
                } else {
                    iconRes = R.drawable.label_open;
                }
            } else {
                iconRes = R.drawable.label_open;
            }
            break;
        case 2:
            if (devIsChild) {
                if (isOpen) {
                    iconRes = R.drawable.label_offence;
                } else {
                    iconRes = R.drawable.label_defence;
                }
            } else {
                iconRes = R.drawable.label_defence;
            }
            break;
        case SLIDE_NUM_GATEWAY:
            iconRes = R.drawable.label_defence;
            break;
        case 5:
            iconRes = R.drawable.label_open;
            break;
        }
        return iconRes;
    }

    public String getSlideFirstName(Context context) {
        String firstName = "";
        switch (devAttr) {
        // devAttr 0 yields an empty name, while a value not handled below yields null, so callers
        // can tell no button from an unknown attribute.
        case 0:
            firstName = "";
            break;
        case 1:
        case 4:
            if (devIsChild) {
                if (isOpen) {
                    firstName = context.getString(R.string.label_close);
                } else {
                    firstName = context.getString(R.string.label_open);
                }
            } else {
                firstName = context.getString(R.string.label_open);
            }
            break;
        case 2:
            if (devIsChild) {
                if (isOpen) {
                    firstName = context.getString(R.string.label_offence);
                } else {
                    firstName = context.getString(R.string.label_defence);
                }
            } else {
                firstName = context.getString(R.string.label_defence);
            }
            break;
        case SLIDE_NUM_GATEWAY:
            firstName = context.getString(R.string.label_slide_defence);
            break;
        case 5:
            // devAttr 5 names the door-lock bind action; getSlideNum gives three buttons for this
            // value.
            firstName = context.getString(R.string.htl_eques_bind_lock);
            break;
        default:
            firstName = null;
            break;
        }
        return firstName;
    }

    public int getSlideFirstIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    public String getSlideSecordName(Context context) {
        String secordName = context.getString(R.string.label_slide_offence);
        // devAttr 3 returns the gateway offence text for both child and group rows before
        // devIsChild is checked; other child rows get an empty name.
        if (devAttr == SLIDE_NUM_GATEWAY) {
            return secordName;
        } else if (devIsChild) {
            return "";
        } else {
            // Group rows: 0 gives an empty name, 1 and 4 the close text, 2 the offence text, and
            // any other value such as 5 gives null.
            switch (devAttr) {
            case 0:
                secordName = "";
                break;
            case 1:
            case 4:
                secordName = context.getString(R.string.label_close);
                break;
            case 2:
                secordName = context.getString(R.string.label_offence);
                break;
            case SLIDE_NUM_GATEWAY:
                break;
            default:
                secordName = null;
                break;
            }
        }

        return secordName;
    }

    public String getSlideThirdName(Context context) {
        return context.getString(R.string.label_slide_bind);
    }

    public int getSlideSecordIcon() {
        int iconRes = R.drawable.label_close;
        // Same rule as getSlideSecordBg: only group rows and devAttr 3 can show the offence icon.
        if (devIsChild && devAttr != SLIDE_NUM_GATEWAY) {
            return R.drawable.label_close;
        }
        switch (devAttr) {
        case 0:
        case 1:
        case 4:
            iconRes = R.drawable.label_close;
            break;
        case 2:
        case SLIDE_NUM_GATEWAY:
            iconRes = R.drawable.label_offence;
            break;
        }
        return iconRes;
    }

    public int getSlideThirdIcon() {
        return R.drawable.label_all_bind;
    }

    public int getSlideSecordIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    public int getSlideThirdIconColor(Context context) {
        return context.getResources().getColor(R.color.white);
    }

    public int getDevListSlideNum() {
        // The starting 2 is always replaced by one of the three branches.
        int num = 2;
        if (devAttr == SLIDE_NUM_NONE) {
            num = SLIDE_DEV_LIST_NONE;
        } else if (devAttr == SLIDE_NUM_GATEWAY) {
            num = SLIDE_DEV_LIST_GATEWAY;
        } else {
            num = SLIDE_DEV_LIST_NORMAL;
        }

        return num;
    }

    public int getDevGroupSlideNum() {
        // devAttr 1, 2 and 4 give two group buttons, 0 and 3 map to themselves, and any other
        // value, such as 5, gives none.
        int num = 2;
        if (devAttr == SLIDE_NUM_GATEWAY) {
            num = SLIDE_NUM_GATEWAY;
        } else if (devAttr == SLIDE_NUM_NONE) {
            num = SLIDE_NUM_NONE;
        } else if(devAttr == SLIDE_NUM_GROUP) {
            num = SLIDE_NUM_GROUP;
        }  else if (devAttr == 1 || devAttr == 4){
            num = SLIDE_NUM_GROUP;
        } else {
            num = SLIDE_NUM_NONE;
        }

        return num;
    }

    public static enum SlideType {
        NONE,
        OPEN, CLOSE, DEFENCE, OFFENCE, OPEN_ALL, CLOSE_ALL, DEFENCE_ALL, OFFENCE_ALL, BIND_ALL, EDIT, DELETE
    }

    public SlideType getCurShowType() {
        // Only NONE, OPEN, CLOSE, DEFENCE and OFFENCE are returned here; devAttr 3, 5 and unknown
        // values stay NONE.
        SlideType type = SlideType.NONE;
        switch (devAttr) {
        case 0:
            type = SlideType.NONE;
            break;
        case 1:
            // The action offered is the opposite of the current isOpen state; devAttr 4 is handled
            // the same way below.
            type = isOpen ? SlideType.CLOSE : SlideType.OPEN;
            break;
        case 2:
            type = isOpen ? SlideType.OFFENCE : SlideType.DEFENCE;
            break;
        case SLIDE_NUM_GATEWAY:
            break;
        case 4:
            type = isOpen ? SlideType.CLOSE : SlideType.OPEN;
        default:
            break;
        }
        return type;
    }

    /**
     * 获取主图标的颜色
     * 
     * @param item labelitem
     */
    public static int getMainIconColor(Context context, DevLabelItem item, DevInfo devInfo,
            boolean havePower) {
        int color = 0;
        // Checked in priority order: powered, no device, alarm, all online, then the device's own
        // online state. The first match wins, so an alarm shows red even when the device is
        // online.
        if (havePower) {
            color = context.getResources().getColor(R.color.main_color);
            return color;
        }
        if (devInfo == null) {
            color = context.getResources().getColor(R.color.dev_unbind_offline_error);
            return color;
        }

        // The device's WuDev is resolved from its DevInfo; a null result skips the alarm check.
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
        if (wuDev != null && wuDev.hasAlarm(devInfo) != 0) {
            color = context.getResources().getColor(R.color.alarm_color_4);// 当前的图标颜色为红色
            return color;
        }

        if (devInfo.isDevAllOnline()) {
            color = context.getResources().getColor(R.color.main_color);
            return color;
        }

        // A slave counts as online only when obj_status is 2, the same rule isDevOnline uses.
        if (devInfo.is_slave) {
            // obj_status 为 2 表示从设备正常
            if (devInfo.obj_status == 2) {
                color = context.getResources().getColor(R.color.main_color);
            } else {
                color = context.getResources().getColor(R.color.dev_unbind_offline_error);
            }
        } else {
            if (devInfo.is_online) {
                color = context.getResources().getColor(R.color.main_color);
            } else {
                color = context.getResources().getColor(R.color.dev_unbind_offline_error);
            }
        }
        return color;
    }

    public static int getMainDescColor(Context context, DevLabelItem item) {
        int color;
        // Group rows turn red only for childAlarm 2 or 3, while other rows turn red for any
        // nonzero childAlarm.
        if (item.groupType == TYPE_GROUP_DEV || item.groupType == TYPE_GROUP_GATE) {
            if (item.childAlarm == 3 || item.childAlarm == 2) {
                color = context.getResources().getColor(R.color.alarm_color_4);
                return color;
            } else {
                color = context.getResources().getColor(R.color.black_85);
                return color;
            }
        } else {
            if (item.childAlarm != 0) {
                color = context.getResources().getColor(R.color.alarm_color_4);
            } else {
                color = context.getResources().getColor(R.color.black_85);
            }
            return color;
        }
    }

    public static int getRightImgColor(Context context, DevLabelItem item) {
        int color = 0;
        if (item == null) {
            return color;
        }

        if (item.isAlarm != 0) {
            color = context.getResources().getColor(R.color.alarm_color_4);// 当前的图标颜色为红色
        } else {
            // With no alarm, a row that has a right icon uses the upgrade color and one without
            // uses black_85.
            if (item.devRightIconRid != 0) {
                color = context.getResources().getColor(R.color.upgrade);
            } else {
                color = context.getResources().getColor(R.color.black_85);
            }
        }
        return color;
    }

    public static SpannableString getMainDesc(Context context, DevLabelItem item, WuDev wuDev, DevInfo devInfo) {
        // Starts from the WuDev's own description and replaces it only when hasAlarm reports an
        // alarm; without a WuDev the result is null.
        SpannableString text = wuDev != null ? wuDev.getDevMainDesc(devInfo) : null;
        if (wuDev != null) {
            // 报警类型：3 其他报警，1 低电量，2 状态描述
            int res = wuDev.hasAlarm(devInfo);
            if (res == 3) {
                // A positive count is shown as the number followed by the count text. Example:
                // alarmOtherNum 2 gives "2" plus alarm_num_desc; zero falls back to the general
                // alarm text.
                if (item.alarmOtherNum > 0) {
                    text = new SpannableString(item.alarmOtherNum + context.getString(R.string.alarm_num_desc));
                } else {
                    text = new SpannableString(context.getString(R.string.alarm_desc));
                }
            } else if (res == 1) {
                if (item.alarmLowBatteryNum > 0) {
                    text = new SpannableString(item.alarmLowBatteryNum + context.getString(R.string.alarm_num_desc));
                } else {
                    text = new SpannableString(context.getString(R.string.alarm_batteraylow_desc));
                }
            } else if (res == 2) {
                // Status alarms show the stored devDescState, which may be null if it was never
                // set.
                text = item.devDescState;
            }
        }
        return text;
    }

    /**
     * 设备是否在线
     *
     * @return
     */
    public boolean isDevOnline() {
        // With no DevInfo the device counts as offline; slaves go by obj_status 2, and others by
        // is_online.
        if (devInfo == null) {
            return false;
        }

        boolean isOnline = false;
        if (devInfo.is_slave) {
            isOnline = devInfo.obj_status == 2;
        } else {
            isOnline = devInfo.is_online;
        }

        return isOnline;
    }

    /**
     * 比较两个item是否相等。同一对象或sn相同时认为相等，否则按设备类型比较
     */
    public boolean compareTo(DevLabelItem sample) {
        // These checks run before the identity test, so even the same object gives false when
        // devInfo or wuDev is missing; mixing a slave with a non-slave always gives false.
        if (sample == null || sample.devInfo == null || sample.wuDev == null || devInfo == null
                || wuDev == null || devInfo.is_slave != sample.devInfo.is_slave) {
            return false;
        }

        if (this == sample || sn == sample.sn) {
            return true;
        }

        // The sample's subType and extType must belong to this item's WuDev before any detailed
        // comparison is made.
        if (!wuDev.isMyDev(sample.subType, sample.extType)) {
            return false;
        }

        if (devInfo.is_slave) {
            // Slaves are looked up again by handle so WuDev compares the Slave objects themselves,
            // not their DevInfo.
            Slave thisSlave = MyUtils.getSlaveBySlaveHandle(handle, false);
            Slave otherSlave = MyUtils.getSlaveBySlaveHandle(sample.handle, false);
            return wuDev.compareTo(thisSlave, otherSlave);
        } else {
            return wuDev.compareTo(devInfo, sample.devInfo);
        }
    }
}
