package com.umeng.socialize.media;

import android.content.Context;

/**
 * Stand-in for the umeng social SDK's share image (no registry serves the SDK): an image address or
 * a drawable resource.
 */
public class UMImage {

	private final String url;
	private final int resId;

	public UMImage(Context context, String url) {
		this.url = url;
		this.resId = 0;
	}

	public UMImage(Context context, int resId) {
		this.url = null;
		this.resId = resId;
	}
}
