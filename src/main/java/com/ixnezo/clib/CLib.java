/*
 * Connects the app to the clib_jni native library and holds the event, result and error code
 * tables that its callbacks and return values use. Native events are posted onto Android Handlers
 * as Bundles with the keys event, obj_handle and err_no, either to handler (pumpEvent, Callback)
 * or to ServiceHandler (sendMsg, sendEvent). UserList is a process-wide list of users with their
 * devices and objects, and the lookup methods resolve user, device, object handles or serials
 * against it, with several falling back to UserManager. Until setHandler or setServiceHandler has
 * run, the posting methods simply return. Other helpers turn result and error codes into toasts.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyCrypt;
import com.ixnezo.utils.SQLiteHelper;
import com.ixnezo.utils.SystemInfo;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;

import java.util.ArrayList;
import java.util.List;

public class CLib {
	static final String TAG = "Android CLib";

	/**
	 * Language codes count up from LANG_BEGIN, so LANG_CH is 1 and LANG_EN is 2, while LANG_MAX
	 * puts the ceiling at 99.
	 */
	public static final int LANG_BEGIN = 0;
	public static final int LANG_CH = LANG_BEGIN + 1;
	public static final int LANG_EN = LANG_BEGIN + 2;
	public static final int LANG_MAX = 99;

	public static final int BIND_ERR_NONE = 0;
	public static final int BIND_ERR_PASSWORD = 1;
	public static final int BIND_ERR_OTHER_MASTER = 2;

	// 云台转动方向
	public static final int ptz_roll_stop = 0;
	public static final int ptz_roll_left = 1;
	public static final int ptz_roll_right = 2;
	public static final int ptz_roll_up = 3;
	public static final int ptz_roll_down = 4;

	public static final int NET_TYPE_NONE = 0;
	public static final int NET_TYPE_WIFI = 1;
	public static final int NET_TYPE_3G = 2;
	public static final int NET_TYPE_ETH = 3;

	/**
	 * Written in hex, RS_ERROR is the int -1. The four hex codes further down are -5 through -2,
	 * and RS_OK through RS_DATA_TOO_BIG are 0 to 8, so the negative group never overlaps the
	 * ordinary outcomes.
	 */
	public static final int RS_ERROR = 0xffffffff;
	public static final int RS_OK = 0;
	public static final int RS_EXIST = 1;
	public static final int RS_NOT_FOUND = 2;
	public static final int RS_INVALID_LICENSE = 3;
	public static final int RS_OFFLINE = 4;
	public static final int RS_HOME_DEL_FAILED = 5;
	public static final int RS_IR_SYNING = 6;
	public static final int RS_IR_HAVE_NO_MATCH = 7;
	public static final int RS_DATA_TOO_BIG = 8;

	/**
	 * As Java ints these are RS_INVALID_PARAM -5, RS_NOT_LOGIN -4, RS_NOT_SUPPORT -3 and
	 * RS_NOT_INIT -2, which is why showRSErro can match a negative result against
	 * RS_INVALID_PARAM.
	 */
	public static final int RS_INVALID_PARAM = 0xfffffffb;
	public static final int RS_NOT_LOGIN = 0xfffffffc;
	public static final int RS_NOT_SUPPORT = 0xfffffffd;
	public static final int RS_NOT_INIT = 0xfffffffe;

	/** 登录错误 */
	public static final int ULGE_NONE = 0;
	/**
	 * Login error values run 1 to 9 and then jump to 13 and 14. ULGE_MAX equals the last value,
	 * ULGE_CLONE_DEV, so it is an inclusive bound. showLastError turns most of these into a toast.
	 */
	public static final int ULGE_BAD_SN = 1;
	public static final int ULGE_BAD_NICKNAME = 2;
	public static final int ULGE_BAD_PASSWORD = 3;
	public static final int ULGE_BAD_PHONE_NUM = 4;
	public static final int ULGE_NEED_BIND = 5;
	public static final int ULGE_FULL_BIND = 6;
	public static final int ULGE_OTHER_BIND = 7;
	public static final int ULGE_NETWORK_ERROR = 8;
	public static final int ULGE_SERVER_BUSY = 9;
	public static final int ULGE_DEV_OFFLINE = 13;
	public static final int ULGE_CLONE_DEV = 14;
	public static final int ULGE_MAX = 14;

	/** 账号事件 */
	public static final int UE_BEGIN = 0;
	public static final int UE_LOGOUT = 1; // 账号登出
	public static final int UE_LOGIN_OFFLINE = 2; // 账号登陆状态, 且离线
	public static final int UE_LOGIN_ONLINE = 3; // 账号登陆状态, 且在线
	public static final int UE_INFO_MODIFY = 4; // 账号信息更改(包括推送设置、 绑定列表更改)
	public static final int UE_MODIFY_PASSWD_OK = 5; // 修改密码成功
	public static final int UE_MODIFY_PASSWD_FAIL = 6; // 修改密码失败
	public static final int UE_MODIFY_NICKNAME_OK = 7; // 修改账号昵称成功
	public static final int UE_MODIFY_NICKNAME_FAIL = 8; // 修改账号昵称失败
	public static final int UE_MODIFY_ALARM_PHONE_OK = 9; // 修改账号报警号码成功
	public static final int UE_MODIFY_ALARM_PHONE_FAIL = 10; // 修改账号报警号码失败
	public static final int UE_LOGIN_ERROR = 11; // 登录错误.失败
	public static final int UE_PHONE_USER_REGISTER_OK = 12; // 手机账号注册成功
	public static final int UE_PHONE_USER_REGISTER_FAILED = 13; // 手机账号注册失败
	public static final int UE_PHONE_USER_RESET_OK = 14; // 手机账号重置密码成功
	public static final int UE_PHONE_USER_RESET_FAILED = 15; // 手机账号重置密码失败
	public static final int UE_PHONE_USER_GOOD_VCODE = 16; // 校验验证码正确。
	public static final int UE_PHONE_USER_BAD_VCODE = 17; // 校验验证码错误。
	public static final int UE_BIND_PHONE_REQUEST_OK = 18; // client监听到有人向自己设备请求授权
	public static final int UE_BIND_PHONE_OK = 19; // 管理列表，加入成功
	public static final int UE_BIND_PHONE_REQUEST_LIST = 20; // client向自己设备请求授权列表
	public static final int UE_BIND_PHONE_LIST = 21; // 自己手机绑定设备列表
	public static final int UE_BIND_PHONE_OPERATION_RESULT = 22; // 管理员对准入列表的操作。
	public static final int UE_APNS_CONFIG = 23; // 配置苹果推送
	public static final int UE_PHONE_USER_REGISTER_EXISTED = 24; // 手机账号注册已存在
	public static final int UE_PHONE_USER_ADD_DEV_FINISH = 26; // 完成监听设备SN。手机账号界面的绑定设备列表返回
	public static final int UE_PHONE_USER_DEL_DEV_FINISH = 27; // 解除绑定完成。解绑定后手机账号界面的绑定设备列表返回

	public static final int UE_ENV_MON_MODIFY = 30; // 环境检测模块的数据更改

	public static final int UE_SET_NAME_OK = 31; // 快捷键设置名称成功
	public static final int UE_SET_NAME_FAILED = 32; // 快捷键设置名称失败
	public static final int UE_APNS_CONFIG_FAIL = 33; // 配置苹果推送失败
	public static final int UE_DEV_UPGRADE_READY = 34; // 设备升级检查准备好
	public static final int UE_DEV_UPGRADE_SET_OK = 35; // 设备准备升级成功
	public static final int UE_DEV_UPGRADE_SET_FAIL = 36; // 设备准备升级失败
	public static final int UE_DEV_UPGRADE_NOW_OK = 37; // 设备已经打开升级。不允许操作该设备
	public static final int UE_DEV_UPGRADE_NOW_FAIL = 38; // 设备开启升级失败
	public static final int UE_DEV_UPGRADE_PROGRESS = 39; // 设备升级进度

	public static final int UE_DWYK_NEED_UPGRADE = 63;

	public static final int UE_RFGW_DEV_UPGRDE_ERR = 52; // rfgw 升级失败

	public static final int UE_WKAIR_CHECK_STATUS = 68; // 检查温控仪状态
	public static final int UE_WKAIR_AUTO_SHOCK_CHECK = 70; // wkair 自动检测震动

	public static final int UE_END = 99;

	/** 设备事件 */
	public static final int IE_BEGIN = 1000;

	/**
	 * Device control results take 1001 and 1002, just above IE_BEGIN.
	 */
	public static final int IE_CTRL_OK = 1001;
	public static final int IE_CTRL_FAULT = 1002;
	/**
	 * The common device events fill 2001 to 2004, inside the 2000 to 2099 band whose bounds are
	 * declared just after them. COMMON_UE_DEV_ERR_PUSH_MSG is one of the four events that
	 * isAlarmEvent reports.
	 */
	public static final int COMMON_UE_DEV_ERR_PUSH_MSG = 2001; // 装置错误信息推送
	public static final int COMMON_UE_DEV_COMM_TIMER_ADD_FAILED = 2002;
	public static final int COMMON_UE_DEV_COMM_TIMER_DEL_FAILED = 2003;
	public static final int COMMON_UE_DEV_COMM_TIMER_TIME_CONFLICT = 2004;
	public static final int COMMON_UE_BEGIN = 2000;
	public static final int COMMON_UE_END = 2099;

	/** 可视门铃事件 */
	public static final int VE_BEGIN = 200; // 可视门铃控制
	public static final int VE_ESTABLISH = 201; // 创建成功
	public static final int VE_GET_PICTURE = 202; // 抓图成功
	public static final int VE_GET_SOUND = 203; // 音频数据
	public static final int VE_TALK_REQ_SUCCESS = 204; // 谈话请求成功
	public static final int VE_OPTION_REQ_SUCCESS = 205; // 可视门铃成功
	public static final int VE_CHANGE_REQ_SUCCESS = 207; // 设置sensor成功
	public static final int VE_SET_V4L2_OK = 208; // 设置v4l2 sensor成功
	public static final int VE_SET_ROLL_SPEED_OK = 209; // 设置转动速度成功
	public static final int VE_VTAP_GET_LIST_OK = 254;
	public static final int VE_VTAP_CHECK_ERR = 257; // 抓图出现问题
	public static final int VE_ERROR = 250; // 可视门铃错误
	public static final int VE_VTAP_GET_LIST_FAILED = 255;
	public static final int VE_SET_ROLL_SPEED_FAILED = 253; // 转动设置失败无法转动
	public static final int VE_SET_V4L2_FAILED = 252; // 设置v4l2 sensor失败
	public static final int VE_TALK_REQ_FAILED = 251; // 谈话请求失败
	public static final int VE_VTAP_SET_POS_FAILED = 256;
	public static final int VE_END = 299;

	/**
	 * Power-plug events use the 400 to 499 band between PE_BEGIN and PE_END.
	 */
	public static final int PE_BEGIN = 400;
	public static final int PE_ON = 401;
	public static final int PE_OFF = 402;
	public static final int PE_TIMER_MODIFY = 403;
	public static final int PE_QUERY = 404;
	public static final int PE_TIMER_SET_OK = 405;
	public static final int PE_TIMER_SET_FAIL = 406;
	public static final int PE_END = 499;

	/** 场景事件 */
	public static final int SE_BEGIN = 800;
	public static final int SE_SCENE_INFO_HAS_CHANGED = 801; // 通知更新场景表
	public static final int SE_SCENE_ADD_OK = 802; // 场景添加成功
	public static final int SE_SCENE_ADD_FAIL = 803; // 场景添加失败
	public static final int SE_SCENE_DEL_OK = 804; // 场景删除成功
	public static final int SE_SCENE_DEL_FAIL = 805; // 场景删除失败
	public static final int SE_SCENE_CHANGE_OK = 806; // 场景设置成功
	public static final int SE_SCENE_CHANGE_FAIL = 807; // 场景设置失败
	public static final int SE_SCENE_EXEC_OK = 808; // 立即执行该场景成功
	public static final int SE_SCENE_EXEC_FAIL = 809; // 立即执行该场景失败
	public static final int SE_SCENE_TIMER_ADD = 810; // 添加一个定时器成功
	public static final int SE_SCENE_TIMER_DEL = 812; // 删除一个定时器成功
	public static final int SE_SCENE_TIMER_CHANGE = 814; // 修改一个定时器成功
	public static final int SE_END = 899;

	/** 本地设备探测 */
	public static final int LDPE_BEGIN = 900;
	public static final int LDPE_DEVICE_CHANGED = 901; // 设备列表已经更新
	public static final int LDPE_PHONE_CONFIG_DEV_OK = 907; // 手机配置设备成功
	public static final int LDPE_END = 999;

	/** 空开事件 */
	public static final int EE_BEGIN = 600;

	public static final int EE_EKEY_MODIFY_FAIL = 625;
	public static final int EE_EKEY_SEND_SINGAL_OK = 626;
	public static final int EE_EKEY_SEND_SINGAL_FAIL = 627;

	public static final int EE_END = 699;

	/** 空调事件 */
	public static final int SAE_BEGIN = 1200;
	public static final int SAE_INFO_MODIFY = 1201; // 空调模块数据更改
	public static final int SAE_AIR_CTRL_OK = 1202;
	public static final int SAE_MODIFY_TIMER_OK = 1203; // 修改定时器成功
	public static final int SAE_MODIFY_PRICE_OK = 1204; // 修改电费成功
	public static final int SAE_MODIFY_PERIOD_OK = 1205; // 修改日程成功
	public static final int SAE_CTRL_LED_OK = 1206;
	public static final int SAE_DEL_TIMER_OK = 1207;
	public static final int SAE_SMART_CTRL_OK = 1208;
	public static final int SAE_CODE_MATCH_STAT_MODIFY = 1211; // 对码状态更改（请查看code_match_stat）
	public static final int SAE_CODE_MATCH_DEV_READY_OK = 1209;
	public static final int SAE_CODE_MATCH_DEV_RECV_CODE = 1210;
	public static final int SAE_CODE_MATCH_STOP_OK = 1212;
	public static final int SAE_CODE_MATCH_OK = 1213;
	public static final int SAE_SET_NICK_NAME_OK = 1214;
	public static final int SAE_CTRL_LED_COLOR_OK = 1216;
	public static final int SAE_DEV_POWER_NOTIFY = 1215;// 功率更改
	public static final int SAE_TT_SOUND = 1217;
	public static final int SAE_TT_IR = 1217;
	public static final int SAE_HTLLOCK_ADMIN_LOGIN_OK = 1218;
	public static final int SAE_HTLLOCK_ADMIN_LOGIN_FAILED = 1219;
	public static final int SAE_HTLLOCK_SET_NAME_OK = 1220;
	public static final int SAE_HTLLOCK_SET_NAME_FAILED = 1221;
	public static final int SAE_HTLLOCK_SET_PIC_OK = 1222;
	public static final int SAE_HTLLOCK_SET_PIC_FAILED = 1223;
	public static final int SAE_HTLLOCK_SET_BIND_OK = 1224;
	public static final int SAE_HTLLOCK_SET_BIND_FAILED = 1225;
	public static final int SAE_HTLLOCK_SET_UNBIND_OK = 1226;
	public static final int SAE_HTLLOCK_SET_UNBIND_FAILED = 1227;
	public static final int SAE_HTLLOCK_SET_INFO_NOTICE_OK = 1228;
	public static final int SAE_HTLLOCK_SET_INFO_NOTICE_FAILED = 1229;
	public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_OK = 1230;
	public static final int SAE_HTLLOCK_SET_REMINDER_ONOFF_FAILED = 1231;

	public static final int SAE_HTLLOCK_SET_PIN_OK = 1237;
	public static final int SAE_HTLLOCK_SET_PIN_FAILED = 1238;
	public static final int SAE_HTLLOCK_UNLOCK_OK = 1239;
	public static final int SAE_HTLLOCK_PIN_REPLY = 1240;
	public static final int SAE_DEV_COMM_HISTORY_SUMMARY = 1241;
	public static final int SAE_DEV_COMM_HISTORY_ITEM = 1242;

	public static final int SAE_AIR_CTRL_FAILED = 1251;
	public static final int SAE_MODIFY_TIMER_FAILED = 1250; // 修改定时器失败
	public static final int SAE_MODIFY_PRICE_FAILED = 1252; // 修改电费失败
	public static final int SAE_MODIFY_PERIOD_FAILED = 1253; // 修改日程失败
	public static final int SAE_CTRL_LED_FAILED = 1254;
	public static final int SAE_DEL_TIMER_FAILED = 1255;
	public static final int SAE_SMART_CTRL_FAILED = 1256;
	public static final int SAE_CODE_MATCH_START_FAILED = 1257;
	public static final int SAE_CODE_MATCH_STOP_FAILED = 1258;
	public static final int SAE_CODE_MATCH_FAILED = 1259;
	public static final int SAE_SET_NICK_NAME_FAILED = 1260;
	public static final int SAE_AIR_CTRL_NOT_MATCH = 1261;
	public static final int SAE_CTRL_LED_COLOR_FAILED = 1262;
	/**
	 * SAE_SMART_HOME_ON is one of the events that isAlarmEvent treats as an alarm.
	 */
	public static final int SAE_SMART_HOME_ON = 1263; // 智能回家
	public static final int SAE_SMART_HOME_CANCEL = 1264; // 回家失败
	// rc
	public static final int SAE_LEARN_KEY_DEV_READY_OK = 1265; // 可以开始写码
	public static final int SAE_LEARN_KEY_DEV_BUSY = 1266; // 正在写码了
	public static final int SAE_LEARN_KEY_WAIT_TIME_OUT = 1267; // 超时了
	public static final int SAE_LEARN_KEY_SUCCESSED = 1268; // 学习成功了
	/**
	 * SAE_SCENE_ID_MAX takes the value 1269 in the 1200 event sequence. It is a separate number
	 * from ERR_SCENE_ID_MAX, which is 62 in the error-code space.
	 */
	public static final int SAE_SCENE_ID_MAX = 1269;

	public static final int SAE_CODE_MATCH_START_NOTIFY_DEV = 1288;
	public static final int SAE_CODE_MATCH_START_RECV_IR_CODE = 1290;
	public static final int SAE_CODE_MATCH_START_DOWNLOAD_CODE = 1287;

	public static final int SAE_RF_DEV_COMM_HISTORY_ITEM_V2 = 1291;

	public static final int SAE_TIMER_ID_MAX = 1271;
	public static final int SAE_LEARN_KEY_NEED_NEXT_KEY = 1272;

	public static final int SAE_SHARE_CODE_GET = 1282;

	/**
	 * isAlarmEvent counts this event, and SAE_RF_DEV_COMM_ALARM_INFO at 1284, as alarms.
	 */
	public static final int SAE_RF_DEV_ALARM_INFO = 1275;

	public static final int SAE_RF_DEV_DOOR_LOCK_CONTROLLER = 1289;

	public static final int SAE_RF_DEV_COMM_HISTORY_SUMMARY = 1285;
	public static final int SAE_RF_DEV_COMM_HISTORY_ITEM = 1286;
	public static final int SAE_YT_SN_ERR = 1283;

	public static final int SAE_RF_DEV_COMM_ALARM_INFO = 1284;

	public static final int SAE_COMMON_CTRL_OK = 1297;
	public static final int SAE_COMMON_CTRL_FAILED = 1298;

	/*************************** 状态码事件 ***************************/
	public static final int UASC_BEGIN = 2200; // 状态码
	public static final int UASC_START_CONNECT = 2201; // 开始连接服务器
	public static final int UASC_CONNECT_OK = 2202; // 连接状态码服务器成功
	public static final int UASC_PUSH_STAT_OK = 2203; // 推送状态码成功
	/*************************** 状态码事件 ***************************/

	public static final int LA_BEGIN = 2100;
	/**
	 * LA_ERR_OTHER_HOME is 1, far outside the 2100 to 2199 band, so it belongs to a different
	 * value space from the events around it.
	 */
	public static final int LA_ERR_OTHER_HOME = 1;

	public static final int LA_USER_CHANGED = 2101; // APP用户切换
	public static final int LA_HOME_CHANGED = 2102; // APP家列表变换
	public static final int LA_HOME_DEL_FAILED = 2103;
	public static final int LA_HOME_ADDDEV_FAILED = 2104;
	public static final int LA_HOME_ADDDEV_CHANGED = 2105;
	public static final int LA_HOME_REMOVEDEV_FAILED = 2106;
	public static final int LA_HOME_SHARE_REGISTER_SUCCESSED = 2107;
	public static final int LA_HOME_SHARE_DESC_CHANGE_FAILED = 2108;
	public static final int LA_HOME_SHARE_DESC_DELETE_FAILED = 2109;

	public static final int LA_HOME_CREATE_FAILED = 2110;
	public static final int LA_HOME_SHARE_REGISTER_ALREADY = 2111;
	public static final int LA_LINK_CONF_EXEC_FAILED = 2112;
	public static final int LA_SHARE_REQ_SUCCESSED = 2113;
	public static final int LA_HOME_CONF_DEV_MOVE_FAILED = 2114;
	public static final int LA_LINK_CONF_EXEC_SUCCESSED = 2115;
	public static final int LA_HOME_CONF_NAME_MODIFY_FAILED = 2116;
	public static final int LA_HOME_CREATE_SUCCESSED = 2117;
	public static final int LA_HOME_SHRED_DELETED_BY_CREATOR = 2118;
	public static final int LA_HOME_SHARE_REGISTOR_FAILED = 2119;

	public static final int LA_PHONE_CREATE_FAILED = 2120;
	public static final int LA_PHONE_CREATE_SUCCESS = 2121;
	public static final int LA_PHONE_LOGIN_FAILED = 2122;
	public static final int LA_PHONE_LOGIN_SUCCESS = 2123;
	public static final int LA_PHONE_LOGOUT_FAILED = 2124;
	public static final int LA_PHONE_LOGOUT_SUCCESS = 2125;
	public static final int LA_PHONE_DEL_FAILED = 2126;
	public static final int LA_PHONE_DEL_SUCCESS = 2127;
	public static final int LA_PHONE_SWICH_FAILED = 2128;
	public static final int LA_PHONE_SWICH_SUCCESS = 2129;
	public static final int LA_PHONE_PASSWD_MODIFY_SUCCESS = 2130;
	public static final int LA_PHONE_PASSWD_MODIFY_FAILED = 2131;

	public static final int LA_KICKED_BY_OTHER_USER = 2132;
	public static final int LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE = 2133;

	public static final int LA_USER_SHARE_ADD_HOME_FILED = 2137;
	public static final int LA_USER_SHARE_ADD_HOME_SUCCESSED = 2138;
	public static final int LA_USER_SHARE_ADD_ONE_HOME_SUCCESSED = 2139;

	public static final int LA_LABEL_ADD_SUCCESS = 2140;
	public static final int LA_LABEL_ADD_FAILED = 2141;
	public static final int LA_LABEL_DEL_SUCCESS = 2142;
	public static final int LA_LABEL_DEL_FAILED = 2143;
	public static final int LA_LABEL_BIND_SUCCESS = 2144;
	public static final int LA_LABEL_BIND_FAILED = 2145;

	public static final int LA_SERVER_PUSH_MSG = 2150;
	public static final int LA_SERVER_LINK_FAILED = 2151;
	public static final int LA_CAP_FILE_CHANGED = 2152;
	public static final int LA_PHONE_PASSWD_ERR = 2154;

	public static final int LA_SHORTCUT_ADD_SUCCESSD = 2159;
	public static final int LA_SHORTUT_ADD_FAILED = 2160;
	public static final int LA_SHORTCUT_DEL_SUCCESSD = 2161;
	public static final int LA_SHORTCUT_DEL_FAILED = 2162;

	public static final int LA_DICT_MODIFY = 2163;
	public static final int LA_DICT_SET_SUCCESS = 2164;
	public static final int LA_DICT_SET_FAILED = 2165;
	public static final int LA_DICT_DEL_SUCCESS = 2166;
	public static final int LA_DICT_DEL_FAILED = 2171;
	public static final int LA_DICT_QUERY_FAILED = 2172;

	public static final int LA_END = 2199;

	// 状态码错误信息
	public static final int ERR_V2_UNBIND = 15;
	public static final int ERR_SCENE_ID_MAX = 62;

	public static final int ERR_PHONE_NUM_EXCESS = 40;

	public static final int ERR_NICKNAME_INVALID = 2;
	public static final int ERR_NICKNAME_CONFLICT = 8;
	public static final int ERR_SYSTEM = 7;
	public static final int ERR_NICKNAME_TOO_LONG = 9;
	public static final int ERR_EMAIL_TOO_LONG = 10;
	public static final int ERR_DEV_UNLINK = 42;

	/**
	 * Process-wide list of users that every lookup here searches. Each method in this class that
	 * reads or changes it synchronizes on the list object itself, so outside code that walks or
	 * edits it must hold the same monitor to see a consistent list.
	 */
	public static ArrayList<UserInfo> UserList = new ArrayList<UserInfo>();
	/**
	 * Receives the messages built by pumpEvent and Callback. It is null until setHandler runs, and
	 * while it is null those events are dropped.
	 */
	private static Handler handler = null;
	/**
	 * Target of sendMsg and sendEvent. Because it is public, it can also be replaced directly
	 * rather than through setServiceHandler.
	 */
	public static Handler ServiceHandler = null;

	public static final int ACT_LUM_SET_ENABLE = (1); // 设置照明能否被控

	static {
		// Runs once when the class is initialised, before any native method below can be reached.
		// If the library cannot be loaded, initialisation fails with UnsatisfiedLinkError and CLib
		// cannot be used afterwards.
		System.loadLibrary("clib_jni");
	}

	public static void setHandler(Handler h) {
		// Replacing the handler only redirects future events. Messages already queued keep their
		// original target, because obtainMessage binds each message to the handler that created
		// it.
		handler = h;
	}

	public static void setServiceHandler(Handler h) {
		ServiceHandler = h;
	}

	/**
	 * Compares references, so only the exact registered instance matches. Passing null returns
	 * true while no service handler is set.
	 */
	public static boolean isSameHandler(Handler h) {
		return h == ServiceHandler;
	}

	/**
	 * Posts the three ints with what 0, while Callback posts the same layout with what 1, so the
	 * receiver can tell the two sources apart by msg.what. Delivery happens later on the handler's
	 * Looper thread, not on the caller's thread.
	 */
	public static void pumpEvent(int event, int obj_handle, int err_no) {
		if (handler == null) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = 0;

		// The keys event, obj_handle and err_no are the contract with the receiver. Renaming one
		// here makes Bundle.getInt on the other side quietly return its default of 0.
		Bundle data = new Bundle();
		data.putInt("event", event);
		data.putInt("obj_handle", obj_handle);
		data.putInt("err_no", err_no);
		msg.setData(data);

		handler.sendMessage(msg);
	}

	/**
	 * Forwards a message the caller has built. With no service handler set, the message is
	 * discarded.
	 */
	public static void sendMsg(Message msg) {
		if (ServiceHandler == null) {
			return;
		}
		ServiceHandler.sendMessage(msg);
	}

	/**
	 * Returns true for exactly four event numbers: three from the 1200 sub-device band (1263,
	 * 1275, 1284) and one from the common band (2001). Any other value returns false.
	 */
	public static boolean isAlarmEvent(int event) {
		if ((event == SAE_SMART_HOME_ON)
				|| (event == COMMON_UE_DEV_ERR_PUSH_MSG)
				|| (event == SAE_RF_DEV_ALARM_INFO)
				|| (event == SAE_RF_DEV_COMM_ALARM_INFO))
			return true;
		return false;
	}

	/**
	 * Uses the same Bundle layout as pumpEvent, but sends to ServiceHandler with a what value the
	 * caller chooses, so the service can route on what first and then read event, obj_handle and
	 * err_no.
	 */
	public static void sendEvent(int msgWhat, int event, int obj_handle,
			int err_no) {
		if (ServiceHandler == null) {
			return;
		}

		Message msg = ServiceHandler.obtainMessage();
		msg.what = msgWhat;

		Bundle data = new Bundle();
		data.putInt("obj_handle", obj_handle);
		data.putInt("event", event);
		data.putInt("err_no", err_no);
		msg.setData(data);
		ServiceHandler.sendMessage(msg);
	}

	/**
	 * The log line is written even when no handler is set. The handle is formatted as eight hex
	 * digits, so obj_handle 42 logs as 0x0000002a and -1 logs as 0xffffffff.
	 */
	public static void Callback(int event, int obj_handle, int err_no) {
		Log.CLib.d(String.format("xxxddd event=%d, obj_handle=0x%08x, err_no=%d", event,
				obj_handle, err_no));
		if (handler != null) {
			Message msg = handler.obtainMessage();
			msg.what = 1;

			Bundle data = new Bundle();
			data.putInt("event", event);
			data.putInt("obj_handle", obj_handle);
			data.putInt("err_no", err_no);
			msg.setData(data);

			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns null if either argument is null. Otherwise formatRsaKey with true prepares the
	 * public key, the result is Base64-decoded, and the decoded bytes become the key for
	 * MyCrypt.rsa_encrypt.
	 */
	public static byte[] CallRsaEncrypt(byte[] public_key, byte[] indata) {
		if (public_key == null || indata == null)
			return null;
		byte[] key = MyCrypt.formatRsaKey(true, public_key);
		// If decoding throws, only a log line is written, and the formatted but undecoded bytes go
		// on to rsa_encrypt unchanged.
		try {
			key = Base64.decode(key, Base64.DEFAULT);
		} catch (Exception e) {
			android.util.Log.e("RSA", "bad base64");
		}
		byte[] outdata = MyCrypt.rsa_encrypt(key, indata);
		return outdata;
	}

	/**
	 * Mirror of CallRsaEncrypt: false selects the private-key form and rsa_decrypt runs at the
	 * end, with the same handling of null arguments and bad Base64.
	 */
	public static byte[] CallRsaDecrypte(byte[] private_key, byte[] indata) {
		if (private_key == null || indata == null)
			return null;
		byte[] key = MyCrypt.formatRsaKey(false, private_key);
		try {
			key = Base64.decode(key, Base64.DEFAULT);
		} catch (Exception e) {
			android.util.Log.e("RSA", "bad base64");
		}
		byte[] outdata = MyCrypt.rsa_decrypt(key,indata);
		return outdata;
	}

	/**
	 * Removes the first user that holds a device with this serial and then stops, so at most one
	 * user is removed even if several share the device. Returning straight after remove also
	 * avoids reading indices that shifted. Only the first num_dev slots of each dev array are
	 * checked, and users held by UserManager are not touched.
	 */
	public static void DeleteUserBySn(long sn) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					if (user.dev[j].sn == sn) {
						UserList.remove(i);
						return;
					}
				}
			}
		}
	}

	/** 按用户、设备或对象句柄查找所属用户 */
	public static UserInfo UserLookup(int handle) {
		// Checks each user in list order: first the user handle, then each device handle, then
		// each of that device's object handles. The first user with any match wins, and null
		// users, devices and objects are skipped.
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user == null)
					continue;
				if (user.UserHandle == handle)
					return user;
				// Only the first num_dev slots are read, so a device stored beyond num_dev is
				// never matched even if the dev array is longer.
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					if (dev == null)
						continue;
					if (dev.handle == handle)
						return user;
					for (int k = 0; k < dev.num_objs; k++) {
						Obj obj = dev.objs[k];
						if (obj != null && obj.handle == handle)
							return user;
					}
				}
			}
			// the devices of a linkage home are held by UserManager, one virtual user each
			return UserManager.sharedUserManager().findUserByHandle(handle);
		}
	}

	/**
	 * The owner is resolved through UserLookup, so the handle may be a user, device or object
	 * handle. The owner's whole dev array is then scanned by its length, not num_dev, after the
	 * UserList lock has been released.
	 */
	public static ArrayList<DevInfo> getAllRFDevInfo(int handle) {
		ArrayList<DevInfo> list = new ArrayList<DevInfo>(32);
		UserInfo user = UserLookup(handle);
		if (user != null && user.dev != null) {
			for (DevInfo dev : user.dev) {
				// Keeps devices whose sub_type is Slave.IJ_RFGW and whose ext_type is below 33, so
				// an ext_type of 33 or more is left out. An unknown handle returns an empty list,
				// never null.
				if (dev != null && dev.sub_type == Slave.IJ_RFGW && dev.ext_type < 33) {
					list.add(dev);
				}
			}
		}
		return list;
	}

	/** 按设备或对象句柄查找设备 */
	public static DevInfo DevLookup(int handle) {
		// Within the list, device handles are matched first and then object handles, and a match
		// on an object returns the device that owns it. A user handle matches nothing in this
		// loop.
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user == null)
					continue;
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					if (dev == null)
						continue;
					if (dev.handle == handle)
						return dev;
					for (int k = 0; k < dev.num_objs; k++) {
						Obj obj = dev.objs[k];
						if (obj != null && obj.handle == handle)
							return dev;
					}
				}
			}
			// the linkage home's devices stand in the user manager, one user each
			UserInfo home = UserManager.sharedUserManager().findUserByHandle(handle);
			// When UserManager resolves the handle to a user, that user's master device is
			// returned, so here a user handle does lead to a device.
			if (home != null)
				return home.getMasterDeviceInfo();
			// As a last step, UserManager's object-handle search finds the owner and then the
			// device holding that object. Null comes back only when every stage misses.
			UserInfo owner = UserManager.sharedUserManager().findUserInfoByObjectHandle(handle);
			return owner == null ? null : owner.findDevInfoByObjHandle(handle);
		}
	}

	/**
	 * Matches the serial against the first num_dev devices of each user. If none matches, it falls
	 * back to UserManager.findDevBySn while still holding the UserList lock.
	 */
	public static DevInfo DevLookup(long sn) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					if (dev.sn == sn)
						return dev;
				}
			}
			return UserManager.sharedUserManager().findDevBySn(sn);
		}
	}

	/**
	 * Unlike DevLookup(long), this does not consult UserManager, so a device that UserManager
	 * holds but UserList does not gives null here.
	 */
	public static UserInfo UserLookupBySn(long sn) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					if (user.dev[j].sn == sn)
						return user;
				}
			}
			return null;
		}
	}

	/**
	 * Counterpart of DevLookup(int) that matches object handles only. Device handles and
	 * UserManager are not consulted, so it returns null for some handles that DevLookup resolves.
	 */
	public static DevInfo DevLookupbyObjectHandle(int handle) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					for (int k = 0; k < dev.num_objs; k++) {
						if (handle == dev.objs[k].handle)
							return dev;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Same walk as DevLookupbyObjectHandle, but it returns the owning user instead of the device.
	 */
	public static UserInfo UserLookupbyObjectHandle(int handle) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					for (int k = 0; k < dev.num_objs; k++) {
						if (handle == dev.objs[k].handle)
							return user;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Debug output of each user's name, handle and first device serial. Integer.toHexString prints
	 * the handle unsigned, so -1 appears as ffffffff.
	 */
	public static void dumpAllUserInfo() {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				Log.CLib.d("---------user name: " + user.username);
				Log.CLib.d("---------user UserHandle: " + Integer.toHexString(user.UserHandle));
				if (user.dev != null && user.dev[0] != null) {
					Log.CLib.d("---------user.dev[0].sn: " + user.dev[0].sn);
				}
			}
		}
	}

	/**
	 * Matches device handles only; user handles, object handles and UserManager are not searched.
	 */
	public static UserInfo UserLookupbyDeviceHandle(int handle) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				for (int j = 0; j < user.num_dev; j++) {
					if (user.dev[j].handle == handle)
						return user;
				}
			}
			return null;
		}
	}

	/**
	 * Removes only the first user with this handle, and the break stops the loop once the list has
	 * shifted. Because AddUser refuses duplicate handles, one removal covers any user added
	 * through it.
	 */
	public static void removeUserByUserHandle(int handle) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				if (handle == UserList.get(i).UserHandle) {
					UserList.remove(i);
					break;
				}
			}
		}
	}

	public static Obj ObjLookupByHandle(int handle) {
		// Unlike UserLookup and DevLookup, which call UserManager while holding the lock, this
		// method's UserManager fallback runs after the lock is released.
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user.dev == null || user.dev.length == 0)
					continue;
				// Walks the dev array by its length rather than num_dev, skipping null slots and
				// devices with num_objs 0, and returns the matching Obj itself rather than its
				// owner.
				for (int j = 0; j < user.dev.length; j++) {
					if (user.dev[j] == null || user.dev[j].num_objs == 0)
						continue;
					for (int k = 0; k < user.dev[j].num_objs; k++) {
						if (handle == user.dev[j].objs[k].handle)
							return user.dev[j].objs[k];
					}
				}
			}
		}
		// a linkage login keeps its devices in UserManager, not in this list
		return UserManager.sharedUserManager().findObjectByHandle(handle);
	}

	/**
	 * Same walk as ObjLookupByHandle but matching the object's sn. There is no UserManager
	 * fallback, so objects held only there give null.
	 */
	public static Obj ObjLookupBySn(long sn) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user.dev == null || user.dev.length == 0)
					continue;
				for (int j = 0; j < user.dev.length; j++) {
					if (user.dev[j] == null || user.dev[j].num_objs == 0)
						continue;
					for (int k = 0; k < user.dev[j].num_objs; k++) {
						if (sn == user.dev[j].objs[k].sn)
							return user.dev[j].objs[k];
					}
				}
			}
		}
		return null;
	}

	/** 查找可联动的从设备 */
	public static ArrayList<Slave> ObjLookFor_Linkdevs(int handle) {
		ArrayList<Slave> list = new ArrayList<Slave>();
		// DevLookup accepts device or object handles, plus the handles that UserManager resolves,
		// so any of those can be passed here. An unresolved handle gives an empty list.
		DevInfo dev = DevLookup(handle);
		if (dev != null) {
			// Slaves occupy a contiguous run of objs starting at idx_slave. With idx_slave 2 and
			// num_slave 3, the loop reads objs[2], objs[3] and objs[4] and casts each one to
			// Slave.
			for (int idx = dev.idx_slave; idx < dev.idx_slave + dev.num_slave; idx++) {
				Slave slave = (Slave) dev.objs[idx];
				// Only slaves with status 2 or 3 qualify. Among those, dev_type 1 is always taken
				// and Slave.IJ_003 only when has_ir is set, and every other type is skipped.
				if (slave.status == 3 || slave.status == 2) {
					if (slave.dev_type == 1) {
						list.add(slave);
					} else if (slave.dev_type == Slave.IJ_003 && slave.has_ir) {
						list.add(slave);
					}
				}
			}
		}
		return list;
	}

	/**
	 * Accepts a user handle or a device handle only; object handles and UserManager entries are
	 * not matched. No match returns null rather than an empty list. For a match, the database
	 * reads run while the UserList lock is still held.
	 */
	public static List<AlarmMsg> getAlarmLogsByHandle(Context ct, int handle) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user == null)
					continue;
				// The user test comes before that user's devices are checked, so a value equal to
				// both a user handle and one of its device handles is treated as the user.
				if (user.UserHandle == handle)
					return getAlarmLogsByUser(ct, user);
				for (int j = 0; j < user.num_dev; j++) {
					DevInfo dev = user.dev[j];
					if (dev != null && dev.handle == handle)
						return getAlarmLogsByDev(ct, dev);
				}
			}
			return null;
		}
	}

	/**
	 * Concatenates the logs of each non-null device in dev order, fetched by serial from
	 * SQLiteHelper. A null user gives an empty list.
	 */
	public static List<AlarmMsg> getAlarmLogsByUser(Context ct, UserInfo user) {
		List<AlarmMsg> list = new ArrayList<AlarmMsg>();
		if (user == null)
			return list;
		for (int i = 0; i < user.num_dev; i++) {
			DevInfo dev = user.dev[i];
			if (dev != null) {
				list.addAll(SQLiteHelper.getInstance().get_logs(ct, dev.sn));
			}
		}
		return list;
	}

	/**
	 * A null device gives a new empty list. Otherwise the list is whatever SQLiteHelper.get_logs
	 * returns for the device's serial.
	 */
	public static List<AlarmMsg> getAlarmLogsByDev(Context ct, DevInfo dev) {
		if (dev == null)
			return new ArrayList<AlarmMsg>();
		return SQLiteHelper.getInstance().get_logs(ct, dev.sn);
	}

	/**
	 * Exact, case-sensitive match on username, and the first user in list order wins. A null
	 * argument matches nothing, because equals(null) is false.
	 */
	public static UserInfo UserLookupbyUsername(String username) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo user = UserList.get(i);
				if (user != null && user.username.equals(username))
					return user;
			}
			return null;
		}
	}

	/**
	 * Deduplicates by UserHandle. If a user with the same handle is already listed, the new object
	 * is dropped and the old one stays, so fresh data for an existing handle does not replace it
	 * here.
	 */
	public static void AddUser(UserInfo user) {
		synchronized (UserList) {
			for (int i = 0; i < UserList.size(); i++) {
				UserInfo exist = UserList.get(i);
				if (exist != null && exist.UserHandle == user.UserHandle)
					return;
			}
			UserList.add(user);
		}
	}
	
	/**
	 * A netState of -1 shows the network-error toast centred on screen; any other value shows
	 * nothing.
	 */
	public static void checkNetStateOnClick(Context ct)
	{
		if (SystemInfo.getInstance().netState == -1)
			AlertToast.showAlertCenter(ct, ct.getString(R.string.sys_dev_net_err));	
	}

	/**
	 * Only RS_INVALID_PARAM (-5), RS_EXIST and RS_OFFLINE produce a toast. Every other result,
	 * including RS_OK and RS_ERROR, is only logged.
	 */
	public static void showRSErro(Context ct, int rs) {
		Log.Activity.e("--Clib-showRSErro-CLib RS Erro: " + rs);
		switch (rs) {
		case RS_INVALID_PARAM:
			AlertToast.showAlert(ct, ct.getString(R.string.sys_dev_err_sn));
			break;
		case RS_EXIST:
			AlertToast.showAlert(ct, ct.getString(R.string.phone_adddevice_samesn));
			break;
		case RS_OFFLINE:
			AlertToast.showAlert(ct, ct.getString(R.string.sys_dev_offline));
			break;
		default:
			break;
		}
	}

	/**
	 * The unnamed -2 case shows the nickname-error text and the unnamed 15 case shows the QR-code
	 * error text. ULGE_NONE, ULGE_BAD_NICKNAME (2), ULGE_OTHER_BIND (7) and any unlisted value
	 * fall to the default add_air_failure text, so every call shows exactly one toast.
	 */
	public static void showLastError(Context ct, int err) {
		String msg;
		switch (err) {
		case -2:
			msg = ct.getString(R.string.sys_dev_err_nikname);
			break;
		case ULGE_BAD_SN:
			msg = ct.getString(R.string.sys_dev_err_sn);
			break;
		case ULGE_BAD_PASSWORD:
			msg = ct.getString(R.string.sys_dev_err_pwd);
			break;
		case ULGE_BAD_PHONE_NUM:
			msg = ct.getString(R.string.sys_dev_err_phone);
			break;
		case ULGE_NEED_BIND:
			msg = ct.getString(R.string.bind_tip);
			break;
		case ULGE_FULL_BIND:
			msg = ct.getString(R.string.bind_full);
			break;
		case ULGE_NETWORK_ERROR:
			msg = ct.getString(R.string.sys_dev_net_err);
			break;
		case ULGE_SERVER_BUSY:
			msg = ct.getString(R.string.sys_dev_server_busy);
			break;
		case ULGE_DEV_OFFLINE:
			msg = ct.getString(R.string.sys_dev_offline);
			break;
		case ULGE_CLONE_DEV:
			msg = ct.getString(R.string.sys_clone_dev);
			break;
		case 15:
			msg = ct.getString(R.string.sys_err_qrcode);
			break;
		default:
			msg = ct.getString(R.string.add_air_failure);
			break;
		}
		AlertToast.showAlert(ct, msg);
	}

	/**
	 * Takes its context from CLibApplication rather than from a caller, so it works without an
	 * Activity. err is read in the ERR_ code space, and any unmatched value shows the generic
	 * name-change failure text.
	 */
	public static void showModifyNameDetailError(int err) {
		Context ct = CLibApplication.getAppContext();
		String msg;
		switch (err) {
		case ERR_NICKNAME_INVALID:
			msg = ct.getString(R.string.sys_settings_name_fail_invaild);
			break;
		case ERR_DEV_UNLINK:
			msg = ct.getString(R.string.sys_settings_name_fail_unlink);
			break;
		case ERR_SYSTEM:
			msg = ct.getString(R.string.sys_settings_name_fail_system);
			break;
		case ERR_NICKNAME_CONFLICT:
			msg = ct.getString(R.string.sys_settings_name_fail_confilict);
			break;
		case ERR_NICKNAME_TOO_LONG:
			msg = ct.getString(R.string.sys_settings_name_fail_long);
			break;
		case ERR_EMAIL_TOO_LONG:
			msg = ct.getString(R.string.sys_settings_name_fail_email_long);
			break;
		default:
			msg = ct.getString(R.string.sys_settings_name_fail);
			break;
		}
		AlertToast.showAlert(ct, msg);
	}
	
	/**
	 * The native declarations from here on are bodies inside clib_jni, which the static block
	 * loads. Most take a handle first (named hd in the later groups) and return an int.
	 */
	public static native int ClUserSetClick(int data_handle, DevInfo dev, boolean enable);

	public static native int ClUserLogin(UserInfo user, String username,
			String password, int flag);

	public static native int ClStartConnectAppServer();

	public static native int ClUserRegister(String phone, int flag);

	public static native int ClUserSendVcode(String phone, String passwd,
			String vcode, int flag);

	public static native int ClUserResetPasswd(String phone, int flag);

	/**
	 * Returns a UserInfo built on the native side. AddUser is the method that puts a UserInfo into
	 * UserList, keyed by its UserHandle.
	 */
	public static native UserInfo ClUserGetInfo(int handle);

	public static native int ClUserRelogin(int handle);

	public static native int ClUserModifyLogin(int handle, String password,
			int flag);

	public static native int ClUserModifyPassword(int handle, String password);

	/**
	 * Returns a boolean rather than an int status. ClLkIsSameUserPwd makes the same kind of check
	 * keyed by name instead of handle.
	 */
	public static native boolean ClUserSamePassword(int handle, String password);

	public static native int ClUserModifyNickname(int handle, String nickname);

	public static native int ClPushAppStatInfo(AppStatInfo info);

	public static native boolean ClGetAppServerInfo();

	public static native int ClUserApnsConfig(int handle,
			ApnsConfig apns_config);

	public static native ApnsConfig ClGetUserApnsConfig(int handle);

	// 更改用户后台
	public static native int ClUserBackground(int handle, boolean background);

	public static native int ClUserLogout(int handle);

	/**
	 * Unlike most calls here, this returns an OperResult object instead of an int.
	 */
	public static native OperResult ClUserAddDev(int handle, String sn,
			String password);

	public static native int ClUserDelDev(int handle);

	/**
	 * Paired with ClStopProbeDevices. ClGetProbeList returns the LanDevInfo array with no handle
	 * argument.
	 */
	public static native int ClStartProbeDevices();

	public static native int ClStopProbeDevices();

	public static native int ClSetApConfig(int handle, CommApConfig config);

	public static native int ClSetDhcpServerConfig(int handle,
			CommDhcpConfig config);

	public static native int ClSetWanConfig(int handle, WanRequestConfig config);

	public static native DevStateInfo ClGetDevStateInfo(int handle);

	public static native int ClRFDevQueryHistory(int handle, int req_count);

	public static native int ClDevUpgradeCheck(int handle, int upgrade_stat);

	public static native int ClSetPhoneBackground(boolean background);

	public static native int ClUserAddAlarmPhone(int handle, String phone);

	public static native int ClUserDelAlarmPhone(int handle, String phone);

	// 配置WiFi SSID与密码
	public static native int ClSetSSIDAndPSD(int handle, String ssid, String password);

	public static native int ClSetNettype(int handle, String net_type_string);

	// 开始smartconfig配置
	public static native int ClStartSmartConfig(String ssid, String password);

	/**
	 * Java byte is signed, so any byte parameter here and below given a value above 127 must be
	 * passed as its negative form; for example, 200 becomes (byte) -56.
	 */
	public static native int ClStartSmartConfigByAirKiss(String ssid,
			String password, byte cypher, byte region, byte cc, byte cid);

	public static native int ClStopSmartConfig();

	public static native int ClStartSmartMboardcastConfig(String ssid,
			String password);

	public static native int ClUserQrLogin(UserInfo user, String qr_code,
			String passwd, int flag);

	public static native int ClSmartMbroadcastConfigStartHotspot(
			String ssid_serial, String user_passwd);

	/**
	 * Raw-bytes variant of ClStartSmartMboardcastConfig, which takes a String; the byte array is
	 * passed through without any charset conversion in Java.
	 */
	public static native int ClStartSmartMboardcastConfigRaw(byte[] raw,
			String password);

	public static native int ClResetDevWifi(int handle, final String bssid,
			final String password);

	/**
	 * Same as ClResetDevWifi, except the bssid is passed as raw bytes instead of a String.
	 */
	public static native int ClResetDevWifiRaw(int handle, final byte[] bssid_raw,
			final String password);

	public static native int ClStartSmartSocketConfig(final String bssid,
			final String password);

	public static native int ClStartSmartPhoneWlanConfig(final String bssid,
			final String password, final int ip);

	public static native int ClSmartConfigLogin(UserInfo user,
			final String bssid, final String password, int flag);

	public static native int ClGetStringUTFCharsLength(final String str);

	public static native int ClVtapStart(int handle, int width, int height);

	public static native int ClVtapStop(int handle);

	public static native int ClQueryVtapList(int handle, int count);

	/**
	 * Returns an array of VtapInfo for the handle rather than a status code.
	 */
	public static native VtapInfo[] ClGetVtapListData(int handle);

	public static native int ClRFDevComCtrl(int handle, byte is_on, byte mode,
			byte temp, byte wind_speed);

	public static native int ClCommUdpRefreshElecInfo(int handle);

	public static native int ClCommUdpRefreshDevAllInfo(int handle);

	/**
	 * data_manager is typed as a plain Object, so the compiler checks nothing about what is
	 * passed.
	 */
	public static native int ClCommUdpExtPeriodTimerSet(int handle,
			PeriodTimer timer, Object data_manager);

	public static native int ClCommUdpPeriodTimerSet(int handle,
			UdpPeriodTimer timer);

	public static native int ClCommUdpPeriodTimerDel(int handle, int timer_id);

	/**
	 * AcTempCurve and AcTempCtrl are also the parameter types of ClAcModifyTempCurve and
	 * ClAcSetTempCtrl further down.
	 */
	public static native int ClCommSetTempCurv(int handle, AcTempCurve temp);

	public static native int ClCommSetTempCtrl(int handle, AcTempCtrl temp);

	public static native int ClCommUdpTimerSet(int handle, UdpTimer timer);

	public static native int ClCommUdpTimerDel(int handle, int timer_id);

	public static native int ClCommUdpRefreshTimer(int handle);

	public static native int ClCommUdpRefreshDevErrInfo(int handle);

	public static native int ClCommUdpSetFlatPrice(int handle, int price);

	public static native int ClCommUdpSetValleyPrice(int handle, int price);

	public static native int ClCommUdpSetPeakPrice(int handle, int price);

	public static native int ClCommUdpSetValleyTimer(int handle,
			int start_minute, int end_minute);

	public static native int ClCommUdpSetPeakTime(int handle, int start_minute,
			int end_minute);

	public static native int ClCommUdpClearElecStatInfo(int handle,
			int SERVICE_NAME);

	public static native int ClElecClear(int handle, int SERVICE_NAME);

	/**
	 * Returns a boolean rather than an int status.
	 */
	public static native boolean ClAcQuerySameCode(int handle);

	public static native int ClCommUdpClearDevErrInfo(int handle,
			int SERVICE_NAME);

	public static native int ClCommUdpPermitStmUpgrade(int handle);

	public static native CLibInfo ClGetInfo();

	public static native int ClAdvanceSmartConfig(String ssid,
			String password, byte ip);

	public static native int ClKxmTherCtrl(int handle,byte action,byte bank);
	
	// 公用接口
	public static native int ClCommUdpSetTemp(int handle, boolean onoff,
			byte temp, byte mode);

	public static native int ClCommUdpSetSmart(int handle, boolean is_smart_on);

	public static native int ClCommUdpSetChildLock(int handle, byte lock);

	/**
	 * A Java short ranges from -32768 to 32767, so an adjustment outside that range cannot be
	 * passed.
	 */
	public static native int ClCommUdpSetElecAjustValue(int handle, short value);

	public static native int ClCommUdpSetEnvTempAdjustValue(int handle,
			short value);

	// 公用接口
	public static native int ClCommUdpShortcutPower(int handle,
			boolean support_lum, boolean is_on, int lum_delay_s);

	/**
	 * Returns a Slave object for the handle; clLookupSlaveStatInfo returns a SlaveStatInfo for a
	 * handle in the same way.
	 */
	public static native Slave ClGetSlaveInfo(int handle);

	public static native int ClRfCommQueryHistroy(int handle, int op_count);

	/** 获取设备快捷键设置 */
	public static native int ClRfCommQueryShortcutOnoff(int handle);

	/** 用来部分修改设备快捷键 */
	public static native int ClRfCommSetShortcutOnoff(int handle, boolean me,
			boolean master, int lum);

	public static native int ClRfTimerSet(int handle, CommTimer timer,
			int func_type);

	public static native int ClRfTimerDel(int handle, byte commtimer_id,
			int del_type);

	public static native int ClRfTimerRefresh(int handle);

	public static native int ClRfSetDefenseBatch(int handle,
			boolean on_defense_all_scene);

	public static native int ClRfSetAlarmTime(int handle, byte alarm_type,
			int set_time);

	public static native int ClRfSetAlarmClc(int handle);

	/** RF二维码取消绑定 */
	public static native int ClDelSharePhone(int handle, int param);

	/** RF二维码修改名称 */
	public static native int ClModSharePhone(int handle, int del_index,
			String phone_nickname);

	/** RF二维码生成 */
	public static native int ClReqShareCode(int handle);

	/** RF二维码添加 */
	public static native int ClPhoneUserAddQrDev(int handle, String name,
			String dev_name);

	/** RF二维码列表刷新 */
	public static native int ClRefreshShareList(int handle);

	/** 网关设备模式设置 */
	public static native int ClRFGWModeSet(int handle, byte mode, byte param);

	/** 网关设备联动扫描 */
	public static native int ClRFGWJion(int handle, int value);

	/** 网关设备联动操作 */
	public static native int ClRFGWJionAction(int handle, long id);

	/** 网关设备删除 */
	public static native int ClRFGWDevDel(int handle, int[] pos_list);

	/** 网关设备删除所有设备 */
	public static native int ClRFGWDevDelAll(int handle);

	/** 网关设备设置灯状态 */
	public static native int ClLEDECtrState(int handle, LedeLampInfo lamp);

	public static native int ClLEDEOnStateConfig(int handle, LedeLedOnStat stat);

	/** 网关设备定时 */
	public static native int ClLEDECtrTimer(int handle, LedeLampTimerInfo timer);

	/** 网关设备定时 删除 */
	public static native int ClLEDECtrDeleteTimer(int handle, int timer_id);

	public static native int ClRFGWUpQuery(int handle);

	/** 网关设备工作状态查询 */
	public static native int ClRFGWDevWorkQuery(int handle, int[] pos_list);

	public static native int ClRFGWDevRGBBatch(int handle, int[] pos_list,
			int rgb);

	/**
	 * 灯泡设备控制，开关灯，设置亮度
	 * 
	 * @param handle
	 *            灯泡或者网关（7070灯泡）
	 * @param bulb_sn
	 *            7070灯泡sn号
	 * @param bright
	 *            亮
	 * @param data
	 *            灯状态
	 */
	public static native int ClRFLampRmtCtrl(int handle, int bulb_sn,
			byte bright, RFLightState data);

	public static native int ClRFLightState(int handle, RFLightState data);

	public static native int ClLbsMark(double latitude, double longitude);

	public static native int ClLbsMarkBase(int handle, int[] bases);

	public static native int ClRFLightRGB(int handle, boolean isCcolor,
			boolean isOpen, boolean isFirst);

	public static native int ClRfMlRename(int handle, byte knum, String key_name);

	public static native int ClLkGetLanguage();

	public static native int ClLkSetLanguage(byte language);

	/** RF从设备绑定 */
	public static native int ClSlaveBind(int handle, String passwd);

	/** RF从设备解除绑定 */
	public static native int ClSlaveUnbind(int handle);

	/** RF从设备重启 */
	public static native int ClSlaveReboot(int handle);

	/** RF从设备名称更改 */
	public static native int ClSlaveModifyName(int handle, String name);

	public static native int ClUserLanLogin(UserInfo user, String user_name,
			int flag);

	public static native SlaveStatInfo clLookupSlaveStatInfo(int handle);

	/** 快捷键设置 */
	public static native int ClCpScenePanelSetKey(int handle, byte set_type,
			String cmd_info);

	/** 快捷键控制 */
	public static native int ClHmScenePanelCtrl(int handle, byte is_scene,
			int scene_index);

	/** 快捷键新增 */
	public static native int ClHmScenePanelSetKey(int handle, byte to_set_num,
			String new_name);

	/**
	 * The flash blocks go to the native side as a Java ArrayList of FlashBlock.
	 */
	public static native int ClDevFlashUpgradeQuery(int handle,
			ArrayList<FlashBlock> flash_info);

	public static native boolean ClLkIsSameUserPwd(String name, String pwd);

	/**
	 * Takes an SdkInitParam. final on parameters of native methods has no effect on callers.
	 */
	public static native int ClInitV2(final SdkInitParam init_param);

	// ///////////////////////////////////////////////////////////////////////////////
	/****** 摄像机系列 *************************/
	// ///////////////////////////////////////////////////////////////////////////////

	/**
	 * 创建监控视频连接
	 */
	public static native int ClVideoStart(int hd, int connect_type);

	/**
	 * SurfaceView发生改变时调用
	 * 
	 * @param width
	 *            surfaceview的宽度
	 * @param height
	 *            surfaceview高度
	 */
	public static native void ClVideoSurfaceChanged(int width, int height);

	/**
	 * ClVideoSurfaceChanged, ClVideoSurfaceCreated and ClVideoSurfaceDrawFrame take no video
	 * handle, unlike ClVideoStart and ClVideoStop.
	 */
	public static native void ClVideoSurfaceCreated();

	public static native void ClVideoSurfaceDrawFrame();

	/**
	 * 停止监控视频
	 */
	public static native int ClVideoStop(int hd);

	/**
	 * 视频翻转
	 */
	public static native int ClVideoFlip(int hd);

	/**
	 * 系统详细信息
	 */
	public static native VideoInfo ClVideoGetInfo(int hd, int retryCount);

	/**
	 * 视频详细状态
	 */
	public static native VideoStat ClVideoGetStat(int hd);

	/**
	 * 云台接口
	 */
	public static native int ClVideoPtzRoll(int hd, int roll_type,
			int action_time);

	/**
	 * ClVideoPtzRollStart and ClVideoPtzRollStop split into two calls what ClVideoPtzRoll takes as
	 * a single call with an action time.
	 */
	public static native int ClVideoPtzRollStop(int hd);

	public static native int ClVideoPtzRollStart(int hd, int roll_type,
			int action_time);

	public static native int ClVideoSetRollSpeed(int hd, int roll_speed);

	/**
	 * 参数设置接口
	 */
	public static native int ClVideoSetQuality(int hd, int grayscale,
			int brightscale, int contrastscale, int saturationscale);

	/**
	 * 取图像接口
	 */
	public static native byte[] ClVideoGetPicture(int hd);

	/**
	 * 音频请求接口
	 */
	public static native int ClAudioRequestSpeek(int hd);

	/**
	 * 音频资源释放接口
	 */
	public static native int ClAudioReleaseSpeed(int hd);

	/**
	 * The sound calls pass audio as SoundData objects: ClAudioPutSound takes one and
	 * ClAudioGetSound returns one.
	 */
	public static native int ClAudioPutSound(int hd, SoundData data);

	public static native SoundData ClAudioGetSound(int hd);

	/**
	 * 录像控制接口
	 */
	public static native int ClVideoRecTimerAdd(int hd, VrtItem timer, int id);

	public static native int ClVideoRecTimerDel(int hd, int id);

	public static native int ClVideoRecTimerModify(int hd, VrtItem timer, int id);

	public static native int ClVideoRecTimerTurn(int hd, boolean onoff);

	public static native int ClVideoSetSaturation(int hd,
			VideoSaturation saturation);

	public static native int ClAirStartGetCurPower(int hd, int get_time);

	public static native int ClAirStopGetCurPower(int hd);

	public static native AirPlugRealTime ClAirGetRealTimeData(int hd);

	public static native int ClPlugQueryStart(int hd, int time_start,
			int time_end);

	public static native int ClPlugQueryStop(int hd);

	public static native int ClPlugTurnOn(int hd, boolean electric_lum);

	public static native int ClPlugTimerSet(int hd, PlugTimer t, int set_type);

	public static native int ClPlugTimerDel(int hd, int timer_id);

	/**
	 * ClPlugGetInfo and ClVideoGetInfo each take a retry count as their second argument and return
	 * an object rather than a status.
	 */
	public static native PlugInfo ClPlugGetInfo(int hd, int operretrytimes);

	public static native int ClRcChangeName(int hd, String name);

	public static native int ClRcCtrlKey(int hd, byte key_id, byte key_enable);

	public static native int ClRcModKey(int hd, byte isScene, byte scene_id,
			String name);

	public static native int ClRcDelKey(int hd, byte id1, byte id2);

	public static native int ClRcStartLearn(int hd, byte key_pos,
			byte learnState);

	public static native int ClRcStopLearn(int hd, byte key_pos, byte learnType);

	public static native int ClAcStartLearnKey(int hd, byte key_pos);

	public static native int ClAcStopLearnKey(int hd, byte key_pos);

	public static native int ClRcStartMatch(int hd, byte isScene, int scene_id);

	public static native int ClRcStopMatch(int hd, byte isScene);

	public static native CodeMatchState ClGetCodeMatchState(int hd);

	public static native int ClRcStartNextMatch(int hd, byte scene_pos,
			int scene_id, byte next_key);

	/**
	 * RcMatchStat and RcKeyLearnStat come back as objects. ClGetCodeMatchState returns a separate
	 * CodeMatchState type.
	 */
	public static native RcMatchStat ClRcGetMatchStat(int hd);

	public static native RcKeyLearnStat ClRcGetLearnStat(int hd);

	public static native int ClRcQuickCtrlOnoff(int hd, byte key_enable,
			byte set_id);

	public static native int ClEbCtrlWork(int hd, boolean electric_onoff);

	public static native int ClEbCtrlLedPower(int hd, byte electrc_led_pos);

	public static native int ClEbTimerSet(int hd, EPlugTimer t);

	public static native int ClEbTimerDel(int hd, int timer_id);

	public static native int ClEbPeriodTimerSet(int hd, PeriodTimer t);

	public static native int ClEbPeriodTimerDel(int hd, int timer_id);

	/**
	 * The three update calls take a file name string; the RF slave variant also takes an int
	 * serial.
	 */
	public static native int ClDevUpdateCli(int hd, String filename);

	public static native int ClDevStmUpdateCli(int hd, String filename);

	public static native int ClRFSlaveUpdateCli(int hd, int sn, String filename);

	public static native int ClLanuserSetUerInfo(int hd, LanUserInfo info);

	public static native int ClLanuserCtrl(int hd, byte cmd_sub, int set_info);

	public static native int ClDevUpdateNow(int hd);

	// 取视频静态图片
	public static native VtapPicture ClVtapGetPicture(int hd);

	public static native int ClRFChangeSlaveName(int hd, String name);

	/**
	 * 获取最新软件版本信息
	 * 
	 * @return
	 */
	public static native SoftNewestVersionInfo ClUpdateGetNewestVersion();

	public static native int ClRFCtrlAutoGuard(int hd,
			RFAutoGuardInfo data_info);

	public static native int ClHtlUserManageSetPic(int hd,
			HtlUserManagePicParam param);

	public static native int ClHtlUserManageSetBind(int hd,
			HtlUserManageBindParam param);

	public static native int ClHtlUserManageSetUnbind(int hd,
			HtlUserManageBindParam param);

	public static native int ClHtlAdminLogin(int hd, String admin_pwd);

	public static native int ClHtlUserManageSetName(int hd,
			HtlUserMangeNameParam param);

	public static native int clHtlUserManagerSetRemind(int hd, boolean on,
			short time);

	public static native int ClHtlNoticeSet(int hd, HtlNoticeParam param);

	public static native int ClHtlSampleCtrl(int hd, byte union_type,
			int enable);

	public static native int ClHtlHistoryReq(int hd, HtlHistoryParam info);

	public static native int ClHtlSetPin(int hd, HtlSetPinParam param);

	/**
	 * Returns void. The device-type lists go down as a list of Integer and a list of lists of
	 * Integer, so every value is boxed.
	 */
	public static native void ClSetSupportDevType(boolean with_time_zone,
			ArrayList<Integer> main_type_list, ArrayList<ArrayList<Integer>> list);

	public static native int ClZhclSetStatus(int hd, byte status);

	public static native int ClZhclBind(int hd, int sn, byte bind_status,
			byte addr);

	public static native int ClZhclSetLocation(int hd, byte location);

	public static native int ClZhclSetType(int hd, byte lock_type,
			byte status_type);

	public static native int ClZhMotorBind(int hd, int sn, byte bind_status,
			byte addr);

	public static native int ClZhMotorQueryLocation(int hd);

	public static native int ClZhMotorSetLocation(int hd, byte location);

	public static native int ClZhMotorSetState(int hd, byte state);

	public static native int ClZhMotorTypeSet(int hd, byte action,
			byte position);

	public static native int ClRefreshAirPlugTimer(int hd);

	public static native int ClRefreshElecInfo(int hd);

	public static native int ClRefresh24HourLine(int hd, byte which_day);

	public static native int ClColorRGB2HSL(int rgb, int r, int g, int[] hsl);

	public static native int ClColorHSL2RGB(float h, float s, float l);

	/****** ******************插座 *******************/

	// 控制开关
	public static native int ClSaAirCtrlPower(int hd, boolean onoff);

	// 修改设置温度
	public static native int ClSaAirCtrlTemp(int hd, byte temp);

	// 修改设置温度模式
	public static native int ClSaAirCtrlMode(int hd, byte mode);

	// 修改设置风速
	public static native int ClSaAirCtrlWind(int hd, byte wind);

	// 修改风向
	public static native int ClSaAirCtrlWindDirect(int hd, byte direction);

	// 修改定时
	public static native int ClSaAirModifyTimer(int hd, AirplugTimer timer);

	// 删除日程
	public static native int ClSaAirDelPeriodTimer(int hd, byte timer_pos);

	// 修改日程
	public static native int ClSaAirModifyPeriodTimer(int hd,
			AirplugPeriodTimer timer);

	public static native int ClSaAirRestIrCodeId(int hd, int code_id);

	public static native int ClSaAirSetNormalPrice(int hd, int price);

	public static native int ClSaAirSetPeakTime(int hd, short start_m,
			short end_m);

	public static native int ClSaAirSetSmartSleep(int hd, boolean enable);

	public static native int ClSaAirSetSmartSleepDetail(int hd,
			AirPlugSmartSleep type);

	public static native int ClSaAirSetSmartPowerON(int hd, boolean enable);

	public static native int ClSaAirSetSmartOnDetail(int hd,
			AirPlugSmartOn type);

	public static native int ClSaAirSetSmartPowerOFF(int hd, boolean enable);

	public static native int ClSaAirSetSmartPowerOFFDetail(int hd,
			AirPlugSmartOff type);

	public static native int ClSaAirSetPeakPrice(int hd, int price);

	public static native int ClSaAirSetValleyPrice(int hd, int price);

	public static native int ClSaAirSetValleyTime(int hd, short start_min,
			short end_min);

	public static native int ClSaSetFanStat(int hd, byte fan_stat);

	public static native int ClSaSetChildLockStat(int hd, byte lock_stat);

	/**
	 * Takes two packed int colour values.
	 */
	public static native int ClSaAirSetLedColor(int hd, int rgba, int rgba2);

	public static native int ClSaSetFanSpeedOpposite(int hd, boolean is_opposite);

	// 查询功率曲线
	public static native int ClSaPublicHistoryQuery(int hd, int startIndex,
			int count);

	public static native int ClSaPublicSetBootTemp(int hd, boolean isTemp,
			byte startTemp);

	public static native int ClSaSetAirMsgConfig(int hd, AirPlugMsgConfig config);

	public static native int ClSaAirCtrlLedPower(int hd, int led_power);

	public static native int ClSaAirDeleteTimer(int hd, byte timer_pos);

	public static native int ClAcCtrKey(int hd, byte key_id);

	public static native int ClAcDeleteKey(int hd, byte key_id);

	public static native int ClAcModifyMatchOnoffStatus(int hd, boolean onoff);

	public static native int ClAcModifyTempCurve(int hd, AcTempCurve curve);

	public static native int ClAcRefreshKeyInfo(int hd);

	public static native int ClAcSetKeyInfo(int hd, byte key_id, String name);

	/**
	 * Extends ClAcSetKeyInfo with a flag byte and an AirPlugKeyStat.
	 */
	public static native int ClAcSetKeyInfoV2(int hd, byte key_id, String name,
			byte flag, AirPlugKeyStat stat);

	public static native int ClAcSetPanelType(int hd, byte panel_type);

	public static native int ClAcSetTempCtrl(int hd, AcTempCtrl ctrl);

	public static native int ClStartCodeMatch(int hd, boolean is_all, int timeout);

	public static native int ClStopCodeMatch(int hd);

	public static native int ClSetDevRestoreFactory(int hd);

	public static native int ClSetDevUpdate(int hd);

	public static native int ClSetRelayOnoff(int hd, boolean onoff);

	public static native int ClYinsuLampCtrl(int hd, RFLightState state);

	public static native int ClDevndDebugSet(boolean enable, int level);

	public static native int ClDnsCacheClean();

	public static native LanDevInfo[] ClGetProbeList();

	/****** 网关组控制 *******************/

	public static native int ClRFGroupCtrl(RFGroupCtrlParam param);

	/**
	 * Group ids are passed as byte here, while ClRFGroupCtrl takes everything inside a single
	 * RFGroupCtrlParam with no handle.
	 */
	public static native int ClRFGroupDel(int hd, byte group_id);

	public static native int ClRFGroupQuery(int hd, byte group_id);

	public static native int ClRFGroupSet(int hd, RFDevGroupInfo group);

	/****** 联动 *******************/

	public static native String ClLaAppGetShare();

	public static native int ClLaAppShareCreate();

	/**
	 * Serial lists go down as long[], matching the long sn that DevLookup(long) uses, whereas
	 * ClRFLampRmtCtrl, ClZhclBind and ClZhMotorBind take int serials.
	 */
	public static native int ClLaBindDevToLabel(int hd, long sn, short[] label_ids);

	/**
	 * Dictionary keys and values are raw byte arrays, and nothing in Java converts them to or from
	 * text, so the caller chooses the encoding.
	 */
	public static native int ClLaDictDel(int hd, byte[] key);

	public static native int ClLaDictQuery(int hd, byte[] key);

	public static native int ClLaDictSet(int hd, byte[] key, byte[] value);

	public static native int ClLaLabelDel(int hd, short label_id);

	public static native int ClLaLabelSet(int hd, short label_id, String name,
			long[] sn_list);

	public static native int ClLaShortcutSet(int hd, byte index, boolean enable,
			String name, int rule_id, String rule);

	public static native int ClLkCommunityAddDev(int hd, int home_id, long[] sn_list);

	public static native int ClLkCommunityAutoLogin(int hd, long[] sn_list);

	public static native int ClLkCommunityConfigEvent(int hd, int home_id,
			int event, int value);

	/**
	 * The only native here that takes a LinkageCommunityExport, together with the name of the
	 * community to create.
	 */
	public static native int ClLkCommunityCreate(LinkageCommunityExport community,
			String name);

	public static native int ClLkCommunityDel(int hd, int home_id);

	public static native int ClLkCommunityDelDev(int hd, int home_id,
			long[] sn_list, byte flag);

	public static native int ClLkCommunityEdit(int hd, int home_id, String name);

	public static native int ClLkCommunityModulesQuery(int hd, int home_id);

	public static native int ClLkCommunityMoveDev(int hd, int src_home_id,
			int dst_home_id, long[] sn_list);

	public static native int ClLkCommunityRuleAdd(int hd, int home_id,
			int rule_id, String rule, boolean enable);

	public static native int ClLkCommunityRuleDel(int hd, int home_id, int rule_id);

	public static native int ClLkCommunityRuleEnable(int hd, int home_id,
			int rule_id, boolean enable);

	public static native int ClLkCommunityRuleExec(int hd, int home_id, int rule_id);

	public static native int ClLkCommunityRuleQuery(int hd, int home_id, int rule_id);

	public static native int ClLkCommunitySetActive(int hd);

	public static native int ClLkCommunityShareDel(int hd, int home_id, int index);

	public static native int ClLkCommunityShareEdit(int hd, int home_id,
			int index, byte role, String desc);

	public static native int ClLkCommunityShareQuery(int hd, int home_id);

	public static native int ClLkCommunityShareRegister(int hd, int home_id,
			String share, String desc);

	public static native int ClLkCommunityShareRequest(int hd, int home_id);

	/**
	 * Returns a CLibLinkageCommunity object for the handle instead of a status.
	 */
	public static native CLibLinkageCommunity ClLkCommunityUpdate(int hd);

	/**
	 * Takes no arguments and returns a LinkageNotify object.
	 */
	public static native LinkageNotify ClLkGetNotify();

	public static native int ClLkHomeRuleExec(int hd, String rule);

	public static native CLibLinkageInfo ClLkInfoGet();

	public static native int ClLkManifestQuery();

	public static native int ClLkUpdateManifest(CLibLinkageInfo info);

	/**
	 * The linkage-user calls are keyed by user name string, not by handle.
	 */
	public static native int ClLkUserCreate(String name, String pwd);

	public static native int ClLkUserDel(String name);

	public static native int ClLkUserGetName(CLibLinkageInfo info);

	public static native int ClLkUserLogin(String name, String pwd);

	public static native int ClLkUserLogout(String name);

	public static native int ClLkUserModify(String name, String pwd);

	public static native int ClLkUserSwitch(String name);

}
