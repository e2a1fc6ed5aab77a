/*
 * Runs a full-screen control panel for RF lamps that can target a single lamp, a gateway group, a
 * remote-control key or a set of labelled handles, chosen from intent extras. initDevInfo finds
 * the shared RFLightState held in lampInfo, and each gesture on RFLightPanelView writes fields
 * into lampInfo before sendCmd routes it to the CLib call for that target style. A successful send
 * opens a local-change window through controlClick, during which device callbacks do not redraw
 * the panel. Between onStart and onStop, queryRunnable polls the gateway every REFRESH_DATA_SPACE
 * ms. Per-layer caches, curLayer, uiPage and wc_mode_id carry state between the handlers.
 */
package com.galmevo.rf.light;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.RFDevGroupInfo;
import com.ixnezo.clib.RFDevGwInfo;
import com.ixnezo.clib.RFGroupCtrlParam;
import com.ixnezo.clib.RFLightState;
import com.ixnezo.clib.Slave;
import com.ixnezo.common.UIHelper;
import com.ixnezo.common.UserManager;
import com.ixnezo.devtype.RFLightDev;
import com.ixnezo.utils.AppTimerManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.SoundUtls;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.popmenu.PopMenu;
import com.ixnezo.view.popmenu.PopMenuItem;
import com.ixnezo.view.popmenu.PopMenuItemClickListener;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;

/**
 * lampInfo serves as both the state read to draw the panel and the buffer written before each
 * send, so every handler fills its fields first and then calls sendCmd.
 */
public class RFLightControlActivity extends BaseActivity {
	private RFLightPanelView lightPanelView;
	private AuxDrawable auxDrawable;

	/**
	 * Bit set read from the "light_page_stytle" extra; the SF_ constants are its single-bit flags,
	 * tested with masks such as (pageType & 1) and (pageType & 8), and compared whole against
	 * SF_RGB_PAGE to force the RGB-only panel.
	 */
	private int pageType;
	public final static int SF_RGB_PAGE = 1;
	public final static int SF_WC_PAGE = 2;
	public final static int SF_W1C1_PAGE = 4;
	public final static int SF_WCSYNC_PAGE = 8;
	public final static int SF_SWITCH_PAGE = 16;
	public final static int SF_C_ONLY_PAGE = 32;
	public final static int SF_BELT_RGB_PAGE = 64;
	/**
	 * Interval passed to AppTimerManager.appearInTime by sendColdValue and sendRgbValue while a
	 * slider is still moving; a stopped gesture always sends.
	 */
	private final static int SEND_CTRL_SIGN_SPACE_WLANDEV = 300;
	private SoundUtls soundUtls;

	/**
	 * Assigned only in initMultiDevInfo, to the state of the first group or remote slave found.
	 */
	public static RFLightState globleLampInfo;
	/* 记录灯具的当前亮度值 */
	public static int globleLightValues = 255; // 每次进入时，重置为 255

	private PopMenu mMenu;
	/**
	 * True from a successful send until refreshRunable runs; while true, refresh(false) and
	 * UE_INFO_MODIFY do not redraw from lampInfo, so a device report arriving in between cannot
	 * undo what the user just set.
	 */
	private boolean isLocalRefreshEvent;
	private final static boolean DEBUG = true;

	private Drawable layerMode1, layerMode2, layerModeSync;
	private Drawable nightModeDrawable, rgbPageDrawable, wcPageDrawable, lightDrawable;
	private int sendSpace = SEND_CTRL_SIGN_SPACE_WLANDEV;
	private int refreshDelaySpace = REFRESH_DATA_SPACE;

	/**
	 * uiPage is both the page shown and the ctrl_mode that sendCmd() sends: 8, 9 and 10 follow
	 * curLayer 1, 2 and 3 (see getWCUiPage and refreshLayer), and 11 is the RGB page. curLayer
	 * cycles 1, 2, 3, 1 in sendLayerMode.
	 */
	private int uiPage;
	private int curLayer;
	/**
	 * groupId, rmtId and mGroupHandles pick the target style: nonzero groupId means gateway group,
	 * nonzero rmtId means remote key, non-empty mGroupHandles means label group, otherwise the
	 * single lamp at handle.
	 */
	protected int groupId;
	protected int handle;
	protected byte keyId;
	protected int rmtId;

	protected DevInfo devInfo;

	protected String titleString;
	protected boolean showTitle;
	protected RFLightState lampInfo = null;

	private Slave slave;
	private Handler delayRefreshHandler = new Handler();
	private Toast centerToast;

	/**
	 * Mode id sent with colour-temperature commands; quick buttons set 9, 10 or 11 and
	 * refreshExtraUI maps them back to a highlighted button, while 8 read from a lamp is turned
	 * into 9.
	 */
	private int wc_mode_id = 0;
	/**
	 * Cached colour temperature and brightness: the first pair belongs to layer 1, the pair ending
	 * in 1 to layer 2, and the sync layer writes both; all four always travel together through
	 * setLayerValues.
	 */
	private int localCold = 50, localColdLight = 100, localCold1 = 50, localColdLight1 = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		globleLightValues = 255;
		getExtraData();
		// initDevInfo has already shown the offline alert and called finish when no lamp state
		// exists, so the view is never built.
		if (!initDevInfo())
			return;
		lightPanelView = new RFLightPanelView(this);
		setContentView(lightPanelView);
		setStatusErrFullScreenEnabled(true);

		soundUtls = new SoundUtls();
		soundUtls.initLedeSoundPool(this);
		soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);

		// With an empty mGroupTitle the title bar follows the ShowTitle extra; otherwise it is
		// always shown transparent with mGroupTitle as text and no more-menu.
		if (TextUtils.isEmpty(mGroupTitle)) {
			if (showTitle) {
				lightPanelView.setFullScreenEnable(true);
				setImmerseStyle(showTitle);
				setTitleBackgroudColor(Color.TRANSPARENT);
			}
			setTitleVisibility(showTitle);
			setTitle(titleString == null ? "" : titleString);
			if (showTitle)
				initMoreMenu();
			refreshTitle();
		} else {
			lightPanelView.setFullScreenEnable(true);
			setImmerseStyle(true);
			setTitleBackgroudColor(Color.TRANSPARENT);
			setTitleVisibility(true);
			setTitle(mGroupTitle);
		}

		initViewClickListener();

		// End of the local-change window posted by controlClick: clears the flag first so that
		// refresh(false) redraws from lampInfo, and skips the redraw while the page is not
		// visible.
		refreshRunable = new Runnable() {
			@Override
			public void run() {
				isLocalRefreshEvent = false;
				if (isPageVisible)
					refresh(false);
			}
		};

		// Queries the gateway and reposts itself every REFRESH_DATA_SPACE ms; a single lamp
		// queries its own handle, other targets query mQueryHandle, the first slave found in
		// initMultiDevInfo. With no devInfo or a zero handle it skips the query but still
		// reschedules.
		queryRunnable = new Runnable() {
			@Override
			public void run() {
				int u_handle = handle;
				if (isSingleLight() == false)
					u_handle = mQueryHandle;
				if (devInfo != null && u_handle != 0) {
					int ret = CLib.ClRFGWDevWorkQuery(devInfo.handle, new int[] { u_handle });
					Log.Activity.d("RFlight ClRFGWDevWorkQuery ret=" + ret);
				}
				delayRefreshHandler.postDelayed(this, REFRESH_DATA_SPACE);
			}
		};
	}

	/**
	 * Missing int extras come back as 0, so a bundle without group_id and remote_control_id
	 * selects single-lamp mode in isSingleLight.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle", 0);
			rmtId = bundle.getInt("remote_control_id");
			keyId = bundle.getByte("key_id");
			showTitle = bundle.getBoolean("ShowTitle");
			titleString = bundle.getString("title");
			groupId = bundle.getInt("group_id", 0);
			pageType = bundle.getInt("light_page_stytle");
			if (showTitle == false)
				setTabImmerseStyle(true);
		} else {
			Log.Activity.e("error extras data!");
		}
	}

	/**
	 * Night-mode icon is hidden on the RGB page 11 and shown on every other page.
	 */
	private Drawable getLeftCenterDrawable() {
		if (uiPage == 11)
			return null;
		return nightModeDrawable;
	}

	/**
	 * Only non-single or label-group targets whose pageType has both flag 1 and flag 8 get the
	 * layer icon here; for example pageType 9 (1|8) shows it, while 8 alone does not.
	 */
	private Drawable getRightCenterDrawable() {
		if (uiPage == 11)
			return null;
		if ((isSingleLight() == false) || isLabelGroupStyle()) {
			if ((pageType & 1) == 1 && (pageType & 8) == 8)
				return getLayerDrawable();
		}
		return null;
	}

	/**
	 * Handlers compare the returned object by identity to decide what a click does. Group and
	 * remote targets choose by pageType flags, single lamps by lamp_type: 1 or 3 give the RGB/WC
	 * toggle, 4 the layer icon, anything else the aux switch; pageType equal to SF_RGB_PAGE gives
	 * no button.
	 */
	private Drawable getRightModeDrawable() {
		if (pageType == SF_RGB_PAGE) {
			return null;
		}
		if (isSingleLight() == false) {
			if ((pageType & 1) == 1)
				return getRGBOrWCPage();
			else if ((pageType & 8) == 8)
				return getLayerDrawable();
			else
				return auxDrawable;
		} else {
			if (lampInfo.lamp_type == 3 || lampInfo.lamp_type == 1)
				return getRGBOrWCPage();
			else if (lampInfo.lamp_type == 4)
				return getLayerDrawable();

			else
				return auxDrawable;
		}
	}

	/**
	 * Maps curLayer 1, 2, 3 to its icon; any other value falls back to the layer 1 icon.
	 */
	private Drawable getLayerDrawable() {
		Drawable tmpDrawable = layerMode1;
		switch (curLayer) {
		case 1:
			tmpDrawable = layerMode1;
			break;
		case 2:
			tmpDrawable = layerMode2;
			break;
		case 3:
			tmpDrawable = layerModeSync;
			break;
		}
		return tmpDrawable;
	}

	/**
	 * In panel mode 1, the mode initSubView pairs with uiPage 11, this returns the WC icon; in any
	 * other mode it returns the RGB icon.
	 */
	private Drawable getRGBOrWCPage() {
		if (lightPanelView.getModeStatus() == 1) {
			return wcPageDrawable;
		} else {
			return rgbPageDrawable;
		}
	}

	/**
	 * Starts on panel style 2 with uiPage 8 and curLayer 1, and switches to style 1 with uiPage 11
	 * when a single lamp_type 1 reports valid RGB mode or pageType equals SF_RGB_PAGE.
	 */
	@Override
	protected void initSubView() {
		super.initSubView();

		uiPage = 8;
		curLayer = 1;

		Resources res = getResources();
		nightModeDrawable = res.getDrawable(R.drawable.lede_night_mode);
		lightDrawable = res.getDrawable(R.drawable.rf_light_value);
		rgbPageDrawable = res.getDrawable(R.drawable.rf_light_rgb_mode);
		wcPageDrawable = res.getDrawable(R.drawable.rf_light_wc_mode);
		layerMode1 = getResources().getDrawable(R.drawable.rf_light_layer_mode1);
		layerMode2 = getResources().getDrawable(R.drawable.rf_light_layer_mode2);
		layerModeSync = getResources().getDrawable(R.drawable.rf_light_layer_mode_sync);

		Bitmap daBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.rf_light_da_mode);
		// Built from the bitmap as an AuxDrawable so its bounds and alpha follow the overrides
		// below.
		auxDrawable = new AuxDrawable(getResources(), daBitmap);

		int panelStyle = 2;

		if (isSingleLight() && lampInfo.lamp_type == 1
				&& lampInfo.isRGBMode() && !lampInfo.isDataInvalid()) {
			uiPage = 11;
			panelStyle = 1;
		}
		if (pageType == SF_RGB_PAGE) {
			uiPage = 11;
			panelStyle = 1;
		}
		/*
		 * 若灯具未开灯，则不显示内侧进度条
		 */
		if (isSingleLight() && lampInfo.power == false) {
			lightPanelView.setInnerProgressVisible(false);
		}
		lightPanelView.setInnerProgressAutoDismissEnable(false);

		lightPanelView.setModeStatus(panelStyle);
		lightPanelView.setMinLightValueOffset(1);
		lightPanelView.setLeftModeDrawable(lightDrawable);
		lightPanelView.isModeLeftCenterHighLight = true;
		lightPanelView.supportExtraMode = 2;
		if (getRightModeDrawable() == nightModeDrawable)
			lightPanelView.isModeRightHighLight = true;
		lightPanelView.isModeLeftCenterHighLight = true;
		lightPanelView.setQuickCtrlDesc(getString(R.string.rf_light_warm),
				getString(R.string.rf_light_neuter), getString(R.string.rf_light_white));

		// The right slot is set here only for the RGB/WC toggle; refreshModeIcon sets every other
		// right icon and skips these two, so the two calls split ownership of the slot.
		Drawable rightModeDrawable = getRightModeDrawable();
		if (rightModeDrawable == rgbPageDrawable || rightModeDrawable == wcPageDrawable) {
			lightPanelView.setRightModeDrawable(rightModeDrawable);
		}

		// Order matters: for lamp_type 4 refreshViewData sets curLayer and uiPage through
		// refreshLayer, which refreshExtraUI and refreshModeIcon then read.
		refreshCurModeId(true);
		refreshViewData(true);
		refreshExtraUI();
		refreshModeIcon();
		lightPanelView.postRefreshView();
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (soundUtls != null)
			soundUtls.setSoundAndViabrate(ConfigUtils.getSoundEnable(), false);
		if (queryRunnable != null)
			delayRefreshHandler.post(queryRunnable);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isStart true redraws even inside a local-change window.
		if (initDevInfo()) {
			refresh(true);
		}
		checkStatus(0, handle, devInfo);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Polling stops here; a pending refreshRunable can still run but only redraws when
		// isPageVisible is true.
		if (queryRunnable != null)
			delayRefreshHandler.removeCallbacks(queryRunnable);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		globleLightValues = 255;
		if (soundUtls != null) {
			soundUtls.release();
		}
		devInfo = null;
	}

	private boolean isSingleLight() {
		// A single lamp is any target that matches none of the three multi-target styles.
		return !isLightGroupStyle() && !isLightRmtStyle() && !isLabelGroupStyle();
	}

	/**
	 * New power is the opposite of the panel's switch; mode id is 7 on the RGB page (as in
	 * sendRgbValue) and the last wc_mode_id elsewhere. lamp_type 4 re-packs all four layer values.
	 * Sent with ctrl_mode 13 instead of uiPage, and the result lets onClickPower flip the switch
	 * only after a successful send.
	 */
	private boolean onClickSwitch() {
		lampInfo.power = !lightPanelView.getOnoffStatus();
		if (uiPage == 11)
			lampInfo.modeId = 7;
		else
			lampInfo.modeId = wc_mode_id;
		if (lampInfo.lamp_type == 4) {
			lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1,
					localColdLight1);

		}
		soundUtls.playSound(1);
		return sendCmd(13);
	}

	private void initViewClickListener() {
		/* 亮度变化监听事件 */
		lightPanelView.setOnLightValueChangeListener(new RFLightPanelView.OnLightValueChangeListener() {

			@Override
			public void onRGBLightValueChange(RFLightPanelView view, int lightValue, boolean bStop) {
				globleLightValues = lightValue;
				sendRgbValue(view.getRgbValue(), lightValue, bStop);
				soundUtls.playSound(2);
			}

			@Override
			public void onColdLightValueChange(RFLightPanelView view, int lightValue, boolean bStop) {
				// For non-single targets a brightness change turns mode 8 into 9, as
				// refreshCurModeId does when reading from the lamp.
				if (isSingleLight() == false && wc_mode_id == 8) {
					wc_mode_id = 9;
				}
				sendColdValue(view.getColourTempValue(), lightValue, bStop);
				soundUtls.playSound(2);
			}
		});

		/* 面板点击事件 */
		lightPanelView.setPanelClickListener(new RFLightPanelView.LightPanelClickListener() {
			@Override
			public void onClickSwitchPanel(RFLightPanelView view, int switchTo) {
				soundUtls.playSound(1);
				// The click is dispatched by the identity of the current right-mode drawable.
				Drawable tmpDrawable = getRightModeDrawable();
				if (tmpDrawable == nightModeDrawable) {
					sendNightMode();
				} else if (tmpDrawable == rgbPageDrawable || tmpDrawable == wcPageDrawable) {
					// switchTo 2 moves to the WC page whose uiPage follows curLayer, switchTo 1 to
					// RGB page 11; in both cases the current slider values are sent at once with
					// bSend true.
					lightPanelView.setModeStatus(switchTo);
					if (switchTo == 2) {
						uiPage = getWCUiPage();
						sendColdValue(view.getColourTempValue(), view.getColdLightValue(), true);
					} else if (switchTo == 1) {
						uiPage = 11;
						sendRgbValue(view.getRgbValue(), view.getRGBLightValue(), true);
					} else {
						Log.Activity.e("error panel style, panelStyle=" + switchTo);
					}
					lightPanelView.setRightModeDrawable(getRightModeDrawable());
					refreshModeIcon();
					lightPanelView.refreshView();
				} else if (tmpDrawable == layerMode1 || tmpDrawable == layerMode2
						|| tmpDrawable == layerModeSync) {
					sendLayerMode();
				} else if (tmpDrawable == auxDrawable) {
					// 辅助开关
					auxDrawable.opposedSelected();
					sendDaCmd();
					lightPanelView.refreshView();
				}

			}

			@Override
			public void onClickPower(RFLightPanelView view, int switchTo) {
				boolean tmp = onClickSwitch();
				if (tmp == true) {
					refreshModeIcon();
					view.setPowerStatus(switchTo);
					view.setInnerProgressVisible(lampInfo.power);
				}
			}

			@Override
			public void onClickLightMode(RFLightPanelView view, int mode) {
				view.setColourTempValueSelected(mode);
				// 对于快捷模式, 修改色温值
				if (view.getModeStatus() == 2) {
					soundUtls.playSound(1);
					int cold = view.getColdValueScale(mode);
					if (cold != -1) {
						/* 修改当前灯具的色温值、亮度 */
						view.setColourTempValue(cold);
						view.setColdLightValue(100);
						view.refreshView();
						if (mode == 1) {
							wc_mode_id = 11;
						} else if (((mode >> 1) & 1) == 1) {
							wc_mode_id = 9;
						} else if (((mode >> 2) & 1) == 1) {
							wc_mode_id = 10;
						}
						sendColdValue(cold, 100, true);
					}
				}
			}

			@Override
			public void onCtrlRGBColor(RFLightPanelView view, int rgbColor, boolean bStop) {
				sendRgbValue(rgbColor, view.getRGBLightValue(), bStop);
			}

			@Override
			public void onLightValueChange(RFLightPanelView view, int lightValue, boolean bStop) {
			}

			@Override
			public void onChangeCtrlColdValue(RFLightPanelView view, int coldValue, boolean bStop) {
				sendColdValue(coldValue, view.getColdLightValue(), bStop);
			}

			@Override
			public void onClickPowerLeft(RFLightPanelView view) {
				// Only toggles the inner progress bar on the panel; no command is sent.
				view.setInnerProgressOpposed();
				soundUtls.playSound(1);
			}

			@Override
			public void onClickLeftCenter(RFLightPanelView view) {
				if (getLeftCenterDrawable() != null)
					sendNightMode();
				soundUtls.playSound(1);
			}

			@Override
			public void onClickRightCenter(RFLightPanelView view) {
				if (getRightCenterDrawable() != null)
					sendLayerMode();
				soundUtls.playSound(1);
			}
		});
	}

	/**
	 * curLayer 1, 2, 3 gives page 8, 9, 10; any other value gives 8.
	 */
	private int getWCUiPage() {
		int tmp = 8;
		switch (curLayer) {
		case 1:
			tmp = 8;
			break;
		case 2:
			tmp = 9;
			break;
		case 3:
			tmp = 10;
			break;
		}
		return tmp;
	}

	/**
	 * Advances the layer cycle, wrapping 3 to 1, loads that layer's cached values into the sliders
	 * (sync shows the layer-2 pair), then sends all four layer values with the new uiPage.
	 * Example: curLayer 3 becomes 4, wraps to 1, uiPage 8. On layer 1 with pageType flag 1 the RGB
	 * colour and brightness ride along too.
	 */
	private void sendLayerMode() {
		curLayer = curLayer + 1;
		if (curLayer == 4) {
			curLayer = 1;
		}
		if (curLayer == 1) {
			uiPage = 8;
			lightPanelView.setColourTempValue(localCold);
			lightPanelView.setColdLightValue(localColdLight);
			showAlertCenter(getString(R.string.rf_light_alert_mode1));
		} else if (curLayer == 2) {
			uiPage = 9;
			lightPanelView.setColourTempValue(localCold1);
			lightPanelView.setColdLightValue(localColdLight1);
			showAlertCenter(getString(R.string.rf_light_alert_mode2));
		} else {
			uiPage = 10;
			lightPanelView.setColourTempValue(localCold1);
			lightPanelView.setColdLightValue(localColdLight1);
			showAlertCenter(getString(R.string.rf_light_alert_mode_sync));
		}
		refreshExtraUI();
		refreshModeIcon();
		lightPanelView.refreshView();
		lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1,
				localColdLight1);
		if (curLayer == 1 && (pageType & 1) == 1) {
			lampInfo.setRGB(lightPanelView.getRgbValue());
			lampInfo.l = lightPanelView.getRGBLightValue();
		}
		sendCmd();
	}

	private void sendDaCmd() {
		lampInfo.setDAStatus(auxDrawable.isSelected());
		// The aux state is sent with ctrl_mode 8 rather than uiPage.
		sendCmd(8);
	}

	/**
	 * lamp_type 4 and layer pages 9 and 10 use the layer night mode for curLayer; others build
	 * night mode from the RGB sliders. On success the panel shows power on, brightness 1,
	 * temperature 50, no preset, and the same 50 and 1 go into the cache for the page: page 10
	 * both pairs, page 9 the layer-2 pair, others the layer-1 pair.
	 */
	private void sendNightMode() {
		if (lampInfo.power == false) {
			lightPanelView.setInnerProgressVisible(true);
		}
		boolean result = false;
		if (lampInfo.lamp_type == 4 || uiPage == 9 || uiPage == 10) {
			lampInfo.setLayerNightMode(curLayer);
			result = sendCmd();
		} else {
			lampInfo.setNightMode(lightPanelView.getRgbValue(), lightPanelView.getRGBLightValue(),
					isSingleLight());
			result = sendCmd();
		}
		if (result == true) {
			lightPanelView.setPowerStatus(true);
			lightPanelView.setColdLightValue(1);
			lightPanelView.setColourTempValue(50);
			lightPanelView.setColourTempValueSelected(0);
			lightPanelView.refreshView();
			if (uiPage == 10) {
				localCold = 50;
				localColdLight = 1;
				localCold1 = 50;
				localColdLight1 = 1;
			} else if (uiPage == 9) {
				localCold1 = 50;
				localColdLight1 = 1;
			} else {
				localCold = 50;
				localColdLight = 1;
			}
		}
	}

	private void sendColdValue(int cold, int coldLightValue, boolean bSend) {
		sendColdValue(cold, coldLightValue, bSend, true);
	}

	/**
	 * Sends when the gesture has stopped (bSend) or AppTimerManager.appearInTime(sendSpace)
	 * returns false. Layer pages 9 and 10 store into the cache and send all four values; other
	 * pages write cold and action and the layer-1 cache, and for group targets or lamp_type 3 also
	 * carry the current RGB values so the command leaves colour as shown.
	 */
	private void sendColdValue(int cold, int coldLightValue, boolean bSend, boolean bTimer) {
		if (bSend == true || AppTimerManager.appearInTime(sendSpace) == false) {
			if (uiPage == 9 || uiPage == 10) {
				storeLayerData(cold, coldLightValue);
				lampInfo.setLayerValues(getPageLayerMode(), localCold, localColdLight, localCold1,
						localColdLight1);
			} else {
				if (isSingleLight() == false || lampInfo.lamp_type == 3) {
					lampInfo.setRGB(lightPanelView.getRgbValue());
					lampInfo.l = lightPanelView.getRGBLightValue();
				}
				lampInfo.cold = cold;
				lampInfo.action = coldLightValue;
				localCold = cold;
				localColdLight = coldLightValue;
			}
			lampInfo.modeId = wc_mode_id;
			sendCmd();
			refreshExtraUI();
		}
	}

	/**
	 * Same send condition as sendColdValue; lamp_type 3 carries the current temperature sliders
	 * with the colour, and mode id 7 marks an RGB command.
	 */
	private void sendRgbValue(int rgbColor, int rgbLightValue, boolean bSend) {
		if (bSend == true || AppTimerManager.appearInTime(sendSpace) == false) {
			if (lampInfo.lamp_type == 3) {
				lampInfo.cold = lightPanelView.getColourTempValue();
				lampInfo.action = lightPanelView.getColdLightValue();
			}
			lampInfo.setRGB(rgbColor);
			lampInfo.l = rgbLightValue;
			lampInfo.modeId = 7;
			sendCmd();
		}
	}

	private boolean sendCmd() {
		return sendCmd(uiPage);
	}

	/**
	 * Routes by style in fixed priority: label group first, then gateway group, then remote key,
	 * then single lamp. A nonzero result shows the error; zero starts the local-change window
	 * through controlClick.
	 */
	private boolean sendCmd(int ctrl_mode) {
		int r = 0;
		lampInfo.ctrl_mode = ctrl_mode;
		if (isLabelGroupStyle()) {
			r = lampInfo.setLightState(mGroupHandles);
		} else if (isLightGroupStyle()) {
			r = CLib.ClRFGroupCtrl(new RFGroupCtrlParam(handle, groupId, lampInfo));
		} else if (isLightRmtStyle()) {
			r = CLib.ClRFLampRmtCtrl(handle, rmtId, keyId, lampInfo);
		} else {
			r = lampInfo.setLightState(handle);
		}
		if (r != 0) {
			CLib.showRSErro(this.getBaseContext(), r);
		} else
			controlClick();
		Log.Activity.d("sendCmd  r=" + lampInfo.r + "  g=" + lampInfo.g + "  b=" + lampInfo.b
				+ "  l=" + lampInfo.l + "  c=" + lampInfo.cold);
		return r == 0 ? true : false;
	}

	protected boolean initDevInfo() {
		if (isLabelGroupStyle()) {
			// isLabelGroupStyle guarantees mGroupHandles is non-empty, so the first handle stands
			// for the label group.
			initSingleLightDevInfo(mGroupHandles[0]);
		} else if (isSingleLight()) {
			initSingleLightDevInfo(handle);
		} else {
			initMultiDevInfo();
		}
		// lampInfo is only assigned when a state is found, so a later failed lookup keeps the
		// previous state object.
		if (lampInfo == null) {
			AlertToast.showAlert(this, getString(R.string.sys_dev_offline));
			Log.Activity.e("RF light status info is null!!");
			finish();
		}
		return lampInfo != null;
	}

	/**
	 * For a Slave, lampInfo becomes the same object held in slave.rfdev.dev_priv_data, so sends
	 * that change lampInfo also change that slave's data.
	 */
	private void initSingleLightDevInfo(int u_handle) {
		Obj obj = UserManager.getObjByHandle(u_handle, isPhoneUser);
		if (obj != null) {
			devInfo = obj.dev_info;
			if (obj instanceof Slave) {
				slave = (Slave) obj;
				titleString = slave.getObjName();
				if (slave.rfdev != null) {
					lampInfo = (RFLightState) slave.rfdev.dev_priv_data;
				}
			}
		}
	}

	private int mQueryHandle;

	/**
	 * The first slave of the group or remote key represents the whole target; without one
	 * mQueryHandle stays 0 and queryRunnable skips its query.
	 */
	private void initMultiDevInfo() {
		devInfo = MyUtils.getDevByHandle(handle, isPhoneUser);
		Slave slave = null;
		if (isLightGroupStyle()) {
			slave = RFDevGwInfo.getFirstGroupSlave(handle, groupId);
		} else {
			slave = RFDevGwInfo.getFirstRmtSlave(handle, rmtId, keyId);
		}
		RFLightState sta = RFLightDev.getLightState(slave);
		if (sta != null) {
			lampInfo = sta;
			globleLampInfo = lampInfo;
			mQueryHandle = slave.handle;
		} else {
			mQueryHandle = 0;
		}
		if (isLightGroupStyle()) {
			if (devInfo != null) {
				RFDevGroupInfo group = RFDevGwInfo.getRFGroupInfoByDev(devInfo, (byte) groupId);
				if (group != null) {
					titleString = group.name;
				}
			}
		}
	}

	private Runnable refreshRunable;
	private Runnable queryRunnable;

	/* 根据设备状态刷新界面 */
	private void refresh(boolean isStart) {
		if (lampInfo == null)
			return;
		if (isLocalRefreshEvent == false) {
			refreshUI();
		} else if (isStart == true) {
			refreshUI();
		} else {
			lampInfo.cold = lightPanelView.getColourTempValue();
			lampInfo.action = lightPanelView.getColdLightValue();
			return;
		}
	}

	/**
	 * Loads values, mode ids and icons from lampInfo, then hides the inner progress bar when the
	 * lamp is off.
	 */
	private void refreshUI() {
		lightPanelView.setPowerStatus(lampInfo.power);
		refreshCurModeId(false);
		refreshViewData(false);
		refreshExtraUI();
		refreshModeIcon();
		refreshTitle();
		auxDrawable.setSelected(lampInfo.getDAStatus());

		/*
		 * 若灯具未开灯，则不显示内侧进度条
		 */
		if (lampInfo.power == false) {
			lightPanelView.setInnerProgressVisible(false);
		}

		lightPanelView.refreshView();
	}

	/**
	 * Left and right centre icons may be null, which removes them; the RGB/WC toggle is left to
	 * its own setters.
	 */
	private void refreshModeIcon() {
		lightPanelView.setLeftCenterDrawable(getLeftCenterDrawable());
		lightPanelView.setRightCenterDrawable(getRightCenterDrawable());
		Drawable tmpDrawable = getRightModeDrawable();
		if (tmpDrawable != rgbPageDrawable && tmpDrawable != wcPageDrawable) {
			lightPanelView.setRightModeDrawable(tmpDrawable);
		}
	}

	/**
	 * lamp_type 1 loads both colour and temperature at start, later only the active side; 2 loads
	 * temperature, 3 both, 8 colour. lamp_type 4 takes curLayer from the lamp and refreshes only
	 * the cache for the reported layer; an unknown layer at start falls back to 1. Other types
	 * leave the panel unchanged.
	 */
	private void refreshViewData(boolean isStart) {
		switch (lampInfo.lamp_type) {
		case 1:
			if (isStart) {
				lightPanelView.setColourTempValue(lampInfo.getCold());
				lightPanelView.setColdLightValue(lampInfo.getColdLight());
				lightPanelView.setRgbValue(lampInfo.getRGB());
				lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
			} else if (lampInfo.isStaticRGBMode()) {
				int r = lampInfo.getRGB();
				int rgbLight = lampInfo.getRGBLight();
				lightPanelView.setRgbValue(r);
				lightPanelView.setRGBLightValue(rgbLight);
			} else if (lampInfo.isRGBMode() == false) {
				lightPanelView.setColourTempValue(lampInfo.getCold());
				lightPanelView.setColdLightValue(lampInfo.getColdLight());
			}
			return;
		case 2:
			lightPanelView.setColourTempValue(lampInfo.getCold());
			lightPanelView.setColdLightValue(lampInfo.getColdLight());
			return;
		case 3:
			lightPanelView.setColourTempValue(lampInfo.getCold());
			lightPanelView.setColdLightValue(lampInfo.getColdLight());
			lightPanelView.setRgbValue(lampInfo.getRGB());
			lightPanelView.setRGBLightValue(lampInfo.getRGBLight());
			return;
		case 8:
			int r = lampInfo.getRGB();
			int rgbLight = lampInfo.getRGBLight();
			lightPanelView.setRgbValue(r);
			lightPanelView.setRGBLightValue(rgbLight);
			return;
		case 4:
			curLayer = lampInfo.getLayerMode();
			switch (lampInfo.getLayerMode()) {
			case 1:
				localCold = lampInfo.getCold();
				localColdLight = lampInfo.getColdLight();
				break;
			case 2:
				localCold1 = lampInfo.getLayerCold();
				localColdLight1 = lampInfo.getLayerColdLight();
				break;
			case 3:
				localCold = lampInfo.getCold();
				localColdLight = lampInfo.getColdLight();
				localCold1 = lampInfo.getLayerCold();
				localColdLight1 = lampInfo.getLayerColdLight();
				break;
			default:
				if (isStart)
					curLayer = 1;
				break;
			}
			refreshLayer();
			return;
		}
	}

	/**
	 * A preset is highlighted only when brightness is exactly 100 and temperature matches
	 * wc_mode_id's preset. Page 9 tests lampInfo.l and localCold1, pages 8 and 10 test action and
	 * lampInfo.cold, and other pages are left as they are. Example: page 8, action 100, cold 50,
	 * wc_mode_id 9 gives selected 2.
	 */
	private void refreshExtraUI() {
		if (uiPage == 9) {
			if (lampInfo.l != 100) {
				lightPanelView.setColourTempValueSelected(0);
				return;
			}
		} else {
			if (uiPage != 8 && uiPage != 10)
				return;
			if (lampInfo.action != 100) {
				lightPanelView.setColourTempValueSelected(0);
				return;
			}
		}
		// 模式2页面使用本地保存的色温值
		int cold = uiPage == 9 ? localCold1 : lampInfo.cold;
		int selected = 0;
		if (wc_mode_id == 11) {
			if (cold == 0)
				selected = 0x01;
		} else if (wc_mode_id == 9) {
			if (cold == 50)
				selected = 0x01 << 1;
		} else if (wc_mode_id == 10) {
			if (cold == 100)
				selected = 0x01 << 2;
		}
		lightPanelView.setColourTempValueSelected(selected);
	}

	/**
	 * Outside RGB mode the lamp's modeId is copied, with 8 shown as 9. In RGB mode it is derived
	 * only at start from a scale: 0 gives 11, 100 gives 10, anything else 9; lamp_type 4 reads
	 * cold for layer 1 and field b otherwise.
	 */
	private void refreshCurModeId(boolean isStart) {
		if (lampInfo.isRGBMode() == false) {
			wc_mode_id = lampInfo.modeId;
			if (wc_mode_id == 8) {
				wc_mode_id = 9;
			}
		} else {
			if (isStart == true) {
				int tmp_scale = lampInfo.cold;
				if (lampInfo.lamp_type == 4) {
					if (lampInfo.getLayerMode() == 1) {
						tmp_scale = lampInfo.cold;
					} else {
						tmp_scale = lampInfo.b;
					}
				}
				if (tmp_scale == 0)
					wc_mode_id = 11;
				else if (tmp_scale == 100)
					wc_mode_id = 10;
				else
					wc_mode_id = 9;
			}
		}
	}

	/**
	 * Sets uiPage from curLayer (1 gives 8, 2 gives 9, anything else 10) and moves the sliders
	 * only when the shown layer equals the lamp's reported layer; layer 1 shows the main
	 * temperature, others the layer temperature.
	 */
	private void refreshLayer() {
		int cold = lampInfo.getLayerCold();
		int coldLight = lampInfo.getLayerColdLight();
		uiPage = 10;
		if (curLayer == 1) {
			cold = lampInfo.getCold();
			coldLight = lampInfo.getColdLight();
			uiPage = 8;
		} else if (curLayer == 2) {
			uiPage = 9;
		}
		if (curLayer == lampInfo.getLayerMode()) {
			lightPanelView.setColourTempValue(cold);
			lightPanelView.setColdLightValue(coldLight);
		}
	}

	private int getPageLayerMode() {
		return curLayer;
	}

	/**
	 * Layer 3 writes both pairs so the two layers stay equal; any other value stores nothing.
	 */
	private void storeLayerData(int cold, int coldLight) {
		switch (getPageLayerMode()) {
		case 1:
			localCold = cold;
			localColdLight = coldLight;
			break;
		case 2:
			localCold1 = cold;
			localColdLight1 = coldLight;
			break;
		case 3:
			localCold = cold;
			localColdLight = coldLight;
			localCold1 = cold;
			localColdLight1 = coldLight;
			break;
		default:
			break;
		}
	}

	/**
	 * 5000 ms, used both as the polling period and as the default local-change window.
	 */
	public static final int REFRESH_DATA_SPACE = 5000;

	/**
	 * Removing the pending runnable before reposting means repeated sends push the redraw back
	 * until refreshDelaySpace after the last one.
	 */
	private void controlClick() {
		isLocalRefreshEvent = true;
		delayRefreshHandler.removeCallbacks(refreshRunable);
		delayRefreshHandler.postDelayed(refreshRunable, refreshDelaySpace);
	}

	/**
	 * Reuses one centred Toast and only changes its text after the first call.
	 */
	public void showAlertCenter(CharSequence msg) {
		if (centerToast == null) {
			centerToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
			centerToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			centerToast.setText(msg);
		}
		centerToast.show();
	}

	/**
	 * 回调消息处理，只处理与当前灯具相关的设备事件
	 */
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
		if (this.handle == 0 || obj_handle == 0)
			return;
		if (isSingleLight() == false && obj_handle != this.handle && obj_handle != mQueryHandle) {
			return;
		}

		switch (event) {
		case CLib.UE_INFO_MODIFY:
			if (isLocalRefreshEvent == false) {
				if (initDevInfo()) {
					refresh(false);
				}
			}
			checkStatus(event, obj_handle, devInfo);
			break;
		case CLib.UE_LOGOUT:
		case CLib.UE_LOGIN_OFFLINE:
		case CLib.UE_LOGIN_ONLINE:
		case CLib.UE_LOGIN_ERROR:
			initDevInfo();
			checkStatus(event, obj_handle, devInfo);
			break;
		}
	}

	/**
	 * Single lamps only; the menu is built on first click and reused after that.
	 */
	protected void initMoreMenu() {
		if (isSingleLight() == false) {
			return;
		}
		addTitleButton(R.drawable.com_title_btn_more, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMenu == null) {
					mMenu = new PopMenu(RFLightControlActivity.this);
					mMenu.addItem(new PopMenuItem(R.drawable.more_menu_dev_info,
							getString(R.string.dev_info_title)));
					mMenu.setOnItemClickListener(new PopMenuItemClickListener() {
						@Override
						public void onItemClick(String item) {
							if (getString(R.string.dev_info_title).equals(item)) {
								if (slave != null) {
									UIHelper.showSlaveInfoPage(RFLightControlActivity.this, slave);
								}
							}
						}
					});
				}
				mMenu.show(v);
			}
		});
	}

	private boolean isLabelGroupStyle() {
		return (!MyUtils.isArrayEmpty(mGroupHandles));
	}

	private boolean isLightGroupStyle() {
		return groupId != 0;
	}

	private boolean isLightRmtStyle() {
		return rmtId != 0;
	}

	/**
	 * Remote and label-group targets keep their title; otherwise the name goes to this title bar
	 * when ShowTitle is set, or to the tab activity.
	 */
	protected void refreshTitle() {
		if (isLightRmtStyle() || isLabelGroupStyle()) {
			return;
		}

		String title;
		if (isLightGroupStyle()) {
			title = RFLightTabActivity.getRFGWGroupName(this, (byte) groupId, devInfo);
		} else {
			title = RFLightTabActivity.getRFLightName(this, slave);
		}
		if (showTitle) {
			setTitle(title);
		} else {
			RFLightTabActivity.setLigthTabTitle(title);
		}
	}

	/**
	 * Bitmap icon with its own selection flag, which sendDaCmd reads and refreshUI sets from the
	 * lamp's DA status.
	 */
	private class AuxDrawable extends BitmapDrawable {
		private final int SELECTED_ALHPA = 154;
		private boolean isSelected;

		public AuxDrawable(Resources r, Bitmap b) {
			super(r, b);
		}

		/**
		 * Grows each side by 20% of the height: shifDis = height * 0.4 * 0.5, so 50 by 50 bounds
		 * become 70 by 70 with 10 px added on each side.
		 */
		@Override
		public void setBounds(int left, int top, int right, int bottom) {
			int w = bottom - top;
			float p = 0.4f;
			int shifDis = (int) (w * p * 0.5f);
			left -= shifDis;
			top -= shifDis;
			right += shifDis;
			bottom += shifDis;
			super.setBounds(left, top, right, bottom);
		}

		/**
		 * A selected icon uses the requested alpha; an unselected one always uses 154, whatever
		 * value is requested.
		 */
		@Override
		public void setAlpha(int alpha) {
			alpha = isSelected == true ? alpha : SELECTED_ALHPA;

			super.setAlpha(alpha);
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}

		public void opposedSelected() {
			isSelected = !isSelected;
		}
	}
}
