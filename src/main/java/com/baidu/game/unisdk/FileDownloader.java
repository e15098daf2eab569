/*
 * Helpers for file names and downloads. They extract a base name from a URL, check whether a path
 * exists, and queue downloads with the system DownloadManager into the app's external downloads
 * folder. The id of the latest queued download is kept in the public static downloadId, which each
 * call overwrites.
 */
package com.baidu.game.unisdk;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class FileDownloader {
    private static DownloadManager downloadManager;
    public static long downloadId;

    public FileDownloader() {
    }

    public String getFileNameWithoutExt(String url) {
        int sepIndex = url.lastIndexOf("/");//查找最后一个斜杠的位置
        int extIndex = url.lastIndexOf(".");
        if (sepIndex != -1 && extIndex > sepIndex) return url.substring(sepIndex + 1, extIndex);
        else return null;
    }

    /*
     * 判断文件是否存在，只判断单个,@param:文件绝对地址
     */
    public Boolean fileExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    /*
     * @param:上下文，下载地址，文件的完整名字
     */
    public void download(Context context, String url, String file) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // Allowed over mobile data or Wi-Fi but not while roaming; the download is hidden from the
        // downloads UI and shows no notification.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(false);//是否在下载UI中显示此下载
        request.setShowRunningNotification(false);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setAllowedOverRoaming(false);//漫游网络是否可以下载
        // The file goes into the app-specific external files Downloads folder, so it is removed
        // when the app is uninstalled; file is the full name, extension included.
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, "/" + file);
        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns at once; the transfer runs in the system service, and the returned id is
        // the handle for later queries.
        downloadId = downloadManager.enqueue(request);
    }
}
