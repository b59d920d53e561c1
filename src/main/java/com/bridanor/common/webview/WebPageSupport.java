/*
 * Shared page logic for a host that supplies an activity and forwards results. attach wires a
 * WebView to a WebViewHelper and to a main-looper WebviewHandler whose messages return to the
 * host, and the host passes non-page messages on to handleOtherMessage. That method opens module
 * screens and single-choice lists, pushes user info, or starts the picture flow. The host must
 * also pass its onActivityResult here so that photo, camera, album, scan, map and login results
 * are routed. The picture flow keeps the upload url, callback, type and camera file in fields
 * between steps, so one support object serves one page at a time.
 */
package com.bridanor.common.webview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridanor.app.Constant;
import com.bridanor.app.activity.MainActivity;
import com.bridanor.app.activity.ModuleActivity;
import com.bridanor.app.activity.PhotoDialog;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.http.ThreadPool;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.PreferenceUtil;
import com.bridanor.zxing.activity.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * WebViewActivity 与 WebViewFragment 共有的部分：设置 WebView 并注册 js 接口，处理 WebviewHandler
 * 交给页面容器的消息，以及所打开界面的返回结果。
 */
class WebPageSupport {

	/** 页面中 js 接口的名称 */
	static final String JS_NAME = "WebViewHelper";
	/** 选择图片来源（PhotoDialog）的请求码 */
	static final int REQUEST_PHOTO = WebViewConstant.JS_OPEN_UPLOAD;
	/**
	 * Request code whose result is handled in onActivityResult; it refreshes state only when a
	 * user is logged in afterwards.
	 */
	static final int REQUEST_LOGIN = 100;

	/** 页面容器 */
	interface Host {
		/**
		 * Used for dialogs, intents and preferences, so it must be non-null while messages are
		 * handled.
		 */
		Activity getHostActivity();

		void startForResult(Intent intent, int requestCode);

		/** 在页面中执行js */
		void post(String js);

		/**
		 * Called from the WebViewClient's onPageFinished.
		 */
		void pageFinished(WebView view, String url);

		/** 打开详情（openPage detail） */
		void openDetail();

		/** 关闭当前页面（close / goBack） */
		void closePage();
	}

	private static final String TAG = "WebPageSupport";

	private final Host host;
	/**
	 * Set by attach, which also creates helper and handler, so every other method needs attach to
	 * have run first.
	 */
	WebView webView;
	WebViewHelper helper;
	WebviewHandler handler;
	/**
	 * Saved from the upload message and read when the picture arrives after the result round
	 * trips; a newer upload message overwrites them.
	 */
	private String uploadUrl, uploadCallback, uploadType;
	/**
	 * The camera's output file, set before the camera starts and uploaded when it returns
	 * RESULT_OK.
	 */
	private File cameraFile;

	WebPageSupport(Host host) {
		this.host = host;
	}

	/** js、DOM存储，注册 js 接口，WebviewHandler 的消息交给 listener */
	<T extends WebviewHandler.OnOperatePageListener & WebviewHandler.OnOperateOtherMessage> void attach(WebView view,
			T listener) {
		webView = view;
		WebSettings settings = view.getSettings();
		// JavaScript must be on for page scripts and the js interface; DOM storage lets pages use
		// localStorage.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Because it runs on the main looper, its messages are handled on the UI thread whatever
		// thread sent them.
		handler = new WebviewHandler(host.getHostActivity(), Looper.getMainLooper());
		// The same listener receives both kinds of message, which the generic bound T guarantees.
		handler.setmOpPage(listener);
		handler.setmOpOtherMessage(listener);
		helper = new WebViewHelper(view, handler);
		// Exposed to page scripts as the global WebViewHelper.
		view.addJavascriptInterface(helper, JS_NAME);
		view.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				host.pageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				GLogUtil.error(TAG, "page error " + errorCode + ": " + failingUrl);
				// Any load error replaces the page with GConstant.URL_ERROR, which
				// getWebViewCanGoBack treats as a page that cannot go back.
				view.loadUrl(GConstant.URL_ERROR);
			}
		});
	}

	/**
	 * bundle carries the page's arguments and is read without a null check in the cases that use
	 * it.
	 */
	void handleOtherMessage(int what, Bundle bundle) {
		switch (what) {
		case WebViewConstant.JS_OPEN_MODULE:
		case WebViewConstant.JS_SWITCH_PAGE:
			// Switch page opens the module as a new screen and closes the current one; open module
			// stays inside a fragment host when there is one.
			openModule(bundle, what == WebViewConstant.JS_SWITCH_PAGE);
			break;
		case WebViewConstant.JS_OPEN_PAGE:
			host.openDetail();
			break;
		case WebViewConstant.JS_CLOSE_PAGE:
			host.closePage();
			break;
		case WebViewConstant.JS_SELECT_PAGE:
			singleSelect(bundle.getString("title"), bundle.getString("keyword"));
			break;
		case WebViewConstant.JS_CLOSE_GUIDE_PAGE:
			// Closing the guide starts MainActivity through GApplication.
			GApplication.getInstance().startActivity(host.getHostActivity(), MainActivity.class, null, 1);
			break;
		case WebViewConstant.JS_SAVE_USERINFO:
		case WebViewConstant.JS_SAVE_USERINFO2:
			saveUserInfo(bundle);
			break;
		case WebViewConstant.JS_OPEN_UPLOAD:
		case WebViewConstant.JS_OPEN_UPLOAD_IMGS:
			uploadUrl = bundle.getString("url");
			uploadCallback = bundle.getString("callback");
			uploadType = bundle.getString("type");
			// Keeps url, callback and type for the later upload, then asks for camera or album;
			// the answer comes back under REQUEST_PHOTO.
			host.startForResult(new Intent(host.getHostActivity(), PhotoDialog.class), REQUEST_PHOTO);
			break;
		default:
			GLogUtil.info(TAG, "no screen for message " + what);
			break;
		}
	}

	/** 打开模块页面（模块内的页面交给宿主的 onOpenFragemnt）；需要登录而未登录时先打开登录，页面可再次打开 */
	private void openModule(Bundle bundle, boolean closeCurrent) {
		// Only the exact string "1" requires login; the page has to open the module again after
		// logging in.
		if ("1".equals(bundle.getString("needlogin")) && !UserInfoManager.hasLogined()) {
			GConstant.TITLE = "";
			handler.sendEmptyMessage(WebViewConstant.JS_OPEN_LOGIN);
			return;
		}
		// A fragment host opens the page as a detail fragment instead of a new activity.
		if (!closeCurrent && host instanceof WebViewFragment) {
			((WebViewFragment) host).mCallback.onOpenFragemnt(bundle.getString("title"),
					CommonUtil.getLocalPage(bundle.getString("url")), bundle.getString("hflag"), bundle.getString("rflag"));
			return;
		}
		String detailUrl = bundle.getString(WebViewConstant.INTENT_KEY_DTLURL);
		Intent intent = new Intent(host.getHostActivity(), ModuleActivity.class);
		intent.putExtra(WebViewConstant.INTENT_KEY_URL, CommonUtil.getLocalPage(bundle.getString("url")));
		intent.putExtra(WebViewConstant.INTENT_KEY_TITLE, bundle.getString("title"));
		// A null or empty detail url is passed unchanged; any other is mapped by getLocalPage like
		// the main url.
		intent.putExtra(WebViewConstant.INTENT_KEY_DTLURL,
				detailUrl == null || detailUrl.length() == 0 ? detailUrl : CommonUtil.getLocalPage(detailUrl));
		intent.putExtra(WebViewConstant.INTENT_KEY_HFLAG, bundle.getString("hflag"));
		intent.putExtra(WebViewConstant.INTENT_KEY_RFLAG, bundle.getString("rflag"));
		host.getHostActivity().startActivity(intent);
		if (closeCurrent) {
			host.closePage();
		}
	}

	/** 单选列表：选项为页面以 keyword 保存的json数组，选中值回传给页面的 setSelectValue */
	private void singleSelect(String title, final String keyword) {
		JSONArray array;
		try {
			String json = GStore.getInst().getString(keyword);
			// Nothing stored gives an empty list; invalid JSON is logged and no dialog opens.
			array = new JSONArray(json == null ? "[]" : json);
		} catch (JSONException e) {
			GLogUtil.error(TAG, "singleSelect " + keyword + ": " + e.getMessage());
			return;
		}
		final String[] items = new String[array.length()];
		for (int i = 0; i < items.length; i++) {
			// optString turns non-string entries into their text.
			items[i] = array.optString(i);
		}
		new AlertDialog.Builder(host.getHostActivity()).setTitle(title)
				.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Tapping an item closes the list and returns the chosen text together
						// with its keyword.
						helper.setSelectValue(keyword, items[which]);
					}
				}).show();
	}

	/** 推送用户信息，与登录后 UserLoginActivity.loading2 所发相同 */
	private void saveUserInfo(Bundle bundle) {
		HttpParam param = new HttpParam();
		param.putMapParams("userName", bundle.getString("userName"));
		param.putMapParams("userId", bundle.getString("userId"));
		param.putMapParams("channelId", bundle.getString("channelId"));
		param.putMapParams("userCode", bundle.getString("userCode"));
		param.putMapParams("mobile", bundle.getString("mobile"));
		param.putMapParams("appId", bundle.getString("appId"));
		param.putMapParams("sysId", Constant.SYSID);
		// JS_SAVE_USERINFO and JS_SAVE_USERINFO2 send identical requests; bundle keys that are
		// missing give null.
		param.putMapParams("flag0", "1");
		param.setFinalUrl(Constant.PUSHSERVER + "/push/saveUserinfo.do");
		param.setFuncid("saveUser");
		// onCancel is empty, so cancelling does nothing extra.
		BaseAsyncTask task = new BaseAsyncTask(host.getHostActivity()) {
			@Override
			protected void onCancel() {
			}
		};
		task.setCallback(new CallBackListener() {
			@Override
			public void callBack(ReturnResult resultData) {
				// Only the result code is logged; the page is not told the outcome.
				GLogUtil.info(TAG, "saveUserinfo: " + resultData.getCode());
			}
		});
		task.execute(param);
	}

	/** 显示或隐藏加载提示（页面容器没有时不做） */
	static void showLoading(View prompt, boolean show) {
		if (prompt != null) {
			prompt.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/** 注销：清除用户、密码与页面存入的tokenid（同设置页的退出登录） */
	void logout() {
		UserInfoManager.getInstance().clearUser();
		PreferenceUtil.getInstance(host.getHostActivity()).setPassword("");
		PreferenceUtil.getInstance(host.getHostActivity()).saveString("tokenid", "");
	}

	void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// The scan text from CaptureActivity goes back to the page.
		case WebViewConstant.GET_CODE:
			if (resultCode == Activity.RESULT_OK && data != null) {
				helper.retZbarScanData(data.getStringExtra(CaptureActivity.EXTRA_RESULT));
			}
			break;
		case WebViewConstant.JS_GO_MAP_LINE_ACTIVITY:
			if (resultCode == Activity.RESULT_OK && data != null) {
				// Empty strings fill four of the arguments.
				helper.retMapLineData(data.getStringExtra("addr1name"), "", data.getStringExtra("addr1city"), "",
						data.getStringExtra("latitude1"), data.getStringExtra("longitude1"),
						data.getStringExtra("addr2name"), "", data.getStringExtra("addr2city"), "",
						data.getStringExtra("latitude2"), data.getStringExtra("longitude2"),
						data.getStringExtra("addrdistance"));
			}
			break;
		case REQUEST_LOGIN:
			// A login result counts only if a user is now logged in, whatever the result code; a
			// NEED_SET_LOCALSTORAGE broadcast then follows.
			if (UserInfoManager.hasLogined()) {
				UserInfoManager.getInstance().set2Page(false);
				host.getHostActivity().sendBroadcast(new Intent("NEED_SET_LOCALSTORAGE"));
			}
			break;
		case REQUEST_PHOTO:
			// Any other result code starts nothing, and the saved upload fields stay until the
			// next upload message.
			if (resultCode == PhotoDialog.CAMERA_RESULT_CODE) {
				File dir = new File(GConstant.PICTURE_TEMP);
				dir.mkdirs();
				// Each photo gets a new millisecond-stamped name, and the camera writes straight
				// to this file.
				cameraFile = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
				Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
				host.startForResult(camera, GConstant.PICS_CAMERA_RESULT_CODE);
			} else if (resultCode == PhotoDialog.ALBUM_RESULT_CODE) {
				Intent album = new Intent(Intent.ACTION_PICK);
				album.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				host.startForResult(album, GConstant.PICS_ALBUM_RESULT_CODE);
			}
			break;
		case GConstant.PICS_CAMERA_RESULT_CODE:
			// Requires a camera file set earlier by this object.
			if (resultCode == Activity.RESULT_OK && cameraFile != null) {
				upload(Uri.fromFile(cameraFile));
			}
			break;
		case GConstant.PICS_ALBUM_RESULT_CODE:
			// The content uri of the picked picture.
			if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
				upload(data.getData());
			}
			break;
		default:
			break;
		}
	}

	/** 图片缩到边长不超过 SAVE_SIZE_MAX 存入 PICTURE_TEMP，以文件上传，服务端的回答交给页面的回调 */
	private void upload(final Uri picture) {
		// The application context outlives the host activity during the background upload.
		final Context context = host.getHostActivity().getApplicationContext();
		// Snapshot taken now, so a later upload message cannot change this upload.
		final String url = uploadUrl, callback = uploadCallback, type = uploadType;
		final Handler main = new Handler(Looper.getMainLooper());
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				String answer;
				// Any failure, including an unreadable picture or a network error, ends with an
				// empty answer, so the page callback still runs.
				try {
					File file = scaledCopy(context, picture);
					HttpPost post = new HttpPost(url);
					post.setEntity(MultipartEntityBuilder.create().addTextBody("type", type == null ? "" : type)
							.addBinaryBody("file", file, ContentType.create("image/jpeg"), file.getName()).build());
					HttpResponse response = GHttpRequest.getHttpClient(context).execute(post);
					answer = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					GLogUtil.error(TAG, "upload: " + e);
					answer = "";
				}
				// Calls the page function named by callback with the answer, passed through
				// WebViewHelper.jsString, as one quoted argument; e.g. callback onUp with answer
				// ok gives onUp('ok').
				final String js = callback + "('" + WebViewHelper.jsString(answer) + "')";
				// WebView calls must run on the UI thread, so the script is posted to the main
				// looper.
				main.post(new Runnable() {
					@Override
					public void run() {
						host.post(js);
					}
				});
			}
		});
	}

	private static File scaledCopy(Context context, Uri picture) throws Exception {
		InputStream in = context.getContentResolver().openInputStream(picture);
		Bitmap source = BitmapFactory.decodeStream(in);
		in.close();
		// Never enlarges: with a limit of 1000, a 4000x3000 picture gets scale 0.25 and becomes
		// 1000x750, while a 600x400 picture keeps scale 1.
		float scale = Math.min(1f, GConstant.SAVE_SIZE_MAX / (float) Math.max(source.getWidth(), source.getHeight()));
		// At least 1 pixel per side, so a very thin picture does not round to zero.
		Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
				Math.max(1, Math.round(source.getHeight() * scale)), true);
		File dir = new File(GConstant.PICTURE_TEMP);
		dir.mkdirs();
		// Each upload writes a new millisecond-stamped file in PICTURE_TEMP, and nothing here
		// deletes it.
		File file = new File(dir, "upload_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		// Re-encoded as JPEG at quality 90 whatever the source format, matching the image/jpeg
		// part.
		scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return file;
	}
}
