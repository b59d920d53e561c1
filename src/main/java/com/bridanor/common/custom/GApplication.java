/*
 * Application subclass that sets up the process at start-up and acts as the app-wide registry of
 * open activities. onCreate initializes resources, the map SDK, device info, the image loader and
 * the lock-pattern helper, then computes GConstant.BASEPATH, and only after that installs the
 * crash handler. initSysSetting, called separately, clears stored user data and cookies, creates
 * the working directories and checks the app key against manifest metadata, exiting on a mismatch.
 * activityList is kept in launch order and drives the back-stack helpers (isExist,
 * deleteActivityFront, startActivity) and exit(), which logs out with the server, finishes
 * everything and ends the process.
 */
package com.bridanor.common.custom;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.baidu.android.pushservice.PushManager;
import com.baidu.mapapi.SDKInitializer;
import com.bridanor.app.Constant;
import com.bridanor.common.appclass.AppAssets;
import com.bridanor.common.constant.GConstant;
import com.bridanor.common.crash.GCrashHandler;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ThreadPool;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.safe.GCryptUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.FileUtil;
import com.bridanor.common.util.StringUtil;
import com.bridanor.common.widget.lock.LockPatternUtils;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class GApplication extends Application {

	/**
	 * Tracked activities in the order they were added, oldest first; positions reported by isExist
	 * are 1-based indexes into this list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public String TAG = "GApplication";

	private LockPatternUtils mLockPatternUtils;
	private static GApplication instance;
	
	/**
	 * Application context captured in onCreate; static helpers such as initCookies and getContext
	 * read it, so they depend on onCreate having run.
	 */
	private static Context mContext;
	
	private static boolean isCookiesInited = false;
	
	private AppAssets mAppAssets;

	public static GApplication getInstance() {
		if (instance == null) {
			instance = new GApplication();
		}
		return instance;
	}
	
	public static Context getContext() {
		return mContext;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		GLogUtil.info(TAG, "GApplication  onCreate");
		//初始化常量
		GResource.getInstance(mContext);
		// 百度地图SDK的初始化
		SDKInitializer.initialize(this);
		// Initialized before the crash handler, whose reports read DeviceUtil's static fields.
		DeviceUtil.init(mContext);
		if (GApplication.instance == null) {
			instance = this;
		}
		initImageLoader();
		mLockPatternUtils = new LockPatternUtils(this);
		
		StringBuffer filepath = new StringBuffer();
		// BASEPATH ends with a separator in both cases: "<sdcard>/examplesoft/", or without external
		// storage "<the app's files folder>/examplesoft/".
		if (DeviceUtil.isExistSdCard()) {
			filepath.append(Environment.getExternalStorageDirectory())
					.append(File.separator)
					.append("examplesoft")
					.append(File.separator);
		} else {
			filepath.append(getFilesDir().getPath()).append(File.separator)
					.append("examplesoft")
					.append(File.separator);
		}
		GConstant.BASEPATH = filepath.toString();
		// Must follow the BASEPATH assignment, because the crash handler builds its CrashLog
		// directory from that path, under a subfolder named after the current process.
		GCrashHandler.getInstance().init(getApplicationContext(),getCurProcessName(getApplicationContext()));
	}

	public LockPatternUtils getLockPatternUtils() {
		return mLockPatternUtils;
	}
	
	private void initImageLoader() {
		// This configuration tuning is custom. You can tune every option, you
        // may tune some of them,
        // or you can create default configuration by
        // ImageLoaderConfiguration.createDefault(this);
        // method.
      ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new LruMemoryCache(2 * 1024 * 1024))
                .build();
		 // Memory cache is capped at 2 * 1024 * 1024 = 2,097,152 bytes, keeping only one cached
		 // size per image.
		 ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Resets to a logged-out state and prepares storage: clears user data and cookies, creates
	 * BASEPATH with tmp, image, audio and apk folders, empties temp and cache files, then runs the
	 * key check.
	 */
	public void initSysSetting() {
		clearAll();
		GCookie.removeCookie(mContext);
		File file = new File(GConstant.BASEPATH);
		// File drops the trailing separator, so the parent here is the directory that holds the
		// examplesoft folder.
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		if (!file.exists()) {
			file.mkdirs();
		}
		/** 初始化临时文件目录 **/
		GConstant.PICTURE_TEMP = GConstant.BASEPATH + "/" + "tmp";
		/** 初始化图片保存路径 **/
		GConstant.PICTURE_PATH = GConstant.BASEPATH + "/" + "image";
		/** 初始化语音保存路径 **/
		GConstant.VOICE_PATH = GConstant.BASEPATH + "/" + "audio";
		/**初始化APK保存路径**/
		Constant.APK_SAVE=GConstant.BASEPATH+"apk";
		new File(GConstant.PICTURE_TEMP).mkdirs();
		new File(GConstant.PICTURE_PATH).mkdirs();
		new File(GConstant.VOICE_PATH).mkdirs();
		new File(Constant.APK_SAVE).mkdirs();
		FileUtil.deleteAllTempFile();
		FileUtil.cleanCacheFile();
			
    	mAppAssets = AppAssets.getInstance(mContext);
    	// PROJECT_ID is derived from the package name split on literal dots; the dot is escaped
    	// because the pattern is a regex.
    	GConstant.PROJECT_ID = StringUtil.split(mAppAssets.getPackageName(), "\\.", -1);
    	GConstant.GDRES_PROJECT = "gdres";
    	//校验APP授权
    	String developer = CommonUtil.getMetaValue(this, "developer");
    	// Builds whose developer metadata is one of these three values skip the key check
    	// entirely.
    	if("dev_a".equals(developer) || "dev_b".equals(developer) || "dev_c".equals(developer)) {
    		return;
    	}
		String pack = mAppAssets.getPackageName();
		String app_name = GResource.getInstance().getString("app_name");
		String gapi_key = CommonUtil.getMetaValue(this, "gapi_key");
		// The signed input is the package name, the app_name string and the developer value
		// concatenated with no separator and encoded as UTF-8; the result must equal the gapi_key
		// metadata.
		String s = pack + app_name + developer;
		String sign = null;
		try {
			sign = GCryptUtil.encryptSign(s.getBytes("UTF-8"));
			// Any missing piece or a mismatch ends the app through exit(), as does any exception
			// thrown while signing.
			if (!(null != developer && null != pack && null != app_name
					&& null != sign && null != gapi_key && sign
					.equals(gapi_key))) {
				GLogUtil.error(TAG, "请先在示例APP开发平台申请KEY");
				exit();
			} else {
				GLogUtil.info(TAG, "verify pass");
			}
		} catch (Exception e) {
			e.printStackTrace();
			exit();
		}
    	//校验APP授权结束
	}

	private static void initCookies(final List<Cookie> cookies) {
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				GCookie.initCookies(mContext, cookies);
			}
		});
	}
	
	/**
	 * Persists every cookie currently in the store on a ThreadPool thread and returns before that
	 * work finishes; isCookiesInited is not consulted.
	 */
	public static void initCookiesIfHaveNot(CookieStore mCookieStore) {
		// 初始化COOKIES本地化
		List<Cookie> cookies = mCookieStore.getCookies();
		initCookies(cookies);
	}

	/** exit() 结束进程前等它发完 **/
	private Thread serverExitThread;

	/** 通知服务端客户端退出 **/
	private void doServerExit() {

		/**获取tokenid**/
		final String tokenid=GStore.getInst().getString("tokenid");
		final String userid=GStore.getInst().getString("userid");
		// tokenid and userid are read on the caller's thread before this thread starts, so exit()
		// can clear the store right after; request failures are only printed.
		serverExitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try{
					HttpParam param = new HttpParam();
					param.putMapParams("tokenid", tokenid);
					param.putMapParams("userid", userid);
					param.putMapParams("uuid", DeviceUtil.UUID);
					param.setFinalUrl(Constant.ECSERVER+"/m/exit.do");
					GHttpRequest.sendPost(param, mContext);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		serverExitThread.start();
	}
		
	/** 清除本地保存的用户数据 **/
	public void clearAll() {
		// Removes each known user key one by one, then clears the whole store.
		GStore.getInst().removeObject("userid");
		GStore.getInst().removeObject("hydm");
		GStore.getInst().removeObject("mbcode");
		GStore.getInst().removeObject("username");
		GStore.getInst().removeObject("hyname");
		GStore.getInst().removeObject("shopno");
		GStore.getInst().removeObject("sessionid");
		GStore.getInst().removeObject("key");
		GStore.getInst().removeObject("cookie");
		GStore.getInst().removeObject("tokenid");
		GStore.getInst().removeObject("userinfo");
		GStore.getInst().removeObject("contactid");
		GStore.getInst().removeObject("buyerid");
		GStore.getInst().removeObject("categoryData");
		GStore.getInst().removeObject("MainTaborder");		
		GStore.getInst().clear();
	}

    /**
     * Returns the 1-based position of the first activity whose class name equals actname, or 0 if
     * there is none; for the list [A, B, C] and B's name it returns 2.
     */
    public int isExist(String actname){
    	
    	int i=0;
    	int iIndex=0;
    	for (Activity act : activityList) {
    		iIndex=i+1;
			if(act.getClass().getName().equals(actname)){
				return iIndex;//说明存在
			}
			i++;
		}
    	return 0;
    }

	/**
	 * 添加Activity到容器中
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
		showsAllActivity("add");
	}
	
	public void back(){
		back(0);
	}
	
	public void back(int i){
		// back() passes size and so closes only the top activity; back(-1) passes size-1 and
		// closes the top two; a positive argument closes nothing.
		deleteActivityFront(activityList.size()+i);
	}
	
	/**
	 * Finishes and removes entries from the top down to 1-based position iIndex inclusive: with
	 * three entries and iIndex 2, the loop runs for i = 3 and 2, closing the third and second and
	 * leaving the first.
	 */
	public void deleteActivityFront(int iIndex){
		    GLogUtil.debug(TAG, "iIndex-----:"+iIndex);
			GLogUtil.debug(TAG, "size-----:"+activityList.size());			
			showsAllActivity("delete前");
			
			int i=activityList.size();
			while (i>=iIndex){
				activityList.get(i-1).finish();
				activityList.remove(i-1);
				i--;
			}
		
			showsAllActivity("delete后");
	}
	
    public void startActivity(Activity activity,Class<?> toActivityClass){
        this.startActivity(activity,toActivityClass,null);
    }
    
    public void startActivity(Activity activity,Class<?> toActivityClass,HashMap params){
        this.startActivity(activity,toActivityClass,params,0);
    }
    
    /**
	 * iCloseActivity:非0时关闭当前Activity，为0时不关闭
	 * */
    public void startActivity(Activity activity,Class<?> toActivityClass,HashMap params,int iCloseActivity){

    	// If the target class is already open, it and everything above it are closed first, so the
    	// new instance takes its place instead of stacking a duplicate.
    	int i=isExist(toActivityClass.getName());

    	if(i!=0){
    		GLogUtil.debug(TAG, "exists-----:"+i+toActivityClass.getName());			
    	    deleteActivityFront(i);
    	}else{
    		GLogUtil.debug(TAG, "not exists-----:");	
    	}
				
        Intent intent = new Intent(activity, toActivityClass);
        
        if(params!=null){
            Set<?> entrySet = params.entrySet();  
            Iterator<?> iterator = entrySet.iterator();  
            while (iterator.hasNext()) {  
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();  
                // Keys and values both go through toString, so the receiving activity reads every
                // extra as a String.
                intent.putExtra(entry.getKey().toString(), entry.getValue().toString());  
            }
        }
        
        activity.startActivity(intent);
        
        // A nonzero flag finishes and untracks the calling activity after the new one has been
        // started.
        if(iCloseActivity!=0){
           this.removeActivity(activity);
        }
      
		showsAllActivity("start前:");


    }
    
    
    public void removeActivity(Activity activity){
		
        showsAllActivity("finish前:");

		activity.finish();
		
		if(activityList.contains(activity)){
             activityList.remove(activity);
		}else{
			GLogUtil.debug(TAG,"未找到Activity的名字-------:"+activity.getClass().getName());			
		}
		
		showsAllActivity("finish后:");
    }
	
    
	/**
	 * 判断activity是否正确。title为页面名称
	 */
	public boolean checkActivity(String title){
		
		// Compares against the most recently added activity, so at least one tracked activity is
		// required.
		Activity lActivity=activityList.get(activityList.size()-1);
		
		String ltitle=lActivity.getTitle().toString();
		
		GLogUtil.debug(TAG,"ltitle=:"+ltitle+"/title="+title);
		
		if(ltitle!=null&&title!=null&&title.equals(ltitle)){
			return true;
		}else{
			return false;
		}
	}
   
	
	
	/**
	 * 判断activity是否正确。activityName为Activity类名
	 */
	public boolean checkActivityByActivityName(String activityName){
		
		Activity lActivity=activityList.get(activityList.size()-1);
		
		String lname=lActivity.getClass().getName();
		
		GLogUtil.debug(TAG,"ltitle=:"+lname+"/title="+activityName);
		
		if(lname!=null&&activityName!=null&&lname.equals(activityName)){
			return true;
		}else{
			return false;
		}
	}
	
	
    /**
     * Unlike removeActivity, this only drops the activity from tracking and does not finish it.
     */
    public void removeActivityName(Activity activity){

		showsAllActivity("在activityList移除:"+activity+"前");

    	if(activityList.contains(activity)){
             activityList.remove(activity);
		}else{
			GLogUtil.debug(TAG,"未找到Activity的名字-------:"+activity.getClass().getName());			
		}
   
		showsAllActivity("在activityList移除:"+activity+"后");

    }
      
    /**
	 * 根据名称。获取已经开启的Activity
	 */
	
	public Activity getActivityByName(String name){
		
		Iterator<Activity> iterator = activityList.iterator();  
                             
		while (iterator.hasNext()) {  
			  Activity activity = iterator.next();   
              String className=activity.getClass().getName();
              // Matches when name appears anywhere in the fully qualified class name; the first
              // hit in list order, oldest first, wins.
              if(className.indexOf(name)>=0){
            	  return activity;
              }	
		}
		
		return null;
	}
	
	
   public void showsAllActivity(String pMessage){
        
		GLogUtil.debug(TAG,pMessage);
		
		Iterator<Activity> iterator = activityList.iterator();  
             
		int i=0;
		
		while (iterator.hasNext()) {  
			  Activity activity = iterator.next();
			  String name=activity.getClass().getName();
			  
			  GLogUtil.debug(TAG,i+":--------:"+name);			 
		      i++;
		}

   }

   /**
	 * 遍历所有Activity并finish
	 */
	public void exit() {
		
		// 向服务器发送客户端退出
		doServerExit();
		
		// doServerExit must run before clearAll, because it reads tokenid and userid from the
		// store that clearAll then empties.
		clearAll();
		
		GCookie.removeCookie(mContext);
		
		Iterator<Activity> iterator = activityList.iterator();  
            
		while (iterator.hasNext()) {  
			  Activity activity = iterator.next();
			  GLogUtil.debug(TAG,"结束Activity的名字-------:"+activity.getClass().getName());	
			  activity.finish();
			  
		}
		 activityList=null;
		 
		 
		 try{
             // Errors while stopping the push and IM services are swallowed so the shutdown
             // continues.
             stopBaiduPushService();
			 stopService("com.bridanor.im.service.IMService");
			 stopService("com.bridanor.im.service.IMServiceTest");
		 }catch(Exception err){			 
		 }
		 // The logout request gets up to 3 seconds to reach the server before the process ends.
		 try {
			 serverExitThread.join(3000);
		 } catch (InterruptedException e) {
		 }
			
		 System.exit(0);
	}
	

    /**
	 * 启动百度推送服务
	 */
	public void startBaiduPushService(){
		GLogUtil.info(TAG, "need startBaiduPushService");
		PushManager.startWork(getApplicationContext(),
				0,
				CommonUtil.getMetaValue(this, "api_key"));
	}
	
	/**
	 * 停止百度推送服务
	 */
	public void stopBaiduPushService(){
		stopService(new Intent("com.baidu.android.pushservice.PushService"));
	}
	
	/**
	 * 按Service路径启动<br><br>
	 * @param serviceName :包含包名，类名的path
	 */
	public void startService(String serviceName){
		if(!isServiceRunning(serviceName)){
			GLogUtil.info(TAG, "startService:"+serviceName);
			// The intent is limited to this app's package, and nothing is started if a matching
			// service is already running.
			startService(new Intent(serviceName).setPackage(getPackageName()));
		}
	}
	
	/**
	 * 按Service路径停止<br><br>
	 * @param serviceName :包含包名，类名的path
	 */
	public void stopService(String serviceName){
		if(isServiceRunning(serviceName)){
			GLogUtil.debug(TAG, "stopService:"+serviceName);
			stopService(new Intent(serviceName));
		}
	}
	
	/**
	 * 根据Service.class获取Service运行状态<br> 
	 * @param serviceName :包含包名，类名的path
	 * @return boolean
	 */
	public boolean isServiceRunning(String serviceName) {
		// Matches by class name and also requires the service to belong to this app's package,
		// taken from mAppAssets, which initSysSetting assigns.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = manager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo service : serviceList) {
			//必须为应用的包名
			ComponentName serviceCMP = service.service;
			if (serviceName.equals(service.service.getClassName()) && mAppAssets.getPackageName().equals(serviceCMP.getPackageName())) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Finds this process's name by its pid among the running processes and returns null when no
	 * entry matches.
	 */
	public static String getCurProcessName(Context context) {

		int pid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
			if (appProcess.pid == pid) {
				return appProcess.processName;
			}
		}
		return null;
	}
}
