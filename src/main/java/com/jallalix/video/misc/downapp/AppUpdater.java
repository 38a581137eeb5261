/*
 * Shows an update prompt and gets a newer APK of this same app installed. handleUpdate turns an
 * ApiException's UpdateEntity into a DownAppPOJO and remembers the exception in lastException so
 * that retryLastUpdate can replay it. checkUpdate then builds the install dialog, whose button
 * hands off to MarketInstaller, which may call back into downloadApk. downloadApk either reuses an
 * already downloaded file or downloads through DownloadClient. Both paths pass through
 * isSignedLikeThisApp before installApk hands the file to the system installer. On API 26 and
 * above, installing needs the unknown-sources permission, and several paths send the user to that
 * settings screen instead.
 */
package com.jallalix.video.misc.downapp;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.cyranor.media.R;
import com.jalmelio.downloader.DownloadCallback;
import com.jalmelio.downloader.DownloadClient;
import com.jalmelio.downloader.FileEntity;
import com.jalmelio.downloader.entity.DownType;
import com.jalmelio.downloader.entity.NotificationType;
import com.jalmelio.netlib.api.ApiException;
import com.jalmelio.netlib.util.NetworkUtil;
import com.jalmelio.netlib.entity.UpdateEntity;
import com.jalmelio.downloader.DownloadPaths;
import com.jallalix.video.util.DensityUtil;
import com.jallalix.video.util.StringUtils;
import com.jallalix.video.misc.downapp.pojo.DownAppPOJO;

import java.io.File;
import java.util.Arrays;

public class AppUpdater {
    /**
     * Set by each handleUpdate call and never cleared, so retryLastUpdate replays the most recent
     * update info; it stays null until the first handleUpdate.
     */
    static ApiException lastException;

    public static void checkUpdate(final Context context, DownAppPOJO down) {
        // Overwrites AppName with the package name, which downloadApk later uses to build the file
        // name.
        down.AppName = context.getPackageName();
        AlertDialog.Builder b = createInstallDialog(context, down);
        b.setTitle("发现新版本: V" + down.version_name).setMessage(down.notification);
        // When isForce2() is true, the dialog cannot be dismissed by back or outside taps and gets
        // no cancel button.
        b.setCancelable(!down.isForce2());
        if (!down.isForce2()) {
            b.setNegativeButton("取消", null);
        } else {//是否强更
            // In that case the download, with a progress notification, starts at once, before the
            // dialog is shown; without a connection only the dialog appears.
            if (NetworkUtil.isNetworkConnected(context)) {
                downloadApk(context, down, true);
            }
        }
        showDialog(context, b);
    }

    public static void retryLastUpdate(Context context) {
        // Does nothing before the first handleUpdate call.
        if (lastException != null) {
            handleUpdate(context, lastException);
        }
    }

    public static void handleUpdate(final Context context, ApiException apiException) {
        lastException = apiException;
        DownAppPOJO down = new DownAppPOJO();
        UpdateEntity update = apiException.getUpdate();
        down.version_name = update.ver;
        // A fixed version code is set, and type is always "force2" on this path.
        down.version_code = 3000;
        down.notification = update.message;
        down.type = "force2";
        down.url = update.url;
        // On API 26 and above the install permission is checked up front. Without it, only the
        // settings dialog is shown and the update dialog is not, so retryLastUpdate is the way to
        // show it later.
        if (Build.VERSION.SDK_INT >= 26) {
            if (context.getPackageManager().canRequestPackageInstalls()) {
                checkUpdate(context, down);
            } else {
                AlertDialog.Builder build = createSettingsDialog(context);
                build.setCancelable(false);
                build.setTitle("安装权限提醒").setMessage("Android8.0安装应用，需找到'有样'应用并开启安装权限");
                showDialog(context, build);
            }
        } else {
            checkUpdate(context, down);
        }
    }

    private static AlertDialog.Builder createInstallDialog(final Context context, final DownAppPOJO down) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        build.setPositiveButton("立刻安装", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The install button goes through MarketInstaller, which picks either a market or
                // a direct download.
                MarketInstaller.installFromMarket(context, down);
            }
        });
        return build;
    }

    private static AlertDialog.Builder createSettingsDialog(final Context context) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        // The click handler casts context to Activity, so this dialog needs an Activity context or
        // the click throws ClassCastException; 10012 is the request code the Activity receives in
        // onActivityResult.
        build.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // 注意这个是8.0新API
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                ((Activity) context).startActivityForResult(intent, 10012);
            }
        });
        return build;
    }

    private static void showDialog(Context context, AlertDialog.Builder b) {
        // Window attributes are changed only after show, once the dialog window exists with its
        // default layout.
        final AlertDialog dialog = b.create();
        dialog.show(); //显示弹窗
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width is 90% of the screen width; for example, 1080 px gives 972.
        params.width = (int) (DensityUtil.screenWidth(context) * 0.9);
        // Height is capped at 80% of the screen height (2000 px caps at 1600). A smaller height,
        // including the negative WRAP_CONTENT or MATCH_PARENT constants, is kept.
        if (params.height < DensityUtil.screenHeight(context) * 0.8) {
            params.height = params.height;
        } else {
            params.height = (int) (DensityUtil.screenHeight(context) * 0.8);
        }
        dialog.getWindow().setAttributes(params);
    }

    /**
     * showProgress selects a progress notification or none. A file already at the expected path is
     * installed directly if it matches this app's package and signatures; otherwise it is deleted
     * and a fresh download starts.
     */
    public static void downloadApk(final Context context, final DownAppPOJO down, boolean showProgress) {
        FileEntity param_data = new FileEntity();
        param_data.url = down.url;
        param_data.downType = DownType.OTHER;
        param_data.extension = "apk";
        param_data.notificationType = showProgress ? NotificationType.PROGRESS : NotificationType.NO;
        param_data.packageName = context.getPackageName();
        param_data.notificationTitle = context.getResources().getString(R.string.app_name);
        // For example, AppName "pkg" and version_name "2.1" give the name "pkg_2.1", so the
        // expected file is commonDownloadDir/pkg_2.1.apk.
        param_data.name = down.AppName + "_" + down.version_name;
        param_data.targetFolder = DownloadPaths.commonDownloadDir;
        // fileId is the uppercase MD5 hex of the URL, so the same URL always maps to the same id.
        param_data.fileId = StringUtils.md5(down.url);
        param_data.createTime = System.currentTimeMillis();
        // Built from targetFolder, name and the "apk" extension; the checks below and in onSuccess
        // look for the file only at this path.
        final String apkPath = param_data.targetFolder + File.separator + param_data.name + ".apk";
        final File apkFile = new File(apkPath);
        if (apkFile.exists() && isSignedLikeThisApp(context, apkPath)) {
            installApk(context, apkPath);
        } else {
            if (apkFile.exists()) {
                apkFile.delete();
            }
            DownloadClient instance = DownloadClient.getInstance();
            try {
                instance.download(param_data, new DownloadCallback.Stub() {
                    FileEntity fileEntity;

                    @Override
                    public void onFileChanged(FileEntity fileEntity) {
                        // Keeps the latest FileEntity reported by the downloader.
                        this.fileEntity = fileEntity;
                    }

                    @Override
                    public void onPause() {
                        // Recreates the download folder if it is missing while paused; mkdir
                        // creates only the last directory level.
                        File file = new File(DownloadPaths.commonDownloadDir);
                        if (!file.exists()) {
                            file.mkdir();
                        }
                    }

                    @Override
                    public void onSuccess() {
                        // The file is installed only if it passes the same signature check; a
                        // mismatching file is deleted silently, and an absent file leaves nothing
                        // to do.
                        if (apkFile.exists()) {
                            if (isSignedLikeThisApp(context, apkPath)) {
                                installApk(context, apkPath);
                            } else {
                                apkFile.delete();
                            }
                        }
                    }

                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onProgress(long progress, long max) {
                    }

                    @Override
                    public void onFail(String errorInfo) {
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                // If starting the download fails for another reason, a valid file already at the
                // path is still installed.
                e.printStackTrace();
                if (apkFile.exists() && isSignedLikeThisApp(context, apkPath)) {
                    installApk(context, apkPath);
                }
            }
        }
    }

    /**
     * Returns true only when the archive at apkPath parses, declares this app's package name, and
     * has a non-empty signature array equal element by element to the installed app's; any
     * exception gives false.
     */
    private static boolean isSignedLikeThisApp(Context context, String apkPath) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On API 26 and above, context must be an Activity when the install permission is
     * missing, because of the cast.
     */
    public static void installApk(Context context,
                                      String apkPath) {
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // Three paths by API level: 26 and up need the unknown-sources permission and a content
        // URI, 24 and 25 need a content URI, and older releases take a plain file URI.
        if (Build.VERSION.SDK_INT >= 26) {
            if (context.getPackageManager().canRequestPackageInstalls()) {
                // The installer may read the content URI.
                installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(FileProvider.getUriForFile(context.getApplicationContext(), "com.zaldator.video.fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
                context.startActivity(installIntent);
            } else {
                // Without the permission, this opens the settings screen and shows a toast; this
                // call does not install anything.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                ((Activity) context).startActivityForResult(intent, 10012);
                Toast.makeText(context, "请找到有样，打开安装应用需要来源权限", Toast.LENGTH_LONG).show();
            }
        } else if (Build.VERSION.SDK_INT >= 24) {
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(FileProvider.getUriForFile(context.getApplicationContext(), "com.zaldator.video.fileprovider", new File(apkPath)), "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        } else {
            installIntent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
            // NEW_TASK lets a non-Activity context start the installer.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(installIntent);
        }
    }
}
