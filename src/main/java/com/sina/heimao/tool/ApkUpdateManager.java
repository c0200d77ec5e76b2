/*
 * Downloads an update APK into the app's external files directory, shows the download progress in
 * a notification, and opens the system installer when the download succeeds. A lazily created
 * singleton holds the context, notification and notification manager that later calls share.
 * upgrade() must run before any progress update, because updateProgress reads the mContext that
 * upgrade stores. The DownloadTask listener turns fractional progress into whole percents and
 * passes each change to updateProgress; 100 and -1 serve as the finish and failure signals that
 * remove the notification. isDownloading is set just before the task starts and cleared by both
 * the success and the failure callback.
 */
package com.sina.heimao.tool;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.sina.heimao.R;
import com.sina.heimao.network.DownloadTask;
import com.sina.heimao.receiver.UpgradeReceiver;
import com.sina.snbaselib.log.SinaLog;

import java.io.File;

public class ApkUpdateManager {
    /**
     * volatile so the double-checked lock in getInstance never hands out a reference to a partly
     * built instance.
     */
    private static volatile ApkUpdateManager instance;
    private Context mContext;
    private NotificationManager mManager;
    private Notification mNotification;
    /**
     * Public so callers can change the icon; it is read only when the notification is first built,
     * where it is used both as the small icon and in the custom layout.
     */
    public int notificationIcon = R.drawable.push;
    private static final int NOTIFY_ID = 10001;
    private static final String CHANNELED = "SinaFinanceVersionUpdate";//通知渠道

    /**
     * Set true just before task.start() and set back to false by either onSuccess or onFail.
     */
    private boolean isDownloading = false;

    private ApkUpdateManager() {

    }

    public static ApkUpdateManager getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ApkUpdateManager.class) {
                if (instance == null) {
                    instance = new ApkUpdateManager();
                }
            }
        }
        return instance;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    /** 更新包的下载位置 */
    public static File getApkFile(Context context) {
        // The file name is fixed, so every download writes to the same path and replaces the
        // previous APK; the empty type argument selects the root of the app-specific external
        // files directory.
        return new File(context.getExternalFilesDir(""), "com.sina.heimao.apk");
    }

    public void upgrade(final Context context, String url) {
        // Stored for updateProgress, which builds the notification and looks up the manager from
        // this context on its first call.
        mContext = context;
        final File localFilePath = getApkFile(context);
        DownloadTask task = new DownloadTask(context, url, localFilePath.getAbsolutePath());
        task.setDownloadListener(new DownloadTask.DownloadListener() {
            // Starts at -1 so the first callback, even one at 0%, always reaches the notification.
            private int lastUpdateProgress = -1;

            @Override
            public void onProgressUpdate(float progress) {
                // The cast truncates, so 0.257 becomes 25; the notification is refreshed only when
                // the whole percent changes, which means one notify per percent no matter how many
                // callbacks arrive.
                int pr = (int) (progress * 100);
                if (pr != lastUpdateProgress) {
                    SinaLog.d("bobo", "onProgressUpdate() progress=" + pr);
                    ApkUpdateManager.this.updateProgress(pr);
                    lastUpdateProgress = pr;
                }
            }

            @Override
            public void onSuccess() {
                SinaLog.d("bobo", "更新包下载成功");
                isDownloading = false;
                // Posting 100 makes updateProgress remove the notification before the installer
                // opens.
                ApkUpdateManager.this.updateProgress(100);
                installApk(context, localFilePath.getAbsolutePath());
            }

            @Override
            public void onFail(Exception e) {
                SinaLog.d("bobo", "更新包下载失败");
                isDownloading = false;
                // -1 is the failure value; updateProgress posts it once and then cancels the
                // notification.
                ApkUpdateManager.this.updateProgress(-1);
            }
        });
        isDownloading = true;
        task.start();
    }

    public void installApk(Context context, String apkPath) {
        SinaLog.d("bobo", "install() apkPath=" + apkPath);
        // Opens the package installer through ACTION_VIEW with the APK MIME type.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // 版本在7.0以上是不能直接通过uri访问的
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            File file = new File(apkPath);
            // 由于没有在Activity环境下启动Activity,设置下面的标签
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The authority must match the one the FileProvider is registered under, and the file
            // must lie inside one of its configured paths; otherwise getUriForFile throws
            // IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(context, "com.sina.heimao.fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * On O and above the channel id is set on a framework builder; below O the compat builder
     * marks the notification ongoing instead. Both versions get FLAG_AUTO_CANCEL, so tapping the
     * notification dismisses it.
     */
    private Notification createNotification() {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder builder = new Notification.Builder(mContext)
                    .setChannelId(CHANNELED)
                    .setContentTitle("更新")
                    .setContentText("版本更新")
                    .setSmallIcon(notificationIcon);
            notification = builder.build();
        } else {
            notification = new NotificationCompat.Builder(mContext)
                    .setContentTitle("更新")
                    .setContentText("版本更新")
                    .setSmallIcon(notificationIcon)
                    .setOngoing(true)
                    .build();
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        return notification;
    }

    /**
     * The first call creates the notification, manager, channel, tap intent and progress layout.
     * Later calls only update the text and the bar in the same RemoteViews and post again under
     * NOTIFY_ID, which replaces the existing entry instead of adding a new one. Exceptions are
     * swallowed so a notification problem cannot break the download callbacks.
     */
    private void updateProgress(int progress) {
        try {
            if (mNotification == null) {
                mNotification = createNotification();
                mManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // IMPORTANCE_LOW keeps the repeated progress updates silent.
                    NotificationChannel channel = new NotificationChannel(CHANNELED, "版本更新", NotificationManager.IMPORTANCE_LOW);
                    mManager.createNotificationChannel(channel);
                }
                Intent intent = new Intent(mContext, com.sina.heimao.receiver.UpgradeReceiver.class);
                //点击通知栏发送意图
                PendingIntent mPendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
                mNotification.contentIntent = mPendingIntent;
                mNotification.contentView = new RemoteViews(mContext.getPackageName(), R.layout.layout_apk_download_notification);
                mNotification.contentView.setImageViewResource(R.id.imageView, notificationIcon);
                mNotification.contentView.setTextViewText(R.id.rate, "已下载" + progress + "%");
                // The maximum is 100 and the bar is determinate, so the value maps straight to a
                // percent; for example, 42 fills 42 of 100.
                mNotification.contentView.setProgressBar(R.id.progress, 100, progress, false);
                mManager.notify(NOTIFY_ID, mNotification);
            } else {
                mNotification.contentView.setTextViewText(R.id.rate, "已下载" + progress + "%");
                mNotification.contentView.setProgressBar(R.id.progress, 100, progress, false);
                mManager.notify(NOTIFY_ID, mNotification);
            }
            // 100 and -1 both end the download: the notification posted just above is removed, but
            // mNotification stays cached, so a later download reuses the same views.
            if (progress == 100) {
                mManager.cancel(NOTIFY_ID);
            } else if (progress == -1) {
                mManager.cancel(NOTIFY_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
