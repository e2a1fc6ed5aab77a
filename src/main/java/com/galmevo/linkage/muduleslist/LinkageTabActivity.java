/*
 * Runs the linkage home: a TabHost with the device list, the label list and either the rule list
 * or the module list, plus a side menu built from LinkageManager's families and the account
 * entries. Tab contents are child activities started from intents carrying a copy of this
 * activity's extras with the resolved handle. A receiver rebuilds the tabs when the has-rule
 * broadcast flips the flag and refreshes the menu on family updates; resume, returning pages and
 * family switches refresh it too. Switching families goes through
 * LinkageManager.setCurrentCommunity, then a broadcast asks the device list to reload.
 */
package com.galmevo.linkage.muduleslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.eques.common.ICVSSUserModule;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.PhoneChangePwdActivity;
import com.galmevo.airplug.R;
import com.galmevo.airplug.SwitchAccountActivity;
import com.galmevo.deviceslist.MainDevListActivity;
import com.galmevo.linkage.datas.LinkageCommunityExport;
import com.galmevo.linkage.datas.LinkageCommunityMemberExport;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.datas.LnkgCommunityDigestExport;
import com.galmevo.linkage.family.CreateFamilyActivity;
import com.galmevo.linkage.family.EditSingleMemberActivity;
import com.galmevo.linkage.family.FamilyMemberListActivity;
import com.galmevo.linkage.family.LinkageCommunityUtils;
import com.galmevo.linkage.label.LabelTabListActivity;
import com.galmevo.linkage.menu.ExpMenuListAdapter;
import com.galmevo.linkage.menu.MenuItem;
import com.galmevo.linkage.menu.MenuItemChild;

import java.util.ArrayList;
import java.util.List;
import com.ixnezo.utils.Constant;

/**
 * Home page when linkage is on: tabs for the devices, the labels and the linkage rules of the
 * current family, and the left menu with the family list and the account entries.
 */
public class LinkageTabActivity extends BaseTabActivity {
	private static final String TAB_DEV = "tab_dev";
	private static final String TAB_LABEL = "tab_label";
	private static final String TAB_RULES = "tab_rules";
	private static final String TAB_MODULES = "tab_modules";
	/**
	 * REQ_FAMILY is used for the member pages; REQ_CREATE_FAMILY lets a failed creation be
	 * reported in onActivityResult.
	 */
	private static final int REQ_FAMILY = 1;
	private static final int REQ_CREATE_FAMILY = 2;

	/**
	 * Extras shared by every tab intent, so all tabs see the same handle.
	 */
	private Bundle Extras;
	/**
	 * User handle passed to the tabs, the menu and settings; 0 in the intent falls back to the
	 * first known user.
	 */
	private int handle;
	/**
	 * Starts true so the first tabs show the rule list; a broadcast with the other value swaps the
	 * third tab.
	 */
	private boolean hasRule = true;
	/**
	 * mGroups and mChildren are parallel, entry i of mChildren holding group i's rows; fillMenu
	 * refills both in place, so the adapter built on them sees the new rows.
	 */
	private final List<MenuItem> mGroups = new ArrayList<MenuItem>();
	private final List<List<MenuItemChild>> mChildren = new ArrayList<List<MenuItemChild>>();
	private ExpMenuListAdapter mMenuAdapter;
	/**
	 * Tab indicators in the order they were added, so tab index i maps to mTabs entry i.
	 */
	private final List<TabHolder> mTabs = new ArrayList<TabHolder>();

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter lets in only this action and the family update action, so the else branch
			// handles family updates.
			if ("broadcast_whether_has_rule".equals(intent.getAction())) {
				boolean has = intent.getBooleanExtra("hasRule", false);
				// Tabs are rebuilt only on a real change, and the same tab index stays selected;
				// the third tab sits at index 2 in both layouts.
				if (has != hasRule) {
					hasRule = has;
					initTabs(tabHost.getCurrentTab());
				}
			} else {
				refreshMenu();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are copied so adding handle leaves the launching intent's bundle unchanged.
		Extras = getIntent().getExtras() == null ? new Bundle() : new Bundle(getIntent().getExtras());
		handle = Extras.getInt("handle", 0);
		// Opened without a handle, the first user from UserManager is taken; with no users handle
		// stays 0.
		if (handle == 0) {
			ArrayList<UserInfo> users = UserManager.sharedUserManager().getAllUserInfo();
			if (users != null && users.size() > 0) {
				handle = users.get(0).UserHandle;
			}
		}
		Extras.putInt("handle", handle);
		setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		setBackBtnImg(R.drawable.list_more_menu_btn);
		// the home's door-bells: the door-bell cloud's session for this home, opened as the door-bell page
		// opens it, before the device list asks for them
		ICVSSUserModule.getInstance(null).getIcvss().equesLogin(getApplicationContext(), "thirdparty.ecamzone.cc:8443",
				LinkageManager.getInstance().getCurrentCommunityId() + "", null, "YOUR_EQUES_APP_KEY");
		// Tabs come before the menu because updateTitle, reached from both, reads tabHost and
		// mTabs.
		initTabs(0);
		initMenu();
		IntentFilter filter = new IntentFilter("broadcast_intent_action_update_family");
		filter.addAction("broadcast_whether_has_rule");
		// From API 33 the receiver is registered as not exported; below that only senders holding
		// Constant.BROADCAST_PERMISSION reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The menu is rebuilt on every resume so families changed on other pages show up.
		refreshMenu();
	}

	@Override
	protected void onDestroy() {
		// Unregistered here to pair with the registration in onCreate.
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * A new family becomes the current one, and a family left or deleted may have been the
	 * current one: the device list follows in both cases.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with data reloads the device list; a create result lacking the success
		// flag also shows the failure toast.
		if (resultCode == RESULT_OK && data != null) {
			if (requestCode == REQ_CREATE_FAMILY && !data.getBooleanExtra("CreateFamilySuccess", false)) {
				AlertToast.showAlert(this, getString(R.string.linkage_create_family_failed));
			}
			sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
		}
		// The menu refreshes after every result, cancelled ones included.
		refreshMenu();
	}

	private void initTabs(int current) {
		tabHost.setup();
		// The change listener is taken off while tabs are cleared and added, so selectTab never
		// runs on a half-built mTabs; it is set again once every tab exists.
		tabHost.setOnTabChangedListener(null);
		tabHost.clearAllTabs();
		// mTabs is cleared with the TabHost so its indexes stay aligned with the tabs.
		mTabs.clear();
		addTab(TAB_DEV, R.string.list_tab_dev, R.drawable.tab_dev, MainDevListActivity.class);
		addTab(TAB_LABEL, R.string.list_tab_group, R.drawable.img_tab_list_group, LabelTabListActivity.class);
		if (hasRule) {
			addTab(TAB_RULES, R.string.v3_tab_intell, R.drawable.img_tab_ap_panel, RulesListActivity.class);
		} else {
			addTab(TAB_MODULES, R.string.v3_tab_intell, R.drawable.img_tab_ap_panel, ModulesListActivity.class);
		}
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				selectTab(tabHost.getCurrentTab());
			}
		});
		tabHost.setCurrentTab(current);
		// selectTab is called directly so colours and title are set even when setCurrentTab sees
		// no change and fires no listener.
		selectTab(current);
	}

	private void addTab(String tag, int title, int icon, Class<?> page) {
		Intent intent = new Intent(this, page);
		intent.putExtras(Extras);
		View indicator = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		TabHolder holder = new TabHolder();
		holder.title = (TextView) indicator.findViewById(R.id.TextView_tabwidget_title);
		holder.img = (ImageView) indicator.findViewById(R.id.ImageView_tabwidget_line);
		holder.title.setText(title);
		holder.img.setImageResource(icon);
		mTabs.add(holder);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent));
	}

	private void selectTab(int index) {
		for (int i = 0; i < mTabs.size(); i++) {
			// The selected tab's icon and text get main_color, every other tab main_gray_color.
			int color = (i == index) ? main_color : main_gray_color;
			mTabs.get(i).img.setColorFilter(color);
			mTabs.get(i).title.setTextColor(color);
		}
		updateTitle();
	}

	private void updateTitle() {
		LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();
		// The device tab, index 0, shows the family name; other tabs, or tab 0 with no current
		// family, show their tab title.
		if (tabHost.getCurrentTab() == 0 && community != null) {
			setTitle(community.name);
		} else if (tabHost.getCurrentTab() >= 0 && tabHost.getCurrentTab() < mTabs.size()) {
			setTitle(mTabs.get(tabHost.getCurrentTab()).title.getText().toString());
		}
	}

	private void initMenu() {
		// The adapter holds the same lists that fillMenu refills, so notifyDataSetChanged is
		// enough to redraw.
		mMenuAdapter = new ExpMenuListAdapter(this, mGroups, mChildren);
		fillMenu();
		ExpandableListView menu = setLinkageMoreMenu(handle, true, mMenuAdapter);
		menu.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				// The returned value decides whether the group may also fold or unfold.
				return onMenuItem(mGroups.get(groupPosition).type);
			}
		});
		menu.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Only the family group has children, and its last child is the create entry;
				// other children carry a family id. Child clicks are always consumed.
				onFamilyItem(childPosition == mChildren.get(groupPosition).size() - 1,
						mChildren.get(groupPosition).get(childPosition).id);
				return true;
			}
		});
		refreshMenu();
	}

	private void fillMenu() {
		mGroups.clear();
		mChildren.clear();
		addMenuItem(MenuItem.Type.SMART_HOME_LIST, R.drawable.tab_dev, getString(R.string.smart_home_tips), familyChildren());
		addMenuItem(MenuItem.Type.HOME_MANAGE, R.drawable.img_tab_list_group, getString(R.string.linkage_page_title_edit_cur_family), null);
		// Password and account switching appear only for phone users, so the menu has 6 groups for
		// them and 4 otherwise.
		if (isPhoneUser) {
			addMenuItem(MenuItem.Type.MODIFY_PWD, R.drawable.more_menu_dev_info, getString(R.string.page_change_password_title), null);
			addMenuItem(MenuItem.Type.LINKAGE_SWITCH_USER, R.drawable.more_menu_dev_info, getString(R.string.switch_account), null);
		}
		addMenuItem(MenuItem.Type.SETTING, R.drawable.air_plug_menu_settin, getString(R.string.system_settings), null);
		addMenuItem(MenuItem.Type.EXIT, R.drawable.more_menu_reboot, getString(R.string.phone_more_exit), null);
	}

	private void addMenuItem(MenuItem.Type type, int icon, String title, List<MenuItemChild> children) {
		// Every group except EXIT shows an arrow.
		mGroups.add(new MenuItem(type, icon, title, type != MenuItem.Type.EXIT));
		// A group without children gets an empty list, so mChildren keeps one entry per group.
		mChildren.add(children == null ? new ArrayList<MenuItemChild>() : children);
	}

	/**
	 * The families of the user, the current one selected, and last the entry that creates one.
	 */
	private List<MenuItemChild> familyChildren() {
		List<MenuItemChild> list = new ArrayList<MenuItemChild>();
		LinkageManager lm = LinkageManager.getInstance();
		int cur = lm.getCurrentCommunityId();
		for (LnkgCommunityDigestExport d : lm.getCommunityDigests()) {
			// With families 3 and 7 and current 7, rows are (3, not selected), (7, selected), then
			// the create row with id 0.
			list.add(new MenuItemChild(d.name, d.id == cur, d.id));
		}
		list.add(new MenuItemChild(getString(R.string.linkage_page_title_create_family), false, 0));
		return list;
	}

	private void refreshMenu() {
		// Does nothing before initMenu has created the adapter.
		if (mMenuAdapter == null) {
			return;
		}
		fillMenu();
		mMenuAdapter.notifyDataSetChanged();
		LinkageCommunityExport community = LinkageCommunityUtils.getCurrentCommunity();
		// A null name is passed when there is no current family.
		setCurrentCommunityName(community == null ? null : community.name);
		LinkageCommunityMemberExport me = LinkageCommunityUtils.getMyMemberInfo();
		if (me != null) {
			setCurrentUserIcon(me.roleId);
			// An empty member name leaves the shown user name unchanged.
			if (me.desc != null && me.desc.length() > 0) {
				setCurrentUserName(me.desc);
			}
		}
		updateTitle();
	}

	@Override
	protected void onShowLinkageMenu() {
		refreshMenu();
	}

	@Override
	protected void onLeftMenuHeaderClick() {
		LinkageCommunityMemberExport me = LinkageCommunityUtils.getMyMemberInfo();
		// Without member info for the current family the click does nothing and the drawer stays
		// open.
		if (me == null) {
			return;
		}
		closeDrawer();
		Intent intent = new Intent(this, EditSingleMemberActivity.class);
		intent.putExtra("CommunityId", LinkageManager.getInstance().getCurrentCommunityId());
		intent.putExtra("MemberId", me.id);
		intent.putExtra("IsFromLinkageLeftMenu", true);
		startActivityForResult(intent, REQ_FAMILY);
	}

	/**
	 * Returns true when the click is handled here, false to let the group fold or unfold.
	 */
	private boolean onMenuItem(MenuItem.Type type) {
		Intent intent = new Intent();
		intent.putExtra("handle", handle);
		switch (type) {
			case HOME_MANAGE:
				intent.setClass(this, FamilyMemberListActivity.class);
				intent.putExtra("SelectedCommunityId", LinkageManager.getInstance().getCurrentCommunityId());
				startActivityForResult(intent, REQ_FAMILY);
				break;
			case MODIFY_PWD:
				intent.setClass(this, PhoneChangePwdActivity.class);
				startActivity(intent);
				break;
			case LINKAGE_SWITCH_USER:
				intent.setClass(this, SwitchAccountActivity.class);
				startActivity(intent);
				break;
			case SETTING:
				UIHelper.showSystemSettingPage(this, handle, 2);
				break;
			case EXIT:
				CustomSlidDialog.msgQuitDialog(this).show();
				break;
			// SMART_HOME_LIST, and any type not handled above, returns false so the list folds or
			// unfolds the family rows and the drawer stays open.
			default:
				return false;
		}
		// Only handled entries close the drawer.
		closeDrawer();
		return true;
	}

	private void onFamilyItem(boolean isCreate, int communityId) {
		// The drawer closes first for both creating and switching.
		closeDrawer();
		if (isCreate) {
			startActivityForResult(new Intent(this, CreateFamilyActivity.class), REQ_CREATE_FAMILY);
			return;
		}
		// Picking the current family only refreshes the menu; another family becomes current and
		// the device list is told to reload.
		if (communityId != LinkageManager.getInstance().getCurrentCommunityId()) {
			LinkageManager.getInstance().setCurrentCommunity(communityId);
			sendBroadcast(new Intent("broadcast_intent_action_update_dev_list"));
		}
		refreshMenu();
	}

	private static class TabHolder {
		TextView title;
		ImageView img;
	}
}
