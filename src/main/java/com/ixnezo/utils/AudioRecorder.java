/*
 * Captures 8 kHz mono 16-bit microphone audio and passes it to the native library on a background
 * thread. startRecording stores the handle, sets isRecording and calls InitRecording before it
 * starts the thread. InitRecording builds a fresh thread, a SoundData header for the format, and
 * an AudioRecord with its read buffer. The thread reads into the shared buffer and copies each
 * chunk into a new array on sound_data for CLib.ClAudioPutSound. It loops until isRecording is
 * cleared, then releases the recorder and drops its buffers. stopRecording clears the flag,
 * interrupts the thread and waits for it.
 */
package com.ixnezo.utils;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.ixnezo.clib.CLib;
import com.ixnezo.clib.SoundData;

public class AudioRecorder
{
	private static final int audioSource = MediaRecorder.AudioSource.MIC;
	private static final int sampleRate = 8000;
	private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	
	private RecordingThread thread;
	private SoundData sound_data;
	private int audioBufSize  = 0;
	private int bufferRead = 0;
	private volatile boolean isRecording = false;
	private int video_handle = 0;
	private static AudioRecorder Recorder;
	private AudioRecord audioRecord;
	private byte[] samples;
	
	public static AudioRecorder getInstance()
	{
		if (Recorder == null) {
			Recorder = new AudioRecorder();
		}
		return Recorder;
	}
	
	public void InitRecording() 
	{
		thread = new RecordingThread();
		sound_data = new SoundData();
		// The header values match the sampleRate, channelConfig and audioFormat constants used for
		// the recorder.
		sound_data.samples = 8000;
		sound_data.channels = 1;
		sound_data.bits=16;
		audioBufSize = AudioRecord.getMinBufferSize(sampleRate,
				channelConfig, audioFormat);
		if (audioBufSize == AudioRecord.ERROR_BAD_VALUE) {
			Log.Video.e("audioBufSize error");
			return;
		}
		// The floor of 8000 bytes holds 4000 16-bit samples, which is half a second at 8 kHz.
		if (audioBufSize < 8000) {
			audioBufSize = 8000;
		}
		samples = new byte[audioBufSize];
		audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, audioBufSize);
	}
	
	public class RecordingThread extends Thread 
	{
        @Override
        public void run() {

        	audioRecord.startRecording(); 
            while (isRecording) {
            	
            	bufferRead = audioRecord.read(samples, 0, audioBufSize);
            	
            	Log.Video.e("audioRecord.read = " + bufferRead);

            	// read returns zero or a negative error code when it gets no data, so only
            	// positive counts are forwarded.
            	if (bufferRead > 0) {
            		// Only the filled part is copied; for example, 640 bytes read into an
            		// 8000-byte buffer yields a 640-byte array.
            		sound_data.data = new byte[bufferRead];
            		System.arraycopy(samples,0,sound_data.data,0,bufferRead);
            		CLib.ClAudioPutSound(video_handle, sound_data);
            		sound_data.data = null;
				}
            }
            audioRecord.stop();
            audioRecord.release();
            audioRecord = null;
            sound_data = null;
            isRecording = false;
            samples = null;
            Log.Video.w("Recorder is end.");
        }

    }
	
	public void startRecording(int video_h) {
		video_handle = video_h;
		// The flag is set before the thread starts, so its loop is already enabled when it first
		// checks.
		isRecording = true;
		InitRecording();
        thread.start();
    }

    public void stopRecording() 
    {
        try {
			isRecording = false;
			thread.interrupt();
			thread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
    }
    
    public boolean isRecording()
    {
        return isRecording;
    }

}
