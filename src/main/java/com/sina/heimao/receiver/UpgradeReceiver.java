/*
 * Runs on each broadcast. If no download is in progress and the file from
 * ApkUpdateManager.getApkFile exists, it passes that file's absolute path to installApk; otherwise
 * it does nothing.
 */
package com.sina.heimao.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sina.heimao.tool.ApkUpdateManager;

import java.io.File;

/**
 * 点击更新通知：安装包下载完后安装，下载中不做任何事
 */
public class UpgradeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ApkUpdateManager manager = ApkUpdateManager.getInstance();
        File apk = ApkUpdateManager.getApkFile(context);
        // Both conditions must hold; while a download runs, even an existing file is left alone.
        if (!manager.isDownloading() && apk.exists()) {
            manager.installApk(context, apk.getAbsolutePath());
        }
    }
}
