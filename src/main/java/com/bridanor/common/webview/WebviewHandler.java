/*
 * Turns numbered messages into device actions: dialing, texting, starting activities and services,
 * switching tabs, sharing, confirm dialogs and a one-shot location lookup. Each case reads its
 * arguments from the message's data Bundle, and codes that no case matches go to
 * OnOperateOtherMessage.handleOtherMessage. Results go back as call strings such as name('a','b')
 * through OnOperateOtherMessage.post. The location path spans two methods: the request stores
 * mcallback and starts the client, and onLocationChanged later answers with that same name. The
 * logout, confirm, location and default paths call the listeners without a null check, so both
 * setters must run before such messages arrive.
 */
package com.bridanor.common.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.TabHost;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bridanor.app.activity.CustomDialog;
import com.bridanor.app.activity.GdLocateService;
import com.bridanor.app.activity.LocateByUrlService;
import com.bridanor.app.activity.MainActivity;
import com.bridanor.app.activity.QrCodeImgActivity;
import com.bridanor.app.activity.map.RoutePlanActivity;
import com.bridanor.common.appclass.AppRString;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.zxing.activity.CaptureActivity;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;

/**
 * Runs every message on the Looper passed in and also receives location results, so it is both the
 * sender's target and the location client's listener.
 */
public class WebviewHandler extends android.os.Handler implements AMapLocationListener {
	public static String TAG = "GRsource";	//日志标志 
	/**
	 * Only the Activity constructor sets this, so a handler built with the other constructors
	 * cannot serve cases that start activities or read system services.
	 */
	private Activity mContext;
	/**
	 * Opened lazily from the "location" preferences the first time a location result arrives.
	 */
	private SharedPreferences sp = null;
	
	/**
	 * Replaced on every location request; the previous client is destroyed first.
	 */
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Function name from the latest location request; a newer request overwrites it before an
	 * older result can use it.
	 */
	private String mcallback = "";
	/**
	 * Built only in the Activity constructor; share() relies on it.
	 */
	private ShareUtil shareUtil;


	public WebviewHandler() {
		super();
	}
	
	public WebviewHandler(Activity context, Looper looper) {
		super(looper);
		this.mContext=context;
		
		// Platforms are configured first, and the QQ and QZone handlers are added to the social
		// SDK after that.
		if (shareUtil == null) {
			shareUtil=new ShareUtil(mContext);
			shareUtil.configSharePlatforms();
			addQQQZonePlatform();
		}

	}

	public WebviewHandler(Looper looper) {
		super(looper);
	}

	protected OnOperatePageListener mOpPage;
	
	public void setmOpOtherMessage(OnOperateOtherMessage mOpOtherMessage) {
		this.mOpOtherMessage = mOpOtherMessage;
	}

	protected OnOperateOtherMessage mOpOtherMessage;

	public void setmOpPage(OnOperatePageListener mOpPage) {
		this.mOpPage = mOpPage;
	}
	public ShareUtil getShareUtil() {
		return shareUtil;
	}

	@Override
	public void handleMessage(Message msg) {
		Bundle bundle;
		switch (msg.what) {
			case WebViewConstant.JS_OPEN_LOAD_PAGE:
				if(mOpPage!=null)
					mOpPage.openLoadPage();
				break;
	        case WebViewConstant.JS_CLOSE_LOAD_PAGE:
	        	if(mOpPage!=null)
	        		mOpPage.closeLoadPage();
			    break;
			/**
			 * 关闭输入法
			 */	
	        case WebViewConstant.JS_CLOSE_INPUT:
	        	closeInputMethodManager();
			    break;	    	    
			/**
			 * 拨打电话
			 */
			case WebViewConstant.JS_MAKE_CALL:
				 // The sender puts the number under the key phoneNumber in the message data.
				 bundle = msg.peekData();
				 String phoneNumber = bundle.getString("phoneNumber");
				 TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				 // A call is started only when the phone is idle; during a call this case does
				 // nothing.
				 if(tm.getCallState() == TelephonyManager.CALL_STATE_IDLE){  
	                 // 没有拨号权限时打开拨号界面
	                 Intent phoneIntent = new Intent(ContextCompat.checkSelfPermission(mContext,
	                         Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED ? "android.intent.action.CALL" : Intent.ACTION_DIAL,
	                         Uri.parse("tel:" + phoneNumber));   
	                 //启动   
	                 mContext.startActivity(phoneIntent);   
	             } 
				 break; 
			/**
			 * 发送短信
			 */
			case WebViewConstant.JS_SEND_NOTE:
				 Intent sendIntent = new Intent();
			     sendIntent.setAction(Intent.ACTION_SENDTO); 
			     bundle = msg.peekData();
			     String content = bundle.getString("content");
			     // The recipient goes in the smsto URI and the text in the sms_body extra, so the
			     // messaging app opens a draft rather than sending.
			     sendIntent.setData(Uri.parse("smsto:" + bundle.getString("phoneNumber")));
			     sendIntent.putExtra("sms_body", content);
			     mContext.startActivity(sendIntent);
				break;
			/**
			 * 返回h5页面
			 */
			case WebViewConstant.JS_OPEN_INDEX:
			// Both codes store the tab index and then bring up MainActivity, which can read
			// MainTaborder to pick its tab.
			case WebViewConstant.JS_TOW_PAGE_TAB_ORDER:
				bundle = msg.peekData();
				int tabid = bundle.getInt("tabid");
				
				GStore.getInst().putObject("MainTaborder", tabid);
				GApplication.getInstance().startActivity(mContext,
						MainActivity.class, null, 1);
				break;
			/**
			 * 二维码图片
			 */
			case WebViewConstant.JS_GO_QRCODEIMG_ACTIVITY: 
				bundle = msg.peekData();
				String str = bundle.getString("str");
				Intent qrCodeImgIntent = new Intent(mContext, QrCodeImgActivity.class);
				qrCodeImgIntent.putExtra("str", str);
				mContext.startActivity(qrCodeImgIntent); 
				break;
			/**
			 * tab切换
			 */
			case WebViewConstant.JS_TAB_ORDER:
				
				bundle = msg.peekData();
				int tabIndex = bundle.getInt("tabid");
				
				GStore.getInst().putObject("MainTaborder", tabIndex);
				// The TabHost must already be stored in GStore under "TabHost"; this case switches
				// the tab in place without starting an activity.
				TabHost tabHost = (TabHost) GStore.getInst().getObject("TabHost");
				tabHost.setCurrentTab(tabIndex);
				
				break;
			/**
			 * 打开新页面
			 */
			case WebViewConstant.JS_OPEN_VIEW:
				bundle = msg.peekData();
				String viewName = bundle.getString("viewName");
				// A null or empty viewName is ignored.
				if(viewName!=null && !"".equals(viewName)){
					Class myclass = null;
					try {
						// viewName must be a fully qualified class name; an unknown name only
						// prints a stack trace and nothing opens.
						myclass = Class.forName(viewName);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
					if(myclass != null){
						Intent intent = new Intent(mContext, myclass);
						String parameterName = bundle.getString("parameters");
						if(parameterName != null && !"".equals(parameterName)){
							// parameters lists bundle keys separated by commas, and each key's
							// value is copied as an extra; for "id,name" the extras id and name
							// are copied, while "id, name" would look up the key " name" because
							// nothing is trimmed.
							String[] parameters = parameterName.split(",");
							for(String s : parameters){
								intent.putExtra(s, bundle.getString(s));
							}
						}
						mContext.startActivity(intent);
					}
				}
				break;
			/**
			 * 扫一扫
			 */
			case WebViewConstant.JS_GO_SCAN_ACTIVITY:
				Intent scanIntent = new Intent(mContext, CaptureActivity.class);
				// The scan result comes back to the activity's onActivityResult under request code
				// GET_CODE.
				mContext.startActivityForResult(scanIntent, WebViewConstant.GET_CODE);
				break;
			case WebViewConstant.JS_GO_MAP_ACTIVITY:
				
				break;
			case WebViewConstant.JS_OPEN_PHOTO:
				
				break;
			/**
			 * 用户登录
			 */
			case WebViewConstant.JS_OPEN_LOGIN:
			case WebViewConstant.JS_OPEN_ME_LOGIN:
				Class myclass = null;
				try {
					// Loaded by name, so a build without this class only logs the exception.
					myclass = Class.forName("com.bridanor.app.activity.me.UserLoginActivity");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(myclass != null){
						Intent intent = new Intent(mContext, myclass);
						mContext.startActivityForResult(intent, WebPageSupport.REQUEST_LOGIN);				
				}
				break;
				
			/*
			 * 退出登录
			 * */
			case WebViewConstant.JS_OPEN_LOGOUT:
				// Needs mOpPage to be set.
				mOpPage.logout();
				break;
			/*
			 * 启动定位服务
			 * */
			case WebViewConstant.JS_GO_LOCATE_SERVICE:
				Intent intentLocateService = new Intent(mContext, GdLocateService.class);
				if(mContext != null){
					mContext.startService(intentLocateService);
				}
                break;
			/*
			 * 获取网络定位
			 * */
			case WebViewConstant.JS_GO_GD_LOCATE_SERVICE:
				bundle = msg.peekData();
				// The callback name is saved first, because the answer comes later in
				// onLocationChanged.
				mcallback = bundle.getString("callback");
				startLocation();
			    break;
			
			/*
			 * 获取参数callback、userid和url
			 * */
			case WebViewConstant.JS_GO_LOCATE_BYURL_SERVICE:
				bundle = msg.peekData();
				String callback= bundle.getString("callback");
				String userid =bundle.getString("userid");
				String url= bundle.getString("url");
				// callback, userid and url are handed to LocateByUrlService unchanged as extras.
				Intent locateIntent = new Intent(mContext, LocateByUrlService.class);
				locateIntent.putExtra("callback",callback);
				locateIntent.putExtra("userid",userid);
				locateIntent.putExtra("url",url);
				
				if(mContext != null){
					mContext.startService(locateIntent);
				}
			    break;
			/**
			 * 分享
			 */
			case WebViewConstant.JS_OPEN_SHARE:
				    bundle = msg.peekData();
					String title = bundle.getString("title");
					String shareContent = bundle.getString("content");
					String targetUrl = bundle.getString("targetUrl");
					String imageUrl = bundle.getString("imageUrl");
					
					// share() rejects a missing title or content, so no check is done here.
					ShareModel shareModel = new ShareModel(title,shareContent,targetUrl,imageUrl);
					share(shareModel);
				break;
			case WebViewConstant.JS_GO_VOICE_SERVICE:
				// This class gives showYuYinDialog an empty body, so this code does nothing unless
				// a subclass overrides it.
				showYuYinDialog();
				break;
			/**
			 * 路线规划
			 * */
			case WebViewConstant.JS_GO_MAP_LINE_ACTIVITY:
				Intent routePlanIntent = new Intent(mContext,RoutePlanActivity.class);
				// The message code doubles as the request code, so the result can be matched to
				// this request.
				mContext.startActivityForResult(routePlanIntent, WebViewConstant.JS_GO_MAP_LINE_ACTIVITY);
				break;
			/*
			 * 聊天
			 * */
			case WebViewConstant.JS_LOGIN_CHAT:
				bundle = msg.peekData();
				// Sent as a broadcast with action "loginchat"; the user fields travel in the
				// extras bundle and callback as its own extra.
				Intent chatIntent = new Intent("loginchat");
				Bundle chatBundle = new Bundle();
				chatBundle.putSerializable("usercode",bundle.getString("usercode"));
				chatBundle.putSerializable("username",bundle.getString("username"));
				chatBundle.putSerializable("hydm",bundle.getString("hydm"));
				// sysid comes from the app's meta-data through CommonUtil.getMetaValue, not from
				// the message.
				chatBundle.putSerializable("sysid",CommonUtil.getMetaValue(mContext, "sysid"));
				String biaoJi = bundle.getString("bidurl");
				// bidurl is stored only when it is non-empty, so an earlier stored value stays in
				// place otherwise.
				if(biaoJi!=null&&!"".equals(biaoJi)){
					
					GStore.getInst().putObject("bidurl", biaoJi);
				}
				chatIntent.putExtra("callback",bundle.getString("callback"));
				chatIntent
						.putExtras(chatBundle);
				mContext.sendBroadcast(chatIntent);
				break;
			/*
			 * 支付宝支付
			 * */
			case WebViewConstant.JS_OPEN_ALIPAY:
				bundle = msg.peekData();
				String goodsName = bundle.getString("goodsName");
				String description = bundle.getString("description");
				String price = bundle.getString("price");
				String payCallback = bundle.getString("callback");
				Class payClass = null;
				try {
					// Loaded by name like the login screen; when it is absent the payment is
					// skipped after the stack trace.
					payClass = Class.forName("com.bridanor.pay.activity.AlipayActivity");
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(payClass != null){
					Intent payIntent = new Intent(mContext, payClass);
					payIntent.putExtra("goodsName", goodsName);
					payIntent.putExtra("description", description);
					payIntent.putExtra("price", price);
					payIntent.putExtra("callback", payCallback);
					// JS_OPEN_ALIPAY is reused as the request code for matching the payment
					// result.
					mContext.startActivityForResult(payIntent, WebViewConstant.JS_OPEN_ALIPAY);
				}
				break;
			case WebViewConstant.JS_OPEN_LOCATION_MAP:
				bundle = msg.peekData();
				String mapViewName = bundle.getString("viewName");
				Class mapClass = null;
				try {
					mapClass = Class.forName(mapViewName);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
				if(mapClass != null){
						Intent mapIntent = new Intent(mContext, mapClass);
						// The map screen gets its data as a single json string extra.
						mapIntent.putExtra("json",bundle.getString("json"));
				mContext.startActivity(mapIntent);
				}
				break;
			
			case WebViewConstant.JS_OPEN_CONFIRM_MESSAGE://应用内弹出框OK和cancel的回调函数
				bundle = msg.peekData();
				String dialogContent = bundle.getString("content");
				final String yescallback = bundle.getString("yescallback");
				final String nocallback = bundle.getString("nocallback");
				
				CustomDialog.Builder confirmBuilder = new CustomDialog.Builder(mContext);
				confirmBuilder.setMessage(dialogContent);
				confirmBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(yescallback != null && !"".equals(yescallback)){
							// The stored name becomes a call with no arguments, for example
							// "onYes" becomes "onYes()"; an empty name posts nothing.
							mOpOtherMessage.post(yescallback+"()");
						}
					}
				});

				confirmBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if(nocallback != null && !"".equals(nocallback)){
							mOpOtherMessage.post(nocallback+"()");
						}

					}
				});

				// Each dialog is built fresh, and the final strings captured above keep each one
				// tied to the callbacks of its own message.
				confirmBuilder.create().show();
				
				break;
			default:
				// Unmatched codes are logged and then passed on with their data to
				// mOpOtherMessage.
				GLogUtil.debug(TAG, msg.what + "");
				bundle = msg.peekData();
				mOpOtherMessage.handleOtherMessage(msg.what, bundle);
				break;
		}
		// Called after the switch, so base Handler handling still runs for every message.
		super.handleMessage(msg);
	}
	
	   //关闭键盘事件
    protected void closeInputMethodManager ( ) {
        // Hiding needs the focused view's window token, so nothing happens when no view has focus.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && mContext.getCurrentFocus() != null) {
           imm.hideSoftInputFromWindow(mContext.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

	/**
	 * The only methods called in this class are openLoadPage, closeLoadPage and logout.
	 */
	public interface OnOperatePageListener {
		void openLoadPage();

		void closeLoadPage();

		void retValue(String value);
		
		void logout();

	}

	public interface OnOperateOtherMessage {
		/**
		 * Receives every message code that handleMessage does not handle itself, along with its
		 * data.
		 */
		void handleOtherMessage(int pid, Bundle bundle);
		/**
		 * Receives finished call strings, for example a confirm callback or a location answer.
		 */
		void post(String postmessage);

	}
    
	public void showYuYinDialog(){
		
	}
	
	protected void share(ShareModel shareModel){
		
		// A missing title or content shows a toast and stops, so the share panel never opens with
		// empty text.
		if (StringUtil.isEmpty(shareModel.getTitle())) {
		       Toast.makeText(mContext, "分享标题不能为空", Toast.LENGTH_SHORT).show();
		       return;
		}
		if (StringUtil.isEmpty(shareModel.getContent())) {
		      Toast.makeText(mContext, "分享内容不能为空", Toast.LENGTH_SHORT).show();
		      return;
		}
		shareUtil.setShareContent(shareModel);
        //设置分享平台
        shareUtil.getUMSocialService().getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.SMS);
		shareUtil.getUMSocialService().openShare(mContext, false);
		
	}
	
	/**
	 * 添加qq与qqzone
	 */
	public void addQQQZonePlatform() {
		AppRString appRString = AppRString.getInstance(mContext);
		// The QQ app id and key are looked up through AppRString by name, using the package name
		// as a prefix.
		String appId = appRString.getRString(appRString.getPackageName()
				+ ".qq.appid");
		String appKey = appRString.getRString(appRString.getPackageName()
				+ ".qq.appkey");
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				mContext, appId, appKey);
		// A target URL is set only on the QQ handler; QZone is registered with the id and key
		// alone.
		qqSsoHandler.setTargetUrl("http://www.umeng.com/social");
		qqSsoHandler.addToSocialSDK();

		// 添加QZone
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				mContext, appId, appKey);
		qZoneSsoHandler.addToSocialSDK();
	}
	
	
	private void startLocation(){
		// 上一次定位的client先销毁
		if (locationClient != null) {
			// Destroying the old client stops it from delivering a late result for an earlier
			// request.
			locationClient.onDestroy();
		}
		//初始化client
		locationClient = new AMapLocationClient(mContext.getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
    	locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 只是一次定位
		locationOption.setOnceLocation(true);
		// 设置返回地址信息
		locationOption.setNeedAddress(true);
		// 给定位客户端对象设置定位参数
		locationClient.setLocationOption(locationOption);
		// 	启动定位
		locationClient.startLocation();
		
			            
	}
	@Override
	public void onLocationChanged(AMapLocation loc) {
		// An error code of 0 means success; a null result or any other code falls back to the last
		// stored values.
		if (loc != null && loc.getErrorCode() == 0) {	
			Log.i(TAG, loc.getAddress());
			if (sp == null) {
				sp = mContext.getSharedPreferences("location", Context.MODE_PRIVATE);
			}
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("signAdd", loc.getAddress());
			// commit writes the address synchronously, so the fallback branch can read it from
			// preferences on later failures.
			ed.commit();
			GStore.getInst().putObject("signAdd", loc.getAddress());
			// Longitude is stored under signAddWarp and latitude under signAddWeft, the keys the
			// fallback branch reads back.
			GStore.getInst().putObject("signAddWarp", loc.getLongitude());
			GStore.getInst().putObject("signAddWeft", loc.getLatitude());
			GStore.getInst().putObject("PROVINCE", loc.getProvince());
			GStore.getInst().putObject("CITY", loc.getCity());
			
			// The address goes through WebViewHelper.jsString before it is quoted; with mcallback
			// "setLoc" at longitude 116.3 and latitude 39.9 the post is
			// setLoc('addr','116.3','39.9').
			mOpOtherMessage.post(mcallback+ "("+ "'"+WebViewHelper.jsString(loc.getAddress())+"','"+loc.getLongitude() +"','"+loc.getLatitude()+"')");

		}else{
			if (sp == null) {
				sp = mContext.getSharedPreferences("location", Context.MODE_PRIVATE);
			}
			// The fallback gives the saved address, or "" if none was ever saved, along with
			// whatever coordinates GStore holds from an earlier success.
			Object useraddress = sp.getString("signAdd", "");
			Object longitude = GStore.getInst().getObject("signAddWarp");
			Object latitude = GStore.getInst().getObject("signAddWeft");
			mOpOtherMessage.post(mcallback+ "("+ "'"+WebViewHelper.jsString(useraddress) +"','"+longitude +"','"+latitude +"')");

		}
		
	}
}
