/*
 * Screen for editing one member of a linkage family: the user changes the member's display name
 * and picks an avatar by swiping a pager of heads. The same screen can also delete a member,
 * delete the whole family or leave it. onCreate reads the intent extras, adds the OK title button
 * and runs initData. initData uses views that initSubView looks up, so those views must already be
 * bound when it runs. Each action records mOperateType and then calls LinkageManager. The outcome
 * arrives later through CallbackHandler events, which use that type to build the result intent and
 * finish.
 */
package com.galmevo.linkage.family;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.LogUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CircleImageView;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 联动页面--编辑单个家庭的成员页面
 */
public class EditSingleMemberActivity extends BaseActivity {
	/**
	 * This activity itself, used as the context for dialogs and tips.
	 */
	private Activity mContext;
	private LinearLayout mPagerContainer;
	private ViewPager mHeadPager;
	private ClearableLinedEditText mEtName;

	/**
	 * Defaults to 0 when the extra is missing. It is replaced by the current community id when the
	 * screen is opened from the menu.
	 */
	private int mCommunityId;
	private LinkageCommunityExport mCommunity;
	/**
	 * Defaults to 0 when the extra is missing. When opened from the menu, it is replaced by the
	 * caller's own member id.
	 */
	private int mMemberId;
	private LinkageCommunityMemberExport mMemberInfo;
	private boolean mIsFromMenu; // 是不是从左侧菜单进入的

	private TextView mTvJoinTime;
	private Button mBtnDel; // 删除家庭或者成员的按钮
	/**
	 * Set in initData only when the first member in the community's list (index 0) has the
	 * caller's own id.
	 */
	private boolean isSuperUser = false; // 是不是超级用户（创建者）
	/**
	 * True when the member being edited is the caller's own entry, which decides between deleting
	 * the family and removing a member.
	 */
	private boolean isMyself = false;

	/**
	 * Starts as a copy of the stored description and follows every finished text change. The OK
	 * button refuses to save while it is empty.
	 */
	private String mInputName; // 用户输入的成员名称
	/**
	 * Holds a pager position, which is also an index into the head resource array built in
	 * initData, so position and roleId match.
	 */
	private int mSelectedRoleId; // 用户选择的头像（roleId）

	// 操作类型：1 删除成员，2 删除家庭，3 退出家庭，4 编辑成员
	private int mOperateType = FamilyMemberListActivity.OP_TYPE_NULL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_edit_single_member);
		mContext = this;

		getExtras();
		addTitleBtn();
		if (!initData()) {
			finish();
		}
	}

	/**
	 * When opened from the menu and the caller has no member entry in the current community, it
	 * returns OP_TYPE_EDIT_MEM with EditMemSuccess false and IsNoMyInfo true, then finishes.
	 */
	private void getExtras() {
		mCommunityId = getIntent().getIntExtra("CommunityId", 0);
		mMemberId = getIntent().getIntExtra("MemberId", 0);
		mIsFromMenu = getIntent().getBooleanExtra("IsFromLinkageLeftMenu", false);

		// 来自左侧菜单时，使用当前家庭以及自己的成员信息
		if (mIsFromMenu) {
			mCommunityId = LinkageManager.getInstance().getCurrentCommunityId();
			LinkageCommunityMemberExport myMem = LinkageManager.getInstance().getMemberInfoOfMe(mCommunityId);
			if (myMem == null) {
				Intent data = new Intent();
				data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EDIT_MEM);
				data.putExtra("EditMemSuccess", false);
				data.putExtra("IsNoMyInfo", true);
				setResult(Activity.RESULT_OK, data);
				finish();
				return;
			}
			mMemberId = myMem.id;
		}
	}

	// 创建确定按钮
	protected void addTitleBtn() {
		// mOperateType is set before the call so that the later LA_* event is routed to
		// editMemberFinish. A nonzero return code only shows a failure tip; success is confirmed
		// by the event, not by this call.
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 判断名字
				if (mInputName.isEmpty()) {
					String tipStr = getString(R.string.linkage_family_mem_name_empty);
					AlertToast.showAlertCenter(EditSingleMemberActivity.this, tipStr);
					return;
				}
				// 保存
				mOperateType = FamilyMemberListActivity.OP_TYPE_EDIT_MEM;
				// The role id is narrowed to a byte, so only its low 8 bits are sent.
				int ret = LinkageManager.getInstance().communityShareEdit(
								mCommunity.handle, mMemberInfo.id, (byte) mSelectedRoleId, mInputName);
				if (ret != 0) {
					AlertToast.showAlert(EditSingleMemberActivity.this, getString(R.string.common_fail));
				}
			}
		});
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		setTitle(R.string.linkage_page_title_edit_family_mem);
		mTvJoinTime = (TextView) findViewById(R.id.tv_linkage_edit_family_mem_join_time);
		mBtnDel = (Button) findViewById(R.id.btn_linkage_edit_family_mem_del);

		mPagerContainer = (LinearLayout) findViewById(R.id.ll_edit_list_container);
		mHeadPager = (ViewPager) findViewById(R.id.vp_edit_list_item_heads);
		mEtName = (ClearableLinedEditText) findViewById(R.id.clearable_text_edit_list_item_name);
		mEtName.setAlwaysShowLenAndClear(true);
		mHeadPager.setOverScrollMode(View.OVER_SCROLL_NEVER);


		// 按钮
		setSubViewOnClickListener(mBtnDel);

		// 让容器接收滑动事件
		mPagerContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Forwards touches on the wider container to the pager, so swipes outside the
				// pager's square bounds still change the avatar.
				return mHeadPager.dispatchTouchEvent(event);
			}
		});

		// 成员名称
		mEtName.setOnTextChangeListener(new ClearableLinedEditText.OnTextChangeListener() {
			@Override
			public void onTextChange(String newText, boolean isAfterTextChanged) {
				// Only after-change notifications count. The first edit also darkens the text from
				// the 40% colour set below to 85%.
				if (isAfterTextChanged) {
					// 设置颜色
					mEtName.getEditText().setTextColor(getResources().getColor(R.color.linkage_black_transparent_85));
					mInputName = newText;
				}
			}
		});

		// 记录选中的头像
		mHeadPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			@Override
			public void onPageSelected(int position) {
				// Because the pages are created in headResId order, the selected position is
				// stored directly as the role id.
				mSelectedRoleId = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// When scrolling settles, the container is invalidated so the neighbouring heads
				// drawn outside the pager are repainted.
				if (state == ViewPager.SCROLL_STATE_IDLE || state == ViewPager.SCROLL_STATE_IDLE) {
					Log.Activity.d("invalidate");
					mPagerContainer.invalidate();
				}
			}
		});

		final ViewSizeUtils util = ViewSizeUtils.getInstance();
		LinearLayout.LayoutParams headParm = (LinearLayout.LayoutParams) mHeadPager.getLayoutParams();
		// The pager is a square 360 design-width units on each side, pushed down by 180
		// design-height units.
		headParm.topMargin = util.getDesiredHeight(180);
		headParm.width = util.getDesiredWidth(360);
		headParm.height = util.getDesiredWidth(360);
		mHeadPager.setLayoutParams(headParm);

		// name edit text
		LinearLayout.LayoutParams nameParm = (LinearLayout.LayoutParams) mEtName.getLayoutParams();
		nameParm.topMargin = util.getDesiredHeight(108);
		mEtName.setLayoutParams(nameParm);

		final EditText etInput = mEtName.getEditText();
		etInput.setTextColor(getResources().getColor(R.color.linkage_black_transparent_40));
		etInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		popInputMethod(etInput);

		// cancle image
		ImageView clearImageView = mEtName.getClearImageView();
		RelativeLayout.LayoutParams clearImageParams = (RelativeLayout.LayoutParams) clearImageView.getLayoutParams();
		clearImageParams.width = util.getDesiredWidth(96);
		clearImageParams.height = util.getDesiredWidth(96);
		clearImageView.setLayoutParams(clearImageParams);

		// under line view
		View underLine = mEtName.getUnderLineView();
		RelativeLayout.LayoutParams underLineParams = (RelativeLayout.LayoutParams) underLine.getLayoutParams();
		underLineParams.topMargin = util.getDesiredHeight(64);
		// The underline height is 2 raw pixels and is not scaled like the other sizes.
		underLineParams.height = 2;
		underLine.setLayoutParams(underLineParams);
		underLine.setBackgroundColor(getResources().getColor(R.color.linkage_black_transparent_10));

		mEtName.adjustEditTextPosition();
	}

	private void popInputMethod(final EditText etInput) {
		// The Handler belongs to the calling thread's looper. After 500 ms it asks the input
		// method service to show the keyboard for etInput.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(etInput, 0);
			}
		}, 500);
	}

	@SuppressLint("NewApi")
	private boolean initData() {
		List<View> viewList = new ArrayList<>();
		final int[] headResId = LinkageCommunityUtils.getAllHeadResId();

		// pager's item view
		for (int i = 0; i < headResId.length; i++) {
			View pagerView = LayoutInflater.from(this).inflate(R.layout.layout_linkage_family_mem_head, null);
			CircleImageView headView = (CircleImageView) pagerView.findViewById(R.id.civ_linkage_family_mem_head);
			headView.setImageResource(headResId[i]);

			pagerView.setScaleX(0.7f);
			pagerView.setScaleY(0.7f);

			viewList.add(pagerView);
		}

		// set adapter
		FamilyEditListAdapter.FamilyMemHeadPagerAdapter adapter = new FamilyEditListAdapter.FamilyMemHeadPagerAdapter(viewList);
		mHeadPager.setAdapter(adapter);
		// The offscreen limit equals the page count, so every head page stays instantiated. For
		// example, with 8 heads all 8 are kept.
		mHeadPager.setOffscreenPageLimit(viewList.size());
		mHeadPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.space_main_mid));
		mHeadPager.setPageTransformer(true, new ZoomOutPageTransformer());

		// 信息填充
		mCommunity = LinkageManager.getInstance().findCommmunityById(mCommunityId);
		if (mCommunity == null) {
			return false;
		}
		LinkageCommunityMemberExport memberOfMe = LinkageCommunityUtils.getMyMemberInfo();
		if (memberOfMe == null) return false;

		// One pass decides both flags. If two members shared mMemberId, the later one would win.
		for (int i = 0; i < mCommunity.members.size(); i++) {
			LinkageCommunityMemberExport member = mCommunity.members.get(i);
			if (i == 0 && member.id == memberOfMe.id) {
				isSuperUser = true;
			}
			if (member.id == mMemberId) {
				mMemberInfo = member;
				if (memberOfMe.id == mMemberId) {
					isMyself = true;
				}
			}
		}
		if (mMemberInfo == null) return false;

		// Otherwise the delete button keeps the visibility set in the layout.
		if (isSuperUser || isMyself) {
			mBtnDel.setVisibility(View.VISIBLE);
		}

		// 时间
		String joinTimeStr = getString(R.string.linkage_family_mem_join_time);
		String timeValue;
		// The Chinese year-month-day pattern is used when either the app's configured language or
		// the device language is "zh". Every other language gets the "MMM dd, yyyy" pattern.
		if ("zh".equals(ConfigUtils.getLanguage()) || "zh".equals(Locale.getDefault().getLanguage())) {
			timeValue = TimeUtils.getDateBySec(mMemberInfo.joinTime, "yyyy年MM月dd日");
		} else {
			timeValue = TimeUtils.getDateBySec(mMemberInfo.joinTime, "MMM dd, yyyy");
		}
		mTvJoinTime.setText(String.format(joinTimeStr, timeValue));
		LogUtils.d("NEW", mMemberInfo.desc);

		// 名称
		mEtName.setText(mMemberInfo.desc);
		// 头像
		mHeadPager.setCurrentItem(mMemberInfo.roleId, true);

		// 初始化记录
		mInputName = new String(mMemberInfo.desc);
		mSelectedRoleId = mMemberInfo.roleId;
		return true;
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		switch (v.getId()) {
			case R.id.btn_linkage_edit_family_mem_del:
				// Only the creator takes the first path. Anyone else only sees the button on their
				// own entry, so their dialog leaves the family.
				if (isSuperUser) {
					showSuperUserDelDialog();
				} else {
					showDelMemberDialog();
				}
				break;
			default:
		}
	}
	private void showSuperUserDelDialog() {
		// A creator removing themselves deletes the whole community. Return code 5 shows a
		// dedicated 3-second tip, and any other nonzero code shows a generic failure. Otherwise
		// only the chosen member's share is removed.
		FamilyDialogHelper.showSuperUserDelDialog(mContext, isMyself, mCommunity.name, mMemberInfo.desc, new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				if (isMyself) {
					mOperateType = FamilyMemberListActivity.OP_TYPE_DEL_FAMILY;
					int ret = LinkageManager.getInstance().communityDel(mCommunityId);
					Log.Activity.d("communityDel ret:" + ret);
					if (ret == 5) {
						String executeTips = getString(R.string.linkage_del_def_family_failed);
						AlertToast.showCenterTips(EditSingleMemberActivity.this, executeTips, 3000);
					} else if (ret != 0) {
						AlertToast.showCenterTips(EditSingleMemberActivity.this, getString(R.string.common_fail));
					}
				} else {
					mOperateType = FamilyMemberListActivity.OP_TYPE_DEL_MEM;
					int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
					Log.Activity.d("communityShareDel ret:" + ret);
					if (ret != 0) {
						AlertToast.showCenterTips(EditSingleMemberActivity.this, getString(R.string.common_fail));
					}
				}
			}
		});
	}

	private void showDelMemberDialog() {
		// Leaving the family removes the caller's own share entry and is recorded as
		// OP_TYPE_EXIT_FAMILY.
		FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name, new FamilyDialogHelper.OnPositiveClickListener() {
			@Override
			public void onPositiveClick() {
				mOperateType = FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY;
				int ret = LinkageManager.getInstance().communityShareDel(mCommunity.handle, mMemberInfo.id);
				Log.Activity.d("communityShareDel ret:" + ret);
				if (ret != 0) {
					AlertToast.showCenterTips(EditSingleMemberActivity.this, getString(R.string.common_fail));
				}
			}
		});
	}

	@Override
	protected void CallbackHandler(final int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("family event:" + event);
		switch (event) {
			case CLib.LA_USER_CHANGED:
			case CLib.LA_HOME_CHANGED:
			case CLib.LA_HOME_ADDDEV_CHANGED:
				handleChange(mOperateType, true);
				break;
			case CLib.LA_HOME_DEL_FAILED:
			case CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED:
			case CLib.LA_HOME_SHARE_DESC_DELETE_FAILED:
				handleChange(mOperateType, false);
				break;
			case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
				// 当前选中的，就退出编辑，其他的单独提示
				handleDeleted(err_no);
				break;
			default:
		}
	}

	private void handleChange(int opType, boolean finish) {
		switch (opType) {
			case FamilyMemberListActivity.OP_TYPE_EDIT_MEM:
				editMemberFinish(finish);
				break;
			case FamilyMemberListActivity.OP_TYPE_DEL_MEM:
				delMemberFinish(finish);
				break;
			case FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY:
				exitFamilyFinish(finish);
				break;
			case FamilyMemberListActivity.OP_TYPE_DEL_FAMILY:
				delFamilyFinish(finish);
				break;
			default:
		}
	}

	// 删除家庭
	private void delFamilyFinish(boolean success) {
		// A result is returned and the screen closes whether or not the deletion succeeded.
		Intent data = new Intent();
		data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_DEL_FAMILY);
		data.putExtra("DelFamilySuccess", success);
		data.putExtra("FamilyName", mCommunity.name);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	// 删除成员
	private void delMemberFinish(boolean success) {
		// On failure the screen stays open with a tip instead of finishing, so the user can try
		// again.
		if (success) {
			Intent data = new Intent();
			data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_DEL_MEM);
			data.putExtra("DelMemberSuccess", success);
			data.putExtra("FamilyName", mCommunity.name);
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			String failedTips = getString(R.string.linkage_del_family_member_failed);
			AlertToast.showCenterTips(mContext, failedTips);
		}
	}

	// 退出家庭
	private void exitFamilyFinish(boolean success) {
		Log.Activity.d("exitFamilyFinish success: " + success);
		// When the family that was left is the current one, it switches to the first remaining
		// family, or to 0 when none are left.
		if (success) { // 还有其他家庭时，就切换家庭显示，否则就完全退出了
			LinkageManager lgManager = LinkageManager.getInstance();
			final int currComId = lgManager.getCurrentCommunityId();
			if (mCommunityId == currComId) {
				if (lgManager.getCommunityNum() > 0) {
					lgManager.setCurrentCommunity(lgManager.getFirstCommunityId());
				} else {
					lgManager.setCurrentCommunity(0);
				}
			}
		}

		Intent data = new Intent();
		data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY);
		data.putExtra("ExitFamilySuccess", success);
		data.putExtra("FamilyName", mCommunity.name);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	// 编辑成员
	private void editMemberFinish(boolean success) {
		// The result carries EditMemSuccess; OpType lets the caller tell the cases apart.
		Intent data = new Intent();
		data.putExtra("OpType", FamilyMemberListActivity.OP_TYPE_EDIT_MEM);
		data.putExtra("EditMemSuccess", success);
		data.putExtra("FamilyName", mCommunity.name);
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	// 家庭被其他进行了删除操作，需要判断当前是否是选中的，和是否是Delete的发起者
	private void handleDeleted(int deledId) {
		// This compares against the edited family (mCommunityId). Deletion of any other family
		// only shows a tip.
		if (mCommunityId == deledId) {
			// A deletion event that arrives while the caller's own exit is pending is treated as
			// that exit succeeding. Any other case is reported with IsDelByCreator and the deleted
			// id.
			if (mOperateType == FamilyMemberListActivity.OP_TYPE_EXIT_FAMILY) { // 是自己操作的返回
				exitFamilyFinish(true);
			} else {
				// 自己的家庭被别人删了
				Intent data = new Intent();
				data.putExtra("IsDelByCreator", true);
				data.putExtra("DelComId", deledId);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		} else {
			// Only a tip is shown here; this screen stays open.
			FamilyDialogHelper.showDeletedTip(mContext, deledId);
		}
	}
}
