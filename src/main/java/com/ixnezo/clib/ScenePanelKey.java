/*
 * Plain data holder of one key's name and whether that key is valid.
 */
package com.ixnezo.clib;

public class ScenePanelKey {
	public String name;
	public boolean valid;
}
