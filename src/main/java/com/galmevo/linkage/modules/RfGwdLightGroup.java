package com.galmevo.linkage.modules;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The light groups chosen in one light-group row (by group and child position), per gateway sn.
 */
public class RfGwdLightGroup {
	public int groupPosition;
	public int childPosition;
	public HashMap<Long, ArrayList<Integer>> rfGroupinfo;
}
