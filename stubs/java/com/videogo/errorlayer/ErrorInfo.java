// Stand-in for the EZ camera SDK (com.videogo): the code and text of an SDK error.
package com.videogo.errorlayer;

public class ErrorInfo {
	public int errorCode;
	public String description;

	public ErrorInfo(int errorCode, String description) {
		this.errorCode = errorCode;
		this.description = description;
	}
}
