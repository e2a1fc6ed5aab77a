/*
 * First step of connecting a socket. It shows a tip in which the text from "2.4GHz" to the end is
 * drawn in red. On Next it checks that Wi-Fi is enabled, then opens
 * SmartSocketConfigerTwoActivity, passing user_handle and a dev_type of 16.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.utils.AppStyleManager;
import com.ixnezo.utils.WifiConnect;
import com.ixnezo.view.AlertToast;

public class SmartSocketConfigerOneActivity extends BaseActivity
{
    private Button btnNextStep;
    private TextView txtDesp3;

    private int user_handle;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_socket_configer_one);
		init();

	}
    @Override
    protected void initSubView() {
        super.initSubView();
        btnNextStep= (Button) findViewById(R.id.button_next);
        txtDesp3 = (TextView) findViewById(R.id.txt_desp3);
        setSubViewOnClickListener(btnNextStep);

    }
    @Override
    protected void baseViewOnClickListerCallBack(View v) {
        super.baseViewOnClickListerCallBack(v);

        switch( v.getId() )
        {
            case R.id.button_next:
                toQuikTwoPage();
                break;

            default:break;
        }
    }

	private void init()
	{
        setTitle(getString(R.string.connect_socket));
        setTitleVisibility(true);
		// Without extras user_handle stays 0 and is still passed on to the next step.
		Bundle bundle=getIntent().getExtras();
		if( bundle!=null )
		{
            user_handle = bundle.getInt("user_handle");
		}


        AppStyleManager.setBtnClickSelectorStyle(this, btnNextStep);

        String str = getString(R.string.smart_socket_pageone_tips3);
        String regex = "2.4GHz";

        // The tip string must contain "2.4GHz": if it does not, index is -1 and setSpan throws.
        int index = str.indexOf(regex);
        int length = str.length();
        SpannableStringBuilder  style=new SpannableStringBuilder(str);
        style.setSpan(
                new ForegroundColorSpan(0xffff0000), index , length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtDesp3.setText(style);
	}
 
	public void toQuikTwoPage()
	{
        WifiConnect connect = new WifiConnect(this);
        // Any state other than enabled, including one that is still turning on, blocks moving on.
        int wifiState = connect.checkState();
        if( wifiState!=WifiManager.WIFI_STATE_ENABLED )
        {
            AlertToast.showAlert(this, getString(R.string.check_wifi));
            return;
        }

		Intent intent = new Intent(SmartSocketConfigerOneActivity.this, SmartSocketConfigerTwoActivity.class);
        intent.putExtra("user_handle", user_handle);
				intent.putExtra("dev_type", 16);
		startActivity(intent);
	}
	
	


}
