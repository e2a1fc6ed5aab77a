/*
 * Keeps the app's one view of linkage data (user account, communities, devices, rules, labels,
 * dictionaries and manifest) and turns native library events into updates of that view. Events
 * enter through clibEventCallback, which refreshes the inner LinkageInfo model from CLibService
 * and then rebuilds the exportCommunitys list that the public getters read. An event whose handler
 * reports false is parked in clibEventQueue and re-sent through CLib.sendEvent once the download
 * counter drains to zero; only asyncHandler changes that counter. Most UI commands turn the active
 * community id, saved in Config, into a handle and id for CLib, and patch the export copy locally
 * when CLib returns 0.
 */
package com.galmevo.linkage.datas;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.LanDevInfo;
import com.ixnezo.clib.LanUserInfo;
import com.ixnezo.clib.LinkageNotify;
import com.ixnezo.clib.LnkgDicExport;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWS3Dev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.DevUtils;
import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.CLibService;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Singleton reached through getInstance. The CLib event path and UI calls share its state.
 * exportCommunitys, modules and manifests each lock on their own object; the other fields are read
 * and written without locks.
 */
public class LinkageManager
{
    public static final String BROADCAST_INTENT_FLAG_WHETHER_HAS_RULE = "broadcast_whether_has_rule";

    /**
     * Threshold for likelyCommunityId: a community qualifies only when its devInLanRatio is
     * strictly above 0.5, so exactly half is not enough.
     */
    private static final double LIKELY_COMMUNITY_RATIO = 0.5;

    /**
     * Language codes exchanged with CLib.ClLkGetLanguage and ClLkSetLanguage; langMap yields
     * LA_LANG_CN only for LANG_ZH and LA_LANG_EN for every other id.
     */
    static final byte LA_LANG_CN = 0x01;
    static final byte LA_LANG_EN = 0x02;

    /**
     * Delay before delayPass re-posts an LA_SERVER_LINK_FAILED event that carries
     * LA_APP_VER_IS_TOO_SMALL.
     */
    private static final long DEF_VERSION_OLD_DELAY = 5000L;
    static final long DELAY_INNER_TO_EXPORT = 3000L;

    static final String MODULE_PATH_ROOT = "module";

    static final byte SN_TYPE_WIFI = 1;
    static final byte SN_TYPE_RF_SLAVE = 2;

    /**
     * Set when LA_KICKED_BY_OTHER_USER arrives and cleared only by a login or switch success.
     */
    private boolean isUserKicked = false;
    /**
     * Id of the community most UI calls act on; DANGLING_COMMUNITY_ID (0) means none. The
     * constructor loads it from Config, and it is written back whenever a new community is made
     * active.
     */
    private int activeCommunityId = 0;
    /**
     * UI-facing copy rebuilt from linkageInfo by innertoExport; every access here locks on this
     * list, and a default home is kept at index 0.
     */
    private ArrayList<LinkageCommunityExport> exportCommunitys = new ArrayList<LinkageCommunityExport>();
    /**
     * Inner model built from cLibLinkageInfo; null until the first user-changed event, and set
     * back to null when the library reports no user.
     */
    private LinkageInfo linkageInfo;

    // 异步下载处理handler
    private AsyncDownloadHandler asyncHandler = new AsyncDownloadHandler();
    /**
     * Number of downloads still outstanding. Only AsyncDownloadHandler.handleMessage changes it,
     * so updates run one at a time on that handler's thread.
     */
    private int downTaskCount = 0;
    /**
     * Message codes for asyncHandler: reset the counter to zero, add one, subtract one.
     */
    public final static int WHAT_CLEAR = 0;
    public final static int WHAT_ADD = 1;
    public final static int WHAT_CUT = 2;

    public static final int LA_ERR_OTHER_HOME = 0;

    public final static int LA_PHONE_ACOUNT_EXIST = 1;
    public final static int LA_PHONE_ALL_SESSION_OFFLINE = 2;
    public final static int LA_PHOME_LOGIN_FAILED_LOGINED = 3;
    public final static int LA_PHONE_NOT_EXIST = 4;
    public final static int LA_PHONE_CREATE_FAILED_EXIST = 5;
    public final static int LA_PHONE_REPLACE_FAILED = 6;
    public final static int LA_PHONE_DEFAULT_HOME_SERVER_OFFLINE = 7;
    public final static int LA_PHONE_LOGIN_PASSWD_ERR = 8;

    /**
     * When this value arrives as the error of LA_SERVER_LINK_FAILED, clibEventCallback takes the
     * delayed resend path instead of ignoring the failure.
     */
    public final static int LA_APP_VER_IS_TOO_SMALL = 99;

    public final static int LA_HOME_DEL_FAILED_DEF = 9;
    public final static int LA_HOME_REG_SESSION_IS_OFFLINE = 10;
    public final static int LA_NET_TIMEOUT = 11;

    /**
     * Community id meaning no community; the lookups below return it, and activeCommunityId takes
     * it when no community can be made active.
     */
    public static final int DANGLING_COMMUNITY_ID = 0;

    public final static int RULE_ALL = 0;

    public static final int DICT_MAX = 64;
    public static final int LABLE_MAX = 255;

    static final String EXECUTIVE_IMG_ROOT = "/executive_img";
    static final String EXECUTIVE_IMG_PREFIX = "executive";
    static final String IMG_FORMAT_PNG = ".png";

    static final String TRIGGER_IMG_ROOT = "/trigger_img";
    static final String TRIIGER_IMG_PREFIX = "trigger";

    /**
     * Latest native snapshot from CLibService; doUserChanged replaces it, and the user-name and
     * manifest handlers refresh it in place through CLib calls.
     */
    private CLibLinkageInfo cLibLinkageInfo;


    public boolean isUserKicked()
    {
        return isUserKicked;
    }

    private static LinkageManager _instance = null;

    /**
     * Events whose handler returned false, ordered by when they were last deferred and with no
     * duplicates; popEvent re-sends them and empties the list.
     */
    ArrayList<ClibEventMsg> clibEventQueue = new ArrayList<ClibEventMsg>();


    /**
     * The first call also builds the asyncHandler field with new Handler(). That handler binds to
     * the Looper of the calling thread and throws if that thread has none.
     */
    public static LinkageManager getInstance()
    {
        if (_instance == null)
        {
            _instance = new LinkageManager();
        }
        return _instance;
    }

    /**
     * Handles of devices that returned 0 from ClLanuserSetUerInfo. Entries are only added here, so
     * a device is sent its LAN user info once per handle.
     */
    private HashSet<Integer> lanUserSet = new HashSet<Integer>();
    /**
     * Cache keyed by file name; each accessor locks on the map itself, so getModule and putModule
     * can be called from different threads.
     */
    private HashMap<String, LnkgModule> modules = new HashMap<String, LnkgModule>();
    LnkgModule getModule(String file) {
        synchronized (modules) {
            return modules.get(file);
        }
    }
    void putModule(String file, LnkgModule module) {
        synchronized (modules) {
            modules.put(file, module);
        }
    }

    /**
     * Manifest cache with the same locking as the module cache above.
     */
    private HashMap<String, LnkgManifest> manifests = new HashMap<String, LnkgManifest>();
    LnkgManifest getManifest(String file) {
        synchronized (manifests) {
            return manifests.get(file);
        }
    }
    void putManifest(String file, LnkgManifest manifest) {
        synchronized (manifests) {
            manifests.put(file, manifest);
        }
    }

    /**
     * Restores the saved active community id. It then pairs the fixed ids {2, 1, 3, 4} with
     * lnkg_def_labels by position. The loop stops at the shorter of the two, so three strings give
     * labels with ids 2, 1 and 3 only.
     */
    private LinkageManager()
    {
        activeCommunityId = Config.getInstance(CLibApplication.getAppContext()).getCurLinkageCommunityId();

        int[] ids = {2, 1, 3, 4};

        String[] labels = CLibApplication.getAppContext().getResources().getStringArray(R.array.lnkg_def_labels);
        for (int i = 0; i < ids.length && i < labels.length; ++i) {
            this.defLabels.add(new LnkgLabelExport(ids[i], labels[i]));
        }
    }

    /**
     * Rebuilds the default labels the same way the constructor does, reading the string array
     * again from current resources. Device members collected earlier are lost with the old label
     * objects.
     */
    public void refreshLabels() {
        defLabels.clear();

        int[] ids = {2, 1, 3, 4};

        String[] labels = CLibApplication.getAppContext().getResources().getStringArray(R.array.lnkg_def_labels);
        for (int i = 0; i < ids.length && i < labels.length; ++i) {
            defLabels.add(new LnkgLabelExport(ids[i], labels[i]));
        }
    }

    /**
     * Resolves an sn to the master that owns it in the active community. A master whose own sn
     * matches returns itself. A slave with status 2 returns its master at once, while status 3
     * matches are only collected, and the first is used if no status 2 match turns up. Example:
     * the sn sits under gateway A with status 3, then under B with status 2, which gives B.
     * Returns 0 with no active community or no match.
     */
    public long findMaster(long sn) {
        ArrayList<DevInfo> list = getCurCommunityDevs();
        if (list == null) {
            return 0L;
        }

        ArrayList<Long> gateways = new ArrayList<Long>();
        for (DevInfo master : list) {
            if (master.sn == sn) {
                return sn;
            }

            if (master.num_objs <= 0 || master.objs == null) {
                continue;
            }

            for (int j = 0; j < master.num_objs; ++j) {
                if (!(master.objs[j] instanceof Slave)) {
                    continue;
                }
                Slave s = (Slave)master.objs[j];
                if (s.sn == sn) {
                    if (s.status == 2) {
                        return master.sn;
                    } else if (s.status == 3) {
                        gateways.add(master.sn);
                    }
                }
            }
        }

        if (gateways.size() > 0)
            return gateways.get(0);
        return 0L;
    }

    /**
     * Returns true only if every sn is either a master in the active inner community or an object
     * found by some master's findObjBySn. The search for each sn stops at the first master that
     * matches. Null input or no active community gives false; an empty list gives true.
     */
    boolean checkRuleSn(ArrayList<Long> sns) {
        if (sns == null) {
            return false;
        }

        DevInfo[] devs = getCurInnerCommunityDevs();
        if (devs == null) {
            return false;
        }

        // State restarts at 0 for each sn, so one sn found nowhere fails the whole check.
        for (Long sn : sns) {
            // 1: sn is a master, 2: sn is a slave
            int state = 0;
            for (DevInfo master : devs) {
                if (master.sn == sn) {
                    if (state == 2) {
                        return false;
                    }
                    state = 1;
                } else if (master.findObjBySn(sn) != null){
                    if (state == 1) {
                        return false;
                    }
                    state = 2;
                }
                if (state != 0) {
                    break;
                }
            }

            if (state == 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Posts CLib.sendEvent for the same event after millis, on a Handler bound to the calling
     * thread's Looper. Returning false also parks the event in clibEventQueue, so it can be
     * delivered when downloads finish as well as after the delay.
     */
    private boolean delayPass(final int event, final int handle, final int errno, long millis) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                CLib.sendEvent(0, event, handle, errno);
            }
        }, millis);
        return false;
    }

    /**
     * Queued copy of an event's three arguments. isSame compares all three, so the same event with
     * another handle or error is a separate entry.
     */
    class ClibEventMsg {
        int event;
        int handle;
        int error;
        ClibEventMsg(int e, int h, int err) {
            event = e;
            handle = h;
            error = err;
        }

        public boolean isSame(int e, int h, int err) {
            return event == e && handle == h && error == err;
        }
    }

    /**
     * Entry point for native events. Each case updates linkage state and sets isSuccess; false
     * means the event is not handled yet and is parked for popEvent. Handlers that depend on
     * downloads return isDownTaskFinish, so an event that arrives mid-download is replayed after
     * the last download ends.
     */
    public boolean clibEventCallback(int event, int handle, int error) {
        boolean isSuccess = true;

        switch (event) {
            // An RF gateway coming online runs LAN user registration across online communities.
            // setLanUserInfo only acts on devices that are logged in and online, so this event
            // lets a newly online gateway be covered.
            case CLib.UE_LOGIN_ONLINE: {
                DevInfo dev = MyUtils.getDevByHandle(handle, false);
                if (dev != null && RFGWS3Dev.isRFGWS3Dev(dev)) {
                    doSetLanUserInfo(event, handle, error);
                }
            } break;
            case CLib.LA_PHONE_PASSWD_ERR: {
                isSuccess = doUserPwdError(event, handle, error);
            } break;
            case CLib.LA_USER_CHANGED:
            case CLib.LA_PHONE_CREATE_SUCCESS:
            case CLib.LA_USER_SHARE_ADD_ONE_HOME_SUCCESSED: {
                isSuccess = doUserChanged(event, handle, error);
            } break;
            case CLib.LA_HOME_CHANGED:
            case CLib.LA_LABEL_ADD_SUCCESS:
            case CLib.LA_LABEL_DEL_SUCCESS:
            case CLib.LA_LABEL_BIND_SUCCESS:
            case CLib.LA_SHORTCUT_ADD_SUCCESSD:
            case CLib.LA_SHORTCUT_DEL_SUCCESSD:
            case CLib.LA_DICT_MODIFY:
            case CLib.LA_DICT_SET_SUCCESS:
            // Community content changes refresh the inner community first, then re-run LAN user
            // registration, which skips handles already in lanUserSet.
            case CLib.LA_DICT_DEL_SUCCESS: {
                isSuccess = doCommunityChanged(event, handle, error);
                doSetLanUserInfo(event, handle, error);
            } break;
            case CLib.LA_HOME_ADDDEV_FAILED:
            case CLib.LA_HOME_ADDDEV_CHANGED:
            case CLib.LA_HOME_REMOVEDEV_FAILED:
            case CLib.LA_HOME_CONF_DEV_MOVE_FAILED: {
                isSuccess = doCommunityDevChanged(event, handle, error);
            } break;
            case CLib.LA_HOME_SHARE_REGISTER_SUCCESSED: {
                isSuccess = doCommunityShareSuccess(event, handle, error);
            } break;
            case CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED:
            case CLib.LA_HOME_SHARE_DESC_DELETE_FAILED:
            case CLib.LA_HOME_CREATE_FAILED:
            case CLib.LA_HOME_SHARE_REGISTER_ALREADY:
            case CLib.LA_LINK_CONF_EXEC_FAILED:
                isSuccess = doFailed(event, handle, error);
                break;
            case CLib.LA_SHARE_REQ_SUCCESSED: {
                isSuccess = doCommunityShareReqSuccess(event, handle, error);
            } break;
            case CLib.LA_LINK_CONF_EXEC_SUCCESSED: {
                isSuccess = doCommunityRuleExecSuccess(event, handle, error);
            } break;
            case CLib.LA_PHONE_CREATE_FAILED:
            case CLib.LA_PHONE_LOGOUT_FAILED:
            case CLib.LA_PHONE_LOGOUT_SUCCESS:
            case CLib.LA_PHONE_DEL_FAILED:
            case CLib.LA_PHONE_DEL_SUCCESS:
            case CLib.LA_PHONE_SWICH_FAILED:
                isSuccess = doUpdateUserName(event, handle, error);
                break;
            case CLib.LA_PHONE_LOGIN_FAILED: {
                isSuccess = doLoginFailed(event, handle, error);
            } break;
            case CLib.LA_PHONE_LOGIN_SUCCESS:
            case CLib.LA_PHONE_SWICH_SUCCESS: {
                isSuccess = doUserLoginSuccess(event, handle, error);
            } break;
            case CLib.LA_PHONE_PASSWD_MODIFY_SUCCESS:
            case CLib.LA_PHONE_PASSWD_MODIFY_FAILED:
            case CLib.LA_HOME_SHARE_REGISTOR_FAILED_OFFLINE:
            case CLib.LA_SERVER_PUSH_MSG:
                isSuccess = doNothing();
                break;
            case CLib.LA_KICKED_BY_OTHER_USER: {
                isSuccess = doUserKicked(event, handle, error);
            } break;
            // A too-old app version sets appVersionLow and schedules a resend after
            // DEF_VERSION_OLD_DELAY; any other link failure counts as handled.
            case CLib.LA_SERVER_LINK_FAILED: {
                if (error == LA_APP_VER_IS_TOO_SMALL) {
                    appVersionLow = true;
                    isSuccess = delayPass(event, handle, error, DEF_VERSION_OLD_DELAY);
                } else {
                    isSuccess = doNothing();
                }
            } break;
            // doManifestChanged returns false on every path, so each manifest change is also
            // queued and re-sent by popEvent.
            case CLib.LA_CAP_FILE_CHANGED: {
                isSuccess = doManifestChanged(event, handle, error);
            } break;
            // Failure events in this group leave all state unchanged and count as handled.
            case CLib.LA_HOME_DEL_FAILED:
            case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
            case CLib.LA_HOME_SHARE_REGISTOR_FAILED:
            case CLib.LA_LABEL_ADD_FAILED:
            case CLib.LA_LABEL_DEL_FAILED:
            case CLib.LA_LABEL_BIND_FAILED:
            case CLib.LA_SHORTUT_ADD_FAILED:
            case CLib.LA_SHORTCUT_DEL_FAILED:
            case CLib.LA_DICT_SET_FAILED:
            case CLib.LA_DICT_DEL_FAILED:
            case CLib.LA_DICT_QUERY_FAILED: {

            } break;
            // Device refresh events update the matching DevInfo in place. If the handle still maps
            // to no device, the method returns false at once, before the queue code below.
            default: {
                if (!MyUtils.isLaEvent(event) && MyUtils.isDevInfoRefreshEvent(event)) {
                    procClibEvent(handle);
                    if (findDevByHandle(handle) == null) {
                        isSuccess = false;
                    }
                }
                // device refresh events are not queued
                if (!isSuccess) {
                    return false;
                }
            } break;
        }

        // An event already in the queue is moved to the end instead of being added again. Example:
        // queue [A, B] with A deferred again becomes [B, A].
        if (!isSuccess) {
            int evt = findEventInQueue(event, handle, error);
            if (evt >= 0) {
                ClibEventMsg e = clibEventQueue.get(evt);
                clibEventQueue.remove(evt);
                clibEventQueue.add(e);
            } else {
                clibEventQueue.add(clibEventQueue.size(), new ClibEventMsg(event, handle, error));
            }
        }

        Log.CLib.d("xxxddd pastEvent = " + isSuccess);

        return isSuccess;
    }

    /**
     * Re-sends every parked event through CLib.sendEvent in queue order, then empties the queue.
     * AsyncDownloadHandler calls it when the counter is back to zero.
     */
    private void popEvent() {
        for (ClibEventMsg e : clibEventQueue) {
            CLib.sendEvent(0, e.event, e.handle, e.error);
            Log.CLib.d("xxxddd send delayed event = " + e.event + " handle = " + e.handle);
        }
        clibEventQueue.clear();
    }

    /**
     * Index of the entry equal on event, handle and error, or -1 if there is none.
     */
    private int findEventInQueue(int event, int handle, int error) {
        if (clibEventQueue == null) {
            return -1;
        }

        for (int i = 0; i < clibEventQueue.size(); ++i) {
            if (clibEventQueue.get(i).isSame(event, handle, error)) {
                return i;
            }
        }

        return -1;
    }

    private boolean doCommunityShareSuccess(int event, int handle, int error) {
        return true;
    }

    /**
     * Marks both login-failed and password-error. doUserLoginSuccess clears both, and so does
     * doUserChanged when no user name is known.
     */
    private boolean doUserPwdError(int event, int handle, int error) {
        userLoginFailed = true;
        userPwdErr = true;
        return true;
    }

    private boolean doNothing() {
        return true;
    }

    private boolean doLoginFailed(int event, int handle, int error) {
        userLoginFailed = true;
        return doUpdateUserName(event, handle, error);
    }

    /**
     * Copies the user name from the native snapshot into linkageInfo and into Config. Returns true
     * on every path, even with no snapshot or a failed ClLkUserGetName, so these events are never
     * queued.
     */
    private boolean doUpdateUserName(int event, int handle, int error) {
        if (cLibLinkageInfo == null) {
            return true;
        }

        if (CLib.ClLkUserGetName(cLibLinkageInfo) != 0) {
            return true;
        }

        if (linkageInfo != null) {
            linkageInfo.setUserName(cLibLinkageInfo.user_name);
        }

        Config config = Config.getInstance(CLibApplication.getAppContext());
        config.setLinkageUser(cLibLinkageInfo.user_name);
        return true;
    }

    private boolean doUserLoginSuccess(int event, int handle, int error) {
        isUserKicked = false;
        userLoginFailed = false;
        userPwdErr = false;
        return doUpdateUserName(event, handle, error);
    }

    /**
     * Drops all community data, so the getters report nothing until the next user-changed event
     * rebuilds it.
     */
    private boolean doUserKicked(int event, int handle, int error) {
        isUserKicked = true;

        if (linkageInfo != null) {
            linkageInfo.clean();
        }

        synchronized (exportCommunitys) {
            if (exportCommunitys != null) {
                exportCommunitys.clear();
            }
        }

        return true;
    }

    /**
     * Asks CLib to refresh the manifest inside cLibLinkageInfo, then copies the manifest and user
     * ids into linkageInfo when the model exists.
     */
    private boolean doManifestChanged(int event, int handle, int error) {
        if (cLibLinkageInfo == null) {
            return false;
        }

        if (CLib.ClLkUpdateManifest(cLibLinkageInfo) != 0) {
            return false;
        }

        if (linkageInfo != null)
        {
            linkageInfo.updateManifest(cLibLinkageInfo);
            linkageInfo.updateUserId(cLibLinkageInfo.user_id);
        }
        return false;
    }

    /**
     * Runs filterSlave on every device of every community before the data is copied into the inner
     * model; communities without a device array are skipped.
     */
    private void doFilterAllCommunitiesSlaves(@Nullable CLibLinkageCommunity[] communities) {
        if (communities == null) {
            return;
        }
        
        for (CLibLinkageCommunity c : communities) {
            if (c.dev == null) {
                continue;
            }
            
            for (DevInfo d : c.dev) {
                d.filterSlave();
            }
        }
    }

    /**
     * Rebuilds the whole model after a user change; a null snapshot means no user, so the model
     * and exports are dropped. Otherwise the steps run in order: filter slaves, build or update
     * linkageInfo, reset login flags when no user name is set, pick the active community, push
     * devices to UserManager, rebuild exports, then the first-run import if the active community
     * is online. trySetActiveCommunity reads linkageInfo and innertoExport reads both, hence this
     * order.
     */
    private boolean doUserChanged(int event, int handle, int error) {
        cLibLinkageInfo = CLibService.getInstance().getClibLinkageInfo();
        if (cLibLinkageInfo == null) {
            Log.CLibService.d("xxxddd linkage clean linkageInfo");
            linkageInfo = null;
            synchronized (exportCommunitys) {
                exportCommunitys.clear();
            }
            return true;
        }

        doFilterAllCommunitiesSlaves(cLibLinkageInfo.communities);

        if (linkageInfo == null) {
            linkageInfo = new LinkageInfo(cLibLinkageInfo);
        } else {
            linkageInfo.clibDataTrans(cLibLinkageInfo);
        }

        if (getUserName() == null) {
            userLoginFailed = false;
            userPwdErr = false;
        }

        trySetActiveCommunity();

        UserManager.sharedUserManager().updateLinkageDev();

        innertoExport();

        if (isCommunityOnline()) {
            addLocalDevOnce();
        }

        return isDownTaskFinish();
    }

    /**
     * Refreshes one community from CLibService by handle. With no active community, the changed
     * community becomes active if CLib accepts it, and its id is saved to Config. UserManager is
     * refreshed only when the changed community is the active one.
     */
    private boolean doCommunityChanged(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity comunityInfo = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (comunityInfo != null) {
                Log.CLib.d("xxxddd addd community 2");
                community.clibDataTrans(comunityInfo);
                if (activeCommunityId == DANGLING_COMMUNITY_ID) {
                    if (CLib.ClLkCommunitySetActive(community.id) == 0) {
                        activeCommunityId = community.id;
                        Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
                    }
                }

                if (community.id == activeCommunityId) {
                    UserManager.sharedUserManager().updateLinkageDev();
                }

                innertoExport();
            }
        }

        if (isCommunityOnline()) {
            addLocalDevOnce();
        }

        return isDownTaskFinish();
    }

    /**
     * Updates only the community's device list. Always returns true, so these events are never
     * queued.
     */
    private boolean doCommunityDevChanged(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity comunityInfo = CLibService.getInstance().getClibLinkageCommunity(community.handle);
            if (comunityInfo != null) {
                community.updateDevs(comunityInfo);
            }

            if (community.id == activeCommunityId) {
                UserManager.sharedUserManager().updateLinkageDev();
            }

            innertoExport();
        }

        return true;
    }

    /**
     * For a slave handle, fetches the slave from CLibService and swaps it into the master now
     * holding that handle. For any other handle, fetches the user's master DevInfo and replaces it
     * in both the export and inner models.
     */
    private void procClibEvent(int handle) {
        if (MyUtils.isSlaveHandle(handle)) {
            Slave slave = CLibService.getInstance().getSlaveInfo(handle);
            if (slave == null) {
                return;
            }
            DevInfo master = findDevByHandle(handle);
            if (master != null) {
                master.ReplaceSlave(slave);
            }
        } else {
            UserInfo info = CLibService.getInstance().getUserInfo(handle);
            if (info == null) {
                return;
            }
            DevInfo dev = info.getMasterDeviceInfo();
            replaceDevByDevInfo(dev);
        }
    }

    /**
     * Only rebuilds the exports from the inner model, which discards changes made solely to the
     * export copies since the last rebuild.
     */
    private boolean doFailed(int event, int handle, int error) {
        innertoExport();
        return true;
    }

    private boolean doCommunityShareReqSuccess(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity comunityInfo = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (comunityInfo != null) {
                community.updateShareCode(comunityInfo);
            }
            innertoExport();
        }
        return true;
    }

    private boolean doCommunityRuleExecSuccess(int event, int handle, int error) {
        LinkageCommunity community = findCommunityByHandle(handle);
        if (community != null) {
            CLibLinkageCommunity comunityInfo = CLibService.getInstance().getClibLinkageCommunity(handle);
            if (comunityInfo != null) {
                community.updateRuleState(comunityInfo);
            }
            innertoExport();
        }
        return true;
    }

    public boolean isCareEvent(int event) {
        return true;
    }

    /**
     * Id of the first inner community whose master list holds sn; slaves are not searched. Returns
     * 0 when nothing matches or there is no model.
     */
    public int findDevCommunity(long sn) {
        if (linkageInfo == null || linkageInfo.communities == null ||
                linkageInfo.communities.size() == 0) {
            return DANGLING_COMMUNITY_ID;
        }

        for (LinkageCommunity community : linkageInfo.communities) {
            if (community.dev == null || community.dev.length <= 0) {
                continue;
            }

            for (DevInfo dev : community.dev) {
                if (dev.sn == sn) {
                    return community.id;
                }
            }
        }

        return DANGLING_COMMUNITY_ID;
    }

    public LinkageCommunityExport findCommmunityById(int id) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                if (e.id == id) {
                    return e;
                }
            }
        }
        return null;
    }

    /**
     * Builds new digest objects holding name, id and handle, so callers can keep the list without
     * holding the export lock.
     */
    public ArrayList<LnkgCommunityDigestExport> getCommunityDigests() {
        ArrayList<LnkgCommunityDigestExport> digests = new ArrayList<LnkgCommunityDigestExport>();
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                LnkgCommunityDigestExport digest = new LnkgCommunityDigestExport();
                digest.name = e.name;
                digest.id = e.id;
                digest.handle = e.handle;
                digests.add(digest);
            }
        }
        return digests;
    }

    /**
     * Filters slaves and sets the local device type before storing the DevInfo. The same object
     * then goes into the first export community and the first inner community whose replaceDev
     * accepts it.
     */
    private void replaceDevByDevInfo(DevInfo dev) {
        if (dev == null) {
            return;
        }

        dev.filterSlave();
        DevLocalInfoUtil.getInstance().setDevType(dev);

        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                if (e.replaceDev(dev)) {
                    break;
                }
            }
        }

        if (linkageInfo != null) {
            for (LinkageCommunity community : linkageInfo.communities) {
                if (community.replaceDev(dev)) {
                    break;
                }
            }
        }
    }

    public LinkageCommunity findCommunityById(int id) {
        if (linkageInfo != null) {
            return linkageInfo.findCommunityById(id);
        }
        return null;
    }

    private LinkageCommunity findCommunityByHandle(int handle) {
        if (linkageInfo != null) {
            return linkageInfo.findCommunityByHandle(handle);
        }
        return null;
    }

    private LinkageCommunityExport findExportCommunityById(int id){
        synchronized (exportCommunitys) {
            for(LinkageCommunityExport exportCommunity:exportCommunitys){
                if(exportCommunity.id == id)
                    return exportCommunity;
            }
        }
        return null;
    }

    private LinkageCommunityExport findExportCommunityByHandle(int handle){
        synchronized (exportCommunitys) {
            for(LinkageCommunityExport exportCommunity:exportCommunitys){
                if(exportCommunity.handle == handle)
                    return exportCommunity;
            }
        }
        return null;
    }

    /**
     * Finds the current user's member record by trying each id of linkageInfo.myUserId in order
     * against the export community; the first id that is a member wins.
     */
    public LinkageCommunityMemberExport getMemberInfoOfMe(int communityId){
        LinkageCommunityExport community = findExportCommunityById(communityId);
        if(community == null)
            return null;

        if (linkageInfo == null || linkageInfo.myUserId == null) {
            return null;
        }

        for (Integer uid : linkageInfo.myUserId) {
            LinkageCommunityMemberExport me = community.getMember(uid);
            if (me != null) {
                return me;
            }
        }
        return null;
    }

    /**
     * Searches only the Slave objects under masters of the active community, skipping null
     * entries. A master's own sn is not matched here; findMasterInCurCommunity covers that.
     */
    public Slave findSlaveInCurCommunity(long sn) {
        ArrayList<DevInfo> list = getCurCommunityDevs();
        if (list == null) {
            return null;
        }

        for (DevInfo master : list) {
            if (master.num_objs <= 0 || master.objs == null) {
                continue;
            }
            for (int j = 0; j < master.num_objs; ++j) {
                if (master.objs[j] == null) {
                    continue;
                }
                if (!(master.objs[j] instanceof Slave)) {
                    continue;
                }
                Slave s = (Slave)master.objs[j];
                if (s.sn == sn) {
                    return s;
                }
            }
        }

        return null;
    }

    public DevInfo findMasterInCurCommunity(long sn){
        ArrayList<DevInfo> devInfos = getCurCommunityDevs();
        if(devInfos==null)
            return null;
        for(DevInfo devInfo:devInfos){
            if(devInfo!=null && devInfo.sn==sn)
                return devInfo;
        }
        return null;
    }

    /**
     * This finder and the ones after it search every export community, not just the active one.
     * Each returns the first hit in export order, which puts the default home first.
     */
    public DevInfo findDevByHandle(int handle)
    {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                DevInfo info = e.findDev(handle);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    public DevInfo findDevBySn(long sn) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                DevInfo info = e.findMasterDev(sn);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    public Obj findObjByHandle(int handle) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                Obj info = e.FindObjByHandle(handle);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    public Obj findObjBySn(long sn) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                Obj info = e.FindObjBySn(sn);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first non-zero master handle any community reports for uiHandle, or 0.
     */
    public int getMasterHandle(int uiHandle) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                int masterHandle = e.getMasterHandle(uiHandle);
                if (masterHandle != 0) {
                    return masterHandle;
                }
            }
        }
        return 0;
    }

    /**
     * Makes the first community that owns sn active and returns setCurrentCommunity's result;
     * returns 2 when no community owns it.
     */
    public int switchToDevCommunity(long sn) {
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                if (e.isMyDev(sn)) {
                    return setCurrentCommunity(e.id);
                }
            }
        }

        return 2;
    }

    /**
     * type is used as an index into the shortcut list, so a type at or past its size returns null.
     * The sns are copied so callers may change the list.
     */
    public ArrayList<Long> getShortcutDevSnOfCurCommunity(int type){
        LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
        if(c == null){
            return null;
        }

        if (c.shortcuts == null || c.shortcuts.size() <= type) {
            return null;
        }

        LnkgShortcutExport s = c.shortcuts.get(type);
        if (s == null || s.ruleSns == null) {
            return null;
        }

        ArrayList<Long> dupSns = new ArrayList<Long>();
        dupSns.addAll(s.ruleSns);
        return dupSns;
    }

    /**
     * Passes the arguments to CLib for the active community, narrowing the shortcut type to a
     * byte.
     */
    public int setShortcutOfCurCommunity(int type, String rule, int scene_type, String scene) {
        return CLib.ClLaShortcutSet(activeCommunityId, (byte)type, true, rule, scene_type, scene);
    }

    /**
     * Needs linkageInfo to be set. Keeps the saved id if it is non-zero and still exists,
     * otherwise falls back to the first community; example: saved 7 with communities [3, 5] picks
     * 3. If CLib refuses to activate it, the id becomes 0 and Config keeps its old value. With no
     * communities nothing changes.
     */
    private void trySetActiveCommunity() {
        if (linkageInfo.communities.size() > 0) {
            if (linkageInfo.findCommunityById(activeCommunityId) == null ||
                    activeCommunityId == DANGLING_COMMUNITY_ID) {
                activeCommunityId = linkageInfo.communities.get(0).id;
            }

            if (CLib.ClLkCommunitySetActive(activeCommunityId) == 0) {
                Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
            } else {
                activeCommunityId = DANGLING_COMMUNITY_ID;
            }
        }
    }

    /**
     * Replaces every export with a new LinkageCommunityExport built from the inner model, each
     * told whether downloads are finished. A default home is inserted at index 0, so A, B
     * (default), C becomes B, A, C. The whole rebuild holds the export lock, so readers that take
     * the lock see either the old list or the complete new one.
     */
    private void innertoExport() {
        synchronized (exportCommunitys) {
            exportCommunitys.clear();
            if (linkageInfo == null || linkageInfo.communities == null) {
                return;
            }

            for (LinkageCommunity c : linkageInfo.communities) {
                LinkageCommunityExport e = new LinkageCommunityExport(c, isDownTaskFinish());
                if (e.is_def_home) {
                    exportCommunitys.add(0, e);
                } else {
                    exportCommunitys.add(e);
                }
            }
        }
    }

    /**
     * Binds a scene panel key to rule ids in the active community. A null or empty ruleIds deletes
     * the existing binding rule, and returns 0 if there was none. Otherwise the binding rule is
     * created or updated, serialized with fastjson and sent to CLib. The local copy changes only
     * when CLib returns 0; with no active community the result is 2.
     */
    public int hmScenePanelKeyBind(long scenePanel, long panelDev, int keyId, int[] ruleIds) {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return 2;
        }

        int rc = 0;
        LnkgRuleExec rule = community.findScenePanelRule(scenePanel, panelDev, keyId);

        if (ruleIds == null || ruleIds.length == 0) {
            if (rule != null) {
                rc = CLib.ClLkCommunityRuleDel(community.handle, community.id, rule.ruleId);
                if (rc == 0) {
                    community.removeLocalRule(rule.ruleId);
                }
            }
            return rc;
        }

        if (rule == null) {
            rule = LnkgRuleExec.newHmRuleExec(scenePanel, panelDev, keyId, ruleIds);
        } else {
            rule.setScenePanelRules(ruleIds);
        }
        String ruleJson = JSON.toJSONString(rule);
        System.out.println("--hhhh-ruleJson: " + ruleJson + ",ruleIds len:" + ruleIds.length);
        rc = CLib.ClLkCommunityRuleAdd(community.handle, community.id, rule.ruleId, ruleJson, true);
        if (rc == 0) {
            community.setLocalRule(ruleJson);
        }

        return rc;
    }

    public ArrayList<Integer> getHmScenePanelKeyRules(long scenePanel, long panelDev, int keyId) {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        }
        return community.getRefRule(scenePanel, panelDev, keyId);
    }

    /**
     * Stores UserManager's current master device list in the active inner community.
     * setCurrentCommunity calls it before switching, so the list goes to the community being left.
     */
    private void updateUsermanagerDev() {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return;
        }

        community.dev = UserManager.sharedUserManager().getAllMasterDevInfo();
    }

    public int getCommunityNum()
    {
        synchronized (exportCommunitys) {
            return exportCommunitys.size();
        }
    }

    /**
     * Id at the end of the export list, or 0 when the list is empty; getFirstCommunityId reads
     * index 0, which is the default home when there is one.
     */
    public int getLastCommunityId()
    {
        synchronized (exportCommunitys) {
            if(exportCommunitys.size()>0)
                return exportCommunitys.get(exportCommunitys.size()-1).id;
            else
                return DANGLING_COMMUNITY_ID;
        }
    }

    public int getFirstCommunityId()
    {
        synchronized (exportCommunitys) {
            if(exportCommunitys.size()>0)
                return exportCommunitys.get(0).id;
            else
                return DANGLING_COMMUNITY_ID;
        }
    }

    public int getCurrentCommunityId()
    {
        return activeCommunityId;
    }

    /**
     * Returns 2, not a real handle, when the active community has no export entry.
     */
    public int getCurrentCommunityHandle()
    {
        LinkageCommunityExport communityExport = findExportCommunityById(activeCommunityId);
        if(communityExport == null)
            return 2;
        return communityExport.handle;
    }

    /**
     * Probes the LAN through CLib. Returns the first community in export order whose devInLanRatio
     * for the probe list is above LIKELY_COMMUNITY_RATIO, or 0 when the probe list is empty or no
     * community passes.
     */
    public int likelyCommunityId() {
        LanDevInfo[] infos = CLib.ClGetProbeList();
        if (infos == null || infos.length == 0) {
            return DANGLING_COMMUNITY_ID;
        }

        synchronized (exportCommunitys) {
            for (LinkageCommunityExport e : exportCommunitys) {
                if (e.devInLanRatio(infos) > LIKELY_COMMUNITY_RATIO) {
                    return e.id;
                }
            }
        }

        return DANGLING_COMMUNITY_ID;
    }

    /**
     * Returns a new list holding the active export's DevInfo objects, so adding or removing
     * entries does not affect the export; the DevInfo objects themselves are shared.
     */
    public ArrayList<DevInfo> getCurCommunityDevs()
    {
        LinkageCommunityExport communityExport = findExportCommunityById(activeCommunityId);
        if(communityExport == null) {
            return null;
        }

        ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
        devs.addAll(communityExport.dev);
        return devs;
    }

    /**
     * Returns the inner community's own array, not a copy.
     */
    public DevInfo[] getCurInnerCommunityDevs() {
        LinkageCommunity c = findCommunityById(activeCommunityId);
        if (c == null) {
            return null;
        }
        return c.dev;
    }

    /**
     * Editing needs the community online and a rule timestamp above 0; isModuleEditable applies
     * the same test to the module timestamp.
     */
    public boolean isRuleEditable() {
        LinkageCommunity c = findCommunityById(activeCommunityId);
        if (c != null && c.online && c.lastRuleTime > 0) {
            return true;
        }

        return false;
    }

    public boolean isModuleEditable() {
        LinkageCommunity c = findCommunityById(activeCommunityId);
        if (c != null && c.online && c.lastModuleTime > 0) {
            return true;
        }

        return false;
    }

    public boolean isCommunityOnline() {
        LinkageCommunity c = findCommunityById(activeCommunityId);
        if (c != null) {
            return c.online;
        }

        return false;
    }

    /**
     * Default labels come first, with members recomputed by getDefLabels, followed by the
     * community's own labels.
     */
    public ArrayList<LnkgLabelExport> getCurCommunityLabels() {
        LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
        if (c == null) {
            return null;
        }

        ArrayList<LnkgLabelExport> l = new ArrayList<LnkgLabelExport>();
        l.addAll(getDefLabels());
        l.addAll(c.labels);
        return l;
    }

    /**
     * Searches only community labels. Returns null when the community has none, and an empty list
     * when no label contains devSn.
     */
    public ArrayList<LnkgLabelExport> getCurCommunityDevLabels(long devSn) {
        LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
        if (c == null || c.labels == null || c.labels.size() == 0) {
            return null;
        }

        ArrayList<LnkgLabelExport> l = new ArrayList<LnkgLabelExport>();
        for (LnkgLabelExport label : c.labels) {
            if (label.devMembers.contains(devSn)) {
                l.add(label);
            }
        }

        return l;
    }

    public int bindDevToLabels(long devSn, short[] ids) {
        return CLib.ClLaBindDevToLabel(activeCommunityId, devSn, ids);
    }

    /**
     * Copies devMembers into a long array for CLib; an empty member list is sent as null.
     */
    public int setLabelOfCurCommunity(LnkgLabelExport label) {
        long[] sns = null;
        if (label.devMembers.size() > 0) {
            sns = new long[label.devMembers.size()];
            for (int i = 0; i < label.devMembers.size(); ++i) {
                sns[i] = label.devMembers.get(i);
            }
        }

        return CLib.ClLaLabelSet(activeCommunityId, label.id, label.name, sns);
    }

    public int delLableOfCurCommunity(short id) {
        return CLib.ClLaLabelDel(activeCommunityId, id);
    }

    public int getDictMax() {
        return DICT_MAX;
    }

    public int getLabelMax() {
        return LABLE_MAX;
    }

    public int setDictOfCommunity(int cmmuId, byte[] key, byte[] value) {
        return CLib.ClLaDictSet(cmmuId, key, value);
    }

    public int delDictOfCommunity(int cmmuId, byte[] key) {
        return CLib.ClLaDictDel(cmmuId, key);
    }

    public int queryDictOfCommunity(int cmmuId, byte[] contain) {
        return CLib.ClLaDictQuery(cmmuId, contain);
    }

    /**
     * Returns the export's own dict list. The next innertoExport builds new export objects, so
     * this list is not refreshed afterwards.
     */
    public ArrayList<LnkgDicExport> getDictOfCommunity(int cmmuId) {
        LinkageCommunityExport communityExport = findExportCommunityById(cmmuId);
        if (communityExport == null) {
            return null;
        }

        return communityExport.dicts;
    }

    public LinkageCommunityExport getDictOfCommunityById(int cmmuId)
    {
        LinkageCommunityExport communityExport = findExportCommunityById(cmmuId);
        if(communityExport != null) {
            return communityExport;
        }
        return null;
    }

    /**
     * Shallow copy of the active community's rules; the rule objects are shared with the export.
     */
    public ArrayList<LnkgRuleExport> getRules()
    {
        LinkageCommunityExport communityExport = findExportCommunityById(activeCommunityId);
        if(communityExport == null) {
            return null;
        }

        ArrayList<LnkgRuleExport> ruleExports = new ArrayList<LnkgRuleExport>();
        for(int i = 0;i<communityExport.rules.size();i++){
            ruleExports.add(communityExport.rules.get(i));
        }
        return ruleExports;
    }

    /**
     * Builds a new export object from the inner rule, so edits to it leave the stored rule alone
     * until communityRuleSet sends it.
     */
    public LnkgRuleExport getRuleCopy(int ruleId) {
        LinkageCommunity c = findCommunityById(activeCommunityId);
        if (c == null) {
            return null;
        }

        LnkgRule r = c.generateRuleExport(ruleId);
        if (r != null) {
            return new LnkgRuleExport(r);
        }

        return null;
    }

    public ArrayList<LnkgModuleExport> getModuels()
    {
        LinkageCommunityExport communityExport = findExportCommunityById(activeCommunityId);
        if(communityExport == null) {
            return null;
        }

        return communityExport.modules;
    }

    public void print(){
        Log.CLibService.d("xxxddd print communitys");
        if(linkageInfo!=null && linkageInfo.communities!=null){
            Log.CLibService.d("xxxddd communitys num = " + linkageInfo.communities.size());
            for(LinkageCommunity community:linkageInfo.communities){
                if(community.modules!=null)
                    Log.CLibService.d("xxxddd community  mode size = "+community.modules.size());
                if(community.members!=null){
                    for(LinkageCommunityMember member:community.members){
                        Log.CLibService.d("xxxddd community member");
                        if(member.desc!=null)
                            Log.CLibService.d("xxxddd community member desc = "+member.desc);
                    }
                }
                if(community.dev!=null){
                    for(DevInfo info:community.dev)
                        Log.CLibService.d("xxxddd community dev = "+info.sn);
                }
            }
        }
        synchronized (exportCommunitys) {
            for (LinkageCommunityExport export : exportCommunitys) {
                if (export.modules != null)
                    Log.CLibService.d("xxxddd community export mode size = " + export.modules.size());
            }
        }
    }

    /**
     * Package-private flag with accessors; reloadInfo re-runs the user-changed path by pumping
     * LA_USER_CHANGED into CLib.
     */
    void setReloadInfo(boolean flag) {
        this.reloadInfo = flag;
    }
    boolean isNeedReloadInfo() {
        return reloadInfo;
    }
    void reloadInfo(){
        CLib.pumpEvent(CLib.LA_USER_CHANGED, 0, 0);
    }

    void clearManifest() {
        if (linkageInfo != null) {
            linkageInfo.clearManifest();
        }
    }

    /**
     * Ready only when the inner model has a manifest and isManifestSupported accepts it.
     */
    boolean isManifestReady() {
        if (linkageInfo == null) {
            return false;
        }
        if (linkageInfo.manifest == null) {
            return false;
        }
        if (!linkageInfo.isManifestSupported()) {
            return false;
        }
        return true;
    }

    public LnkgModule findInnerModule(int moduleId) {
        LinkageCommunity c = findCommunityById(activeCommunityId);
        if (c == null) {
            return null;
        }

        LnkgModule m = c.findModule(moduleId);
        if (m == null) {
            return null;
        }

        return m;
    }

    public boolean isUserLoginFailed() {
        return userLoginFailed;
    }

    public boolean isUserPwdErr() {
        return userPwdErr;
    }

    /**
     * True only when phone equals the stored user name, at least one community exists and the
     * active community lists the current user as a member; each failed check is logged.
     */
    public boolean isUserInfoReady(String phone) {
        if (phone == null || linkageInfo == null ||
                linkageInfo.userName == null ||
                !linkageInfo.userName.equals(phone)) {
            Log.CLibService.d("xxxddd linkage username");
            return false;
        }

        if (linkageInfo.communities == null ||
                linkageInfo.communities.size() == 0) {
            Log.CLibService.d("xxxddd linkage community size");
            return false;
        }

        if (getMemberInfoOfMe(activeCommunityId) == null) {
            Log.CLibService.d("xxxddd linkage member of me");
            return false;
        }

        return true;
    }

    /**
     * Runs only while Config reports a first run. The flag is cleared before any work, so a
     * failing step is not retried. With a saved phone user, that account logs in with its stored
     * password if it has one; otherwise each locally stored device is added to UserManager by sn
     * and password, then the active community's devices are refreshed. Always returns false.
     */
    private boolean addLocalDevOnce() {
        Config config = Config.getInstance(CLibApplication.getAppContext());
        if (!config.isLinakgeFirstRun()) {
            return false;
        }

        config.setLinkageFirstRun();

        SQLiteHelper db = SQLiteHelper.getInstance();
        // 登陆保存的手机账号
        if (config.isPrefPhoneUser()) {
            config.setPrefPhoneUser(false);
            UserInfo info = db.get_current_user(CLibApplication.getAppContext());
            if (info != null) {
                if (!TextUtils.isEmpty(info.password)) {
                    CLib.ClUserLogin(info, info.username, info.password, 0);
                }
            }
        } else {
            ArrayList<UserInfo> locals = db.getLocalDevType(CLibApplication.getAppContext());
            if (locals != null && locals.size() > 0) {
                for (int i = 0; i < locals.size(); ++i) {
                    UserManager.sharedUserManager().addUser(
                            String.valueOf((locals.get(i)).local_devsn),
                            (locals.get(i)).password);
                }
            }
            doCommunityDevChanged(CLib.LA_HOME_ADDDEV_CHANGED, getCurrentCommunityHandle(), 0);
        }

        return false;
    }

    public boolean isAppVersionLow() {
        return appVersionLow;
    }

    /**
     * A negative CLib result falls back to LA_LANG_CN.
     */
    public byte getLanguage(){
        int lang = CLib.ClLkGetLanguage();
        if (lang < 0) {
            return LA_LANG_CN;
        }

        return (byte)lang;
    }

    /**
     * Returns 0 without any CLib call when the mapped language is already set. A CLib error is
     * returned before anything else changes. After a successful change the cached manifest is
     * cleared and queried again, and every community re-queries its modules.
     */
    public int setLanguage(LanguageManager.LanguageId id){
        byte lang = langMap(id);
        if (lang == getLanguage()) {
            return 0;
        } else {
            int rc = CLib.ClLkSetLanguage(lang);
            if (rc != 0) {
                Log.CLibService.e("set lang " + id.toString() + " failed");
                return rc;
            }
        }

        // 清空缓存的manifest
        clearManifest();
        Log.CLibService.d("xxxddd event query manifest");
        CLib.ClLkManifestQuery();

        if (linkageInfo != null) {
            if (linkageInfo.communities != null) {
                for (LinkageCommunity c : linkageInfo.communities) {
                    c.queryModule();
                }
            }
        }

        return 0;
    }

    public byte langMap(LanguageManager.LanguageId id){
        byte lang = LA_LANG_EN;
        switch (id) {
            case LANG_ZH:
                lang = LA_LANG_CN;
                break;
           default:
                break;
        }
        return lang;
    }

    /**
     * Sent as a message rather than written directly, so the reset is ordered after adds and cuts
     * sent before it.
     */
    public void clearDownTask(){
        asyncHandler.sendEmptyMessage(WHAT_CLEAR);
    }

    /**
     * Adds to the counter through asyncHandler, like clearing and decrementing, so all counter
     * changes take effect in the order their messages are handled.
     */
    public void addDownTask(int count){
        for (int i = 0; i < count; ++i) {
            asyncHandler.sendEmptyMessage(WHAT_ADD);
        }
        Log.CLib.d("xxxddd add count = " + count);
    }

    /**
     * One finished download. The handler decrements and, once nothing is pending, rebuilds the
     * exports and replays queued events.
     */
    public void finishDownTask(){
        asyncHandler.sendEmptyMessage(WHAT_CUT);
    }

    /**
     * Pending WHAT_ADD messages count as unfinished work, so it reports false right after
     * addDownTask, before the handler has run. Pending WHAT_CUT and WHAT_CLEAR messages are not
     * checked.
     */
    public boolean isDownTaskFinish(){
        return downTaskCount==0 && !asyncHandler.hasMessages(WHAT_ADD);
    }

    /**
     * Bound to the Looper of the thread that built the singleton; every counter change runs there
     * in message order.
     */
    class AsyncDownloadHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case WHAT_CLEAR:
                    downTaskCount = 0;
                    break;
                case WHAT_ADD:
                    downTaskCount++;
                    break;
                case WHAT_CUT:
                    downTaskCount--;
                    Log.CLib.d("xxxddd cut count = " + downTaskCount);
                    // Rebuilding first gives the new exports the finished flag before the replayed
                    // events reach their handlers.
                    if(isDownTaskFinish()){
                        innertoExport();
                        popEvent();
                    }
                    break;
            }
        }
    }

    /**
     * Recomputes the default labels' members on every call. It clears them, then adds each
     * active-community master, and each slave that belongs to a gateway and has an sn other than
     * its master's, to the first label with a matching appliance type. Devices whose type class is
     * unknown are skipped. Returns the shared defLabels list.
     */
    public ArrayList<LnkgLabelExport> getDefLabels() {
        for (LnkgLabelExport l : defLabels) {
            l.clearDev();
        }

        ArrayList<DevInfo> devs = getCurCommunityDevs();
        // This loop always runs exactly once, because the condition sets devs to null. The break
        // inside serves only as an early exit when there are no devices.
        do {
            if (devs == null) {
                break;
            }
            for (DevInfo dev : devs) {
                WuDev devType = ShareData.getDevTypeCallback().getDevTypeClass(dev);
                if (devType != null) {
                    int appliType = devType.getAppliType();
                    for (LnkgLabelExport l : defLabels) {
                        if (l.isSameAppliType(appliType)) {
                            l.addDev(dev.sn);
                            break;
                        }
                    }
                }

                if (dev.objs == null) {
                    continue;
                }
                for (int i = 0; i < dev.objs.length; ++i) {
                    if (dev.objs[i] == null || !(dev.objs[i] instanceof Slave)) {
                        continue;
                    }

                    Slave s = (Slave)dev.objs[i];
                    // Skips a slave carrying its master's sn, which the master pass above already
                    // classified, and any slave that slaveBelongsGateway rejects.
                    if (s.sn == dev.sn || !s.slaveBelongsGateway()) {
                        continue;
                    }

                    devType = ShareData.getDevTypeCallback().getDevTypeClass(s.dev_type, s.ext_type);
                    if (devType == null) {
                        continue;
                    }
                    int appliType = devType.getAppliType();
                    for (LnkgLabelExport l : defLabels) {
                        if (l.isSameAppliType(appliType)) {
                            l.addDev(s.sn);
                            break;
                        }
                    }
                }
            }

        } while ((devs = null) != null);

        return defLabels;
    }

    /**
     * Flags written by the event handlers and read through isUserLoginFailed, isUserPwdErr and
     * isAppVersionLow.
     */
    private boolean userLoginFailed = false;
    private boolean userPwdErr = false;
    private boolean appVersionLow = false;
    private ArrayList<LnkgLabelExport> defLabels = new ArrayList<LnkgLabelExport>();

    /**
     * Compares through CLib against the current user name, which is null when there is no model.
     */
    public boolean isSameUserPassword(String password) {
        return CLib.ClLkIsSameUserPwd(getUserName(), password);
    }

    public String getUserName() {
        return linkageInfo != null ? linkageInfo.userName : null;
    }

    public String getLastUserName() {
        Config config = Config.getInstance(CLibApplication.getAppContext());
        return config.getLinakgeUser();
    }

    public void setLastUserName(String name) {
        Config config = Config.getInstance(CLibApplication.getAppContext());
        config.setLinkageUser(name);
    }

    /**
     * First of the user's ids, or 0 when there is none; setLanUserInfo sends it to gateways.
     */
    private int findLanUserSetUid() {
        if (linkageInfo != null && linkageInfo.myUserId != null && !linkageInfo.myUserId.isEmpty()) {
            return linkageInfo.myUserId.get(0);
        }
        return 0;
    }

    private boolean reloadInfo = false;
    /**
     * Registers this phone with RF gateways in every online community; the event arguments are not
     * used.
     */
    private void doSetLanUserInfo(int event, int handle, int error){
        if (linkageInfo == null) {
            return;
        }
        ArrayList<LinkageCommunity> lkCommunities = linkageInfo.communities;
        if (lkCommunities == null || lkCommunities.isEmpty()) {
            return;
        }

        for (LinkageCommunity lk : lkCommunities) {
            if (lk.online) {
                setLanUserInfo(lk.id);
            }
        }
    }

    /**
     * Handles one community. For each logged-in, online RFGWS3 device it sends the user id and
     * phone description through ClLanuserSetUerInfo. A handle is recorded only when the call
     * returns 0, so a failed call is tried again on a later event.
     */
    private void setLanUserInfo(int comunityId){
        LinkageCommunity old_communityInfo = findCommunityById(comunityId);

        if (old_communityInfo == null) {
            return;
        }

        if(old_communityInfo.online && old_communityInfo.dev != null) {
            for(int k=0;k< old_communityInfo.dev.length;k++){
                DevInfo devInfo = old_communityInfo.dev[k];
                if(devInfo!=null && devInfo.is_login && devInfo.is_online){
                    if(RFGWS3Dev.isRFGWS3Dev(devInfo)) {
                        int laUid = findLanUserSetUid();
                        String model = DevUtils.getPhoneDesc();
                        Log.Activity.d("xxxddd linkage setLanUserInfo laUid:" + laUid);
                        Log.Activity.d("xxxddd linkage setLanUserInfo model" + model);
                        Log.Activity.d("xxxddd linkage setLanUserInfo sn："+devInfo.sn);
                        if(!lanUserSet.contains(devInfo.handle)){
                            Log.Activity.i("xxxddd linkage cal ClLanuserSetUerInfo");
                            if(CLib.ClLanuserSetUerInfo(devInfo.handle, new LanUserInfo(laUid, model))==0){
                                lanUserSet.add(devInfo.handle);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Account commands go straight to CLib; the outcome comes back later as the LA_PHONE events
     * handled in clibEventCallback.
     */
    public int userCreate(String name, String passwd)
    {
        return CLib.ClLkUserCreate(name, passwd);
    }

    public int userLogin(String name, String passwd)
    {
        return CLib.ClLkUserLogin(name, passwd);
    }

    public int userLogout(String name)
    {
        return CLib.ClLkUserLogout(name);
    }

    public int userDel(String name)
    {
        return CLib.ClLkUserDel(name);
    }

    public int userSwitch(String name)
    {
        return CLib.ClLkUserSwitch(name);
    }

    public int userModify(String name, String passwd)
    {
        return CLib.ClLkUserModify(name, passwd);
    }

    /**
     * On success the new export is appended at once, so it is visible before the native event
     * arrives. The next innertoExport replaces it with one built from the inner model.
     */
    public int communityCreate(String name)
    {
        LinkageCommunityExport pCommunityExport = new LinkageCommunityExport(name);
        int rc = CLib.ClLkCommunityCreate(pCommunityExport, name);
        if(rc == 0){
            synchronized (exportCommunitys) {
                exportCommunitys.add(pCommunityExport);
            }
        }
        return rc;
    }

    /**
     * Deleting the active community leaves activeCommunityId at 0 until another is made active;
     * Config keeps the old value.
     */
    public int communityDel(int id)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityById(id);
        if(pCommunityExport == null) {
            return 2;
        }
        Log.CLibService.d("xxxddd del community, handle = " + pCommunityExport.handle + " id = " + pCommunityExport.id);
        int rc = CLib.ClLkCommunityDel(pCommunityExport.handle, pCommunityExport.id);
        if(rc == 0) {
            synchronized (exportCommunitys) {
                exportCommunitys.remove(pCommunityExport);
            }
            if(pCommunityExport.id == activeCommunityId)
                activeCommunityId = DANGLING_COMMUNITY_ID;
        }
        return rc;
    }

    public int communityNameEdit(int communityHandler,String rename)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityByHandle(communityHandler);
        if(pCommunityExport == null) {
            return 2;
        }
        int rc = CLib.ClLkCommunityEdit(pCommunityExport.handle, pCommunityExport.id, rename);
        if(rc == 0){
            pCommunityExport.setLocalName(rename);
        }
        return rc;
    }


    /**
     * Adds the devices to the export copy when CLib returns 0; UserManager is not refreshed here.
     */
    public int communityAddDev(long[] devSns) {
        LinkageCommunityExport pCommunityExport = findExportCommunityById(activeCommunityId);
        if(pCommunityExport == null) {
            return 2;
        }

        int rc = CLib.ClLkCommunityAddDev(pCommunityExport.handle, pCommunityExport.id, devSns);
        if(rc == 0){
            pCommunityExport.addLocalDev(devSns);
        }

        return rc;
    }

    /**
     * UserManager is refreshed whether or not the delete succeeded.
     */
    public int communityDelDev(long[] devSns, byte delMode)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityById(activeCommunityId);
        if(pCommunityExport == null) {
            return 2;
        }

        int rc = CLib.ClLkCommunityDelDev(pCommunityExport.handle, pCommunityExport.id, devSns, delMode);
        if(rc==0)
            pCommunityExport.delLocalDev(devSns);
        UserManager.sharedUserManager().updateLinkageDev();

        return rc;
    }

    public int communityModuleQuery(int communityId)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityById(communityId);
        if(pCommunityExport == null) {
            return 2;
        }

        return CLib.ClLkCommunityModulesQuery(pCommunityExport.handle, pCommunityExport.id);
    }

    public int communityModuleQuery()
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityById(activeCommunityId);
        if(pCommunityExport == null) {
            return 2;
        }

        return CLib.ClLkCommunityModulesQuery(pCommunityExport.handle, pCommunityExport.id);
    }

    public int communityRuleQuery(int ruleId)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityById(activeCommunityId);
        if(pCommunityExport == null) {
            return 2;
        }

        return CLib.ClLkCommunityRuleQuery(pCommunityExport.handle, pCommunityExport.id, ruleId);
    }

    public int communityShareRequest(int communityHandler)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityByHandle(communityHandler);
        if(pCommunityExport == null) {
            return 2;
        }

        return CLib.ClLkCommunityShareRequest(pCommunityExport.handle,pCommunityExport.id);
    }

    public String getShareCode(int communityHandler){
        LinkageCommunityExport pCommunityExport = findExportCommunityByHandle(communityHandler);
        if(pCommunityExport == null)
            return null;
        return pCommunityExport.shareCode;
    }

    /**
     * Without a matching community, the register call goes out with handle 0 and id 0.
     */
    public int communityShareJoin(int communityHandler,String phone,String passwd)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityByHandle(communityHandler);
        if(pCommunityExport == null){
            return CLib.ClLkCommunityShareRegister(0, 0, phone, passwd);
        }else {
            Log.CLib.d("xxxddd join share = " + pCommunityExport.shareCode);
            return CLib.ClLkCommunityShareRegister(pCommunityExport.handle, pCommunityExport.id, phone, passwd);
        }
    }

    public int communityShareQuery(int communityHandler)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityByHandle(communityHandler);
        if(pCommunityExport == null){
           return 2;
        }
        return CLib.ClLkCommunityShareQuery(pCommunityExport.handle,pCommunityExport.id);
    }

    /**
     * Renames the member in the export copy once CLib accepts the edit.
     */
    public int communityShareEdit(int communityHandler,int shareId, byte shareType,String shareName)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityByHandle(communityHandler);
        if(pCommunityExport == null){
            return 2;
        }
        int rc = CLib.ClLkCommunityShareEdit(pCommunityExport.handle, pCommunityExport.id, shareId, shareType,shareName);
        if(rc == 0)
            pCommunityExport.setMemberName(shareId, shareName);
        return rc;
    }

    public int communityShareDel(int communityHandler,int shareId)
    {
        LinkageCommunityExport pCommunityExport = findExportCommunityByHandle(communityHandler);
        if(pCommunityExport == null){
            return 2;
        }

        int rc = CLib.ClLkCommunityShareDel(pCommunityExport.handle, pCommunityExport.id, shareId);
        if(rc == 0)
            pCommunityExport.removeLocalUser(shareId);
        return rc;
    }

    public int communityAutoLogin(int communityHandler, long[] devSns)
    {
        return CLib.ClLkCommunityAutoLogin(communityHandler, devSns);
    }

    public LinkageNotify getNotify()
    {
        return CLib.ClLkGetNotify();
    }

    /**
     * updateUsermanagerDev saves UserManager's devices into the outgoing community before
     * activeCommunityId changes; UserManager is then reloaded from the new one. Returns 2 if the
     * id has no export entry.
     */
    public int setCurrentCommunity(int communityId)
    {
        LinkageCommunityExport communityExport = findExportCommunityById(communityId);
        if(communityExport == null) {
            System.out.println("------CurrentCommunity------return  community == null");
            return 2;
        }

        int rc = CLib.ClLkCommunitySetActive(communityId);
        if(rc == 0){
            updateUsermanagerDev();
            activeCommunityId = communityId;
            Config.getInstance(CLibApplication.getAppContext()).setCurLinkageCommunityId(activeCommunityId);
            UserManager.sharedUserManager().updateLinkageDev();
        }
        return rc;
    }

    public LnkgManifest getManifest(){
        if(linkageInfo != null)
            return linkageInfo.manifest;
        return null;
    }

    public boolean isOutOfDate() {
        if (linkageInfo != null) {
            return !linkageInfo.isManifestSupported();
        }
        return false;
    }

    /**
     * Builds an empty rule from a module of the active community and the current manifest; any
     * exception while building is logged and yields null.
     */
    public LnkgRuleExport generateEmptyRule(int moduleId) {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return null;
        }

        LnkgModule module = community.findModule(moduleId);
        if (module == null) {
            return null;
        }

        LnkgRuleExport rule = null;
        try {
            rule = new LnkgRuleExport(new LnkgModuleExport(module, getManifest()));
        } catch (Exception e) {
            rule = null;
            Log.CLib.e("generate export rule from module " + moduleId + " failed" + "\nerrmsg: " + e.getMessage());
        }

        return rule;
    }

    /**
     * Returns -1 when converting the rule to JSON throws, 2 without an active community, and
     * CLib's result otherwise. The export's rule list is not changed here.
     */
    public int communityRuleSet(LnkgRuleBase rule) {
        LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
        if(c == null) {
            return 2;
        }

        int rc = -1;
        try {
            String ruleJson = rule.ruleJsonString(getManifest());
            Log.CLibService.d("rule json = " + ruleJson);
            rc = CLib.ClLkCommunityRuleAdd(c.handle, c.id, rule.ruleId, ruleJson, true);
            if (rc == 0) {
                Log.CLibService.d("set rule ok, id = " + rule.ruleId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.CLibService.e("convert rule to json error, e = " + e);
        }
        return rc;
    }

    /**
     * Once CLib accepts, the rule is removed from the export and from the scene panel key bindings
     * of the active inner community.
     */
    public int communityRuleDel(int ruleId) {
        LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
        if(c == null) {
            return 2;
        }

        int rc = CLib.ClLkCommunityRuleDel(c.handle, c.id, ruleId);
        if(rc == 0){
            c.removeLocalRule(ruleId);
            delScenePanelRefRule(ruleId);
        }
        return rc;
    }

    public int communityRuleEnable(int ruleId,boolean flag)
    {
        LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
        if(c == null) {
            return 2;
        }

        return CLib.ClLkCommunityRuleEnable(c.handle, c.id, ruleId, flag);
    }

    public int communityRuleExec(int ruleId)
    {
        LinkageCommunityExport c = findExportCommunityById(activeCommunityId);
        if(c == null) {
            return 2;
        }
        return CLib.ClLkCommunityRuleExec(c.handle, c.id, ruleId);
    }

    /**
     * Finds the community by handle in the inner model, whereas the share methods above search the
     * exports.
     */
    public int communityEventConfig(int communityHandler, int acctionType, int configVal) {
        LinkageCommunity community = findCommunityByHandle(communityHandler);
        if (community == null) {
            return 2;
        }

        return CLib.ClLkCommunityConfigEvent(community.handle, acctionType, community.id, configVal);
    }

    private void delScenePanelRefRule(int rule) {
        LinkageCommunity community = findCommunityById(activeCommunityId);
        if (community == null) {
            return;
        }

        community.delScenePanelRefRule(rule);
    }
}
