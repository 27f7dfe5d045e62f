/*
 * Compares the installed version code with a version number read from a remote JSON file and, when
 * the server's is larger, offers, downloads and installs the update package. checkUpdate reads the
 * local versionCode on the calling thread. A background thread then fetches the server file and,
 * if its "version" is larger, posts an activity launch of the confirm dialog to the main thread.
 * The download path is separate: showWaitDialog must run before downloadFile, whose worker thread
 * saves the package, checks its package name and signatures against the installed app, and posts
 * either a failure toast or installation to the main thread. apkFile, written by the download
 * thread, is read on the main thread only after such a post.
 */
package com.norretia.kalu.updater;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import com.norretia.kalu.R;
import com.norretia.kalu.activity.dialog.NorretiaCommonConfirmDialog;
import com.norretia.kalu.http.NorretiaHttp;
import com.norretia.kalu.http.NetworkNotAvailableException;
import com.norretia.kalu.utils.ExceptionHandler;
import com.norretia.kalu.utils.JSONUtil;
import com.norretia.kalu.utils.NorretiaConstants;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件升级组件
 * 
 *
 */
public class Updater {
    private String APK_NAME = "Kaloo.apk";
    /**
     * Relative paths appended to the download host: VERSION_URL names the JSON version file and
     * UPDATE_URL the package itself.
     */
    private static String VERSION_URL = "apk/kaloo/Kaloo.txt";
    private static String UPDATE_URL = "apk/kaloo/Kaloo.apk";
    private Context context;
    /**
     * Both start at 1 but are overwritten before they are compared: localVersion by checkUpdate,
     * serverVersion by the checking thread.
     */
    private int localVersion = 1;
    private int serverVersion = 1;
    private ProgressDialog waitDialog;
    private Handler handler;
    /**
     * Set by the download thread and read by install on the main thread; it stays null until a
     * download finishes.
     */
    private File apkFile;
    /**
     * 构建升级组件
     * @param context
     */
    public Updater(Context context) {
        this.context = context;
        // Bound to the main looper, so Runnables posted from any thread run on the UI thread.
        this.handler = new Handler(this.context.getMainLooper());
    }

    /**
     * 升级检测方法
     */
    public void checkUpdate() {
        try {
            // Throws NetworkNotAvailableException when offline, which skips both the version read
            // and the server check, so no update is offered.
            NorretiaHttp.checkNetworkAvailable(this.context);
            localVersion = getLocalVersion();
            // localVersion is assigned before the thread starts, so Thread.start makes it visible
            // to the checking thread.
            checkServerVersion();
        } catch (NetworkNotAvailableException e) {
            // do nothing
        }
    }

    private void showUpdateDialog() {
        // Called from the checking thread, so the dialog launch is posted to the main thread.
        handler.post(new Runnable() {
            public void run() {
                Intent intent = new Intent();
                intent.setClass(Updater.this.context, NorretiaCommonConfirmDialog.class);
                Bundle bundle = new Bundle();
                bundle.putString(NorretiaConstants.DIALOG_TITLE, Updater.this.context.getResources().getString(R.string.update_title));
                bundle.putString(NorretiaConstants.DIALOG_CONTENT, Updater.this.context.getResources().getString(R.string.update_hint));
                // The context must be an Activity, because the dialog is started for a result,
                // which comes back to that activity under REQUEST_CODE_DIALOG_APP_UPDATE.
                intent.putExtras(bundle);
                ((Activity)Updater.this.context).startActivityForResult(intent, NorretiaConstants.REQUEST_CODE_DIALOG_APP_UPDATE);
            }
        });
    }
    /**
     * 显示下载进度对话框
     */
    public void showWaitDialog() {
        waitDialog = new ProgressDialog(context);
        waitDialog.setTitle("下载中...");
        waitDialog.setMessage("正在下载，请稍候...");
        waitDialog.setIndeterminate(true);
        // Cancelable, so the user can dismiss it with back while the download thread keeps
        // running.
        waitDialog.setCancelable(true);
        waitDialog.show();
    }

    /**
     * 异步下载升级文件
     */
    public void downloadFile() {
        // Network and file I/O run off the main thread; waitDialog must already exist, because
        // both outcomes cancel it on the main thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Saved under APK_NAME in the external storage root; a null result means the
                    // download failed.
                    apkFile = NorretiaHttp.downloadFile(context, "http://download.vendor.example/" + UPDATE_URL, Environment.getExternalStorageDirectory(), APK_NAME);
                    // A file that fails the signature check has already been deleted by
                    // hasInstalledAppSignature when the failure toast shows.
                    if (apkFile == null || !hasInstalledAppSignature(apkFile)) {
                        handler.post(new Runnable() {
                            public void run() {
                                waitDialog.cancel();
                                Toast.makeText(context, "下载更新文件失败.", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        downloadDone();
                    }
                } catch (NetworkNotAvailableException e) {
                    // do nothing
                }
            }
        }).start();
    }

    /**
     * True only when the archive's package name is com.norretia.kalu and its non-empty signature
     * array equals the installed app's signatures.
     */
    private boolean hasInstalledAppSignature(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            // GET_SIGNATURES fills the signatures array for both the archive on disk and the
            // installed package, so the two can be compared.
            PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo("com.norretia.kalu", PackageManager.GET_SIGNATURES);
            if (archive != null && "com.norretia.kalu".equals(archive.packageName)
                    && archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures)) {
                return true;
            }
        } catch (Exception e) {
            // Any exception, such as the installed package not being found, falls through to the
            // rejection below.
            ExceptionHandler.handleException(e);
        }
        // Every rejected archive is removed from storage before false is returned.
        file.delete();
        return false;
    }

    private void downloadDone() {
        handler.post(new Runnable() {
            public void run() {
                // Runs on the main thread, so the dialog is dismissed before the installer starts.
                waitDialog.cancel();
                install();
            }
        });
    }

    /**
     * 跳转到安装页面
     */
    private void install() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start even when the context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkFile.getAbsolutePath()), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 获取当前软件版本
     * 
     * @return 本地软件版本号
     */
    private int getLocalVersion() {
        // Stays 0 if the installed package cannot be read, so any positive server version then
        // triggers the dialog.
        int localVersion = 0;
        try {
            PackageInfo packageInfo =
                    context.getPackageManager().getPackageInfo("com.norretia.kalu", 0);

            // 获取当前版本号
            localVersion = packageInfo.versionCode;
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return localVersion;
    }

    /**
     * 从服务器获取最新版本号
     * 
     * @return 服务器版本号
     */
    private int getServerVersion() {
        // -1 is kept when the response is null, the JSON does not parse, "version" is missing or
        // not an int (JSONUtil.getInt defaults to -1), or the network is down; with a local
        // version of 0 or more, -1 never triggers the dialog.
        int versionCode = -1;
        try {
            String json = NorretiaHttp.get(this.context, "http://download.vendor.example/" + VERSION_URL);
            if (json != null) {
                JSONObject object = new JSONObject(json);
                versionCode = JSONUtil.getInt(object, "version");
            }
        } catch (JSONException e) {
            ExceptionHandler.handleException(e);
        } catch (NetworkNotAvailableException e) {
        	// do nothing
        }

        return versionCode;
    }

    /**
     * 异步检查服务器版本
     */
    private void checkServerVersion() {
        new Thread(new Runnable() {
            public void run() {
                serverVersion = getServerVersion();
                // Strictly greater: local 5 and server 5 show nothing, while local 5 and server 6
                // show the dialog.
                if (serverVersion > localVersion) {
                    showUpdateDialog();
                }
            }
        }).start();
    }
}
