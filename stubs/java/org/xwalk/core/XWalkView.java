package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Crosswalk's XWalkView, a renderer stand-in: a plain view that runs no page and
 * no JavaScript. load records the url (getUrl) and tells the resource client the load started
 * and finished. addJavascriptInterface keeps the object under its name, and
 * getJavascriptInterface gives it back so that a test can call its methods as the page would.
 */
public class XWalkView extends FrameLayout {

	private final Map<String, Object> interfaces = new HashMap<String, Object>();
	private XWalkResourceClient resourceClient;
	private String url;

	public XWalkView(Context context) {
		super(context);
	}

	public XWalkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * content is ignored and nothing is fetched, where Crosswalk renders content when it is given
	 * and otherwise loads url.
	 */
	public void load(String url, String content) {
		this.url = url;
		if (resourceClient != null) {
			resourceClient.onLoadStarted(this, url);
			resourceClient.onLoadFinished(this, url);
		}
	}

	/** The url of the last load. */
	public String getUrl() {
		return url;
	}

	public void setResourceClient(XWalkResourceClient client) {
		this.resourceClient = client;
	}

	public void addJavascriptInterface(Object object, String name) {
		interfaces.put(name, object);
	}

	/** The object added under name (the page's window.name), or null. */
	public Object getJavascriptInterface(String name) {
		return interfaces.get(name);
	}
}
