/*
 * Hosts the app's main TabHost and drives its update checks. Its one tab runs TabBarActivity on a
 * page bundled in the assets. On creation it registers a receiver for connectivity changes and a
 * logout action. Whenever the network is available, that receiver stores the loading-prompt map in
 * GStore and asks the update server for the latest version. The reply goes through httpCallBack to
 * refresh, which compares versions and opens UpdateDialog for a result. onActivityResult then
 * starts an update service, or a background download on Wi-Fi. The selected tab index is shared
 * with other screens through the GStore key "MainTaborder", which onResume reads back.
 */
package com.bridanor.app.activity;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.bridanor.app.Constant;
import com.bridanor.common.base.BaseAsyncTask;
import com.bridanor.common.custom.GApplication;
import com.bridanor.common.custom.GStore;
import com.bridanor.common.download.DownloadModel;
import com.bridanor.common.download.DownloadUpdateService;
import com.bridanor.common.download.UpdateService;
import com.bridanor.common.http.CallBackListener;
import com.bridanor.common.http.HttpParam;
import com.bridanor.common.http.HttpResult;
import com.bridanor.common.http.ReturnResult;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.manager.SystemBrightManager;
import com.bridanor.common.manager.UserInfoManager;
import com.bridanor.common.util.DeviceUtil;
import com.bridanor.common.util.NetworkManager;
import com.bridanor.common.util.StringUtil;
import com.bridanor.hybrid.R;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends TabActivity {

    /**
     * Also published in GStore under "TabHost" at the end of onCreate, so other components reach
     * the same instance.
     */
    TabHost tabHost;
    /**
     * Request code used when onUpdate opens UpdateDialog, and matched again in onActivityResult.
     */
    public final int ADD_SELECT = 111;
    /**
     * Opened lazily, and only in onActivityResult, on the "DownloadUpdate" preferences file.
     */
    private SharedPreferences spf;

    private NetworkStateReceiver networkStateReceiver;
    /**
     * Gate for the version request. updateAppNewVersion sends a request only while this is true
     * and clears it at once, and only the ADD_SELECT branch of onActivityResult sets it back. A
     * check that finds no newer version therefore opens no dialog and leaves it false for the life
     * of this activity.
     */
    private Boolean updatetype = true;
    /**
     * The "flags" preferences, which hold the brightness settings and the wifiUpgrade switch.
     */
    private SharedPreferences share;



    /**
     * Registered alongside the connectivity action, but onReceive does not look at the action, so
     * a logout broadcast runs the same network check.
     */
    private String ACTION_APP_LOGOUT = "app_logout";
    public String TAG = MainActivity.class.getSimpleName();

    /**
     * Filled by refresh and read by onUpdate. onUpdate therefore only works after refresh has
     * parsed a model with a URL.
     */
    public DownloadModel downloadModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GApplication.getInstance().addActivity(this);
        setContentView(R.layout.new_main_activity);

        // Must be assigned before setScreenLight on the next lines, because that method reads it.
        share = getSharedPreferences("flags", Context.MODE_PRIVATE);
        // 初始化应用状态监听器.
        initReceiver();
        // 判断设置是否设置了屏幕亮度
        setScreenLight();

        // 初始化百度推送服务提供方
        GApplication.getInstance().startBaiduPushService();

        getResources();
        tabHost = getTabHost(); // The activity TabHost

        /**
         * 添加 金色聊天
         */
        Intent intent = null;
        TabHost.TabSpec spec = null; // Resusable TabSpec for each tab
        {
            intent = new Intent(MainActivity.this, TabBarActivity.class);
            intent.putExtra("url",
                    "file:///android_asset/gdres/app/index.html");
            intent.putExtra("title", "示例应用");
            spec = tabHost
                    .newTabSpec("goldenChat")
                    .setIndicator(
                            getTabView(R.drawable.tab_icon2))
                    .setContent(intent);
            // 添加到tab页面去
            tabHost.addTab(spec);
        }

        // 设置默认启动标签
        tabHost.setCurrentTab(tabflag);

        // Maps the tab ids to indexes 0 to 3 in GStore. Only "goldenChat" is added in onCreate, so
        // the other ids match only if tabs with those ids are added.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

            @Override
            public void onTabChanged(String tabId) {
                if ("goldenChat".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 0);
                }
                if ("salon".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 1);
                }
                if ("erp".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 2);
                }
                if ("me".equals(tabId)) {
                    GStore.getInst().putObject("MainTaborder", 3);
                }
            }
        });

        GStore.getInst().putObject("TabHost", tabHost);
    }


    /**
     * 描述：获取tab标签图片.
     */
    public View getTabView(int iconRes) {

        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View compview = inflater.inflate(R.layout.common_tab_indicator, null,
                false);
        ImageView btn = (ImageView) compview
                .findViewById(R.id.tab_item_bg_id);
        btn.setBackgroundResource(iconRes);
        return (compview);
    }

    /**
     * The tab index restored on resume. It is overwritten from GStore's "MainTaborder" whenever
     * that key holds a value.
     */
    public int tabflag = 0;

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case (ADD_SELECT):
                // 终结
                if (resultCode == UpdateDialog.CONFIRM_RESULT_CODE) {
                    launchUpdate();
                    // 未安装
                } else {

                    boolean isWifi = NetworkManager.getInstance().isWifi(this);
                    if (spf == null) {
                        spf = getSharedPreferences("DownloadUpdate",
                                Context.MODE_PRIVATE);
                    }

                    String file = Constant.APK_SAVE + File.separator + Constant.APK_VERSION
                            + File.separator + Constant.APK_NAME;
                    // All four conditions must hold: the device is on Wi-Fi, the wifiUpgrade flag
                    // is set (default true), the "DownloadUpdate" flag is not set (default false),
                    // and no APK exists at APK_SAVE/APK_VERSION/APK_NAME. APK_VERSION was set by
                    // refresh, so the path points at the announced version. On Wi-Fi with default
                    // flags and no file, the download starts; once that file exists, it does not.
                    if (isWifi && share.getBoolean("wifiUpgrade", true) && !spf.getBoolean("DownloadUpdate", false) &&
                            !new File(file).exists()) {
                        launchDownloadUpdate();
                    }
                }
                // Re-arms the version check so the next network broadcast can ask the server
                // again.
                updatetype = true;
                break;
            // A drawable id serves as the request code here. When the user returns logged in, tab
            // 1 is selected and recorded in GStore, so onResume keeps it.
            case (R.drawable.tab_icon2)://登录成功激活联系人tab
                if(UserInfoManager.hasLogined()){
                    GStore.getInst().putObject("MainTaborder", 1);
                    tabHost.setCurrentTab(1);
                    Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                tabHost.setCurrentTab(tabflag);
                break;
        }
    }


    @Override
    protected void onResume() {
        setScreenLight();

        String oldVersion = getSharedPreferences("phone", Context.MODE_PRIVATE)
                .getString("Version", "0.0.0");

        // The value may come from the tab listener, from onActivityResult or from MainFragment's
        // menu. It is parsed from toString, so a stored Integer 2 selects tab 2, while a
        // non-numeric value would throw NumberFormatException.
        Object storedOrder = GStore.getInst().getObject("MainTaborder");
        int order = tabflag;
        if (storedOrder != null) {
            order = Integer.valueOf(storedOrder.toString());
        }
        tabflag = order;
        // Brightness is applied again on every resume, so a slider change made on another screen
        // takes effect here.
        tabHost.setCurrentTab(tabflag);
        super.onResume();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * 初始化程序与安卓系统广播对接监听器.
     */
    private void initReceiver() {
        // 注册网络状态变化和退出登录的监听.
        networkStateReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(ACTION_APP_LOGOUT);
        registerReceiver(networkStateReceiver, filter);
    }

    /**
     * 是否能链接到服务端
     */
    private boolean getAccessKey() {
        // Sends the device UUID and device information to the access endpoint. The reply arrives
        // in httpCallBack, which stores "sessionid" and "key" in GStore. The method always returns
        // false, before the request completes.
        HttpParam httpParam = new HttpParam();
        GetInfoTask getInfoTask = new GetInfoTask(this);
        getInfoTask.setCallback(httpCallBack);
        httpParam.putMapParams("uuid", DeviceUtil.UUID);
        httpParam.putMapParams("deviceinfo", DeviceUtil.getFullInfo());
        // 设置请求码
        httpParam.setFuncid("access");
        // 设置请求路径
        httpParam.setFinalUrl(Constant.ECSERVER + Constant.ECCODE + "/user2/access.do");
        getInfoTask.execute(httpParam);
        return false;
    }

    /**
     * Dispatches on funcid. A reply is used only when its code is "1" and its sdata is non-empty;
     * every other reply is dropped without notice.
     */
    private CallBackListener httpCallBack = new CallBackListener() {

        @Override
        public void callBack(ReturnResult resultData) {

            if ("appVersion".equals(resultData.getFuncid())
                    && "1".equals(resultData.getCode())
                    && resultData.getSdata() != null
                    && !"".equals(resultData.getSdata())) {
                refresh(resultData);
            } else if ("access".equals(resultData.getFuncid())
                    && "1".equals(resultData.getCode())
                    && resultData.getSdata() != null
                    && !"".equals(resultData.getSdata())) {
                HttpResult gson = new HttpResult();
                // sdata must be a flat JSON object of string values. A key that is missing from it
                // is stored in GStore as null.
                Map<String, String> map = gson.getGson().fromJson(
                        resultData.getSdata(),
                        new TypeToken<Map<String, String>>() {
                        }.getType());
                GStore.getInst().putObject("sessionid", map.get("sessionid"));
                GStore.getInst().putObject("key", map.get("key"));
            }
        }
    };

    /**
     * 描述：初始化加载提示语
     */
    private void initPrompt() {

        // Keys start at 1 because MainFragment picks a random key between 1 and size.
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        map.put(1, "努力加载中");

        GStore.getInst().putObject("prompt", map);
    }

    /**
     * 从服务端刷新更新并对应显示相应的版本信息。
     */
    private boolean updateAppNewVersion() {
        if (updatetype) {
            updatetype = false;
            HttpParam httpParam = new HttpParam();
            GetInfoTask getInfoTask = new GetInfoTask(this);
            getInfoTask.setCallback(httpCallBack);
            httpParam.putMapParams("pid", getPackageName());
            httpParam.setNeedSEncrypt(false);

            // 设置请求码
            httpParam.setFuncid("appVersion");
            // 设置请求路径
            httpParam.setFinalUrl(Constant.UPDATESERVER + "/upm/product/version/appVersion.do");
            getInfoTask.execute(httpParam);

        }
        return false;
    }

    /**
     * 通过接口方式下载更新apk文件,在连接到服务器中发来的消息
     */
    private void refresh(ReturnResult resultData) {
        HttpResult gson = new HttpResult();
        // Strips every square bracket, so a one-element array such as [{"url":"u"}] becomes
        // {"url":"u"}. Brackets inside values are removed as well, and an array of two or more
        // elements does not become a single object.
        String str = resultData.getSdata().replace("[", "").replace("]", "");
        GLogUtil.debug(TAG, str);

        downloadModel = gson.getGson().fromJson(str, DownloadModel.class);
        String curversion = DeviceUtil.VERSION_NAME;
        if (downloadModel != null && downloadModel.getUrl() != null) {

            // These globals are updated whenever a URL is present, even when no update is offered.
            // The download path built in onActivityResult depends on APK_VERSION.
            Constant.APK_URL = downloadModel.getUrl();
            Constant.APK_VERSION = downloadModel.getNewversion();
            // A negative comparison against newversion offers an update. If the current version
            // also compares below supportversion, dialog type 400 is used; otherwise type 200 is
            // used.
            if (StringUtil.compareVersion(curversion, downloadModel.getNewversion()) < 0) {
                if (downloadModel.getSupportversion() != null
                        && StringUtil.compareVersion(curversion, downloadModel
                        .getSupportversion()) < 0) {
                    onUpdate(400);

                } else {
                    onUpdate(200);
                }
            }
        }

    }

    /**
     * 提示框提示更新与否.
     */
    private void onUpdate(int id) {

        // Both branches differ only in the "type" extra, and any other id does nothing. newversion
        // and updatemsg must be non-null, because trim is called on them.
        if (id == 200) {
            Intent intent = new Intent(MainActivity.this, UpdateDialog.class);
            intent.putExtra("type", "200");
            intent.putExtra("version", downloadModel.getNewversion().trim());
            intent.putExtra("values", downloadModel.getUpdatemsg().trim());
            startActivityForResult(intent, ADD_SELECT);
        } else if (id == 400) {
            Intent intent = new Intent(MainActivity.this, UpdateDialog.class);
            intent.putExtra("type", "400");
            intent.putExtra("version", downloadModel.getNewversion().trim());
            intent.putExtra("values", downloadModel.getUpdatemsg().trim());
            startActivityForResult(intent, ADD_SELECT);
        }
    }

    /**
     * 退出前回收内存。
     */
    private void quitPost() {
        try {
            // System.gc only requests a collection; it does not guarantee one.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 描述：退出应用
     */
    public void exitApplication() {
        quitPost();
        GApplication.getInstance().exit();
    }

    /**
     * 通过接口方式下载更新 apk文件
     */
    private void launchUpdate() {
        UpdateService.serviceStart(this, true);
    }

    /**
     * 通过接口方式下载更新 apk文件
     */
    private void launchDownloadUpdate() {
        DownloadUpdateService.serviceStart(this, true);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initReceiver, which onCreate runs. Without it the
        // receiver would outlive the activity.
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    /**
     * 跳到安装更新apk.
     *
     * @param filePath apk文件路径
     */
    public void gotoInstall(Context mContext, String filePath) {
        GLogUtil.info(TAG, filePath);
        // Does nothing when the path is null or the file is missing. FLAG_ACTIVITY_NEW_TASK lets a
        // Context that is not an Activity start the installer.
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file),
                        "application/vnd.android.package-archive");
                mContext.startActivity(intent);
            }
        }
    }

    // 检测网络状态是否改变，网络可用时刷新提示语并检查新版本.
    public final class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            NetworkManager nm = NetworkManager.getInstance();
            // Runs for every action in the filter, whether the network connected or disconnected,
            // but acts only when a network is available.
            if (nm.isNetworkAvailable(MainActivity.this)) {
                String key = GStore.getInst().getString("key");
                if (key != null) {
                    "".equals(key);
                }
                initPrompt();
                updateAppNewVersion();
            }


        }

    }

    /**
     * 设置屏幕亮度
     */
    public void setScreenLight() {
        // When the slider option is on, the stored slider value is applied (default 1). Otherwise
        // the system brightness is synchronised.
        if (share.getBoolean("isOrOpenSeekBar", false)) {
            setScreenBrightness(share.getInt("seekBarValue", 1));// 亮度值
        } else {
            getScreenBrightness();
        }
    }

    /**
     * 设置屏幕的亮度
     * @param brightness 亮度值（0-255）
     */
    public void setScreenBrightness(int brightness) {
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Maps the 0–255 range to the 0.0–1.0 window scale; for example, 128 becomes about 0.502.
        // It affects only this window, not the system setting.
        float f = brightness / 255.0F;
        layoutParams.screenBrightness = f;
        window.setAttributes(layoutParams);

    }

    /**
     * 获取手机屏幕的亮度
     * 调节系统亮度
     */
    private void getScreenBrightness() {
        // In auto mode the value -1 is passed. Otherwise the current system value is read and
        // written back unchanged.
        boolean mode = SystemBrightManager.isAutoBrightness(MainActivity.this);
        if (mode) {
            SystemBrightManager.setBrightness(MainActivity.this, -1);// 自动
        } else {
            int property = SystemBrightManager.getBrightness(MainActivity.this);
            SystemBrightManager.setBrightness(MainActivity.this, property);// 读取当前的亮度
        }
    }

    /**
     * The request task used by getAccessKey and updateAppNewVersion. Replies reach the listener
     * given to setCallback, and cancelling does nothing extra here.
     */
    private class GetInfoTask extends BaseAsyncTask {

        public GetInfoTask(Context context) {
            super(context);
        }

        @Override
        protected void onCancel() {

        }
    }
}
