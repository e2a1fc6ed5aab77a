/*
 * Lists the current community's shortcut buttons by name and opens the editor of the tapped one.
 * onCreate builds the list and its adapter over mNames once. onResume refills mNames each time the
 * page comes back, so a name changed in the editor shows on return. A row shows the button's own
 * name only when the button is bound and named, and the default name otherwise.
 */
package com.galmevo.deviceslist.shortcut;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LnkgShortcutExport;
import com.galmevo.linkage.family.LinkageCommunityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 快捷按钮的选择页面: lists the six shortcut buttons of the current community; a tap opens the
 * device choice of that button (ShortcutEditActivity).
 */
public class ShortcutSelectActivity extends BaseActivity {

	private List<String> mNames = new ArrayList<String>();
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ListView listView = new ListView(this);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mNames);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ShortcutSelectActivity.this, ShortcutEditActivity.class);
				Bundle params = new Bundle();
				// Rows count from 0 but the editor's button index counts from 1, so the third row
				// (position 2) opens button 3.
				params.putInt("button_index", position + 1);
				params.putInt("model", 2);
				params.putString("title", getString(R.string.quick_btn_edit_title));
				intent.putExtras(params);
				startActivity(intent);
			}
		});
		setContentView(listView);
		setTitle(R.string.quick_btn_edit_title);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Cleared first so each resume leaves exactly BUTTON_SIZE rows instead of adding to the
		// previous ones.
		mNames.clear();
		LinkageCommunityExport curComm = LinkageCommunityUtils.getCurrentCommunity();
		for (int i = 0; i < ShortcutFragment.BUTTON_SIZE; i++) {
			// Covers a missing community, a missing shortcut list or one shorter than BUTTON_SIZE;
			// with two stored shortcuts, rows 3 onward get null and so the default name.
			LnkgShortcutExport shortcut = (null != curComm && null != curComm.shortcuts && curComm.shortcuts.size() > i)
					? curComm.shortcuts.get(i) : null;
			if (null != shortcut && shortcut.isBound && !TextUtils.isEmpty(shortcut.name)) {
				mNames.add(shortcut.name);
			} else {
				mNames.add(getString(R.string.quick_btn_def_name));
			}
		}
		// The adapter wraps mNames itself, so the refilled list shows once it is notified.
		mAdapter.notifyDataSetChanged();
	}
}
