package com.galmevo.linkage.modules;

import com.ixnezo.clib.DevInfo;

/**
 * A device offered for one device slot of a module, with the slot's image and whether it is
 * chosen.
 */
public class DevChildInfo {
	public DevInfo devInfo;
	public String imgPath;
	public boolean isSelect;
}
