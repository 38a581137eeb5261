package start;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Checks of a screen laid out as on a 720×1280 xhdpi phone (tests run with
 * {@code @Config(qualifiers = "w360dp-h640dp-xhdpi")}): where a view lies and whether its text
 * can be read on what is drawn behind it.
 */
public final class Phone {

    public static final String QUALIFIERS = "w360dp-h640dp-xhdpi";

    private Phone() {
    }

    /** The view's rectangle in window coordinates. */
    public static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    /** A finger's tap on the middle of the view, dispatched to its window. */
    public static void tap(View view) {
        Rect at = bounds(view);
        drag(view, at.centerX(), at.centerY(), at.centerX(), at.centerY());
    }

    /** A finger put down at (x, y) of the view's window, moved to (toX, toY) in 100 ms and lifted. */
    public static void drag(View inWindow, float x, float y, float toX, float toY) {
        View window = inWindow.getRootView();
        long down = SystemClock.uptimeMillis();
        touch(window, down, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 10 && (x != toX || y != toY); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            touch(window, down, MotionEvent.ACTION_MOVE, x + (toX - x) * i / 10, y + (toY - y) * i / 10);
        }
        touch(window, down, MotionEvent.ACTION_UP, toX, toY);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View window, long down, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        window.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The contrast ratio (1..21) of the text's colour against the nearest solid background behind it. */
    public static double contrast(TextView text) {
        return contrast(text.getCurrentTextColor(), backgroundBehind(text));
    }

    /** The colour of the nearest solid background at or above the view (white where none is set). */
    public static int backgroundBehind(View view) {
        for (View v = view; v != null; ) {
            Integer color = solid(v.getBackground());
            if (color != null && Color.alpha(color) > 0) return color;
            ViewParent parent = v.getParent();
            v = parent instanceof View ? (View) parent : null;
        }
        return Color.WHITE;
    }

    public static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static Integer solid(Drawable d) {
        if (d instanceof ColorDrawable) return ((ColorDrawable) d).getColor();
        if (d instanceof GradientDrawable) {
            ColorStateList c = ((GradientDrawable) d).getColor();
            return c == null ? null : c.getDefaultColor();
        }
        return null;
    }

    private static double luminance(int color) {
        return 0.2126 * channel(Color.red(color)) + 0.7152 * channel(Color.green(color)) + 0.0722 * channel(Color.blue(color));
    }

    private static double channel(int c) {
        double s = c / 255.0;
        return s <= 0.03928 ? s / 12.92 : Math.pow((s + 0.055) / 1.055, 2.4);
    }
}
