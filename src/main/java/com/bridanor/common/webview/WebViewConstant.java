/*
 * Holds integer codes for actions requested from web pages, a request code, and the string keys
 * used for Intent extras. It has no behaviour of its own. All JS_ values are distinct, so code
 * that switches on them can tell every action apart; a new action needs a number that is still
 * unused.
 */
package com.bridanor.common.webview;

public class WebViewConstant {
	//以下都是点击详情
	public final static int JS_OPEN_INDEX = 2;	//模块
	public final static int JS_OPEN_LOGIN = 3;	//登录
	public final static int JS_OPEN_LOGOUT = 4;	//退出登录
	/**
	 * Codes are declared out of numeric order; the value alone identifies the action, not its
	 * position in the list.
	 */
	public final static int JS_OPEN_MODULE = 1;	//打开模块(原生到原生)
	public final static int JS_MAKE_CALL = 11;	//打电话
	public final static int JS_SEND_NOTE = 10;	//发短信
	public final static int JS_CLOSE_PAGE = 14; //关闭当前页面，切换到指定页面
	public final static int JS_OPEN_PAGE = 12;	//打开页面
	public final static int JS_SWITCH_PAGE = 13;	//切换页面 
	public final static int JS_SELECT_PAGE = 15;// 打开页面，并选中指定的底bar
	public final static int JS_CLOSE_INPUT = 16;// 关闭input输入
	public final static int JS_OPEN_VIEW = 17;
	public final static int JS_OPEN_DIALOG = 18;
	public final static int JS_GO_MAP_ACTIVITY = 20;	//打开地图并显示多个标注定位
	public final static int JS_GO_MAP_LINE_ACTIVITY = 50;	//打开地图并显示路线
	public final static int JS_GO_SCAN_ACTIVITY = 21;	//打开二维码扫描
	public final static int JS_OPEN_PHOTO = 22;		//打开本地相册或者拍取照片
	public final static int JS_GO_LOCATE_SERVICE = 23;
	public final static int JS_GO_LOCATE_BYURL_SERVICE = 51;
	public final static int JS_GO_GD_LOCATE_SERVICE = 49;
	public final static int JS_GO_VOICE_SERVICE = 24;
	public final static int JS_OPEN_SHARE = 25; //分享
	public final static int JS_OPEN_LOAD_PAGE = 26;	//打开缺省页面
	public final static int JS_CLOSE_LOAD_PAGE = 27;//关闭缺省页面
    public final static int JS_GO_QRCODEIMG_ACTIVITY = 28;//二维码生成
    public final static int JS_CLOSE_GUIDE_PAGE = 29;//关闭引导页面
    public final static int JS_TAB_ORDER = 30;// 是否小于2个页面则关闭当前页面，切换到指定页面
    /**
     * Codes 30 and 31 share one description and differ only in value. The same holds for 32 and
     * 33.
     */
    public final static int JS_TOW_PAGE_TAB_ORDER = 31;// 是否小于2个页面则关闭当前页面，切换到指定页面
    public final static int JS_SAVE_USERINFO = 32;//保存用户登录信息
    public final static int JS_SAVE_USERINFO2 = 33;//保存用户登录信息
    //第三方上传插件
    public final static int JS_OPEN_UPLOAD = 34;//新闻上传
    public final static int JS_OPEN_ALIPAY = 35;//打开支付宝
    public final static int JS_LOGIN_CHAT = 36;//登录即时通讯
    public final static int JS_OPEN_ME_LOGIN = 39;	//新闻登陆
    
    //拍照选择的三种。选择常用地址,添加背景前  ，选择层级
    public final static int JS_OPEN_CONFIRM_MESSAGE = 45;	//打开confirm
    public final static int JS_OPEN_LOCATION_MAP = 44;	//选择地址  在地图中选
    public final static int JS_OPEN_LEADING = 46;	//乘机人 下书人（背景） 选择
    public final static int JS_OPEN_ADDRESS_PICKER = 47;	//选择地址 选择常用地址
    public final static int JS_OPEN_UPLOAD_IMGS = 48;	//上传多张图片
    
    
    
    
    
	
	
	/**
	 * Zero lies outside the JS_ codes, which start at 1.
	 */
	public final static int GET_CODE = 0;			//扫描二维码返回码
	
	/**
	 * Extra keys are case-sensitive strings, so sender and receiver must both use these constants.
	 */
	public final static String INTENT_KEY_DTLURL = "detailUrl";//界面跳转需要关闭或者刷新
	public final static String INTENT_KEY_URL = "url";
	public final static String INTENT_KEY_HFLAG = "hflag";
	public final static String INTENT_KEY_RFLAG = "rflag";
	public final static String INTENT_KEY_TITLE = "title";
	public final static String INTENT_KEY_REOPEN = "reopen";
	public final static String INTENT_KEY_PATH = "photo_path";
	public final static String INTENT_BACK_BUTTON = "BackButton";
	public final static String INTENT_RESUME_NEEDREFRESH = "NeedRefresh";
	public final static String INTENT_VIEWNAME = "viewName";
	public final static String INTENT_PARAMETRS = "parameters";
	public final static String INTENT_CALLBACK = "callback";
	public final static String INTENT_PARAMETRT_ONE = "parameter1";
	public final static String INTENT_PARAMETRT_TWO = "parameter2";
	public final static String DISPLAY_APP_TITLE = "appTitle";
	/**
	 * Nested holder for one key, reached as WebViewConstant.STORE.BIDURL.
	 */
	public static class STORE
	{
		public static final String BIDURL = "bidurl";
	}
}
