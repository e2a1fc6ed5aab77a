// Stand-in for the umeng share SDK (com.umeng.socialize): a plain share board and the system share intent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
	private final Activity activity;
	private final List<SnsPlatform> buttons = new ArrayList<SnsPlatform>();
	private String text;
	private SHARE_MEDIA platform;
	private UMShareListener listener;
	private ShareBoardlistener boardListener;

	public ShareAction(Activity activity) {
		this.activity = activity;
	}

	public ShareAction withText(String text) {
		this.text = text;
		return this;
	}

	/**
	 * The image is dropped here, while UMeng's withMedia adds it to the shared content.
	 */
	public ShareAction withMedia(UMImage media) {
		return this;
	}

	public ShareAction setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
		return this;
	}

	public ShareAction setCallback(UMShareListener listener) {
		this.listener = listener;
		return this;
	}

	public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
		this.boardListener = listener;
		return this;
	}

	/**
	 * The icon and gray-icon names are ignored, so this board lists only the show words, while the
	 * UMeng share board shows those icons on its buttons.
	 */
	public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
		SnsPlatform p = new SnsPlatform();
		p.mShowWord = showWord;
		p.mKeyword = keyword;
		buttons.add(p);
		return this;
	}

	/** Shows the added buttons in a list; a click goes to the share-board listener. */
	public void open() {
		String[] words = new String[buttons.size()];
		for (int i = 0; i < words.length; i++) {
			words[i] = buttons.get(i).mShowWord;
		}
		new AlertDialog.Builder(activity).setItems(words, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (boardListener != null) {
					boardListener.onclick(buttons.get(which), platform);
				}
			}
		}).show();
	}

	/** Hands the text to the platform's app through the system share intent. */
	public void share() {
		if (listener != null) {
			listener.onStart(platform);
		}
		Intent intent;
		if (platform == SHARE_MEDIA.SMS) {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setType("vnd.android-dir/mms-sms");
			intent.putExtra("sms_body", text);
		} else {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, text);
			if (platform != null) {
				intent.setPackage(platform.getPackageName());
			}
		}
		try {
			activity.startActivity(intent);
			if (listener != null) {
				listener.onResult(platform);
			}
		} catch (ActivityNotFoundException e) {
			if (listener != null) {
				listener.onError(platform, e);
			}
		}
	}
}
