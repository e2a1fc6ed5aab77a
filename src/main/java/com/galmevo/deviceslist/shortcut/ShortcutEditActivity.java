/*
 * Lists online devices that can be linked to a quick button and preselects the ones already bound
 * to it. On "Next" it turns the chosen items into a shortcut rule JSON and hands it to
 * ShortcutEditNameAvtivity. The base list activity pulls its content through the obtain*
 * callbacks. mBtnIndex, read from the "button_index" extra as a 1-based button number, picks which
 * stored shortcut supplies the default selection. mPreSelectedSns lets a return from the name page
 * restore the last choice instead of the stored one.
 */
package com.galmevo.deviceslist.shortcut;

import android.os.Bundle;
import android.view.View;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFGWDev;
import com.ixnezo.devtype.ShareData;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.Log;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageDeviceStatusRevertHelper;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.label.BaseDevListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷按钮的设备选择页面
 */
public class ShortcutEditActivity extends BaseDevListActivity {
	/**
	 * 1-based button number (1 to 6 from ShortcutFragment); one is subtracted to get the stored
	 * shortcut slot.
	 */
	private int mBtnIndex;
	private List<Long> mPreSelectedSns = new ArrayList<>();

	@Override
	protected void onStart() {
		super.onStart();
		// Title buttons are cleared on every start, so Next is added at most once per onStart and
		// never over an empty list.
		cleranTitleButton();
		if (!devListIsEmpty()) {
			addNextBtn();
		}
	}

	@Override
	protected void takeBundleParams(Bundle bundle) {
		if (null != bundle) {
			mBtnIndex = bundle.getInt("button_index");
		}
	}

	@Override
	protected void initTitleView(int resId) {
	}

	@Override
	protected String obtainEmptyViewTips() {
		return getString(R.string.label_not_add_device);
	}

	@Override
	protected String obtainEmptyViewDesc() {
		return null;
	}

	@Override
	protected int obtainEmptyViewIconRid() {
		return 0;
	}

	@Override
	protected String obtainTopTips() {
		return getString(R.string.quick_btn_sel_dev_tips);
	}

	@Override
	protected List<DevInfo> obtainShowDevs() {
		List<UserInfo> userInfoList = UserManager.sharedUserManager().getAllUserInfo();
		List<DevInfo> devInfoList = new ArrayList<DevInfo>();
		long start = System.currentTimeMillis();
		for (UserInfo userInfo : userInfoList) {
			DevInfo devInfo = userInfo.getMasterDeviceInfo();
			// An offline master device is skipped together with all of its children.
			if (null != devInfo && devInfo.is_online) {
				WuDev wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
				if(null == wudev) {
					continue;
				}
				// linkage types 2 and 3 are the controllable devices
				if(wudev.getLnkgType() == 2 || wudev.getLnkgType() == 3) {
					devInfoList.add(devInfo);
				}
				// An RF gateway's sub-devices are checked even when the gateway itself is not of
				// linkage type 2 or 3; a child is added only when its obj_status equals 2 and its
				// own type passes the same check.
				if(wudev instanceof RFGWDev) {
					UserInfo[] childUsers = DevInfo.buildRFSlaveVirtualUserInfos(userInfo);
					if(null == childUsers) {
						continue;
					}
					for(UserInfo usr : childUsers) {
						devInfo = usr.getMasterDeviceInfo();
						if(null != devInfo && devInfo.obj_status == 2) {
							wudev = ShareData.getDevTypeCallback().getDevTypeClass(devInfo);
							if (null == wudev) {
								continue;
							}
							if (wudev.getLnkgType() == 2 || wudev.getLnkgType() == 3) {
								devInfoList.add(devInfo);
							}
						}
					}
				}
			}
		}
		long cost = System.currentTimeMillis() - start;
		Log.Activity.d("--sy get devs cost:"+cost);
		return devInfoList;
	}

	@Override
	protected List<Long> obtainSeletedSn() {
		// Serials from the last Next click win; otherwise slot mBtnIndex - 1 is read, e.g. button
		// 3 reads slot 2.
		if (null != mPreSelectedSns && !mPreSelectedSns.isEmpty()) {
			return mPreSelectedSns;
		}
		return LinkageManager.getInstance().getShortcutDevSnOfCurCommunity(mBtnIndex - 1);
	}

	private void addNextBtn() {
		addTitleButton(getString(R.string.common_next), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				List<DevInfo> selected = getAllSelectedDev();
				List allItems = getAllSelectItems();
				// Without a selection nothing is passed on, and a null rule JSON also leaves the
				// user here with no message.
				if(null != selected && !selected.isEmpty()) {
					mPreSelectedSns.clear();
					getPreSelectedSns(selected, mPreSelectedSns);
					// The rule is built from every list item with an empty name; the name page
					// writes the real name into it.
					String ruleJson = LinkageDeviceStatusRevertHelper.buildShortcutRule("", allItems);
					Log.Activity.d("--debug ruleJson:"+ruleJson);

					if(null != ruleJson) {
						Bundle bundle = new Bundle();
						bundle.putInt("ButtonIndex", mBtnIndex);
						bundle.putString("RuleJson", ruleJson);
						UIHelper.showPage(ShortcutEditActivity.this, ShortcutEditNameAvtivity.class, bundle);
					}
				}else {
					AlertToast.showShortAlert(ShortcutEditActivity.this, getString(R.string.quick_btn_edit_no_sel_tips));
				}
			}
		});
		setRightContainerPadding(0, 0, getResources().getDimensionPixelSize(R.dimen.config_dev_list_item_text_size), 0);
	}

	private void getPreSelectedSns(List<DevInfo> devList, List<Long> result) {
		for(DevInfo dev : devList) {
			result.add(dev.sn);
		}
	}

}
