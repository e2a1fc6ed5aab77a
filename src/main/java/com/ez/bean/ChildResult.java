package com.ez.bean;

/**
 * Reply of the sub-account policy requests: only its code and message.
 */
public class ChildResult {
	private String code;
	private String msg;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
