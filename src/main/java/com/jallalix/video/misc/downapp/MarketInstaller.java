/*
 * Decides how an update reaches the user: through an installed app market or by downloading the
 * APK directly. installFromMarket walks a fixed list of four market package names against the
 * per-market flags in DownAppPOJO.markets and opens the first flagged market that isAppInstalled
 * finds. Otherwise it falls back to AppUpdater.downloadApk with a progress notification, and
 * openMarket repeats that fallback when the market cannot be launched.
 */
package com.jallalix.video.misc.downapp;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.jallalix.video.common.activity.BaseActivity;
import com.jallalix.video.misc.downapp.pojo.DownAppPOJO;

import java.util.ArrayList;
import java.util.List;

public class MarketInstaller {
    /**
     * 从市场安装
     */
    public static void installFromMarket(Context context, DownAppPOJO appPOJO) {
        List<String> marketList = new ArrayList<>();
        marketList.add("com.tencent.android.qqdownloader");//应用宝
        marketList.add("com.baidu.appsearch");//百度
        marketList.add("com.wandoujia.phoenix2");//豌豆荚
        marketList.add("com.android.vending");//谷歌

        String code = appPOJO.markets;
        // markets holds one character per list entry, in list order; a null string or any length
        // other than four skips the markets. For example, "0101" skips index 0, tries index 1 if
        // it is installed, skips 2, then tries 3.
        if ((code != null) && (code.length() == marketList.size())) {
            boolean uninstall = false;
            // When isForce2() is true the loop is skipped, uninstall stays false, and the APK is
            // downloaded.
            if (!appPOJO.isForce2()) {
                for (int i = 0; i < marketList.size(); i++) {
                    //获取应用市场状态位
                    String scode = code.substring(i, i + 1);
                    if (scode.equals("1") && isAppInstalled(context, marketList.get(i))) {
                        // uninstall records that a market was opened; break keeps only the first
                        // match.
                        uninstall = true;
                        openMarket(context, marketList.get(i), appPOJO);
                        break;
                    }
                }
            }
            if (!uninstall) {
                BaseActivity.showToast(context, "下载升级包，请稍后！");
                AppUpdater.downloadApk(context, appPOJO, true);
            }

        } else {
            BaseActivity.showToast(context, "下载升级包，请稍后！");
            AppUpdater.downloadApk(context, appPOJO, true);
        }
    }

    public static boolean isAppInstalled(Context context, String str) {
        if (str != null && !"".equals(str)) {
            PackageManager pm = context.getPackageManager();
            try {
                // GET_UNINSTALLED_PACKAGES also reports packages removed with their data kept, so
                // those count as installed here; an unknown package throws NameNotFoundException.
                pm.getApplicationInfo(str, PackageManager.GET_UNINSTALLED_PACKAGES);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
        return false;
    }

    private static void openMarket(Context context, String marketPackage, DownAppPOJO appPOJO) {
        if ((marketPackage == null) || (marketPackage.equals(""))) {
            BaseActivity.showToast(context, "下载升级包，请稍后！");
            AppUpdater.downloadApk(context, appPOJO, true);
        } else {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                // Restricting the intent to the market's package keeps the details page in that
                // store; if startActivity throws, the catch falls back to downloading.
                intent.setPackage(marketPackage);
                intent.setData(Uri.parse("market://details?id=" + context
                        .getPackageName()));
                context.startActivity(intent);
            } catch (Exception e) {
                BaseActivity.showToast(context, "下载升级包，请稍后！");
                AppUpdater.downloadApk(context, appPOJO, true);
            }
        }
    }

}
