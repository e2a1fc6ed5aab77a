/*
 * Plain data holder of a return code and an int output value.
 */
package com.ixnezo.clib;

public class OperResult {
	public int int_out;
	public int ret;
}
