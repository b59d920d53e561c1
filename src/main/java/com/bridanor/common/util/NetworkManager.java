/*
 * Reads connectivity from ConnectivityManager's active network. isNetworkAvailable and isWifi need
 * that network to be connected, and getHttpHost returns the system default proxy only when not on
 * Wi-Fi.
 */
package com.bridanor.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;

/**
 * 网络状态。
 */
public class NetworkManager {

	private static NetworkManager instance;

	public static synchronized NetworkManager getInstance() {
		if (instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service reads as no network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * 移动网络设置了代理时返回代理主机，否则返回null。
	 */
	@SuppressWarnings("deprecation")
	public static HttpHost getHttpHost(Context context) {
		if (getInstance().isWifi(context)) {
			// Wi-Fi is treated as direct; with no network at all, the proxy settings are still
			// read.
			return null;
		}
		String host = android.net.Proxy.getDefaultHost();
		int port = android.net.Proxy.getDefaultPort();
		// An empty host or a non-positive port means no proxy is set.
		if (TextUtils.isEmpty(host) || port <= 0) {
			return null;
		}
		return new HttpHost(host, port);
	}
}
