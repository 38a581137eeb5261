package start;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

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
