/*
 * Converts fixed design sizes into pixels for this screen through ViewSizeUtils and applies them
 * to views. Each getter passes one fixed design number through scale, so pages sized with them
 * keep the same proportions on every screen. setTextSize and setLayoutParams then apply such pixel
 * values to any number of views at once, skipping null ones. No size is stored here, so each
 * getter call asks ViewSizeUtils again.
 */
package com.galmevo.linkage.common;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmevo.linkage.menu.ViewSizeUtils;

/**
 * Sizes of the linkage pages, in pixels of this screen: each is a design size (on a 1242 pixel
 * wide design screen) scaled to the screen width.
 */
public class LinkageViewByScreenUtils {

	/**
	 * Every getter below goes through this one method, so a change to the scaling here changes
	 * every size.
	 */
	private static int scale(int designSize) {
		return ViewSizeUtils.getInstance().getDesiredWidth(designSize);
	}

	public static void setTextSize(int sizePx, TextView... views) {
		for (TextView v : views) {
			if (v != null) {
				// The unit is set to pixels because the sizes are already screen pixels; the plain
				// setTextSize(float) would read them as sp and scale them again.
				v.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePx);
			}
		}
	}

	public static void setLayoutParams(int width, int height, View... views) {
		for (View v : views) {
			if (v == null) {
				continue;
			}
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// A view with no layout params yet gets plain ViewGroup.LayoutParams. Existing params
			// are changed in place, so their subclass fields such as margins are kept.
			if (lp == null) {
				lp = new ViewGroup.LayoutParams(width, height);
			} else {
				lp.width = width;
				lp.height = height;
			}
			// Set again even when lp was changed in place, because setLayoutParams is what makes
			// the view lay itself out again with the new size.
			v.setLayoutParams(lp);
		}
	}

	/** 规则列表项标题字号 */
	public static int getModulesItemTitleFont() {
		return scale(48);
	}

	/** 规则列表项描述字号 */
	public static int getModulesItemDespFont() {
		return scale(38);
	}

	/** 规则列表项间距 */
	public static int getRulesItemDespTotopW() {
		return scale(30);
	}

	/** 规则列表项设备图标宽 */
	public static int getModulesItemDevImgWidith() {
		return scale(90);
	}

	/** 规则列表项设备图标上下边距 */
	public static int getModulesItemDevImgTopBMarginWidith() {
		return scale(18);
	}

	/** 规则列表项执行设备图标左右边距 */
	public static int getModulesItemThenDevImgLRMarginWidith() {
		return scale(12);
	}

	/** 模版列表头部高 */
	public static int getModulesStaggHeaderDevHeight() {
		return scale(360);
	}

	/** 模版列表头部大字号 */
	public static int getModulesStaggHeaderBigFont() {
		return scale(60);
	}

	/** 模版列表头部描述字号 */
	public static int getModulesStaggHeaderDespFont() {
		return scale(36);
	}

	/** 模版列表头部图标宽 */
	public static int getModulesStaggHeaderImgWidith() {
		return scale(120);
	}

	/** 模版列表头部添加字号 */
	public static int getModulesStaggHeaderAddFont() {
		return scale(48);
	}

	/** 模版列表头部添加小字号 */
	public static int getModulesStaggHeaderAddSamllFont() {
		return scale(36);
	}

	/** 模版列表头部三角宽 */
	public static int getModulesStaggHeaderTangleWidth() {
		return scale(40);
	}

	/** 模版项外边距 */
	public static int getModulesStaggItemMargin() {
		return scale(24);
	}

	/** 模版项内边距 */
	public static int getModulesStaggItemPadding() {
		return scale(36);
	}

	/** 模版项描述字号 */
	public static int getModulesStaggItemDespFont() {
		return scale(38);
	}

	/** 模版项添加字号 */
	public static int getModulesStaggItemAddFont() {
		return scale(42);
	}

	/** 模版项添加按钮高 */
	public static int getModulesStaggItemAddH() {
		return scale(120);
	}

	/** 模版项条件设备图标宽 */
	public static int getModulesStaggItemIfImgWidith() {
		return scale(96);
	}

	/** 模版项执行设备图标宽 */
	public static int getModulesStaggItemThenImgWidith() {
		return scale(72);
	}

	/** 家庭分享描述字号 */
	public static int getShareGroupDespFont() {
		return scale(42);
	}

	/** 家庭分享图片描述字号 */
	public static int getShareGroupImgDespFont() {
		return scale(36);
	}

	/** 家庭分享有效期描述字号 */
	public static int getShareGroupTimeDespFont() {
		return scale(36);
	}

	/** 家庭分享有效期字号 */
	public static int getShareGroupTimeFont() {
		return scale(42);
	}

	/** 家庭分享二维码宽 */
	public static int getShareGroupQRWidth() {
		// 700 of the 1242 design pixels, so the code takes a little more than half the screen
		// width.
		return scale(700);
	}

	/** 家庭分享二维码边框宽 */
	public static int getShareQRImgBorder() {
		return scale(24);
	}
}
