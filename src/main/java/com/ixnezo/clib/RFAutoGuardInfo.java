package com.ixnezo.clib;

public class RFAutoGuardInfo {
	public boolean enable;
}
