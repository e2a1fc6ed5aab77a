package com.ixnezo.http;

/** A server's answer that reports an error, with the HTTP or protocol status when known. */
public class DsProtocolException extends Exception {
	private static final long serialVersionUID = 1L;
	private int status;

	public DsProtocolException(String message) {
		super(message);
	}

	public DsProtocolException(String message, int status) {
		super(message);
		this.status = status;
	}

	public int getStatus() {
		return status;
	}
}
