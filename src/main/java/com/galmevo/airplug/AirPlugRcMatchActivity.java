/*
 * Runs remote-control code matching for one device panel. onCreate reads the handle, panel type
 * and rc id, picks TV or set-top-box texts and key labels, and starts the match through the native
 * library. Native events reach CallbackHandler, which ignores them while isMatching is false.
 * Progress events move the bar, a need-next-key event starts another round with the key the
 * library recommends, failures stop the match and show a retry screen, and success shows a dialog.
 * isMatching also decides whether onDestroy stops a match that is still running.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.RcMatchStat;
import com.ixnezo.common.UIHelper;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.ViewUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class AirPlugRcMatchActivity extends BaseActivity {
	private final String TAG = "AirPlugRcMatchActivity  ";
	private int handle = 0;
	private AirPlug airPlug;

	private CustomProgressBarDialog pDialog;
	private static final int MATCH_CODE = 1;

	private RelativeLayout rlMatchFail, rlCodeMatch, rlCloudMatch;
	/**
	 * Scale of the progress bar; handleProgressBar works in thousandths and then converts to a
	 * whole percent.
	 */
	private static final int MAX_PROGRESS = 1000;
	private ProgressBar pbMatch;
	private TextView tvMatchPercent, tvMatchFailTry, tvMatchStartRemind, tvMatchingTitle, tvMatchingWarn;
	/**
	 * Key labels for the current panel type, indexed by the key id the library recommends; set in
	 * initPageView.
	 */
	private String[] btnArray;

	/**
	 * Passed as the timeout argument to both ClRcStartMatch and ClRcStartNextMatch.
	 */
	private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120;

	// match error codes reported in RcMatchStat.error
	private static final int ERR_CM_WAIT_IR_SINGLE = 1;
	private static final int ERR_CM_PROCESS_MATCHING = 2;
	private static final int ERR_CM_WAIT_SERVER_CODE = 3;
	private static final int ERR_CM_NO_RESULT = 4;
	private static final int ERR_CM_DEV_NET_ERROR = 5;
	private static final int ERR_CM_TO_DEV_TIME_OUT = 16;

	/**
	 * rCId and panelType stay 0 when the intent has no extras.
	 */
	private byte rCId = 0;
	private byte panelType = 0;

	private CustomSlidDialog cDialog;
	private CustomSlidDialog customDialog;
	private ImageView imgvCurStep;
	private TextView txtvCurStep;
	/**
	 * True only from a successful start call until failure, success or destroy; CallbackHandler
	 * drops every event while it is false.
	 */
	private boolean isMatching = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getExtraData();
		refreshData();
		setContentView(R.layout.activity_rc_match);
		initPageView();
		startMatch();
	}

	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			handle = bundle.getInt("handle");
			panelType = bundle.getByte("panel_type");
			rCId = bundle.getByte("rc_id");
		}
	}

	private void refreshData() {
		DevInfo dev = MyUtils.getDevByHandle(handle, isPhoneUser);
		if (dev != null) {
			airPlug = dev.airPlug;
		}
	}

	private void initPageView() {
		// The screen stays on while this page is shown, so the user can keep pressing keys during
		// a long match.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// panel type 2 is the set-top box
		if (panelType == 2) {
			// set title
			setTitle(getString(R.string.airplug_rc_match_stb));
			// set img
			ImageView imgv = (ImageView) this.findViewById(R.id.config_img);
			imgv.setImageResource(R.drawable.img_rc_config_code_match_stb);
			// set array btn
			btnArray = this.getResources().getStringArray(R.array.air_plug_rc_stb_btns);
		} else {
			setTitle(getString(R.string.airplug_rc_match_tv));
			btnArray = this.getResources().getStringArray(R.array.air_plug_rc_tv_btns);
		}
		setMatchToDef();
		tvMatchingWarn.setText(mapTypeString(R.string.airplug_rcmatch_warn));
		tvMatchingTitle.setText(mapTypeString(R.string.airplug_rc_match_remind_progress));
	}

	private void setMatchToDef() {
		imgvCurStep.setVisibility(View.VISIBLE);
		txtvCurStep.setVisibility(View.GONE);
		imgvCurStep.setImageResource(R.drawable.stb_power);
		// Step id -1 is out of range, so the prompt names a fixed default key instead of an entry
		// of btnArray.
		tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.airplug_rc_match_remind_press), (byte) -1));
	}

	/**
	 * Replaces "YY" in the template with the key label, then enlarges by 1.2 and colors red the
	 * first occurrence of the slave_808 text and of the key label. For example, step 3 with five
	 * labels uses btnArray[3], while -1 or any id at or above the length uses the eq_light_switch
	 * text. A label not found in the text gets no span.
	 */
	private SpannableString buildStartRemind(String remindStrOrg, byte stepId) {
		int color = this.getResources().getColor(R.color.red);
		String rcIdStr = getString(R.string.slave_808);
		String keyIdStr = null;
		if (stepId >= 0 && stepId < btnArray.length) {
			keyIdStr = btnArray[stepId];
		} else {
			keyIdStr = getString(R.string.eq_light_switch);
		}

		String remindStr = remindStrOrg.replace("YY", keyIdStr);

		SpannableString ss = new SpannableString(remindStr);
		int rcIdStart = remindStr.indexOf(rcIdStr);
		int keyIdStart = remindStr.indexOf(keyIdStr);

		if (rcIdStart >= 0) {
			ss.setSpan(new RelativeSizeSpan(1.2f), rcIdStart, rcIdStart + rcIdStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color), rcIdStart, rcIdStart + rcIdStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		if (keyIdStart >= 0) {
			ss.setSpan(new RelativeSizeSpan(1.2f), keyIdStart, keyIdStart + keyIdStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ss.setSpan(new ForegroundColorSpan(color), keyIdStart, keyIdStart + keyIdStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}

		return ss;
	}

	/**
	 * Fills "XX" in the given string with the set-top-box name when panelType is 2, otherwise with
	 * the TV name.
	 */
	private String mapTypeString(int idStr) {
		if (panelType == 2) {
			return getString(idStr).replace("XX", getString(R.string.equipment_type_tvbox));
		} else {
			return getString(idStr).replace("XX", getString(R.string.equipment_type_tv));
		}
	}

	@Override
	protected void initSubView() {
		super.initSubView();

		rlMatchFail = (RelativeLayout) this.findViewById(R.id.rl_smart_socket_match_fail);
		rlCloudMatch = (RelativeLayout) this.findViewById(R.id.rl_cloud_match);
		rlCodeMatch = (RelativeLayout) this.findViewById(R.id.rl_all_code_match);

		pbMatch = (ProgressBar) this.findViewById(R.id.pb_match_progress);
		tvMatchPercent = (TextView) this.findViewById(R.id.tv_match_percent);
		tvMatchFailTry = (TextView) this.findViewById(R.id.match_fail_try_again);
		tvMatchStartRemind = (TextView) this.findViewById(R.id.tv_cloud_matching);
		tvMatchingWarn = (TextView) this.findViewById(R.id.tv_match_warn);
		tvMatchingTitle = (TextView) this.findViewById(R.id.tv_all_cloud_matching);
		imgvCurStep = (ImageView) this.findViewById(R.id.imgv_rc_cur_step);
		txtvCurStep = (TextView) this.findViewById(R.id.txtv_rc_cur_step);
		// set UI style
		imgvCurStep.setColorFilter(main_color);
		imgvCurStep.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, 0x50ffffff, 1));
		txtvCurStep.setBackgroundDrawable(ViewUtils.buildShapeStrokeCircleDrawable(main_color, 0x50ffffff, 1));

		AppStyleManager.setBtnClickSelectorStyle(this, (Button) tvMatchFailTry);
		AppStyleManager.setProgressBarStyle(this, pbMatch);
	}

	/**
	 * Hides the failure views, shows the preparing dialog and starts the native match. A nonzero
	 * result closes the dialog, toasts and shows the failure screen. Zero sets isMatching so that
	 * callbacks are handled, and the dialog then stays until the device-received-code event or
	 * stopMatch closes it.
	 */
	private void startMatch() {
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		showProgressDialog();
		int ret = CLib.ClRcStartMatch(handle, rCId, CLOUD_MATCH_WAIT_TIME_OUT);
		if (ret != 0) {
			dismissPDialog();
			AlertToast.showAlertCenter(AirPlugRcMatchActivity.this, getString(R.string.match_fail));
			matchFail();
		} else {
			isMatching = true;
		}
	}

	/**
	 * A null match state returns without touching the UI or isMatching.
	 */
	private void startNextMatch(int objHandle) {
		RcMatchStat matchStat = CLib.ClRcGetMatchStat(objHandle);
		if (matchStat == null) {
			return;
		}

		tvMatchStartRemind.setText(buildStartRemind(mapTypeString(R.string.airplug_rc_match_remind_press), matchStat.recommon_key_id));
		// set ImgId
		int imgResId = this.getKeyImg(matchStat.recommon_key_id);
		byte stepId = matchStat.recommon_key_id;
		// The clamp only affects the text fallback. For example, id 40 with ten labels and no icon
		// shows btnArray[0], while the prompt above, given the unclamped id, names the default
		// key.
		if (stepId < 0 || stepId >= btnArray.length) {
			stepId = 0;
		}

		// An icon id of 0 means the key has no picture, so its name is shown in the circle
		// instead.
		if (imgResId == 0) {
			txtvCurStep.setText(btnArray[stepId]);
			txtvCurStep.setVisibility(View.VISIBLE);
			imgvCurStep.setVisibility(View.GONE);
		} else {
			imgvCurStep.setImageResource(imgResId);
			imgvCurStep.setVisibility(View.VISIBLE);
			txtvCurStep.setVisibility(View.GONE);
		}

		rlCloudMatch.setVisibility(View.VISIBLE);
		rlCodeMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);

		// A nonzero result shows the failure screen; otherwise the page keeps handling events for
		// the new round.
		if (CLib.ClRcStartNextMatch(handle, rCId, CLOUD_MATCH_WAIT_TIME_OUT, matchStat.recommon_key_id) != 0) {
			AlertToast.showAlertCenter(AirPlugRcMatchActivity.this, getString(R.string.match_fail));
			matchFail();
		} else {
			isMatching = true;
		}
	}

	// maps a key id to its icon; 0 means the key has no icon
	private int getKeyImg(byte keyId) {
		int imgResId = 0;
		// The two tables use different ids, e.g. 29 maps to previous page for the set-top box but
		// to menu for the TV; unlisted ids return 0.
		if (panelType == 2) {
			switch (keyId) {
			case 15:
				imgResId = R.drawable.stb_volume_plus;
				break;
			case 16:
				imgResId = R.drawable.stb_volume_minus;
				break;
			case 17:
				imgResId = R.drawable.stb_key_up;
				break;
			case 18:
				imgResId = R.drawable.stb_key_down;
				break;
			case 19:
				imgResId = R.drawable.stb_key_left;
				break;
			case 20:
				imgResId = R.drawable.stb_key_right;
				break;
			case 22:
				imgResId = R.drawable.stb_exit;
				break;
			case 23:
				imgResId = R.drawable.stb_menu;
				break;
			case 29:
				imgResId = R.drawable.stb_previous_page;
				break;
			case 30:
				imgResId = R.drawable.stb_next_page;
				break;
			case 33:
				imgResId = R.drawable.stb_mute;
				break;
			case 46:
				imgResId = R.drawable.stb_home;
				break;
			default:
				break;
			}
		} else {
			switch (keyId) {
			case 25:
				imgResId = R.drawable.stb_key_up;
				break;
			case 26:
				imgResId = R.drawable.stb_key_down;
				break;
			case 27:
				imgResId = R.drawable.stb_key_left;
				break;
			case 28:
				imgResId = R.drawable.stb_key_right;
				break;
			case 29:
				imgResId = R.drawable.stb_menu;
				break;
			case 33:
				imgResId = R.drawable.stb_volume_plus;
				break;
			case 34:
				imgResId = R.drawable.stb_volume_minus;
				break;
			case 37:
				imgResId = R.drawable.stb_mute;
				break;
			default:
				break;
			}
		}
		return imgResId;
	}

	private void showProgressDialog() {
		// A new dialog is made on each call, and the user can cancel it.
		pDialog = new CustomProgressBarDialog(this);
		pDialog.setMsg(getString(R.string.prepare_data));
		pDialog.setCancelable(true);
		pDialog.show();
	}

	private void resetMatchView() {
		pbMatch.setMax(MAX_PROGRESS);
		pbMatch.setProgress(0);
		resetMatchProgress();
	}

	/**
	 * Shows only the code-match progress panel and hides the cloud, failure and retry views.
	 */
	private void resetMatchProgress() {
		rlCloudMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.VISIBLE);
	}

	/**
	 * Clearing isMatching makes CallbackHandler ignore later events. Each call sets a new retry
	 * listener, which restores the default prompt and calls startMatch again.
	 */
	private void matchFail() {
		rlMatchFail.setVisibility(View.VISIBLE);
		tvMatchFailTry.setVisibility(View.VISIBLE);
		rlCodeMatch.setVisibility(View.GONE);
		rlCloudMatch.setVisibility(View.GONE);
		isMatching = false;
		tvMatchFailTry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rlCloudMatch.setVisibility(View.VISIBLE);
				rlMatchFail.setVisibility(View.GONE);
				tvMatchFailTry.setVisibility(View.GONE);
				setMatchToDef();
				startMatch();
			}
		});

	}

	private void matchSuccess() {
		if (customDialog != null) {
			customDialog.dismiss();
		}
		isMatching = false;
		showSuccessDialog();
	}

	private void showSuccessDialog() {
		rlCloudMatch.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		// Both the OK button and the back key while this dialog is set end in finishAllMatchPage.
		cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);

		cDialog.setTitle(getString(R.string.match_success_title));
		cDialog.setMsg(getString(R.string.match_success));
		cDialog.setCanceledOnTouchOutside(true);
		cDialog.setPositiveButton(getString(R.string.match_success_ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cDialog.dismiss();
				finishAllMatchPage();
				cDialog = null;
			}
		});
		cDialog.show();
	}

	/**
	 * Updates the progress bar and percentage text from the match state.
	 */
	private void handleProgressBar(RcMatchStat stat) {
		if (stat == null) {
			return;
		}

		byte cur_step = stat.cur_step;
		byte max_step = stat.max_step;

		// A zero max_step returns early, avoiding division by zero and leaving the bar unchanged.
		if (max_step == 0) {
			return;
		}
		// Example: cur 3 and max 8 give 3000 / 8 = 375 on the bar, then 375 * 100 / 1000 = 37
		// percent with integer division.
		int progress = (cur_step * MAX_PROGRESS) / max_step;
		pbMatch.setProgress(progress);

		progress = (progress * 100) / MAX_PROGRESS;

		tvMatchPercent.setText(progress + "%");
	}

	/**
	 * Stops the current match.
	 */
	private void stopMatch() {
		// The dialog is closed before the stop request, and the result is only logged; callers
		// clear isMatching themselves.
		dismissPDialog();
		int ret = CLib.ClRcStopMatch(handle, rCId);
		Log.Activity.d("CLib.ClRcStopMatch ret=" + ret);
	}

	private void dismissPDialog() {
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
			pDialog = null;
		}
	}

	public void onBackInMatching() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back while the success dialog is set leaves the way OK does; in every other case
			// back keeps its default handling.
			if (cDialog != null) {
				cDialog.dismiss();
				finishAllMatchPage();
				return true;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void finishAllMatchPage(){
		// For a set-top box the panel page is opened only when none is already open, so no second
		// copy is started.
		if(panelType == 2
				&& ActivityManagement.getInstance().getActivityByClassName(STBPanelActivity.class)==null){
			UIHelper.showSTBPanel(this, handle);
		}
		this.finish();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A match still running when the page is destroyed is stopped in the library.
		if (isMatching) {
			stopMatch();
			isMatching = false;
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);

		Log.Activity.d("ismatching=" + isMatching + " event=" + event + " obj_handle=" + obj_handle);
		if (!isMatching) {
			return;
		}

		switch (event) {
		// These events need no change on screen.
		case CLib.SAE_CODE_MATCH_DEV_READY_OK:
		case CLib.SAE_CODE_MATCH_STOP_OK:
			break;
		case CLib.SAE_CODE_MATCH_DEV_RECV_CODE:
			// The device has its code, so the preparing dialog closes and the progress panel
			// appears.
			dismissPDialog();
			resetMatchProgress();
			break;
		case CLib.SAE_CODE_MATCH_STAT_MODIFY:
			handleProgressBar(CLib.ClRcGetMatchStat(handle));
			break;
		case CLib.SAE_CODE_MATCH_START_FAILED:
		case CLib.SAE_CODE_MATCH_STOP_FAILED:
		case CLib.SAE_CODE_MATCH_FAILED:
			// The state is read before stopMatch, so its error code is the one that came with the
			// failure event.
			RcMatchStat matchStat = CLib.ClRcGetMatchStat(handle);
			stopMatch();
			showMatchErrorMsg(getBaseContext(), matchStat);
			matchFail();
			break;
		case CLib.SAE_CODE_MATCH_OK:
			setAirStatus();
			break;
		case CLib.SAE_LEARN_KEY_NEED_NEXT_KEY:
			// The event's obj_handle is used to read the match state for the next round.
			startNextMatch(obj_handle);
			break;
		default:
			break;
		}
	}

	/**
	 * Turns stat.error into a toast message; a null stat gives error 0, and 0 or any unlisted code
	 * shows the generic match_fail text.
	 */
	public static void showMatchErrorMsg(Context ctx, RcMatchStat stat) {
		byte error = 0;
		if (stat != null) {
			error = stat.error;
		}
		switch (error) {
		case ERR_CM_TO_DEV_TIME_OUT:
			AlertToast.showAlertCenter(ctx, ctx.getString(R.string.dev_net_err));
			break;
		case ERR_CM_DEV_NET_ERROR:
			AlertToast.showAlertCenter(ctx, ctx.getString(R.string.dev_not_connect_server));
			break;
		case ERR_CM_NO_RESULT:
			AlertToast.showAlertCenter(ctx, ctx.getString(R.string.no_result));
			break;
		case ERR_CM_WAIT_SERVER_CODE:
			AlertToast.showAlertCenter(ctx, ctx.getString(R.string.wait_server_code_timeout));
			break;
		case ERR_CM_PROCESS_MATCHING:
			AlertToast.showAlertCenter(ctx, ctx.getString(R.string.process_matching));
			break;
		case ERR_CM_WAIT_IR_SINGLE:
			AlertToast.showAlertCenter(ctx, ctx.getString(R.string.wait_ir_timeout));
			break;
		default:
			AlertToast.showAlertCenter(ctx, ctx.getString(R.string.match_fail));
			break;
		}
	}

	/**
	 * Success handling is done entirely by matchSuccess.
	 */
	private void setAirStatus() {
		matchSuccess();
	}
}
