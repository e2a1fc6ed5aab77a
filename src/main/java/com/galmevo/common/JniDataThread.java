/*
 * Handles SDK events on its own looper thread and caches the data each event refreshes. Callers
 * pass events to update from any thread, and update packs them into a Message. The handler built
 * in start then fetches fresh community, linkage, slave or user data from CLib and stores it. The
 * getters read these caches from other threads, so each map is locked on itself and the linkage
 * info is volatile. After caching, every event goes to dispatchEvent, which is an empty hook here,
 * as isCareEvent is.
 */
package com.galmevo.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CLibLinkageCommunity;
import com.ixnezo.clib.CLibLinkageInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;

import java.util.HashMap;

public class JniDataThread extends HandlerThread {
    public static final String NAME = "jni_data_thread";

    public static final String KEY_EVENT = "event";
    public static final String KEY_HANDLE = "handle";
    public static final String KEY_ERROR = "error";

    /**
     * Created in start, so update must not be called before start, or it throws
     * NullPointerException.
     */
    private Handler eventHandler;

    /**
     * Filled on the looper thread and read from callers' threads, so every access locks on the map
     * itself.
     */
    private HashMap<Integer, CLibLinkageCommunity> clibCommunitys = new HashMap<Integer, CLibLinkageCommunity>();
    private HashMap<Integer, UserInfo> users = new HashMap<Integer, UserInfo>();
    private HashMap<Integer, Slave> slaves = new HashMap<Integer, Slave>();
    /**
     * Replaced as a single reference, so volatile is enough for readers on other threads to see
     * the newest value.
     */
    private volatile CLibLinkageInfo clibLinkageInfo;

    public JniDataThread(String name) {
        super(name);
    }

    private void putLinkageInfo(CLibLinkageInfo linkageInfo) {
        this.clibLinkageInfo = linkageInfo;
    }

    public CLibLinkageInfo getLinkageInfo() {
        return clibLinkageInfo;
    }

    private void putLinkageCommunity(CLibLinkageCommunity libCommunity) {
        synchronized (clibCommunitys) {
            clibCommunitys.put(libCommunity.handle, libCommunity);
        }
    }

    public CLibLinkageCommunity getLinkageCommunity(int handle) {
        synchronized (clibCommunitys) {
            return clibCommunitys.get(handle);
        }
    }

    private void putUserInfo(int handle, UserInfo userInfo) {
        synchronized (users) {
            users.put(handle, userInfo);
        }
    }

    public UserInfo getUserInfo(int handle) {
        synchronized (users) {
            return users.get(handle);
        }
    }

	public void putSlaveInfo(int handle, Slave slaveInfo) {
		synchronized (slaves) {
			slaves.put(handle, slaveInfo);
		}
	}

	public Slave getSlaveInfo(int handle) {
		synchronized (slaves) {
			return slaves.get(handle);
		}
	}

    /**
     * Returns at once, without waiting for the cache to refresh; the return value comes only from
     * isCareEvent.
     */
    public boolean update(int event, int handle, int error) {
        Message msg = eventHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_EVENT, event);
        bundle.putInt(KEY_HANDLE, handle);
        bundle.putInt(KEY_ERROR, error);
        msg.setData(bundle);
        eventHandler.sendMessage(msg);
        return isCareEvent(event, handle, error);
    }

    /**
     * Always false here; because the method is public and not final, a subclass can override it to
     * tell the caller that an event matters.
     */
    public boolean isCareEvent(int event, int handle, int error) {
        return false;
    }

    @Override
    public synchronized void start() {
        // The thread must be running before getLooper, which waits until the looper is ready, so
        // that the handler can bind to it.
        super.start();
        eventHandler = new Handler(this.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                int event = msg.getData().getInt(KEY_EVENT);
                int handle = msg.getData().getInt(KEY_HANDLE);
                int error = msg.getData().getInt(KEY_ERROR);

                // Community events refresh the community for that handle. User events refresh the
                // global linkage info, fetched without the handle. Any other event refreshes a
                // slave's info or a user's info, depending on the handle.
                switch (event) {
                    case CLib.LA_HOME_CHANGED:
                    case CLib.LA_HOME_ADDDEV_FAILED:
                    case CLib.LA_HOME_ADDDEV_CHANGED:
                    case CLib.LA_HOME_REMOVEDEV_FAILED:
                    case CLib.LA_SHARE_REQ_SUCCESSED:
                    case CLib.LA_LINK_CONF_EXEC_SUCCESSED:
                    case CLib.LA_LABEL_ADD_SUCCESS:
                    case CLib.LA_LABEL_DEL_SUCCESS:
                    case CLib.LA_LABEL_BIND_SUCCESS:
                    case CLib.LA_SHORTCUT_ADD_SUCCESSD:
                    case CLib.LA_SHORTCUT_DEL_SUCCESSD:
                    case CLib.LA_DICT_MODIFY:
                    case CLib.LA_DICT_SET_SUCCESS:
                    case CLib.LA_DICT_DEL_SUCCESS: {
                        CLibLinkageCommunity info = CLib
                                .ClLkCommunityUpdate(handle);
                        // A failed lookup is logged and leaves the entry cached earlier in place.
                        if (null == info) {
                            Log.CLibService
                                    .e("!!! cannot find linkage community by handle, handle = "
                                            + handle + " event = " + event);
                        } else {
                            putLinkageCommunity(info);
                        }
                    }
                        break;

                    case CLib.LA_USER_CHANGED:
                    case CLib.LA_PHONE_CREATE_SUCCESS:
                    case CLib.LA_USER_SHARE_ADD_ONE_HOME_SUCCESSED: {
                        CLibLinkageInfo info = CLib.ClLkInfoGet();
                        if (info == null) {
                            Log.CLibService.e("!!! cannot get linkage info by handle, handle = "
                                    + handle + " event = " + event);
                        } else {
                            putLinkageInfo(info);
                        }
                    }
                        break;
                    default:
					/* 其他事件检测是否为子设备handle */
					if (MyUtils.isSlaveHandle(handle)) {
						Slave slave = CLib.ClGetSlaveInfo(handle);
                        if (null == slave) {
							Log.CLibService
									.e("!!! cannot find slave by handle, handle = "
											+ handle + " event = " + event);
						} else {
							putSlaveInfo(handle, slave);
						}
					} else {
						UserInfo userInfo = CLib.ClUserGetInfo(handle);
                        if (null == userInfo) {
                            Log.CLibService
                                    .e("!!! cannot find userinfo by handle, handle = "
                                            + handle + " event = " + event);
                        } else {
							putUserInfo(handle, userInfo);
						}
					}
                }

                // Runs after the cache update, so dispatchEvent code sees the refreshed data
                // through the getters.
                dispatchEvent(event, handle, error);
                // Returning false lets the Handler's own handleMessage run as well.
                return false;
            }
        });
    }
    /**
     * Empty hook, called on this thread for every event after the cache update; a subclass can
     * override it.
     */
    public void dispatchEvent(int event, int handle, int error) {

    }
}
