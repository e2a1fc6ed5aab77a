package com.ez;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ez.bean.AccessTokenBean;
import com.ez.bean.ChildResult;
import com.ez.bean.PolicyBean;
import com.google.gson.Gson;
import com.galmevo.deviceslist.data.ListDataHelper;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.rf.hutlon.ui.IModelChangeListener;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.util.ConnectionDetector;
import com.videogo.util.LogUtil;
import com.videogo.widget.RingView;

import java.util.ArrayList;
import java.util.List;

public class EzTestEntity extends BaseActivity implements IModelChangeListener {

	SurfaceView sv;
	EzHttpController mController;
	/**
	 * 对讲popupWindow
	 */
	private PopupWindow mTalkPopupWindow = null;

	String appKey = "YOUR_APP_KEY";
	String appSecret = "YOUR_APP_SECRET";

	/**
	 * Created while the activity is being constructed on the main thread, so it is bound to the
	 * main looper; its cases therefore run on the UI thread, where showing a Toast is allowed.
	 */
	private Handler Handler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// 萤石云主账号accessToken
			case 518:
				AccessTokenBean tokenBean = (AccessTokenBean) msg.obj;
				// Needs both the bean and its data; a null bean or one without data falls through
				// to the failure toast.
				if (tokenBean != null && tokenBean.getData() != null) {
					accessToken = tokenBean.getData().getAccessToken();
					Toast.makeText(EzTestEntity.this,
							tokenBean.getData().getAccessToken(),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(EzTestEntity.this, "网络请求失败",
							Toast.LENGTH_SHORT).show();
				}
				break;
			case 534:
				ChildResult re = (ChildResult) msg.obj;
				if (re != null) {
					LogUtil.infoLog("EzTestEntity","SET_USER_AUTHORIZATION_STRATEGY_ACTION_RESULT"+re.getCode());
					// The code is held as a string, so success is checked by matching the text
					// "200" rather than a number.
					if ("200".equals(re.getCode())) {
						LogUtil.infoLog("EzTestEntity","SET_USER_AUTHORIZATION_STRATEGY_ACTION_RESULT");

					}
				}
				break;
			}

		};
	};

	private Button mAddBtn;

	/**
	 * 对讲的圆圈旋转进度指示器
	 */
	private RingView mTalkRingView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_ez_test);
		setTitleVisibility(true);
		sv = (SurfaceView) findViewById(R.id.sv);
		mController = new EzHttpController(this);
		mController.setModelChangeListener(this);
		mAddBtn = (Button) findViewById(R.id.btn_add);

		// Requests the main token right away; the reply comes back later as type 518 and fills
		// accessToken, which the add button and click1 both read.
		mController.sendAsyncMessage(517, appKey, appSecret);

		mAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// logout and setAccessToken run on a worker thread, and the capture activity is
				// started without waiting for that thread, so it may open before the new token is
				// set.
				new Thread(new Runnable() {

					@Override
					public void run() {
						EZOpenSDK.getInstance().logout();
						EZOpenSDK.getInstance().setAccessToken(BaseActivity.accessToken);
					}
				}).start();

				Intent intent = new Intent(EzTestEntity.this, EZCaptureActivity.class);
				startActivity(intent);
			}
		});

	}

	/**
	 * 子用户权限控制
	 * 
	 * @param view
	 */
	public void click1(View view) {
		
		PolicyBean policyBean=new PolicyBean();
		List<PolicyBean.StatementBean> statementList=new ArrayList<PolicyBean.StatementBean>();
		PolicyBean.StatementBean statementBean = new PolicyBean.StatementBean();
		statementBean.setPermission("Get,Update");
		List<String> resource = new ArrayList<String>();
		resource.add("dev:810715471");
		statementBean.setResource(resource);
		statementList.add(statementBean);
		policyBean.setStatement(statementList);
		Gson gson = new Gson();
		// Serialises one statement granting "Get,Update" on a single device resource; the JSON key
		// names come from PolicyBean's fields. The JSON is then sent as type 533 together with the
		// stored token and the account id.
		String policyJson = gson.toJson(policyBean);

		
		// 发送添加子用户权限消息
		mController.sendAsyncMessage(533, accessToken, String.valueOf(childtAccountId),
				policyJson);
	}
	
	/**
	 * 查询设备列表并打印数量
	 * 
	 * @param view
	 * @throws BaseException
	 */
	public void click2(View view) throws BaseException {

		// getDeviceList blocks on the network, so it runs on a new thread, and only the size of
		// the returned list is logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtil.infoLog("EzTestEntity", "deviceList===="+EZOpenSDK
							.getInstance().getDeviceList(0, 20).size());
				} catch (BaseException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	public void click3(View view){
		
		// Loads the device list asynchronously and hands a non-null result to ListDataHelper.
		getCameraInfoList(true);
		
	}
	
	/**
	 * 设置子用户的accesstoken
	 * 
	 * @param view
	 */
	public void click4(View view) {
		
		// Switches the SDK's login to BaseActivity.childAccessToken; this class never sets that
		// field, so it has to be filled before this button is pressed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				EZOpenSDK.getInstance().logout();
				EZOpenSDK.getInstance().setAccessToken(BaseActivity.childAccessToken);
			}
			
					
		}).start();
		
	}

	/**
	 * Skips windows that are null or that belong to a finishing activity, and swallows any
	 * exception thrown by dismiss.
	 */
	private void dismissPopWindow(PopupWindow window) {
		if (window != null && !isFinishing()) {
			try {
				window.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	private class GetCamersInfoListTask extends
			AsyncTask<Void, Void, List<EZDeviceInfo>> {
		/**
		 * Stays zero until doInBackground records a failure: 120006 when no network is available,
		 * otherwise the error code from the SDK exception.
		 */
		private int mErrorCode = 0;
		private boolean mHeaderOrFooter = false;

		public GetCamersInfoListTask(boolean headerOrFooter) {
			mHeaderOrFooter = headerOrFooter;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected List<EZDeviceInfo> doInBackground(Void... arg0) {
			// Checks connectivity first, so an offline device returns null without making an SDK
			// call.
			if (!ConnectionDetector.isNetworkAvailable(EzTestEntity.this)) {
				mErrorCode = 120006;
				return null;
			}

			try {
				return EZOpenSDK.getInstance().getDeviceList(0, 20);
			} catch (BaseException e) {
				mErrorCode = e.getObject().errorCode;
				return null;
			}

		}

		/**
		 * Runs on the UI thread; results is overwritten even with null, but only a non-null list
		 * reaches ListDataHelper.
		 */
		protected void onPostExecute(List<EZDeviceInfo> result) {

			super.onPostExecute(result);

			results = result;

			if (result != null) {
				Log.i("4100", result.size() + "");
				ListDataHelper.getInstance().setEzDev(result);
			}
		}

		protected void onError(int errorCode) {
		}
	}

	List<EZDeviceInfo> results;

	/**
	 * 获取用户设备列表
	 * 
	 * 方法名: getCameraInfoList 参数:@param headerOrFooter 参数:@return 返回一个 void
	 * 对象
	 */
	private void getCameraInfoList(boolean headerOrFooter) {
		// Does not start a task for an activity that is already finishing.
		if (isFinishing()) {
			return;
		}

		new GetCamersInfoListTask(headerOrFooter).execute();
	}

	@Override
	public void onModelChanged(int type, Object... args) {
		// Forwards only the first argument, and the result type becomes msg.what, so the Handler's
		// cases must use the controller's result codes rather than its request codes.
		Handler.obtainMessage(type, args[0]).sendToTarget();

	}
	public void click5(View view){
	}

}
