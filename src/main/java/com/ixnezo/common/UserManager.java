/*
 * Keeps one process-wide list of UserInfo entries, each of which may carry a master device and its
 * slave objects, and answers lookups on it by handle, serial number or user name. Nearly all reads
 * and changes of the list run inside synchronized(userlist); methods that call out to login,
 * logout or storage work on a snapshot from getAllUserInfo. Entries arrive through the addUser
 * variants, the QR and linkage logins, or updateLinkageDev, which rebuilds the whole list from
 * linkage devices and carries upgrade state across rebuilds through historyDev. Static helpers use
 * an is_clib flag to choose between CLib.UserList and this manager's list. Saving and loading all
 * users through SQLite is skipped when the config reports linkage support.
 */
package com.ixnezo.common;

import android.content.Context;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.DevLocalInfoUtil;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.HashMap;

public class UserManager {
	/**
	 * Maps a master device handle to the last DevInfo seen for it. updateLinkageDev fills it
	 * before each rebuild and nothing here removes entries, so upgrade fields survive when a
	 * handle comes back.
	 */
	private HashMap<Integer, DevInfo> historyDev = new HashMap<Integer, DevInfo>();
	/**
	 * UserList（包含了设备和子设备信息）
	 */
	private ArrayList<UserInfo> userlist = new ArrayList<UserInfo>(20);
	private static UserManager users = null;

	/**
	 * Lazily creates the shared instance on first call; the static helpers below reach the list
	 * through it when is_clib is false.
	 */
	public static UserManager sharedUserManager() {
		if (null == users) {
			users = new UserManager();
		}
		return users;
	}

	/**
	 * 清除用户列表
	 */
	public void clean() {
		synchronized (userlist) {
			userlist.clear();
		}
	}

	/**
	 * 获取所有设备
	 * @return 主设备列表
	 */
	public DevInfo[] getAllMasterDevInfo() {
		synchronized (userlist) {
			// Two passes under one lock, so the count cannot change before the fill: with three
			// users of which one has no master device, the array gets length 2 and both slots are
			// filled.
			int count = 0;
			for (UserInfo u : userlist) {
				if (u.getMasterDeviceInfo() != null) {
					count++;
				}
			}
			DevInfo[] devs = new DevInfo[count];
			count = 0;
			for (int i = 0; i < userlist.size(); i++) {
				if (userlist.get(i).getMasterDeviceInfo() != null) {
					devs[count] = userlist.get(i).getMasterDeviceInfo();
					count++;
				}
			}

			return devs;
		}
	}

	/**
	 * 获取所有的用户（云端用户 和 联动虚拟用户）
	 * @return UserList的（copy）
	 */
	public ArrayList<UserInfo> getAllUserInfo() {
		// Shallow copy: a new list holding the same UserInfo objects, so callers can iterate
		// without the lock while still seeing later field changes on those users.
		ArrayList<UserInfo> userlist_copy = new ArrayList<UserInfo>(32);
		synchronized (userlist) {
			for (UserInfo u : userlist) {
				userlist_copy.add(u);
			}
		}
		return userlist_copy;
	}
	/**
	 * 获取所有射频设备节点
	 * @return 节点列表
	 */
	public ArrayList<DevInfo> getAllRFDevInfo() {
		ArrayList<DevInfo> userlist_copy = new ArrayList<DevInfo>(32);
		ArrayList<UserInfo> all_users = getAllUserInfo();
		for (UserInfo u : all_users) {
			DevInfo dev = u.getMasterDeviceInfo();
			// Keeps only masters whose sub_type is Slave.IJ_RFGW and whose ext_type is below 33.
			if (dev != null && dev.sub_type == Slave.IJ_RFGW && dev.ext_type < 33) {
				userlist_copy.add(dev);
			}
		}
		return userlist_copy;
	}

	/**
	 * 把联动层获取到的虚拟节点同步到虚拟域
	 */
	public void updateLinkageDev() {
		synchronized (userlist) {
			// Remembers each current master by handle before the list is cleared, so the rebuilt
			// DevInfo for the same handle can take over its upInfo and rfSlaveUpgrade.
			for (UserInfo userInfo : userlist) {
				DevInfo devInfo = userInfo.getMasterDeviceInfo();
				if (devInfo != null) {
					historyDev.put(devInfo.handle, devInfo);
				}
			}
			
			userlist.clear();

			DevInfo[] lkDevs = LinkageManager.getInstance().getCurInnerCommunityDevs();
			ArrayList<UserInfo> local_devtype = SQLiteHelper.getInstance()
					.getLocalDevType(CLibApplication.getAppContext());
			if (lkDevs != null) {
				for (DevInfo devInfo : lkDevs) {
					// The first stored row whose local_devsn equals the device sn supplies
					// sub_type and ext_type, and each only where the linkage value is 0xff; the
					// break stops at that first row.
					for (UserInfo user_info : local_devtype) {
						if (devInfo.sn == user_info.local_devsn) {
							if (devInfo.sub_type == 0xff) {
								devInfo.sub_type = user_info.local_devtype;
							}
							if (devInfo.ext_type == 0xff) {
								devInfo.ext_type = user_info.local_devExtType;
							}
							break;
						}
					}
					// Runs after the stored types are applied, so setDevType sees the filled
					// values.
					DevLocalInfoUtil.getInstance().setDevType(devInfo);

					UserInfo virtualUser = devInfo.buildVirtualUserInfo();
					virtualUser.resetAllSubObjectInfo();
					// Old upgrade state is copied onto the new DevInfo, not onto the virtual user,
					// and before filterSlave runs.
					DevInfo oldDevInfo = historyDev.get(devInfo.handle);
					if (oldDevInfo != null) {
						devInfo.upInfo = oldDevInfo.upInfo;
						devInfo.rfSlaveUpgrade = oldDevInfo.rfSlaveUpgrade;
					}
					devInfo.filterSlave();
					userlist.add(virtualUser);

					Log.CLib.d("xxxddd update linkage dev,handle = " + devInfo.handle + " sn = " + devInfo.sn + " subtype = " + devInfo.sub_type + " ext type = " + devInfo.ext_type);
				}
			} else {
				// A null result from the linkage layer leaves the list empty, since it was already
				// cleared above.
				Log.CLib.d("xxxddd update linkage dev, dev null");
				userlist.clear();
			}
		}
	}

	/**
	 * 添加用户
	 * @param id
	 * 登录id
	 */
	public int addUser(String id, String pass, int local_devtype) {
		// Returns -1 on null input. A listed user with the same password and last_err 0 returns 0
		// without logging in again; any other listed user goes through newPasswordLogin. A new
		// user is added to the list before login, so it stays listed even when login fails.
		if (id == null || pass == null) {
			return -1;
		}
		UserInfo user = findUserByName(id);
		if (user != null) {
			if (pass.equals(user.password) && user.last_err == 0) {
				return 0;
			} else {
				return user.newPasswordLogin(pass);
			}
		}
		UserInfo newUser = new UserInfo();
		newUser.username = id;
		newUser.password = pass;
		newUser.local_devtype = local_devtype;
		synchronized (userlist) {
			userlist.add(newUser);
		}

		return newUser.login(false);
	}

	/**
	 * Same as the forceSm variant with forceSm set to false.
	 */
	public int addUser(String id, String pass) {
		return addUser(id, pass, false);
	}

	/**
	 * 添加用户
	 * @param id
	 * @param pass
	 * @param forceSm 是否强制使用智能亮
	 * @return
	 */
	public int addUser(String id, String pass, boolean forceSm) {
		if (id == null || pass == null) {
			return -1;
		}
		UserInfo user = findUserByName(id);
		if (user != null) {
			// Unlike the variant taking local_devtype, a matching password returns 0 here whatever
			// last_err holds.
			if (!pass.equals(user.password)) {
				return user.newPasswordLogin(pass);
			}
			return 0; // already in the list
		}

		UserInfo newUser = new UserInfo();
		newUser.username = id;
		newUser.password = pass;
		synchronized (userlist) {
			userlist.add(newUser);
		}

		return newUser.login(forceSm);
	}

	/**
	 * 联动配置添加用户
	 * @param id
	 * @param pass
	 * @return
	 */
	public int linkageConfigAddUser(String id, String pass) {
		// The linkage check comes first, so with linkage unsupported even null arguments return -3
		// rather than -1.
		if (!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {
			return -3;
		}
		if (id == null || pass == null) {
			return -1;
		}
		// An existing user of that name is reused, and its credentials are overwritten before
		// linkageConfigLogin.
		UserInfo user = findUserByName(id);
		if (null == user) {
			user = new UserInfo();
			synchronized (userlist) {
				userlist.add(user);
			}
		}
		user.username = id;
		user.password = pass;
		return user.linkageConfigLogin();
	}

	/**
	 * 通过二维码添加节点
	 */
	public int addUserByQr(String id, String pass) {
		if (id == null || pass == null) {
			return -1;
		}

		// Each call appends a fresh entry with empty name and password, with no check for an
		// earlier QR entry, so repeated calls add several such users.
		UserInfo user = new UserInfo();
		user.username = "";
		user.password = "";

		synchronized (userlist) {
			userlist.add(user);
		}
		return user.qrLogin(id, pass);
	}

	public int phoneUserAddDevByQr(int sub_type, String id, String pass) {
		if (id == null || pass == null) {
			return -1;
		}

		// Same as addUserByQr but passes sub_type on to qrLogin.
		UserInfo user = new UserInfo();
		user.username = "";
		user.password = "";

		synchronized (userlist) {
			userlist.add(user);
		}
		return user.qrLogin(sub_type, id, pass);
	}

	/**
	 * 通过handle值，从Userlist里删除某用户
	 * @param handle
	 */
	private void doDeleteByHandle(int handle) {
		UserInfo user;
		synchronized (userlist) {
			if (userlist == null) {
				return;
			}
			// Removes only the first entry with that handle.
			for (int i = 0; i < userlist.size(); i++) {
				user = userlist.get(i);
				if (user != null && user.UserHandle == handle) {
					userlist.remove(i);
					break;
				}
			}
		}
	}

	/**
	 * 通过handle值删除指定用户
	 * @param handle
	 * @param cause 用户退出原因
	 */
	public void deleteUserByHandle(int handle, byte cause) {
		UserInfo user = findUserByHandle(handle);
		if (user != null) {
			// Logs out before removal; the removal looks the user up by handle again under the
			// lock.
			user.logout(cause);
			doDeleteByHandle(handle);
		}
	}

	/**
	 * 通过用户名查找用户并删除
	 * @param name
	 */
	public void deleteUserByName(String name, byte cause) {
		UserInfo user = findUserByName(name);
		if (user != null) {
			user.logout(cause);
			doDeleteByHandle(user.UserHandle);
		}
	}

	/**
	 * 通过设备或从节点handle查找设备信息
	 * @param obj_handle
	 * @return 拥有该设备或从节点的用户节点
	 */
	public UserInfo findUserInfoByObjectHandle(int obj_handle) {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				// A user matches either by its own handle or when one of its devices or objects
				// has that handle.
				if (user.UserHandle == obj_handle) {
					return user;
				}
				if (user.findDevInfoByObjHandle(obj_handle) != null) {
					return user;
				}
			}
			return null;
		}
	}

	/**
	 * 将UserList中指定handle的个人节点替换为新的个人节点
	 * @param oldUserHandle 旧的个人节点handle值
	 * @param newUser 新的个人节点信息
	 */
	public void replaceUserInfoByNewUser(int oldUserHandle, UserInfo newUser) {
		if (newUser == null) {
			return;
		}
		synchronized (userlist) {
			for (int i = 0; i < userlist.size(); i++) {
				UserInfo oldUser = userlist.get(i);
				// The entry is found by the new user's handle; oldUserHandle is only passed to
				// updateInfoByOldInfo along with the entry being replaced.
				if (oldUser.UserHandle == newUser.UserHandle) {
					newUser.updateInfoByOldInfo(oldUserHandle, oldUser);
					userlist.set(i, newUser);
					break;
				}
			}
		}
	}

	/**
	 * 尝试通过clib登出所有用户
	 */
	public void logoutAllUsers() {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				// Asks CLib to log each user out but leaves the list itself unchanged.
				CLib.ClUserLogout(user.UserHandle);
			}
		}
	}

	/**
	 * 通过handle值查找UserInfo对象
	 * @param handle
	 * @return
	 */
	public UserInfo findUserByHandle(int handle) {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				if (user.UserHandle == handle) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * 通过用户中的设备sn，查找对应的UserInfo对象
	 * @param sn
	 * @return
	 */
	public UserInfo findUserBySn(long sn) {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				if (user.lookupUserDevSn() == sn) {
					return user;
				}
			}
		}
		return null;
	}

	/**
	 * 通过主设备sn，查找某个设备
	 * @param sn
	 * @return
	 */
	public DevInfo findDevBySn(long sn) {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				DevInfo info = user.getMasterDeviceInfo();
				if (info != null && info.sn == sn) {
					return info;
				}
			}
		}
		return null;
	}

	/**
	 * 通过sn号，查找设备信息，可以是设备也可以是从节点
	 * @param sn
	 * @return
	 */
	public DevInfo findDevOrRfBySn(long sn) {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				DevInfo info = user.getMasterDeviceInfo();
				if (info != null && info.sn == sn) {
					return info;
				}
				// When the master sn does not match, its objects are searched and a match is cast
				// to Slave and wrapped as a virtual DevInfo by buildRFSlaveVirtualLkDev.
				if (info != null && info.objs != null) {
					for (Obj obj : info.objs) {
						if (obj != null && obj.sn == sn) {
							return info.buildRFSlaveVirtualLkDev((Slave) obj);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 通过sn号，查找从节点信息，且只查找还未绑定联动节点
	 * @param sn
	 * @return
	 */
	public DevInfo findUnbindRfBySn(long sn) {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				DevInfo info = user.getMasterDeviceInfo();
				if (info != null && info.objs != null) {
					for (Obj obj : info.objs) {
						// Only objects whose status is 0 count here; getAllSlaveNoUnbindSns
						// collects the opposite set.
						if (obj != null && obj.sn == sn && obj.status == 0) {
							return info.buildRFSlaveVirtualLkDev((Slave) obj);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 通过用户名查找用户
	 * @param name
	 * @return
	 */
	public UserInfo findUserByName(String name) {
		synchronized (userlist) {
			if (name == null) {
				return null;
			}

			for (UserInfo user : userlist) {
				// The first match wins; QR-added users all have an empty name, so looking up ""
				// returns the earliest of them.
				if (user.username.equals(name)) {
					return user;
				}
			}
			return null;
		}
	}

	/**
	 * 查找从节点，可查找非绑定的从节点
	 * @param sn
	 * @return
	 */
	public Obj findObjBySn(long sn) {
		synchronized (userlist) {
			for (UserInfo user : userlist) {
				DevInfo info = user.getMasterDeviceInfo();
				if (info == null || info.objs == null) {
					continue;
				}
				for (Obj obj : info.objs) {
					// Unlike findDevOrRfBySn, returns the raw Obj and applies no status filter.
					if (obj.sn == sn) {
						return obj;
					}
				}
			}
		}
		return null;
	}

	/**
	 * 通过handle，查找某个从节点
	 * @param handle
	 * @return
	 */
	public Obj findObjectByHandle(int handle) {
		synchronized (userlist) {
			for (int i = 0; i < userlist.size(); i++) {
				UserInfo user = userlist.get(i);
				if (user == null || user.dev == null || user.dev.length == 0) {
					continue;
				}
				for (int j = 0; j < user.dev.length; j++) {
					if (user.dev[j] == null || user.dev[j].num_objs == 0) {
						continue;
					}
					// Walks objs up to num_objs, not objs.length, over every device of every user.
					for (int k = 0; k < user.dev[j].num_objs; k++) {
						if (handle == user.dev[j].objs[k].handle) {
							return user.dev[j].objs[k];
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * 通过设备节点handle，查找子节点的父节点handle
	 * @param obj_handle
	 * @return
	 */
	public int getMasterHandle(int obj_handle) {
		DevInfo dev = findMasterByHandle(obj_handle);
		if (dev != null) {
			return dev.handle;
		}
		// 0 signals that no parent was found.
		return 0;
	}

	/**
	 * 通过子handle，查找父节点
	 * @param handle
	 * @return
	 */
	public DevInfo findMasterByHandle(int handle) {
		synchronized (userlist) {
			for (int i = 0; i < userlist.size(); i++) {
				UserInfo user = userlist.get(i);
				if (user == null || user.dev == null || user.dev.length == 0) {
					continue;
				}
				for (int j = 0; j < user.dev.length; j++) {
					if (user.dev[j] == null || user.dev[j].num_objs == 0) {
						continue;
					}
					for (int k = 0; k < user.dev[j].num_objs; k++) {
						if (handle == user.dev[j].objs[k].handle) {
							// Returns the user's first device, dev[0], even when the object was
							// found under a later dev[j].
							return user.dev[0];
						}
					}
				}
			}
		}
		return null;
	}

	/* 用户名和登陆密码保存在本地的相关操作 */

	/**
	 * 把数据库中保存的用户数据加入到userlist中
	 * @param context
	 */
	public void initFormLocalSaveInfo(Context context) {
		if (!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {
			// Loading from the database happens only when linkage is not supported.
			SQLiteHelper.getInstance().add_all_local_users(context);
		}
	}

	/**
	 * 把所有用户数据保存到数据库
	 * @param context
	 */
	public void saveAllUserInfo(Context context) {
		if (!Config.getInstance(CLibApplication.getAppContext()).is_support_linkage) {
			SQLiteHelper sqliteHelper = SQLiteHelper.getInstance();
			// Replaces all stored users: deletes every row, then inserts the current snapshot.
			sqliteHelper.del_all_localuser(context);
			sqliteHelper.insert_localuser(context, getAllUserInfo());
		}
	}

	/**
	 * 把某个用户数据保存到数据库
	 * @param context
	 * @param user
	 */
	public void saveUserInfo(Context context, UserInfo user) {
		// Unlike saveAllUserInfo, this update does not check linkage support.
		SQLiteHelper sqliteHelper = SQLiteHelper.getInstance();
		sqliteHelper.update_localuser(context, user);
	}

	/**
	 * 使所有用户重新登陆
	 */
	public void allUserForceRelogin() {
		if (userlist == null)
			return;
		// Iterates a snapshot so forceLogin runs without holding the list lock.
		for (UserInfo user : getAllUserInfo()) {
			user.forceLogin();
		}
	}

	/**
	 * 判断是否有正在升级的设备
	 * @return
	 */
	public boolean hasUpgradingDev() {
		if (userlist != null && userlist.size() > 0) {
			for (UserInfo user : getAllUserInfo()) {
				DevInfo devInfo = user.getMasterDeviceInfo();
				if (devInfo != null && devInfo.upInfo != null
						&& devInfo.upInfo.getCurrentStatus() == 3) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasSmartDev(boolean is_clib) {
		int smart_num = hasSmartDev(is_clib,false);
		return (smart_num != 0);
	}
	
	/**
	 * Checks every online device of every user, not just masters. Devices with airPlug use
	 * smart_on_enable; others use com_udp_info.smart_on only when is_support_public_smart_on is
	 * set. With return_num false the first hit returns 1; with return_num true and two such
	 * devices it returns 2.
	 */
	public int hasSmartDev(boolean is_clib,boolean return_num) {
		ArrayList<UserInfo> users = null;
		if (is_clib) {
			// Copies CLib.UserList under its own lock so the scan runs unlocked.
			synchronized (CLib.UserList) {
				users = new ArrayList<UserInfo>(CLib.UserList);
			}
		} else {
			users = getAllUserInfo();
		}
		int smart_num = 0;
		if (users != null && !users.isEmpty()) {
			for (UserInfo u : users) {
				if (u.dev != null && u.dev.length > 0) {
					for (int i = 0; i < u.dev.length; i++) {
						DevInfo devInfo = u.dev[i];
						if (devInfo != null && devInfo.is_online) {
							if (devInfo.airPlug != null) {
								if (devInfo.airPlug.smart_on_enable) {
									if (!return_num) {
										return smart_num+1;//if return_num is false, only the existence matters, return 1
									} 
									smart_num++;
								}
							} else if(devInfo.com_udp_info != null){
								if (devInfo.com_udp_info.is_support_public_smart_on) {
									if (devInfo.com_udp_info.smart_on) {
										if (!return_num) {
											return smart_num+1;//if return_num is false, only the existence matters, return 1
										}
										smart_num ++;
									}
								}
							}

						}
					}
				}
			}
		}
		return smart_num;
	}


	/**
	 * @param obj_handle
	 * @param is_clib
	 * @return
	 */
	public static Obj getObjByHandle(int obj_handle, boolean is_clib) {
		// is_clib picks CLib's handle lookup; otherwise the search runs over this manager's list.
		return is_clib ? CLib.ObjLookupByHandle(obj_handle) : sharedUserManager().findObjectByHandle(obj_handle);
	}

	public static Obj getObjBySn(long sn, boolean is_clib) {
		if (is_clib) {
			return CLib.ObjLookupBySn(sn);
		} else {
			return sharedUserManager().findObjBySn(sn);
		}
	}


	/**
	 * 获取所有的设备sn
	 * @param is_clib
	 * @return
	 */
	public static ArrayList<Long> getAllDevSn(boolean is_clib){
		ArrayList<Long> devSn = new ArrayList<Long>();
		ArrayList<DevInfo> devInfoList = getAllDevInfo(is_clib);
		for(DevInfo devInfo:devInfoList){
			devSn.add(devInfo.sn);
		}
		return devSn;
		
	}

	/**
	 * 获取所有的设备信息
	 * @param is_clib
	 * @return
	 */
	public static ArrayList<DevInfo> getAllDevInfo(boolean is_clib) {
		ArrayList<DevInfo> devs = new ArrayList<DevInfo>();
		if (is_clib) {
			ArrayList<UserInfo> users;
			synchronized (CLib.UserList) {
				users = new ArrayList<UserInfo>(CLib.UserList);
			}
			if ((null == users) || (users.size() <= 0)) {
				return devs;
			}
			// The CLib branch adds every device of each user, while the other branch adds only
			// each user's master device.
			for (UserInfo info : users) {
				if (null == info.dev) {
					continue;
				}
				DevInfo[] newdevs = info.dev;
				for (DevInfo dev : newdevs) {
					devs.add(dev);
				}
			}

		} else {
			ArrayList<UserInfo> users = sharedUserManager().getAllUserInfo();
			for (UserInfo user : users) {
				DevInfo info = user.getMasterDeviceInfo();
				if (info != null) {
					devs.add(info);
				}
			}
		}
		return devs;
	}

	/**
	 * 根据设备的子类型获取所有的设备
	 * @param subType
	 * @param is_clib
	 * @return
	 */
	public static ArrayList<DevInfo> getAllDevBySubtype(int subType, boolean is_clib) {
		ArrayList<DevInfo> devs = getAllDevInfo(is_clib);
		ArrayList<DevInfo> res = new ArrayList<DevInfo>();
		for(DevInfo dev:devs){
			if(dev.sub_type == subType){
				res.add(dev);
			}
		}
		return res;
	}

	/**
	 * 获得所有没有绑定的节点
	 * @return
	 */
	public static ArrayList<Long> getAllSlaveNoUnbindSns(){
		// Collects the sn of every non-null object whose status is non-zero, over all users'
		// master devices.
		ArrayList<UserInfo> userlist = UserManager
				.sharedUserManager().getAllUserInfo();
		ArrayList<Long> sns = new ArrayList<Long>();
		for (UserInfo user : userlist) {
			DevInfo devInfo = user.getMasterDeviceInfo();
			if (devInfo == null || devInfo.objs == null
					|| devInfo.objs.length <= 0) {
				continue;
			}
			for (Obj obj : devInfo.objs) {
				if (obj != null && obj.status != 0) {
					sns.add(obj.sn);
				}
			}
		}
		return sns;
	}

}
