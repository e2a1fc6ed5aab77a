/*
 * Holds one user's login state and device list, starts each login-type request through CLib, and
 * answers lookups over the device array. The private app_set_login flag gates these calls: login
 * and both qrLogin overloads return 0 once it is set, linkageConfigLogin, reLogin and forceLogin
 * set it before calling CLib, and logout clears it. dev[0] serves as the master device for serial,
 * subtype, online state and nickname lookups. updateInfoByOldInfo copies login state and local
 * fields from an earlier instance and keeps a nickname for the master device across updates.
 */
package com.ixnezo.clib;

import android.content.Context;
import android.text.TextUtils;

import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SQLiteHelper;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.Map;

public class UserInfo {
	public int UserHandle;
	public boolean is_login;
	public boolean is_phone_user;
	public String username;
	public String password;
	public int last_err;
	public String vendor_id;
	public String vendor_url;
	public SoftNewestVersionInfo NewestVersionInfo;
	public int num_dev;
	public DevInfo[] dev;
	/**
	 * Set once a login of any kind has been started and cleared by logout; while true, login and
	 * both qrLogin overloads return 0 without calling CLib.
	 */
	private boolean app_set_login;
	public String local_nickname;
	public int local_online_counter = 0;
	public long local_devsn;
	public int local_devtype;
	public int local_devExtType;
	public String local_vendorid;
	protected static SQLiteHelper SQLiteUtils;

	/**
	 * delFlag values that logout passes on to LinkageManager.communityDelDev.
	 */
	public static final byte DEL_FLAG_RESET = 0;
	public static final byte DEL_FLAG_NONE = 1;

	/**
	 * 获取设备类型
	 */
	public int getUserType() {
		// Phone users, and users with no first device, report 0; otherwise the master device's
		// sub_type is returned.
		return !is_phone_user && (dev != null && dev.length > 0 && dev[0] != null) ? dev[0].sub_type : 0;
	}

	/**
	 * set login state
	 *
	 * @param flag
	 *            whether login has been requested by the app
	 */
	public void setLogin(boolean flag) {
		app_set_login = flag;
	}

	public DevInfo findDevInfoByObjHandle(int handle) {
		DevInfo tmpInfo;
		int index;

		// Scans only the first num_dev entries and matches either a device's own handle or any
		// object its findObjByHandle finds; returns the first hit or null.
		for (index = 0; index < num_dev; index++) {
			tmpInfo = dev[index];
			if (tmpInfo != null
					&& (tmpInfo.handle == handle || tmpInfo
					.findObjByHandle(handle) != null)) {
				return tmpInfo;
			}
		}
		return null;
	}

	public int linkageConfigLogin() {
		if (this.username != null && this.password != null) {
			this.app_set_login = true;
			return CLib.ClSmartConfigLogin(this, this.username, this.password, 0);
		} else {
			return -1;
		}
	}

	public int login(boolean islanuser) {
		// Returns 0 without a new request when a login was already started, so repeated calls do
		// not send duplicate logins.
		if (this.app_set_login == true) {
			return 0;
		} else {
			if (this.username != null && this.password != null) {
				this.app_set_login = true;
				// A LAN login passes only the username; otherwise both username and password go to
				// ClUserLogin.
				return islanuser ? CLib.ClUserLanLogin(this, this.username, 0)
						: CLib.ClUserLogin(this, this.username, this.password, 0);
			} else {
				return -1;
			}
		}

	}

	public int reLogin() {
		if (this.username != null && this.password != null) {
			this.app_set_login = true;
			// The credentials are only checked for presence; the relogin itself uses the stored
			// UserHandle.
			return CLib.ClUserRelogin(UserHandle);
		} else {
			return -1;
		}
	}

	public int forceLogin() {
		// Unlike login, this ignores app_set_login and issues ClUserLogin whenever both
		// credentials exist.
		if (this.username != null && this.password != null) {
			this.app_set_login = true;
			return CLib.ClUserLogin(this, this.username, this.password, 0);
		} else {
			return -1;
		}
	}

	/**
	 * 使用新密码登录
	 *
	 * @param newPwd
	 *            the new password
	 */
	public int newPasswordLogin(String newPwd) {
		if (newPwd == null) {
			return -1;
		}

		// The new password is stored before the request, so it stays in place whatever the call
		// returns; app_set_login is left unchanged.
		password = newPwd;
		return CLib.ClUserModifyLogin(UserHandle, password, 0);
	}

	public int qrLogin(String appId, String code) {
		if (this.app_set_login != true) {
			if (code == null) {
				return -1;
			} else {
				this.app_set_login = true;
				return CLib.ClUserQrLogin(this, appId, code, 0);
			}
		}
		return 0;
	}

	/**
	 * Adds a device through the handle passed in, not the UserHandle field, under the same
	 * app_set_login gate as the other overload.
	 */
	public int qrLogin(int UserHandle, String appId, String code) {
		if (this.app_set_login != true) {
			if (code == null) {
				return -1;
			} else {
				this.app_set_login = true;
				return CLib.ClPhoneUserAddQrDev(UserHandle, appId, code);
			}
		}
		return 0;
	}

	public int logout(byte delFlag) {
		// Does work only when a login was started; the flag is cleared first, so a second logout
		// returns 0.
		if (app_set_login) {
			app_set_login = false;
			if (Config.getInstance(CLibApplication.getAppContext())
					.is_support_linkage) {
				// With linkage support, the master device's sn is removed from the community;
				// without devices, a 12-digit username is parsed as the sn instead, and a parse
				// exception is logged before falling through to 0.
				if (dev != null && dev.length > 0) {
					return LinkageManager.getInstance().communityDelDev(
							new long[]{dev[0].sn}, delFlag);
				} else if (nameIsSn()) {
					try {
						return LinkageManager.getInstance().communityDelDev(
								new long[]{Long.valueOf(username)}, delFlag);
					} catch (Exception e) {
						Log.Activity.d("del community dev "+username+" failed");
					}
				}
			}
		}
		return 0;
	}

	public boolean isAlreadySetLogin() {
		return app_set_login;
	}

	public Map<Integer, ArrayList<DevInfo>> lookupAllSortedDevInfo(int subType) {
		return null;
	}

	/**
	 * Takes over login state and locally kept information from an older
	 * instance of this user.
	 *
	 * @param userer
	 *            the older instance
	 */
	public void updateInfoByOldInfo(int locatDiscoverType, UserInfo userer) {
		if (userer == null) {
			return;
		}

		// The old instance's login flag is taken outright, while username and password are filled
		// in only where this instance lacks them (password also when empty).
		if (userer.isAlreadySetLogin()) {
			app_set_login = true;
		} else {
			app_set_login = false;
		}
		if (username == null) {
			username = userer.username;
		}

		if (password == null || password.isEmpty()) {
			password = userer.password;
		}
		local_online_counter = userer.local_online_counter;
		local_nickname = userer.local_nickname;
		local_devsn = userer.local_devsn;
		local_devtype = userer.local_devtype;
		local_devExtType = userer.local_devExtType;

		DevInfo otherMasterDeviceInfo = null;
		// The remaining steps run only when both this instance and the old one have a master
		// device.
		DevInfo masterDeviceInfo = getMasterDeviceInfo();
		if (masterDeviceInfo != null) {
			otherMasterDeviceInfo = userer.getMasterDeviceInfo();

			if (otherMasterDeviceInfo != null) {
				if (otherMasterDeviceInfo.upInfo != null) {
					otherMasterDeviceInfo.upInfo
							.refreshUpInfo(masterDeviceInfo);
				}

				// When the old local_devtype was 0, the current master's sub_type replaces it.
				if (userer.local_devtype == 0) {
					local_devtype = masterDeviceInfo.sub_type;
				}

				/* refresh slave upgrade info */
				if (otherMasterDeviceInfo.rfSlaveUpgrade != null) {
					otherMasterDeviceInfo.rfSlaveUpgrade
							.refreshUpInfo(masterDeviceInfo);
				}

				Log.CLib.d("nickname=" + masterDeviceInfo.nickname);
				Log.CLib.d("local_nickname=" + local_nickname);
				Log.CLib.d("local_online_counter=" + local_online_counter);

				// Online with no nickname, the saved local nickname is shown for up to three
				// updates: counter values 0, 1 and 2 reuse it and count up, and at 3 the saved
				// nickname is cleared. A non-empty nickname is saved and resets the counter.
				// Offline, an empty nickname is filled from the saved one and the counter resets.
				if (masterDeviceInfo.is_online) {
					if (masterDeviceInfo.nickname == null
							|| masterDeviceInfo.nickname.length() <= 0) {
						// keep showing the locally known nickname for a few updates
						if (local_online_counter < 3) {
							masterDeviceInfo.nickname = local_nickname;
							local_online_counter++;
						} else {
							local_nickname = "";
						}
					} else {
						local_nickname = masterDeviceInfo.nickname;
						local_online_counter = 0;
					}
				} else {
					if (TextUtils.isEmpty(masterDeviceInfo.nickname)){
						masterDeviceInfo.nickname = local_nickname;
					}
					local_online_counter = 0;
				}

				// Writes this user back through update_localuser only for discover type 4 with an
				// online master whose info differs from the old master's.
				if (locatDiscoverType == 4
						&& masterDeviceInfo.is_online
						&& masterDeviceInfo
						.isDiffSqlDevInfo(otherMasterDeviceInfo)) {
					SQLiteHelper.getInstance().update_localuser(
							CLibApplication.getAppContext(), this);
				}
			}
		}
	}

	/**
	 * reset all subObjects' info include subDeviceList,sceneList etc.
	 */
	public void resetAllSubObjectInfo() {
		DevInfo tmpDev;
		int index;

		if (dev == null) {
			return;
		}

		for (index = 0; index < num_dev; index++) {
			tmpDev = dev[index];
			if (tmpDev != null) {
				tmpDev.resetAllSubObjectInfo();
			}
		}
	}

	/**
	 * True only for exactly 12 ASCII digits: the flag is set when index 11 passes, and any
	 * non-digit breaks out with false. For example "012345678901" gives true and "01234567890a"
	 * gives false.
	 */
	public boolean nameIsSn() {
		boolean isStrSn = false;

		if (username != null && username.length() == 12) {
			for (int i = 0; i < 12; i++) {
				if (username.charAt(i) < '0' || username.charAt(i) > '9') {
					isStrSn = false;
					break;
				} else if (i == 11) {
					isStrSn = true;
				}
			}
		}

		return isStrSn;
	}

	private long tryConvertNameToSn() {
		if (nameIsSn()) {
			// nameIsSn has already confirmed 12 digits, which fit in a long; 0 is returned when
			// the name is not such a serial.
			return Long.parseLong(username);
		} else {
			return 0;
		}
	}

	public long lookupUserDevSn() {
		DevInfo dummy = getMasterDeviceInfo();
		if (dummy != null) {
			return dummy.sn;
		} else {
			return tryConvertNameToSn();
		}
	}

	public int lookupUserDevInfoSubtype() {
		DevInfo dummy = getMasterDeviceInfo();
		if (dummy != null) {
			return dummy.sub_type;
		} else {
			return 0;
		}
	}

	/*
	 * get master device's info
	 */
	public DevInfo getMasterDeviceInfo() {
		if (dev != null && dev.length > 0) {
			return dev[0];
		} else {
			return null;
		}
	}

	/*
	 * get master device's isonline state
	 */
	public boolean isMasterDeviceOnline() {
		DevInfo masterInfo = getMasterDeviceInfo();
		if (masterInfo != null) {
			return masterInfo.is_online;
		} else {
			return false;
		}
	}

	/*
	 * find the corresponding deviceInfo
	 */
	public DevInfo lookupDevInfoBySn(long sn) {
		DevInfo info = null;
		if (dev != null) {
			for (DevInfo elem : dev) {
				if (elem != null && elem.sn == sn) {
					info = elem;
					break;
				}
			}
		}
		return info;
	}

	public ArrayList<DevInfo> lookupAllDevInfo() {
		return lookupDevInfoBySubype(0);
	}

	public ArrayList<DevInfo> lookupDevInfoBySubype(int subType) {
		// Only the first num_dev entries are read; subType 0 matches every device, which is how
		// lookupAllDevInfo gets the full list. An absent or empty array gives an empty list.
		int subTotalCount = 32;
		ArrayList<DevInfo> devInfos = new ArrayList<DevInfo>(subTotalCount);
		if (dev == null || dev.length == 0) {
			return devInfos;
		}
		for (int index = 0; index < num_dev; index++) {
			if (subType == 0 || subType == dev[index].sub_type) {
				devInfos.add(dev[index]);
			}
		}
		return devInfos;
	}

	public void addAPlugV3(UserInfo u, Context context) {

		// Also assigns the static SQLiteUtils field, shared by every instance.
		SQLiteUtils = SQLiteHelper.getInstance();
		ArrayList<UserInfo> localUsers = UserManager.sharedUserManager()
				.getAllUserInfo();
		// Adds each locally stored user's device to user u: the master device's formatted sn and
		// password when one exists, otherwise the stored local_devsn with that user's password.
		for (int i = 0; i < localUsers.size(); i++) {
			UserInfo localUser = localUsers.get(i);
			DevInfo localDevInfo = localUser.getMasterDeviceInfo();
			if (localDevInfo == null) {
				CLib.ClUserAddDev(u.UserHandle, localUser.local_devsn + "", localUser.password);
				continue;
			}

			CLib.ClUserAddDev(u.UserHandle,
					MyUtils.FormatSn(localDevInfo.sn), localDevInfo.password);
		}
		// The local_user table is deleted after all the adds have been issued.
		SQLiteUtils.DelTable(context, "local_user");

	}
}
