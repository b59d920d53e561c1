package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the baidu map SDK's initializer, which no registry serves: there is no map service
 * here, so there is nothing to set up.
 */
public class SDKInitializer {

	/**
	 * Empty body, unlike the Baidu SDK, whose initialize must run before any map view is made.
	 */
	public static void initialize(Context context) {
	}
}
