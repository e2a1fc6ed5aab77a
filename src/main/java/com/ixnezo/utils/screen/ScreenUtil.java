package com.ixnezo.utils.screen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.galmevo.airplug.CLibApplication;

/** Screen sizes and unit conversions. */
public class ScreenUtil {
	private static final int MAX_TEXT_SP = 100;
	/** textHeights[sp] is the pixel height of a line of text of that size. */
	private static float[] textHeights;

	private static DisplayMetrics metrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int getScreenWidth() {
		return getScreenWidth(CLibApplication.getAppContext());
	}

	public static int getScreenHeight() {
		return getScreenHeight(CLibApplication.getAppContext());
	}

	public static int getScreenWidth(Context context) {
		return metrics(context).widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return metrics(context).heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	public static int dp2px(Context context, float dp) {
		return (int) (dp * metrics(context).density + 0.5f);
	}

	public static int px2dp(Context context, float px) {
		return (int) (px / metrics(context).density + 0.5f);
	}

	public static int sp2px(Context context, float sp) {
		return (int) (sp * metrics(context).scaledDensity + 0.5f);
	}

	public static int px2sp(Context context, float px) {
		return (int) (px / metrics(context).scaledDensity + 0.5f);
	}

	/** Width in pixels of text drawn at the given pixel size. */
	public static float getTextWidth(String text, float textSizePx) {
		Paint paint = new Paint();
		paint.setTextSize(textSizePx);
		return text == null ? 0 : paint.measureText(text);
	}

	/** Measures the line height of each text size, for getTextSp. */
	public static void initTextSizeTable(Context context) {
		float[] heights = new float[MAX_TEXT_SP + 1];
		Paint paint = new Paint();
		for (int sp = 1; sp <= MAX_TEXT_SP; sp++) {
			paint.setTextSize(sp * metrics(context).scaledDensity);
			Paint.FontMetrics fm = paint.getFontMetrics();
			heights[sp] = fm.descent - fm.ascent;
		}
		textHeights = heights;
	}

	/** The largest text size (sp) whose line fits in the given pixel height. */
	public static float getTextSp(int heightPx) {
		if (textHeights == null) {
			initTextSizeTable(CLibApplication.getAppContext());
		}
		int sp = 1;
		while (sp < MAX_TEXT_SP && textHeights[sp + 1] <= heightPx) {
			sp++;
		}
		return sp;
	}
}
