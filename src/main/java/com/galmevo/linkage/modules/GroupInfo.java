package com.galmevo.linkage.modules;

import com.galmevo.linkage.datas.LnkgModuleConfigExport;

/**
 * One device slot of a module in the config list: its config, image and how many devices can
 * fill it.
 */
public class GroupInfo {
	public LnkgModuleConfigExport linExport;
	public String imgPath;
	public int devNum;
}
