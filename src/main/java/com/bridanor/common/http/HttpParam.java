/*
 * Describes one POST request: target URL, funcid and form parameters kept in insertion order.
 * getParas turns the parameters into the form list, either one pair per parameter or, when
 * needSEncrypt is set, a single "para" field holding the Base64 of their JSON. needRDecrypt is
 * only stored here.
 */
package com.bridanor.common.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 一次POST请求：地址、请求码与表单参数。
 * needSEncrypt（默认true）时全部参数以json编码后作为一个参数 para 发送；
 * needRDecrypt（默认true）时返回的 sdata 需要解码。
 */
public class HttpParam {

	/**
	 * LinkedHashMap keeps insertion order, so fields are sent in the order they were put; putting
	 * a key again replaces its value but keeps its first position.
	 */
	private final Map<String, String> mapParams = new LinkedHashMap<String, String>();
	private String funcid;
	private String finalUrl;
	private boolean needSEncrypt = true;
	private boolean needRDecrypt = true;

	public void putMapParams(String key, String value) {
		mapParams.put(key, value);
	}

	/** 表单参数 */
	public List<NameValuePair> getParas() {
		// A new list is built on each call from the current map, so parameters added later appear
		// in the next call.
		List<NameValuePair> paras = new ArrayList<NameValuePair>();
		if (needSEncrypt) {
			// Uses the shared Gson from HttpResult, which leaves characters such as < and >
			// unescaped, so {"a":"<b>"} is encoded as written.
			paras.add(new BasicNameValuePair("para", encryptAjaxPara(new HttpResult().getGson().toJson(mapParams))));
		} else {
			for (Map.Entry<String, String> entry : mapParams.entrySet()) {
				paras.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
		}
		return paras;
	}

	/** 请求参数编码：UTF-8文本的Base64（不换行） */
	public String encryptAjaxPara(String para) {
		try {
			return Base64.encodeToString(para.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this branch is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	public String getFuncid() {
		return funcid;
	}

	public void setFuncid(String funcid) {
		this.funcid = funcid;
	}

	public String getFinalUrl() {
		return finalUrl;
	}

	public void setFinalUrl(String finalUrl) {
		this.finalUrl = finalUrl;
	}

	public boolean isNeedSEncrypt() {
		return needSEncrypt;
	}

	public void setNeedSEncrypt(boolean needSEncrypt) {
		this.needSEncrypt = needSEncrypt;
	}

	public boolean isNeedRDecrypt() {
		return needRDecrypt;
	}

	public void setNeedRDecrypt(boolean needRDecrypt) {
		this.needRDecrypt = needRDecrypt;
	}
}
