/*
 * Shows six quick buttons for the current community. Each button either runs its bound linkage
 * rule or, when unbound, opens ShortcutEditActivity to set it up. refreshUI copies the community's
 * shortcut list into mShortcuts and restyles the holders, pairing list position i with holder i.
 * It runs on resume, on community changes and on the listed CLib events, including a successful
 * shortcut save. Clicks carry 1-based button numbers that handleClick turns back into list
 * positions, while the edit area opens ShortcutSelectActivity.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.Config;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.clib.CLib;
import com.galmevo.airplug.R;
import com.galmevo.deviceslist.BaseCallbackFragment;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 主页面，快捷按钮的Fragment
 */
public class ShortcutFragment extends BaseCallbackFragment {
	/**
	 * refreshUI needs at least this many shortcuts in the community before it changes any view.
	 */
	public static final int BUTTON_SIZE = 6;
	/**
	 * 1-based button numbers; each maps to mShortcuts position index - 1 and is passed on as
	 * "button_index".
	 */
	public static final int BUTTON_INDEX_A = 1;
	public static final int BUTTON_INDEX_B = 2;
	public static final int BUTTON_INDEX_C = 3;
	public static final int BUTTON_INDEX_D = 4;
	public static final int BUTTON_INDEX_E = 5;
	public static final int BUTTON_INDEX_F = 6;

	private static final long REFRESH_UI_INTERVAL = 1000l;
	private static final int TXT_SIZE_NORMAL = 12;
	private static final int TXT_SIZE_CONFIGURED = 15;

	private int mColorNormal;
	private int mColorConfigured;
	/**
	 * Filled in layout order A to F in initSubView, so position 0 is button A and position 5 is
	 * button F.
	 */
	private List<ShortcutHolder> mQuickBtnList = new ArrayList<ShortcutHolder>(BUTTON_SIZE);
	/**
	 * Snapshot from the last refreshUI that passed its size check; handleClick reads it, so it
	 * stays empty until such a community is seen.
	 */
	private List<LnkgShortcutExport> mShortcuts = new ArrayList<LnkgShortcutExport>();
	private LinearLayout mLayoutEdit;
	private SoundUtls soundUtls;

	public static ShortcutFragment createNewInstance() {
		return new ShortcutFragment();
	}

	@Override
	protected int setContentView() {
		return R.layout.fragment_shortcut_area;
	}

	@Override
	protected void initSubView() {
		mColorNormal = getResources().getColor(R.color.linkage_black_transparent_60);
		mColorConfigured = getResources().getColor(R.color.main_color);
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_a, R.id.tv_main_list_quick_btn_a, R.id.iv_main_list_quick_btn_a));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_b, R.id.tv_main_list_quick_btn_b, R.id.iv_main_list_quick_btn_b));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_c, R.id.tv_main_list_quick_btn_c, R.id.iv_main_list_quick_btn_c));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_d, R.id.tv_main_list_quick_btn_d, R.id.iv_main_list_quick_btn_d));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_e, R.id.tv_main_list_quick_btn_e, R.id.iv_main_list_quick_btn_e));
		mQuickBtnList.add(new ShortcutHolder(R.id.ll_main_list_quick_btn_f, R.id.tv_main_list_quick_btn_f, R.id.iv_main_list_quick_btn_f));

		mLayoutEdit = (LinearLayout) findViewById(R.id.ll_main_dev_list_btn_edit);
		((ImageView) findViewById(R.id.iv_main_dev_list_edit_icon)).setColorFilter(getResources().getColor(R.color.black_40));
		setSubViewOnClickListener(mLayoutEdit);
	}

	@Override
	protected void initData() {
		initSound();
	}

	private void initSound() {
		Config config = Config.getInstance(getContext());
		this.soundUtls = new SoundUtls();
		this.soundUtls.initNormalSoundPool(getContext());
		this.soundUtls.setSoundAndViabrate(config.getSoundEnable(), config.getViabrateEnable());
	}

	@Override
	public void onResume() {
		super.onResume();
		refreshUI();
	}

	private void refreshUI() {
		// Callbacks and community changes may call this at any time, so nothing is done unless
		// isAttached() reports true.
		if(!isAttached()) {
			return;
		}

		LinkageCommunityExport curComm = LinkageCommunityUtils.getCurrentCommunity();

		// With no community or fewer than six shortcuts nothing changes, so the buttons and
		// mShortcuts keep their previous state.
		if(null != curComm && null != curComm.shortcuts && curComm.shortcuts.size() >= BUTTON_SIZE) {
			mShortcuts.clear();
			mShortcuts.addAll(curComm.shortcuts);

			for(int i = 0; i < BUTTON_SIZE; i++) {
				LnkgShortcutExport shortcut = mShortcuts.get(i);
				ShortcutHolder holder = mQuickBtnList.get(i);

				// A button looks configured only when bound and named; a bound shortcut with an
				// empty name shows the default label, yet a click still runs its rule.
				if(null != shortcut && shortcut.isBound && !TextUtils.isEmpty(shortcut.name)) {
					holder.mText.setText(shortcut.name);
					holder.mText.setTextColor(mColorConfigured);
					holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_CONFIGURED);
					holder.mImage.setVisibility(View.GONE);
				}else {
					holder.mText.setText(R.string.quick_btn_def_name);
					holder.mText.setTextColor(mColorNormal);
					holder.mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, TXT_SIZE_NORMAL);
					holder.mImage.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onSubViewClick(View v) {
		if(v.getId() == R.id.ll_main_dev_list_btn_edit) {
			Bundle params = new Bundle();
			UIHelper.showPage(getContext(), ShortcutSelectActivity.class, params);
		}else if(R.id.ll_main_list_quick_btn_a == v.getId()) {
			handleClick(BUTTON_INDEX_A);
		}else if(R.id.ll_main_list_quick_btn_b == v.getId()) {
			handleClick(BUTTON_INDEX_B);
		}else if(R.id.ll_main_list_quick_btn_c == v.getId()) {
			handleClick(BUTTON_INDEX_C);
		}else if(R.id.ll_main_list_quick_btn_d == v.getId()) {
			handleClick(BUTTON_INDEX_D);
		}else if(R.id.ll_main_list_quick_btn_e == v.getId()) {
			handleClick(BUTTON_INDEX_E);
		}else if(R.id.ll_main_list_quick_btn_f == v.getId()) {
			handleClick(BUTTON_INDEX_F);
		}
	}

	private void handleClick(int index) {
		// Position check: button F (index 6) needs at least six entries, and on a shorter list the
		// click does nothing.
		if(null != mShortcuts && mShortcuts.size() > index - 1) {
			LnkgShortcutExport shortcut = mShortcuts.get(index - 1);
			if(null == shortcut) {return;}

			if(shortcut.isBound) {
				executeRule(shortcut.bindRuleId);
			}else {
				gotoEditPage(index);
			}
		}
	}

	private void executeRule(int ruleId) {
		// The click sound follows the sound and vibration settings read once in initSound and
		// plays before the rule runs.
		soundUtls.playSound(1);
		int ret = LinkageManager.getInstance().communityRuleExec(ruleId);
		Log.Activity.d("--debug ruleId:"+ruleId);
		Log.Activity.d("--debug communityRuleExec ret:"+ret);
		// A return of 0 counts as success; any other value shows the failure toast.
		if(ret == 0) {
			AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_success));
		}else {
			AlertToast.showShortAlert(getContext(), getString(R.string.quick_btn_execute_fail));
		}
	}

	private void gotoEditPage(int index) {
		Intent intent = new Intent(getContext(), ShortcutEditActivity.class);
		Bundle params = new Bundle();
		params.putInt("button_index", index);
		// button_index becomes mBtnIndex in ShortcutEditActivity; model and title travel in the
		// same bundle.
		params.putInt("model", 2);
		params.putString("title", getString(R.string.quick_btn_edit_title));
		intent.putExtras(params);
		startActivity(intent);
	}

	/**
	 * Finds one button's three views through the fragment and registers its layout for clicks,
	 * which onSubViewClick routes by layout id.
	 */
	private class ShortcutHolder {
		LinearLayout mLayout;
		TextView mText;
		TextView mImage;

		public ShortcutHolder(int layoutId, int tvId, int ivId) {
			this.mLayout = (LinearLayout) findViewById(layoutId);
			this.mText = (TextView) findViewById(tvId);
			this.mImage = (TextView) findViewById(ivId);
			setSubViewOnClickListener(mLayout);
		}
	}

	@Override
	public void onCallback(int event, int obj_handle, int err_no) {
		// Listening for the shortcut-save success lets the label update once
		// ShortcutEditNameAvtivity completes.
		if(event == CLib.UE_INFO_MODIFY ||
		   event == CLib.LA_HOME_CHANGED ||
		   event == CLib.LA_HOME_SHRED_DELETED_BY_CREATOR ||
		   event == CLib.LA_SHORTCUT_ADD_SUCCESSD) {
			refreshUI();
		}
	}

	@Override
	public void onCommunityChanged() {
		refreshUI();
	}
}
