package com.lidroid.xutils.exception;

/**
 * Stand-in for xUtils 2's HttpException: the error handed to RequestCallBack.onFailure
 * (an HTTP status outside 2xx, or 0 when the request could not be made).
 */
public class HttpException extends Exception {

	public HttpException(int exceptionCode, String msg) {
		// The code only goes into the message here. xUtils 2's HttpException also keeps it for
		// getExceptionCode.
		super(exceptionCode + " " + msg);
	}
}
