/*
 * Runs continuous location updates and posts each successful fix to a URL handed over in the start
 * intent. onStartCommand records userid and url from every start and creates the location client
 * only once. onLocationChanged builds the form fields and posts them on the thread pool, and
 * onDestroy stops and releases the client. userid and url are shared state, so a later start
 * intent redirects the following posts without restarting location.
 */
package com.bridanor.app.activity;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bridanor.common.http.GHttpRequest;
import com.bridanor.common.http.ThreadPool;
import com.bridanor.common.log.GLogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 轨迹定位：持续定位，把每次的位置（userid、地址、经度、纬度）提交到页面给出的地址。
 */
public class LocateByUrlService extends Service implements AMapLocationListener {

	private static final String TAG = LocateByUrlService.class.getSimpleName();
	/** 定位间隔（毫秒） */
	private static final long INTERVAL = 60 * 1000;

	private AMapLocationClient locationClient = null;
	private String userid;
	private String url;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, which the system can deliver when it restarts the service, keeps the
		// values already stored.
		if (intent != null) {
			userid = intent.getStringExtra("userid");
			url = intent.getStringExtra("url");
		}
		// The client is built only on the first start. Later starts just replace userid and url.
		if (locationClient == null) {
			locationClient = new AMapLocationClient(getApplicationContext());
			AMapLocationClientOption option = new AMapLocationClientOption();
			option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
			option.setNeedAddress(true);
			option.setInterval(INTERVAL);
			locationClient.setLocationOption(option);
			locationClient.setLocationListener(this);
			locationClient.startLocation();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Fixes with a nonzero error code are dropped, and nothing is sent until a url has
		// arrived.
		if (loc == null || loc.getErrorCode() != 0 || url == null) {
			return;
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("address", loc.getAddress());
		params.put("longitude", String.valueOf(loc.getLongitude()));
		params.put("latitude", String.valueOf(loc.getLatitude()));
		// The url is captured now, so the background post goes to the address current at this fix
		// even if a new start intent changes the field meanwhile.
		final String postUrl = url;
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				GLogUtil.debug(TAG, "post location to " + postUrl);
				GHttpRequest.sendPost(postUrl, params, null, getApplicationContext());
			}
		});
	}

	@Override
	public void onDestroy() {
		if (locationClient != null) {
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
		}
		super.onDestroy();
	}
}
