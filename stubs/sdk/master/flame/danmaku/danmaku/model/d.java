/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: BaseDanmaku, one comment: text (b_3), padding (m), text size (k), text colour (f), shadow
 * colour (i), border colour (l), priority (n) and its time on the play clock (d(long)).
 */
package master.flame.danmaku.danmaku.model;

public class d {
    public CharSequence b_3;
    public int m;
    public float k;
    public int f;
    public int i;
    public int l;
    public byte n;
    long time;

    public void d(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }
}
