/*
 * Loads a page's short sounds into one SoundPool, numbers them from 1 in the order an init method
 * lists them, and plays one by number with an optional short vibration. Each init call releases
 * any earlier pool first, so the numbers always refer to the latest set. playSound does nothing
 * before an init has run or after release.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.galmevo.airplug.R;

/**
 * Key sounds of a page: a pool loaded by one of the init methods, played by number (1 key,
 * 2 off, 3 on, 4 alarm or extra), each with a short vibration when that is on.
 */
public class SoundUtls {
	private static final int VIBRATE_MS = 30;
	private SoundPool soundPool;
	private final SparseIntArray sounds = new SparseIntArray();
	private Context context;
	private boolean soundEnable = true;
	private boolean vibrateEnable = true;

	private void init(Context ctx, int... rawIds) {
		release();
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		// The pool plays at most as many streams at once as there are sounds.
		soundPool = new SoundPool(rawIds.length, AudioManager.STREAM_SYSTEM, 0);
		for (int i = 0; i < rawIds.length; i++) {
			sounds.put(i + 1, soundPool.load(context, rawIds[i], 1));
		}
	}

	public void initDefaultSoundPool(Context ctx) {
		init(ctx, R.raw.beep);
	}

	public void initNormalSoundPool(Context ctx) {
		init(ctx, R.raw.beep, R.raw.bbji, R.raw.dinlinlin);
	}

	public void initAirPlugSoundPool(Context ctx) {
		init(ctx, R.raw.beep, R.raw.bbji, R.raw.dinlinlin, R.raw.one_311);
	}

	public void initEplugSoundPool(Context ctx) {
		init(ctx, R.raw.beep, R.raw.bbji, R.raw.dinlinlin);
	}

	public void initLedeSoundPool(Context ctx) {
		init(ctx, R.raw.beep, R.raw.bbji, R.raw.dinlinlin);
	}

	public void initRCKeySoundPool(Context ctx) {
		init(ctx, R.raw.beep);
	}

	public void initAlarmSoundPool(Context ctx) {
		init(ctx, R.raw.beep, R.raw.bbji, R.raw.dinlinlin, R.raw.alarm);
	}

	public void setSoundAndViabrate(boolean sound, boolean vibrate) {
		soundEnable = sound;
		vibrateEnable = vibrate;
	}

	public void playSound(int index) {
		if (soundPool == null) {
			return;
		}
		// An index that was never loaded reads as 0 from the map and plays nothing, but it still
		// vibrates when vibration is on.
		if (soundEnable && sounds.get(index) != 0) {
			soundPool.play(sounds.get(index), 1f, 1f, 0, 0, 1f);
		}
		if (vibrateEnable) {
			VibratorUtil.Vibrate(context, VIBRATE_MS);
		}
	}

	public void release() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		sounds.clear();
	}
}
