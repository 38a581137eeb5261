/*
 * Stand-in for DanmakuFlameMaster (com.github.ctiao:DanmakuFlameMaster, obfuscated build), under
 * the names the app calls: DanmakuView. Draws each danmaku scrolling from the right edge to the
 * left on its own line once the play clock reaches its time: prepare a(parser, context), start h(),
 * pause d(), resume e(), seek a(Long), clock getCurrentTime(), release a(), add a(item), show i(), hide j().
 */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.a.c;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.f;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuView extends View {

    /** Time a danmaku takes to cross the view at speed factor 1. */
    private static final long DURATION = 3800;

    private final List<d> items = new ArrayList<>();
    private final Map<d, Integer> lines = new IdentityHashMap<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final f timer = new f();
    private c.a callback;
    private DanmakuContext context;
    private boolean prepared, started, paused = true;
    private long baseUptime;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCallback(c.a callback) {
        this.callback = callback;
    }

    /** prepare: loads the parser's danmakus, then reports prepared. */
    public void a(master.flame.danmaku.danmaku.a.a parser, DanmakuContext context) {
        this.context = context;
        synchronized (items) {
            items.addAll(parser.parse().items());
        }
        post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) callback.b();
            }
        });
    }

    /** enableDanmakuDrawingCache */
    public void a(boolean enable) {
    }

    public boolean c() {
        return prepared;
    }

    public boolean f() {
        return paused;
    }

    /** start */
    public void h() {
        started = true;
        e();
    }

    /** pause */
    public void d() {
        timer.a = now();
        paused = true;
    }

    /** resume */
    public void e() {
        if (!paused) return;
        paused = false;
        baseUptime = SystemClock.uptimeMillis() - timer.a;
        invalidate();
    }

    /** seekTo */
    public void a(Long ms) {
        timer.a = ms;
        baseUptime = SystemClock.uptimeMillis() - ms;
        lines.clear();
        invalidate();
    }

    /** release */
    public void a() {
        started = false;
        paused = true;
        synchronized (items) {
            items.clear();
        }
        lines.clear();
        if (callback != null) callback.a();
    }

    /** addDanmaku */
    public void a(d item) {
        synchronized (items) {
            items.add(item);
        }
        invalidate();
    }

    /** show */
    public void i() {
        setVisibility(VISIBLE);
    }

    /** hide */
    public void j() {
        setVisibility(INVISIBLE);
    }

    /** getCurrentTime: the play clock in ms. */
    public long getCurrentTime() {
        return now();
    }

    private long now() {
        return paused ? timer.a : SystemClock.uptimeMillis() - baseUptime;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || context == null) return;
        timer.a = now();
        if (callback != null) callback.a(timer);
        // Only the speed factor, text scale, stroke width and type-1 line cap change drawing here;
        // DanmakuContext accepts merging, cache stuffer and overlap settings but ignores them,
        // unlike the library.
        long duration = (long) (DURATION * context.scrollSpeedFactor);
        Integer max = context.maxLines.get(1);
        int maxLines = max == null ? Integer.MAX_VALUE : max;
        synchronized (items) {
            for (d item : items) {
                long age = timer.a - item.getTime();
                if (age < 0 || age > duration) continue;
                Integer line = lines.get(item);
                if (line == null) {
                    line = lines.size() % Math.max(1, Math.min(maxLines, 1 + getHeight() / 60));
                    lines.put(item, line);
                    if (callback != null) callback.a(item);
                }
                float size = item.k * context.textScale;
                paint.setTextSize(size);
                String text = String.valueOf(item.b_3);
                float width = paint.measureText(text) + 2 * item.m;
                float x = getWidth() - (getWidth() + width) * age / duration;
                float y = (line + 1) * (size + 2 * item.m);
                if (context.strokeWidth > 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(context.strokeWidth);
                    paint.setColor(item.i);
                    canvas.drawText(text, x + item.m, y, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
                paint.setColor(item.f);
                canvas.drawText(text, x + item.m, y, paint);
                if (item.l != 0) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(item.l);
                    canvas.drawRect(x, y - size - item.m, x + width, y + item.m, paint);
                    paint.setStyle(Paint.Style.FILL);
                }
            }
        }
        if (!paused) postInvalidateOnAnimation();
    }
}
