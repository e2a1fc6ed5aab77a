/*
 * Builds another guide page: a house picture with small device pictures placed over it, and a
 * description text below. onCreateView sets the context and creates the views; the first onResume
 * positions them and adds them to the layout. The positions are fractions of currentSize, the
 * screen height, and each device picture's margins are further scaled by the house's share of that
 * height. startAnims hides or resets the animated parts and starts a TimeTriggerUtils timer.
 * refreshAnimHandler then counts timer messages and, at fixed steps, swaps in animated drawables
 * and shows the text before stopping the timer.
 */
package com.galmevo.guidenew;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.ixnezo.utils.MyUtils;
import com.ixnezo.utils.TimeTriggerUtils;
import com.galmevo.airplug.CLibApplication;
import com.galmevo.airplug.R;

public class NewFragmentGuide4 extends Fragment {
	
	private static final float relativeSize = 790f;
	private static final float height = 2560f;
	/**
	 * SIZEHIGHT and TEXTSIZE are shares of MyUtils.getGuideScreenHeight() for the device-name and
	 * description text sizes. SIZETOBOTTOM is a share of currentSize for the text's bottom margin.
	 */
	private static final float SIZEHIGHT = 0.05F;
	private static final float SIZETOBOTTOM = 0.21875F;
	private static final float TEXTSIZE = 0.0296875F;
	/**
	 * Top margin and side of the square house box, as shares of currentSize. At a height of 2560
	 * this gives a margin of 278 pixels and a side of 1313.
	 */
	private static final float HOUSETOPH = 0.10859375F;
	private static final float HOUSESIZH = 0.5132812F;
	// 以下 TOPH/LEFTW/RIGHTW 为相对房屋区域的比例
	private static final float WATERTOPH = 0.4F;
	private static final float WATERLEFTW = 0.11772152F;
	/**
	 * Unlike the margin rates, each W and H rate is a share of currentSize itself, not of the
	 * house box.
	 */
	private static final float WATERW = 0.0203125F;
	private static final float WATERH = 0.025390625F;
	private static final float AIRTOPH = 0.34050632F;
	private static final float AIRLEFTW = 0.37468356F;
	private static final float AIRW = 0.059765626F;
	private static final float AIRH = 0.016796876F;
	private static final float LIGHTTOPH = 0.63544303F;
	private static final float LIGHTLEFTW = 0.28607595F;
	private static final float LIGHTW = 0.016015625F;
	private static final float LIGHTH = 0.008203125F;
	private static final float DOORTOPH = 0.63670886F;
	private static final float DOORLEFTW = 0.4F;
	private static final float DOORW = 0.06289063F;
	private static final float DOORH = 0.13164063F;
	private static final float TVTOPH = 0.75443035F;
	private static final float TVRIGHTW = 0.16835444F;
	private static final float TVW = 0.07460938F;
	private static final float TVH = 0.03828125F;
	
	private RelativeLayout lin_guide_bg;

	/**
	 * Step counter, raised by refreshAnimHandler and reset to 0 by startAnims.
	 */
	private int time ;

	private Context context;

	
	
	private ImageView mImgHouse;
	private ImageView mImgWater;
	private ImageView mImgAir;
	private ImageView mImgTV;
	private ImageView mImgLight;
	private ImageView mImgDoor;
	private RelativeLayout mCenterLayout;
	private TextView mText;
	
	/**
	 * Opaque ARGB colour for the device-name part of the description.
	 */
	private int mDevNameColor = 0xFF28AAE5;
	
	// 每个计时周期推进一步，按步数依次启动各动画
	private Handler refreshAnimHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			// The counter is increased first, so after a reset the first message is step 1. Only
			// steps 5, 9 and 11 do anything.
			time++;
			switch (time) {
			case 5:
				Drawable doorAnim = GuideAnimUtils.buildDoorAnim(context,150);
				mImgDoor.setImageDrawable(doorAnim);
				break;
			case 9:
				mImgWater.setVisibility(View.VISIBLE);
				mImgAir.setVisibility(View.VISIBLE);
				mImgTV.setVisibility(View.VISIBLE);
				mImgLight.setVisibility(View.VISIBLE);

				Drawable lightAnim = GuideAnimUtils.buildLightAnim(context,450);
				mImgLight.setImageDrawable(lightAnim);
				Drawable waterAnim = GuideAnimUtils.buildWaterAnim(context,300);
				mImgWater.setImageDrawable(waterAnim);
				Drawable airAnim = GuideAnimUtils.buildAirAnim(context,300);
				mImgAir.setImageDrawable(airAnim);
				Drawable tvAnim = GuideAnimUtils.buildTVAnim(context,300);
				mImgTV.setImageDrawable(tvAnim);
				break;
			case 11:
				mText.setVisibility(View.VISIBLE);
				mText.startAnimation(GuideAnimUtils.buildTextViewAnim());
				// Stops the sequence at step 11. Without it, time would keep rising on each
				// message with no effect.
				mCountDownTimer.stop();
				break;
			default:
				break;
			}
			return true;
		}
	});

	/**
	 * Declared after the handler because field initializers run in text order, and an earlier one
	 * would receive null.
	 */
	private TimeTriggerUtils mCountDownTimer = new TimeTriggerUtils(refreshAnimHandler, 100);
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Set before initSubview, which builds every view with this context.
		context = CLibApplication.getAppContext();
		View frg4 = inflater.inflate(R.layout.frag_new_guide, container, false);
		lin_guide_bg = (RelativeLayout) frg4.findViewById(R.id.lin_guide_bg);
		System.gc();
		initSubview();
		return frg4;
	}

	private void initSubview() {
		mCenterLayout = new RelativeLayout(context);
		mImgWater = new ImageView(context);
		mImgAir = new ImageView(context);
		mImgTV = new ImageView(context);
		mImgLight = new ImageView(context);
		mImgDoor = new ImageView(context);
		mImgHouse = new ImageView(context);
		mText = new TextView(context);
		// Uses the real screen height, or the guide screen height when the real one comes back as
		// 0. All layout math in setLayoutparams depends on this value.
		currentSize = MyUtils.getRealScreenHeight(getActivity());
		if (0==currentSize) {
			currentSize = MyUtils.getGuideScreenHeight();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The parent check means a second onResume adds no duplicate views. That matters because
		// addView of a view that already has a parent would throw.
		context = CLibApplication.getAppContext();
		// 子视图只添加一次，再次 onResume 时不重复添加
		if (mCenterLayout.getParent() == null) {
			setLayoutparams();
		}
	}

	/**
	 * Must run after initSubview, since it uses the views and currentSize created there. The views
	 * start visible, so they show until startAnims hides them.
	 */
	private void setLayoutparams() {
		
		LayoutParams centerP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerP.topMargin = (int)(currentSize * HOUSETOPH);
		centerP.addRule(RelativeLayout.CENTER_HORIZONTAL);
		centerP.width = (int) (currentSize * HOUSESIZH);
		centerP.height = (int) (currentSize * HOUSESIZH);
		mCenterLayout.setLayoutParams(centerP);
		lin_guide_bg.addView(mCenterLayout);
		
		// The house image fills the whole square box, and the device pictures are laid over it
		// inside the same box.
		LayoutParams houseP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mImgHouse.setLayoutParams(houseP);
		mImgHouse.setBackgroundResource(R.drawable.frag_new_four_base);
		mCenterLayout.addView(mImgHouse);

		LayoutParams waterP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// For example, at currentSize 2560 the margin is 0.5132812 × 0.4 × 2560 = 525.6, cut to
		// 525 pixels from the box's top.
		waterP.topMargin = (int) (HOUSESIZH * WATERTOPH * currentSize);
		waterP.leftMargin = (int) (HOUSESIZH * WATERLEFTW * currentSize);
		waterP.width = (int) (currentSize * WATERW);
		waterP.height = (int) (currentSize * WATERH);
		waterP.addRule(RelativeLayout.ALIGN_TOP,R.id.btn_guide4_enter);
		mImgWater.setLayoutParams(waterP);
		mCenterLayout.addView(mImgWater);
		
		LayoutParams airP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		airP.topMargin = (int) (HOUSESIZH * AIRTOPH * currentSize);
		airP.rightMargin = (int) (HOUSESIZH * AIRLEFTW * currentSize);
		airP.width = (int) (currentSize * AIRW);
		airP.height = (int) (currentSize * AIRH);
		// Aligned to the right, so AIRLEFTW is applied as a right margin, measured from the right
		// edge of the box.
		airP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgAir.setLayoutParams(airP);
		mCenterLayout.addView(mImgAir);
		
		LayoutParams lightP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lightP.topMargin = (int) (HOUSESIZH * LIGHTTOPH * currentSize);
		lightP.leftMargin = (int) (HOUSESIZH * LIGHTLEFTW * currentSize);
		lightP.width = (int) (currentSize * LIGHTW);
		lightP.height = (int) (currentSize * LIGHTH);
		// No alignment rule is set, so the light is placed by its top and left margins from the
		// box's top-left corner.
		mImgLight.setLayoutParams(lightP);
		mImgLight.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_anim_light));
		mCenterLayout.addView(mImgLight);
		
		LayoutParams doorP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		doorP.topMargin = (int) (HOUSESIZH * DOORTOPH * currentSize);
		doorP.rightMargin = (int) (HOUSESIZH * DOORLEFTW * currentSize);
		doorP.width = (int) (currentSize * DOORW);
		doorP.height = (int) (currentSize * DOORH);
		doorP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgDoor.setLayoutParams(doorP);
		// Closed-door image shown until step 5 replaces it. startAnims sets it back for each
		// replay.
		mImgDoor.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_anim_door_close));
		mCenterLayout.addView(mImgDoor);
		
		LayoutParams tvP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		tvP.topMargin = (int) (HOUSESIZH * TVTOPH * currentSize);
		tvP.rightMargin = (int) (HOUSESIZH * TVRIGHTW * currentSize);
		tvP.width = (int) (currentSize * TVW);
		tvP.height = (int) (currentSize * TVH);
		tvP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mImgTV.setLayoutParams(tvP);
		mCenterLayout.addView(mImgTV);
		
		LayoutParams pt = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pt.bottomMargin = (int) ( currentSize * SIZETOBOTTOM );
		pt.addRule(RelativeLayout.CENTER_HORIZONTAL);
		pt.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mText.setLayoutParams(pt);
		// The text sizes use MyUtils.getGuideScreenHeight(), while the bottom margin uses
		// currentSize, so the two can differ when the real height was found.
		SpannableStringBuilder builder = GuideStringUtils.getGuideString(context.getResources().getString(R.string.str_guide_desc_4),
				(int)(MyUtils.getGuideScreenHeight() * TEXTSIZE),
				context.getResources().getString(R.string.link_dev_desc), (int)( MyUtils.getGuideScreenHeight() * SIZEHIGHT ), mDevNameColor);
		mText.setText(builder);
		lin_guide_bg.addView(mText);
	}

	/**
	 * Screen height in pixels, set once in initSubview. It is the base for every size and margin
	 * in setLayoutparams.
	 */
	private float currentSize;


	protected final boolean isPageActive() {
		return (isAdded() && context != null); 
	};

	@Override
	public void onDetach() {
		super.onDetach();
		System.out.println("-----4---onDetach");
		System.gc();
	}
	
	/**
	 * mImgDoor and mImgHouse stay visible throughout. Instead, the door's animation is cleared and
	 * its closed image restored, so each run starts from the same picture. Calling this during a
	 * run restarts it from step 0.
	 */
	public void startAnims()
	{
		if(!isPageActive())
			return;
		this.time = 0;
		mImgDoor.clearAnimation();
		mImgDoor.setImageDrawable(context.getResources().getDrawable(R.drawable.frag_anim_door_close));
		mImgWater.setVisibility(View.GONE);
		mImgAir.setVisibility(View.GONE);
		mImgTV.setVisibility(View.GONE);
		mText.setVisibility(View.GONE);
		mImgLight.setVisibility(View.GONE);
		mCountDownTimer.startSecondTimer();
	}
	

}
