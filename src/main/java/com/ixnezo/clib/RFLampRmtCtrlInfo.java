package com.ixnezo.clib;

/**
 * A remote that a lamp is bound to, and the key group (A to D in the low two bits) it answers;
 * a higher bit marks an advance key, which drives the lamp through the gateway.
 */
public class RFLampRmtCtrlInfo {
	public int remote_id;
	public byte key_id;

	public byte getABCDKeyId() {
		return (byte) (key_id & 0x03);
	}

	public boolean isAdvanceKey() {
		return (key_id & 0xFC) != 0;
	}
}
