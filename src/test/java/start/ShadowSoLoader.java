package start;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The JVM has no Android native libraries to load: under Robolectric the app's Fresco start
 * finds no native library folder, so SoLoader's set-up is skipped (robolectric.properties).
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
    }
}
