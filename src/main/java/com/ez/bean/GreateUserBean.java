package com.ez.bean;

/**
 * Reply of the sub-account creation; its listener reads nothing of it.
 */
public class GreateUserBean {
}
