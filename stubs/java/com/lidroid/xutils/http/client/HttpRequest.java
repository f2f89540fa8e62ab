package com.lidroid.xutils.http.client;

/**
 * Stand-in for xUtils 2's HttpRequest: only its nested HttpMethod enum is used.
 */
public class HttpRequest {

	private HttpRequest() {
	}

	public enum HttpMethod {
		/**
		 * xUtils 2's HttpMethod also has PUT, DELETE, HEAD and other methods.
		 */
		GET, POST
	}
}
