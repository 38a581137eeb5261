/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: DrawHandler, whose Callback (a) hears prepared (b), each danmaku shown, clock updates and
 * the end of drawing.
 */
package master.flame.danmaku.a;

public class c {
    public interface a {
        void a(master.flame.danmaku.danmaku.model.f timer);

        void a();

        void a(master.flame.danmaku.danmaku.model.d danmaku);

        void b();
    }
}
