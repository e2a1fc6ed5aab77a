package com.ez.bean;

/**
 * Reply of the sub-account policy requests: only its code.
 */
public class ChildResult {
	private String code;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
