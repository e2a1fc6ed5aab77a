/*
 * Lets the user pick a ring from one of two lists and returns the choice to the caller. onCreate
 * reads type, sn and the current ring name from the intent, fills mRingItems from CommRingHelper
 * and wires up the list. Any message the helper sends to its handler calls updateRingAdapter to
 * reload the list. Tapping a row marks it selected and previews its sound. The title OK button
 * saves the checked row for sn and finishes with RESULT_OK and a ringName extra; OK with nothing
 * checked, a failed save or back finishes with RESULT_CANCELED, and each of these exits first
 * stops preview playback.
 */
package com.galmevo.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixnezo.utils.Log;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

import java.util.ArrayList;
import java.util.List;

public class RingChooseActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private String mCurName = null;
	/**
	 * 1 lists the helper's default rings and 2 its system rings; any other value leaves the list
	 * empty.
	 */
	private int type;
	/**
	 * Passed unchanged to saveRingItem when OK is pressed.
	 */
	private long sn;
	private ListView ringList;
	private RingListAdapter mAdapter;
	private List<RingItem> mRingItems = new ArrayList<>();
	private CommRingHelper mRingHelper = null;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the list is filled, because updateRingAdapter reads type and mCurName.
		getExtraData();
		setContentView(R.layout.page_ring_list);
		setTitleVisibility(true);

		mRingHelper = CommRingHelper.getHelper(this);
		// The message content is ignored; any message just reloads the list and reapplies the
		// current selection.
		mRingHelper.setHandle(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				updateRingAdapter();
			}
		});

		if (type == 2) {
			setTitle(R.string.magnet_local_ring);
		} else if (type == 1) {
			setTitle(R.string.magnet_default_ring);
		}

		addTitleAddBtn();
		initRingList();
	}

	/**
	 * Without extras, type stays 0 and mCurName stays null, so no ring is listed or selected. An
	 * empty name is replaced by the system-default label so that an item carrying that name is
	 * marked selected.
	 */
	private void getExtraData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
			type = bundle.getInt("type");
			sn = bundle.getLong("sn");
			mCurName = bundle.getString("ringName");
			if (TextUtils.isEmpty(mCurName)){
				mCurName = getString(R.string.magnet_system_default);
			}
        }
	}

	@Override
	protected void initSubView() {
		super.initSubView();
		ringList = (ListView) subFindViewById(R.id.ring_list);
	}

	/**
	 * Relies on ringList already being set by initSubView. The first updateRingAdapter call
	 * creates mAdapter, so it must come before setAdapter.
	 */
	private void initRingList() {
		updateRingAdapter();
		ringList.setAdapter(mAdapter);
		ringList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		ringList.setOnItemClickListener(this);
	}

	/**
	 * Refills mRingItems in place and reapplies the selection by mCurName, so the current choice
	 * survives a reload. The adapter is built once and is only notified on later calls.
	 */
	private void updateRingAdapter() {
		mRingItems.clear();

		if (type == 1) {
			// 获取铃声
			mRingItems.addAll(mRingHelper.getDefaultRings());
		} else if (type == 2) {
			mRingItems.addAll(mRingHelper.getSystemRings());
		}

		// 选中操作
		choseRingItem(mCurName);

		if(mAdapter == null){
			mAdapter = new RingListAdapter(this, mRingItems);
		}else{
			mAdapter.notifyDataSetChanged();
		}
	}

	private void addTitleAddBtn() {
		addTitleButton(getResources().getString(R.string.common_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mRingHelper.releaseMediaPlay();
				// The checked position comes from the ListView's single-choice state, not from the
				// items' selected flags.
				int pos = ringList.getCheckedItemPosition();
				Log.Activity.i("ring check pos = " + pos);
				if (pos == ListView.INVALID_POSITION) {
					setResult(RESULT_CANCELED);
				} else {
					RingItem item = mRingItems.get(pos);
					Log.Activity.i("ring check item = " + item);
					// Only a successful save returns RESULT_OK with the chosen name; a failed save
					// reports cancellation.
					if (mRingHelper.saveRingItem(sn, item)) {
						Intent intent = new Intent();
						intent.putExtra("ringName", item.name);
						setResult(RESULT_OK, intent);
					} else {
						setResult(RESULT_CANCELED);
					}
				}
				finish();
			}
		});
	}

	@Override
	protected void onBackBtnClick() {
		mRingHelper.releaseMediaPlay();
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press is handled here, so playback stops and the result is canceled
		// instead of the default back behaviour; held-key repeats go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackBtnClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Marks each item whose name equals selectedName and clears the rest. A null name clears all
	 * of them, and items with duplicate names would all be marked.
	 */
	private void choseRingItem(String selectedName) {
		for (RingItem item : mRingItems) {
			if (item.name.equals(selectedName)) {
				item.selected = true;
			}else{
				item.selected = false;
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Sets the selection flags that getView uses to highlight the row, then previews the ring
		// by its uri.
		RingItem item = mRingItems.get(position);
		mCurName = item.name;
		choseRingItem(mCurName);
		Log.Activity.i("ring select item = " + item);
		mRingHelper.playNormalRings(item.uri, null);
		mAdapter.notifyDataSetChanged();
	}

	private class RingListAdapter extends BaseListAdapter<RingItem> {
		public RingListAdapter(Context context, List<RingItem> dataSet) {
			super(context, dataSet);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null) {
				// Recycled rows reuse the holder stored in the tag, so both branches below set
				// colour and check state to overwrite the look of any earlier row.
				convertView = View.inflate(mContext, R.layout.list_item_ring, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}

			RingItem item = mDataSource.get(position);

			holder.tvName.setText(item.name);
			holder.tvTime.setText(item.lenDesc);
			if (item.selected) {
				holder.tvName.setTextColor(getResources().getColor(R.color.main_blue));
				holder.rButton.setChecked(true);
			}else {
				holder.tvName.setTextColor(getResources().getColor(R.color.black));
				holder.rButton.setChecked(false);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		TextView tvName, tvTime;
		RadioButton rButton;
		public ViewHolder(View itemView) {
			tvName = (TextView) itemView.findViewById(R.id.magnet_ringlist_name);
			tvTime = (TextView) itemView.findViewById(R.id.magnet_ringlist_time);
			rButton = (RadioButton) itemView.findViewById(R.id.magent_ringlist_check);
		}
	}
}
