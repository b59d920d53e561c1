/*
 * Supplies one shared Gson that does not escape HTML characters.
 */
package com.bridanor.common.http;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * 服务端数据的json解析。
 */
public class HttpResult {

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	public Gson getGson() {
		return GSON;
	}
}
