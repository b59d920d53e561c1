/*
 * Downloads the update APK while showing its progress in a notification, then opens the system
 * installer for it. Every start action goes through start(). If the "DownloadUpdate" flag is set
 * and the file exists, start() installs at once; otherwise it launches download(). The
 * FileDownloader callbacks switch the notification between waiting, progress and failure states.
 * All three use one id from GResource, so each replaces the previous one. Tapping the waiting or
 * progress notification sends STOP. Tapping the failure notification sends RESTRAT, which
 * downloads again because reset() has cleared serviceStarted.
 */
package com.bridanor.common.download;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.bridanor.app.Constant;
import com.bridanor.common.custom.GResource;
import com.bridanor.common.log.GLogUtil;

import java.io.File;

public class UpdateService extends Service {

    private static final String TAG = "UpdateService";
    private String downloadUrl;
    private FileDownloader downloader;
    /**
     * Guards start() against a second download. stop(), reset() and an exception while creating or
     * running the downloader all clear it.
     */
    private boolean serviceStarted;
    private NotificationManager notificationManager;
    private String fileName;
    private long fileSize;
    private String filedir;
    private Notification notification;
    /**
     * Opened on first use, either in start() or in DownloadUpdate.
     */
    private SharedPreferences spf = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || "com.bridanor.common.download.UpdateService.STOP".equals(intent.getAction())) {
            stop();
        } else if ("com.bridanor.common.download.UpdateService.STRAT".equals(intent.getAction())) {
            start();
        } else if ("com.bridanor.common.download.UpdateService.RESTRAT".equals(intent.getAction())) {
            start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void start() {
        if (!serviceStarted) {
            // The notification manager must exist before any callback posts or cancels a
            // notification. stop() only uses it after a start has set serviceStarted.
            initNotification();
            fileName = Constant.APK_SAVE + File.separator + Constant.APK_VERSION + File.separator + Constant.APK_NAME;
            File file = new File(Constant.APK_SAVE + File.separator + Constant.APK_VERSION);
            filedir = file.getPath() + File.separator;

            if (spf == null) {
                spf = getSharedPreferences("DownloadUpdate", Context.MODE_PRIVATE);
            }
            // A finished file from an earlier run, made here or by DownloadUpdateService, is
            // installed without a download. serviceStarted stays false, so a later start checks
            // again.
            if (spf.getBoolean("DownloadUpdate", false) && new File(fileName).exists()) {
                gotoInstall(this, fileName);
                stopSelf();
            } else {
                download(Constant.APK_URL, file);
                serviceStarted = true;
            }

        }
    }

    private void stop() {
        if (serviceStarted) {

            if (downloader != null) {
                downloader.stop();
                downloader = null;
            }

            // Removes the waiting or progress notification when the user cancels.
            notificationManager.cancel(GResource.getInstance(this).getLayoutId("more_update_notify"));
            serviceStarted = false;
        }
        stopSelf();
    }

    /**
     * Same cleanup as in DownloadUpdateService: it uses the downloader and filedir set by start(),
     * deletes ".apk" and "-incomplete" files, and lets a new start run.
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
        Intent intent = new Intent(context, UpdateService.class);
        intent.setPackage("com.bridanor.common.download");
        intent.setAction("com.bridanor.common.download.UpdateService.STRAT");
        context.startService(intent);
    }

    public static void serviceStop(Context context) {
        Intent intent = new Intent(context, UpdateService.class);
        intent.setPackage("com.bridanor.common.download");
        intent.setAction("com.bridanor.common.download.UpdateService.STOP");
        context.startService(intent);
    }

    public void gotoInstall(Context context, String fileName) {
        GLogUtil.debug(TAG, fileName);
        // The installer is started from a service context, so FLAG_ACTIVITY_NEW_TASK is required.
        // Nothing happens when the path is null or no file exists there.
        if (fileName != null && new File(fileName).exists()) {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");
            context.startActivity(intent);

            DownloadUpdate(false); //重置已下载更新文件标识
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void download(String downloadUrl, File saveDir) {
        final String url = downloadUrl;
        final File file = saveDir;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    downloader = new FileDownloader(UpdateService.this, url, file, 10);
                    downloader.download(new FileDownloader.DownloadProgressListener() {

                        @Override
                        public void onDownloadStart(long fileSize, File saveFile) {

                            // The return skips the waiting notification when there is no file to
                            // write.
                            if (saveFile == null) {
                                stopSelf();
                                return;
                            } else {
                                DownloadUpdate(false);
                                // Kept for the percentage worked out in onDownloadSize.
                                UpdateService.this.fileSize = fileSize;
                            }
                            notificationManager.notify(GResource.getInstance().getLayoutId("more_update_notify"), createNotificationForWaiting());
                        }

                        @Override
                        public void onDownloadSize(long curSize) {
                            // For example, 2,500,000 of 10,000,000 bytes gives 25. The cast
                            // truncates, so 99.9 shows as 99. A zero or unknown size shows 0
                            // instead of dividing by zero.
                            int position = fileSize > 0 ? (int) (100.0f * (float) curSize / fileSize) : 0;
                            notificationManager.notify(GResource.getInstance().getLayoutId("more_update_notify"), createNotificationForDownloading(position));
                        }

                        @Override
                        public void onDownloadFinish(long fileSize) {
                            // The progress notification is removed before the installer opens.
                            notificationManager.cancel(GResource.getInstance().getLayoutId("more_update_notify"));
                            DownloadUpdate(true);
                            // Uses the fileName that start() built.
                            gotoInstall(UpdateService.this, fileName);
                            stopSelf();
                        }

                        @Override
                        public void onDownloadFailed(String errMsg) {
                            // Cancelling and then posting with the same id replaces the progress
                            // display with the failure notice.
                            notificationManager.cancel(GResource.getInstance().getLayoutId("more_update_notify"));
                            notificationManager.notify(GResource.getInstance().getLayoutId("more_update_notify"), createNotificationForDownloadFailed(errMsg));
                            reset();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Lets a later start action retry when FileDownloader could not be created or
                    // run.
                    serviceStarted = false;
                }
            }

        }).start();
    }

    public void initNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    private Notification createNotificationForWaiting() {

        Intent intent = new Intent(this, UpdateService.class);
        intent.setPackage("com.bridanor.common.download");
        intent.setAction("com.bridanor.common.download.UpdateService.STOP");
        // The waiting and progress notifications build equal STOP intents with request code 0, so
        // they share one PendingIntent.
        PendingIntent pendingintent = PendingIntent.getService(this, 0, intent, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(GResource.getInstance(this).getDrawableId("app_logo"))
                        .setContentTitle("软件更新")
                        .setContentText("正在准备下载（点击取消）")
                        .setProgress(0, 0, true)
                        .setOngoing(true)
                        .setTicker("准备下载")
                        .setContentIntent(pendingintent);

        return builder.build();
    }

    private Notification createNotificationForDownloading(int position) {

        Intent intent = new Intent(this, UpdateService.class);
        intent.setPackage("com.bridanor.common.download");
        intent.setAction("com.bridanor.common.download.UpdateService.STOP");
        PendingIntent pendingintent = PendingIntent.getService(this, 0, intent, 0);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(GResource.getInstance(this).getDrawableId("app_logo"))
                        .setContentTitle("软件更新")
                        .setContentText("正在下载（点击取消）")
                        .setProgress(100, position, false)
                        .setContentInfo(position + "%")
                        .setOngoing(true)
                        .setTicker("正在下载")
                        .setContentIntent(pendingintent);

        return builder.build();
    }

    private Notification createNotificationForDownloadFailed(String msg) {

        Intent intent = new Intent(this, UpdateService.class);
        intent.setPackage("com.bridanor.common.download");
        intent.setAction("com.bridanor.common.download.UpdateService.RESTRAT");
        // The RESTRAT action makes this intent differ from the STOP one, so it gets its own
        // PendingIntent.
        PendingIntent pendingintent = PendingIntent.getService(this, 0, intent, 0);

        // Not ongoing, so the user can dismiss it; tapping it calls start() again.
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(GResource.getInstance(this).getDrawableId("app_logo"))
                        .setContentTitle("软件更新")
                        .setContentText(msg + "！（点击重新开始）")
                        .setTicker("更新失败")
                        .setContentIntent(pendingintent);

        return builder.build();
    }

    /**
     * Uses the same "DownloadUpdate" preference file and key as DownloadUpdateService. commit()
     * writes synchronously.
     */
    public void DownloadUpdate(boolean isDownloaded) {
        if (spf == null) {
            spf = getSharedPreferences("DownloadUpdate", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = spf.edit();
        editor.putBoolean("DownloadUpdate", isDownloaded);
        editor.commit();
    }

}
