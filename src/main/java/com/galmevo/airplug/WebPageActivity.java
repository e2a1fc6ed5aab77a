/*
 * Hosts one WebView with JavaScript enabled, loading the URL and title passed as intent extras,
 * usually built by showThisPage. The back key walks the WebView's own history first; when there is
 * none, an advert page also opens the device list before the activity finishes.
 */
package com.galmevo.airplug;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixnezo.common.UIHelper;

/**
 * Shows a web page (help, banners, adverts) given by url, with its title. Opened from the advert
 * (isadv), going back leads on to the device list, as the advert itself would have.
 */
public class WebPageActivity extends BaseActivity {

	/**
	 * These are the extra keys shared with callers. onCreate reads only the URL, title and advert
	 * flag, and showThisPage never sets the advert flag, so pages opened through it have isAdv
	 * false.
	 */
	public static final String EXTRA_URL = "com.galmevo.activity.WebPageActivity.url";
	public static final String EXTRA_TITLE = "com.galmevo.activity.WebPageActivity.title";
	public static final String EXTRA_SN = "com.galmevo.activity.WebPage.activity.sn";
	public static final String EXTRA_IS_ADV = "com.galmevo.activity.WebPageActivity.isadv";
	public static final String EXTRA_SHARE = "com.galmevo.activity.WebPageActivity.share";
	public static final String EXTRA_CALLBACK = "com.galmevo.activity.WebPageActivity.callback";
	public static final String EXTRA_SHARE_TITLE = "com.galmevo.activity.WebPageActivity.share_title";
	public static final String EXTRA_SHARE_CONTENT = "com.galmevo.activity.WebPageActivity.share_content";
	public static final String EXTRA_SHARE_PIC = "com.galmevo.activity.WebPageActivity.share_pic";

	private WebView mWebView;
	private boolean isAdv;

	/** Opens url with the page title title; the other values describe the banner's sharing. */
	public static void showThisPage(BaseActivity context, String url, String title, int sn, int share,
			int callback, String shareTitle, String shareContent, String sharePic) {
		Intent intent = new Intent(context, WebPageActivity.class);
		intent.putExtra(EXTRA_URL, url);
		// A null title is left out; onCreate then keeps the activity's default title, as it also
		// does for an empty one.
		if (null != title) intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_SN, sn);
		intent.putExtra(EXTRA_SHARE, share);
		intent.putExtra(EXTRA_CALLBACK, callback);
		intent.putExtra(EXTRA_SHARE_TITLE, shareTitle);
		intent.putExtra(EXTRA_SHARE_CONTENT, shareContent);
		intent.putExtra(EXTRA_SHARE_PIC, sharePic);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		isAdv = intent.getBooleanExtra(EXTRA_IS_ADV, false);
		mWebView = new WebView(this);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Setting a plain WebViewClient keeps followed links inside this WebView instead of
		// passing them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		setContentView(mWebView);
		String title = intent.getStringExtra(EXTRA_TITLE);
		if (!TextUtils.isEmpty(title)) {
			setTitle(title);
		}
		String url = intent.getStringExtra(EXTRA_URL);
		// With no URL the WebView stays blank.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		if (isAdv) {
			// Started before finish() so the device list takes this page's place.
			UIHelper.showWujiaListPage(this, 0, isPhoneUser);
		}
		finish();
	}
}
