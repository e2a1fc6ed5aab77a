/*
 * A physical WAN entry: its type, index, selected network type and an array of candidate network
 * setups.
 */
package com.ixnezo.clib;

public class CommWanPhyConfig {
	public int wan_phy_type;
	public CommWanConfigItem[] config;
	public byte index;
	public byte select_network_type;
}
