/*
 * Collects menu entries as two parallel lists, one of MoreMenuData for display and one of click
 * handlers at the same index, then hands the entries and one shared listener to the page, which
 * must be a BaseActivity or a BaseTabActivity. The shared listener picks the handler by the
 * position it receives. Common entries take their icon and title from two static maps that are
 * filled on first use, and their handler runs onItem, which acts on the device found by the menu's
 * handle. setActivity should come before addToActivity and before any click, because both read the
 * page and the handle.
 */
package com.ixnezo.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.AppAboutActivity;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.PhoneInputNumActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SwitchAccountActivity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Builds a page's side menu from the common entries (ItemId) and the page's own entries, puts it
 * into the page (BaseActivity or BaseTabActivity) and runs the entry that the user picks.
 */
public class MoreMenu {

	/**
	 * Each value has an icon set in initIcons, a title set in initTitles and a case in onItem.
	 */
	public enum ItemId {
		SETTINGS, REBOOT, UPGRADE, ABOUT, PHONE, PHONE_PWD, PHONE_SWITCH, FAQ, QUIT
	}

	public interface OnClickItem {
		public void onClick(String menuName);
	}

	/**
	 * Shared by every MoreMenu and filled only when empty, so the titles keep the language of
	 * their first fill unless initTitles is called again.
	 */
	private static final Map<ItemId, Integer> sIcons = new EnumMap<ItemId, Integer>(ItemId.class);
	private static final Map<ItemId, String> sTitles = new EnumMap<ItemId, String>(ItemId.class);

	public static void initIcons() {
		sIcons.put(ItemId.SETTINGS, R.drawable.air_plug_menu_settin);
		sIcons.put(ItemId.REBOOT, R.drawable.more_menu_reboot);
		sIcons.put(ItemId.UPGRADE, R.drawable.more_menu_upgrade);
		sIcons.put(ItemId.ABOUT, R.drawable.air_plug_menu_about);
		sIcons.put(ItemId.PHONE, R.drawable.more_menu_dev_info);
		sIcons.put(ItemId.PHONE_PWD, R.drawable.more_menu_dev_info);
		sIcons.put(ItemId.PHONE_SWITCH, R.drawable.more_menu_dev_info);
		sIcons.put(ItemId.FAQ, R.drawable.air_plug_menu_about);
		sIcons.put(ItemId.QUIT, R.drawable.more_menu_reboot);
	}

	/** The titles follow the language of the application context at the time of the call. */
	public static void initTitles() {
		Context c = CLibApplication.getInstance();
		sTitles.put(ItemId.SETTINGS, c.getString(R.string.system_settings));
		sTitles.put(ItemId.REBOOT, c.getString(R.string.sys_dev_reroot));
		sTitles.put(ItemId.UPGRADE, c.getString(R.string.more_menu_upgrade));
		sTitles.put(ItemId.ABOUT, c.getString(R.string.sys_settings_about));
		sTitles.put(ItemId.PHONE, c.getString(R.string.v3_list_userphone));
		sTitles.put(ItemId.PHONE_PWD, c.getString(R.string.page_change_password_title));
		sTitles.put(ItemId.PHONE_SWITCH, c.getString(R.string.switch_account));
		sTitles.put(ItemId.FAQ, c.getString(R.string.more_menu_faq));
		sTitles.put(ItemId.QUIT, c.getString(R.string.phone_more_exit));
	}

	private Activity mActivity;
	private int mHandle;
	/**
	 * mDatas and mClicks always grow together, so entry i's handler is mClicks.get(i), which the
	 * menu listener looks up by the position it is given.
	 */
	private final List<MoreMenuData> mDatas = new ArrayList<MoreMenuData>();
	private final List<OnClickItem> mClicks = new ArrayList<OnClickItem>();

	public void setActivity(Activity activity, int handle) {
		mActivity = activity;
		mHandle = handle;
	}

	public void add(int icon, String title, OnClickItem click) {
		mDatas.add(new MoreMenuData(icon, title));
		mClicks.add(click);
	}

	/**
	 * Fills the static maps on first use, then adds the common entry with a handler that passes
	 * the captured id to onItem.
	 */
	public void add(final ItemId id) {
		if (sIcons.isEmpty())
			initIcons();
		if (sTitles.isEmpty())
			initTitles();
		add(sIcons.get(id), sTitles.get(id), new OnClickItem() {
			@Override
			public void onClick(String menuName) {
				onItem(id);
			}
		});
	}

	/**
	 * @param left true: the page's left drawer, opened by the back button; false: the right menu
	 */
	public void addToActivity(boolean left) {
		// One listener serves the whole menu: which is the tapped entry's position, so the range
		// and null check ignore any position without a handler, and the text is passed on as the
		// menu name.
		CustomDialogInterface.OnClickListener listener = new CustomDialogInterface.OnClickListener() {
			@Override
			public void onClick(CustomDialogInterface dialog, int which, CharSequence text) {
				if (which >= 0 && which < mClicks.size() && mClicks.get(which) != null)
					mClicks.get(which).onClick(String.valueOf(text));
			}
		};
		// A page of neither type gets no menu; only the left drawer also receives the handle.
		if (mActivity instanceof BaseActivity) {
			BaseActivity a = (BaseActivity) mActivity;
			if (left)
				a.setLeftMoreMenu(true, mDatas, mHandle, listener);
			else
				a.setMoreMenu(true, mDatas, listener);
		} else if (mActivity instanceof BaseTabActivity) {
			BaseTabActivity a = (BaseTabActivity) mActivity;
			if (left)
				a.setLeftMoreMenu(true, mDatas, mHandle, listener);
			else
				a.setMoreMenu(true, mDatas, listener);
		}
	}

	private void onItem(ItemId id) {
		Activity a = mActivity;
		// The device is looked up again on each click, so REBOOT and UPGRADE see its current
		// state; dev may be null, and every case that uses it checks first.
		DevInfo dev = MyUtils.getDevByHandle(mHandle, Config.getInstance(a).getAirPlugIsPhoneUser());
		Intent intent = new Intent();
		switch (id) {
		case SETTINGS:
			UIHelper.showSystemSettingPage(a, mHandle, 2);
			break;
		case REBOOT:
			// Rebooting asks for confirmation only while the device is online; otherwise the user
			// sees an offline alert.
			if (dev != null && dev.is_online)
				CustomSlidDialog.msgDevRebootDialog(a, mHandle, MyUtils.formatSnShow(dev.sn)).show();
			else
				AlertToast.showAlert(a, a.getString(R.string.sys_dev_offline));
			break;
		case UPGRADE:
			// Starts downloading the upgrade that the device reports as ready and closes the page;
			// if none is ready, the click does nothing.
			if (dev != null && dev.isUpgradeRead()) {
				dev.upInfo.download();
				a.finish();
			}
			break;
		case ABOUT:
			intent.putExtra("handle", mHandle);
			intent.putExtra("is_v3_list", true);
			intent.setClass(a, AppAboutActivity.class);
			a.startActivity(intent);
			break;
		case PHONE:
			intent.putExtra("isRegister", true);
			intent.putExtra("is_v3_login", true);
			intent.setClass(a, PhoneInputNumActivity.class);
			a.startActivity(intent);
			break;
		case PHONE_PWD:
			intent.putExtra("handle", mHandle);
			intent.setClass(a, PhoneChangePwdActivity.class);
			a.startActivity(intent);
			break;
		case PHONE_SWITCH:
			intent.putExtra("handle", mHandle);
			intent.setClass(a, SwitchAccountActivity.class);
			a.startActivity(intent);
			break;
		case FAQ:
			UIHelper.showWebViewPage(a, a.getString(R.string.more_menu_faq_url), a.getString(R.string.more_menu_faq));
			break;
		case QUIT:
			CustomSlidDialog.msgQuitDialog(a).show();
			break;
		}
	}
}
