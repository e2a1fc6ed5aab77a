/*
 * Runs remote code matching for an air plug device and shows its progress. init reads the device
 * handle, the match mode and the new-device flag from the intent extras, then finds the device
 * through CLib or the user manager. startMatch asks the plug to begin matching. After that,
 * library events reach CallbackHandler, which switches the layouts, updates the progress bar, or
 * shows an error toast with a retry button. On success, an optional on/off prompt comes first,
 * then a success dialog. Confirming that dialog closes the related pages and either opens the tab
 * page or sends a broadcast. isMatching gates callbacks and the stop done in onDestroy.
 */
package com.galmevo.airplug;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnezo.clib.AirPlug;
import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CodeMatchState;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.UserInfo;
import com.ixnezo.common.UserManager;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.screen.ScreenUtil;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.CustomSlidDialog;
import com.ixnezo.view.dialog.CustomProgressBarDialog;

public class SmartSocketMatchActivity extends BaseActivity {

	/**
	 * Prefix put in front of every error log line written by this activity.
	 */
	private final String TAG = "SmartSocketMatchActivity  ";
	/**
	 * Passed as the second argument to StartCodeMatch on every start or retry.
	 */
	private static final int CLOUD_MATCH_WAIT_TIME_OUT = 120; //云匹配超时
	/**
	 * Scale of the progress bar; handleProgressBar maps library steps onto 0..MAX_PROGRESS, and
	 * the percent text is derived from that value.
	 */
	private static final int MAX_PROGRESS = 1000; //最长的进度

	private static final int MATCH_CODE = 1;
	/**
	 * Error codes compared with CodeMatchState.error in showMatchErrorMsg; any value not listed
	 * here falls to the generic failure message.
	 */
	private static final int ERR_CM_WAIT_IR_SINGLE = 1;
	private static final int ERR_CM_PROCESS_MATCHING = 2;
	private static final int ERR_CM_WAIT_SERVER_CODE = 3;
	private static final int ERR_CM_NO_RESULT = 4;
	private static final int ERR_CM_DEV_NET_ERROR = 5;
	private static final int ERR_CM_TO_DEV_TIME_OUT = 16;

	/**
	 * Handle read from the "dev_handle" extra. It is used to look up the device, to send the
	 * on/off choice, and as the "handle" extra for the tab page.
	 */
	private int dev_handle;
	private boolean isCloudMatch = true;
	private AirPlug airPlug;
	
	/**
	 * Read from "is_new_config_dev" and used only in finishAllMatchPage to pick between opening
	 * the tab page and sending the update broadcast.
	 */
	private boolean isNewDev = false;//区分首次匹配和二次匹配使用

	private RelativeLayout rlMatchFail, rlCodeMatch, rlCloudMatch;
	private CustomSlidDialog customDialog, cDialog;
	private CustomProgressBarDialog pDialog = null;  //显示匹配过程中的等待框
	private ProgressBar pbMatch;
	private TextView tvMatchFailTry, tvMatchPercent;
	/**
	 * True from a successful StartCodeMatch until success or failure. CallbackHandler ignores
	 * events while it is false, and onDestroy stops matching only while it is true.
	 */
	private boolean isMatching = false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smart_comfig);
		AppStyleManager.setProgressBarStyle(this, pbMatch);
		init();  //初始化

	}

	@Override
	protected void initSubView() {
		super.initSubView();

		rlMatchFail = (RelativeLayout) findViewById(R.id.rl_smart_socket_match_fail); //匹配失败的
		tvMatchFailTry = (TextView) findViewById(R.id.match_fail_try_again); //再次匹配
		rlCodeMatch = (RelativeLayout) findViewById(R.id.rl_all_code_match); //显示匹配的进度
		pbMatch = (ProgressBar) findViewById(R.id.pb_match_progress); //matching
		tvMatchPercent = (TextView) findViewById(R.id.tv_match_percent); //%
		rlCloudMatch = (RelativeLayout) findViewById(R.id.rl_cloud_match); //匹配中提示信息
		AppStyleManager.setBtnClickSelectorStyle(this, (Button) tvMatchFailTry);

	}

	/*
	* 初始化
	* */
	private void init(){
	    // Each failure below shows the same parameter-error toast and finishes. When the device is
	    // missing, the edit and type pages are also closed.
	    setTitleVisibility(true);
	    setTitle(getString(R.string.socket_edit));
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			AlertToast.showAlertCenter(this, getString(R.string.error_param));
			Log.CLib.e(TAG + "---> bundle == null");
			finish();
			return;
		}

		dev_handle = bundle.getInt("dev_handle", 0);
		// Defaults to cloud matching when the extra is absent; the mode decides which layout
		// initView shows.
		isCloudMatch = bundle.getBoolean("isCloudMatch", true);
		isNewDev = bundle.getBoolean("is_new_config_dev");
		DevInfo devInfo = null;
		// Phone-user accounts resolve the handle directly as a device. Other accounts treat it as
		// a user handle and take that user's master device.
		if(isPhoneUser){
			devInfo = CLib.DevLookup(dev_handle);
		}else{
			UserInfo info = UserManager.sharedUserManager().findUserByHandle(dev_handle);
			if(info != null){
				devInfo = info.getMasterDeviceInfo();
			}
		}
		if (devInfo == null) {
			AlertToast.showAlertCenter(this, getString(R.string.error_param));
			Log.CLib.e(TAG + "---> devInfo == null");
			ActivityManagement.getInstance().finishActivity(SmartSocketEditInfoActivity.class);
			ActivityManagement.getInstance().finishActivity(SwitchSocketTypeActivity.class);
			finish();
			return;
		}
		airPlug = devInfo.airPlug;
		if (airPlug == null) {
			AlertToast.showAlertCenter(this, getString(R.string.error_param));
			Log.CLib.e(TAG + "---> airplug == null");
			finish();
			return;
		}

		// Runs only after airPlug is known to be non-null, because startMatch calls StartCodeMatch
		// on it.
		startMatch();
	}

    /*
    开始匹配
     */
	private void startMatch(){
	    //匹配前的初始化
        rlMatchFail.setVisibility(View.GONE);
        tvMatchFailTry.setVisibility(View.GONE);

        // The waiting dialog stays up until the library reports the device ready, reports a
        // received code, or the start fails.
        showProgressDialog();

        // The first argument is the negation of isCloudMatch. A non-zero return means the start
        // was refused, so no events are expected and the page closes.
        int error = airPlug.StartCodeMatch(!isCloudMatch, CLOUD_MATCH_WAIT_TIME_OUT);
        if (error != 0) {
            /*启动匹配失败：提示匹配失败，并直接返回*/
            dismissPDialog();
            AlertToast.showAlertCenter(SmartSocketMatchActivity.this, getString(R.string.match_fail));
            finish();
            return;
        }else{
            isMatching = true;
        }
    }
	
	/**
	 * Only on Honeycomb and later is pDialog created; on older systems it stays null and
	 * dismissPDialog does nothing.
	 */
	private void showProgressDialog(){
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            pDialog = new CustomProgressBarDialog(this);
            pDialog.setMsg(getString(R.string.prepare_data));
            pDialog.setCancelable(true);
            pDialog.show();
        }
    }

	/*
	 * 根据匹配方式，初始化视图
	 * */
	private void initView(){
        // Resets the bar to zero on each ready event, so a retried match starts from 0%.
        pbMatch.setMax(MAX_PROGRESS);
        pbMatch.setProgress(0);
        if (isCloudMatch) {
            rlCloudMatch.setVisibility(View.VISIBLE);
            rlMatchFail.setVisibility(View.GONE);
            tvMatchFailTry.setVisibility(View.GONE);
            rlCodeMatch.setVisibility(View.GONE);
        }
        else { 
        	initMatchProgress();
		}
	}
	
	/**
	 * 初始化
	 */
	private void initMatchProgress() {
		rlCloudMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.VISIBLE);
	}

	/**
	 * Called after stopMatch has already run in CallbackHandler. It only swaps layouts and clears
	 * isMatching. Setting the listener again replaces the previous one, so repeated failures do
	 * not stack retries.
	 */
	private void matchFail() {
		rlMatchFail.setVisibility(View.VISIBLE);
		tvMatchFailTry.setVisibility(View.VISIBLE);
		rlCodeMatch.setVisibility(View.GONE);
		rlCloudMatch.setVisibility(View.GONE);
		isMatching = false;
		//监听重试按钮
		tvMatchFailTry.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				rlMatchFail.setVisibility(View.GONE);
				tvMatchFailTry.setVisibility(View.GONE);
				// Retry reuses the same device and mode; startMatch sets isMatching again only if
				// the new start succeeds.
				startMatch();
			}
		});
		
	}
	
	/**
	 * 匹配成功，并显示匹配成功的对话框
	 */
	private void matchSuccess() {
		// isMatching is cleared before stopMatch, so onDestroy does not stop the match a second
		// time. Saving user info happens only for non-phone accounts.
		if (customDialog != null)
			customDialog.dismiss();
        isMatching = false;
		stopMatch(); //停止匹配
		showSuccessDialog();
		if (!isPhoneUser) {
			storeDev();
		}

	}
	/**
	 * 显示匹配成功的对话框
	 */
	private void showSuccessDialog() {
		rlCloudMatch.setVisibility(View.GONE);
		rlCodeMatch.setVisibility(View.GONE);
		rlMatchFail.setVisibility(View.GONE);
		tvMatchFailTry.setVisibility(View.GONE);
		cDialog = CustomSlidDialog.msgDefualtDialog(this);
		cDialog.setCancelable(true);
		cDialog.setTitle(getString(R.string.match_success_title));
		cDialog.setMsg(getString(R.string.match_success));
		cDialog.setCanceledOnTouchOutside(false);
		cDialog.setPositiveButton(getString(R.string.match_success_ok), new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				cDialog.dismiss();
				// Closes the related pages, then either opens the tab page or broadcasts, and
				// finally finishes this activity.
				finishAllMatchPage();
			    cDialog = null;
			}
		});
		cDialog.show();
	}
	
	/**
	 * 显示匹配进度
	 * @param status
	 */
	private void handleProgressBar(CodeMatchState status) {
		// Integer arithmetic with a zero guard to avoid division by zero. For example, cur_step 3
		// of max_step 8 gives 3*1000/8 = 375 on the bar, then 375*100/1000 = 37, shown as "37%".
		if(status == null){
			return;
		}
		int cur_step = status.cur_step;
		int step_cnt = status.max_step;
		if(step_cnt == 0){
			return;
		}
		int progress = cur_step * MAX_PROGRESS / step_cnt;

		pbMatch.setProgress(progress);
		int percent = progress * 100 / MAX_PROGRESS;
		tvMatchPercent.setText(percent + "%");
	}
	
	/**
	 * 停止匹配
	 */
	private void stopMatch(){
	    // The waiting dialog is closed first, so a stop triggered by success, failure or destroy
	    // never leaves it showing.
	    dismissPDialog();
	    if(airPlug != null){
	        airPlug.StopCodeMatch();
	    }
	}

    private void dismissPDialog(){
        if (pDialog != null) {
            if(pDialog.isShowing()){
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

	/**
	 * 保存设备信息
	 */
	private void storeDev(){
		UserManager.sharedUserManager().saveAllUserInfo(this);
	}
	
	/**
	 * 完成插座添加的所有步骤，关闭所有相关页面
	 */
	private void finishAllMatchPage() {
		ActivityManagement.getInstance().finishActivity(SmartSocketEditInfoActivity.class);
		ActivityManagement.getInstance().finishActivity(SwitchSocketTypeActivity.class);
		if(isNewDev){
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("handle", dev_handle);
			// is_from_list is true exactly when the account is not a phone user.
			bundle.putBoolean("is_from_list", isPhoneUser ? false : true);
			intent.putExtras(bundle);
			intent.setClass(this, AirPlugTabActivity.class);
			startActivity(intent);
		}else{  //二次匹配
			// Re-matching an existing device stays on the current pages and only broadcasts
			// panType 0 before finishing.
			Intent intent = new Intent("broadcast_whether_update_pan_type");
	        intent.putExtra("panType", (byte)0);
	        sendBroadcast(intent);
		}
		finish();
	}

    public void onBackInMatching(){

    }

	/**
	 * A null status leaves error at 0, which no case matches, so the generic match_fail text is
	 * shown.
	 */
	public static void showMatchErrorMsg(Context context, CodeMatchState status) {
		int error = 0;
		if (status != null) {
			error = status.error;
		}
		switch (error) {
			case ERR_CM_TO_DEV_TIME_OUT:
				AlertToast.showAlertCenter(context, context.getString(R.string.dev_net_err));
				break;

			case ERR_CM_WAIT_IR_SINGLE:
				AlertToast.showAlertCenter(context, context.getString(R.string.wait_ir_timeout));
				break;

				
			case ERR_CM_PROCESS_MATCHING:
				AlertToast.showAlertCenter(context, context.getString(R.string.process_matching));
				break;

			case ERR_CM_WAIT_SERVER_CODE:
				AlertToast.showAlertCenter(context, context.getString(R.string.wait_server_code_timeout));
				break;

				
			case ERR_CM_NO_RESULT:
				AlertToast.showAlertCenter(context, context.getString(R.string.no_result));
				break;
				
			case ERR_CM_DEV_NET_ERROR:
				AlertToast.showAlertCenter(context, context.getString(R.string.dev_not_connect_server));
				break;
				
			default:
				AlertToast.showAlertCenter(context, context.getString(R.string.match_fail));
				break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back while the success dialog is open acts like its confirm button. Otherwise the key
		// goes to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK && cDialog != null) {
				cDialog.dismiss();
				finishAllMatchPage();
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		//退出时若仍在匹配，则停止匹配
		super.onDestroy();
		// Stops the library match only if neither success nor failure has already ended it.
		if(isMatching){
			stopMatch();
            isMatching = false;
		}
	}
	
	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no) {
		super.CallbackHandler(event, obj_handle, err_no);
        // Events that arrive before a successful start, or after success or failure, change
        // nothing on screen.
        if(!isMatching){
            return;
        }
		switch (event) {
			case CLib.SAE_CODE_MATCH_DEV_READY_OK:
				dismissPDialog();
				initView();
				break;
			// A received code always shows the step-progress layout, even in cloud mode.
			case CLib.SAE_CODE_MATCH_DEV_RECV_CODE:
				dismissPDialog();
				initMatchProgress();
				break;
			case CLib.SAE_CODE_MATCH_STAT_MODIFY: //正在匹配
				handleProgressBar(airPlug.GetCodeMatchState());
				break;
			case CLib.SAE_CODE_MATCH_STOP_OK:
				break;
			// Success goes through setAirStatus, which may ask about power state before
			// matchSuccess.
			case CLib.SAE_CODE_MATCH_OK:
				setAirStatus();
				break;
			case CLib.SAE_CODE_MATCH_START_FAILED:
			case CLib.SAE_CODE_MATCH_STOP_FAILED:
			case CLib.SAE_CODE_MATCH_FAILED:
				// The state is read first, then the match is stopped, and the error text comes
				// from the state read earlier.
				CodeMatchState status = airPlug.GetCodeMatchState();
				stopMatch();
				showMatchErrorMsg(getBaseContext(), status);
				matchFail();
				break;
			default:

				break;
			}
		}
	
	/**
	 * 匹配成功后，根据开关标识决定是否让用户选择开关状态
	 */
	private void setAirStatus(){
		// A null state skips the prompt. Flag 1 asks the user whether the device should be on or
		// off after matching.
		if(airPlug.GetCodeMatchState() == null){
			matchSuccess();
			return;
		}
		if(1 == airPlug.GetCodeMatchState().flag){
			final View layout = getLayout(R.layout.pop_tips_smart_match);
			final CustomSlidDialog clDialog = CustomSlidDialog.msgDefualtDialog(this);
			clDialog.setDialogRealHeight(ScreenUtil.dp2px(SmartSocketMatchActivity.this, 56f)*3);
			clDialog.setTitle(getString(R.string.smart_match_same_power_title));
			clDialog.setContentView(layout);
			clDialog.setCanceledOnTouchOutside(false);
			clDialog.setPositiveButton(getString(R.string.smart_match_set_power_on), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clDialog.dismiss();
					// The library result is only logged; matchSuccess runs whichever value it
					// returns.
					int temp = CLib.ClAcModifyMatchOnoffStatus(dev_handle, true);
					Log.Activity.d("ClAcModifyMatchOnoffStatus:" + temp);
					matchSuccess();
				}
			});

			clDialog.setNegativeButton(getString(R.string.smart_match_set_power_off), new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					clDialog.dismiss();
					int temp = CLib.ClAcModifyMatchOnoffStatus(dev_handle, false);
					Log.Activity.d("ClAcModifyMatchOnoffStatus:" + temp);
					matchSuccess();

				}
			});
			clDialog.show();
		}else{
			// 直接提示匹配成功
			matchSuccess();
		}
	}
}
