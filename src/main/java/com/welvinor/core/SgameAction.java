/*
 * Defines the broadcast action strings for login success, login failure, logout success and
 * payment success, which SgameReceiver dispatches on.
 */
package com.welvinor.core;

public class SgameAction {
	public static final String LOGIN_SUCCESS_ACTION = "com.welvinor.login.success";
	public static final String LOGOUT_SUCCESS_ACTION = "com.welvinor.logout.success";
	public static final String PAYMENT_SUCCESS_ACTION = "com.welvinor.payment.success";
	public static final String LOGIN_FAIL_ACTION = "com.welvinor.login.fail";
}
