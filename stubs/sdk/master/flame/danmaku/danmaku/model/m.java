/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: IDanmakus, a set of danmakus.
 */
package master.flame.danmaku.danmaku.model;

import java.util.List;

public interface m {
    List<d> items();
}
