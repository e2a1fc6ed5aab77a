/*
 * Copies the key and value bytes out of a ClibLnkgDict into separate arrays; a null array stays
 * null.
 */
package com.ixnezo.clib;

import java.util.Arrays;

public class LnkgDict {
	public byte key[];
	public byte value[];

	public LnkgDict(ClibLnkgDict clibDict) {
		if (clibDict.key == null) {
			key = null;
		} else {
			key = Arrays.copyOf(clibDict.key, clibDict.key.length);
		}
		if (clibDict.value == null) {
			value = null;
		} else {
			value = Arrays.copyOf(clibDict.value, clibDict.value.length);
		}
	}
}
