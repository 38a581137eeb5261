/*
 * Decides whether daily work is due by comparing today's day-of-year with the day stored under
 * "current_day" in SettingManager. needsRefresh also returns true whenever the
 * "installed_ver_info" preference is empty; the stored default of -1 never equals a day-of-year,
 * so it is true until saveCurrentDay runs.
 */
package com.jallalix.video.presentation.home.util;

import android.text.TextUtils;

import com.jallalix.video.DemoApplication;
import com.jallalix.video.misc.setting.SettingManager;
import com.jallalix.video.util.PrefsUtils;

import java.util.Calendar;

/**
 * This class holds the stored day and decides whether a daily refresh is needed.
 *
 * 每日信息
 */

public class DailyStatus {
    // 获取保存的日期
    public int getSavedDay() {
        return SettingManager.getInstance().getInt("current_day", -1);
    }

    // 保存当前天
    public void saveCurrentDay() {
        SettingManager.getInstance().putInt("current_day", Calendar.getInstance().get(Calendar.DAY_OF_YEAR));
    }

    // 获取今日
    public int getToday() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    public boolean isInstallInfoMissing() {
        return TextUtils.isEmpty(PrefsUtils.getString(DemoApplication.instance, "installed_ver_info", ""));
    }

    public boolean needsRefresh() {
        if (isInstallInfoMissing()) {
            return true;
        }
        return getToday() != getSavedDay();
    }
}
