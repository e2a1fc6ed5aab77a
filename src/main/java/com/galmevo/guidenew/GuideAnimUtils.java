package com.galmevo.guidenew;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.galmevo.airplug.R;

/**
 * Animations of the guide pages: views that slide, fade or grow in, and the frame animations of
 * the device pictures on the fourth page (the int argument is the time of one frame in ms).
 */
public class GuideAnimUtils {

	private static final int DURATION = 500;

	public static Animation buildInFromLeftAnim() {
		return buildInFrom(-1f);
	}

	public static Animation buildInFromRightAnim() {
		return buildInFrom(1f);
	}

	private static Animation buildInFrom(float fromX) {
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		anim.setDuration(DURATION);
		return anim;
	}

	public static Animation buildAlphaAnim() {
		Animation anim = new AlphaAnimation(0f, 1f);
		anim.setDuration(DURATION);
		return anim;
	}

	/** The description text fades in while it rises from below. */
	public static Animation buildTextViewAnim() {
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(new AlphaAnimation(0f, 1f));
		set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
		set.setDuration(DURATION);
		return set;
	}

	public static Animation buildScaleAnim() {
		Animation anim = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 1f);
		anim.setDuration(DURATION);
		return anim;
	}

	/** The door opens once: closed, then open. */
	public static Drawable buildDoorAnim(Context context, int frameTime) {
		return buildFrames(context, frameTime, true, R.drawable.frag_anim_door_close, R.drawable.frag_anim_door_open);
	}

	/** The devices below blink: their picture, then nothing, again and again. */
	public static Drawable buildLightAnim(Context context, int frameTime) {
		return buildFrames(context, frameTime, false, R.drawable.frag_anim_light, 0);
	}

	public static Drawable buildWaterAnim(Context context, int frameTime) {
		return buildFrames(context, frameTime, false, R.drawable.frag_anim_water, 0);
	}

	public static Drawable buildAirAnim(Context context, int frameTime) {
		return buildFrames(context, frameTime, false, R.drawable.frag_anim_air, 0);
	}

	public static Drawable buildTVAnim(Context context, int frameTime) {
		return buildFrames(context, frameTime, false, R.drawable.frag_anim_tv, 0);
	}

	/** A frame id of 0 is an empty frame. */
	private static Drawable buildFrames(Context context, int frameTime, boolean oneShot, int... frameIds) {
		AnimationDrawable anim = new AnimationDrawable();
		for (int id : frameIds) {
			anim.addFrame(id == 0 ? new ColorDrawable(Color.TRANSPARENT) : context.getResources().getDrawable(id), frameTime);
		}
		anim.setOneShot(oneShot);
		anim.start();
		return anim;
	}
}
