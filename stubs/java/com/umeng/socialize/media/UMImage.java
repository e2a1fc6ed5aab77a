// Stand-in for the umeng share SDK (com.umeng.socialize): an image to share (the share stand-in sends text only).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage {
	public UMImage(Context context, Bitmap bitmap) {
	}
}
