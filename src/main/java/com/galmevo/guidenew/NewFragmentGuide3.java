/*
 * Builds one page of a guide and plays a timed reveal of its pictures. onCreateView first fills
 * the context, screen size and resource ids in initResource, then initSubView creates each picture
 * and the description text in code and adds them to the inflated RelativeLayout. Each view's size
 * and margins come from fixed design numbers divided by NewGuideMainActivity.width or height and
 * multiplied by the real screen size. startAnims hides the animated views, resets the step counter
 * and starts a TimeTriggerUtils timer. The timer's messages drive refreshAnimHandler, which shows
 * and animates the views at fixed steps and then stops the timer.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.LanguageManager;
import com.ixnezo.utils.TimeTriggerUtils;
import com.ixnezo.utils.screen.ScreenUtil;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class NewFragmentGuide3 extends Fragment {

	/**
	 * Holds the application context, filled in initResource. The views are built with it, and
	 * isPageActive treats null as "not ready".
	 */
	public Context context;
	
	private RelativeLayout lin_guide_bg;

	private ImageView imgPhoneMain;
	private TextView tvDesc;
	

	private ImageView imgLed;
	
	
	private ImageView imgInduction;
	private ImageView imgTempHum;
	

	private ImageView imgDoor;
	private ImageView imgWukong;
	
	
	/**
	 * Step counter for the reveal. refreshAnimHandler advances it and startAnims sets it back to
	 * 0.
	 */
	private int time ;
	
	/**
	 * Real screen size in pixels, taken from ScreenUtil. Every design rate is multiplied by these
	 * values.
	 */
	private int screenHeight;
	private int screenWidth;
	
	/**
	 * initResource fills these resource ids and the colour, and the add methods read them. If
	 * initResource had not run first, they would still hold 0 when the views are built.
	 */
	public int imgLedId;
	public int imgPhoneId;
	public int imgDoorId;
	public int imgWukongId;
	public int guideDescId;
	public int devNameId;
	public int devNameColor;
	
	// 每个计时周期推进一步，按步数依次显示各图片
	private Handler refreshAnimHandler = new Handler(new Handler.Callback() 
	{
		@Override
		public boolean handleMessage(Message msg) {
			// The counter is increased before the switch, so the first message after a reset is
			// step 1. Steps 1, 4 and 6 to 10 change nothing and act as pauses between reveals.
			time++;
			switch (time) {
			case 2:
				imgInduction.setVisibility(View.VISIBLE);
				imgInduction.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
				break;
			case 3:
				imgTempHum.setVisibility(View.VISIBLE);
				imgTempHum.startAnimation(GuideAnimUtils.buildInFromRightAnim());
				break;
			case 5:
				imgDoor.setVisibility(View.VISIBLE);
				imgDoor.startAnimation(GuideAnimUtils.buildInFromRightAnim());
				imgWukong.setVisibility(View.VISIBLE);
				imgWukong.startAnimation(GuideAnimUtils.buildInFromRightAnim());
				break;
			case 11:
				imgPhoneMain.setVisibility(View.VISIBLE);
				imgPhoneMain.startAnimation(GuideAnimUtils.buildAlphaAnim());
				tvDesc.setVisibility(View.VISIBLE);
				tvDesc.startAnimation(GuideAnimUtils.buildTextViewAnim());
				// Ends the sequence at step 11. Without this call, later messages would keep
				// raising time past 11 and nothing would happen.
				mCountDownTimer.stop();
				break;
			default:
				break;
			}
			return true;
		}
	});
	
	/**
	 * Must be declared after refreshAnimHandler. Field initializers run in text order, so an
	 * earlier declaration would pass a null handler.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.frag_new_guide, container, false);
		lin_guide_bg = (RelativeLayout) rootView.findViewById(R.id.lin_guide_bg);
		System.gc();
		
		// Must run before initSubView, because the add methods use context, the screen size and
		// the resource ids that it sets.
		initResource();
		initSubView();
		return rootView;
	}
	
	 @Override
	public void onResume() {
		super.onResume();
	 }

	/**
	 * The addView order sets the drawing order. The background phone is drawn first and
	 * imgPhoneMain directly over it, and the description text is added last so it lies on top.
	 */
	private void initSubView() {
		addPhone();
		addPhoneImg();
		addLedImg();
		addInductionImg();
		addTempHumImg();
		addDoorImg();
		addWokongImg();
		addTextView();
	}
	
	/**
	 * Returns false until onCreateView has set context and while the fragment is not attached. In
	 * that case startAnims does nothing.
	 */
	protected final boolean isPageActive() {
		return (isAdded() && context != null); 
	};
	
	/**
	 * The views are created visible, so until this runs the page shows its end state. imgLed is
	 * not hidden here, only animated again. Calling this during a running sequence restarts it
	 * from step 0.
	 */
	public void startAnims()
	{
		if(!isPageActive())
			return;
		imgPhoneMain.setVisibility(View.GONE);
		tvDesc.setVisibility(View.GONE);
		
		imgInduction.setVisibility(View.GONE);
		
		imgTempHum.setVisibility(View.GONE);
		
		imgDoor.setVisibility(View.GONE);
		imgWukong.setVisibility(View.GONE);
		
		this.time = 0;
		// The timer starts only after time is reset, so the first message always lands on step 1.
		mCountDownTimer.startSecondTimer();
		imgLed.startAnimation(GuideAnimUtils.buildInFromLeftAnim());
	}
	
	public void initResource() {
		context = CLibApplication.getAppContext();
		
		screenHeight = ScreenUtil.getScreenHeight();
		screenWidth = ScreenUtil.getScreenWidth();
		
		imgLedId = R.drawable.ic_guide_led;
		imgPhoneId = R.drawable.ic_guide_phone_img_3;
		imgDoorId = R.drawable.ic_guide_door_3;
		imgWukongId = R.drawable.ic_guide_wukong_2;
		guideDescId = R.string.str_guide_desc_3;
		
		devNameId = R.string.safe_dev_desc;
		// Opaque ARGB colour, handed to GuideStringUtils for the device-name part of the text.
		devNameColor = 0xFF28AAE5;
	}
	
	/**
	 * <p>添加背景（手机）</p>
	 */
	private void addPhone() {
		// 实际宽高
		int firstWidth = 926;
		int firstHeight = 926;
		int firstMarginTop = 502;
		// The rates express each design number as a share of the reference size. For example, if
		// the reference width were twice the screen width, the 926 width would become 463 pixels
		// on screen. The same scaling is used in every add method.
		float widthRate = (float) firstWidth / NewGuideMainActivity.width;
		float heightRate = (float) firstHeight / NewGuideMainActivity.height;
		float topMarginRate = (float) firstMarginTop / NewGuideMainActivity.height;
		
		LayoutParams paramsPhone = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsPhone.width = (int) (widthRate * screenWidth);
		paramsPhone.height = (int) (heightRate * screenHeight);
		paramsPhone.topMargin = (int) (topMarginRate * screenHeight);
		paramsPhone.addRule(RelativeLayout.CENTER_HORIZONTAL);
		// This background phone is never hidden or animated, so it stays in place while
		// imgPhoneMain fades in over it.
		ImageView imgPhone = new ImageView(context);
		imgPhone.setImageResource(R.drawable.ic_guide_phone);
		imgPhone.setLayoutParams(paramsPhone);
		lin_guide_bg.addView(imgPhone);
	}
	
	
	/**
	 * <p>添加功能图片（灯）</p>
	 */
	private void addLedImg() {
		// 实际宽高
		int firstWidth = 480;
		int firstHeight = 711;
		int firstMarginTop = 840;
		float widthRate = (float) firstWidth / NewGuideMainActivity.width;
		float heightRate = (float) firstHeight / NewGuideMainActivity.height;
		float topMarginRate = (float) firstMarginTop / NewGuideMainActivity.height;
		
		LayoutParams paramsLed = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLed.width = (int) (widthRate * screenWidth);
		paramsLed.height = (int) (heightRate * screenHeight);
		paramsLed.topMargin = (int) (topMarginRate * screenHeight);
		// Left-aligned pictures take only a top margin, so their horizontal place is the left edge
		// of lin_guide_bg.
		paramsLed.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgLed = new ImageView(context);
		imgLed.setImageResource(imgLedId);
		imgLed.setLayoutParams(paramsLed);
		lin_guide_bg.addView(imgLed);
	}
	
	
	/**
	 * <p>添加功能图片（感应）</p>
	 */
	private void addInductionImg() {
		// 实际宽高
		int firstWidth = 480;
		int firstHeight = 531;
		int firstMarginTop = 420;
		float widthRate = (float) firstWidth / NewGuideMainActivity.width;
		float heightRate = (float) firstHeight / NewGuideMainActivity.height;
		float topMarginRate = (float) firstMarginTop / NewGuideMainActivity.height;
		
		LayoutParams paramsLed = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLed.width = (int) (widthRate * screenWidth);
		paramsLed.height = (int) (heightRate * screenHeight);
		paramsLed.topMargin = (int) (topMarginRate * screenHeight);
		paramsLed.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		imgInduction = new ImageView(context);
		imgInduction.setImageResource(R.drawable.ic_guide_induction);
		imgInduction.setLayoutParams(paramsLed);
		lin_guide_bg.addView(imgInduction);
	}
	
	
	/**
	 * <p>添加功能图片（温湿度）</p>
	 */
	private void addTempHumImg() {
		// 实际宽高
		int firstWidth = 960;
		int firstHeight = 380;
		int firstMarginTop = 830;
		float widthRate = (float) firstWidth / NewGuideMainActivity.width;
		float heightRate = (float) firstHeight / NewGuideMainActivity.height;
		float topMarginRate = (float) firstMarginTop / NewGuideMainActivity.height;
		
		LayoutParams paramsLed = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLed.width = (int) (widthRate * screenWidth);
		paramsLed.height = (int) (heightRate * screenHeight);
		paramsLed.topMargin = (int) (topMarginRate * screenHeight);
		// Right-aligned, so this picture sits against the right edge and needs no horizontal
		// margin.
		paramsLed.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgTempHum = new ImageView(context);
		imgTempHum.setImageResource(R.drawable.ic_guide_temphum);
		imgTempHum.setLayoutParams(paramsLed);
		lin_guide_bg.addView(imgTempHum);
	}
	
	
	/**
	 * <p>添加功能图片（门）</p>
	 */
	private void addDoorImg() {
		// 实际宽高
		int firstWidth = 960;
		int firstHeight = 358;
		int firstMarginTop = 1240;
		float widthRate = (float) firstWidth / NewGuideMainActivity.width;
		float heightRate = (float) firstHeight / NewGuideMainActivity.height;
		float topMarginRate = (float) firstMarginTop / NewGuideMainActivity.height;
		
		LayoutParams paramsLed = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLed.width = (int) (widthRate * screenWidth);
		paramsLed.height = (int) (heightRate * screenHeight);
		paramsLed.topMargin = (int) (topMarginRate * screenHeight);
		paramsLed.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgDoor = new ImageView(context);
		imgDoor.setImageResource(imgDoorId);
		imgDoor.setLayoutParams(paramsLed);
		lin_guide_bg.addView(imgDoor);
	}
	
	
	/**
	 * <p>添加功能图片（悟空）</p>
	 */
	private void addWokongImg() {
		// 实际宽高
		int firstWidth = 960;
		int firstHeight = 398;
		int firstMarginTop = 344;
		float widthRate = (float) firstWidth / NewGuideMainActivity.width;
		float heightRate = (float) firstHeight / NewGuideMainActivity.height;
		float topMarginRate = (float) firstMarginTop / NewGuideMainActivity.height;
		
		LayoutParams paramsLed = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLed.width = (int) (widthRate * screenWidth);
		paramsLed.height = (int) (heightRate * screenHeight);
		paramsLed.topMargin = (int) (topMarginRate * screenHeight);
		paramsLed.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		imgWukong = new ImageView(context);
		imgWukong.setImageResource(imgWukongId);
		imgWukong.setLayoutParams(paramsLed);
		lin_guide_bg.addView(imgWukong);
	}
	
	
	/**
	 * <p>添加手机</p>
	 */
	private void addPhoneImg() {
		// 实际宽高
		int firstWidth = 926;
		int firstHeight = 926;
		int firstMarginTop = 502;
		// Uses the same numbers as addPhone, so imgPhoneMain covers the background phone exactly.
		float widthRate = (float) firstWidth / NewGuideMainActivity.width;
		float heightRate = (float) firstHeight / NewGuideMainActivity.height;
		float topMarginRate = (float) firstMarginTop / NewGuideMainActivity.height;
		
		LayoutParams paramsPhone = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsPhone.width = (int) (widthRate * screenWidth);
		paramsPhone.height = (int) (heightRate * screenHeight);
		paramsPhone.topMargin = (int) (topMarginRate * screenHeight);
		paramsPhone.addRule(RelativeLayout.CENTER_HORIZONTAL);
		imgPhoneMain = new ImageView(context);
		imgPhoneMain.setImageResource(imgPhoneId);
		imgPhoneMain.setLayoutParams(paramsPhone);

		lin_guide_bg.addView(imgPhoneMain);
	}
	
	
	/**
	 * <p>添加描述文字</p>
	 */
	private void addTextView() {
		// 文字大小（中文与其他语言不同）
		int textSize;
		int devNameSize;
		// Chinese gets larger design sizes (76 and 128) than other languages (68 and 120).
		if (LanguageManager.getInstance().isLanguage(LanguageManager.LanguageId.LANG_ZH)) {
			textSize = 76;
			devNameSize = 128;
		} else {
			textSize = 68;
			devNameSize = 120;
		}
		int marginBottom = 560;
		// The text sizes scale with screen height only. For example, a reference height twice the
		// screen height turns 76 into 38 pixels.
		float textRateSize = (float) textSize / NewGuideMainActivity.height;
		float devNameRateSize = (float) devNameSize / NewGuideMainActivity.height;
		float bottomMarginRate = (float) marginBottom / NewGuideMainActivity.height;
		
		LayoutParams paramsTV = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Together with ALIGN_PARENT_BOTTOM, the margin holds the text a scaled distance above the
		// bottom edge.
		paramsTV.bottomMargin = (int) (bottomMarginRate * screenHeight);
		paramsTV.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsTV.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		tvDesc = new TextView(context);
		
		// The description and device-name strings are passed with their scaled pixel sizes and the
		// colour, and the styled text that comes back is shown as it is.
		tvDesc.setText(GuideStringUtils.getGuideString(context.getResources().getString(guideDescId), (int)(textRateSize * screenHeight), context.getResources().getString(devNameId), (int)(devNameRateSize * screenHeight), devNameColor));
		
		tvDesc.setLayoutParams(paramsTV);
		tvDesc.setGravity(Gravity.CENTER_HORIZONTAL);
		
		lin_guide_bg.addView(tvDesc);
	}
}
