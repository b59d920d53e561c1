/*
 * A started, unbound service that asks the AMap location client for one low-power fix with an
 * address each time it is started. A new client replaces the old one on every start. A successful
 * result is written to the "location" SharedPreferences and to GStore keys, where other code can
 * read the address, coordinates, province and city. The static getLocationStr turns a location
 * into readable lines and does not depend on the service's state.
 */
package com.bridanor.app.activity;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bridanor.common.custom.GStore;

public class GdLocateService extends Service implements AMapLocationListener{
	private String TAG = GdLocateService.class.getSimpleName();
	// 定位客户端及定位参数
	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;
	/**
	 * Created lazily in onStartCommand, which must run before onLocationChanged uses it.
	 */
	private SharedPreferences sp = null;
	/*
	 * 定位开始
	 */
	public static final int MSG_LOCATION_START = 0;
	/*
	 * 定位结束
	 */
	public static final int MSG_LOCATION_FINISH = 1;
	/*
	 * 停止定位
	 */
	public static final int MSG_LOCATION_STOP = 2;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (sp == null) {
			sp = getSharedPreferences("location", MODE_PRIVATE);
		}
		startLocation();
		Log.i(TAG, "startCommand");
		return super.onStartCommand(intent, flags, startId);
	}

	

	private void startLocation() {
		// 上一次定位的client先销毁
		if (locationClient != null) {
			// Destroying the previous client first keeps repeated starts from leaving several
			// clients running.
			locationClient.onDestroy();
		}
		// 初始化定位
		locationClient = new AMapLocationClient(getApplicationContext());
		// 初始化定位参数
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为低功耗模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
		// 设置定位监听
		locationClient.setLocationListener(this);
		// 设置定位一次
		locationOption.setOnceLocation(true);
		// 设置定位参数
		initOption();
		// initOption must run before this call, since the option object is applied to the client
		// here.
		locationClient.setLocationOption(locationOption);
		// 启动定位
		locationClient.startLocation();
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// An error code of 0 means success. Failed fixes are ignored, so earlier stored values
		// stay in place.
		if (loc != null && loc.getErrorCode() == 0) {
			Log.i(TAG, loc.getAddress());
			SharedPreferences.Editor edit = sp.edit();
			edit.putString("signAdd", loc.getAddress());
			// commit writes synchronously on the calling thread.
			edit.commit();
			GStore.getInst().putObject("signAdd", loc.getAddress());
			// "signAddWarp" holds the longitude and "signAddWeft" holds the latitude.
			GStore.getInst().putObject("signAddWarp", loc.getLongitude());
			GStore.getInst().putObject("signAddWeft", loc.getLatitude());
			GStore.getInst().putObject("PROVINCE", loc.getProvince());
			GStore.getInst().putObject("CITY", loc.getCity());
		}
	}

	@Override
	public void onDestroy() {
		if (locationClient != null) {
			// Stops and releases the client so it does not outlive the service.
			locationClient.onDestroy();
		}
		super.onDestroy();
	}
	
	
	private void initOption() {
		// 设置是否需要显示地址信息
		locationOption.setNeedAddress(true);
		/**
		 * 设置发送定位请求的时间间隔
		 */
		String strInterval ="";
		if (!TextUtils.isEmpty(strInterval)) {
			// Long.valueOf throws NumberFormatException on text that is not a number.
			locationOption.setInterval(Long.valueOf(strInterval));
		}
	}
	
	/**
	 * 格式化定位结果
	 */
	public static synchronized String getLocationStr(AMapLocation location) {
		// A null location gives null. Otherwise the text has a success section or a failure
		// section with the error code, info and detail, each field on its own line.
		if (null == location) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		// 判断定位是否成功
		if (location.getErrorCode() == 0) {
			sb.append("定位成功" + "\n");
			sb.append("定位类型: " + location.getLocationType() + "\n");
			sb.append("经    度    : " + location.getLongitude() + "\n");
			sb.append("纬    度    : " + location.getLatitude() + "\n");
			sb.append("精    度    : " + location.getAccuracy() + "米" + "\n");
			sb.append("提供者    : " + location.getProvider() + "\n");

			// A GPS provider adds speed, bearing and satellite count; any other provider adds
			// country, region codes, address and point of interest instead.
			if (location.getProvider().equalsIgnoreCase(
					android.location.LocationManager.GPS_PROVIDER)) {
				// 以下信息只有提供者是GPS时才会有
				sb.append("速    度    : " + location.getSpeed() + "米/秒" + "\n");
				sb.append("角    度    : " + location.getBearing() + "\n");
				// 获取当前提供定位服务的卫星个数
				sb.append("星    数    : " + location.getSatellites() + "\n");
			} else {
				// 提供者是GPS时是没有以下信息的
				sb.append("国    家    : " + location.getCountry() + "\n");
				sb.append("省            : " + location.getProvince() + "\n");
				sb.append("市            : " + location.getCity() + "\n");
				sb.append("城市编码 : " + location.getCityCode() + "\n");
				sb.append("区            : " + location.getDistrict() + "\n");
				sb.append("区域 码   : " + location.getAdCode() + "\n");
				sb.append("地    址    : " + location.getAddress() + "\n");
				sb.append("兴趣点    : " + location.getPoiName() + "\n");
			}
		} else {
			// 定位失败
			sb.append("定位失败" + "\n");
			sb.append("错误码:" + location.getErrorCode() + "\n");
			sb.append("错误信息:" + location.getErrorInfo() + "\n");
			sb.append("错误描述:" + location.getLocationDetail() + "\n");
		}
		return sb.toString();
	}

}
