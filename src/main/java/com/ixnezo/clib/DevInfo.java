/*
 * Holds the app-side state of one device: login and online flags, capability flags, and an objs
 * array whose slave part is addressed through idx_slave and num_slave. Most methods read these
 * fields to answer questions such as online state, gateway type or linkage support, or build
 * virtual DevInfo and UserInfo wrappers so that a gateway's slaves or a remote-control panel can
 * appear as standalone entries. Static helpers look devices up through CLib, map type codes to
 * drawables and strings, and keep a per-install UUID on disk. filterSlave and ReplaceSlave rewrite
 * objs in place, so counts and indexes read before those calls must be read again.
 */
package com.ixnezo.clib;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.eques.entity.EquesDevList;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.devtype.WukongENHDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.LocalSlaveInfoUtils;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.PhoneHandleDevUpgrade;
import com.ixnezo.utils.RFSlaveUpgrade;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.R;
import com.videogo.openapi.bean.EZDeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DevInfo
{
    public static final long CHECK_STATU_STABLE_SPACE = 5000;
    public static int NT_SERVER = 1;/*_NETWORK_TYPE_SERVER*/
    public static int NT_DEVICE = 2;/*_NETWORK_TYPE_DEVICE*/
    public static int NT_DEVICE_OFFLINE = 3;

    public static int LT_NORMAL = 1;
    public static int LT_BIND = 2;
    public static int LT_UNBIND = 3;

    public static int DR_MODE_SLAVE = 0;
    public static int DR_MODE_MASTER = 1;
    public static int DR_MODE_INDPD = 2;

    /**
     * Values for display_stat; the only one checked here is DISPLAY_STAT_VIRTUAL_ONLINE, which
     * isDevAllOnline lets a non-slave device count as online whatever is_online says.
     */
    public static byte DISPLAY_STAT_VIRTUAL_ONLINE = 1;
    public static byte DISPLAY_STAT_REAL_ONLINE = 2;
    public static byte DISPLAY_STAT_OFF_LINE = 3;
    public static byte DISPLAY_STAT_CONNECTING = 4;
    public static byte DISPLAY_STAT_REAL_STAT = 5;

    public boolean is_online;
    public boolean is_login;

    public int last_err;
    public int handle;   //句柄
    public int ext_type; //扩展类型 
    /**
     * Number of entries at the front of objs that findObjByHandle, findObjBySn and
     * resetAllSubObjectInfo search; those loops expect each of them to be non-null except in
     * resetAllSubObjectInfo.
     */
    public int num_objs;
    /**
     * Slaves occupy objs[idx_slave] up to objs[idx_slave + num_slave - 1] in SlaveSupportIR,
     * ReplaceSlave and getFirstOnlineSlave; filterSlave resets idx_slave to 0 and num_slave to the
     * kept count.
     */
    public int num_slave;
    public int idx_slave;
    public Obj[] objs;
    public String name;
    public long sn = 0;
    public String nickname;
    public String password;

    public int main_type;
    /**
     * Compared with LT_UNBIND by checkLoginType to decide whether to block an action.
     */
    public int login_type;
    public int unreadLogs;      // 未读日志条数
    public int net_type;
    public int sub_type;
    public int rmt_id;
    public String vendor_id;
    public String vendor_url;
    public AirPlug airPlug;
    public Object ifInfo;
    public EPlug eplug;        // 智能插座 
    public Area[] areas;        // 区域列表
    public Scene[] scenes;      // 场景列表
    public Object aircondition;     // 空调 
    public Object eletricFan;       // 电风扇 
    public Object airHeater;        // 空气加热器
    public Object aircleaner;       // 空气净化器 
    public Object waterHeaterA9;    // 热水器A9
    public Object bathHeaterAupu;   // 奥普浴霸
    public Object waterHeater;      // 热水器 
    public Object airHeaterYcyt;    // 空气加热器 
    public boolean can_bind_phone;  //能否绑定手机
    public boolean has_ir = false;
    public boolean has_rf = false;
    public boolean has_db_rf = false;   // 是否有射频
    public boolean has_eq_gencode = false;
    public boolean has_eq_add_by_json = false;
    public boolean has_alarm = false;
    public boolean has_scene_timer = false;
    public boolean has_scene_linkage_alarm = false;
    public boolean has_alarm_swich;
    public boolean has_green_net = false;
    public boolean has_belter = false;
    public boolean has_scene = false;
    public boolean has_area;
    public boolean has_recv_flag_pkt;

    public int num_alarm_conf_phone;
    public String[] phone_list;
    public byte group_id;
    public byte group_type;
    public int idx_equipment;
    public int num_equipment;
    public int idx_usb_video;
    public int num_usb_video;

    /**
     * Set to true on the virtual DevInfos built for RF gateway slaves; it switches isDevOnline and
     * isDevAllOnline to also require obj_status 2.
     */
    public boolean is_slave;
    /**
     * Handle of the gateway owning a virtual slave DevInfo; left at 0 when the slave has no
     * dev_info.
     */
    public int main_handle;
    /**
     * Copied from the slave's status; a slave DevInfo counts as online only when this is 2 and
     * is_online is set.
     */
    public int obj_status;
    public boolean isLanDev;
    public int lan_dev_subtype;
    public boolean dev_ver_is_valid;
    public boolean dev_ver_is_too_low;
    public LinkageLanInfo la_info;
    public CommUdpInfo com_udp_info;
    public PhoneHandleDevUpgrade upInfo;
    public RFSlaveUpgrade rfSlaveUpgrade;

    public long onlineStatuChangeTime;                 //在线状态变化时间
    public boolean status_valid;                       //状态是否有效
    public byte display_stat;                          // 显示状态
    public String equesBid;
    public EquesDevList equesDatas;
    public String equesNick;
    public int equesRole;
    public String equesSn;
    public List<EZDeviceInfo> ezDatas;
    public String ezNick;
    public int ezRole;
    public String ezSerial;
    public String ezSn;

    public DevInfo(){
    }

    /**
     * Copies only the connection flags, handle and object-list bookkeeping; objs and com_udp_info
     * are assigned by reference, so both instances share the same array and elements, and every
     * other field keeps its default.
     */
    public DevInfo(DevInfo dev){
        this.is_online = dev.is_online;
        this.is_login = dev.is_login;
        this.last_err = dev.last_err;

        this.handle = dev.handle;
        this.num_objs = dev.num_objs;
        this.num_slave = dev.num_slave;
        this.idx_slave = dev.idx_slave;

        this.objs = dev.objs;
        this.com_udp_info = dev.com_udp_info;
    }

    /**
     * Returns true for unknown handles and for every login type but LT_UNBIND; for an unbound
     * login it shows a dismissible prompt on act and returns false so the caller can stop, with
     * ctx used only to read the strings.
     */
    public static boolean checkLoginType(int handle,Activity act,Context ctx) {
        DevInfo info=CLib.DevLookup(handle);
        if(null==info)
            return true;
        if(info.login_type==LT_UNBIND) {
            new CustomDialog(act).setMessage(ctx.getString(R.string.bind_phone_authority_tip))
                    .setTitle(ctx.getString(R.string.common_prompt)).setCancelable(true)
                    .setPositiveButton(ctx.getString(R.string.common_ok),
                    new CustomDialogInterface.OnClickListener() {
                @Override
                public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
                    dialog.dismiss();
                }
            }).show();
            return false;
        }
        return true;
    }

    /**交互优化 判断是否是虚拟设备 */
    public boolean isVirturalDev() {
        return this.sub_type == Slave.IJ_VIRTUAL_DEV;
    }

    /**获取本地保存的唯一id, 不存在时生成*/
    public static String getUUID(Context ctx) {
        // Lookup order is the app's internal files dir, then the same file name on external
        // storage, then a fresh random UUID with dashes removed (32 hex characters). On any
        // exception the stack trace is printed and whatever uuid holds is returned, which is "" if
        // reading failed before assignment.
        String uuid= "";
        File deviceUuidFile = new File(ctx.getFilesDir().getPath(), "ihome_p_uuid.txt");
        FileInputStream fis;
        FileOutputStream fos;
        byte[] buf;
        try {
            if (deviceUuidFile.exists()) {
                fis = new FileInputStream(deviceUuidFile);
                // available() is taken as the whole file size and read in one call, which suits
                // this small file.
                buf = new byte[fis.available()];
                fis.read(buf);
                fis.close();
                uuid = new String(buf, "utf-8");
            } else {
                File sdcardFile = new File(Environment.getExternalStorageDirectory(), "ihome_p_uuid.txt");
                if (sdcardFile.exists()) {
                    fis = new FileInputStream(sdcardFile);
                    buf = new byte[fis.available()];
                    fis.read(buf);
                    fis.close();
                    uuid = new String(buf, "utf-8");
                    // Deleting after reading moves the id off external storage; the write below
                    // keeps it internally.
                    sdcardFile.delete();
                } else {
                    uuid = UUID.randomUUID().toString().replace("-", "");
                }
                // Both the migrated and the newly generated id are written back, so later calls
                // take the first branch and return the same value.
                deviceUuidFile.createNewFile();
                fos = new FileOutputStream(deviceUuidFile);
                fos.write(uuid.getBytes("utf-8"));
                fos.flush();
                fos.close();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Returns false for a null dev; each entry in the slave range is cast to Slave, so that range
     * must hold only Slave objects or the cast throws.
     */
    public static boolean SlaveSupportIR(DevInfo dev) {
        Slave slave;
        if(null!=dev) {
            for(int i=dev.idx_slave; i<dev.idx_slave+dev.num_slave;i++) {
                slave = (Slave)dev.objs[i];
                if(slave.has_ir)
                    return true;
            }
        }
        return false;
    }

    /**将网关下挂从设备替换*/
    public void ReplaceSlave(Slave obj) {
        Slave dev;
        // Nothing to replace without objects, slaves or a replacement.
        if (this.objs == null || num_slave <= 0 || obj == null)
            return;
        for (int i = this.idx_slave; i < this.idx_slave + num_slave; i++) {
            // Matching is by handle and the loop does not stop, so every entry with that handle is
            // replaced. The new slave's dev_info is pointed at this device and the old and new
            // slaves are handed to RFDevGwInfo.replaceRfLightInfo before the array slot is
            // overwritten, so the old object is still reachable during that call.
            if (this.objs[i].handle == obj.handle) {
                dev = (Slave) this.objs[i];
                obj.dev_info = this;
                RFDevGwInfo.replaceRfLightInfo(dev, obj);
                this.objs[i] = obj;
            }
        }
    }

    /**判断设备/子设备是否支持添加遥控*/
    public static boolean DevAllowAddEq(DevInfo dev) {
        // dev must be non-null since has_ir is read first. Any one of own IR, a slave with IR, RF,
        // JSON-added equipment or alarm support is enough to allow adding a remote.
        if(dev.has_ir){
            return true;
        }
        if(SlaveSupportIR(dev)) {
            return true;
        }
        if(dev.has_rf)
        	return true;
        if(dev.has_eq_add_by_json)
            return true;
        if(dev.has_alarm)
            return true;
        return false;
    }

    /**
     * Linear scan of the first num_objs entries; returns the first match or null, with the same
     * rules for findObjBySn.
     */
    public Obj findObjByHandle(int handle) {
        for(int i=0;i<this.num_objs;i++){
            if(this.objs[i].handle == handle)
                return this.objs[i];
        }
        return null;
    }

    public Obj findObjBySn(long sn) {
        for(int i=0;i<this.num_objs;i++){
            if(this.objs[i].sn == sn)
                return this.objs[i];
        }
        return null;
    }

    /**
     * Points each object's dev_info back-link at this instance, skipping null slots, so lookups
     * from an object resolve to this DevInfo.
     */
    public void resetAllSubObjectInfo() {
        for (int i = 0; i < this.num_objs; i++) {
            if (objs[i] != null) {
                objs[i].dev_info = this;
            }
        }
    }

    /**
     * Unlisted type codes keep device_unknown; IJ_101 and IJ_102 share the smart-plug image.
     */
    public static int getDevImg(int dev_type){
        int img_id = R.drawable.device_unknown;
        switch(dev_type){
        case 1:
            img_id = R.drawable.device_001e;
            break;
        case Slave.IJ_003:
            img_id = R.drawable.device_003;
            break;
        case Slave.IJ_007:
            img_id = R.drawable.device_007;
            break;
        case Slave.IJ_006:
            img_id = R.drawable.device_006;
            break;
        case Slave.IJ_008:
            img_id = R.drawable.device_008;
            break;
        case Slave.IJ_101:
        case Slave.IJ_102:
            img_id = R.drawable.dev_eplug;
            break;
        case Slave.IJ_AIRCONDITION:
            img_id = R.drawable.dev_ia_airconditioner;
            break;
        case Slave.IJ_WATERHEATER:
            img_id = R.drawable.dev_ia_waterheater;
            break;
        case Slave.IJ_AIRHEATER:
            img_id = R.drawable.dev_ia_heater;
            break;
        case Slave.IJ_ELECTRICFAN:
            img_id = R.drawable.dev_ia_fan;
            break;
        case Slave.IJ_AIRCLEANER:
            img_id = R.drawable.dev_ia_aircleaner;
            break;
        case Slave.IJ_807:
            img_id = R.drawable.device_807;
            break;
        case Slave.IJ_808:
            img_id = R.drawable.device_808;
            break;
        }
        return img_id;
    }
    
    /**
     * Line-style variant of getDevImg; types with no line drawable reuse the regular one, and
     * IJ_101 and IJ_102 are not listed here, so they fall back to device_unknown.
     */
    public static int getDevImgLine(int dev_type){
        int img_id = R.drawable.device_unknown;
        switch(dev_type){
        case 1:
            img_id = R.drawable.device_001e_line;
            break;
        case Slave.IJ_003:
            img_id = R.drawable.device_003_line;
            break;
        case Slave.IJ_007:
            img_id = R.drawable.device_007_line;
            break;
        case Slave.IJ_006:
            img_id = R.drawable.device_006_line;
            break;
        case Slave.IJ_008:
            img_id = R.drawable.device_008_line;
            break;
        case Slave.IJ_AIRCONDITION:
            img_id = R.drawable.dev_ia_airconditioner;
            break;
        case Slave.IJ_WATERHEATER:
            img_id = R.drawable.dev_ia_waterheater;
            break;
        case Slave.IJ_AIRHEATER:
            img_id = R.drawable.dev_ia_heater;
            break;
        case Slave.IJ_ELECTRICFAN:
            img_id = R.drawable.dev_ia_fan;
            break;
        case Slave.IJ_AIRCLEANER:
            img_id = R.drawable.dev_ia_aircleaner;
            break;
        case Slave.IJ_807:
            img_id = R.drawable.device_807_line;
            break;
        case Slave.IJ_808:
            img_id = R.drawable.device_808;
            break;
        }
        return img_id;
    }

    public String getShowNickorName() {

        // A null or empty nickname falls back to name, which may itself be null.
        if(null==nickname || nickname.equals("")){
            return name;
        }else{
            return nickname;
        }
    }

    public boolean isRouteHoset() {
        // True only for sub types IJ_006, IJ_007 and IJ_807.
        if (this.sub_type == Slave.IJ_006
                || this.sub_type == Slave.IJ_007
                || this.sub_type == Slave.IJ_807) {
            return true;
        }
        return false;
    }

    public boolean isEplug() {
        if (this.sub_type == Slave.IJ_101
                || this.sub_type == Slave.IJ_102) {
            return true;
        }
        return false;
    }

    public boolean isDiffSqlDevInfo(@NonNull DevInfo other) {
        // Reports a difference when exactly one nickname is empty or both are set and unequal;
        // when both are empty or both are equal it falls through to isDiffType. For example, null
        // against "" compares types, while "A" against "" returns true without looking at types.
        return TextUtils.isEmpty(this.nickname) ? TextUtils.isEmpty(other.nickname) ? isDiffType(other.sub_type, other.ext_type) : true : TextUtils.isEmpty(other.nickname) ? true : !this.nickname.equals(other.nickname) ? true : isDiffType(other.sub_type, other.ext_type);
    }

    public boolean isDiffType(int sub_type, int ext_type) {
        return this.sub_type != sub_type || this.ext_type != ext_type;
    }
    /**注意，显示名字时，统一使用此方法*/
    public String getShowName() {
        if(nickname!=null&& !nickname.isEmpty()) {
            return nickname;
        }
        // Unlike getShowNickorName, an empty nickname falls back to the formatted sn rather than
        // name.
        return MyUtils.formatSnShow(sn);
    }

    /*获取分组主设备简称，方便用户指示*/
    public String getGroupDevShowShortName() {
        // The master is taken from objs[0].dev_info; with no objs the device's own sn is
        // shortened, with a master lacking a nickname the master's sn is shortened, otherwise the
        // master's nickname is used.
        DevInfo master = objs != null ? objs[0].dev_info : null;
        if (master == null) {
            return MyUtils.FormatSnLastSet(sn);
        } else if (TextUtils.isEmpty(master.nickname)) {
            return MyUtils.FormatSnLastSet(master.sn);
        } else {
            return master.nickname;
        }
    }

    public static int getSlavehandle1FromDev(DevInfo dev){
        int slavehandle1 = 0;
        // Returns the handle of objs[0] only when its type is 1 and its dev_type is IJ_803 or
        // IJ_003; 0 is returned otherwise, so callers can read 0 as no such slave.
        if(dev!=null && dev.objs!=null && dev.objs[0]!=null && dev.objs[0].type == 1 ){
            if(((Slave)dev.objs[0]).dev_type==Slave.IJ_803 ||
                    ((Slave)dev.objs[0]).dev_type==Slave.IJ_003){
                slavehandle1 = ((Slave)dev.objs[0]).handle;
            }
        }
        return slavehandle1;
    }

    public String getDevtypeName(Context context, int devtype) {
        // Unlisted type codes keep the unknown-type string; IJ_101 and IJ_102 share one name.
        String name = context.getString(R.string.slave_unkown_type);
        switch (devtype) {
            case 1:
                name = context.getString(R.string.slave_001);
                break;
            case Slave.IJ_003:
                name = context.getString(R.string.slave_003);
                break;
            case Slave.IJ_008:
                name = context.getString(R.string.slave_008);
                break;
            case Slave.IJ_006:
                name = context.getString(R.string.slave_006);
                break;
            case Slave.IJ_101:
            case Slave.IJ_102:
                name = context.getString(R.string.slave_101);
                break;
            case Slave.IJ_007:
                name = context.getString(R.string.slave_007);
                break;
            case Slave.IJ_807:
                name = context.getString(R.string.slave_807);
                break;
            case Slave.IJ_808:
                name = context.getString(R.string.slave_808);
                break;
            case Slave.IJ_FANSBOX:
                name = context.getString(R.string.fansbox);
                break;
            case Slave.IJ_MAINTYE_SCAN:
                name = context.getString(R.string.slave_lan_scan);
                break;
            case Slave.IJ_MAINTYE_IA:
                name = context.getString(R.string.slave_ia);
                break;
        }
        return name;
    }

    public boolean isUpgradeRead() {
        // True only while logged in, online, with upgrade info present and its current status 0.
        return is_login && is_online && upInfo!=null && upInfo.getCurrentStatus() == 0;
    }

    /*创建虚拟的遥控器用户信息 */
    public UserInfo buildAirPlugRcVirtualUserInfo() {
        // Returns null when the panel feature is off or this is not a WukongENHDev type. The user
        // shares this device's handle and login flag, takes its name from airPlug.priv_rc.name or
        // "", and holds the single virtual device from buildAirPlugRcVirtualDevInfo, which checks
        // the same two conditions and so is non-null here.
        if (!Config.IS_SUPPORT_WUKONG_PANEL) {
            return null;
        }

        UserInfo rcUserInfo=null;
        if(WuDev.isMyType(WukongENHDev.class, sub_type, ext_type)){
            rcUserInfo = new UserInfo();
            rcUserInfo.is_login = this.is_login;
            rcUserInfo.UserHandle = this.handle;
            if (airPlug != null && airPlug.priv_rc != null && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
                rcUserInfo.username = airPlug.priv_rc.name;
                rcUserInfo.local_nickname = airPlug.priv_rc.name;
            } else {
                rcUserInfo.username = "";
                rcUserInfo.local_nickname = rcUserInfo.username;
            }
            rcUserInfo.dev = new DevInfo[] { buildAirPlugRcVirtualDevInfo() };
        }
        return rcUserInfo;
    }

    /** 创建虚拟的遥控器设备信息 */
    public DevInfo buildAirPlugRcVirtualDevInfo() {
        if (!Config.IS_SUPPORT_WUKONG_PANEL) {
            return null;
        }

        // Online, error, version and display state are copied from this device, while sub_type
        // IJ_VIRTUAL_DEV makes isVirturalDev true so isDevAllOnline treats the copy as online.
        // airPlug is shared by reference, not copied.
        DevInfo virtual_dev=null;
        if(WuDev.isMyType(WukongENHDev.class, sub_type, ext_type)){
            virtual_dev = new DevInfo();
            virtual_dev.is_login = this.is_login;
            virtual_dev.is_online = this.is_online;
            virtual_dev.last_err = this.last_err;
            virtual_dev.sub_type = Slave.IJ_VIRTUAL_DEV;
            virtual_dev.ext_type = 1;
            virtual_dev.handle = this.handle;
            virtual_dev.name = "";
            virtual_dev.sn = this.sn;
            virtual_dev.dev_ver_is_valid = this.dev_ver_is_valid;
            virtual_dev.dev_ver_is_too_low = this.dev_ver_is_too_low;
            virtual_dev.display_stat = this.display_stat;
            if (this.airPlug != null) {
                if (airPlug.priv_rc != null && !TextUtils.isEmpty(airPlug.priv_rc.name)) {
                    virtual_dev.nickname = airPlug.priv_rc.name;
                } else {
                    virtual_dev.nickname = "";
                }
                virtual_dev.airPlug = this.airPlug;
            } else {
                virtual_dev.nickname = "";
            }
        }
        return virtual_dev;
    }

    /** 是否发现了RFGW下新的(未绑定)子设备 */
    public boolean rfGwFoundNotBindSlave() {
        // Only a non-slave IJ_RFGW device can report slaves; an entry with status 0 (the status
        // getUnbindObjs collects) counts as found.
        if (!(this.sub_type == Slave.IJ_RFGW && !this.is_slave)) {
            return false;
        }
        for (int i = idx_slave; i < num_slave; i++) {
            if (objs[i].status == 0)
                return true;
        }
        return false;
    }

    /**
     * 是否发现了未绑定的呼通设备
     */
    public boolean rfGwFindHutlonNotBindSlave() {
        if (!(this.sub_type == Slave.IJ_RFGW && !this.is_slave)) {
            return false;
        }
        // Non-Slave entries are skipped before the cast; a hit needs status 0 and the
        // ETYPE_IJ_RFDEV_HUTLON extension type.
        for (int i = idx_slave; i < num_slave; i++) {
            if (objs[i] instanceof Slave) {
                if (objs[i].status == 0
                        && ((Slave) objs[i]).ext_type == Slave.ETYPE_IJ_RFDEV_HUTLON) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取代表本设备的虚拟用户信息
     */
    public UserInfo buildVirtualUserInfo() {
        // Wraps this device as the only device of a non-phone user; dev[0] is this instance
        // itself, so later changes to the device show through the user.
        UserInfo dev_user = new UserInfo();
        dev_user.UserHandle = handle;
        dev_user.username = name;
        dev_user.password = password;
        dev_user.is_phone_user = false;
        dev_user.is_login = is_login;
        dev_user.last_err = last_err;
        dev_user.vendor_id = vendor_id;
        dev_user.vendor_url = vendor_url;
        dev_user.num_dev = 1;
        dev_user.dev = new DevInfo[1];
        dev_user.dev[0] = this;
        dev_user.local_devExtType = ext_type;
        dev_user.local_nickname = nickname;
        dev_user.local_devtype = sub_type;
        dev_user.local_devsn = sn;
        dev_user.local_vendorid = vendor_id;
        dev_user.setLogin(true);
        return dev_user;
    }


    /**从用户信息中获取遥控器信息, 对应与buildVirtualUserInfo()的主设备*/
    public static UserInfo buildAirPlugRcVirtualUserInfo(UserInfo info){
        // Prefers the live master device; if the user has none, a stub is built from the cached
        // local_devtype and local_devExtType instead, carrying only the handle, type codes, an
        // empty nickname and a fixed last_err.
        if (!Config.IS_SUPPORT_WUKONG_PANEL) {
            return null;
        }

        if(info==null)
            return null;
        DevInfo dev=info.getMasterDeviceInfo();
        if(dev!=null){
            return dev.buildAirPlugRcVirtualUserInfo();
        }else {
            if(WuDev.isMyType(WukongENHDev.class,info.local_devtype,info.local_devExtType)){
                UserInfo rcUserInfo = new UserInfo();
                rcUserInfo.local_devtype = Slave.IJ_VIRTUAL_DEV;
                rcUserInfo.local_devExtType = 1;
                rcUserInfo.UserHandle = info.UserHandle;
                rcUserInfo.last_err = 13;
                rcUserInfo.local_nickname = "";
                return rcUserInfo;
            }
        }
        return null;
    }

    /**RF网关下挂从设备首页显示虚拟DevInfo信息*/
    public DevInfo buildRFSlaveVirtualLkDev(@NonNull Slave slave) {
        // Login, online and display state come from the gateway (this), identity and status from
        // the slave. If slave.dev_info is null the exception is caught and logged and main_handle
        // stays 0.
        DevInfo slave_dev = new DevInfo();
        slave_dev.is_login = this.is_login;
        slave_dev.is_online = this.is_online;
        slave_dev.sub_type = slave.dev_type;
        slave_dev.ext_type = slave.ext_type;
        slave_dev.handle = slave.handle;
        slave_dev.is_slave = true;
        try {
            slave_dev.main_handle = slave.dev_info.handle;
        } catch (Exception e) {
            Log.Activity.d("xxxddd slave sn = " + slave.sn);
        }
        slave_dev.sn = slave.sn;
        slave_dev.obj_status = slave.status;
        slave_dev.status_valid = slave.status_valid;
        slave_dev.display_stat = this.display_stat;
        // An empty slave name falls back to the decimal sn, e.g. sn 1234 gives nickname "1234".
        if (TextUtils.isEmpty(slave.name)) {
            slave_dev.nickname = String.valueOf(slave.sn);
        } else {
            slave_dev.nickname = slave.name;
        }
        slave_dev.has_recv_flag_pkt = slave.has_recv_flag_pkt;
        slave_dev.is_support_la = slave.is_support_la;
        return slave_dev;
    }

    /** RF网关下挂从设备 作为独立设备虚拟成user*/
    public UserInfo buildRFSlaveVirtualUser(@NonNull Slave slave) {
        // Builds the same slave DevInfo as buildRFSlaveVirtualLkDev except that has_recv_flag_pkt
        // and is_support_la are not copied, then wraps it in a user whose handle is the slave's
        // handle and whose username is the slave nickname.
        DevInfo slave_dev = new DevInfo();
        slave_dev.is_login = this.is_login;
        slave_dev.is_online = this.is_online;
        slave_dev.sub_type = slave.dev_type;
        slave_dev.ext_type = slave.ext_type;
        slave_dev.handle = slave.handle;
        slave_dev.is_slave = true;
        try {
            slave_dev.main_handle = slave.dev_info.handle;
        } catch (Exception e) {
            Log.Activity.d("xxxddd slave sn = " + slave.sn);
        }
        slave_dev.sn = slave.sn;
        slave_dev.obj_status = slave.status;
        slave_dev.status_valid = slave.status_valid;
        slave_dev.display_stat = this.display_stat;
        if (TextUtils.isEmpty(slave.name)) {
            slave_dev.nickname = String.valueOf(slave.sn);
        } else {
            slave_dev.nickname = slave.name;
        }
        UserInfo virtual_user = new UserInfo();
        virtual_user.is_login = slave_dev.is_login;
        virtual_user.UserHandle = slave.handle;
        virtual_user.username = slave_dev.nickname;
        virtual_user.local_nickname = virtual_user.username;
        virtual_user.dev = new DevInfo[] { slave_dev };
        virtual_user.local_devExtType = slave_dev.ext_type;
        virtual_user.local_devtype = slave_dev.sub_type;
        return virtual_user;
    }

    public static UserInfo[] buildRFSlaveVirtualUserInfos(UserInfo info) {
        // Returns null for a null user, a user without master device, or a master with no slaves;
        // each slave entry is cast to Slave and turned into its own virtual user.
        UserInfo[] users = null;
        if (info == null) {
            return users;
        }
        DevInfo dev = info.getMasterDeviceInfo();
        if (dev == null) {
            return users;
        }
        if (dev.num_slave > 0) {
            users = new UserInfo[dev.num_slave];
        }
        for (int i = dev.idx_slave; i < dev.num_slave; i++) {
            users[i] = dev.buildRFSlaveVirtualUser((Slave) dev.objs[i]);
        }
        return users;
    }

    public static DevInfo buildRFSlaveVirtualDevInfo(int slave_handle, DevInfo info) {
        if (info == null || info == null) {
            return null;
        }
        // Finds the slave with slave_handle and returns the device inside its virtual user; null
        // when none matches.
        for (int i = info.idx_slave; i < info.num_slave; i++) {
            Slave slave = (Slave) info.objs[i];
            if (slave.handle == slave_handle) {
                return info.buildRFSlaveVirtualUser(slave).getMasterDeviceInfo();
            }
        }
        return null;
    }

    /* 绑定所有slave dev */
    public void bindAllSlave() {
        // Sends a join request through CLib, with the gateway handle and the slave's sn, for each
        // object with status 0; the whole array is walked, so every slot must be non-null.
        if (objs != null && objs.length > 0) {
            for (Obj obj : objs) {
                if (obj.status == 0) {
                    CLib.ClRFGWJionAction(handle, obj.sn);
                }
            }
        }
    }

    /* 获取所有未绑定的slave dev */
    public ArrayList<Obj> getUnbindObjs() {
        // Walks the whole array like bindAllSlave and returns an empty list when objs is null or
        // empty.
        ArrayList<Obj> objs = new ArrayList<Obj>();
        if (this.objs != null && this.objs.length > 0) {
            for (Obj obj : this.objs) {
                if (obj.status == 0) {
                    objs.add(obj);
                }
            }
        }
        return objs;
    }

    public Slave getFirstOnlineSlave() {
        Slave dev = null;
        // Returns the first Slave in the slave range with status 2, or null if none.
        for (int i = this.idx_slave; i < this.idx_slave + this.num_slave; i++) {
            if (this.objs[i] instanceof Slave) {
                dev = (Slave) this.objs[i];
                if (dev.status == 2) {
                    return dev;
                }
            }
        }
        return null;
    }

    /**
     * 判断网关 下是否有 在线的 特定子设备
     */
    public boolean isExistOnlineSlave(int devType, int extType) {
        // Scans the entire objs array rather than only the slave range; a hit needs status 2 plus
        // a matching dev_type and ext_type.
        if (objs != null) {
            for (int i = 0; i < objs.length; i++) {
                if (objs[i] instanceof Slave) {
                    Slave slave = (Slave) objs[i];
                    if (slave.status == 2
                            && slave.dev_type == devType
                            && slave.ext_type == extType) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean isSlave() {
        // True for an IJ_RFGW sub type that neither gateway type class recognises; this is
        // computed from types and is separate from the is_slave field.
        return this.sub_type == Slave.IJ_RFGW && !isRFGwDev();
    }

    /** 判断设备版本是否过低
     *  @return boolean */
    public boolean isDevVersionLow() {
        // When linkage support is off this and the two linkage checks below always return false.
        if (!Config.getInstance().is_support_linkage)
            return false;
        return this.dev_ver_is_valid && this.dev_ver_is_too_low;
    }

    public boolean isLinkageLanDev() {
        if (!Config.getInstance().is_support_linkage)
            return false;
        return this.la_info!=null && this.la_info.is_valid && this.la_info.is_la_new;
    }

    /** 该智联局域网设备是否加入其它联动组（社区/家庭）*/
    public boolean isJoinedOtherCommunity() {
        if (!Config.getInstance().is_support_linkage)
            return false;
        // Like isLinkageLanDev, plus a non-zero home_id.
        return this.la_info!=null && this.la_info.is_valid && this.la_info.is_la_new && this.la_info.home_id!=0;
    }

    /** 支持智联局域网 */
    public boolean is_support_la;

    /** 是否支持智联局域网 */
    public boolean isSupportLa() {
        // The device's own flags win when both are set; otherwise com_udp_info must be present
        // with both flags set. For example, has_recv_flag_pkt false with com_udp_info flags both
        // true still returns true.
        if (!this.has_recv_flag_pkt || !this.is_support_la) {
            if (null == this.com_udp_info || !this.com_udp_info.has_recv_flag_pkt || !this.com_udp_info.is_support_la) {
                return false;
            }
        }
        return true;
    }

    /** 判断设备是否支持修改密码 */
    public boolean isSupportChangePwd(){
        // Checks run in order: feature off allows the change, then a linkage LAN device or any
        // LA-capable device blocks it.
        if(!Config.getInstance().is_support_linkage)return true;
        // 智联局域网设备，不支持修改
        if(isLinkageLanDev())return false;

        // 支持智联局域网的设备不支持修改密码
        if( isSupportLa())return false;

        return true;
    }

    /** 判断是否正在升级 */
    public boolean isWifiUpgrading() {
        return this.upInfo!=null
                && this.upInfo.isUpgrading();
    }

    /** 是否在升级下挂 */
    public boolean isSlaveUpgrading() {
        return this.rfSlaveUpgrade!=null
                && this.rfSlaveUpgrade.isUpgrading();
    }

    /** 判断是否是网关
     * @return boolean */
    public boolean isRFGwDev(){
        // Asks the shared type callback for both gateway classes and matches when either
        // recognises sub_type and ext_type; a class the callback does not return is skipped.
        WuDev wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWDev.class);
        if (wuDev != null && wuDev.isMyDev(sub_type, ext_type, "")) {
            return true;
        }
        wuDev = ShareData.getDevTypeCallback().getDevTypeClass(RFGWS3Dev.class);
        if (wuDev != null && wuDev.isMyDev(sub_type, ext_type, "")) {
            return true;
        }
        return false;
    }

    public boolean isNewS3GwDev() {
        if (!Config.getInstance().is_support_linkage)
            return false;
        // Requires the IJ_RFGW type with extension ETYPE_IJ_RFGW_3 and a device not joined to
        // another community.
        return this.sub_type == Slave.IJ_RFGW && this.ext_type == Slave.ETYPE_IJ_RFGW_3 && !isJoinedOtherCommunity();
    }

    public void filterSlave(){
        // Only gateways with objects are filtered. Slaves with a zero sn, dev_type or ext_type are
        // dropped; status 0 or 2 clears the slave's stored invalid mark, while any other status
        // drops the slave if it is marked invalid. Non-Slave objects are dropped too.
        if(!isRFGwDev())return;
        if(objs==null||objs.length==0)return;
        ArrayList<Slave> filter_slaves = new ArrayList<>();
        Slave slave;
        LocalSlaveInfoUtils local_slave_utils = new LocalSlaveInfoUtils();
        for(Obj obj: objs){
            if(obj instanceof Slave){
                slave = (Slave)obj;
                if(slave.sn==0||slave.dev_type==0||slave.ext_type==0)continue;
                /* 这两个状态，直接做正常从设备处理 */
                if(slave.status==0||slave.status==2){
                    local_slave_utils.setSlaveInvalid(slave.sn,false);
                }else{
                    if(local_slave_utils.isSlaveInvalid(slave.sn))continue;
                }
                filter_slaves.add(slave);
            }
        }
        // The filtered list goes to RFDevGwInfo.filterGwSlaves before the array is rebuilt from
        // it, so the rebuild uses the list as that call leaves it.
        RFDevGwInfo.filterGwSlaves(this,filter_slaves);

        // After this objs holds only slaves starting at index 0, and num_objs equals num_slave;
        // objs becomes null when nothing is kept, which ReplaceSlave and the lookups with a zero
        // count tolerate.
        this.num_objs = filter_slaves.size();
        this.num_slave = filter_slaves.size();
        this.idx_slave = 0;
        Obj[] tmp_objs = null;
        if(this.num_slave>0){
            tmp_objs = new Obj[this.num_slave];
            for(int i=0;i<this.num_slave;i++){
                tmp_objs[i] = filter_slaves.get(i);
            }
        }
        this.objs = tmp_objs;
    }

    public boolean isDevOnline() {
        // A non-slave only needs is_online; a slave DevInfo also needs obj_status 2.
        return is_slave ? is_online && obj_status == 2 : is_online;
    }

    /**判断设备、主设备、子设备 是否都在线*/
    public boolean isDevAllOnline() {
        // Virtual devices count as online, and with display stats enabled a master whose
        // display_stat is DISPLAY_STAT_VIRTUAL_ONLINE does too, before the normal check runs.
        if (isVirturalDev())
            return true;

        if (Config.getInstance().is_support_dev_display_stat) {
            if (!is_slave) {
                if (display_stat == DISPLAY_STAT_VIRTUAL_ONLINE) {
                    return true;
                }
            }
        }

        // As in isDevOnline, a slave needs both the gateway online and obj_status 2.
        return is_slave ? is_online && obj_status == 2 : is_online;
    }

}
