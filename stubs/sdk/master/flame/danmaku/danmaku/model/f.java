/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: DanmakuTimer, the play clock in milliseconds.
 */
package master.flame.danmaku.danmaku.model;

public class f {
    public long a;
}
