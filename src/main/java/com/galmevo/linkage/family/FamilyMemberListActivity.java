/*
 * Shows one family community's name and member list, lets the user rename the family, and lets the
 * first-listed member remove other members or delete the whole family, while everyone else can
 * only leave it. Community data is read from the LinkageManager singleton on every resume and
 * copied into mListData, which drives the adapter, the per-row swipe actions and a list height
 * built from a fixed row size. Each change request sets mOperateType before calling
 * LinkageManager. The asynchronous CallbackHandler events then use that stored type to decide
 * whether to reload, show a failure tip or finish with a result. Member rows open
 * EditSingleMemberActivity, whose result extras are handled in onActivityResult.
 */
package com.galmevo.linkage.family;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.LogUtils;
import com.ixnezo.clib.CLib;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.SwipeList;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.menu.ViewSizeUtils;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

/**
 * Acts as its own list item-click listener and as the name field's text listener, so mName holds
 * the text the field last reported.
 */
public class FamilyMemberListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ClearableLinedEditText.OnTextChangeListener {

	// 列表 item 动作
	private final static int SLIDE_ACTION_EDIT = 0;
	private final static int SLIDE_ACTION_DEL = 1;
	/**
	 * Sizes each row's BitSet; the two constants above are bit positions, and getActionList sets
	 * only the delete bit.
	 */
	private final static int SLIDE_ACTION_MAX = 2;

	// 请求码
	private static final int REQ_CODE_EDIT_FAMILY = 17951;
	/**
	 * Request code for EditSingleMemberActivity; results under REQ_CODE_EDIT_FAMILY are also
	 * handled in onActivityResult.
	 */
	private static final int REQ_CODE_EDIT_SINGLE_MEMBER = 17952;

	// 返回码
	public static final int RESULT_NO_MEMBER_INFO = 17953;

	// 当前操作类型
	public final static int OP_TYPE_NULL = 0;
	/**
	 * Values of mOperateType; the member screen also returns them in its OpType extra, which
	 * onActivityResult compares against these.
	 */
	public final static int OP_TYPE_DEL_MEM = 1;
	public final static int OP_TYPE_DEL_FAMILY = 2;
	public final static int OP_TYPE_EXIT_FAMILY = 3;
	public final static int OP_TYPE_EDIT_MEM = 4;
	public final static int OP_TYPE_EDIT_FAMILY_NAME = 5;

	private ClearableLinedEditText mEtFamilyName;
	private SwipeList mLvFamily;
	private Button mBtnExit;

	private Activity mContext;
	private Bundle Extras;
	private FamilyMemberListAdapter mAdapter;

	private List<LinkageCommunityMemberExport> mListData = new ArrayList<LinkageCommunityMemberExport>();
	/**
	 * Parallel to mListData: entry i holds the swipe actions allowed for member i, and its bit
	 * count sets that row's slide width.
	 */
	private List<BitSet> mActionList = new ArrayList<BitSet>();
	private LinkageCommunityExport mCommunity;
	/**
	 * The current user's own member record, compared with the first member to decide super-user
	 * status and used as the id removed when leaving.
	 */
	private LinkageCommunityMemberExport mMyMemberInfo;
	private String mName;
	private boolean isSuperUser = false;
	private int mCommunityId;
	/**
	 * Records the last requested change so the asynchronous callbacks know what a change or
	 * failure event refers to; it has to be set before the LinkageManager call that triggers the
	 * event.
	 */
	private int mOperateType = OP_TYPE_NULL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_linkage_family_mem_list);
		mContext = this;
		initExtras();
		// 添加标题栏按钮
		addTitleBtn();
		setTitle(getString(R.string.linkage_page_title_edit_cur_family));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from LinkageManager on every resume, so changes made on the member screen show
		// up on return.
		initData();
		// Hiding the keyboard is deferred by 50 ms through a Handler on the current thread's
		// looper rather than done inline.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				ViewUtils.tryHideSoftInput(FamilyMemberListActivity.this, mEtFamilyName.getEditText());
			}
		}, 50);
	}

	private void initExtras() {
		Extras = getIntent().getExtras();
		if (Extras != null) {
			// Without extras mCommunityId stays 0, and that is the id initCommunityData looks up.
			mCommunityId = Extras.getInt("SelectedCommunityId", 0);
		}
	}

	@Override
	protected void initSubView() {
		mEtFamilyName = (ClearableLinedEditText) findViewById(R.id.clearable_text_edit_family_name);
		mLvFamily = (SwipeList) findViewById(R.id.swipe_list_family);
		mBtnExit = (Button) findViewById(R.id.btn_exit_family);
		mEtFamilyName.setAlwaysShowLenAndClear(true);
		mEtFamilyName.setOnTextChangeListener(this);
		mLvFamily.setOnItemClickListener(this);
		mLvFamily.setOverScrollMode(View.OVER_SCROLL_NEVER);

		setSubViewOnClickListener(mBtnExit);

		// 设置视图样式
		ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
		// 设置清除按钮图标大小
		ImageView clearImageView = mEtFamilyName.getClearImageView();
		// The cast requires the clear icon to sit in a RelativeLayout, otherwise it throws
		// ClassCastException.
		RelativeLayout.LayoutParams rLayoutParams = (RelativeLayout.LayoutParams) clearImageView.getLayoutParams();
		rLayoutParams.height = sizeUtils.getDesiredHeight(96);
		rLayoutParams.width = sizeUtils.getDesiredWidth(96);
		clearImageView.setLayoutParams(rLayoutParams);
		// 设置名称长度提示字体样式和图标
		TextView lenTextView = mEtFamilyName.getLenTextView();
		lenTextView.setTextColor(getResources().getColor(R.color.linkage_white_transparent_20));
		lenTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		// rLayoutParams is reused for the length label, which likewise has to sit in a
		// RelativeLayout.
		rLayoutParams = (RelativeLayout.LayoutParams) lenTextView.getLayoutParams();
		rLayoutParams.rightMargin = sizeUtils.getDesiredWidth(24);
		lenTextView.setLayoutParams(rLayoutParams);
		// 设置名称编辑框字体样式
		EditText mEditText = mEtFamilyName.getEditText();
		lenTextView.setLayoutParams(rLayoutParams);
		mEditText.setTextColor(getResources().getColor(R.color.linkage_white_transparent_40));
		mEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
		// 设置下划线颜色
		View view = mEtFamilyName.getUnderLineView();
		view.setBackgroundColor(getResources().getColor(R.color.linkage_white_transparent_60));
		// 调整视图位置
		mEtFamilyName.adjustEditTextPosition();
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		switch (v.getId()) {
		case R.id.btn_exit_family:
			// initData relabels this button as delete-family only for the creator; row 0 is the
			// creator's own row, so createtorDelDialog(true, 0) deletes the family.
			if (isSuperUser) {
				// 删除家庭
				createtorDelDialog(true, 0);
			} else {
				// 退出家庭
				memberDelDialog();
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 编辑家庭名称
	 * @return true:家庭名称合法
	 */
	private boolean editFamilyName(){
		// A null or empty name shows a toast and returns false, sending nothing.
		if (mName == null || mName.isEmpty()) {
			//名称合法性检查
			AlertToast.showAlert(this, getString(R.string.linkage_family_name_empty_tip));
		} else {
			//提交更新请求或者直接退出
			mOperateType = OP_TYPE_EDIT_FAMILY_NAME;
			// An unchanged name finishes at once; a changed one sends the edit and waits for
			// LA_HOME_CHANGED or LA_HOME_CONF_NAME_MODIFY_FAILED, which CallbackHandler routes to
			// editFamilyNameFinish.
			if (!mName.equals(mCommunity.name)) {
				final LinkageManager linkageManager = LinkageManager.getInstance();
				int ret = linkageManager.communityNameEdit(mCommunity.handle, mName);
				Log.Activity.d("communityNameEdit ret:" + ret);
				if (ret != 0) {
					AlertToast.showAlert(this, getString(R.string.common_fail));
				}
			}else{
				finish();
			}
			return true;
		}
		return false;
	}

	protected void addTitleBtn() {
		cleranTitleButton();
		addTitleButton(getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//参数校验
				editFamilyName();
			}
		});
	}

	private void initData() {
		// When this returns false the activity is already finishing, so the name field and list
		// are left untouched.
		boolean ret = initCommunityData();
		
		if (ret) {
			mEtFamilyName.setText(mCommunity.name);
			initMemList();
		}

		// 超级会员可以删除家庭
		if (isSuperUser) {
			// isSuperUser is recomputed inside initMemList, so this check sees the value for the
			// data just loaded.
			mBtnExit.setText(R.string.linkage_del_cur_family);
		}

	}
	
	private boolean getIsSuperUser(){
		
		// The creator is taken to be the first member: the user is super user only when the list
		// is non-empty and its first entry's id equals the user's own member id.
		return mListData != null && mListData.size() > 0 &&
			   mMyMemberInfo != null && mListData.get(0).id == mMyMemberInfo.id;
	}


	// 获取 community
	private boolean initCommunityData() {
		final LinkageManager linkageManager = LinkageManager.getInstance();
		mCommunity = linkageManager.findCommmunityById(mCommunityId);
		
		LogUtils.d("NEW",JSON.toJSONString(mCommunity));
		
		if (mCommunity == null) {
			noMemerInfoExit();
			return false;
		}
		// Normalizing to an empty string means later code that shows or compares the name gets ""
		// rather than null.
		if (mCommunity.name == null) {
			mCommunity.name = "";
		}

		// An empty member list, like a missing community or a missing own record, ends the screen
		// with RESULT_NO_MEMBER_INFO.
		if (mCommunity.members.size() == 0) {
			noMemerInfoExit();
			return false;
		}
		mMyMemberInfo = linkageManager.getMemberInfoOfMe(mCommunityId);
		if (mMyMemberInfo == null) {
			noMemerInfoExit();
			return false;
		}

		return true;
	}
	
	private void noMemerInfoExit() {
		// Lets the caller tell this exit apart from the RESULT_OK results built by the finish
		// helpers.
		setResult(RESULT_NO_MEMBER_INFO);
		finish();
	}
	

	// 获取 操作列表
	private void getActionList() {
		mActionList.clear();
		for (int i = 0; i < mListData.size(); i++) {
			LinkageCommunityMemberExport member = mListData.get(i);
			// Example: a creator viewing three members gets bit sets {}, {DEL}, {DEL}; any other
			// user gets three empty sets, so no row can slide.
			BitSet bitSet = new BitSet(SLIDE_ACTION_MAX);
			// 超级会员可以删除所有人（除他自己,因为它自己就是删除家庭）
			if (isSuperUser && i != 0) {
				bitSet.set(SLIDE_ACTION_DEL);
			}
			mActionList.add(bitSet);
		}
	}

	private void initMemList() {
		mListData.clear();
		mListData.addAll(mCommunity.members);
		// Order matters: isSuperUser has to be computed before getActionList, which reads it to
		// fill each row's bits.
		isSuperUser = getIsSuperUser();
		getActionList();
		mAdapter = new FamilyMemberListAdapter(this, mListData, mMyMemberInfo);
		mAdapter.setCancelSwipeListener(new FamilyMemberListAdapter.CancelSwipeListener() {

			@Override
			public void onCancel() {
				mLvFamily.cancelSwipe();
			}
		});

		mAdapter.setOnSwipeClickListener(new FamilyMemberListAdapter.OnSwipeClickListener() {

			@Override
			public void onSwipe(int position) {
				// Tapping the swipe control toggles the row: it closes an open swipe, otherwise it
				// reveals the right-hand actions.
				if (mLvFamily.isSwiped()) {
					mLvFamily.cancelSwipe();
				} else {
					mLvFamily.showRight();
				}
			}

			@Override
			public void onEdit(int position) {
			}

			@Override
			public void onDelete(int position) {
				// Position 0 is the creator's own row, so deleting it means deleting the family;
				// any other position removes that member.
				if (isSuperUser) {
					// 超级用户删除家庭/家庭成员
					createtorDelDialog(position == 0, position);
				} else {
					// 除了超级用户,其他人只能退出家庭
					memberDelDialog();
				}
			}

		});

		mLvFamily.setAdapter(mAdapter);

		// 按可用动作数设置每项的侧滑宽度
		int itemWidth = ViewSizeUtils.getInstance().getDesiredWidth(300);
		// Example: with only the delete bit set, row 0 gets width 0 and every other row gets 1 ×
		// getDesiredWidth(300).
		for (int i = 0; i < mListData.size(); i++) {
			int slideCount = mActionList.get(i).cardinality();
			mLvFamily.setSlideWidth(i, slideCount * itemWidth);
		}

		setListViewHeightBasedOnChildren(mLvFamily);
	}

	/**
	 * Fixes the list's height to fit every row, so all members show without the list scrolling.
	 * Each row counts as getDesiredHeight(368) whatever its measured size, so 3 rows with divider
	 * height d give 3 × that height + 2d.
	 */
	private void setListViewHeightBasedOnChildren(ListView listView) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		ViewSizeUtils sizeUtils = ViewSizeUtils.getInstance();
		int totalHeight = 0;
		for (int i = 0, len = listAdapter.getCount(); i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += sizeUtils.getDesiredHeight(368); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		listView.setLayoutParams(params);
	}

	/**
	 * isDelSelf chooses between deleting the whole family and removing the member at position;
	 * that row's desc is the name passed to the dialog.
	 */
	private void createtorDelDialog(final boolean isDelSelf, final int position) {

		String adminName = mListData.get(position).desc;
		FamilyDialogHelper.showSuperUserDelDialog(this, isDelSelf, mCommunity.name, adminName, new FamilyDialogHelper.OnPositiveClickListener() {

			@Override
			public void onPositiveClick() {
				// Each branch sets mOperateType before its request, so the callback that follows
				// is read against the right operation.
				if (isDelSelf) {
					// 超级会员删除家庭
					mOperateType = OP_TYPE_DEL_FAMILY;
					final LinkageManager linkageManager = LinkageManager.getInstance();
					int ret = linkageManager.communityDel(mCommunityId);
					Log.Activity.d("communityDel ret:" + ret);
					// Return code 5 gets its own three-second centered tip, any other non-zero
					// code gets the generic failure toast, and 0 leaves the outcome to the
					// callback.
					if (ret == 5) {
						String failedTip = getString(R.string.linkage_del_def_family_failed);
						AlertToast.showCenterTips(FamilyMemberListActivity.this, failedTip, 3000);
					} else if (ret != 0) {
						AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
					}
				} else {
					mOperateType = OP_TYPE_DEL_MEM;
					final LinkageManager linkageManager = LinkageManager.getInstance();
					// Removes the chosen member by id from the community handle; the change event
					// that follows reaches handleChange, which calls initData so the screen stays
					// open.
					if (linkageManager.communityShareDel(mCommunity.handle, mListData.get(position).id) != 0) {
						AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
					}
				}
			}
		});
	}

	private void memberDelDialog() {
		// A non-creator leaves by removing their own member id; the change event that follows
		// routes to exitFamilyFinish.
		FamilyDialogHelper.showMemberDelDialog(mContext, mCommunity.name, new FamilyDialogHelper.OnPositiveClickListener() {

			@Override
			public void onPositiveClick() {
				mOperateType = OP_TYPE_EXIT_FAMILY;
				// 普通成员退出家庭
				final LinkageManager linkageManager = LinkageManager.getInstance();
				if (linkageManager.communityShareDel(mCommunity.handle, mMyMemberInfo.id) != 0) {
					AlertToast.showAlert(FamilyMemberListActivity.this, getString(R.string.common_fail));
				}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if (Activity.RESULT_OK == resultCode) {
			if (REQ_CODE_EDIT_FAMILY == requestCode) {
				// 编辑家庭名称
				boolean result = data.getBooleanExtra("EditSuccess", false);
				// IsDelByCreator takes priority on both request paths: the id in DelComId goes to
				// handleDeleted before any other extra is acted on.
				boolean isDel = data.getBooleanExtra("IsDelByCreator", false);
				if (isDel) {
					int delCommunityId = data.getIntExtra("DelComId", 0);
					handleDeleted(delCommunityId);
				} else {
					String tipString = result ? getString(R.string.linkage_edit_family_success) : getString(R.string.linkage_edit_family_failed);
					// Reloads so the new name shows, then shows the success or failure tip.
					initData();
					AlertToast.showCenterTips(this, tipString, 3000);
				}
			} else if (REQ_CODE_EDIT_SINGLE_MEMBER == requestCode) {
				// 编辑/删除家庭成员或者退出/删除家庭
				int opType = data.getIntExtra("OpType", OP_TYPE_NULL);
				// For the member screen, a creator-deletion flag ends handling right after
				// handleDeleted, before OpType is looked at.
				boolean isDel = data.getBooleanExtra("IsDelByCreator", false);

				if (isDel) {
					// 删除家庭
					int delCommunityId = data.getIntExtra("DelComId", 0);
					handleDeleted(delCommunityId);
					return;
				}

				if (OP_TYPE_EDIT_MEM == opType) {
					// 编辑子成员
					boolean editResult = data.getBooleanExtra("EditMemSuccess", false);
					String tipString = editResult ? getString(R.string.linkage_edit_family_member_success) : getString(R.string.linkage_edit_family_member_failed);
					AlertToast.showCenterTips(this, tipString, 3000);
				} else if (OP_TYPE_DEL_FAMILY == opType) {
					// 删除家庭
					boolean delResult = data.getBooleanExtra("DelFamilySuccess", false);
					if (delResult) {
						delFamilyFinish(true);
					} else {
						AlertToast.showCenterTips(this, mCommunity.name + getString(R.string.linkage_del_family_failed), 3000);
					}
				} else if (OP_TYPE_DEL_MEM == opType) {
					// 删除子成员:无论成功与否,返回列表刷新即可,此处无需执行任何操作
					data.getBooleanExtra("DelMemberSuccess", false);
				} else if (OP_TYPE_EXIT_FAMILY == opType) {
					// 退出家庭
					boolean exitResult = data.getBooleanExtra("ExitFamilySuccess", false);
					if (exitResult) {
						exitFamilyFinish(true);
					} else {
						// The failure tip formats the family name into the string resource.
						String tipString = String.format(getString(R.string.linkage_exit_family_failed), mCommunity.name);
						AlertToast.showCenterTips(this, tipString, 3000);
					}
				}
			}
		}

	}
	

	/**
	 * err_no is passed to handleDeleted as the deleted community's id, both for the deleted event
	 * and after each failure event.
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		Log.Activity.d("family event:" + event);
		switch (event) {
		case CLib.LA_USER_CHANGED:
		case CLib.LA_HOME_CHANGED:
			// Both events are taken as confirmation of whatever mOperateType last requested.
			handleChange(mOperateType);
			break;
		case CLib.LA_HOME_DEL_FAILED:
		case CLib.LA_HOME_ADDDEV_FAILED:
		case CLib.LA_HOME_REMOVEDEV_FAILED:
		case CLib.LA_HOME_SHARE_DESC_CHANGE_FAILED:
		case CLib.LA_HOME_SHARE_DESC_DELETE_FAILED:
		case CLib.LA_HOME_CREATE_FAILED:
		case CLib.LA_HOME_CONF_NAME_MODIFY_FAILED:
			// Each failure listed here also runs handleDeleted with err_no, which compares it
			// against mCommunityId.
			handleFailed(mOperateType);
			// 失败处理后继续检查家庭是否已被删除
		case CLib.LA_HOME_SHRED_DELETED_BY_CREATOR:
			handleDeleted(err_no);
			break;
		default:
			break;
		}
	}

	// 处理正常通知
	private void handleChange(int opType) {

		// Any other type, including OP_TYPE_NULL and OP_TYPE_EDIT_MEM, just reloads the list.
		Log.Activity.d("opType:" + opType);
		if (OP_TYPE_DEL_FAMILY == opType) {
			delFamilyFinish(true);
		} else if (OP_TYPE_DEL_MEM == opType) {
			// 删除成员不退出,保留在列表页面
			Log.Activity.d("OP_TYPE_DEL_MEM:");
			initData();
		} else if (OP_TYPE_EXIT_FAMILY == opType) {
			exitFamilyFinish(true);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == opType) {
			editFamilyNameFinish(true);
		} else {
			initData();
		}
	}

	// 处理各种操作失败情形
	private void handleFailed(int opType) {
		// Mirrors handleChange but passes false, so the finish helpers return a failure result; a
		// failed member removal keeps the page open, reloads and shows a tip.
		if (OP_TYPE_DEL_FAMILY == opType) {
			delFamilyFinish(false);
		} else if (OP_TYPE_DEL_MEM == opType) {
			initData();
			// 删除失败,弹出提示
			AlertToast.showCenterTips(this, getString(R.string.linkage_del_family_member_failed), 3000);
		} else if (OP_TYPE_EXIT_FAMILY == opType) {
			exitFamilyFinish(false);
		} else if (OP_TYPE_EDIT_FAMILY_NAME == opType){
			editFamilyNameFinish(false);
		} else {
			initData();
		}

	}

	// 删除家庭结束,返回删除结果并关闭页面
	private void delFamilyFinish(boolean result) {
		// The caller receives DeleteSuccess and FamilyName under RESULT_OK, whether or not the
		// deletion succeeded.
		Intent intent = new Intent();
		intent.putExtra("DeleteSuccess", result);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}

	// 退出家庭结束,返回退出结果并关闭页面
	private void exitFamilyFinish(boolean result) {
		Log.Activity.d("exitFamilyFinish success: " + result);
		// 如果移除了当前展示的家庭,选择第一个家庭
		if (result) {
			// A new current community is chosen only when the one left was LinkageManager's
			// current one: the first remaining community, or 0 when none are left.
			final LinkageManager linkageManager = LinkageManager.getInstance();
			int curComId = linkageManager.getCurrentCommunityId();
			if (mCommunityId == curComId) {
				if (linkageManager.getCommunityNum() > 0) {
					linkageManager.setCurrentCommunity(linkageManager.getFirstCommunityId());
				} else {
					linkageManager.setCurrentCommunity(0);
				}
			}
		}
		Intent intent = new Intent();
		intent.putExtra("ExitFamilySuccess", result);
		intent.putExtra("FamilyName", mCommunity.name);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onTextChange(String text, boolean isEdit) {
		// The only place mName is assigned, so editFamilyName validates the text this listener
		// last reported.
		mName = text;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The member screen reports back under REQ_CODE_EDIT_SINGLE_MEMBER with the OpType and
		// result extras read in onActivityResult.
		Intent intent = new Intent(this, EditSingleMemberActivity.class);
		intent.putExtra("CommunityId", mCommunityId);
		intent.putExtra("MemberId", mListData.get(position).id);
		startActivityForResult(intent, REQ_CODE_EDIT_SINGLE_MEMBER);

	}

	private void handleDeleted(int deletedComId) {
		Log.Activity.d("del_com_id: " + deletedComId);
		Log.Activity.d("cur_com_id: " + mCommunityId);

		// If the user was leaving, deletion of this community counts as a successful exit;
		// otherwise the caller gets IsDeletedByCreator with the id and name. Deletion of any other
		// community only shows a tip and keeps this screen open.
		if (deletedComId == mCommunityId) {
			if (OP_TYPE_EXIT_FAMILY == mOperateType) {
				// 退出家庭
				exitFamilyFinish(true);
			} else {
				Intent intent = new Intent();
				intent.putExtra("IsDeletedByCreator", true);
				intent.putExtra("DelComId", deletedComId);
				intent.putExtra("FamilyName", mCommunity.name);
				setResult(RESULT_OK, intent);
				finish();
			}
		} else {
			FamilyDialogHelper.showDeletedTip(this, deletedComId);
		}
	}
	
	/**
	 * 编辑家庭名称完成回调
	 * @param success true:编辑成功
	 */
	public void editFamilyNameFinish(boolean success){
		// Success closes the screen without setting a result; failure keeps it open so the name
		// can be edited again.
		if(success){
			finish();
		}else{
			AlertToast.showCenterTips(this, getString(R.string.linkage_edit_family_failed), 3000);
		}
	}

}
