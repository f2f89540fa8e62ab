package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for Umeng share's UMImage: an image to share, given by its URL.
 */
public class UMImage extends UMediaObject {

	private final String url;

	public UMImage(Context context, String url) {
		this.url = url;
	}
}
