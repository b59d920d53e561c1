/*
 * Holds the outcome of one request. setZdata parses the raw reply into code, errmsg, mdata and
 * sdata, and getSdata decodes sdata from Base64 as UTF-8 text when needRDecrypt is set. code and
 * errmsg also have setters, so a result can be filled without any reply.
 */
package com.bridanor.common.http;

import android.util.Base64;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;

/**
 * 一次请求的结果。服务端返回
 * {"code":"1","errmsg":"","mdata":"<数据json>","sdata":"<同一数据的Base64>"}，
 * code "1" 成功，"0" 被拒绝（errmsg说明原因），"-2" 会话超时；本地失败时code为负数。
 */
public class ReturnResult {

	private String code;
	private String errmsg;
	private String mdata;
	private String sdata;
	private String funcid;
	private boolean needRDecrypt = true;

	/** 解析原始返回，取出 code、errmsg、mdata、sdata；无法解析时code为"-1" */
	public void setZdata(String zdata) {
		try {
			JsonObject obj = JsonParser.parseString(zdata).getAsJsonObject();
			code = text(obj.get("code"));
			errmsg = text(obj.get("errmsg"));
			mdata = text(obj.get("mdata"));
			sdata = text(obj.get("sdata"));
		} catch (RuntimeException e) {
			code = "-1";
			errmsg = "返回数据无法解析";
		}
	}

	private static String text(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// Primitives come back as their text, so a numeric code 1 reads as "1"; objects and arrays
		// come back as JSON text.
		return element.isJsonPrimitive() ? element.getAsString() : element.toString();
	}

	/** needRDecrypt 时为解码后的 sdata，否则为原样 */
	public String getSdata() {
		// Decoding is done on every call, and the stored sdata stays encoded.
		if (!needRDecrypt || sdata == null) {
			return sdata;
		}
		try {
			return new String(Base64.decode(sdata, Base64.DEFAULT), "UTF-8");
		} catch (IllegalArgumentException e) {
			// Text that is not valid Base64 is returned as it came.
			return sdata;
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getErrmsg() {
		return errmsg;
	}

	public void setErrmsg(String errmsg) {
		this.errmsg = errmsg;
	}

	public String getMdata() {
		return mdata;
	}

	public String getFuncid() {
		return funcid;
	}

	public void setFuncid(String funcid) {
		this.funcid = funcid;
	}

	public void setNeedRDecrypt(boolean needRDecrypt) {
		this.needRDecrypt = needRDecrypt;
	}
}
