/*
 * One scene panel key, which carries only its name.
 */
package com.ixnezo.clib;

public class CpScenePanelKey {
	public String name;
}
