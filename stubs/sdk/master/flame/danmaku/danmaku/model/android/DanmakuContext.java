/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: DanmakuContext (settings) and its factory field u.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

public class DanmakuContext {

    /** DanmakuFactory: a(type) makes a danmaku; only 1 (scroll right to left) is shown. */
    public static class Factory {
        public master.flame.danmaku.danmaku.model.d a(int type) {
            return new master.flame.danmaku.danmaku.model.d();
        }
    }

    public final Factory u = new Factory();
    public float strokeWidth;
    public float scrollSpeedFactor = 1f;
    public float textScale = 1f;
    public Map<Integer, Integer> maxLines = new HashMap<>();

    public static DanmakuContext a() {
        return new DanmakuContext();
    }

    /** setDanmakuStyle: 2 is a stroke of the given width. */
    public DanmakuContext a(int style, float... values) {
        strokeWidth = style == 2 && values.length > 0 ? values[0] : 0;
        return this;
    }

    /** setDuplicateMergingEnabled */
    public DanmakuContext a(boolean merge) {
        return this;
    }

    /** setScrollSpeedFactor: above 1 is slower. */
    public DanmakuContext b(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    /** setScaleTextSize */
    public DanmakuContext a(float scale) {
        textScale = scale;
        return this;
    }

    /** setCacheStuffer */
    public DanmakuContext a(i stuffer, Object proxy) {
        return this;
    }

    /** setMaximumLines, per danmaku type. */
    public DanmakuContext a(Map<Integer, Integer> lines) {
        maxLines = lines == null ? new HashMap<Integer, Integer>() : lines;
        return this;
    }

    /** preventOverlapping, per danmaku type. */
    public DanmakuContext b(Map<Integer, Boolean> overlapping) {
        return this;
    }
}
