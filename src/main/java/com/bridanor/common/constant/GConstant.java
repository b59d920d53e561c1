/*
 * Holds app-wide settings and keys in static fields. Non-final fields start empty and any code can
 * reassign them at run time, while final ones are fixed. STORE names the keys under which values
 * are kept in GStore.
 */
package com.bridanor.common.constant;

public class GConstant {

	/**
	 * Mutable values that stay empty until set elsewhere; readers see whatever was last assigned.
	 */
	public static String BASEPATH = "";
	public static String URL_ERROR = "file:///android_asset/ErrorAlert/ErrorAlert.html";
	public static String GDRES_PROJECT = "";// gdres包在工程中的文件夹名
	public static String PROJECT_ID = ""; // 工程编号
	public static String REQ_SUCESS = "1";// 连接成功
	public static String PICTURE_PATH = "";
	public static String PICTURE_TEMP = "";
	public static String VOICE_PATH = "";
	public static String TITLE ="";
	
	
	public final static String BASEDIRECTORY = "bridanor";// sdcard主目录
	public final static String GDRES = "gdres";
	/**
	 * Codes for activity results. Each one differs from the others, so a handler can tell the
	 * sources apart.
	 */
	public final static int PICS_CAMERA_RESULT_CODE = 11;// 从摄像头获取图片，返回结果码
	public final static int PICS_ALBUM_RESULT_CODE = 13;// 从相册选取图片，返回结果码
	public static final int ALBUM_BACK_DIRECTORY_DATA = 6;
	public static final int RESULT_CODE_OK = 100;// 正常返回
	public final static String PICTURE_TEMP_EXTENSION = ".tmp";

	public final static int SAVE_SIZE_MAX = 200;// 图片尺寸
	public final static int SAVE_SIZE_MIN = 100;
	
	/**
	 * BaseAsyncTask removes USERID, HYDM, FDHYDM, USERNAME, HYNAME, SHOPNO, SESSIONID and COOKIE
	 * when a session expires, then puts back a new SESSIONID.
	 */
	public static class STORE {
		public final static String USERID = "userid";
		public final static String HYDM = "hydm";
		public final static String USERNAME = "username";
		public final static String KEY = "key";
		public final static String FLAG = "FLAG";
		public final static String TABHOST = "TabHost";
		public final static String TABORDER = "MainTaborder";
		public final static String WEBVIEW_BARTITLE = "ObjectWebViewActivityBarTitle";// ObjectWebViewActivity
		public final static String WEBVIEW_URL = "ObjectWebViewActivityURL";// ObjectWebViewActivity
		public final static String SHOPNO = "shopno";
		public final static String FDHYDM = "mbcode";
		public final static String HYNAME = "hyname";
		public final static String SESSIONID = "sessionid";
		public final static String TOKENID = "tokenid";
		public final static String PROVINCE = "PROVINCE";
		public final static String CITY = "CITY";
		public final static String DISTRICT = "DISTRICT";
		public final static String COOKIE = "cookie";
		public final static String CATEGORYDATA = "categoryData";
		public final static String PROMPT = "prompt";
	}
}
