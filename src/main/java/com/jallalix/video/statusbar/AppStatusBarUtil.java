/*
 * Colors the status bar, makes it transparent over the content, and switches its icons to a dark
 * style, choosing the path by API level and vendor. setStatusBarDarkMode is the main entry. Below
 * API 21 it only paints the bar black. Otherwise it makes the bar transparent and, for dark mode,
 * uses the API 23 light-status-bar flag or, on older releases, a reflective vendor setter reached
 * through applyDarkIconMode, with a gray bar as the fallback. The vendor setters print and then
 * ignore any reflection failure.
 */
package com.jallalix.video.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyranor.utilslibrary.statusbar.a;
import com.cyranor.utilslibrary.statusbar.b;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 设置状态栏颜色以实现沉浸式的效果
 */

public class AppStatusBarUtil {

    /**
     * 设置状态栏颜色，android4.4版本可以适配
     */
    public static void setStatusBarColor(Activity activity, int color) {
        // API 21 and up set the color on the window directly; API 19 and 20 lack
        // setStatusBarColor, so the bar is made translucent first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.setStatusBarColor(color);
        } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            setTranslucentStatusBar(activity);
            b mTintManager = new b(activity);
            // 使状态栏可见
            mTintManager.a(true);
            // 设置状态栏颜色，设置着色颜色
            mTintManager.a(color);
        }
    }

    /**
     * 把状态栏变成透明的
     */
    @TargetApi(19)
    public static void setTranslucentStatusBar(Activity activity) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar;
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for the transparent color to take
            // effect.
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 设置状态栏深色或亮色
     *
     * @param darkmode 是否为深色
     */
    public static void setStatusBarDarkMode(Activity activity, boolean darkmode) {
        if (Build.VERSION.SDK_INT < 21) { //android5.0一下默认黑色状态栏
            setStatusBarColor(activity, 0xFF000000);
            return;
        }
        setTranslucentStatusBar(activity);
        // When darkmode is false nothing beyond the transparent bar is applied, and icons already
        // made dark are not reset here.
        if (darkmode) {
            // From API 23 the platform flag is used whatever the vendor.
            if (Build.VERSION.SDK_INT >= 23) {
                applyDarkIconMode(activity, ViewType.OTHER);
            } else {
                if (a.a()) {
                    //MIUI
                    applyDarkIconMode(activity, ViewType.MIUI);
                } else if (a.b()) {
                    //FLYME
                    applyDarkIconMode(activity, ViewType.FLYME);
                } else {
                    //不支持切换的话使用灰色
                    setStatusBarColor(activity, 0xFF888888);
                }
            }
        }
    }

    /**
     * A value other than the three ViewType constants matches no case and changes nothing.
     */
    public static void applyDarkIconMode(Activity activity, @ViewType int type) {
        switch (type) {
            case ViewType.MIUI:
                setMiuiDarkIcons(activity, true);
                break;
            case ViewType.FLYME:
                setFlymeDarkIcons(activity, true);
                break;
            case ViewType.OTHER:
                setDarkIconsM(activity);
                break;
        }
    }

    /**
     * android6.0以上设置状态栏深色图标
     */
    public static void setDarkIconsM(Activity activity) {
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // setSystemUiVisibility replaces the whole value, so the LAYOUT_STABLE bit set by
            // setTranslucentStatusBar is dropped while LAYOUT_FULLSCREEN is kept.
            activity.getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * With source-only retention, the constants are plain ints at runtime, and the annotation only
     * marks which ints applyDarkIconMode accepts.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface ViewType {
        /**小米的界面 */
        int MIUI = 0;
        /**魅族的界面 */
        int FLYME = 1;
        /** 其他的界面 */
        int OTHER = 3;
    }

    /**
     * 设置Flyme状态栏深色字体以及icon
     *
     * @param dark     状态栏字体是否为深色
     */
    public static void setFlymeDarkIcons(Activity activity, boolean dark) {
        try {
            Window window = activity.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // Both fields are looked up by name on the platform LayoutParams class; where they do
            // not exist the lookup throws and the catch leaves the window unchanged.
            Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // getInt(null) reads the static bit. The per-window flag word is then read from lp,
            // the bit is set or cleared, and setAttributes makes the window apply the edited
            // params.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            window.setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置miui(小米)  状态栏深色模式
     *
     * @param darkmode 是否设置为深色模式
     */
    public static void setMiuiDarkIcons(Activity activity, boolean darkmode) {
        try {
            Window window = activity.getWindow();
            Class<? extends Window> clazz = activity.getWindow().getClass();
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            // The field is static, so the object passed to getInt is not used.
            int darkModeFlag = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            //开启深色模式
            if (darkmode) {
                // Dark mode passes the flag in both arguments; turning it off passes 0 first and
                // the flag second.
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
            } else {//关闭深色模式
                extraFlagField.invoke(window, 0, darkModeFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
