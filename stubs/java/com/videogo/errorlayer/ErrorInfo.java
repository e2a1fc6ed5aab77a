// Stand-in for the EZ camera SDK (com.videogo): the code of an SDK error.
package com.videogo.errorlayer;

public class ErrorInfo {
	public int errorCode;

	public ErrorInfo(int errorCode) {
		this.errorCode = errorCode;
	}
}
