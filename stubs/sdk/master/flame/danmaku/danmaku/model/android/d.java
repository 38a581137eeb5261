/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: Danmakus, a list of danmakus.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

public class d implements master.flame.danmaku.danmaku.model.m {
    private final List<master.flame.danmaku.danmaku.model.d> items = new ArrayList<>();

    public List<master.flame.danmaku.danmaku.model.d> items() {
        return items;
    }
}
