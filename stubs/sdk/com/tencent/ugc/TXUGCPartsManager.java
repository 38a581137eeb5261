/*
 * Stand-in for the short-video SDK's record parts list (com.tencent.ugc, closed LiteAV UGC SDK):
 * keeps the part files that TXUGCRecord wrote and their durations.
 */
package com.tencent.ugc;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TXUGCPartsManager {
    private final List<String> paths = new ArrayList<>();
    private final List<Long> durations = new ArrayList<>();

    void addPart(String path, long durationMs) {
        paths.add(path);
        durations.add(durationMs);
    }

    public List<String> getPartsPathList() {
        return new ArrayList<>(paths);
    }

    /** Total duration of the parts, in ms. */
    public int getDuration() {
        long sum = 0;
        for (long d : durations) {
            sum += d;
        }
        return (int) sum;
    }

    public void deleteLastPart() {
        if (paths.isEmpty()) {
            return;
        }
        new File(paths.remove(paths.size() - 1)).delete();
        durations.remove(durations.size() - 1);
    }

    public void deleteAllParts() {
        while (!paths.isEmpty()) {
            deleteLastPart();
        }
    }
}
