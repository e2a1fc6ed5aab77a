/*
 * Single-method callback run for a permission-related step.
 */
package com.galmevo.airplug.utils;

public interface IPermissionCallBack {
	/**
	 * 权限相关的回调
	 */
	public void call();
}
