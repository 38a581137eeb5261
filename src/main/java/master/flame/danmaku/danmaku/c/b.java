/*
 * Static helpers for items of type d: deciding whether a later item collides with an earlier one,
 * building and drawing an item's cache holder, spotting duplicate text, ordering items, setting
 * text with line splitting, and sizing a bitmap. The public collision check first filters by type,
 * flags and start times. It then samples both items at one time value through the private
 * overload, which passes their float arrays to a comparison defined only for types 1 and 6.
 */
package master.flame.danmaku.danmaku.c;

import android.text.TextUtils;

import master.flame.danmaku.danmaku.model.android.e;
import master.flame.danmaku.danmaku.model.android.f;
import master.flame.danmaku.danmaku.model.d;
import master.flame.danmaku.danmaku.model.n;

public class b {

    // Whether item2 would overlap item1 within the given time threshold
    public static boolean a(n context, d item1, d item2, long timeThreshold, long endRelativeTime) {
        // Items of different types (o()) never collide, and no collision is reported when
        // item1.g() is true.
        if (item1.o() != item2.o())
            return false;
        if (item1.g())
            return false;
        // A zero or negative timeDiff means item2 starts no later than item1, and that counts as a
        // collision outright. Example: starts of 1000 and 1500 give 500, which is below a
        // threshold of 3000, so the geometry checks run. Starts of 1000 and 5000 give 4000, which
        // fails the threshold and returns false.
        long timeDiff = item2.s() - item1.s();
        if (timeDiff > 0) {
            if (Math.abs(timeDiff) < timeThreshold && !item1.f() && !item2.f()) {
                // Types 5 and 4 collide on timing alone. Every other type is tested geometrically,
                // first at endRelativeTime and, if that shows no overlap, at item1.s() +
                // item1.a().
                switch (item1.o()) {
                case 5:
                case 4:
                    return true;
                default:
                    // check at the given end time, then at the end of item1
                    if(a(context,item1, item2, endRelativeTime)){
                        return true;
                    }else  if(a(context,item1,item2,item1.s() + item1.a())){
                        return  true;
                    }
                }
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Both items are sampled at the same time value. A null array from either side means no
     * collision.
     */
    private static boolean a(n context, d item1, d item2, long time) {
        float[] rect1 = item1.a(context, time);
        float[] rect2 = item2.a(context, time);
        if (rect1 != null && rect2 != null) {
            if (a(item1.o(), item2.o(),rect1, rect2)) {
                // 检查碰撞
                return true;
            }
        }
        return false;
    }

    /**
     * Type 1 collides when rect2[0] is below rect1[2]; for example, 250 against 300 gives true.
     * Type 6 collides when rect2[2] exceeds rect1[0].
     */
    private static boolean a(int type1, int type2,float[] rect1, float[] rect2) {
        if(type1 != type2){
            return false;
        }
        if(type1 == 1){
            return rect2[0] < rect1[2];
        }else if(type1 == 6){
            return rect2[2] > rect1[0];
        }
        return false;
    }

    // Builds (or reuses) the drawing cache for an item and draws it
    public static e a( d item, n context, e holder){
        // A null holder is replaced by a new one, and the same object is returned, so callers can
        // pass the previous result back in for reuse.
        if (holder == null) {
            holder = new e();
        }
        // The float sizes are rounded up, so 120.3 becomes 121.
        holder.a((int) Math.ceil(item.o), (int) Math.ceil(item.p), context.h(),false);
        f drawingTarget = holder.h();
        // The cast below needs context to be a model.b instance, or it throws ClassCastException.
        // A null target skips drawing but still returns the holder.
        if(drawingTarget!=null){
            ((master.flame.danmaku.danmaku.model.b)context).a(item, drawingTarget.a, 0.0F, 0.0F, true);
            if (context.b()) {
                drawingTarget.a(context.e(), context.f(),context.k(), context.l());
            }
        }
        return holder;
    }


    // Whether two different items carry the same text
    public final static boolean a(d item1, d item2) {
        // An item compared with itself is not treated as a duplicate, while two null texts count
        // as equal.
        if (item1 == item2) {
            return false;
        }
        if(item1.b_3 == item2.b_3){
            return true;
        }
        return item1.b_3 != null && item1.b_3.equals(item2.b_3);
    }

    /**
     * Null items sort first. Ordering then goes by ascending r(), then o(), then the text, then
     * the fields f and r, and finally hashCode.
     */
    public final static int b(d item1, d item2){
        if(item1 == item2){
            return 0;
        }
        if(item1 == null){
            return -1;
        }
        if(item2 == null){
            return 1;
        }
        long diff = item1.r() - item2.r();
        if(diff > 0){
            return 1;
        }else if(diff < 0){
            return -1;
        }
        diff = item1.o() - item2.o();
        if(diff > 0){
            return 1;
        }else if(diff < 0){
            return -1;
        }
        if(item1.b_3 == null){
            return -1;
        }
        if(item2.b_3 == null){
            return 1;
        }
        // Texts are compared through toString, so a spanned text and a plain string with the same
        // characters rank equal here.
        int ret = item1.b_3.toString().compareTo(item2.b_3.toString());
        if (ret != 0) {
            return ret;
        }
        diff = item1.f - item2.f;
        if(diff != 0){
            return diff >= 0 ? 1 : -1;
        }
        diff = item1.r - item2.r;
        if(diff != 0){
            return diff >= 0 ? 1 : -1;
        }
        return item1.hashCode() > item2.hashCode() ? 1 : (item1.hashCode() < item2.hashCode() ? -1 : 0);
    }

    // Sets the text and splits it into lines on "/n"
    public static void a(d item, CharSequence text) {
        item.b_3 = text;
        if(!TextUtils.isEmpty(text) && text.toString().contains("/n")){
            String splitRegex = "/n";
            // The limit of -1 keeps trailing empty pieces, so a/nb/n yields a, b and an empty
            // string. c_3 is only assigned when there is more than one piece; otherwise it keeps
            // its old value.
            String[] lines = String.valueOf(item.b_3).split(splitRegex, -1);
            if(lines.length > 1){
                item.c_3 = lines;
            }
        }
    }

    // Byte size of a 4-bytes-per-pixel bitmap
    public static int a(int w,int h){
        // For example, 100 by 50 gives 20000. Very large sizes wrap past Integer.MAX_VALUE instead
        // of failing.
        return w*h*4;
    }

}
