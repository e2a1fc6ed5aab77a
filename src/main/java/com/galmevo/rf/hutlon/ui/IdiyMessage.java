/*
 * Holds int codes for request actions and for their results, covering version queries, user
 * creation, access tokens, child users and authorization strategies. None of the sixteen values
 * repeats, so one switch can tell any request from any result by value alone.
 */
package com.galmevo.rf.hutlon.ui;

public class IdiyMessage 
{
	//for request 
	public static final int GET_VERSION_ACTION                              = 0x001;
	public static final int CREATE_USER_ACTION                              = 0x204;
	public static final int GET_ACCESSTOKEN_ACTION                          = 0x205;
	public static final int SET_USER_AUTHORIZATION_STRATEGY_ACTION          = 0x207;
	public static final int GET_CHILD_USER_ACCESSTOKEN_ACTION               = 0x209;
	public static final int DELETE_CHILD_USER_ACTION                        = 0x211;
	public static final int GET_CHILD_USER_INFORMATION_ACTION               = 0x213;
	public static final int ADD_USER_AUTHORIZATION_STRATEGY_ACTION          = 0x215;
	
	//for result
	public static final int GET_VERSION_ACTION_RESULT                        = 0x002;
	/**
	 * The result codes are listed in the same order as the requests above, one for each request.
	 */
	public static final int CREATE_USER_ACTION_RESULT                        = 0x203;
	public static final int GET_ACCESSTOKEN_ACTION_RESULT                   = 0x206;
	public static final int SET_USER_AUTHORIZATION_STRATEGY_ACTION_RESULT   = 0x208;
	public static final int GET_CHILD_USER_ACCESSTOKEN_ACTION_RESULT        = 0x210;
	public static final int DELETE_CHILD_USER_ACTION_RESULT                 = 0x212;
	public static final int GET_CHILD_USER_INFORMATION_ACTION_RESULT        = 0x214;
	public static final int ADD_USER_AUTHORIZATION_STRATEGY_ACTION_RESULT   = 0x216;
}
