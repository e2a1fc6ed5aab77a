package com.ez.bean;

/**
 * Reply of the sub-account lookup; its listener reads nothing of it.
 */
public class ChildUserInfoBean {
}
