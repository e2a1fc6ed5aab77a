/*
 * One history sample: a humidity byte and a temperature byte.
 */
package com.ixnezo.clib;

public class HmHistory {
	public byte hum;
	public byte temp;
}
