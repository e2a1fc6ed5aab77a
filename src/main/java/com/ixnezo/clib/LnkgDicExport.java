/*
 * Copies a LnkgDict's key and value arrays, so later changes to either object leave the other
 * untouched; null arrays stay null.
 */
package com.ixnezo.clib;

import java.util.Arrays;

public class LnkgDicExport {
	public byte key[];
	public byte value[];

	public LnkgDicExport(LnkgDict dict) {
		if (dict.key == null) {
			key = null;
		} else {
			key = Arrays.copyOf(dict.key, dict.key.length);
		}
		if (dict.value == null) {
			value = null;
		} else {
			value = Arrays.copyOf(dict.value, dict.value.length);
		}
	}
}
