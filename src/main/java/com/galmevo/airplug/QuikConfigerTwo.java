/*
 * Second configuration step: it forwards dev_sn from the intent to QuikConfigerWifi on next, and
 * the no-voice text opens a prompt dialog. It stores itself in a static field so QuikConfigerThree
 * can finish it when the flow ends.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnezo.view.dialog.CustomDialog;

public class QuikConfigerTwo extends BaseActivity{
	
	private Bundle Extras;
    private long dev_sn;
    /**
     * Set in onCreate; QuikConfigerThree calls finish on it.
     */
    public static QuikConfigerTwo qConfigerT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.quik_configer_tow);
	setTitleVisibility(true);
	qConfigerT = this;
	setTitle(getString(R.string.quik_configer)+"-"+getString(R.string.quik_configer_pre));
	Extras = this.getIntent().getExtras();
	if (Extras != null) {
	    // dev_sn stays 0 without extras or the key.
	    dev_sn = Extras.getLong("dev_sn",0);
	}
    }
    
    @Override
    protected void onStart() {
	
	super.onStart();
    }

    @Override
    protected void initSubView() {
	super.initSubView();
	Button btn = (Button) this.findViewById(R.id.button_next);	
	TextView tex = (TextView) this.findViewById(R.id.tex_no_voice);
	this.setSubViewOnClickListener(btn);
	this.setSubViewOnClickListener(tex);
    }
    

    @Override
    protected void baseViewOnClickListerCallBack(View view) {
	super.baseViewOnClickListerCallBack(view);
	switch (view.getId()) {
	case R.id.button_next:
		    Intent intent = new Intent(QuikConfigerTwo.this,QuikConfigerWifi.class);
		    intent.putExtra("dev_sn", dev_sn);
		    startActivity(intent);
	    break;
	case R.id.tex_no_voice:
	    // The dialog only explains; its OK button has no listener and changes nothing.
	    new CustomDialog(this).setTitle(getString(R.string.common_prompt)).setMessage(getString(R.string.quik_config_no_voice_cont))
                                  .setPositiveButton(getString(R.string.common_ok), null).show();
	    break;
	}
    }

    @Override
    protected void onResume() {
	
	super.onResume();
    }

    @Override
    public void onStop() {
	
	super.onStop();
    }
}
