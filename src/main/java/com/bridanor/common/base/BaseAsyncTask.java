/*
 * Runs one HTTP POST on a background thread and hands the ReturnResult to a callback on the UI
 * thread. Callers set a CallBackListener and then call myexec with an HttpParam. doInBackground
 * checks the network, posts the request and stores the response, turning failures into an error
 * code and message instead of throwing. A result code of "-2" clears the login data in GStore and
 * keeps the new session id from the response.
 */
package com.bridanor.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.NetworkManager;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public abstract class BaseAsyncTask extends
		AsyncTask<HttpParam, Integer, ReturnResult> {

	public String TAG = "BaseAsyncTask";
	private Context mContext;
	private boolean isNeedEncrypt = true;
	private CallBackListener uiCallBack;

	public BaseAsyncTask(Context context) {
		mContext = context;
	}

	@SuppressLint("NewApi")
	public BaseAsyncTask myexec(HttpParam request) {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return (BaseAsyncTask) executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, request);
		} else {
			return (BaseAsyncTask) execute(request);
		}

	}

	@Override
	protected ReturnResult doInBackground(HttpParam... params) {
		// Only params[0] is used. A result object is returned on every path, since exceptions are
		// caught below.
		ReturnResult result = new ReturnResult();
		try {
			result.setNeedRDecrypt(params[0].isNeedRDecrypt());
			result.setFuncid(params[0].getFuncid());
			if (!NetworkManager.getInstance().isNetworkAvailable(mContext)) {
				result.setCode("-1");
				result.setErrmsg("连接失败，请检查您的网络后重试！");
			} else {
				String sresult = "";			
				sresult = GHttpRequest.sendPost(params[0], mContext);	
				result.setZdata(sresult);
				// "-2" marks an expired session. Any exception thrown by processSessionOut is
				// caught below and becomes code "-1".
				if ("-2".equals(result.getCode())) {	
					processSessionOut(result);
				}
			}

		} catch (BaseException e) {
			GLogUtil.error(TAG, e.getErrmsg());
			e.printStackTrace();
			result.setCode(e.getErrcode());
			result.setErrmsg("网络连接失败, 请检查您的网络设置, 或稍候重试!");
		} catch (Exception e) {
			e.printStackTrace();
			result.setCode("-1");
			result.setErrmsg("连接失败");
		}

		return result;
	}

	protected abstract void onCancel();

	@Override
	protected void onPostExecute(ReturnResult result) {
		// There is no null check here, so setCallback must be called before the task finishes.
		uiCallBack.callBack(result);
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public CallBackListener getCallback() {
		return uiCallBack;
	}

	public void setCallback(CallBackListener uicall) {
		uiCallBack = uicall;
	}

	public boolean isNeedEncrypt() {
		return isNeedEncrypt;
	}

	public void setNeedEncrypt(boolean isNeedEncrypt) {
		this.isNeedEncrypt = isNeedEncrypt;
	}

	/**
	 * Removes the login keys first, then reads the response data as a string map and stores its
	 * sessionid, so later requests carry the new id.
	 */
	private void processSessionOut(ReturnResult result) {
		// 清除session信息
		GStore.getInst().removeObject(GConstant.STORE.USERID);
		GStore.getInst().removeObject(GConstant.STORE.HYDM);
		GStore.getInst().removeObject(GConstant.STORE.FDHYDM);
		GStore.getInst().removeObject(GConstant.STORE.USERNAME);
		GStore.getInst().removeObject(GConstant.STORE.HYNAME);
		GStore.getInst().removeObject(GConstant.STORE.SHOPNO);
		GStore.getInst().removeObject(GConstant.STORE.SESSIONID);
		GStore.getInst().removeObject(GConstant.STORE.COOKIE);
		HttpResult parser = new HttpResult();
		Map<String, String> map = parser.getGson().fromJson(
				result.getSdata(),new TypeToken<Map<String, String>>() {
				}.getType());
		GStore.getInst().putObject(GConstant.STORE.SESSIONID,map.get("sessionid"));
		result.setErrmsg("页面超时请重新登录");

	}
}
