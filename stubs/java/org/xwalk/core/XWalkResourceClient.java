package org.xwalk.core;

/**
 * Stand-in for Crosswalk's XWalkResourceClient: told by XWalkView when a load starts and ends.
 */
public class XWalkResourceClient {

	public XWalkResourceClient(XWalkView view) {
	}

	public void onLoadStarted(XWalkView view, String url) {
	}

	public void onLoadFinished(XWalkView view, String url) {
	}
}
