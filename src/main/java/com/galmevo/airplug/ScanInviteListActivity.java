/*
 * Shows the share records passed in the intent and lets the user rename or delete each one through
 * slide-up dialogs. The list under the "ShareRecords" extra goes into InviteListAdapter, and each
 * row's buttons carry their row position as a tag. The dialogs use that position to call CLib with
 * the handle from the "handle" extra, then change the adapter's list in place and redraw it. A
 * UE_INFO_MODIFY callback rebuilds the adapter from the device's current share info, replacing the
 * intent list. Deleting the last record closes the screen.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.ShareRecord;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.TimeUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;

import java.util.ArrayList;
import java.util.List;

public class ScanInviteListActivity extends BaseActivity {

	private ListView mLvInviteList;
	private InviteListAdapter mAdapter;
	/**
	 * The list from the intent. The adapter keeps this same list object, so removals and renames
	 * made through the adapter also change it.
	 */
	private ArrayList<ShareRecord> mSahredData;
	private DevInfo mDev;
	private AirPlug mPlug;
	/**
	 * Device or user handle. It is passed to every CLib call and used for the lookup in
	 * refreshData.
	 */
	private int mHandle;
	// 昵称最大长度
	private static final int MAX_INPUT_LEN = 15;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan_invite_list);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loads the intent extras only while no adapter is set, so a list refreshed from device
		// data is kept when the screen comes back.
		if (mAdapter == null) {
			initData();
		}
	}

	private void initView() {
		setTitle(getString(R.string.scan_invite_title_invited));
		mLvInviteList = (ListView) findViewById(R.id.lv_scan_invite_list);
	}

	private void initData() {
		// The current value is the fallback, so a missing extra leaves the handle at 0 on first
		// load.
		mHandle = getIntent().getIntExtra("handle", mHandle);
		// If the extra is absent, no adapter is set and the list stays empty; because mAdapter
		// stays null, each onResume tries this again.
		mSahredData = (ArrayList<ShareRecord>) getIntent().getSerializableExtra("ShareRecords");
		if (mSahredData != null) {
			mAdapter = new InviteListAdapter(this, mSahredData);
			mLvInviteList.setAdapter(mAdapter);
		}
	}

	private class InviteListAdapter extends BaseAdapter {
		private Context mContext;
		private List<ShareRecord> mRecords = new ArrayList<>();

		private class ViewHolder {
			TextView mTvName;
			TextView mTvDate;
			ImageView mIvDel;
			TextView mTvSetRmk;
		}

		/**
		 * Keeps the caller's list itself rather than a copy, replacing the empty initial list; a
		 * null list gives a count of 0.
		 */
		public InviteListAdapter(Context context,
				List<ShareRecord> records) {
			mContext = context;
			mRecords = records;
		}

		@Override
		public int getCount() {
			return (mRecords == null) ? 0 : mRecords.size();
		}

		@Override
		public Object getItem(int position) {
			return (mRecords == null) ? null : mRecords.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_scan_invite, null);
				holder.mTvName = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_name);
				holder.mTvDate = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_time);
				holder.mTvSetRmk = (TextView) convertView.findViewById(R.id.tv_scan_invite_list_set_remark);
				// Listeners are attached only when a row view is first inflated; they read the
				// position tag at click time, so a recycled row acts on whichever record it
				// currently shows.
				holder.mTvSetRmk.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showRemarkDialog((Integer) v.getTag());
					}
				});
				holder.mIvDel = (ImageView) convertView.findViewById(R.id.iv_scan_invite_list_del);
				holder.mIvDel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showDelDialog((Integer) v.getTag());
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}

			// 记录当前行位置，复用的视图点击时使用
			holder.mTvSetRmk.setTag(position);
			holder.mIvDel.setTag(position);
			holder.mTvName.setText(mRecords.get(position).phone_desc);
			// phone_share_time is in seconds and is turned into a date string by
			// TimeUtils.getDateBySec.
			holder.mTvDate.setText(TimeUtils.getDateBySec(mRecords.get(position).phone_share_time));

			return convertView;
		}

		/**
		 * Opens an edit dialog prefilled with the record's current description, with the field
		 * capped at MAX_INPUT_LEN characters.
		 */
		private void showRemarkDialog(final int position) {
			int color = getResources().getColor(R.color.dialog_text_gray);
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
			dialog.setEditText(mRecords.get(position).phone_desc);
			// 设置输入框最大字数
			dialog.setEditMaxLength(MAX_INPUT_LEN);
			dialog.setTitleTextColor(color);
			dialog.setButtonTextColor(color);
			// 设置编辑框的输入格式
			dialog.setEditInputType(InputType.TYPE_CLASS_TEXT);
			dialog.setEditTextColor(color);
			dialog.initEditInputType();
			dialog.setCancelable(true);
			dialog.setTitle(getString(R.string.scan_invite_modify_remark));
			dialog.setLineColor(color);
			float size = getResources().getDimensionPixelSize(R.dimen.text_size_big);
			dialog.setTitleSize(ScreenUtil.px2sp(ScanInviteListActivity.this, size), TypedValue.COMPLEX_UNIT_SP);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The text is read after dismissing; an empty or null result only shows a
					// toast and changes nothing.
					String newName = dialog.getTypeString();
					if (null == newName || newName.isEmpty()) {
						AlertToast.showAlert(ScanInviteListActivity.this,
								getString(R.string.scan_invite_remark_empty_tip));
						return;
					} else {
						// 判断昵称是否超过最大长度
						if (newName.getBytes().length > MAX_INPUT_LEN) {
							AlertToast.showAlert(ScanInviteListActivity.this,
									getString(R.string.scan_invite_remark_too_long));
							return;
						} else {
							// The library call comes first, then the local record is updated at
							// once, without waiting for a callback.
							CLib.ClModSharePhone(mHandle, mRecords.get(position).phone_index, newName);
							mRecords.get(position).phone_desc = newName;
							mAdapter.notifyDataSetChanged();
						}
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}

		private void showDelDialog(final int position) {
			final CustomSlidDialog dialog = CustomSlidDialog.editDialog(ScanInviteListActivity.this);
			int color = getResources().getColor(R.color.dialog_text_gray);
			float size = getResources().getDimensionPixelSize(R.dimen.text_size_big);
			View contentLayout = getLayout(R.layout.scan_invite_del_tip);
			// The dialog height is four 56 dp rows, converted to pixels.
			dialog.setDialogRealHeight(ScreenUtil.dp2px(ScanInviteListActivity.this, 56) * 4);
			dialog.setTitleTextColor(color);
			dialog.setLineColor(color);
			dialog.setButtonTextColor(color);
			dialog.setCancelable(true);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setTitle(getString(R.string.scan_invite_del_invite));
			dialog.setContentView(contentLayout);
			dialog.setTitleSize(ScreenUtil.px2sp(ScanInviteListActivity.this, size), TypedValue.COMPLEX_UNIT_SP);
			dialog.setDialogBackgound(getResources().getDrawable(R.color.white));
			dialog.setPositiveButton(getString(R.string.common_ok), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// The record's phone_index must be read before the row is removed. After the
					// removal, later rows shift up, and notifyDataSetChanged rebinds their
					// position tags.
					CLib.ClDelSharePhone(mHandle, mRecords.get(position).phone_index);
					mRecords.remove(position);
					mAdapter.notifyDataSetChanged();
					// With no records left, the screen has nothing to show and finishes.
					if (mRecords.size() == 0) {
						finish();
					}
				}
			});
			dialog.setNegativeButton(getString(R.string.common_cancle), new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		// Only UE_INFO_MODIFY triggers a rebuild; every event still goes to the base handler
		// first.
		if (event == CLib.UE_INFO_MODIFY) {
			refreshData();
		}
	}

	private void refreshData() {
		// isPhoneUser picks the lookup: the handle is either a device handle or a user handle
		// whose master device is used.
		if (isPhoneUser) {
			mDev = CLib.DevLookup(mHandle);
		} else {
			UserInfo user = UserManager.sharedUserManager().findUserByHandle(mHandle);
			if (null != user) {
				mDev = user.getMasterDeviceInfo();
			}
		}

		// If the lookup returns null, mDev and mPlug keep their previous values, so the last known
		// device is reused.
		if (null != mDev) {
			mPlug = mDev.airPlug;
		}

		// 校验通知数据
		if (null != mPlug && mPlug.share_info.record_num > 1) {
			List<ShareRecord> records = new ArrayList<>();
			for (ShareRecord record : mPlug.share_info.records) {
				if (record.phone_index != 0) {
					records.add(record);
				}
			}
			// Logs the raw array length, which includes any skipped entries.
			Log.Activity.d("record count=" + mPlug.share_info.records.length);
			mAdapter = new InviteListAdapter(ScanInviteListActivity.this, records);
			mLvInviteList.setAdapter(mAdapter);
		}
	}
}
