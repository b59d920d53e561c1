/*
 * A started service that runs two endless background threads. One sends a keep-session request
 * about every 25 minutes. The other checks the Baidu push connection every 5 minutes and restarts
 * or resumes it when the network is up. The isLoading flag, shared between the session thread and
 * the HTTP callback, allows only one session request at a time. onDestroy stops both loops by
 * clearing their running flags.
 */
package com.bridanor.app.activity;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.CommonUtil;
import com.bridanor.common.util.NetworkManager;

public class KeepSessionService extends Service {
    private String TAG = KeepSessionService.class.getSimpleName();
    private KeepSessionThread keepSessionThread = null;
    private KeepBaiduPushServiceThread keepBaiduPushServiceThread = null;
    /**
     * The session thread clears this flag before a request and the callback sets it again. If the
     * callback never arrives, no further request is sent.
     */
    public boolean isLoading = true;
    private String api_key,callback;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Read from manifest meta-data on every start; the push thread uses it when restarting
        // push.
        api_key = CommonUtil.getMetaValue(this, "api_key");
        // A repeated start keeps the threads already running.
        if (keepSessionThread == null) {
            keepSessionThread = new KeepSessionThread();
            keepSessionThread.isRunning = true;
            keepSessionThread.start();
            Log.i(TAG, "startCommand");

            keepBaiduPushServiceThread = new KeepBaiduPushServiceThread();
            keepBaiduPushServiceThread.isRunning = true;
            keepBaiduPushServiceThread.start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void getSession() {
        HttpParam param = new HttpParam();
        GetSessionTask getTask = new GetSessionTask(this);
        getTask.setCallback(httpCallBack);
        // The final address is ECSERVER + ECCODE + "/user2/keeponSession.do".
        param.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/keeponSession.do");
        param.setFuncid("keeponSession");
        getTask.execute(param);
    }


    private CallBackListener httpCallBack = new CallBackListener() {
        @Override
        public void callBack(ReturnResult resultData) {
            // Runs for any result; the content of the response is not checked.
            isLoading = true;
        }
    };

    class KeepSessionThread extends Thread {
        public boolean isRunning = true;

        @Override
        public void run() {
            while (isRunning) {
                try {
                    if (isLoading) {
                        isLoading = false;
                        getSession();
                    }
                    // 1490000 ms is 24 min 50 s. The first request goes out right away, before the
                    // first sleep.
                    Thread.sleep(1490000L);
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps going while isRunning is
                    // true.
                    e.printStackTrace();
                }
            }
        }
    }

    private class GetSessionTask extends BaseAsyncTask {

        public GetSessionTask(Context context) {
            super(context);
        }

        @Override
        protected void onCancel() {
        }
    }


    class KeepBaiduPushServiceThread extends Thread{
        public boolean isRunning = true;
        int n = 0;
        @Override
        public void run() {
            while(isRunning){
                try{
                    // Sleeps first, so the first push check happens five minutes after start.
                    Thread.sleep(5*60*1000);
                    if(NetworkManager.getInstance().isNetworkAvailable(getApplicationContext())){
                        if(!PushManager.isConnected(getApplicationContext())){//判断有没有连接
                            PushManager.startWork(getApplicationContext(),
                            0,api_key);//重启
                        }
                        if(!PushManager.isPushEnabled(getApplicationContext())){//判断有没有暂停
                            PushManager.resumeWork(getApplicationContext());
                        }
                    }
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // The threads notice the cleared flags only when their current sleep ends, so they can
        // keep going for up to a full interval after the service is destroyed.
        keepSessionThread.isRunning = false;
        keepBaiduPushServiceThread.isRunning = false;
        super.onDestroy();
        GLogUtil.debug(TAG, "destroy");
    }
}
