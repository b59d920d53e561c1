/*
 * Callback that receives the ReturnResult of one request.
 */
package com.bridanor.common.http;

/**
 * 网络请求结果回调（在UI线程执行）。
 */
public interface CallBackListener {
	void callBack(ReturnResult resultData);
}
