/*
 * Plain data holder of one fixed key's id and whether it has a code.
 */
package com.ixnezo.clib;

public class RcFixedKeyInfo {
	public boolean has_code;
	public byte key_id;
}
