package com.lidroid.xutils.http;

/**
 * Stand-in for xUtils 2's ResponseInfo: carries the result of a request
 * (the body as a String for send, the target File for download).
 */
public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		// Only the result is kept. xUtils 2's ResponseInfo also carries the status code and the
		// headers.
		this.result = result;
	}
}
