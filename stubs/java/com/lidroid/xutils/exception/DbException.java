package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's DbException: the checked error thrown by DbUtils.
 */
public class DbException extends Exception {

	public DbException(Throwable cause) {
		super(cause);
	}
}
