/*
 * Lets the user pick one key of a scene panel as the trigger for a linkage rule, then opens the
 * rules list with that key. onCreate reads the device handle from the intent and resolves the
 * panel through refreashDevInfo, finishing at once if none is found. It then sizes the 3x3 key
 * grid to the panel's key count in initKeys and loads each key's icon in refreshKeysIcon. Clicks
 * record the tapped key's 1-based tag in keyId, which the title bar's Next button checks and
 * forwards. Login and device-info events re-read the device and pass it to checkStatus.
 */
package com.galmevo.rf.chengpu;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;

/**
 * 编辑联动规则 选择按键
 *
 */
public class ChengpuEditRulesActivity extends BaseActivity {

	private Bundle Extras;
	private DevInfo dev;
	private int handle;
	private long masterSn;
	private long slaveSn;
	private CpScenePanel mCpScenePanel;
	/**
	 * Holds -1 until a key is tapped, then the tag set by setViewTag: 1 for the first active key,
	 * 2 for the second, and so on.
	 */
	private int keyId = -1;
	private View vKeys;
	private View vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3;
	private View vKeys1, vKeys2, vKeys3;
	private View vLine1_1_2, vLine1_2_3, vLine1_2, vLine2_3, vLine2_1_2, vLine2_2_3, vLine3_1_2, vLine3_2_3;
	/**
	 * Holds the active keys in tag order, so that resetBtnsStat can clear their selection.
	 */
	private View[] keysView;
	private Resources mResources;
	private LocKeyicHelper mLocKeyicHelper;
	private ArrayList<String> iconsName;
	private ImageView ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_1, ivKey3_2, ivKey3_3;
	/**
	 * Holds one image per active key, in the same order as keysView, so index i shows the icon for
	 * tag i + 1.
	 */
	private ImageView[] keysImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		if (!refreashDevInfo()) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			finish();
			return;
		}

		// Must run after refreashDevInfo succeeds, because the icon helper is built from dev.sn.
		initRes();

		setContentView(R.layout.activity_chengpu_editrules_page);
		addTitleBtn();
		// initKeys reads the key views bound in initSubView and needs mCpScenePanel to be
		// non-null, which the early return above ensures.
		initKeys();
		refreshKeysIcon();
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(getString(R.string.common_edit));

		vKeys = findViewById(R.id.ll_keys_style1);
		vKeys1 = vKeys.findViewById(R.id.ll_keys_1);
		vKey1_1 = vKeys1.findViewById(R.id.key_1_1);
		ivKey1_1 = (ImageView) vKey1_1.findViewById(R.id.image);
		vLine1_1_2 = vKeys1.findViewById(R.id.line1_1_2);
		vKey1_2 = vKeys1.findViewById(R.id.key_1_2);
		ivKey1_2 = (ImageView) vKey1_2.findViewById(R.id.image);
		vLine1_2_3 = vKeys1.findViewById(R.id.line1_2_3);
		vKey1_3 = vKeys1.findViewById(R.id.key_1_3);
		ivKey1_3 = (ImageView) vKey1_3.findViewById(R.id.image);
		vLine1_2 = vKeys.findViewById(R.id.line1_2);
		vKeys2 = vKeys.findViewById(R.id.ll_keys_2);
		vKey2_1 = vKeys2.findViewById(R.id.key_2_1);
		ivKey2_1 = (ImageView) vKey2_1.findViewById(R.id.image);
		vLine2_1_2 = vKeys2.findViewById(R.id.line2_1_2);
		vKey2_2 = vKeys2.findViewById(R.id.key_2_2);
		ivKey2_2 = (ImageView) vKey2_2.findViewById(R.id.image);
		vLine2_2_3 = vKeys2.findViewById(R.id.line2_2_3);
		vKey2_3 = vKeys2.findViewById(R.id.key_2_3);
		ivKey2_3 = (ImageView) vKey2_3.findViewById(R.id.image);
		vLine2_3 = vKeys.findViewById(R.id.line2_3);
		vKeys3 = vKeys.findViewById(R.id.ll_keys_3);
		vKey3_1 = vKeys3.findViewById(R.id.key_3_1);
		ivKey3_1 = (ImageView) vKey3_1.findViewById(R.id.image);
		vLine3_1_2 = vKeys3.findViewById(R.id.line3_1_2);
		vKey3_2 = vKeys3.findViewById(R.id.key_3_2);
		ivKey3_2 = (ImageView) vKey3_2.findViewById(R.id.image);
		vLine3_2_3 = vKeys3.findViewById(R.id.line3_2_3);
		vKey3_3 = vKeys3.findViewById(R.id.key_3_3);
		ivKey3_3 = (ImageView) vKey3_3.findViewById(R.id.image);

		// These corner and center backgrounds suit the full nine-key grid; initKeys overrides the
		// top and bottom ones for narrower layouts.
		vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleft);
		vKey1_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey1_3.setBackgroundResource(R.drawable.selector_chengpu_key_topright);
		vKey2_1.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey2_3.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleft);
		vKey3_2.setBackgroundResource(R.drawable.selector_chengpu_key_center);
		vKey3_3.setBackgroundResource(R.drawable.selector_chengpu_key_bottomright);


		setOnClickListner(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The return value is ignored here, so a panel that has gone missing leaves the screen
		// open, and checkStatus decides what to show.
		refreashDevInfo();
		checkStatus(0, handle, dev);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		// Only views given a tag by setViewTag can reach this cast. Hidden keys are GONE, and keys
		// passed to setInvisible are disabled.
		keyId = (Integer) v.getTag();
		// Clears every active key first, so at most one key shows as selected.
		resetBtnsStat();
		v.setSelected(true);
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event) {
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_INFO_MODIFY:
		case CLib.UE_LOGIN_ERROR:
			refreashDevInfo();
			checkStatus(event, this.handle, this.dev);
			break;
		default:
			break;
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle");
		}
	}

	private boolean refreashDevInfo() {
		// Looks up the device object by the handle from the intent and cast it to Slave to reach
		// its RF data.
		Obj slave = MyUtils.getSlaveBySlaveHandle(handle, isPhoneUser);
		if (slave == null || slave.dev_info == null) {
			mCpScenePanel = null;
		} else {
			dev = slave.dev_info;
			masterSn = dev.sn;
			slaveSn = slave.sn;
			Slave sd = (Slave) slave;
			// If the slave's data is not a CpScenePanel, mCpScenePanel keeps its previous value.
			// On the first call that value is null, so the method returns false.
			if (sd.rfdev.dev_priv_data instanceof CpScenePanel) {
				mCpScenePanel = (CpScenePanel) sd.rfdev.dev_priv_data;
			}
		}
		return mCpScenePanel != null;
	}

	private void addTitleBtn() {
		addTitleButton(getString(R.string.common_next),new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A keyId of -1 means no key has been tapped yet, so the user is warned and the
				// page stays open.
				if (-1 == keyId) {
					AlertToast.showAlert(getApplicationContext(), getString(R.string.rf_hm_scenectrl_edit_none_btn));
				} else {
					final Intent intent = new Intent();
					intent.setClass(getApplicationContext(), RulesListActivity.class);
					// The intent's own extras bundle is filled and reused. The next screen
					// receives the original extras plus the chosen key, the scene-control flag,
					// the name-activity class and both serial numbers.
					Extras.putInt("handle", handle);
					Extras.putBoolean("isSceneCtrl", true);
					Extras.putInt("keyId", keyId);
					Extras.putString("next_name_activity", ChengpuNameActivity.class.getName());
					Extras.putLong("masterSn", masterSn);
					Extras.putLong("slaveSn", slaveSn);
					intent.putExtras(Extras);
					startActivity(intent);
				}
			}
		});

	}

	private void initKeys() {
		// The case picks which cells of the 3x3 grid stay visible, and tags those cells in reading
		// order. For example, with 4 keys the four corners 1_1, 1_3, 3_1 and 3_3 get tags 1 to 4,
		// and the middle row is removed.
		switch (mCpScenePanel.key_num) {
		case 2:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vKeys2, vLine2_3, vLine3_1_2, vKey3_2, vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey3_1);
			keysImage = new ImageView[]{ivKey1_1, ivKey3_1};
			// With only one column left, the top and bottom keys need backgrounds rounded on both
			// sides.
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 3:
			setGone(vLine1_1_2, vKey1_2, vLine1_2_3, vKey1_3, vLine2_1_2, vKey2_2, vLine2_2_3, vKey2_3, vLine3_1_2, vKey3_2, vLine3_2_3, vKey3_3);
			setViewTag(vKey1_1, vKey2_1, vKey3_1);
			keysImage = new ImageView[]{ivKey1_1, ivKey2_1, ivKey3_1};
			vKey1_1.setBackgroundResource(R.drawable.selector_chengpu_key_topleftright);
			vKey3_1.setBackgroundResource(R.drawable.selector_chengpu_key_bottomleftright);
			break;
		case 4:
			setGone(vKey1_2, vLine1_1_2, vKeys2, vLine1_2, vKey3_2, vLine3_2_3);
			setViewTag(vKey1_1, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[]{ivKey1_1, ivKey1_3, ivKey3_1, ivKey3_3};
			break;
		case 5:
			setGone(vKeys2, vLine1_2);
			// The empty middle slot of the bottom row is hidden but keeps its space, so keys 3_1
			// and 3_3 stay in the corners.
			setInvisible(vKey3_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_3);
			keysImage = new ImageView[]{ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_3};
			break;
		case 6:
			setGone(vKeys2, vLine1_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[]{ivKey1_1, ivKey1_2, ivKey1_3, ivKey3_1, ivKey3_2, ivKey3_3};
			break;
		case 7:
			setInvisible(vKey3_1, vKey3_3);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_2);
			keysImage = new ImageView[]{ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_2};
			break;
		case 8:
			setInvisible(vKey2_2);
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[]{ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_3, ivKey3_1, ivKey3_2, ivKey3_3};
			break;
		case 9:
			setViewTag(vKey1_1, vKey1_2, vKey1_3, vKey2_1, vKey2_2, vKey2_3, vKey3_1, vKey3_2, vKey3_3);
			keysImage = new ImageView[]{ivKey1_1, ivKey1_2, ivKey1_3, ivKey2_1, ivKey2_2, ivKey2_3, ivKey3_1, ivKey3_2, ivKey3_3};
			break;
		}
	}

	/**
	 * The view stays in the layout so that the grid keeps its spacing. It is disabled and only its
	 * icon is hidden.
	 */
	private void setInvisible(View... views) {
		for (View v : views) {
			v.setEnabled(false);
			v.findViewById(R.id.image).setVisibility(View.INVISIBLE);
		}
	}

	private void setGone(View... views) {
		for (View v : views) {
			v.setVisibility(View.GONE);
		}
	}

	private void setViewTag(View... keysViews) {
		// Replaces keysView with this call's arguments, so each initKeys case must call this
		// method exactly once.
		keysView = keysViews;
		for (int i = 0; i < keysViews.length; i++) {
			keysViews[i].setTag(i + 1);
		}
	}

	private void resetBtnsStat() {
		for (int i = 0; i < keysView.length; i++) {
			keysView[i].setSelected(false);
		}
	}

	private void initRes() {
		mResources = getResources();
		mLocKeyicHelper = new LocKeyicHelper(getApplicationContext(), dev.sn);
	}

	private void refreshKeysIcon() {
		// When no names are stored, every key gets the panel's default icon by index, and the
		// default names are collected as they are used.
		boolean init = false;
		iconsName = mLocKeyicHelper.getData();
		if (iconsName == null || iconsName.size() == 0) {
			init = true;
			iconsName = new ArrayList<String>();
		}

		for (int i = 0; i < keysImage.length; i++) {
			int imgResId = 0;
			if (init) {
				iconsName.add(CpScenePanel.iconsName[i]);
				keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
			} else {
				// If the stored list is shorter than the key count, the extra keys fall back to
				// the defaults. For example, with 2 stored names and 4 keys, entries 0 and 1 are
				// looked up by name, and defaults 2 and 3 are appended.
				if (i < iconsName.size()) {
					imgResId = getImgResIdByName(mResources, iconsName.get(i));
				} else {
					imgResId = CpScenePanel.iconsId[i];
					iconsName.add(CpScenePanel.iconsName[i]);
				}
				// getIdentifier returns 0 for a name that has no drawable. In that case the
				// default icon is used and the stored name at i is replaced with the default name.
				if (imgResId != 0) {
					keysImage[i].setImageResource(imgResId);
				} else {
					keysImage[i].setImageResource(CpScenePanel.iconsId[i]);
					iconsName.set(i, CpScenePanel.iconsName[i]);
				}
			}
		}
	}

	private int getImgResIdByName(Resources res, String name) {
		// Resolves a drawable by its resource name in this app's package. The result is 0 when no
		// match exists.
		return res.getIdentifier(name, "drawable", getPackageName());
	}
}
