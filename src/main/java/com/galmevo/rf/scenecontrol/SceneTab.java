/*
 * Shows one device, picked by the "handle" extra, as a three-tab screen: control, history and
 * smart settings. Each tab is its own activity, and each is started with the same extras bundle.
 * When the tab changes, a listener first resets all three indicators, then highlights the chosen
 * one, swaps the title edit button and sets the back button and background. Each start builds a
 * shared static history query helper and begins querying; each stop flushes and drops it. The edit
 * button opens the scene editor only when linkage rules exist; otherwise it shows a reminder
 * dialog.
 */
package com.galmevo.rf.scenecontrol;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.WuDev;
import com.ixnezo.utils.DevUpgradeRunCheck;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.MoreMenuData;
import com.ixnezo.view.dialog.CustomDialogInterface;
import com.galmevo.airplug.BaseTabActivity;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;
import com.galmevo.airplug.smartsettings.SceneSmartSettingsActivity;
import com.galmevo.common.CommHistoryQueryHelper;
import com.galmevo.linkage.datas.LinkageManager;

import java.util.ArrayList;
import java.util.List;

public class SceneTab extends BaseTabActivity {

    /**
     * Public and static so that other classes can reach the helper of the running screen; a later
     * start of any SceneTab replaces it.
     */
    public static CommHistoryQueryHelper sharedHistoryQueryHelper;

	/**
	 * Read from the extras; stays 0 when the intent carries no extras.
	 */
	private int handle;
	private Obj obj;
	private DevInfo dev;
	private Bundle Extras;
	private TabwidgetHolder tvTab1;
	private TabwidgetHolder tvTab2;
	private TabwidgetHolder tvTab3;
	private int fontColor;
	private int fontFocusColor;
	/**
	 * Holds 2 in dp until onCreate converts it to pixels, so each holder built later in initPage
	 * pads by the converted value.
	 */
	private int imgPadding = 2;
    private int panelTabBgColor;
	private boolean isShowHistory;

	/**
	 * Tab ids are the localized strings given to newTabSpec in initPage, so each branch compares
	 * against the same resources.
	 */
	private TabHost.OnTabChangeListener MyTabChangedListener = new TabHost.OnTabChangeListener() {
		@Override
		public void onTabChanged(String paramString) {
			initData();
			clearTabImgFilter();
			// Only the control tab makes the back button visible; the other two tabs hide it.
			boolean isDelete = false;
			if (getString(R.string.gatelock_control).equals(paramString)) {
				isDelete = true;
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab1.tabwidget_title.setTextColor(fontFocusColor);
				addTitleBtn();
				setTabItemBackgroudColor(panelTabBgColor);

			} else if (getString(R.string.gatelock_record).equals(paramString)) {
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);
				tvTab2.tabwidget_title.setTextColor(fontFocusColor);
				cleranTitleButton();
                setTabItemBackgroudColor(panelTabBgColor);
			} else if (getString(R.string.tab_settings).equals(paramString)) {
				tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
				tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his_foc);

				// On the settings tab the other two tabs keep their focused images but tinted
				// gray, over a white background, and only tab three takes main_color.
				tvTab1.img_line.setColorFilter(main_gray_color);
				tvTab1.tabwidget_title.setTextColor(main_gray_color);
				tvTab2.img_line.setColorFilter(main_gray_color);
				tvTab2.tabwidget_title.setTextColor(main_gray_color);
				tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set_foc);
				tvTab3.tabwidget_title.setTextColor(main_color);

				cleranTitleButton();
                setTabItemBackgroudColor(Color.WHITE);
			}
			// The more menu is hidden again on every tab switch.
			setMoreMenuGone(true);
			setBackButtonVisibility(isDelete);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// fontFocusColor must be set before initPage, because each TabwidgetHolder colors its
		// underline with it.
		fontFocusColor = Color.WHITE;
		fontColor = getResources().getColor(R.color.trans_font_light);
		imgPadding = ScreenUtil.dp2px(this, imgPadding);
        panelTabBgColor = getResources().getColor(R.color.rf_tab_bg);

		super.onCreate(savedInstanceState);
		// Extras must be read before initPage, which copies them into all three tab intents.
		getExtraData();
		this.setContentView(R.layout.viewpager);
		setTitleVisibility(true);
		initData();
		initPage();
		addTitleBtn();
		// initPage has already selected tab 0, so this switch to index 1 (history) fires the
		// listener and restyles the tabs for it.
		if (isShowHistory) {
			tabHost.setCurrentTab(1);
		}
	}

	private void getExtraData() {
		Extras = getIntent().getExtras();
		if (null != Extras) {
			handle = Extras.getInt("handle");
			isShowHistory = Extras.getBoolean("is_show_history", false);
			Extras.putInt("handle", handle);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
        try {
            // This is built on every start and dropped on every stop, and it stays null if
            // construction throws, so every reader of this static must check for null.
            sharedHistoryQueryHelper = new CommHistoryQueryHelper(CLibApplication.getAppContext(),handle, isPhoneUser);
        } catch (Exception e) {
            e.printStackTrace();
            sharedHistoryQueryHelper = null;
        }

        // Querying starts only when construction succeeded.
        if(sharedHistoryQueryHelper!=null)
            sharedHistoryQueryHelper.startQueryHistory();
	}

    @Override
    protected void onStop() {
        super.onStop();
        // Remaining count is cleared and histories are saved before the reference is dropped, so a
        // pending query does not outlive the screen.
        if(sharedHistoryQueryHelper!=null){
            sharedHistoryQueryHelper.clearRemainCount();
            sharedHistoryQueryHelper.saveAllHistories();
            sharedHistoryQueryHelper = null;
        }
    }

    public void initData() {
		// dev is replaced only when both the object and its dev_info are non-null; otherwise the
		// previous value stays. The title is set in either case.
		obj = UserManager.getObjByHandle(handle, isPhoneUser);
		if (null != obj) {
			if (null != obj.dev_info) {
				dev = obj.dev_info;
			}
		}
		setTitle(WuDev.getWuDevName(handle, isPhoneUser));
	}

	/**
	 * Acts only the first time per serial number for a device whose upgrade flag is set: the
	 * serial is recorded in the shared checker and the menu restored. Later clicks for that serial
	 * do nothing here.
	 */
	@Override
	public void onClickImageMore() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (null != dev) {
			if (dev.isUpgradeRead()) {
				if (!DevUpgradeRunCheck.getInstance().findCheckedDev(dev.sn)) {
					DevUpgradeRunCheck.getInstance().addCheckedDev(dev.sn);
					restoreMoreMenu();
				}
			}
		}
	}

	@Deprecated
	private void initMoreMenu() {
		List<MoreMenuData> menuList = new ArrayList<MoreMenuData>();
		MoreMenuData data;
		data = new MoreMenuData(R.drawable.more_menu_rename,
				getString(R.string.rf_group_rename));
		menuList.add(data);
		data = new MoreMenuData(R.drawable.yt_dev_info,
				getString(R.string.dev_info_title));
		menuList.add(data);
		setMoreMenu(true, menuList, new CustomDialogInterface.OnClickListener() {

			@Override
			public void onClick(CustomDialogInterface dialog, int which,
					CharSequence msg) {
				Intent intent;
				if (msg.equals(getString(R.string.rf_group_rename))) {
					intent = new Intent();
					intent.setClass(getApplicationContext(),
							SceneRenameActivity.class);
					intent.putExtras(Extras);
					startActivity(intent);
				} else if (msg.equals(getString(R.string.dev_info_title))) {
					if (null != obj) {
						UIHelper.showSlaveInfoPage(SceneTab.this, obj);
					}
				}

			}
		});
	}

	private void addTitleBtn() {
		addTitleButton(R.drawable.air_edit, new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// A null or empty rule list means there is nothing to edit, so the reminder dialog
				// is shown and the editor is not opened.
				List list = LinkageManager.getInstance().getRules();
				if (list == null || list.size() == 0) {
					showRemindDialog();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(),
						SceneEditActivity.class);
				intent.putExtras(Extras);
				startActivity(intent);
			}
		});
	}

	private void showRemindDialog() {
		// Sizes come from dimension resources in pixels and are converted to sp before they are
		// passed to the dialog.
		float text_size = getResources().getDimensionPixelSize(
				R.dimen.text_size_big);
		// Declared final so that the OK button's listener can dismiss this same dialog.
		final CustomSlidDialog dialog = CustomSlidDialog.msgDialog(this);

		dialog.setCancelable(true);
		dialog.setTitle(getString(R.string.rf_hm_scenectrl_edit_remind));
		dialog.setTitleSize(ScreenUtil.px2sp(this, text_size),
				Typeface.ITALIC);
		dialog.setMsgSize(ScreenUtil.px2sp(this, getResources()
				.getDimensionPixelSize(R.dimen.text_size_default)));
		dialog.setMsg(getString(R.string.rf_hm_scenectrl_edit_msg));
		dialog.setPositiveButton(getString(R.string.common_ok),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void initPage() {
		Intent intent1;
		Intent intent2;
		Intent intent3;
		intent1 = new Intent(this, SceneControlActivity.class);
		intent1.putExtras(Extras);
		intent2 = new Intent(this, SceneHistoryActivity.class);
		intent2.putExtras(Extras);
        intent3 = new Intent(this, SceneSmartSettingsActivity.class);
        intent3.putExtras(Extras);

		// setup must run before any addTab. The order of the three addTab calls fixes indices 0, 1
		// and 2, which onCreate relies on.
		tabHost.setup();
		View tab1 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab1 = new TabwidgetHolder();
		tvTab1.initHolderView(tab1);
		tvTab1.tabwidget_title.setText(getString(R.string.gatelock_control));
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);

		View tab2 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
		tvTab2 = new TabwidgetHolder();
		tvTab2.initHolderView(tab2);
		tvTab2.tabwidget_title.setText(getString(R.string.gatelock_record));
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);

        View tab3 = LayoutInflater.from(this).inflate(R.layout.tabwidget, null);
        tvTab3 = new TabwidgetHolder();
        tvTab3.initHolderView(tab3);
        tvTab3.tabwidget_title.setText(getString(R.string.tab_settings));
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		// The listener is attached only after the tabs are added, so the first tab's focused look
		// is applied by hand here.
		clearTabImgFilter();
		tvTab1.tabwidget_title.setTextColor(fontFocusColor);
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel_foc);
		tabHost.addTab(tabHost
				.newTabSpec(getString(R.string.gatelock_control))
				.setIndicator(tab1).setContent(intent1));
		tabHost.addTab(tabHost.newTabSpec(getString(R.string.gatelock_record))
				.setIndicator(tab2).setContent(intent2));
        tabHost.addTab(tabHost.newTabSpec(getString(R.string.tab_settings))
                .setIndicator(tab3).setContent(intent3));

		tabHost.setOnTabChangedListener(MyTabChangedListener);
		tabHost.setCurrentTab(0);
        // Starts with the control tab's background, matching what the listener sets for that tab.
        setTabItemBackgroudColor(panelTabBgColor);
	}

	/**
	 * Puts every tab back to its unfocused image, with no tint and the light font color; the
	 * listener calls it before highlighting the chosen tab.
	 */
	private void clearTabImgFilter() {
		tvTab1.img_line.clearColorFilter();
		tvTab2.img_line.clearColorFilter();
        tvTab3.img_line.clearColorFilter();
		tvTab1.img_line.setImageResource(R.drawable.rf_ds_tab_panel);
		tvTab2.img_line.setImageResource(R.drawable.rf_ds_tab_his);
        tvTab3.img_line.setImageResource(R.drawable.rf_ds_tab_set);

		tvTab1.tabwidget_title.setTextColor(fontColor);
		tvTab2.tabwidget_title.setTextColor(fontColor);
        tvTab3.tabwidget_title.setTextColor(fontColor);
	}

    /**
     * Colors the whole indicator view of each tab, not only its title.
     */
    private void setTabItemBackgroudColor(int color){
        tvTab1.content.setBackgroundColor(color);
        tvTab2.content.setBackgroundColor(color);
        tvTab3.content.setBackgroundColor(color);
    }

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
	}

	/**
	 * Inner rather than static, because initHolderView reads the activity's fontFocusColor and
	 * imgPadding.
	 */
	public class TabwidgetHolder {
		View content;
		TextView tabwidget_title;
		ImageView img_line;

		public void initHolderView(View content) {
			this.content = content;
			tabwidget_title = (TextView) content
					.findViewById(R.id.TextView_tabwidget_title);
			img_line = (ImageView) content
					.findViewById(R.id.ImageView_tabwidget_line);
			// The thin line under each tab is always painted with fontFocusColor (white), whatever
			// the tab's state.
			View tabline = content.findViewById(R.id.View_tab_line);
			tabline.setBackgroundColor(fontFocusColor);

			img_line.setPadding(imgPadding, imgPadding, imgPadding, imgPadding);
		}
	}
}
