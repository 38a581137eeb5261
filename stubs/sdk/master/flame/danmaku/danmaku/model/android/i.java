/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: SpannedCacheStuffer, which draws a danmaku's text.
 */
package master.flame.danmaku.danmaku.model.android;

public class i {
}
