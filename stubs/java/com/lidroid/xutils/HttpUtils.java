package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Stand-in for xUtils 2's HttpUtils: runs each request with java.net.HttpURLConnection
 * (which honours http.proxyHost / http.proxyPort) on one background worker shared by all
 * HttpUtils, so every request runs and answers in the order it was sent, and delivers
 * onStart (before the request is made), onLoading, onSuccess / onFailure on the main thread.
 * Raw spaces and non-ASCII characters in the URL are percent-encoded as UTF-8.
 * No caching. download writes exactly to the target path.
 */
public class HttpUtils {

	private static final Charset UTF_8 = Charset.forName("UTF-8");
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();
	/** One worker for all HttpUtils: every request runs and answers in the order it was sent. */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "HttpUtils");
		t.setDaemon(true);
		return t;
	});

	private final int timeoutMs;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public <T> void send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		send(method, url, null, callBack);
	}

	/** params are sent as the body of a POST; a GET sends no body. */
	public <T> void send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		start(method, url, params == null ? null : params.copy(), null, callBack);
	}

	/** A GET whose body is written to target (autoResume and autoRename are not used); result is that File. */
	public void download(String url, String target, boolean autoResume, boolean autoRename,
			RequestCallBack<File> callBack) {
		start(HttpMethod.GET, url, null, new File(target), callBack);
	}

	private void start(final HttpMethod method, final String url, final RequestParams params,
			final File target, final RequestCallBack<?> callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> {
			callBack.onStart();
			EXECUTOR.execute(() -> run(main, method, url, params, target, callBack));
		});
	}

	@SuppressWarnings("unchecked")
	private void run(Handler main, HttpMethod method, String url, RequestParams params, File target,
			RequestCallBack<?> callBack) {
		final RequestCallBack<Object> cb = (RequestCallBack<Object>) callBack;
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(timeoutMs);
			conn.setReadTimeout(timeoutMs);
			conn.setUseCaches(false);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST && params != null) {
				byte[] body = params.getBody();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				conn.setFixedLengthStreamingMode(body.length);
				OutputStream out = conn.getOutputStream();
				for (int off = 0; off < body.length; off += 8192) {
					int n = Math.min(8192, body.length - off);
					out.write(body, off, n);
					loading(main, cb, body.length, off + n, true);
				}
				out.close();
			}
			int code = conn.getResponseCode();
			if (code < 200 || code > 299) {
				String reason = conn.getResponseMessage();
				final String msg = reason == null ? "HTTP " + code : reason;
				final HttpException error = new HttpException(code, msg);
				main.post(() -> cb.onFailure(error, msg));
				return;
			}
			long total = conn.getContentLengthLong();
			OutputStream sink;
			if (target != null) {
				File dir = target.getParentFile();
				if (dir != null) {
					dir.mkdirs();
				}
				sink = new FileOutputStream(target);
			} else {
				sink = new ByteArrayOutputStream();
			}
			InputStream in = conn.getInputStream();
			try {
				byte[] buf = new byte[8192];
				long current = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					sink.write(buf, 0, n);
					current += n;
					// Reports every chunk read, whereas xUtils 2 limits onLoading to its callback
					// rate, once a second by default.
					loading(main, cb, total, current, false);
				}
			} finally {
				in.close();
				sink.close();
			}
			final Object result = target != null ? target
					: new String(((ByteArrayOutputStream) sink).toByteArray(), UTF_8);
			main.post(() -> cb.onSuccess(new ResponseInfo<Object>(result)));
		} catch (Exception e) {
			final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			final HttpException error = new HttpException(0, msg);
			error.initCause(e);
			main.post(() -> cb.onFailure(error, msg));
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void loading(Handler main, final RequestCallBack<Object> cb, final long total,
			final long current, final boolean isUploading) {
		main.post(() -> cb.onLoading(total, current, isUploading));
	}

	/** Percent-encodes (UTF-8) spaces and non-ASCII characters; everything else, %XX included, stays. */
	static String encodeUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length();) {
			int cp = url.codePointAt(i);
			i += Character.charCount(cp);
			if (cp == ' ' || cp > 0x7F) {
				for (byte b : new String(Character.toChars(cp)).getBytes(UTF_8)) {
					sb.append('%').append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
				}
			} else {
				sb.append((char) cp);
			}
		}
		return sb.toString();
	}
}
