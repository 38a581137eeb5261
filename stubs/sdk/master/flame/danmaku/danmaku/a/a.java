/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: BaseDanmakuParser, which gives the danmakus to show from the start.
 */
package master.flame.danmaku.danmaku.a;

import master.flame.danmaku.danmaku.model.m;

public abstract class a {
    protected abstract m a();

    public m parse() {
        return a();
    }
}
