/*
 * Downloads the update APK in the background with no notification, and records in the
 * "DownloadUpdate" preference whether a finished file is waiting. serviceStart and serviceStop
 * send intents, and onStartCommand uses the intent's action to choose start() or stop(). start()
 * builds the target paths and launches download(), whose FileDownloader callbacks set or clear the
 * flag and call reset() on failure. The flag uses the same preference file and key that
 * UpdateService reads, so a file finished here can be installed there without downloading again.
 * gotoInstall installs through a root shell, and only when su exits with 0.
 */
package com.bridanor.common.download;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.bridanor.app.Constant;

import java.io.File;
import java.io.PrintWriter;

public class DownloadUpdateService extends Service {

    private static final String TAG = "DownloadUpdateService";
    private FileDownloader downloader;
    /**
     * Guards start() so a repeated start action does not launch a second download while one runs.
     */
    private boolean serviceStarted;
    private String fileName;
    private String filedir;
    /**
     * Static, so all instances share one preferences handle, which DownloadUpdate opens on first
     * use.
     */
    private static SharedPreferences spf = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as a stop. Both the start and restart actions go to start(),
        // which does nothing while a download is running.
        if (intent == null || "com.bridanor.common.download.DownloadUpdateService.STOP".equals(intent.getAction())) {
            stop();
        } else if ("com.bridanor.common.download.DownloadUpdateService.STRAT".equals(intent.getAction())) {
            start();
        } else if ("com.bridanor.common.download.DownloadUpdateService.RESTRAT".equals(intent.getAction())) {
            start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void start() {
        if (!serviceStarted) {
            // fileName is APK_SAVE/APK_VERSION/APK_NAME, and the directory handed to the
            // downloader is APK_SAVE/APK_VERSION. filedir keeps a trailing separator so reset()
            // can append bare file names.
            fileName = Constant.APK_SAVE + File.separator + Constant.APK_VERSION + File.separator + Constant.APK_NAME;
            File file = new File(Constant.APK_SAVE + File.separator + Constant.APK_VERSION);
            filedir = file.getPath() + File.separator;
            download(Constant.APK_URL, file);
            // Set as soon as the thread is launched, not when the download ends.
            serviceStarted = true;
        }
    }

    private void stop() {
        if (serviceStarted) {

            if (downloader != null) {
                downloader.stop();
                downloader = null;
            }
            serviceStarted = false;
        }
        // Runs even when nothing was started, so a stop action always ends the service.
        stopSelf();
    }

    /**
     * Expects start() to have run, since it uses the downloader and filedir that start() sets. It
     * deletes every ".apk" and "-incomplete" file in that directory and clears serviceStarted, so
     * a later start downloads again.
     */
    public void reset() {
        serviceStarted = false;
        downloader.stop();
        String[] fileNames = new File(filedir).list();
        for (int i = 0; i < fileNames.length; i++) {
            if (fileNames[i].endsWith(".apk") || (fileNames[i]).endsWith("-incomplete")) {
                String tempfile = filedir + fileNames[i];
                File tmpFile = new File(tempfile);
                if (tmpFile.exists()) {
                    tmpFile.delete();
                }
            }
        }

    }

    public static void serviceStart(Context context, boolean isNeedStart) {
        Intent intent = new Intent(context, DownloadUpdateService.class);
        intent.setPackage("com.bridanor.common.download");
        intent.setAction("com.bridanor.common.download.DownloadUpdateService.STRAT");
        context.startService(intent);
    }

    public static void serviceStop(Context context) {
        Intent intent = new Intent(context, DownloadUpdateService.class);
        intent.setPackage("com.bridanor.common.download");
        intent.setAction("com.bridanor.common.download.DownloadUpdateService.STOP");
        context.startService(intent);
    }

    public void gotoInstall(Context context, String fileName) {
		
		// The install result is not checked: once su succeeds, the flag is cleared whether or not
		// pm install worked.
		if (hasRootPerssion()) {
			clientInstall(fileName);
			DownloadUpdate(false);
		}
    }

    /**
     * 判断是否有root权限
     */
    private static boolean hasRootPerssion() {
        PrintWriter printWriter = null;
        Process process = null;
        try {
            // Starts su and closes its input at once so the shell exits. An exit code of 0 means
            // root was granted, and any exception counts as no root.
            process = Runtime.getRuntime().exec("su");
            printWriter = new PrintWriter(process.getOutputStream());
            printWriter.flush();
            printWriter.close();
            int value = process.waitFor();
            return returnResult(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * Maps a process exit code to a result: only 0 gives true, while 1 and every other code give
     * false.
     */
    private static boolean returnResult(int value) {
        // 代表成功
        if (value == 0) {
            return true;
        } else if (value == 1) {
            // 失败
            return false;
        } else {
            // 未知情况
            return false;
        }
    }

    /**
     * 静默安装：必须要有root权限
     */
    private static boolean clientInstall(String apkPath) {
        boolean result = false;
        Process process = null;
        PrintWriter printWriter = null;
        // quote the path so the root shell treats it as a single argument
        String quotedPath = "'" + String.valueOf(apkPath).replace("'", "'\\''") + "'";
        try {
            process = Runtime.getRuntime().exec("su");
            printWriter = new PrintWriter(process.getOutputStream());
            // With apkPath a'b the quoted form is 'a'\''b', which the shell reads back as a'b. pm
            // install -r then reinstalls over the existing app.
            printWriter.println("chmod 777 " + quotedPath);
            printWriter.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
            printWriter.println("pm install -r " + quotedPath);
            printWriter.flush();
            // Closing the input ends the shell's script, so waitFor returns with the exit status
            // of its last command, pm install.
            printWriter.close();
            int value = process.waitFor();
            result = returnResult(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }

        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void download(String downloadUrl, File saveDir) {
        final String url = downloadUrl;
        final File file = saveDir;
        // The download runs on its own thread. The downloader field is written here and read by
        // stop() and reset() on other threads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloader = new FileDownloader(DownloadUpdateService.this, url, file, 3);
                    downloader.download(new FileDownloader.DownloadProgressListener() {

                        @Override
                        public void onDownloadStart(long fileSize, File saveFile) {

                            // A null save file ends the service. Otherwise the flag is cleared
                            // before any data arrives, so a partial file is never taken as ready.
                            if (saveFile == null) {
                                stopSelf();
                            } else {
                                DownloadUpdate(false);
                            }
                        }

                        @Override
                        public void onDownloadSize(long curSize) {
                        }

                        @Override
                        public void onDownloadFinish(long fileSize) {
                            // The flag is set before the service stops, so a later UpdateService
                            // start sees a complete file.
                            DownloadUpdate(true);
                            stopSelf();
                        }

                        @Override
                        public void onDownloadFailed(String errMsg) {

                            // Deletes partial files and clears serviceStarted, so the next start
                            // action downloads from scratch.
                            reset();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    public void DownloadUpdate(boolean isDownloaded) {
        if (spf == null) {
            spf = getSharedPreferences("DownloadUpdate", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("DownloadUpdate", isDownloaded);
        // commit() writes synchronously, so the flag is stored before the next callback or
        // stopSelf runs.
        editor.commit();
    }

}
