package com.galmevo.linkage.common;

import java.util.ArrayList;

/**
 * The device image paths shown in one row of a module.
 */
public class ModuleDevsImgs {
	public ArrayList<String> imgPaths;
}
