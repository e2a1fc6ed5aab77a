/*
 * Shows the terms of use in a WebView. The page is chosen by the base class's language field: "zh"
 * and "en" each load a matching page, and any other value loads nothing. The back button finishes
 * the activity.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.webkit.WebView;

public class UseClauseActivity extends BaseActivity {

	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);
		setTitle(getString(R.string.register_hint_useclause));
		webView = (WebView)subFindViewById(R.id.privacy_webview);
		if(language.equals("zh")){
			webView.loadUrl("http://cloud.example/app/User.htm");
		}else if(language.equals("en")){
			webView.loadUrl("http://cloud.example/app/User_en.htm");
		}
	}

	@Override
	protected void onBackBtnClick() {
		finish();

	}

}
