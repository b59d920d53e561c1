/*
 * Acts as the bridge object that page JavaScript in a WebView calls into; Android runs these
 * annotated methods on a WebView background thread, not the UI thread. Most calls turn their
 * arguments into a Message, with a `what` code from WebViewConstant and a Bundle of values, and
 * send it to mHandler, whose owner does the real work. Replies go back to the page by posting a
 * Runnable to the same handler that calls loadUrl("javascript:fn('...')"), with every value
 * escaped by jsString first. Shared state includes the webview and mHandler pair, the single
 * callbackName used by the scan and map-line round trips, the GStore key-value store,
 * GConstant.TITLE, and the PreferenceUtil settings.
 */
package com.bridanor.common.webview;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.app.model.UserInfoModel;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.common.util.PreferenceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * js调用Android方法的处理类
 * 
 */
public class WebViewHelper {
	/**
	 * Log tag used with GLogUtil and Log throughout.
	 */
	private String TAG = "WebViewHelper";
	private WebView webview;
	/**
	 * Name of the page function that retZbarScanData and retMapLineData call. goScanActivity and
	 * goMapLineActivity both write it, so the most recent request wins. It stays null until one of
	 * them runs.
	 */
	private String callbackName=null;
	private Handler mHandler;
	protected static final String IMContactManager = null;
	/**
	 * Last toast shown by showMessage, kept so the next message or cancelToast can dismiss it.
	 */
	private Toast toast;
	/** 防止重复传输 */
	private boolean opentype = false;
	/**
	 * Created on first use by getAddInfoOld and reused after that.
	 */
	private SharedPreferences sp =null;

	/**
	 * 构造函数
	 * 
	 * @param wv
	 *            WebView实例
	 * @param ha
	 *            Handler实例
	 */
	public WebViewHelper(WebView wv, Handler ha) {
		// Both fields must be set before any bridge method runs, because nearly every method
		// dereferences them without a check.
		webview = wv;
		mHandler = ha;
	}

	/**
	 * Swaps the WebView and handler used by later calls. callbackName, toast and the other fields
	 * keep their current values.
	 */
	public void setValue(WebView wv, Handler ha) {
		webview = wv;
		mHandler = ha;
	}

	/**
	 * 将值转为可放入js单引号字符串中的文本
	 */
	static String jsString(Object value) {
		// String.valueOf turns null into the four characters null, so a missing value reaches the
		// page as the text 'null' rather than an empty string.
		String s = String.valueOf(value);
		// Sixteen extra slots leave room for a few escapes before the builder has to grow.
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Makes the result fit inside a single-quoted JS literal. For example, the input a'b\c
			// becomes a\'b\\c, and a newline becomes the two characters \n.
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '\'': sb.append("\\'"); break;
			case '"': sb.append("\\\""); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '%' || c == '\u2028' || c == '\u2029') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 复制文本到系统剪贴板
	 * 
	 * @param content
	 *            要复制到系统剪贴板的的文字内容
	 */
	@JavascriptInterface
	public void copyToClipboard(String content) {
		GLogUtil.debug(TAG, "copyToClipboard" + content);
		// The service returned is android.content.ClipboardManager, which extends the android.text
		// class cast to here.
		ClipboardManager cm = (ClipboardManager) GApplication.getInstance()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(content);
	}

	/**
	 * 加密请求参数
	 * 
	 * @param jsonPara
	 *            json格式的参数
	 * @return 加密后的参数
	 */
	@JavascriptInterface
	public String encrypt(String jsonPara) {
		// Logs the unencrypted JSON before HttpParam.encryptAjaxPara produces the returned string.
		GLogUtil.debug(TAG, jsonPara);
		HttpParam param = new HttpParam();
		return param.encryptAjaxPara(jsonPara);
	}

	/**
	 * 解密服务端返回的数据(取括号内的内容)
	 * 
	 * @param serverData
	 *            服务端返回的数据
	 * @return 解密后的数据
	 */
	@JavascriptInterface
	public String decrypt(String serverData) {
		ReturnResult result = new ReturnResult();
		// Keeps the text between the first '(' and the first ')': "cb(abc)" gives "abc". With no
		// '(', indexOf gives -1 and the start becomes 0. With no ')', the end is -1 and substring
		// throws. A ')' inside the payload cuts it short.
		String retdata = serverData.substring(serverData.indexOf("(") + 1, serverData.indexOf(")"));
		// The extracted text goes into ReturnResult as zdata, and its sdata form is returned.
		result.setZdata(retdata);
		return result.getSdata();
	}

	/**
	 * 往GStore allData中添加数据
	 * 
	 * @param key
	 * @param obj
	 */
	@JavascriptInterface
	public void setObject(String key, String obj) {
		// Writes into the shared GStore. setdata and startDw also store through this method.
		GStore.getInst().putObject(key, obj);
	}

	/**
	 * 登录成功后重新登录
	 */
	@JavascriptInterface
	public void login() {
		// Login, re-login and logout carry no data; the handler decides what each code does.
		mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_LOGIN);
	}
	
	/**
	 * 登录成功后重新登录
	 */
	@JavascriptInterface
	public void melogin() {
		mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_ME_LOGIN);
	}
	/**
	 * 用户注销
	 */
	@JavascriptInterface
	public void logout() {
		mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_LOGOUT);
	}
	/**
	 * 在WebView中执行指定的js
	 */
	@JavascriptInterface
	public void post(final String method) {
		// Runs the caller's script text unchanged. It is posted so that loadUrl runs on the
		// handler's thread rather than on the JS bridge thread.
		mHandler.post(new Runnable() {
			public void run() {
				GLogUtil.info(TAG, "post:" + method);
				webview.loadUrl("javascript:" + method);
			}
		});
	}

	/**
	 * 从GStore allData中根据key取出对象
	 * 
	 * @param name
	 * @return
	 */
	@JavascriptInterface
	public String getObject(String name) {
		// Returns at once to the JS caller; a missing key becomes "" instead of null.
		Object obj = GStore.getInst().getObject(name);
		GLogUtil.debug(TAG, "getObject:" + name + "-" + obj);
		return obj == null ? "" : obj.toString();
	}

	/**
	 * 从GStore allData中根据key取出对象,并传给回调函数
	 * 
	 * @param name
	 * @param callback
	 */
	@JavascriptInterface
	public void getObjectCallback(String name, String callback) {
		Object obj = GStore.getInst().getObject(name);
		GLogUtil.info(TAG, "getObject:" + name + "-" + obj + "-" + callback);
		try {
			// Builds callback('value'), e.g. stored text it's becomes cb('it\'s'). The catch only
			// covers building and posting; the script itself runs later on the handler thread.
			post(callback + "('" + jsString(obj == null ? "" : obj) + "')");
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * 调用Android端的Toast输出
	 * 
	 * @param content
	 *            输出内容
	 */
	@JavascriptInterface
	public void showMessage(String content) {
		GLogUtil.debug(TAG, "showMessage" + content);
		// Cancelling first makes a new message replace the one on screen instead of queuing behind
		// it.
		cancelToast();
		toast = Toast.makeText(GApplication.getInstance().getContext(), content,Toast.LENGTH_SHORT);
		toast.show();
	}

	/**
	 * 取消上一次toast显示
	 */
	@JavascriptInterface
	public void cancelToast() {
		if (toast != null) {
			toast.cancel();
		}

	}

	/**
	 * 给指定电话号码发短信
	 * 
	 */
	@JavascriptInterface
	public void sendSms(String phoneNumber, String content) {
		// Only packs the number and text into a JS_SEND_NOTE message; the handler's owner does the
		// sending.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		GLogUtil.debug(TAG, phoneNumber);
		 bundle.putString("content", content);
		message.setData(bundle);
		message.what = WebViewConstant.JS_SEND_NOTE;
		mHandler.sendMessage(message);
	}

	/**
	 * 转入拨号页面,拨打这个电话号码
	 * 
	 */
	@JavascriptInterface
	public void startTelUI(String phoneNumber) {
		// Hands the number to the handler as JS_MAKE_CALL; nothing is dialled here.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("phoneNumber", phoneNumber);
		GLogUtil.debug(TAG, phoneNumber);
		message.setData(bundle);
		message.what = WebViewConstant.JS_MAKE_CALL;
		mHandler.sendMessage(message);
	}

	/**
	 * 转入地图页面
	 */
	@JavascriptInterface
	public void startMapUI() {
		mHandler.sendEmptyMessage(WebViewConstant.JS_GO_MAP_ACTIVITY);
	}

	/**
	 * 返回二维码信息
	 */

	@JavascriptInterface
	public void retZbarScanData(String data) {
		// Calls loadUrl directly on the calling thread, using callbackName from the last
		// goScanActivity or goMapLineActivity. If neither has run, the script names the function
		// null.
		try{
		webview.loadUrl("javascript:"+callbackName+"('" + jsString(data) + "')");
		}catch (Exception e) {
			Log.e(TAG, "", e);
		}	
	}

	
	
	
	
	
	/**
	 * Records the function for retZbarScanData, then asks the handler to open the scanner.
	 */
	@JavascriptInterface
	public void goScanActivity(String callback) {
		callbackName = callback;
		Message message = new Message();
		message.what = WebViewConstant.JS_GO_SCAN_ACTIVITY;
		mHandler.sendMessage(message);
	}
	
	
	/**
	 * Uses the same callbackName as goScanActivity, so a scan started afterwards redirects where
	 * retMapLineData's result goes.
	 */
	@JavascriptInterface
	public void goMapLineActivity(String callback) {
		callbackName = callback;
		Message message = new Message();
		message.what = WebViewConstant.JS_GO_MAP_LINE_ACTIVITY;
		mHandler.sendMessage(message);
	}
	
	
	@JavascriptInterface
	public void retMapLineData(String addr1name,String addr1province,String addr1city,String addr1district,
			String latitude1,String longitude1,String addr2name,String addr2province,String addr2city,String addr2district,
			String latitude2,String longitude2,String addrdistance ) {
		try{
			// Passes all thirteen values, each escaped, in parameter order: the first address
			// block, the second, then the distance.
			webview.loadUrl("javascript:"+callbackName+"('" + jsString(addr1name) +"','" + jsString(addr1province) +"','" + jsString(addr1city) +"','" + jsString(addr1district) +"','" + jsString(latitude1) +"','"+ jsString(longitude1) +"','"+ jsString(addr2name) +"','"+ jsString(addr2province) +"','" +
					jsString(addr2city) +"','"+ jsString(addr2district) +"','"+ jsString(latitude2) +"','"+ jsString(longitude2) +"','"+ jsString(addrdistance)+ "')");
			
			}catch (Exception e) {
				Log.e(TAG, "", e);
			}	
	}
	
	
	
	
	
	/**
	 * 打开原生界面
	 * 
	 * @param json
	 *            包含page、title、url等信息的json字符串
	 * @return 始终返回true
	 */
	@JavascriptInterface
	public boolean openPage(String json) {
		GLogUtil.info(TAG, "openPage:" + json);
		// opentype is set true for the span of a normal call and false again before it returns. It
		// is seen true only during an overlapping call, or after a call left through an unchecked
		// exception. That call is dropped, the flag is reset, and true is returned.
		if(opentype){
			opentype = false;
			return true;
		}else{
		try {
			opentype = true;
			JSONObject jsonObj = new JSONObject(json);
			String pageName = jsonObj.optString("page");
			// Only "main" and "switch" carry the JSON fields to the handler; they differ only in
			// the `what` code chosen.
			if ("main".equals(pageName) || "switch".equals(pageName)) {
				Message message = new Message();
				Bundle bundle = new Bundle();
				GLogUtil.info(TAG, "title1:" + GConstant.TITLE);
				GLogUtil.info(TAG, "title2:" + jsonObj.optString("title"));
				// A request whose title equals GConstant.TITLE does nothing. Opening "A" twice in
				// a row sends once, until goBack, goTabOrder or goTowPageTabOrder resets TITLE to
				// "".
				if(!GConstant.TITLE.equals(jsonObj.optString("title"))){
					// TITLE is updated before the reopen check, so it changes even when that check
					// suppresses the message.
					GConstant.TITLE = jsonObj.optString("title");
					bundle.putString("title", jsonObj.optString("title"));
					bundle.putString("url", jsonObj.optString("url"));
					bundle.putString("detailUrl", jsonObj.optString("detailUrl"));
					bundle.putString("hflag", jsonObj.optString("hflag"));
					bundle.putString("rflag", jsonObj.optString("rflag"));
					
					bundle.putString("reopen", jsonObj.optString("reopen"));
					// With reopen "1", the message is sent only if GStore's "reopen" entry is
					// empty or differs, ignoring case, from the local page derived from url.
					if ("1".equals(jsonObj.optString("reopen"))) {
						String reopen = GStore.getInst().getString("reopen");
						if (reopen == null || "".equals(reopen) ||
								!reopen.equalsIgnoreCase(CommonUtil.getLocalPage(jsonObj.optString("url")))) {
							
							bundle.putString("needlogin", jsonObj.optString("needlogin"));
							message.setData(bundle);
							if ("main".equals(pageName)) {
								message.what = WebViewConstant.JS_OPEN_MODULE;
							} else {
								message.what = WebViewConstant.JS_SWITCH_PAGE;
							}
							mHandler.sendMessage(message);
							
							// Recording the page after sending suppresses a second reopen of the
							// same local page until the stored value changes.
							GStore.getInst().putObject("reopen", CommonUtil.getLocalPage(jsonObj.optString("url")));
						}
					} else {
						
						// Without reopen "1", the message is always sent once the title check
						// passes.
						bundle.putString("needlogin", jsonObj.optString("needlogin"));
						message.setData(bundle);
						if ("main".equals(pageName)) {
							message.what = WebViewConstant.JS_OPEN_MODULE;
						} else {
							message.what = WebViewConstant.JS_SWITCH_PAGE;
						}
						mHandler.sendMessage(message);
					}
				}
			} else if ("detail".equalsIgnoreCase(pageName)) {
				// These page names send bare codes; none of the JSON's other fields reach the
				// handler. Unknown names send nothing but still return true.
				mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_PAGE);
			} else if ("selectPic".equalsIgnoreCase(pageName)) {
				mHandler.sendEmptyMessage(WebViewConstant.JS_OPEN_PHOTO);
			} else if ("locate".equalsIgnoreCase(pageName)) {
				mHandler.sendEmptyMessage(WebViewConstant.JS_GO_LOCATE_SERVICE);
			} else if ("startVoice".equalsIgnoreCase(pageName)) {
				mHandler.sendEmptyMessage(WebViewConstant.JS_GO_VOICE_SERVICE);
			} else if ("close".equalsIgnoreCase(pageName)) {
				mHandler.sendEmptyMessage(WebViewConstant.JS_CLOSE_PAGE);
			}
		} catch (JSONException e) {
			// A malformed JSON string is only printed; control falls through to clear opentype and
			// return true.
			e.printStackTrace();
		}
		opentype = false;
		return true;
		}
	}

	/**
	 * 
	 * @param name
	 */
	public void setPageTitle(final String name) {
		// Not exposed to JavaScript. Java callers use it to run the page's own setPageTitle
		// function with the escaped name.
		try {
			mHandler.post(new Runnable() {
				public void run() {
					GLogUtil.debug(TAG, "setPageTitle" + name);
					webview.loadUrl("javascript:setPageTitle('" + jsString(name) + "')");
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "", e);
		}
	}

	/**
	 * 返回上一页
	 */
	@JavascriptInterface
	public void goBack() {
		GLogUtil.info(TAG, "goBack:");
		// Clearing TITLE lets openPage accept the same title again after going back.
		GConstant.TITLE = "";
		GLogUtil.info(TAG, "title:" + GConstant.TITLE);
		mHandler.sendEmptyMessage(WebViewConstant.JS_CLOSE_PAGE);
	}
	
	/**
	 * 关闭输入
	 */
	@JavascriptInterface
	public void closeInput() {
		GLogUtil.debug(TAG, "closeInput:");
		mHandler.sendEmptyMessage(WebViewConstant.JS_CLOSE_INPUT);
	}

	/**
	 * 单选
	 * 
	 * @param title
	 * @param codeType
	 */
	@JavascriptInterface
	public void singleSelect(String title,String codeType) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		// The code type travels under the bundle key "keyword", not "codeType".
		bundle.putString("keyword", codeType);
		message.setData(bundle);
		message.what = WebViewConstant.JS_SELECT_PAGE;
		mHandler.sendMessage(message);
	}

	/**
	 * 
	 * @param value
	 */
	@JavascriptInterface
	public void setSelectValue(final String codeType, final String value) {
		
		try {
			// Calls the page's global setSelectValue with both values escaped; the catch only
			// covers posting the Runnable.
			mHandler.post(new Runnable() {
				public void run() {
					GLogUtil.debug(TAG, "setPageTitle" + value);
					webview.loadUrl("javascript:setSelectValue('"+ jsString(codeType) +"','" + jsString(value) + "')");
				}
			});
		} catch (Exception e) {
			GLogUtil.error(TAG, e.getMessage());
		}
	}

	
	
	@JavascriptInterface
	public boolean checkNetworkVal() {
		// Answered synchronously as a JS boolean, using the application context.
		return NetworkManager.getInstance().isNetworkAvailable(GApplication.getInstance().getContext());
	}
	
	@JavascriptInterface
	public void setdata(String json) throws JSONException{
		// Malformed JSON throws JSONException out of the bridge call. Missing "type" or "json"
		// fields come back from optString as "", so the entry is then stored under an empty key or
		// with an empty value.
		JSONObject jsonObj = new JSONObject(json);
		String type = jsonObj.optString("type");
		String value = jsonObj.optString("json");
		Log.d("type", type);
		Log.d("json", value);
		setObject(type, value);
	}
	
	
	
	@JavascriptInterface
	public void callbackData(final String code,final String data){
		// Reports back to the page's fixed callbackData function instead of a caller-chosen name.
		mHandler.post(new Runnable() {
			public void run() {
				Log.d("date", data);
				webview.loadUrl("javascript:callbackData('"+ jsString(code) + "','" + jsString(data) + "')");
			}
		});
	}
	
	@JavascriptInterface
	public void callbackTyp(final String code,final String type){
		// Same pattern as callbackData, targeting the page's callbackTyp function.
		mHandler.post(new Runnable() {
			public void run() {
				webview.loadUrl("javascript:callbackTyp('"+ jsString(code) + "','" + jsString(type) + "')");
			}
		});
	}
	
	
	/**
	 * 定位
	 * 
	 * @param json
	 */
	@JavascriptInterface
	public void startDw(String json) {
		// The JSON text travels twice: under "callback" in the message and in GStore under
		// Constant.PICJSOM. The code is the same JS_GO_LOCATE_SERVICE that openPage sends without
		// data for "locate".
		GLogUtil.debug(TAG, "StartLocateService");
		GLogUtil.debug(TAG, json);
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", json);
		
		this.setObject(Constant.PICJSOM, json);
		message.setData(bundle);
		message.what = WebViewConstant.JS_GO_LOCATE_SERVICE;
		mHandler.sendMessage(message);
	}

	/**
	 * @param callback
	 *            轨迹回调函数
	 */
	@JavascriptInterface
	public void startDwByUrl(String userid, String url, String callback) {
		GLogUtil.debug(TAG, "StartLocateService");
		GLogUtil.debug(TAG, userid);
		Message message = new Message();
		Bundle bundle = new Bundle();
		// userid, url and callback are all forwarded to the locate-by-url service; nothing is
		// validated here.
		bundle.putString("userid", userid);
		bundle.putString("url", url);
		bundle.putString("callback", callback);
		message.setData(bundle);
		message.what = WebViewConstant.JS_GO_LOCATE_BYURL_SERVICE;
		mHandler.sendMessage(message);
	}
	
	
	
	/**
	 * 上传附件
	 * 
	 * @param url
	 *            上传地址
	 * @param callback
	 *            回调函数
	 */
	@JavascriptInterface
	public void startUpload(String url, String callback, String type) {
		// Same bundle keys as startUploadPics; only the `what` code differs, JS_OPEN_UPLOAD here.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		bundle.putString("url", url);
		bundle.putString("type", type);
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_UPLOAD;
		mHandler.sendMessage(message);
	}

	/**
	 * 跳转到相应页面
	 * 
	 * @param tabid
	 *            int类型
	 */
	@JavascriptInterface
	public void goIndex(int tabid) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		// tabid is stored with putInt, so handlers must read it with getInt.
		bundle.putInt("tabid", tabid);
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_INDEX;
		mHandler.sendMessage(message);
	}
	
	/**
	 * 下单跳转到相应页面
	 * 
	 * @param tabid
	 *            int类型
	 */
	@JavascriptInterface
	public void goTabOrder(int tabid) {
		// Clears TITLE so openPage accepts a title it has seen before.
		GConstant.TITLE ="";
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("tabid", tabid);
		message.setData(bundle);
		message.what = WebViewConstant.JS_TAB_ORDER;
		mHandler.sendMessage(message);
	}

	/**
	 * 执行分享
	 */
	@JavascriptInterface
	public void share(String title, String content, String targetUrl,
			String imageUrl) {
		// Only packs title, content, target and image URLs into a JS_OPEN_SHARE message.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		 bundle.putString("content", content);
		 GLogUtil.info(TAG, "share");
		 GLogUtil.info(TAG, "targetUrl2:"+targetUrl);
		 bundle.putString("targetUrl", targetUrl);
		 bundle.putString("imageUrl", imageUrl);
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_SHARE;
		mHandler.sendMessage(message);
	}

	@JavascriptInterface
	public void display(final String order) {
		mHandler.post(new Runnable() {
			public void run() {
				// Echoes the value to the page's global display function.
				webview.loadUrl("javascript:display('"+ jsString(order) + "')");
			}
		});
	}
	
	@JavascriptInterface
	public void callbackBox(final String typ, final String str) {
		mHandler.post(new Runnable() {
			public void run() {
				// Echoes both values to the page's global callbackBox function.
				webview.loadUrl("javascript:callbackBox('"+ jsString(typ) + "','" + jsString(str) + "')");
			}
		});
	}

	@JavascriptInterface
	public void getVersion(final String callback) {
		mHandler.post(new Runnable() {
			public void run() {
				// Reads DeviceUtil.VERSION_NAME when the Runnable runs, not when getVersion is
				// called.
				webview.loadUrl("javascript:" + callback + "('"+ jsString(DeviceUtil.VERSION_NAME) + "')");
			}
		});
	}

	/**
	 * 显示加载页面
	 * 
	 */
	@JavascriptInterface
	public void openLoadPage() {
		Message message = new Message();
		message.what = WebViewConstant.JS_OPEN_LOAD_PAGE;
		// These two loading-page calls are silently skipped when no handler has been set.
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 关闭加载页面
	 * 
	 */
	@JavascriptInterface
	public void closeLoadPage() {
		Message message = new Message();
		message.what = WebViewConstant.JS_CLOSE_LOAD_PAGE;
		if (mHandler != null) {
			mHandler.sendMessage(message);
		}
	}

	/**
	 * 二维码生成
	 * 
	 * @param str
	 *            String类型
	 */
	@JavascriptInterface
	public void goQrCodeImgActivity(String str) {
		// The text to encode is passed under "str"; the image is produced by the handler's owner.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("str", str);
		message.setData(bundle);
		message.what = WebViewConstant.JS_GO_QRCODEIMG_ACTIVITY;
		mHandler.sendMessage(message);
	}

	/**
	 * 关闭引导页
	 */
	@JavascriptInterface
	public void colseGuidePage() {
		// Sends a bare JS_CLOSE_GUIDE_PAGE code.
		GLogUtil.debug(TAG, "colseGuidePage");
		Message message = new Message();
		message.what = WebViewConstant.JS_CLOSE_GUIDE_PAGE;
		mHandler.sendMessage(message);
	}

	/**
	 * 设置用户信息
	 * 
	 * @param user
	 *            以$分隔的用户信息,第一项为用户名
	 * @param callback
	 *            回调函数
	 */
	@JavascriptInterface
	public void setUserInfo(final String user, final String callback) {
		// Splits on literal '$' with limit -1, so trailing empty fields are kept: "u1$x$" gives
		// ["u1","x",""]. Only the first field is used, and an empty input still yields [""].
		final String[] users = user.split("\\$", -1);
		GLogUtil.debug(TAG, "setUserInfo");
		GLogUtil.debug(TAG, users[0]);
		// appId, userId and channelId come from saved preferences, not from the caller.
		String appId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsAppidInfo();
		final String userId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsUseridInfo();
		final String channelId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsChannelidInfo();
		// The callback is queued before the save message, so the page's function runs before
		// JS_SAVE_USERINFO is handled. It receives name, channelId, userId and "1", in that order.
		if(callback != null && !"".equals(callback)){
			mHandler.post(new Runnable() {
				public void run() {
					webview.loadUrl("javascript:  "+callback+"('" + jsString(users[0]) + "','"+ jsString(channelId)+"','"+jsString(userId)+"','"+"1"+"')");
				}
			});
			
		}
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("userName", users[0]);
		bundle.putString("channelId", channelId);
		bundle.putString("userId", userId);
		bundle.putString("appId", appId);
		message.setData(bundle);
		message.what = WebViewConstant.JS_SAVE_USERINFO;
		mHandler.sendMessage(message);
	}
	
	
	@JavascriptInterface
	public void setUserInfo2(final String usercode,final String username, final String mobile, final String callback) {
		GLogUtil.debug(TAG, "setUserInfo");
		// Sends JS_SAVE_USERINFO2 before queuing the callback, the reverse of setUserInfo, and
		// calls the callback with no arguments.
		String appId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsAppidInfo();
		String userId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsUseridInfo();
		String channelId = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getIsChannelidInfo();
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("userName", username);
		bundle.putString("userCode", usercode);
		bundle.putString("mobile", mobile);
		bundle.putString("channelId", channelId);
		bundle.putString("userId", userId);
		bundle.putString("appId", appId);
		message.setData(bundle);
		message.what = WebViewConstant.JS_SAVE_USERINFO2;
		mHandler.sendMessage(message);
		if(callback != null && !"".equals(callback)){
			mHandler.post(new Runnable() {
				public void run() {
					webview.loadUrl("javascript:  "+callback+"()");
				}
			});
			
		}
	}
	
	
	/**
	 * 下单跳转到相应页面
	 * 
	 * @param tabid
	 *            int类型
	 */
	@JavascriptInterface
	public void goTowPageTabOrder(int tabid) {
		// Same as goTabOrder, including clearing TITLE, but sends JS_TOW_PAGE_TAB_ORDER.
		GConstant.TITLE ="";
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putInt("tabid", tabid);
		message.setData(bundle);
		message.what = WebViewConstant.JS_TOW_PAGE_TAB_ORDER;
		mHandler.sendMessage(message);
	}
	
	/**
	 * 保存用户名和密码
	 * 
	 * @param loginName
	 * @param password
	 * @param isSaveInfo
	 *            "1"-保存,"0"-不保存
	 */
	@JavascriptInterface
	public void rememberUser(String loginName,String password,String isSaveInfo) {
		GLogUtil.debug(TAG, "rememberUser:" + loginName);
		// Name and password are written whatever isSaveInfo says. The flag changes only for "0" or
		// "1"; any other value keeps its previous setting.
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setLoginName(loginName);
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setPassword(password);
		if("0".equals(isSaveInfo)){
			PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setIsSaveInfo(false);
		}
		if("1".equals(isSaveInfo)){
			PreferenceUtil.getInstance(GApplication.getInstance().getContext()).setIsSaveInfo(true);
		}
		// Registers a user that holds only the login name, with the other model fields null.
		UserInfoModel userInfo = new UserInfoModel(loginName,null,null,null);
		UserInfoManager.getInstance().setUser(userInfo,true);
		
	}
	
	/**
	 * 存储TOKEN
	 */
	@JavascriptInterface
	public void rememberLogin(String tokenid,String bindingId) {
		GLogUtil.info(TAG, "rememberLogin:" + bindingId);
		// The "tokenid" preference is written even when empty. A non-empty token is handed to
		// UserInfoManager with bindingId; null or empty clears the current user.
		PreferenceUtil.getInstance(GApplication.getInstance().getContext()).saveString("tokenid", tokenid);
		if(tokenid!=null&&!"".equals(tokenid)){
		UserInfoManager.getInstance().setToken(tokenid,bindingId);
		}else{
			UserInfoManager.getInstance().clearUser();
			
			
		}
	}
	
	/**
	 * 获取保存的用户名和密码
	 */
	@JavascriptInterface
	public void getUser(final String callback) {
		final String loginName = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getLoginName();
		final String password = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).getPassword();
		// The three values are read now on the bridge thread. The saved flag is turned into "1" or
		// "0" when the Runnable runs.
		final Boolean f = PreferenceUtil.getInstance(GApplication.getInstance().getContext()).isSaveInfo();
		mHandler.post(new Runnable() {
			public void run() {
				String isSaveInfo = "0";
				if(f){
					isSaveInfo = "1";
				}
				webview.loadUrl("javascript:" + callback + "('"+ jsString(loginName) + "','"+ jsString(password) + "','"+ isSaveInfo  +"')");
			}
		});
		
	}
	
	
	
	/**
	 * 获取当前的省市和经纬度
	 */
	@JavascriptInterface
	public void getAddr(final String callback) {
		mHandler.post(new Runnable() {
			public void run() {
				// Values are read from GStore on the handler thread when the Runnable runs.
				// Missing keys reach the page as 'null' through jsString. Latitude comes from
				// signAddWeft and longitude from signAddWarp.
				Object province = GStore.getInst().getObject("PROVINCE");
				Object city = GStore.getInst().getObject("CITY");
				Object latitude = GStore.getInst().getObject("signAddWeft");
				Object longitude = GStore.getInst().getObject("signAddWarp");
				webview.loadUrl("javascript:" + callback + "('"+ jsString(province) + "','"+ jsString(city) + "','"+ jsString(latitude)  + "','"+ jsString(longitude)  +"')");
			}
		});
		
	}

	/**
	 * 跳转到相应页面
	 * 
	 * @param json
	 *            包含view信息的json字符串
	 */
	@JavascriptInterface
	public boolean openView(String json) {
		GLogUtil.debug(TAG, "openView:" + json);
		// Returns false for null or empty input, for a missing or empty view, and for unparsable
		// JSON; otherwise it sends JS_OPEN_VIEW and returns true.
		if (!TextUtils.isEmpty(json)) {
			try {
				JSONObject jsonObj = new JSONObject(json);
				String pageName = jsonObj.optString("view");
				if(TextUtils.isEmpty(pageName)){
					return false;
				}
				Message message = new Message();
				Bundle bundle = new Bundle();
				// Three short aliases map to fully qualified activity class names; any other view
				// value is passed through as given.
				if ("feedback".equalsIgnoreCase(pageName)) {
					bundle.putString("viewName", "com.bridanor.app.activity.me.FeedbackActivity");
				} else if ("setmessage".equalsIgnoreCase(pageName)) {
					bundle.putString("viewName", "com.bridanor.app.activity.me.MessageNotifyActivity");
				} else if ("thirdlogin".equalsIgnoreCase(pageName)) {
					bundle.putString("viewName", "com.bridanor.app.activity.me.ThirdLoginBindAccountActivity");
				} else {
					bundle.putString("viewName", pageName);
				}
				// 界面所需的参数：parameters 列出的名称及其值
				String parameters = jsonObj.optString("parameters");
				bundle.putString("parameters", parameters);
				// Each comma-separated name is copied from the JSON into the bundle. For
				// {"view":"x","parameters":"id,t","id":"7","t":"a"} this puts id=7 and t=a. When
				// parameters is absent, split yields one empty name.
				for (String name : parameters.split(",")) {
					bundle.putString(name, jsonObj.optString(name));
				}
				message.setData(bundle);
				message.what = WebViewConstant.JS_OPEN_VIEW;
				mHandler.sendMessage(message);
				
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Java-side overload that forwards a ready-made bundle unchanged and always returns true.
	 */
	public boolean openView(Bundle bundle){
		Message message = new Message();
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_VIEW;
		mHandler.sendMessage(message);
		return true;
	}

	/**
	 * 获取手机型号
	 */
	@JavascriptInterface
	public void getModel(final String callback) {
		mHandler.post(new Runnable() {
			public void run() {
				// Build.MODEL is the device model string from the platform.
				webview.loadUrl("javascript:" + callback + "('"+ jsString(Build.MODEL) + "')");
			}
		});
	}
	
	/**
	 * 获取手机UUID
	 */
	@JavascriptInterface
	public void getModelUUID(final String callback) {
		mHandler.post(new Runnable() {
			public void run() {
				// DeviceUtil.UUID is read when the Runnable runs.
				webview.loadUrl("javascript:" + callback + "('"+ jsString(DeviceUtil.UUID) + "')");
			}
		});
	}
	/**
	 * 返回指定页数
	 */
	@JavascriptInterface
	public void back(int i) {
		GLogUtil.debug(TAG, "back:");
		// Passes the count negated, so back(2) calls GApplication.back(-2).
		GApplication.getInstance().back(0-i);
	}
	
	/**
	 * 打开对话框
	 */
	@JavascriptInterface
	public void   openDialog() {
		// Sends a bare JS_OPEN_DIALOG code; the dialog content is decided by the handler's owner.
		GLogUtil.debug(TAG, "openDialog:");
		Message message = new Message();
		message.what = WebViewConstant.JS_OPEN_DIALOG;
		mHandler.sendMessage(message);
	}
	
	/**
	 * 获取定位地址
	 */
	@JavascriptInterface
	public void getAddInfoOld(final String callback) {
		// Opens the "location" preferences file once and keeps it in sp for later calls.
		if(this.sp ==null){
			this.sp = GApplication.getInstance().getContext().getSharedPreferences("location",Context.MODE_PRIVATE);
		}
		// Values are captured on the bridge thread, unlike getAddr. Arguments go to the callback
		// as address, signAddWarp, then signAddWeft, so the coordinate order is the reverse of
		// getAddr's.
		final String  signAdd = sp.getString("signAdd", "");	
		final Object  signAddWarp = GStore.getInst().getObject("signAddWarp");
		final Object  signAddWeft = GStore.getInst().getObject("signAddWeft");
		mHandler.post(new Runnable() {
			public void run() {
				webview.loadUrl("javascript:" + callback + "('"+ jsString(signAdd) + "','"+ jsString(signAddWarp) + "','"+ jsString(signAddWeft)  +"')");
			}
		});
	}
	
	
	/**
	 * 获取最精确的地址信息
	 */
	@JavascriptInterface
	public void getAddInfo(final String callback) {
		// Only forwards the callback name to JS_GO_GD_LOCATE_SERVICE; the reply to the page is
		// sent by the handler's owner.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		message.setData(bundle);
		message.what = WebViewConstant.JS_GO_GD_LOCATE_SERVICE;
		mHandler.sendMessage(message);

	}
	
	
	/**
	 * 确认框
	 */
	@JavascriptInterface
	public void showConfirmMessage(String content,String yescallback,String nocallback) {
		// Carries the message text and the names of the page functions for the yes and no choices.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("content", content);
		bundle.putString("yescallback", yescallback);
		bundle.putString("nocallback", nocallback);
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_CONFIRM_MESSAGE;
		mHandler.sendMessage(message);

	}

	/**
	 * 引导页
	 */
	@JavascriptInterface
	public void openLeading(final String callback,String str) {
		// Forwards the callback name and str under JS_OPEN_LEADING.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		bundle.putString("str", str);
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_LEADING;
		mHandler.sendMessage(message);
		
	}
	
	
	
	/**
	 * 地址选择框
	 */
	@JavascriptInterface
	public void openAddressPicker(String callback) {
		// Forwards only the callback name; the picker reports its choice through that function.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_ADDRESS_PICKER;
		mHandler.sendMessage(message);
		
	}
	
	/**
	 * 上传附件
	 * 
	 * @param url
	 *            上传地址
	 * @param callback
	 *            回调函数
	 */
	@JavascriptInterface
	public void startUploadPics(String url, String callback, String type) {
		// Same keys as startUpload, but sends JS_OPEN_UPLOAD_IMGS.
		Message message = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("callback", callback);
		bundle.putString("url", url);
		bundle.putString("type", type);
		message.setData(bundle);
		message.what = WebViewConstant.JS_OPEN_UPLOAD_IMGS;
		mHandler.sendMessage(message);
	}
	
	
	
	
	
	/**
	 * 获取Token
	 */
	@JavascriptInterface
	public void getTokenId(final String callback) {

		UserInfoModel userInfo =	UserInfoManager.getInstance().getUser();
		// The page's callback is always called, either with the escaped token or with '' when
		// there is no user or no token.
		if(userInfo != null && userInfo.getTokenId() != null){
			final String  tokenId = userInfo.getTokenId();
			mHandler.post(new Runnable() {
				public void run() {
					webview.loadUrl("javascript:" + callback + "('"+ jsString(tokenId) +"')");
				}
			});
		}else{
			mHandler.post(new Runnable() {
				public void run() {
					webview.loadUrl("javascript:" + callback + "('')");
				}
			});
		}

	}
	
	
	
	/**
	 * 获取百度标识
	 */
	@JavascriptInterface
	public void getBaiDuId(final String callback) {
		// All three ids come from saved preferences. The callback gets appId, userId, channelId
		// and "1", which is a different order and set from setUserInfo's callback.
		final String appId = PreferenceUtil.getInstance
				(GApplication.getInstance().getContext()).getIsAppidInfo();
		
		final String userId =  PreferenceUtil.getInstance
				(GApplication.getInstance().getContext()).getIsUseridInfo();
		
		final String channelId = PreferenceUtil.getInstance
				(GApplication.getInstance().getContext()).getIsChannelidInfo();
		mHandler.post(new Runnable() {
			public void run() {
				webview.loadUrl("javascript:" + callback + "('"+ jsString(appId) +"','"+ jsString(userId)+"','"+jsString(channelId)+"','"+"1"+"')");
			}
		});
	}
	
	
	
}
