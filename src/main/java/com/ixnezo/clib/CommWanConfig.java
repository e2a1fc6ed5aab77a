/*
 * Holds the WAN configuration as an array of physical WAN entries.
 */
package com.ixnezo.clib;

public class CommWanConfig {
	public CommWanPhyConfig[] config;
}
