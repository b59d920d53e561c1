/*
 * Records each url a WebView is asked to load, then passes it on to ShadowWebView so the view's
 * own state still follows the loads. loaded(WebView) casts the view's shadow, so it works only
 * where this class is set as the shadow in @Config.
 */
package com.bridanor.test;

import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** A WebView shadow that keeps every url loaded, javascript: calls included, in order. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

	/**
	 * Kept per WebView, since each view gets its own shadow; nothing ever clears the list.
	 */
	public final List<String> loaded = new ArrayList<String>();

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
		loaded.add(url);
		super.loadUrl(url, additionalHttpHeaders);
	}

	public static List<String> loaded(WebView webView) {
		return ((RecordingWebView) Shadow.extract(webView)).loaded;
	}
}
