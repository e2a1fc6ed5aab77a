/*
 * Renames one key of a scene-panel device and binds a list of linkage rule ids to that key. The
 * device handle, the key number and the rule ids come in through the launching intent's extras.
 * onCreate, onResume and the login and info callbacks look the device up again through
 * refreashDevInfo, and the page closes at once if no panel data is found. On "complete", the rules
 * are bound and the key is renamed. The name is sent only if it differs from the one loaded, and
 * this page and the rule pages are closed only when both calls return 0.
 */
package com.galmevo.rf.chengpu;

import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.CpScenePanel;
import com.ixnezo.clib.DevInfo;
import com.ixnezo.clib.Obj;
import com.ixnezo.clib.Slave;
import com.ixnezo.utils.ActivityManagement;
import com.ixnezo.utils.Log;
import com.ixnezo.utils.MyUtils;
import com.ixnezo.view.AlertToast;
import com.ixnezo.view.EditTextWatcher;
import com.galmevo.airplug.BaseActivity;
import com.galmevo.airplug.R;
import com.galmevo.linkage.datas.LinkageManager;
import com.galmevo.linkage.muduleslist.RulesListActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChengpuNameActivity extends BaseActivity
{
	private DevInfo dev;
	private CpScenePanel mCpScenePanel;
	private EditText mEdName;
	private TextView mTvNameLen;
	private ImageView mIvNameClean;

	private final int TEXT_COLOR = Color.parseColor("#99000000");
	private final int HINT_TEXT_COLOR = Color.parseColor("#55000000");

	private Bundle Extras;
	private int handle;
	private int keyId;
	/**
	 * Name loaded into the edit box by refreshUi; the save handler compares against it to skip
	 * setKey when the user left the name unchanged.
	 */
	private String nameBak;
	private long masterSn;
	private long slaveSn;
	/**
	 * Rule ids parsed from the "ruleIds" string extra; hmCpScenePanelKeyBind copies them into an
	 * int array for the binding call.
	 */
	private List<Integer> mListKeyRulesId;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must run before refreashDevInfo because the device lookup uses the handle read from the
		// extras.
		getExtraData();
		if (!refreashDevInfo())
		{
			AlertToast.showAlert(this,getString(R.string.sys_dev_offline));
			finish();
			return;
		}
		setContentView(R.layout.activity_scene_name_page);

		addTitleBtn();

		setOnTextChangeListener();

		setOnClickListner(mIvNameClean);
	}

	@Override
	protected void initSubView()
	{
		super.initSubView();
		setTitle(getString(R.string.rf_group_rename));
		mEdName = (EditText) subFindViewById(R.id.scene_name_edit);
		mTvNameLen = (TextView) subFindViewById(R.id.scene_name_len);
		mIvNameClean = (ImageView) subFindViewById(R.id.scene_name_clean);
        mEdName.setFilters(new InputFilter[] { new InputFilter.LengthFilter(18) });
		mEdName.setHintTextColor(HINT_TEXT_COLOR);
		mEdName.setTextColor(TEXT_COLOR);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (refreashDevInfo())
		{
			// keyId from the extras counts from 1 while key_conf is indexed from 0, so key 3 reads
			// key_conf[2]; a missing keyId defaults to -1, giving -2, which refreshUi shows as an
			// empty name.
			refreshUi(keyId-1);
		}
		checkStatus(0, handle, dev);
	}

	@Override
	protected void baseViewOnClickListerCallBack(View v)
	{
		if (R.id.scene_name_clean == v.getId())
		{
			mEdName.setText("");
		}
	}

	@Override
	protected void CallbackHandler(int event, int obj_handle, int err_no)
	{
		super.CallbackHandler(event, obj_handle, err_no);
		switch (event)
		{
			case CLib.UE_LOGOUT:
			case CLib.UE_LOGIN_OFFLINE:
			case CLib.UE_LOGIN_ONLINE:
			case CLib.UE_INFO_MODIFY:
			case CLib.UE_LOGIN_ERROR:
				refreashDevInfo();
				checkStatus(event,obj_handle,dev);
		}
	}

	private void getExtraData()
	{
		Extras = getIntent().getExtras();
		if (null != Extras)
		{
			handle = Extras.getInt("handle");
			keyId = Extras.getInt("keyId", -1);

			mListKeyRulesId = StringToInt(Extras.getStringArray("ruleIds"));
		}
	}
	
	public List<Integer> StringToInt(String[] strs)
	{
		List<Integer> integers = new ArrayList<>();
		for (int i=0 ; i < strs.length ; i ++)
		{
			integers.add(Integer.parseInt(strs[i]));
		}
		return integers;
	}

	private boolean refreashDevInfo()
	{
		// On a failed lookup mCpScenePanel is cleared, but when the slave exists and its private
		// data is not a CpScenePanel the previous panel is kept, so the return value reflects
		// whichever panel is still held.
		Obj slave = MyUtils.getSlaveBySlaveHandle(handle,isPhoneUser);
		if (null == slave || null == slave.dev_info)
		{
			mCpScenePanel = null;
		}
		else
		{
			dev = slave.dev_info;
			masterSn = dev.sn;
			slaveSn = slave.sn;
			Slave rfslave = (Slave)slave;
			if (rfslave.rfdev.dev_priv_data instanceof CpScenePanel)
			{
				mCpScenePanel = (CpScenePanel)rfslave.rfdev.dev_priv_data;
			}
		}
		return mCpScenePanel != null;
	}

	private void refreshUi(int keyid)
	{
		if (keyid < 0 || mCpScenePanel.key_conf.length <= keyid
				|| mCpScenePanel.key_conf[keyid] == null
				|| TextUtils.isEmpty(mCpScenePanel.key_conf[keyid].name))
		{
			nameBak = "";
		}
		else
		{
			nameBak = mCpScenePanel.key_conf[keyid].name;
		}
		mEdName.setText(nameBak);
		// Places the cursor after the loaded name so typing appends to it.
		mEdName.setSelection(mEdName.getText().length());
	}

	private void addTitleBtn()
	{
		addTitleButton(getString(R.string.common_complete), new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String name = mEdName.getText().toString();               
				if (name.equals(""))
				{
					AlertToast.showAlert(getApplicationContext(),getString(R.string.rf_hm_scenectrl_name_none));
					return;
				}
			
				// Binding is sent on every save, even when the rule list is unchanged; the rename
				// below is sent only for a changed name.
				int ret = hmCpScenePanelKeyBind();	
				int retSet = 0;
								
				if (!name.equals(nameBak))
				{
					retSet = CpScenePanel.setKey(handle, (byte)keyId, name);
				}
				
				// Success closes this page plus the rules list and edit-rules screens beneath it;
				// on any non-zero result the user stays here and only a log line is written.
				if (ret == 0 && retSet == 0)
				{
                    finish();
					ActivityManagement.getInstance().finishActivity(RulesListActivity.rulesList);
					ActivityManagement.getInstance().finishActivity(ChengpuEditRulesActivity.class);
				}
				else
				{
					Log.Activity.d("CpScenePanel --> retBind = " + ret +", retSet = " + retSet);
				}
			}
		});
	}

	private int hmCpScenePanelKeyBind()
	{
		Log.Activity.d("CpScenePanel --> masterSn = " + masterSn + ", slaveSn = " + slaveSn + 
				", keyId = " + keyId + ", mListKeysRuleId.size() = " + mListKeyRulesId.size());
		int[] ruleId = new int[mListKeyRulesId.size()];
		for(int i = 0; i < ruleId.length; i++)
		{
			Log.Activity.d("CpScenePanel --> ruleId = " + mListKeyRulesId.get(i));
			ruleId[i] = mListKeyRulesId.get(i);
		}
		return LinkageManager.getInstance().hmScenePanelKeyBind(masterSn, slaveSn, keyId, ruleId);
	}

	private void setOnTextChangeListener()
	{
		mEdName.addTextChangedListener(new EditTextWatcher(18)
		{
			@Override
		    public void onTextChanged(CharSequence s, int start, int before, int count) 
		    {
		      // The counter is refreshed only while the text fits in 18 bytes; the InputFilter
		      // separately caps the text at 18 characters.
		      if (s.toString().getBytes().length <= 18)
			    {
			    	mTvNameLen.setText(getKeyNameLen(mEdName.getText().toString()));
			    }
		    }
		});

		mEdName.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
	            if(event.getAction() == MotionEvent.ACTION_UP)
	            {
	                mEdName.setHint("");
	            }
	            return false;
			}
		});

	}

	private String getKeyNameLen(String scenePanelName)
	{
		int len = scenePanelName.getBytes().length;
		// Rounds the byte count up to three-byte units, so a 6-character limit is shown: "abcd" is
		// 4 bytes, (4+2)/3 = 2, displayed as "2/6".
		len = (len + 2)/3;
		return String.format(Locale.US, "%d/%d", len, 6);
	}
}
