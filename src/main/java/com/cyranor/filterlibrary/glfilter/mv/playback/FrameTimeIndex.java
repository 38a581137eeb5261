package com.cyranor.filterlibrary.glfilter.mv.playback;

import android.media.MediaExtractor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 帧时间指示器
 */
public class FrameTimeIndex {
    // 时间帧
    public List<Long> sampleTimes = new ArrayList<>();
    // 循环播放
    public boolean looping = true;

    /**
     * 查找采样时间
     * @param time
     * @return
     */
    public long findSampleTime(long time) {
        // 不小于0
        if (time < 0L) return -1;

        // 没有采集到帧时间
        if (sampleTimes.size() <= 0) {
            return -1;
        }

         // 周而复始
        if (looping) {
            // With looping on, time wraps by the last sample time. For samples 0, 33333 and 66666,
            // time 100000 wraps to 33334 and returns 66666. A single sample at 0 makes lastTime 0,
            // and time then wraps to 0.
            long lastTime = sampleTimes.get(sampleTimes.size() - 1);
            time = lastTime != 0 ? time - (int)Math.floor(time / lastTime) * lastTime : 0;
            time = Math.max(time, sampleTimes.get(0));
        }
        // 遍历整个时间列表
        for (int i=0; i < sampleTimes.size(); i++) {
            // 获取该帧时间
            long frameTime = sampleTimes.get(i);
            // 获取前一帧时间
            final long previousTime = i > 0
                    ? sampleTimes.get(i - 1)
                    : 0;
            // 查找时间落在前一帧时间和该帧时间之间，最后一帧包含结束时间
            if (
                    time >= previousTime &&
                            (i == Math.max(sampleTimes.size() - 1, 0) ? time <= frameTime :
                                    time < frameTime)) {
                return frameTime;
            }
        }
        return -1;
    }

    /**
     * 采集时间
     * @param extractor MediaExtractor
     */
    public void collectSampleTimes(MediaExtractor extractor) {
        sampleTimes.clear();
        // 滚动到相聚最近的时间
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
        // The first time is added even if it is -1. Later negative times are skipped.
        sampleTimes.add(extractor.getSampleTime());
        // 采集所有帧的时间
        while (extractor.advance()) {
            long time = extractor.getSampleTime();
            if (time >= 0) {
                sampleTimes.add(extractor.getSampleTime());
            }
        }
        // 时间排序
        Collections.sort(sampleTimes, new TimeComparator());
        // 返回最近的关键帧
        extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
    }

    /**
     * 按时间升序排序
     */
    static final class TimeComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareTimes((Long)lhs, (Long)rhs);
        }

        public int compareTimes (Long lhs, Long rhs) {
            // Exact for any two times.
            return Long.compare(lhs, rhs);
        }
    }
}
