/*
 * Sends params to url as a POST through a new xUtils HttpUtils on each call. It passes the reply
 * body or the failure message to the listener and drops the HttpException itself.
 */
package com.welbera.repair.engine;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * Uploads a multipart form and hands the reply text on.
 */
public class netUtils {

	public interface UpListener {
		void onSuccess(String json);

		void onFailure(String error);
	}

	/**
	 * listener must not be null; both callbacks use it without a check.
	 */
	public void uploadMethod(RequestParams params, String url, final UpListener listener) {
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				listener.onSuccess(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				listener.onFailure(msg);
			}
		});
	}
}
