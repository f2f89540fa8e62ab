package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for xUtils 2's RequestParams: the body fields of a POST. HttpUtils sends them as
 * multipart/form-data when a file was added, else as application/x-www-form-urlencoded (UTF-8).
 * A name added again replaces its earlier value.
 */
public class RequestParams {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();
	private final String boundary = "----xUtilsBoundary" + Long.toHexString(System.nanoTime());

	/**
	 * Repeating a name replaces the earlier value here. xUtils 2 keeps string fields in a list and
	 * sends each one.
	 */
	public void addBodyParameter(String name, String value) {
		fields.put(name, value == null ? "" : value);
	}

	public void addBodyParameter(String name, File file) {
		fields.put(name, file);
	}

	/** The fields as they are now: like xUtils, a request takes its body when it is sent. */
	public RequestParams copy() {
		RequestParams copy = new RequestParams();
		copy.fields.putAll(fields);
		return copy;
	}

	/** The Content-Type header that goes with getBody(). */
	public String getContentType() {
		return hasFile() ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8";
	}

	/** The encoded request body; reads the added files. */
	public byte[] getBody() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (!hasFile()) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : fields.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode((String) e.getValue(), "UTF-8"));
			}
			out.write(sb.toString().getBytes(UTF_8));
			return out.toByteArray();
		}
		for (Map.Entry<String, Object> e : fields.entrySet()) {
			String name = e.getKey().replace("\"", "%22");
			write(out, "--" + boundary + "\r\n");
			if (e.getValue() instanceof File) {
				File file = (File) e.getValue();
				String type = URLConnection.guessContentTypeFromName(file.getName());
				write(out, "Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
						+ file.getName().replace("\"", "%22") + "\"\r\n");
				write(out, "Content-Type: " + (type == null ? "application/octet-stream" : type) + "\r\n\r\n");
				InputStream in = new FileInputStream(file);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					in.close();
				}
			} else {
				write(out, "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n");
				write(out, (String) e.getValue());
			}
			write(out, "\r\n");
		}
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private boolean hasFile() {
		for (Object value : fields.values()) {
			if (value instanceof File) {
				return true;
			}
		}
		return false;
	}

	private static void write(ByteArrayOutputStream out, String s) throws IOException {
		out.write(s.getBytes(UTF_8));
	}
}
