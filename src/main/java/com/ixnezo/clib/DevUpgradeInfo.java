/*
 * Keeps a process-wide record of devices with a firmware upgrade ready, keyed by device handle,
 * and uses it to add and badge a firmware-upgrade entry in a device's more-menu. devUpCallBack
 * fills the record from library events: types 1 and 2 drop a handle's entry, type 3 asks the
 * library for an upgrade check, and type 34 stores the device state and object handle. The menu
 * methods read that record to show or hide a "New" badge on the captured menu view, then pass each
 * call on to CmtMsgManager. getInstance must run first, because it sets the context and managers
 * that the other methods use.
 */
package com.ixnezo.clib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.Button;

import com.ixnezo.utils.BitmapUtils;
import com.ixnezo.utils.CmtMsgManager;
import com.ixnezo.utils.Config;
import com.ixnezo.view.BadgeView;
import com.ixnezo.view.MoreMenuData;
import com.galmevo.airplug.DevControlledUpgradeActivity;
import com.galmevo.airplug.R;

import java.util.List;

public class DevUpgradeInfo {
    private static final int LANGUAGE_ZH = 1;
    private static final int LANGUAGE_EN = 2;

    private static DevUpgradeInfo _instance = null;
	/**
	 * Shared by every caller. getInstance creates both maps once, and within this class they are
	 * then read and written only inside synchronized (this).
	 */
	public static SparseArray<DevStateInfo> readyUpgradeDev;
    /**
     * Maps a device handle to the object handle that came with its type-34 event.
     */
    public static SparseArray<Integer> readyUpgradeDevObjecthandle;
	private Context context;
    private View dev_up_view;
    private BadgeView devUpIconBadge;
    private CmtMsgManager cmtManager;
    private BitmapUtils bitmapUtils;
	/**
	 * Starts as Chinese; init changes it only for "en" or "zh", so any other code keeps the
	 * earlier value.
	 */
	private int language = LANGUAGE_ZH;

    private DevUpgradeInfo() {

    }

    @SuppressLint("UseSparseArrays")
    public static DevUpgradeInfo getInstance(Context context) {
        if (_instance == null) {
            _instance = new DevUpgradeInfo();
            readyUpgradeDev = new SparseArray<DevStateInfo>();
            readyUpgradeDevObjecthandle = new SparseArray<Integer>();
        }
        _instance.context = context;
        _instance.init(context);
        _instance.bitmapUtils = BitmapUtils.getInstance(context);
        _instance.cmtManager = CmtMsgManager.getInstance(context);
        return _instance;
    }

    private void init(Context context){
        String language = Config.getInstance(context).getLanguage();
        if (language.equals("en")) {
            this.language = LANGUAGE_EN;
        } else if (language.equals("zh")) {
            this.language = LANGUAGE_ZH;
        }
    }
    public void resetDevStateInfos(int hd) {
		synchronized (this) {
			DevUpgradeInfo.readyUpgradeDev.remove(hd);
			DevUpgradeInfo.readyUpgradeDevObjecthandle.remove(hd);
		}
    }

    public DevStateInfo getUpgradeDevInfo(int hd) {
    	synchronized (this) {
    		// An empty map returns null, the same result as a handle that is not stored.
    		if (DevUpgradeInfo.readyUpgradeDev.size() > 0) {
    			return DevUpgradeInfo.readyUpgradeDev.get(hd);
    		}
    		return null;
		}
    }

	public int getUpgradeDevObjhandle(int hd) {
		synchronized (this) {
			if (DevUpgradeInfo.readyUpgradeDevObjecthandle.size() > 0) {
				Integer devHd = DevUpgradeInfo.readyUpgradeDevObjecthandle.get(hd);
				// Both a missing handle and an empty map give 0.
				if (devHd == null) {
					return 0;
				}
				return devHd;
			}
			return 0;
		}
	}
    public void setDevUpMenuItem(Context context, List<MoreMenuData> moreItems, int hd) {
		if (null != moreItems) {
			int size = moreItems.size();

			MoreMenuData devUpdate = new MoreMenuData(R.drawable.dev_upgrade, context.getString(R.string.dev_firmware_upgrade));

			// Puts the upgrade entry ahead of the last two items: with 5 items it goes to index 3.
			// With 0 or 1 items it is appended.
			if (size > 1) {
				moreItems.add(size - 2, devUpdate);
			} else {
				moreItems.add(devUpdate);
			}

			this.cmtManager.setCmtMsgMenuItem(context, moreItems, hd);
		}
	}

    public void setDevUpMenuItemSkipEv(Activity ma, String menuItem, int hd) {
    	// Matching is by the localized title, so this string must be the one used when the entry
    	// was added.
    	if (menuItem.equals(ma.getString(R.string.dev_firmware_upgrade))) {
    		Intent intent = new Intent(ma, DevControlledUpgradeActivity.class);
    		Bundle dev_up_bundle = new Bundle();
    		dev_up_bundle.putInt("dev_upgrade_handle", hd);
            intent.putExtras(dev_up_bundle);
            ma.startActivity(intent);
		}

    	// Every selection, including the upgrade one, is also passed to the comment-message
    	// manager.
    	this.cmtManager.setCmtMsgMenuItemSkipEv(ma, menuItem, hd);
    }

    public void refreshDevUpMenuItem(Context context, int hd) {
    	if (dev_up_view != null) {
    		// The badge shows only after a type-34 event has stored a state for this handle.
    		if (this.getUpgradeDevInfo(hd) != null) {
				this.showDevUpViewIconNew(dev_up_view);
    		} else {
				this.dismissDevUpViewIconNew();
			}
		}

    	this.cmtManager.refreshCmtMsgMenuItem(context, hd);
    }

    public void refreshDevUpMenuButton(Context context,Button ui_menu,int handle) {
    	if (this.getUpgradeDevInfo(handle) != null) {
    		if (ui_menu != null)
    			bitmapUtils.display(ui_menu, R.drawable.com_access_more_new);
		} else {
			// The comment-message refresh runs only when no upgrade is pending and the button
			// exists.
			if (ui_menu != null) {
				bitmapUtils.display(ui_menu, R.drawable.com_access_more);
				this.cmtManager.refreshCmtMsgMenuButton(context, ui_menu, handle);
			}
		}
	}

    public void getDevUpMenuItemCallBack(View view, String name) {
        if (name != null) {
            if (name.equals(context.getString(R.string.dev_firmware_upgrade))) {
                // Clearing the badge when the view changes makes showDevUpViewIconNew build a new
                // badge on the new view, instead of reusing the one tied to the old view.
                if (dev_up_view != view) {
                    devUpIconBadge = null;
                }
                dev_up_view = view;
            }

            cmtManager.getCmtMsgMenuItemCallBack(view, name);
		}
    }

    public void devUpCallBack(int cltype, int hd, int param) {
		if (cltype == 1 || cltype == 2) {
			this.resetDevStateInfos(hd);
		} else if (cltype == 3) {
			UserInfo user = CLib.UserLookup(hd);
			if (user != null) {
				if (user.is_login) {
					DevInfo dev = CLib.DevLookup(hd);
					if (dev != null) {
						// The check runs only for a logged-in user whose device lookup succeeds.
						CLib.ClDevUpgradeCheck(hd, this.language);
					}
				}
			}
		} else if (cltype == 34) {
			// For type 34, hd is an object handle; the entries are stored under the device's own
			// handle, so lookups by device handle find them.
			DevInfo dev = CLib.DevLookupbyObjectHandle(hd);
			if (dev == null) {
				return;
			}

			DevStateInfo devState = CLib.ClGetDevStateInfo(hd);
			if (devState != null) {
				synchronized (this) {
					DevUpgradeInfo.readyUpgradeDevObjecthandle.put(dev.handle, hd);
					DevUpgradeInfo.readyUpgradeDev.put(dev.handle, devState);
				}
			}
		}
    }

    /**
     * The badge is created once per captured menu view and stays bound to that view.
     */
    private void showDevUpViewIconNew(View view){
        if(devUpIconBadge == null){
        	devUpIconBadge = new BadgeView(context, view);
        	devUpIconBadge.setText("New");
        }
        if(!devUpIconBadge.isShown())
        {
        	devUpIconBadge.show();
        }
    }
    private void dismissDevUpViewIconNew(){
        // toggle() hides the badge here, because it is reached only while the badge is shown.
        if(devUpIconBadge != null && devUpIconBadge.isShown())
        {
        	devUpIconBadge.toggle();
        }
    }
}
