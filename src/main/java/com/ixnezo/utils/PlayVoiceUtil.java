/*
 * Vibrates for a given time and, only when the ringer is in normal mode, also plays a raw sound
 * resource at low volume. Each call creates its own MediaPlayer, which the shared completion
 * listener releases once playback ends.
 */
package com.ixnezo.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

public class PlayVoiceUtil {
	/**
	 * One listener serves every player, so each player is freed after playback without anyone
	 * keeping a reference to it.
	 */
	private static final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			mp.release();
		}
	};

	/**
	 * 播放和震动集合
	 * 
	 * @param mContext
	 * @param vibratorTime
	 * @param defalutRawId
	 */
	public static void PlayVoice(Context mContext, int vibratorTime,
			int defalutRawId) {
		AudioManager audioService = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			VibratorUtil.Vibrate(mContext, vibratorTime);
			startMediaPlayer(mContext, defalutRawId);
		} else {
			// In silent or vibrate ringer mode the device only vibrates.
			VibratorUtil.Vibrate(mContext, vibratorTime);
		}
	}

	private static void startMediaPlayer(Context mContext, int defalutRawId) {
		MediaPlayer mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); // 设置媒体流类型
		mMediaPlayer.setOnCompletionListener(beepListener); // 播放完
		AssetFileDescriptor file = mContext.getResources().openRawResourceFd(
				defalutRawId);
		try {
			mMediaPlayer.setDataSource(file.getFileDescriptor(),
					file.getStartOffset(), file.getLength());
			file.close();
			// Both channels are set to 10 percent volume.
			mMediaPlayer.setVolume(0.1f, 0.1f);
			mMediaPlayer.prepare(); // 准备
		} catch (IOException e) {
			// On an I/O failure the descriptor and player are both released, and the player is set
			// to null so start is skipped.
			try {
				file.close();
			} catch (IOException ignored) {
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}

		if (mMediaPlayer != null) {
			mMediaPlayer.start(); // 开始
		}
	}
}
