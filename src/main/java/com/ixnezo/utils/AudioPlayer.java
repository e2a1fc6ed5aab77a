/*
 * Plays PCM audio pulled from the native library on a background thread. startPlaying records the
 * handle and starts a thread that runs run(), which polls CLib.ClAudioGetSound and sleeps 50 ms
 * whenever it is muted or no data is ready. The first packet's sample rate, bit depth and channel
 * count configure the AudioTrack through setParameter and initAudioTrack, while holding the lock
 * on this instance. Later packets are written straight to that track. stopPlaying sets the stop
 * flag and interrupts the thread, and after the loop ends the track is stopped and released.
 */
package com.ixnezo.utils;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoundData;

public class AudioPlayer implements Runnable{
	
	private AudioTrack audioTrack;  
	
	/**
	 * These defaults apply only until the first packet's format overwrites them through
	 * setParameter.
	 */
	private int sampleRate = 8000;
	private int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
	private int audioFormat = AudioFormat.ENCODING_PCM_16BIT;	
	private static AudioPlayer player;
	/**
	 * Reset by startPlaying and set once the playing thread has built its track.
	 */
	private volatile boolean isInitAudioTrack = false;
	private int slave_handle = 0;
	private volatile boolean stoping = false;
	private volatile boolean mute = false;
	/**
	 * The loop runs only while this names the running thread, so calling startPlaying again makes
	 * an older loop exit.
	 */
	private volatile Thread this_thread = null;
	
	private boolean initAudioTrack()
	{  
	     int bufSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);  
	     // getMinBufferSize reports errors as negative values, so any negative size aborts setup.
	     if (bufSize < 0) {  
	         Log.Video.e("initAudioTrack error!");  
	         return false;  
	     }  
	     // Raises the buffer to at least 32768 bytes, whatever the minimum for the format is.
	     if (bufSize < 32768) {  
	    	 bufSize = 32768;  
		 }  
	     audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,  
	             channelConfig, audioFormat, bufSize, AudioTrack.MODE_STREAM);  
	     // Playback starts at once so that data written in stream mode is heard as it arrives.
	     audioTrack.play();  
	     return true;  
	}  
	
	public static AudioPlayer getInstance()
	{
		if (player == null) {
			player = new AudioPlayer();
		}
		return player;
	}
	
	public void startPlaying(int slave)
	{		
		slave_handle = slave;
		isInitAudioTrack = false;
		this_thread = new Thread(this);    
		this_thread.start();
	}

	public void stopPlaying() {
		stoping = true;
		this_thread.interrupt();
	}
	
	public void setMute(boolean m)
	{
		mute = m;
		
	}
	
	public boolean getMute()
	{
		return mute;
	}
	
	/**
	 * Bit depths other than 8 or 16 fall back to 16-bit, and channel counts other than 1 or 2 fall
	 * back to mono; for example (16000, 24, 6) gives 16000 Hz, 16-bit, mono.
	 */
	public void setParameter(int samples, int bits, int channels)
	{
		sampleRate = samples;
		
		switch (bits) {
		case 16:
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		case 8:
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			break;

		default:
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		}
		
		switch (channels) {
		case 1:
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		case 2:
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
			break;

		default:
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
			break;
		}
	}
	
	@Override
	public void run() 
	{
		AudioTrack track = null;
		// Both flags are reset when the thread starts, so a setMute call made before this point is
		// overwritten.
		stoping = false;
		mute = false;
		while(!stoping && this_thread == Thread.currentThread())
		{
			if (mute) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			
			SoundData data = CLib.ClAudioGetSound(slave_handle);
			
			if (data == null) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}

			// Only the first non-null packet configures the track; format fields in later packets
			// are ignored.
			if (track == null) {
				synchronized (this) {
					setParameter(data.samples, data.bits, data.channels);
					if (!initAudioTrack()) {
						Log.Video.e("initAudioTrack error!");
						return;
					}
					track = audioTrack;
				}
				isInitAudioTrack = true;
			}
			
			if (data != null && data.data != null) {						
				track.write(data.data, 0, data.data.length);
				data.data = null;
			}
		}
		
		// The track is still null if no packet ever arrived, and then there is nothing to release.
		if(track != null)
		{
			// Stop, release and clearing the field (if it still holds this thread's track) happen
			// as one step under the lock on this instance.
			synchronized (this){
				track.stop();
				track.release();
				if (audioTrack == track) {
					audioTrack = null;
				}
			}
		}

		Log.Video.w("end playing");
	}

}
