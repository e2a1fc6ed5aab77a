// Stand-in for the EZ camera SDK (com.videogo): an SDK call that failed, with its ErrorInfo.
package com.videogo.exception;

import com.videogo.errorlayer.ErrorInfo;

public class BaseException extends Exception {
	private final ErrorInfo info;

	public BaseException(String message, int errorCode) {
		super(message);
		info = new ErrorInfo(errorCode);
	}

	public ErrorInfo getObject() {
		return info;
	}
}
