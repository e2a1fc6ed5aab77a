/*
 * Applies one of two global colour styles to the UI: cold uses the blue resources, and warm uses
 * the orange or red ones. Each method reads appStyle at call time and picks the matching theme,
 * colour, drawable or string id; any value outside the two constants falls back to the cold
 * resources. Changing the style affects only views styled afterwards, so screens already shown
 * keep their look until they are styled again. Edit-text backgrounds do not depend on the style
 * and are built in code as stroked rounded shapes.
 */
package com.ixnezo.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.R;

public class AppStyleManager {
	public static final int STYLE_COLDCOLOR = 0;
	public static final int STYLE_WARMCOLOR = 1;

	/**
	 * Set through setBaseThemeType, which keeps it within the two constants.
	 */
	public static int appStyle = STYLE_COLDCOLOR;

	/**
	 * Only the progress drawable changes; cold and any unknown value use the blue bar, and warm
	 * uses the orange one.
	 */
	public static void setProgressBarStyle(Context context, ProgressBar progressBar) {
		Drawable drawable = null;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style_org);
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.custom_progressbar_style);
			break;
		}
		progressBar.setProgressDrawable(drawable);
	}

	/**
	 * 设置Activity的style
	 * 
	 * @param activity
	 */
	public static void setActivityStyle(Activity activity) {
		// setTheme only takes effect for views created afterwards, so this has to run before the
		// activity inflates its layout.
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			activity.setTheme(R.style.AppThemeBlue);
			break;
		case STYLE_WARMCOLOR:
			activity.setTheme(R.style.AppThemeRed);
			break;
		default:
			activity.setTheme(R.style.AppThemeBlue);
			break;
		}
	}

	public static void setStartPageStyle(Activity activity, String lang) {
		// Only the exact string "en" selects the English start theme. Any other value, including
		// "en-US", gets the Chinese one, and a null lang throws.
		if (lang.equals("en")) {
			activity.setTheme(R.style.StartPageThemeEN);
		} else {
			activity.setTheme(R.style.StartPageThemeZH);
		}
	}

	public static int getStyleRGBColor(Context context) {
		// The initial lookup is overwritten by every branch; it only keeps the variable assigned.
		int color = context.getResources().getColor(R.color.main_blue);
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			color = context.getResources().getColor(R.color.main_blue);
			break;
		case STYLE_WARMCOLOR:
			color = context.getResources().getColor(R.color.main_orange);
			break;
		default:
			color = context.getResources().getColor(R.color.main_blue);
			break;
		}
		return color;
	}

	/**
	 * Light counterpart of getStyleRGBColor: light blue for cold and light orange for warm.
	 */
	public static int getStyleRGBLightColor(Context context) {
		int color = context.getResources().getColor(R.color.light_blue);
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			color = context.getResources().getColor(R.color.light_blue);
			break;
		case STYLE_WARMCOLOR:
			color = context.getResources().getColor(R.color.light_orange);
			break;
		default:
			color = context.getResources().getColor(R.color.light_blue);
			break;
		}
		return color;
	}

	/**
	 * 新版 UI 界面控件风格
	 * 
	 * @param context
	 * @param btns
	 */
	public static void setBtnClickSelectorStyleV2(Context context,
			Button... btns) {
        // Each button gets its own drawable, made mutable, so a state change on one button does
        // not show on the others through shared state.
        Drawable[] drawableNormal = new Drawable[btns.length];
        switch(appStyle){
            case STYLE_COLDCOLOR:
                for(int i=0; i<btns.length; i++){
                    drawableNormal[i] = context.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_blue).mutate();
                }
                break;
            case STYLE_WARMCOLOR:
                for(int i=0; i<btns.length; i++){
                    drawableNormal[i] = context.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_orange).mutate();
                }
                break;
            default:
                for(int i=0; i<btns.length; i++) {
                    drawableNormal[i] = context.getResources().getDrawable(R.drawable.controls_btn_rect_corner_main_blue).mutate();
                }
                break;
        }
        // Backgrounds are applied only after every drawable is built; a call with no buttons loads
        // and sets nothing.
        for(int i=0; i<btns.length; i++) {
            btns[i].setBackgroundDrawable(drawableNormal[i]);
        }
    }



	/**
	 * Uses the same per-button scheme as the V2 method, but with the older selector drawables.
	 */
	public static void setBtnClickSelectorStyle(Context context, Button... btns) {
		Drawable[] drawableNormal = new Drawable[btns.length];
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			for (int i = 0; i < btns.length; i++) {
				drawableNormal[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
			}

			break;
		case STYLE_WARMCOLOR:
			for (int i = 0; i < btns.length; i++) {
				drawableNormal[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
			}

			break;
		default:
			for (int i = 0; i < btns.length; i++) {
				drawableNormal[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
			}
			break;
		}

		for (int i = 0; i < btns.length; i++) {
			btns[i].setBackgroundDrawable(drawableNormal[i]);
		}
	}

	/**
	 * Works like setBtnClickSelectorStyle, but for any View.
	 */
	public static void setViewClickSelectorStyle(Context context, View... views) {
		Drawable[] drawableNormal = new Drawable[views.length];
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			for (int i = 0; i < views.length; i++) {
				drawableNormal[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
			}

			break;
		case STYLE_WARMCOLOR:
			for (int i = 0; i < views.length; i++) {
				drawableNormal[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn_org).mutate();
			}

			break;
		default:
			for (int i = 0; i < views.length; i++) {
				drawableNormal[i] = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_btn).mutate();
			}
			break;
		}

		for (int i = 0; i < views.length; i++) {
			views[i].setBackgroundDrawable(drawableNormal[i]);
		}
	}

	/**
	 * 设置列表项按下背景
	 * 
	 * @param context
	 * @param views
	 */
	public static void setListItemClickSelectorStyle(Context context, View... views) {
		Drawable drawable = null;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list_org).mutate();
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_normal_list).mutate();
			break;
		}
		for (View view : views) {
			// The drawable is loaded once, and each view gets a new copy from its constant state,
			// mutated so that pressed states stay separate per view.
			view.setBackgroundDrawable(drawable.getConstantState().newDrawable().mutate());
		}
	}

	/**
	 * 设置ListItem Selector按下效果
	 */
	public static void setClickWhiteSelectorStyle(Context context, View... views) {
		// Uses the same copy-per-view scheme as the list selector, with the white list selectors.
		Drawable drawable = null;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_org_selector).mutate();
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.controls_listnovertical_selector).mutate();
			break;
		}
		for (View view : views) {
			view.setBackgroundDrawable(drawable.getConstantState().newDrawable().mutate());
		}
	}

	public static void setMenuItemClickSelectorStyle(Context context, View view) {
		Drawable drawable = null;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item_org).mutate();
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_selector_menu_list_item).mutate();
			break;
		}
		// There is a single view, so the loaded drawable is used directly without copying.
		view.setBackgroundDrawable(drawable);
	}

	/**
	 * 设置EditText输入框为描边效果
	 * 
	 * @param context
	 * @param ets
	 */
	public static void setEditTextStyle(Context context, EditText... ets) {
		for (EditText et : ets) {
			// A new drawable is built for each field, so the fields never share one.
			et.setBackgroundDrawable(buildRectEditBgDrawable(context));
		}
	}

	/**
	 * 设置EditText输入框为灰色描边效果
	 * 
	 * @param context
	 * @param ets
	 */
	public static void setEtStyleGrayLine(Context context, EditText... ets) {
		// Builds exactly the same background as setEditTextStyle.
		for (EditText et : ets) {
			et.setBackgroundDrawable(buildRectEditBgDrawable(context));
		}
	}

	/**
	 * Builds a stroked, rounded background on a transparent fill, with a 1 dp stroke and 5 dp
	 * corners converted to pixels for this screen. The normal and disabled shapes use the grayer
	 * stroke and the pressed shape the gray one, and all three are passed to
	 * ViewUtils.buildFocuseStateDrawable.
	 */
	private static Drawable buildRectEditBgDrawable(Context context) {
		int bgColor = context.getResources().getColor(R.color.transparent);
		int foucusColor = context.getResources().getColor(R.color.grayer);
		int pressedColor = context.getResources().getColor(R.color.gray);
		int strokeWidth = ScreenUtil.dp2px(context, 1);
		int cornerRadius = ScreenUtil.dp2px(context, 5);

		Drawable normalD = ViewUtils.buildShapeStrokeDrawable(foucusColor, bgColor, strokeWidth, cornerRadius);
		Drawable pressedD = ViewUtils.buildShapeStrokeDrawable(pressedColor, bgColor, strokeWidth, cornerRadius);
		Drawable unableD = ViewUtils.buildShapeStrokeDrawable(foucusColor, bgColor, strokeWidth, cornerRadius);

		Drawable styledDrawable = ViewUtils.buildFocuseStateDrawable(normalD, pressedD, unableD);
		return styledDrawable;
	}

	/**
	 * 设置全局主题风格，超出范围时使用默认风格
	 * 
	 * @param styleType
	 */
	public static void setBaseThemeType(int styleType) {
		// Out-of-range values reset to cold: -1 or 5 give STYLE_COLDCOLOR, while 1 gives
		// STYLE_WARMCOLOR.
		if (styleType < STYLE_COLDCOLOR || styleType > STYLE_WARMCOLOR) {
			appStyle = STYLE_COLDCOLOR;
		} else {
			appStyle = styleType;
		}
	}

	/**
	 * 设置TextView的主题颜色
	 * 
	 * @param context
	 * @param tvs
	 */
	public static void setTextColorStyle(Context context, TextView... tvs) {
		// Makes the same colour choice as getStyleRGBColor and applies it to every given text
		// view.
		int color = 0;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			color = context.getResources().getColor(R.color.main_blue);
			break;
		case STYLE_WARMCOLOR:
			color = context.getResources().getColor(R.color.main_orange);
			break;
		default:
			color = context.getResources().getColor(R.color.main_blue);
			break;
		}
		for (TextView textView : tvs) {
			textView.setTextColor(color);
		}
	}

	public static void setEPlugListImg(Context context, ImageView img) {
		Drawable drawable = null;
		// Every branch loads the same drawable, so this icon does not change with the style.
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.dev_eplug);
			break;
		}
		img.setImageDrawable(drawable);
	}

	/**
	 * Cold and unknown values use the blue list icon, and warm uses the orange one.
	 */
	public static void setAirPlugListImg(Context context, ImageView img) {
		Drawable drawable = null;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon_orange);
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.air_plug_list_icon);
			break;
		}
		img.setImageDrawable(drawable);
	}

	/**
	 * Gives the plug list the same right-hand button look as the air-plug list.
	 */
	public static void setEPlugListRightImg(Context context, Button btn) {
		setAirPlugListRightImg(context, btn);
	}

	public static void setAirPlugListRightImg(Context context, Button btn) {
		Drawable drawable = null;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
			break;
		case STYLE_WARMCOLOR:
			drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc_org);
			break;
		default:
			drawable = context.getResources().getDrawable(R.drawable.shape_airplug_list_lc);
			break;
		}
		// The text and text colour are the same in both styles; only the background shape follows
		// appStyle.
		btn.setText("i");
		btn.setTextColor(context.getResources().getColor(R.color.main_color));
		btn.setBackgroundDrawable(drawable);
	}

	/**
	 * Returns the string resource id that names the current style: blue for cold and red for warm.
	 */
	public static int getCurrentStyleStrResId() {
		int resId = R.string.v3_style_blue;
		switch (appStyle) {
		case STYLE_COLDCOLOR:
			resId = R.string.v3_style_blue;
			break;
		case STYLE_WARMCOLOR:
			resId = R.string.v3_style_red;
			break;
		default:
			resId = R.string.v3_style_blue;
			break;
		}
		return resId;
	}

}
