/*
 * Shows the privacy page in a WebView, choosing the page by the inherited language field: one for
 * "zh", another for "en", and none for any other value.
 */
package com.galmevo.airplug;

import android.os.Bundle;
import android.webkit.WebView;

public class PrivacyActivity extends BaseActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_privacy);

		setTitle(getString(R.string.register_hint_privacy));
		webView = (WebView) subFindViewById(R.id.privacy_webview);

		if (language.equals("zh")){
			webView.loadUrl("http://cloud.vendor.example/app/privacy-zj.htm");
		}else if (language.equals("en")){
			webView.loadUrl("http://cloud.vendor.example/app/privacy-zj_en.htm");
		}
	}


	@Override
	protected void onBackBtnClick() {
		// Back closes the page.
		finish();
	}

}
