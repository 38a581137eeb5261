/*
 * Walks the entities stored in a ModelManager from index 0, pausing one second after each. An
 * entity is sent through the base report only if its id was not seen recently and it is either a
 * crash or dated today. Sent and dropped entities are both saved with saveCurrent, and the ids of
 * sent entities go into recentIds. The walk stops at the first load or send failure.
 */
package com.jalmelio.sdk.statistics.model.report.strategy;

import android.os.SystemClock;

import com.jalmelio.sdk.statistics.LRULinkedList;
import com.jalmelio.sdk.statistics.LogUtil;
import com.jalmelio.sdk.statistics.model.ModelManager;
import com.jalmelio.sdk.statistics.model.report.ReportStrategy;

import java.util.Calendar;
import java.util.Date;

public class OfflineReportStrategy extends ReportStrategy {

    private static final String TAG = ReportStrategy.class.getName();

    /**
     * Static, so every OfflineReportStrategy instance shares the same recent ids for the life of
     * the process.
     */
    private static LRULinkedList<Integer> recentIds = new LRULinkedList<Integer>(50); // 最近上传的数据id

    /**
     * 负责读取离线数据, 并上传给服务器
     * @return 是否继续读取
     */
    @Override
    public boolean report(ModelManager mgr) {

        int i = 0;
        // i grows only when a dropped entity fails to save. After a send or a successful drop it
        // stays the same, so the loop ends only when getCount falls to i or a load or send fails.
        while (mgr.getCount() > i) {

            if (! mgr.loadEntity(i)) return false; // 读取数据失败, 停止读取后续数据

            // 判断数据是否应该上传
            if (this.shouldReport(mgr)) {
                // 上传数据
                if (!super.report(mgr)) return false; // 上传数据失败, 停止读取后续数据
            } else {
                // 丢弃数据
                LogUtil.log(TAG, "report() drop data:"
                        + " id="   + mgr.getEntity().getId()
                        + "\tact=" + mgr.getEntity().getAction()
                        + "\ttype=" + mgr.getEntity().getType());
                if (! mgr.saveCurrent()) ++i; // 丢弃失败, 跳过该条数据
            }
            // Blocks the calling thread for one second per entity; SystemClock.sleep does not
            // throw when the thread is interrupted.
            SystemClock.sleep(1000);
        }

        return true;
    }

    @Override
    protected void onReportFailure(ModelManager mgr) {
    }

    /**
     * Called by the base report after a 2xx reply. The id is recorded before saveCurrent, so a
     * later entity with the same id is dropped as a duplicate.
     */
    @Override
    protected void onReportSuccess(ModelManager mgr) {
        // 保存数据id一纳入lru列表
        recentIds.addRecent(mgr.getEntity().getId());
        // 保存状态
        mgr.saveCurrent();
    }

    /**
     * 判断数据是否应该上传, 主要做两个判断:
     * <li>不上传重复数据</li>
     * <li>只上传崩溃数据或当天的数据</li>
     * @param mgr 数据管理器
     * @return 可以上传数据
     */
    private boolean shouldReport(ModelManager mgr) {
        // The duplicate test runs first and short-circuits, so a recently seen crash entity is
        // dropped too, and its id is refreshed in recentIds.
        return isNotDuplicate(mgr) && (isCrashEvent(mgr) || isToday(mgr));
    }

    /**
     * 重复数据的id会被重新纳入lru列表
     * @param mgr 数据管理器
     * @return 是不是非重复数据
     */
    private boolean isNotDuplicate(ModelManager mgr) {

        int id = mgr.getEntity().getId();

        if (recentIds.contains(id)) {
            recentIds.addRecent(id);
            return false;
        }

        return true;
    }

    /**
     * @param mgr 数据管理器
     * @return 是不是程序崩溃数据
     */
    private boolean isCrashEvent(ModelManager mgr) {
        // Both type "exc" and action "crash" must match, and calling equals on the literals gives
        // false for null fields instead of throwing.
        return "exc".equals(mgr.getEntity().getType()) && "crash".equals(mgr.getEntity().getAction());
    }

    /**
     * @param mgr 数据管理器
     * @return 是不是当天的数据
     */
    private boolean isToday(ModelManager mgr) {

        Calendar now       = Calendar.getInstance();

        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE,      0);
        now.set(Calendar.SECOND,      0);
        now.set(Calendar.MILLISECOND, 0);

        // Cloning now gives createdAt the same calendar type and time zone before its time is
        // overwritten.
        Calendar createdAt = (Calendar) now.clone();

        // The timestamp is read as milliseconds since the epoch and truncated to midnight in the
        // default time zone. For example, 23:59 yesterday gives false and 00:01 today gives true.
        createdAt.setTime(new Date(mgr.getEntity().getTimestamp()));
        createdAt.set(Calendar.HOUR_OF_DAY, 0);
        createdAt.set(Calendar.MINUTE,      0);
        createdAt.set(Calendar.SECOND,      0);
        createdAt.set(Calendar.MILLISECOND, 0);

        return now.compareTo(createdAt) == 0;
    }
}
