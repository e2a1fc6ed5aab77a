/*
 * Plain data holder of a single string, android_newest_version.
 */
package com.ixnezo.clib;

public class SoftNewestVersionInfo {
	public String android_newest_version;
}
