/*
 * Shows the firmware upgrade screen for one device, named by the dev_upgrade_handle extra, and
 * drives a two-step upgrade through CLib. init looks up the device, its upgrade handle and its
 * upgrade state in DevUpgradeInfo and builds the title. upgrade_way then fills the views for one
 * of three cases: unknown device, nothing to offer, or a new version with a button. Confirming
 * calls ClSetDevUpdate. CallbackHandler sends ClDevUpdateNow once the server accepts, and it
 * resets the stored state and closes once the device accepts. A failure at either step closes the
 * progress dialog and shows a toast.
 */
package com.galmevo.airplug;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.DevStateInfo;
import com.ixnezo.clib.DevUpgradeInfo;
import com.ixnezo.clib.Slave;
import com.ixnezo.clib.SlaveStatInfo;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.dialog.CustomDialog;
import com.ixnezo.view.dialog.CustomDialogInterface;

import java.util.Arrays;
import java.util.List;

public class DevControlledUpgradeActivity extends com.galmevo.airplug.BaseActivity {
	// 设备升级
	ImageView ivUpgradeDev;// 升级设备

	TextView tvDevType;

	TextView tvVersion;

	TextView tvPublishTime;

	TextView tvNonsupportAutoUpgrade;

	TextView devDetailTitle;

	LinearLayout llDevDetail;

	Button btUpgradeSubmit;

	private DevUpgradeInfo devUpgradeInfo;

	private DevInfo dev;

	/**
	 * Device handle from the intent extra, or 0 when the key is absent. It is used for lookups and
	 * to reset the stored upgrade state.
	 */
	private int devHandle = 0;

	/**
	 * Handle that DevUpgradeInfo returns for this device. Both upgrade commands are sent to it,
	 * not to devHandle.
	 */
	private int devSlaveHandle = 0;

	/**
	 * Created only after ClSetDevUpdate returns 0. Whether it is still showing decides if the
	 * second upgrade step runs.
	 */
	private ProgressDialog pDialog;

	private DevStateInfo devStateInfo;

	/**
	 * Status of the slave at dev.idx_slave. It gives the current version shown when no upgrade is
	 * offered.
	 */
	private SlaveStatInfo slaveinfo;

	@Override
	protected void initSubView() {
		ivUpgradeDev = (ImageView) findViewById(R.id.ready_to_upgrade_dev);
		tvDevType = (TextView) findViewById(R.id.dev_type);
		tvVersion = (TextView) findViewById(R.id.version);
		tvPublishTime = (TextView) findViewById(R.id.publish_time);
		llDevDetail = (LinearLayout) findViewById(R.id.dev_detail_layout);
		devDetailTitle = (TextView) findViewById(R.id.dev_detail_title);
		tvNonsupportAutoUpgrade = (TextView) findViewById(R.id.nonsupport_auto_upgrade);
		btUpgradeSubmit = (Button) findViewById(R.id.dev_upgrade_submit);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dev_controlled_upgrade);
		Bundle bd = this.getIntent().getExtras();
		// A missing key gives 0, which init then passes to CLib.DevLookup.
		devHandle = bd.getInt("dev_upgrade_handle", 0);
		devUpgradeInfo = DevUpgradeInfo.getInstance(this);
		init();
	}

	public void init() {
		devDetailTitle.setText(getString(R.string.firmware_feature));
		dev = CLib.DevLookup(devHandle);
		devSlaveHandle = devUpgradeInfo.getUpgradeDevObjhandle(devHandle);
		devStateInfo = devUpgradeInfo.getUpgradeDevInfo(devHandle);
		StringBuffer title = new StringBuffer();
		// With a non-empty nickname the title becomes " nickname - " followed by the upgrade text;
		// otherwise it is the upgrade text alone.
		if(dev != null && !dev.nickname.equals("")) {
			title.append(" ");
			title.append(dev.nickname);
			title.append(" ").append("-").append(" ");
			title.append(getString(R.string.dev_firmware_upgrade));
		}else title.append(getString(R.string.dev_firmware_upgrade));
		if(dev!=null && dev.objs!=null) {
			// The slave whose status is shown is the entry of dev.objs at idx_slave.
			Slave slave = (Slave) dev.objs[dev.idx_slave];
			slaveinfo = CLib.clLookupSlaveStatInfo(slave.handle);
		}
		setTitle(title.toString());
		upgrade_way();
	}

	public void upgrade_way() {

		if (dev != null) {
			ivUpgradeDev.setBackgroundResource(DevInfo
					.getDevImg(dev.sub_type));
			tvDevType.setText(getDevType(dev.sub_type));
			// Any one of these shows the current-version layout and hides the button, so no
			// upgrade can be started: no state info, can_update false, device offline, or device
			// not logged in.
			if (devStateInfo == null || !devStateInfo.can_update || !dev.is_online || !dev
					.is_login) {
				// 已是最新版本
				if(slaveinfo != null){
					// Shows the slave's software version, or hides the version row when no slave
					// status was found.
					tvVersion.setText(getString(R.string.version_num)+ slaveinfo.softVersion);
				}else{
					tvVersion.setVisibility(View.GONE);
				}
				tvPublishTime.setText(getString(R.string.is_last_version));
				llDevDetail.setVisibility(View.GONE);
				btUpgradeSubmit.setVisibility(View.GONE);
				tvNonsupportAutoUpgrade.setVisibility(View.GONE);

			} else {
				tvVersion.setText(getString(R.string.version_num)
						+ devStateInfo.new_version);
				tvPublishTime.setText(getString(R.string.publish_time)
						+ devStateInfo.release_date);
				addDevNewFeature();
				// can_auto_update picks the button. When true, the text is advlevel and a click
				// starts the upgrade; when false, the text is known and a click only closes the
				// screen.
				if (devStateInfo.can_auto_update) {
					tvNonsupportAutoUpgrade.setVisibility(View.GONE);
					btUpgradeSubmit.setText(getString(R.string.advlevel));
				} else {
					tvNonsupportAutoUpgrade.setText(getString(R.string.can_not_auto_upgrade));
					btUpgradeSubmit.setText(getString(R.string.known));
				}
				setAutoUpgradeOnclikListener(btUpgradeSubmit,
						devStateInfo.can_auto_update);
			}
		}else {
			ivUpgradeDev.setBackgroundResource(R.drawable.device_unknown);
			tvDevType.setText(getString(R.string.upgrade_unknown_dev));
			tvVersion.setVisibility(View.GONE);
			tvPublishTime.setVisibility(View.GONE);
			llDevDetail.setVisibility(View.GONE);
			btUpgradeSubmit.setVisibility(View.GONE);
			tvNonsupportAutoUpgrade.setVisibility(View.GONE);
		}

	}

	/**
	 * Appends one TextView per line of release_desc to llDevDetail, each with a 16 dp top margin.
	 * A null or empty description adds no lines, but the detail layout and its title are still
	 * made visible.
	 */
	private void addDevNewFeature() {
		if(devStateInfo == null)
			return;
		llDevDetail.setVisibility(View.VISIBLE);
		devDetailTitle.setVisibility(View.VISIBLE);
		LayoutInflater mInflater = LayoutInflater.from(this);
		String releaseDesc = devStateInfo.release_desc;
		List<String> all_features = null;
		if (releaseDesc != null && !releaseDesc.equals("")) {
			all_features = makeFeature(releaseDesc);
			if (all_features != null && all_features.size() > 0) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				lp.topMargin = MyUtils.dip2px(this, 16);
				for (int i = 0, size = all_features.size(); i < size; i++) {
					TextView v = (TextView) mInflater.inflate(R.layout.dev_info_item, null);
					v.setText(all_features.get(i));
					llDevDetail.addView(v, lp);
				}
			}
		}
	}

	/**
	 * Splits on newlines. String.split drops trailing empty strings, so "a\nb\n" gives [a, b],
	 * while "a\n\nb" keeps an empty middle entry. The list comes from Arrays.asList and has a
	 * fixed size. Null is returned only when split yields no entries, as for "\n".
	 */
	private List<String> makeFeature(String f) {
		String[] temp = f.split("\n");
		List<String> features = null;
		List<String> all_features = Arrays.asList(temp);
		if (all_features.size() > 0) {
			features = all_features;
		}
		return features;

	}

	private void setAutoUpgradeOnclikListener(View view, boolean flag) {
		if (flag) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An unbound login type only gets a toast; every other login type sees the
					// confirm dialog.
					if(dev.login_type == DevInfo.LT_UNBIND){
						AlertToast.showAlert(DevControlledUpgradeActivity.this, getString(R.string.bind_phone_authority_tip));
					}else
					showDialog();
				}

			});
		} else {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}

			});
		}
	}

	private void showDialog() {
		CustomDialog ad = new CustomDialog(this);
		ad.setTitle(getString(R.string.warn))
				.setMessage(getString(R.string.warn_content))
				.setPositiveButton(getString(R.string.common_ok), new CustomDialogInterface.OnClickListener() {

					@Override
					public void onClick(CustomDialogInterface dialog, int whichButton,
							CharSequence text) {
						// Step one. A return of 0 closes the confirm dialog and opens a cancelable
						// progress dialog that waits for the UE_DEV_UPGRADE_SET events. Any other
						// return shows command_error and leaves the confirm dialog open.
						if (CLib.ClSetDevUpdate(devSlaveHandle) == 0) {
							dialog.dismiss();
							pDialog = ProgressDialog.show(
									DevControlledUpgradeActivity.this, "",
									getString(R.string.notice_server));
							pDialog.setCancelable(true);
						} else {
							AlertToast.showAlert(DevControlledUpgradeActivity.this, getString(R.string.command_error));
						}

					}
				}).setNegativeButton(getString(R.string.common_cancle), new CustomDialogInterface.OnClickListener() {
					@Override
					public void onClick(CustomDialogInterface dialog, int whichButton,
							CharSequence text) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * Maps a sub_type to a display label. Value 0x01 and the listed Slave constants have fixed
	 * labels; any other value gets the localized unknown-device text.
	 */
	private String getDevType(int subType) {
		String devTypeString = "";
		switch (subType) {
		case 0x01:
			devTypeString = "i+001e";
			break;
		case Slave.IJ_007:
			devTypeString = "i+007";
			break;
		case Slave.IJ_003:
			devTypeString = "i+003";
			break;
		case Slave.IJ_006:
			devTypeString = "i+006";
			break;
		case Slave.IJ_008:
			devTypeString = "i+008";
			break;
		case Slave.IJ_807:
			devTypeString = "i+807";
			break;
		case Slave.IJ_AIRCONDITION:
			devTypeString = "i+AirCondition";
			break;
		case Slave.IJ_WATERHEATER:
			devTypeString = "i+Waterheater";
			break;
		case Slave.IJ_AIRHEATER:
			devTypeString = "i+Airheater";
			break;
		case Slave.IJ_AIRCLEANER:
			devTypeString = "i+Aircleaner";
			break;
		case Slave.IJ_ELECTRICFAN:
			devTypeString = "i+ElectricFan";
			break;
		default:
			devTypeString = getString(R.string.upgrade_unknown_dev);
			break;
		}
		return devTypeString;
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case CLib.UE_DEV_UPGRADE_SET_FAIL:
			// 通知服务器失败
			stopPDialog();
			AlertToast.showAlert(DevControlledUpgradeActivity.this,
					getString(R.string.fail_notice_server));
			break;
		case CLib.UE_DEV_UPGRADE_SET_OK:
			// 服务器已受理，通知设备立即升级
			if (pDialog != null && pDialog.isShowing()) {
				pDialog.setMessage(getString(R.string.notice_device));
				// A non-zero return cancels the dialog and shows command_error. On success, the
				// screen waits for the UE_DEV_UPGRADE_NOW events.
				if (CLib.ClDevUpdateNow(devSlaveHandle) != 0) {
					pDialog.cancel();
					AlertToast.showAlert(this,
							getString(R.string.command_error));
				}
			}
			break;
		case CLib.UE_DEV_UPGRADE_NOW_FAIL:
			// 通知设备失败
			stopPDialog();
			AlertToast.showAlert(DevControlledUpgradeActivity.this,
					getString(R.string.fail_notice_device));
			break;
		case CLib.UE_DEV_UPGRADE_NOW_OK:
			// 设备开始升级
			stopPDialog();
			AlertToast.showAlert(DevControlledUpgradeActivity.this,
					getString(R.string.begin_upgrade));
			// Clears the stored upgrade state for devHandle before the screen closes.
			devUpgradeInfo.resetDevStateInfos(devHandle);
			finish();
			break;
		}
	}

	/**
	 * Does nothing when no progress dialog was created or it is already closed.
	 */
	private void stopPDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
	}

}
