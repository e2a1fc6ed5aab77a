/*
 * Lets the user rename a device: the field's trimmed text is kept in nickname, the title button
 * sends it with bid through the shared ICVSS instance, and a receiver waits for the reply. On code
 * 4000 it returns the nickname with result code 2 and closes, while other codes leave the page
 * open.
 */
package com.galmevo.rf.hutlon.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.eques.common.ICVSSUserModule;
import com.eques.icvss.api.ICVSSUserInstance;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.ixnezo.utils.Constant;

public class HutlonEquesUpdateNicknameActivity extends BaseActivity {

	EditText equesUpdateNicknameET;//设置设备名称的文本框
	EquesUpdateNicknameReceiver equesReceiver;
	String nickname="";
	String bid;
	public static ICVSSUserInstance icvss;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eques_update_nickname);
		setTitle(getResources().getString(R.string.htl_eques_update_name));

		Intent  intent  =  getIntent();
		bid = intent.getStringExtra("bid");
		Log.e("dev","sssssssssssssssssss"+bid);
		nickname =  intent.getStringExtra("nickname");
		if ("".equals(nickname)){
			equesUpdateNicknameET.setText("");
		}else{
			equesUpdateNicknameET.setText(nickname);
		}
		//注册广播
		equesReceiver = new EquesUpdateNicknameReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.hutlon.eques.SET_NICKNAME_ACTION");
		// From API 33 a receiver registered at runtime must say whether it is exported, and not
		// exported keeps out other apps' broadcasts; older versions instead require senders to
		// hold the app's broadcast permission.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(equesReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(equesReceiver, filter, Constant.BROADCAST_PERMISSION, null);
		}
		
		//点击提交设置设备昵称
				addTitleButton(getResources().getString(R.string.htl_eques_alarm_submit), new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Blank or all-space input trims to empty, so nothing is sent.
						if(!"".equals(nickname)){
							icvss.equesSetDeviceNick(bid, nickname);
						}
					}
				});

		// It is read only inside onClick, so it only has to be set before the first tap; because
		// it is static, every instance shares it.
		icvss = ICVSSUserModule.getInstance(null).getIcvss();
	}
	
	/**
	 * 昵称设置成功后返回新昵称并关闭页面
	 */
	public class EquesUpdateNicknameReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent received) {
			String receiverAction = received.getAction();
			// Any code other than 4000 is ignored, including a missing code, which defaults to 0.
			if(receiverAction.equals("com.hutlon.eques.SET_NICKNAME_ACTION")&&received.getIntExtra("code", 0)==4000){
				Intent intent=new Intent();
				Bundle  bundle =  new Bundle();
				bundle.putString("nickname", nickname);
				intent.putExtras(bundle);
				HutlonEquesUpdateNicknameActivity.this.setResult(2, intent);
				Toast.makeText(HutlonEquesUpdateNicknameActivity.this, getResources().getString(R.string.htl_eques_update_sucessfully), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}
	 
	@Override
	protected void initSubView() {
		super.initSubView();
		equesUpdateNicknameET = (EditText)subFindViewById(R.id.eques_update_nickname_et);
		equesUpdateNicknameET.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so "  cam " is stored as "cam"; it is updated on every edit, so both
				// the submit and the returned result use the latest text.
				nickname = s.toString().trim();
			}
		});
	}
	
	@Override
	protected void baseViewOnClickListerCallBack(View v) {
		super.baseViewOnClickListerCallBack(v);
		v.getId();
	}
}
