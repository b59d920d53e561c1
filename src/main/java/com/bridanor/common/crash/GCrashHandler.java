/*
 * Installs itself as the process-wide default handler for uncaught exceptions. When one arrives,
 * it shows a toast, writes a crash report to a timestamped file, sends the report to the analytics
 * agent and then kills the process. init must run first: it stores the context, remembers the
 * previous default handler and, only when external storage is mounted, creates the CrashLog
 * directory under GConstant.BASEPATH and prunes it weekly. A crash flows uncaughtException →
 * handleException → collectDeviceInfo, which fills the shared infos map, → writeErrorToFile, which
 * renders that map plus the stack traces. Logcat capture and a heap dump write into the same
 * directory.
 */
package com.bridanor.common.crash;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.bridanor.common.constant.GConstant;
import com.bridanor.common.log.GLogUtil;
import com.bridanor.common.util.DeviceUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GCrashHandler  implements Thread.UncaughtExceptionHandler {
	
	private static final String TAG = "GCrashHandler";
	private Thread.UncaughtExceptionHandler mDefaultHandler; // 系统默认的UncaughtException处理类
	private static GCrashHandler mInstance; // CrashHandler实例

	private Context mContext; // 程序的Context对象
	private File mLogDir;

	/**
	 * Device and build facts written at the top of each report as KEY=value lines;
	 * collectDeviceInfo overwrites the same keys on each crash instead of growing the map.
	 */
	private Map<String, String> infos = new HashMap<String, String>();

	private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");

	private GCrashHandler() {
	}

	/**
	 * 单例
	 * 
	 * @return
	 */
	public static GCrashHandler getInstance() {
		if (mInstance == null)
			mInstance = new GCrashHandler();
		return mInstance;
	}

	/**
	 * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
	 * 
	 * @param ex
	 * @return true:如果处理了该异常信息;否则返回false.
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null)
			return true;

		final String msg = ex.toString(); 
		GLogUtil.info(TAG, msg);
		new Thread() {
			@Override
			public void run() {
				// A Toast needs a Looper on its thread, so this new thread prepares one and loops,
				// letting the message show while the crashing thread sleeps before the kill.
				Looper.prepare();
				Toast.makeText(mContext, "很抱歉,程序出现异常,即将重启.", Toast.LENGTH_LONG)
						.show();
				Looper.loop();
			}
		}.start();

		collectDeviceInfo(mContext);
		// err is the report, whether or not the file could be written (init sets up no log
		// directory without external storage).
		String err = writeErrorToFile(ex);
		// Sends the full text, device info plus traces, to the analytics agent and flushes right
		// away, since the process is killed about three seconds later.
		MobclickAgent.reportError(this.mContext, err);
		MobclickAgent.flush(this.mContext);
		return true;
	}

	/**
	 * 初始化对象
	 * 
	 * @param context
	 */
	public void init(Context context,String curProcessName) {
		mContext = context;
		// Keeps the previous default handler before replacing it; uncaughtException only hands the
		// exception on to it when handleException returns false.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		if (Environment.getExternalStorageState().equals("mounted")) {
			mLogDir = new File(GConstant.BASEPATH + File.separator + curProcessName, "CrashLog");
			if (!mLogDir.exists())
				mLogDir.mkdirs();

			clearLogCheck(context);
		}
	}

	/**
	 * 当UncaughtException发生时会转入该重写的方法来处理
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		GLogUtil.debug(TAG, thread.getName() + "  " + ex.getMessage());
		// handleException returns true on every path, null throwable included, so this always
		// takes the sleep-and-kill branch and never forwards to mDefaultHandler.
		if (!handleException(ex) && mDefaultHandler != null) // 如果自定义的没有处理则让系统默认的异常处理器来处理
			mDefaultHandler.uncaughtException(thread, ex);
		else {
			try {
				Thread.sleep(3000); // 如果处理了。让程序继续运行3秒再退出。保证文件保存并上传到服务器
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(10);
			} catch (InterruptedException e) {
				Log.e(TAG, "Error : ", e);
			}
		}
	}

	/**
	 * 将异常信息写入文件
	 * 
	 * @param ex
	 * @return
	 */
	private String writeErrorToFile(Throwable ex) {
		// Report layout: one KEY=value line per infos entry in HashMap order, then the stack trace
		// of ex, then the trace of each cause down the chain.
		StringBuffer sb = new StringBuffer();
		Iterator<Map.Entry<String, String>> iterator = infos.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
		}
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		// 如果有cause也写到文件里。
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		printWriter.close();
		sb.append(writer.toString());
		try {
			long timestamp = System.currentTimeMillis();
			String time = SIMPLE_DATE_FORMAT.format(new Date());
			// Name pattern is crash-<yyyyMMddHHmmss>-<epoch millis>.log; the millisecond suffix
			// keeps two crashes in the same second from sharing a file.
			String fileName = "crash-" + time + "-" + timestamp + ".log";
			FileOutputStream fos = new FileOutputStream(mLogDir.getAbsolutePath() + "/" + fileName);
			try {
				fos.write(sb.toString().getBytes());
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			// Write failures are only logged; the report string is still returned so it can be
			// uploaded.
			Log.e("CrashHandler", "an error occured while writing file...", e);
		}
		return sb.toString();
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		// 获取应用信息
		infos.put("VERSION_NAME", DeviceUtil.VERSION_NAME);
		infos.put("VERSION_CODE", String.valueOf(DeviceUtil.VERSION_CODE));
		// 获取当前时间
		String date = Long.valueOf(System.currentTimeMillis()).toString();
		infos.put("DATE", date);
		infos.put("DEVICEID", DeviceUtil.DEVICEID);
		infos.put("PACKAGE", DeviceUtil.PACKAGE);
		infos.put("DISPLAY_RESOLUTION", DeviceUtil.DISPLAY_RESOLUTION);
		infos.put("DISPLAY_DENSITY", String.valueOf(DeviceUtil.DISPLAY_DENSITY));
		infos.put("CARRIER", DeviceUtil.CARRIER);
		infos.put("RELEASE", DeviceUtil.RELEASE);
	}

	private void clearLogCheck(Context context) {
		// 日志文件管理，如果周期为7天，则清理日志文件
		long dir_create_time = PreferenceManager.getDefaultSharedPreferences(context).getLong("dir_create_time", 0);
		// Zero means no start time has been stored yet, so the first run records now and opens the
		// seven-day window.
		if (dir_create_time == 0) {
			dir_create_time = System.currentTimeMillis();
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong("dir_create_time", dir_create_time).commit();
		}
		// 如果一周过去了,则删除日志文件
		long spanTime = 7 * 24 * 3600 * 1000l; // 7天
		// The window is 7*24*3600*1000 = 604,800,000 ms. Once it has passed, every file in the
		// directory is deleted regardless of its own age, and the window restarts from now.
		if (System.currentTimeMillis() - dir_create_time > spanTime
				&& mLogDir.exists()) {
			for (File log : mLogDir.listFiles())
				log.delete();// 删除
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putLong("dir_create_time", System.currentTimeMillis()).commit();
		}
	}

	/**
	 * 保存应用运行期logcat至文件中
	 * 
	 * @param context
	 */
	public void saveLogcatToFile(Context context) {
		// Starts a separate logcat process writing to logcat_<millis>.txt in the crash directory
		// and returns without waiting; it relies on init having set mLogDir.
		String logcat = "logcat_" + System.currentTimeMillis() + ".txt";
		File file = new File(mLogDir.getAbsolutePath(), logcat);
		try {
			Runtime.getRuntime().exec("logcat -f " + file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * dump 堆 信息，用于解析OOM的问题
	 */
	private void dumpHeap() {
		try {
			// The name is fixed, so each dump replaces the previous Heap.hprof.
			File file = new File(mLogDir, "Heap.hprof");
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			Debug.dumpHprofData(file.getAbsolutePath());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
