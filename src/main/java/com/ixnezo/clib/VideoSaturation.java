/*
 * Plain data holder of the video's brightness, contrast, gain and saturation values.
 */
package com.ixnezo.clib;

public class VideoSaturation {
	public int brightnessVal;
	public int contrastVal;
	public int gainVal;
	public int saturationVal;
}
