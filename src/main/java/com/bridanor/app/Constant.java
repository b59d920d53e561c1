/*
 * Shared configuration for the app: server base addresses, update, download and version settings,
 * preference and store keys, and UI flags, all held as static fields. A static block derives the
 * update download address from the update server and the package name. The nested PUSH and
 * BUSINESS classes group keys and timing for push messages and business screens. Non-final fields
 * can be reassigned at runtime.
 */
package com.bridanor.app;

public class Constant {

	 public static String ECCODE = "/v1";
	 public static String ECSERVER = "http://center.appvendor.example/goldenmobile";
	 public static String UPDATESERVER = "http://update.appvendor.example/golden-update-manager";//更新服务器	 
	 public static String IMAGE_BATH_PATH="http://file.wx.appvendor.example/webresource";
	 public static String CHATSERVER= "http://192.168.7.101:8080/goldenpn";
	 // 推送服务器
	 public static String PUSHSERVER = "http://apppush.pushvendor.example/golden-push-server";
	 public static String SYSID="000001";
	 
	/**
	 * 请求分页大小
	 */
	public static final String PAGESIZE = "10";
	/**
	 * 更新地址值
	 */
	public static String APK_URL = "";
	/**
	 * 存放版本号参数的地址Url
	 */
	public static String APK_VERSION = "";
	/**
	 * Domain suffix as a plain string.
	 */
	public static String DOMAIN = ".ecp.cloudvendor.example";
	/**
	 * 版本号
	 */
	public static String Version = "1.0.1";
	
	/**
	 * 存放缓存的网络根据地址key
	 */
	public static String PICJSOM = "picjson";
	/**
	 * 是否显示标題欄：
	 * 1.true :显示标題欄 ，2.false:不显示标題欄
	 */
	public static boolean IS_DISPLAY_HEADER = false;
	/**
	 * 底部筛选条页面
	 * */
	public static final String CATEGORYDATA="categoryData";
	
	//图片
	public static String IMG4="/app/phone/ad/images/ad/banner1-1.jpg&/app/phone/ad/images/ad/banner1-2.jpg&/app/phone/ad/images/ad/banner1-3.jpg&/app/phone/ad/images/ad/banner1-4.jpg";
	public static String UDID = "";
	public static String APK_SAVE = "";
	public static final String MSG_NOTIFY = "msg_notify";
	public static final String MSG_NOTIFY_SHOCK = "msg_notify_shock";
	public static final String MSG_NOTIFY_VOICE = "msg_notify_voice";
	//安卓文件名称
	
	public static String APK_NAME = "GoldenAppforWMS.apk";
	
	// 检查更新地址
	static {
		// Built once at class load, so it becomes UPDATESERVER followed by "/GoldenAppforWMS.apk".
		// Reassigning UPDATESERVER or APK_NAME later leaves APK_URL unchanged.
		APK_URL = UPDATESERVER+"/"+APK_NAME;
	};
	
	public static class PUSH {
	    public static final String MESSAGE = "message";
	    public static final String ISSHOWDTL = "isshowdetail";
	    /**
	     * 1000 * 60 * 5 = 300000 ms, that is five minutes.
	     */
	    public static Integer SLEEP_TIME = 1000 * 60 * 5;
	}
	
	public static class BUSINESS{
		public static final String STATUS = "mobstatus";
		public static final String KEYWORD = "keyword";
		public static final String ISBUY = "isbuy";
	}
}
